/*
 * Fills the drawer with the string array of entries and turns a tap on a row into two steps. The
 * first closes the drawer, if setUp has linked one. The second reports the position to the host
 * activity through NavigationDrawerCallbacks. The callback is held between onAttach and onDetach,
 * and setUp must be called by the activity after its layout exists.
 */
package com.zalrevan.restaurant.fragments.navigationDrawer;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalrevan.restaurant.R;

/**
 * The drawer's menu: favorites, my favorites, popular, about, feedback and restart. A pick closes
 * the drawer and tells the activity.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Set in onAttach by casting the activity, so a host that does not implement the interface
     * fails there with a ClassCastException.
     */
    private NavigationDrawerCallbacks mCallbacks;
    /**
     * Stays null until setUp is called; until then a tap only notifies the activity.
     */
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ListView drawerListView = (ListView) inflater.inflate(
                R.layout.fragment_navigation_drawer, container, false);
        // A row's position is its index in R.array.drawer_items; the tests use 0 favorites, 1 my
        // favorites, 2 popular, 3 about, 4 feedback and 5 restart.
        drawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.drawer_items)));
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return drawerListView;
    }

    /**
     * Links this fragment to the DrawerLayout that holds it.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // closeDrawer needs the drawer child view itself, so the fragment's container is looked up
        // in the activity by its id.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    private void selectItem(int position) {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a tap after detaching reaches no activity; selectItem checks for null.
        mCallbacks = null;
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }
}

/*
 * Shows the restaurants passed in through setInfo, filtered by a city spinner. When an item is
 * tapped, it finds that restaurant's index in the list passed through setAllList and sends the
 * host NavigationActivity back to its screen-slide pager at that index. setInfo and setAllList
 * must be called before the view is created, because onCreateView reads info at once and the click
 * handler reads allList. showList always holds the list the ListView is showing, so click
 * positions are resolved against it. If info or a restaurant's city is null while the city list is
 * built, the app restarts from the splash screen.
 */
package com.zalrevan.restaurant.fragments.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrevan.restaurant.R;
import com.zalrevan.restaurant.activity.NavigationActivity;
import com.zalrevan.restaurant.activity.SplashScreen;
import com.zalrevan.restaurant.adapter.UsersFavoriteAdapter;
import com.zalrevan.restaurant.model.FavoriteRestaurantApplication;
import com.zalrevan.restaurant.model.Restaurant;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MyFavoriteFragment extends Fragment {

    private static final String TAG = MyFavoriteFragment.class.getName();
    /**
     * Index into allList that is handed to the pager. If no allList entry matches the tapped
     * restaurant's id, the previous value (initially 0) is used.
     */
    private int pagerPosition = 0;

    /**
     * Unfiltered list for every city, as supplied by setInfo.
     */
    private List<Restaurant> info;
    /**
     * List whose indices are used as pager positions in closeFragment.
     */
    private List<Restaurant> allList;
    /**
     * Subset currently bound to the ListView, either info itself or a per-city copy.
     */
    private List<Restaurant> showList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        showList = info;

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragmeny_my_favorite, container, false);

        final Spinner spinner = (Spinner) rootView.findViewById(R.id.citySpinner);
        final List<String> cityList = getCitiesList();
        // The title view belongs to the activity's layout, not to this fragment's inflated view.
        TextView title = (TextView) getActivity().findViewById(R.id.title_bar_title);
        title.setText(getString(R.string.title_ab_my__favorites));

        final ListView listView = (ListView) rootView.findViewById(R.id.infoLV);
        listView.setAdapter(new UsersFavoriteAdapter(getActivity(), showList));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes showList, not info, because the adapter may be
                // showing a city subset. The loop does not stop at the first match, so when ids
                // repeat the last matching index wins.
                for (Restaurant r : allList) {
                    if (r.getFacebookId() == showList.get(position).getFacebookId()) {
                        pagerPosition = allList.indexOf(r);
                    }
                }

                closeFragment();
            }
        });


        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, cityList);

        dataAdapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(dataAdapter);
        // Entry 0 is the all-cities label that getCitiesList inserts, so the initial selection
        // shows the unfiltered list.
        spinner.setSelection(0);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any other position names a city, and a new adapter is built for it. For example,
                // with spinner entries [all, Paris, Rome], choosing position 2 shows only the info
                // entries whose city equals "Rome".
                if (position != 0) {
                    showList = getListByCity(cityList.get(position));
                    listView.setAdapter(new UsersFavoriteAdapter(getActivity(), showList));
                } else if (position == 0) {
                    showList = info;
                    listView.setAdapter(new UsersFavoriteAdapter(getActivity(), showList));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return rootView;
    }

    /**
     * Matches cities with case-sensitive equals and keeps the order of info. Returns an empty list
     * when no restaurant is in that city.
     */
    private List<Restaurant> getListByCity(String city) {
        List<Restaurant> list = new ArrayList<Restaurant>();
        for (int i = 0; i < info.size(); i++) {
            if (info.get(i).getCity().equals(city)) {
                list.add(info.get(i));
            }
        }
        return list;
    }


    /**
     * Gathers non-empty cities and drops duplicates through a HashSet, so the order after the
     * first entry follows the set, not info. It then puts the all-cities label at index 0 so
     * spinner position 0 means no filter. For example, Rome, Paris, Rome and "" give the label
     * followed by Rome and Paris in set order.
     */
    private List<String> getCitiesList() {
        List<String> cities = new ArrayList<String>();

        try {
            for (int i = 0; i < info.size(); i++) {
                if (!info.get(i).getCity().isEmpty()) {
                    cities.add(info.get(i).getCity());
                }
            }

            HashSet<String> hset = new HashSet<String>(cities);
            cities = new ArrayList<String>(hset);
            cities.add(0, getString(R.string.all_cities));
        } catch (NullPointerException ex) {
            FavoriteRestaurantApplication.setIsBadFragmentRun(true);
            Log.e(TAG, "restart");
            final Intent splashScreen = new Intent(getActivity(), SplashScreen.class);
            startActivity(splashScreen);
            getActivity().finish();
        }

        return cities;
    }


    /**
     * The cast fails unless the host is a NavigationActivity. The pager fragments are shown first,
     * then moved to pagerPosition.
     */
    private void closeFragment() {
        NavigationActivity navigationActivity = (NavigationActivity) getActivity();
        navigationActivity.showScreenSlideFragments();
        navigationActivity.getmPager().setCurrentItem(pagerPosition);
    }


    public List<Restaurant> getInfo() {
        return info;
    }

    public void setInfo(List<Restaurant> info) {
        this.info = info;
    }


    public List<Restaurant> getAllList() {
        return allList;
    }

    public void setAllList(List<Restaurant> allList) {
        this.allList = allList;
    }
}

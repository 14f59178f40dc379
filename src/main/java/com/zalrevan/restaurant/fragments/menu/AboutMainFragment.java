/*
 * Sets the shared title bar to the About title and inflates the static About layout.
 */
package com.zalrevan.restaurant.fragments.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrevan.restaurant.R;

/**
 * The drawer's About screen.
 */
public class AboutMainFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title view belongs to the activity's custom title bar, not to this fragment's
        // layout, so it is found through getActivity(); the activity must have set that bar up
        // already.
        TextView title = (TextView) getActivity().findViewById(R.id.title_bar_title);
        title.setText(getString(R.string.title_ab_about));
        return inflater.inflate(R.layout.fragment_about_main, container, false);
    }
}

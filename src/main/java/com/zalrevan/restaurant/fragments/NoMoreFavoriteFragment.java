/*
 * Shows the fragment_no_more_friends layout with a button that passes control to the hosting
 * activity's showPopularFragments. The fragment only delegates and changes no fragments itself.
 */
package com.zalrevan.restaurant.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalrevan.restaurant.R;
import com.zalrevan.restaurant.activity.NavigationActivity;

public class NoMoreFavoriteFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_no_more_friends, container, false);

        Button publicFavorites = (Button) rootView.findViewById(R.id.showPopular);

        publicFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the host is a NavigationActivity; any other host throws
                // ClassCastException, and a detached fragment yields null, which fails on the next
                // line.
                NavigationActivity activity = (NavigationActivity) getActivity();
                activity.showPopularFragments();
            }
        });

        return rootView;
    }
}

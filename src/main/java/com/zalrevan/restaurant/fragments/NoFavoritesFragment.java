/*
 * Shows the fragment_no_favorites layout, whose showPopular button removes this fragment through
 * its activity's support fragment manager.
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

public class NoFavoritesFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_no_favorites, container, false);

        Button publicFavorites = (Button) rootView.findViewById(R.id.showPopular);

        publicFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The removal is committed without being added to the back stack, so Back does not
                // restore the fragment; getActivity must still return the attached activity when
                // the click arrives.
                getActivity().getSupportFragmentManager().beginTransaction().remove(NoFavoritesFragment.this).commit();
            }
        });

        return rootView;
    }
}

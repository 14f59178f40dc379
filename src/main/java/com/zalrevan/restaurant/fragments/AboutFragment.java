/*
 * Shows the About screen as a list of AboutInfo entries read from a static field, so aboutList
 * must be set before the view is created.
 */
package com.zalrevan.restaurant.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalrevan.restaurant.R;
import com.zalrevan.restaurant.adapter.CustomAboutAdapter;
import com.zalrevan.restaurant.model.AboutInfo;

import java.util.List;

public class AboutFragment extends Fragment {

    public static List<AboutInfo> aboutList = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.about_list, container, false);

        ListView aboutListView = (ListView) rootView.findViewById(R.id.reviewLV);

        // With no list yet, the ListView gets no adapter and shows no rows, and a later assignment
        // to aboutList does not refresh a view that already exists.
        if (aboutList != null) {
            aboutListView.setAdapter(new CustomAboutAdapter(getActivity(), aboutList));
        }

        return rootView;
    }
}

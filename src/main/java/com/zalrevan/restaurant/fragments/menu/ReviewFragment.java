/*
 * Shows one restaurant's name and its list of reviews, reading both from static fields that the
 * caller fills before the fragment builds its view.
 */
package com.zalrevan.restaurant.fragments.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrevan.restaurant.R;
import com.zalrevan.restaurant.adapter.CustomReviewAdapter;
import com.zalrevan.restaurant.model.Review;

import java.util.List;

/**
 * The friends' reviews of one restaurant. The caller sets the static fields before the fragment
 * is created.
 */
public class ReviewFragment extends Fragment {

    /**
     * Static, so all instances share one value, and the last value set before onCreateView is the
     * one shown.
     */
    public static List<Review> reviewsList;
    public static String restaurantName;
    public static String restaurantId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_review, container, false);

        TextView name = (TextView) rootView.findViewById(R.id.nameTextView);
        name.setText(restaurantName);

        ListView reviewsListView = (ListView) rootView.findViewById(R.id.reviewLV);
        // A null list leaves the ListView with no adapter, so it shows no rows rather than
        // failing.
        if (reviewsList != null) {
            reviewsListView.setAdapter(new CustomReviewAdapter(getActivity(), reviewsList));
        }
        return rootView;
    }
}

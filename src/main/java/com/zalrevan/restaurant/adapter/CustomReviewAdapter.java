/*
 * Backs a review list with the item_reviewlist layout. getView inflates a new row for each
 * position and takes the Review at that position from the list given to the constructor. It then
 * puts the user's name, the date and the review text into three TextViews and gives the user's id
 * to a ProfilePictureView.
 */
package com.zalrevan.restaurant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;
import com.zalrevan.restaurant.R;
import com.zalrevan.restaurant.model.Review;

import java.util.List;

/**
 * List adapter for Review items showing the reviewer's name, the review date, the review body
 * and the reviewer's picture.
 */
public class CustomReviewAdapter extends ArrayAdapter {

    private final static int RESOURCE = R.layout.item_reviewlist;
    private LayoutInflater inflater;
    private Context context;

    public CustomReviewAdapter(Context context, List<Review> objects) {
        super(context, RESOURCE, objects);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = inflater.inflate(R.layout.item_reviewlist, null, true);
        TextView txtName = (TextView) rowView.findViewById(R.id.friendNameTV);
        TextView txtDate = (TextView) rowView.findViewById(R.id.dataTV);
        TextView txtReview = (TextView) rowView.findViewById(R.id.reviewTV);
        ProfilePictureView profilePictureView = (ProfilePictureView) rowView.findViewById(R.id.imagePP);

        Review review = (Review) this.getItem(position);
        // getUser must return a user for every review, because both its name and its id are read
        // without a null check.
        txtName.setText(review.getUser().getName());
        txtDate.setText(review.getDate());
        txtReview.setText(review.getReview());
        // Only the profile id is set here, with no placeholder image, unlike the place and
        // favorite adapters; the view loads the picture for that id.
        profilePictureView.setProfileId(review.getUser().getId());
        return rowView;
    }
}

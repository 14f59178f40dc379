/*
 * Shows a list of UserFacebook friends, filling one row layout per item with the friend's name and
 * a ProfilePictureView that loads the picture for the friend's Facebook id.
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
import com.zalrevan.restaurant.model.UserFacebook;

import java.util.List;

/**
 * List adapter for UserFacebook items showing the friend's name and picture.
 */
public class CustomFriendAdapter extends ArrayAdapter {

    private final static int RESOURCE = R.layout.item_friend;
    private LayoutInflater inflater;

    public CustomFriendAdapter(Context context, List<UserFacebook> objects) {
        super(context, RESOURCE, objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated for every position, and the name and picture views are looked up
        // inside that row.
        View rowView = inflater.inflate(RESOURCE, null, true);
        TextView txtName = (TextView) rowView.findViewById(R.id.friendNameTV);
        ProfilePictureView profilePictureView = (ProfilePictureView) rowView.findViewById(R.id.imagePP);
        // The adapter is a raw ArrayAdapter, so getItem returns Object; the cast holds because the
        // constructor only accepts a List<UserFacebook>.
        UserFacebook user = (UserFacebook) this.getItem(position);
        txtName.setText(user.getName());
        profilePictureView.setProfileId(user.getId());
        return rowView;
    }
}

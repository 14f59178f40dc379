/*
 * Lists Restaurant entries in rows of the item_restaurant_list layout by implementing BaseAdapter
 * directly over the list passed in. The list is held by reference, so the count, items and ids
 * follow its current contents. getView reuses a recycled row when the ListView supplies one,
 * otherwise inflates one, then fills the name, an address line and a ProfilePictureView keyed by
 * the restaurant's id.
 */
package com.zalrevan.restaurant.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;
import com.zalrevan.restaurant.R;
import com.zalrevan.restaurant.model.Restaurant;

import java.util.List;

public class UsersFavoriteAdapter extends BaseAdapter {

    Context context;
    List<Restaurant> listAll;

    public UsersFavoriteAdapter(Context context, List<Restaurant> results) {
        this.context = context;
        this.listAll = results;
    }

    public int getCount() {
        return listAll.size();
    }

    public Object getItem(int position) {
        return listAll.get(position);
    }

    public long getItemId(int position) {
        // The id is the index of the first element that Restaurant.equals matches, so two equal
        // entries at positions 0 and 3 both get id 0.
        return listAll.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated; a recycled row keeps its old content, so every
        // field below must be set on each call.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(
                    R.layout.item_restaurant_list, null);
        }

        TextView txtTitle = (TextView) convertView.findViewById(R.id.restaurantNameTV);
        TextView txtDesc = (TextView) convertView.findViewById(R.id.restaurantInfoTV);

        Restaurant restaurant = listAll.get(position);
        ProfilePictureView imagePP = (ProfilePictureView) convertView.findViewById(R.id.imagePP);

        // The profile id goes first: a placeholder set before it is scaled to the view's size,
        // which a new row doesn't have yet. The placeholder shows if the picture can't be had.
        imagePP.setProfileId(restaurant.getFacebookId());
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.facebook_base_normal_image);
        imagePP.setDefaultProfilePicture(bitmap);

        txtTitle.setText(restaurant.getName());
        // The parts are joined with " - ", for example "Rome - Via Roma 1 - Pizza".
        txtDesc.setText(restaurant.getCity() + " - " + restaurant.getStreet() + " - " + restaurant.getSpecialties());

        return convertView;
    }
}

/*
 * Shows GraphPlace results as rows of the place_item layout, one row per list element. getView
 * inflates a new row and reads the place at the given position through ArrayAdapter's getItem. It
 * fills in the name, category, location and distance text, then points a ProfilePictureView at the
 * place's id with a bundled placeholder image. The context kept from the constructor is used only
 * to load that placeholder.
 */
package com.zalrevan.restaurant.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.model.GraphPlace;
import com.facebook.widget.ProfilePictureView;
import com.zalrevan.restaurant.R;

import java.util.List;

public class CustomPlaceAdapter extends ArrayAdapter {

    private final static int RESOURCE = R.layout.place_item;

    private LayoutInflater inflater;

    private Context context;

    public CustomPlaceAdapter(Context context, List<GraphPlace> objects) {
        super(context, RESOURCE, objects);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = inflater.inflate(R.layout.place_item, null, true);
        TextView txtName = (TextView) rowView.findViewById(R.id.placeNameTV);
        TextView txtCategory = (TextView) rowView.findViewById(R.id.categoryTV);
        TextView txtCity = (TextView) rowView.findViewById(R.id.cityTV);
        TextView txtDistance = (TextView) rowView.findViewById(R.id.distanceTV);
        ProfilePictureView imagePP = (ProfilePictureView) rowView.findViewById(R.id.imagePP);
        GraphPlace graphPlace = (GraphPlace) this.getItem(position);
        txtName.setText(graphPlace.getName());
        txtCategory.setText(graphPlace.getCategory());
        // Country comes before city, so a place in Paris, France reads "France, Paris";
        // getLocation must return a location for every place.
        txtCity.setText(graphPlace.getLocation().getCountry() + ", " + graphPlace.getLocation().getCity());
        // The distance is read as a loose "distance" property rather than through a typed getter,
        // and it is shown as stored with " km" appended, so 1.2 becomes "1.2 km". A null property
        // value makes toString throw a NullPointerException.
        txtDistance.setText(graphPlace.getLocation().getProperty("distance").toString() + " km");

        // The profile id goes first: a placeholder set before it is scaled to the view's size,
        // which a new row doesn't have yet. The bitmap is decoded again for every row.
        imagePP.setProfileId(graphPlace.getId());
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.facebook_base_normal_image);
        imagePP.setDefaultProfilePicture(bitmap);
        return rowView;
    }
}

/*
 * Turns each AboutInfo into a list row with a title and a description. ArrayAdapter keeps the list
 * handed to the constructor and returns its elements through getItem, and getView builds each row
 * from the about_item layout.
 */
package com.zalrevan.restaurant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalrevan.restaurant.R;
import com.zalrevan.restaurant.model.AboutInfo;

import java.util.List;

public class CustomAboutAdapter extends ArrayAdapter {

    private final static int RESOURCE = R.layout.about_item;
    private LayoutInflater inflater;
    private Context context;

    public CustomAboutAdapter(Context context, List<AboutInfo> objects) {
        super(context, RESOURCE, objects);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, and convertView is not read.
        View rowView = inflater.inflate(R.layout.about_item, null, true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.titleTV);
        TextView txtDesc = (TextView) rowView.findViewById(R.id.infoTV);
        // The raw ArrayAdapter returns Object, so the item is cast back to the AboutInfo type that
        // the constructor's list holds.
        AboutInfo aboutInfo = (AboutInfo) this.getItem(position);
        txtTitle.setText(aboutInfo.getTitle());
        // Each "-" in the description becomes a line break, so "Open-Closed Mondays" shows on two
        // lines.
        txtDesc.setText(aboutInfo.getDescription().replace("-", "\n"));
        return rowView;
    }
}

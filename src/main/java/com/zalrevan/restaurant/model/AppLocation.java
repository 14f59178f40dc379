/*
 * Holds a latitude/longitude pair with value equality, converts to and from Android Location, and
 * wraps Geocoder lookups in both directions. getLocationFromAddress turns an address string into
 * coordinates. getCountryByLocation turns coordinates into "locality, country" text.
 * changePlacesLocation stores a new location in the app-wide FavoriteRestaurantApplication state
 * and then has FacebookPlace recompute distances and order for the given places.
 */
package com.zalrevan.restaurant.model;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.zalrevan.restaurant.properties.FacebookPlace;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AppLocation {

    private static final String TAG = "AppLocation";
    private double latitude;
    private double longitude;


    public AppLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public AppLocation(Location location) {
        latitude =  location.getLatitude();
        longitude = location.getLongitude();
    }

    /**
     * Builds a new Location on every call, with an empty provider name, through an anonymous
     * subclass's initializer. Editing the returned object does not change this one.
     */
    public Location getLocation() {
        return new Location("") {
            {
                setLatitude(AppLocation.this.latitude);
                setLongitude(AppLocation.this.longitude);
            }
        };
    }

    /**
     * The no-argument form gives the point 0,0.
     */
    public AppLocation() {
        setLatitude(0);
        setLongitude(0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppLocation that = (AppLocation) o;

        // Double.compare is used instead of ==, so NaN equals NaN and 0.0 differs from -0.0. This
        // keeps equals consistent with hashCode's use of doubleToLongBits.
        if (Double.compare(that.latitude, latitude) != 0) return false;
        if (Double.compare(that.longitude, longitude) != 0) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(latitude);
        // Folds each coordinate's 64 bits into an int by XOR-ing the high and low halves, then
        // combines the two with the usual 31 multiplier.
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }


    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "Lat:" + this.latitude + "\n" + "Long:" + this.longitude;
    }


    /**
     * Asks the geocoder for up to 5 matches but uses only the first. Returns null when nothing
     * matches or when the lookup throws IOException.
     */
    public static AppLocation getLocationFromAddress(String strAddress, Context c) {

        Geocoder coder = new Geocoder(c);
        List<Address> address;
        AppLocation result = null;

        try {
            // May throw an IOException
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null || address.size() == 0) {
                return null;
            }

            Address location = address.get(0);

            result = new AppLocation(location.getLatitude(), location.getLongitude());

        } catch (IOException ex) {

            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Returns text such as "Rome, Italy" built from the first address found. If the lookup throws
     * or finds nothing, it returns the placeholder "Loading...".
     */
    public static String getCountryByLocation(Double lat, Double lng, Context context) {
        List<Address> addresses = null;
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            lat = Double.parseDouble(lat + "");
            lng = Double.parseDouble(lng + "");

            if (geocoder.getFromLocation(lat, lng, 1) != null) {
                addresses = geocoder.getFromLocation(lat, lng, 1);

            }
        } catch (IOException e) {
            Log.e(TAG, "getCountryByLocation" , e);
        }

        if (addresses != null && addresses.size() > 0) {
            return addresses.get(0).getLocality() + ", " + addresses.get(0).getCountryName();
        } else {
            return "Loading...";
        }
    }

    /**
     * The new location is stored before the recount, so the distances are measured from it.
     */
    public static void changePlacesLocation(AppLocation newAppLocation, List<Restaurant> places) {
        FavoriteRestaurantApplication.setAppLocation(newAppLocation);
        FacebookPlace.countDistanceAndSortPlaces(places);
    }
}

package com.zalrevan.restaurant.host;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host shadow: the device's geocoding service, which Robolectric does not have. It knows the
 * addresses a run gives it and answers name and position look-ups from them.
 */
@Implements(Geocoder.class)
public class ShadowDeviceGeocoder {

    /** The places the service knows; a run adds them, each with its feature name. */
    public static final List<Address> known = new ArrayList<Address>();

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        // Names match exactly, ignoring case. At most maxResults are returned, in the order they
        // were added.
        List<Address> found = new ArrayList<Address>();
        for (Address address : known) {
            if (address.getFeatureName().equalsIgnoreCase(locationName) && found.size() < maxResults) {
                found.add(address);
            }
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<Address>();
        for (Address address : known) {
            // A box of 0.05 degrees each way, not a distance: around 52.3702, latitudes from about
            // 52.32 to 52.42 match.
            if (Math.abs(address.getLatitude() - latitude) < 0.05 && Math.abs(address.getLongitude() - longitude) < 0.05
                    && found.size() < maxResults) {
                found.add(address);
            }
        }
        return found;
    }
}

/*
 * Drives NavigationActivity through its drawer, list, spinner, pager and location change, and
 * checks the title bar and the views that result. pickDrawerItem taps a drawer row and then drains
 * the main looper, so fragment changes are done before each assertion. The location test uses
 * waitFor because its work finishes later than the call that starts it.
 */
package com.zalrevan.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.zalrevan.restaurant.activity.NavigationActivity;
import com.zalrevan.restaurant.activity.SplashScreen;
import com.zalrevan.restaurant.host.AppTest;
import com.zalrevan.restaurant.host.Backend;
import com.zalrevan.restaurant.host.ShadowDeviceGeocoder;
import com.zalrevan.restaurant.model.FavoriteRestaurantApplication;
import com.zalrevan.restaurant.model.Restaurant;

import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class DrawerJobTest extends AppTest {

    /**
     * The drawer is a framework Fragment, so it is found through getFragmentManager. The row is
     * clicked with a null view and the position as its id, and the main looper is idled so posted
     * fragment transactions run.
     */
    private static void pickDrawerItem(NavigationActivity activity, int position) {
        ListView drawer = (ListView) activity.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(NavigationActivity activity) {
        return text(activity.getWindow().getDecorView(), R.id.title_bar_title);
    }

    @Test
    public void myFavoritesListsTheUsersPlacesFiltersByCityAndOpensThePagerAtTheTappedOne() throws Exception {
        // Adds a restaurant in Utrecht that user 10001 marked, giving that user three favorites in
        // two cities.
        Backend.createRestaurant("test-utrecht-1", "Utrecht Test Eethuis", "Utrecht", 52.0907, 5.1214, "10001");
        NavigationActivity activity = start("token-anna");
        pickDrawerItem(activity, 1);

        assertEquals(activity.getString(R.string.title_ab_my__favorites), title(activity));
        ListView list = (ListView) activity.findViewById(R.id.infoLV);
        // Three rows on the list: the new Utrecht restaurant and the two other favorites.
        assertEquals(3, list.getAdapter().getCount());
        Spinner cities = (Spinner) activity.findViewById(R.id.citySpinner);
        assertEquals(activity.getString(R.string.all_cities), cities.getItemAtPosition(0));
        // "All cities" plus two city names gives three spinner entries.
        assertEquals(3, cities.getCount());
        // The loop starts at 1 to skip the "all cities" entry.
        for (int i = 1; i < cities.getCount(); i++) {
            if (cities.getItemAtPosition(i).equals("Utrecht")) {
                cities.setSelection(i);
            }
        }
        // Idling lets the spinner's selection listener run, which filters the list down to the one
        // Utrecht row.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        List<Restaurant> restaurants = FavoriteRestaurantApplication.getRestaurantList();
        // The pager's current index points into the application's restaurant list, so the tapped
        // row must land on the Utrecht restaurant's page.
        assertEquals("test-utrecht-1", restaurants.get(activity.getmPager().getCurrentItem()).getFacebookId());
        assertEquals(activity.getString(R.string.title_ab_main), title(activity));
    }

    @Test
    public void menuButtonAndDrawerEntriesAndBack() {
        NavigationActivity activity = start("token-anna");
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        activity.getMenuShow().performClick();
        // settle lets the drawer animation finish before its visibility is read.
        settle(drawer);
        assertTrue(drawer.isDrawerVisible(Gravity.LEFT));
        activity.getMenuShow().performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerVisible(Gravity.LEFT));

        pickDrawerItem(activity, 2);
        assertEquals(activity.getString(R.string.title_ab_popular), title(activity));
        pickDrawerItem(activity, 0);
        assertEquals(activity.getString(R.string.title_ab_main), title(activity));

        pickDrawerItem(activity, 3);
        assertEquals(activity.getString(R.string.title_ab_about), title(activity));
        // The About screen hides the pick-place button, and going back restores it together with
        // the share button.
        assertEquals(View.GONE, activity.getPickPlaceButton().getVisibility());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.title_ab_main), title(activity));
        assertEquals(View.VISIBLE, activity.getPickPlaceButton().getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_tb_button).getVisibility());

        // About and My favorites show again when their fragment is kept from an earlier visit.
        pickDrawerItem(activity, 3);
        pickDrawerItem(activity, 0);
        pickDrawerItem(activity, 3);
        assertEquals(activity.getString(R.string.title_ab_about), title(activity));
        pickDrawerItem(activity, 1);
        pickDrawerItem(activity, 0);
        pickDrawerItem(activity, 1);
        assertEquals(activity.getString(R.string.title_ab_my__favorites), title(activity));

        pickDrawerItem(activity, 4);
        // Feedback starts a chooser whose wrapped mail intent carries the app version text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("app version (1.0)", mail.getStringExtra(Intent.EXTRA_TEXT));

        pickDrawerItem(activity, 5);
        // Restart starts SplashScreen and finishes this activity.
        assertEquals(SplashScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changeLocationMeasuresFromTheFoundPlaceAndReturnsOrSaysNotFound() {
        Address utrecht = new Address(Locale.getDefault());
        utrecht.setFeatureName("Utrecht Centraal");
        utrecht.setLatitude(52.0894);
        utrecht.setLongitude(5.1101);
        // The shadow geocoder resolves "Utrecht Centraal" to these coordinates; any other text
        // finds nothing.
        ShadowDeviceGeocoder.known.add(utrecht);
        NavigationActivity activity = start("token-anna");
        // The pager is moved away from page 0 so that the return to page 0 after the change can be
        // seen.
        activity.getmPager().setCurrentItem(2);

        activity.changeLocation("Utrecht Centraal");
        // Both conditions are awaited: the new latitude is stored and the pager is back on its
        // first page.
        waitFor(() -> FavoriteRestaurantApplication.getLatitude() == 52.0894 && activity.getmPager().getCurrentItem() == 0);
        List<Restaurant> list = FavoriteRestaurantApplication.getRestaurantList();
        for (Restaurant restaurant : list) {
            // Each distance is measured from the Utrecht point, and every stored restaurant lies
            // more than 30 km from it.
            assertTrue(restaurant.getDistance() > 30);
        }
        assertTrue(activity.isChangedLocation());

        activity.returnToOldLocation();
        waitFor(() -> !activity.isChangedLocation());
        // This reads the list fetched before the return, so it passes only when the distances are
        // updated on those same Restaurant objects.
        waitFor(() -> list.get(0).getDistance() < 10);

        activity.changeLocation("Nowhere at all");
        // An address the geocoder does not know shows the not-found dialog and leaves the location
        // unchanged.
        waitFor(() -> activity.getString(R.string.title_not_found_address).equals(latestDialogTitle()));
        assertFalse(activity.isChangedLocation());
    }
}

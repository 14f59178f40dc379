/*
 * Checks that SplashScreen inflates its layout, and that NavigationActivity, started from
 * restaurant data placed directly in FavoriteRestaurantApplication, shows its title bar and the
 * first restaurant page. That page should carry the restaurant's address, distance and favorite
 * texts. The test runs under Robolectric through the shared AppTest helpers text and page.
 */
package com.zalrevan.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zalrevan.restaurant.activity.NavigationActivity;
import com.zalrevan.restaurant.activity.SplashScreen;
import com.zalrevan.restaurant.host.AppTest;
import com.zalrevan.restaurant.host.Device;
import com.zalrevan.restaurant.model.FavoriteRestaurantApplication;
import com.zalrevan.restaurant.model.Restaurant;
import com.zalrevan.restaurant.model.UserFacebook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ActivitiesShowTest extends AppTest {

    @Test
    public void splashScreenAndNavigationActivityInflateAndShowTheirViews() {
        // Both location providers are switched off; the splash part only checks that onCreate
        // inflated the layout with its location view.
        Device.setLocationProviders(false, false);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertNotNull(splash.findViewById(R.id.locationTV));

        Restaurant restaurant = new Restaurant();
        restaurant.setName("Shown Restaurant");
        restaurant.setCity("Amsterdam");
        restaurant.setStreet("Damrak 1");
        restaurant.setFacebookId("shown-1");
        restaurant.setDistance(2.5);
        restaurant.setFavoriteCount(3);
        List<Restaurant> list = new ArrayList<Restaurant>(Arrays.asList(restaurant));
        // NavigationActivity reads its data from these static setters, so filling them here stands
        // in for the SplashScreen and DataTask chain.
        FavoriteRestaurantApplication.setRestaurantList(list);
        FavoriteRestaurantApplication.setPopularRestaurantList(new ArrayList<Restaurant>(list));
        FavoriteRestaurantApplication.setUser(new UserFacebook("10001", "Anna Berg"));
        FavoriteRestaurantApplication.setFriendsIds(new ArrayList<String>(Arrays.asList("10002")));

        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        assertEquals(activity.getString(R.string.title_ab_main), text(activity.getWindow().getDecorView(), R.id.title_bar_title));
        assertNotNull(activity.findViewById(R.id.title_bar_menu));
        // The location text is the city and the street joined by ", ".
        assertEquals("Amsterdam, Damrak 1", text(page(activity, "Shown Restaurant"), R.id.locationTextView));
        // The distance 2.5 is shown with a " km" suffix.
        assertEquals("2.5 km", text(page(activity, "Shown Restaurant"), R.id.mapButton));
        // Three favorites: the friend's picture counts as one, the text shows "+2 favorites".
        assertEquals("2", text(page(activity, "Shown Restaurant"), R.id.likesTV));
        // The label next to the count is the plain favorites string.
        assertEquals(activity.getString(R.string.favorites), text(page(activity, "Shown Restaurant"), R.id.favoriteTV));
    }
}

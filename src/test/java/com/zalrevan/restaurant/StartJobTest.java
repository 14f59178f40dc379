/*
 * Covers the app's start, from SplashScreen to the first pager. The cases are a failed load, a
 * user whose friends have favorites, one whose friends have none, a place to show first, and
 * missing network or location. Each test either lets start sign in and reach NavigationActivity,
 * or builds SplashScreen itself and checks the dialog it shows and that no next activity was
 * started.
 */
package com.zalrevan.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.zalrevan.restaurant.activity.NavigationActivity;
import com.zalrevan.restaurant.activity.SplashScreen;
import com.zalrevan.restaurant.fragments.NoFavoritesFragment;
import com.zalrevan.restaurant.host.AppTest;
import com.zalrevan.restaurant.host.Backend;
import com.zalrevan.restaurant.host.Device;
import com.zalrevan.restaurant.model.FavoriteRestaurantApplication;
import com.zalrevan.restaurant.model.Restaurant;
import com.zalrevan.restaurant.properties.Formulas;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class StartJobTest extends AppTest {

    @Test
    public void aFailedLoadIsToldAndOpensNoPager() throws Exception {
        // A row without addBy, which the popular ranking can't count.
        Backend.create("favoriteRestaurants", new JSONObject().put("placeId", "test-no-addby").put("Name", "No AddBy Row")
                .put("point", new JSONObject().put("__type", "GeoPoint").put("latitude", LATITUDE).put("longitude", LONGITUDE)));
        // The splash screen is built directly so its dialog can be read. The failed load shows an
        // Error dialog and no activity follows.
        Device.signIn("token-anna");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitFor(() -> "Error".equals(latestDialogTitle()));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void userWhoseFriendsHaveFavoritesGetsTheFavoritesPagerInDistanceAndCountOrder() throws Exception {
        // A place 1.1 km north of the user, favourite of his friend Ben.
        Backend.createRestaurant("test-start-1", "Start Test Kitchen", "Amsterdam", LATITUDE + 0.01, LONGITUDE, "10002");
        NavigationActivity activity = start("token-anna");

        assertEquals(activity.getString(R.string.title_ab_main), text(activity.getWindow().getDecorView(), R.id.title_bar_title));
        List<Restaurant> list = FavoriteRestaurantApplication.getRestaurantList();
        Restaurant added = null;
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                // The list is sorted ascending by the ranking score of favorite count and
                // distance, so each score is at most the next one.
                assertTrue(Formulas.getNumberForOrder(list.get(i - 1).getFavoriteCount(), list.get(i - 1).getDistance())
                        <= Formulas.getNumberForOrder(list.get(i).getFavoriteCount(), list.get(i).getDistance()));
            }
            if (list.get(i).getFacebookId().equals("test-start-1")) {
                added = list.get(i);
            }
        }
        assertNotNull(added);
        // Compared to within 0.0001, so the distance is expected to be rounded to one decimal
        // place already.
        assertEquals(1.1, added.getDistance(), 0.0001);
        assertEquals(1, added.getFavoriteCount());

        // The page is found by the restaurant's name. Its labels show city and street, the
        // distance in km on the map button, and the phone number.
        View first = page(activity, list.get(0).getName());
        assertNotNull(first);
        assertEquals(list.get(0).getCity() + ", " + list.get(0).getStreet(), text(first, R.id.locationTextView));
        assertTrue(text(first, R.id.mapButton).endsWith(" km"));
        assertEquals(list.get(0).getPhoneNumber(), text(first, R.id.phoneTextView));
    }

    @Test
    public void userWhoseFriendsHaveNoFavoritesGetsThePopularPagerUnderTheNoFavoritesScreen() {
        // The friends of the token-dan user have no favorites. The app therefore opens the popular
        // pager of thirty places, with NoFavoritesFragment in the container.
        NavigationActivity activity = start("token-dan");

        assertEquals(activity.getString(R.string.title_ab_popular), text(activity.getWindow().getDecorView(), R.id.title_bar_title));
        assertEquals(30, FavoriteRestaurantApplication.getCountOfPopular());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof NoFavoritesFragment);
        Restaurant first = FavoriteRestaurantApplication.getPopularRestaurantList().get(0);
        // Popular pages are titled with their rank, so the first page is found as "1. " followed
        // by the name.
        assertNotNull(page(activity, "1. " + first.getName()));

        click(activity.getWindow().getDecorView(), R.id.showPopular);
        // After the click on the popular screen, the showPopular button is no longer in the view
        // tree.
        assertNull(activity.findViewById(R.id.showPopular));
    }

    @Test
    public void placeToShowFirstOpensThePagerAtIt() {
        // The static place id is read during start. The pager opens at that place and the field is
        // reset to empty, so it is used once.
        SplashScreen.placeIdToShowFirst = "500000000004";
        NavigationActivity activity = start("token-anna");

        Restaurant shown = FavoriteRestaurantApplication.getRestaurantList().get(activity.getmPager().getCurrentItem());
        assertEquals("500000000004", shown.getFacebookId());
        assertEquals("", SplashScreen.placeIdToShowFirst);
    }

    @Test
    public void withoutNetworkOrLocationTheSplashScreenAsksAndGoesNoFurther() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the no-connection case: the splash screen shows the internet
        // dialog and starts nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(splash.getString(R.string.title_internet_not_enable), latestDialogTitle());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // With wifi connected again but both location providers off, the location dialog is shown
        // and the location label stays empty.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Device.setLocationProviders(false, false);
        splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(splash.getString(R.string.title_location_disabled), latestDialogTitle());
        assertFalse(((TextView) splash.findViewById(R.id.locationTV)).getText().length() > 0);
    }
}

/*
 * Exercises the add-a-place search of NavigationActivity. The plus button opens a list of nearby
 * places, the SearchView narrows it, and picking an entry opens a review dialog whose positive
 * button stores or updates a favoriteRestaurants row. After a successful add the app starts a
 * fresh NavigationActivity, which Device.startNext returns. The tests then check both the reloaded
 * pager and the backend rows. Each helper waits for the asynchronous result of its step.
 */
package com.zalrevan.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.facebook.model.GraphPlace;
import com.zalrevan.restaurant.activity.NavigationActivity;
import com.zalrevan.restaurant.activity.SplashScreen;
import com.zalrevan.restaurant.host.AppTest;
import com.zalrevan.restaurant.host.Backend;
import com.zalrevan.restaurant.host.Device;
import com.zalrevan.restaurant.model.FavoriteRestaurantApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class SearchJobTest extends AppTest {

    /**
     * Place id of the single result the zuid query is expected to return.
     */
    private static final String ZUID = "500000000046";

    /**
     * Clicks the plus button and polls until the place list has an adapter with at least one
     * entry.
     */
    private static ListView openSearch(NavigationActivity activity) {
        click(activity.getWindow().getDecorView(), R.id.plus_tb_button);
        ListView list = (ListView) activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private static List<GraphPlace> places(ListView list) {
        List<GraphPlace> places = new ArrayList<GraphPlace>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            places.add((GraphPlace) list.getAdapter().getItem(i));
        }
        return places;
    }

    private static void search(NavigationActivity activity, ListView list, String text) {
        SearchView searchView = (SearchView) activity.findViewById(R.id.searchSV);
        // The SearchView's own text field is found by the framework id search_src_text, and
        // setting its text runs the query. The wait ends only when exactly one place is listed, so
        // each query used here must match a single place.
        TextView field = (TextView) searchView.findViewById(searchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null));
        field.setText(text);
        waitFor(() -> list.getAdapter().getCount() == 1);
    }

    private static void pick(ListView list, int position, String review) {
        // performItemClick gets a null view and the position as its id. The review dialog is
        // polled for until it is showing with its review field.
        list.performItemClick(null, position, position);
        waitFor(() -> latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(R.id.reviewET) != null);
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.reviewET)).setText(review);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void searchedPlaceIsAddedAndShownFirstAfterTheReload() throws Exception {
        NavigationActivity activity = start("token-anna");
        ListView list = openSearch(activity);
        List<GraphPlace> places = places(list);
        // The nearby list holds twenty places in ascending distance, and several nearby names are
        // asserted to be absent from it.
        assertEquals(20, places.size());
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < places.size(); i++) {
            names.add(places.get(i).getName());
            if (i > 0) {
                assertTrue((Double) places.get(i - 1).getLocation().getProperty("distance")
                        <= (Double) places.get(i).getLocation().getProperty("distance"));
            }
        }
        assertTrue(names.contains("Foodhallen Amsterdam"));
        assertTrue(names.contains("Pizzeria Toscana"));
        assertFalse(names.contains("Rijksmuseum Cafe"));
        assertFalse(names.contains("Albert Heijn"));
        assertFalse(names.contains("Stadhuis Kantine"));
        assertFalse(names.contains("Bloemenmarkt"));

        search(activity, list, "zuid");
        assertEquals(ZUID, ((GraphPlace) list.getAdapter().getItem(0)).getId());
        pick(list, 0, "tasty");

        // After the add a new NavigationActivity is started. Device.startNext waits for it, and
        // the reloaded pager opens at the added place.
        NavigationActivity reloaded = (NavigationActivity) Device.startNext(activity, 60000);
        assertEquals(ZUID, FavoriteRestaurantApplication.getRestaurantList()
                .get(reloaded.getmPager().getCurrentItem()).getFacebookId());
        // The stored row keeps the place's name, the user as the only liker, seven days of hours,
        // the specialties joined by " - ", and an image file named after the place id.
        JSONObject row = Backend.find("favoriteRestaurants", "{\"placeId\":\"" + ZUID + "\"}").getJSONObject(0);
        assertEquals("Restaurant Zuid", row.getString("Name"));
        assertEquals("[\"10001\"]", row.getJSONArray("addBy").toString());
        assertEquals(7, row.getJSONArray("hours").length());
        assertEquals("dinner - drinks", row.getString("specialties"));
        assertTrue(row.getJSONObject("image").getString("name").endsWith(ZUID + "_photo.png"));
        // The review is stored with its first letter raised.
        assertEquals("Tasty", Backend.find("review", "{\"restaurantId\":\"" + ZUID + "\"}").getJSONObject(0).getString("review"));
        Backend.deleteCreated(ZUID);
    }

    @Test
    public void aPlaceWithoutALocationIsListedLastAndItsFailedAddIsTold() throws Exception {
        NavigationActivity activity = start("token-anna");
        ListView list = openSearch(activity);
        search(activity, list, "zonder");
        GraphPlace place = (GraphPlace) list.getAdapter().getItem(0);
        assertEquals("Eethuis Zonder Adres", place.getName());
        // A place without a location gets Double.MAX_VALUE as its distance, which sorts it after
        // every place that has one.
        assertEquals(Double.MAX_VALUE, (Double) place.getLocation().getProperty("distance"), 0);

        pick(list, 0, "no address");
        // The add fails, the failure is shown in an Error dialog, and no row is stored.
        waitFor(() -> "Error".equals(latestDialogTitle()));
        assertEquals(0, Backend.find("favoriteRestaurants", "{\"placeId\":\"500000000061\"}").length());
        Backend.deleteCreated("500000000061");
    }

    @Test
    public void pickingAPlaceAlreadyStoredAddsOrRemovesTheUserOrShowsTheFavorite() throws Exception {
        NavigationActivity activity = start("token-anna");
        ListView list = openSearch(activity);
        search(activity, list, "de kas");
        // Picking a place the user already has shows a dialog instead of the review dialog. Its
        // positive button moves the pager to that favorite.
        list.performItemClick(null, 0, 0);
        assertEquals(activity.getString(R.string.title_restaurant_is_already_your_favorite), latestDialogTitle());
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("500000000000", FavoriteRestaurantApplication.getRestaurantList()
                .get(activity.getmPager().getCurrentItem()).getFacebookId());

        // Stored by someone else under the same name and street: the user is added.
        list = openSearch(activity);
        search(activity, list, "zuid");
        GraphPlace zuid = (GraphPlace) list.getAdapter().getItem(0);
        // A row under another place id but with the same name and street is matched by those
        // fields. Picking the place adds the user to that row instead of creating a new one.
        String rowId = Backend.create("favoriteRestaurants", new JSONObject().put("placeId", "test-zuid")
                .put("Name", zuid.getName()).put("Street", zuid.getLocation().getStreet()).put("City", "Amsterdam")
                .put("addBy", new org.json.JSONArray().put("10006")));
        pick(list, 0, "again");
        NavigationActivity reloaded = (NavigationActivity) Device.startNext(activity, 60000);
        waitFor(() -> Backend.find("favoriteRestaurants", "{\"objectId\":\"" + rowId + "\"}").getJSONObject(0)
                .getJSONArray("addBy").length() == 2);

        // Stored with the user already in it: he is removed and the app starts again.
        ListView again = openSearch(reloaded);
        search(reloaded, again, "zuid");
        // Picking it again with the user already in addBy removes him and starts SplashScreen
        // anew. addBy goes back to the other user alone.
        pick(again, 0, "");
        waitFor(() -> shadowOf(reloaded).peekNextStartedActivity() != null);
        Intent restart = shadowOf(reloaded).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        assertEquals("[\"10006\"]", Backend.find("favoriteRestaurants", "{\"objectId\":\"" + rowId + "\"}")
                .getJSONObject(0).getJSONArray("addBy").toString());
        Backend.deleteCreated(ZUID);
    }
}

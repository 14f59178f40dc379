/*
 * Calls ParseInformation directly, with no pager, to check how favoriteRestaurants rows from the
 * test backend become Restaurant objects for a user and his friends. Each test runs a SplashScreen
 * with location providers off, then sets the app location by hand, so distances are measured from
 * a fixed point.
 */
package com.zalrevan.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.zalrevan.restaurant.activity.SplashScreen;
import com.zalrevan.restaurant.host.AppTest;
import com.zalrevan.restaurant.host.Backend;
import com.zalrevan.restaurant.host.Device;
import com.zalrevan.restaurant.model.AppLocation;
import com.zalrevan.restaurant.model.FavoriteRestaurantApplication;
import com.zalrevan.restaurant.model.Restaurant;
import com.zalrevan.restaurant.model.UserFacebook;
import com.zalrevan.restaurant.properties.ParseInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** How ParseInformation turns stored rows into restaurants. */
public class ParseInformationTest extends AppTest {

    /**
     * Builds a GraphUser proxy through the Graph object factory, with only its id and name set.
     */
    private static GraphUser friend(String id, String name) {
        GraphUser user = GraphObject.Factory.create(GraphUser.class);
        user.setId(id);
        user.setName(name);
        return user;
    }

    private static Restaurant find(List<Restaurant> list, String placeId) {
        for (Restaurant restaurant : list) {
            if (placeId.equals(restaurant.getFacebookId())) {
                return restaurant;
            }
        }
        // Fails the test outright when the place is absent, so callers need no null check.
        throw new AssertionError("no " + placeId);
    }

    @Test
    public void rowsBecomeRestaurantsWithTodaysHoursTheirPictureAndTheirCount() throws Exception {
        Device.setLocationProviders(false, false);
        Robolectric.buildActivity(SplashScreen.class).setup();
        FavoriteRestaurantApplication.setAppLocation(new AppLocation(LATITUDE, LONGITUDE));
        JSONArray week = new JSONArray(Arrays.asList("mon", "tue", "wed", "thu", "fri", "sat", "sun"));
        // Liked by the user 90001, the friend 90002 and also 90003. It is placed at the app
        // location, so its distance is zero.
        String withPicture = Backend.createRestaurant("test-map-1", "Mapping One", "Amsterdam", LATITUDE, LONGITUDE, "90001", "90002", "90003");
        // The row is updated with seven day strings in hours and with an image reference pointing
        // at the name returned by a file upload.
        Backend.call("PUT", "classes/favoriteRestaurants/" + withPicture, new JSONObject().put("hours", week)
                .put("image", new JSONObject().put("__type", "File").put("name",
                        Backend.call("POST", "files/test.png", new JSONObject().put("x", 1)).getString("name"))));
        Backend.createRestaurant("test-map-2", "Mapping Two", "Amsterdam", LATITUDE, LONGITUDE, "90002");

        UserFacebook user = new UserFacebook("90001", "Me");
        List<GraphUser> friends = Arrays.asList(friend("90002", "Friend"));
        // The friend ids passed in are [90002]. Of the three likers, the favorite count comes out
        // at 1, while the user's own like shows as isUserLike.
        List<Restaurant> mine = ParseInformation.getUsersRestaurants(new ArrayList<String>(Arrays.asList("90002")), user, friends);
        Restaurant one = find(mine, "test-map-1");
        // DAY_OF_WEEK counts Sunday as 1, so (day + 5) % 7 maps Monday (2) to index 0 and Sunday
        // (1) to index 6 of the array that starts with mon.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        assertEquals(week.getString((day + 5) % 7), one.getWorkHoursToday());
        // A row with a stored image gets the Graph picture URL of its place id, while a row
        // without one gets the default URL.
        assertEquals("https://graph.facebook.com/test-map-1/picture?height=400&type=large&width=400", one.getImage());
        assertEquals(ParseInformation.DEFAULT_URL_FOR_IMAGE, find(mine, "test-map-2").getImage());
        assertEquals(1, one.getFavoriteCount());
        assertTrue(one.isUserLike());
        assertFalse(find(mine, "test-map-2").isUserLike());

        // The popular list is capped at thirty and counts every liker, so the same restaurant
        // shows 3 here.
        List<Restaurant> popular = ParseInformation.getMostPopularRestaurants(user, friends);
        assertEquals(30, popular.size());
        assertEquals(3, find(popular, "test-map-1").getFavoriteCount());
        assertEquals(0.0, find(popular, "test-map-1").getDistance(), 0);
    }

    @Test
    public void popularTakesTheWholeTableWhenItHoldsFewerThanThirtyRows() throws Exception {
        Device.setLocationProviders(false, false);
        Robolectric.buildActivity(SplashScreen.class).setup();
        Backend.createRestaurant("test-few-1", "Few One", "Utrecht", 52.0907, 5.1214, "90002");
        Backend.createRestaurant("test-few-2", "Few Two", "Amsterdam", LATITUDE, LONGITUDE, "90002", "90003");
        // Every other row is read and deleted so the table holds just the two test rows. The
        // finally block puts them back.
        JSONArray others = Backend.find("favoriteRestaurants", "{\"placeId\":{\"$nin\":[\"test-few-1\",\"test-few-2\"]}}");
        try {
            for (int i = 0; i < others.length(); i++) {
                Backend.delete("favoriteRestaurants", others.getJSONObject(i).getString("objectId"));
            }
            UserFacebook user = new UserFacebook("90001", "Me");
            FavoriteRestaurantApplication.setAppLocation(new AppLocation(LATITUDE, LONGITUDE));
            List<Restaurant> popular = ParseInformation.getMostPopularRestaurants(user, new ArrayList<GraphUser>());
            assertEquals(2, popular.size());
            // test-few-2 comes first: it has two likers and lies at the app location, while
            // test-few-1 has one liker in another city.
            assertEquals("test-few-2", popular.get(0).getFacebookId());
            // With no app location set, both rows are still returned.
            FavoriteRestaurantApplication.setAppLocation(null);
            assertEquals(2, ParseInformation.getMostPopularRestaurants(user, new ArrayList<GraphUser>()).size());
        } finally {
            for (int i = 0; i < others.length(); i++) {
                JSONObject row = others.getJSONObject(i);
                // The server-set fields are stripped before posting, so the rows go back in as new
                // ones.
                row.remove("objectId");
                row.remove("createdAt");
                row.remove("updatedAt");
                Backend.call("POST", "classes/favoriteRestaurants", row);
            }
        }
    }
}

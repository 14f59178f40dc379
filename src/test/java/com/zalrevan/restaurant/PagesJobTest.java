/*
 * Drives the restaurant detail pages of NavigationActivity end to end under Robolectric against
 * the test backend. Each test seeds rows through Backend, signs in with a token through start, and
 * opens one restaurant's page with openPage. It then clicks, answers dialogs and waits for the
 * background saves before it checks both the backend rows and the page labels. Background work is
 * polled with waitFor rather than asserted at once. Several tests remove their seeded restaurant
 * with Backend.deleteCreated at the end.
 */
package com.zalrevan.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zalrevan.restaurant.activity.NavigationActivity;
import com.zalrevan.restaurant.fragments.menu.ReviewFragment;
import com.zalrevan.restaurant.host.AppTest;
import com.zalrevan.restaurant.host.Backend;
import com.zalrevan.restaurant.model.FavoriteRestaurantApplication;
import com.zalrevan.restaurant.model.Restaurant;
import com.zalrevan.restaurant.model.Review;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PagesJobTest extends AppTest {

    /**
     * Looks up the first favoriteRestaurants row with the place id and tests whether the JSON text
     * of its addBy array holds the user id. The id is matched with its quotes, so one id can't
     * match inside a longer one. A missing row makes getJSONObject(0) throw rather than return
     * false.
     */
    private static boolean addedBy(String placeId, String userId) throws Exception {
        JSONArray addBy = Backend.find("favoriteRestaurants", "{\"placeId\":\"" + placeId + "\"}")
                .getJSONObject(0).getJSONArray("addBy");
        return addBy.toString().contains("\"" + userId + "\"");
    }

    @Test
    public void likeWithAReviewAddsTheUserAndTheReview() throws Exception {
        // Seeded as a favorite of user 10002 only, so the page starts at one like. The token-anna
        // sign-in is expected to be user 10001, the id checked after the like.
        Backend.createRestaurant("test-like-1", "Like Test Bistro", "Liketown", LATITUDE + 0.005, LONGITUDE, "10002");
        NavigationActivity activity = start("token-anna");
        View page = openPage(activity, FavoriteRestaurantApplication.getRestaurantList(), "test-like-1", false);
        assertEquals("1", text(page, R.id.likesTV));

        click(page, R.id.likeButton);
        // Backing out of the first like dialog cancels the like. The looper is idled so the cancel
        // handling runs before the button is checked as enabled again.
        latestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.findViewById(R.id.likeButton).isEnabled());

        // The second like is confirmed with a review text, which the assertions below expect back
        // with an upper-case first letter.
        click(page, R.id.likeButton);
        AlertDialog review = latestDialog();
        ((EditText) review.findViewById(R.id.reviewET)).setText("lovely soup");
        press(review, DialogInterface.BUTTON_POSITIVE);

        // The like and the two review rows are saved in the background, each in its own time.
        waitFor(() -> addedBy("test-like-1", "10001") && Backend.find("review", "{\"restaurantId\":\"test-like-1\"}").length() > 0
                && Backend.find("saveReviews", "{\"restaurantId\":\"test-like-1\"}").length() > 0);
        // The review table and the saveReviews table are both expected to hold the same
        // standardised text.
        assertEquals("Lovely soup", Backend.find("review", "{\"restaurantId\":\"test-like-1\"}").getJSONObject(0).getString("review"));
        assertEquals("Lovely soup", Backend.find("saveReviews", "{\"restaurantId\":\"test-like-1\"}").getJSONObject(0).getString("review"));
        // After the like, the count label still reads 1 and the plus marker becomes visible. Both
        // are polled because the page changes only after the background save.
        waitFor(() -> "1".equals(text(page, R.id.likesTV)) && page.findViewById(R.id.plusTV).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.favorite), text(page, R.id.favoriteTV));
        Backend.deleteCreated("test-like-1");
    }

    @Test
    public void likeIsRefusedAtFifteenFavoritesInTheCity() throws Exception {
        // Fifteen restaurants in one city, each added by user 10001 and spread a little in
        // longitude, fill that user's limit for the city. The sixteenth, held by another user, is
        // the one the user tries to like.
        for (int i = 0; i < 15; i++) {
            Backend.createRestaurant("test-limit-" + i, "Limit Place " + i, "Limitstad", LATITUDE, LONGITUDE + 0.001 * i, "10001");
        }
        Backend.createRestaurant("test-limit-x", "Limit Extra", "Limitstad", LATITUDE, LONGITUDE - 0.001, "10002");
        NavigationActivity activity = start("token-anna");
        View page = openPage(activity, FavoriteRestaurantApplication.getRestaurantList(), "test-limit-x", false);

        click(page, R.id.likeButton);
        // The refusal appears at once as a dialog title, and the row's addBy is left without the
        // user.
        assertEquals(activity.getString(R.string.title_you_cant_have_more_restaurants), latestDialogTitle());
        assertFalse(addedBy("test-limit-x", "10001"));
    }

    @Test
    public void unlikeOnThePopularPagerRemovesTheUserAndHisReview() throws Exception {
        // Seeded with three likers, among them 10004, the user the token-dan sign-in is expected
        // to be. A review by that user is added so the unlike can be seen to delete it.
        Backend.createRestaurant("test-unlike-1", "Unlike Test Grill", "Amsterdam", LATITUDE + 0.0001, LONGITUDE, "10004", "10006", "10007");
        Backend.create("review", new JSONObject().put("userId", "10004").put("userName", "Dan Eko")
                .put("restaurantId", "test-unlike-1").put("review", "Fine"));
        NavigationActivity activity = start("token-dan");
        // The popular pager is opened first, so the page is looked up in the popular list rather
        // than the favorites list.
        click(activity.getWindow().getDecorView(), R.id.showPopular);
        List<Restaurant> popular = FavoriteRestaurantApplication.getPopularRestaurantList();
        View page = openPage(activity, popular, "test-unlike-1", true);

        // For a restaurant the user already likes, the like button asks to unlike. Confirming
        // removes him from addBy and deletes his review. The count drops from 3 to 2 and the label
        // switches to the public text.
        click(page, R.id.likeButton);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        waitFor(() -> !addedBy("test-unlike-1", "10004") && Backend.find("review", "{\"restaurantId\":\"test-unlike-1\"}").length() == 0);
        assertEquals("2", text(page, R.id.likesTV));
        assertEquals(activity.getString(R.string.publices), text(page, R.id.favoriteTV));

        // Liked and unliked again: the popular restaurant itself is now the favorites list's entry.
        click(page, R.id.likeButton);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> addedBy("test-unlike-1", "10004") && "3".equals(text(page, R.id.likesTV)));
        click(page, R.id.likeButton);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !addedBy("test-unlike-1", "10004") && "2".equals(text(page, R.id.likesTV)));
        // The entry held in the popular list itself must also read 2 after the like and unlike
        // round trip.
        for (Restaurant restaurant : popular) {
            if (restaurant.getFacebookId().equals("test-unlike-1")) {
                assertEquals(2, restaurant.getFavoriteCount());
            }
        }
        Backend.deleteCreated("test-unlike-1");
    }

    @Test
    public void reviewsShowTheFriendsReviewsNewestFirstAndBackReturnsToThePage() throws Exception {
        // Two reviews come from 10002 and 10003, who are also the restaurant's likers. The third
        // comes from 10006 and is expected to be left out, so the list holds 2.
        Backend.createRestaurant("test-rev-1", "Review Test Diner", "Amsterdam", LATITUDE, LONGITUDE + 0.003, "10002", "10003");
        Backend.create("review", new JSONObject().put("userId", "10002").put("userName", "Ben Cole")
                .put("restaurantId", "test-rev-1").put("review", "Great"));
        Backend.create("review", new JSONObject().put("userId", "10003").put("userName", "Cara Diaz")
                .put("restaurantId", "test-rev-1").put("review", "Nice"));
        Backend.create("review", new JSONObject().put("userId", "10006").put("userName", "Finn Graaf")
                .put("restaurantId", "test-rev-1").put("review", "Not a friend"));
        NavigationActivity activity = start("token-anna");
        View page = openPage(activity, FavoriteRestaurantApplication.getRestaurantList(), "test-rev-1", false);

        click(page, R.id.reviewBt);
        // The review list belongs to a fragment added after the click, so its ListView is polled
        // for before it is read.
        waitFor(() -> activity.findViewById(R.id.reviewLV) != null);
        ListView reviews = (ListView) activity.findViewById(R.id.reviewLV);
        assertEquals("Review Test Diner", ReviewFragment.restaurantName);
        assertEquals(2, reviews.getAdapter().getCount());
        // The review created last comes first. Its date is expected as today's date in dd-MM-yyyy
        // form.
        Review newest = (Review) reviews.getAdapter().getItem(0);
        assertEquals("Cara Diaz", newest.getUser().getName());
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), newest.getDate());

        // Back pops the review fragment. After idling, the list is gone and the title bar shows
        // the main title again.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.reviewLV) == null);
        assertEquals(activity.getString(R.string.title_ab_main), text(activity.getWindow().getDecorView(), R.id.title_bar_title));
    }

    @Test
    public void callMapAndWebsiteOpenTheirAppsAfterTheirDialogs() throws Exception {
        Backend.createRestaurant("test-call-1", "Call Test Cafe", "Amsterdam", LATITUDE, LONGITUDE - 0.002, "10002");
        NavigationActivity activity = start("token-anna");
        View page = openPage(activity, FavoriteRestaurantApplication.getRestaurantList(), "test-call-1", false);

        // Call and map each ask first in a dialog, and only its positive button starts the outside
        // app. The dial intent carries a tel URI of the page's phone number.
        click(page, R.id.imageCall);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+31 20 555 0000"), dial.getData());

        click(page, R.id.mapButton);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The map query has a geo:0,0 prefix and joins street, city and name, with spaces turned
        // into plus signs.
        assertEquals("geo:0,0?q=Teststraat+1,+Amsterdam,+Call+Test+Cafe",
                shadowOf(activity).getNextStartedActivity().getData().toString());

        // The website row opens the browser directly, with no dialog in between.
        click(page, R.id.websiteLL);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.test.example", browser.getData().toString());
    }

    @Test
    public void arrowsPageAndTheEndPageSwitchesToPopular() {
        NavigationActivity activity = start("token-anna");
        // count is the number of favorites. The pager page at that index, one past the last
        // favorite, is where showPopular is clicked below.
        int count = FavoriteRestaurantApplication.getCountOfRestaurants();
        assertEquals(0, activity.getmPager().getCurrentItem());

        // The arrow handlers are called with a null View, and settle runs before each index is
        // read.
        activity.rightPress(null);
        settle(activity.getmPager());
        assertEquals(1, activity.getmPager().getCurrentItem());
        // The left arrow is visible away from the first page and gone on it.
        assertEquals(View.VISIBLE, activity.getLeft().getVisibility());
        activity.leftPress(null);
        settle(activity.getmPager());
        assertEquals(0, activity.getmPager().getCurrentItem());
        assertEquals(View.GONE, activity.getLeft().getVisibility());

        activity.getmPager().setCurrentItem(count);
        settle(activity.getmPager());
        click(activity.getWindow().getDecorView(), R.id.showPopular);
        assertEquals(activity.getString(R.string.title_ab_popular), text(activity.getWindow().getDecorView(), R.id.title_bar_title));

        // On the popular pager the right arrow goes on past the number of favorites.
        activity.getmPager().setCurrentItem(count - 1);
        settle(activity.getmPager());
        activity.rightPress(null);
        settle(activity.getmPager());
        // On the popular pager, index count is a real page, so a right press from count - 1 lands
        // on it.
        assertEquals(count, activity.getmPager().getCurrentItem());
    }

    @Test
    public void shareOpensTheChooserWithTheMailAndDeletesTheImageOnReturn() {
        NavigationActivity activity = start("token-anna");
        // Moving right and back left, then idling the looper, leaves the pager on page 0 with
        // pending main-thread work done before the share button is pressed.
        activity.rightPress(null);
        activity.leftPress(null);
        shadowOf(Looper.getMainLooper()).idle();

        click(activity.getWindow().getDecorView(), R.id.share_tb_button);
        // The share is started for a result, as a chooser wrapping a mail intent. Its subject
        // names the first favorite and its stream is an image URI.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Restaurant first = FavoriteRestaurantApplication.getRestaurantList().get(0);
        assertEquals(first.getName() + " is My Favorite", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri image = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(image);

        // Returning RESULT_OK from the chooser makes the activity delete the shared image through
        // the content resolver.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertTrue(shadowOf(activity.getContentResolver()).getDeletedUris().contains(image));

        // Recreated while the chooser is open, the activity still deletes the image on return.
        click(activity.getWindow().getDecorView(), R.id.share_tb_button);
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri second = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The state is saved while the chooser is open and a new activity is built from it, so the
        // second image URI must survive in the saved state to be deleted.
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, state);
        NavigationActivity recreated = Robolectric.buildActivity(NavigationActivity.class).setup(state).get();
        // 1001 is the request code the test expects the share to have been started with.
        shadowOf(recreated).callOnActivityResult(1001, Activity.RESULT_OK, null);
        assertTrue(shadowOf(activity.getContentResolver()).getDeletedUris().contains(second));
    }
}

package com.zalrevan.restaurant.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Session;
import com.zalrevan.restaurant.R;
import com.zalrevan.restaurant.activity.NavigationActivity;
import com.zalrevan.restaurant.activity.SplashScreen;
import com.zalrevan.restaurant.model.FavoriteRestaurantApplication;
import com.zalrevan.restaurant.model.Restaurant;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the tests that run the app: a device at the default position with location on, no one
 * signed in yet, the app's process-wide state as at a fresh start; the rows a test added are
 * removed after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final double LATITUDE = 52.3702;
    public static final double LONGITUDE = 4.8952;

    @Before
    public void freshDevice() {
        // A session a previous test opened would otherwise still be the active one; start() wants
        // the app to find the sign-in only through the token cache.
        Session.setActiveSession(null);
        // The SDK reads its token cache through the context it kept: this run's, not an earlier one's.
        ReflectionHelpers.setStaticField(Session.class, "staticContext", null);
        // A new process: no receiver of an earlier test's activities hears this run's sessions.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // These statics would otherwise keep what an earlier test left in them; each is set back
        // to its value at a fresh start.
        SplashScreen.placeIdToShowFirst = "";
        NavigationActivity.restaurantToShow = null;
        FavoriteRestaurantApplication.setRestaurantList(null);
        FavoriteRestaurantApplication.setPopularRestaurantList(null);
        FavoriteRestaurantApplication.setIsBadFragmentRun(false);
        // The geocoder knows only the addresses this test adds.
        ShadowDeviceGeocoder.known.clear();
        // Position and providers are set for every test; a test that needs other ones changes them
        // before start().
        Device.setLocationProviders(true, true);
        Device.setPosition(LATITUDE, LONGITUDE);
    }

    @After
    public void removeTestRows() throws Exception {
        // With no place ids, only rows made through Backend.create go. Rows the app wrote stay
        // unless a test passes their place ids itself.
        Backend.deleteCreated();
    }

    protected NavigationActivity start(String userToken) {
        // The token has to be in the cache before SplashScreen starts, or the app starts with no
        // one signed in.
        Device.signIn(userToken);
        return Device.startApp();
    }

    /** Moves the pager to the restaurant with this place id in the list and returns its page. */
    protected static View openPage(NavigationActivity activity, List<Restaurant> list, String placeId, boolean numbered) {
        // The first row with this place id wins. With numbered, the title carries the 1-based
        // position, e.g. index 2 gives "3. Name".
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getFacebookId().equals(placeId)) {
                activity.getmPager().setCurrentItem(i);
                // Lets the pager build the page before it is searched for.
                shadowOf(Looper.getMainLooper()).idle();
                return page(activity, (numbered ? (i + 1) + ". " : "") + list.get(i).getName());
            }
        }
        throw new AssertionError("no page for " + placeId);
    }

    /** Lets the app run until the condition, which may ask the backend, holds. */
    protected static void waitFor(Callable<Boolean> condition) {
        // BooleanSupplier cannot throw, so a failing backend call ends the test as an
        // AssertionError. The limit is 30 seconds of real time.
        Device.runUntil(() -> {
            try {
                return condition.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 30000);
    }

    protected static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // The click's handlers run before the test looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pager's page that shows this name, or null. */
    protected static View page(NavigationActivity activity, String name) {
        ViewGroup pager = activity.getmPager();
        // Only the pages the pager holds as children are searched. Children without a name view
        // are skipped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView nameView = (TextView) pager.getChildAt(i).findViewById(R.id.nameTextView);
            if (nameView != null && nameView.getText().toString().equals(name)) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String latestDialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown yet.
        return dialog == null ? null : shadowOf(dialog).getTitle().toString();
    }

    /** Lets a pager's or drawer's slide run to its end; the frame that draws it is the host's part. */
    protected static void settle(View sliding) {
        // One second of looper time lets the scroller's animation run out. computeScroll then
        // applies its final position, as a drawn frame would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sliding.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

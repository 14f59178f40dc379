/*
 * Runs the app once outside the test suite: main runs the one test through JUnit and exits with 0
 * on success or 1 on failure. The test sets up the device from system properties, starts the app
 * through Device and lets it run about three more seconds. It then prints the title bar and the
 * restaurants of the list that title shows, and writes the window as a PNG.
 */
package com.zalrevan.restaurant.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.zalrevan.restaurant.R;
import com.zalrevan.restaurant.activity.NavigationActivity;
import com.zalrevan.restaurant.model.FavoriteRestaurantApplication;
import com.zalrevan.restaurant.model.Restaurant;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's runner (README), not a test that surefire runs: it plays the device (a last
 * known position, location on, the user's Facebook sign-in from before), starts SplashScreen and
 * lets the app run until NavigationActivity is up, then prints the title bar and the pages and
 * draws the window into a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // start.position is "latitude,longitude" and defaults to the same point as AppTest's
        // constants; a value without a comma makes position[1] throw.
        String[] position = System.getProperty("start.position", "52.3702,4.8952").split(",");
        Device.setLocationProviders(true, true);
        Device.setPosition(Double.parseDouble(position[0]), Double.parseDouble(position[1]));
        Device.signIn(System.getProperty("start.user", "token-anna"));

        NavigationActivity activity = Device.startApp();
        long shown = System.currentTimeMillis();
        // The condition depends only on the clock, so the main looper runs for about three seconds
        // after the activity came up, well before the 10 s timeout.
        Device.runUntil(() -> System.currentTimeMillis() - shown > 3000, 10000);

        String title = ((TextView) activity.findViewById(R.id.title_bar_title)).getText().toString();
        System.out.println("Title bar: " + title);
        // The popular title means the pager shows the popular list; any other title selects the
        // plain restaurant list.
        boolean popular = title.equals(activity.getString(R.string.title_ab_popular));
        List<Restaurant> pages = popular ? FavoriteRestaurantApplication.getPopularRestaurantList()
                : FavoriteRestaurantApplication.getRestaurantList();
        for (int i = 0; i < pages.size(); i++) {
            Restaurant r = pages.get(i);
            System.out.println("  page " + (i + 1) + ": " + r.getName() + " - " + r.getCity() + ", " + r.getStreet()
                    + " - " + r.getDistance() + " km - " + r.getFavoriteCount() + " favorites");
        }

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and the NATIVE graphics mode makes draw
        // fill in real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        String picture = System.getProperty("start.picture", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window picture: " + picture);
    }
}

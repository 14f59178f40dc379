package com.zalrevan.restaurant.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.AccessTokenSource;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;
import com.zalrevan.restaurant.activity.NavigationActivity;
import com.zalrevan.restaurant.activity.SplashScreen;

import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the device for the tests and the start command: the last known position, the location
 * setting, a Facebook sign-in done earlier (the token in the SDK's cache), and time passing on the
 * main looper while the app's background work runs.
 */
public class Device {

    public static void setPosition(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current time, so it reads as recent when the app asks.
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The location setting: off when neither provider is on; GPS alone is "sensors only". */
    public static void setLocationProviders(boolean gps, boolean network) {
        // The location setting counts as on when either provider is on.
        shadowOf(locationManager()).setLocationEnabled(gps || network);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
    }

    /** The user signed in with Facebook before: his access token is in the SDK's token cache. */
    public static void signIn(String accessToken) {
        Bundle bundle = new Bundle();
        TokenCachingStrategy.putToken(bundle, accessToken);
        // Sixty days ahead: 3,600,000 ms × 24 × 60 = 5,184,000,000 ms. The long literal keeps this
        // from overflowing int.
        TokenCachingStrategy.putExpirationDate(bundle, new Date(System.currentTimeMillis() + 3600000L * 24 * 60));
        TokenCachingStrategy.putLastRefreshDate(bundle, new Date());
        TokenCachingStrategy.putSource(bundle, AccessTokenSource.WEB_VIEW);
        TokenCachingStrategy.putPermissions(bundle, Arrays.asList("public_profile", "user_friends"));
        // Saved to the application's shared preferences, where the SDK's default token cache reads
        // it.
        new SharedPreferencesTokenCachingStrategy(RuntimeEnvironment.getApplication()).save(bundle);
    }

    /** Lets the main looper run, time passing, until the condition holds. */
    public static void runUntil(BooleanSupplier condition, long timeoutMillis) {
        // The timeout is real time, not looper time.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            // idle runs the main-thread work that is due. The sleep gives the app's background
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the launcher as the system does, and then the activity it starts, once started. */
    public static NavigationActivity startApp() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The splash may wait for the backend, so it gets up to 60 seconds to start the next
        // activity.
        return (NavigationActivity) startNext(splash, 60000);
    }

    /** Plays the system's part when the activity starts another: builds and shows that one. */
    public static Activity startNext(Activity from, long timeoutMillis) {
        // peek only waits for the activity to appear; getNextStartedActivity then takes it off the
        // queue.
        runUntil(() -> shadowOf(from).peekNextStartedActivity() != null, timeoutMillis);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Any target other than SplashScreen is built as NavigationActivity.
        Class<? extends Activity> next = intent.getComponent().getClassName().endsWith("SplashScreen")
                ? SplashScreen.class : NavigationActivity.class;
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }
}

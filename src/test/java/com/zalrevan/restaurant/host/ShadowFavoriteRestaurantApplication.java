package com.zalrevan.restaurant.host;

import com.zalrevan.restaurant.model.FavoriteRestaurantApplication;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * Host shadow: Robolectric calls Application.onTerminate() when it tears a test down, which a
 * device never does, and the app's onTerminate throws. This keeps the tear-down quiet.
 */
@Implements(FavoriteRestaurantApplication.class)
public class ShadowFavoriteRestaurantApplication extends ShadowApplication {

    /**
     * The empty body skips both the app's onTerminate and ShadowApplication's.
     */
    @Implementation
    protected void onTerminate() {
    }
}

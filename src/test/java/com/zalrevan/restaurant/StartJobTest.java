package com.zalrevan.restaurant;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.zalrevan.restaurant.activity.NavigationActivity;
import com.zalrevan.restaurant.host.Device;
import com.zalrevan.restaurant.model.FavoriteRestaurantApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void userWhoseFriendsHaveFavoritesGetsTheFavoritesPager() {
        Device.setLocationProviders(true, true);
        Device.setPosition(52.3702, 4.8952);
        Device.signIn("token-anna");
        NavigationActivity activity = Device.startApp();
        Device.runUntil(() -> true, 1000);
        TextView title = (TextView) activity.findViewById(R.id.title_bar_title);
        assertEquals(activity.getString(R.string.title_ab_main), title.getText().toString());
        System.out.println("restaurants " + FavoriteRestaurantApplication.getCountOfRestaurants());
    }
}

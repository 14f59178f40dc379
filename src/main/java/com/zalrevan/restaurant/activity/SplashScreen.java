/*
 * Starts the app by finding the device's position, signing in to Facebook and reading the user and
 * his friends, then handing the friends' ids and the progress dialog to DataTask. Control passes
 * through a chain of callbacks. onCreate gets a location, either the last known one or a single
 * update. onLocationFound stores it and opens the session. The session callback fires requestUser,
 * whose answer fires requestFriends, whose answer starts DataTask. If the location check fails, a
 * dialog is shown and none of this chain runs. The lifecycle overrides forward to uiHelper so the
 * Facebook session sees this activity's events.
 */
package com.zalrevan.restaurant.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.parse.Parse;
import com.zalrevan.restaurant.R;
import com.zalrevan.restaurant.model.AppLocation;
import com.zalrevan.restaurant.model.FavoriteRestaurantApplication;
import com.zalrevan.restaurant.model.UserFacebook;
import com.zalrevan.restaurant.properties.Constants;
import com.zalrevan.restaurant.properties.LocationMode;
import com.zalrevan.restaurant.task.DataTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher: checks network and location, takes the position, opens the Facebook session,
 * reads the user and his friends, then loads the restaurants and opens NavigationActivity.
 */
public class SplashScreen extends Activity {

    /** Facebook id of the place that NavigationActivity shows first; empty for the first page. */
    public static String placeIdToShowFirst = "";
    /** Shared by NavigationActivity, which passes it its own lifecycle calls. */
    public static UiLifecycleHelper uiHelper;
    /**
     * Static, so Parse.initialize runs once per process even when this activity is created again,
     * as when the drawer's restart entry starts it.
     */
    private static boolean isParseInitialized = false;

    /**
     * Created in onLocationFound and passed to DataTask; no method in this class dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * The callback can be reached from both openActiveSession and uiHelper's lifecycle calls, each
     * time with an opened state. Without this flag, each such call would start another user,
     * friends and DataTask chain.
     */
    private boolean isDataRequested = false;

    /**
     * The one callback given to both uiHelper and openActiveSession; it acts only on the first
     * opened state.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (state.isOpened() && !isDataRequested) {
                isDataRequested = true;
                requestUser(session);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (!isParseInitialized) {
            Parse.initialize(getApplicationContext(), Constants.APPLICATION_ID_BASE, Constants.CLIENT_KEY_BASE);
            isParseInitialized = true;
        }
        // Replaced on every onCreate, so the static field always refers to the helper of the
        // newest SplashScreen.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);

        // When the check fails, the builder's dialog is shown and onCreate returns before any
        // location, progress dialog or Facebook work starts.
        LocationMode locationMode = new LocationMode(this, null);
        if (!locationMode.checkIfAllWorking()) {
            locationMode.getMyBuilderForLocation().show();
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // GPS is tried first and the network provider second; either may return a stale fix or
        // null.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            onLocationFound(location);
        } else {
            // A null looper makes the update arrive on the calling thread's looper, here the main
            // thread, which onLocationFound needs because it touches views and shows a dialog.
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener() {
                @Override
                public void onLocationChanged(Location newLocation) {
                    onLocationFound(newLocation);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, null);
        }
    }

    private void onLocationFound(Location location) {
        AppLocation appLocation = new AppLocation(location);
        // The same object is stored as both the current and the start location, so the start
        // location stays at hand if the current one is later changed.
        FavoriteRestaurantApplication.setAppLocation(appLocation);
        FavoriteRestaurantApplication.setStartLocation(appLocation);
        TextView locationText = (TextView) findViewById(R.id.locationTV);
        locationText.setText(AppLocation.getCountryByLocation(appLocation.getLatitude(), appLocation.getLongitude(), this));

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.title_my_favorite);
        progressDialog.setMessage(getString(R.string.text_getting_data));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // With the login UI allowed, Facebook may show its own screen; its result comes back
        // through onActivityResult, which passes it to uiHelper.
        Session.openActiveSession(this, true, Arrays.asList(Constants.USER_FRIENDS), callback);
    }

    private void requestUser(final Session session) {
        Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                // A failed request gives a null user and the chain ends here, so neither the
                // friends request nor DataTask runs.
                if (user != null) {
                    FavoriteRestaurantApplication.setUser(new UserFacebook(user.getId(), user.getName()));
                    FavoriteRestaurantApplication.setLogin(true);
                    requestFriends(session);
                }
            }
        }).executeAsync();
    }

    private void requestFriends(Session session) {
        Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
            @Override
            public void onCompleted(List<GraphUser> users, Response response) {
                if (users != null) {
                    // Only the ids go to DataTask, while the full GraphUser list is kept in the
                    // application as well.
                    List<String> friendsIds = new ArrayList<String>();
                    for (GraphUser friend : users) {
                        friendsIds.add(friend.getId());
                    }
                    FavoriteRestaurantApplication.setFriendsAllInfo(users);
                    FavoriteRestaurantApplication.setFriendsIds(friendsIds);
                    // SplashScreen.this is needed because this code runs inside the anonymous
                    // callback.
                    new DataTask(SplashScreen.this, friendsIds, progressDialog).execute();
                }
            }
        }).executeAsync();
    }

    /**
     * This and the next three overrides forward each lifecycle step to uiHelper after the
     * framework call, which keeps the Facebook session in step with the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();
    }
}

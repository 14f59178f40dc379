/*
 * Application subclass used as a process-wide static store. It keeps the current and start
 * locations, the logged-in user, friend ids and friend graph users, the restaurant and popular
 * lists, login and restart flags, and two layout measurements. Every field is static, so all
 * activities and fragments share the values, which last only as long as the process. Nothing here
 * loads data; callers must set it. The count getters treat an unset list as zero, while
 * getUserFavoritesList, getLocation, getLatitude and getLongitude need their backing field set
 * first.
 */
package com.zalrevan.restaurant.model;

import android.app.Application;
import android.location.Location;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class FavoriteRestaurantApplication extends Application {

    private static AppLocation appLocation;
    private static AppLocation startLocation;
    private static UserFacebook user;
    private static List<String> friendsIds;
    private static List<Restaurant> restaurantList;
    private static List<Restaurant> popularRestaurantList;
    private static List<GraphUser> friendsAllInfo;
    private static boolean isLogin = false;
    /**
     * Set by MyFavoriteFragment when it restarts through the splash screen after hitting a null.
     */
    private static boolean isBadFragmentRun = false;
    /**
     * Defaults to false until a caller sets it.
     */
    private static boolean isUserWithRestaurants;

    /**
     * Stays zero until set.
     */
    private static int sizeOfImage = 0;
    /**
     * Stays zero until set.
     */
    private static int topOfArrow = 0;


    public FavoriteRestaurantApplication() {
    }

    public static boolean isIsUserWithRestaurants() {
        return isUserWithRestaurants;
    }

    public static void setIsUserWithRestaurants(boolean isUserWithRestaurants) {
        FavoriteRestaurantApplication.isUserWithRestaurants = isUserWithRestaurants;
    }

    public static List<Restaurant> getPopularRestaurantList() {
        return popularRestaurantList;
    }

    public static void setPopularRestaurantList(List<Restaurant> popularRestaurantList) {
        FavoriteRestaurantApplication.popularRestaurantList = popularRestaurantList;
    }

    public static int getSizeOfImage() {
        return sizeOfImage;
    }

    public static int getTopOfArrow() {
        return topOfArrow;
    }

    public static void setTopOfArrow(int topOfArrow) {
        FavoriteRestaurantApplication.topOfArrow = topOfArrow;
    }

    public static void setSizeOfImage(int sizeOfImage) {
        FavoriteRestaurantApplication.sizeOfImage = sizeOfImage;
    }

    public static boolean isLogin() {
        return isLogin;
    }

    public static void setLogin(boolean isNewLogin) {
        isLogin = isNewLogin;
    }

    public static boolean isIsBadFragmentRun() {
        return isBadFragmentRun;
    }

    public static void setIsBadFragmentRun(boolean isFragmentRun) {
        isBadFragmentRun = isFragmentRun;
    }

    public static List<GraphUser> getFriendsAllInfo() {
        return friendsAllInfo;
    }

    public static void setFriendsAllInfo(List<GraphUser> friendsAllInfo) {
        FavoriteRestaurantApplication.friendsAllInfo = friendsAllInfo;
    }

    public static List<Restaurant> getRestaurantList() {
        return restaurantList;
    }

    public static void setRestaurantList(List<Restaurant> newRestaurantList) {
        FavoriteRestaurantApplication.restaurantList = newRestaurantList;
    }

    public static void setFriendsIds(List<String> newFriendsIds) {
        FavoriteRestaurantApplication.friendsIds = newFriendsIds;
    }

    public static List<String> getFriendsIds() {
        return friendsIds;
    }

    /**
     * Location Methods
     */
    public static Location getLocation() {
        // Copies the current appLocation into a new Location on every call. Throws
        // NullPointerException if appLocation has not been set.
        return new Location("") {
            {
                setLatitude(FavoriteRestaurantApplication.appLocation.getLatitude());
                setLongitude(FavoriteRestaurantApplication.appLocation.getLongitude());
            }
        };
    }

    public static AppLocation getAppLocation() {
        return appLocation;
    }

    /**
     * Boxes the value into a Double. Needs appLocation set, like getLongitude.
     */
    public static Double getLatitude() {
        return appLocation.getLatitude();
    }

    public static Double getLongitude() {
        return appLocation.getLongitude();
    }

    public static void setAppLocation(AppLocation newAppLocation) {
        appLocation = newAppLocation;
    }

    public static UserFacebook getCurrentUser() {
        return user;
    }

    public static void setUser(UserFacebook newUser) {
        user = newUser;
    }

    public static AppLocation getStartLocation() {
        return startLocation;
    }

    public static void setStartLocation(AppLocation startLocation) {
        FavoriteRestaurantApplication.startLocation = startLocation;
    }

    public static int getCountOfRestaurants() {
        // A null list counts as zero instead of throwing.
        return restaurantList != null ? restaurantList.size() : 0;
    }

    public static int getCountOfPopular() {
        return popularRestaurantList != null ? popularRestaurantList.size() : 0;
    }

    /**
     * Returns a new list of the restaurants whose isUserLike is true, in restaurantList order. The
     * list is empty if none match. restaurantList must already be set.
     */
    public static List<Restaurant> getUserFavoritesList() {
        List<Restaurant> list = new ArrayList<Restaurant>();
        for (int i = 0; i < restaurantList.size(); i++){
            if (restaurantList.get(i).isUserLike()){
                list.add(restaurantList.get(i));
            }
        }

        return list;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        throw new RuntimeException("Banzaaaa");
    }
}

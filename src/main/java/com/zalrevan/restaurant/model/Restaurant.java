/*
 * Holds one favorite restaurant as the app uses it. That covers its place details, a distance that
 * is filled in separately, its favorite count, whether the user marked it, and the friends who
 * marked it. The friend list is changed in place by addFriend and deleteFriend, and
 * getFriendsAllInfo returns that same list.
 */
package com.zalrevan.restaurant.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A favorite restaurant as read from a Parse row: its place data, its distance from the app's
 * position, and the friends who marked it.
 */
public class Restaurant {

    /**
     * The Parse row's id, kept apart from facebookId, which is the place's Graph id.
     */
    private String objectId;
    private String name;
    private String city;
    private String street;
    private String specialties;
    private String website;
    private String workHoursToday;
    private String phoneNumber;
    private String image;
    private String facebookId;
    /**
     * Stored in degrees; 0 until set.
     */
    private double latitude;
    private double longitude;
    /**
     * Boxed and null until setDistance is called, so a caller that unboxes it before then gets a
     * NullPointerException. It is shown in kilometres: a value of 2.5 appears as "2.5 km".
     */
    private Double distance;
    /**
     * The total number of favorites for the place.
     */
    private int favoriteCount;
    /**
     * Whether the signed-in user has marked this restaurant.
     */
    private boolean userLike;
    /**
     * Starts empty and is handed out as is by getFriendsAllInfo, so changes made by callers reach
     * this object.
     */
    private List<UserFacebook> friendsAllInfo = new ArrayList<UserFacebook>();
    private List<AboutInfo> aboutList = new ArrayList<AboutInfo>();

    public void addFriend(UserFacebook user) {
        friendsAllInfo.add(user);
    }

    /**
     * Removes every entry with the user's id; the list may hold other instances of the same user.
     */
    public void deleteFriend(UserFacebook user) {
        Iterator<UserFacebook> iterator = friendsAllInfo.iterator();
        while (iterator.hasNext()) {
            // Compares by id with equals, so every entry in the list must have a non-null id.
            // Removing through the iterator avoids the ConcurrentModificationException that a
            // list.remove call during the walk would cause.
            if (iterator.next().getId().equals(user.getId())) {
                iterator.remove();
            }
        }
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getSpecialties() {
        return specialties;
    }

    public void setSpecialties(String specialties) {
        this.specialties = specialties;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getWorkHoursToday() {
        return workHoursToday;
    }

    public void setWorkHoursToday(String workHoursToday) {
        this.workHoursToday = workHoursToday;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public boolean isUserLike() {
        return userLike;
    }

    public void setUserLike(boolean userLike) {
        this.userLike = userLike;
    }

    public List<UserFacebook> getFriendsAllInfo() {
        return friendsAllInfo;
    }

    /**
     * Stores the given list itself, so later changes to it by the caller show up here.
     */
    public void setFriendsAllInfo(List<UserFacebook> friendsAllInfo) {
        this.friendsAllInfo = friendsAllInfo;
    }

    public void setAboutList(List<AboutInfo> aboutList) {
        this.aboutList = aboutList;
    }
}

package com.zalrevan.restaurant.model;

/**
 * A Facebook user as the app keeps him: his id and his name.
 */
public class UserFacebook {

    /**
     * Fixed at construction. The id is what Restaurant.deleteFriend matches on.
     */
    private String id;
    private String name;

    public UserFacebook(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

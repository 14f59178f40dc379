package com.zalrevan.restaurant.model;

/**
 * One titled line of a restaurant's details, such as "Parking:" and its value.
 */
public class AboutInfo {

    /**
     * Both values are set only by the constructor; there are no setters.
     */
    private String title;
    private String description;

    public AboutInfo(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}

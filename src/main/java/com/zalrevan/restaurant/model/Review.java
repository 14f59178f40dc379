/*
 * Holds one restaurant review: the Facebook user who wrote it, its date as a string and its text.
 * A static helper capitalises review text.
 */
package com.zalrevan.restaurant.model;

/**
 * This class provides add restaurant review
 */
public class Review  {
    private UserFacebook user;
    /**
     * The date is kept as plain text and never parsed.
     */
    private String date;
    private String review;

    public Review(UserFacebook userFacebook, String date, String review) {
        this.user = userFacebook;
        this.date = date;
        this.review = review;
    }

    public UserFacebook getUser() {
        return user;
    }

    public void setUser(UserFacebook user) {
        this.user = user;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }
    /****
     * Make review standard. All length less than 2 are uppercased.
     * Otherwise the first letter is uppercased, the rest stays unchanged.
     */
    public static String makeReviewStandard(String reviewOld){
        // Null input is treated as empty text, so the result is "" instead of an exception.
        if (reviewOld == null){
            reviewOld = "";
        }
        int reviewLength = reviewOld.length();
        StringBuffer review = new StringBuffer();

        // Length decides the case. For example, "a" becomes "A", "" stays "", and "good food"
        // becomes "Good food".
        if (reviewLength < 2){
            review.append(reviewOld.toUpperCase());
        }
        else {
            review.append(Character.toUpperCase(reviewOld.charAt(0)));
            review.append(reviewOld.substring(1));
        }
        return review.toString();
    }
}

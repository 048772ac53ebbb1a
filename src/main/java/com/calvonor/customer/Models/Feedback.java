/*
 * Immutable feedback body built once through the constructor. Its fields have no getters, so they
 * are read only when the object is serialised.
 */
package com.calvonor.customer.Models;

/**
 * Feedback on a claimed drink: a comment and two 1-5 ratings, the first for the drink and the
 * second for the bar.
 */
public class Feedback {
    private String comments;
    private int rating;
    private int barRating;

    public Feedback(String comments, int rating, int barRating) {
        this.comments = comments;
        this.rating = rating;
        this.barRating = barRating;
    }
}

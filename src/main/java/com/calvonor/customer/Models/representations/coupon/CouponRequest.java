/*
 * Carries the inputs for asking for a coupon: subscription, restaurant and drink identifiers, the
 * customer's email, a table number and device coordinates. It is a mutable holder with no checks,
 * so unset strings stay null and the numeric fields stay zero.
 */
package com.calvonor.customer.Models.representations.coupon;

public class CouponRequest {
    private String subscriptionID;
    private String restaurantID;
    private String customerEmail;
    /**
     * drinkID is a primitive int, so an unset drink reads as 0, not null, and cannot be told apart
     * from a real drink with id 0.
     */
    private int drinkID;
    private double latitude;
    private double longitude;
    private String tableNo;

    public String getTableNo() {
        return tableNo;
    }

    public void setTableNo(String tableNo) {
        this.tableNo = tableNo;
    }

    public CouponRequest() {
    }

    /**
     * subscriptionID is not a parameter, so it stays null after this constructor until
     * setSubscriptionID is called.
     */
    public CouponRequest(String restaurantID, String customerEmail, int drinkID, double latitude, double longitude, String tableNo) {
        this.restaurantID = restaurantID;
        this.customerEmail = customerEmail;
        this.drinkID = drinkID;
        this.latitude = latitude;
        this.longitude = longitude;
        this.tableNo = tableNo;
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

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public String getRestaurantID() {
        return restaurantID;
    }

    public void setRestaurantID(String restaurantID) {
        this.restaurantID = restaurantID;
    }

    public int getDrinkID() {
        return drinkID;
    }

    public void setDrinkID(int drinkID) {
        this.drinkID = drinkID;
    }

    public String getSubscriptionID() {
        return subscriptionID;
    }

    public void setSubscriptionID(String subscriptionID) {
        this.subscriptionID = subscriptionID;
    }
}

/*
 * Write-only request body: callers set the coordinates and, when known, the contact number, and a
 * serialiser reads the fields.
 */
package com.calvonor.customer.Models.representations;

/**
 * The position restaurants are searched around, with the customer's number when logged in.
 */
public class LocationDetail {
    private double latitude;
    private double longitude;
    /**
     * Stays null unless setContactNo is called.
     */
    private String contactNo;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }
}

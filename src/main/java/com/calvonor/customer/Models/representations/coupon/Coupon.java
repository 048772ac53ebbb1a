/*
 * Holds one coupon as a plain data object: the customer subscription, drink, restaurant and
 * feedback it links, the uploaded invoices, a status, a reason text and three flags, plus whatever
 * BasicResponse adds. Each field is filled either by the all-argument constructor or by its
 * setter, and its getter returns it unchanged. No field is checked, defaulted or derived here, so
 * any object field may be null when the no-argument constructor is used.
 */
package com.calvonor.customer.Models.representations.coupon;

import com.calvonor.customer.Models.CustomerSubscription;
import com.calvonor.customer.Models.Feedback;
import com.calvonor.customer.Models.UploadedInvoice;
import com.calvonor.customer.Models.representations.BasicResponse;
import com.calvonor.customer.Models.representations.Drink.Drink;
import com.calvonor.customer.Models.representations.Restaurant.Restaurant;
import com.calvonor.customer.enums.CouponStatus;

import java.util.List;

public class Coupon extends BasicResponse {
    private CustomerSubscription customerSubscription;
    private Drink drink;
    private Feedback feedback;
    private String internalID;
    /**
     * The three flags are independent of each other and of status; nothing here keeps them
     * consistent, and each is false after the no-argument constructor.
     */
    private boolean isActive;
    private boolean isClaimed;
    private boolean isValid;
    private String reasonText;
    private Restaurant restaurant;
    private CouponStatus status;
    private List<UploadedInvoice> uploadedInvoices;

    public Coupon() {
    }

    /**
     * Arguments follow the field order; the list argument is stored by reference, so later changes
     * to the caller's list show up in this coupon.
     */
    public Coupon(CustomerSubscription customerSubscription, Drink drink, Feedback feedback, String internalID, boolean isActive, boolean isClaimed, boolean isValid, String reasonText, Restaurant restaurant, CouponStatus status, List<UploadedInvoice> uploadedInvoices) {
        this.customerSubscription = customerSubscription;
        this.drink = drink;
        this.feedback = feedback;
        this.internalID = internalID;
        this.isActive = isActive;
        this.isClaimed = isClaimed;
        this.isValid = isValid;
        this.reasonText = reasonText;
        this.restaurant = restaurant;
        this.status = status;
        this.uploadedInvoices = uploadedInvoices;
    }

    public CustomerSubscription getCustomerSubscription() {
        return customerSubscription;
    }

    public void setCustomerSubscription(CustomerSubscription customerSubscription) {
        this.customerSubscription = customerSubscription;
    }

    public Drink getDrink() {
        return drink;
    }

    public void setDrink(Drink drink) {
        this.drink = drink;
    }

    public Feedback getFeedback() {
        return feedback;
    }

    public void setFeedback(Feedback feedback) {
        this.feedback = feedback;
    }

    public String getInternalID() {
        return internalID;
    }

    public void setInternalID(String internalID) {
        this.internalID = internalID;
    }

    /**
     * Accessors drop the "is" prefix of the field name: isActive() reads and setActive(...) writes
     * the isActive field, and isClaimed and isValid follow the same pattern.
     */
    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public boolean isClaimed() {
        return isClaimed;
    }

    public void setClaimed(boolean claimed) {
        isClaimed = claimed;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public String getReasonText() {
        return reasonText;
    }

    public void setReasonText(String reasonText) {
        this.reasonText = reasonText;
    }

    public Restaurant getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(Restaurant restaurant) {
        this.restaurant = restaurant;
    }

    public CouponStatus getStatus() {
        return status;
    }

    public void setStatus(CouponStatus status) {
        this.status = status;
    }

    /**
     * Returns the stored list itself, or null if it was never set, so callers must check before
     * iterating, and any change they make alters this coupon.
     */
    public List<UploadedInvoice> getUploadedInvoices() {
        return uploadedInvoices;
    }

    public void setUploadedInvoices(List<UploadedInvoice> uploadedInvoices) {
        this.uploadedInvoices = uploadedInvoices;
    }
}

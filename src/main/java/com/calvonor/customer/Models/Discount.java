/*
 * Read-only: with no setters or constructor, the code, text and amount all come from a
 * deserialised response, and callers only read them.
 */
package com.calvonor.customer.Models;

/**
 * A discount code the customer may apply to a plan, with its text and the amount it takes off.
 */
public class Discount {
    private String discountCode;
    private String discountInfo;
    private double discountedAmount;

    public String getDiscountCode() {
        return discountCode;
    }

    public String getDiscountInfo() {
        return discountInfo;
    }

    public double getDiscountedAmount() {
        return discountedAmount;
    }
}

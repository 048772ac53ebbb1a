/*
 * Read-only payment state. status is filled only by deserialisation and stays null if the response
 * lacks it.
 */
package com.calvonor.customer.Models.representations.payment;

import com.calvonor.customer.Models.representations.BasicResponse;

/**
 * The state of a payment as the backend recorded it from the payment gateway. "successful" means
 * paid.
 */
public class Payment extends BasicResponse {
    private String status;

    public String getStatus() {
        return status;
    }
}

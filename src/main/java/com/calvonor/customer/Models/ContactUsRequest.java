/*
 * Write-only request body: callers set the sender's email and the message text, and a serialiser
 * reads the private fields.
 */
package com.calvonor.customer.Models;

/**
 * The message a logged-in customer sends from the contact us screen.
 */
public class ContactUsRequest {
    private String customerEmail;
    private String text;

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public void setText(String text) {
        this.text = text;
    }
}

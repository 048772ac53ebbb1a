/*
 * Carries one payment order on top of BasicResponse: an access token, transaction and order ids,
 * the amount, and the payer's email, name and phone. Fields use underscore names while the
 * accessors use camel case, so getOrderId reads order_id and setAccessToken writes access_token.
 */
package com.calvonor.customer.Models.representations.payment;

import com.calvonor.customer.Models.representations.BasicResponse;

public class PaymentOrder extends BasicResponse {
    private String access_token;
    private String transaction_id;
    /**
     * No unit, sign or range is enforced, and the amount is 0.0 after the no-argument constructor.
     */
    private double amount;
    private String email;
    private String name;
    private String order_id;
    private String phone;


    public PaymentOrder() {
    }

    /**
     * The transaction id comes last in the argument list though it is the second field, so callers
     * passing arguments by position must put it after phone.
     */
    public PaymentOrder(String accessToken, double amount, String email, String name, String orderId, String phone,String transaction_id) {
        this.access_token = accessToken;
        this.transaction_id = transaction_id;
        this.amount = amount;
        this.email = email;
        this.name = name;
        this.order_id = orderId;
        this.phone = phone;
    }

    public String getTransactionId() {
        return transaction_id;
    }

    public void setTransactionId(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getAccessToken() {
        return access_token;
    }

    public void setAccessToken(String accessToken) {
        this.access_token = accessToken;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrderId() {
        return order_id;
    }

    public void setOrderId(String orderId) {
        this.order_id = orderId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}

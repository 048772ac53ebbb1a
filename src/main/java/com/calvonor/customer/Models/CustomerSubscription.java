/*
 * Holds one customer subscription as a plain data carrier: the amount received, three payment
 * identifiers, the linked customer and plan, a status, an active flag and two dates. It extends
 * BasicResponse, so it also carries whatever that base class holds. There is no logic beyond
 * getters and setters. An instance can be built empty and filled through setters, or built in one
 * call through the eleven-argument constructor.
 */
package com.calvonor.customer.Models;

import com.calvonor.customer.Models.representations.BasicResponse;
import com.calvonor.customer.Models.representations.SubscriptionPlan.SubscriptionPlan;
import com.calvonor.customer.Models.representations.customer.Customer;
import com.calvonor.customer.enums.SubscriptionStatus;

import java.util.Date;

/**
 * Entity object to represent a customer's subscription detail
 *
 */
public class CustomerSubscription extends BasicResponse {

    /**
     * This field is a boxed Double, so it can be null, unlike a primitive. A caller that unboxes
     * it into a double must check for null first.
     */
    private Double amountReceived;

    private Customer customer;
    private Date fromDate;
    private String internalId;
    /**
     * As a primitive, this flag defaults to false when the no-arg constructor is used. Its
     * accessors are isActive and setActive.
     */
    private boolean isActive;
    private String paymentOrderId;
    private String paymentRequestId;
    private String paymentUrl;

    private SubscriptionStatus status;

    private SubscriptionPlan subscriptionPlan;

    /**
     * This field is protected while every other field is private, so subclasses and classes in
     * this package can read or write it directly without going through the setter.
     */
    protected Date validFrom;

    /**
     * Leaves every reference field null and isActive false, so callers must fill the fields
     * through the setters.
     */
    public CustomerSubscription() {
    }

    /**
     * The arguments follow the order in which the fields are declared. Adjacent parameters of the
     * same type, such as the three payment strings or the two dates, compile even when swapped, so
     * callers must keep the order exactly.
     */
    public CustomerSubscription(Double amountReceived, Customer customer,
                                Date fromDate, String internalId, boolean isActive,
                                String paymentOrderId, String paymentRequestId,
                                String paymentUrl, SubscriptionStatus status,
                                SubscriptionPlan subscriptionPlan, Date validFrom) {
        this.amountReceived = amountReceived;
        this.customer = customer;
        this.fromDate = fromDate;
        this.internalId = internalId;
        this.isActive = isActive;
        this.paymentOrderId = paymentOrderId;
        this.paymentRequestId = paymentRequestId;
        this.paymentUrl = paymentUrl;
        this.status = status;
        this.subscriptionPlan = subscriptionPlan;
        this.validFrom = validFrom;
    }

    public Double getAmountReceived() {
        return amountReceived;
    }

    public void setAmountReceived(Double amountReceived) {
        this.amountReceived = amountReceived;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public String getInternalId() {
        return internalId;
    }

    public void setInternalId(String internalId) {
        this.internalId = internalId;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public String getPaymentOrderId() {
        return paymentOrderId;
    }

    public void setPaymentOrderId(String paymentOrderId) {
        this.paymentOrderId = paymentOrderId;
    }

    public String getPaymentRequestId() {
        return paymentRequestId;
    }

    public void setPaymentRequestId(String paymentRequestId) {
        this.paymentRequestId = paymentRequestId;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public void setPaymentUrl(String paymentUrl) {
        this.paymentUrl = paymentUrl;
    }

    public SubscriptionStatus getStatus() {
        return status;
    }

    public void setStatus(SubscriptionStatus status) {
        this.status = status;
    }

    public SubscriptionPlan getSubscriptionPlan() {
        return subscriptionPlan;
    }

    public void setSubscriptionPlan(SubscriptionPlan subscriptionPlan) {
        this.subscriptionPlan = subscriptionPlan;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(Date validFrom) {
        this.validFrom = validFrom;
    }
}

/*
 * Describes a customer's subscription order on top of the base response fields: payment
 * identifiers and link, order, discount and payable amounts, drink counts, expiry, status, renewal
 * flag and plan details. Every value is stored as given, and no method here derives one amount
 * from another or checks a date string. The class does not override the base parcel methods, so
 * only the four base fields survive a Parcel round trip.
 */
package com.calvonor.customer.Models.representations;

import android.support.annotation.Nullable;

import com.calvonor.customer.enums.SubscriptionStatus;

public class CustomerSubscriptionDetail extends BasicResponse {
    /**
     * The amount fields are primitive doubles that start at 0.0, so a zero cannot be told apart
     * from a value that was never set.
     */
    private double amountReceived;
    private String customerID;
    private String orderDate;
    private String paymentRequestId;
    private String paymentUrl;

    /**
     * The drink counts are Integer rather than int, so they stay null unless set.
     */
    private Integer drinksConsumed;
    private Integer drinksRemaining;
    /**
     * Expiry and order dates are held as plain strings; this class neither parses them nor checks
     * their format.
     */
    private String expiryDate;
    private String planInfo;

    private SubscriptionStatus status;

    private double orderAmount;
    private String subscriptionPlanID;
    private String subscriptionID;
    private boolean renewEnabled;

    /**
     * Both discount fields may be null when no discount applies, so callers must check them before
     * use.
     */
    @Nullable
    private String discountCode;
    @Nullable
    private String discountInfo;
    /**
     * discountedAmount, amountToPay and foomMoney are stored independently; nothing here keeps
     * them consistent with orderAmount.
     */
    private double discountedAmount;


    private double amountToPay;
    private double foomMoney;

    private String planName;
    private double minimumBill;
    /**
     * planGroup and planCycle can only be set through their setters, because the full constructor
     * does not take them.
     */
    private String planGroup;
    private String planCycle;

    public double getMinimumBill() {
        return minimumBill;
    }

    public void setMinimumBill(double minimumBill) {
        this.minimumBill = minimumBill;
    }



    /**
     * Leaves every reference field null, every double at 0.0 and renewEnabled false.
     */
    public CustomerSubscriptionDetail(){

    }

    /**
     * Assigns its twenty-one arguments one to one, in an order that differs from the field
     * declarations. Several doubles sit next to each other, such as discountedAmount, amountToPay
     * and foomMoney, so passing them in the wrong order still compiles and stores the wrong
     * values. planGroup and planCycle stay null after this constructor.
     */
    public CustomerSubscriptionDetail(double amountReceived,
                              String customerID,
                              Integer drinksConsumed,
                              Integer drinksRemaining,
                              String expiryDate,
                              double orderAmount,
                              String orderDate,
                              String paymentRequestId,
                              String paymentUrl,
                              String planInfo,
                              boolean renewEnabled,
                              SubscriptionStatus status,
                              String subscriptionID,
                              String subscriptionPlanID,
                              String discountCode,
                              String discountInfo,
                              double discountedAmount,
                                double amountToPay,
                              double foomMoney,
                      double minimumBill,
                      String planName) {
        this.amountReceived = amountReceived;
        this.customerID = customerID;
        // Null counts are accepted and kept as null.
        this.drinksConsumed = drinksConsumed;
        this.drinksRemaining = drinksRemaining;
        this.expiryDate = expiryDate;
        this.orderAmount = orderAmount;
        this.orderDate = orderDate;
        this.paymentRequestId = paymentRequestId;
        this.paymentUrl = paymentUrl;
        this.planInfo = planInfo;
        this.renewEnabled = renewEnabled;
        this.status = status;
        this.subscriptionID = subscriptionID;
        this.subscriptionPlanID = subscriptionPlanID;
        this.discountCode = discountCode;
        this.discountInfo = discountInfo;
        this.discountedAmount = discountedAmount;
        this.amountToPay=amountToPay;
        this.foomMoney=foomMoney;
        this.minimumBill=minimumBill;
        this.planName=planName;
    }

    /**
     * May return null; unboxing the result into an int then throws a NullPointerException, and
     * getDrinksRemaining behaves the same way.
     */
    public Integer getDrinksConsumed() {
        return drinksConsumed;
    }

    public void setDrinksConsumed(Integer drinksConsumed) {
        this.drinksConsumed = drinksConsumed;
    }

    public Integer getDrinksRemaining() {
        return drinksRemaining;
    }

    public void setDrinksRemaining(Integer drinksRemaining) {
        this.drinksRemaining = drinksRemaining;
    }

    public String getPlanInfo() {
        return planInfo;
    }

    public void setPlanInfo(String planInfo) {
        this.planInfo = planInfo;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public double getAmountReceived() {
        return amountReceived;
    }

    public void setAmountReceived(double amountReceived) {
        this.amountReceived = amountReceived;
    }

    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public double getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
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

    public String getSubscriptionID() {
        return subscriptionID;
    }

    public void setSubscriptionID(String subscriptionID) {
        this.subscriptionID = subscriptionID;
    }

    public String getSubscriptionPlanID() {
        return subscriptionPlanID;
    }

    public void setSubscriptionPlanID(String subscriptionPlanID) {
        this.subscriptionPlanID = subscriptionPlanID;
    }

    /**
     * renewEnabled is false unless it is set explicitly.
     */
    public boolean isRenewEnabled() {
        return renewEnabled;
    }

    public void setRenewEnabled(boolean renewEnabled) {
        this.renewEnabled = renewEnabled;
    }

    @Nullable
    public String getDiscountCode() {
        return discountCode;
    }

    /**
     * null is accepted and clears any earlier code; setDiscountInfo behaves the same way.
     */
    public void setDiscountCode(@Nullable String discountCode) {
        this.discountCode = discountCode;
    }

    @Nullable
    public String getDiscountInfo() {
        return discountInfo;
    }

    public void setDiscountInfo(@Nullable String discountInfo) {
        this.discountInfo = discountInfo;
    }

    public double getDiscountedAmount() {
        return discountedAmount;
    }

    public void setDiscountedAmount(double discountedAmount) {
        this.discountedAmount = discountedAmount;
    }

    public double getAmountToPay() {
        return amountToPay;
    }

    public void setAmountToPay(double amountToPay) {
        this.amountToPay = amountToPay;
    }

    public double getFoomMoney() {
        return foomMoney;
    }

    public void setFoomMoney(double foomMoney) {
        this.foomMoney = foomMoney;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getPlanGroup() {
        return planGroup;
    }

    public void setPlanGroup(String planGroup) {
        this.planGroup = planGroup;
    }

    public String getPlanCycle() {
        return planCycle;
    }

    public void setPlanCycle(String planCycle) {
        this.planCycle = planCycle;
    }
}

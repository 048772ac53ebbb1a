/*
 * Mutable profile used both to send customer data and to receive it. It extends BasicResponse, so
 * the same object can also be handled as a response type. Several fields have setters but no
 * getters: ageRange, the phone details and signupStatus. These are write-only here and reach the
 * server only when the object is serialised.
 */
package com.calvonor.customer.Models.representations.customer;

import com.calvonor.customer.Models.representations.BasicResponse;

/**
 * A customer's profile as sent on sign-up and update and returned by the customer calls. money is
 * the FOOM money balance.
 */
public class CustomerDetail extends BasicResponse {
    private String name;
    private String emailId;
    private String contactNo;
    private String loginPass;
    private String gender;
    /**
     * ageRange has no getter, so it only travels out with the object and is never read back here.
     */
    private int ageRange;
    private String imageUrl;
    /**
     * Phone model, OS and type are set before sending and are not read back in this class.
     */
    private String phoneModel;
    private String phoneOS;
    private String phoneType;
    private String signupStatus;
    /**
     * money is the only numeric field that can be read back.
     */
    private double money;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getLoginPass() {
        return loginPass;
    }

    public void setLoginPass(String loginPass) {
        this.loginPass = loginPass;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setAgeRange(int ageRange) {
        this.ageRange = ageRange;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setPhoneOS(String phoneOS) {
        this.phoneOS = phoneOS;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public void setSignupStatus(String signupStatus) {
        this.signupStatus = signupStatus;
    }

    public double getMoney() {
        return money;
    }

    /**
     * Overwrites the stored balance only on this object. Nothing in this class sends the change to
     * the server by itself.
     */
    public void setMoney(double money) {
        this.money = money;
    }
}

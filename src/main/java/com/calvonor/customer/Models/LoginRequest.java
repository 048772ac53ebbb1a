/*
 * Carries a contact number and a password as two strings for a login call, with setters for each
 * and no validation. It extends BasicResponse, so it also carries any fields that base class
 * holds.
 */
package com.calvonor.customer.Models;

import com.calvonor.customer.Models.representations.BasicResponse;

/**
 * A Class representing the request sent to the server for "LOGIN" operation to happen
 *
 */
public class LoginRequest extends BasicResponse {

    private String contactNo;

    /**
     * Holds the password as a plain immutable String, so its contents stay in memory until the
     * object is collected.
     */
    private String loginPass;

    public LoginRequest(String contactNo ,  String loginPass) {
        this.contactNo = contactNo;
        this.loginPass = loginPass;
    }

    /**
     * Leaves both fields null until the setters fill them.
     */
    public LoginRequest( ) {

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
}

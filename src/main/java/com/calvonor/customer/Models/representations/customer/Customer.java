/*
 * Holds a customer's profile: contact details, name, gender, optional social login objects, the
 * tokens for password reset, remember-me and verification, a verified flag and a foomMoney
 * balance. Every field has a plain getter and setter except profileImage, whose getter builds a
 * path instead of returning the stored value. Nothing is validated, so any string or login field
 * may be null or empty unless the caller ensures otherwise.
 */
package com.calvonor.customer.Models.representations.customer;

import com.calvonor.customer.Models.login.FacebookLogin;
import com.calvonor.customer.Models.login.GoogleLogin;

public class Customer {
    private String contactNo;
    private String emailId;
    private FacebookLogin facebookLogin;
    private String gender;
    private GoogleLogin googleLogin;
    private String name;
    private String passResetToken;
    private String password;
    private String profileImage;
    private String rememberToken;
    private String verificationToken;
    /**
     * False after the no-argument constructor until setVerified(true) is called.
     */
    private boolean verified;
    private double foomMoney;

    public Customer() {

    }

    /**
     * Takes all thirteen fields in declaration order and stores each as given, with no validation.
     */
    public Customer(String contactNo, String emailId, FacebookLogin facebookLogin, String gender, GoogleLogin googleLogin, String name, String passResetToken, String password, String profileImage, String rememberToken, String verificationToken, boolean verified, double foomMoney) {
        this.contactNo = contactNo;
        this.emailId = emailId;
        this.facebookLogin = facebookLogin;
        this.gender = gender;
        this.googleLogin = googleLogin;
        this.name = name;
        this.passResetToken = passResetToken;
        this.password = password;
        this.profileImage = profileImage;
        this.rememberToken = rememberToken;
        this.verificationToken = verificationToken;
        this.verified = verified;
        this.foomMoney = foomMoney;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public FacebookLogin getFacebookLogin() {
        return facebookLogin;
    }

    public void setFacebookLogin(FacebookLogin facebookLogin) {
        this.facebookLogin = facebookLogin;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public GoogleLogin getGoogleLogin() {
        return googleLogin;
    }

    public void setGoogleLogin(GoogleLogin googleLogin) {
        this.googleLogin = googleLogin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassResetToken() {
        return passResetToken;
    }

    public void setPassResetToken(String passResetToken) {
        this.passResetToken = passResetToken;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Stores the raw image name, while the getter further down adds the folder prefix on every
     * read, so a value taken from getProfileImage must not be passed back here or the prefix
     * repeats.
     */
    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getRememberToken() {
        return rememberToken;
    }

    public void setRememberToken(String rememberToken) {
        this.rememberToken = rememberToken;
    }

    public String getVerificationToken() {
        return verificationToken;
    }

    public void setVerificationToken(String verificationToken) {
        this.verificationToken = verificationToken;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * Joins the prefix and the stored value with no separator: a stored "/a.png" yields
     * "images/user_images/a.png", and a value never set yields "images/user_imagesnull".
     */
    public String getProfileImage() {
        return "images/user_images" + profileImage;
    }

    /**
     * The balance is a double, so arithmetic on it carries binary rounding; for example, 0.1 + 0.2
     * is held as 0.30000000000000004.
     */
    public double getFoomMoney() {
        return foomMoney;
    }

    public void setFoomMoney(double foomMoney) {
        this.foomMoney = foomMoney;
    }
}

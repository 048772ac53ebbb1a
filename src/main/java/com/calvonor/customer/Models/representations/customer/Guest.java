/*
 * Mutable device record that is sent to the server and returned by it. uniqueId and signupType are
 * the only fields with getters. The rest are write-only here and travel only in serialised form.
 */
package com.calvonor.customer.Models.representations.customer;

import com.calvonor.customer.Models.representations.BasicResponse;

/**
 * A device known to the server before or without a login, identified by uniqueId. signupType is
 * one of the SignUpType names.
 */
public class Guest extends BasicResponse {
    /**
     * uniqueId is the record's key and, with signupType, one of only two fields callers can read
     * back.
     */
    private String uniqueId;
    private String name;
    private String emailId;
    private String gender;
    private String profileImage;
    private String phoneModel;
    private String phoneOS;
    /**
     * Kept as a plain String rather than the SignUpType type, so a value outside those names is
     * not rejected here.
     */
    private String signupType;
    /**
     * The notification token is only set here, never read back.
     */
    private String notificationToken;

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setPhoneOS(String phoneOS) {
        this.phoneOS = phoneOS;
    }

    public String getSignupType() {
        return signupType;
    }

    public void setSignupType(String signupType) {
        this.signupType = signupType;
    }

    public void setNotificationToken(String notificationToken) {
        this.notificationToken = notificationToken;
    }
}

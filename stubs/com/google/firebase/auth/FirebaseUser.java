// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase auth is not served here).
package com.google.firebase.auth;

/**
 * Has only the uid and phone number, not the real class's other getters.
 */
public class FirebaseUser {

    private final String uid;
    private final String phoneNumber;

    FirebaseUser(String uid, String phoneNumber) {
        this.uid = uid;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    /** The number that was verified, in E.164 form (e.g. +919876543210). */
    public String getPhoneNumber() {
        return phoneNumber;
    }
}

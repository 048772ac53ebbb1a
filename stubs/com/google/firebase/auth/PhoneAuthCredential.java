// Stand-in for com.google.firebase.auth.PhoneAuthCredential (Firebase auth is not served here).
package com.google.firebase.auth;

/**
 * Does not extend AuthCredential as the real class does.
 */
public class PhoneAuthCredential {

    final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }
}

// Stand-in for com.google.firebase.FirebaseException (Firebase core is not served here).
package com.google.firebase;

public class FirebaseException extends Exception {

    protected FirebaseException() {
    }

    public FirebaseException(String message) {
        super(message);
    }
}

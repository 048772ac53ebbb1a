// Stand-in for com.google.firebase.auth.FirebaseAuthInvalidUserException (Firebase auth is not served here).
// Nothing in the stand-in raises it: phone sign-in creates the user on first sign-in.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/**
 * Extends FirebaseException directly and takes no error code, unlike the real class.
 */
public class FirebaseAuthInvalidUserException extends FirebaseException {

    public FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}

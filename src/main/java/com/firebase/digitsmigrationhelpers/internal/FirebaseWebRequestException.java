/*
 * Carries an error message and an HTTP status code as a FirebaseException subclass; the code is
 * stored once at construction and returned unchanged by the getter.
 */
package com.firebase.digitsmigrationhelpers.internal;

import android.support.annotation.RestrictTo;

import com.google.firebase.FirebaseException;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class FirebaseWebRequestException extends FirebaseException {

    private final int httpStatusCode;

    public FirebaseWebRequestException(String message, int httpStatusCode) {
        super(message);
        this.httpStatusCode = httpStatusCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}

// Stand-in for com.google.firebase.auth.AuthResult (Firebase auth is not served here).
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}

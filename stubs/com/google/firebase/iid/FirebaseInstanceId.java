// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase instance id is not served here).
// getToken gives this install's push token, made on first use; deleteInstanceId drops it, so the
// next getToken makes a new one.
package com.google.firebase.iid;

import java.io.IOException;
import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_";
    private static FirebaseInstanceId instance;
    private final SecureRandom random = new SecureRandom();
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < 11; i++) {
                id.append(DIGITS.charAt(random.nextInt(DIGITS.length())));
            }
            id.append(':');
            for (int i = 0; i < 140; i++) {
                id.append(DIGITS.charAt(random.nextInt(DIGITS.length())));
            }
            token = id.toString();
        }
        return token;
    }

    public synchronized void deleteInstanceId() throws IOException {
        // This only clears the cached token, so the next getToken makes a new one locally; the
        // real call is a blocking network request that must not run on the main thread.
        token = null;
    }
}

// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase auth is not served here).
// Phone sign-in only: a credential signs in when its code is the one PhoneAuthProvider sent for
// its verification id; the user's phone number is the verified number.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.Charset;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The task is already complete, with a result or an exception, and the signed-in user lives
     * only in this object, so it is lost when the process ends, while the real FirebaseAuth keeps
     * it across restarts.
     */
    public synchronized Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String number = PhoneAuthProvider.verifiedNumber(credential.verificationId, credential.getSmsCode());
        if (number == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The sms verification code used to create the phone auth credential is invalid."));
        }
        final FirebaseUser user = new FirebaseUser(
                UUID.nameUUIDFromBytes(number.getBytes(Charset.forName("UTF-8"))).toString(), number);
        currentUser = user;
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}

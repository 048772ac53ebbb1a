// Stand-in for com.google.firebase.auth.PhoneAuthProvider (Firebase auth is not served here).
// verifyPhoneNumber makes a verification id and a random 6-digit code and "sends" it: the SMS text
// is written to the log (tag "SMS") and kept in the SMS inbox, getLastSms(), where a test reads it
// as a user reads the SMS. A number not in +<digits> form is read as a national number of the
// device's country (SIM country, else locale); one that still cannot be read fails verification.
package com.google.firebase.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static PhoneAuthProvider instance;
    // verification id -> {phone number, code}
    private static final Map<String, String[]> sessions = new HashMap<>();
    private static String lastSms;
    private static final SecureRandom random = new SecureRandom();

    public static synchronized PhoneAuthProvider getInstance() {
        if (instance == null) {
            instance = new PhoneAuthProvider();
        }
        return instance;
    }

    /** The SMS inbox: text of the last verification SMS sent, or null when none was sent. */
    public static synchronized String getLastSms() {
        return lastSms;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The number verified by this id and code, or null when the code is not the one sent for it. */
    static synchronized String verifiedNumber(String verificationId, String smsCode) {
        String[] session = sessions.get(verificationId);
        if (session == null || smsCode == null || !session[1].equals(smsCode)) {
            return null;
        }
        return session[0];
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    /**
     * The resend token is ignored, so every call makes a new id and code. onVerificationCompleted
     * is never called, because nothing is verified unless the typed code is given to
     * signInWithCredential. Sessions are never removed, so an id and its code keep signing in for
     * the life of the process, whereas real codes expire.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, final Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        Handler main = new Handler(Looper.getMainLooper());
        final String number = toE164(activity, phoneNumber);
        if (number == null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isDestroyed()) {
                        callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER",
                                "The format of the phone number provided is incorrect."));
                    }
                }
            });
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        synchronized (PhoneAuthProvider.class) {
            sessions.put(verificationId, new String[]{number, code});
            lastSms = code + " is your verification code.";
        }
        Log.i("SMS", "To " + number + ": " + lastSms);
        final ForceResendingToken newToken = new ForceResendingToken();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isDestroyed()) {
                    callbacks.onCodeSent(verificationId, newToken);
                }
            }
        });
        // No SMS is read automatically here, so auto-retrieval always times out.
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    callbacks.onCodeAutoRetrievalTimeOut(verificationId);
                }
            }
        }, unit.toMillis(timeout));
    }

    private static String toE164(Context context, String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        String number = phoneNumber.replaceAll("[\\s()-]", "");
        if (number.matches("\\+[1-9][0-9]{6,14}")) {
            return number;
        }
        if (!number.matches("[0-9]+")) {
            return null;
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony != null ? telephony.getSimCountryIso() : null;
        if (country == null || country.isEmpty()) {
            country = context.getResources().getConfiguration().locale.getCountry();
        }
        return PhoneNumberUtils.formatNumberToE164(number, country.toUpperCase(Locale.US));
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }
}

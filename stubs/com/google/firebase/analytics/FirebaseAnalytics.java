// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase analytics is not served here).
// A plain recorder: keeps the user id, user properties and every event logged (name and params).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;
    private String userId;
    private final Map<String, String> userProperties = new HashMap<>();
    private final List<String> eventNames = new ArrayList<>();
    private final List<Bundle> eventParams = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Every name is recorded as given, with no check of its length or characters, and the params
     * are copied; the real logEvent checks names and sends events rather than keeping them for
     * reading back.
     */
    public synchronized void logEvent(String name, Bundle params) {
        eventNames.add(name);
        eventParams.add(params != null ? new Bundle(params) : null);
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    public synchronized void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized Map<String, String> getUserProperties() {
        return new HashMap<>(userProperties);
    }

    /** Names of the events logged so far, oldest first; getEventParams(i) gives the params of the i-th. */
    public synchronized List<String> getEventNames() {
        return new ArrayList<>(eventNames);
    }

    public synchronized Bundle getEventParams(int index) {
        return eventParams.get(index);
    }
}

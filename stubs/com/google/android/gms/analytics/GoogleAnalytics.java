// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (play-services-analytics is not used:
// its tree brings play-services-base). Makes recording Trackers.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** configResId is the tracker's XML configuration; it is kept on the tracker. */
    public Tracker newTracker(int configResId) {
        // Unlike the real method, the XML settings are never read.
        return new Tracker(configResId);
    }
}

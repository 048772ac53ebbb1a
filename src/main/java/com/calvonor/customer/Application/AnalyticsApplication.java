/*
 * Sets up app-wide analytics, crash reporting and payments when the process starts, and registers
 * a guest identity with the server for a device that has no login and no stored id. onCreate runs
 * its steps in a fixed order: lifecycle callbacks, Facebook app activation, Firebase analytics
 * (tagged in test builds), Instamojo, guest registration, then Crashlytics (disabled in test
 * builds). The guest id is stored only when the server answers with success, so until then every
 * later start tries again. The class also hands out one lazily created Google Analytics tracker,
 * and its lifecycle callbacks lock every activity to portrait.
 */
package com.calvonor.customer.Application;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.appevents.AppEventsLogger;
import com.calvonor.customer.ApiService.ApiAdapter;
import com.calvonor.customer.ApiService.ApiService;
import com.calvonor.customer.Interfaces.ConnectionOfflineException;
import com.calvonor.customer.Models.representations.customer.Guest;
import com.calvonor.customer.R;
import com.calvonor.customer.constants.FoomConstants;
import com.calvonor.customer.enums.SignUpType;
import com.calvonor.customer.handlers.SessionHandler;
import com.calvonor.customer.storage.StorageHelper;
import com.calvonor.customer.utils.Utilities;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.instamojo.android.Instamojo;

import io.fabric.sdk.android.Fabric;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AnalyticsApplication extends Application implements android.app.Application.ActivityLifecycleCallbacks {

    private Tracker tracker;
    /**
     * Static so other code can log events without a reference to the Application; it stays null
     * until onCreate has run.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        this.registerActivityLifecycleCallbacks(this);

        AppEventsLogger.activateApp(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Only a test build tags its events as the test user's.
        if (FoomConstants.IS_TEST) {
            mFirebaseAnalytics.setUserId("Test");
            mFirebaseAnalytics.setUserProperty("firebase_event_origin", "test");
        }

        Instamojo.initialize(this);

        // Skipped for a logged-in session and for a device that already has a stored UUID, so a
        // device normally registers only once.
        if (!SessionHandler.getInstance(this).isLoggedIn()) {
            if (StorageHelper.getUUID(this) == null) {
                registerGuest();
            }
        }

        // A test build still initialises Crashlytics, but with its core disabled, so Crashlytics
        // calls elsewhere keep working while crash reporting is off.
        if (!FoomConstants.IS_TEST) {
            Fabric.with(this, new Crashlytics());
        } else {
            Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(true).build()).build());
        }
    }

    /**
     * Reuses the stored UUID when there is one and only generates a new id otherwise. The push
     * token can be null if Firebase has not produced one yet.
     */
    public Guest createNewGuest() {
        Guest guest;
        guest = new Guest();
        String uniqueId = StorageHelper.getUUID(this);
        if (uniqueId == null) {
            uniqueId = Utilities.generateUniqueId(this);
        }
        guest.setUniqueId(uniqueId);
        guest.setPhoneModel(Build.MODEL);
        guest.setPhoneOS(Build.VERSION.RELEASE);
        guest.setSignupType(SignUpType.newuser.toString());
        guest.setNotificationToken(FirebaseInstanceId.getInstance().getToken());
        Log.d("Guest", guest.toString());
        return guest;
    }

    /**
     * The request is asynchronous, so onCreate does not wait for it. When offline, a toast is
     * shown and nothing is stored, which makes the next app start try again.
     */
    private void registerGuest() {
        Guest guest = createNewGuest();
        ApiService apiService;

        try {
            apiService = ApiAdapter.getApiService(this);
        } catch (ConnectionOfflineException e) {
            Toast.makeText(this, "Internet connection problem", Toast.LENGTH_SHORT).show();
            return;
        }

        Call<Guest> called = apiService.checkGuest(guest);
        called.enqueue(new Callback<Guest>() {
            @Override
            public void onResponse(Call<Guest> call, Response<Guest> response) {
                if (response.isSuccessful()) {
                    Guest guest = response.body();
                    // The id saved is the one the server returns, which need not be the one that
                    // was sent.
                    StorageHelper.storeUUID(AnalyticsApplication.this, guest.getUniqueId());
                }
            }

            // A failed call stores nothing, so the missing UUID makes the next start register
            // again.
            @Override
            public void onFailure(Call<Guest> call, Throwable t) {
            }
        });
    }

    /**
     * Synchronized so that two first calls at the same time still create only one tracker; that
     * instance is then reused for the life of the process.
     */
    synchronized public Tracker getDefaultTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }

        return tracker;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Runs for every activity in the app, so each screen is forced to portrait whatever its
        // own settings are.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The other callbacks only log the activity's class name under the tag "Application",
        // which traces the lifecycle in logcat.
        Log.d("Application", activity.getClass().getName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d("Application", activity.getClass().getName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d("Application", activity.getClass().getName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d("Application", activity.getClass().getName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d("Application", activity.getClass().getName());
    }
}

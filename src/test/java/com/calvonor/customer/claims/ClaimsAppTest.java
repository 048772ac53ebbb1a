/*
 * Base for the claim tests, built on AppTest's activity helpers. signInNewCustomer stores the new
 * customer's phone and email in fields that the server helpers and subclasses use to build paths
 * and bodies, so it must run first in each test. Both server overloads go through one OkHttp call
 * against AppTestRunner.SERVER, and the reply body is parsed as JSON. This lets tests set up or
 * read coupon state directly while the screens are driven through Robolectric shadows. The other
 * helpers set device state and read back what an activity started.
 */
package com.calvonor.customer.claims;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;

import com.calvonor.customer.Activity.ChooseSignupActivity;
import com.calvonor.customer.Activity.HomeScreenActivityTest;
import com.calvonor.customer.AppTest;
import com.calvonor.customer.AppTestRunner;
import com.calvonor.customer.Models.representations.customer.CustomerDetail;
import com.calvonor.customer.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the claims, bills and feedback jobs: a new customer of the backend stand-in signed in through
 * the app, the backend's HTTP API for setting up coupons, a device location, the camera allowed.
 */
public abstract class ClaimsAppTest extends AppTest {

    /**
     * Content type for the JSON request bodies.
     */
    private static final MediaType JSON = MediaType.parse("application/json");

    /**
     * Set by signInNewCustomer and null until then, so paths built from phone or email need a
     * sign-in first.
     */
    protected String phone;
    protected String email;

    /** Registers a new customer (who holds the free minimum-bill plan) and signs in on ChooseSignupActivity. */
    protected void signInNewCustomer() throws Exception {
        CustomerDetail customer = newCustomer("Claims Tester", "claims");
        phone = customer.getContactNo();
        email = customer.getEmailId();

        ChooseSignupActivity login = open(ChooseSignupActivity.class, new Intent(context, ChooseSignupActivity.class));
        ((EditText) login.findViewById(R.id.login_userName)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(PASSWORD);
        login.findViewById(R.id.login_SignInButton).performClick();
        // Sign-in counts as done only once Home has been started; expected fails otherwise.
        expected(awaitStarted(login), HomeScreenActivityTest.class);
    }

    /** A drink claimed on the backend (POST /coupons/V2), as the app would; returns the coupon as sent. */
    protected JsonObject claimOnServer(String restaurantId, int drinkId) throws Exception {
        JsonObject request = new JsonObject();
        request.addProperty("customerEmail", email);
        request.addProperty("restaurantID", restaurantId);
        request.addProperty("drinkID", drinkId);
        // A fixed table number, since the app requires one for a claim.
        request.addProperty("tableNo", "4");
        return server("POST", "coupons/V2", request).getAsJsonObject();
    }

    protected static JsonElement server(String method, String path, JsonObject json) throws Exception {
        // A null json means no body, which suits GET; OkHttp rejects a POST without one.
        return server(new Request.Builder().method(method, json == null ? null : RequestBody.create(JSON, json.toString())), path);
    }

    /** A bill photo uploaded to the backend for the coupon, as the app sends it. */
    protected static void uploadBillOnServer(String couponId) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "bill.jpg", RequestBody.create(MediaType.parse("image/*"), new byte[]{1, 2, 3})).build();
        server(new Request.Builder().post(body), "coupons/" + couponId + "/upload_bill");
    }

    protected static JsonElement server(Request.Builder request, String path) throws Exception {
        // The status code is not checked; whatever body comes back is parsed as JSON and returned.
        String body = new OkHttpClient().newCall(request.url(AppTestRunner.SERVER.url() + "/" + path).build()).execute().body().string();
        return new JsonParser().parse(body);
    }

    /** Location permission granted, GPS on and a fresh fix at the given place. */
    protected void deviceAt(double latitude, double longitude) {
        // Granted on the application, so the location checks of every screen opened afterwards
        // pass.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Screens that read the GPS last known location get this position at once, without waiting
        // for updates.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(latitude, longitude));
    }

    /** Camera and storage permissions granted (the storage itself is set up for every test). */
    protected void cameraAllowed() {
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps the coupon tab until Home's bill check has found the coupon and the tab opens. */
    protected static void openCouponTab(final HomeScreenActivityTest home) throws Exception {
        // The tap is repeated on every poll, because the tab may not open until Home's bill check
        // has answered.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                home.findViewById(R.id.bottom_coupon).performClick();
                return shown(home.findViewById(R.id.upload_bill_btn));
            }
        });
    }

    /** Simple names of the activities started and not yet opened (intents without a class by action), latest first. */
    protected static List<String> started(Activity from) {
        List<String> names = new ArrayList<>();
        // Drains the queue of started intents, so a second call returns only intents started
        // since. For example, a component ending in .FeedbackActivity gives FeedbackActivity, and
        // an intent with only the action UPLOAD_BILL_SUCCESS gives that action.
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; )
            names.add(intent.getComponent() == null ? intent.getAction()
                    : intent.getComponent().getClassName().substring(intent.getComponent().getClassName().lastIndexOf('.') + 1));
        return names;
    }
}

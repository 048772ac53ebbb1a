package com.calvonor.customer.claims;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.TextView;

import com.calvonor.customer.Activity.ChooseSignupActivity;
import com.calvonor.customer.Activity.HomeScreenActivityTest;
import com.calvonor.customer.AppTest;
import com.calvonor.customer.AppTestRunner;
import com.calvonor.customer.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the claims, bills and feedback jobs: a new customer of the backend stand-in signed in through
 * the app, the backend's HTTP API for setting up coupons, a device location, camera and gallery results.
 */
public abstract class ClaimsAppTest extends AppTest {

    private static final String PROVIDER = "com.calvonor.customer.provider";
    private static final MediaType JSON = MediaType.parse("application/json");
    private static final Random RANDOM = new Random();

    protected String phone;
    protected String email;

    /** Registers a new customer (who holds the free minimum-bill plan) and signs in on ChooseSignupActivity. */
    protected void signInNewCustomer() throws Exception {
        phone = String.valueOf(6000000000L + (long) (RANDOM.nextDouble() * 999999999L));
        email = "claims." + phone + "@example.com";
        JsonObject customer = new JsonObject();
        customer.addProperty("name", "Claims Tester");
        customer.addProperty("emailId", email);
        customer.addProperty("contactNo", phone);
        customer.addProperty("loginPass", "password1");
        customer.addProperty("gender", "female");
        server("POST", "customers", customer);

        final ChooseSignupActivity login = open(ChooseSignupActivity.class, new Intent(context, ChooseSignupActivity.class));
        ((EditText) login.findViewById(R.id.login_userName)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText("password1");
        login.findViewById(R.id.login_SignInButton).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        assertEquals(HomeScreenActivityTest.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** A drink claimed on the backend (POST /coupons/V2), as the app would; returns the coupon as sent. */
    protected JsonObject claimOnServer(String restaurantId, int drinkId) throws Exception {
        JsonObject request = new JsonObject();
        request.addProperty("customerEmail", email);
        request.addProperty("restaurantID", restaurantId);
        request.addProperty("drinkID", drinkId);
        request.addProperty("tableNo", "4");
        return server("POST", "coupons/V2", request).getAsJsonObject();
    }

    protected static JsonElement server(String method, String path, JsonObject json) throws Exception {
        return server(new Request.Builder().method(method, json == null ? null : RequestBody.create(JSON, json.toString())), path);
    }

    /** A bill photo uploaded to the backend for the coupon, as the app sends it. */
    protected static void uploadBillOnServer(String couponId) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "bill.jpg", RequestBody.create(MediaType.parse("image/*"), new byte[]{1, 2, 3})).build();
        server(new Request.Builder().post(body), "coupons/" + couponId + "/upload_bill");
    }

    protected static JsonElement server(Request.Builder request, String path) throws Exception {
        String body = new OkHttpClient().newCall(request.url(AppTestRunner.SERVER.url() + "/" + path).build()).execute().body().string();
        return new JsonParser().parse(body);
    }

    /** Location permission granted, GPS on and a fresh fix at the given place. */
    protected void deviceAt(double latitude, double longitude) {
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Camera and storage permissions granted. As on a device, Pictures lies on the external storage the
     * FileProvider's external-path names (Robolectric keeps the two apart), and the provider of this test's
     * process has no paths of an earlier test cached.
     */
    protected void cameraReady() throws Exception {
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        setStatic(FileProvider.class, "sCache", new HashMap<>());
        ProviderInfo info = context.getPackageManager().resolveContentProvider(PROVIDER, 0);
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(PROVIDER);
        client.getLocalContentProvider().attachInfo(context, info);
        client.close();
    }

    /** The camera app: writes a photo where it was asked to (EXTRA_OUTPUT) and returns RESULT_OK. */
    protected static void takePhoto(Activity activity) throws Exception {
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        writeImage((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** The gallery: returns the content Uri of a picture. */
    protected void pickPhoto(Activity activity) throws Exception {
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CameraDemo");
        pictures.mkdirs();
        Uri picked = FileProvider.getUriForFile(context, PROVIDER, new File(pictures, "gallery.jpg"));
        writeImage(picked);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    private static void writeImage(Uri uri) throws Exception {
        OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri);
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** Taps the coupon tab until Home's bill check has found the coupon and the tab opens. */
    protected static void openCouponTab(final HomeScreenActivityTest home) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                home.findViewById(R.id.bottom_coupon).performClick();
                return shown(home.findViewById(R.id.upload_bill_btn));
            }
        });
    }

    /**
     * Waits until the given activity has started one of the type and opens it with the intent it was started
     * with; other activities started meanwhile (e.g. permission requests) are passed over.
     */
    protected static <T extends Activity> T next(final Activity from, final Class<T> type) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Intent intent; found[0] == null && (intent = shadowOf(from).getNextStartedActivity()) != null; )
                    if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName()))
                        found[0] = intent;
                return found[0] != null;
            }
        });
        return open(type, found[0]);
    }

    /** Simple names of the activities started and not yet opened (intents without a class by action), latest first. */
    protected static List<String> started(Activity from) {
        List<String> names = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; )
            names.add(intent.getComponent() == null ? intent.getAction()
                    : intent.getComponent().getClassName().substring(intent.getComponent().getClassName().lastIndexOf('.') + 1));
        return names;
    }

    protected static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

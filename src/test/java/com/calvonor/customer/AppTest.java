/*
 * Base class for the Robolectric tests, holding helpers to drive screens, a server, dialogs and
 * device input. Before each test, resetApp clears the app's static singletons and caches by
 * reflection and reattaches the FileProvider. After each test, finishCalls waits for OkHttp's
 * dispatcher to drain, idles the main looper and stops any server set up by backendAnswers. Most
 * waiting helpers rely on waitFor, which pumps the main looper until a condition holds or fails
 * after 15 seconds. The started-activity helpers consume Robolectric's record of started intents,
 * so each call moves past what it returns.
 */
package com.calvonor.customer;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.calvonor.customer.Activity.HomeScreenActivityTest;
import com.calvonor.customer.ApiService.ApiAdapter;
import com.calvonor.customer.ApiService.ApiService;
import com.calvonor.customer.Models.representations.CustomerSubscriptionDetail;
import com.calvonor.customer.Models.representations.customer.CustomerDetail;
import com.calvonor.customer.Presenter.GlobalEvent;
import com.calvonor.customer.handlers.SessionHandler;
import com.calvonor.customer.utils.AppRater;
import com.calvonor.customer.utils.Utilities;
import com.facebook.AccessToken;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the app as Android runs it, in Robolectric, against the backend stand-in. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {

    /** The password of the customers the tests register. */
    protected static final String PASSWORD = "secret789";
    /**
     * Authority of the app's FileProvider, used to reattach it in resetApp and to build content
     * Uris in pickPhoto.
     */
    protected static final String PROVIDER = "com.calvonor.customer.provider";
    /**
     * Unseeded and shared by all tests, so phone numbers differ from run to run.
     */
    private static final Random RANDOM = new Random();

    protected Context context;
    /**
     * Non-null only between backendAnswers and the next finishCalls; static so the teardown can
     * stop it.
     */
    private static HttpServer answering;

    /** The process-wide state an earlier test in this sandbox left is gone with its process. */
    @Before
    public void resetApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Each static is cleared by field name. If a name no longer matches the app class,
        // getDeclaredField throws NoSuchFieldException and every test fails here.
        setStatic(SessionHandler.class, "instance", null);
        HomeScreenActivityTest.navItemIndex = 0;
        HomeScreenActivityTest.CURRENT_TAG = "home";
        Utilities.sGlobalFilterMap = null;
        Utilities.sFilterClickCount = 0;
        setStatic(AppRater.class, "prefs", null);
        setStatic(AppRater.class, "prefsEditor", null);
        setStatic(GlobalEvent.class, "eventBus", null);
        AccessToken.setCurrentAccessToken(null);

        // Shared storage as on a device, where the public Pictures folder lies under the storage root that
        // FileProvider's external-path reads (Robolectric keeps the two apart). FileProvider keeps the roots it
        // read in a process-wide cache: cleared, and the app's provider attached again so it reads this test's roots.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        setStatic(FileProvider.class, "sCache", new HashMap<>());
        // If no provider is registered under PROVIDER, the client is null and the next line
        // throws, failing every test early.
        ContentProviderClient provider = context.getContentResolver().acquireContentProviderClient(PROVIDER);
        provider.getLocalContentProvider().attachInfo(context, context.getPackageManager().resolveContentProvider(PROVIDER, 0));
        provider.close();
    }

    /** The app's calls still on the network finish, and their callbacks run, inside the test that made them. */
    @After
    public void finishCalls() throws Exception {
        // Null when nothing has asked ApiAdapter for the service yet, so there are no calls to
        // wait for.
        Object apiService = getStatic(ApiAdapter.class, "apiService");
        if (apiService == null) return;
        // Retrofit's create() returns a java.lang.reflect.Proxy whose handler is an inner class of
        // Retrofit. Its synthetic this$0 field is the owning Retrofit, from which the OkHttp
        // client is reached.
        Retrofit retrofit = (Retrofit) get(Proxy.getInvocationHandler(apiService), "this$0");
        // The cast holds only while the call factory is an OkHttpClient, Retrofit's default.
        final Dispatcher dispatcher = ((OkHttpClient) retrofit.callFactory()).dispatcher();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dispatcher.runningCallsCount() == 0;
            }
        });
        // Retrofit posts callbacks of finished calls to the main looper, so idling runs them
        // before the next test.
        ShadowLooper.idleMainLooper();
        if (answering != null) { // the app's own backend again for the next test
            // stop(0) closes the server at once without waiting for exchanges in progress.
            answering.stop(0);
            answering = null;
            setStatic(ApiAdapter.class, "apiService", null);
        }
    }

    /**
     * Works on private fields. Only fields declared on exactly this class are found, not inherited
     * ones.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Looks the field up on the object's runtime class, so the name must be declared there and not
     * on a superclass.
     */
    private static Object get(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** Runs the main looper (and the time it waits for) until the condition holds; the network runs meanwhile. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time. Each round idles the looper over 100ms of shadow time,
        // then sleeps 20ms so background threads such as OkHttp's can progress. A condition
        // already true returns without idling.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            // fail throws AssertionError, which ends the loop.
            if (System.currentTimeMillis() > end) fail("condition not reached");
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives the lifecycle through resume, and visible() attaches the window so views
        // report isShown.
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    protected static boolean shown(View view) {
        // isShown also needs the view attached and every ancestor visible, so a view inside a
        // hidden parent counts as not shown.
        return view != null && view.isShown();
    }

    protected static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView or subclass, and
        // NullPointerException if the id is absent.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A value the app stored in the default preferences (where SessionHandler keeps the session, too). */
    protected String stored(String key) {
        // Null when the key was never stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    // ---- the server

    protected ApiService api() throws Exception {
        return ApiAdapter.getApiService(context);
    }

    /** From here on the app's calls reach a backend that answers each with this HTTP status and no body. */
    protected static void backendAnswers(final int status) throws Exception {
        // Port 0 lets the OS choose a free port, which is read back below; backlog 0 means the
        // system default.
        answering = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        answering.createContext("/", exchange -> {
            // A length of -1 tells HttpServer the response has no body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        answering.start();
        // Replaces the service ApiAdapter holds, so later api() calls and the app's own calls
        // reach this server until finishCalls clears it.
        setStatic(ApiAdapter.class, "apiService", new Retrofit.Builder().baseUrl("http://127.0.0.1:" + answering.getAddress().getPort())
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class));
    }

    /** A phone number no customer on the shared server has yet. */
    protected static String newPhone() {
        // 100000000 + nextInt(900000000) spans 100000000 to 999999999, so with the leading 7 every
        // number has 10 digits; 123456789 gives 7123456789.
        return "7" + (100000000 + RANDOM.nextInt(900000000));
    }

    /**
     * A new customer registered with the server (POST customers): the server's new-user money 100 and the free
     * minimum-bill plan; email {mailbox}.{phone}@example.com, password {@link #PASSWORD}.
     */
    protected CustomerDetail newCustomer(String name, String mailbox) throws Exception {
        String phone = newPhone();
        CustomerDetail customer = new CustomerDetail();
        customer.setName(name);
        // Embedding the phone number keeps each email unique too.
        customer.setEmailId(mailbox + "." + phone + "@example.com");
        customer.setContactNo(phone);
        customer.setGender("female");
        customer.setLoginPass(PASSWORD);
        // execute() is synchronous. body() is null on a non-2xx answer, which makes the next line
        // throw.
        CustomerDetail registered = api().registerNewCustomer(customer).execute().body();
        registered.setLoginPass(PASSWORD); // the server does not send it back
        return registered;
    }

    /** The customer signed in: the session stored as the app's phone login stores it. */
    protected CustomerDetail signIn(CustomerDetail customer) {
        new SessionHandler.Builder(context).withEmail(customer.getEmailId()).withPassword(customer.getLoginPass())
                .withName(customer.getName()).withGender(customer.getGender()).withNumber(customer.getContactNo())
                .withMoney(String.valueOf(customer.getMoney())).store();
        return customer;
    }

    /** The customer as the server holds it (GET customers/{email}). */
    protected CustomerDetail server(String email) throws Exception {
        // Returns null if the server answers with an error status.
        return api().getCustomerDetails(email).execute().body();
    }

    /** The welcome plan (one drink of the "unlimited" group) taken on the server (POST customer_subscriptions/welcome). */
    protected void takeWelcomePlan(String email) throws Exception {
        CustomerSubscriptionDetail welcome = new CustomerSubscriptionDetail();
        welcome.setCustomerID(email);
        welcome.setSubscriptionPlanID("PLAN_WELCOME");
        api().createWelcomeSubscription(welcome).execute();
    }

    // ---- started screens

    /** The next screen started (the record is app-wide, latest first), passing over the system's permission prompts. */
    protected static Intent nextStarted(Activity from) {
        Intent intent;
        do {
            // Each call removes the intent it returns, so the skipped permission requests are gone
            // from the record as well.
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    /** The next screen started, once the activity has started it (after a server answer). */
    protected static Intent awaitStarted(final Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The intent is saved inside the condition because the poll consumes it; calling
                // nextStarted again would lose it.
                return (started[0] = nextStarted(from)) != null;
            }
        });
        return started[0];
    }

    /** The started screen's intent, checked to be one of the type. */
    protected static Intent expected(Intent intent, Class<?> type) {
        assertNotNull(type.getSimpleName() + " not started", intent);
        // An intent with no component is printed whole in the failure message in place of a class
        // name.
        assertEquals(type.getName(), intent.getComponent() == null ? intent.toString() : intent.getComponent().getClassName());
        return intent;
    }

    /** The next screen the activity started (or starts, after a server answer) for a result, with its request code. */
    protected static ShadowActivity.IntentForResult startedForResult(Activity from) throws Exception {
        Intent intent = awaitStarted(from);
        ShadowActivity.IntentForResult started;
        do { // every start, for a result or not, is also kept in this app-wide record: skip to this one
            // filterEquals compares action, data, type, class, package and categories, but not
            // extras.
            started = shadowOf(from).getNextStartedActivityForResult();
        } while (!started.intent.filterEquals(intent));
        return started;
    }

    /**
     * Waits until an activity of the type (any, with null) has been started and returns its intent; other activities
     * started meanwhile (e.g. permission requests) are passed over.
     */
    protected static Intent startedOf(final Class<?> type) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Drains the application's started-activity record until a match. Non-matching
                // intents are consumed and lost, and the match stops the loop, so later intents
                // stay in the record.
                for (Intent intent; found[0] == null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                    if (type == null || (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())))
                        found[0] = intent;
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The same, opened with the intent it was started with. */
    protected static <T extends Activity> T next(Class<T> type) throws Exception {
        return open(type, startedOf(type));
    }

    // ---- dialogs

    /** The AlertDialog on screen, once shown. */
    protected static AlertDialog waitForAlert() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest dialog is checked; an AlertDialog covered by a newer non-alert
                // dialog is not found.
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The message of the dialog on screen (AlertDialog of the support library or the framework). */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Casts to the support AlertDialog, so a framework dialog here throws ClassCastException.
     */
    protected static void tapDialogOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(); // the dialog hands the click on through its handler
    }

    // ---- the device

    /** A GPS fix at the place, taken now. */
    protected static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** A 1600x1200 photo, as a camera takes it. */
    private static void writePhoto(OutputStream out) throws Exception {
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        // A flat colour fills the bitmap, and it is written as JPEG at quality 90. The stream is
        // closed here, so callers must not reuse it.
        photo.eraseColor(Color.rgb(200, 120, 40));
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** The user allows camera and storage when the activity asks for them under the request code. */
    protected static void grant(Activity activity, int requestCode) {
        // Fails unless the activity's last permission request used this request code.
        assertEquals(requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(activity.getApplication()).grantPermissions(asked);
        // Calls the activity's callback directly, reporting both permissions as granted whatever
        // was actually asked.
        activity.onRequestPermissionsResult(requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    /** The camera app the activity started: writes the photo where it was asked to (EXTRA_OUTPUT) and returns RESULT_OK. */
    protected void takePhoto(Activity activity) throws Exception {
        ShadowActivity.IntentForResult camera = startedForResult(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // EXTRA_OUTPUT is the Uri the app chose; writing to it through the content resolver goes
        // through the FileProvider reattached in resetApp.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePhoto(context.getContentResolver().openOutputStream(output));
        // receiveResult delivers to onActivityResult with the request code recorded for
        // camera.intent.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** The gallery the activity started: returns the content Uri of a photo. */
    protected void pickPhoto(Activity activity) throws Exception {
        ShadowActivity.IntentForResult gallery = startedForResult(activity);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData()); // the user's photos
        // resetApp places the public Pictures folder under the external storage root, so
        // FileProvider can map a file here to a content Uri.
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CameraDemo");
        pictures.mkdirs();
        Uri picked = FileProvider.getUriForFile(context, PROVIDER, new File(pictures, "gallery.jpg"));
        writePhoto(context.getContentResolver().openOutputStream(picked));
        // The picked Uri travels as the result intent's data, as a gallery returns it.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }
}

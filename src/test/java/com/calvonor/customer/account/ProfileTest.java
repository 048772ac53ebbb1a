package com.calvonor.customer.account;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.calvonor.customer.Activity.HomeScreenActivityTest;
import com.calvonor.customer.Activity.MainLoginActivity;
import com.calvonor.customer.Activity.MyProfileActivity;
import com.calvonor.customer.Activity.UpdatePasswordActivity;
import com.calvonor.customer.ApiService.ApiAdapter;
import com.calvonor.customer.Models.LoginRequest;
import com.calvonor.customer.Models.representations.customer.CustomerDetail;
import com.calvonor.customer.R;
import com.calvonor.customer.handlers.SessionHandler;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S8 profile, S9 profile photo, S10 change password, S11 logout; each on a new customer of its own. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AccountTest {

    private String email, phone;

    @After
    public void noFacebookToken() {
        AccessToken.setCurrentAccessToken(null); // the SDK keeps it process-wide
    }

    /** A new customer (server's new-user money 100), signed in with a session as sign-in stores it. */
    private void signedIn() throws Exception {
        email = "nisha." + newPhone() + "@example.com";
        phone = newPhone();
        CustomerDetail customer = new CustomerDetail();
        customer.setName("Nisha Pillai");
        customer.setEmailId(email);
        customer.setContactNo(phone);
        customer.setGender("female");
        customer.setLoginPass("secret789");
        ApiAdapter.getApiService(context).registerNewCustomer(customer).execute();
        new SessionHandler.Builder(context).withEmail(email).withPassword("secret789").withName("Nisha Pillai")
                .withGender("female").withNumber(phone).withMoney("0.0").store();
    }

    private HomeScreenActivityTest openHome() {
        return open(HomeScreenActivityTest.class, new Intent(context, HomeScreenActivityTest.class));
    }

    /** Home → drawer header → profile, once it shows the server's details. */
    private MyProfileActivity openProfile() throws Exception {
        HomeScreenActivityTest home = openHome();
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        final MyProfileActivity profile = follow(home, MyProfileActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(profile, R.id.money_text).length() > 0;
            }
        });
        return profile;
    }

    private static void grant(Activity activity, int requestCode) {
        assertEquals(requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(activity.getApplication()).grantPermissions(asked);
        activity.onRequestPermissionsResult(requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    /**
     * Shared storage as on a device, where the public Pictures folder lies under the storage root that
     * FileProvider's external-path reads (Robolectric keeps the two apart). FileProvider keeps the roots it read
     * in a process-wide cache, filled in the first test of this JVM: cleared, and the app's provider attached
     * again so it reads this test's roots.
     */
    private void sharedStorageWithPublicPictures() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        String authority = "com.calvonor.customer.provider";
        ContentProviderClient provider = context.getContentResolver().acquireContentProviderClient(authority);
        provider.getLocalContentProvider().attachInfo(context,
                context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA));
        provider.close();
    }

    private static void writePhoto(OutputStream out) throws Exception {
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 120, 40));
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    private void waitForPhotoOtherThan(final String before) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String stored = stored("img_url");
                return stored != null && !stored.equals(before);
            }
        });
        assertEquals(stored("img_url"), server(email).getImageUrl());
    }

    @Test
    public void profileShowsTheCustomerAsTheServerHasIt() throws Exception {
        signedIn();
        MyProfileActivity profile = openProfile();
        assertEquals("Nisha Pillai", text(profile, R.id.myProfile_userName));
        assertEquals(email, text(profile, R.id.myProfile_email));
        assertEquals(phone, text(profile, R.id.myProfile_phone));
        assertEquals("female", text(profile, R.id.myProfile_gender));
        assertEquals(context.getString(R.string.total_money_text, 100.0), text(profile, R.id.money_text));
        assertEquals("100.0", stored("money"));
    }

    @Test
    public void profileOfAnEmailTheServerDoesNotKnowShowsTheServersMessage() throws Exception {
        new SessionHandler.Builder(context).withEmail("gone." + newPhone() + "@example.com").withNumber(newPhone()).store();
        HomeScreenActivityTest home = openHome();
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        follow(home, MyProfileActivity.class);
        waitForDialog("Please enter valid email id for details");
    }

    @Test
    public void cameraPhotoIsDownsizedUploadedAndStored() throws Exception {
        sharedStorageWithPublicPictures();
        signedIn();
        MyProfileActivity profile = openProfile();
        tap(profile, R.id.myProfile_profile_picture);
        tap(profile, R.id.txtTakePhoto);
        grant(profile, 100);

        // the camera app writes the photo where the app asked it to
        ShadowActivity.IntentForResult camera = startedForResult(profile);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePhoto(context.getContentResolver().openOutputStream(output));
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);

        final ImageView photo = (ImageView) profile.findViewById(R.id.myProfile_profile_picture);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return photo.getDrawable() instanceof GlideBitmapDrawable; // the photo taken, shown
            }
        });
        waitForPhotoOtherThan(null);
        Bitmap uploaded = BitmapFactory.decodeStream(new URL(stored("img_url")).openStream());
        assertEquals(400, uploaded.getWidth());
        assertEquals(300, uploaded.getHeight());
    }

    @Test
    public void galleryPhotoIsUploadedAndStoredToo() throws Exception {
        signedIn();
        SessionHandler.updateImgUrl(context, "https://fb.example/old.jpg");
        MyProfileActivity profile = openProfile();
        tap(profile, R.id.myProfile_profile_picture);
        tap(profile, R.id.txtChoosePhoto);
        grant(profile, 1221);

        ShadowActivity.IntentForResult gallery = startedForResult(profile);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File picked = new File(context.getCacheDir(), "picked.jpg");
        writePhoto(new FileOutputStream(picked));
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        waitForPhotoOtherThan("https://fb.example/old.jpg");
    }

    @Test
    public void changedPasswordIsTheOneThatSignsIn() throws Exception {
        signedIn();
        MyProfileActivity profile = openProfile();
        tap(profile, R.id.myPasswordEditLayout);
        final UpdatePasswordActivity update = follow(profile, UpdatePasswordActivity.class);
        type(update, R.id.new_update_pass, "newsecret1");
        tap(update, R.id.update_pass_btn);

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return update.isFinishing();
            }
        });
        assertEquals("Password Updated Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(200, ApiAdapter.getApiService(context).loginCustomer(new LoginRequest(phone, "newsecret1"))
                .execute().body().getResponseCode());
    }

    @Test
    public void shortNewPasswordIsRefusedWithoutARequest() throws Exception {
        signedIn();
        MyProfileActivity profile = openProfile();
        tap(profile, R.id.myPasswordEditLayout);
        UpdatePasswordActivity update = follow(profile, UpdatePasswordActivity.class);
        type(update, R.id.new_update_pass, "short12");
        tap(update, R.id.update_pass_btn);
        assertEquals("Your password must be at least 8 characters long ", dialogMessage());
        assertEquals(200, ApiAdapter.getApiService(context).loginCustomer(new LoginRequest(phone, "secret789"))
                .execute().body().getResponseCode());
    }

    @Test
    public void logoutFromProfileAndFromTheDrawerEndsEverySessionAndOpensLogin() throws Exception {
        signedIn();
        MyProfileActivity profile = openProfile();
        AccessToken.setCurrentAccessToken(new AccessToken("token-2001", FacebookSdk.getApplicationId(), "2001",
                Collections.singletonList("public_profile"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600000L), new Date(), null));
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 30, TimeUnit.SECONDS, profile,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    public void onVerificationFailed(FirebaseException e) {
                    }

                    public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                        FirebaseAuth.getInstance().signInWithCredential(
                                PhoneAuthProvider.getCredential(id, PhoneAuthProvider.getLastSms().substring(0, 6)));
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());

        tap(profile, R.id.profile_logout);
        Intent login = nextStarted(profile);
        assertEquals(MainLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(stored("contact_no"));
        assertNull(stored("email"));
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        signedIn();
        HomeScreenActivityTest home = openHome();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.action_logout, 0);
        follow(home, MainLoginActivity.class);
        assertNull(stored("contact_no"));
        assertFalse(SessionHandler.getInstance(context).isLoggedIn());
    }
}

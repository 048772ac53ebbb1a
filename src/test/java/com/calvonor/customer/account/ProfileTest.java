/*
 * Drives the profile screen end to end against the test server. Each test makes a fresh customer,
 * stores a session for it, opens Home and taps the drawer header into the profile screen. It then
 * checks what the screen shows, what the session store holds and what the server holds afterwards.
 * Photo tests go through the picture dialog, a permission grant and a camera or gallery result,
 * then poll until the stored image URL changes and compare it with the server's copy. Password and
 * logout tests check the effect by signing in again through the API, or by reading the cleared
 * session and the Facebook and Firebase sign-in state.
 */
package com.calvonor.customer.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.calvonor.customer.Activity.HomeScreenActivityTest;
import com.calvonor.customer.Activity.MainLoginActivity;
import com.calvonor.customer.Activity.MyProfileActivity;
import com.calvonor.customer.Activity.UpdatePasswordActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile, profile photo, change password, logout; each on a new customer of its own. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AccountTest {

    /**
     * Contact details of the customer made by the latest signedIn call. They are used to query the
     * server and to sign in again, and the logout test's second call replaces them.
     */
    private String email, phone;

    /**
     * Runs after every test, so the token set by the logout test cannot carry over into a later
     * test in the same process.
     */
    @After
    public void noFacebookToken() {
        AccessToken.setCurrentAccessToken(null); // the SDK keeps it process-wide
    }

    /** A new customer (server's new-user money 100), signed in with a session as sign-in stores it, money 0 in it. */
    private void signedIn() throws Exception {
        CustomerDetail customer = newCustomer("Nisha Pillai", "nisha");
        email = customer.getEmailId();
        phone = customer.getContactNo();
        customer.setMoney(0); // the profile is to store the server's money
        // The session is stored with money zeroed, so a profile that later shows and stores 100
        // proves the value came from the server's answer.
        signIn(customer);
    }

    /**
     * Home is opened with an explicit intent for the test Home activity; every later screen is
     * reached from it by taps and follow.
     */
    private HomeScreenActivityTest openHome() {
        return open(HomeScreenActivityTest.class, new Intent(context, HomeScreenActivityTest.class));
    }

    /** Home → drawer header → profile, once it shows the server's details. */
    private MyProfileActivity openProfile() throws Exception {
        HomeScreenActivityTest home = openHome();
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        // follow takes the activity that Home started and brings it up live, so its views can be
        // read.
        final MyProfileActivity profile = follow(home, MyProfileActivity.class);
        // The money text is the readiness signal: callers read the other details right after this
        // returns, and returning earlier would let them check an empty screen.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(profile, R.id.money_text).length() > 0;
            }
        });
        return profile;
    }

    /**
     * Polls until the session's img_url exists and differs from the given value, then requires the
     * server's image URL for this customer to match it, so both the upload and the session update
     * are proven. Passing null accepts any stored URL.
     */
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
        // The expected text is built from the same format resource with 100.0, the server's
        // new-user money, so this check follows that resource's wording.
        assertEquals(context.getString(R.string.total_money_text, 100.0), text(profile, R.id.money_text));
        // "100.0" in the store shows the screen saved the server's value over the 0 the session
        // started with.
        assertEquals("100.0", stored("money"));
    }

    @Test
    public void profileOfAnUnknownEmailOrAnEmptyAnswerShowsAMessage() throws Exception {
        // Both the email and the phone come from newPhone, so no customer on the server has them
        // and the profile request fails with the unknown-email message.
        new SessionHandler.Builder(context).withEmail("gone." + newPhone() + "@example.com").withNumber(newPhone()).store();
        HomeScreenActivityTest home = openHome();
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        follow(home, MyProfileActivity.class);
        waitForDialog("Please enter valid email id for details");

        // From here the backend answers with 204 and no body, which the screen reports as an
        // unknown error.
        backendAnswers(204);
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        follow(home, MyProfileActivity.class);
        waitForDialog("Unknown Error");
    }

    @Test
    public void cameraPhotoIsDownsizedUploadedAndStored() throws Exception {
        signedIn();
        MyProfileActivity profile = openProfile();
        // Opens the picture dialog and picks the camera item; grant then answers the permission
        // request with code 100, and takePhoto delivers the camera result.
        tap(profile, R.id.myProfile_profile_picture);
        tap(profile, R.id.txtTakePhoto);
        grant(profile, 100);
        takePhoto(profile);

        final ImageView photo = (ImageView) profile.findViewById(R.id.myProfile_profile_picture);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return photo.getDrawable() instanceof GlideBitmapDrawable; // the photo taken, shown
            }
        });
        // A null before accepts the first URL that appears, since nothing was stored yet.
        waitForPhotoOtherThan(null);
        // The image is downloaded from the stored URL itself, so the size checks apply to what the
        // server kept, not to the local file.
        Bitmap uploaded = BitmapFactory.decodeStream(new URL(stored("img_url")).openStream());
        // 400 by 300 is the size expected after downsizing; the source image comes from takePhoto.
        assertEquals(400, uploaded.getWidth());
        assertEquals(300, uploaded.getHeight());
    }

    @Test
    public void galleryPhotoIsUploadedAndStoredToo() throws Exception {
        signedIn();
        // A URL is stored before the pick, so the wait below must see it replaced, not merely
        // present.
        SessionHandler.updateImgUrl(context, "https://fb.example/old.jpg");
        MyProfileActivity profile = openProfile();
        tap(profile, R.id.myProfile_profile_picture);
        tap(profile, R.id.txtChoosePhoto);
        grant(profile, 1221);
        pickPhoto(profile);

        waitForPhotoOtherThan("https://fb.example/old.jpg");
    }

    @Test
    public void photoThatCannotBeReadOrSavedIsRefusedWithAMessage() throws Exception {
        signedIn();
        MyProfileActivity profile = openProfile();
        tap(profile, R.id.myProfile_profile_picture);
        tap(profile, R.id.txtChoosePhoto);
        grant(profile, 1221);
        // startedForResult returns the gallery intent the screen started, so a result can be
        // handed back to it by hand.
        ShadowActivity.IntentForResult gallery = startedForResult(profile);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A content URI for a file under Pictures/CameraDemo that is never written, so reading it
        // fails and the screen must toast instead of uploading.
        Uri deleted = FileProvider.getUriForFile(context, PROVIDER, new File(pictures, "CameraDemo/deleted.jpg"));
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(deleted));
        assertEquals("Unable to read this picture. Please choose another one.", ShadowToast.getTextOfLatestToast());

        // no photo folder can be made: its name is taken by a link to nowhere
        Files.createSymbolicLink(new File(pictures, "CameraDemo").toPath(), new File(pictures, "gone/CameraDemo").toPath());
        // The camera path is tried once the folder is blocked; the toast must come before anything
        // is launched.
        tap(profile, R.id.myProfile_profile_picture);
        tap(profile, R.id.txtTakePhoto);
        assertEquals("Unable to save a photo here. Please allow storage access.", ShadowToast.getTextOfLatestToast());
        // No camera intent was started, and neither failure stored an image URL.
        assertNull(nextStarted(profile));
        assertNull(stored("img_url"));
    }

    @Test
    public void changedPasswordIsTheOneThatSignsIn() throws Exception {
        signedIn();
        MyProfileActivity profile = openProfile();
        // Opens the update screen from the profile's password row and submits a new password of
        // ten characters.
        tap(profile, R.id.myPasswordEditLayout);
        final UpdatePasswordActivity update = follow(profile, UpdatePasswordActivity.class);
        type(update, R.id.new_update_pass, "newsecret1");
        tap(update, R.id.update_pass_btn);

        // The update screen finishing is taken as the sign that the server answered.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return update.isFinishing();
            }
        });
        assertEquals("Password Updated Successfully", ShadowToast.getTextOfLatestToast());
        // Signs in straight through the API with the new password; a 200 response code shows the
        // server took the change, not just that the screen said so.
        assertEquals(200, api().loginCustomer(new LoginRequest(phone, "newsecret1"))
                .execute().body().getResponseCode());
    }

    @Test
    public void shortNewPasswordIsRefusedWithoutARequest() throws Exception {
        signedIn();
        MyProfileActivity profile = openProfile();
        tap(profile, R.id.myPasswordEditLayout);
        UpdatePasswordActivity update = follow(profile, UpdatePasswordActivity.class);
        // "short12" is seven characters, one below the eight the message asks for.
        type(update, R.id.new_update_pass, "short12");
        tap(update, R.id.update_pass_btn);
        assertEquals("Your password must be at least 8 characters long ", dialogMessage());
        // The old PASSWORD still signs in with 200, so no update reached the server.
        assertEquals(200, api().loginCustomer(new LoginRequest(phone, PASSWORD))
                .execute().body().getResponseCode());
    }

    @Test
    public void logoutFromProfileAndFromTheDrawerEndsEverySessionAndOpensLogin() throws Exception {
        signedIn();
        MyProfileActivity profile = openProfile();
        // Puts a Facebook token into the SDK that expires in an hour (3600000 ms), so logout has a
        // live token to clear.
        AccessToken.setCurrentAccessToken(new AccessToken("token-2001", FacebookSdk.getApplicationId(), "2001",
                Collections.singletonList("public_profile"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600000L), new Date(), null));
        // Signs into Firebase by phone: once the code is sent, the first six characters of the
        // last SMS are used as the code, and the credential built from them signs in.
        PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + phone, 30, TimeUnit.SECONDS, profile,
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
        // Idling the main looper runs the verification callbacks, so a user exists before logout
        // is tested.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());

        tap(profile, R.id.profile_logout);
        Intent login = nextStarted(profile);
        assertEquals(MainLoginActivity.class.getName(), login.getComponent().getClassName());
        // CLEAR_TASK means the login screen starts with nothing left behind it to go back to.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(stored("contact_no"));
        assertNull(stored("email"));
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // The drawer's logout item is checked on a second, fresh customer, invoked through the
        // menu action rather than a view tap.
        signedIn();
        HomeScreenActivityTest home = openHome();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.action_logout, 0);
        follow(home, MainLoginActivity.class);
        assertNull(stored("contact_no"));
        assertFalse(SessionHandler.getInstance(context).isLoggedIn());
    }
}

/*
 * Tests the Facebook sign-in paths from the login screen. A Robolectric shadow replaces
 * GraphRequest.createConnection. Requests whose path ends in /me are answered from an in-memory
 * map keyed by access token, with the id plus each requested field the user has. An unknown token
 * gets a 400 error, and any other URL opens a normal connection. logInWithFacebook builds an
 * AccessToken, registers the user under it and feeds the SDK a success result made by its private
 * LoginClient.Result factory. The tests then check which screen follows and what was stored or
 * prefilled.
 */
package com.calvonor.customer.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.NavigationView;
import android.widget.RadioButton;

import com.calvonor.customer.Activity.HomeScreenActivityTest;
import com.calvonor.customer.Activity.MainLoginActivity;
import com.calvonor.customer.Activity.PhoneAuthActivity;
import com.calvonor.customer.Activity.SignUpActivity;
import com.calvonor.customer.R;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Facebook sign-in. The real SDK runs from the tap on its LoginButton: it starts its FacebookActivity for a
 * result; that screen can't reach Facebook here, so the test hands back the result it gives on a successful
 * login (a LoginClient.Result with a real AccessToken), and the SDK sets the token and calls the app's
 * callback. The Graph /me request is the SDK's own too; only its one network step (GraphRequest's connection)
 * is answered here, by {@link FacebookGraph}, so the SDK parses the answer and calls the app back as it would.
 */
@Config(shadows = FacebookSignInTest.FacebookGraph.class)
public class FacebookSignInTest extends AccountTest {

    /** Facebook's Graph API: answers GET /me with the requested fields of the user the access token is for. */
    @Implements(value = GraphRequest.class, isInAndroidSdk = false)
    public static class FacebookGraph {
        /**
         * Static and shared across tests; entries are added per login and never removed.
         */
        static final Map<String, JSONObject> USERS = new HashMap<>();

        @Implementation
        protected static HttpURLConnection createConnection(URL url) throws IOException {
            Uri request = Uri.parse(url.toString());
            // Only /me is answered here; any other Graph path uses a real connection.
            if (!request.getPath().endsWith("/me")) return (HttpURLConnection) url.openConnection();
            JSONObject user = USERS.get(request.getQueryParameter("access_token"));
            try {
                if (user == null) {
                    // The error body has Graph's error shape, and the SDK reads it through
                    // getErrorStream.
                    return new Answer(url, 400, "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"code\":190}}");
                }
                JSONObject me = new JSONObject().put("id", user.get("id"));
                for (String field : request.getQueryParameter("fields").split(",")) {
                    // Selectors are cut at the first dot or brace, so picture.type(large) or
                    // picture{url} becomes picture, and the whole stored value is returned.
                    String name = field.trim().replaceAll("[.{].*", "");
                    // Fields the user lacks are left out, as for a user without an email.
                    if (user.has(name)) me.put(name, user.get(name));
                }
                return new Answer(url, 200, me.toString());
            } catch (org.json.JSONException e) {
                // Wrapped because createConnection may only throw IOException.
                throw new IOException(e);
            }
        }
    }

    /**
     * A connection that never touches the network. Both streams return the same body, so the SDK
     * can read it whatever the status code.
     */
    static class Answer extends HttpURLConnection {
        private final int code;
        private final byte[] body;

        Answer(URL url, int code, String body) {
            super(url);
            this.code = code;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public int getResponseCode() {
            return code;
        }

        @Override
        public InputStream getInputStream() {
            return new ByteArrayInputStream(body);
        }

        @Override
        public InputStream getErrorStream() {
            return getInputStream();
        }

        /**
         * connect and disconnect do nothing because nothing is opened.
         */
        @Override
        public void connect() {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }

    @After
    public void logOutOfFacebook() {
        // the SDK keeps its token process-wide; the next test starts logged out
        LoginManager.getInstance().logOut();
    }

    /**
     * A null email leaves the field out entirely rather than storing an empty value.
     */
    private static JSONObject facebookUser(String id, String name, String email, String gender) throws Exception {
        JSONObject user = new JSONObject().put("id", id).put("name", name).put("gender", gender)
                .put("age_range", new JSONObject().put("min", 21))
                .put("picture", new JSONObject().put("data", new JSONObject().put("url", "https://fb.example/" + id + ".jpg")));
        return email != null ? user.put("email", email) : user;
    }

    /** Taps the LoginButton and hands its FacebookActivity's result back: the user logged in and granted these. */
    private static void logInWithFacebook(Activity screen, JSONObject user, String... granted) throws Exception {
        tap(screen, R.id.fb_login_button);
        ShadowActivity.IntentForResult started = startedForResult(screen);
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        // The SDK's own request object is read back from the launch intent, so the result is built
        // for the exact request it waits on.
        Parcelable request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");

        // The token string derives from the user id, so id 1001 gives token-1001, which is also
        // the USERS key. It expires 3600000ms, one hour, from now.
        AccessToken token = new AccessToken("token-" + user.getString("id"), FacebookSdk.getApplicationId(), user.getString("id"),
                Arrays.asList(granted), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600000L), new Date(), null);
        FacebookGraph.USERS.put(token.getToken(), user);
        // createTokenResult is not public, so it is reached by reflection, looked up with the
        // request's runtime class.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        Bundle result = new Bundle();
        result.putParcelable("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
        // The result goes under the same LoginFragment key prefix that the request used.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtras(result));
    }

    private static void assertPrefilledForFacebook(SignUpActivity signUp, String name, String email) {
        // fb_sign is the action the login screen sets when sending a Facebook user on to sign-up.
        assertEquals("fb_sign", signUp.getIntent().getAction());
        assertEquals(name, text(signUp, R.id.register_userName));
        assertEquals(email, text(signUp, R.id.register_emailId));
        assertTrue(((RadioButton) signUp.findViewById(R.id.register_genderRadioMale)).isChecked());
        assertFalse(shown(signUp.findViewById(R.id.register_PasswordLayout)));
    }

    @Test
    public void knownFacebookUserGoesHomeWithTheServersDetails() throws Exception {
        MainLoginActivity login = open(MainLoginActivity.class, new Intent(context, MainLoginActivity.class));
        logInWithFacebook(login, facebookUser("1001", "Vikram S", "vikram.shah@example.com", "male"), "email", "public_profile");

        followWhen(login, HomeScreenActivityTest.class);
        // The stored name differs from the Facebook name, which shows the session was filled from
        // the server's record for that email.
        assertEquals("9123456780", stored("contact_no"));
        assertEquals("Vikram Shah", stored("name"));
        assertEquals("https://fb.example/1001.jpg", stored("img_url"));
        assertEquals("1001", AccessToken.getCurrentAccessToken().getUserId());
    }

    @Test
    public void unknownFacebookUserSignsUpOnThePrefilledFormWithoutPassword() throws Exception {
        // newPhone is called twice: one number makes the email unique on the shared server, and
        // the other is typed into the form.
        String email = "fb." + newPhone() + "@example.com", phone = newPhone();
        MainLoginActivity login = open(MainLoginActivity.class, new Intent(context, MainLoginActivity.class));
        logInWithFacebook(login, facebookUser("1002", "Arjun Menon", email, "male"), "email", "public_profile");

        SignUpActivity signUp = followWhen(login, SignUpActivity.class);
        assertPrefilledForFacebook(signUp, "Arjun Menon", email);
        // RECEIVE_SMS is granted beforehand, so no runtime prompt for it is left outstanding.
        shadowOf(signUp.getApplication()).grantPermissions(android.Manifest.permission.RECEIVE_SMS);
        type(signUp, R.id.register_phone, phone);
        tap(signUp, R.id.register_ageConfirmation);
        tap(signUp, R.id.register_signUpTxtButton);

        PhoneAuthActivity phoneAuth = followWhen(signUp, PhoneAuthActivity.class);
        // +91 is prefixed even though the SIM reports another country.
        assertEquals("+91 " + phone, text(phoneAuth, R.id.number_text));
    }

    @Test
    public void facebookUserWithoutEmailOrAccountIsSentToTheFacebookSignUpForm() throws Exception {
        MainLoginActivity login = open(MainLoginActivity.class, new Intent(context, MainLoginActivity.class));
        logInWithFacebook(login, facebookUser("1004", "Rohan Das", null, "male"), "public_profile");
        // With no email shared, the form's email field is empty.
        assertPrefilledForFacebook(followWhen(login, SignUpActivity.class), "Rohan Das", "");

        // on Home, a Facebook user without an account is asked to complete the profile
        HomeScreenActivityTest home = open(HomeScreenActivityTest.class, new Intent(context, HomeScreenActivityTest.class));
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        // The tap on the drawer header is what brings up the incomplete-profile dialog.
        waitForDialog(context.getString(R.string.signup_incompleteprofile));
        tapDialogOk();
        assertPrefilledForFacebook(follow(home, SignUpActivity.class), "Rohan Das", "");
        // The Facebook token survives the sign-up detour, so the user stays logged in to Facebook.
        assertNotNull(AccessToken.getCurrentAccessToken());
    }
}

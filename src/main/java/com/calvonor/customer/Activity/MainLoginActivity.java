/*
 * Entry screen for someone without a session, offering sign-in, sign-up, Facebook login or
 * continuing as a guest. Facebook login runs as a chain of steps. onActivityResult feeds
 * callbackManager, whose LoginButton callback asks the Graph API for the profile.
 * fetchCustomerDetails then asks the app's service whether an account exists for that email. A
 * known account is written into the session and the user goes home. An unknown email, or no email
 * at all, stores what Facebook returned and opens sign-up prefilled with it. The Facebook and
 * guest paths also each report a Guest record through Utilities.updateGuestStatus.
 */
package com.calvonor.customer.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.calvonor.customer.ApiService.ApiAdapter;
import com.calvonor.customer.ApiService.ApiService;
import com.calvonor.customer.ApiService.BaseApiCallback;
import com.calvonor.customer.Application.AnalyticsApplication;
import com.calvonor.customer.Interfaces.ConnectionOfflineException;
import com.calvonor.customer.Models.representations.customer.CustomerDetail;
import com.calvonor.customer.Models.representations.customer.Guest;
import com.calvonor.customer.R;
import com.calvonor.customer.enums.SignUpType;
import com.calvonor.customer.handlers.SessionHandler;
import com.calvonor.customer.notifications.DeleteTokenService;
import com.calvonor.customer.storage.StorageHelper;
import com.calvonor.customer.utils.Utilities;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class MainLoginActivity extends BaseActivity {

    /**
     * Created before registerCallback and fed every activity result in onActivityResult; without
     * that forwarding the Facebook login result never reaches the callback.
     */
    CallbackManager callbackManager;
    private Button signUpButton, loginButton;
    private LoginButton fbLoginButton;
    private TextView skipSignInText;
    /**
     * Sends a screen view from onResume on every return to this screen, not just the first.
     */
    private Tracker mTracker;

    @Override
    protected int getMainLayout() {
        return R.layout.login_screen_layout;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        loginButton = (Button) findViewById(R.id.login_button);
        signUpButton = (Button) findViewById(R.id.sign_up_button);
        skipSignInText = (TextView) findViewById(R.id.skip_sign_in);
        SpannableString content = new SpannableString("Continue as GUEST");
        // The span runs from 0 to the full length, 17, so the whole label is underlined.
        content.setSpan(new UnderlineSpan(), 0, "Continue as GUEST".length(), 0);
        skipSignInText.setText(content);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent fbSignIntent = new Intent(MainLoginActivity.this, ChooseSignupActivity.class);
                startActivity(fbSignIntent);
            }
        });


        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signupIntent = new Intent(MainLoginActivity.this, SignUpActivity.class);
                startActivity(signupIntent);
            }
        });

        callbackManager = CallbackManager.Factory.create();
        fbLoginButton = (LoginButton) findViewById(R.id.fb_login_button);
        // Both permissions are requested, but the email may still be absent from the profile, a
        // case fetchCustomerDetails handles separately.
        fbLoginButton.setReadPermissions(Arrays.asList("email", "public_profile"));
        fbLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleLoginResult(loginResult);
            }

            public void handleLoginResult(LoginResult loginResult) {
                // A result without a token does nothing at all, so the user stays on this screen
                // with no message.
                if (loginResult.getAccessToken() != null) {
                    GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            AnalyticsApplication.mFirebaseAnalytics.logEvent("FB_SIGNIN", new Bundle());
                            Log.v("LoginActivity", response.toString());
                            if (object != null) {

                                // Optional fields fall back to null, and age falls back to 0 when
                                // missing.
                                String email = null, name = null, gender = null, imageUrl = null;
                                int age = 0;
                                try {
                                    email = object.has("email") ? object.getString("email") : null;
                                    // The age is the lower bound of the range, e.g. {"min":21}
                                    // gives 21.
                                    age = object.has("age_range") ? (object.getJSONObject("age_range").getInt("min")) : 0;
                                    gender = object.has("gender") ? object.getString("gender") : null;
                                    name = object.has("name") ? object.getString("name") : null;
                                    // The picture path is read without a has() check, so a profile
                                    // with no picture throws JSONException and takes the logout
                                    // path below.
                                    imageUrl = object.getJSONObject("picture").getJSONObject("data").getString("url");
                                    // fetchCustomerDetails only starts a request when there is an
                                    // email, so the sign-in type and the Guest update below are
                                    // written before the server answers.
                                    fetchCustomerDetails(email, age, gender, name, imageUrl);
                                    StorageHelper.setSignInType(MainLoginActivity.this, SignUpType.facebook);
                                    updateFacebookGuest(email, gender, name, imageUrl);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(MainLoginActivity.this, "Cannot get details from account", Toast.LENGTH_SHORT).show();
                                    // Any JSON failure logs out of Facebook, so the next tap
                                    // starts a fresh login rather than reusing this token.
                                    LoginManager.getInstance().logOut();
                                }

                            } else {
                                Toast.makeText(MainLoginActivity.this, "Could not fetch required details. Please try again", Toast.LENGTH_SHORT).show();
                                LoginManager.getInstance().logOut();
                            }
                        }
                    });
                    Bundle parameters = new Bundle();
                    // The requested fields match the keys read in onCompleted; picture.type(large)
                    // is what provides the nested picture.data.url.
                    parameters.putString("fields", "name, email, age_range, gender, first_name,picture.type(large)");
                    request.setParameters(parameters);
                    // The request runs asynchronously; nothing after this line waits for
                    // onCompleted.
                    request.executeAsync();
                }
            }

            @Override
            public void onCancel() {
                Toast.makeText(MainLoginActivity.this, "Cancelled login", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException e) {
                // Errors are only logged; the user sees no message.
                Log.e("FB ERROR", e.toString());
            }
        });

        skipSignInText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle params = new Bundle();
                    AnalyticsApplication.mFirebaseAnalytics.logEvent("SKIP_SIGNIN", params);
                    Intent homeActivityIntent = new Intent(MainLoginActivity.this, HomeScreenActivityTest.class);
                    startActivity(homeActivityIntent);
                    // The skip flag is what makes MainActivity's openLoginOrHome send later
                    // launches straight to home; home is started first, and the flag and Guest
                    // update are both written before this screen finishes.
                    StorageHelper.setSkipSignInStatus(MainLoginActivity.this, true);
                    updateSkipGuest();
                    finish();
                }
            }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result so the Facebook SDK can finish a login started by fbLoginButton.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void fetchCustomerDetails(final String fbEmail, final int age, final String gender, final String name,
                                      final String imageUrl) {
        // Without an email there is nothing to look up, so the else branch goes straight to the
        // sign-up path.
        if(fbEmail != null){
            ApiService apiService = null;
            try {
                apiService = ApiAdapter.getApiService(MainLoginActivity.this);
            } catch (ConnectionOfflineException e1) {
                Toast.makeText(MainLoginActivity.this, "Internet connection problem", Toast.LENGTH_SHORT).show();
                return;
            }
            Call<CustomerDetail> customerDetailCall = apiService.getCustomerDetails(fbEmail);
            // Shown before the call is queued; updateProgress hides it when the request ends.
            toggleProgress(true);
            customerDetailCall.enqueue(new BaseApiCallback<CustomerDetail>(MainLoginActivity.this) {
                @Override
                public boolean updateProgress(boolean requestEnd) {
                    // Returns true only if hiding the progress worked; when toggleProgress throws
                    // IllegalArgumentException, the exception is swallowed and false is returned.
                    boolean display = false;
                    try {
                        toggleProgress(false);
                        display = true;
                    } catch (IllegalArgumentException iae) {
                        // progress could not be hidden
                    }
                    return display;
                }

                @Override
                public void onSuccess(CustomerDetail data) {
                    handleCustomerDetail(data);
                }

                public void handleCustomerDetail(CustomerDetail data) {
                    // A 200 response means the account exists: the session takes the server's
                    // email, name, gender, number and money, but keeps the Facebook age and image.
                    if (data != null && data.getResponseCode() == 200) {
                        new SessionHandler.Builder(MainLoginActivity.this)
                                .withEmail(data.getEmailId())
                                .withAge(String.valueOf(age))
                                .withGender(data.getGender())
                                .withName(data.getName())
                                .withNumber(data.getContactNo())
                                .withImgUrl(imageUrl)
                                .withMoney(String.valueOf(data.getMoney()))
                                .store();
                        Intent deleteTokenIntent = new Intent(getCurrentActivity(), DeleteTokenService.class);
                        // DeleteTokenService is started right after the session is stored and
                        // before home opens.
                        startService(deleteTokenIntent);
                        Intent intent = new Intent(MainLoginActivity.this, HomeScreenActivityTest.class);
                        startActivity(intent);
                        getCurrentActivity().finish();
                    } else if (data != null && data.getError() != null && data.getError().getMessage().equalsIgnoreCase("Please enter valid email id for details")) {
                        //Storing the user details
                        new SessionHandler.Builder(MainLoginActivity.this)
                                .withEmail(fbEmail)
                                .withAge(String.valueOf(age))
                                .withGender(gender)
                                .withName(name)
                                .withImgUrl(imageUrl)
                                .store();
                        Intent intent = new Intent(MainLoginActivity.this, SignUpActivity.class);
                        intent.setAction("fb_sign");
                        CustomerDetail customerDetail = new CustomerDetail();
                        customerDetail.setEmailId(fbEmail);
                        customerDetail.setAgeRange(age);
                        customerDetail.setGender(gender);
                        customerDetail.setName(name);
                        customerDetail.setImageUrl(imageUrl);
                        // The "CDATA" JSON and "fb_sign" action have the same format that
                        // FreePlanActivity sends for an incomplete profile.
                        intent.putExtra("CDATA", new Gson().toJson(customerDetail));
                        startActivity(intent);
                        getCurrentActivity().finish();
                    } else {
                        Toast.makeText(MainLoginActivity.this, "Could not fetch required details. Please try again", Toast.LENGTH_SHORT).show();
                        // Logging out of Facebook means a later launch does not find a token and
                        // skip the login screen.
                        LoginManager.getInstance().logOut();
                    }
                }
            });
        } else {
            // With no email the session is stored with a null email and the same prefilled sign-up
            // opens as for an unknown account.
            new SessionHandler.Builder(this)
                    .withEmail(fbEmail)
                    .withAge(String.valueOf(age))
                    .withGender(gender)
                    .withName(name)
                    .withImgUrl(imageUrl)
                    .store();
            Intent intent = new Intent(MainLoginActivity.this, SignUpActivity.class);
            intent.setAction("fb_sign");
            CustomerDetail customerDetail = new CustomerDetail();
            customerDetail.setEmailId(fbEmail);
            customerDetail.setAgeRange(age);
            customerDetail.setGender(gender);
            customerDetail.setName(name);
            customerDetail.setImageUrl(imageUrl);
            intent.putExtra("CDATA", new Gson().toJson(customerDetail));
            startActivity(intent);
            getCurrentActivity().finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("LoginScreenMain");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Reports the Facebook profile together with this device's unique ID and messaging token,
     * tagged with the Facebook sign-up type.
     */
    private void updateFacebookGuest(String fbEmail, String gender, String name, String imagUrl) {
        Guest guest = new Guest();
        guest.setName(name);
        guest.setEmailId(fbEmail);
        guest.setGender(gender);
        guest.setProfileImage(imagUrl);
        guest.setSignupType(SignUpType.facebook.toString());
        guest.setUniqueId(Utilities.getUUID(this));
        guest.setNotificationToken(FirebaseInstanceId.getInstance().getToken());
        Utilities.updateGuestStatus(this, guest);
    }

    /**
     * A skipping guest is reported with only the sign-up type, messaging token and device ID, with
     * no profile fields.
     */
    private void updateSkipGuest() {
        Guest guest = new Guest();
        guest.setSignupType(SignUpType.skip.toString());
        guest.setNotificationToken(FirebaseInstanceId.getInstance().getToken());
        guest.setUniqueId(Utilities.getUUID(this));
        Utilities.updateGuestStatus(this, guest);
    }
}

/*
 * Signs a customer in either with a phone number and password or through Facebook, then stores the
 * session with SessionHandler and opens the home screen. The credential path checks the input,
 * posts a LoginRequest, saves the returned details and sends the locally stored device token to
 * the server. The Facebook path runs from the LoginButton callback to a Graph "me" request for
 * profile fields, then to a customer lookup by email, and the result of that lookup decides
 * whether server or Facebook data fills the session. Facebook results only arrive because
 * onActivityResult passes every result to the shared callbackManager, so that field must exist
 * before the button registers its callback.
 */
package com.calvonor.customer.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.calvonor.customer.Models.LoginRequest;
import com.calvonor.customer.Models.representations.BasicResponse;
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

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ChooseSignupActivity extends BackButtonActivity {
    private ImageView signUpImage;
    private TextView signUpText;
    private Tracker tracker;
    private TextView forgotPasswordText;
    private EditText userNameInput;
    private EditText passwordInput;
    private Button signInButton;
    private LoginButton facebookLoginButton;
    /**
     * Created in onCreate and used twice: the LoginButton registers its callback on it, and
     * onActivityResult feeds it the login result.
     */
    CallbackManager callbackManager;

    @Override
    protected int getMainLayout() {
        return R.layout.choose_signup;
    }

    @Override
    protected String getActionBarTitle() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        signUpImage = (ImageView) findViewById(R.id.sign_up_img);
        signUpText = (TextView) findViewById(R.id.signup_text);

        // Wraps the label's current text in a SpannableString and underlines it from index 0 to
        // the TextView's text length, so the whole label is underlined; the forgot-password label
        // gets the same treatment below.
        SpannableString content = new SpannableString(signUpText.getText().toString());

        content.setSpan(new UnderlineSpan(), 0, signUpText.length(), 0);

        signUpText.setText(content);

        forgotPasswordText = (TextView) findViewById(R.id.login_forgot_password);

        SpannableString content2 = new SpannableString(forgotPasswordText.getText().toString());

        content2.setSpan(new UnderlineSpan(), 0, forgotPasswordText.length(), 0);

        forgotPasswordText.setText(content2);


        userNameInput = (EditText) findViewById(R.id.login_userName);
        passwordInput = (EditText) findViewById(R.id.login_password);
        signInButton = (Button) findViewById(R.id.login_SignInButton);


        signUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSignUpActivity();
            }
        });
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPasswordResetActivity();
            }
        });
        // Must be created before the Facebook button registers its callback below, because
        // registerCallback and onActivityResult both go through this one manager.
        callbackManager = CallbackManager.Factory.create();
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user-name field has to pass the phone-number check and the password the
                // length check; if either fails, only the dialog is shown and no request is sent.
                String userName = userNameInput.getText().toString();
                String password = passwordInput.getText().toString();

                if (isValidPhoneNumber(userName) && isValidPassword(password)) {
                    loginWithCredentials(userName, password);
                } else {
                    showMessageDialog("Alert!!", "Entered email or password may be incorrect");
                }
            }
        });
        facebookLoginButton = (LoginButton) findViewById(R.id.fb_login_button);
        // The email permission is what lets the Graph response carry an email; if the user
        // withholds it, the object below has no "email" key and fbEmail ends up null.
        facebookLoginButton.setReadPermissions(Arrays.asList("email", "public_profile"));
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleLoginResult(loginResult);
            }

            public void handleLoginResult(LoginResult loginResult) {
                // Without an access token nothing happens: no Graph request is made and the user
                // stays on this screen.
                if (loginResult.getAccessToken() != null) {
                    GraphRequest graphRequest = GraphRequest.newMeRequest(
                            loginResult.getAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {

                                @Override
                                public void onCompleted(final JSONObject object, GraphResponse response) {
                                    // The analytics event is logged on every completion, including
                                    // the case where the profile object is null.
                                    AnalyticsApplication.mFirebaseAnalytics.logEvent("FB_SIGNIN", new Bundle());
                                    Log.v("LoginActivity", response.toString());

                                    if (object != null) {
                                        try {

                                            String fbEmail = object.has("email") ? object.getString("email") : null;
                                            // Missing optional keys become null, and age becomes
                                            // 0; when present, age is the lower bound of
                                            // age_range, so a range with min 21 gives 21.
                                            int age = object.has("age_range") ? object.getJSONObject("age_range").getInt("min") : 0;
                                            String gender = object.has("gender") ? object.getString("gender") : null;
                                            String fbName = object.has("name") ? object.getString("name") : null;
                                            // The picture path has no has() check, so a response
                                            // without picture.data.url throws JSONException and
                                            // goes to the catch branch, which logs out of
                                            // Facebook.
                                            String url = object.getJSONObject("picture").getJSONObject("data").getString("url");
                                            // fetchCustomerDetails only queues its request, so
                                            // setSignInType and updateFacebookGuest run straight
                                            // after it, before the details response arrives and
                                            // even when it returned early because the device was
                                            // offline.
                                            fetchCustomerDetails(fbEmail, age, gender, fbName, url);
                                            StorageHelper.setSignInType(ChooseSignupActivity.this, SignUpType.facebook);
                                            updateFacebookGuest(fbEmail, gender, fbName, url);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(ChooseSignupActivity.this, "Cannot get details from account", Toast.LENGTH_SHORT).show();
                                            LoginManager.getInstance().logOut();
                                        }
                                    } else {
                                        Toast.makeText(ChooseSignupActivity.this, "Could not fetch required details. Please try again", Toast.LENGTH_SHORT).show();
                                        LoginManager.getInstance().logOut();
                                    }
                                }
                            });

                    Bundle parameters = new Bundle();
                    // Requests the fields that onCompleted reads; picture.type(large) is what
                    // supplies picture.data.url.
                    parameters.putString("fields", "name, email, age_range, gender, first_name,picture.type(large)");
                    graphRequest.setParameters(parameters);
                    // Runs asynchronously, and onCompleted is called later with the parsed object
                    // or null.
                    graphRequest.executeAsync();
                }

            }

            @Override
            public void onCancel() {
                Toast.makeText(ChooseSignupActivity.this, "Cancelled login", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException e) {
                Log.e("FB ERROR", e.toString());
            }
        });
    }

    /**
     * Builds a Guest from the Facebook profile, tagged with the facebook sign-up type, this
     * device's UUID from Utilities and the current Firebase instance token, and hands it to
     * Utilities.updateGuestStatus; a null email, gender or name is passed on unchanged.
     */
    private void updateFacebookGuest(String email, String gender, String name, String profileImage) {
        Guest guest = new Guest();
        guest.setName(name);
        guest.setEmailId(email);
        guest.setGender(gender);
        guest.setProfileImage(profileImage);
        guest.setSignupType(SignUpType.facebook.toString());
        guest.setUniqueId(Utilities.getUUID(this));
        guest.setNotificationToken(FirebaseInstanceId.getInstance().getToken());
        Utilities.updateGuestStatus(this, guest);
    }

    /**
     * Decides where the session data comes from. With an email, the server's customer record is
     * looked up and its answer decides; without one, the Facebook values are stored directly and
     * the home screen opens at once.
     */
    private void fetchCustomerDetails(final String fbEmail, final int age, final String gender, final String fbName, final String imageUrl) {
        if (fbEmail != null) {
            ApiService service;
            try {
                service = ApiAdapter.getApiService(this);
            } catch (ConnectionOfflineException ex) {
                // When offline it only shows a toast and returns, so no session is stored and the
                // user stays on this screen.
                Toast.makeText(this, "Internet connection problem", Toast.LENGTH_SHORT).show();
                return;
            }
            Call<CustomerDetail> customerDetailCall = service.getCustomerDetails(fbEmail);
            // Shows the progress indicator before queuing the call; updateProgress hides it again
            // when the call ends.
            toggleProgress(true);
            customerDetailCall.enqueue(new BaseApiCallback<CustomerDetail>(this) {
                @Override
                public void onSuccess(CustomerDetail customerDetail) {
                    handleCustomerDetails(customerDetail);
                }

                public void handleCustomerDetails(CustomerDetail customerDetail) {
                    // A 200 response means a known customer: email, gender, name, number and money
                    // come from the server record, while age and image come from Facebook, so an
                    // age of 21 is stored as "21" and a missing range as "0".
                    if (customerDetail != null && customerDetail.getResponseCode() == 200) {
                        new SessionHandler.Builder(ChooseSignupActivity.this).withEmail(customerDetail.getEmailId()).withAge(String.valueOf(age))
                                .withGender(customerDetail.getGender()).withName(customerDetail.getName()).withNumber(customerDetail.getContactNo())
                                .withImgUrl(imageUrl)
                                .withMoney(String.valueOf(customerDetail.getMoney())).store();
                        // DeleteTokenService is started only on this known-customer branch, before
                        // the home screen opens.
                        Intent serviceIntent = new Intent(getCurrentActivity(), DeleteTokenService.class);
                        startService(serviceIntent);

                        Intent intent = new Intent(ChooseSignupActivity.this, HomeScreenActivityTest.class);

                        startActivity(intent);
                        // Finishing removes the sign-in screen, so Back from home does not return
                        // here.
                        getCurrentActivity().finish();
                    } else if (customerDetail != null && customerDetail.getError() != null && customerDetail.getError().getMessage().equalsIgnoreCase("Please enter valid email id for details")) {
                        // Only this exact error message, compared ignoring case, is treated as a
                        // new customer whose session is built only from the Facebook values; a
                        // null record or any other error goes to the last branch, which also logs
                        // out of Facebook.
                        new SessionHandler.Builder(ChooseSignupActivity.this).withEmail(fbEmail).withAge(String.valueOf(age))
                                .withGender(gender).withName(fbName).withImgUrl(imageUrl).store();
                        Intent intent = new Intent(ChooseSignupActivity.this, HomeScreenActivityTest.class);

                        startActivity(intent);
                        getCurrentActivity().finish();
                    } else {
                        Toast.makeText(ChooseSignupActivity.this, "Could not fetch required details. Please try again", Toast.LENGTH_SHORT).show();
                        LoginManager.getInstance().logOut();
                    }
                }

                @Override
                public boolean updateProgress(boolean success) {
                    try {
                        toggleProgress(false);
                        return true;
                    } catch (IllegalArgumentException exception) {
                        return false;
                    }
                }
            });
        } else {
            // Reached when the Graph response had no email: the session is stored with a null
            // email, with no server lookup and no token-service start.
            new SessionHandler.Builder(ChooseSignupActivity.this).withEmail(fbEmail).withAge(String.valueOf(age))
                    .withGender(gender).withName(fbName).withImgUrl(imageUrl).store();
            Intent intent = new Intent(ChooseSignupActivity.this, HomeScreenActivityTest.class);
            startActivity(intent);
            getCurrentActivity().finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result to the Facebook CallbackManager; without this the
        // LoginButton's onSuccess, onCancel and onError would never be called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void loginWithCredentials(final String userName, final String password) {
        ApiService service;
        try {
            service = ApiAdapter.getApiService(this);
        } catch (ConnectionOfflineException e) {
            // Returns before toggleProgress(true), so no progress indicator is left showing when
            // offline.
            handleOfflineException();
            return;
        }
        Call<CustomerDetail> loginCall = service.loginCustomer(new LoginRequest(userName, password));
        toggleProgress(true);
        loginCall.enqueue(new BaseApiCallback<CustomerDetail>(this) {
            @Override
            public void onSuccess(CustomerDetail customerDetail) {
                handleLoginDetails(customerDetail);
            }

            public void handleLoginDetails(CustomerDetail details) {
                // A 200 response stores the session, including the typed password, then sends the
                // saved "token" preference to the server and goes home; any other code shows the
                // server's error message, or "Unknown Error", in a dialog and stays here.
                if (details.getResponseCode() == 200) {
                    saveSession(details.getEmailId(), password, details.getName(), details.getGender(),
                            details.getImageUrl(), details.getContactNo(), details.getMoney());
                    String deviceToken = PreferenceManager.getDefaultSharedPreferences(ChooseSignupActivity.this)
                            .getString("token", null);
                    // The token update runs asynchronously and does not hold up navigation, which
                    // starts on the very next line.
                    updateDeviceToken(details, deviceToken);
                    gotoHomeFromSigningProcess(null, null);
                } else {
                    String errorMessage = details.getError() != null ? details.getError().getMessage() : "Unknown Error";
                    showAlertDialog(getString(R.string.error), errorMessage, false);
                }
            }

            @Override
            public boolean updateProgress(boolean success) {
                try {
                    toggleProgress(false);
                    return true;
                } catch (IllegalArgumentException exception) {
                    return false;
                }
            }
        });
    }

    /**
     * Registers the device token against the customer's contact number with the "customer" role. A
     * null token skips the call; otherwise the request is sent without waiting for its result,
     * only a 200 body is logged, failures are ignored, and an offline exception is only printed.
     */
    private void updateDeviceToken(CustomerDetail details, String deviceToken) {
        if (deviceToken != null) {
            try {
                ApiAdapter.getApiService(this).updateToken(details.getContactNo(), "customer", deviceToken)
                        .enqueue(new retrofit2.Callback<BasicResponse>() {
                            @Override
                            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                                if (response.body() != null && response.body().getResponseCode() == 200) {
                                    Log.d("TOKEN", "onResponse: success");
                                }
                            }

                            @Override
                            public void onFailure(Call<BasicResponse> call, Throwable t) {

                            }
                        });
            } catch (ConnectionOfflineException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts any non-null password of at least 8 characters, with no other rule: "abcdefgh"
     * passes and "abc1234" (7 characters) fails.
     */
    private boolean isValidPassword(String password) {
        if (password == null) {
            return false;
        }
        if (password.length() < 8) {
            return false;
        }

        return true;
    }

    /**
     * Needs a non-empty string that matches Patterns.PHONE and is exactly 10 characters once all
     * whitespace is removed: "98765 43210" strips to 10 digits and passes, while a leading country
     * code makes the stripped length more than 10 and fails.
     */
    private boolean isValidPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return false;
        }
        if (phoneNumber.isEmpty()) {
            return false;
        } else if (!Patterns.PHONE.matcher(phoneNumber).matches()) {
            return false;
        } else if (phoneNumber.replaceAll("\\s+", "").length() != 10) {
            return false;
        }
        return true;
    }

    private void openSignUpActivity() {
        Intent intent = new Intent(this, SignUpActivity.class);
        startActivity(intent);
    }

    private void openPasswordResetActivity() {
        Intent intent = new Intent(this, PasswordResetActivity.class);
        startActivity(intent);
    }

    /**
     * Unlike the Facebook path, this also stores the password; money is stored through
     * String.valueOf(double), so 150 becomes "150.0", and imgUrl may be null.
     */
    private void saveSession(String email, String password, String name, String gender,
                             @Nullable String imgUrl, String number, double money) {
        new SessionHandler.Builder(ChooseSignupActivity.this).withEmail(email).withPassword(password).withName(name)
                .withGender(gender).withImgUrl(imgUrl).withNumber(number).withMoney(String.valueOf(money)).store();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a screen-view hit on every resume, including when the user comes back from the
        // sign-up or password-reset screens.
        tracker.setScreenName("Choose SignUp Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void showMessageDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // The single OK button only cancels the dialog, leaving the typed input in place.
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }

        });
        builder.show();
    }
}

/*
 * Finishes sign-up by sending the CustomerDetail passed in as JSON to the registration API while a
 * progress indicator is shown. On a 200 body code it reports any stored referral link and saves a
 * guest record built from the server's reply. It also logs an analytics event, starts the token
 * deletion service, stores the session and goes to the home screen. The customerDetail field links
 * onCreate to saveSession. The stored session therefore comes from the request that was sent, not
 * from the server's reply.
 */
package com.calvonor.customer.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.calvonor.customer.ApiService.ApiAdapter;
import com.calvonor.customer.ApiService.ApiService;
import com.calvonor.customer.ApiService.BaseApiCallback;
import com.calvonor.customer.Application.AnalyticsApplication;
import com.calvonor.customer.Interfaces.ConnectionOfflineException;
import com.calvonor.customer.Models.representations.BasicResponse;
import com.calvonor.customer.Models.representations.customer.CustomerDetail;
import com.calvonor.customer.Models.representations.customer.Guest;
import com.calvonor.customer.R;
import com.calvonor.customer.enums.SignUpType;
import com.calvonor.customer.handlers.SessionHandler;
import com.calvonor.customer.notifications.DeleteTokenService;
import com.calvonor.customer.utils.Utilities;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

public class UserCreateActivity extends BaseActivity {

    /**
     * Parsed from the "cusObject" extra and kept after sending, because saveSession reads the
     * email, password and other fields from it.
     */
    private CustomerDetail customerDetail;


    @Override
    protected int getMainLayout() {
        return R.layout.phone_confirmation_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress indicator is shown before any request starts. It is hidden in
        // updateProgress when the registration call ends.
        toggleProgress(true,"Creating account..");
        if (getIntent() != null) {
            customerDetail = new Gson().fromJson(getIntent().getExtras().getString("cusObject"), CustomerDetail.class);
            if (customerDetail != null) {
                // The phone type is always overwritten with "Android" before the customer is sent.
                customerDetail.setPhoneType("Android");
                registerCustomer(customerDetail);
            }
        } else {
            openSignUp();
        }
    }

    private void openSignUp() {
        Intent openSignUp = new Intent(this, SignUpActivity.class);
        startActivity(openSignUp);
    }

    private void registerCustomer(CustomerDetail customerDetail) {
        ApiService apiService;
        try {
            apiService = ApiAdapter.getApiService(this);
        } catch (ConnectionOfflineException e) {
            handleOfflineException();
            return;
        }
        apiService.registerNewCustomer(customerDetail).enqueue(new BaseApiCallback(this) {
            @Override
            public void onSuccess(Object response) {
                handleRegistration((CustomerDetail) response);
            }

            public void handleRegistration(CustomerDetail user) {
                // The body's response code, not the HTTP status, decides success. Any other value
                // shows the server's error message, or "Unknown Error".
                if (user.getResponseCode() == 200) {
                    // The referral runs as its own call, and its result does not affect the rest
                    // of this success path.
                    sendReferral(user.getEmailId());
                    Guest guest = new Guest();
                    guest.setName(user.getName());
                    guest.setEmailId(user.getEmailId());
                    guest.setGender(user.getGender());
                    guest.setSignupType(SignUpType.registered.toString());
                    // The guest record mixes fields from the server reply with this device's UUID
                    // and current notification token. It is handed to Utilities.updateGuestStatus.
                    guest.setUniqueId(Utilities.getUUID(UserCreateActivity.this));
                    guest.setNotificationToken(FirebaseInstanceId.getInstance().getToken());//fcm token
                    Utilities.updateGuestStatus(UserCreateActivity.this, guest);


                    //-------------------Keeping track of user registration---------------------------------------//
                    Bundle bundle = new Bundle();
                    bundle.putString("customer_email", user.getEmailId());
                    bundle.putString("customer_number", user.getContactNo());
                    bundle.putString("customer_name", user.getName());
                    AnalyticsApplication.mFirebaseAnalytics.logEvent("USER_REGISTERED_SERVER", bundle);

                    //delete fcm token if exist
                    deleteFcmToken(user.getContactNo());

                    saveSession();


                    gotoHomeFromSigningProcess(null, null);
                } else {
                    String errorMessage = user.getError() != null ? user.getError().getMessage() : "Unknown Error";
                    showAlertDialog(getString(R.string.error), errorMessage, true);
                }
            }


            @Override
            public boolean updateProgress(boolean isSuccessful) {
                boolean value = false;
                try {
                    toggleProgress(false);
                    value = true;
                } catch (IllegalArgumentException e) {
                }
                return value;
            }
        });
    }

    /**
     * Only starts DeleteTokenService; nothing is waited on here.
     */
    private void deleteFcmToken(String contactNo) {
        //Try to delete fcm token using intent service
        Intent intent = new Intent(getCurrentActivity(), DeleteTokenService.class);
        startService(intent);
    }

    /**
     * Builds the session from the request object customerDetail, so the stored values are the ones
     * the user entered. The money field is stored as its string form.
     */
    private void saveSession(){
        //save user session
        new SessionHandler.Builder(this)
                .withEmail(customerDetail.getEmailId())
                .withPassword(customerDetail.getLoginPass())
                .withName(customerDetail.getName())
                .withGender(customerDetail.getGender())
                .withImgUrl(customerDetail.getImageUrl())
                .withNumber(customerDetail.getContactNo())
                .withMoney(String.valueOf(customerDetail.getMoney()))
                .store();
    }


    /**
     * Runs the normal back handling and then finishes the current activity explicitly.
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        getCurrentActivity().finish();
    }

    /**
     * Runs only when a non-empty "deep_link" preference exists. Its utm_source, utm_campaign and
     * utm_medium query values are sent with the email, and a missing key is passed as null. When
     * offline, the referral is skipped and only a stack trace is printed. There is no progress
     * indicator and no user-visible result.
     */
    private void sendReferral(String mail) {
        //send user as refer, if user found any referral url on shared pref
        Context context = getCurrentActivity();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String referralUrl = preferences.getString("deep_link", null);
        if (referralUrl != null && referralUrl.length() > 0) {
            Map<String, String> params = getQueryString(referralUrl);
            ApiService apiService = null;
            try {
                apiService = ApiAdapter.getApiService(context);
                Call<BasicResponse> call = apiService.updateRefer(params.get("utm_source"), mail, params.get("utm_campaign"), params.get("utm_medium"));
                call.enqueue(new BaseApiCallback(getCurrentActivity()) {
                    @Override
                    public void onSuccess(Object response) {
                        handleReferralResponse((BasicResponse) response);
                    }

                    public void handleReferralResponse(BasicResponse response) {
                        if (response.getResponseCode() == 200) {
                            System.out.println("success");
                        }
                    }

                    @Override
                    public boolean updateProgress(boolean isSuccessful) {
                        return false;
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        super.onFailure(call, t);
                    }
                });
            } catch (ConnectionOfflineException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps each query parameter name to its value. For example, a link ending in
     * ?utm_source=a&utm_medium=b gives {utm_source=a, utm_medium=b}. A repeated name keeps the
     * first value that Uri.getQueryParameter returns, and names whose value is null are left out.
     */
    public static HashMap<String, String> getQueryString(String queryString) {
        Uri getUrl = Uri.parse(queryString);
        HashMap<String, String> map = new HashMap<>();
        Set<String> argNames = getUrl.getQueryParameterNames();
        for (String keyName : argNames) {
            if (keyName != null) {
                String value = getUrl.getQueryParameter(keyName);
                if (value != null) {
                    map.put(keyName, value);
                }
            }
        }
        return map;
    }
}

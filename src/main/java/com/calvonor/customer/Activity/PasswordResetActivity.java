/*
 * Validates the typed number locally and, only if it passes, sends it to the reset endpoint,
 * closing the screen once the server reports success. Invalid input gets a plain OK dialog, while
 * server errors, network failures and the offline case go through the base activity's alert and
 * offline handling.
 */
package com.calvonor.customer.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calvonor.customer.ApiService.ApiAdapter;
import com.calvonor.customer.Application.AnalyticsApplication;
import com.calvonor.customer.Interfaces.ConnectionOfflineException;
import com.calvonor.customer.Models.representations.BasicResponse;
import com.calvonor.customer.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks for the registered phone number (typed into phoneEdit) and requests a password reset that
 * is sent to that phone.
 */
public class PasswordResetActivity extends BackButtonActivity {

    private EditText phoneEdit;
    private Button resetButton;
    private Tracker tracker;

    @Override
    protected int getMainLayout() {
        return R.layout.reset_password_screen;
    }

    @Override
    protected String getActionBarTitle() {
        return "resetPassword";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker = application.getDefaultTracker();
        // phoneEdit is bound to the view with id resetEmailEdit, and its text is treated as a
        // phone number.
        phoneEdit = (EditText) findViewById(R.id.resetEmailEdit);
        resetButton = (Button) findViewById(R.id.reset_pass_btn);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read once to validate and again to send; the unstripped text is what
                // goes out, so spaces that validation ignored still reach the server.
                if (isValidPhoneNumber(phoneEdit.getText().toString())) {
                    requestPasswordReset(phoneEdit.getText().toString());
                } else {
                    showMessageDialog("Alert!!", "Please Enter Valid Phone number");
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar home arrow behaves like Back; every other item goes to the base
            // class.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void requestPasswordReset(String contactNo) {
        Call<BasicResponse> call;
        try {
            call = ApiAdapter.getApiService(this).resetPassContact(contactNo);
            // Progress starts only after the call object exists, so the offline path never shows
            // it.
            toggleProgress(true, getString(R.string.resend_message));
        } catch (ConnectionOfflineException e) {
            handleOfflineException();
            return;
        }

        call.enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                // Progress is hidden before the body is read. A 200 code shows a toast and closes
                // the screen; any other code shows the server's error text or "Unknown Error", as
                // does a missing body, which Retrofit leaves null for a non-2xx HTTP status.
                toggleProgress(false);
                if (response.body() != null) {
                    if (response.body().getResponseCode() == 200) {
                        Toast.makeText(getApplicationContext(), "Your Password has been sent to registered Phone", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        String msg = response.body().getError() != null ? response.body().getError().getMessage() : "Unknown Error";
                        showAlertDialog(getString(R.string.error), msg, false);
                    }
                } else {
                    showAlertDialog(getString(R.string.error), "Unknown Error", false);
                }
            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {
                toggleProgress(false);
                // Transport failures get the generic error_desc text rather than the throwable's
                // message.
                showAlertDialog(getString(R.string.error), getString(R.string.error_desc), false);
            }
        });
    }

    private void showMessageDialog(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);

        // The only button, OK, just cancels the dialog.
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Accepts a number only if it is non-empty, matches Patterns.PHONE, and has exactly 10
     * characters once whitespace is removed. "98765 43210" becomes "9876543210" and passes; dashes
     * are kept, so "987-654-3210" counts 12 characters and fails.
     */
    private boolean isValidPhoneNumber(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.isEmpty())
            return false;


        if (!Patterns.PHONE.matcher(phoneNumber).matches()) {
            return false;
        }

        phoneNumber = phoneNumber.replaceAll("\\s+", "");

        if (phoneNumber.length() != 10) {
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, including a return to this screen from elsewhere.
        tracker.setScreenName("Password Reset Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


}

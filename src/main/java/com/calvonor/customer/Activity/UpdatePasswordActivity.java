/*
 * Lets a logged-in user set a new password: the entered value must be at least 8 characters, then
 * a CustomerDetail holding the session email and the new password is sent through
 * updateCustomerDetail. A progress dialog covers the request, and whatever code the server
 * returns, a toast reports the outcome and the screen closes.
 */
package com.calvonor.customer.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calvonor.customer.ApiService.ApiAdapter;
import com.calvonor.customer.ApiService.ApiService;
import com.calvonor.customer.ApiService.BaseApiCallback;
import com.calvonor.customer.Interfaces.ConnectionOfflineException;
import com.calvonor.customer.Models.representations.customer.CustomerDetail;
import com.calvonor.customer.R;
import com.calvonor.customer.handlers.SessionHandler;

import retrofit2.Call;

public class UpdatePasswordActivity extends BackButtonActivity {
    private EditText newPasswordField;
    private Button updateButton;

    @Override
    protected int getMainLayout() {
        return R.layout.update_password_layout;
    }

    @Override
    protected String getActionBarTitle() {
        return "Update Password";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newPasswordField = (EditText) findViewById(R.id.new_update_pass);
        updateButton = (Button) findViewById(R.id.update_pass_btn);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNewPassword();
            }
        });
    }

    private void updatePassword(CustomerDetail customerDetail) {
        ApiService apiService = null;
        try {
            // When offline, the request is skipped after handleOfflineException.
            apiService = ApiAdapter.getApiService(this);
        } catch (ConnectionOfflineException e) {
            handleOfflineException();
            return;
        }
        // Only the email and password are set on the detail sent here.
        Call<CustomerDetail> call = apiService.updateCustomerDetail(customerDetail);
        // The "Updating Password" label shows while the update is pending.
        toggleProgress(true, "Updating Password");
        call.enqueue(new BaseApiCallback(this) {
            @Override
            public void onSuccess(Object response) {
                handleUpdateResponse((CustomerDetail) response);
            }

            @Override
            public boolean updateProgress(boolean toShow) {
                // Hides progress regardless of toShow, returning false if that throws
                // IllegalArgumentException.
                try {
                    toggleProgress(false);
                    return true;
                } catch (IllegalArgumentException e) {
                    return false;
                }
            }

            public void handleUpdateResponse(CustomerDetail response) {
                // Code 200 means success; either way the activity finishes, so retrying after a
                // failure means opening the screen again.
                if (response.getResponseCode() == 200) {
                    Toast.makeText(getApplicationContext(), "Password Updated Successfully", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Oops Something Went wrong Try Again!", Toast.LENGTH_SHORT).show();
                    finish();
                }

            }


        });
    }

    private boolean isValidPassword(String password) {
        // Null or under 8 characters fails: "abcdefg" (7) is rejected and "abcdefgh" (8) accepted,
        // the same minimum the sign-up form uses.
        return (password != null && password.length() >= 8);

    }

    private void submitNewPassword() {
        String newPassword = newPasswordField.getText().toString();
        // The length check comes before the session check, so a short password is reported even
        // when logged out.
        if (!isValidPassword(newPassword)) {
            showAlert("Password!!", "Your password must be at least 8 characters long ");
        } else if (SessionHandler.getInstance(this).isLoggedIn()) {
            CustomerDetail detail = new CustomerDetail();
            // The account is identified by the session's email, not by any field on this screen.
            detail.setEmailId(SessionHandler.getInstance(this).getEmail());
            detail.setLoginPass(newPassword);
            updatePassword(detail);
        } else {
            showAlert("Alert!!", "You are not logged in");
        }
    }

    private void showAlert(String tittle, String alert) {

        AlertDialog.Builder builder = new AlertDialog.Builder(UpdatePasswordActivity.this);
        builder.setTitle(tittle);
        builder.setMessage(alert);
        // OK only dismisses the alert; the field keeps its text for correction.
        builder.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }
}

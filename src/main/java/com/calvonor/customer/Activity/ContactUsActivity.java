/*
 * Lets a signed-in customer send a written message to support, or open the phone dialer or a chat
 * instead. Submitting checks the SessionHandler login state and that the message box is not empty,
 * then builds a ContactUsRequest from the session email and the text and posts it through
 * ApiService. A 200 response shows a confirmation toast and closes the screen; other responses
 * show an error dialog and network failures a toast, and in both cases the screen stays open with
 * the text in place.
 */
package com.calvonor.customer.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calvonor.customer.ApiService.ApiAdapter;
import com.calvonor.customer.ApiService.ApiService;
import com.calvonor.customer.ApiService.BaseApiCallback;
import com.calvonor.customer.Application.AnalyticsApplication;
import com.calvonor.customer.Interfaces.ConnectionOfflineException;
import com.calvonor.customer.Models.ContactUsRequest;
import com.calvonor.customer.Models.representations.BasicResponse;
import com.calvonor.customer.R;
import com.calvonor.customer.handlers.SessionHandler;
import com.calvonor.customer.utils.Utilities;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import retrofit2.Call;

public class ContactUsActivity extends BackButtonActivity {

    private Button submitButton;
    private EditText messageInput;
    private Tracker tracker;
    private LinearLayout callLayout;
    private LinearLayout chatLayout;


    @Override
    protected int getMainLayout() {
        return R.layout.contact_us_layout;
    }


    @Override
    protected String getActionBarTitle() {
        return getString(R.string.contact_us);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        callLayout = (LinearLayout) findViewById(R.id.call_layout);
        chatLayout = (LinearLayout) findViewById(R.id.chat_layout);
        submitButton = (Button) findViewById(R.id.contact_submit);
        messageInput = (EditText) findViewById(R.id.contact_msg);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked first, so a logged-out user gets the login toast even when the
                // message is also empty.
                if (SessionHandler.getInstance(getCurrentActivity()).isLoggedIn()) {
                    if (hasMessageText()) {
                        ContactUsRequest contact = new ContactUsRequest();
                        contact.setCustomerEmail(SessionHandler.getInstance(getCurrentActivity()).getEmail());
                        contact.setText(messageInput.getText().toString());
                        submitContactRequest(contact);
                    } else
                        Toast.makeText(getApplicationContext(), "Message can't be empty!!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "You are not logged in!! Please login to continue", Toast.LENGTH_SHORT).show();
                }
            }
        });
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call, so no call permission is involved.
                intent.setData(Uri.parse("tel:08000000000"));
                startActivity(intent);
            }
        });
        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat flow is handled entirely by Utilities.startChatContactUs.
                Utilities.startChatContactUs(ContactUsActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    /**
     * Only an empty string counts as no message; the text is not trimmed, so a message of just
     * spaces passes and is sent.
     */
    private boolean hasMessageText() {
        String messageText = messageInput.getText().toString();
        if (messageText == null || messageText.isEmpty())
            return false;
        return true;
    }

    private void submitContactRequest(ContactUsRequest contactUsRequest) {
        ApiService service;
        try {
            service = ApiAdapter.getApiService(this);
        } catch (ConnectionOfflineException e) {
            // Returns before the progress indicator is shown, so nothing is left spinning when
            // offline.
            handleOfflineException();
            return;
        }
        Call<BasicResponse> contactusCall = service.contactus(contactUsRequest);
        toggleProgress(true);
        contactusCall.enqueue(new BaseApiCallback<BasicResponse>(this) {
            @Override
            public void onSuccess(BasicResponse basicResponse) {
                handleContactResponse(basicResponse);
            }

            public void handleContactResponse(BasicResponse basicResponse) {
                // A null body, or any code other than 200, counts as failure and shows the
                // server's error message when there is one, or "Unknown Error".
                if (basicResponse == null || 200 != basicResponse.getResponseCode() ) {
                    // error in mail submission
                    String errorMessage = basicResponse != null && basicResponse.getError() != null ? basicResponse.getError().getMessage() : "Unknown Error";
                    showAlertDialog(getString(R.string.error), errorMessage, false);
                } else {
                    //SUCCESS in mail submission
                    Toast.makeText(getApplicationContext(), "Request has been submitted!! we will get back to you", Toast.LENGTH_SHORT).show();
                    // The screen closes only on success, so after an error the message stays in
                    // the box for another try.
                    getCurrentActivity().finish();
                }

            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                Toast.makeText(getApplicationContext(), "oops! Something went wrong your request was not submitted!!", Toast.LENGTH_SHORT).show();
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

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a screen-view hit on every resume.
        tracker.setScreenName("Contact Us Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}

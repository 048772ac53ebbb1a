/*
 * Verifies a phone number by SMS code and returns it to the caller. On create it requests a code
 * for "+91" plus the "phone_number" extra, and Firebase reports back through one set of callbacks
 * that also serves resends. A code is checked either automatically (onVerificationCompleted) or
 * when the user taps verify, using the verificationId stored by onCodeSent. Both paths end in
 * signInWithCredential. On success the number from the signed-in user is returned; on failure all
 * three controls are re-enabled so the user can retry.
 */
package com.calvonor.customer.Activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvonor.customer.R;
import com.calvonor.customer.utils.Utilities;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

public class PhoneAuthActivity extends BackButtonActivity implements View.OnClickListener {


    /**
     * Equal to Activity.RESULT_OK (-1), so a caller that checks for RESULT_OK treats a verified
     * number as success.
     */
    public static final int RESULT_CODE_VERIFY_SUCCESS = -1;
    /**
     * Phase of the flow, written by each verification callback: codeSent after an SMS goes out,
     * verifySuccess on automatic completion, verifyFailed on failure or auto-retrieval timeout.
     */
    private enum State {
        initialized,
        verifyFailed,
        verifySuccess,
        codeSent
    }
    TextView verifyButton;
    EditText codeInput;
    TextView resendCodeView;
    String phoneNumber;
    PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    TextView numberText;
    FirebaseAuth auth;
    private ProgressBar progressBar;
    private TextView waitingMessage;

    // tells the resend state,verfication failed,success,code sent

    State state;


    @Override
    protected int getMainLayout() {
        return R.layout.activity_phone_auth;
    }

    @Override
    protected String getActionBarTitle() {
        return "Number Verification";
    }

    /**
     * Both are filled by onCodeSent. The token lets a resend force a new SMS, and the id pairs
     * with the typed code in onClick; until a code is sent both are null.
     */
    PhoneAuthProvider.ForceResendingToken resendToken;
    String verificationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        auth = FirebaseAuth.getInstance();
        verifyButton = (TextView) findViewById(R.id.create_act_btn);
        codeInput = (EditText) findViewById(R.id.verification_code_et);
        resendCodeView = (TextView) findViewById(R.id.resend_code);
        phoneNumber = getIntent().getStringExtra("phone_number");
        numberText = (TextView) findViewById(R.id.number_text);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        waitingMessage = (TextView) findViewById(R.id.waitingMessage);
        // The extra is a number without country code: the label, verifyPhoneNumber below and the
        // resend all put India's "+91" before it.
        numberText.setText("+91 "+phoneNumber);
        state = State.initialized;
        resendCodeView.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        // One callback object serves both the first request and every resend, so a resend goes
        // through the same codeSent, failed or timeout transitions.
        verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                // Firebase verified the number without the user typing anything. The code is shown
                // only for display, and the credential is used directly.
                state = State.verifySuccess;
                disableViews(
                        codeInput,verifyButton, resendCodeView);
                codeInput.setText(phoneAuthCredential.getSmsCode());
                signInWithCredential(phoneAuthCredential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                state = State.verifyFailed;
                enableViews( resendCodeView);
                disableViews(codeInput, verifyButton);
                // An invalid-credentials error at this stage means Firebase rejected the phone
                // number itself; any other failure only offers a resend.
                if(e instanceof FirebaseAuthInvalidCredentialsException)
                    showWaitingMessage("Invalid phone number",false);
                else
                 showWaitingMessage("Verification Failed. Resend Code",false);
            }

            @Override
            public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {

                if(hasPermissionGranted(Manifest.permission.RECEIVE_SMS)){
                    showWaitingMessage("Please wait while we auto check your code",true);
                }
                else {
                    showWaitingMessage("Verification Code sent. Enter the code sent through SMS",true);
                }

                state = State.codeSent;
                disableViews( resendCodeView);
                enableViews(codeInput, verifyButton);
                resendToken = forceResendingToken;
                verificationId = s;
                // Stores the token and id before calling super, so they are set even if the code
                // is typed straight away.
                super.onCodeSent(s, forceResendingToken);
            }

            @Override
            public void onCodeAutoRetrievalTimeOut(String s) {
                // Fires once the 30-second auto-retrieval window set in verifyPhoneNumber runs
                // out. Typing and verifying are locked, leaving resend as the only way forward.
                state = State.verifyFailed;
                enableViews(resendCodeView);
                disableViews(codeInput, verifyButton);
                showWaitingMessage("Verification code time out. Please Resend code",false);
                Toast.makeText(getCurrentActivity(), "Verification code time out. Please Resend code",Toast.LENGTH_SHORT).show();
            }
        };
        PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + phoneNumber, 30/*timeout*/,TimeUnit.SECONDS, /*unit of timeout*/
                this /*activity*/, verificationCallbacks);
    }

    /**
     * A null message hides the text. The spinner is controlled separately by showProgress, so the
     * message and the spinner can be toggled on their own.
     */
    private void showWaitingMessage(String message, boolean showProgress) {
        if(message != null) {
            waitingMessage.setVisibility(View.VISIBLE);
            waitingMessage.setText(message);
        }
        else {
            waitingMessage.setVisibility(View.GONE);
        }
        if(showProgress) {
            progressBar.setVisibility(View.VISIBLE);
        }
        else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Reports RESULT_CANCELED, so the caller can tell backing out apart from a verified number.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * All three controls stay disabled until a callback re-enables them, which stops repeated
     * resends while a request is in flight.
     */
    private void resendVerificationCode() {

        disableViews(codeInput, resendCodeView, verifyButton);
        PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + phoneNumber, 30/*timeout*/,TimeUnit.SECONDS, /*unit of timeout*/
                this /*activity*/, verificationCallbacks,resendToken);

    }

    /**
     * codeInput is an EditText, which is a TextView, so it changes colour here as well as the
     * TextView buttons.
     */
    private void enableViews(View... views) {
        for (View v:
             views) {
            if(v instanceof TextView){
                ((TextView)v).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            v.setEnabled(true);
            v.setClickable(true);
        }
    }

    private void disableViews(View... views) {
        for (View v:
                views) {
            if(v instanceof TextView){
                ((TextView)v).setTextColor(getResources().getColor(R.color.grey_trans));
            }
            v.setEnabled(false);
            v.setClickable(false);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.create_act_btn :
            {

                String code = codeInput.getText().toString().trim();
                // trim() never returns null, so only the length test matters; whitespace alone
                // counts as no code.
                if(code != null && code.length() > 0){

                    // If no code has been sent yet, verificationId is null. Any exception from
                    // building the credential ends in the toast rather than a crash.
                    try {
                        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId,code);
                        signInWithCredential(credential);
                    }
                    catch (Exception e ){
                        Toast.makeText(this, "Unable to authenticate. Please try again",Toast.LENGTH_SHORT).show();

                    }

                } else {

                    Toast.makeText(this, "Please enter a code",Toast.LENGTH_SHORT).show();
                }

            }
                break;

            case R.id.resend_code:{
                resendVerificationCode();
            }break;
        }

    }

    /**
     * Uses the same "phone_number" key as the incoming extra, but the value comes from the
     * Firebase user, not from the digits that were passed in.
     */
    private void returnPhoneNumber(String verifiedNumber) {
        Intent intent = new Intent();
        intent.putExtra("phone_number", verifiedNumber);
        setResult(RESULT_CODE_VERIFY_SUCCESS, intent);
        finish();
    }

    private void signInWithCredential(PhoneAuthCredential credential) {
        showWaitingMessage("Please wait while we verify the code",true);
        auth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // The spinner is cleared before branching, so every outcome below replaces the
                // "verify" message with its own.
                showWaitingMessage(null,false);
                if (task.isSuccessful()) {
                    FirebaseUser user = task.getResult().getUser();
                    returnPhoneNumber(user.getPhoneNumber());
                } else {

                    // A wrong code leaves input, resend and verify enabled, so the user can retype
                    // or request a new SMS.
                    if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                        enableViews(codeInput, resendCodeView, verifyButton);
                        showWaitingMessage("Invalid verification Code", false);
                        Toast.makeText(PhoneAuthActivity.this, " Invalid verification Code ", Toast.LENGTH_SHORT).show();
                    } else if ( task.getException() instanceof FirebaseAuthInvalidUserException) {
                        Log.d(getClass().getName(), "Exception " + task.getException().toString());

                        enableViews(codeInput, resendCodeView, verifyButton);
                        // Logs the failure through the shared utility, with the raw number as
                        // passed in (without the country code), the exception text and a fixed
                        // resource label.
                        Utilities.firebaseStoreException(phoneNumber,task.getException().getMessage(), getString(R.string.ExOTP_Android));
                        Toast.makeText(PhoneAuthActivity.this, " Could not verify your number. Resend Code", Toast.LENGTH_SHORT).show();
                        showWaitingMessage("Could not verify your number. Resend Code", false);

                    }
                    else {
                        Log.d(getClass().getName(), task.getException().toString());
                        enableViews(codeInput, resendCodeView, verifyButton);
                        Utilities.firebaseStoreException(phoneNumber,task.getException().getMessage(), getString(R.string.ExOTP_Android));
                        Toast.makeText(PhoneAuthActivity.this, " Could not verify your number. Resend Code", Toast.LENGTH_SHORT).show();
                        showWaitingMessage("Could not verify your number. Resend Code", false);
                    }
                }
            }
        });
    }

}

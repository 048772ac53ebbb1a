/*
 * Collects sign-up details, checks them on the device, asks the server whether the email and phone
 * are acceptable, then sends the user through phone verification before opening account creation.
 * A submit tap reads the form in submitSignUpForm, validateAndSubmit checks it,
 * prepareCustomerDetail builds the customerDetail field and verifyEmailAndSignUp calls the server.
 * On a valid reply the SMS permission step leads to PhoneAuthActivity, whose result in
 * onActivityResult passes the same customerDetail, as JSON, to UserCreateActivity. Started with
 * the "fb_sign" action, the form is prefilled from a CustomerDetail JSON extra, and a stored
 * Facebook sign-in type hides the password field and skips its check.
 */
package com.calvonor.customer.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.calvonor.customer.ApiService.ApiAdapter;
import com.calvonor.customer.ApiService.ApiService;
import com.calvonor.customer.ApiService.BaseApiCallback;
import com.calvonor.customer.Application.AnalyticsApplication;
import com.calvonor.customer.Interfaces.ConnectionOfflineException;
import com.calvonor.customer.Models.representations.BasicResponse;
import com.calvonor.customer.Models.representations.customer.CustomerDetail;
import com.calvonor.customer.Models.representations.customer.Guest;
import com.calvonor.customer.R;
import com.calvonor.customer.constants.FoomConstants;
import com.calvonor.customer.enums.SignUpType;
import com.calvonor.customer.storage.StorageHelper;
import com.calvonor.customer.utils.Utilities;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.util.regex.Pattern;

import retrofit2.Call;

public class SignUpActivity extends BackButtonActivity {
    /**
     * Request code for PhoneAuthActivity; onActivityResult acts only on results that carry this
     * code (103).
     */
    public static final int SIGN_IN_REQUEST_CODE = 103;
    private RadioButton maleButton, femaleButton;
    private Uri cameraImageUri;
    private TextView signUpButton;
    private RadioGroup genderGroup;
    private TextInputLayout passwordLayout;
    private EditText nameText, emailText, passwordText;
    private EditText phoneText;
    private CheckBox ageConfirmation;

    /**
     * Stays null until a gender radio button is checked, and validateAndSubmit will not submit
     * while it is null.
     */
    private String gender = null;
    private String nameValue, emailValue, passwordValue, phoneValue;
    /**
     * Set only by the "fb_sign" prefill when the stored sign-in type is Facebook; it makes the
     * password optional and causes a null password to be sent.
     */
    private boolean isFacebookSignUp = false;
    private Tracker tracker;
    private boolean ageConfirmed;
    /**
     * Filled only from the prefilled Facebook details and passed unchanged into the
     * CustomerDetail.
     */
    private String imageUrl = null;
    /**
     * Built by prepareCustomerDetail and read again in onActivityResult after phone verification,
     * so it must outlive the trip to PhoneAuthActivity.
     */
    private CustomerDetail customerDetail;
    /**
     * Holds the detail across the explanation dialog and the permission request, whose callbacks
     * receive no detail of their own.
     */
    private CustomerDetail pendingDetail;

    @Override
    protected String getActionBarTitle() {
        return "Sign Up";
    }

    @Override
    protected int getMainLayout() {
        return R.layout.sign_up_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        // Any existing Firebase session is signed out before a new sign-up starts.
        FirebaseAuth.getInstance().signOut();
        initializeViews();
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSignUpForm();
            }
        });
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Only the two known radio ids change gender; any other id leaves the previous
                // value in place.
                switch (i) {
                    case R.id.register_genderRadioMale:
                        gender = "male";
                        break;

                    case R.id.register_genderRadioFemale:
                        gender = "female";
                        break;
                }


            }
        });
        // Checking getAction() for null first keeps a plain launch, which has no action, from
        // failing on equals.
        if (getIntent().getAction() != null && getIntent().getAction().equals("fb_sign")) {
            Gson gson = new Gson();
            // The CDATA extra is read as a CustomerDetail in JSON; each of its fields below is
            // copied into the form only when present.
            CustomerDetail customerDetail = gson.fromJson(getIntent().getStringExtra("CDATA"), CustomerDetail.class);
            Toast.makeText(this, "Please enter your phone number", Toast.LENGTH_SHORT).show();
            if (customerDetail.getImageUrl() != null) {
                imageUrl = customerDetail.getImageUrl();
            }
            if (customerDetail.getName() != null) {
                nameText.setText(customerDetail.getName());
            }
            // Any gender text other than "male" (ignoring case) checks the female button; checking
            // either button fires the listener above, which is what sets gender.
            if (customerDetail.getGender() != null) {
                if (customerDetail.getGender().equalsIgnoreCase("male")) {
                    maleButton.setChecked(true);
                } else {
                    femaleButton.setChecked(true);
                }

            }
            // With a known email the cursor moves to the phone field, otherwise to the email
            // field.
            if (customerDetail.getEmailId() != null) {
                emailText.setText(customerDetail.getEmailId());
                phoneText.requestFocus();
            } else {
                emailText.requestFocus();
            }
            // The password field is hidden only when the stored sign-in type is Facebook, not
            // merely because the action was fb_sign.
            if (StorageHelper.getSignInType(this).equals(SignUpType.facebook.toString())) {
                passwordLayout.setVisibility(View.GONE);
                isFacebookSignUp = true;
            }
        }


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;
        // The action-bar home button behaves like the back key; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                isHandled = true;
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);

        }
        return isHandled;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera URI is saved as a string so it survives recreation; onRestoreInstanceState
        // parses it back only when this key was written.
        if (cameraImageUri != null) {
            outState.putString("cameraImageUri", cameraImageUri.toString());
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("cameraImageUri")) {
            cameraImageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }
    }

    private void initializeViews() {
        signUpButton = (TextView) findViewById(R.id.register_signUpTxtButton);
        nameText = (EditText) findViewById(R.id.register_userName);
        emailText = (EditText) findViewById(R.id.register_emailId);
        ageConfirmation = (CheckBox) findViewById(R.id.register_ageConfirmation);
        passwordText = (EditText) findViewById(R.id.register_Password);
        passwordLayout = (TextInputLayout) findViewById(R.id.register_PasswordLayout);
        maleButton = (RadioButton) findViewById(R.id.register_genderRadioMale);
        femaleButton = (RadioButton) findViewById(R.id.register_genderRadioFemale);
        phoneText = (EditText) findViewById(R.id.register_phone);
        genderGroup = (RadioGroup) findViewById(R.id.register_genderRadioGroup);
        // Runs after the checkbox is looked up, since it replaces that view's text.
        setupTermsLink(ageConfirmation);

    }

    private void setupTermsLink(CheckBox ageConfirmation) {
        int linkStartIndex, linkEndIndex;
        String text = getString(R.string.age_and_tc_string);
        // Example: for "ab[cd]e" the indexes are 2 and 5; after stripping the text is "abcde" and
        // the span runs from 2 up to, not including, 4, covering "cd". The end is lowered by one
        // because removing "[" shifts every later character left.
        linkStartIndex = text.indexOf("[");
        linkEndIndex = text.indexOf("]");
        String htmlText = text.replace("[", "").replace("]", "");
        // LinkMovementMethod is what lets the ClickableSpan react to taps inside the checkbox
        // text.
        ageConfirmation.setMovementMethod(LinkMovementMethod.getInstance());
        ageConfirmation.setText(htmlText, TextView.BufferType.SPANNABLE);
        Spannable spannableText = (Spannable) ageConfirmation.getText();
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://terms.example/"));
                startActivity(intent);
            }
        };
        // the bracketed part of the text becomes the terms link; brackets are stripped first
        spannableText.setSpan(span, linkStartIndex, linkEndIndex - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void proceedWithSmsPermission(CustomerDetail detail) {
        // Stored first so the dialog and permission callbacks can resume with the same detail.
        pendingDetail = detail;
        if (hasPermissionGranted(android.Manifest.permission.RECEIVE_SMS)) {
            launchPhoneAuth(detail);
        } else {
            // Request code 101 comes back to onRequestPermissionsResult, which goes on to phone
            // verification.
            handlePermission(android.Manifest.permission.RECEIVE_SMS, "Please allow for reading OTP automatically", 101);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Phone verification starts for code 101 whether or not the SMS permission was
            // granted; grantResults is not consulted here.
            case 101:
                launchPhoneAuth(pendingDetail);
                break;
            case 102:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(this, "Please allow phone permission from settings to sign up", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void launchPhoneAuth(CustomerDetail detail) {
        Intent intent = new Intent(this, PhoneAuthActivity.class);
        // Only the contact number is passed on; the rest of the detail stays in the customerDetail
        // field until the result returns.
        intent.putExtra("phone_number", detail.getContactNo());
        startActivityForResult(intent, SIGN_IN_REQUEST_CODE);
    }

    private void verifyEmailAndSignUp(CustomerDetail detail) {
        ApiService apiService = null;
        // When offline, handleOfflineException runs and the method returns before any progress
        // indicator is shown.
        try {
            apiService = ApiAdapter.getApiService(this);
        } catch (ConnectionOfflineException e) {
            handleOfflineException();
            return;
        }
        Call<BasicResponse> call = apiService.verifyEmailBeforeSignUp(detail.getEmailId(), detail.getContactNo());
        // Progress is shown before the call is queued; updateProgress below hides it.
        toggleProgress(true);
        call.enqueue(new BaseApiCallback(this) {
            @Override
            public void onSuccess(Object response) {
                handleVerifyResponse((BasicResponse) response);
            }

            @Override
            public boolean updateProgress(boolean toShow) {
                // Hides progress whatever toShow is, and reports false if the toggle throws
                // IllegalArgumentException.
                try {
                    toggleProgress(false);
                    return true;
                } catch (IllegalArgumentException e) {
                    return false;
                }
            }

            public void handleVerifyResponse(BasicResponse response) {
                // Success needs a non-null reply with code 200 and the message "valid", compared
                // without case; anything else goes to the error dialog.
                if (response != null && response.getResponseCode() == 200 && response.getMessage().equalsIgnoreCase("valid")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("customer_email", detail.getEmailId());
                    bundle.putString("customer_number", detail.getContactNo());
                    bundle.putString("customer_name", detail.getName());
                    AnalyticsApplication.mFirebaseAnalytics.logEvent("USER_SIGN_UP", bundle);
                    pendingDetail = detail;
                    // On Android versions above 22 without RECEIVE_SMS, an explanation dialog
                    // comes first; its positive button, code 101, reaches onPositiveButtonClicked,
                    // which calls proceedWithSmsPermission.
                    if (Build.VERSION.SDK_INT > 22 && !hasPermissionGranted(android.Manifest.permission.RECEIVE_SMS)) {
                        showAlertDialog("Permission", getString(R.string.sms_permission_guide_user), 101, null, 0, false);
                    } else {
                        proceedWithSmsPermission(detail);
                    }
                    // The guest record is saved right after the permission step starts, before
                    // phone verification has finished.
                    saveGuestSignUp(detail.getName(), detail.getEmailId(), detail.getGender());
                } else {
                    // Falls back to "Unknown Error" when there is no reply or no error object.
                    String errorMessage = response != null && response.getError() != null ? response.getError().getMessage() : "Unknown Error";
                    showAlertDialog(getString(R.string.error), errorMessage, false);
                }

            }


        });
    }

    private void saveGuestSignUp(String name, String email, String gender) {
        Guest guest = new Guest();
        guest.setName(name);
        guest.setEmailId(email);
        guest.setGender(gender);
        // The signup type is set to email on every call.
        guest.setSignupType(SignUpType.email.toString());
        guest.setUniqueId(Utilities.getUUID(this));
        guest.setNotificationToken(FirebaseInstanceId.getInstance().getToken());
        Utilities.updateGuestStatus(this, guest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SIGN_IN_REQUEST_CODE:
                // Only a successful result with a prepared customerDetail moves on to account
                // creation.
                if (resultCode == RESULT_OK) {
                    if (customerDetail != null) {
                        // A longer number is cut to its last 10 characters, e.g. "001234567890"
                        // (12) becomes "1234567890"; exactly 10 is used as typed, and a shorter
                        // number does not open account creation.
                        if (phoneValue.length() == 10) {
                            customerDetail.setContactNo(phoneValue);
                            openUserCreate(customerDetail);

                        } else if (phoneValue.length() > 10) {
                            customerDetail.setContactNo(phoneValue.substring(phoneValue.length() - 10));
                            openUserCreate(customerDetail);
                        }
                    }
                }
                break;
        }
    }


    @Override
    protected void onPositiveButtonClicked(int requestCode, @Nullable String contextString) {
        // Code 99 closes the screen; code 101 is the SMS explanation dialog and resumes with
        // pendingDetail.
        if (requestCode == 99) {
            finish();
        } else if (requestCode == 101) {
            proceedWithSmsPermission(pendingDetail);
        }
    }

    private void submitSignUpForm() {
        nameValue = nameText.getText().toString();
        emailValue = emailText.getText().toString();
        // A Facebook sign-up sends a null password, which isValidPassword accepts in that mode.
        if (!isFacebookSignUp) {
            passwordValue = passwordText.getText().toString();
        } else {
            passwordValue = null;
        }
        // Spaces typed in the number are dropped, as the phone check ignores them.
        phoneValue = phoneText.getText().toString().replaceAll("\\s+", "");
        ageConfirmed = ageConfirmation.isChecked();
        // The values are also kept in fields; onActivityResult later reads phoneValue from here.
        validateAndSubmit(nameValue, emailValue, passwordValue, phoneValue, ageConfirmed, imageUrl);

    }

    private void validateAndSubmit(String name, String email, String password, String phone, boolean isAgeConfirmed, String imageUrl) {
        // The combined check decides whether to submit; the branches below report only the first
        // failure, in the order name, gender, email, password, age, phone, which differs from the
        // order tested here.
        if (!isValidName(name) || !isValidEmail(email) || !isValidPassword(password) || !isValidPhone(phone) || gender == null || !isAgeConfirmed) {
            if (!isValidName(name)) {
                showAlert("Alert!!", "Please Enter Valid Name");
            } else if (gender == null) {
                showAlert("Alert!!", "Please Select Gender");
            } else if (!isValidEmail(email)) {
                showAlert("Alert!!", "Please Enter Valid Mail");
            } else if (!isValidPassword(password)) {
                showAlert("Password!!", "Your password must be at least 8 characters long ");
            } else if (!isAgeConfirmed) {
                showAlert("Age Alert!!", "You must be above 21 and agree T&C's");
            } else if (!isValidPhone(phone)) {
                showAlert("Alert!!", "Please enter valid phone number");
            }
        } else {
            prepareCustomerDetail(name, email, password, phone, gender, isAgeConfirmed, imageUrl);
        }
    }

    private boolean isValidName(String name) {
        // Accepts letters and whitespace with at most one dot, e.g. "J. Smith" or "Smith Jr.", and
        // rejects names of only spaces; the anchors make find() require the whole string to match.
        return name != null && name.replaceAll("\\s+", "").length() > 0 && Pattern.compile("^[A-Za-z\\s]{1,}[\\.]{0,1}[A-Za-z\\s]{0,}$",
                Pattern.CASE_INSENSITIVE).matcher(name).find();
    }

    private boolean isValidPhone(String phone) {
        // Needs a string the platform phone pattern accepts that is exactly 10 characters once
        // whitespace is removed; a 12-character number such as "001234567890" fails.
        return phone != null && !phone.isEmpty() && Patterns.PHONE.matcher(phone).matches() && phone.replaceAll("\\s+", "").length() == 10;
    }

    private boolean isValidEmail(String email) {
        return email != null && !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private boolean isValidPassword(String password) {
        boolean result = true;
        // Facebook sign-ups always pass; otherwise null or fewer than 8 characters fails, so 7
        // characters is rejected and 8 accepted.
        if (!isFacebookSignUp) {
            if (password != null) {
                if (password.length() < 8) {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;

    }

    private void prepareCustomerDetail(String name, String email, String password, String phone, String gender, boolean isAgeConfirmed, String imageUrl) {

        // The signup status depends on whether a Facebook access token currently exists, not on
        // isFacebookSignUp.
        String signupStatus = AccessToken.getCurrentAccessToken() != null ? "facebook" : "email";
        customerDetail = new CustomerDetail();
        customerDetail.setName(name);
        customerDetail.setEmailId(email);
        customerDetail.setLoginPass(password);
        customerDetail.setGender(gender);
        // The age range is set to the fixed minimum from FoomConstants, since the form only
        // collects an age confirmation.
        customerDetail.setAgeRange(FoomConstants.MINIMUM_AGE);
        customerDetail.setContactNo(phone);
        customerDetail.setImageUrl(imageUrl);
        customerDetail.setPhoneModel(Build.MODEL);
        customerDetail.setPhoneOS(Build.VERSION.RELEASE);
        customerDetail.setSignupStatus(signupStatus);
        // The same object stays in the customerDetail field, which onActivityResult uses after
        // phone verification.
        verifyEmailAndSignUp(customerDetail);
    }

    private void showAlert(String tittle, String alert) {

        AlertDialog.Builder builder = new AlertDialog.Builder(SignUpActivity.this);
        builder.setTitle(tittle);
        builder.setMessage(alert);
        // The single button is a negative one that only cancels the dialog.
        builder.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen-view hit is sent on every resume, not only on first creation.
        tracker.setScreenName("SignUp Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void openUserCreate(CustomerDetail detail) {
        Intent intent = new Intent(this, UserCreateActivity.class);
        // UserCreateActivity receives the whole detail as JSON under "cusObject".
        intent.putExtra("cusObject", new Gson().toJson(detail));
        startActivity(intent);
    }
}

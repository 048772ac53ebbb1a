/*
 * Lets a logged-in customer apply part of their wallet money to a coupon before uploading a bill.
 * The coupon arrives as JSON in the intent, and the allowed minimum and maximum come from default
 * shared preferences, with 50 and 500 used when unset. The wallet balance is loaded through
 * Utilities.storeMoney, and a successful load prefills the amount field or shows a range error.
 * Every edit and every apply press run validateAmount, which also restyles the apply button. Apply
 * sends the amount to the API and, on success, stores the new balance and opens
 * UploadCouponActivity with a status message; skip opens it with a null status, and back is
 * blocked.
 */
package com.calvonor.customer.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calvonor.customer.ApiService.ApiAdapter;
import com.calvonor.customer.ApiService.ApiService;
import com.calvonor.customer.ApiService.BaseApiCallback;
import com.calvonor.customer.Interfaces.ConnectionOfflineException;
import com.calvonor.customer.Models.representations.coupon.Coupon;
import com.calvonor.customer.Models.representations.customer.CustomerDetail;
import com.calvonor.customer.Presenter.CouponMoneyPresenter;
import com.calvonor.customer.R;
import com.calvonor.customer.handlers.SessionHandler;
import com.calvonor.customer.utils.Utilities;
import com.google.gson.Gson;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import retrofit2.Call;

public class CouponMoneyActivity extends BackButtonActivity {

    private TextView moneyValueView;
    private EditText moneyEditText;
    private TextInputLayout moneyInputLayout;
    private TextView applyButton;
    private TextView skipButton;
    private Coupon coupon;
    /**
     * Stays 0.0 until the wallet load succeeds or falls back, so until then any positive entry
     * fails the more-than-wallet check.
     */
    private Double walletMoney = 0.0;
    Double remainingMoney = 0.0;
    private Double pendingMoney = 0.0;
    SharedPreferences preferences;
    /**
     * Bounds used by both validateAmount and refreshAmountField; a stored preference that is not
     * numeric makes Double.valueOf throw in onCreate.
     */
    Double minPay, maxPay;
    CouponMoneyPresenter presenter;

    /**
     * The system creates activities through the no-argument constructor, so presenter is null when
     * this screen is opened by an intent.
     */
    public CouponMoneyActivity(CouponMoneyPresenter presenter){
        super();
        this.presenter = presenter;
    }

    public CouponMoneyActivity(){
        super();
    }

    @Override
    protected int getMainLayout() {
        return R.layout.coupon_money_layout;
    }

    @Override
    protected void onCreate(Bundle onSavedInstance) {
        super.onCreate(onSavedInstance);
         setSupportActionBar((Toolbar)findViewById(R.id.toolbar));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Foom Money");
            // The up arrow is hidden, which matches onBackPressed refusing to leave; the only ways
            // out are skip and a successful apply.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        moneyValueView = (TextView) findViewById(R.id.tvMoneyValue);
        moneyEditText = (EditText) findViewById(R.id.etEnterMoney);
        applyButton = (TextView) findViewById(R.id.apply_btn);
        skipButton = (TextView) findViewById(R.id.tvSkipBtn);
        moneyInputLayout = (TextInputLayout) findViewById(R.id.moneyInput);
        moneyEditText.setFocusableInTouchMode(true);

        if(getIntent() !=null){
        String couponObject=   getIntent().getExtras().getString("coupon_object");

            // The coupon's internal ID is later used both for the payment call and for the upload
            // screen extra.
            coupon  = new Gson().fromJson(couponObject, Coupon.class);
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(getCurrentActivity());
        minPay =  Double.valueOf(preferences.getString(getString(R.string.cfg_coupon_min_pay),"50.0"));
        maxPay = Double.valueOf(preferences.getString(getString(R.string.cfg_coupon_max_pay),"500.0"));

        loadWalletMoney();
        moneyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s!=null && s.length() > 0) {
                    // Only the error text and the button style matter here; the returned message
                    // is ignored while typing.
                    validateAmount(Double.parseDouble(s.toString()));

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null status tells the upload screen that no money was applied. This activity
                // is not finished here, unlike in the payment success path.
                startUploadActivity(null);
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String enteredAmount = moneyEditText.getText().toString();
                hideKeyboard();
                // This default message is kept only when the field is empty; otherwise
                // validateAmount's result replaces it, and null means the amount passed.
                String validationErrorMsg = "Amount field cannot be empty";
                if(enteredAmount!=null && enteredAmount.length() >0)
                         validationErrorMsg = validateAmount(Double.parseDouble(enteredAmount));

                if(validationErrorMsg!=null){
                    Toast.makeText(getCurrentActivity(), validationErrorMsg,Toast.LENGTH_SHORT).show();
                    return;
                }

                payMoney(coupon, enteredAmount);
            }
        });



        }

        @Override
        protected void onResume(){
            super.onResume();
            hideKeyboard();
        };

    private void startUploadActivity(String foomMoneyStatus){
        Intent uploadCoupon = new Intent(this, UploadCouponActivity.class);
        uploadCoupon.putExtra("coupon_id", coupon.getInternalID());
        uploadCoupon.putExtra("foom_money_status", foomMoneyStatus);
        startActivity(uploadCoupon);
    }

    /**
     * Checks run in order (above wallet, below minimum, above maximum), and the first failure sets
     * the error, greys the button and returns its message. With wallet 300, min 50 and max 500,
     * 350 gives the wallet message, 40 gives the minimum message, and 200 passes, leaving
     * remainingMoney at 100. With a wallet of 30, an entry of 40 reports the wallet message
     * because that check comes first.
     */
    private String validateAmount(double enteredAmount){
        if(enteredAmount >= 0){
            if(enteredAmount > walletMoney) {
                String errorMsg = getString(R.string.coupon_money_more, walletMoney);
                moneyInputLayout.setError(errorMsg);
                disableApplyButton();
                return errorMsg;
            }
            if(enteredAmount < minPay) {
                String errorMsg = getString(R.string.coupon_money_min, minPay);
                moneyInputLayout.setError(errorMsg);
                disableApplyButton();
                return errorMsg;
            }
            if(enteredAmount > maxPay) {
                String errorMsg =  getString(R.string.coupon_money_max, maxPay);
                moneyInputLayout.setError(errorMsg); disableApplyButton();
                return errorMsg;
            }

            highlightApplyButton();
        }
        remainingMoney = walletMoney - enteredAmount;
        // Replaces any earlier error text with empty text once the amount passes.
        moneyInputLayout.setError("");
        return null;
    }

    /**
     * Both styling methods only change colours and background and never call setEnabled, so the
     * apply click still runs validateAmount itself before paying.
     */
    private void highlightApplyButton(){
        applyButton.setTextColor(getResources().getColor(R.color.apply_red));
        applyButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.redbutton_border));
    }

    private void disableApplyButton(){
        applyButton.setTextColor(getResources().getColor(R.color.grey_apply));
        applyButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.skipbutton_border));
    }
    private void loadWalletMoney(){
        // When not logged in, no load happens and walletMoney stays 0.0.
        if(SessionHandler.getInstance(getCurrentActivity()).isLoggedIn()){
            Utilities.storeMoney(getCurrentActivity(), new Utilities.updateMoneyUI() {
                @Override
                public void update(double money) {
                    moneyValueView.setText(String.valueOf(money));
                    walletMoney = money;
                    // Prefilling the field from here also fires onTextChanged, so the prefilled
                    // amount is validated at once.
                    refreshAmountField();
                }

                @Override
                public void failUpdate() {
                    // The fallback takes the balance string kept in the session. It does not call
                    // refreshAmountField, so the field is not prefilled in this path.
                    walletMoney = Double.valueOf(SessionHandler.getInstance(getCurrentActivity()).getMoney());
                    moneyValueView.setText(String.valueOf(walletMoney));
                }
            });
        }
    }



    /**
     * Prefills the field with the whole-number part of the wallet when it lies within the bounds;
     * otherwise it shows the range error and greys the button. With min 50 and max 500, a wallet
     * of 120.9 formats with pattern ### and RoundingMode.DOWN to 120, which onTextChanged then
     * validates as passing. A wallet of 30 gives the minimum error, and a wallet of 800 gives the
     * maximum error with the field left empty.
     */
    private void refreshAmountField(){
        DecimalFormat amtFormat = new DecimalFormat("###");
        amtFormat.setRoundingMode(RoundingMode.DOWN);
        if(walletMoney == 0.0 || walletMoney < minPay){
            String errorMsg = getString(R.string.coupon_money_min, minPay);
            moneyInputLayout.setError(errorMsg);
            disableApplyButton();
        }else {
            if (walletMoney > maxPay) {
                String errorMsg =  getString(R.string.coupon_money_max, maxPay);
                moneyInputLayout.setError(errorMsg); disableApplyButton();
            } else {
                    moneyEditText.setText(amtFormat.format(walletMoney).toString());
                    // Clearing focus after setText keeps the keyboard from being raised by the
                    // prefill.
                    moneyEditText.clearFocus();
                    highlightApplyButton();
            }
        }
    }

    private void payMoney(final Coupon coupon, final String amt){
        Call<CustomerDetail> customerDetailCall;
        final ApiService apiService;
        try {
            apiService = ApiAdapter.getApiService(this);
        } catch (ConnectionOfflineException e) {
            // No network means no request is sent and no progress indicator is shown.
            handleOfflineException();
            return;
        }

        // The raw entered text is sent as the amount, exactly as validated.
        customerDetailCall = apiService.payMoney(coupon.getInternalID(), amt);
        toggleProgress(true, "Updating Money to your bill ");
        customerDetailCall.enqueue(new BaseApiCallback(this){
            @Override
            public void onSuccess(Object data) {
                handlePaymentResponse((CustomerDetail) data);
            }

            public void handlePaymentResponse(CustomerDetail customerResponse){
                // The check uses the response code carried in the CustomerDetail body.
                if(customerResponse.getResponseCode() == 200){
                    // update the money wallet in session holder
                    Double amount = customerResponse.getMoney();
                    // The server returns the new wallet balance, which is saved in the session so
                    // the fallback in loadWalletMoney and other screens see it.
                    SessionHandler.updateMoney(getCurrentActivity(), String.valueOf(amount));
                    // The success text is built from the amount the user entered, not from the
                    // returned balance.
                    String appliedString = getCurrentActivity().getString(R.string.coupon_money_success, Double.parseDouble(amt));

                    Toast.makeText(getApplicationContext(), appliedString, Toast.LENGTH_SHORT).show();
                    // The upload screen opens first and this screen then finishes, so going back
                    // from the upload screen does not return here.
                    startUploadActivity(appliedString);

                    // close the current activity
                    getCurrentActivity().finish();
                } else{
                    // The server's error message is used when present; otherwise a generic retry
                    // message is shown.
                    String errorMessage = (customerResponse.getError() != null ? customerResponse.getError().getMessage() : "Unknown Error. Please try again");
                    showAlertDialog(getString(R.string.error), errorMessage, false);
                }
            }

            @Override
            public boolean updateProgress(boolean error) {
                try {
                    toggleProgress(false);
                }catch (IllegalArgumentException ex) {
                    return false;
                }
                return true;
            }
        });

    }

    @Override
    public void onBackPressed(){
        // Back is swallowed and only shows a hint, so the user has to choose apply or skip.
        Toast.makeText(this, "Choose Foom Money or Skip", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on resume and before applying. It uses the window token of the focused view, does
     * nothing when no view has focus, and ignores any exception.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);

            View currentView = getCurrentFocus();
            if (currentView != null) {
               inputManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
            }
        }catch (Exception ex){

        }

    }
}

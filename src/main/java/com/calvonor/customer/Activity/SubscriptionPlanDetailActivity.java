/*
 * Shows one subscription plan passed in the launching intent, lets a signed-in customer cut its
 * price with a coupon and with wallet ("foom") money, and then takes them through payment. The
 * price summary is recomputed by refreshPriceSummary from shared fields (walletMoney,
 * discountAmount, discountApplied, appliedFoomMoney) whenever the wallet balance, the checkbox or
 * the coupon changes. Subscribing creates a server subscription first (createSubscription), then
 * asks for a payment order for that subscription id (subscribeToPlan), validates and submits it to
 * Instamojo, opens the Instamojo payment screen, and finally checks the payment status when that
 * screen returns. Free plans skip all of this and use a single welcome-subscription call.
 */
package com.calvonor.customer.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.calvonor.customer.Adapters.DiscountsAdapter;
import com.calvonor.customer.ApiService.ApiAdapter;
import com.calvonor.customer.ApiService.ApiService;
import com.calvonor.customer.ApiService.BaseApiCallback;
import com.calvonor.customer.Application.AnalyticsApplication;
import com.calvonor.customer.Fragments.FeedbackFragment;
import com.calvonor.customer.Interfaces.ConnectionOfflineException;
import com.calvonor.customer.Models.CheckDiscount;
import com.calvonor.customer.Models.Discount;
import com.calvonor.customer.Models.representations.CustomerSubscriptionDetail;
import com.calvonor.customer.Models.representations.SubscriptionPlan.SubscriptionPlan;
import com.calvonor.customer.Models.representations.customer.CustomerDetail;
import com.calvonor.customer.Models.representations.payment.Payment;
import com.calvonor.customer.Models.representations.payment.PaymentOrder;
import com.calvonor.customer.R;
import com.calvonor.customer.handlers.SessionHandler;
import com.calvonor.customer.utils.Utilities;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.instamojo.android.Instamojo;
import com.instamojo.android.activities.PaymentDetailsActivity;
import com.instamojo.android.callbacks.OrderRequestCallBack;
import com.instamojo.android.models.Errors;
import com.instamojo.android.models.Order;
import com.instamojo.android.network.Request;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Also acts as the click target for coupons in the discount list and as the host that the feedback
 * fragment asks to hide its panel.
 */
public class SubscriptionPlanDetailActivity extends BackButtonActivity implements DiscountsAdapter.OnDiscountClick, FeedbackFragment.FeedbackUI {

    private TextView planNameText;
    private TextView planPriceText;
    private TextView planDurationText;
    private TextView drinksCountText;
    private TextView drinksCountLabel;
    private TextView drinksPerDayText;
    private TextView perMonthLabel;
    private TextView offerText;
    private TextView finalPriceText;
    private TextView termsText;
    private TextView savingsText;
    private TextView promoMessageText;
    private Button subscribeButton;
    private Button applyButton;
    /**
     * Plan id sent with every subscription request; set from the plan on creation and set again
     * from it whenever the coupon is removed or reset.
     */
    private String planInternalId;

    private TextView availableDiscountText;
    private TextView totalMoneyText;
    private TextView balanceMoneyText;
    private TextView moneyDescText;
    private CheckBox foomMoneyCheckBox;
    private RecyclerView discountsRecycler;
    private DiscountsAdapter discountsAdapter;
    private List<Discount> discountList;

    /**
     * Coupon reduction currently shown, taken from the chosen list coupon or from the server's
     * discountedAmount; 0 when no coupon is in effect.
     */
    private double discountAmount;
    /**
     * Wallet balance as last loaded; stays 0 for guests.
     */
    private double walletMoney;

    private EditText promoCodeInput;
    private NestedScrollView scrollView;
    private ImageView planConditionImage;
    private LinearLayout chatLayout;
    private SharedPreferences prefs;
    private TextInputLayout promoInputLayout;
    private LinearLayout promoCodeHolder;
    private LinearLayout foomMoneyHolder;
    private FrameLayout feedbackHolder;

    private Tracker analyticsTracker;

    /**
     * True once a coupon is in effect, either picked from the list or confirmed by the server; it
     * changes how computeRemainingPrice caps wallet use and decides whether subscribing sends a
     * discount code.
     */
    private boolean discountApplied;
    /**
     * True after the server has returned a subscription id for the current coupon and wallet
     * choice; any change to either sets it false so the next subscribe creates a fresh
     * subscription instead of paying for a stale one.
     */
    private boolean subscriptionCreated;
    /**
     * Upper bound on the wallet money offered in one payment; availMoney above it is clipped in
     * refreshPriceSummary.
     */
    private double maxMoneyCap;
    /**
     * Same preference value as maxMoneyCap, used inside computeRemainingPrice as the amount the
     * wallet may cover.
     */
    private double configuredMaxPay;
    /**
     * Wallet amount last worked out by refreshPriceSummary; sent to the server as the foom money
     * of each new subscription request.
     */
    private double appliedFoomMoney = 0;

    private SubscriptionPlan plan;
    /**
     * Id returned by the last successful createSubscription; subscribeToPlan requests the payment
     * order for exactly this id.
     */
    private String subscriptionId;

    @Override
    protected int getMainLayout() {
        return R.layout.subscriptionplan_detail_layout;
    }

    @Override
    protected String getActionBarTitle() {
        return "Subscription Plan";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analyticsTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        discountList = new ArrayList<>();
        scrollView = (NestedScrollView) findViewById(R.id.nested_scroll);
        // Turns off nested scrolling on the outer scroll container.
        scrollView.setNestedScrollingEnabled(false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getCurrentActivity());
        planNameText = (TextView) findViewById(R.id.subPlan_Detail_planName);
        planPriceText = (TextView) findViewById(R.id.subPlan_Detail_planPrice);
        planDurationText = (TextView) findViewById(R.id.subPlan_Detail_planDuration);
        drinksCountText = (TextView) findViewById(R.id.subPlan_Detail_drinksCount);
        drinksPerDayText = (TextView) findViewById(R.id.subPlan_Detail_drinksPerDay);
        subscribeButton = (Button) findViewById(R.id.btn_subscribe);
        perMonthLabel = (TextView) findViewById(R.id.subplan_detail_per_month_label);
        applyButton = (Button) findViewById(R.id.apply_btn);
        offerText = (TextView) findViewById(R.id.subscription_detail_offer_txtView);
        finalPriceText = (TextView) findViewById(R.id.final_price_text);
        availableDiscountText = (TextView) findViewById(R.id.available_discount_text);
        totalMoneyText = (TextView) findViewById(R.id.total_money);
        balanceMoneyText = (TextView) findViewById(R.id.balance_money);
        moneyDescText = (TextView) findViewById(R.id.money_desc_text);
        foomMoneyCheckBox = (CheckBox) findViewById(R.id.money_checkbox);
        discountsRecycler = (RecyclerView) findViewById(R.id.available_discount_codes);
        planConditionImage = (ImageView) findViewById(R.id.planConditionIv);
        drinksCountLabel = (TextView) findViewById(R.id.drinks_count_label);
        chatLayout = (LinearLayout) findViewById(R.id.layoutChat);
        termsText = (TextView) findViewById(R.id.tvTerms);
        savingsText = (TextView) findViewById(R.id.marqueeSavingsText);
        promoCodeHolder = (LinearLayout) findViewById(R.id.promo_code_holder);
        foomMoneyHolder = (LinearLayout) findViewById(R.id.foom_money_holder);
        feedbackHolder = (FrameLayout) findViewById(R.id.feedback_holder);
        // Both caps read the same preference and fall back to 100.0 when it is missing;
        // Double.valueOf throws if the stored string is not a number.
        configuredMaxPay = Double.valueOf(prefs.getString(getString(R.string.cfg_sub_max_pay), "100.0"));
        maxMoneyCap = Double.valueOf(prefs.getString(getString(R.string.cfg_sub_max_pay), "100.0"));
        if (getIntent() != null) {
            // The plan arrives as a Parcelable under "subPlanObj"; every later step reads the plan
            // from this field.
            plan = getIntent().getParcelableExtra("subPlanObj");
            planInternalId = plan.getInternalID();
            planNameText.setText(plan.getPlanName());
            planPriceText.setText(String.valueOf(plan.getSubscriptionPrice()));
            planDurationText.setText(String.valueOf(plan.getDaysCount()) + " days");
            drinksCountText.setText(String.valueOf(plan.getDrinksCount()));
            // Plans whose group counts as unlimited show "Unlimited" per day and relabel the
            // drinks count.
            if (Utilities.chekIfUnlimited(plan.getPlanGroup())) {
                drinksPerDayText.setText("Unlimited");
                drinksCountLabel.setText("COUNT");
            } else {
                drinksPerDayText.setText(String.valueOf(plan.getDrinksPerDay()));
            }
            if (plan.getPlanInformation() != null) {
                offerText.setText(plan.getPlanInformation());
            }

            finalPriceText.setText(String.valueOf(plan.getSubscriptionPrice()));
            perMonthLabel.setText("/" + plan.getPlanCycle());
            // A price of 0 marks a free plan: coupon and wallet controls are hidden, and the
            // subscribe button goes to createFreeSubscription.
            if (plan.getSubscriptionPrice()==0) {
                promoCodeHolder.setVisibility(View.GONE);
                foomMoneyHolder.setVisibility(View.GONE);
            }
            Utilities.setSpanOnText(termsText, SubscriptionPlanDetailActivity.this, plan.getPlanGroup());
            String savingText = Utilities.getSavingTextPlan(plan);
            // The savings line scrolls as a marquee, which needs single-line mode plus the
            // selected state to run.
            if (savingText != null) {
                savingsText.setVisibility(View.VISIBLE);
                savingsText.setSelected(true);
                savingsText.setSingleLine(true);
                savingsText.setText(savingText);
                savingsText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            } else {
                savingsText.setVisibility(View.GONE);
            }
            if (SessionHandler.getInstance(getCurrentActivity()).isLoggedIn()) {
                // Both callbacks fill in walletMoney and refresh the summary with no discount; on
                // failure the balance falls back to the one saved in the session.
                Utilities.storeMoney(getCurrentActivity(), new Utilities.updateMoneyUI() {
                    @Override
                    public void update(double money) {
                        totalMoneyText.setText(String.valueOf(money));
                        walletMoney = money;
                        refreshPriceSummary(walletMoney, walletMoney, 0);
                    }

                    @Override
                    public void failUpdate() {
                        walletMoney = Double.valueOf(SessionHandler.getInstance(getCurrentActivity()).getMoney());
                        totalMoneyText.setText(String.valueOf(walletMoney));
                        refreshPriceSummary(walletMoney, walletMoney, 0);
                    }
                });
                loadUserDiscounts(SessionHandler.getInstance(getCurrentActivity()).getEmail(), plan.getInternalID());
            } else {
                promoCodeHolder.setVisibility(View.GONE);
                foomMoneyHolder.setVisibility(View.GONE);
                walletMoney = 0;
            }

            // The feedback panel appears for each plan while the preference "<planId>_fbPoll" is
            // false or absent.
            String pollDoneKey = planInternalId + "_" + "fbPoll";
            if (!prefs.getBoolean(pollDoneKey, false)) {
                showFeedback();
            }


        }
        planConditionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsApplication.mFirebaseAnalytics.logEvent("PLANS_TC_" + plan.getInternalID(), null);
                Utilities.openTermsLink(getCurrentActivity(), plan.getPlanGroup());
            }
        });
        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.startChatPlans(SubscriptionPlanDetailActivity.this, plan.getPlanName());
            }
        });

        // Changing the wallet choice changes the amount the server must charge, so the old
        // subscription is dropped; checked offers the full balance (capped later), unchecked
        // offers none.
        foomMoneyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                subscriptionCreated = false;
                if (isChecked) {
                    refreshPriceSummary(walletMoney, walletMoney, discountAmount);
                } else {
                    refreshPriceSummary(walletMoney, 0, discountAmount);
                }

            }
        });
        promoInputLayout = (TextInputLayout) findViewById(R.id.text_input_layout);
        promoMessageText = (TextView) findViewById(R.id.promo_message_text);
        Instamojo.setLogLevel(Log.INFO);
        // Subscribe flow: free plans use the welcome endpoint; without a coupon a subscription is
        // created and, on success, a payment order is requested; with a coupon, an existing
        // subscription is paid directly and otherwise one is created with the code and payment
        // starts once it succeeds.
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkLoggedIn())
                    return;
                final CustomerSubscriptionDetail subscriptionDetail = new CustomerSubscriptionDetail();
                subscriptionDetail.setCustomerID(SessionHandler.getInstance(SubscriptionPlanDetailActivity.this).getEmail());
                subscriptionDetail.setSubscriptionPlanID(planInternalId);
                // appliedFoomMoney is whatever the last refreshPriceSummary produced, so the
                // server gets the wallet amount shown on screen.
                subscriptionDetail.setFoomMoney(appliedFoomMoney);
                if (plan.getSubscriptionPrice()==0) {
                        createFreeSubscription(subscriptionDetail);
                    } else {


                    if (!discountApplied) {
                        createSubscription(subscriptionDetail, false, false);
                    } else {
                        // A subscription created when the coupon was applied is reused as long as
                        // neither the coupon nor the wallet choice has changed since.
                        if (subscriptionCreated) {
                            subscribeToPlan(true);
                        } else {
                            subscriptionDetail.setCustomerID(SessionHandler.getInstance(SubscriptionPlanDetailActivity.this).getEmail());
                            subscriptionDetail.setSubscriptionPlanID(planInternalId);
                            subscriptionDetail.setDiscountCode(promoCodeInput.getText().toString());
                            createSubscription(subscriptionDetail, true, true);
                        }
                    }
                }
            }
        });
        promoCodeInput = (EditText) findViewById(R.id.promo_code_text);
        // Any edit to the code clears the error and sets the button back to APPLY, so calls to
        // setText elsewhere must come before the button is set to REMOVE.
        promoCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                promoInputLayout.setError(null);
                applyButton.setText("APPLY");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The button's own label picks the action: REMOVE clears the coupon, anything else tries
        // to apply the typed code.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promoInputLayout.setError(null);
                if (!checkLoggedIn())
                    return;
                // Removing restores the base plan id and zero discount; refreshPriceSummary still
                // consults the checkbox, so passing the full wallet as available only matters when
                // it is checked.
                if (applyButton.getText().toString().equals("REMOVE")) {
                    if (discountsAdapter != null) {
                        discountsAdapter.removeDiscount();
                    }
                    promoCodeInput.setEnabled(true);
                    // Cleared before the label is set, because the text watcher would otherwise
                    // switch the label after it.
                    promoCodeInput.setText("");
                    discountApplied = false;
                    planInternalId = plan.getInternalID();
                    applyButton.setText("APPLY");
                    promoMessageText.setText("");
                    discountAmount = 0;
                    promoMessageText.setVisibility(View.GONE);
                    refreshPriceSummary(walletMoney, walletMoney, discountAmount);
                } else {
                    // The code is checked only for being non-empty here; the server judges it by
                    // creating a subscription with it, without starting payment.
                    if (isValidCoupon(promoCodeInput.getText().toString())) {
                        hideKeyboard();
                        applyButton.setText("REMOVE");
                        CustomerSubscriptionDetail subscriptionDetail = new CustomerSubscriptionDetail();
                        subscriptionDetail.setCustomerID(SessionHandler.getInstance(SubscriptionPlanDetailActivity.this).getEmail());
                        subscriptionDetail.setSubscriptionPlanID(planInternalId);
                        subscriptionDetail.setDiscountCode(promoCodeInput.getText().toString());
                        subscriptionDetail.setFoomMoney(appliedFoomMoney);
                        // checkCouponApplied=true, startInstaMojoPayment=false: success shows the
                        // discount, and an error with code 400 is shown under the input.
                        createSubscription(subscriptionDetail, true, false);
                    } else {
                        promoInputLayout.setError("Please enter a valid coupon code");
                    }
                }
            }
        });
    }


    /**
     * Shows the feedback fragment for this plan inside feedback_holder, with fade animations.
     */
    private void showFeedback() {
        Bundle data = new Bundle();
        data.putString("subscriptionPlan", planInternalId);
        feedbackHolder.setVisibility(View.VISIBLE);
        FeedbackFragment feedbackFragment = FeedbackFragment.newInstance(data);
        // A recreated activity already holds the restored panel.
        if (getSupportFragmentManager().findFragmentById(R.id.feedback_holder) != null) return;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        // This back-stack entry is what onBackPressed counts to decide between closing the
        // activity and popping a fragment.
        fragmentTransaction.add(R.id.feedback_holder, feedbackFragment).addToBackStack(null).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    /**
     * Customising action bar menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result;
        switch (item.getItemId()) {
            case R.id.share_item:
                // Signed-in users share through the refer-and-earn screen with the plan text;
                // guests get a plain-text send chooser with a website link built from that text.
                if (SessionHandler.getInstance(getCurrentActivity()).isLoggedIn()) {
                    AnalyticsApplication.mFirebaseAnalytics.logEvent("PLANS_SHARE_USER_" + plan.getInternalID(), null);
                    Intent intent = new Intent(getCurrentActivity(), ReferAndEarnActivity.class);
                    intent.setAction("share_plan");
                    intent.putExtra("share_plan_text", plan.getPlanInformation());
                    startActivity(intent);
                } else {
                    AnalyticsApplication.mFirebaseAnalytics.logEvent("PLANS_SHARE_GUEST_" + plan.getInternalID(), null);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Utilities.getShareWebsiteUrl(plan.getPlanInformation()));
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Check user typed coupon is valid or not
     */
    private boolean isValidCoupon(String coupon) {
        // True for any non-null, non-empty string.
        return !(coupon == null || coupon.isEmpty() || coupon.length() <= 0);

    }

    /**
     * get the remaining price
     */
    private double computeRemainingPrice(double discount) {
        // Returns the part of the price (after discount) that lies above configuredMaxPay, never
        // below 0. Example with cap 100: price 300 and no coupon gives 200; price 300 with
        // discount 50 gives 150; price 120 with discount 50 gives 0, since 70 is within the cap.
        if (plan.getSubscriptionPrice() == 0)

            return 0;
        else if (discountApplied) {
            if (plan.getSubscriptionPrice() - discount <= configuredMaxPay) {
                return 0;
            } else {
                return (plan.getSubscriptionPrice() - discount) - configuredMaxPay;
            }
        } else {
            return Math.max(0, plan.getSubscriptionPrice() - configuredMaxPay);
        }
    }

    /**
     * Works out how much wallet money to apply and updates the wallet total, balance, description
     * and final price. availMoney is first clipped to maxMoneyCap, and discountAmt is subtracted
     * from the final price directly.
     */
    private void refreshPriceSummary(double totMoney, double availMoney, double discountAmt) {
        if (availMoney > maxMoneyCap) {
            availMoney = maxMoneyCap;
        }
        Double remainingPrice = computeRemainingPrice(discountAmt);
        totalMoneyText.setText(String.valueOf(totMoney));
        if (foomMoneyCheckBox.isChecked()) {
            if (!discountApplied) {
                // No coupon: with cap 100, price 300 and wallet 500, availMoney is clipped to 100,
                // which is below 300, so 100 is applied and the final price is 200; with price 80,
                // 100 >= 80, so remainingPrice (0) is applied and the final price stays 80.
                appliedFoomMoney = availMoney >= plan.getSubscriptionPrice() ? remainingPrice : availMoney;
            } else {
                // With a coupon the wallet covers at most the remaining price; price 300, discount
                // 50, cap 100: remaining 150, avail 100, so 100 is applied and the final price is
                // 150.
                if (availMoney > remainingPrice)
                    appliedFoomMoney = remainingPrice;
                else
                    appliedFoomMoney = availMoney;
            }

        } else {
            appliedFoomMoney = 0;
        }
        // Balance shown is the full wallet minus what this payment would use, not the capped
        // amount.
        balanceMoneyText.setText(String.valueOf(totMoney - appliedFoomMoney));
        moneyDescText.setText(String.format(getString(R.string.applied_money_desc), appliedFoomMoney));
        finalPriceText.setText(String.valueOf(plan.getSubscriptionPrice() - appliedFoomMoney - discountAmt));
    }


    /**
     * Guests with a current Facebook access token are asked to complete their profile; other
     * guests are asked to sign in. Either way the caller stops.
     */
    private boolean checkLoggedIn() {
        if (!SessionHandler.getInstance(getCurrentActivity()).isLoggedIn()) {
            if (AccessToken.getCurrentAccessToken() != null) {
                showAlertDialog("Alert", getString(R.string.signup_incompleteprofile), 2, null, 0, true);
            } else {
                showAlertDialog("Alert", getString(R.string.signup_nologin), 0, null, 0, true);
            }
            return false;
        }
        return true;

    }

    @Override
    protected void onPositiveButtonClicked(int requestCode, @Nullable String data) {
        // 0 and 2 match the values given as the third argument to showAlertDialog in
        // checkLoggedIn: 0 sends the user to login in a cleared task, 2 opens sign-up prefilled
        // from the session.
        if (requestCode == 0) {
            Intent loginIntent = new Intent(getCurrentActivity(),
                    MainLoginActivity.class);
            loginIntent
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(loginIntent);
        } else if (requestCode == 2) {
            CustomerDetail customerDetail = new CustomerDetail();
            try {
                // If the stored age does not parse as an integer, the age range is left unset and
                // sign-up still opens.
                customerDetail.setAgeRange(Integer.valueOf(SessionHandler.getInstance(getCurrentActivity()).getAge()));

            } catch (Exception e) {
                e.printStackTrace();
            }
            customerDetail.setName(SessionHandler.getInstance(getCurrentActivity()).getName());
            customerDetail.setGender(SessionHandler.getInstance(getCurrentActivity()).getGender());
            customerDetail.setEmailId(SessionHandler.getInstance(getCurrentActivity()).getEmail());
            customerDetail.setImageUrl(SessionHandler.getInstance(getCurrentActivity()).getImg());
            Intent signupIntent = new Intent(getCurrentActivity(), SignUpActivity.class);
            signupIntent.setAction("fb_sign");
            // The prefilled profile travels as JSON in the "CDATA" extra, and this screen is then
            // finished.
            signupIntent.putExtra("CDATA", new Gson().toJson(customerDetail));
            startActivity(signupIntent);
            getCurrentActivity().finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9 is the request code used by openPaymentScreen; a result without data is ignored and
        // leaves the promo state as it is.
        if (requestCode == 9 && data != null) {
            if (resultCode == RESULT_OK) {

                // The coupon and wallet state is cleared on every return from payment, so any
                // retry creates a new subscription.
                resetPromoState();
                String orderID = data.getStringExtra("orderId");
                String transactionID = data.getStringExtra("transactionID");
                System.out.println("tID" + transactionID);
                String paymentID = data.getStringExtra("paymentID");
                // The status check needs all three extras; only the transaction id is sent to the
                // server.
                if (orderID != null && transactionID != null && paymentID != null) {
                    checkPaymentStatus(transactionID);
                }
            } else {
                resetPromoState();
            }
        }


    }

    /**
     * Returns the screen to its undiscounted state. discountAmount is zeroed before
     * setChecked(false), so if the box was checked, its listener refreshes the summary with no
     * discount and no wallet money.
     */
    private void resetPromoState() {
        if (discountsAdapter != null) {
            discountsAdapter.removeDiscount();
        }
        promoCodeInput.setEnabled(true);
        promoCodeInput.setText("");
        discountApplied = false;
        planInternalId = plan.getInternalID();
        applyButton.setText("APPLY");
        promoMessageText.setText("");
        promoMessageText.setVisibility(View.GONE);
        finalPriceText.setText(String.valueOf(plan.getSubscriptionPrice()));
        discountAmount = 0;
        appliedFoomMoney = 0;
        subscriptionCreated = false;
        foomMoneyCheckBox.setChecked(false);
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The catch also covers the case where no view has focus and getCurrentFocus returns
            // null.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the validated order to Instamojo. Only an error-free finish opens the payment screen;
     * every error path logs (or toasts) and returns, and for validation errors only the first
     * failing field is reported.
     */
    private void submitOrder(Order order) {
        toggleProgress(true);
        Request request = new Request(order, new OrderRequestCallBack() {
            @Override
            public void onFinish(final Order order, final Exception e) {
                toggleProgress(false);
                if (e != null) {
                    if (e instanceof Errors.ConnectionError) {
                        Log.e("App", "No internet connection");
                    } else if (e instanceof Errors.ServerError) {
                        Log.e("App", "Server Error. Try again");
                    } else if (e instanceof Errors.AuthenticationError) {
                        Log.e("App", "Access token is invalid or expired");
                    } else if (e instanceof Errors.ValidationError) {
                        // Cast object to validation to pinpoint the issue
                        Errors.ValidationError validationError = (Errors.ValidationError) e;

                        if (!validationError.isValidTransactionID()) {
                            Log.e("App", "Transaction ID is not Unique");
                            return;
                        }
                        if (!validationError.isValidRedirectURL()) {
                            Log.e("App", "Redirect url is invalid");
                            return;
                        }

                        if (!validationError.isValidWebhook()) {
                            // showToast posts to the UI thread, so it can be called from this
                            // callback whatever thread it runs on.
                            showToast("Webhook url is invalid");
                            return;
                        }
                        if (!validationError.isValidPhone()) {
                            Log.e("App", "Buyer's Phone Number is invalid/empty");
                            return;
                        }
                        if (!validationError.isValidEmail()) {
                            Log.e("App", "Buyer's Email is invalid/empty");
                            return;
                        }
                        if (!validationError.isValidAmount()) {
                            Log.e("App", "Amount is either less than Rs.9 or has more than two decimal places");
                            return;
                        }
                        if (!validationError.isValidName()) {
                            Log.e("App", "Buyer's Name is required");
                            return;
                        }


                    } else {
                        Log.e("App", e.getMessage());
                    }
                    return;
                }
                openPaymentScreen(order);
            }
        });
        request.execute();
    }

    /**
     * Asks the server to create a subscription from the detail. checkCouponApplied makes a
     * returned discount update the coupon UI and sends coupon errors to the input instead of an
     * alert; startInstaMojoPayment makes a confirmed coupon go straight on to payment.
     */
    private void createSubscription(CustomerSubscriptionDetail subscriptionDetail, final boolean checkCouponApplied, final boolean startInstaMojoPayment) {
        ApiService apiService;
        try {
            apiService = ApiAdapter.getApiService(this);
        } catch (ConnectionOfflineException e) {
            handleOfflineException();
            return;
        }

        Call<CustomerSubscriptionDetail> call = apiService.createCustomerSubscription(subscriptionDetail);
        toggleProgress(true);
        call.enqueue(new BaseApiCallback(this) {
            @Override
            public void onSuccess(Object result) {
                handleSubscriptionResponse((CustomerSubscriptionDetail) result);
            }

            public void handleSubscriptionResponse(CustomerSubscriptionDetail subscriptionDetail) {
                toggleProgress(false);
                // On a 200 response the subscription id is kept for subscribeToPlan, whatever
                // happens with the coupon.
                if (subscriptionDetail != null && subscriptionDetail.getResponseCode() == 200) {
                    subscriptionCreated = true;
                    subscriptionId = subscriptionDetail.getSubscriptionID();
                    // The coupon counts as accepted only when the response carries both a discount
                    // code and discount info.
                    if (checkCouponApplied && subscriptionDetail.getDiscountCode() != null && subscriptionDetail.getDiscountInfo() != null) {
                        discountApplied = true;
                        promoCodeInput.setEnabled(false);
                        applyButton.setText("REMOVE");
                        promoMessageText.setVisibility(View.VISIBLE);
                        promoMessageText.setText(String.format(getString(R.string.promo_apply_success), subscriptionDetail.getDiscountedAmount()));
                        finalPriceText.setText(String.valueOf(subscriptionDetail.getAmountToPay()));
                        discountAmount = subscriptionDetail.getDiscountedAmount();
                        // Server values replace the local guess: the final price, the discount,
                        // and the wallet amount the server allowed, which becomes the available
                        // money.
                        refreshPriceSummary(walletMoney, subscriptionDetail.getFoomMoney(), discountAmount);
                        if (startInstaMojoPayment) {
                            subscribeToPlan(true);
                        }
                    } else {
                        // Reached when no coupon check was asked for or the response has no
                        // discount; subscriptionCreated was just set, so this requests the payment
                        // order.
                        if (subscriptionCreated) {
                            subscribeToPlan(true);
                        }
                    }
                } else {
                    String errorMessage = "Unknown Error";
                    if (subscriptionDetail.getError() != null) {
                        subscriptionCreated = false;
                        // A 400 during a coupon check is shown on the promo input; coupon checks
                        // never raise the alert dialog.
                        if (checkCouponApplied && subscriptionDetail.getError().getCode() == 400) {
                            promoInputLayout.setError(subscriptionDetail.getError().getMessage());
                        }
                        errorMessage = subscriptionDetail.getError().getMessage();
                    }
                    if (!checkCouponApplied) {
                        showAlertDialog(getString(R.string.error), errorMessage, false);
                    }

                }

            }


            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                System.out.println(call.toString());
            }

            // Hides the progress only when asked; an IllegalArgumentException from toggleProgress
            // is reported as false rather than thrown.
            @Override
            public boolean updateProgress(boolean hide) {
                try {
                    if (hide) {
                        toggleProgress(false);
                    }
                    return true;
                } catch (IllegalArgumentException e) {
                    return false;
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();


    }

    /**
     * Requests a payment order for subscriptionId and turns it into an Instamojo Order with fixed
     * description, a webhook on the API's base URL and the SDK's redirect URL, then validates and
     * submits it through startPayment.
     */
    private void subscribeToPlan(final boolean showProgress) {
        ApiService apiService;
        try {
            apiService = ApiAdapter.getApiService(this);
        } catch (ConnectionOfflineException e) {
            handleOfflineException();
            return;
        }

        Call<PaymentOrder> call = apiService.subscribeToPlan(subscriptionId);
        if (showProgress)
            toggleProgress(true);

        call.enqueue(new BaseApiCallback(this) {
            @Override
            public void onSuccess(Object result) {
                handlePaymentOrder((PaymentOrder) result);
            }

            public void handlePaymentOrder(PaymentOrder paymentOrder) {
                if (showProgress) toggleProgress(false);
                if (paymentOrder != null && paymentOrder.getResponseCode() == 200) {

                    String orderToken = paymentOrder.getAccessToken();
                    String transactionId = paymentOrder.getTransactionId();
                    String orderName = paymentOrder.getName();
                    String orderEmail = paymentOrder.getEmail();
                    String orderPhone = paymentOrder.getPhone();
                    // The amount goes to the Order as the string form of the double.
                    String orderAmount = String.valueOf(paymentOrder.getAmount());
                    String description = "Foom Subscription bill";
                    Order order = new Order(orderToken, transactionId, orderName, orderEmail, orderPhone, orderAmount, description);
                    String WEBHOOK_URL = ApiAdapter.BASE_URL + "/payments";
                    order.setWebhook(WEBHOOK_URL);
                    order.setRedirectionUrl("https://www.instamojo.com/integrations/android/redirect/");
                    startPayment(order);
                } else {
                    String errorMessage = "Unknown Error";
                    if (paymentOrder.getError() != null) {
                        errorMessage = paymentOrder.getError().getMessage();
                    }
                    showAlertDialog(getString(R.string.error), errorMessage, false);
                }

            }


            @Override
            public void onFailure(Call call, Throwable t) {
                if (showProgress) toggleProgress(false);
                super.onFailure(call, t);
            }

            @Override
            public boolean updateProgress(boolean hide) {
                try {
                    if (hide) {
                        toggleProgress(false);
                    }
                    return true;
                } catch (IllegalArgumentException e) {
                    return false;
                }
            }
        });
    }

    /**
     * Runs every field check so each invalid field is logged, then stops without submitting; only
     * a fully valid order reaches submitOrder.
     */
    private void startPayment(Order order) {
        if (!order.isValid()) {
            if (!order.isValidName()) {
                Log.e("App", "Buyer name is invalid");
            }

            if (!order.isValidEmail()) {
                Log.e("App", "Buyer email is invalid");
            }

            if (!order.isValidPhone()) {
                Log.e("App", "Buyer phone is invalid");
            }

            if (!order.isValidAmount()) {
                Log.e("App", "Amount is invalid");
            }

            if (!order.isValidDescription()) {
                Log.e("App", "primaryText is invalid");
            }

            if (!order.isValidTransactionID()) {
                Log.e("App", "Transaction ID is invalid");
            }

            if (!order.isValidRedirectURL()) {
                Log.e("App", "Redirection URL is invalid");
            }

            if (!order.isValidWebhook()) {
                showToast("Webhook URL is invalid");
            }
            return;
        }

        // Validation is successful. we create an order and proceed
        submitOrder(order);

    }

    /**
     * Launches the Instamojo payment screen with request code 9, whose result is handled in
     * onActivityResult.
     */
    private void openPaymentScreen(Order order) {
        try {
            toggleProgress(false);
        } catch (IllegalArgumentException e) {
        }
        Intent intent = new Intent(this, PaymentDetailsActivity.class);
        intent.putExtra("order", order);
        startActivityForResult(intent, 9);
    }

    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Asks the server for the payment with this transaction id. A status of "successful" (any
     * case) refreshes the stored wallet with no-op callbacks and shows the success dialog; any
     * other status only shows a short toast.
     */
    private void checkPaymentStatus(String transactionID) {
        ApiService apiService = null;
        try {
            apiService = ApiAdapter.getApiService(this);
        } catch (ConnectionOfflineException e) {
            handleOfflineException();
            return;
        }

        Call<Payment> call = apiService.getPaymentStatus(transactionID);
        toggleProgress(true);
        call.enqueue(new BaseApiCallback(this) {
            @Override
            public void onSuccess(Object result) {
                handlePaymentStatus((Payment) result);
            }

            public void handlePaymentStatus(Payment paymentDetails) {
                if (paymentDetails != null && paymentDetails.getResponseCode() == 200) {
                    if (paymentDetails.getStatus().equalsIgnoreCase("successful")) {
                        Utilities.storeMoney(getCurrentActivity(), new Utilities.updateMoneyUI() {
                            @Override
                            public void update(double money) {

                            }

                            @Override
                            public void failUpdate() {

                            }
                        });
                        String message = String.format(getString(R.string.subscribed_success), plan.getPlanName());
                        showSuccessDialog(message);
                    } else {
                        Toast.makeText(getApplicationContext(), "payment was not done", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String errorMessage = "Unknown Error";
                    if (paymentDetails.getError() != null) {
                        errorMessage = paymentDetails.getError().getMessage();
                    }
                    showAlertDialog(getString(R.string.error), errorMessage, false);
                }
            }


            // Unlike the other callbacks here, this one hides the progress whatever the hide flag
            // says.
            @Override
            public boolean updateProgress(boolean hide) {
                try {
                    toggleProgress(false);
                    return true;
                } catch (IllegalArgumentException e) {
                    return false;
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        analyticsTracker.setScreenName("Sub Plan Detail Screen");
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onBackPressed() {
        // The feedback panel is the only fragment this activity puts on the back stack; when one
        // entry remains, back closes the screen instead of just removing the panel.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void showSuccessDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        builder.setTitle("Success");
        builder.setMessage(message);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int id) {
                        dialog.cancel();
                        // After OK, the flow goes home with the "SUCCESS_SUBSCRIPTION" marker.
                        gotoHomeFromSigningProcess("SUCCESS_SUBSCRIPTION", null);
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Free-plan path: one welcome-subscription call, with the success dialog on a 200 and an error
     * alert otherwise, and no payment step.
     */
    private void createFreeSubscription(CustomerSubscriptionDetail subscriptionDetail) {
        ApiService apiService;
        try {
            apiService = ApiAdapter.getApiService(this);
        } catch (ConnectionOfflineException e) {
            handleOfflineException();
            return;
        }

        Call<CustomerSubscriptionDetail> call = apiService.createWelcomeSubscription(subscriptionDetail);
        toggleProgress(true);
        call.enqueue(new BaseApiCallback(this) {
            @Override
            public void onSuccess(Object result) {
                handleWelcomeResponse((CustomerSubscriptionDetail) result);
            }

            public void handleWelcomeResponse(CustomerSubscriptionDetail subscriptionDetail) {
                if (subscriptionDetail != null && subscriptionDetail.getResponseCode() == 200) {
                    toggleProgress(false);
                    String message = String.format(getString(R.string.subscribed_success), plan.getPlanName());
                    showSuccessDialog(message);
                } else {
                    toggleProgress(false);
                    String errorMessage = "Unknown Error";
                    if (subscriptionDetail.getError() != null) {
                        errorMessage = subscriptionDetail.getError().getMessage();
                    }
                    showAlertDialog(getString(R.string.error), errorMessage, false);
                }

            }


            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                System.out.println(call.toString());
            }

            @Override
            public boolean updateProgress(boolean hide) {
                try {
                    if (hide) {
                        toggleProgress(false);
                    }
                    return true;
                } catch (IllegalArgumentException e) {
                    return false;
                }
            }
        });
    }

    /**
     * Loads the coupons this customer may use on the plan and whether the plan can be bought
     * again. Offline it returns at once and the list stays empty.
     */
    private void loadUserDiscounts(String customerId, String planId) {
        ApiService apiService;
        try {
            apiService = ApiAdapter.getApiService(getCurrentActivity());
        } catch (ConnectionOfflineException e) {
            return;
        }
        toggleProgress(true);
        Call<CheckDiscount> call = apiService.getUserDiscounts(customerId, planId);
        call.enqueue(new retrofit2.Callback<CheckDiscount>() {
            @Override
            public void onResponse(Call<CheckDiscount> call, Response<CheckDiscount> response) {
                toggleProgress(false);
                if (response.body() != null) {
                    CheckDiscount details = response.body();
                    discountList = details.getDiscountsList();
                    // A missing list hides the "available discounts" label; an empty but present
                    // list still gets an adapter.
                    if (discountList != null) {
                        discountsAdapter = new DiscountsAdapter(discountList, getCurrentActivity());
                        discountsRecycler.setAdapter(discountsAdapter);
                        discountsRecycler.setLayoutManager(new LinearLayoutManager(getCurrentActivity(), LinearLayoutManager.VERTICAL, false));
                    } else {
                        availableDiscountText.setVisibility(View.GONE);
                    }
                    // The button stays active unless the server returns detail with renewal
                    // disabled, which marks the plan as already subscribed.
                    if (details.getDetail() == null) {
                        subscribeButton.setText("SUBSCRIBE");
                    } else if (details.getDetail().isRenewEnabled()) {
                        subscribeButton.setText("SUBSCRIBE");
                    } else {
                        subscribeButton.setText("SUBSCRIBED");
                        subscribeButton.setClickable(false);
                        subscribeButton.setEnabled(false);
                    }

                }
            }

            @Override
            public void onFailure(Call<CheckDiscount> call, Throwable t) {
                toggleProgress(false);
                availableDiscountText.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void discountClick(Discount discount) {
        // Choosing a coupon, first or another, forces a new subscription, so the server gets the
        // new code.
        subscriptionCreated = false;
        // The amount comes from the list entry; the server only sees the code when subscribe
        // builds a new subscription with it.
        discountAmount = discount.getDiscountedAmount();
        discountApplied = true;
        // Set before the label, since the text watcher resets the label to APPLY when the text
        // changes.
        promoCodeInput.setText(discount.getDiscountCode());
        promoCodeInput.setEnabled(false);
        applyButton.setText("REMOVE");
        promoMessageText.setVisibility(View.VISIBLE);
        promoMessageText.setText(String.format(getString(R.string.promo_apply_success), discount.getDiscountedAmount()));
        // Offers the full wallet as available; refreshPriceSummary still applies nothing unless
        // the wallet checkbox is checked.
        refreshPriceSummary(walletMoney, walletMoney, discount.getDiscountedAmount());
    }

    @Override
    public void hideFeedback() {
        // Only hides the container; the fragment and its back-stack entry stay in place.
        feedbackHolder.setVisibility(View.GONE);
    }
}

/*
 * Lets a signed-in customer pick a drink at one restaurant, enter a table number and claim a
 * coupon for it from the server. onCreate reads the restaurant from the launching Intent and
 * starts an async fetch of its drinks by category. Checking a drink (or pressing the claim button)
 * maps the drink to one of the customer's plans; it then opens either a subscribe dialog or a
 * bottom popup. Confirming the popup runs claimDrink, generateCoupon and handleCoupon, ending on
 * the success screen or an error dialog. Claiming also waits for a live location fix, obtained
 * through Play Services checks, the location permission, GPS and LiveLocation; request code 101 is
 * shared by the permission request and the location-settings screen.
 */
package com.calvonor.customer.Activity;

import android.Manifest;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.calvonor.customer.ApiService.ApiAdapter;
import com.calvonor.customer.ApiService.ApiService;
import com.calvonor.customer.ApiService.BaseApiCallback;
import com.calvonor.customer.Application.AnalyticsApplication;
import com.calvonor.customer.Interfaces.ConnectionOfflineException;
import com.calvonor.customer.Models.DrinksResponse;
import com.calvonor.customer.Models.representations.CustomerSubscriptionDetail;
import com.calvonor.customer.Models.representations.Drink.Drink;
import com.calvonor.customer.Models.representations.Restaurant.Restaurant;
import com.calvonor.customer.Models.representations.coupon.Coupon;
import com.calvonor.customer.Models.representations.coupon.CouponRequest;
import com.calvonor.customer.Models.representations.customer.CustomerDetail;
import com.calvonor.customer.Presenter.LiveLocation;
import com.calvonor.customer.R;
import com.calvonor.customer.constants.FoomConstants;
import com.calvonor.customer.handlers.SessionHandler;
import com.calvonor.customer.utils.ConnectionUtil;
import com.calvonor.customer.utils.Utilities;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class DrinkSelectionActivity extends BackButtonActivity {

    /**
     * View id of the checked radio button. populateDrinks sets it to the drink's id, so it is sent
     * as the drink id in the coupon request; 0, the initial value, is read as "no drink chosen".
     */
    private int selectedDrinkId = 0;
    private RadioGroup drinksGroup;
    private Button claimButton;
    private Restaurant restaurant;

    private TextView drinksCount;

    /**
     * Built fresh by claimDrink for each claim attempt and passed to generateCoupon.
     */
    private CouponRequest couponRequest;

    /**
     * Set to true only in handleLocation, after a live fix arrives. The popup's confirm button
     * will not claim until then, even when shouldFetchLocation loaded a saved location.
     */
    private boolean locationObtained = false;
    /**
     * Starts as the saved coordinates loaded by shouldFetchLocation, or 0,0 when a refresh is due.
     * Each live fix replaces it, and claimDrink reads its latitude and longitude.
     */
    private Location location;
    private RelativeLayout locationLayout;
    private TextView locationMessage;
    /**
     * The LiveLocation being observed now; startLocationUpdates replaces it and
     * stopLocationObserving detaches from it.
     */
    private LiveLocation liveLocation;

    private CustomerDetail customerDetail;
    private CustomerSubscriptionDetail selectedSubscription;
    /**
     * The customer's plans, taken from the drinks response. findSubscriptionByGroup searches this
     * list, so it has to be set by handleDrinksResponse before any drink can be looked up.
     */
    private List<CustomerSubscriptionDetail> subscriptionDetails;
    private String selectedDrinkName;
    private Tracker tracker;

    @Override
    protected int getMainLayout() {
        return R.layout.drink_selection_layout;
    }

    @Override
    protected String getActionBarTitle() {
        return "Choose Drink";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Used by onResume to report a screen view.
        tracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();

        drinksGroup = (RadioGroup) findViewById(R.id.drinks_group);
        claimButton = (Button) findViewById(R.id.claim_drink_id);
        drinksCount = (TextView) findViewById(R.id.drinks_count);

        if (getIntent() != null) {
            // The restaurant arrives as JSON in the "drinkRestObj" extra and is parsed with Gson.
            String restaurantJson = getIntent().getExtras().getString("drinkRestObj");
            restaurant = new Gson().fromJson(restaurantJson, Restaurant.class);
            drinksCount.setText(String.valueOf(restaurant.getDrinks().size()));
            // The available count overwrites the total set just before: 5 drinks with 3 available
            // shows 3.
            updateDrinkCount(restaurant.getDrinks(), drinksCount);
        }

        locationLayout = (RelativeLayout) findViewById(R.id.location_layout);
        locationMessage = (TextView) locationLayout.findViewById(R.id.tvLocationMessage);
        locationMessage.setText("Confirm your location");
        // Wires the banner's tap targets once; showLocationPrompt and hideLocationPrompt only
        // toggle its visibility.
        setupLocationViews();

        if (restaurant != null) {
            // Asynchronous; the radio list and subscriptionDetails are filled when the response
            // arrives.
            fetchDrinks(restaurant.getInternalID());
        }

        // A live location is requested at start only when no saved location exists or the saved
        // one is stale. Otherwise the request waits until the popup's confirm button finds
        // locationObtained false.
        if (shouldFetchLocation()) {
            checkPlayServices();
        }

        // Every check opens the plan popup or the subscribe dialog immediately. The claim button
        // below repeats the same lookup for a drink that is already checked.
        drinksGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // find which radio button is selected
                selectedDrinkId = group.getCheckedRadioButtonId();
                View radioButton = group.findViewById(checkedId);
                selectedDrinkName = ((RadioButton) radioButton).getText().toString();
                // The plan group comes only from the drink name; see findPlanForDrink.
                selectedSubscription = findPlanForDrink(selectedDrinkName);
                if (selectedSubscription == null) {
                    showSubscribeDialog(getResources().getString(R.string.subscribe), getResources().getString(R.string.invalid_plan));
                } else {
                    showDrinkPopup(selectedDrinkName, selectedSubscription);
                }
            }
        });

        // Filled from the session here and read by onActivityResult after phone authentication,
        // which adds the contact number.
        customerDetail = new CustomerDetail();
        customerDetail.setGender(SessionHandler.getInstance(getCurrentActivity()).getGender());
        try {
            // Integer.valueOf throws on a null or non-numeric age, so the age falls back to
            // FoomConstants.MINIMUM_AGE.
            customerDetail.setAgeRange(Integer.valueOf(SessionHandler.getInstance(getCurrentActivity()).getAge()));
        } catch (Exception e) {
            customerDetail.setAgeRange(FoomConstants.MINIMUM_AGE);
        }
        customerDetail.setName(SessionHandler.getInstance(getCurrentActivity()).getName());
        customerDetail.setEmailId(SessionHandler.getInstance(getCurrentActivity()).getEmail());

        claimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 means no radio button has been checked yet.
                if (selectedDrinkId == 0) {
                    Toast.makeText(getApplicationContext(), "Please select drink", Toast.LENGTH_SHORT).show();
                } else {
                    selectedSubscription = findPlanForDrink(selectedDrinkName);
                    if (selectedSubscription == null) {
                        showSubscribeDialog(getResources().getString(R.string.subscribe), getResources().getString(R.string.invalid_plan));
                    } else {
                        showDrinkPopup(selectedDrinkName, selectedSubscription);
                    }
                }
            }
        });
    }

    /**
     * Counts only drinks whose isAvailable is true and writes that number into the given view.
     */
    private void updateDrinkCount(List<Drink> list, TextView drinks_count) {
        int countDrinks = 0;
        for (Drink drink : list) {
            if (drink.isAvailable()) {
                countDrinks++;
            }
        }
        drinks_count.setText(String.valueOf(countDrinks));
    }

    private void openSubscriptionPlans() {
        startActivity(new Intent(this, SubscriptionPlansActivity.class));
    }

    /**
     * Gets the API service first; when offline, handleOfflineException runs and no request is
     * sent. The session's contact number is sent, or the literal string "null" when there is none.
     */
    private void fetchDrinks(String id) {
        ApiService apiService = null;
        try {
            apiService = ApiAdapter.getApiService(this);
        } catch (ConnectionOfflineException e) {
            handleOfflineException();
            return;
        }
        Call<DrinksResponse> call = apiService.getDrinksV2(id, SessionHandler.getInstance(this).getContactNo() != null ? SessionHandler.getInstance(this).getContactNo() : "null");

        // Progress is shown before enqueueing; the callback's updateProgress hides it again.
        toggleProgress(true, "Fetching drinks");

        call.enqueue(new BaseApiCallback<DrinksResponse>(this) {

            @Override
            public void onSuccess(DrinksResponse response) {
                handleDrinksResponse(response);
            }

            @Override
            public boolean updateProgress(boolean success) {
                // Returns true when hiding the progress worked. If toggleProgress throws
                // IllegalArgumentException, the exception is swallowed and false is returned.
                try {
                    toggleProgress(false);
                    return true;
                } catch (IllegalArgumentException e) {
                }
                return false;

            }
        });
    }

    /**
     * Only a non-empty category map fills the list and stores the plans. A missing or empty map
     * shows a toast and leaves subscriptionDetails unset.
     */
    public void handleDrinksResponse(DrinksResponse response) {
        if (response.getCategoryDrinksMap() != null && response.getCategoryDrinksMap().size() > 0) {
            populateDrinks(response.getCategoryDrinksMap());
            subscriptionDetails = response.getCustomerSubscriptionDetail();
        } else {
            Toast.makeText(getCurrentActivity(), "Sorry! no drinks available at this time", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * For each category key, adds a header TextView and then one RadioButton per drink, all into
     * the same RadioGroup; only the RadioButtons can be checked. The two LayoutParams objects are
     * shared by every header and every button, and their margins are in pixels.
     */
    private void populateDrinks(Map<String, List<Drink>> map) {
        LinearLayout.LayoutParams topMargin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        topMargin.setMargins(10, 70, 10, 70);

        LinearLayout.LayoutParams drinkMargin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        drinkMargin.setMargins(25, 10, 25, 35);
        for (String name : map.keySet()) {
            TextView textView = new TextView(this);
            textView.setText(name);
            textView.setTextSize(16);
            textView.setPadding(0, 40, 0, 0);
            textView.setLayoutParams(topMargin);
            drinksGroup.addView(textView);
            List<Drink> drinkList = map.get(name);
            for (Drink drink : drinkList) {
                RadioButton radioButton = new RadioButton(this);
                radioButton.setTextSize(18);
                // Using the drink id as the view id is what lets the selection listener recover
                // the drink id through getCheckedRadioButtonId.
                radioButton.setId(drink.getId());
                radioButton.setText(drink.getName());
                // The first Utilities check that matches decides the right-hand icon; a name
                // matching neither gets no icon.
                if (Utilities.chekIfUnlimited(drink.getName())) {
                    radioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_unlimited, 0);
                    radioButton.setCompoundDrawablePadding(10);
                } else {
                    if (Utilities.checkKingfisherDrink(drink.getName())) {
                        radioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_kf, 0);
                        radioButton.setCompoundDrawablePadding(10);
                    }
                }

                radioButton.setLayoutParams(drinkMargin);
                drinksGroup.addView(radioButton);
            }
        }
    }

    /**
     * Same pattern as fetchDrinks: offline aborts before any request, and progress is shown until
     * updateProgress hides it.
     */
    private void generateCoupon(CouponRequest couponRequest) {
        ApiService apiService = null;
        try {
            apiService = ApiAdapter.getApiService(this);
        } catch (ConnectionOfflineException e) {
            handleOfflineException();
            return;
        }
        Call<Coupon> call = apiService.generateCouponV2(couponRequest);
        toggleProgress(true, "Fetching Coupon Code");
        call.enqueue(new BaseApiCallback<Coupon>(this) {
            @Override
            public void onSuccess(Coupon response) {
                handleCoupon(response);

            }

            @Override
            public boolean updateProgress(boolean success) {
                try {
                    toggleProgress(false);
                    return true;
                } catch (IllegalArgumentException e) {
                }
                return false;

            }

            // Both failure overrides only delegate to BaseApiCallback.
            @Override
            public void onFailure(Call<Coupon> call, Throwable t) {
                super.onFailure(call, t);
            }

            @Override
            public void onFailure(int code, String statusMessage) {
                super.onFailure(code, statusMessage);
            }
        });
    }

    /**
     * Handle response of coupon generation
     *
     * @param coupon the generated coupon
     */
    public void handleCoupon(Coupon coupon) {
        // A non-null internal id means the server issued the coupon.
        if (coupon.getInternalID() != null) {
            openSuccessfulClaim(coupon);
        } else {
            // The message is taken from reasonText, then from the error's message, then falls back
            // to "Unknown Error". For example, an empty reasonText with a null error gives
            // "Unknown Error".
            String errMsg = coupon.getReasonText();
            if (TextUtils.isEmpty(errMsg)) {
                if (coupon.getError() != null) {
                    errMsg = coupon.getError().getMessage();
                } else {
                    errMsg = "Unknown Error";
                }
            }
            // A message equal, ignoring case, to the server_nosubscription string offers the
            // Subscribe Now dialog instead of a plain error.
            if (errMsg != null && errMsg.equalsIgnoreCase(getString(R.string.server_nosubscription))) {
                showSubscribeDialog("Alert", errMsg);
            } else {
                showAlertDialog(getString(R.string.error), errMsg, false);
            }
        }
    }

    private void openSuccessfulClaim(Coupon coupon) {
        Intent returnIntent = new Intent(this, SuccessfulClaim.class);
        // The whole coupon goes to SuccessfulClaim as JSON in "coupon_object"; this activity is
        // not finished and stays on the back stack.
        String coupon_string = new Gson().toJson(coupon);
        returnIntent.putExtra("coupon_object", coupon_string);
        startActivity(returnIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides any progress left showing when the user comes back, for example from
        // SuccessfulClaim.
        toggleProgress(false);
        tracker.setScreenName("Drink Selection Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    private void claimDrink(String table_no, String sub_id) {

        // There are three outcomes: a logged-in user with a location gets a coupon request; a
        // logged-in user without a location gets an error; a user who is not logged in is sent
        // toward login or sign-up.
        if (SessionHandler.getInstance(this).isLoggedIn()) {
            if (this.location != null) {
                    // The request bundles the session email, the restaurant id, the checked drink
                    // id, the current coordinates, the table text and the plan's subscription id.
                    couponRequest = new CouponRequest();
                    couponRequest.setCustomerEmail(SessionHandler.getInstance(this).getEmail());
                    couponRequest.setRestaurantID(restaurant.getInternalID());
                    couponRequest.setDrinkID(selectedDrinkId);
                    couponRequest.setLatitude(this.location.getLatitude());
                    couponRequest.setLongitude(this.location.getLongitude());
                    couponRequest.setTableNo(table_no);
                    couponRequest.setSubscriptionID(sub_id);
                    generateCoupon(couponRequest);
            } else {
                showAlertDialog(getString(R.string.error), "Unable to confirm that you're at the restaurant :(", false);
            }
        } else if (AccessToken.getCurrentAccessToken() != null) {
            // A Facebook token without a session login means an incomplete profile. The 2 passed
            // here matches the sign-up branch of onPositiveButtonClicked.
            showAlertDialog("Alert", getString(R.string.signup_incompleteprofile), 2, null, 0, true);
        } else {
            // The 0 passed here matches the login-screen branch of onPositiveButtonClicked.
            showAlertDialog("Alert", getString(R.string.signup_nologin), 0, null, 0, true);
        }
    }

    //PhoneAuth
    private void openPhoneAuth(String mbNo) {
        // The result comes back to onActivityResult under SIGN_IN_REQUEST_CODE, where the returned
        // number is checked and normalised.
        Intent intent = new Intent(this, PhoneAuthActivity.class);
        intent.putExtra("phone_number", mbNo);
        startActivityForResult(intent, SignUpActivity.SIGN_IN_REQUEST_CODE);
    }

    private void showSubscribeDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        // Not cancelable, so only the two buttons close it; Subscribe Now opens
        // SubscriptionPlansActivity.
        builder.setCancelable(false);
        builder.setPositiveButton("Subscribe Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openSubscriptionPlans();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    protected void onPositiveButtonClicked(int requestCode, @Nullable String message) {
        // Request code 0 opens the login screen, 1 opens phone authentication with an empty
        // number, and 2 opens sign-up prefilled from the session.
        if (requestCode == 0) {
            Intent intent = new Intent(getCurrentActivity(), MainLoginActivity.class);
            // Clearing the task makes the login screen the new root, so Back cannot return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else if (requestCode == 1) {
            openPhoneAuth("");
        } else if (requestCode == 2) {

            // This local CustomerDetail shadows the field. If parsing the age fails, no age is
            // set, unlike the MINIMUM_AGE fallback in onCreate.
            CustomerDetail customerDetail = new CustomerDetail();
            try {
                customerDetail.setAgeRange(Integer.valueOf(SessionHandler.getInstance(getCurrentActivity()).getAge()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            customerDetail.setName(SessionHandler.getInstance(getCurrentActivity()).getName());
            customerDetail.setGender(SessionHandler.getInstance(getCurrentActivity()).getGender());
            customerDetail.setEmailId(SessionHandler.getInstance(getCurrentActivity()).getEmail());
            customerDetail.setImageUrl(SessionHandler.getInstance(getCurrentActivity()).getImg());

            Intent intent = new Intent(getCurrentActivity(), SignUpActivity.class);
            intent.setAction("fb_sign");
            // Sent as JSON in "CDATA" with action "fb_sign"; this activity then finishes.
            intent.putExtra("CDATA", new Gson().toJson(customerDetail));
            startActivity(intent);
            getCurrentActivity().finish();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Runs only on RESULT_OK with customerDetail set. A 10-character number is used as is;
            // a longer one keeps its last 10 characters (a 12-digit string drops its first two); a
            // shorter one does not open user creation.
            case SignUpActivity.SIGN_IN_REQUEST_CODE:

                //for phone authentication
                if (resultCode == RESULT_OK && customerDetail != null) {
                    String phoneNumber = data.getStringExtra("phone_number");
                    if (phoneNumber.length() == 10) {
                        customerDetail.setContactNo(phoneNumber);
                        openUserCreate(customerDetail);
                        break;
                    } else {
                        String mobileNumber = phoneNumber;
                        if (phoneNumber.length() > 10) {
                            mobileNumber = phoneNumber.substring(phoneNumber.length() - 10);
                            customerDetail.setContactNo(mobileNumber);
                            openUserCreate(customerDetail);
                        }
                        break;
                    }
                } else {
                    break;

                }

            // Returned from the location settings screen. Updates start only if GPS is now
            // enabled; otherwise the banner stays as it was.
            case 101:
                if (ConnectionUtil.isGpsEnabled(this)) {
                    hideLocationPrompt();
                    startLocationUpdates();
                }
        }
    }

    private void openUserCreate(CustomerDetail customerDetail) {
        // Clears the task and finishes this activity, so user creation becomes the new root and
        // receives the details as JSON in "cusObject".
        Intent intent = new Intent(this, UserCreateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        String custDetail = new Gson().toJson(customerDetail);
        intent.putExtra("cusObject", custDetail);
        startActivity(intent);
        getCurrentActivity().finish();
    }

    //for PopUp
    private CustomerSubscriptionDetail findPlanForDrink(String drink) {
        // Case-insensitive: "Unlimited Beer" looks up group "unlimited", while any other name,
        // such as "Mojito", looks up "minimum_bill".
        if (drink.toLowerCase().contains("unlimited".toLowerCase())) {
            return findSubscriptionByGroup("unlimited");
        } else {
            return findSubscriptionByGroup("minimum_bill");
        }
    }

    /**
     * Builds the popup fresh on each call. It shows the drink name, the plan name and the bill to
     * expect, and takes the table number; confirming it is the only path that reaches claimDrink.
     */
    private void showDrinkPopup(String selectedDrinkName, final CustomerSubscriptionDetail subscriptionDetail) {

        LayoutInflater inflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);
        View popUp = inflater.inflate(R.layout.drink_popup,
                (ViewGroup) findViewById(R.id.parent));
        // The true flag makes the popup focusable so the table EditText can take input; together
        // with outside touches and the transparent background, tapping outside dismisses it.
        final PopupWindow popupWindow = new PopupWindow(popUp, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources()
                .getColor(android.R.color.transparent)));

        popupWindow.setAnimationStyle(R.style.PopUpAnimation);
        popupWindow.showAtLocation(popUp, Gravity.BOTTOM, 0, 0);

        Button exitButton = (Button) popUp.findViewById(R.id.cancel_button);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        final EditText table_no_text = (EditText) popUp.findViewById(R.id.table_no_text);
        Button confirm_order = (Button) popUp.findViewById(R.id.confirm_order_btn);

        TextView drinkTV = (TextView) popUp.findViewById(R.id.drink_text);
        drinkTV.setText(selectedDrinkName);

        RelativeLayout billLayout = (RelativeLayout) popUp.findViewById(R.id.bill_layout);
        RelativeLayout planInfoLayout = (RelativeLayout) popUp.findViewById(R.id.plan_info_layout);
        View divider = popUp.findViewById(R.id.divider_view);

        if (subscriptionDetail != null) {
            billLayout.setVisibility(View.VISIBLE);
            planInfoLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);

            TextView minimum_bill_text = (TextView) billLayout.findViewById(R.id.min_bill_text);
            TextView min_bill_label = (TextView) billLayout.findViewById(R.id.min_bill_label);
            TextView plan_label = (TextView) planInfoLayout.findViewById(R.id.plan_label);
            TextView plan_name = (TextView) planInfoLayout.findViewById(R.id.tvplan_name);

            // For an unlimited plan the plan's own minimum bill is always shown.
            if (subscriptionDetail.getPlanGroup().toLowerCase().equals("unlimited".toLowerCase())) {
                plan_name.setText(subscriptionDetail.getPlanName());
                minimum_bill_text.setText(getString(R.string.total_money_text, subscriptionDetail.getMinimumBill()));
            } else {
                plan_name.setText(subscriptionDetail.getPlanName());

                // The higher of the restaurant's and the plan's minimum bill is shown. A
                // restaurant at 500.0 with a plan at 300.0 shows 500.0 under the minimum-bill
                // label; a restaurant at 200.0, or none, shows the plan's 300.0.
                Double minimumBillRest = restaurant.getMinimumBill();
                if (minimumBillRest != null && minimumBillRest > subscriptionDetail.getMinimumBill()) {
                    min_bill_label.setText(getString(R.string.minimum_bill_label));
                    minimum_bill_text.setText(getString(R.string.total_money_text, minimumBillRest));
                } else {
                    minimum_bill_text.setText(getString(R.string.total_money_text, subscriptionDetail.getMinimumBill()));
                }
            }

        } else {
            billLayout.setVisibility(View.GONE);
            planInfoLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Keeps the soft keyboard from staying up after the popup closes.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        });

        confirm_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedDrinkId == 0) {
                    Toast.makeText(getApplicationContext(), "Please select drink", Toast.LENGTH_SHORT).show();
                }
                // Without a live fix, nothing is claimed. If GPS is enabled, the location is
                // requested and the user has to tap again once handleLocation has set the flag.
                if (locationObtained) {
                    if (selectedDrinkId != 0 && !table_no_text.getText().toString().trim().isEmpty()) {
                        popupWindow.dismiss();
                        // The table text is passed untrimmed; only the emptiness check trims it.
                        // The popup is dismissed before the claim starts.
                        claimDrink(table_no_text.getText().toString(), subscriptionDetail.getSubscriptionID());
                    } else if (selectedDrinkId == 0) {
                        popupWindow.dismiss();
                        Toast.makeText(getApplicationContext(), "Please select drink", Toast.LENGTH_SHORT).show();
                    } else if (table_no_text.getText().toString().trim().isEmpty()) {
                        // Here the popup stays open so the user can type a table number.
                        Toast.makeText(getApplicationContext(), "Please provide your table number", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (!ConnectionUtil.isGpsEnabled(getCurrentActivity())) {
                        Toast.makeText(getCurrentActivity(), "Enable Location services to confirm your location", Toast.LENGTH_SHORT).show();
                    } else {
                        requestLocation();
                        Toast.makeText(getCurrentActivity(), "Please wait obtaining location", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

    }

    private CustomerSubscriptionDetail findSubscriptionByGroup(String planGroup) {
        // Returns the first plan whose group equals the given string exactly (case-sensitive), or
        // null when none matches.
        for (CustomerSubscriptionDetail detail : subscriptionDetails) {
            if (detail.getPlanGroup().equals(planGroup)) {
                return detail;
            }
        }
        return null;

    }

    /**
     * Each call detaches this activity from the previous LiveLocation, if any, and observes a new
     * one. The observer is tied to this activity's lifecycle.
     */
    private void startLocationUpdates() {
        if (liveLocation != null) stopLocationObserving();
        liveLocation = new LiveLocation(this);
        liveLocation.observe(this, new Observer<Location>() {
            @Override
            public void onChanged(@Nullable Location location) {
                // Each emitted fix goes to handleLocation, which stops observing, so only the
                // first fix is used.
                handleLocation(location);

            }
        });
    }

    /**
     * Stores the fix, detaches from LiveLocation so no further fixes arrive, and only then marks
     * the location as obtained for the popup's confirm button.
     */
    public void handleLocation(@Nullable Location location) {
        this.location = location;
        //does not modifies in the sharedPreferences
        Log.d("Fetched New location", this.location.getLatitude() + "---" + this.location.getLongitude());
        stopLocationObserving();
        locationObtained = true;

    }

    /**
     * Loads the saved coordinates from the "latitude" and "longitude" string preferences and
     * "location_time", with defaults of "0.0" and 0, into the location field. It returns true when
     * a live fix is needed: for example, a missing longitude, or a saved time that
     * Utilities.shouldObtainNewLoc considers old, gives true, while complete recent values give
     * false.
     */
    private boolean shouldFetchLocation() {
        //get saved latitude and longitude
        SharedPreferences shp = PreferenceManager.getDefaultSharedPreferences(this);
        Double latitude = Double.parseDouble(shp.getString("latitude", "0.0"));
        Double longitude = Double.parseDouble(shp.getString("longitude", "0.0"));
        Long timestamp = shp.getLong("location_time", 0L);
        location = new Location("default");
        location.setLatitude(latitude);
        location.setLongitude(longitude);

        //if latitude-longitude and 'location_time' exist, check whether a new location should be obtained;
        // if so, reset the location to default and fetch a new one
        if (latitude != 0.0 && longitude != 0.0 && timestamp != 0L) {
            if (timestamp != 0L && Utilities.shouldObtainNewLoc(timestamp)) {
                // The stale coordinates are zeroed so they are not kept as the current location.
                location.setLatitude(0D);
                location.setLongitude(0D);
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }

    }

    private void checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        // Play Services must be available before a location is requested. A resolvable problem
        // shows Google's error dialog, and the fallback alert appears if that dialog cannot be
        // shown.
        if (resultCode == ConnectionResult.SUCCESS) {
            requestLocation();
        } else if (googleApiAvailability.isUserResolvableError(resultCode)) {
            if (!googleApiAvailability.showErrorDialogFragment(getCurrentActivity(), resultCode, 9000)) {
                showAlertDialog(getString(R.string.error), "Unable to find Google Play Services", true);
            }
        } else {
            showAlertDialog(getString(R.string.error), "Unable to find Google Play Services", true);
        }
    }

    /**
     * With permission and GPS on, the banner is hidden and updates start. With GPS off, only the
     * banner is shown. Without permission, the request goes out with code 101 and continues in
     * onRequestPermissionsResult.
     */
    private void requestLocation() {

        if (getCurrentActivity().hasPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (!ConnectionUtil.isGpsEnabled(this)) {
                showLocationPrompt();
            } else {
                hideLocationPrompt();
                startLocationUpdates();
            }
        } else {
            getCurrentActivity().handlePermission(Manifest.permission.ACCESS_FINE_LOCATION, "Access to your location is required to find the restaurants near you!", 101);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                // Only the first permission entry is checked. Updates start on a grant without
                // checking GPS, unlike requestLocation.
                if (grantResults.length > 0 && permissions.length > 0 && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates();
                }
        }
    }

    private void stopLocationObserving() {
        // Removes every observer this activity holds on the current LiveLocation; liveLocation has
        // to be set before this is called.
        liveLocation.removeObservers(this);
    }

    private void showLocationPrompt() {
        locationLayout.setVisibility(View.VISIBLE);
    }

    private void hideLocationPrompt() {
        locationLayout.setVisibility(View.GONE);
    }

    private void setupLocationViews() {
        // The message and the button both open the location settings screen, and the close icon
        // only hides the banner.
        locationLayout.findViewById(R.id.tvLocationMessage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //open settings for location or GPS
                openLocationSettings();
            }
        });
        locationLayout.findViewById(R.id.tvLocationButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //open settings for location or GPS
                openLocationSettings();
            }
        });
        locationLayout.findViewById(R.id.closeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLocationPrompt();
            }
        });
    }

    private void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Uses 101, the same code as the permission request; onActivityResult handles it by
        // re-checking GPS.
        startActivityForResult(intent, 101);
    }

}

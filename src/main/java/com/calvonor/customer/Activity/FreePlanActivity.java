/*
 * Shows one subscription plan that arrives as JSON in the "free_plan_obj" extra. onCreate decodes
 * it with Gson into plan, and every click handler later reads that field. A visitor without a
 * session gets a SUBSCRIBE button that only explains why sign-in is needed. The alert codes it
 * passes to showAlertDialog return through onPositiveButtonClicked: 0 opens the login screen and 2
 * opens a prefilled sign-up. A feedback panel is added to feedback_holder while a preference flag
 * keyed by the plan's internal ID is unset. The fragment collapses the holder again through
 * hideFeedback.
 */
package com.calvonor.customer.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.calvonor.customer.Application.AnalyticsApplication;
import com.calvonor.customer.Fragments.FeedbackFragment;
import com.calvonor.customer.Models.representations.SubscriptionPlan.SubscriptionPlan;
import com.calvonor.customer.Models.representations.customer.CustomerDetail;
import com.calvonor.customer.R;
import com.calvonor.customer.handlers.SessionHandler;
import com.calvonor.customer.utils.Utilities;
import com.google.gson.Gson;

public class FreePlanActivity extends BackButtonActivity implements FeedbackFragment.FeedbackUI {

    private TextView planNameText, drinksPerDayText, minimumBillText;
    private FrameLayout feedbackHolder;
    private SharedPreferences prefs;
    private ImageView planConditionImage;
    private TextView planDetailText,termsText;
    /**
     * Set once in onCreate; the terms, chat, analytics and feedback code all read it, so it must
     * be assigned before any of them run.
     */
    SubscriptionPlan plan;

    private LinearLayout chatLayout;

    @Override
    protected int getMainLayout() {
        return R.layout.activity_free_plan;
    }

    @Override
    protected String getActionBarTitle() {
        return "Subscription Plan";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        planNameText = findViewById(R.id.plan_name);
        drinksPerDayText = findViewById(R.id.drinks_per_day);
        minimumBillText = findViewById(R.id.minimum_bill);
        feedbackHolder = findViewById(R.id.feedback_holder);
        prefs = PreferenceManager.getDefaultSharedPreferences(getCurrentActivity());
        planConditionImage = findViewById(R.id.planConditionIv);
        planDetailText = findViewById(R.id.plan_detail_tv);

        if (getIntent() != null) {
            String planString = getIntent().getStringExtra("free_plan_obj");
            // Gson builds the plan from the extra's JSON, and every label below is filled from
            // that one object.
            plan = new Gson().fromJson(planString, SubscriptionPlan.class);
            planNameText.setText(plan.getPlanName());
            drinksPerDayText.setText(String.valueOf(plan.getDrinksPerDay()));
            minimumBillText.setText(getString(R.string.total_money_text, plan.getMinimumBill()));
            planDetailText.setText(plan.getPlanInformation());

            chatLayout = findViewById(R.id.layoutChat);
            termsText = findViewById(R.id.tvTerms);
            // The span on the terms text and the link opened by the condition image are both
            // chosen by the plan's group, so the two always point at the same terms.
            Utilities.setSpanOnText(termsText, FreePlanActivity.this, plan.getPlanGroup());
            Button subcribedButton = (Button) findViewById(R.id.subscribed_btn);
            // Only a visitor without an app session gets a working button; a signed-in customer
            // sees it greyed out and not clickable.
            if (!SessionHandler.getInstance(this).isLoggedIn()) {
                subcribedButton.setText("SUBSCRIBE");
                subcribedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A Facebook token without an app session gets the incomplete-profile
                        // message with code 2, which onPositiveButtonClicked turns into a
                        // prefilled sign-up; with no token, code 0 leads to the login screen
                        // instead.
                        if (AccessToken.getCurrentAccessToken() != null){
                            showAlertDialog("Alert", getString(R.string.signup_incompleteprofile), 2, null, 0, true);
                        }else {
                            showAlertDialog("Alert", getString(R.string.signup_nologin), 0, null, 0, true);
                        }

                    }
                });
            } else {
                subcribedButton.setBackgroundColor(Color.GRAY);
                subcribedButton.setClickable(false);
            }

            // The key joins the internal ID with "_fbPoll", so ID "P7" gives "P7_fbPoll"; while
            // that key is false or absent, the panel is offered every time the screen opens.
            String featureToSave = plan.getInternalID() + "_fbPoll";
            if (!prefs.getBoolean(featureToSave, false)) {
                showFeedbackFragment();
            }
            planConditionImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The event name carries the plan ID, e.g. "PLANS_TC_P7", so terms taps are
                    // counted per plan.
                    AnalyticsApplication.mFirebaseAnalytics.logEvent( "PLANS_TC_" + plan.getInternalID(),null);
                    Utilities.openTermsLink(getCurrentActivity(),plan.getPlanGroup());
                }
            });

            chatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utilities.startChatPlans(getCurrentActivity(),plan.getPlanName());
                }
            });
        }
    }

    @Override
    protected void onPositiveButtonClicked(int code, @Nullable String TAG) {
        // NEW_TASK together with CLEAR_TASK empties the current task, so login becomes the only
        // screen and back cannot return here.
        if(code == 0){
            Intent intent = new Intent(getCurrentActivity(), MainLoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }else if(code == 2){
            // Code 2 rebuilds the profile from the session so that sign-up opens with the values
            // already held.
            CustomerDetail customerDetail = new CustomerDetail();
            try {
                // Age is kept as text, so a value that does not parse as an integer throws; the
                // catch leaves the age range unset while the remaining fields are still copied.
                customerDetail.setAgeRange(Integer.valueOf(SessionHandler.getInstance(getCurrentActivity()).getAge()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            customerDetail.setName(SessionHandler.getInstance(getCurrentActivity()).getName());
            customerDetail.setGender(SessionHandler.getInstance(getCurrentActivity()).getGender());
            customerDetail.setEmailId(SessionHandler.getInstance(getCurrentActivity()).getEmail());
            customerDetail.setImageUrl(SessionHandler.getInstance(getCurrentActivity()).getImg());

            Intent intent = new Intent(getCurrentActivity(), SignUpActivity.class);
            // The "fb_sign" action and the "CDATA" JSON extra match what MainLoginActivity sends
            // for Facebook sign-up; this screen then finishes, so back does not return to it.
            intent.setAction("fb_sign");
            intent.putExtra("CDATA", new Gson().toJson(customerDetail));
            startActivity(intent);
            getCurrentActivity().finish();
        }
    }

    private void showFeedbackFragment() {
        Bundle params = new Bundle();
        params.putString("subscriptionPlan", plan.getInternalID());
        // The holder is made visible before the restore check, so a fragment restored after
        // recreation is shown as well.
        feedbackHolder.setVisibility(View.VISIBLE);
        FeedbackFragment feedbackFragment = FeedbackFragment.newInstance(params);
        FragmentManager fm = getSupportFragmentManager();
        // A recreated activity already holds the restored panel.
        if (fm.findFragmentById(R.id.feedback_holder) != null) return;
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        // The panel goes on the back stack, which is why onBackPressed treats a count of 1
        // specially.
        ft.add(R.id.feedback_holder, feedbackFragment).addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // With only the feedback entry stacked, back closes the screen at once instead of first
        // popping the panel; with 0 entries the default handling runs.
        if(fm.getBackStackEntryCount() == 1){
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void hideFeedback() {
        // Only the holder is hidden; the fragment itself is not removed, so its back stack entry
        // still counts in onBackPressed.
        feedbackHolder.setVisibility(View.GONE);
    }
}

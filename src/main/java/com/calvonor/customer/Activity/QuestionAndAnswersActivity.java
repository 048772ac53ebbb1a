/*
 * Shows a list of FAQ questions that expand and collapse like an accordion, so that at most one
 * answer is open at a time. onCreate looks up thirteen question TextViews and thirteen answer
 * layouts, then gives each question a click listener that passes a fixed string key to
 * toggleAnswer. toggleAnswer picks the pair for that key and either closes it or calls
 * hideAllAnswers before opening it. One boolean flag per pair records whether it is open, and
 * these flags are the only state that toggleAnswer and hideAllAnswers share. onResume reports a
 * screen view to Google Analytics through the tracker taken from the application object in
 * onCreate.
 */
package com.calvonor.customer.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvonor.customer.Application.AnalyticsApplication;
import com.calvonor.customer.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Each question is tied to its answer by four separate things: a key string in onCreate, a case in
 * toggleAnswer, a block of lines in hideAllAnswers, and a flag, TextView and LinearLayout field.
 * Adding or removing a question means editing all of them together, or that answer can stay open
 * when another one opens.
 */
public class QuestionAndAnswersActivity extends BackButtonActivity {

    /**
     * Layout resource that this screen hands to its base class through this hook.
     */
    @Override
    protected int getMainLayout() {
        return R.layout.question_answers;
    }


    /**
     * The title comes from a string resource, so it follows the device locale.
     */
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.faq);
    }

    //Variables of this class
    private boolean whatIsLdExpanded, hwParticipateExpanded, ifWinnerExpanded,
            isLdRealExpanded, productAuthenticExpanded, disclaimerExpanded, contactUsExpanded,
    eligibleExpanded, transferExpanded, ageCriteriaExpanded, exchangeExpanded, mistakeCpnExpanded, myBarExpanded;
    /**
     * Set in onCreate, which the lifecycle always runs before onResume, so it is non-null when a
     * screen view is sent.
     */
    private Tracker tracker;

    /**
     * Each question TextView pairs with the answer LinearLayout at the same position in the next
     * declaration and with the expanded flag at the same position above. The fields are assigned
     * in onCreate and then only read.
     */
    private TextView whatIsLdQuestion, hwParticipateQuestion, ifWinnerQuestion,
            isLdRealQuestion, productAuthenticQuestion, disclaimerQuestion, contactUsQuestion,
            eligibleQuestion, transferQuestion, ageCriteriaQuestion, exchangeQuestion, mistakeCpnQuestion, myBarQuestion;
    private LinearLayout whatIsLdAnswer, hwParticipateAnswer, ifWinnerAnswer,
            isLdRealAnswer, productAuthenticAnswer, disclaimerAnswer, contactUsAnswer,
    eligibleAnswer, transferAnswer, ageCriteriaAnswer, exchangeAnswer, mistakeCpnAnswer, myBarAnswer;



    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The findViewById lookups below need the content view to be in place once this returns,
        // and nothing in this class calls setContentView.
        super.onCreate(savedInstanceState);

        //Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // Only the reference is kept here; nothing is sent until onResume.
        tracker = application.getDefaultTracker();

        /*-----------Bind views from XML-----------*/
        whatIsLdQuestion = (TextView) findViewById(R.id.qsn_what_is_LD);
        // Each cast assumes the id names a TextView in the layout. A missing id returns null and
        // the setOnClickListener call below would then throw.
        hwParticipateQuestion = (TextView) findViewById(R.id.qsn_hw_participate);
        ifWinnerQuestion = (TextView) findViewById(R.id.qsn_if_winner);
        isLdRealQuestion = (TextView) findViewById(R.id.qsn_is_LD_real);
        productAuthenticQuestion = (TextView) findViewById(R.id.qsn_product_authentic);
        disclaimerQuestion = (TextView) findViewById(R.id.qsn_disclaimer);
        contactUsQuestion = (TextView) findViewById(R.id.qsn_contact_us);
        eligibleQuestion = (TextView) findViewById(R.id.qsn_eligible);
        transferQuestion = (TextView) findViewById(R.id.qsn_transfer);
        ageCriteriaQuestion = (TextView) findViewById(R.id.qsn_age_criteria);
        exchangeQuestion = (TextView) findViewById(R.id.qsn_exchange);
        mistakeCpnQuestion = (TextView) findViewById(R.id.qsn_mistake_cpn);
        myBarQuestion = (TextView) findViewById(R.id.qsn_my_bar);

        // The answer ids below mix names with and without a _layout suffix. Each must still
        // resolve to a LinearLayout for the cast to hold.
        whatIsLdAnswer = (LinearLayout) findViewById(R.id.ans_what_is_LD_layout);
        hwParticipateAnswer = (LinearLayout) findViewById(R.id.ans_hw_participate_layout);
        ifWinnerAnswer = (LinearLayout) findViewById(R.id.ans_if_winner_layout);
        isLdRealAnswer = (LinearLayout) findViewById(R.id.ans_is_LD_real_layout);
        productAuthenticAnswer = (LinearLayout) findViewById(R.id.ans_product_authentic_layout);
        disclaimerAnswer = (LinearLayout) findViewById(R.id.ans_disclaimer_layout);
        contactUsAnswer = (LinearLayout) findViewById(R.id.ans_contact_us_layout);
        eligibleAnswer = (LinearLayout) findViewById(R.id.ans_eligible);
        transferAnswer = (LinearLayout) findViewById(R.id.ans_transfer);
        ageCriteriaAnswer = (LinearLayout) findViewById(R.id.ans_age_criteria);
        exchangeAnswer = (LinearLayout) findViewById(R.id.ans_exchange);
        mistakeCpnAnswer = (LinearLayout) findViewById(R.id.ans_mistake_cpn);
        myBarAnswer = (LinearLayout) findViewById(R.id.ans_my_bar);


        /*-----------Set onClick listeners on the TextView questions-----------*/
        whatIsLdQuestion.setOnClickListener(new View.OnClickListener() {
            // Each listener sends a key that must exactly match a case label in toggleAnswer. The
            // switch compares whole strings, so a misspelled key makes the tap do nothing.
            @Override
            public void onClick(View v) {
                toggleAnswer("W_LD");
            }
        });

        hwParticipateQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAnswer("participate");
            }
        });

        ifWinnerQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAnswer("winner");
            }
        });

        isLdRealQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAnswer("LD_real");
            }
        });

        productAuthenticQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAnswer("authentic");
            }
        });

        disclaimerQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAnswer("disclaimer");
            }
        });

        contactUsQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAnswer("contact_us");
            }
        });

        eligibleQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAnswer("eligible");
            }
        });

        transferQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAnswer("transfer");
            }
        });

        ageCriteriaQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAnswer("age_criteria");
            }
        });

        exchangeQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAnswer("exchange");
            }
        });

        mistakeCpnQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAnswer("mistake_cpn");
            }
        });

        myBarQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAnswer("my_bar");
            }
        });
    }

    //Setting on click of home button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar home button is handled here. Every other menu item goes to the
        // superclass, and its return value is passed on unchanged.
        boolean back;

        switch(item.getItemId()){

            case android.R.id.home:
                // Goes through the overridden onBackPressed, so the home button and the system
                // back key both end in finish.
                onBackPressed();
                back = true;
                break;

            default:
                back = super.onOptionsItemSelected(item);
        }

        return back;
    }

    /*Function to toggle the linear layout visibility of the answer and change the color of the question text*/
    private void toggleAnswer(String question){
        // The switch compares strings by equals. A key with no matching case leaves every flag and
        // view unchanged. Each case follows the same pattern: if the answer is closed, close
        // everything, then mark it open, give its question the open colour and make its answer
        // VISIBLE; if it is open, close only that pair. Example: with "eligible" open, a tap on
        // transfer finds transferExpanded false, so hideAllAnswers clears the eligible flag and
        // view and transfer opens. A second tap on transfer finds its flag true and closes it,
        // leaving nothing open.
        switch (question){
            case "W_LD":
                // The flags start false by Java default, so the first tap on any question always
                // takes this opening branch.
                if (!whatIsLdExpanded){
                    // This must run before the flag is set to true, because hideAllAnswers clears
                    // every flag, including the one for the section being opened.
                    hideAllAnswers();
                    whatIsLdExpanded = true;
                    whatIsLdQuestion.setTextColor(Color.parseColor("#e0a50d"));
                    whatIsLdAnswer.setVisibility(View.VISIBLE);
                }
                else {
                    // Closing skips hideAllAnswers because the accordion rule means no other
                    // answer can be open at this point.
                    whatIsLdExpanded = false;
                    whatIsLdQuestion.setTextColor(Color.parseColor("#1d1d1d"));
                    whatIsLdAnswer.setVisibility(View.GONE);
                }
                break;

            case "participate":
                if (!hwParticipateExpanded){
                    hideAllAnswers();
                    hwParticipateExpanded = true;
                    hwParticipateQuestion.setTextColor(Color.parseColor("#e0a50d"));
                    hwParticipateAnswer.setVisibility(View.VISIBLE);
                }
                else {
                    hwParticipateExpanded = false;
                    hwParticipateQuestion.setTextColor(Color.parseColor("#1d1d1d"));
                    hwParticipateAnswer.setVisibility(View.GONE);
                }
                break;

            case "winner":
                if (!ifWinnerExpanded){
                    hideAllAnswers();
                    ifWinnerExpanded = true;
                    ifWinnerQuestion.setTextColor(Color.parseColor("#e0a50d"));
                    ifWinnerAnswer.setVisibility(View.VISIBLE);
                }
                else {
                    ifWinnerExpanded = false;
                    ifWinnerQuestion.setTextColor(Color.parseColor("#1d1d1d"));
                    ifWinnerAnswer.setVisibility(View.GONE);
                }
                break;

            case "LD_real":
                if (!isLdRealExpanded){
                    hideAllAnswers();
                    isLdRealExpanded = true;
                    isLdRealQuestion.setTextColor(Color.parseColor("#e0a50d"));
                    isLdRealAnswer.setVisibility(View.VISIBLE);
                }
                else {
                    isLdRealExpanded = false;
                    isLdRealQuestion.setTextColor(Color.parseColor("#1d1d1d"));
                    isLdRealAnswer.setVisibility(View.GONE);
                }
                break;

            case "authentic":
                if (!productAuthenticExpanded){
                    hideAllAnswers();
                    productAuthenticExpanded = true;
                    productAuthenticQuestion.setTextColor(Color.parseColor("#e0a50d"));
                    productAuthenticAnswer.setVisibility(View.VISIBLE);
                }
                else {
                    productAuthenticExpanded = false;
                    productAuthenticQuestion.setTextColor(Color.parseColor("#1d1d1d"));
                    productAuthenticAnswer.setVisibility(View.GONE);
                }
                break;

            case "disclaimer":
                if (!disclaimerExpanded){
                    hideAllAnswers();
                    disclaimerExpanded = true;
                    disclaimerQuestion.setTextColor(Color.parseColor("#e0a50d"));
                    disclaimerAnswer.setVisibility(View.VISIBLE);
                }
                else {
                    disclaimerExpanded = false;
                    disclaimerQuestion.setTextColor(Color.parseColor("#1d1d1d"));
                    disclaimerAnswer.setVisibility(View.GONE);
                }
                break;

            case "contact_us":
                if (!contactUsExpanded){
                    hideAllAnswers();
                    contactUsExpanded = true;
                    contactUsQuestion.setTextColor(Color.parseColor("#e0a50d"));
                    contactUsAnswer.setVisibility(View.VISIBLE);
                }
                else {
                    contactUsExpanded = false;
                    contactUsQuestion.setTextColor(Color.parseColor("#1d1d1d"));
                    contactUsAnswer.setVisibility(View.GONE);
                }
                break;
            // The cases from here down follow the same opening and closing pattern as those above,
            // so the accordion rule covers all thirteen questions.
            case "eligible":
                if (!eligibleExpanded){
                    hideAllAnswers();
                    eligibleExpanded = true;
                    eligibleQuestion.setTextColor(Color.parseColor("#e0a50d"));
                    eligibleAnswer.setVisibility(View.VISIBLE);
                }
                else {
                    eligibleExpanded = false;
                    eligibleQuestion.setTextColor(Color.parseColor("#1d1d1d"));
                    eligibleAnswer.setVisibility(View.GONE);
                }
                break;
            case "transfer":
                if (!transferExpanded){
                    hideAllAnswers();
                    transferExpanded = true;
                    transferQuestion.setTextColor(Color.parseColor("#e0a50d"));
                    transferAnswer.setVisibility(View.VISIBLE);
                }
                else {
                    transferExpanded = false;
                    transferQuestion.setTextColor(Color.parseColor("#1d1d1d"));
                    transferAnswer.setVisibility(View.GONE);
                }
                break;
            case "age_criteria":
                if (!ageCriteriaExpanded){
                    hideAllAnswers();
                    ageCriteriaExpanded = true;
                    ageCriteriaQuestion.setTextColor(Color.parseColor("#e0a50d"));
                    ageCriteriaAnswer.setVisibility(View.VISIBLE);
                }
                else {
                    ageCriteriaExpanded = false;
                    ageCriteriaQuestion.setTextColor(Color.parseColor("#1d1d1d"));
                    ageCriteriaAnswer.setVisibility(View.GONE);
                }
                break;
            case "exchange":
                if (!exchangeExpanded){
                    hideAllAnswers();
                    exchangeExpanded = true;
                    exchangeQuestion.setTextColor(Color.parseColor("#e0a50d"));
                    exchangeAnswer.setVisibility(View.VISIBLE);
                }
                else {
                    exchangeExpanded = false;
                    exchangeQuestion.setTextColor(Color.parseColor("#1d1d1d"));
                    exchangeAnswer.setVisibility(View.GONE);
                }
                break;
            case "mistake_cpn":
                if (!mistakeCpnExpanded){
                    hideAllAnswers();
                    mistakeCpnExpanded = true;
                    mistakeCpnQuestion.setTextColor(Color.parseColor("#e0a50d"));
                    mistakeCpnAnswer.setVisibility(View.VISIBLE);
                }
                else {
                    mistakeCpnExpanded = false;
                    mistakeCpnQuestion.setTextColor(Color.parseColor("#1d1d1d"));
                    mistakeCpnAnswer.setVisibility(View.GONE);
                }
                break;
            case "my_bar":
                if (!myBarExpanded){
                    hideAllAnswers();
                    myBarExpanded = true;
                    myBarQuestion.setTextColor(Color.parseColor("#e0a50d"));
                    myBarAnswer.setVisibility(View.VISIBLE);
                }
                else {
                    myBarExpanded = false;
                    myBarQuestion.setTextColor(Color.parseColor("#1d1d1d"));
                    myBarAnswer.setVisibility(View.GONE);
                }
                break;

        }
    }

    /*Function to hide all the answers and reset the color of all the questions*/
    private void hideAllAnswers(){

        // Every question returns to the closed colour, every answer becomes GONE and every expanded
        // flag is cleared. Each caller then sets the flag of the section it opens. The order of
        // these calls has no effect.
        whatIsLdExpanded = hwParticipateExpanded = ifWinnerExpanded = isLdRealExpanded = productAuthenticExpanded
                = disclaimerExpanded = contactUsExpanded = eligibleExpanded = transferExpanded = ageCriteriaExpanded
                = exchangeExpanded = mistakeCpnExpanded = myBarExpanded = false;
        // These calls set the question colours and hide the answers directly, without reading the
        // flags. A pair whose view somehow differs from its flag is still reset.
        whatIsLdQuestion.setTextColor(Color.parseColor("#1d1d1d"));
        whatIsLdAnswer.setVisibility(View.GONE);

        hwParticipateQuestion.setTextColor(Color.parseColor("#1d1d1d"));
        hwParticipateAnswer.setVisibility(View.GONE);

        ifWinnerQuestion.setTextColor(Color.parseColor("#1d1d1d"));
        ifWinnerAnswer.setVisibility(View.GONE);

        isLdRealQuestion.setTextColor(Color.parseColor("#1d1d1d"));
        isLdRealAnswer.setVisibility(View.GONE);

        productAuthenticQuestion.setTextColor(Color.parseColor("#1d1d1d"));
        productAuthenticAnswer.setVisibility(View.GONE);

        disclaimerQuestion.setTextColor(Color.parseColor("#1d1d1d"));
        disclaimerAnswer.setVisibility(View.GONE);

        contactUsQuestion.setTextColor(Color.parseColor("#1d1d1d"));
        contactUsAnswer.setVisibility(View.GONE);

        // The last six pairs set all their colours first and then hide all their answers. The
        // result is the same as the pair-by-pair order above.
        eligibleQuestion.setTextColor(Color.parseColor("#1d1d1d"));
        transferQuestion.setTextColor(Color.parseColor("#1d1d1d"));
        ageCriteriaQuestion.setTextColor(Color.parseColor("#1d1d1d"));
        exchangeQuestion.setTextColor(Color.parseColor("#1d1d1d"));
        mistakeCpnQuestion.setTextColor(Color.parseColor("#1d1d1d"));
        myBarQuestion.setTextColor(Color.parseColor("#1d1d1d"));
        eligibleAnswer.setVisibility(View.GONE);
        transferAnswer.setVisibility(View.GONE);
        ageCriteriaAnswer.setVisibility(View.GONE);
        exchangeAnswer.setVisibility(View.GONE);
        mistakeCpnAnswer.setVisibility(View.GONE);
        myBarAnswer.setVisibility(View.GONE);
    }

    //When activity ends, go to previous Activity
    @Override
    public void onBackPressed() {
        // Only finishes this activity. Whatever screen is below it in the back stack then shows
        // again.
        finish();
    }


    /**
     * Track when this activity is being viewed
     */
    @Override
    protected void onResume() {

        // Runs on each resume, including a return from another app, so every visit sends another
        // screen view hit. The screen name is stored on the shared tracker and stays attached to
        // later hits until it is set again.
        super.onResume();
        // Send it to Google Analytics.
        tracker.setScreenName("FAQ Screen");

        // Send a screen view.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

}

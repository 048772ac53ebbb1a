/*
 * Robolectric tests that drive the plan list, plan detail, free plan, payment and My Subscriptions
 * screens the way a user would, against the test server reached through api() and
 * AppTestRunner.SERVER. Each test signs in a fresh customer or stays a guest, opens screens
 * through the helpers below, clicks views and waits for asynchronous loads. It then checks view
 * text, toasts, dialogs, started intents, analytics events and server-side state. Payments go
 * through paymentScreen and pay, which find the payment activity the detail screen started for a
 * result, run it and hand its result back to the detail screen. Helpers such as signIn, open,
 * next, text, waitFor, waitForAlert and startedOf are inherited from AppTest.
 */
package com.calvonor.customer.plans;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvonor.customer.Activity.FreePlanActivity;
import com.calvonor.customer.Activity.HomeScreenActivityTest;
import com.calvonor.customer.Activity.MainLoginActivity;
import com.calvonor.customer.Activity.ReferAndEarnActivity;
import com.calvonor.customer.Activity.SignUpActivity;
import com.calvonor.customer.Activity.SubscriptionPlanDetailActivity;
import com.calvonor.customer.Activity.SubscriptionPlansActivity;
import com.calvonor.customer.Adapters.CurrentSubscriptionAdpater;
import com.calvonor.customer.AppTest;
import com.calvonor.customer.AppTestRunner;
import com.calvonor.customer.Models.LoginRequest;
import com.calvonor.customer.Models.representations.CustomerSubscriptionDetail;
import com.calvonor.customer.Models.representations.coupon.CouponRequest;
import com.calvonor.customer.Models.representations.customer.CustomerDetail;
import com.calvonor.customer.R;
import com.calvonor.customer.utils.Utilities;
import com.facebook.AccessToken;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.instamojo.android.activities.PaymentDetailsActivity;
import com.instamojo.android.models.Order;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The plans and subscriptions jobs run as a user runs them, and the rules they rest on. */
public class PlansTest extends AppTest {

    // rows of the plan list, in the server's order
    private static final int WELCOME = 0, UNLIMITED = 1, MIN_BILL = 2, PER_DAY = 3;

    // ---- the jobs

    @Test
    public void plansTabListsPlansAndOpensTheirScreens() throws Exception {
        // The row constants index the plan list as the server orders it, so every row lookup below
        // depends on that order. navItemIndex is static and is reset before opening the home
        // screen, so an earlier test that left another tab selected cannot change which tab it
        // starts on.
        signIn(newCustomer());
        HomeScreenActivityTest.navItemIndex = 0;
        HomeScreenActivityTest home = open(HomeScreenActivityTest.class, new Intent(context, HomeScreenActivityTest.class));
        home.findViewById(R.id.bottom_plans).performClick();

        // plans() waits until all four rows are laid out, so getChildAt with a row constant can
        // then be used directly for clicks and text.
        RecyclerView list = plans(home);
        assertEquals("FREE", rowText(list, WELCOME, R.id.sub_price));
        assertEquals("₹ 1499.0", rowText(list, UNLIMITED, R.id.sub_price));
        assertEquals("Up to 30 beers a month at unlimited outlets", rowText(list, UNLIMITED, R.id.plan_desc_text));
        // Tapping a paid row opens the plan detail screen, while the minimum-bill row opens the
        // separate free plan screen, which is why the two taps are checked against different
        // activities and view ids.
        list.getChildAt(UNLIMITED).performClick();
        Activity detail = next(SubscriptionPlanDetailActivity.class);
        assertEquals("Unlimited Beer Monthly", text(detail, R.id.subPlan_Detail_planName));
        list.getChildAt(MIN_BILL).performClick();
        Activity free = next(FreePlanActivity.class);
        assertEquals("Free Drink with Minimum Bill", text(free, R.id.plan_name));
    }

    /**
     * Without PaymentDetailsActivity.payNextOrder() the payment ends unpaid. The test checks that
     * the app shows the toast and that the server records the transaction as failed, with no
     * subscription added and the wallet untouched at 100 even though the wallet box was ticked.
     * The 1299 price is 1499 less 100 of wallet and 100 from the first listed coupon.
     */
    @Test
    public void subscribeRunAsUserEndsUnpaidWithNoSubscription() throws Exception {
        CustomerDetail me = signIn(newCustomer());
        SubscriptionPlanDetailActivity detail = openPlan(UNLIMITED);
        // Both the wallet total and the two discount rows load asynchronously, so both are awaited
        // before anything is clicked.
        waitFor(() -> "100.0".equals(text(detail, R.id.total_money)) && discounts(detail).getChildCount() == 2);
        assertEquals("FOOM100", rowText(discounts(detail), 0, R.id.discount_code));
        detail.findViewById(R.id.money_checkbox).performClick();
        discounts(detail).getChildAt(0).findViewById(R.id.discount_radio_btn).performClick();
        assertEquals("1299.0", text(detail, R.id.final_price_text));

        detail.findViewById(R.id.btn_subscribe).performClick();
        String transaction = pay(detail);
        waitFor(() -> "payment was not done".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("failed", api().getPaymentStatus(transaction).execute().body().getStatus());
        assertFalse(currentPlans(me).contains("PLAN_UNL_30"));
        assertEquals(100.0, server(me.getEmailId()).getMoney(), 0);
    }

    /**
     * A zero-priced plan hides the promo code and wallet sections, and subscribing completes
     * straight away with a confirmation dialog and no payment screen. Because nothing is spent,
     * the server wallet stays at 100.
     */
    @Test
    public void welcomePlanAtPriceZeroSubscribesWithoutPayment() throws Exception {
        CustomerDetail me = signIn(newCustomer());
        SubscriptionPlanDetailActivity detail = openPlan(WELCOME);
        assertFalse(detail.findViewById(R.id.promo_code_holder).isShown());
        assertFalse(detail.findViewById(R.id.foom_money_holder).isShown());

        detail.findViewById(R.id.btn_subscribe).performClick();
        waitForAlert();
        assertEquals("You have subscribed to Welcome Beer", dialogMessage());
        assertTrue(currentPlans(me).contains("PLAN_WELCOME"));
        assertEquals(100.0, server(me.getEmailId()).getMoney(), 0);
    }

    /**
     * No one is signed in, so the free plan screen shows SUBSCRIBE. Tapping it gives the no-login
     * dialog, and its OK button starts the login screen; startedOf checks that this is the
     * activity launched.
     */
    @Test
    public void freePlanAsksGuestToLogIn() throws Exception {
        FreePlanActivity free = openFreePlan();
        assertEquals("1", text(free, R.id.drinks_per_day));
        TextView subscribe = free.findViewById(R.id.subscribed_btn);
        assertEquals("SUBSCRIBE", subscribe.getText().toString());
        subscribe.performClick();
        waitForAlert();
        assertEquals(context.getString(R.string.signup_nologin), dialogMessage());
        tapDialogOk();
        startedOf(MainLoginActivity.class);
    }

    /**
     * Submitting with a like but no comment gives a toast asking for a comment, and the poll stays
     * open. After a comment is entered, one analytics event named after the plan id is logged with
     * the feedback value, the comment and the customer's number. The poll then hides and stays
     * hidden when the same plan is opened again.
     */
    @Test
    public void planPollSendsLikeWithCommentOnce() throws Exception {
        CustomerDetail me = signIn(newCustomer());
        SubscriptionPlanDetailActivity detail = openPlan(UNLIMITED);
        View poll = detail.findViewById(R.id.feedback_holder);
        assertTrue(poll.isShown());
        detail.findViewById(R.id.btnlike).performClick();
        detail.findViewById(R.id.btnSubmit).performClick(); // no comment yet: asked for one, the like kept
        assertEquals("Please enter the comment", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.etMoreDetails)).setText("Good value");
        detail.findViewById(R.id.btnSubmit).performClick();
        // Runs the work queued on the main looper so the thank-you toast and the hidden poll are
        // in place before the asserts.
        ShadowLooper.idleMainLooper();

        assertEquals("Thanks for your feedback", ShadowToast.getTextOfLatestToast());
        assertFalse(poll.isShown());
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        // lastIndexOf picks the latest poll event for this plan, and its index selects the
        // matching parameter bundle, since names and parameters are read by position.
        int last = analytics.getEventNames().lastIndexOf("PLAN_UNL_30_fbPoll");
        assertEquals("like", analytics.getEventParams(last).getString("feedback_value"));
        assertEquals("Good value", analytics.getEventParams(last).getString("feedback_comment"));
        assertEquals(me.getContactNo(), analytics.getEventParams(last).getString("customer_number"));
        assertFalse(openPlan(UNLIMITED).findViewById(R.id.feedback_holder).isShown());
    }

    /**
     * A new customer holds the free minimum-bill plan and then takes the welcome plan. Claiming a
     * coupon uses up the welcome plan's single drink, so its row shows 0 remaining with renew
     * enabled. The minimum-bill row shows no renew button.
     */
    @Test
    public void currentSubscriptionsListPlansAndRenewOpensPlans() throws Exception {
        CustomerDetail me = signIn(newCustomer());
        takeWelcomePlan(me.getEmailId());
        // its one drink claimed, so the plan is up for renewal
        api().generateCouponV2(new CouponRequest("R1", me.getEmailId(), 101, 12.9719, 77.6412, "4")).execute();

        HomeScreenActivityTest home = mySubscriptions();
        RecyclerView current = home.findViewById(R.id.current_plans_recycler);
        // The current subscriptions list loads from the server after the tab opens, so the two
        // rows are awaited before reading them.
        waitFor(() -> current.getChildCount() == 2);
        assertEquals("Free Drink with Minimum Bill", rowText(current, 0, R.id.plan_name));
        assertFalse(current.getChildAt(0).findViewById(R.id.renew_plan_btn).isShown());
        assertEquals("Welcome Beer", rowText(current, 1, R.id.plan_name));
        assertEquals("0", rowText(current, 1, R.id.drink_count_remaining));
        View renew = current.getChildAt(1).findViewById(R.id.renew_plan_btn);
        assertTrue(renew.isEnabled());
        // the minimum-bill row's view reused for the welcome plan shows that plan's own labels and renew button
        CurrentSubscriptionAdpater adapter = (CurrentSubscriptionAdpater) current.getAdapter();
        // Binding one holder to row 0 and then to row 1 imitates view recycling. The asserts show
        // that binding the welcome plan resets the label and the visibility the minimum-bill row
        // had set, instead of carrying them over.
        CurrentSubscriptionAdpater.CurrentSubscriptionViewHolder reused = adapter.onCreateViewHolder(current, 0);
        adapter.onBindViewHolder(reused, 0);
        adapter.onBindViewHolder(reused, 1);
        assertEquals("DRINKS REMAINING", text(reused.itemView, R.id.drinks_remaining_label));
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.plan_info_layout).getVisibility());
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.renew_plan_btn).getVisibility());

        // Renew leads to the plans screen, and plans() confirms it by waiting for its four rows.
        renew.performClick();
        plans(next(SubscriptionPlansActivity.class));
    }

    /**
     * A guest's share starts an ACTION_SEND intent directly, with the plan description followed by
     * a download link. A signed-in customer's share first opens the refer screen, and its share
     * text combines the description with the referral link that screen loads.
     */
    @Test
    public void sharePlanFromMenu() throws Exception {
        // a guest shares the plan text with the app's download link
        SubscriptionPlanDetailActivity detail = openPlan(UNLIMITED);
        shadowOf(detail).clickMenuItem(R.id.share_item);
        Intent send = startedOf(null);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Up to 30 beers a month at unlimited outlets. Download BarPass at https://download.example/app",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // a signed-in customer shares it with the own referral link
        signIn(newCustomer());
        detail = openPlan(UNLIMITED);
        shadowOf(detail).clickMenuItem(R.id.share_item);
        ReferAndEarnActivity refer = next(ReferAndEarnActivity.class);
        // The referral link arrives asynchronously, so the share button is pressed only once the
        // link text has appeared.
        waitFor(() -> text(refer, R.id.url_text).startsWith("https://links.shopapp.example/"));
        refer.findViewById(R.id.share).performClick();
        send = startedOf(null);
        assertEquals("Up to 30 beers a month at unlimited outlets Join me here: " + text(refer, R.id.url_text),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ---- the rules the jobs rest on

    @Test
    public void walletIsCappedAndFinalPriceTakesOffWalletAndDiscount() throws Exception {
        // Worked numbers: the referral adds 50 to the starting 100, so the wallet reads 150, but
        // only the 100 cap is applied. Ticking the wallet gives 1499 - 100 = 1399 with 50 left
        // over. The first coupon saves 100 more, giving 1299. Unticking puts the balance back to
        // 150 and the price to 1399, so the coupon stays applied without the wallet.
        CustomerDetail me = newCustomer();
        // a referral brings the wallet to 100 + 50, above the sub_max_pay cap of 100
        api().updateRefer(me.getEmailId(), newCustomer().getEmailId(), "Referals", "test").execute();
        signIn(me);
        SubscriptionPlanDetailActivity detail = openPlan(UNLIMITED);
        waitFor(() -> "150.0".equals(text(detail, R.id.total_money)) && discounts(detail).getChildCount() == 2);
        assertEquals("1499.0", text(detail, R.id.final_price_text));

        View useWallet = detail.findViewById(R.id.money_checkbox);
        useWallet.performClick();
        assertEquals("₹ 100.0 of FOOM money applied", text(detail, R.id.money_desc_text));
        assertEquals("50.0", text(detail, R.id.balance_money));
        assertEquals("1399.0", text(detail, R.id.final_price_text));

        discounts(detail).getChildAt(0).findViewById(R.id.discount_radio_btn).performClick();
        assertEquals("Coupon applied. You save ₹ 100.0", text(detail, R.id.promo_message_text));
        assertEquals("1299.0", text(detail, R.id.final_price_text));

        useWallet.performClick();
        assertEquals("150.0", text(detail, R.id.balance_money));
        assertEquals("1399.0", text(detail, R.id.final_price_text));
    }

    /**
     * setConfig returns the previous value, which the finally block restores so other tests see
     * the usual server config. The app keeps the raised cap of 1000 and the new-user money of 600
     * that it stored just before. The expected result is that ticking the wallet on the 499 plan
     * leaves the balance at 600 and the price at 499.
     */
    @Test
    public void walletDoesNotRaiseThePriceOfAPlanBelowTheCap() throws Exception {
        Double cap = AppTestRunner.SERVER.setConfig("sub_max_pay", 1000), money = AppTestRunner.SERVER.setConfig("money_new_user", 600);
        try {
            signIn(newCustomer());
            // The configuration is fetched and stored on the device while the changed values are
            // still on the server, so the app works with the raised cap after the restore.
            Utilities.storeConfigurationInfo(api().getConfiguration().execute().body(), context);
        } finally {
            AppTestRunner.SERVER.setConfig("sub_max_pay", cap);
            AppTestRunner.SERVER.setConfig("money_new_user", money);
        }
        SubscriptionPlanDetailActivity detail = openPlan(PER_DAY);
        waitFor(() -> "600.0".equals(text(detail, R.id.total_money)));
        detail.findViewById(R.id.money_checkbox).performClick();
        assertEquals("600.0", text(detail, R.id.balance_money));
        assertEquals("499.0", text(detail, R.id.final_price_text));
    }

    /**
     * After backing out of an unpaid payment with RESULT_CANCELED, a coupon chosen afterwards is
     * still used: the next order is for 1499 - 100 = 1399. A second detail screen keeps listing a
     * coupon that is then redeemed on another plan. Each of two subscribe taps gets the server's
     * already-used error.
     */
    @Test
    public void couponChosenAfterLeavingThePaymentIsPaidWithAndARefusedOneIsCheckedAgain() throws Exception {
        signIn(newCustomer());
        SubscriptionPlanDetailActivity detail = openPlan(UNLIMITED);
        waitFor(() -> discounts(detail).getChildCount() == 2);
        detail.findViewById(R.id.btn_subscribe).performClick();
        // receiveResult delivers the cancelled result to the detail screen, as happens when the
        // user returns from the payment activity.
        shadowOf(detail).receiveResult(paymentScreen(detail).intent, Activity.RESULT_CANCELED, null); // back, unpaid
        discounts(detail).getChildAt(0).findViewById(R.id.discount_radio_btn).performClick();
        detail.findViewById(R.id.btn_subscribe).performClick();
        assertEquals("1399.0", ((Order) paymentScreen(detail).intent.getSerializableExtra("order")).getAmount());

        // a listed coupon used on another plan meanwhile: refused by the server on every tap, nothing to pay
        SubscriptionPlanDetailActivity again = openPlan(UNLIMITED);
        waitFor(() -> discounts(again).getChildCount() == 2);
        SubscriptionPlanDetailActivity other = openPlan(PER_DAY);
        waitFor(() -> discounts(other).getChildCount() == 1);
        discounts(other).getChildAt(0).findViewById(R.id.discount_radio_btn).performClick();
        // In these tests payNextOrder comes right before a payment that should succeed; without it
        // the payment ends failed, as the first subscribe test shows.
        PaymentDetailsActivity.payNextOrder();
        other.findViewById(R.id.btn_subscribe).performClick();
        pay(other);
        waitForAlert();
        discounts(again).getChildAt(0).findViewById(R.id.discount_radio_btn).performClick();
        TextInputLayout field = again.findViewById(R.id.text_input_layout);
        for (int tap = 0; tap < 2; tap++) {
            // The error is cleared before each tap, so each wait sees a fresh refusal from that
            // tap and not the one left from the previous loop.
            field.setError(null);
            again.findViewById(R.id.btn_subscribe).performClick();
            waitFor(() -> "You have already used this promo code".equals(String.valueOf(field.getError())));
        }
    }

    /**
     * The controller is built from the intent the plan list started and then recreated after
     * another plan's screen has been opened. The logged event must still carry the original plan's
     * id, so the recreated screen has to take its plan from its own intent or saved state, not
     * from whichever plan was opened last.
     */
    @Test
    public void planPollKeepsItsPlanWhenTheScreenIsRecreated() throws Exception {
        signIn(newCustomer());
        plans(open(SubscriptionPlansActivity.class, new Intent(context, SubscriptionPlansActivity.class))).getChildAt(UNLIMITED).performClick();
        ActivityController<SubscriptionPlanDetailActivity> rotated = Robolectric.buildActivity(SubscriptionPlanDetailActivity.class,
                startedOf(SubscriptionPlanDetailActivity.class)).setup();
        openPlan(PER_DAY); // another plan's poll meanwhile
        rotated.recreate();
        SubscriptionPlanDetailActivity detail = rotated.get();
        detail.findViewById(R.id.btnlike).performClick();
        ((EditText) detail.findViewById(R.id.etMoreDetails)).setText("Fair");
        detail.findViewById(R.id.btnSubmit).performClick();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        assertEquals("PLAN_UNL_30_fbPoll", analytics.getEventNames().get(analytics.getEventNames().size() - 1));
    }

    /**
     * Apply with an empty field is refused locally, and an unknown code is refused by the server.
     * A valid code saves 200 (1499 becomes 1299), turns the button into REMOVE and locks the
     * field. Pressing REMOVE restores APPLY, empties the field, hides the message and returns the
     * price to 1499.
     */
    @Test
    public void promoCodeIsCheckedAppliedAndRemoved() throws Exception {
        signIn(newCustomer());
        SubscriptionPlanDetailActivity detail = openPlan(UNLIMITED);
        TextInputLayout field = detail.findViewById(R.id.text_input_layout);
        EditText code = detail.findViewById(R.id.promo_code_text);
        TextView apply = detail.findViewById(R.id.apply_btn);

        apply.performClick();
        assertEquals("Please enter a valid coupon code", String.valueOf(field.getError()));

        code.setText("NOSUCHCODE");
        apply.performClick();
        waitFor(() -> "Invalid promo code".equals(String.valueOf(field.getError())));

        code.setText("PROMO200");
        apply.performClick();
        waitFor(() -> detail.findViewById(R.id.promo_message_text).isShown());
        assertEquals("Coupon applied. You save ₹ 200.0", text(detail, R.id.promo_message_text));
        assertEquals("1299.0", text(detail, R.id.final_price_text));
        assertEquals("REMOVE", apply.getText().toString());
        assertFalse(code.isEnabled());

        apply.performClick();
        assertEquals("APPLY", apply.getText().toString());
        assertEquals("", code.getText().toString());
        assertFalse(detail.findViewById(R.id.promo_message_text).isShown());
        assertEquals("1499.0", text(detail, R.id.final_price_text));
    }

    /**
     * The wallet's 100 brings the 499 plan to 399, and the paid order is reported to the server as
     * successful, which leaves the wallet at 0. OK on the dialog opens the home screen on the
     * subscriptions tab, where the new plan is the second current row after the free plan.
     */
    @Test
    public void paidPaymentReachesServerAndListsPlanUnderCurrentSubscriptions() throws Exception {
        CustomerDetail me = signIn(newCustomer());
        SubscriptionPlanDetailActivity detail = openPlan(PER_DAY);
        waitFor(() -> "100.0".equals(text(detail, R.id.total_money)));
        detail.findViewById(R.id.money_checkbox).performClick();
        assertEquals("399.0", text(detail, R.id.final_price_text));

        PaymentDetailsActivity.payNextOrder();
        detail.findViewById(R.id.btn_subscribe).performClick();
        String transaction = pay(detail);
        waitForAlert();
        assertEquals("You have subscribed to Two Drinks a Day", dialogMessage());
        assertEquals("successful", api().getPaymentStatus(transaction).execute().body().getStatus());
        assertEquals(0.0, server(me.getEmailId()).getMoney(), 0);

        tapDialogOk();
        HomeScreenActivityTest home = next(HomeScreenActivityTest.class);
        assertEquals(R.id.bottom_subscriptions, ((BottomNavigationView) home.findViewById(R.id.navigation)).getSelectedItemId());
        RecyclerView current = home.findViewById(R.id.current_plans_recycler);
        waitFor(() -> current.getChildCount() == 2);
        assertEquals("Two Drinks a Day", rowText(current, 1, R.id.plan_name));
    }

    /**
     * A Facebook access token is set for the first part and cleared in finally, so the later guest
     * and customer parts, and other tests, run without it. That user has no account, so tapping
     * subscribe starts sign-up with the fb_sign action. A plain guest on a paid plan sees no
     * wallet section and is sent to log in. A new customer sees the free plan already subscribed,
     * with the button not clickable.
     */
    @Test
    public void guestsArePromptedToSignUpOrLogInAndCustomersHoldTheFreePlan() throws Exception {
        // a Facebook user without an account is sent to sign up with the Facebook profile
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "app", "fb-user", null, null, null, null, null, null));
        try {
            FreePlanActivity free = openFreePlan();
            free.findViewById(R.id.subscribed_btn).performClick();
            waitForAlert();
            assertEquals(context.getString(R.string.signup_incompleteprofile), dialogMessage());
            tapDialogOk();
            assertEquals("fb_sign", startedOf(SignUpActivity.class).getAction());
        } finally {
            AccessToken.setCurrentAccessToken(null);
        }

        // a guest on a paid plan gets no wallet or promo code and is asked to log in
        SubscriptionPlanDetailActivity detail = openPlan(UNLIMITED);
        assertFalse(detail.findViewById(R.id.foom_money_holder).isShown());
        detail.findViewById(R.id.btn_subscribe).performClick();
        waitForAlert();
        assertEquals(context.getString(R.string.signup_nologin), dialogMessage());
        tapDialogOk();
        startedOf(MainLoginActivity.class);

        // a customer already holds the free plan
        signIn(newCustomer());
        TextView subscribed = openFreePlan().findViewById(R.id.subscribed_btn);
        assertEquals("SUBSCRIBED", subscribed.getText().toString());
        assertFalse(subscribed.isClickable());
    }

    /**
     * An existing customer logs in through the server API, and the second tab of My Subscriptions
     * is selected to show expired plans. The cost and date texts are compared as the adapter forms
     * them, including the spacing in the date range.
     */
    @Test
    public void pastTabListsExpiredSubscriptions() throws Exception {
        signIn(api().loginCustomer(new LoginRequest("9876543210", "secret123")).execute().body());
        HomeScreenActivityTest home = mySubscriptions();
        ((TabLayout) home.findViewById(R.id.my_subscriptions_TabLayout)).getTabAt(1).select();
        RecyclerView past = home.findViewById(R.id.past_plan_recycler);
        waitFor(() -> past.getChildCount() > 0);
        assertEquals("₹499.0/month", rowText(past, 0, R.id.past_plan_cost_txt));
        assertEquals("2024-01-01  to 2024-01-31 ", rowText(past, 0, R.id.past_plan_date_txt));
    }

    // ---- helpers

    /** A new customer registered on the server (wallet 100, the free plan held). */
    private CustomerDetail newCustomer() throws Exception {
        // Passes a fixed display name and a "plans" tag to the inherited two-argument newCustomer.
        return newCustomer("Plan Tester", "plans");
    }

    /**
     * Asks the server, not the app's screens, for the customer's current subscriptions and
     * collects their plan ids, so the asserts show what the backend recorded.
     */
    private List<String> currentPlans(CustomerDetail customer) throws Exception {
        List<String> ids = new ArrayList<>();
        for (CustomerSubscriptionDetail s : api().getCurrentSubscriptionV2(customer.getEmailId()).execute().body())
            ids.add(s.getSubscriptionPlanID());
        return ids;
    }

    /** The plan list on the screen, once GET /subscriptions has filled it. */
    private static RecyclerView plans(Activity screen) throws Exception {
        // The recycler may not exist yet on a screen that inflates it later, so the null check
        // comes before the cast. The wait ends only when all four plan rows are laid out.
        waitFor(() -> screen.findViewById(R.id.subscriptionPlanList_recycler_view) != null
                && ((RecyclerView) screen.findViewById(R.id.subscriptionPlanList_recycler_view)).getChildCount() == 4);
        return screen.findViewById(R.id.subscriptionPlanList_recycler_view);
    }

    /** A plan's screen opened from the plans screen, its wallet and discounts loaded. */
    private SubscriptionPlanDetailActivity openPlan(int row) throws Exception {
        // Each call opens a new plans screen and taps the row, then takes the detail activity that
        // was started. Idling the main looper lets the work queued by the new screen run before
        // the caller looks at it.
        plans(open(SubscriptionPlansActivity.class, new Intent(context, SubscriptionPlansActivity.class))).getChildAt(row).performClick();
        SubscriptionPlanDetailActivity detail = next(SubscriptionPlanDetailActivity.class);
        ShadowLooper.idleMainLooper();
        return detail;
    }

    /**
     * The minimum-bill row opens the free plan screen rather than the plan detail screen.
     */
    private FreePlanActivity openFreePlan() throws Exception {
        plans(open(SubscriptionPlansActivity.class, new Intent(context, SubscriptionPlansActivity.class))).getChildAt(MIN_BILL).performClick();
        return next(FreePlanActivity.class);
    }

    /**
     * Resets the static navItemIndex before opening home, then taps the subscriptions tab and
     * idles the looper so the tab's first work runs.
     */
    private HomeScreenActivityTest mySubscriptions() {
        HomeScreenActivityTest.navItemIndex = 0;
        HomeScreenActivityTest home = open(HomeScreenActivityTest.class, new Intent(context, HomeScreenActivityTest.class));
        home.findViewById(R.id.bottom_subscriptions).performClick();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /**
     * Discount rows load asynchronously, so callers wait on its child count before tapping a row.
     */
    private static RecyclerView discounts(Activity detail) {
        return detail.findViewById(R.id.available_discount_codes);
    }

    /** Runs the payment screen the app opened (the Instamojo stand-in) and hands its result back; the transaction id. */
    private static String pay(Activity detail) throws Exception {
        // The payment activity is created from the very intent the app sent, and its result code
        // and result intent are read as soon as create() returns. They are handed back through
        // receiveResult, as if the user came back from that screen. The transactionID extra lets
        // the caller ask the server for the payment status.
        ShadowActivity.IntentForResult payment = paymentScreen(detail);
        Activity screen = Robolectric.buildActivity(PaymentDetailsActivity.class, payment.intent).create().get();
        Intent result = shadowOf(screen).getResultIntent();
        shadowOf(detail).receiveResult(payment.intent, shadowOf(screen).getResultCode(), result);
        return result.getStringExtra("transactionID");
    }

    /** The payment screen the app started for a result, once started. */
    private static ShadowActivity.IntentForResult paymentScreen(Activity detail) throws Exception {
        // Other activities started for a result are skipped until one targets
        // PaymentDetailsActivity, and the wait repeats until it appears. The one-element array
        // carries the match out of the lambda, which cannot assign a local variable.
        ShadowActivity shadow = shadowOf(detail);
        final ShadowActivity.IntentForResult[] payment = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
            while (next != null && !PaymentDetailsActivity.class.getName().equals(next.intent.getComponent().getClassName()))
                next = shadow.getNextStartedActivityForResult();
            payment[0] = next;
            return next != null;
        });
        return payment[0];
    }

    /**
     * Reads a view's text inside one laid-out row; row is a child position, so it only works for
     * rows currently laid out.
     */
    private static String rowText(RecyclerView list, int row, int id) {
        return text(list.getChildAt(row), id);
    }
}

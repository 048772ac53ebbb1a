/*
 * Covers paying part of a claimed coupon from the customer's wallet. openCouponMoney passes the
 * coupon to CouponMoneyActivity as JSON and waits until the wallet loaded from the server is
 * shown. A test then enters an amount and follows the app on to upload and feedback. couponOf
 * reads the server's full coupon list to check what was stored, and server(email) gives the
 * customer, whose getMoney is the wallet. The new customer's wallet comes from the money_new_user
 * setting, 100 here; one test changes it and restores it in finally so later tests keep the
 * default.
 */
package com.calvonor.customer.claims;

import android.content.Intent;
import android.widget.EditText;

import com.calvonor.customer.Activity.CouponMoneyActivity;
import com.calvonor.customer.Activity.FeedbackActivity;
import com.calvonor.customer.Activity.HomeScreenActivityTest;
import com.calvonor.customer.Activity.UploadCouponActivity;
import com.calvonor.customer.AppTestRunner;
import com.calvonor.customer.Models.representations.coupon.Coupon;
import com.calvonor.customer.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Pay a coupon with FOOM money: CouponMoneyActivity → POST /coupons/money → UploadCouponActivity → FeedbackActivity. */
public class CouponMoneyTest extends ClaimsAppTest {

    @Test
    public void paysBillWithFoomMoneyUploadsItAndGivesFeedback() throws Exception {
        signInNewCustomer();
        JsonObject claimed = claimOnServer("R1", 102);
        String couponId = claimed.get("internalID").getAsString();
        CouponMoneyActivity money = openCouponMoney(claimed, "100.0");
        // The wallet of 100.0 is prefilled as the whole number 100.
        assertEquals("100", ((EditText) money.findViewById(R.id.etEnterMoney)).getText().toString());
        money.findViewById(R.id.apply_btn).performClick();
        // The upload screen opens once the server accepts the amount. The coupon_money_success
        // text for 100 then shows both as a toast and as the coupon status there.
        UploadCouponActivity upload = next(UploadCouponActivity.class);
        String applied = money.getString(R.string.coupon_money_success, 100.0);
        assertEquals(applied, ShadowToast.getTextOfLatestToast());
        assertEquals(applied, text(upload, R.id.couponStatus));
        upload.findViewById(R.id.upload_bill_btn).performClick();
        cameraAllowed();
        upload.findViewById(R.id.txtTakePhoto).performClick();
        takePhoto(upload);
        // After a bill upload from this screen the app goes straight on to feedback.
        FeedbackActivity feedback = next(FeedbackActivity.class);
        // IconHappy and bar_radio_ok are stored as rating 4 and barRating 3, as the JSON check
        // below shows.
        feedback.findViewById(R.id.IconHappy).performClick();
        feedback.findViewById(R.id.bar_radio_ok).performClick();
        ((EditText) feedback.findViewById(R.id.editTextComments)).setText("Cold and quick");
        feedback.findViewById(R.id.rate_us_btn).performClick();
        next(HomeScreenActivityTest.class);

        JsonObject coupon = couponOf(couponId);
        assertEquals(100.0, coupon.get("usedMoney").getAsDouble(), 0);
        assertEquals("pending", coupon.get("customerBillStatus").getAsString());
        assertEquals("{\"comments\":\"Cold and quick\",\"rating\":4,\"barRating\":3}", coupon.get("feedback").toString());
        // 100 applied, 20 credited for the bill upload
        assertEquals(20.0, server(email).getMoney(), 0);
    }

    /** The amount must be given, at least the configured minimum and within the wallet; Skip leaves the wallet alone. */
    @Test
    public void refusesAmountOutsideLimitsAndSkipsToUpload() throws Exception {
        signInNewCustomer();
        JsonObject claimed = claimOnServer("R3", 303);
        String couponId = claimed.get("internalID").getAsString();
        CouponMoneyActivity money = openCouponMoney(claimed, "100.0");
        EditText amount = money.findViewById(R.id.etEnterMoney);

        // Empty, below the minimum of 50, and above the wallet of 100 are each refused by a toast
        // without leaving the screen.
        amount.setText("");
        money.findViewById(R.id.apply_btn).performClick();
        assertEquals("Amount field cannot be empty", ShadowToast.getTextOfLatestToast());
        amount.setText("30");
        money.findViewById(R.id.apply_btn).performClick();
        // 30 is under the configured minimum of 50.
        assertEquals(money.getString(R.string.coupon_money_min, 50.0), ShadowToast.getTextOfLatestToast());
        amount.setText("150");
        money.findViewById(R.id.apply_btn).performClick();
        // 150 exceeds the 100 in the wallet, and the message names the wallet amount.
        assertEquals(money.getString(R.string.coupon_money_more, 100.0), ShadowToast.getTextOfLatestToast());

        // Skip passes the coupon id to the upload screen and applies no money.
        money.findViewById(R.id.tvSkipBtn).performClick();
        UploadCouponActivity upload = next(UploadCouponActivity.class);
        assertEquals(couponId, upload.getIntent().getStringExtra("coupon_id"));
        // usedMoney is absent from the server's coupon when no money was applied.
        assertNull(couponOf(couponId).get("usedMoney"));
        assertEquals(100.0, server(email).getMoney(), 0);
    }

    /** A wallet with paise is prefilled with its whole rupees; a wallet the server fails to give is the session's. */
    @Test
    public void prefillsWholeRupeesAndFallsBackToTheSessionsWallet() throws Exception {
        // setConfig returns the previous value, which is kept so it can be restored.
        Double newUserMoney = AppTestRunner.SERVER.setConfig("money_new_user", 120.6);
        try {
            signInNewCustomer();
        } finally {
            AppTestRunner.SERVER.setConfig("money_new_user", newUserMoney);
        }
        JsonObject claimed = claimOnServer("R1", 102);
        CouponMoneyActivity money = openCouponMoney(claimed, "120.6");
        // The wallet shows 120.6 but is prefilled as 120: the fraction is dropped, not rounded, or
        // it would read 121.
        assertEquals("120", ((EditText) money.findViewById(R.id.etEnterMoney)).getText().toString());

        // With the backend answering 500, openCouponMoney's wait for 120.6 is the assertion that
        // the session's wallet is shown.
        backendAnswers(500);
        openCouponMoney(claimed, "120.6");
    }

    /** Opened by an intent carrying the coupon as "coupon_object"; waits for the wallet to be shown. */
    private CouponMoneyActivity openCouponMoney(JsonObject claimed, final String wallet) throws Exception {
        // The coupon goes through the Coupon model and back to JSON, so only fields the model maps
        // reach the screen.
        Coupon coupon = new Gson().fromJson(claimed, Coupon.class);
        final CouponMoneyActivity money = open(CouponMoneyActivity.class,
                new Intent(context, CouponMoneyActivity.class).putExtra("coupon_object", new Gson().toJson(coupon)));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wallet text must equal the expected string exactly, e.g. 100.0, so another
                // format never ends the wait.
                return text(money, R.id.tvMoneyValue).equals(wallet);
            }
        });
        return money;
    }

    private JsonObject couponOf(String couponId) throws Exception {
        // allcoupons identifies entries by couponId, while the claim reply uses internalID; null
        // is returned when nothing matches.
        for (JsonElement c : server("GET", "coupons/" + phone + "/allcoupons", null).getAsJsonArray())
            if (couponId.equals(c.getAsJsonObject().get("couponId").getAsString())) return c.getAsJsonObject();
        return null;
    }
}

/*
 * Checks when Home's bill check opens the feedback screen and what feedback reaches the server. A
 * customer who claimed a drink without feedback gets FeedbackActivity as soon as Home opens. The
 * choices made there are read back from the dashboard coupon of bill_upload_check/V2. The second
 * test covers the two cases where the screen stays closed: Home opened with the REFRESH_BILL
 * action, and a coupon whose feedback was already posted.
 */
package com.calvonor.customer.claims;

import android.content.Intent;
import android.widget.EditText;

import com.calvonor.customer.Activity.FeedbackActivity;
import com.calvonor.customer.Activity.HomeScreenActivityTest;
import com.calvonor.customer.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Feedback on a claimed drink: FeedbackActivity opened by Home's bill check → POST /coupons/{id}/feedback. */
public class FeedbackTest extends ClaimsAppTest {

    @Test
    public void givesFeedbackOnDrinkWhenHomeOpensIt() throws Exception {
        signInNewCustomer();
        String couponId = claimOnServer("R1", 103).get("internalID").getAsString();
        open(HomeScreenActivityTest.class, new Intent(context, HomeScreenActivityTest.class));

        // No tap is needed: Home starts feedback itself once its bill check answers.
        FeedbackActivity feedback = next(FeedbackActivity.class);
        assertEquals("The Hop House", text(feedback, R.id.restaurant_name));
        assertEquals("House Red Wine", text(feedback, R.id.coupon_drinkName));
        // IconOkay and bar_radio_happy become rating 3 and barRating 4 in the stored JSON.
        feedback.findViewById(R.id.IconOkay).performClick();
        feedback.findViewById(R.id.bar_radio_happy).performClick();
        ((EditText) feedback.findViewById(R.id.editTextComments)).setText("Wine was warm");
        feedback.findViewById(R.id.rate_us_btn).performClick();
        next(HomeScreenActivityTest.class);
        assertEquals("Thank You For Feedback & Rating", ShadowToast.getTextOfLatestToast());
        assertEquals("{\"comments\":\"Wine was warm\",\"rating\":3,\"barRating\":4}", latestCoupon().get("feedback").toString());
        assertEquals(couponId, latestCoupon().get("couponId").getAsString());
    }

    /** Home's bill check opens feedback only for a drink without feedback, and not on the refresh after a claim. */
    @Test
    public void billCheckOpensFeedbackOnlyWhenDue() throws Exception {
        signInNewCustomer();
        String couponId = claimOnServer("R1", 102).get("internalID").getAsString();
        HomeScreenActivityTest home = open(HomeScreenActivityTest.class,
                new Intent(context, HomeScreenActivityTest.class).setAction("REFRESH_BILL"));
        openCouponTab(home);
        // openCouponTab waited for the bill check, so any feedback start would already be queued.
        assertFalse(started(home).contains("FeedbackActivity"));

        JsonObject feedback = new JsonObject();
        feedback.addProperty("comments", "");
        feedback.addProperty("rating", 5);
        feedback.addProperty("barRating", 5);
        // Feedback with empty comments still counts as given.
        server("POST", "coupons/" + couponId + "/feedback", feedback);
        home = open(HomeScreenActivityTest.class, new Intent(context, HomeScreenActivityTest.class));
        openCouponTab(home);
        assertFalse(started(home).contains("FeedbackActivity"));
    }

    private JsonObject latestCoupon() throws Exception {
        // The phone, not the coupon id, selects the coupon; with a single claim per test it is the
        // one returned.
        return server("GET", "coupons/" + phone + "/bill_upload_check/V2", null).getAsJsonObject()
                .getAsJsonObject("couponDashboardDetails");
    }
}

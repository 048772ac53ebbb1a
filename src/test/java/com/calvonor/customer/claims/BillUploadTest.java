/*
 * Drives the bill-upload flows end to end through Robolectric screens against the test backend.
 * Each test signs in a fresh customer and claims a drink on the server, then opens the screens the
 * app would. It checks both the toast or dialog shown and the coupon state the server reports
 * afterwards. claimWithFeedback posts feedback right after the claim, and coupon reads the
 * dashboard coupon back through bill_upload_check/V2. The approved-bill test uploads and approves
 * on the server before any screen opens, so the UI sees the approval from its first load.
 */
package com.calvonor.customer.claims;

import android.content.Intent;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;

import com.calvonor.customer.Activity.CouponDetailsActivity;
import com.calvonor.customer.Activity.CouponMoneyActivity;
import com.calvonor.customer.Activity.DrinkHistoryActivity;
import com.calvonor.customer.Activity.HomeScreenActivityTest;
import com.calvonor.customer.Activity.UploadCouponActivity;
import com.calvonor.customer.R;
import com.calvonor.customer.constants.FoomConstants;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Bill upload from the coupon tab, drink history and coupon details, and the approved bill. */
public class BillUploadTest extends ClaimsAppTest {

    @Test
    public void uploadsBillOfPendingCouponFromCouponTabWithCamera() throws Exception {
        signInNewCustomer();
        // The coupon id is kept so the server's copy can be read back after the upload; the UI
        // assertions alone do not show what was stored.
        String couponId = claimWithFeedback("R1", 102).get("internalID").getAsString();
        HomeScreenActivityTest home = open(HomeScreenActivityTest.class, new Intent(context, HomeScreenActivityTest.class));
        // Needed before the button lookup: upload_bill_btn is only shown once the coupon tab is
        // open and Home's bill check has found the coupon.
        openCouponTab(home);

        home.findViewById(R.id.upload_bill_btn).performClick();
        // Camera permissions are granted before Take Photo is tapped, so the camera path starts
        // directly rather than stopping at a permission request.
        cameraAllowed();
        home.findViewById(R.id.txtTakePhoto).performClick();
        takePhoto(home);
        // The upload runs in the background and the toast marks its end; without this wait the
        // server reads below would race it.
        waitForToast("Bill uploaded Successfully !!");
        assertEquals("pending", coupon(couponId).get("customerBillStatus").getAsString());
        // One invoice shows the photo was attached to this coupon, not only that its status
        // changed.
        assertEquals(1, coupon(couponId).getAsJsonArray("invoices").size());
    }

    @Test
    public void uploadsBillFromDrinkHistoryWithGallery() throws Exception {
        signInNewCustomer();
        String couponId = claimWithFeedback("R3", 302).get("internalID").getAsString();
        HomeScreenActivityTest home = open(HomeScreenActivityTest.class, new Intent(context, HomeScreenActivityTest.class));
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_history, 0);
        // History is started for result, so its record is kept to feed the details screen's result
        // back later.
        ShadowActivity.IntentForResult historyStart = startedForResult(home);
        final DrinkHistoryActivity history = open(DrinkHistoryActivity.class, historyStart.intent);
        final RecyclerView list = history.findViewById(R.id.drink_history_recycler);
        // History rows appear only after the server's response, so the first child is read after
        // this wait.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        assertEquals("Church Street Taproom", text(list.getChildAt(0), R.id.drink_history_restaurant_name));

        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult detailsStart = startedForResult(history);
        CouponDetailsActivity details = open(CouponDetailsActivity.class, detailsStart.intent);
        // Runs the main-looper tasks posted while the details screen was created, so the drink
        // name is bound before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Craft Lager Pint", text(details, R.id.coupon_drinkName));
        details.findViewById(R.id.upload_bill_btn).performClick();
        details.findViewById(R.id.txtChoosePhoto).performClick();
        // Unlike the camera path, the gallery permission is granted through the activity's
        // request-code callback after Choose Photo has asked for it.
        grant(details, FoomConstants.PERMISSION_REQUEST_CODE_GALLERY);
        pickPhoto(details);
        waitForToast("Bill uploaded Successfully !!");
        assertEquals("pending", coupon(couponId).get("customerBillStatus").getAsString());

        details.onBackPressed();
        // Robolectric does not pass results between activities itself, so the details screen's
        // result code is delivered to history by hand; history's back handling reads it.
        shadowOf(history).receiveResult(detailsStart.intent, shadowOf(details).getResultCode(), null);
        history.onBackPressed();
        // After a successful upload, leaving history starts an intent with the action
        // UPLOAD_BILL_SUCCESS rather than just finishing.
        assertEquals("UPLOAD_BILL_SUCCESS", shadowOf(history).getNextStartedActivity().getAction());
    }

    /** An approved bill: the coupon tab shows it and refuses a new upload; the server refuses one from the upload screen. */
    @Test
    public void approvedBillIsNotUploadedAgain() throws Exception {
        signInNewCustomer();
        JsonObject claimed = claimWithFeedback("R1", 103);
        String couponId = claimed.get("internalID").getAsString();
        // Upload then approve on the server; the approve call sends an empty body and gives the
        // bill amount, 1500, as a header.
        uploadBillOnServer(couponId);
        server(new Request.Builder().post(RequestBody.create(null, new byte[0])).header("billAmount", "1500"),
                "coupons/" + couponId + "/approve_bill");

        HomeScreenActivityTest home = open(HomeScreenActivityTest.class, new Intent(context, HomeScreenActivityTest.class));
        openCouponTab(home);
        assertEquals("approved", text(home, R.id.bill_status_value));
        // The approved 1500 is shown through total_money_text, the same format string the claim
        // popup uses for the minimum bill.
        assertEquals(home.getString(R.string.total_money_text, 1500.0), text(home, R.id.biil_amount_value));
        assertFalse(home.findViewById(R.id.upload_bill_btn).isEnabled());
        // The edit button on the bill image refuses with a toast and leaves the bottom sheet
        // collapsed instead of opening the photo chooser.
        home.findViewById(R.id.ib_image_edit).performClick();
        assertEquals("Uploaded bill is already approved", ShadowToast.getTextOfLatestToast());
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(home.findViewById(R.id.bottom_sheet)).getState());

        // The upload screen is reached through Skip on CouponMoneyActivity, so the refusal here
        // comes from the server, not from the coupon tab's own check.
        CouponMoneyActivity money = open(CouponMoneyActivity.class,
                new Intent(context, CouponMoneyActivity.class).putExtra("coupon_object", claimed.toString()));
        money.findViewById(R.id.tvSkipBtn).performClick();
        UploadCouponActivity upload = next(UploadCouponActivity.class);
        upload.findViewById(R.id.upload_bill_btn).performClick();
        cameraAllowed();
        upload.findViewById(R.id.txtTakePhoto).performClick();
        takePhoto(upload);
        // The server's refusal appears as an alert dialog, not as a toast.
        waitForAlert();
        assertEquals("Uploaded bill is already approved", dialogMessage());
        // A refused upload must not move on to the feedback screen.
        assertFalse(started(upload).contains("FeedbackActivity"));
    }

    /** A claimed drink whose feedback was given already, so Home opens no feedback screen over the tabs. */
    private JsonObject claimWithFeedback(String restaurantId, int drinkId) throws Exception {
        JsonObject coupon = claimOnServer(restaurantId, drinkId);
        String couponId = coupon.get("internalID").getAsString();
        JsonObject feedback = new JsonObject();
        feedback.addProperty("comments", "Fine");
        feedback.addProperty("rating", 4);
        feedback.addProperty("barRating", 4);
        // Any posted feedback counts, even with empty comments, so Home's bill check no longer
        // opens the feedback screen.
        server("POST", "coupons/" + couponId + "/feedback", feedback);
        return coupon;
    }

    private JsonObject coupon(String couponId) throws Exception {
        // The request is keyed by phone, not by couponId; each test claims one coupon, so the
        // dashboard coupon returned is that one.
        return server("GET", "coupons/" + phone + "/bill_upload_check/V2", null).getAsJsonObject()
                .getAsJsonObject("couponDashboardDetails");
    }

    /**
     * Polls until the latest toast has exactly this text; an earlier toast with other text keeps
     * the wait going.
     */
    private static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}

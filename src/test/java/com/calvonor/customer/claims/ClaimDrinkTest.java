/*
 * Exercises the claim flow from the restaurant detail screen. openDrinkSelection places the
 * device, fetches nearby restaurants from the server and passes the matching one to
 * RestaurantDetailActivity as a parcel. It then taps claim and waits for the drink rows, whose
 * view ids are the drink ids. pick taps a drink and returns the popup Robolectric recorded last,
 * which holds the plan name, the minimum bill and the table number. The tests check the screens
 * that follow, the dialogs offered when no plan fits, and what the server records.
 */
package com.calvonor.customer.claims;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.calvonor.customer.Activity.DrinkSelectionActivity;
import com.calvonor.customer.Activity.HomeScreenActivityTest;
import com.calvonor.customer.Activity.RestaurantDetailActivity;
import com.calvonor.customer.Activity.SubscriptionPlansActivity;
import com.calvonor.customer.Activity.SuccessfulClaim;
import com.calvonor.customer.Models.representations.Restaurant.Restaurant;
import com.calvonor.customer.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Claim a drink: DrinkSelectionActivity → POST /coupons/V2 → SuccessfulClaim → Home with the pending bill. */
public class ClaimDrinkTest extends ClaimsAppTest {

    @Test
    public void claimsDrinkAndHomeShowsItsPendingBill() throws Exception {
        signInNewCustomer();
        DrinkSelectionActivity drinks = openDrinkSelection("R1");
        PopupWindow popup = pick(drinks, 102);
        assertEquals("Free Drink with Minimum Bill", popupText(popup, R.id.tvplan_name));
        ((EditText) popup.getContentView().findViewById(R.id.table_no_text)).setText("7");
        // Confirming posts the claim; the success screen opening is the sign the server accepted
        // it.
        popup.getContentView().findViewById(R.id.confirm_order_btn).performClick();

        SuccessfulClaim success = next(SuccessfulClaim.class);
        success.findViewById(R.id.done_btn).performClick();
        HomeScreenActivityTest home = next(HomeScreenActivityTest.class);
        openCouponTab(home);
        assertEquals("The Hop House", text(home, R.id.restaurant_name));
        assertEquals("Draught Lager Pint", text(home, R.id.coupon_drinkName));
        // isPending from the server's bill check confirms the claim awaits a bill, beyond what the
        // coupon tab shows.
        assertTrue(server("GET", "coupons/" + phone + "/bill_upload_check/V2", null).getAsJsonObject().get("isPending").getAsBoolean());
    }

    /** The plan is found by the drink's group: "unlimited" drinks need an unlimited plan, others the minimum-bill plan. */
    @Test
    public void findsPlanByDrinkGroupAndOffersSubscriptionWithoutOne() throws Exception {
        signInNewCustomer();
        DrinkSelectionActivity drinks = openDrinkSelection("R1");
        // Claiming before any drink is picked is refused locally with a toast.
        drinks.findViewById(R.id.claim_drink_id).performClick();
        assertEquals("Please select drink", ShadowToast.getTextOfLatestToast());

        // The new customer holds no plan for drink 101's group. Instead of a popup, a dialog
        // explains this, and OK leads to the subscription plans screen.
        drinks.findViewById(101).performClick();
        assertEquals(drinks.getString(R.string.invalid_plan), dialogMessage());
        tapDialogOk();
        assertEquals(SubscriptionPlansActivity.class.getName(), shadowOf(drinks).getNextStartedActivity().getComponent().getClassName());

        PopupWindow popup = pick(drinks, 102);
        assertEquals("Free Drink with Minimum Bill", popupText(popup, R.id.tvplan_name));
        // The minimum bill, 1000 here, is formatted through total_money_text.
        assertEquals(drinks.getString(R.string.total_money_text, 1000.0), popupText(popup, R.id.min_bill_text));

        takeWelcomePlan(email);
        // The screen is opened again so it loads with the welcome plan just taken; drink 101 then
        // resolves to it.
        drinks = openDrinkSelection("R1");
        assertEquals("Welcome Beer", popupText(pick(drinks, 101), R.id.tvplan_name));
    }

    /** The table number is required; the server's "no plan" refusal (welcome drink used) offers a subscription. */
    @Test
    public void asksForTableAndOffersSubscriptionWhenServerFindsNoPlanLeft() throws Exception {
        signInNewCustomer();
        takeWelcomePlan(email);
        // Claiming 101 on the server first uses up the welcome drink. The app still shows the
        // popup, but the server refuses the second claim.
        claimOnServer("R1", 101);

        final DrinkSelectionActivity drinks = openDrinkSelection("R1");
        PopupWindow popup = pick(drinks, 101);
        // Confirming with an empty table number is refused before any request is sent.
        popup.getContentView().findViewById(R.id.confirm_order_btn).performClick();
        assertEquals("Please provide your table number", ShadowToast.getTextOfLatestToast());

        ((EditText) popup.getContentView().findViewById(R.id.table_no_text)).setText("3");
        popup.getContentView().findViewById(R.id.confirm_order_btn).performClick();
        AlertDialog offer = waitForAlert();
        assertEquals(drinks.getString(R.string.server_nosubscription), dialogMessage());
        assertEquals("Subscribe Now", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The offer waits for the user's choice; nothing is started until Subscribe Now is tapped.
        assertNull(shadowOf(drinks).getNextStartedActivity());
    }

    /** As the restaurant screen opens it: the restaurant from the nearby list, claim button; the drinks loaded. */
    private DrinkSelectionActivity openDrinkSelection(String restaurantId) throws Exception {
        // Sets the device's location before the restaurant screens open; the server's nearby list
        // itself is requested with an empty body.
        deviceAt(12.9719, 77.6412);
        Restaurant restaurant = null;
        // Keeps the restaurant whose internalID matches; if none does, restaurant stays null and
        // the detail screen gets a null extra.
        for (JsonElement r : server("POST", "restaurants/nearby_restaurants", new JsonObject()).getAsJsonArray())
            if (restaurantId.equals(r.getAsJsonObject().get("internalID").getAsString()))
                restaurant = new Gson().fromJson(r, Restaurant.class);
        RestaurantDetailActivity detail = open(RestaurantDetailActivity.class,
                new Intent(context, RestaurantDetailActivity.class).putExtra("restObj", (Parcelable) restaurant));
        detail.findViewById(R.id.gen_coupon_btn).performClick();
        final DrinkSelectionActivity drinks = next(DrinkSelectionActivity.class);
        // Drink rows are created after the drinks load, with the drink id as the view id; finding
        // 101 means the list is built.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return drinks.findViewById(101) != null;
            }
        });
        return drinks;
    }

    private PopupWindow pick(DrinkSelectionActivity drinks, int drinkId) {
        drinks.findViewById(drinkId).performClick();
        // Taken as the latest popup shown by the application. If the tap opened a dialog instead,
        // this returns an earlier popup or null.
        return shadowOf((Application) context).getLatestPopupWindow();
    }

    private static String popupText(PopupWindow popup, int id) {
        return text(popup.getContentView(), id);
    }
}

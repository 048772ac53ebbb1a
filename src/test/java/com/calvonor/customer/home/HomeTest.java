/*
 * Drives the signed-in home screen end to end: the greeting and balance, bottom tabs, drawer
 * entries and logout, the location permission and GPS flows that decide which restaurants the
 * nearby strips list, the promo popup and header slider, and the rate-us or share prompt counted
 * per visit. Each test signs in a new customer, usually saves a location fix, and opens home
 * through openHome. It then acts on views, or on Robolectric shadows of the location manager, the
 * application and the activity. Lists fill from server answers, so checks that depend on a new
 * location wait with waitFor instead of asserting at once.
 */
package com.calvonor.customer.home;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calvonor.customer.Activity.ClaimTutorialActivity;
import com.calvonor.customer.Activity.ContactUsActivity;
import com.calvonor.customer.Activity.DrinkHistoryActivity;
import com.calvonor.customer.Activity.HomeScreenActivityTest;
import com.calvonor.customer.Activity.MainLoginActivity;
import com.calvonor.customer.Activity.QuestionAndAnswersActivity;
import com.calvonor.customer.Activity.ReferAndEarnActivity;
import com.calvonor.customer.Activity.SubscriptionPlanDetailActivity;
import com.calvonor.customer.Activity.SubscriptionPlansActivity;
import com.calvonor.customer.Fragments.HomeScreenFragment;
import com.calvonor.customer.Fragments.MySubscriptionFragment;
import com.calvonor.customer.Fragments.SubscritionPlansFragment;
import com.calvonor.customer.Models.representations.SubscriptionPlan.SubscriptionPlan;
import com.calvonor.customer.R;
import com.calvonor.customer.constants.FoomConstants;
import com.calvonor.customer.handlers.SessionHandler;
import com.calvonor.customer.storage.StorageHelper;
import com.daimajia.slider.library.SliderLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends HomeAreaTest {

    @Test
    public void homeShellSwitchesTabsShowsTheCustomerAndOpensDrawerItems() throws Exception {
        signIn();
        saveLocation(INDIRANAGAR_LAT, INDIRANAGAR_LNG);
        HomeScreenActivityTest home = openHome();
        // The greeting carries the signed-in customer's full name, and the balance is shown as a
        // decimal after the rupee sign.
        assertEquals("Hello Meera Iyer", text(home, R.id.name));
        assertEquals("₹ 100.0", text(home, R.id.foom_money));

        // tab clicks the bottom item, runs the looper and reads the fragment in the frame, so each
        // assertion sees the fragment that item's click swapped in.
        assertTrue(tab(home, R.id.bottom_plans) instanceof SubscritionPlansFragment);
        assertTrue(tab(home, R.id.bottom_subscriptions) instanceof MySubscriptionFragment);
        assertTrue(tab(home, R.id.bottom_home) instanceof HomeScreenFragment);
        // For a customer with no claimed coupon the coupon item only shows a toast, and the
        // selection stays on the home item.
        home.findViewById(R.id.bottom_coupon).performClick();
        assertEquals("You are yet to claim your first coupon", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.bottom_home, ((BottomNavigationView) home.findViewById(R.id.navigation)).getSelectedItemId());

        // drawerItem runs the menu action and takes the intent it started; the rate-us entry is
        // checked by its data link because it names no component.
        assertEquals(ReferAndEarnActivity.class.getName(), drawerItem(home, R.id.share).getComponent().getClassName());
        assertEquals(DrinkHistoryActivity.class.getName(), drawerItem(home, R.id.nav_history).getComponent().getClassName());
        assertEquals("https://goo.gl/dmhtIR", drawerItem(home, R.id.nav_rate_us).getDataString());
        assertEquals(ClaimTutorialActivity.class.getName(), drawerItem(home, R.id.nav_howitworks).getComponent().getClassName());
        assertEquals(QuestionAndAnswersActivity.class.getName(), drawerItem(home, R.id.nav_faq).getComponent().getClassName());
        assertEquals(ContactUsActivity.class.getName(), drawerItem(home, R.id.nav_contact_us).getComponent().getClassName());
        // Logout both starts the login screen and ends the stored session, and the next line
        // checks the session.
        assertEquals(MainLoginActivity.class.getName(), drawerItem(home, R.id.action_logout).getComponent().getClassName());
        assertFalse(SessionHandler.getInstance(context).isLoggedIn());
    }

    @Test
    public void homeListsRestaurantsNearTheLiveLocationOnceLocationIsAllowed() throws Exception {
        signIn();
        // GPS is on but the permission is not granted and no fix is saved, so opening home must
        // ask for fine location.
        LocationManager locations = (LocationManager) context.getSystemService(Activity.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final HomeScreenActivityTest home = openHome();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Until a live location is known, the strip title has no "Near You" ending.
        assertEquals("Free Drinks Outlets", text(home.findViewById(R.id.scroll_alldrinks), R.id.labelRestTitle));

        // Granting in the shadow application first makes later permission checks agree with the
        // result handed in on the next line.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric shows no permission dialog, so the grant is delivered by calling the
        // activity's result callback directly with the screen's own request code.
        home.onRequestPermissionsResult(FoomConstants.PERMISSION_REQUEST_CODE_ACCESS_LOCATION, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        finishCalls(); // the list for 0,0 that the grant asks for is in before the device has a fix
        // The simulated fix reaches the screen's location listener; the wait ends once the strip
        // title switches to the "Near You" form.
        shadowOf(locations).simulateLocation(fix(12.9698, 77.7500));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(home.findViewById(R.id.scroll_alldrinks), R.id.labelRestTitle).endsWith("Near You");
            }
        });
        assertEquals("Whitefield Social Deck", names(strip(home, R.id.scroll_alldrinks)).get(0));
        assertEquals("Unlimited Beer Outlets Near You", text(home.findViewById(R.id.scroll_unlimited), R.id.labelRestTitle));
        // The live fix is written back to preferences under the same key saveLocation uses.
        assertEquals("12.9698", stored("latitude"));
    }

    @Test
    public void stripsListRestaurantsByDistanceAndTheUnlimitedStripOnlyUnlimitedOutlets() throws Exception {
        signIn();
        // Saved at the point that the live-location test simulates, so the same outlet comes first
        // here.
        saveLocation("12.9698", "77.7500");
        HomeScreenActivityTest home = openHome();
        // The strip is sorted by distance from the saved fix, nearest first.
        assertEquals(Arrays.asList("Whitefield Social Deck", "The Hop House", "Brew Yard", "Church Street Taproom"),
                names(strip(home, R.id.scroll_alldrinks)));
        // The unlimited strip keeps only unlimited outlets, still in distance order.
        assertEquals(Arrays.asList("The Hop House", "Church Street Taproom"), names(strip(home, R.id.scroll_unlimited)));
        // Distances are shown in kilometres with three decimals.
        assertEquals("11.792 km", text(strip(home, R.id.scroll_unlimited).getChildAt(0), R.id.restaurant_distance));
        assertEquals("Coming Soon", text(strip(home, R.id.scroll_alldrinks).getChildAt(0), R.id.restaurant_row_timings));

        // a fix older than two minutes is not used: the list comes unsorted, without distances
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("location_time", System.currentTimeMillis() - 3 * 60 * 1000).commit();
        home = openHome();
        // Without a usable fix the rows keep the order the server returned.
        assertEquals(Arrays.asList("The Hop House", "Brew Yard", "Church Street Taproom", "Whitefield Social Deck"),
                names(strip(home, R.id.scroll_alldrinks)));
        // The distance block of the first card is hidden, since no distance was worked out.
        assertEquals(View.GONE, strip(home, R.id.scroll_alldrinks).getChildAt(0).findViewById(R.id.layout_distance).getVisibility());
    }

    @Test
    public void gpsBannerLeadsToLocationSettingsAndHidesOnceGpsIsOn() throws Exception {
        signIn();
        // Permission is granted but GPS is off, so home shows the location banner instead of
        // asking for permission.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) context.getSystemService(Activity.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        final HomeScreenActivityTest home = openHome();
        View banner = home.findViewById(R.id.location_layout);
        assertEquals(View.VISIBLE, banner.getVisibility());

        home.findViewById(R.id.tvLocationButton).performClick();
        // The banner button opens the system location source settings; the intent is kept so
        // receiveResult can answer that very request.
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A last known fix is set before the result arrives, so home finds a location as soon as
        // it sees that GPS is on.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(12.9751, 77.6045));
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
        // The banner hides as soon as the result comes back, before the new list arrives.
        assertEquals(View.GONE, banner.getVisibility());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Once the list for the new fix comes back, the outlet nearest to it is first.
                return names(strip(home, R.id.scroll_alldrinks)).get(0).equals("Church Street Taproom");
            }
        });

        // A second home screen with GPS off again shows the banner, and its close control hides it
        // without going to settings.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        HomeScreenActivityTest again = openHome();
        again.findViewById(R.id.closeLayout).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.location_layout).getVisibility());
    }

    @Test
    public void promoPopupOffersTheApplicablePlansAndSlidesOpenPlansOrReferral() throws Exception {
        signIn();
        saveLocation(INDIRANAGAR_LAT, INDIRANAGAR_LNG);
        // Turns the offer back on after noPromoPopup has turned it off for this test.
        StorageHelper.setOfferStatus(context, true);
        HomeScreenActivityTest home = openHome();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The promo is shown in a PopupWindow, so the wait ends once the shadow
                // application has recorded one.
                return shadowOf((Application) context).getLatestPopupWindow() != null;
            }
        });
        RecyclerView promos = shadowOf((Application) context).getLatestPopupWindow().getContentView().findViewById(R.id.promos_view);
        // Three promo plans are offered to this new customer.
        assertEquals(3, promos.getAdapter().getItemCount());
        // The popup's list must be laid out before child 0 exists to be clicked.
        layOut(promos);
        promos.getChildAt(0).performClick();
        // started passes the intent through a Parcel, so the plan extra is read back as a rebuilt
        // SubscriptionPlan.
        Intent plan = started(home, SubscriptionPlanDetailActivity.class);
        assertEquals("PLAN_WELCOME", ((SubscriptionPlan) plan.getParcelableExtra("subPlanObj")).getInternalID());
        // Choosing a promo turns the offer status off.
        assertFalse(StorageHelper.getOfferStatus(context));

        SliderLayout slider = home.findViewById(R.id.homeSlider);
        // The slider's first slide opens the plans screen and its fourth opens referral.
        slider.setCurrentPosition(0);
        slider.getCurrentSlider().getView().performClick();
        assertEquals(SubscriptionPlansActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        slider.setCurrentPosition(3);
        slider.getCurrentSlider().getView().performClick();
        assertEquals(ReferAndEarnActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thirdHomeVisitAsksForARatingAndRateUsOpensTheStore() throws Exception {
        signIn();
        saveLocation(INDIRANAGAR_LAT, INDIRANAGAR_LNG);
        // Each home visit counts toward the prompt; the first two show none and the third asks for
        // a rating.
        openHome();
        openHome();
        assertEquals(null, prompt());
        HomeScreenActivityTest home = openHome();
        // The prompt's action button opens the store link, the same one the drawer's rate-us entry
        // uses.
        prompt().findViewById(R.id.rate_us_text).performClick();
        assertEquals("https://goo.gl/dmhtIR", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratingIsAskedEveryThirdVisitUntilGivenAndSharingEveryFifth() throws Exception {
        signIn();
        saveLocation(INDIRANAGAR_LAT, INDIRANAGAR_LNG);
        // The visit counter lives in its own preferences file, separate from the default
        // preferences.
        SharedPreferences rater = context.getSharedPreferences(StorageHelper.APP_RATER_SP_FILE_NAME, Context.MODE_PRIVATE);
        // As the comments below show, storing N makes the next openHome the Nth visit, which lets
        // the test jump ahead without opening home many times.
        rater.edit().putInt("rate_us_show_count", 4).commit(); // the fourth visit: no prompt
        openHome();
        assertEquals(null, prompt());

        HomeScreenActivityTest home = openHome();
        // The fifth visit shows the share prompt, and its action button opens referral instead of
        // the store.
        assertEquals("Share and earn", ((TextView) prompt().findViewById(R.id.dialog_title)).getText().toString());
        prompt().findViewById(R.id.rate_us_text).performClick();
        assertEquals(ReferAndEarnActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        openHome(); // the sixth: rating asked, closed without rating
        // Closing the prompt without rating leaves the rating still due, so it is asked again on
        // the ninth visit.
        prompt().findViewById(R.id.close_button).performClick();
        rater.edit().putInt("rate_us_show_count", 9).commit(); // asked again on the ninth, rated this time
        openHome();
        prompt().findViewById(R.id.rate_us_text).performClick();
        // After a rating has been given, a visit that is a multiple of three no longer prompts.
        rater.edit().putInt("rate_us_show_count", 12).commit(); // never asked again
        openHome();
        assertEquals(null, prompt());
    }

    /** The rate-us or share dialog on screen, if any. */
    private static Dialog prompt() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // ShadowDialog keeps the latest dialog even after it is dismissed, so isShowing filters
        // out a closed one, and the rate_us_text check leaves out dialogs that are not the prompt.
        return latest != null && latest.isShowing() && latest.findViewById(R.id.rate_us_text) != null ? latest : null;
    }

    private static Fragment tab(HomeScreenActivityTest home, int item) throws Exception {
        home.findViewById(item).performClick();
        idle();
        // The looper was idled first, so this finds the fragment the click put into the frame, not
        // the one before it.
        return home.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private static Intent drawerItem(HomeScreenActivityTest home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return shadowOf(home).getNextStartedActivity();
    }
}

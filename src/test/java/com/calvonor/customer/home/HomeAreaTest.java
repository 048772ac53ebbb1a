/*
 * Gives the home-area tests their common setup and view probes. signIn registers and signs in a
 * new customer, saveLocation writes a fresh location fix into the default shared preferences, and
 * openHome starts the home screen and returns only once its all-drinks strip shows rows and its
 * other first calls are answered. The probes strip, names and texts find a section's horizontal
 * RecyclerView, force a layout on it and read the bound rows' texts, so assertions see only rows
 * the list really created. noPromoPopup runs before every test body, so a test that wants the
 * offer popup must turn it back on itself.
 */
package com.calvonor.customer.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calvonor.customer.Activity.HomeScreenActivityTest;
import com.calvonor.customer.AppTest;
import com.calvonor.customer.R;
import com.calvonor.customer.storage.StorageHelper;

import org.junit.Before;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared steps of the home area's tests: a signed-in customer, a saved location, the home screen. */
abstract class HomeAreaTest extends AppTest {

    /**
     * Kept as strings because saveLocation stores the fix as preference strings; tests that need
     * numbers parse them back with Double.parseDouble.
     */
    static final String INDIRANAGAR_LAT = "12.9719", INDIRANAGAR_LNG = "77.6412";

    /** The signed-in customer's email. */
    String email;

    /**
     * A new customer of this test, registered with the server and signed in as the phone login stores her session;
     * her email is plus-addressed (meera+home.{phone}@example.com).
     */
    void signIn() throws Exception {
        // The email of the customer just registered is kept so later steps can refer to the same
        // account.
        email = signIn(newCustomer("Meera Iyer", "meera+home")).getEmailId();
    }

    /** A location fix saved just now, as LiveLocation saves it. */
    void saveLocation(String lat, String lng) {
        // The fix is stamped with the current clock so the home screen treats it as fresh;
        // HomeTest shows that a fix stamped three minutes back is ignored. commit writes
        // synchronously, so the values are stored before the screen that reads them is opened.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("latitude", lat)
                .putString("longitude", lng).putLong("location_time", System.currentTimeMillis()).commit();
    }

    /** No promo popup. */
    @Before
    public void noPromoPopup() {
        // Because @Before runs ahead of each test body, a test opts in to the popup by setting the
        // status to true after this.
        StorageHelper.setOfferStatus(context, false);
    }

    /** The home screen with its first nearby list shown. */
    HomeScreenActivityTest openHome() throws Exception {
        final HomeScreenActivityTest home = open(HomeScreenActivityTest.class, new Intent(context, HomeScreenActivityTest.class));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // names returns an empty list while the section or its adapter is missing, so this
                // wait also covers a section that is not inflated yet.
                return !names(strip(home, R.id.scroll_alldrinks)).isEmpty();
            }
        });
        finishCalls(); // and its other first calls (bill check, promos) answered
        return home;
    }

    static void idle() {
        // Runs the tasks posted to the main looper, such as a fragment transaction started by a
        // tab click, so their effects are visible to the next assertion.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    static RecyclerView strip(Activity home, int section) {
        View view = home.findViewById(section);
        // Null while the section is not in the layout; texts treats a null list as having no rows.
        return view == null ? null : (RecyclerView) view.findViewById(R.id.rvScoll);
    }

    /** Names of the restaurant rows the list shows, after laying it out. */
    static List<String> names(RecyclerView list) {
        return texts(list, R.id.row_restaurant_name);
    }

    /** The non-empty texts of the rows' textId views, after laying the list out. */
    static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        if (list == null || list.getAdapter() == null) return texts;
        // A RecyclerView creates no child views until it is measured and laid out, so without this
        // getChildCount would stay zero in a test.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            // Rows whose view is missing or empty are skipped, so the result holds only rows that
            // show text.
            if (text != null && text.getText().length() > 0) texts.add(text.getText().toString());
        }
        return texts;
    }

    static void layOut(View view) {
        // An exact 4000 by 4000 pixel box, far larger than a phone screen, so the RecyclerView
        // creates more child views than a phone-sized one would hold.
        view.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 4000, 4000);
    }

    /** The activity the screen started last, checked to be the expected one, its intent carried through a Parcel as Android carries it. */
    static Intent started(Activity from, Class<?> expected) {
        // nextStarted takes the next intent the activity started, and expected checks that it
        // targets the expected class.
        Intent intent = expected(nextStarted(from), expected);
        Parcel parcel = Parcel.obtain();
        // Writing and reading back through a Parcel means any extra that cannot be parceled fails
        // here, and parcelable extras come back as objects built by createFromParcel rather than
        // the instances the screen put in.
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start, or createFromParcel would read from the end of what was just
        // written.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }
}

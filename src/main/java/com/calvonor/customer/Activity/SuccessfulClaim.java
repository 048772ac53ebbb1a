/*
 * Confirmation screen shown after a successful claim: it decodes the Coupon passed as JSON in the
 * "coupon_object" extra and waits for the user to press Done. Done goes home through
 * gotoHomeFromSigningProcess with "REFRESH_BILL", while back and the home button only show a hint
 * toast, so Done is the only way out handled here.
 */
package com.calvonor.customer.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calvonor.customer.Application.AnalyticsApplication;
import com.calvonor.customer.Models.representations.coupon.Coupon;
import com.calvonor.customer.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

public class SuccessfulClaim extends BackButtonActivity {
    private Button doneButton;
    private Coupon coupon;
    private TextView savingsText;
    private SharedPreferences preferences;
    private Tracker tracker;

    @Override
    protected int getMainLayout() {
        return R.layout.success_claim;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Upload Bill");
            // The up arrow is turned off, so the action bar offers no back navigation.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        tracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        preferences = PreferenceManager.getDefaultSharedPreferences(getCurrentActivity());
        doneButton = (Button) findViewById(R.id.done_btn);
        savingsText = (TextView) findViewById(R.id.marqueeSavingsText);
        if (getIntent() != null) {
            // The extra is expected to hold a Coupon serialized with Gson.
            String couponJson = getIntent().getExtras().getString("coupon_object");
            Gson gson = new Gson();
            coupon = gson.fromJson(couponJson, Coupon.class);
        }
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes "REFRESH_BILL" along with this screen's name as the source.
                gotoHomeFromSigningProcess("REFRESH_BILL", "SuccessfulClaim");

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen view is sent each time the screen resumes.
        tracker.setScreenName("Successful Claim");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home routes to onBackPressed, which below only shows a toast, so the screen
                // stays open.
                onBackPressed();
                isHandled = true;
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);

        }
        return isHandled;
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed: the toast replaces finishing the activity.
        Toast.makeText(this, "Read the info and click on Done", Toast.LENGTH_SHORT).show();
    }


}

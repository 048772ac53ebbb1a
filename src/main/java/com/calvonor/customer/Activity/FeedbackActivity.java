/*
 * Shows a finished coupon's details, collects two 1–5 ratings plus a free-text comment, and posts
 * them to the server under that coupon. onCreate parses the coupon passed as JSON in the intent
 * and fills the header views. It also wires two radio groups that keep iconRating and barRating
 * current, and the button hands both values to sendFeedback. On a successful reply, an icon rating
 * of 5 opens the AppRater dialog, whose callbacks (the OnRateDialogClick methods at the end) send
 * the user home tagged with the choice; any other rating goes home at once. The back key and the
 * toolbar home item only show a prompt instead of closing the screen.
 */
package com.calvonor.customer.Activity;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvonor.customer.ApiService.ApiAdapter;
import com.calvonor.customer.ApiService.ApiService;
import com.calvonor.customer.ApiService.BaseApiCallback;
import com.calvonor.customer.Application.AnalyticsApplication;
import com.calvonor.customer.Interfaces.ConnectionOfflineException;
import com.calvonor.customer.Models.CouponDashboardDetail.CouponDashboardDetails;
import com.calvonor.customer.Models.Feedback;
import com.calvonor.customer.Models.representations.BasicResponse;
import com.calvonor.customer.R;
import com.calvonor.customer.utils.AppRater;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;

import retrofit2.Call;

public class FeedbackActivity extends BackButtonActivity implements AppRater.OnRateDialogClick {


    private RadioGroup ratingRadioGroup, barRadioGroup;
    private Button rateUsButton;
    private EditText commentsEditText;
    private CouponDashboardDetails couponDetails;
    /**
     * Both ratings start at 5, so pressing the button without touching either group submits 5 and
     * 5; each listener below overwrites its value when one of its mapped buttons is checked.
     */
    private int iconRating = 5, barRating = 5;
    /**
     * Screen-view tracker taken from the application object, used in onResume.
     */
    private Tracker tracker;

    @Override
    protected int getMainLayout() {
        return R.layout.feedback_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() !=null){
            // A missing extra becomes the text "null", which Gson parses to null, so the header
            // views are then left as laid out and populateCouponDetails is skipped.
            String couponDetailsJson = String.valueOf(getIntent().getExtras().getString("coupon_details_obj"));
            this.couponDetails = new Gson().fromJson(couponDetailsJson, CouponDashboardDetails.class);
            if (this.couponDetails != null)
                populateCouponDetails();
        }

        // Obtained here because onResume, which runs after onCreate, sends a hit through it.
        tracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Rating");
            // The up arrow is hidden; together with the back override this keeps the user on this
            // screen.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        this.rateUsButton = (Button) findViewById(R.id.rate_us_btn);
        this.commentsEditText = (EditText) findViewById(R.id.editTextComments);

        this.ratingRadioGroup = (RadioGroup) findViewById(R.id.Rating_Radio_Group);
        this.barRadioGroup = (RadioGroup) findViewById(R.id.bar_radio_group);

        rateUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current field values, which the two listeners keep in step with the
                // checked buttons.
                sendFeedback(iconRating, barRating);
            }
        });

        this.barRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Maps the five bar buttons to 5 (excited) down to 1 (angry); any other id, such
                // as -1 when the group is cleared, matches no case and leaves barRating unchanged.
                switch (checkedId) {
                    case R.id.bar_radio_excited:
                        barRating = 5;
                        break;
                    case R.id.bar_radio_happy:
                        barRating = 4;
                        break;
                    case R.id.bar_radio_ok:
                        barRating = 3;
                        break;
                    case R.id.bar_radio_bad:
                        barRating = 2;
                        break;
                    case R.id.bar_radio_angry:
                        barRating = 1;
                        break;
                }
            }
        });


        this.ratingRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same 5-to-1 mapping for the icon group; this value alone decides whether the
                // rate prompt appears after a successful submit.
                switch (checkedId) {
                    case R.id.IconExcited:
                        iconRating = 5;
                        break;
                    case R.id.IconHappy:
                        iconRating = 4;
                        break;
                    case R.id.IconOkay:
                        iconRating = 3;
                        break;
                    case R.id.IconBad:
                        iconRating = 2;
                        break;
                    case R.id.IconAngry:
                        iconRating = 1;
                        break;
                }
            }
        });
    }

    /**
     * Needs couponDetails to be non-null and the layout already inflated by the base class,
     * because every view here is looked up by id.
     */
    private void populateCouponDetails(){
        TextView restaurantName = (TextView)findViewById(R.id.restaurant_name);
        restaurantName.setText(couponDetails.getRestaurantName());

        TextView planName = (TextView)findViewById(R.id.coupon_planName);
        planName.setText(couponDetails.getPlanName());

        TextView drinkName = (TextView)findViewById(R.id.coupon_drinkName);
        drinkName.setText(couponDetails.getDrinkName());

        SimpleDateFormat format = new SimpleDateFormat("dd-MMM HH:mm");
        // createdAt is turned into a Long, which SimpleDateFormat treats as epoch milliseconds and
        // renders as day, short month name and 24-hour time in the device's default zone and
        // locale.
        String dateString = format.format(Long.valueOf(couponDetails.getCreatedAt()));

        TextView drinkDate = (TextView)findViewById(R.id.coupon_drinkDate);
        drinkDate.setText(dateString);

        ImageView imageView = (ImageView)findViewById(R.id.restaurant_image_thumbnail);
        // Glide loads the restaurant image asynchronously, tied to this activity's lifecycle, and
        // keeps the originally downloaded data in its disk cache.
        Glide.with(this)
                .load(couponDetails.getRestaurantImage())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    private void sendFeedback(int iconRating, int barRating) {
        // The comment text is read at click time and may be empty; Feedback bundles it with both
        // ratings as the request body.
        Feedback feedbackEntity = new Feedback(commentsEditText.getText().toString(), iconRating, barRating);

        ApiService apiService;
        try{
            // When there is no connection, getApiService throws ConnectionOfflineException, and
            // the offline handler runs instead; nothing is sent and no progress is shown.
            apiService = ApiAdapter.getApiService(this);
        } catch (ConnectionOfflineException e) {
            handleOfflineException();
            return;
        }
        // The coupon id from the parsed intent extra selects which coupon the feedback is filed
        // under.
        Call<BasicResponse> call = apiService.submitFeedback(couponDetails.getCouponId(), feedbackEntity);
        // Progress is shown only after the call is built, so the offline path never leaves a
        // spinner visible.
        toggleProgress(true);

        // The request runs asynchronously, and BaseApiCallback delivers the parsed body to
        // onSuccess.
        call.enqueue(new BaseApiCallback(this) {
            @Override
            public void onSuccess(Object obj) {
                handleFeedbackResponse((BasicResponse) obj);
            }

            @Override
            public boolean updateProgress(boolean show) {
                // Hides the progress indicator; returns false if hiding throws
                // IllegalArgumentException, and true otherwise.
                try{
                    FeedbackActivity.this.toggleProgress(false);
                } catch (IllegalArgumentException ex){
                    return false;
                }
                return true;
            }

            public void handleFeedbackResponse(BasicResponse response) {
                // Success is judged by the code carried in the response body.
                if (response.getResponseCode() == 200) {
                    Toast.makeText(FeedbackActivity.this.getApplicationContext(), "Thank You For Feedback & Rating", Toast.LENGTH_SHORT).show();
                    // Reads the field rather than the argument given to sendFeedback, so a
                    // selection changed while the request was pending is the one that counts.
                    if (FeedbackActivity.this.iconRating == 5){
                        //if rating is 5 ask user to rate on play store or share app on social media
                        AppRater rater = new AppRater(FeedbackActivity.this);
                        // The dialog's buttons call back into the OnRateDialogClick methods below,
                        // which do the navigation; this branch does not finish the activity
                        // itself.
                        rater.showDialog();
                    }else {
                        FeedbackActivity.this.gotoHomeFromSigningProcess(null, null);
                        FeedbackActivity.this.getCurrentActivity().finish();
                    }
                } else {
                    // Fallback text, replaced by the server's error message when the body carries
                    // one.
                    String msg = "FeedBack was not sent";
                    if (response.getError() != null)
                        msg = response.getError().getMessage();
                    Toast.makeText(FeedbackActivity.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item is routed to onBackPressed, so it shows the same prompt instead of
        // leaving.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so coming back from another screen records another view.
        tracker.setScreenName("FeedBack Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes this screen.
        Toast.makeText(this, "Please rate your experience", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRateUsClicked() {
        // Tags the trip home with the chosen action and where it came from; the calls with two
        // nulls carry no follow-up action.
        gotoHomeFromSigningProcess("RATE_US", "RATE_POPUP_FEEDBACK");
        finish();
    }

    @Override
    public void onRateUsCancelled() {
        gotoHomeFromSigningProcess(null, null);
        getCurrentActivity().finish();
    }

    @Override
    public void onShareDialogClicked() {
        gotoHomeFromSigningProcess("SHARE", "SHARE_POPUP_FEEDBACK");
        getCurrentActivity().finish();
    }

    @Override
    public void onShareDialogCancelled() {
        gotoHomeFromSigningProcess(null, null);
        getCurrentActivity().finish();

    }
}

/*
 * Shows the user's referral rewards, builds a short invite link and lets the user copy or share
 * it. onCreate fills in the reward lines from shared preferences, loads a banner with Glide and
 * shows progress. It then asks Firebase Dynamic Links, in the background, for a short link that
 * carries the logged-in user's email. When the request completes, shareUrl is set, and until then
 * the copy and share buttons do nothing. Sharing logs an analytics event and sends plain text
 * built by buildShareText, which uses the plan text from the launching intent when there is one.
 */
package com.calvonor.customer.Activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvonor.customer.Application.AnalyticsApplication;
import com.calvonor.customer.R;
import com.calvonor.customer.handlers.SessionHandler;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

/**
 * Only onCreate's completion callback writes the link, and only the two button listeners and
 * shareReferralLink read it.
 */
public class ReferAndEarnActivity extends BackButtonActivity {

    @Override
    protected int getMainLayout() {
        return R.layout.activity_refer_earn;
    }

    /**
     * The title is a fixed string and is not taken from resources.
     */
    @Override
    protected String getActionBarTitle() {
        return "Refer N Earn";
    }

    //Local references
    private TextView urlText;
    /**
     * Null until a short link has been created successfully. It stays null if the user is not
     * logged in, has no email, or link creation fails.
     */
    private   String shareUrl;
    /**
     * Non-null only when the activity was started with the action share_plan. It selects the
     * longer share template in buildShareText.
     */
    private String sharePlanText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views looked up below need the content view to be in place once this returns, and
        // nothing in this class calls setContentView.
        super.onCreate(savedInstanceState);

        //Obtain shared references to view and set onclick listeners
        urlText = (TextView) findViewById(R.id.url_text);

        TextView copyButton = (TextView) findViewById(R.id.copy);
        TextView shareButton = (TextView) findViewById(R.id.share);
        ImageView bannerImage = (ImageView) findViewById(R.id.banner_image);

        // Bind reward money strings from shared preferences
        bindRewardAmounts();

        // The action is checked for null before equals is called, so a launch intent with no
        // action leaves sharePlanText null.
        if(getIntent() != null && getIntent().getAction() != null
                && getIntent().getAction().equals("share_plan")) {
            sharePlanText = getIntent().getStringExtra("share_plan_text");
        }

        // Load banner image
        Glide.with(getCurrentActivity())
                .load("https://assets.shopapp.example/AppResources/refer_and_earn.png")
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(bannerImage);

        // Show progress while the invite link is generated
        toggleProgress(true);

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check makes a tap before the link exists do nothing, with no message to
                // the user.
                if (shareUrl!=null){
                    ClipboardManager ClipMan = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Share url",shareUrl);
                    ClipMan.setPrimaryClip(clip);
                    Toast.makeText(ReferAndEarnActivity.this, "Link copied to clipboard", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Like copy, share is a no-op until shareUrl is set.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareUrl!=null) {
                    shareReferralLink(shareUrl);
                }
            }
        });

        //When user is logged in, generate invite link using firebase dynamic link
        if (SessionHandler.getInstance(getCurrentActivity()).isLoggedIn() && SessionHandler.getInstance(getCurrentActivity()).getEmail() != null && !SessionHandler.getInstance(getCurrentActivity()).getEmail().equals("")) {

            // Progress shown above is cleared on success, on failure and in the else branch, so
            // every path hides it. The listener is not scoped to the activity, so a result that
            // arrives while the activity is stopped is still shown when the user returns.
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(Uri.parse("http://www.shopapp.example/?invitedby=" + Uri.encode(SessionHandler.getInstance(getCurrentActivity()).getEmail())))
                    .setDynamicLinkDomain("links.shopapp.example")
                    // Open links with this app on Android
                    .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.calvonor.customer").build())
                    .setGoogleAnalyticsParameters(
                            new DynamicLink.GoogleAnalyticsParameters.Builder()
                                    .setSource(SessionHandler.getInstance(getCurrentActivity()).getEmail())
                                    .setMedium("Androidapp")
                                    .setCampaign("Referals")
                                    .build())
                    // Open links with the iOS app
                    .setIosParameters(new DynamicLink.IosParameters.Builder("IOS_BUNDLE_ID").setAppStoreId("APP_STORE_ID")
                            .setFallbackUrl(Uri.parse("https://itunes.apple.com/in/app/shopapp/idAPP_STORE_ID?mt=8")).build())
                    .buildShortDynamicLink()
                    .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                        @Override
                        public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                            // The progress indicator is hidden in both branches, before the result
                            // is used.
                            if (task.isSuccessful()) {
                                toggleProgress(false);
                                // Short link created
                                Uri shortLink = task.getResult().getShortLink();
                                urlText.setText(shortLink.toString());
                                // The same string is shown and stored, so what is copied or shared
                                // always matches the text on screen.
                                shareUrl = shortLink.toString();
                            } else {
                                toggleProgress(false);
                                // Error
                                showAlertDialog("Alert","Network issue. Please try again", true);


                            }
                        }
                    });

        }

        else toggleProgress(false);
    }

    /**
     * Each reward line is hidden when its stored amount is zero. Otherwise its text comes from a
     * format resource filled with the amount.
     */
    private void bindRewardAmounts() {
        TextView newReferalView = (TextView) findViewById(R.id.tvNewReferal);
        TextView subscriptionView = (TextView) findViewById(R.id.tvRefSubscription);
        TextView couponView = (TextView) findViewById(R.id.tvRefCoupon);
        TextView newUserView = (TextView) findViewById(R.id.tvNewUser);
        TextView uploadBillView = (TextView) findViewById(R.id.tvUploadBill);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getCurrentActivity());
        // The preference values are stored as strings and parsed here, and "0.0" is the default
        // for a missing key. For example, a stored "50" becomes 50.0 and the line is shown, while
        // a missing key becomes 0.0 and the line is hidden.
        Double moneyReferNewUser = Double.valueOf(preferences.getString(getString(R.string.cfg_money_ref_user), "0.0"));
        Double moneyReferFirstCoupon = Double.valueOf(preferences.getString(getString(R.string.cfg_money_ref_claim), "0.0"));
        Double moneyReferFirstSubscription = Double.valueOf(preferences.getString(getString(R.string.cfg_money_ref_subscription), "0.0"));
        Double moneyNewUser = Double.valueOf(preferences.getString(getString(R.string.cfg_money_new_user), "0.0"));
        Double moneyUploadBill = Double.valueOf(preferences.getString(getString(R.string.cfg_money_upload_bill), "0.0"));

        // The Double is unboxed for this comparison, so this compares values, not references, and
        // "0" and "0.0" both hide the line.
        if (moneyReferNewUser == 0.0) {
            newReferalView.setVisibility(View.GONE);
        } else
            newReferalView.setText(getString(R.string.referal_new_user, moneyReferNewUser));

        if (moneyReferFirstSubscription == 0.0) {
            subscriptionView.setVisibility(View.GONE);
        } else
            subscriptionView.setText(getString(R.string.referal_first_subscription, moneyReferFirstSubscription));

        if (moneyReferFirstCoupon == 0.0) {
            couponView.setVisibility(View.GONE);
        } else
            couponView.setText(getString(R.string.referal_first_coupon, moneyReferFirstCoupon));

        if(moneyNewUser == 0.0) {
            newUserView.setVisibility(View.GONE);
        }
        else
            newUserView.setText(getString(R.string.money_user, moneyNewUser));

        if(moneyUploadBill == 0.0) {
            uploadBillView.setVisibility(View.GONE);
        }
        else
            uploadBillView.setText(getString(R.string.money_upload_bill, moneyUploadBill));

    }

    /**
     * The analytics event is logged on every call, with the email added only when one exists. The
     * send intent is started only when the email is non-null.
     */
    private void shareReferralLink(String refLink) {
        Bundle params = new Bundle();
        if (SessionHandler.getInstance(getCurrentActivity()).getEmail() != null)
            params.putString("customer_email", SessionHandler.getInstance(getCurrentActivity()).getEmail());

        // This reads a static field of the application class, so it needs that field set before
        // the user can tap share.
        AnalyticsApplication.mFirebaseAnalytics.logEvent("REFER_EARN", params);

        Bundle params_share = new Bundle();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The intent goes to startActivity directly, with no chooser around it.
        if (SessionHandler.getInstance(getCurrentActivity()).getEmail() != null) {
            params_share.putString("customer_email", SessionHandler.getInstance(getCurrentActivity()).getEmail());
            sendIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(refLink));
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        }
    }

    private String buildShareText(String refLink) {

        // An empty plan text is treated like null, so both fall back to the general share text.
        if(sharePlanText != null && sharePlanText.length() > 0) {
            return String.format(getResources().getString(R.string.share_text_link), sharePlanText, refLink);
        }

        // The format resource here takes only the link as its argument. The plan template above
        // takes the plan text first and the link second, in that order.
        return  String.format(getResources().getString(R.string.share_app_unlimited), refLink);
    }

}

/*
 * Decides whether to show a "rate us" dialog or a "share app" dialog, counting calls in the
 * app-rater preferences file. The host context must be a BaseActivity that also implements
 * OnRateDialogClick, because the constructor casts it to both. showDialog chooses the dialog from
 * the host activity's type, the stored count and the rate_us flag, then stores the incremented
 * count. Button clicks in the rate-us dialog update the flag, and every click is forwarded to the
 * listener before the dialog is dismissed.
 */
package com.calvonor.customer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvonor.customer.Activity.BaseActivity;
import com.calvonor.customer.Activity.FeedbackActivity;
import com.calvonor.customer.Activity.HomeScreenActivityTest;
import com.calvonor.customer.R;
import com.calvonor.customer.storage.StorageHelper;

import java.lang.ref.WeakReference;

public class AppRater {

    /**
     * Shared by all AppRater instances and created only by the first constructor call; both point
     * at the rater file.
     */
    private static SharedPreferences.Editor prefsEditor;
    private static SharedPreferences prefs;

    private Context context;
    private WeakReference<BaseActivity> activityRef;
    private OnRateDialogClick listener;

    /**
     * Read once at construction; showRateUsDialog adds one to this cached value rather than
     * rereading storage.
     */
    private int showCount = 0;

    public AppRater(Context context) {
        this.context = context;
        // Throws ClassCastException if the context is not a BaseActivity. The weak reference does
        // not keep the activity from being collected.
        this.activityRef = new WeakReference<BaseActivity>((BaseActivity) context);
        if (prefsEditor == null) {
            prefsEditor = context.getSharedPreferences(StorageHelper.APP_RATER_SP_FILE_NAME, Context.MODE_PRIVATE).edit();
        }
        if (prefs == null) {
            prefs = context.getSharedPreferences(StorageHelper.APP_RATER_SP_FILE_NAME, Context.MODE_PRIVATE);
        }
        this.showCount = getShowCount();
        // The host context must implement OnRateDialogClick, or the cast throws.
        this.listener = (OnRateDialogClick) context;
    }

    /**
     * Adds three amounts stored as strings in the default preferences under keys taken from string
     * resources; a missing key counts as "0.0". For example "10", "5.5" and a missing key give
     * 15.5. A stored value that is not a number makes Double.valueOf throw.
     */
    private double getReferralMoney() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Double userRef = Double.valueOf(sp.getString(context.getString(R.string.cfg_money_ref_user), "0.0"));
        Double forClaim = Double.valueOf(sp.getString(context.getString(R.string.cfg_money_ref_claim), "0.0"));
        Double forSubs = Double.valueOf(sp.getString(context.getString(R.string.cfg_money_ref_subscription), "0.0"));
        return userRef + forClaim + forSubs;
    }

    private void showRateUsDialog() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewDialog = inflater.inflate(R.layout.rate_us_dialog, null);
        ImageView crossButton = (ImageView) viewDialog.findViewById(R.id.close_button);
        TextView rateUsButton = (TextView) viewDialog.findViewById(R.id.rate_us_text);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("");
        builder.setView(viewDialog);
        // Not cancelable, so only the two buttons close the dialog.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

        crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing stores rate_us as true, so shouldShowRateUs stays true and the rate-us
                // dialog can appear again.
                setRateUsClicked(true);
                listener.onRateUsCancelled();
                dialog.dismiss();
            }
        });

        rateUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping rate stores rate_us as false, which stops showDialog from choosing the
                // rate-us dialog afterwards.
                setRateUsClicked(false);
                listener.onRateUsClicked();
                dialog.dismiss();
            }
        });

        // When called from showDialog, the count that showDialog writes afterwards is the value
        // that remains stored.
        setShowCount(showCount + 1);
        dialog.show();
    }

    /**
     * Reuses the rate-us layout and replaces its title, description, button text and image.
     * Neither button changes the rate_us flag.
     */
    private void showShareDialog() {
        setShareDialogShown(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewDialog = inflater.inflate(R.layout.rate_us_dialog, null);

        ImageView crossButton = (ImageView) viewDialog.findViewById(R.id.close_button);
        TextView rateUsButton = (TextView) viewDialog.findViewById(R.id.rate_us_text);

        TextView dialogTitle = (TextView) viewDialog.findViewById(R.id.dialog_title);
        TextView dialogDesc = (TextView) viewDialog.findViewById(R.id.dialog_desc);

        dialogTitle.setText(context.getString(R.string.share_dialog_title));

        Double referralAmount = getReferralMoney();

        // The referral total is passed as the format argument of the description string.
        dialogDesc.setText(context.getString(R.string.share_dialog_desc, referralAmount));

        rateUsButton.setText("SHARE APP");
        ImageView image = (ImageView) viewDialog.findViewById(R.id.dialog_image);
        image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_refer_earn));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("");
        builder.setView(viewDialog);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();

        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

        rateUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShareDialogClicked();
                dialog.dismiss();
            }
        });

        crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShareDialogCancelled();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * In FeedbackActivity one dialog always shows: rate-us while the flag is true, otherwise
     * share. In HomeScreenActivityTest nothing shows below 3; multiples of 3 show rate-us only
     * while the flag is true, and other multiples of 5 show share. For example 3, 6 and 9 go to
     * rate-us, 5 and 10 show share, and 15 takes the rate-us branch, so it shows nothing once the
     * flag is false.
     */
    public void showDialog() {
        // This local copy shadows the field and is reread from storage on each call.
        int showCount = getShowCount();
        if (activityRef.get() instanceof FeedbackActivity) {
            if (shouldShowRateUs()) {
                showRateUsDialog();
            } else {
                showShareDialog();
            }
        } else if (activityRef.get() instanceof HomeScreenActivityTest) {
            if (showCount >=3) {
                if (showCount % 3 == 0) {
                    if (shouldShowRateUs()) {
                        showRateUsDialog();
                    }
                } else if (showCount % 5 == 0) {
                    showShareDialog();
                }
            }
        }
        // The stored count grows on every call, whichever activity hosts it and whether or not a
        // dialog appeared.
        showCount += 1;
        setShowCount(showCount);
    }

    private void setRateUsClicked(boolean clicked) {
        prefsEditor.putBoolean("rate_us", clicked);
        prefsEditor.apply();
    }

    private boolean shouldShowRateUs() {
        return prefs.getBoolean("rate_us", true);
    }

    private void setShareDialogShown(boolean shown) {
        prefsEditor.putBoolean("share_dialog", shown);
        prefsEditor.apply();
    }

    private void setShowCount(int count) {
        prefsEditor.putInt("rate_us_show_count", count);
        prefsEditor.apply();
    }

    private int getShowCount() {
        // The default is 1, so on the home screen the first call sees 1, the second sees 2, and
        // the third is the first that can show a dialog.
        return prefs.getInt("rate_us_show_count", 1);
    }

    /**
     * The host activity implements this to react to each button in the two dialogs.
     */
    public interface OnRateDialogClick {
        void onRateUsClicked();

        void onRateUsCancelled();

        void onShareDialogClicked();

        void onShareDialogCancelled();
    }
}

/*
 * Static helpers for the customer app's screens: they pick drawables and sizes from screen
 * density, fetch and cache the customer's money balance, save selected server configuration
 * values, log analytics events, show a plan-conditions image popup and a clickable terms link,
 * build share and savings texts, open chat conversations, and scan drink names for keywords.
 * Network helpers get an ApiService from ApiAdapter and give up without a request when it reports
 * the connection offline. Several helpers read the login state from the SessionHandler singleton,
 * so their output differs for guests and logged-in users. The two static filter fields are
 * process-wide state that any caller can change.
 */
package com.calvonor.customer.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.FacebookSdk;
import com.calvonor.customer.Activity.BaseActivity;
import com.calvonor.customer.ApiService.ApiAdapter;
import com.calvonor.customer.ApiService.ApiService;
import com.calvonor.customer.ApiService.BaseApiCallback;
import com.calvonor.customer.Application.AnalyticsApplication;
import com.calvonor.customer.Interfaces.ConnectionOfflineException;
import com.calvonor.customer.Models.ConfigurationDetail;
import com.calvonor.customer.Models.representations.BasicResponse;
import com.calvonor.customer.Models.representations.Drink.Drink;
import com.calvonor.customer.Models.representations.Restaurant.Restaurant;
import com.calvonor.customer.Models.representations.SubscriptionPlan.SubscriptionPlan;
import com.calvonor.customer.Models.representations.customer.CustomerDetail;
import com.calvonor.customer.Models.representations.customer.Guest;
import com.calvonor.customer.R;
import com.calvonor.customer.constants.FoomConstants;
import com.calvonor.customer.handlers.SessionHandler;
import com.calvonor.customer.storage.StorageHelper;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Utilities {

    /**
     * Maps a densityDpi value to a fixed image height in pixels, for example DENSITY_XXHIGH gives
     * 960. Any density without a case, including intermediate ones, falls to 160. showWebViewPopup
     * uses the result as the condition image height.
     */
    public static int getImageHeight(int density) {
        int val;
        switch (density) {
            case DisplayMetrics.DENSITY_XHIGH:
                val = 680;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                val = 960;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                val = 1080;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                val = 540;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                val = 420;
                break;
            default:
                val = 160;
        }
        return val;
    }

    /**
     * A null sex gives the launcher icon. Any non-null value other than "male" (case ignored),
     * including an empty string, gives the female icon.
     */
    public static Drawable getProfileDrawable(String sex, Context context) {
        Drawable toRet;
        if (sex != null) {
            if (sex.equalsIgnoreCase("male")) {
                toRet = context.getResources().getDrawable(R.drawable.ic_male);
            } else {
                toRet = context.getResources().getDrawable(R.drawable.ic_female);
            }
        } else {
            toRet = context.getResources().getDrawable(R.mipmap.ic_launcher);
        }
        return toRet;
    }

    /**
     * True once at least two minutes have passed. For example, a fix taken 100000 ms ago gives
     * false, and one taken exactly 120000 ms ago gives true because the test is a strict
     * less-than. A timestamp in the future makes the difference negative, which gives false.
     */
    public static boolean shouldObtainNewLoc(long lastTimeMilis) {
        return !((System.currentTimeMillis() - lastTimeMilis) < 1000 * 60 * 2); //2 minutes
    }

    /**
     * Resources.getSystem() is not tied to any Context, so this reads the system display metrics
     * rather than an activity's window.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Shared filter state. The map starts null, and the counter starts at 0 for the process.
     */
    public static Map<String, Boolean> sGlobalFilterMap;
    public static int sFilterClickCount = 0;

    /**
     * Callback for storeMoney. update receives the balance from the server, and failUpdate is
     * called when the network is offline, the reply has an error, or the call fails.
     */
    public interface updateMoneyUI {
        void update(double money);

        void failUpdate();
    }

    /**
     * Nothing happens, and neither callback method runs, when the user is not logged in or has no
     * stored email. Otherwise it asks for the customer details by email in the background and
     * reports the result through ui on the callback thread.
     */
    public static void storeMoney(final Context context, final updateMoneyUI ui) {
        if (SessionHandler.getInstance(context).isLoggedIn() && SessionHandler.getInstance(context).getEmail() != null) {
            ApiService apiService;
            try {
                apiService = ApiAdapter.getApiService(context);
            } catch (ConnectionOfflineException e) {
                ui.failUpdate();
                return;
            }
            String email = SessionHandler.getInstance(context).getEmail();
            apiService.getCustomerDetails(email).enqueue(new Callback<CustomerDetail>() {
                @Override
                public void onResponse(Call<CustomerDetail> call, Response<CustomerDetail> response) {
                    // An error status (no body) or an error answer counts as a failure. The UI is
                    // updated before the amount is saved, and the money is stored as its
                    // String.valueOf text.
                    if (response.body() == null || response.body().getResponseCode() != 200) {
                        ui.failUpdate();
                        return;
                    }
                    ui.update(response.body().getMoney());
                    SessionHandler.updateMoney(context, String.valueOf(response.body().getMoney()));
                }

                @Override
                public void onFailure(Call<CustomerDetail> call, Throwable t) {
                    ui.failUpdate();
                }
            });
        }
    }

    /**
     * The context is not used, and each call returns a new random UUID.
     */
    public static String generateUniqueId(Context context) {
        return UUID.randomUUID().toString();
    }

    /**
     * Only nine keys, read from string resources, are copied to the default SharedPreferences.
     * Other entries in the map are ignored. A listed key that is missing or maps to null is
     * skipped, so its old stored value stays.
     */
    public static void storeConfigurationInfo(Map<String, ConfigurationDetail> stringConfigurationDetailMap, Context cxt) {
        if (stringConfigurationDetailMap == null || stringConfigurationDetailMap.size() <= 0)
            return;
        ArrayList<String> keySet = new ArrayList<>();
        keySet.add(cxt.getResources().getString(R.string.cfg_coupon_min_pay));
        keySet.add(cxt.getResources().getString(R.string.cfg_coupon_max_pay));
        keySet.add(cxt.getResources().getString(R.string.cfg_sub_min_pay));
        keySet.add(cxt.getResources().getString(R.string.cfg_money_new_user));
        keySet.add(cxt.getResources().getString(R.string.cfg_money_ref_user));
        keySet.add(cxt.getResources().getString(R.string.cfg_money_upload_bill));
        keySet.add(cxt.getResources().getString(R.string.cfg_money_ref_subscription));
        keySet.add(cxt.getResources().getString(R.string.cfg_money_ref_claim));
        keySet.add(cxt.getResources().getString(R.string.cfg_sub_max_pay));

        for (String key : keySet) {
            if (!stringConfigurationDetailMap.containsKey(key))
                continue;
            ConfigurationDetail configurationDetail = stringConfigurationDetailMap.get(key);
            if (configurationDetail == null)
                continue;
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(cxt);
            SharedPreferences.Editor editor = preferences.edit();
            // The value is stored as text, so readers must parse it back from a String.
            editor.putString(key, String.valueOf(configurationDetail.getConfigValue()));
            editor.apply();
        }
    }

    /**
     * key becomes the Firebase event name. The customer number is the session contact number, or
     * the literal "Guest" when the user is logged out.
     */
    public static void submitFeedback(Context cxt, String key, String value, String description) {
        Bundle bundle = new Bundle();
        if (SessionHandler.getInstance(cxt).isLoggedIn())
            bundle.putString("customer_number", SessionHandler.getInstance(cxt).getContactNo());
        else
            bundle.putString("customer_number", "Guest");
        // The value (like / dislike) and the comment are each sent when given.
        if (value != null)
            bundle.putString("feedback_value", value);
        if (description != null)
            bundle.putString("feedback_comment", description);
        AnalyticsApplication.mFirebaseAnalytics.logEvent(key, bundle);
    }

    /**
     * The popup is shown before its views are configured. The image then loads asynchronously,
     * with the placeholder visible and the progress bar hidden once the load succeeds or fails.
     */
    public static void showWebViewPopup(Context context, String planCode) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.plan_conditions_dialog, null);
        // Full-screen and focusable. The transparent background drawable lets touches outside it
        // dismiss the popup.
        final PopupWindow popup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        // display the popup in the center
        popup.showAtLocation(v, Gravity.CENTER, 0, 0);

        ImageView imageView = (ImageView) v.findViewById(R.id.conditionImage);
        ImageView closeIcon = (ImageView) v.findViewById(R.id.close_dialog);
        final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        final FrameLayout imageFrame = (FrameLayout) v.findViewById(R.id.imageFrame);
        // The image view height comes from screen density through getImageHeight. The same height
        // is passed to Glide's override so the decoded image matches it.
        int density = context.getResources().getDisplayMetrics().densityDpi;

        int height = getImageHeight(density);
        imageView.getLayoutParams().height = height;

        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.rest_loading_image));
        Glide.with(context).load(getConditionImageUrl(planCode))
                .listener(new RequestListener<String, GlideDrawable>() {
                    // Both listener methods return false, so Glide still places the loaded image
                    // or handles the error itself. They only hide the spinner.
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .override(Target.SIZE_ORIGINAL, height).into(imageView);


        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

    }

    /**
     * Builds the image address by putting the plan code between a fixed prefix and
     * "_condition.png".
     */
    private static String getConditionImageUrl(String planCode) {
        return "https://cdn.example/AppResources/Plans/" + planCode + "_condition.png";
    }

    /**
     * Utility method to remove last characters from end of string
     *
     * @param string input string
     * @param n      number of characters to remove
     * @return the new string
     * @throws StringIndexOutOfBoundsException when n is more than length of string
     *                                         (request to remove more characters than available)
     */
    public static String removeLast(String string, int n)
            throws StringIndexOutOfBoundsException {
        // For example, ("abcdef", 2) gives "abcd". A null string is returned as null. An empty
        // string with n of 0 is returned unchanged, but any positive n on it throws, because n is
        // then greater than the length.
        if (string != null && n > string.length()) {
            throw new StringIndexOutOfBoundsException("Number of character to remove from end " +
                    "is greater than the length of the string");
        }

        if (string != null && !string.isEmpty()) {
            return string.substring(0, string.length() - n);
        }

        return string;
    }

    /**
     * The match is a substring test with case ignored, so "Gold_Unlimited" gives true. str must
     * not be null.
     */
    public static boolean chekIfUnlimited(String str) {
        if (str.toLowerCase().contains("unlimited".toLowerCase())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * trace is used as the event name. The exception text goes under the same "feedback_comment"
     * key that submitFeedback uses.
     */
    public static void firebaseStoreException(String custnum, String ex, String trace) {
        Bundle bundle = new Bundle();
        bundle.putString("customer_number", custnum);
        bundle.putString("feedback_comment", ex);
        AnalyticsApplication.mFirebaseAnalytics.logEvent(trace, bundle);
    }

    /**
     * A newly generated id is not saved here, so callers get a different value each time until one
     * is stored through StorageHelper.
     */
    public static String getUUID(final Context context) {
        String uuid = StorageHelper.getUUID(context);

        if (uuid == null)
            uuid = Utilities.generateUniqueId(context);

        return uuid;
    }

    /**
     * The context must be a BaseActivity, because it is cast for the callback. When offline, the
     * stack trace is printed and no request is made.
     */
    public static void updateGuestStatus(final Context context, final Guest guest) {
        ApiService apiService;
        try {
            apiService = ApiAdapter.getApiService(context);
        } catch (ConnectionOfflineException e) {
            e.printStackTrace();
            return;
        }
        Call<BasicResponse> call = apiService.updateGuest(guest);
        call.enqueue(new BaseApiCallback((BaseActivity) context) {
            @Override
            public void onSuccess(Object result) {
                BasicResponse data = (BasicResponse) result;
                handleResponse(data);
            }

            @Override
            public boolean updateProgress(boolean load) {
                return false;
            }

            // Failures are only logged, with the guest's signup type in the tag. A null reply or a
            // reply without an error object logs "Unknown Error".
            public void handleResponse(BasicResponse data) {
                if (data == null || data.getResponseCode() != 200) {
                    String msg = "Unknown Error";
                    if (data != null && data.getError() != null) {
                        msg = data.getError().getMessage();
                    }
                    Log.d("Status - " + guest.getSignupType(), msg);
                }
            }
        });
    }

    /**
     * The whole plan_tc string becomes one link that opens the terms page for planGroup.
     * LinkMovementMethod is what passes taps on to the ClickableSpan.
     */
    public static void setSpanOnText(TextView textView, final Context context, final String planGroup) {
        String plan_tc = context.getString(R.string.plan_tc);

        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // BufferType.SPANNABLE makes getText return a Spannable, which the cast on the next line
        // needs.
        textView.setText(plan_tc, TextView.BufferType.SPANNABLE);
        Spannable spans = (Spannable) textView.getText();
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Utilities.openTermsLink(context,planGroup);
            }

            // Draws the link text in holo blue with an underline, in place of the default link
            // style.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(context.getResources().getColor(R.color.holo_blue_light));
                ds.setUnderlineText(true);
            }
        };
        spans.setSpan(clickableSpan, 0, plan_tc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Opens the terms page chosen by getTermsUrl through an ACTION_VIEW intent, so any app that
     * handles the URL may open it.
     */
    public static void openTermsLink(Context context,String planGroup) {
        String url = getTermsUrl(planGroup);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }

    /**
     * The tests ignore case. "unlimited" is checked first, so a group containing both words gets
     * the unlimited page, and "Minimum_Bill_Gold" gets the minimum-bill page. Any other group gets
     * the general plans page. planGroup must not be null.
     */
    public static String getTermsUrl(String planGroup) {

        String url = "https://terms.example/plans";

        if(planGroup.toLowerCase().contains("unlimited".toLowerCase())){
            url = "https://terms.example/unlimited";
        }
        else if(planGroup.toLowerCase().contains("minimum_bill".toLowerCase())){
            url = "https://terms.example/minimum-bill";
        }

        return url;
    }

    /**
     * Appends a sentence with the app download link to the given text and returns it.
     */
    public static String getShareWebsiteUrl(String url){
        url += ". Download BarPass at " + "https://download.example/app";
        return url;
    }

    /**
     * Unlike getTermsUrl, this needs the group to equal "unlimited" exactly (case ignored). The
     * cast truncates the price, so 10 drinks at a per-drink cost of 200 and a price of 1499.9 give
     * 2000 - 1499 = 501. The result can be negative. Other groups get null.
     */
    public static String getSavingTextPlan(SubscriptionPlan plan) {
        String costSave = null;
        if (plan.getPlanGroup().toLowerCase().equals("unlimited")) {
            int savings = (plan.getDrinksCount() * FoomConstants.COST_PER_DRINK) - (int) plan.getSubscriptionPrice();
            costSave = " Average savings of around Rs." + savings + " with this plan";
        }
        return costSave;
    }

    /**
     * Gives a fixed saving amount from FoomConstants for the "unlimited" group (exact match, case
     * ignored) and null for every other group.
     */
    public static String getSavingTextClaim(SubscriptionPlan plan) {
        String saving = null;
        if (plan.getPlanGroup().toLowerCase().equals("unlimited")) {
            int savings = FoomConstants.SAVINGS_PER_DRINK;
            saving = "Saved around Rs." + savings + " today";
        }
        return saving;
    }

    /**
     * Each chat entry point first updates the Freshchat user and then opens the conversation list.
     * All three always return true.
     */
    public static boolean startChatContactUs(Context context) {
        updateFreshchatUser(context);
        Freshchat.showConversations(context);
        return true;
    }

    /**
     * The plan name is attached as a user property before the chat opens, so the conversation
     * carries it.
     */
    public static boolean startChatPlans(Context context, String planName) {
        updateFreshchatUser(context);
        Map<String, String> keyValueMap = new HashMap<>();
        keyValueMap.put("planName", planName);
        Freshchat.getInstance(FacebookSdk.getApplicationContext()).setUserProperties(keyValueMap);
        Freshchat.showConversations(context);
        return true;
    }

    public static boolean startChoosingPlans(Context context) {
        updateFreshchatUser(context);
        Map<String, String> keyValueMap = new HashMap<>();
        keyValueMap.put("support", "Choosing Plan");
        Freshchat.getInstance(FacebookSdk.getApplicationContext()).setUserProperties(keyValueMap);
        Freshchat.showConversations(context);
        return true;
    }

    /**
     * The Freshchat instance is taken from the application context that FacebookSdk returns. A
     * guest only has the first name set to "Guest", so any email or phone already on the user
     * object is kept.
     */
    private static void updateFreshchatUser(Context context) {
        FreshchatUser user = Freshchat.getInstance(FacebookSdk.getApplicationContext()).getUser();
        if (SessionHandler.getInstance(context).isLoggedIn()) {
            user.setFirstName(SessionHandler.getInstance(context).getName());
            user.setEmail(SessionHandler.getInstance(context).getEmail());
            // The contact number is sent with a fixed country code.
            user.setPhone("+91", SessionHandler.getInstance(context).getContactNo());
        } else {
            user.setFirstName("Guest");
        }
        Freshchat.getInstance(FacebookSdk.getApplicationContext()).setUser(user);
    }

    /**
     * Stops at the first drink whose name, in lower case, contains either of two keywords. The
     * short keyword matches any name that contains those two letters in a row. The restaurant and
     * its drink list must not be null, and neither may any drink name that is checked.
     */
    public static boolean checkKingfisher(Restaurant restaurant) {
        boolean flag = false;

        List<Drink> drinkList = restaurant.getDrinks();
        for (int i = 0; i < drinkList.size(); i++) {
            String name = drinkList.get(i).getName();

            if (name.toLowerCase().contains("kingfisher") || name.toLowerCase().contains("kf")) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Matches on the same two keywords as checkKingfisher, plus "draught", with case ignored.
     * drink must not be null.
     */
    public static boolean checkKingfisherDrink(String drink) {
        boolean flag = false;
        if (drink.toLowerCase().contains("kingfisher") || drink.toLowerCase().contains("kf") || drink.toLowerCase().contains("draught")) {
            flag = true;
        }
        return flag;
    }
}

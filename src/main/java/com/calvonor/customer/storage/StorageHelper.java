/*
 * Static helpers read and write strings and booleans in the app's default SharedPreferences, keyed
 * by fixed names or by caller-supplied key lists. Every write goes through an editor and ends with
 * apply, so the value is visible in memory at once and reaches disk in the background. clean is
 * the one method that also touches the separate app-rater file, clearing it with a blocking commit
 * before it removes the caller's keys from the default preferences. Getters fall back to a fixed
 * default when a key was never stored, and load returns null for such keys.
 */
package com.calvonor.customer.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calvonor.customer.enums.SignUpType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorageHelper {

    /**
     * Name of the separate preferences file that AppRater keeps its show count and flags in; clean
     * wipes every key in it.
     */
    public static final String APP_RATER_SP_FILE_NAME = "app_rater_preferences";

    /**
     * All entries go through one editor and a single apply, so the batch is applied together;
     * existing keys are overwritten and an empty map writes nothing.
     */
    public static void store(Context context, Map<String, String> values) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    public static void clean(Context context, List<String> keys) {
        // commit blocks until the rater file is cleared on disk, so the show count and rate_us
        // flag start again from their defaults.
        SharedPreferences.Editor editor = context.getSharedPreferences(APP_RATER_SP_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.clear().commit();
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor defaultPrefsEditor = defaultPrefs.edit();
        // "deep_link" is removed on every call, whether or not it is in the key list.
        defaultPrefsEditor.remove("deep_link");
        for (String key : keys) {
            // The value written by storeUUID survives a clean even when "uuid" is passed, in any
            // letter case.
            if(!key.equalsIgnoreCase("uuid"))
                defaultPrefsEditor.remove(key);
        }
        defaultPrefsEditor.apply();
    }

    /**
     * Every requested key gets an entry, and keys never stored map to null; a duplicate key in the
     * list yields one entry.
     */
    public static Map<String, String> load(Context context, List<String> keys) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, String> values = new HashMap<>();
        for (String key : keys) {
            values.put(key, prefs.getString(key, null));
        }
        return values;
    }

    public static boolean getOfferStatus(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns true until setOfferStatus has stored a value.
        return prefs.getBoolean("promo_offer_status", true);
    }

    public static void setOfferStatus(Context context, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("promo_offer_status", value);
        editor.apply();
    }


    public static boolean getSkipSignInStatus(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns false until setSkipSignInStatus has stored a value.
        return prefs.getBoolean("skip_signin", false);
    }

    public static void setSkipSignInStatus(Context context, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("skip_signin", value);
        editor.apply();
    }


    public static String getSignInType(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // When nothing is stored, returns the text of SignUpType.email; otherwise returns whatever
        // enum name setSignInType last wrote.
        return prefs.getString("signin_fb", SignUpType.email.toString());
    }

    /**
     * Accepts any enum and stores its toString text, so a null value throws before anything is
     * written.
     */
    public static void setSignInType(Context context, Enum value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("signin_fb", value.toString());
        editor.apply();
    }
    
    public static void storeUUID(Context context, String uuid) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("uuid", uuid);
        editor.apply();
    }

    public static String getUUID(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when no uuid has been stored.
        return prefs.getString("uuid", null);
    }
}

// Stand-in for com.google.android.gms.location.places.ui.PlaceAutocomplete (Places is not served):
// the result code and status of the autocomplete screen.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Has no IntentBuilder or getPlace, so no autocomplete screen can be started or read through it as
 * with the real class.
 */
public class PlaceAutocomplete {

    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    /** The status an autocomplete screen put in its result under "status". */
    public static Status getStatus(Context context, Intent intent) {
        Status status = intent != null ? (Status) intent.getParcelableExtra("status") : null;
        return status != null ? status : new Status(CommonStatusCodes.ERROR, "No status in the result");
    }
}

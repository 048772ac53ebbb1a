package com.calvonor.customer.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calvonor.customer.Activity.PhoneAuthActivity;
import com.calvonor.customer.ApiService.ApiAdapter;
import com.calvonor.customer.AppTest;
import com.calvonor.customer.Models.representations.customer.CustomerDetail;
import com.calvonor.customer.R;
import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.Before;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Random;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps the start and account tests share: typing, tapping, following started screens, the phone check. */
public abstract class AccountTest extends AppTest {

    private static final Random RANDOM = new Random();

    @Before
    public void simInIndia() {
        // the phone check reads a 10-digit number as a number of the SIM's country
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimCountryIso("in");
    }

    /** A phone number no customer on the shared server has yet. */
    static String newPhone() {
        return "7" + (100000000 + RANDOM.nextInt(900000000));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next screen started (the record is app-wide), passing over the system's permission prompts. */
    static Intent nextStarted(Activity from) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    /** Opens the screen the activity started, checking it is the expected one. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        return open(type, expected(nextStarted(from), type));
    }

    /** Same, once the activity has started it (after a server answer). */
    static <T extends Activity> T followWhen(Activity from, Class<T> type) throws Exception {
        return open(type, expected(awaitStarted(from), type));
    }

    static Intent awaitStarted(final Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return (started[0] = nextStarted(from)) != null;
            }
        });
        return started[0];
    }

    private static Intent expected(Intent intent, Class<?> type) {
        assertNotNull(type.getSimpleName() + " not started", intent);
        assertEquals(type.getName(), intent.getComponent() == null ? intent.toString() : intent.getComponent().getClassName());
        return intent;
    }

    /** The next screen the activity started (or starts, after a server answer) for a result, with its request code. */
    static ShadowActivity.IntentForResult startedForResult(Activity from) throws Exception {
        Intent intent = awaitStarted(from);
        ShadowActivity.IntentForResult started;
        do { // every start, for a result or not, is also kept in this app-wide record: skip to this one
            started = shadowOf(from).getNextStartedActivityForResult();
        } while (!started.intent.filterEquals(intent));
        return started;
    }

    /** The message of the dialog on screen (AlertDialog of the support library or the framework). */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void waitForDialog(final String message) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                TextView view = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
                return dialog != null && dialog.isShowing() && view != null && message.equals(view.getText().toString());
            }
        });
    }

    static void tapDialogOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through its handler
    }

    /**
     * The phone check the caller started for a result: PhoneAuthActivity sends the SMS, the code read from
     * it (or a wrong one) is typed and verified; a verified number is handed back to the caller.
     */
    static PhoneAuthActivity verifyPhone(Activity caller, boolean wrongCode) throws Exception {
        ShadowActivity.IntentForResult started = startedForResult(caller);
        assertEquals(PhoneAuthActivity.class.getName(), started.intent.getComponent().getClassName());
        return verifyPhone(caller, started, wrongCode);
    }

    static PhoneAuthActivity verifyPhone(Activity caller, ShadowActivity.IntentForResult started, boolean wrongCode)
            throws Exception {
        final PhoneAuthActivity phoneAuth = open(PhoneAuthActivity.class, started.intent);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return phoneAuth.findViewById(R.id.waitingMessage).isShown();
            }
        });
        String code = PhoneAuthProvider.getLastSms().substring(0, 6);
        if (wrongCode) code = (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
        type(phoneAuth, R.id.verification_code_et, code);
        tap(phoneAuth, R.id.create_act_btn);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return phoneAuth.isFinishing() || text(phoneAuth, R.id.waitingMessage).startsWith("Invalid");
            }
        });
        if (phoneAuth.isFinishing()) {
            shadowOf(caller).receiveResult(started.intent, shadowOf(phoneAuth).getResultCode(),
                    shadowOf(phoneAuth).getResultIntent());
        }
        return phoneAuth;
    }

    /** The customer as the server holds it (GET customers/{email}). */
    CustomerDetail server(String email) throws Exception {
        return ApiAdapter.getApiService(context).getCustomerDetails(email).execute().body();
    }

    /** A stored session value (what SessionHandler keeps in the default preferences). */
    String stored(String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }
}

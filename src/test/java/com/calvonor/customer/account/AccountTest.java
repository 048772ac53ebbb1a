/*
 * Shared steps for the account tests, built on AppTest. Before each test, the emulated SIM is set
 * to a foreign country. The static helpers type into views and tap them. They open the screen an
 * activity started after checking its class, and they wait for a dialog with a given message.
 * verifyPhone walks a whole phone check from the caller's start-for-result through to the result
 * handed back.
 */
package com.calvonor.customer.account;

import android.app.Activity;
import android.app.Dialog;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calvonor.customer.Activity.PhoneAuthActivity;
import com.calvonor.customer.AppTest;
import com.calvonor.customer.R;
import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.Before;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps the start and account tests share: typing, tapping, following started screens, the phone check. */
public abstract class AccountTest extends AppTest {

    @Before
    public void simAbroad() {
        // a SIM of another country: the phone check is still to verify the typed 10-digit number as an Indian one
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimCountryIso("sg");
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void tap(Activity activity, int id) {
        // performClick runs the click listener synchronously on the test thread; an absent id
        // throws NullPointerException.
        activity.findViewById(id).performClick();
    }

    /** Opens the screen the activity started, checking it is the expected one. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        return open(type, expected(nextStarted(from), type));
    }

    /** Same, once the activity has started it (after a server answer). */
    static <T extends Activity> T followWhen(Activity from, Class<T> type) throws Exception {
        return open(type, expected(awaitStarted(from), type));
    }

    static void waitForDialog(final String message) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                TextView view = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
                // The null checks let the poll continue while no dialog or message view exists
                // yet, instead of throwing.
                return dialog != null && dialog.isShowing() && view != null && message.equals(view.getText().toString());
            }
        });
    }

    /**
     * The phone check the caller started for a result: PhoneAuthActivity sends the SMS, the code read from
     * it (or a wrong one) is typed and verified; a verified number is handed back to the caller.
     */
    static PhoneAuthActivity verifyPhone(Activity caller, boolean wrongCode) throws Exception {
        ShadowActivity.IntentForResult started = startedForResult(caller);
        assertEquals(PhoneAuthActivity.class.getName(), started.intent.getComponent().getClassName());
        final PhoneAuthActivity phoneAuth = open(PhoneAuthActivity.class, started.intent);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return phoneAuth.findViewById(R.id.waitingMessage).isShown();
            }
        });
        // The code is taken as the first six characters of the last SMS sent.
        String code = PhoneAuthProvider.getLastSms().substring(0, 6);
        // Changing the first digit always yields a different code: 123456 becomes 923456, and
        // 987654 becomes 087654.
        if (wrongCode) code = (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
        type(phoneAuth, R.id.verification_code_et, code);
        tap(phoneAuth, R.id.create_act_btn);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Either outcome ends the wait: success finishes the screen, and a rejected code
                // shows a message starting with Invalid.
                return phoneAuth.isFinishing() || text(phoneAuth, R.id.waitingMessage).startsWith("Invalid");
            }
        });
        if (phoneAuth.isFinishing()) {
            // The result the finished screen set is handed to the caller's onActivityResult here.
            // After a wrong code the screen stays open and the caller receives nothing.
            shadowOf(caller).receiveResult(started.intent, shadowOf(phoneAuth).getResultCode(),
                    shadowOf(phoneAuth).getResultIntent());
        }
        return phoneAuth;
    }
}

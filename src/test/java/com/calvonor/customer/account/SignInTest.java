package com.calvonor.customer.account;

import android.content.Intent;

import com.calvonor.customer.Activity.ChooseSignupActivity;
import com.calvonor.customer.Activity.HomeScreenActivityTest;
import com.calvonor.customer.Activity.MainLoginActivity;
import com.calvonor.customer.Activity.PasswordResetActivity;
import com.calvonor.customer.AppTestRunner;
import com.calvonor.customer.R;
import com.calvonor.customer.handlers.SessionHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sign-in with phone and password, forgot password, and the checks they rest on. */
public class SignInTest extends AccountTest {

    /**
     * Start login screen → login button → the phone-and-password form, returned live so fields can
     * be typed.
     */
    private ChooseSignupActivity openSignIn() {
        MainLoginActivity login = open(MainLoginActivity.class, new Intent(context, MainLoginActivity.class));
        tap(login, R.id.login_button);
        return follow(login, ChooseSignupActivity.class);
    }

    /**
     * Fills both fields and taps sign in without waiting, so each caller follows with followWhen,
     * waitForDialog or dialogMessage.
     */
    private static void signIn(ChooseSignupActivity signIn, String phone, String password) {
        type(signIn, R.id.login_userName, phone);
        type(signIn, R.id.login_password, password);
        tap(signIn, R.id.login_SignInButton);
    }

    private PasswordResetActivity openPasswordReset() {
        ChooseSignupActivity signIn = openSignIn();
        tap(signIn, R.id.login_forgot_password);
        return follow(signIn, PasswordResetActivity.class);
    }

    @Test
    public void signInWithPhoneAndPasswordStoresTheSessionAndOpensHome() throws Exception {
        ChooseSignupActivity signIn = openSignIn();
        signIn(signIn, "9123456780", "secret456");

        // followWhen waits for Home, because the screen starts it only after the server has
        // answered.
        followWhen(signIn, HomeScreenActivityTest.class);
        assertEquals("vikram.shah@example.com", stored("email"));
        assertEquals("9123456780", stored("contact_no"));
        assertEquals("Vikram Shah", stored("name"));
        // The session keeps the password exactly as typed.
        assertEquals("secret456", stored("passwd"));
        assertTrue(SessionHandler.getInstance(context).isLoggedIn());
    }

    @Test
    public void wrongPhoneOrPasswordIsRefusedByTheFormOrTheServer() throws Exception {
        ChooseSignupActivity signIn = openSignIn();
        // "912345678" has nine digits and "secret4" seven characters; both are refused by the form
        // with the same message before any request.
        signIn(signIn, "912345678", "secret456");
        assertEquals("Entered email or password may be incorrect", dialogMessage());
        signIn(signIn, "9123456780", "secret4");
        assertEquals("Entered email or password may be incorrect", dialogMessage());

        // A well-formed but wrong password reaches the server, and the server's own message is
        // shown.
        signIn(signIn, "9123456780", "secret999");
        waitForDialog("Invalid phone number or password");
        // On refusal no screen is started and no session is stored.
        assertNull(nextStarted(signIn));
        assertNull(stored("contact_no"));
    }

    @Test
    public void forgotPasswordSendsItToTheRegisteredPhone() throws Exception {
        final PasswordResetActivity reset = openPasswordReset();
        type(reset, R.id.resetEmailEdit, "9123456780");
        tap(reset, R.id.reset_pass_btn);

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reset.isFinishing();
            }
        });
        assertEquals("Your Password has been sent to registered Phone", ShadowToast.getTextOfLatestToast());
        // Outbox entries are the phone, then the text, so this shows the stored password went to
        // this phone.
        assertTrue(AppTestRunner.SERVER.smsOutbox().contains("9123456780: Your password is secret456"));
    }

    @Test
    public void forgotPasswordRefusesAWrongOrUnknownPhoneAndSaysWhenTheServerFails() throws Exception {
        PasswordResetActivity reset = openPasswordReset();
        // Five digits are refused by the form; a fresh newPhone number is well formed but unknown,
        // so the server refuses it.
        type(reset, R.id.resetEmailEdit, "12345");
        tap(reset, R.id.reset_pass_btn);
        assertEquals("Please Enter Valid Phone number", dialogMessage());

        type(reset, R.id.resetEmailEdit, newPhone());
        tap(reset, R.id.reset_pass_btn);
        waitForDialog("This phone number is not registered");
        assertFalse(reset.isFinishing());

        // The retap sends the phone already typed, now answered with 500.
        backendAnswers(500);
        tap(reset, R.id.reset_pass_btn);
        waitForDialog("Unknown Error");
        // The screen stays open after each failure, so the user can try again.
        assertFalse(reset.isFinishing());
    }

    /** A request the server answers while its screen is in the background leaves no progress dialog on return. */
    @Test
    public void answerWhileInTheBackgroundLeavesNoProgressDialog() throws Exception {
        ChooseSignupActivity signIn = openSignIn();
        tap(signIn, R.id.login_forgot_password);
        // The reset screen is built from the intent sign-in actually started (checked by
        // expected), and setup takes it to resumed.
        ActivityController<PasswordResetActivity> reset = Robolectric.buildActivity(PasswordResetActivity.class,
                expected(nextStarted(signIn), PasswordResetActivity.class)).setup();
        type(reset.get(), R.id.resetEmailEdit, "9123456780");
        tap(reset.get(), R.id.reset_pass_btn);
        // The screen is paused and stopped while the reset request is pending; finishCalls
        // completes it in the background before resume.
        reset.pause().stop();
        finishCalls();
        reset.start().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The same check for the sign-in form, opened directly this time.
        ActivityController<ChooseSignupActivity> login = Robolectric.buildActivity(ChooseSignupActivity.class,
                new Intent(context, ChooseSignupActivity.class)).setup();
        signIn(login.get(), "9123456780", "secret456");
        login.pause().stop();
        finishCalls();
        login.start().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

/*
 * Creates accounts through the sign-up screen. One test arrives from a referral link, passes the
 * SMS permission prompt and phone verification, and checks the session, the server's copy and the
 * referrer's reward. The others check the form's own refusals, the server's taken-email and
 * taken-phone answers, and a wrong SMS code. fill types the whole form and taps sign up, so each
 * test varies only the fields it needs.
 */
package com.calvonor.customer.account;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.calvonor.customer.Activity.HomeScreenActivityTest;
import com.calvonor.customer.Activity.MainActivity;
import com.calvonor.customer.Activity.MainLoginActivity;
import com.calvonor.customer.Activity.PhoneAuthActivity;
import com.calvonor.customer.Activity.SignUpActivity;
import com.calvonor.customer.Activity.UserCreateActivity;
import com.calvonor.customer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up (with a referral link from the start) and the checks it rests on. */
public class SignUpTest extends AccountTest {

    /**
     * Start login screen → sign-up button → the sign-up form.
     */
    private SignUpActivity openSignUp() {
        MainLoginActivity login = open(MainLoginActivity.class, new Intent(context, MainLoginActivity.class));
        tap(login, R.id.sign_up_button);
        return follow(login, SignUpActivity.class);
    }

    /**
     * Name and female gender are fixed; the age box is ticked only when asked, so the unticked
     * refusal can be tested.
     */
    private static void fill(SignUpActivity signUp, String email, String phone, String password, boolean ageConfirmed) {
        type(signUp, R.id.register_userName, "Meera Nair");
        type(signUp, R.id.register_emailId, email);
        type(signUp, R.id.register_phone, phone);
        type(signUp, R.id.register_Password, password);
        tap(signUp, R.id.register_genderRadioFemale);
        if (ageConfirmed) tap(signUp, R.id.register_ageConfirmation);
        tap(signUp, R.id.register_signUpTxtButton);
    }

    @Test
    public void signUpFromAReferralLinkVerifiesThePhoneAndCreatesTheAccount() throws Exception {
        // The referrer is a fresh customer, so the reward check starts from new-user money and not
        // from what earlier tests left.
        final String referrer = newCustomer("Ravi Kumar", "ref").getEmailId();
        // The link carries the invite URL, encoded, in its link parameter and the referrer as
        // utm_source.
        Uri link = Uri.parse("https://links.shopapp.example/?link=" + Uri.encode("http://www.shopapp.example/?invitedby=" + referrer)
                + "&utm_source=" + Uri.encode(referrer) + "&utm_medium=Androidapp&utm_campaign=Referals");

        final MainActivity start = open(MainActivity.class, new Intent(Intent.ACTION_VIEW, link, context, MainActivity.class));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(start.findViewById(R.id.skip_text));
            }
        });
        // The stored deep link keeps the referrer as utm_source, which is what the reward is
        // checked against later.
        assertEquals(referrer, Uri.parse(stored("deep_link")).getQueryParameter("utm_source"));
        tap(start, R.id.skip_text);
        MainLoginActivity login = follow(start, MainLoginActivity.class);
        tap(login, R.id.sign_up_button);
        SignUpActivity signUp = follow(login, SignUpActivity.class);
        // Two separate newPhone calls, so the email and the phone do not share a number.
        String email = "meera." + newPhone() + "@example.com", phone = newPhone();
        fill(signUp, email, phone.substring(0, 5) + " " + phone.substring(5), "password1", true); // typed with a space

        // verify_email passed: the app explains, then asks for the SMS permission
        waitForDialog(context.getString(R.string.sms_permission_guide_user));
        tapDialogOk();
        // The screen's own request must use code 101, since the result is fed back by hand with
        // that code.
        assertEquals(101, shadowOf(signUp).getLastRequestedPermission().requestCode);
        // The grant is set on the shadow application and then reported by calling
        // onRequestPermissionsResult directly.
        shadowOf(signUp.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        signUp.onRequestPermissionsResult(101, new String[]{Manifest.permission.RECEIVE_SMS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // false here, where verification succeeds; the other test passes true and gets the
        // invalid-code refusal.
        verifyPhone(signUp, false);
        UserCreateActivity create = follow(signUp, UserCreateActivity.class);

        followWhen(create, HomeScreenActivityTest.class);
        // The stored phone has no space, so the space typed in the field is not kept.
        assertEquals(phone, stored("contact_no"));
        assertEquals(email, stored("email"));
        assertEquals("password1", stored("passwd"));
        assertEquals(phone, server(email).getContactNo());
        // Polled, so a credit that lands after Home opens still passes.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return server(referrer).getMoney() == 150; // new-user 100 + 50 for the referral
            }
        });
    }

    @Test
    public void wrongInputGetsTheFormsOwnMessageAndNoRequest() throws Exception {
        // Each row is phone, password, age ticked, expected message: nine digits, seven
        // characters, then an unticked age box.
        String[][] cases = {
                {"123456789", "password1", "yes", "Please enter valid phone number"},
                {"9988776655", "pass123", "yes", "Your password must be at least 8 characters long "},
                {"9988776655", "password1", "no", "You must be above 21 and agree T&C's"}};
        for (String[] wrong : cases) {
            // A fresh form per case, so no dialog or field from the previous case carries over.
            SignUpActivity signUp = openSignUp();
            fill(signUp, "someone@example.com", wrong[0], wrong[1], wrong[2].equals("yes"));
            assertEquals(wrong[3], dialogMessage());
            assertNull(nextStarted(signUp));
        }
    }

    @Test
    public void takenEmailOrPhoneShowsTheServersMessageAndAWrongSmsCodeIsRefused() throws Exception {
        SignUpActivity signUp = openSignUp();
        // That email already belongs to a customer on the server; the phone typed next,
        // 9876543210, is already registered too.
        fill(signUp, "asha.rao@example.com", newPhone(), "password1", true);
        waitForDialog("This email id is already registered");
        type(signUp, R.id.register_emailId, "new." + newPhone() + "@example.com");
        type(signUp, R.id.register_phone, "9876543210");
        tap(signUp, R.id.register_signUpTxtButton);
        waitForDialog("This phone number is already registered");

        // The permission is granted before the tap, so the flow goes straight to verification
        // without the guide dialog the referral test answers.
        shadowOf(signUp.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        type(signUp, R.id.register_phone, newPhone());
        tap(signUp, R.id.register_signUpTxtButton);
        PhoneAuthActivity phoneAuth = verifyPhone(signUp, true);
        // A wrong code leaves the verification screen open with its message, and sign-up starts
        // nothing.
        assertEquals("Invalid verification Code", text(phoneAuth, R.id.waitingMessage));
        assertEquals(" Invalid verification Code ", ShadowToast.getTextOfLatestToast());
        assertFalse(phoneAuth.isFinishing());
        assertNull(nextStarted(signUp));
    }
}

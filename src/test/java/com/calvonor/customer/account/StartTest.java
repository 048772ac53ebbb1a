/*
 * Launches the app's start screen under different server and device conditions and checks which
 * panel it settles on. launch opens MainActivity and waits for the slides, the force-update panel,
 * the no-internet panel or finishing. The tests then tap through slides, switch the network with
 * the shadow ConnectivityManager, raise the server's forceUpdateVersion and restore it, or store a
 * session before a referral link arrives.
 */
package com.calvonor.customer.account;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.calvonor.customer.Activity.HomeScreenActivityTest;
import com.calvonor.customer.Activity.MainActivity;
import com.calvonor.customer.Activity.MainLoginActivity;
import com.calvonor.customer.AppTestRunner;
import com.calvonor.customer.R;
import com.calvonor.customer.handlers.SessionHandler;
import com.calvonor.customer.storage.StorageHelper;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start beyond AppStartTest's path (portrait lock, slides → login, force update, no internet), the guest, the referral link's logged-in rule. */
public class StartTest extends AccountTest {

    /**
     * Waits for any one of the four end states, so the caller can assert which one was reached;
     * finishing covers users sent straight on to Home.
     */
    private MainActivity launch(Intent intent) throws Exception {
        final MainActivity start = open(MainActivity.class, intent);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(start.findViewById(R.id.info_slider_layout)) || shown(start.findViewById(R.id.force_update_layout))
                        || shown(start.findViewById(R.id.no_internet_holder)) || start.isFinishing();
            }
        });
        return start;
    }

    /**
     * The same intent the launcher would use, so the app's real launch entry is what gets tested.
     */
    private Intent launcher() {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    @Test
    public void guestGoesThroughSlidesAndSkipsSignInToHome() throws Exception {
        MainActivity start = launch(launcher());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, start.getRequestedOrientation());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The UUID shows up only after the start screen has run, so it is polled for.
                return StorageHelper.getUUID(context) != null;
            }
        });
        final String uniqueId = StorageHelper.getUUID(context);
        // The server's guest record for this UUID says newuser before any skip.
        assertTrue(AppTestRunner.SERVER.guest(uniqueId).contains("\"signupType\":\"newuser\""));

        // Three taps of next pass the slides and open login.
        for (int slide = 0; slide < 3; slide++) tap(start, R.id.next_slide_btn);
        MainLoginActivity login = follow(start, MainLoginActivity.class);
        tap(login, R.id.skip_sign_in);
        follow(login, HomeScreenActivityTest.class);
        // After the skip the guest record changes to skip, so this is polled too.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppTestRunner.SERVER.guest(uniqueId).contains("\"signupType\":\"skip\"");
            }
        });

        // a guest who skipped starts straight on Home next time
        follow(launch(launcher()), HomeScreenActivityTest.class);
    }

    @Test
    public void newerForceUpdateVersionShowsTheUpdatePanel() throws Exception {
        // setConfig returns the old value; 20 is taken as newer than the app, and the old value is
        // restored in finally so other tests are unaffected.
        Double version = AppTestRunner.SERVER.setConfig("forceUpdateVersion", 20);
        try {
            MainActivity start = launch(launcher());
            assertTrue(shown(start.findViewById(R.id.force_update_layout)));
            assertFalse(shown(start.findViewById(R.id.info_slider_layout)));
            tap(start, R.id.update_app_button);
            Intent update = nextStarted(start);
            assertEquals(Intent.ACTION_VIEW, update.getAction());
            assertEquals("https://app-update.example/download", update.getDataString());
        } finally {
            AppTestRunner.SERVER.setConfig("forceUpdateVersion", version);
        }
    }

    @Test
    public void offlineStartShowsNoInternetUntilTryAgainWorks() throws Exception {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // The real network info is kept so it can be restored; null as the active network makes
        // the start screen see no internet.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final MainActivity start = launch(launcher());
        assertTrue(shown(start.findViewById(R.id.no_internet_holder)));
        assertFalse(shown(start.findViewById(R.id.info_slider_layout)));

        // The network is restored before try again, and the slides then appear.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        tap(start, R.id.try_again_text);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(start.findViewById(R.id.info_slider_layout));
            }
        });
    }

    @Test
    public void referralLinkIsNotKeptForALoggedInUser() throws Exception {
        // A stored session makes the user logged in before the referral link arrives.
        new SessionHandler.Builder(context).withEmail("vikram.shah@example.com").withNumber("9123456780").store();
        Uri link = Uri.parse("https://links.shopapp.example/?link=http%3A%2F%2Fwww.shopapp.example%2F%3Finvitedby%3Dx%40example.com"
                + "&utm_source=x%40example.com&utm_medium=Androidapp&utm_campaign=Referals");
        // The logged-in user goes straight to Home, and the link is not stored as a deep link.
        follow(launch(new Intent(Intent.ACTION_VIEW, link, context, MainActivity.class)), HomeScreenActivityTest.class);
        assertNull(stored("deep_link"));
    }
}

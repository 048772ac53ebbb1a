/*
 * Tests, on a signed-in customer's Home, the drawer's help screens, the refer link, push
 * notifications, the tutorial and the support chat. fromDrawer signs in, saves a location, opens
 * Home and fires a drawer item, then opens whatever Home started for it, so each drawer test
 * begins from a fresh Home. Contact messages and the reward configuration are read from
 * AppTestRunner.SERVER. chatShows follows a started intent into the chat activity and checks the
 * user details shown there. scrolled advances the clock so the tutorial pager's animated scroll
 * completes before its page is read.
 */
package com.calvonor.customer.home;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.calvonor.customer.Activity.ClaimTutorialActivity;
import com.calvonor.customer.Activity.ContactUsActivity;
import com.calvonor.customer.Activity.HomeScreenActivityTest;
import com.calvonor.customer.Activity.MainActivity;
import com.calvonor.customer.Activity.QuestionAndAnswersActivity;
import com.calvonor.customer.Activity.ReferAndEarnActivity;
import com.calvonor.customer.Activity.SubscriptionPlanDetailActivity;
import com.calvonor.customer.AppTestRunner;
import com.calvonor.customer.R;
import com.calvonor.customer.notifications.NotificationMessagingService;
import com.calvonor.customer.utils.Utilities;
import com.freshchat.consumer.sdk.ConversationsActivity;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelpTest extends HomeAreaTest {

    @Test
    public void faqOpensOneAnswerAtATime() throws Exception {
        QuestionAndAnswersActivity faq = fromDrawer(R.id.nav_faq, QuestionAndAnswersActivity.class);
        // Answers start hidden. Tapping a question opens its answer and closes any other, and
        // tapping the open question again closes it.
        assertEquals(View.GONE, faq.findViewById(R.id.ans_what_is_LD_layout).getVisibility());
        faq.findViewById(R.id.qsn_what_is_LD).performClick();
        assertEquals(View.VISIBLE, faq.findViewById(R.id.ans_what_is_LD_layout).getVisibility());
        faq.findViewById(R.id.qsn_contact_us).performClick();
        assertEquals(View.GONE, faq.findViewById(R.id.ans_what_is_LD_layout).getVisibility());
        assertEquals(View.VISIBLE, faq.findViewById(R.id.ans_contact_us_layout).getVisibility());
        faq.findViewById(R.id.qsn_what_is_LD).performClick(); // the first again: one tap opens it
        assertEquals(View.VISIBLE, faq.findViewById(R.id.ans_what_is_LD_layout).getVisibility());
        assertEquals(View.GONE, faq.findViewById(R.id.ans_contact_us_layout).getVisibility());
        faq.findViewById(R.id.qsn_contact_us).performClick();
        assertEquals(View.VISIBLE, faq.findViewById(R.id.ans_contact_us_layout).getVisibility());
        faq.findViewById(R.id.qsn_contact_us).performClick();
        assertEquals(View.GONE, faq.findViewById(R.id.ans_contact_us_layout).getVisibility());
    }

    @Test
    public void contactUsSendsTheMessageToTheServer() throws Exception {
        final ContactUsActivity contact = fromDrawer(R.id.nav_contact_us, ContactUsActivity.class);
        // nanoTime makes the message unique, so a message stored by an earlier test cannot satisfy
        // the search below.
        String message = "Table booking for ten on Friday? " + System.nanoTime();
        ((EditText) contact.findViewById(R.id.contact_msg)).setText(message);
        contact.findViewById(R.id.contact_submit).performClick();
        // Sending runs in the background; the screen finishes once it completes, so the stored
        // messages are read only after this wait.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return contact.isFinishing();
            }
        });
        assertEquals("Request has been submitted!! we will get back to you", ShadowToast.getTextOfLatestToast());
        boolean stored = false;
        for (String received : AppTestRunner.SERVER.contactMessages()) {
            // Passes if any stored message holds both the text and the customer's email.
            stored |= received.contains(message) && received.contains(email);
        }
        assertTrue(stored);
    }

    @Test
    public void contactUsRefusesAnEmptyMessageAndOffersCallAndChat() throws Exception {
        ContactUsActivity contact = fromDrawer(R.id.nav_contact_us, ContactUsActivity.class);
        // Counted before the tap, so the check below measures growth, not an absolute size.
        int sent = AppTestRunner.SERVER.contactMessages().size();
        contact.findViewById(R.id.contact_submit).performClick();
        assertEquals("Message can't be empty!!", ShadowToast.getTextOfLatestToast());
        // A fixed pause gives any background request time to arrive; without it an unwanted send
        // could land after the count is compared.
        Thread.sleep(200);
        assertEquals(sent, AppTestRunner.SERVER.contactMessages().size());

        contact.findViewById(R.id.call_layout).performClick();
        // Call opens the dialer by action, with no component.
        assertEquals(Intent.ACTION_DIAL, shadowOf(contact).getNextStartedActivity().getAction());
        contact.findViewById(R.id.chat_layout).performClick();
        chatShows(contact, "Email: " + email);
    }

    @Test
    public void referAndEarnBuildsTheCustomersLinkWithRewardsFromConfig() throws Exception {
        // Stores the server's configuration locally first, because the reward texts are built from
        // the stored values.
        Utilities.storeConfigurationInfo(api().getConfiguration().execute().body(), context);
        final ReferAndEarnActivity refer = fromDrawer(R.id.share, ReferAndEarnActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(refer, R.id.url_text).startsWith("https://");
            }
        });
        String link = text(refer, R.id.url_text);
        // The short link is resolved back through FirebaseDynamicLinks to the long link, whose
        // query holds the invite parameters.
        Uri invite = FirebaseDynamicLinks.getInstance().getDynamicLink(new Intent().setData(Uri.parse(link))).getResult().getLink();
        assertEquals(email, invite.getQueryParameter("invitedby"));
        assertEquals(email, invite.getQueryParameter("utm_source")); // the referrer sign-up credits
        assertEquals("Referals", invite.getQueryParameter("utm_campaign"));
        // The rewards, 50.0 and 20.0, come from the stored configuration; 20.0 is the same credit
        // CouponMoneyTest sees after a bill upload.
        assertEquals("₹ 50.0 when a friend signs up with your link", text(refer, R.id.tvNewReferal));
        assertEquals("₹ 20.0 for every bill you upload", text(refer, R.id.tvUploadBill));

        refer.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        refer.findViewById(R.id.share).performClick();
        // Share starts an ACTION_SEND intent whose text carries the link.
        Intent share = shadowOf(refer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(link));
    }

    @Test
    public void pushMessageIsPostedAsANotificationOpeningTheApp() throws Exception {
        Bundle push = new Bundle();
        push.putString("title", "Happy hours tonight");
        push.putString("description", "1+1 on draught at The Hop House");
        // The service is created and given one start command with the push fields as extras; its
        // notification is posted with id 1.
        Robolectric.buildService(NotificationMessagingService.class, new Intent().putExtras(push)).create().startCommand(0, 1);

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Happy hours tonight", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("1+1 on draught at The Hop House", notification.extras.getString(Notification.EXTRA_TEXT));
        // The content intent is a PendingIntent; its saved intent shows a tap opens MainActivity.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

        // a picture that cannot be fetched: the message still shows, without it
        notifications.cancelAll();
        push.putString("title", "Quiz night");
        // The path is on the test server but has no picture, so the fetch fails.
        push.putString("image_url", AppTestRunner.SERVER.url() + "/images/no-such-picture.jpg");
        Robolectric.buildService(NotificationMessagingService.class, new Intent().putExtras(push)).create().startCommand(0, 1);
        assertEquals("Quiz night", shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void howItWorksPagesToTheEndAndRemembersIt() throws Exception {
        signIn();
        saveLocation(INDIRANAGAR_LAT, INDIRANAGAR_LNG);
        HomeScreenActivityTest home = openHome();
        home.findViewById(R.id.screenDirection).performClick();
        ClaimTutorialActivity tutorial = open(ClaimTutorialActivity.class, started(home, ClaimTutorialActivity.class));
        ViewPager pages = tutorial.findViewById(R.id.autoscroller_how_it_works);
        // Four taps move from page 0 to page 4, checking the index each time. The button then
        // reads OK GOT IT, so there are five pages and a fifth tap finishes.
        for (int page = 1; page < 5; page++) {
            tutorial.findViewById(R.id.finish_button).performClick();
            scrolled(pages);
            assertEquals(page, pages.getCurrentItem());
        }
        assertEquals("OK GOT IT", text(tutorial, R.id.finish_button));
        tutorial.findViewById(R.id.finish_button).performClick();
        assertTrue(tutorial.isFinishing());
        // Finishing records tutorial_done in the default shared preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tutorial_done", false));
    }

    @Test
    public void supportChatOpensFromThePlansTabAndPlanDetail() throws Exception {
        signIn();
        saveLocation(INDIRANAGAR_LAT, INDIRANAGAR_LNG);
        final HomeScreenActivityTest home = openHome();
        home.findViewById(R.id.bottom_plans).performClick();
        // The plans tab fills its list from the server; the recycler or its adapter may be absent
        // until then.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView plans = home.findViewById(R.id.subscriptionPlanList_recycler_view);
                return plans != null && plans.getAdapter() != null && plans.getAdapter().getItemCount() > 0;
            }
        });
        home.findViewById(R.id.fab).performClick();
        // The floating chat button on the plans tab passes the customer's name and the topic
        // Choosing Plan to the chat.
        chatShows(home, "Name: Meera Iyer", "support: Choosing Plan");

        RecyclerView plans = home.findViewById(R.id.subscriptionPlanList_recycler_view);
        // Gives the recycler its children; without layout it has none to tap.
        layOut(plans);
        // The second plan, index 1, is the one named in the chat line checked below.
        plans.getChildAt(1).performClick();
        SubscriptionPlanDetailActivity detail = open(SubscriptionPlanDetailActivity.class, started(home, SubscriptionPlanDetailActivity.class));
        detail.findViewById(R.id.layoutChat).performClick();
        chatShows(detail, "Name: Meera Iyer", "planName: Unlimited Beer Monthly");
    }

    /** The support chat the screen opened, showing these lines. */
    private static void chatShows(Activity from, String... lines) {
        // text1 holds the lines to check and doubles as the failure message, so a failed check
        // shows what the chat did contain.
        ConversationsActivity chat = open(ConversationsActivity.class, started(from, ConversationsActivity.class));
        for (String line : lines) {
            assertTrue(text(chat, android.R.id.text1), text(chat, android.R.id.text1).contains(line));
        }
    }

    /** The frame after a page change: the pager's smooth scroll has ended (as drawing it would run). */
    private static void scrolled(ViewPager pager) {
        // One second is enough for the smooth scroll to end, so computeScroll settles the pager
        // rather than leaving it mid-scroll.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        pager.computeScroll();
    }

    /** A signed-in customer's home screen, then the screen its drawer item opens. */
    private <T extends Activity> T fromDrawer(int item, Class<T> screen) throws Exception {
        signIn();
        saveLocation(INDIRANAGAR_LAT, INDIRANAGAR_LNG);
        HomeScreenActivityTest home = openHome();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return open(screen, started(home, screen));
    }
}

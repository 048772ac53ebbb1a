/*
 * Drives the launch screen. On every resume, after a splash wait, it fetches the remote
 * configuration and stores it. If the configured force-update version is above currentVersion, it
 * blocks on an update screen; otherwise it moves on. Onboarding slides are shown only to someone
 * with no session, no Facebook token and no earlier guest skip. Everyone else goes through
 * openLoginOrHome, which starts home or login and finishes this activity. A failed fetch swaps the
 * logo for a try-again panel that repeats the fetch. onCreate also saves an incoming dynamic link
 * for visitors who are not signed in and initialises the Freshchat SDK.
 */
package com.calvonor.customer.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.calvonor.customer.Adapters.SplashPagerAdapter;
import com.calvonor.customer.ApiService.ApiAdapter;
import com.calvonor.customer.ApiService.ApiService;
import com.calvonor.customer.ApiService.BaseApiCallback;
import com.calvonor.customer.Interfaces.ConnectionOfflineException;
import com.calvonor.customer.Models.ConfigurationDetail;
import com.calvonor.customer.R;
import com.calvonor.customer.handlers.SessionHandler;
import com.calvonor.customer.storage.StorageHelper;
import com.calvonor.customer.utils.Utilities;
import com.calvonor.customer.views.AutoScrollViewPager;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.util.Map;

import retrofit2.Call;

public class MainActivity extends BaseActivity {

    private RelativeLayout splashLayout, infoSliderLayout, forceUpdateLayout;
    private Button updateAppButton;
    private ImageView splashLogo;
    /**
     * The wait between each onResume and the configuration fetch, in milliseconds: 2000 gives a
     * two-second splash.
     */
    private static int splashDelay = 2000;
    /**
     * Created with the activity on the main thread, so the delayed fetch runs on the UI thread and
     * may touch views; onPause clears it.
     */
    private final Handler splashHandler = new Handler();
    /**
     * Compared with the configured "forceUpdateVersion" value: a configured 20 is above 19 and
     * shows the update screen, while 19 or lower lets the app continue.
     */
    private int currentVersion;
    private AutoScrollViewPager slidePager;
    private SplashPagerAdapter sliderAdapter;
    private TabLayout tabDots;
    /**
     * Slide pages in display order; the adapter is built from this array, so its last index, count
     * minus one, is the page where "next" ends onboarding.
     */
    private int[] sliderLayouts;
    private LinearLayout noInternetHolder;

    private TextView skipText;
    private ImageView nextSlideButton;

    @Override
    protected int getMainLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentVersion = 19;
        sliderLayouts = new int[]{
                R.layout.splash_slider_one,
                R.layout.splash_slider_two,
                R.layout.splash_slider_four
        };

        splashLayout = (RelativeLayout) findViewById(R.id.splash_layout);
        infoSliderLayout = (RelativeLayout) findViewById(R.id.info_slider_layout);
        forceUpdateLayout = (RelativeLayout) findViewById(R.id.force_update_layout);
        updateAppButton = (Button) findViewById(R.id.update_app_button);
        splashLogo = (ImageView) findViewById(R.id.splash_image_logo);
        tabDots = (TabLayout) findViewById(R.id.tabDots);
        noInternetHolder = (LinearLayout) findViewById(R.id.no_internet_holder);

        // The dynamic link lookup runs asynchronously; the listener is tied to this activity, so a
        // result that arrives after the activity stops is not delivered.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(MainActivity.this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        storeDeepLink(pendingDynamicLinkData);
                    }

                    public void storeDeepLink(PendingDynamicLinkData pendingDynamicLinkData) {
                        // The link is saved under "deep_link" in the default preferences only for
                        // a visitor without a session; a null result, meaning no link, is ignored.
                        if (!SessionHandler.getInstance(getCurrentActivity()).isLoggedIn()) {
                            if (pendingDynamicLinkData != null) {
                                Uri deepLink = pendingDynamicLinkData.getLink();
                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("deep_link", deepLink.toString());
                                editor.apply();
                            }
                        }
                    }
                });
        // The SDK is set up with camera and gallery attachments allowed and initialised with the
        // application context, so it does not hold on to this activity.
        FreshchatConfig freshchatConfig = new FreshchatConfig("YOUR_FRESHCHAT_APP_ID", "YOUR_FRESHCHAT_APP_KEY");
        freshchatConfig.setCameraCaptureEnabled(true);
        freshchatConfig.setGallerySelectionEnabled(true);
        Freshchat.getInstance(getApplicationContext()).init(freshchatConfig);

        slidePager = (AutoScrollViewPager) findViewById(R.id.autoscroller);
        sliderAdapter = new SplashPagerAdapter(sliderLayouts, this);
        slidePager.setAdapter(sliderAdapter);
        // Creates one dot tab per adapter page and keeps the selected dot in step with swipes.
        tabDots.setupWithViewPager(slidePager);

    }

    private void continueAfterSplash() {
        showInfoSliders();
    }

    private void showInfoSliders() {
        // All three conditions must hold for the slides to show, e.g. a guest who skipped sign-in
        // earlier goes straight to openLoginOrHome.
        if (!SessionHandler.getInstance(this).isLoggedIn() && (AccessToken.getCurrentAccessToken() == null) &&
                !StorageHelper.getSkipSignInStatus(this)) {
            splashLayout.setVisibility(View.GONE);
            infoSliderLayout.setVisibility(View.VISIBLE);
            skipText = (TextView) infoSliderLayout.findViewById(R.id.skip_text);
            nextSlideButton = (ImageView) infoSliderLayout.findViewById(R.id.next_slide_btn);
            skipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLoginOrHome();
                }
            });
            nextSlideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int currentPage = slidePager.getCurrentItem();
                    // With three layouts the last page is index 2: "next" there leaves onboarding,
                    // and on pages 0 and 1 it scrolls smoothly to the following page.
                    if (currentPage == (sliderAdapter.getCount() - 1)) {
                        openLoginOrHome();
                    } else {
                        slidePager.setCurrentItem(++currentPage, true);
                    }
                }
            });
        } else {
            openLoginOrHome();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume schedules a fresh fetch, so coming back from the background replays the
        // splash wait and the configuration check.
        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchConfiguration();
            }
        }, splashDelay);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The splash wait starts again on the next resume, so only one fetch follows it.
        splashHandler.removeCallbacksAndMessages(null);
    }

    private void openLoginOrHome() {
        // This is the inverse of the slide condition: any one of a session, a Facebook token or a
        // stored skip goes to home, otherwise to login, and this activity always finishes
        // afterwards.
        if (SessionHandler.getInstance(this).isLoggedIn() || (AccessToken.getCurrentAccessToken() != null) ||
                StorageHelper.getSkipSignInStatus(this)) {
            gotoHome();
        } else {
            startActivity(new Intent(this, MainLoginActivity.class));
        }
        finish();
    }

    @Override
    public void showAlertDialog(String title, String message, boolean show) {
        showNoInternet();
    }

    private void showNoInternet() {
        splashLogo.setVisibility(View.GONE);
        noInternetHolder.setVisibility(View.VISIBLE);
        TextView tryAgainText = (TextView) noInternetHolder.findViewById(R.id.try_again_text);
        // The listener is replaced each time the panel appears, so one tap starts exactly one new
        // fetch.
        tryAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchConfiguration();
            }
        });
    }

    private void fetchConfiguration() {
        // Every attempt, the first one or a retry, hides the panel and brings back the logo so it
        // looks like the splash.
        noInternetHolder.setVisibility(View.GONE);
        splashLogo.setVisibility(View.VISIBLE);
        ApiService apiService = null;
        try {
            apiService = ApiAdapter.getApiService(MainActivity.this);
        } catch (ConnectionOfflineException e) {
            // Without a connection no call is built; the return keeps the null apiService from
            // being used.
            handleOfflineException();
            return;
        }
        Call<Map<String, ConfigurationDetail>> configurationCall = apiService.getConfiguration();
        configurationCall.enqueue(new BaseApiCallback<Map<String, ConfigurationDetail>>(MainActivity.this) {
            @Override
            public boolean updateProgress(boolean show) {
                return true;
            }

            @Override
            public void onSuccess(Map<String, ConfigurationDetail> data) {
                processConfiguration(data);
            }

            public void processConfiguration(Map<String, ConfigurationDetail> data) {
                // The money value is fetched and stored, but both callbacks are empty because this
                // screen displays nothing from it.
                Utilities.storeMoney(getCurrentActivity(), new Utilities.updateMoneyUI() {
                    @Override
                    public void update(double money) {
                    }

                    @Override
                    public void failUpdate() {
                    }
                });

                // The configuration is stored before any decision, whichever branch below runs.
                Utilities.storeConfigurationInfo(data, getCurrentActivity());
                // A null or empty map, a missing key or a null detail all continue; only a
                // configured value above currentVersion stops here.
                if (data != null && data.size() > 0) {
                    if (data.containsKey("forceUpdateVersion")) {
                        ConfigurationDetail forceUpdateDetail = data.get("forceUpdateVersion");
                        if (forceUpdateDetail != null && forceUpdateDetail.getConfigValue() > currentVersion) {
                            showForceUpdate();
                        } else {
                            continueAfterSplash();
                        }
                    } else {
                        continueAfterSplash();
                    }
                } else {
                    continueAfterSplash();
                }
            }

            @Override
            public void onFailure(Call<Map<String, ConfigurationDetail>> call, Throwable t) {
                // A request failure shows a toast and the try-again panel, leaving the user on
                // this screen.
                Toast.makeText(getCurrentActivity(), "Network issue try again", Toast.LENGTH_SHORT).show();
                showNoInternet();
            }
        });
    }

    private void showForceUpdate() {
        // Nothing here ever calls continueAfterSplash again, so the app stays on this screen; the
        // button only opens the download page in a viewer.
        splashLayout.setVisibility(View.GONE);
        forceUpdateLayout.setVisibility(View.VISIBLE);
        updateAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://app-update.example/download");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }
}

/*
 * Runs the main signed-in screen: a bottom navigation bar swaps four tab fragments into one frame,
 * and a side drawer with a profile header opens other screens, sharing, rating and logout. The
 * launch intent's action can jump to a tab, start a bill status refresh, or open rating or sharing
 * before any views are bound. The selected tab lives in the static navItemIndex and CURRENT_TAG,
 * which commitSelectedFragment and createFragmentForCurrentTab read inside a runnable posted to a
 * Handler, so each transaction runs after the current call returns. A bill upload check fetched at
 * startup fills couponDetails, which gates the coupon tab and may open feedback, and then the
 * drawer is set up and the home tab state reset. Fragments read cached plan and restaurant lists
 * through saveFragmentInstance, and promo clicks arrive either through the adapter callback or as
 * an event bus message while the activity is started.
 */
package com.calvonor.customer.Activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.calvonor.customer.Adapters.PromosAdapter;
import com.calvonor.customer.ApiService.ApiAdapter;
import com.calvonor.customer.ApiService.ApiService;
import com.calvonor.customer.ApiService.BaseApiCallback;
import com.calvonor.customer.Application.AnalyticsApplication;
import com.calvonor.customer.Fragments.HomeScreenFragment;
import com.calvonor.customer.Fragments.MySubscriptionFragment;
import com.calvonor.customer.Fragments.SubscritionPlansFragment;
import com.calvonor.customer.Fragments.UploadCouponFragment;
import com.calvonor.customer.Interfaces.ConnectionOfflineException;
import com.calvonor.customer.Interfaces.saveFragmentInstance;
import com.calvonor.customer.Models.CouponDashboardDetail.CouponDashboardDetails;
import com.calvonor.customer.Models.representations.BillUploadCheck;
import com.calvonor.customer.Models.representations.CustomerSubscriptionDetail;
import com.calvonor.customer.Models.representations.Restaurant.Restaurant;
import com.calvonor.customer.Models.representations.SubscriptionPlan.SubscriptionPlan;
import com.calvonor.customer.Models.representations.customer.CustomerDetail;
import com.calvonor.customer.Presenter.Events;
import com.calvonor.customer.Presenter.GlobalEvent;
import com.calvonor.customer.R;
import com.calvonor.customer.constants.FoomConstants;
import com.calvonor.customer.handlers.SessionHandler;
import com.calvonor.customer.storage.StorageHelper;
import com.calvonor.customer.utils.AppRater;
import com.calvonor.customer.utils.Utilities;
import com.calvonor.customer.views.BottomNavigationHelper;
import com.calvonor.customer.views.CountDrawable;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class HomeScreenActivityTest extends BaseActivity implements
        PromosAdapter.PromoClickListener, saveFragmentInstance, AppRater.OnRateDialogClick {

    /**
     * Tag used both as the fragment manager tag and back stack name for the My Subscriptions tab.
     */
    public static final String TAG_SUBSCRIPTIONS = "subscriptions";

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Toolbar toolbar;
    private View headerView;
    private ImageView headerBackgroundImage, profileImage;
    /**
     * Static, so it is shared by every instance and keeps its value across activity recreation
     * within the process; 0 home, 1 coupon, 2 subscriptions, 3 plans, and it also indexes
     * navItemTitles and the drawer menu.
     */
    public static int navItemIndex = 0;
    /**
     * Static tag of the selected tab, read later by the posted runnable, so whatever value it
     * holds when the runnable runs decides which fragment is shown.
     */
    public static String CURRENT_TAG = "home";
    private String[] navItemTitles;
    private boolean initialLoad = true;
    private TextView nameText, moneyText;
    private BottomNavigationView bottomNavigation;
    private Handler handler;
    private Runnable fragmentRunnable;
    private CustomerDetail customerDetail;
    /**
     * While true, onResume skips resetting the home state; set by fetchBillUploadStatus, cleared
     * on pause, on a failed check or a null result, and carried across recreation under
     * "is_bill_uploading".
     */
    private boolean isBillUploading;
    private RelativeLayout cityLayout;
    /**
     * Cached lists handed to fragments through saveFragmentInstance so they can reuse earlier
     * results; each stays null until a fragment saves it.
     */
    private List<SubscriptionPlan> savedPlans;
    private List<CustomerSubscriptionDetail> currentPlans;
    private List<CustomerSubscriptionDetail> pastPlans;
    private List<Restaurant> restaurants;
    private AppRater appRater;
    /**
     * Time in milliseconds of the last back press outside the drawer; starts at 0, so the first
     * press never exits.
     */
    private long lastBackPressTime;
    /**
     * Set by refreshBill so the next commit builds a new fragment instead of reusing the tagged
     * one; cleared only when a coupon fragment is created.
     */
    private boolean billRefreshPending = false;
    /**
     * When true, a bill check that finds coupon details without feedback does not open the
     * feedback screen.
     */
    private boolean skipFeedback = false;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Latest coupon details from the bill check; null until a check returns them, and while null
     * the coupon tab cannot be selected.
     */
    private CouponDashboardDetails couponDetails;
    /**
     * Only when non-null does the new home fragment get the rate dialog helper.
     */
    @Nullable
    private Location location;

    @Override
    protected int getMainLayout() {
        // Layout with the drawer, toolbar, bottom navigation and the frame that holds the tab
        // fragments.
        return R.layout.home_drawer_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the intent is handled because the success actions below post fragment
        // commits to this handler.
        handler = new Handler();
        appRater = new AppRater(this);
        Intent intent = getIntent();
        // Launch actions are matched case-insensitively; an unknown action or none falls through
        // to the normal home start.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equalsIgnoreCase("RATE_US")) {
                openRateUs(intent.getStringExtra("screen_name"));
            } else if (intent.getAction().equalsIgnoreCase("SHARE")) {
                openReferAndEarn(intent.getStringExtra("screen_name"));
            } else if (intent.getAction().equalsIgnoreCase("REFRESH_BILL")) {
                // Flag set before the fetch so this check does not open feedback for the coupon
                // just shown.
                skipFeedback = true;
                fetchBillUploadStatus();
            } else if (intent.getAction().equalsIgnoreCase("SUCCESS_SUBSCRIPTION")) {
                // Its commit is posted, so it runs after the views below are bound and the tab is
                // marked further down.
                onSubscriptionSuccess();
            } else if (intent.getAction().equalsIgnoreCase("UPLOAD_BILL_SUCCESS")) {
                onUploadBillSuccess();
            }
        }
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        // A null tint list keeps the drawer icons in their own colours.
        navigationView.setItemIconTintList(null);
        headerView = navigationView.getHeaderView(0);
        nameText = headerView.findViewById(R.id.name);
        profileImage = headerView.findViewById(R.id.img_profile);
        headerBackgroundImage = headerView.findViewById(R.id.nav_header_img);
        moneyText = headerView.findViewById(R.id.foom_money);
        cityLayout = headerView.findViewById(R.id.layoutCity);
        // Raises the drawer above the other views so it receives touches.
        navigationView.bringToFront();

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
            }
        });
        cityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.city_app_live),
                        Toast.LENGTH_SHORT).show();
            }
        });
        navItemTitles = getResources().getStringArray(R.array.nav_item_activity_titles);
        if (savedInstanceState != null) {
            // Restores the flag early so onResume, which follows onCreate, sees it.
            isBillUploading = savedInstanceState.getBoolean("is_bill_uploading", false);
        }

        bottomNavigation = findViewById(R.id.navigation);
        // Helper call on the bar before the listener is attached, so every item keeps its own
        // fixed width.
        BottomNavigationHelper.disableShiftMode(bottomNavigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each branch sets both the index and the tag, as the posted runnable reads both;
                // an item id not listed leaves them unchanged and still commits.
                switch (item.getItemId()) {
                    case R.id.bottom_home:
                        navItemIndex = 0;
                        CURRENT_TAG = "home";
                        break;
                    case R.id.bottom_coupon:
                        // Returning false leaves the coupon tab unselected and commits nothing
                        // until couponDetails has arrived.
                        if (hasClaimedCoupon()){
                            navItemIndex = 1;
                            CURRENT_TAG = "coupon";
                        } else {
                            return false;
                        }
                        break;
                    case R.id.bottom_subscriptions:
                        CURRENT_TAG = TAG_SUBSCRIPTIONS;
                        navItemIndex = 2;
                        break;
                    case R.id.bottom_plans:
                        navItemIndex = 3;
                        CURRENT_TAG = "plans";
                        break;
                }
                commitSelectedFragment();
                return true;
            }
        });
        // setSelectedItemId invokes the listener above, so this also sets index 0 and "home" and
        // posts the home commit. After a new subscription that would also turn the My Subscriptions
        // commit posted by onSubscriptionSuccess into home, so only its tab is checked then.
        if (intent == null || !"SUCCESS_SUBSCRIPTION".equalsIgnoreCase(intent.getAction())) {
            selectHomeTab();
        } else {
            bottomNavigation.getMenu().findItem(R.id.bottom_subscriptions).setChecked(true);
        }

        // Runs on every create, also after the intent branches above that already started a check.
        fetchBillUploadStatus();
    }

    /**
     * Returns false and shows a toast when no bill check has yet produced coupon details.
     */
    private boolean hasClaimedCoupon() {
        boolean claimed = true;
        if (couponDetails == null){
            claimed = false;
            Toast.makeText(this,"You are yet to claim your first coupon",Toast.LENGTH_SHORT).show();
        }
        return claimed;
    }

    /**
     * Marks a bill refresh, so the home fragment committed next is a new instance rather than the
     * cached one.
     */
    private void onUploadBillSuccess() {
        refreshBill();
        CURRENT_TAG = "home";
        navItemIndex = 0;
        commitSelectedFragment();
    }

    /**
     * Clearing currentPlans makes getCurrentPlans return null, so no cached list from before the
     * new subscription is handed out.
     */
    private void onSubscriptionSuccess() {
        navItemIndex = 2;
        currentPlans = null;
        CURRENT_TAG = TAG_SUBSCRIPTIONS;
        commitSelectedFragment();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between start and stop, so promo events posted while stopped are not
        // delivered here.
        GlobalEvent.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GlobalEvent.getInstance().unregister(this);
    }

    private void selectHomeTab() {
        // Triggers the bottom navigation listener, which commits the home fragment.
        bottomNavigation.setSelectedItemId(R.id.bottom_home);
    }

    /**
     * Builds a runnable that shows the fragment for CURRENT_TAG, reusing one already in the
     * manager unless a bill refresh is pending, and posts it to the handler.
     */
    private void commitSelectedFragment() {
        fragmentRunnable = new Runnable() {
            @Override
            public void run() {
                // Tag and index are read when the runnable runs, not when it was built, so a later
                // tab change before it runs wins.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(CURRENT_TAG);
                if (billRefreshPending) {
                    fragment = createFragmentForCurrentTab();
                } else if (fragment == null) {
                    fragment = createFragmentForCurrentTab();
                }
                if (fragment != null) {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    // Each tab switch is pushed on the back stack under its tag.
                    fragmentTransaction.addToBackStack(CURRENT_TAG);
                    fragmentTransaction.replace(R.id.frame, fragment, CURRENT_TAG);
                    fragmentTransaction.commit();
                }
            }
        };

        if (fragmentRunnable != null) {
            // The runnable is stored in the field so onDestroy can remove it if it has not run
            // yet.
            handler.post(fragmentRunnable);
        }
        // Menu is rebuilt for the newly selected tab.
        invalidateOptionsMenu();
    }

    /**
     * Fills the drawer header in three cases: a signed-in session, a Facebook token without a
     * session, or neither.
     */
    private void updateHeader() {
        Glide.with(this)
                .load("https://s3.ap-south-1.amazonaws.com/calvonor/AppResources/ic_background.jpg")
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .into(headerBackgroundImage);
        updateMoneyText();

        if (SessionHandler.getInstance(getCurrentActivity()).isLoggedIn()) {
            String name = SessionHandler.getInstance(getCurrentActivity()).getName();
            String gender = SessionHandler.getInstance(getCurrentActivity()).getGender();
            String img = SessionHandler.getInstance(getCurrentActivity()).getImg();
            // The greeting and photo are set only when both name and gender are non-empty;
            // otherwise the header text stays as it was.
            if (name != null && !name.isEmpty()) {
                if (gender != null && !gender.isEmpty()) {
                    nameText.setText("Hello " + name);
                    if (SessionHandler.getInstance(getCurrentActivity()).isLoggedIn()) {
                        Glide.with(getCurrentActivity()).load(img)
                                .crossFade()
                                .fitCenter()
                                .error(Utilities.getProfileDrawable(gender,getCurrentActivity()))
                                .into(profileImage);
                    }
                }
            }
        } else if (AccessToken.getCurrentAccessToken() != null) {
            // This customerDetail is kept in the field and later finished with a phone number in
            // onActivityResult.
            customerDetail = new CustomerDetail();
            customerDetail.setGender(SessionHandler.getInstance(getCurrentActivity()).getGender());
            try {
                // A missing or non-numeric stored age falls back to FoomConstants.MINIMUM_AGE.
                customerDetail.setAgeRange(Integer.parseInt(SessionHandler.getInstance(getCurrentActivity()).getAge()));
            } catch (Exception ex) {
                customerDetail.setAgeRange(FoomConstants.MINIMUM_AGE);
            }
            customerDetail.setName(SessionHandler.getInstance(getCurrentActivity()).getName());
            customerDetail.setEmailId(SessionHandler.getInstance(getCurrentActivity()).getEmail());
            nameText.setText(SessionHandler.getInstance(getCurrentActivity()).getName());
            customerDetail.setImageUrl(SessionHandler.getInstance(getCurrentActivity()).getImg());
            Glide.with(getCurrentActivity()).load(SessionHandler.getInstance(getCurrentActivity()).getImg())
                    .crossFade()
                    .fitCenter()
                    .error(Utilities.getProfileDrawable(SessionHandler.getInstance(getCurrentActivity()).getGender(),getCurrentActivity()))
                    .into(profileImage);
        } else {
            nameText.setText("FOOM");
            // Loading an empty path makes Glide show the error image, so the launcher icon stands
            // in as avatar.
            Glide.with(getCurrentActivity()).load("")
                    .crossFade()
                    .fitCenter()
                    .error(R.mipmap.ic_launcher)
                    .into(profileImage);
        }
    }

    /**
     * Parses the stored money string, with null or empty giving 0; for example "150.5" becomes
     * 150.5 and is formatted through R.string.total_money_text.
     */
    private void updateMoneyText() {
        double dmoney = 0;
        String money = SessionHandler.getInstance(getCurrentActivity()).getMoney();
        if (money != null && !money.isEmpty() && !money.equals("")) {
            if (money.length() > 0) {
                dmoney = Double.valueOf(money);
            }
        }
        moneyText.setText(String.format(getString(R.string.total_money_text), dmoney));
    }

    /**
     * Marks the drawer item and title for the current index, then either just closes the drawer
     * when the tab fragment exists or posts a new one and closes it.
     */
    private void closeDrawerAndShowHome() {
        checkNavMenuItem();
        updateActionBarTitle();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CURRENT_TAG);
        if (fragment != null) {
            //Slide menu close only
            drawerLayout.closeDrawers();
        } else {
            fragmentRunnable = new Runnable() {
                @Override
                public void run() {
                    Fragment fragment = createFragmentForCurrentTab();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    // Unlike commitSelectedFragment, this replace is not put on the back stack.
                    fragmentTransaction.replace(R.id.frame, fragment, CURRENT_TAG);
                    // Allows the commit even after state is saved, as this path can run from a
                    // dialog callback.
                    fragmentTransaction.commitAllowingStateLoss();
                }
            };
            if (fragmentRunnable != null) {
                handler.post(fragmentRunnable);
            }
            drawerLayout.closeDrawers();
            invalidateOptionsMenu();
        }
    }

    @Override
    protected void onPositiveButtonClicked(int requestCode, @Nullable String value) {
        // Request codes come from showAlertDialog calls: 1 sends to login, 2 sends a Facebook user
        // to sign-up with the stored profile.
        if (requestCode == 0) {
            startPhoneAuth("");
        } else if (requestCode == 1) {
            navigateToLogin();
        } else if (requestCode == 2) {
            CustomerDetail customerDetail = new CustomerDetail();
            try {
                // A non-numeric age leaves the age range unset rather than stopping the sign-up.
                int age = Integer.parseInt(SessionHandler.getInstance(getCurrentActivity()).getAge());
                customerDetail.setAgeRange(age);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            customerDetail.setName(SessionHandler.getInstance(getCurrentActivity()).getName());
            customerDetail.setGender(SessionHandler.getInstance(getCurrentActivity()).getGender());
            customerDetail.setEmailId(SessionHandler.getInstance(getCurrentActivity()).getEmail());
            customerDetail.setImageUrl(SessionHandler.getInstance(getCurrentActivity()).getImg());
            Intent intent = new Intent(getCurrentActivity(), SignUpActivity.class);
            // The "fb_sign" action and the JSON in "CDATA" carry the stored profile to sign-up;
            // this screen then finishes.
            intent.setAction("fb_sign");
            intent.putExtra("CDATA", new Gson().toJson(customerDetail));
            startActivity(intent);
            getCurrentActivity().finish();
        }
    }

    private void startPhoneAuth(String selectedNumber) {
        Intent phoneAuthIntent = new Intent(this, PhoneAuthActivity.class);
        phoneAuthIntent.putExtra("phone_number", selectedNumber);
        // Result comes back to onActivityResult under SignUpActivity.SIGN_IN_REQUEST_CODE.
        startActivityForResult(phoneAuthIntent, SignUpActivity.SIGN_IN_REQUEST_CODE);
    }

    /**
     * Always returns a new fragment for navItemIndex; any index outside 0 to 3 falls back to home.
     */
    private Fragment createFragmentForCurrentTab() {

        Fragment fragment;
        switch (navItemIndex) {

            case 0:
                HomeScreenFragment homeFragment = new HomeScreenFragment();
                fragment = homeFragment;
                if (location != null) {
                    homeFragment.initilaseRateUs(appRater);
                }
                break;
            case 1:
                // Creating the coupon fragment ends a pending refresh, so later commits reuse this
                // instance.
                billRefreshPending = false;
                UploadCouponFragment uploadCouponFragment = new UploadCouponFragment();
                fragment = uploadCouponFragment;
                Bundle couponSrc = new Bundle();
                // Passes the current couponDetails, possibly null, with a source marker for the
                // pending coupon.
                couponSrc.putParcelable("coupon_details_obj", couponDetails);
                couponSrc.putString("coupon_src", "pending_coupon");
                uploadCouponFragment.setArguments(couponSrc);
                break;
            case 2:

                fragment = new MySubscriptionFragment();
                break;
            case 3:

                fragment = new SubscritionPlansFragment();
                break;
            default:

                fragment = new HomeScreenFragment();
                break;
        }
        return fragment;
    }

    private void updateActionBarTitle() {
        // navItemTitles needs an entry for every index used, at least 0 to 3.
        getSupportActionBar().setTitle(navItemTitles[navItemIndex]);
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }


    private void checkNavMenuItem() {
        // The drawer menu item at the same position as the tab index is marked checked.
        navigationView.getMenu().getItem(navItemIndex).setChecked(true);
    }

    /**
     * Only a null bundle resets to the home tab; every call re-creates the drawer listener and
     * toggle.
     */
    private void restoreHomeState(Bundle savedInstanceState) {
        setupNavigationDrawer();
        if (savedInstanceState == null) {
            navItemIndex = 0;
            CURRENT_TAG = "home";
        }
    }

    private void setupNavigationDrawer() {
        // With neither a session nor a Facebook token the logout item is relabelled, and logout
        // then leads to login.
        if (!SessionHandler.getInstance(getCurrentActivity()).isLoggedIn() && AccessToken.getCurrentAccessToken() == null) {
            navigationView.getMenu().findItem(R.id.action_logout).setTitle("LOGIN / SIGNUP");
        }
        // listen for navigation events
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                //Check to see which item was being clicked and perform appropriate action
                switch (menuItem.getItemId()) {
                    case R.id.share:
                        openReferAndEarn("SHARE_MENU");
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.nav_history:
                        Intent intent = new Intent(new Intent(HomeScreenActivityTest.this, DrinkHistoryActivity.class));
                        // Started for a result with request code 888, which onActivityResult here
                        // does not act on.
                        startActivityForResult(intent, 888);
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.nav_rate_us:
                        // Handle 'rate us ' action
                        openRateUs("RATE_MENU");
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.nav_howitworks:
                        startActivity(new Intent(HomeScreenActivityTest.this, ClaimTutorialActivity.class));
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.nav_faq:
                        startActivity(new Intent(HomeScreenActivityTest.this, QuestionAndAnswersActivity.class));
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.nav_contact_us:
                        intent = new Intent(new Intent(HomeScreenActivityTest.this, ContactUsActivity.class));
                        startActivity(intent);
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.action_logout:
                        // Logout does not close the drawer itself; it leaves for the login screen.
                        logout();
                        break;
                    default:
                        // Any other item resets the index to home and ends checked; nothing is
                        // committed here.
                        navItemIndex = 0;
                        if (menuItem.isChecked()) {
                            menuItem.setChecked(false);
                        } else {
                            menuItem.setChecked(true);
                        }
                        menuItem.setChecked(true);
                }
                return true;
            }
        });

        // The toggle of an earlier call is taken off, so one listens at a time.
        if (actionBarDrawerToggle != null) drawerLayout.removeDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerClosed(View drawerView) {
                // Code here will be triggered once the drawer closes as we dont want anything to happen so we leave this blank
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Code here will be triggered once the drawer open as we dont want anything to happen so we leave this blank
                super.onDrawerOpened(drawerView);

            }
        };

        //Setting the actionbarToggle to drawer layout
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // Syncs the hamburger icon with the drawer's current open state.
        actionBarDrawerToggle.syncState();
    }

    /**
     * Logs an analytics event, named REFER_EARN when none is given, then opens sharing for a
     * signed-in user or asks others to finish signing up.
     */
    private void openReferAndEarn(String eName) {
        Bundle params = new Bundle();
        if (SessionHandler.getInstance(getCurrentActivity()).getEmail() != null) {
            params.putString("customer_email", SessionHandler.getInstance(getCurrentActivity()).getEmail());
        }
        if (eName == null) {
            eName = "REFER_EARN";
        }
        AnalyticsApplication.mFirebaseAnalytics.logEvent(eName, params);
        if (SessionHandler.getInstance(getCurrentActivity()).isLoggedIn()) {
            startActivity(new Intent(this, ReferAndEarnActivity.class));
        } else if (AccessToken.getCurrentAccessToken() != null) {
            // Request code 2 routes a Facebook-only user to sign-up; code 1 below routes anyone
            // else to login.
            showAlertDialog("Alert", getString(R.string.incomplete_profile_refer_n_earn), 2, null, 0, true);
        } else {
            showAlertDialog("Alert", getString(R.string.incomplete_profile_refer_n_earn), 1, null, 0, true);
        }
    }

    /**
     * Logs an analytics event, named USER_RATE when none is given, then opens the rating link in a
     * viewer app.
     */
    private void openRateUs(String eName) {
        Bundle params = new Bundle();
        if (SessionHandler.getInstance(getCurrentActivity()).getEmail() != null) {
            params.putString("customer_email", SessionHandler.getInstance(getCurrentActivity()).getEmail());
        }
        if (eName == null) {
            eName = "USER_RATE";
        }
        AnalyticsApplication.mFirebaseAnalytics.logEvent(eName, params);
        Uri uri = Uri.parse("https://goo.gl/dmhtIR");
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(rateIntent);
    }

    @Override
    public void onBackPressed() {
        // An open drawer consumes the back press without starting the exit timer.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            handleExitPress();
        }
    }

    @Override
    protected void onPermissionRationalCancelled(int requestCode) {
        closeDrawerAndShowHome();
    }

    /**
     * Same three-way split as sharing: signed in opens the profile, a Facebook token asks for
     * sign-up (code 2), and otherwise login is asked (code 1).
     */
    private void openProfile() {
        if (SessionHandler.getInstance(getCurrentActivity()).isLoggedIn()) {
            startActivity(new Intent(this, MyProfileActivity.class));
        } else if (AccessToken.getCurrentAccessToken() != null) {
            showAlertDialog("Alert", getString(R.string.signup_incompleteprofile), 2, null, 0, true);
        } else {
            showAlertDialog("Alert", getString(R.string.signup_nologin), 1, null, 0, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only runs when a Facebook-only customerDetail exists; the number is cut to its last 10
        // characters, so "+911234567890" becomes "1234567890", and anything shorter than 10 is
        // ignored.
        if (requestCode == SignUpActivity.SIGN_IN_REQUEST_CODE && resultCode == RESULT_OK) {
            if (customerDetail != null) {
                String phoneNo = data.getStringExtra("phone_number");
                if (phoneNo.length() == 10) {
                    customerDetail.setContactNo(phoneNo);
                    openUserCreate(customerDetail);
                } else if (phoneNo.length() > 10) {
                    phoneNo = phoneNo.substring((phoneNo.length() - 10));
                    customerDetail.setContactNo(phoneNo);
                    openUserCreate(customerDetail);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Header is refreshed on each resume so session changes from other screens show.
        updateHeader();
        if (!isBillUploading) {
            // With at most one fragment held, the state is reset to home unless a bill check is in
            // progress.
            boolean notRestoring = getSupportFragmentManager().getFragments() == null || getSupportFragmentManager().getFragments().size() <= 1;
            if (notRestoring) {
                restoreHomeState(null);
            }
        }
    }

    private void logout() {
        // Signs out of Firebase, clears the stored session, and logs out of Facebook only when a
        // token is held.
        FirebaseAuth.getInstance().signOut();
        SessionHandler.reset(getCurrentActivity());
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
        navigateToLogin();
    }

    private void navigateToLogin() {
        Intent intent = new Intent(HomeScreenActivityTest.this.getCurrentActivity(), MainLoginActivity.class);
        // Make new activity as a root activity so that application can't go back by pressing back button
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * For a signed-in user, asks the server for bill upload status by contact number and, on a
     * result, stores the coupon details, may open feedback, and resets to home; otherwise resets
     * at once.
     */
    private void fetchBillUploadStatus() {
        if (SessionHandler.getInstance(this).isLoggedIn()) {
            isBillUploading = true;
            ApiService apiService;
            try {
                apiService = ApiAdapter.getApiService(this);
            } catch (ConnectionOfflineException ex) {
                // Offline handling replaces the request; isBillUploading stays true until onPause
                // clears it.
                handleOfflineException();
                return;
            }
            apiService.billUploadCheckV2(SessionHandler.getInstance(this).getContactNo())
                    .enqueue(new BaseApiCallback<BillUploadCheck>(this) {
                        public void handleBillCheck(BillUploadCheck billUploadCheck) {
                            if (billUploadCheck != null) {
                                couponDetails = billUploadCheck.getCouponDetails();
                                // Feedback opens only when details exist, no feedback is recorded
                                // yet and this check was not told to skip it.
                                if (couponDetails != null && couponDetails.getFeedback() == null && !skipFeedback) {
                                    openFeedback(couponDetails);
                                    skipFeedback = false;
                                }
                                // On a non-null result isBillUploading is left as it is, so
                                // onResume keeps skipping its reset until the next pause.
                                restoreHomeState(null);
                            } else {
                                isBillUploading = false;
                                restoreHomeState(null);
                            }
                        }

                        @Override
                        public boolean updateProgress(boolean showProgress) {
                            boolean result = true;
                            try {
                                if (showProgress) {
                                    // Passes false to toggleProgress when asked to show progress;
                                    // a thrown IllegalArgumentException makes this return false
                                    // instead of propagating.
                                    toggleProgress(false);
                                }
                            } catch (IllegalArgumentException ex) {
                                result = false;
                            }
                            return result;
                        }

                        @Override
                        public void onSuccess(BillUploadCheck object) {
                            handleBillCheck(object);
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            t.getMessage();
                            // Clears the flag before the base failure handling so a later resume
                            // may reset the home state.
                            isBillUploading = false;
                            super.onFailure(call, t);
                        }
                    });
        } else {
            isBillUploading = true;
            restoreHomeState(null);
        }
    }

    private void openFeedback(CouponDashboardDetails couponDetails) {
        Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
        // Coupon details travel to the feedback screen as a Gson JSON string.
        String couponDetailsJson = new Gson().toJson(couponDetails);
        feedbackIntent.putExtra("coupon_details_obj", couponDetailsJson);
        startActivity(feedbackIntent);
    }


    @Override
    protected void onDestroy() {
        // Removes a commit that has not run yet, so it cannot touch the fragment manager of a
        // destroyed activity.
        if (fragmentRunnable != null) {
            handler.removeCallbacks(fragmentRunnable);
        }
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores under the same key written in onSaveInstanceState and read in onCreate.
            isBillUploading = savedInstanceState.getBoolean("is_bill_uploading", false);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_bill_uploading", isBillUploading);
    }

    private void openUserCreate(CustomerDetail customerDetail) {
        Intent intent = new Intent(HomeScreenActivityTest.this, UserCreateActivity.class);
        // The customer is passed as Gson JSON, and this screen finishes after starting the next
        // one.
        String cusObject = new Gson().toJson(customerDetail);
        intent.putExtra("cusObject", cusObject);
        startActivity(intent);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends the in-progress state, so the next resume can reset to home.
        isBillUploading = false;
    }

    /**
     * Event bus handler with the same branching as onPromoClick, delivered only while registered
     * between onStart and onStop.
     */
    @Subscribe
    public void onMessage(Events.promoOnClick eventPromo) {
        Bundle params = new Bundle();
        SubscriptionPlan selectedPlan = eventPromo.getSelectedPlan();
        // Event name carries the plan's internal ID, for example ID 7 gives "PLANS_PROMO_VIEW7".
        AnalyticsApplication.mFirebaseAnalytics.logEvent("PLANS_PROMO_VIEW" + selectedPlan.getInternalID(), params);
        // A minimum bill of 0 opens plan details; otherwise a subscription price of 0 opens the
        // free plan screen; any other plan opens nothing.
        if (selectedPlan.getMinimumBill() == 0) {
            Intent subIntent = new Intent(this, SubscriptionPlanDetailActivity.class);
            subIntent.putExtra("subPlanObj", selectedPlan);
            startActivity(subIntent);
        } else if (selectedPlan.getSubscriptionPrice() == 0) { // free plan
            Intent connectIntent = new Intent(this, FreePlanActivity.class);
            String freePlanJson = new Gson().toJson(selectedPlan);
            connectIntent.putExtra("free_plan_obj", freePlanJson);
            startActivity(connectIntent);
        }
        // Offer status is cleared whichever branch ran.
        StorageHelper.setOfferStatus(getCurrentActivity(), false);
    }

    @Override
    public void onPromoClick(SubscriptionPlan selectedPlan, SubscriptionPlan paidPlan) {
        Bundle params = new Bundle();
        AnalyticsApplication.mFirebaseAnalytics.logEvent("PLANS_PROMO_VIEW" + selectedPlan.getInternalID(), params);
        if (selectedPlan.getMinimumBill() == 0) {
            Intent subIntent = new Intent(this, SubscriptionPlanDetailActivity.class);
            subIntent.putExtra("subPlanObj", selectedPlan);
            startActivity(subIntent);
        } else if (selectedPlan.getSubscriptionPrice() == 0) { // free plan
            Intent connectIntent = new Intent(this, FreePlanActivity.class);
            String freePlanJson = new Gson().toJson(selectedPlan);
            connectIntent.putExtra("free_plan_obj", freePlanJson);
            startActivity(connectIntent);
        }
        StorageHelper.setOfferStatus(getCurrentActivity(), false);
    }

    @Override
    public void onRateUsClicked() {
        // Rating from the home prompt is logged under its own event name.
        openRateUs("RATE_POPUP_HOME");
    }

    @Override
    public void onRateUsCancelled() {

    }

    @Override
    public void onShareDialogClicked() {
        openReferAndEarn("SHARE_POPUP_HOME");
    }

    @Override
    public void onShareDialogCancelled() {

    }


    @Override
    public List<SubscriptionPlan> getSavedPlans() {
        return savedPlans;
    }

    @Override
    public void savePlans(List<SubscriptionPlan> plans) {
        savedPlans = plans;
    }

    @Override
    public List<CustomerSubscriptionDetail> getCurrentPlans() {
        return currentPlans;
    }

    @Override
    public void saveCurrentPlans(List<CustomerSubscriptionDetail> subscriptionDetails) {
        currentPlans = subscriptionDetails;
    }

    @Override
    public List<CustomerSubscriptionDetail> getPastPlans() {
        return pastPlans;
    }

    @Override
    public void savePastPlans(List<CustomerSubscriptionDetail> subscriptionDetails) {
        pastPlans = subscriptionDetails;
    }

    @Override
    public List<Restaurant> getRestaurants() {
        return restaurants;
    }

    @Override
    public void saveRestaurantlist(List<Restaurant> savedRestaurantList) {
        restaurants = savedRestaurantList;
    }

    /**
     * Forwards a bottom sheet option click to the coupon fragment found by tag; does nothing when
     * no such fragment exists.
     */
    public void onBottomSheetOptionClick(View view) {
        UploadCouponFragment fragment = getUploadCouponFragment();
        if (fragment != null) {
            fragment.onBottomSheetOptionClick(view);
        }
    }

    public void refreshBill() {
        // Makes the next commit build a new fragment rather than reuse the cached one.
        billRefreshPending = true;
        // Only the checks started with REFRESH_BILL skip the feedback; a later one may open it.
        skipFeedback = false;
        fetchBillUploadStatus();
    }

    /**
     * Puts a CountDrawable with an empty count into the coupon icon's count layer, reusing the
     * drawable already there when it is one.
     */
    public void showBadge() {
        LayerDrawable icon = (LayerDrawable) bottomNavigation.getMenu().findItem(R.id.bottom_coupon).getIcon();
        Drawable badgeDrawable = icon.findDrawableByLayerId(R.id.ic_group_count);
        CountDrawable badge;
        if (badgeDrawable != null && (badgeDrawable instanceof CountDrawable)) {
            badge = (CountDrawable) badgeDrawable;
        } else {
            badge = new CountDrawable(this);
        }
        badge.setCount("");

        // Mutating first keeps the change from reaching other users of the same icon drawable.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_group_count, badge);
        icon.invalidateSelf();
        // Redraw of the bar so the new badge shows.
        bottomNavigation.invalidate();
    }

    /**
     * Exits when two presses fall within 2000 ms; for example presses at 10000 and 11500 exit,
     * since 12000 is greater than 11500, while a lone press only shows the toast.
     */
    private void handleExitPress() {
        if ((lastBackPressTime + 2000) > System.currentTimeMillis()) {
            finish();
        } else {
            Toast.makeText(this, "Tap again to exit", Toast.LENGTH_SHORT).show();
        }
        // Updated on every press, so each toast press starts a new window.
        lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        switch (requestCode) {
            // Camera and gallery results go to the coupon fragment, location to the home fragment;
            // other codes are handled only by the base class.
            case FoomConstants.PERMISSION_REQUEST_CODE_CAMERA:
            case FoomConstants.PERMISSION_REQUEST_CODE_GALLERY: {
                UploadCouponFragment fragment = getUploadCouponFragment();
                if (fragment != null) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, results);
                }
            }
            break;
            case FoomConstants.PERMISSION_REQUEST_CODE_ACCESS_LOCATION: {
                HomeScreenFragment fragment = getHomeFragment();
                if (fragment != null) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, results);
                }
            }
            break;
        }
    }

    private UploadCouponFragment getUploadCouponFragment() {
        // Tag "coupon" matches the one set when the coupon tab is committed; returns null when
        // that fragment is not held.
        return ((UploadCouponFragment) getSupportFragmentManager().findFragmentByTag("coupon"));
    }

    private HomeScreenFragment getHomeFragment() {
        // Tag "home" matches the one used for the home tab; returns null when no home fragment is
        // held.
        return ((HomeScreenFragment) getSupportFragmentManager().findFragmentByTag("home"));
    }
}

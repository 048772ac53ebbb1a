/*
 * Shows the details of one restaurant, which arrives as a parcelable extra under "restObj". When
 * that extra is present, onCreate binds the views, fills in the title, rating, timings and
 * available-drink count, and loads the restaurant image into the container through Glide. It also
 * builds a three-tab pager that shares the restaurant as JSON and starts an asynchronous request
 * for the restaurant's plans, which fill a horizontal, snapping list. The drink-count holder and
 * the coupon button both open DrinkSelectionActivity with the restaurant as JSON, and the call
 * icon opens the dialer. onResume reports a screen view to the analytics tracker.
 */
package com.calvonor.customer.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvonor.customer.Adapters.RestaurantPlansAdpater;
import com.calvonor.customer.Adapters.ViewPagerAdapter;
import com.calvonor.customer.ApiService.ApiAdapter;
import com.calvonor.customer.ApiService.ApiService;
import com.calvonor.customer.ApiService.BaseApiCallback;
import com.calvonor.customer.Application.AnalyticsApplication;
import com.calvonor.customer.Interfaces.ConnectionOfflineException;
import com.calvonor.customer.Models.RestaurantPlan;
import com.calvonor.customer.Models.representations.Drink.Drink;
import com.calvonor.customer.Models.representations.Restaurant.Restaurant;
import com.calvonor.customer.R;
import com.calvonor.customer.views.RelativeLayoutTarget;
import com.calvonor.customer.views.StartSnapHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.util.List;

import retrofit2.Call;

public class RestaurantDetailActivity extends BackButtonActivity {

    /**
     * Shows the romantic icon or the party icon, chosen from restaurant.isRomantic() in onCreate.
     */
    ImageView restaurantTypeIcon;
    private RelativeLayout container;
    /**
     * Read once from the intent; every click listener and the plans request read this field. When
     * it is null, only the tracker and the container are set up.
     */
    private Restaurant restaurant;
    private TextView timingsText;
    private TextView ratingText;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private RecyclerView plansRecycler;
    private NestedScrollView detailScroll;
    private Button couponButton;
    private Tracker tracker;
    private ImageView kfImage, callIcon;
    private LinearLayout drinkCountHolder;
    private TextView drinksCount;

    /**
     * Overridden hook of BackButtonActivity that returns this screen's layout resource.
     */
    @Override
    protected int getMainLayout() {
        return R.layout.activity_restaurant_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched before the null check on restaurant, because onResume uses the tracker whether
        // or not a restaurant was passed.
        tracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();

        container = (RelativeLayout) findViewById(R.id.restaurant_detail_container);
        restaurant = getIntent().getParcelableExtra("restObj");
        if(restaurant != null)
        {

            couponButton = (Button) findViewById(R.id.gen_coupon_btn);
            plansRecycler = (RecyclerView) findViewById(R.id.supported_plans_recycler);
            detailScroll = (NestedScrollView) findViewById(R.id.layout_restaurant_detail);
            detailScroll.setNestedScrollingEnabled(true);
            restaurantTypeIcon = (ImageView) findViewById(R.id.restaurant_type);
            callIcon = (ImageView) findViewById(R.id.call_image);
            drinkCountHolder = (LinearLayout) findViewById(R.id.drink_count_holder);
            // This holder and the coupon button below do the same thing, so either one opens drink
            // selection.
            drinkCountHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDrinkSelection(restaurant);
                }
            });
            drinksCount = (TextView) findViewById(R.id.drinks_count);

            timingsText = (TextView) findViewById(R.id.restaurant_timings_text);
            ratingText = (TextView) findViewById(R.id.restaurant_Rating_text);

            tabLayout = (TabLayout) findViewById(R.id.tabLayout);
            viewPager = (ViewPager) findViewById(R.id.pager);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            kfImage = (ImageView) findViewById(R.id.ivKf);
            kfImage.setVisibility(View.VISIBLE);
            // Needs restaurant, viewPager and tabLayout to be set, which is why it runs after
            // those findViewById calls.
            setupViewPager();

            if (getIntent() != null) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(restaurant.getName());
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
                ratingText.setText(String.valueOf(restaurant.getZomatoRating()));
                // Shows only the drinks whose isAvailable() is true, not the full list size.
                showDrinkCount(restaurant.getDrinks(), drinksCount);
                // When no timings are given, the text view keeps the text it has in the layout.
                if (restaurant.getRestaurantTimings() != null) {
                    timingsText.setText(restaurant.getRestaurantTimings());
                }

                // Loads the image as a bitmap, caches the source file on disk and shows the
                // loading drawable until it is ready. The bitmap then goes to a
                // RelativeLayoutTarget built over the container.
                Glide
                        .with(this)
                        .load(restaurant.getImageUrl())
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.rest_loading_image)
                        .fitCenter()
                        .into(new RelativeLayoutTarget(container, this));

            }

            couponButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDrinkSelection(restaurant);
                }
            });
            if (restaurant.isRomantic()) {
                restaurantTypeIcon.setImageResource(R.drawable.ic_romantic);
            } else {
                restaurantTypeIcon.setImageResource(R.drawable.ic_party_white);
            }
            // Asynchronous: the plans list stays empty until the callback's onSuccess calls
            // showPlans.
            fetchRestaurantPlans(restaurant);
            callIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialNumber(restaurant.getContactNumber());
                }
            });

        }
    }

    /**
     * Called from showPlans after the adapter is set, so each successful plans response attaches a
     * new StartSnapHelper to the recycler.
     */
    private void setupSnapHelper() {
        StartSnapHelper startSnapHelper = new StartSnapHelper();
        startSnapHelper.attachToRecyclerView(plansRecycler);
    }

    /**
     * If ApiAdapter reports no connection, handleOfflineException runs and the method returns
     * before the progress indicator is shown. Otherwise the progress indicator is shown, the
     * request is keyed by the restaurant's internal ID, and updateProgress hides the indicator
     * again.
     */
    private void fetchRestaurantPlans(Restaurant restaurant) {
        ApiService apiService;
        try {
            apiService = ApiAdapter.getApiService(this);
        } catch (ConnectionOfflineException e) {
            handleOfflineException();
            return;
        }

        Call<List<RestaurantPlan>> call = apiService.getRestaurantPlans(restaurant.getInternalID());
        toggleProgress(true, "Fetching Offered Plans");
        call.enqueue(new BaseApiCallback<List<RestaurantPlan>>(this) {
            @Override
            public void onSuccess(List<RestaurantPlan> restaurantPlans) {
                handlePlans(restaurantPlans);
            }

            public void handlePlans(List<RestaurantPlan> plans) {
                // A null or empty response only shows a toast and leaves the recycler untouched.
                if (plans != null && plans.size() > 0) {
                    showPlans(plans);
                } else {
                    Toast.makeText(getApplicationContext(), "Currently there are no FOOM plans availabile for this resto-bar/pub", Toast.LENGTH_SHORT).show();
                }
            }

            // Returns true once the progress indicator has been hidden, or false if toggleProgress
            // threw IllegalArgumentException. The shouldContinue argument is not read.
            @Override
            public boolean updateProgress(boolean shouldContinue) {
                boolean isUpdated = false;
                try {
                    toggleProgress(false);
                    isUpdated = true;
                } catch (IllegalArgumentException e) {
                    isUpdated = false;
                }
                return isUpdated;
            }
        });

    }

    /**
     * Creates a new adapter with a horizontal LinearLayoutManager on each call, then adds start
     * snapping.
     */
    private void showPlans(List<RestaurantPlan> plans) {
        RestaurantPlansAdpater adapter = new RestaurantPlansAdpater(getCurrentActivity(), plans, restaurant);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getCurrentActivity(), LinearLayoutManager.HORIZONTAL, false);
        plansRecycler.setLayoutManager(mLayoutManager);
        plansRecycler.setAdapter(adapter);
        setupSnapHelper();
    }

    /**
     * Counts the available drinks. For example, with five drinks of which three are available, the
     * text shows "3". An empty list shows "0".
     */
    private void showDrinkCount(List<Drink> list, TextView drinkCount) {
        int showCount = 0;
        for (Drink drink :
                list) {
            if (drink.isAvailable())
                showCount += 1;
        }
        drinkCount.setText(String.valueOf(showCount));
    }

    /**
     * The same bundle is passed three times, so every tab receives identical JSON of the
     * restaurant under "current_restaurant". An offscreen limit of 2 with three pages keeps all
     * three pages alive while the user switches tabs.
     */
    private void setupViewPager() {

        String tabs[] = {"MORE INFO", "DEALS", "EVENTS"};
        Bundle b = new Bundle();
        b.putString("current_restaurant", new Gson().toJson(restaurant));
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), tabs.length, tabs, this, b, b, b);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOffscreenPageLimit(2);
    }

    private void dialNumber(String number) {
        // The string is the standard dial action: it opens the dialer with the number filled in
        // and does not place the call.
        Intent dialIntent = new Intent("android.intent.action.DIAL");
        dialIntent.setData(Uri.parse("tel:" + number));
        startActivity(dialIntent);
    }

    /**
     * Sends the restaurant as a Gson JSON string under "drinkRestObj", not as a parcelable.
     */
    private void openDrinkSelection(Restaurant restaurant) {
        Intent getOrderItemIntent =
                new Intent(RestaurantDetailActivity.this, DrinkSelectionActivity.class);
        getOrderItemIntent.putExtra("drinkRestObj", new Gson().toJson(restaurant));
        startActivity(getOrderItemIntent);
    }

    /**
     * Sets the screen name before building the hit, so the view is counted under "Restaurant
     * Detail Screen" on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        tracker.setScreenName("Restaurant Detail Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Drops the last howMuch characters. For example, ("Bar, ", 2) returns "Bar". An empty string
     * passes the length check only when howMuch is 0 or less, and is then returned unchanged.
     */
    public String removeLast(String string, int howMuch)
            throws StringIndexOutOfBoundsException {
        // in case the second param is greater then the length of the string SIOOBE will be thrown
        if (howMuch > string.length()) {
            throw new StringIndexOutOfBoundsException(
                    "Number of character to remove from end is greater" +
                            " than the length of the string");
        }

        if (string != null && !string.isEmpty()) {
            string = string.substring(0, string.length() - howMuch);
        }

        return string;
    }
}

/*
 * Builds the home screen: an image slider of offers, two horizontal restaurant carousels, a
 * location banner and info sections. On first display it reuses the restaurant list cached in the
 * host activity. If that cache is empty, it fetches nearby restaurants at once using the saved
 * coordinates. It may also start a location check chain: Play Services, then permission, then GPS,
 * then live updates. A later live fix fetches again and marks the results as "near you". The first
 * successful fetch may show a promo popup or the rate-app dialog, and onStop hands the list back
 * to the host.
 */
package com.calvonor.customer.Fragments;

import android.Manifest;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.facebook.AccessToken;
import com.facebook.share.widget.LikeView;
import com.calvonor.customer.Activity.ClaimTutorialActivity;
import com.calvonor.customer.Activity.HomeScreenActivityTest;
import com.calvonor.customer.Activity.PlaceAutoCompleteActivity;
import com.calvonor.customer.Activity.ReferAndEarnActivity;
import com.calvonor.customer.Activity.RestaurantList;
import com.calvonor.customer.Activity.SubscriptionPlansActivity;
import com.calvonor.customer.Adapters.PromosAdapter;
import com.calvonor.customer.Adapters.RestaurantHScrollAdapter;
import com.calvonor.customer.ApiService.ApiAdapter;
import com.calvonor.customer.ApiService.ApiService;
import com.calvonor.customer.ApiService.BaseApiCallback;
import com.calvonor.customer.Application.AnalyticsApplication;
import com.calvonor.customer.Interfaces.ConnectionOfflineException;
import com.calvonor.customer.Interfaces.saveFragmentInstance;
import com.calvonor.customer.Models.representations.LocationDetail;
import com.calvonor.customer.Models.representations.Restaurant.Restaurant;
import com.calvonor.customer.Models.representations.SubscriptionPlan.SubscriptionPlan;
import com.calvonor.customer.Presenter.LiveLocation;
import com.calvonor.customer.R;
import com.calvonor.customer.constants.FoomConstants;
import com.calvonor.customer.handlers.SessionHandler;
import com.calvonor.customer.storage.StorageHelper;
import com.calvonor.customer.utils.AppRater;
import com.calvonor.customer.utils.ConnectionUtil;
import com.calvonor.customer.utils.Utilities;
import com.calvonor.customer.views.LinePagerIndicatorDecoration;
import com.calvonor.customer.views.StartSnapHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Must be attached to HomeScreenActivityTest, since onAttach and onActivityCreated cast to it;
 * restaurants always holds the full list and popularRestaurants the subset derived from it by
 * filterPopularRestaurants.
 */
public class HomeScreenFragment extends BaseFragment {
    private LikeView likeView;
    private LinearLayout fbLayout;
    SharedPreferences prefs;
    private int densityDpi;
    private AppRater appRater;
    private saveFragmentInstance host;
    private Location currentLocation;
    private LiveLocation liveLocation;
    private RelativeLayout locationLayout;
    private List<Restaurant> restaurants;
    private List<Restaurant> popularRestaurants;
    private RestaurantHScrollAdapter restaurantAdapter;
    private RestaurantHScrollAdapter popularAdapter;
    private RecyclerView restaurantsRecycler;
    private RecyclerView popularRecycler;
    private SliderLayout homeSlider;
    private DefaultSliderView sliderView;
    private View unlimitedSection;
    private View allDrinksSection;
    private TextView unlimitedTitle;
    private TextView allDrinksTitle;
    private TextView unlimitedViewAll;
    private TextView allDrinksViewAll;
    private LinearLayout howItWorksLayout;
    private TextView screenDirection;
    private LinearLayout moreInfoLayout;
    private TextView unlimitedText;
    private TextView freeDrinkText;
    /**
     * Set only when a live location fix triggers a fetch; switches both carousel titles to the
     * "Near You" wording.
     */
    boolean nearYou = false;
    /**
     * Guards showPromos so the promo or rate dialog appears at most once per fragment instance,
     * even when a later live-location fetch succeeds again.
     */
    boolean offerDialogShown = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu and the search action appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host activity throws ClassCastException here; host supplies and receives the
        // cached restaurant list.
        host = (HomeScreenActivityTest) context;
    }

    /**
     * Replaces the rater, but onCreateView and onActivityCreated each assign a new AppRater, so a
     * rater set before those calls is overwritten.
     */
    public void initilaseRateUs(AppRater mAppRate){
        this.appRater = mAppRate;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        appRater = new AppRater(getCurrentActivity());
        restaurants = new ArrayList<>();
        popularRestaurants = new ArrayList<>();
        return inflater.inflate(R.layout.home_screen_fragment, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            // 101 is the request code passed by openLocationSettings; on return, live updates
            // start only if the user actually turned GPS on.
            case 101:
                if (ConnectionUtil.isGpsEnabled(getContext())){
                    hideLocationBanner();
                    startLocationUpdates();
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((HomeScreenActivityTest)getCurrentActivity()).setActionBarTitle("Home");
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        densityDpi = getResources().getDisplayMetrics().densityDpi;
        homeSlider = (SliderLayout)getView().findViewById(R.id.homeSlider);
        PagerIndicator customIndicator = (PagerIndicator) getView().findViewById(R.id.home_custom_indicator);
        homeSlider.setCustomIndicator(customIndicator);
        unlimitedSection = getView().findViewById(R.id.scroll_unlimited);
        allDrinksSection = getView().findViewById(R.id.scroll_alldrinks);

        restaurantsRecycler = (RecyclerView)allDrinksSection.findViewById(R.id.rvScoll);
        popularRecycler = (RecyclerView)unlimitedSection.findViewById(R.id.rvScoll);
        unlimitedTitle = (TextView)unlimitedSection.findViewById(R.id.labelRestTitle);
        allDrinksTitle = (TextView)allDrinksSection.findViewById(R.id.labelRestTitle);
        unlimitedViewAll = (TextView)unlimitedSection.findViewById(R.id.labelViewAll);
        allDrinksViewAll = (TextView)allDrinksSection.findViewById(R.id.labelViewAll);
        likeView = (LikeView) getView().findViewById(R.id.btnLike);
        fbLayout = (LinearLayout) getView().findViewById(R.id.fblayout);
        fbLayout.setVisibility(View.GONE);
        locationLayout = (RelativeLayout) getView().findViewById(R.id.location_layout);
        setupLocationMessageListeners();
        appRater = new AppRater(getCurrentActivity());
        // A non-empty list from the host skips all network and location work and just rebinds the
        // carousels.
        restaurants = host.getRestaurants();

        if (restaurants == null || restaurants.size() <= 0){
            // When loadSavedLocation reports a fresh saved fix it returns false and the Play
            // Services / permission chain is skipped entirely.
            if (loadSavedLocation()) checkGooglePlayServices();
            double initLat = currentLocation.getLatitude();
            double initLng = currentLocation.getLongitude();
            // Fetches immediately with whatever currentLocation holds, which is 0,0 when nothing
            // fresh was saved; a live fix later refetches with real coordinates.
            fetchNearbyRestaurants(initLat, initLng, true);
        }else if (restaurants.size() > 0){
            refreshRestaurantViews();
        }

        unlimitedViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), RestaurantList.class);
                // Both "view all" links pass the full list and only differ in the category
                // constant, so RestaurantList does its own filtering.
                intent.putExtra("restaurant_list", (Serializable) restaurants);
                intent.putExtra("restaurant_ctgy", FoomConstants.REST_CTGY_UNLIMITED);
                startActivity(intent);
            }
        });

        allDrinksViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), RestaurantList.class);
                intent.putExtra("restaurant_list", (Serializable) restaurants);
                intent.putExtra("restaurant_ctgy", FoomConstants.REST_CTGY_ALL);
                startActivity(intent);
            }
        });

        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The like target and style are applied only on click, and fbLayout is hidden
                // above, so this path has no visible effect unless the layout is shown elsewhere.
                likeView.setObjectIdAndType(
                        "https://social.example/app-page/",
                        LikeView.ObjectType.PAGE
                );

                likeView.setLikeViewStyle(LikeView.Style.STANDARD);
                likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
            }
        });
        setupSliders();
    }

    private void startLocationUpdates(){
        liveLocation = new LiveLocation(getContext());
        // The observer is bound to this fragment's lifecycle; it handles only the first fix,
        // because handleLocation removes all observers right after starting the fetch.
        liveLocation.observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleLocation((Location)o);
            }

            public void handleLocation(@Nullable Location location){
                currentLocation = location;
                Log.d("Location Updates",currentLocation.getLatitude() + "---" + currentLocation.getLongitude());
                nearYou = true;
                // Progress is not shown for this refetch, so it replaces the carousels silently
                // once results arrive.
                fetchNearbyRestaurants(currentLocation.getLatitude(), currentLocation.getLongitude(), false);
                stopLocationUpdates();
            }
        });
    }

    private void checkGooglePlayServices(){
        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        int statusCode = googleApi.isGooglePlayServicesAvailable(getContext());
        // On success the chain continues to the permission check; otherwise the error dialog is
        // tried first, and the generic alert appears only when the error is not user-resolvable or
        // the dialog could not be shown.
        if (statusCode == ConnectionResult.SUCCESS){
            checkLocationPermission();
        }else if (!googleApi.isUserResolvableError(statusCode) || !googleApi.showErrorDialogFragment(getCurrentActivity(), statusCode, 9000)){
            showAlertDialog(getString(R.string.error), "Unable to find Google Play Services", true);
        }
    }

    private void checkLocationPermission(){
        // With permission already granted, updates start only when GPS is on; with GPS off the
        // banner is shown instead and onActivityResult resumes the flow.
        if (getCurrentActivity().hasPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)){
            if (!checkGpsAndLocation()){
                startLocationUpdates();
            }
        }else{
            // The result arrives in onRequestPermissionsResult under
            // PERMISSION_REQUEST_CODE_ACCESS_LOCATION.
            getCurrentActivity().handlePermission(Manifest.permission.ACCESS_FINE_LOCATION
                    , "Access to your location is required to find the restaurants near you!"
                    , FoomConstants.PERMISSION_REQUEST_CODE_ACCESS_LOCATION);
        }
    }

    /**
     * Returns true when GPS is off and the banner was made visible, false when GPS is on and the
     * banner was hidden.
     */
    private boolean checkGpsAndLocation(){
        boolean showing = false;
        if (!ConnectionUtil.isGpsEnabled(getContext())){
            showLocationBanner();
            showing = true;
        }else{
            hideLocationBanner();
        }
        return showing;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case FoomConstants.PERMISSION_REQUEST_CODE_ACCESS_LOCATION:
                if (grantResults.length > 0 && permissions.length > 0){
                    if (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)){
                        // Granting starts live updates; in both outcomes the list is refetched
                        // with the current coordinates and a progress indicator.
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                            startLocationUpdates();
                        }
                        fetchNearbyRestaurants(currentLocation.getLatitude(), currentLocation.getLongitude(), true);
                    }
                }
                break;
        }
    }

    // Returns true when the saved location is missing or stale and a new one must be obtained.
    private boolean loadSavedLocation(){
        boolean obtainNew = true;
        // Coordinates are stored as strings, so a missing key parses the "0.0" default.
        Double lat = Double.parseDouble(prefs.getString("latitude", "0.0"));
        Double lng = Double.parseDouble(prefs.getString("longitude", "0.0"));
        Long obTime = prefs.getLong("location_time", 0);

        currentLocation = new Location("default");
        currentLocation.setLatitude(lat);
        currentLocation.setLongitude(lng);
        // All three values must be non-zero to count as saved; e.g. lat 12.97, lng 77.59, time T
        // with shouldObtainNewLoc(T) false keeps those coordinates and returns false, while a
        // stale T zeroes them and returns true.
        if (lat != 0 && lng != 0 && obTime != 0) {
            if (obTime != 0 && !Utilities.shouldObtainNewLoc(obTime)) {
                obtainNew = false;
            } else {
                currentLocation.setLatitude(0.0);
                currentLocation.setLongitude(0.0);
            }
        }
        return obtainNew;
    }

    private void stopLocationUpdates(){
        // Removes every observer this fragment registered on liveLocation, so it must only be
        // called after startLocationUpdates created it.
        liveLocation.removeObservers(this);
    }

    private void fetchPromos(String mail){
        ApiService apiService;
        try {
            // When offline the promo popup is skipped silently, unlike the restaurant fetch, which
            // reports the offline state.
            apiService = ApiAdapter.getApiService(getActivity());
        } catch (ConnectionOfflineException e) {
            return;
        }
        final Call<List<SubscriptionPlan>> fetchSubPlans = apiService.getSubscriptionPlansEmail(mail);
        fetchSubPlans.enqueue(new BaseApiCallback(this) {
            @Override
            public void onSuccess(Object o) {
                handlePlans((List<SubscriptionPlan>)o);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The popup is built only when the response carries at least one plan.
                if (response.body() != null && ((List<SubscriptionPlan>) response.body()).size() > 0) {
                    LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View popupView = layoutInflater.inflate(R.layout.promo_dialog_layout, null);
                    // Focusable and full-screen; the transparent background drawable lets the
                    // outside-touchable setting dismiss the window on touches outside its content.
                    final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
                    popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                    ImageView closeDialog = (ImageView) popupView.findViewById(R.id.close_dialog);
                    RecyclerView promosView = (RecyclerView) popupView.findViewById(R.id.promos_view);
                    promosView.setAdapter(new PromosAdapter((List<SubscriptionPlan>) response.body(), densityDpi, getCurrentActivity()));
                    promosView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                    // PagerSnapHelper makes the horizontal promo list settle on one plan per
                    // swipe, and the line indicator decoration draws the page position.
                    PagerSnapHelper snapHelper = new PagerSnapHelper();
                    snapHelper.attachToRecyclerView(promosView);
                    promosView.addItemDecoration(new LinePagerIndicatorDecoration(getActivity()));

                    closeDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popupWindow.dismiss();
                        }
                    });
                }
            }

            public void handlePlans(List<SubscriptionPlan> plans){

            }

            @Override
            public boolean updateProgress(boolean active) {
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checked on every resume so the banner reflects GPS changes made while the app was in
        // the background.
        checkGpsAndLocation();
        setupHowItWorks();
        setupMoreInfo();
    }

    private void setupHowItWorks(){
        howItWorksLayout = (LinearLayout)getView().findViewById(R.id.howfoomworks);
        howItWorksLayout.setVisibility(View.VISIBLE);
        screenDirection = (TextView) howItWorksLayout.findViewById(R.id.screenDirection);
        setupTutorialClick();
    }

    private void setupMoreInfo(){
        moreInfoLayout = (LinearLayout) getView().findViewById(R.id.moreInfo);
        freeDrinkText = (TextView) moreInfoLayout.findViewById(R.id.tvFreeDrink);
        unlimitedText = (TextView) moreInfoLayout.findViewById(R.id.tvUnlimited);
        setupTermsLinks();
    }

    private void setupSliders(){
        ArrayList<String> sliders = new ArrayList<>();
        sliders.add("https://assets.example/AppResources/offer_slider1_ad.gif");
        sliders.add("https://assets.example/AppResources/offer_slider2_ad.gif");
        sliders.add("https://assets.example/AppResources/offer_slider3_ad.gif");
        sliders.add("https://assets.example/AppResources/offer_slider4_ad.gif");
        sliders.add("https://assets.example/AppResources/offer_slider5_ad.gif");
        // Incremented before use, so order runs 1 to 5 in list order; copying it into the final
        // local order lets each click listener keep its own value.
        int position = 0;
        for (String url : sliders){
            position++;
            sliderView = new DefaultSliderView(homeSlider.getContext());
            final int order = position;
            sliderView.image(url).setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView slider) {
                    // The fourth slide leads to refer-and-earn: logged-in users open it directly,
                    // and others get an incomplete-profile alert whose mode argument depends on
                    // whether a Facebook access token exists.
                    if (order == 4) {
                        AnalyticsApplication.mFirebaseAnalytics.logEvent("SLIDER_REFER", null);
                        SessionHandler sessionHandler = SessionHandler.getInstance(getContext());
                        if (sessionHandler.isLoggedIn()) {
                            Intent intent = new Intent(getContext(), ReferAndEarnActivity.class);
                            startActivity(intent);
                        } else if(AccessToken.getCurrentAccessToken() != null){
                            ((HomeScreenActivityTest) getContext()).showAlertDialog("Alert", getString(R.string.incomplete_profile_refer_n_earn), 2, null, 0, true);
                        }else{
                            ((HomeScreenActivityTest) getContext()).showAlertDialog("Alert", getString(R.string.incomplete_profile_refer_n_earn), 1, null, 0, true);
                        }
                    }else {
                        // Every other slide logs its position, e.g. SLIDER_PLANS_2, and opens the
                        // subscription plans screen.
                        AnalyticsApplication.mFirebaseAnalytics.logEvent("SLIDER_PLANS_"+order, null);
                        Intent intent = new Intent(getCurrentActivity(), SubscriptionPlansActivity.class);
                        startActivity(intent);
                    }
                }
            });
            homeSlider.addSlider(sliderView);
        }
    }

    private void showPromos(){
        // When the offer flag is set, promos are fetched; otherwise the rate-app dialog is shown
        // in their place.
        if (StorageHelper.getOfferStatus(getContext())){
            // Without an email the literal text "null" is sent to the plans endpoint.
            String mail = "null";
            String email = SessionHandler.getInstance(getContext()).getEmail();
            if (email != null){
                mail = SessionHandler.getInstance(getContext()).getEmail();
            }
            fetchPromos(mail);
        }else {
            appRater.showDialog();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hands the current list back so the next onActivityCreated can skip the network fetch.
        host.saveRestaurantlist(restaurants);
    }

    private void showLocationBanner(){
        locationLayout.setVisibility(View.VISIBLE);
    }

    private void hideLocationBanner(){
        locationLayout.setVisibility(View.GONE);
    }

    private void setupLocationMessageListeners(){
        getView().findViewById(R.id.tvLocationMessage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLocationSettings();
            }
        });

        getView().findViewById(R.id.tvLocationButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLocationSettings();
            }
        });

        getView().findViewById(R.id.closeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLocationBanner();
            }
        });
    }

    private void openLocationSettings(){
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The request code 101 is matched in onActivityResult to continue the location flow once
        // the user returns from settings.
        startActivityForResult(intent, 101);
    }

    private void fetchNearbyRestaurants(double latitude, double longitude, boolean showProgress){
        LocationDetail location = new LocationDetail();
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Guests send no contact number; logged-in users without one send "guest".
        if (SessionHandler.getInstance(getContext()).isLoggedIn()){
            location.setContactNo(SessionHandler.getInstance(getContext()).getContactNo() != null ?
                    SessionHandler.getInstance(getContext()).getContactNo() :
                    "guest");
        }
        ApiService apiService;
        try {
            apiService = ApiAdapter.getApiService(getContext());
        } catch (ConnectionOfflineException e) {
            // Returns before toggleProgress, so no progress indicator is left open when offline.
            handleOfflineException();
            return;
        }
        final Call<List<Restaurant>> nearbyRestaurants = apiService.getNearbyRestaurants(location);
        toggleProgress(showProgress, getString(R.string.fetch_nearby_restaurant));
        nearbyRestaurants.enqueue(new BaseApiCallback(this) {
            @Override
            public void onSuccess(Object o) {
                handleRestaurants((List<Restaurant>)o);
            }

            public void handleRestaurants(List<Restaurant> restaurants){
                // An empty or null result keeps the previous list and only shows a toast.
                if (restaurants != null && restaurants.size()>0){
                    HomeScreenFragment.this.restaurants = restaurants;
                    refreshRestaurantViews();
                    // The first non-empty fetch triggers showPromos; later fetches only refresh
                    // the carousels.
                    if (!offerDialogShown){
                        showPromos();
                        offerDialogShown = true;
                    }
                }else {
                    Toast.makeText(getActivity(), "No resto-bar/pubs found near to your location", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public boolean updateProgress(boolean active) {
                boolean status = false;
                try {
                    // Always hides the progress indicator; status reports whether that call
                    // completed without IllegalArgumentException.
                    toggleProgress(false);
                    status = true;
                } catch (IllegalArgumentException ex) {
                    toggleProgress(false);
                }
                return status;
            }
        });
    }

    private void refreshRestaurantViews(){
        // Order matters: the popular subset must be rebuilt from the new list before the adapters
        // are created.
        filterPopularRestaurants();
        setupRestaurantLists();
    }

    private void filterPopularRestaurants(){
        popularRestaurants.clear();
        for (Restaurant res : restaurants) {
            // Restaurants with specific plans form the "Unlimited" carousel; everything goes in
            // the "Free Drinks" carousel.
            if (res.getSpecificPlans()){
                popularRestaurants.add(res);
            }
        }
    }

    private void setupRestaurantLists(){
        if (restaurants != null && restaurants.size()> 0){
            StartSnapHelper startSnapHelper = new StartSnapHelper();
            restaurantAdapter = new RestaurantHScrollAdapter(restaurants, restaurants, getContext(), FoomConstants.REST_CTGY_ALL);
            LinearLayoutManager manager = new LinearLayoutManager(getCurrentActivity(), LinearLayoutManager.HORIZONTAL, false);
            restaurantsRecycler.setLayoutManager(manager);
            restaurantsRecycler.setAdapter(restaurantAdapter);
            // Clearing the fling listener is required because attachToRecyclerView throws when one
            // is already set, which happens on every refresh after the first.
            restaurantsRecycler.setOnFlingListener(null);
            startSnapHelper.attachToRecyclerView(restaurantsRecycler);

            String allDrinksTitleTxt, unlimitedTitleTxt;
            if (nearYou){
                allDrinksTitleTxt = "Free Drinks Outlets Near You";
                unlimitedTitleTxt = "Unlimited Beer Outlets Near You";
            }else {
                allDrinksTitleTxt = "Free Drinks Outlets";
                unlimitedTitleTxt = "Unlimited Beer Outlets";
            }
            StartSnapHelper popularSnapHelper = new StartSnapHelper();
            // The unlimited adapter gets the full list alongside the filtered one, with the
            // category constant telling it which section it renders.
            popularAdapter = new RestaurantHScrollAdapter(restaurants, popularRestaurants, getContext(), FoomConstants.REST_CTGY_UNLIMITED);
            LinearLayoutManager popularManager = new LinearLayoutManager(getCurrentActivity(), LinearLayoutManager.HORIZONTAL, false);
            popularRecycler.setLayoutManager(popularManager);
            popularRecycler.setAdapter(popularAdapter);
            popularRecycler.setOnFlingListener(null);
            popularSnapHelper.attachToRecyclerView(popularRecycler);

            unlimitedTitle.setText(unlimitedTitleTxt);
            allDrinksTitle.setText(allDrinksTitleTxt);
        }else {
            Toast.makeText(getActivity(), "Unable to fetch resto-bars and pubs. Please try again", Toast.LENGTH_SHORT).show();
        }
    }

    private void setupTutorialClick(){
        screenDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ClaimTutorialActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setupTermsLinks(){
        unlimitedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utilities.openTermsLink(getContext(), "unlimited");
            }
        });

        freeDrinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utilities.openTermsLink(getContext(), "minimum_bill");
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_main_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Only the search item is handled here; other items go to the superclass, and its result
        // is returned.
        switch (item.getItemId()){
            case R.id.action_search:
                findPlace();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    public void findPlace() {
        Intent intent = new Intent(getCurrentActivity(), PlaceAutoCompleteActivity.class);
        // Passes the full list plus the unlimited category and a "Home" screen marker to the place
        // search screen.
        intent.putExtra("restaurant_list", (Serializable) restaurants);
        intent.putExtra("restaurant_ctgy", FoomConstants.REST_CTGY_UNLIMITED);
        intent.putExtra("screen", "Home");
        startActivity(intent);
    }
}

/*
 * Lists restaurants in a recycler with two category tabs: all restaurants, and "unlimited", which
 * keeps those whose getSpecificPlans() is true. The first list comes from the intent extra
 * "restaurant_list". If that list is empty and no search place was given, restaurants near the
 * saved coordinates are fetched from the server. The options menu opens a place search or a filter
 * screen for a result, and each result triggers a new fetch and shows a highlight bar; tapping the
 * bar restores the intent's list. restaurants holds the current source list, and selectCategory
 * copies it into visibleRestaurants, which the adapter displays.
 */
package com.calvonor.customer.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvonor.customer.Adapters.RestaurantsAdapter;
import com.calvonor.customer.ApiService.ApiAdapter;
import com.calvonor.customer.ApiService.ApiService;
import com.calvonor.customer.ApiService.BaseApiCallback;
import com.calvonor.customer.Interfaces.ConnectionOfflineException;
import com.calvonor.customer.Models.SearchPlace;
import com.calvonor.customer.Models.representations.LocationDetail;
import com.calvonor.customer.Models.representations.Restaurant.Restaurant;
import com.calvonor.customer.R;
import com.calvonor.customer.constants.FoomConstants;
import com.calvonor.customer.handlers.SessionHandler;
import com.calvonor.customer.utils.Utilities;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class RestaurantList extends BackButtonActivity {

    /**
     * Tab areas; their backgrounds are set to white or to the foom1 color to mark which category
     * is selected.
     */
    RelativeLayout allDrinksLayout, unlimitedLayout;
    private RecyclerView recyclerView;
    private RestaurantsAdapter adapter;
    /**
     * Current source for category filtering. It points either at allRestaurants or at the latest
     * non-empty fetch result, or at the latest filter result even when that is empty.
     */
    private List<Restaurant> restaurants;
    /**
     * The list given to the adapter. selectCategory clears and refills it in place, so it never
     * shares its storage with the source lists.
     */
    private List<Restaurant> visibleRestaurants;
    /**
     * The list passed in the intent, kept so the highlight-bar tap can return to it after a search
     * or filter.
     */
    private List<Restaurant> allRestaurants;
    private TextView locationHighlightText;
    private RelativeLayout locationHighlightHolder;
    /**
     * Set by a place search or a filter result. Because showSearchPlace sets it synchronously, a
     * non-null value at the default-fetch check in onCreate stops a second request.
     */
    private String locationTitle;
    private Location location;
    /**
     * Replaced by the intent's "restaurant_ctgy" and by every selectCategory call, so later
     * fetches reapply the last chosen tab.
     */
    private int category = FoomConstants.REST_CTGY_ALL;
    private int screenDensity;
    private HashMap<String, Boolean> filterMap;

    @Override
    protected int getMainLayout() {
        return R.layout.restaurant_list_layout;
    }

    @Override
    protected String getActionBarTitle() {
        return "Foom Outlets";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_main_action, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both ids are checked independently, and the superclass call always runs.
        if (id == R.id.action_search) {
            findPlace();
        }
        if (id == R.id.action_filter) {
            openFilters();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The request code 450 links this launch to its case in onActivityResult.
     */
    private void openFilters() {
        Intent intent = new Intent(getCurrentActivity(), FilterActivity.class);
        startActivityForResult(intent, 450);
    }

    /**
     * The request code 55 links this launch to its case in onActivityResult.
     */
    public void findPlace() {
        Intent i = new Intent(getCurrentActivity(), PlaceAutoCompleteActivity.class);
        startActivityForResult(i, 55);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Status status;
        switch (requestCode) {
            case 55:
                if (resultCode == RESULT_OK) {
                    // The place arrives as a JSON string under "place". Gson returns null when the
                    // string is null, so the check below skips the search.
                    SearchPlace place = new Gson().fromJson(data.getStringExtra("place"), SearchPlace.class);
                    if (place != null) {
                        showSearchPlace(place);
                    }
                } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                    status = PlaceAutocomplete.getStatus(getCurrentActivity(), data);
                    Log.i("Error", status.getStatusMessage());
                }
                break;

            case 450:
                if (resultCode == RESULT_OK) {
                    // The filter screen returns the map under "result". The highlight bar and the
                    // title are set before the request, so they show even if the fetch finds
                    // nothing.
                    HashMap<String, Boolean> map = (HashMap<String, Boolean>) data.getSerializableExtra("result");
                    getCurrentActivity().getSupportActionBar().setTitle("Filters");
                    locationHighlightHolder.setVisibility(View.VISIBLE);
                    locationTitle = "Filtered Results";
                    locationHighlightText.setText(locationTitle);
                    fetchFilteredRestaurants(map);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Starts the fetch first and then updates the title and the highlight bar. locationTitle is
     * assigned before any response arrives.
     */
    private void showSearchPlace(SearchPlace place) {
        fetchNearbyRestaurants(place.getLat(), place.getLng(), true);
        getCurrentActivity().getSupportActionBar().setTitle("Search");
        locationHighlightHolder.setVisibility(View.VISIBLE);
        locationTitle = place.getName();
        locationHighlightText.setText(locationTitle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenDensity = getResources().getDisplayMetrics().densityDpi;
        recyclerView = (RecyclerView) findViewById(R.id.restaurant_recycler_view);

        //show search location or filter
        locationHighlightHolder = (RelativeLayout) findViewById(R.id.location_highlight_holder);
        locationHighlightText = (TextView) findViewById(R.id.location_highlight);

        allDrinksLayout = (RelativeLayout) findViewById(R.id.rlAllDrinks);
        unlimitedLayout = (RelativeLayout) findViewById(R.id.rlUnlimited);
        // Creating the lists up front means selectCategory and the callbacks never meet a null
        // list.
        visibleRestaurants = new ArrayList<Restaurant>();
        restaurants = new ArrayList<Restaurant>();
        allRestaurants = new ArrayList<Restaurant>();
        if (getIntent() != null) {
            // A missing list counts as an empty one. restaurants is assigned the same list object
            // as allRestaurants. selectCategory copies into visibleRestaurants, so filtering by
            // category never alters this list.
            allRestaurants = (List<Restaurant>) getIntent().getSerializableExtra("restaurant_list");
            if (allRestaurants == null) allRestaurants = new ArrayList<Restaurant>();
            category = getIntent().getIntExtra("restaurant_ctgy", FoomConstants.REST_CTGY_ALL);
            restaurants = allRestaurants;
            // With an empty list no adapter is bound here, and the recycler stays empty until a
            // fetch succeeds.
            if(restaurants != null && restaurants.size() > 0){
               selectCategory(category);
            }


            // Only the presence of the "screen" extra matters; its value is not read, and the
            // place comes from "place".
            if (getIntent().getStringExtra("screen") != null) {
                SearchPlace place = new Gson().fromJson(getIntent().getStringExtra("place"), SearchPlace.class);
                if (place != null) {
                    showSearchPlace(place);
                }

            }
        }
        // Must run before the default fetch below, which reads location.
        loadSavedLocation();

        // Clears the static filter count and map in Utilities, hides the bar and returns to the
        // intent's list with the current category. locationTitle keeps its last value.
        locationHighlightHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.sFilterClickCount = 0;
                Utilities.sGlobalFilterMap = null;
                getCurrentActivity().getSupportActionBar().setTitle("FOOM Outlets");
                locationHighlightHolder.setVisibility(View.GONE);
                restaurants = allRestaurants;
                selectCategory(category);
            }
        });
        // Resets the static filter state in Utilities. The default nearby fetch runs only when
        // there is no initial list and no search place set a title.
        if (filterMap == null) {
            Utilities.sFilterClickCount = 0;
            Utilities.sGlobalFilterMap = null;
            if ((restaurants == null || restaurants.size() == 0) && locationTitle == null) {
                // Uses the saved coordinates, which are 0.0, 0.0 when nothing was stored. A place
                // search started above is fetching already, and is not raced by this one.
                fetchNearbyRestaurants(location.getLatitude(), location.getLongitude(), true);
            }
        }
        // A title equal to "Home", ignoring case, still sets the action bar title but does not
        // make this block show the highlight bar.
        if (locationTitle != null && !locationTitle.isEmpty()) {
            getCurrentActivity().getSupportActionBar().setTitle(locationTitle);
            if (!locationTitle.equalsIgnoreCase("Home")) {
                locationHighlightHolder.setVisibility(View.VISIBLE);
                locationHighlightText.setText(locationTitle);
            }
        }
        // Each tab only reapplies filtering to the current source list; no new request is made.
        allDrinksLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectCategory(FoomConstants.REST_CTGY_ALL);
            }
        });
        unlimitedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectCategory(FoomConstants.REST_CTGY_UNLIMITED);
            }
        });
    }

    /**
     * Coordinates are stored as strings and parsed here, so missing keys give 0.0. A stored value
     * that is not a number makes Double.parseDouble throw NumberFormatException. location_time is
     * read but never applied to the location.
     */
    private void loadSavedLocation() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        Double lat = Double.parseDouble(sp.getString("latitude", "0.0"));
        Double lng = Double.parseDouble(sp.getString("longitude", "0.0"));
        Long time = sp.getLong("location_time", 0);

        location = new android.location.Location("default");
        location.setLatitude(lat);
        location.setLongitude(lng);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Creates a new adapter and layout manager on every call, both over the same
     * visibleRestaurants list.
     */
    private void bindAdapter() {
        adapter = new RestaurantsAdapter(visibleRestaurants, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Highlights the chosen tab and rebuilds visibleRestaurants from restaurants. For example,
     * with four restaurants of which one has specific plans, "unlimited" shows one and "all" shows
     * four. Any other value resets both tab colors and leaves the list and the adapter unchanged.
     */
    private void selectCategory(int i) {
        category = i;
        resetCategoryColors();
        switch (category) {
            case FoomConstants.REST_CTGY_ALL:
                allDrinksLayout.setBackgroundColor(getResources().getColor(R.color.foom1));
                visibleRestaurants.clear();
                visibleRestaurants.addAll(restaurants);
                bindAdapter();
                break;

            case FoomConstants.REST_CTGY_UNLIMITED:
                unlimitedLayout.setBackgroundColor(getResources().getColor(R.color.foom1));
                visibleRestaurants.clear();
                for (Restaurant res : restaurants) {
                    if (res.getSpecificPlans())
                        visibleRestaurants.add(res);
                }
                bindAdapter();
        }
    }

    /**
     * Sends the filter map to the server with a progress message. The response always replaces
     * restaurants, and a null response becomes an empty list.
     */
    private void fetchFilteredRestaurants(HashMap<String, Boolean> map) {
        ApiService apiService;
        try {
            apiService = ApiAdapter.getApiService(this);
        } catch (ConnectionOfflineException e) {
            handleOfflineException();
            return;
        }
        Call<List<Restaurant>> call = apiService.getFilteredRestaurants(map);
        toggleProgress(true, getString(R.string.fetch_nearby_restaurant));
        call.enqueue(new BaseApiCallback<List<Restaurant>>(this) {
            @Override
            public void onSuccess(List<Restaurant> restaurants) {
                handleRestaurants(restaurants);
            }

            public void handleRestaurants(List<Restaurant> res) {
                // This assigns the activity field, not the onSuccess parameter, because the
                // parameter here is named res.
                restaurants = res != null ? res : new ArrayList<Restaurant>();
                if (adapter != null) {
                    // Detaching the adapter first means an empty filter result leaves a blank list
                    // rather than the earlier rows.
                    recyclerView.setAdapter(null);
                }
                if (restaurants != null && restaurants.size() > 0) {
                    selectCategory(category);
                } else {
                    Toast.makeText(getApplicationContext(), "No resto-bar/pubs found with the applied filters", Toast.LENGTH_SHORT).show();
                }
            }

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

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Builds a LocationDetail from the coordinates, adding the contact number only for a logged-in
     * session, or "guest" when that session has no number. Unlike the filter fetch, an empty or
     * null response keeps the previous restaurants and adapter and only shows a toast. Every shown
     * caller passes true for updateActivity.
     */
    private void fetchNearbyRestaurants(double lat, double lng, boolean updateActivity) {

        LocationDetail locationDetail = new LocationDetail();
        locationDetail.setLatitude(lat);
        locationDetail.setLongitude(lng);

        if (SessionHandler.getInstance(this).isLoggedIn()) {
            locationDetail.setContactNo(SessionHandler.getInstance(this).getContactNo() != null ? SessionHandler.getInstance(this).getContactNo() : "guest");
        }
        ApiService apiService;
        try {
            apiService = ApiAdapter.getApiService(this);
        } catch (ConnectionOfflineException e) {
            handleOfflineException();
            return;
        }
        Call<List<Restaurant>> call = apiService.getNearbyRestaurants(locationDetail);
        toggleProgress(updateActivity, getString(R.string.fetch_nearby_restaurant));
        call.enqueue(new BaseApiCallback<List<Restaurant>>(this) {
            @Override
            public void onSuccess(List<Restaurant> restaurants) {
                handleRestaurants(restaurants);
            }

            public void handleRestaurants(List<Restaurant> res) {
                if (res != null && res.size() > 0) {
                    restaurants = res;
                    selectCategory(category);
                } else {
                    Toast.makeText(getApplicationContext(), "No resto-bar/pubs found near to your location", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public boolean updateProgress(boolean shouldContinue) {
                // Returns true once the progress indicator has been hidden, or false if
                // toggleProgress threw IllegalArgumentException.
                boolean isUpdated = false;
                try {
                    toggleProgress(false);
                    isUpdated = true;
                } catch (IllegalArgumentException e) {
                    toggleProgress(false);
                    isUpdated = false;
                }
                return isUpdated;
            }
        });
    }

    /**
     * Puts both tabs back to white so that selectCategory can then highlight only the chosen one.
     */
    private void resetCategoryColors() {
        allDrinksLayout.setBackgroundColor(getResources().getColor(R.color.white));
        unlimitedLayout.setBackgroundColor(getResources().getColor(R.color.white));
    }
}

/*
 * Lets the user pick a delivery area by typing into a search field with Google Places
 * autocomplete, or by tapping one of ten fixed popular areas. A tapped suggestion needs a second,
 * asynchronous details request (getPlaceById) before the chosen place is turned into a
 * SearchPlace. Either way the place goes out as Gson JSON under "place". Whether that is returned
 * as RESULT_OK or passed to a newly started RestaurantList depends on openRestaurantList, which is
 * fixed in onCreate from the launching intent. The popular-area views and the popularPlaces list
 * are matched purely by position, so their order must stay in step.
 */
package com.calvonor.customer.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvonor.customer.Adapters.PlaceAutocompleteAdapter;
import com.calvonor.customer.Models.SearchPlace;
import com.calvonor.customer.Models.representations.Restaurant.Restaurant;
import com.calvonor.customer.R;
import com.calvonor.customer.constants.FoomConstants;
import com.calvonor.customer.views.DividerItemDecoration;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlaceAutoCompleteActivity extends BackButtonActivity implements View.OnClickListener, PlaceAutocompleteAdapter.PlaceAutocompleteListener, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Southwest corner first, then northeast, as LatLngBounds requires. These bounds are handed to
     * the adapter together with the country filter.
     */
    private static final LatLngBounds indiaBounds = new LatLngBounds(
            new LatLng(23.63936, 68.14712), new LatLng(
            28.20453, 97.34466));
    ImageView clearImage;
    TextView popularPlace1;
    TextView popularPlace2;
    TextView popularPlace3;
    TextView popularPlace4;
    TextView popularPlace5;
    TextView popularPlace6;
    TextView popularPlace7;
    TextView popularPlace8;
    TextView popularPlace9;
    TextView popularPlace10;
    protected GoogleApiClient mGoogleApiClient;
    private PlaceAutocompleteAdapter placeAdapter;
    private RecyclerView placesRecyclerView;
    private EditText searchText;
    private LinearLayout popularLayout;
    /**
     * Received through the "restaurant_list" extra only in list mode, and passed on unchanged to
     * RestaurantList. It stays null in result mode.
     */
    private List<Restaurant> restaurants;

    private String logTag = PlaceAutoCompleteActivity.class.getSimpleName();

    /**
     * Index i holds the area shown by view tvPlace(i+1). addPopularPlaces fills it and onClick
     * reads it by that index.
     */
    ArrayList<SearchPlace> popularPlaces = null;
    /**
     * Set true when the launching intent carries any "screen" extra; its value is not checked.
     */
    boolean openRestaurantList = false;
    /**
     * Declared as a raw ResultCallback, so onResult receives a plain Result and casts it to the
     * PlaceBuffer that getPlaceById delivers.
     */
    private ResultCallback<PlaceBuffer> placeDetailsCallback = new ResultCallback() {
        @Override
        public void onResult( @NonNull Result result) {
            handlePlaceResult((PlaceBuffer) result);
        }

        public void handlePlaceResult(PlaceBuffer places) {


            // On failure the buffer is released and no result is set, so the activity stays open
            // and the user can pick again.
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                Log.e(logTag, "Place query did not complete. Error: " + places.getStatus().toString());
                places.release();

            } else {
                // A lookup by a single place id is read from entry 0. Every field is copied into
                // searchPlace before the buffer is released below.
                Place place = places.get(0);

                Log.i(logTag, "Place details received: " + place.getName());
                SearchPlace searchPlace = new SearchPlace();
                searchPlace.setLat(place.getLatLng().latitude);
                searchPlace.setLng(place.getLatLng().longitude);
                searchPlace.setName(place.getName().toString());
                searchPlace.setAddress(place.getAddress().toString());
                searchPlace.setId(place.getId());
                Intent mIntent = new Intent();
                mIntent.putExtra("place",new Gson().toJson(searchPlace));
                // In result mode the caller gets the JSON back. In list mode RestaurantList is
                // started with the same place and the restaurant list this screen received, and
                // this screen is closed either way.
                if(!openRestaurantList) {

                    setResult(RESULT_OK, mIntent);

                    places.release();
                    finish();

                } else {

                    Intent intent = new Intent(getCurrentActivity(), RestaurantList.class);
                    intent.putExtra("place",new Gson().toJson(searchPlace));
                    intent.putExtra("screen","home");
                    // The list arrived as a Serializable extra, so it is sent on as one.
                    intent.putExtra("restaurant_list", (Serializable) restaurants);
                    intent.putExtra("restaurant_ctgy", FoomConstants.REST_CTGY_ALL);
                    places.release();
                    startActivity(intent);
                    finish();
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle under
        // client id 0, and sends connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0, this)
                .addApi(Places.GEO_DATA_API)
                .build();
        // Suggestions cover all place types but are limited to country code "IN".
        AutocompleteFilter autocompleteFilter = new AutocompleteFilter.Builder()
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_NONE)
                .setCountry("IN")
                .build();

        placesRecyclerView = (RecyclerView) findViewById(R.id.places_recycler_view);


        LinearLayoutManager verticalLayoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        placesRecyclerView.setLayoutManager(verticalLayoutManager);
        placesRecyclerView.setHasFixedSize(true);

        // The adapter runs queries through this client with the bounds and filter above. The
        // activity is passed in as the PlaceAutocompleteListener whose onPlaceClick handles taps
        // on suggestions.
        placeAdapter = new PlaceAutocompleteAdapter(this, mGoogleApiClient, indiaBounds, autocompleteFilter);
        placesRecyclerView.setAdapter(placeAdapter);
        placesRecyclerView.addItemDecoration(new DividerItemDecoration(this));

        popularLayout = (LinearLayout) findViewById(R.id.popular_layout);
        searchText = (EditText) findViewById(R.id.place_search_text);

        popularPlaces = new ArrayList<>();
        // A "screen" extra switches the activity into list mode and is the only source of
        // restaurants.
        if(getIntent() != null && getIntent().getStringExtra("screen") != null){

            openRestaurantList = true;
            restaurants = (List<Restaurant>) getIntent().getSerializableExtra("restaurant_list");
        }


        bindPopularPlaceViews();
        addPopularPlaces();
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int count) {

                // Hidden on every change; only the empty-text branch below shows it again.
                popularLayout.setVisibility(View.INVISIBLE);
                // The text left decides: deleting one character from "abc" keeps the suggestions
                // for "ab"; only an empty field takes the else branch.
                if (s.length() > 0) {

                    clearImage.setVisibility(View.VISIBLE);

                    if (placeAdapter != null){
                        // Re-attached every time, because clearing the text detaches the adapter
                        // with setAdapter(null).
                        placesRecyclerView.setAdapter(placeAdapter);
                    }

                    if (!s.toString().equals("")) {

                        // While the client is not connected, typed text only logs and gives no
                        // suggestions; the next change after connecting queries again.
                        if (mGoogleApiClient.isConnected()) {

                            placeAdapter.getFilter().filter(s.toString());

                        } else if (!mGoogleApiClient.isConnected()) {
                            Log.e(logTag, "onQueryTextChange: NOT CONNECTED");
                        }
                    }
                } else if (s.equals("") || count == 0) {
                    placeAdapter.clearList();
                    clearImage.setVisibility(View.GONE);
                    popularLayout.setVisibility(View.VISIBLE);
                    placesRecyclerView.setAdapter(null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The text watcher above reads clearImage, which works because text changes reach the
        // watcher only after this line has run in onCreate.
        clearImage = (ImageView) findViewById(R.id.clear_image);
        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setText("") itself fires onTextChanged with no text left, which already clears
                // the list and shows the popular areas. The next lines repeat that.
                searchText.setText("");
                placeAdapter.clearList();
                popularLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected int getMainLayout() {
        return R.layout.place_autocomplete_layout;
    }

    @Override
    protected String getActionBarTitle() {
        return "Search by area";
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(logTag, "onConnectionFailed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
        Toast.makeText(this, "Could not connect to Google API Client: Error "
                        + connectionResult.getErrorCode(),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * position indexes the adapter's current list. Any exception, such as a stale index, is only
     * printed and the tap is ignored. The details arrive later in placeDetailsCallback.
     */
    @Override
    public void onPlaceClick(ArrayList<PlaceAutocompleteAdapter.PlaceAutocomplete> mResultList, int position) {

        if (mResultList != null) {

            try {
                final String placeId = String.valueOf(mResultList.get(position).placeId);
                PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId);
                placeResult.setResultCallback(placeDetailsCallback);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each of the ten views is registered with onClick here; no other view shares that listener.
     */
    private void bindPopularPlaceViews() {
        popularPlace1 = (TextView) findViewById(R.id.tvPlace1);
        popularPlace2 = (TextView) findViewById(R.id.tvPlace2);
        popularPlace3 = (TextView) findViewById(R.id.tvPlace3);
        popularPlace4 = (TextView) findViewById(R.id.tvPlace4);
        popularPlace5 = (TextView) findViewById(R.id.tvPlace5);
        popularPlace6 = (TextView) findViewById(R.id.tvPlace6);
        popularPlace7 = (TextView) findViewById(R.id.tvPlace7);
        popularPlace8 = (TextView) findViewById(R.id.tvPlace8);
        popularPlace9 = (TextView) findViewById(R.id.tvPlace9);
        popularPlace10 = (TextView) findViewById(R.id.tvPlace10);

        popularPlace1.setOnClickListener(this);
        popularPlace2.setOnClickListener(this);
        popularPlace3.setOnClickListener(this);
        popularPlace4.setOnClickListener(this);
        popularPlace5.setOnClickListener(this);
        popularPlace6.setOnClickListener(this);
        popularPlace7.setOnClickListener(this);
        popularPlace8.setOnClickListener(this);
        popularPlace9.setOnClickListener(this);
        popularPlace10.setOnClickListener(this);
    }

    /**
     * Adds the areas in the order tvPlace1 to tvPlace10. Only the name and coordinates are set, so
     * unlike a looked-up suggestion these entries carry no id or address in their JSON.
     */
    private void addPopularPlaces() {
        //INDIRANAGAR

        SearchPlace searchPlace = new SearchPlace();
        searchPlace.setName("Indiranagar");
        searchPlace.setLat(12.9718915);
        searchPlace.setLng(77.6411545);
        popularPlaces.add(searchPlace);

        //KORAMANGALA

        searchPlace = new SearchPlace();
        searchPlace.setName("Koramangala");
        searchPlace.setLat(12.9279232);
        searchPlace.setLng(77.6271078);
        popularPlaces.add(searchPlace);

        //JAYANAGAR

        searchPlace = new SearchPlace();
        searchPlace.setName("Jayanagar");
        searchPlace.setLat(12.9250074);
        searchPlace.setLng(77.5938028);
        popularPlaces.add(searchPlace);


        //HSR LAYOUT

        searchPlace = new SearchPlace();
        searchPlace.setName("HSR Layout");
        searchPlace.setLat(12.9081357);
        searchPlace.setLng(77.6476080);
        popularPlaces.add(searchPlace);

        //JP NAGAR

        searchPlace = new SearchPlace();
        searchPlace.setName("JP Nagar");
        searchPlace.setLat(12.9104910);
        searchPlace.setLng(77.5857168);
        popularPlaces.add(searchPlace);

        //MG Road

        searchPlace = new SearchPlace();
        searchPlace.setName("MG Road");
        searchPlace.setLat(12.9729963);
        searchPlace.setLng(77.6167061);
        popularPlaces.add(searchPlace);

//LAVELLA ROAD
        searchPlace = new SearchPlace();
        searchPlace.setName("Lavelle Road");
        searchPlace.setLat(12.9711522);
        searchPlace.setLng(77.5978612);
        popularPlaces.add(searchPlace);

//Church Street

        searchPlace = new SearchPlace();
        searchPlace.setName("Church Street");
        searchPlace.setLat(12.9750876);
        searchPlace.setLng(77.6044510);
        popularPlaces.add(searchPlace);

        //White Field

        searchPlace = new SearchPlace();
        searchPlace.setName("White Field");
        searchPlace.setLat(12.9697020);
        searchPlace.setLng(77.7500030);
        popularPlaces.add(searchPlace);

//Kalyan Nagar

        searchPlace = new SearchPlace();
        searchPlace.setName("Kalyan Nagar");
        searchPlace.setLat(13.0246760);
        searchPlace.setLng(77.6420920);
        popularPlaces.add(searchPlace);
    }

    @Override
    public void onClick(View view) {

        // Starts at 0, so a view id outside the ten cases would pick the first area. Tapping
        // tvPlace3, for example, sets index 2, which is "Jayanagar".
        int index = 0;
        Intent intent = new Intent();
        switch (view.getId()){
            case R.id.tvPlace1:
                index = 0;
                break;
            case R.id.tvPlace2:
                index = 1;
                break;
            case R.id.tvPlace3:
                index = 2;
                break;
            case R.id.tvPlace4:
                index = 3;
                break;
            case R.id.tvPlace5:
                index = 4;
                break;
            case R.id.tvPlace6:
                index = 5;
                break;
            case R.id.tvPlace7:
                index = 6;
                break;
            case R.id.tvPlace8:
                index = 7;
                break;
            case R.id.tvPlace9:
                index = 8;
                break;
            case R.id.tvPlace10:
                index = 9;
                break;
        }
        // Uses the same mode choice as placeDetailsCallback: return the place as the result, or
        // open the restaurant list with it.
        if(!openRestaurantList) {

            intent.putExtra("place", new Gson().toJson(popularPlaces.get(index)));
            setResult(RESULT_OK, intent);
            finish();
        } else {
            launchRestaurantList(index);
        }
    }

    /**
     * Sends the same four extras as the suggestion path in list mode, then closes this screen so
     * that going back skips it.
     */
    private void launchRestaurantList(int index){

        Intent intent = new Intent(this, RestaurantList.class);
        intent.putExtra("place",new Gson().toJson(popularPlaces.get(index)));
        intent.putExtra("restaurant_list", (Serializable) restaurants);
        intent.putExtra("restaurant_ctgy", FoomConstants.REST_CTGY_ALL);
        intent.putExtra("screen", "home");
        startActivity(intent);
        finish();
    }

}

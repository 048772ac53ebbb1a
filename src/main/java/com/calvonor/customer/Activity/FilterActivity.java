/*
 * Lets the user pick any of nine venue facilities and a rating sort direction, then returns them
 * to the calling activity as a map of names to booleans. Each facility icon flips its own flag and
 * swaps between a coloured and a grey image, with a highlighted or plain circular background. The
 * rating row moves between off, descending and ascending by counting clicks. applyFilters packs
 * everything into an eleven-key map, keeps the map and the click count in static fields on
 * Utilities, logs it to Firebase Analytics and finishes with RESULT_OK. When the screen is next
 * opened, restoreFilterState reads those static fields back so the previous choices reappear.
 */
package com.calvonor.customer.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvonor.customer.Application.AnalyticsApplication;
import com.calvonor.customer.R;
import com.calvonor.customer.utils.Utilities;

import java.util.HashMap;
import java.util.Map;

public class FilterActivity extends BackButtonActivity{

    private Button searchFilterButton;

    /**
     * One flag per facility icon, flipped by its click listener or set by restoreFilterState; each
     * is written into the result map under its own key.
     */
    private boolean romanticSelected;
    private boolean wifiSelected;
    private boolean danceFloorSelected;
    private boolean dineOutSelected;
    private boolean parkingSelected;
    private boolean partySelected;
    private boolean liveMusicSelected;
    private boolean smokingZoneSelected;
    private boolean happyHoursSelected;
    /**
     * When true, ratingSortOrder holds the current direction; while false, ratingSortOrder may be
     * null and is never read.
     */
    boolean ratingSortEnabled;
    /**
     * Holds either "ratingEnabledAsc" or "ratingEnabledDesc", the same strings applyFilters uses
     * as map keys.
     */
    String ratingSortOrder;
    /**
     * Counts clicks on the rating row; its remainders pick the sort state in toggleRatingSort, and
     * it is saved and restored so the cycle carries on across openings.
     */
    int ratingClickCount;

    /**
     * Each icon is also the view whose background marks its selection.
     */
    private ImageView romanticIcon;
    private ImageView wifiIcon;
    private ImageView danceFloorIcon;
    private ImageView dineOutIcon;
    private ImageView parkingIcon;
    private ImageView partyIcon;
    private ImageView liveMusicIcon;
    private ImageView smokingZoneIcon;
    private ImageView happyHoursIcon;
    private ImageView ratingStar;
    private ImageView ratingArrow;

    private TextView ratingText;
    private RelativeLayout ratingLayout;


    @Override
    protected int getMainLayout() {
        return R.layout.restaurant_filter_layout;
    }

    @Override
    protected String getActionBarTitle() {
        return "Filter";
    }

    @Override
    protected void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);

        // These lookups rely on the layout that the base class inflates in super.onCreate.
        searchFilterButton = (Button)findViewById(R.id.search_filter_btn);
        ratingLayout = (RelativeLayout)findViewById(R.id.rating_layout);
        ratingArrow = (ImageView)findViewById(R.id.rating_arrow);
        ratingText = (TextView)findViewById(R.id.rating_text);
        ratingStar = (ImageView)findViewById(R.id.rating_star);

        romanticIcon = (ImageView)findViewById(R.id.filter_facility_romantic);
        wifiIcon = (ImageView)findViewById(R.id.filter_facility_wifi);
        danceFloorIcon = (ImageView)findViewById(R.id.filter_facility_dance_floor);
        dineOutIcon = (ImageView)findViewById(R.id.filter_facility_dine_out);
        happyHoursIcon = (ImageView)findViewById(R.id.filter_facility_happy_hrs);
        parkingIcon = (ImageView)findViewById(R.id.filter_facility_parking);
        partyIcon = (ImageView)findViewById(R.id.filter_facility_party);
        liveMusicIcon = (ImageView)findViewById(R.id.filter_facility_live_music);
        smokingZoneIcon = (ImageView)findViewById(R.id.filter_facility_smokingzone);

        //event triggered when user clicks on search filter
        searchFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilters();
            }
        });

        //event fired on clicking rating
        ratingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRatingSort();
            }
        });

        // Every facility listener follows the same pattern: the flag decides which way to flip,
        // then the image and background are swapped to match, so the flag and what is shown stay
        // in step.
        romanticIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(romanticSelected == false){
                    romanticSelected = true;
                    romanticIcon.setImageResource(R.drawable.ic_romatic);
                    setSelectedBackground(v);
                }else{
                    romanticSelected = false;
                    romanticIcon.setImageResource(R.drawable.ic_romatic_grey);
                    setUnselectedBackground(v);
                }
            }
        });

        wifiIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(wifiSelected == false){
                    wifiSelected = true;
                    wifiIcon.setImageResource(R.drawable.ic_wifi);
                    setSelectedBackground(v);
                }else{
                    wifiSelected = false;
                    wifiIcon.setImageResource(R.drawable.ic_wifi_grey);
                    setUnselectedBackground(v);
                }
            }
        });

        danceFloorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(danceFloorSelected == false){
                    danceFloorSelected = true;
                    danceFloorIcon.setImageResource(R.drawable.ic_dancefloor);
                    setSelectedBackground(v);
                }else{
                    danceFloorSelected = false;
                    danceFloorIcon.setImageResource(R.drawable.ic_dancefloor_gray);
                    setUnselectedBackground(v);
                }
            }
        });

        dineOutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dineOutSelected == false){
                    dineOutSelected = true;
                    dineOutIcon.setImageResource(R.drawable.ic_dineout);
                    setSelectedBackground(v);
                }else{
                    dineOutSelected = false;
                    dineOutIcon.setImageResource(R.drawable.ic_dineout_grey);
                    setUnselectedBackground(v);
                }
            }
        });

        parkingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(parkingSelected == false){
                    parkingSelected = true;
                    parkingIcon.setImageResource(R.drawable.ic_parking);
                    setSelectedBackground(v);
                }else{
                    parkingSelected = false;
                    parkingIcon.setImageResource(R.drawable.ic_parking_grey);
                    setUnselectedBackground(v);
                }
            }
        });

        partyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(partySelected == false){
                    partySelected = true;
                    partyIcon.setImageResource(R.drawable.ic_party);
                    setSelectedBackground(v);
                }else{
                    partySelected = false;
                    partyIcon.setImageResource(R.drawable.ic_party_grey);
                    setUnselectedBackground(v);
                }
            }
        });

        liveMusicIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(liveMusicSelected == false){
                    liveMusicSelected = true;
                    liveMusicIcon.setImageResource(R.drawable.ic_livemusic);
                    setSelectedBackground(v);
                }else{
                    liveMusicSelected = false;
                    liveMusicIcon.setImageResource(R.drawable.ic_livemusic_grey);
                    setUnselectedBackground(v);
                }
            }
        });

        smokingZoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(smokingZoneSelected == false){
                    smokingZoneSelected = true;
                    smokingZoneIcon.setImageResource(R.drawable.ic_smokingzone);
                    setSelectedBackground(v);
                }else{
                    smokingZoneSelected = false;
                    smokingZoneIcon.setImageResource(R.drawable.ic_smokingzone_gray);
                    setUnselectedBackground(v);
                }
            }
        });

        happyHoursIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(happyHoursSelected == false){
                    happyHoursSelected = true;
                    happyHoursIcon.setImageResource(R.drawable.ic_happyhrs);
                    setSelectedBackground(v);
                }else{
                    happyHoursSelected = false;
                    happyHoursIcon.setImageResource(R.drawable.ic_happyhrs_grey);
                    setUnselectedBackground(v);
                }
            }

        });

        // Called after all views are found and listeners attached, because it writes to both the
        // flags and the icons; it sets state directly rather than by simulating clicks.
        restoreFilterState();
    }

    private void toggleRatingSort() {
        // Trace of the count: 1 is not divisible by 3 and is odd, giving High to low; 2 is even,
        // giving Low to high; 3 is divisible by 3, turning sorting off. The divisible-by-3 test
        // comes first, so a count of 6 turns sorting off rather than giving ascending.
        ratingClickCount++;
        if(ratingClickCount % 3 == 0){
            // Off state: unfilled star, with arrow and label hidden; ratingSortOrder keeps its
            // last value, but ratingSortEnabled being false stops it from being read.
            ratingStar.setImageResource(R.drawable.ic_action_star_unfilled);
            ratingArrow.setVisibility(View.GONE);
            ratingText.setVisibility(View.GONE);

            ratingSortEnabled = false;

        }
        else if(ratingClickCount % 2 == 0){
            // Ascending state: filled star, up arrow and "Low to high".
            ratingStar.setImageResource(R.drawable.ic_action_star_filled);
            ratingText.setVisibility(View.VISIBLE);
            ratingText.setText("Low to high");
            ratingArrow.setVisibility(View.VISIBLE);
            ratingArrow.setImageResource(R.drawable.arrow_up_dark);

            ratingSortEnabled = true;
            ratingSortOrder = "ratingEnabledAsc";
        }
        else {
            // Descending state: filled star, down arrow and "High to low".
            ratingStar.setImageResource(R.drawable.ic_action_star_filled);
            ratingText.setVisibility(View.VISIBLE);
            ratingText.setText("High to low");
            ratingArrow.setVisibility(View.VISIBLE);
            ratingArrow.setImageResource(R.drawable.arrow_down_dark);

            ratingSortEnabled = true;
            ratingSortOrder = "ratingEnabledDesc";
        }
    }

    private void applyFilters() {
        // Every key is always present with an explicit true or false, so a reader can test any key
        // without a null check; unselected facilities are written as false.
        HashMap<String, Boolean> selectedFilters = new HashMap<String, Boolean>();
        selectedFilters.put("romantic", romanticSelected);
        selectedFilters.put("wifi", wifiSelected);
        selectedFilters.put("danceFloor", danceFloorSelected);
        selectedFilters.put("dine_out", dineOutSelected);
        selectedFilters.put("parking", parkingSelected);
        selectedFilters.put("party", partySelected);
        selectedFilters.put("live_music", liveMusicSelected);
        selectedFilters.put("smoking_zone", smokingZoneSelected);
        selectedFilters.put("happy_hours", happyHoursSelected);

        // The two rating keys never both hold true: one is true when sorting is on, and both are
        // false when it is off.
        if(ratingSortEnabled){
            // ratingSortOrder is non-null here, since every path that enables sorting also sets
            // it.
            if(ratingSortOrder.equals("ratingEnabledDesc")){
                selectedFilters.put("ratingEnabledAsc", false);
                selectedFilters.put("ratingEnabledDesc", true);
            }
            else{
                selectedFilters.put("ratingEnabledAsc", true);
                selectedFilters.put("ratingEnabledDesc", false);
            }
        }
        else{
            selectedFilters.put("ratingEnabledAsc", false);
            selectedFilters.put("ratingEnabledDesc", false);
        }


        // Kept in static fields so that restoreFilterState can show these choices the next time
        // this screen opens; the click count goes with them so the rating cycle resumes where it
        // stopped.
        Utilities.sGlobalFilterMap = selectedFilters;
        Utilities.sFilterClickCount = ratingClickCount;
        logFilterEvent(selectedFilters);
        // Logging happens first, and the result is then handed back and the screen closed.
        returnFilterResult(selectedFilters);
    }

    private void logFilterEvent(HashMap<String, Boolean> params) {
        Bundle properties = new Bundle();
        // The whole map is sent as one string parameter in its HashMap toString form, for example
        // {wifi=true, party=false, ...}, with entries in hash order.
        properties.putString("filter_map",params.toString());

        // Relies on the static Firebase instance on the application class having been initialised.
        AnalyticsApplication.mFirebaseAnalytics.logEvent("FILTER_APPLY",properties);
    }

    private void setSelectedBackground(View v) {
        // setBackground exists from API 16 (Jelly Bean); older devices use setBackgroundDrawable
        // with the same yellow-stroke drawable that marks a selection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(getResources().getDrawable(R.drawable.circular_bg_stroke_yellow));
        } else {
            v.setBackgroundDrawable(getResources().getDrawable(R.drawable.circular_bg_stroke_yellow));
        }
    }

    private void setUnselectedBackground(View v) {
        // Same version split for the plain stroke that marks an unselected icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(getResources().getDrawable(R.drawable.circular_background_stroke));
        } else {
            v.setBackgroundDrawable(getResources().getDrawable(R.drawable.circular_background_stroke));
        }
    }

    private void returnFilterResult(HashMap<String, Boolean> filterResult) {
        Intent intent = new Intent();
		// HashMap is Serializable, so it travels as a serializable extra under "result" for the
		// caller's onActivityResult.
		intent.putExtra("result", filterResult);
		setResult(RESULT_OK, intent);
		finish();
    }

    private void restoreFilterState() {
        // The map is null until applyFilters has run once in this process; in that case nothing is
        // restored and every flag keeps its false default.
        if (Utilities.sGlobalFilterMap != null) {
            for (Map.Entry<String, Boolean> filter : Utilities.sGlobalFilterMap.entrySet()) {

                String key = filter.getKey();
                // Keys are the ones applyFilters writes; a key not listed here matches no case and
                // is ignored.
                switch (key){
                    case "romantic" :
                        // Only true entries do anything; false entries leave the default
                        // unselected look the views start with.
                        if(filter.getValue()) {
                            romanticIcon.setImageResource(R.drawable.ic_romatic);
                            setSelectedBackground(romanticIcon);
                            romanticSelected = true;
                        }
                        break;
                    case "wifi" :
                        if(filter.getValue()) {
                            wifiSelected = true;
                            setSelectedBackground(wifiIcon);
                            wifiIcon.setImageResource(R.drawable.ic_wifi);
                        }
                        break;
                    case "danceFloor" :
                        if(filter.getValue()) {
                            danceFloorSelected = true;
                            setSelectedBackground(danceFloorIcon);
                            danceFloorIcon.setImageResource(R.drawable.ic_dancefloor);
                        }
                        break;
                    case "dine_out" :
                        if(filter.getValue()) {
                            dineOutSelected = true;
                            setSelectedBackground(dineOutIcon);
                            dineOutIcon.setImageResource(R.drawable.ic_dineout);
                        }
                        break;
                    case "parking" :
                        if(filter.getValue()) {
                            parkingSelected = true;
                            setSelectedBackground(parkingIcon);
                            parkingIcon.setImageResource(R.drawable.ic_parking);
                        }
                        break;
                    case "party" :
                        if(filter.getValue()) {
                            partySelected = true;
                            setSelectedBackground(partyIcon);
                            partyIcon.setImageResource(R.drawable.ic_party);
                        }
                        break;
                    case "live_music" :
                        if(filter.getValue()) {
                            liveMusicSelected = true;
                            setSelectedBackground(liveMusicIcon);
                            liveMusicIcon.setImageResource(R.drawable.ic_livemusic);
                        }
                        break;
                    case "smoking_zone" :
                        if(filter.getValue()) {
                            smokingZoneSelected = true;
                            setSelectedBackground(smokingZoneIcon);
                            smokingZoneIcon.setImageResource(R.drawable.ic_smokingzone);
                        }
                        break;
                    case "happy_hours" :
                        if(filter.getValue()) {
                            setSelectedBackground(happyHoursIcon);
                            happyHoursSelected = true;
                            happyHoursIcon.setImageResource(R.drawable.ic_happyhrs);
                        }
                        break;
                    case "ratingEnabledAsc" :
                        if(filter.getValue()) {
                            ratingStar.setImageResource(R.drawable.ic_action_star_filled);
                            ratingArrow.setVisibility(View.VISIBLE);
                            ratingArrow.setImageResource(R.drawable.arrow_up_dark);

                            ratingText.setVisibility(View.VISIBLE);
                            ratingText.setText("Low to high");

                            ratingSortEnabled = true;
                            // The saved click count is restored only here and in the descending
                            // case. For example, a saved count of 2 (ascending) means the next
                            // click makes 3 and turns sorting off, the same as if the screen had
                            // stayed open.
                            ratingClickCount = Utilities.sFilterClickCount;
                            ratingSortOrder = "ratingEnabledAsc";
                        }
                        break;
                    case "ratingEnabledDesc" :
                        if(filter.getValue()) {
                            ratingStar.setImageResource(R.drawable.ic_action_star_filled);
                            ratingArrow.setVisibility(View.VISIBLE);
                            ratingText.setVisibility(View.VISIBLE);

                            ratingArrow.setImageResource(R.drawable.arrow_down_dark);
                            ratingText.setText("High to low");

                            ratingSortEnabled = true;
                            // With sorting off neither rating case fires, so the click count
                            // starts again from 0 and the next click gives 1, which is descending.
                            ratingClickCount = Utilities.sFilterClickCount;
                            ratingSortOrder = "ratingEnabledDesc";
                        }
                        break;
                }
            }
        }
    }
}

/*
 * Shows the fixed details of one restaurant decoded from the "current_restaurant" JSON argument:
 * its address, its distance and a row of facility icons. onCreateView decodes the restaurant,
 * binds the views, fills them, and sets the location icon to open a Google Maps search for the
 * restaurant's name and address. applyFacilityIcons changes only the icons whose facility flag is
 * true, giving each one its highlighted drawable and a yellow-stroked circular background. Icons
 * for absent facilities keep the look the layout gives them.
 */
package com.calvonor.customer.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvonor.customer.Models.representations.Restaurant.Restaurant;
import com.calvonor.customer.R;
import com.google.gson.Gson;

public class DetailsFragment extends Fragment {

    private Restaurant restaurant;
    private TextView distanceText;
    private ImageView romanticIcon;
    private ImageView wifiIcon;
    private ImageView danceFloorIcon;
    private ImageView smokingZoneIcon;
    private ImageView liveMusicIcon;
    private ImageView dineOutIcon;
    private ImageView happyHoursIcon;
    private ImageView parkingIcon;
    private ImageView partyIcon;
    private TextView addressText;
    private ImageView locationIcon;


    public static DetailsFragment newInstance(Bundle params) {
        DetailsFragment detailsFragment = new DetailsFragment();
        detailsFragment.setArguments(params);
        return detailsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The restaurant field survives configuration changes, but onCreateView decodes it again
        // from the arguments anyway.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details, container, false);

        // The code below uses restaurant directly, so callers must pass the "current_restaurant"
        // argument.
        if (getArguments() != null) {
            Bundle args = getArguments();
            Gson gson = new Gson();
            String json = args.getString("current_restaurant");
            restaurant = gson.fromJson(json, Restaurant.class);
        }

        distanceText = (TextView) view.findViewById(R.id.restaurant_distance);
        romanticIcon = (ImageView) view.findViewById(R.id.facility_romantic);
        wifiIcon = (ImageView) view.findViewById(R.id.facility_wifi);
        danceFloorIcon = (ImageView) view.findViewById(R.id.facility_dance_floor);
        dineOutIcon = (ImageView) view.findViewById(R.id.facility_dine_out);
        happyHoursIcon = (ImageView) view.findViewById(R.id.facility_happy_hrs);
        parkingIcon = (ImageView) view.findViewById(R.id.facility_parking);
        partyIcon = (ImageView) view.findViewById(R.id.facility_party);
        liveMusicIcon = (ImageView) view.findViewById(R.id.facility_live_music);
        smokingZoneIcon = (ImageView) view.findViewById(R.id.facility_smokingzone);
        addressText = (TextView) view.findViewById(R.id.address_details);
        locationIcon = (ImageView) view.findViewById(R.id.restaurant_detail_location_icon);

        addressText.setText(restaurant.getAddressDetail().getAddressLine());

        applyFacilityIcons(restaurant);
        // Reads restaurant when the icon is clicked and searches for the name and the address line
        // joined by a single space.
        locationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMaps(restaurant.getName() + " " + restaurant.getAddressDetail().getAddressLine());
            }
        });

        // A distance of 0 is treated as unknown, and the text stays hidden. If getDistance returns
        // an integer type, dividing by 1000 truncates, so 2500 is shown as 2.
        if (restaurant.getDistance() != 0) {
            distanceText.setVisibility(View.VISIBLE);
            distanceText.setText(String.format(getString(R.string.distance_string), restaurant.getDistance() / 1000));
        }

        return view;
    }

    /**
     * Uri.encode makes spaces and symbols in the name safe inside the query; for example, "A & B"
     * becomes "A%20%26%20B". A VIEW intent on an http URL lets the system choose a maps app or a
     * browser.
     */
    private void openMaps(String restaurantFullName) {
        String url = "http://maps.google.co.in/maps?q=" + Uri.encode(restaurantFullName);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }

    /**
     * A null restaurant leaves every icon untouched. The getActivity() calls need the fragment to
     * be attached when this runs.
     */
    private void applyFacilityIcons(Restaurant restaurant) {
        if (restaurant != null) {
            if (restaurant.isRomantic()) {
                romanticIcon.setImageResource(R.drawable.ic_romatic);
                romanticIcon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.circular_bg_stroke_yellow));
            }
            if (restaurant.isFreeWifi()) {
                wifiIcon.setImageResource(R.drawable.ic_wifi);
                wifiIcon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.circular_bg_stroke_yellow));
            }
            if (restaurant.isValetParking()) {
                parkingIcon.setImageResource(R.drawable.ic_parking);
                parkingIcon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.circular_bg_stroke_yellow));
            }
            if (restaurant.isLiveMusic()) {
                liveMusicIcon.setImageResource(R.drawable.ic_livemusic);
                liveMusicIcon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.circular_bg_stroke_yellow));
            }
            // The image and the background are set independently, so doing them in a different
            // order here gives the same result.
            if (restaurant.isDanceFloor()) {
                danceFloorIcon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.circular_bg_stroke_yellow));
                danceFloorIcon.setImageResource(R.drawable.ic_dancefloor);
            }
            if (restaurant.isDineOut()) {
                dineOutIcon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.circular_bg_stroke_yellow));
                dineOutIcon.setImageResource(R.drawable.ic_dineout);
            }
            if (restaurant.isParty()) {
                partyIcon.setImageResource(R.drawable.ic_party);
                partyIcon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.circular_bg_stroke_yellow));
            }
            if (restaurant.isSmokingZone()) {
                smokingZoneIcon.setImageResource(R.drawable.ic_smokingzone);
                smokingZoneIcon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.circular_bg_stroke_yellow));
            }
            if (restaurant.isHappyHours()) {
                happyHoursIcon.setImageResource(R.drawable.ic_happyhrs);
                happyHoursIcon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.circular_bg_stroke_yellow));
            }
        }
    }
}

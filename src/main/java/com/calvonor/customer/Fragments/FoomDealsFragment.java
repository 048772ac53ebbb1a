/*
 * Shows a restaurant's event offers, or a "no events" message when there are none. The restaurant
 * arrives as a JSON string in the fragment arguments under "current_restaurant" and is decoded
 * with Gson when the view is created. The view then asks the API service for that restaurant's
 * offers. In the callback, offers are kept only if they are active and titled "Events" in any
 * letter case. Their descriptions fill a vertical RecyclerView; otherwise the no-events text is
 * made visible.
 */
package com.calvonor.customer.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvonor.customer.Adapters.OffersAdapter;
import com.calvonor.customer.ApiService.ApiAdapter;
import com.calvonor.customer.ApiService.ApiService;
import com.calvonor.customer.ApiService.BaseApiCallback;
import com.calvonor.customer.Interfaces.ConnectionOfflineException;
import com.calvonor.customer.Models.representations.Restaurant.Offer;
import com.calvonor.customer.Models.representations.Restaurant.Restaurant;
import com.calvonor.customer.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FoomDealsFragment extends BaseFragment
{
    /**
     * Stays null when there are no arguments or the JSON string is absent; loadOffers then does
     * nothing.
     */
    private Restaurant restaurant;
    private LinearLayout dealsCardView;
    TextView noEventsText;

    /**
     * The bundle should carry the restaurant as JSON under "current_restaurant" for any offers to
     * load.
     */
    public static FoomDealsFragment newInstance(Bundle args) {
        FoomDealsFragment fragment = new FoomDealsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        // Keeps this fragment instance across configuration changes, so its fields outlive the
        // destroyed view.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.foom_deals_fragment, container, false);
        noEventsText = (TextView) view.findViewById(R.id.no_events_text);
        dealsCardView = (LinearLayout) view.findViewById(R.id.deals_card_view);

        if (getArguments() != null)
        {
            Bundle bundle = getArguments();
            String selectedRestaurant = bundle.getString("current_restaurant");
            // Gson returns null for a null string, so a missing key leaves restaurant null rather
            // than throwing.
            restaurant = new Gson().fromJson(selectedRestaurant, Restaurant.class);
        }

        // Runs on every view creation, so a recreated view fetches the offers again.
        loadOffers();

        return view;
    }

    private void loadOffers()
    {
        if (restaurant != null)
        {
            ApiService apiService;

            try
            {
                apiService = ApiAdapter.getApiService(getContext());
            }
            catch (ConnectionOfflineException e)
            {
                // When offline, the method returns quietly and neither the deals card nor the
                // no-events text is made visible.
                return;
            }

            apiService.getRestaurantOffers(restaurant.getInternalID()).enqueue(new BaseApiCallback(getCurrentActivity())
            {
                @Override
                public boolean updateProgress(boolean isProcessing)
                {
                    return true;
                }

                @Override
                public void onSuccess(Object responseModel)
                {
                    // The response is cast without checking its element type; each element is then
                    // used as an Offer.
                    List<Offer> list = (List) responseModel;
                    handleOffers(list);
                }

                public void handleOffers(List<Offer> list)
                {
                    try
                    {
                        showOffers(list);
                    }
                    catch (Exception e)
                    {
                        // Any exception from showOffers, such as an offer with a null title, is
                        // printed and swallowed, leaving the views unchanged.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void showOffers(@Nullable List<Offer> offers) throws Exception
    {
        // A null or empty response shows the no-events text and skips building the list.
        if (offers == null || offers.size() == 0)
        {
            noEventsText.setVisibility(View.VISIBLE);
            return;
        }

        // For example, with offers [active "Events", inactive "Events", active "Lunch"], two
        // remain here and only one description reaches the list.
        List<Offer> activeOffers = new ArrayList<>();
        for (Offer offer: offers)
        {
            if (offer.isActive())
            {
                activeOffers.add(offer);
            }
        }

        if (activeOffers.size() == 0)
        {
            noEventsText.setVisibility(View.VISIBLE);
            return;
        }

        List<String> descriptions = new ArrayList<>();

        for (Offer offer : activeOffers)
        {
            // The comparison ignores case, so "EVENTS" and "events" both match.
            if (offer.getTitle().equalsIgnoreCase("Events"))
            {
                descriptions.add(offer.getDescription());
            }
        }

        if (descriptions.size() > 0)
        {
            dealsCardView.setVisibility(View.VISIBLE);
            // The RecyclerView is looked up inside the deals card, which must be visible for the
            // list to show.
            RecyclerView rc = (RecyclerView) dealsCardView.findViewById(R.id.deals_recycler_view);
            rc.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            rc.setAdapter(new OffersAdapter(descriptions));
        }
        else
        {
            // Active offers exist but none is titled "Events", so the no-events text is shown
            // instead.
            noEventsText.setVisibility(View.VISIBLE);
        }
    }
}

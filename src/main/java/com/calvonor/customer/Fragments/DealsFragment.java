/*
 * Shows the offers of one restaurant, which arrives as JSON under "current_restaurant" in the
 * fragment arguments. onCreateView binds the views, decodes the restaurant and starts loadOffers,
 * which fetches the offers asynchronously and passes the result to displayOffers on success.
 * displayOffers keeps only active offers and sorts them by title into a happy-hours text, a
 * "Deals" card and a card for all other offers. A section is made visible only when it has
 * matching offers, and the empty-state text appears when nothing is active.
 */
package com.calvonor.customer.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import retrofit2.Call;

public class DealsFragment extends BaseFragment {

    private CardView dealsCardView;
    private CardView offersCardView;
    private Restaurant restaurant;
    private TextView noOffersText;
    private TextView happyHours;
    private TextView happyHoursTimings;

    public static DealsFragment newInstance(Bundle params) {
        DealsFragment dealsFragment = new DealsFragment();
        dealsFragment.setArguments(params);
        return dealsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment object, and with it the decoded restaurant, across configuration
        // changes. The view is still rebuilt, and loadOffers fetches the offers again each time.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deals, container, false);
        noOffersText = (TextView) view.findViewById(R.id.no_offers_text);
        happyHours = (TextView) view.findViewById(R.id.happy_hours);
        happyHoursTimings = (TextView) view.findViewById(R.id.hh_timings);
        dealsCardView = (CardView) view.findViewById(R.id.deals_card_view);
        offersCardView = (CardView) view.findViewById(R.id.offers_card_view);
        // Without arguments the restaurant stays null, loadOffers does nothing, and the screen
        // keeps its layout defaults.
        if (getArguments() != null) {
            Bundle args = getArguments();
            Gson gson = new Gson();
            String json = args.getString("current_restaurant");
            restaurant = gson.fromJson(json, Restaurant.class);
        }
        loadOffers();
        return view;
    }

    private void loadOffers() {
        if (restaurant != null) {
            ApiService apiService;

            try {
                apiService = ApiAdapter.getApiService(getContext());
            } catch (ConnectionOfflineException e) {
                // When offline it returns without a message, and the empty-state text is not shown
                // either.
                return;
            }

            Call<List<Offer>> called = apiService.getRestaurantOffers(restaurant.getInternalID());
            called.enqueue(new BaseApiCallback<List<Offer>>(getCurrentActivity()) {
                @Override
                public void onSuccess(List<Offer> result) {
                    handleOffers(result);
                }

                // Any exception from displayOffers is printed and swallowed inside the callback,
                // so a bad offer cannot crash the app. One example is a NullPointerException from
                // an offer whose title is null.
                public void handleOffers(List<Offer> offerList) {
                    try {
                        displayOffers(offerList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public boolean updateProgress(boolean inProgress) {
                    return true;
                }
            });
        }
    }

    private void displayOffers(@Nullable List<Offer> offerList) throws Exception {
        // A null list and an empty list both lead to the same empty-state text.
        if (offerList == null || offerList.size() == 0) {
            noOffersText.setVisibility(View.VISIBLE);
        } else {
            List<Offer> activeOffers = new ArrayList<>();
            for (Offer offer : offerList) {
                if (offer.isActive()) {
                    activeOffers.add(offer);
                }
            }
            if (activeOffers.size() == 0) {
                noOffersText.setVisibility(View.VISIBLE);
            } else {
                ArrayList<String> foodAndBeverages = new ArrayList<>();
                ArrayList<String> weeklyDealsOffers = new ArrayList<>();
                for (Offer offer : activeOffers) {
                    // Spaces and case are ignored here, so "Happy Hours", "happy hours" and
                    // "HAPPYHOURS" all match. When several offers match, each one overwrites the
                    // text and the last one wins.
                    if (offer.getTitle().replace(" ", "").equalsIgnoreCase("HappyHours")){
                        happyHours.setVisibility(View.VISIBLE);
                        happyHoursTimings.setVisibility(View.VISIBLE);
                        happyHoursTimings.setText(offer.getDescription());
                    }
                    // Case is ignored but spaces are not, so a title of "Deals " with a trailing
                    // space fails this test and goes to the weekly list instead.
                    if (offer.getTitle().equalsIgnoreCase("Deals")) {
                        foodAndBeverages.add(offer.getDescription());
                    }
                    // Negates both tests above, so each active offer lands in exactly one group:
                    // happy hours, deals, or this list.
                    if (!(offer.getTitle().replace(" ", "").equalsIgnoreCase("HappyHours") || offer.getTitle().equalsIgnoreCase("Deals"))) {
                        weeklyDealsOffers.add(offer.getDescription());
                    }
                }
                // Each card gets its own vertical list with an OffersAdapter over the description
                // strings, and the card is made visible only when its list is non-empty.
                if (foodAndBeverages.size() > 0) {
                    dealsCardView.setVisibility(View.VISIBLE);
                    RecyclerView offerRecyclerView = (RecyclerView) dealsCardView.findViewById(R.id.deals_recycler_view);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                    offerRecyclerView.setLayoutManager(linearLayoutManager);
                    OffersAdapter offersAdapter = new OffersAdapter(foodAndBeverages);
                    offerRecyclerView.setAdapter(offersAdapter);
                }
                if (weeklyDealsOffers.size() > 0) {
                    offersCardView.setVisibility(View.VISIBLE);
                    RecyclerView offerRecyclerView = (RecyclerView) offersCardView.findViewById(R.id.offers_recycler_view);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                    offerRecyclerView.setLayoutManager(linearLayoutManager);
                    OffersAdapter offersAdapter = new OffersAdapter(weeklyDealsOffers);
                    offerRecyclerView.setAdapter(offersAdapter);
                }
            }
        }
    }
}

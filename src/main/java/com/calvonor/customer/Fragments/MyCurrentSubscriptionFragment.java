/*
 * Shows the logged-in customer's current subscriptions in a list. It reuses a list cached on the
 * host activity when that list has entries, and otherwise fetches the list from the server using
 * the session email. onAttach keeps the host as the cache, and onActivityCreated chooses between
 * cache and network. The asynchronous callback stores the result and fills the RecyclerView
 * through showSubscriptions, and onStop writes the field back to the host so the next instance of
 * this fragment can skip the request.
 */
package com.calvonor.customer.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calvonor.customer.Activity.HomeScreenActivityTest;
import com.calvonor.customer.Activity.SubscriptionPlansActivity;
import com.calvonor.customer.Adapters.CurrentSubscriptionAdpater;
import com.calvonor.customer.ApiService.ApiAdapter;
import com.calvonor.customer.ApiService.ApiService;
import com.calvonor.customer.ApiService.BaseApiCallback;
import com.calvonor.customer.Application.AnalyticsApplication;
import com.calvonor.customer.Interfaces.ConnectionOfflineException;
import com.calvonor.customer.Interfaces.saveFragmentInstance;
import com.calvonor.customer.Models.representations.CustomerSubscriptionDetail;
import com.calvonor.customer.R;
import com.calvonor.customer.handlers.SessionHandler;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.instamojo.android.Instamojo;

import java.util.List;

import retrofit2.Call;

public class MyCurrentSubscriptionFragment extends BaseFragment {

    /**
     * Shared by the cache read, the network callback and onStop; it stays null when nothing was
     * cached and no non-empty result arrived, and onStop then hands that null back to the host.
     */
    private List<CustomerSubscriptionDetail> subscriptions;

    private Tracker tracker;
    private saveFragmentInstance saveCallback;

    private RecyclerView recyclerView;
    private CurrentSubscriptionAdpater adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if this fragment is attached to any activity other
        // than HomeScreenActivityTest; the reference later serves as the saveFragmentInstance
        // cache.
        saveCallback = (HomeScreenActivityTest) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_current_subscriptions_layoutv2, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AnalyticsApplication application = (AnalyticsApplication) getCurrentActivity().getApplication();
        // Set here so onResume, which runs after onActivityCreated in the fragment lifecycle,
        // finds the tracker ready.
        tracker = application.getDefaultTracker();

        recyclerView = (RecyclerView) getView().findViewById(R.id.current_plans_recycler);

        // With no logged-in session nothing is read or fetched, so the list stays empty.
        if (SessionHandler.getInstance(getContext()).isLoggedIn()) {

            String email = SessionHandler.getInstance(getContext()).getEmail();

            subscriptions = saveCallback.getCurrentPlans();

            // An empty cached list counts as a miss: a cache of 0 items triggers a fresh request,
            // while a cache of 3 items is shown without any network call.
            if (subscriptions != null && subscriptions.size() > 0) {

                showSubscriptions(subscriptions);

            } else {
                loadSubscriptions(email);
            }
        }

        // Sets the Instamojo SDK's log level to Android's DEBUG level.
        Instamojo.setLogLevel(Log.DEBUG);
    }

    /**
     * Every positive dialog answer opens the plan-choosing screen, whatever the requestCode.
     */
    @Override
    protected void onPositiveButtonClicked(int requestCode, @Nullable String data) {
        //start the choose plan activity
        startActivity(new Intent(getContext(), SubscriptionPlansActivity.class));
    }

    private void loadSubscriptions(String email) {

        ApiService service = null;

        // If ApiAdapter reports no connection, handleOfflineException runs and the method returns
        // before any request is built or any progress is shown.
        try {
            service = ApiAdapter.getApiService(getContext());
        } catch (ConnectionOfflineException e) {
            handleOfflineException();
            return;
        }

        Call<List<CustomerSubscriptionDetail>> call = service.getCurrentSubscriptionV2(email);

        toggleProgress(true, "fetching subscription");

        // enqueue runs the request asynchronously, and the BaseApiCallback built with this
        // fragment passes the parsed body to onSuccess.
        call.enqueue(new BaseApiCallback(this) {
            @Override
            public void onSuccess(Object data) {

                handleSubscriptions((List<CustomerSubscriptionDetail>) data);
            }

            public void handleSubscriptions(List<CustomerSubscriptionDetail> plans) {

                // Only a non-empty response replaces the field; an empty or null response keeps
                // the previous value and shows a toast instead.
                if (plans != null && plans.size() > 0) {
                    subscriptions = plans;
                    MyCurrentSubscriptionFragment.this.showSubscriptions(subscriptions);

                } else {
                    Toast.makeText(getContext(), "No active subscriptions found", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public boolean updateProgress(boolean loading) {

                try {
                    toggleProgress(false);

                } catch (IllegalArgumentException e) {
                    return false;
                }

                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        tracker.setScreenName("My Current Subscription Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Builds a fresh adapter and layout manager on each call, so the list shown is exactly the one
     * passed in.
     */
    private void showSubscriptions(List<CustomerSubscriptionDetail> subscriptions) {

        adapter = new CurrentSubscriptionAdpater(getContext(), subscriptions);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Runs on every stop, so the host cache always holds this instance's latest list, or null
        // if none was loaded.
        saveCallback.saveCurrentPlans(this.subscriptions);
    }

}

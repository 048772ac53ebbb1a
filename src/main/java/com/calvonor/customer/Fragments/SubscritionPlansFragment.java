/*
 * Lists the subscription plans on offer. It reads them from the host activity's cache when that
 * cache has entries, otherwise fetches all plans from the server, and stores the result back on
 * the host in onStop. onActivityCreated sets the title and tracker, fades the background, and
 * wires a floating button that calls Utilities.startChoosingPlans; it then chooses between cache
 * and network. The network callback fills the RecyclerView through showPlans.
 */
package com.calvonor.customer.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calvonor.customer.Activity.HomeScreenActivityTest;
import com.calvonor.customer.Adapters.SubscriptionPlansAdapter;
import com.calvonor.customer.ApiService.ApiAdapter;
import com.calvonor.customer.ApiService.ApiService;
import com.calvonor.customer.ApiService.BaseApiCallback;
import com.calvonor.customer.Application.AnalyticsApplication;
import com.calvonor.customer.Interfaces.ConnectionOfflineException;
import com.calvonor.customer.Interfaces.saveFragmentInstance;
import com.calvonor.customer.Models.representations.SubscriptionPlan.SubscriptionPlan;
import com.calvonor.customer.R;
import com.calvonor.customer.utils.Utilities;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

// browse plans
public class SubscritionPlansFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private SubscriptionPlansAdapter adapter;

    private Tracker tracker;

    /**
     * Starts as an empty list and is then replaced by the host's cached value, which may be null;
     * onStop saves whatever this field holds.
     */
    private List<SubscriptionPlan> plans;

    private saveFragmentInstance saveCallback;

    private FloatingActionButton floatingButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host is HomeScreenActivityTest, which holds the
        // saved plan list.
        saveCallback = (HomeScreenActivityTest) context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.subscription_plans_fragment_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((HomeScreenActivityTest) getCurrentActivity()).setActionBarTitle("Subscription Plans");

        AnalyticsApplication application = (AnalyticsApplication) getCurrentActivity().getApplication();
        tracker = application.getDefaultTracker();

        plans = new ArrayList<SubscriptionPlan>();

        recyclerView = (RecyclerView) getView().findViewById(R.id.subscriptionPlanList_recycler_view);

        View bg = getView().findViewById(R.id.backGroundImage);
        // Drawable alpha runs from 0 to 255, so 130 draws the background at a little over half
        // opacity.
        bg.getBackground().setAlpha(130);

        floatingButton = (FloatingActionButton) getView().findViewById(R.id.fab);

        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the fragment's context, so the handler depends on the fragment still being
                // attached when the button is tapped.
                Utilities.startChoosingPlans(getContext());
            }
        });

        plans = saveCallback.getSavedPlans();

        // An empty cached list counts as a miss and triggers loadPlans; a cache of 5 plans is
        // shown directly.
        if (plans != null && plans.size() > 0) {

            showPlans(plans);

        } else {

            loadPlans();

        }


    }

    private void showPlans(List<SubscriptionPlan> plans) {

        adapter = new SubscriptionPlansAdapter(plans);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        // The divider follows the layout manager's orientation, which is vertical by default for
        // LinearLayoutManager.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());

        recyclerView.setLayoutManager(layoutManager);

        // addItemDecoration appends a decoration rather than replacing one, so each call to
        // showPlans on the same RecyclerView adds another divider.
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setAdapter(adapter);

    }

    private void loadPlans() {

        ApiService service = null;

        try {
            // When offline, handleOfflineException runs and no request or progress indicator is
            // started.
            service = ApiAdapter.getApiService(getContext());
        } catch (ConnectionOfflineException e) {
            handleOfflineException();
            return;
        }

        // Unlike the subscription requests, this call takes no email, so the same plan list is
        // fetched for every user.
        Call<List<SubscriptionPlan>> call = service.getSubscriptionPlans();

        toggleProgress(true);

        call.enqueue(new BaseApiCallback(this) {
            @Override
            public void onSuccess(Object data) {

                handlePlans((List<SubscriptionPlan>) data);
            }

            public void handlePlans(List<SubscriptionPlan> plans) {

                // Only a non-empty response replaces the field; an empty or null response keeps
                // the earlier list and shows a toast.
                if (plans != null && plans.size() > 0) {

                    SubscritionPlansFragment.this.plans = plans;
                    showPlans(SubscritionPlansFragment.this.plans);

                } else {

                    Toast.makeText(getActivity(), "We're sorry, there are no active subscription plans currently. Please check later", Toast.LENGTH_SHORT).show();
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

        tracker.setScreenName("Subscription Plans Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);


    }

    @Override
    public void onStop() {
        super.onStop();
        // Passes plans back on every stop, whether it came from the cache, from the network, or is
        // null from the host.
        saveCallback.savePlans(plans);
    }

}

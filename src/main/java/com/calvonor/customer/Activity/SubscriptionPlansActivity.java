/*
 * Fetches the subscription plans from the server when the screen is created and lists them in a
 * RecyclerView with dividers, or shows a toast when none come back. The floating button hands off
 * to Utilities.startChoosingPlans, and back or the home button simply finishes the screen.
 */
package com.calvonor.customer.Activity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.calvonor.customer.Adapters.SubscriptionPlansAdapter;
import com.calvonor.customer.ApiService.ApiAdapter;
import com.calvonor.customer.ApiService.ApiService;
import com.calvonor.customer.ApiService.BaseApiCallback;
import com.calvonor.customer.Interfaces.ConnectionOfflineException;
import com.calvonor.customer.Models.representations.SubscriptionPlan.SubscriptionPlan;
import com.calvonor.customer.R;
import com.calvonor.customer.storage.StorageHelper;
import com.calvonor.customer.utils.Utilities;

import java.util.List;

import retrofit2.Call;

public class SubscriptionPlansActivity extends BackButtonActivity {
    private RecyclerView plansRecyclerView;
    private SubscriptionPlansAdapter plansAdapter;
    private FloatingActionButton addPlanFab;

    @Override
    protected int getMainLayout() {
        return R.layout.subscription_plans_list;
    }

    @Override
    protected String getActionBarTitle() {
        return "Subscription Plans";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        plansRecyclerView = (RecyclerView) findViewById(R.id.subscriptionPlanList_recycler_view);
        addPlanFab = (FloatingActionButton) findViewById(R.id.fab);
        addPlanFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utilities.startChoosingPlans(SubscriptionPlansActivity.this);
            }
        });

        // Plans are loaded once per creation; nothing here reloads them on resume.
        loadSubscriptionPlans();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                isHandled = true;
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);

        }
        return isHandled;
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this activity, without the superclass's own handling.
        finish();
    }

    private void showPlans(List<SubscriptionPlan> subscriptionPlans) {
        // Each call builds a new adapter and layout manager and adds one more divider decoration
        // to the list.
        plansAdapter = new SubscriptionPlansAdapter(subscriptionPlans);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, linearLayoutManager.getOrientation());
        plansRecyclerView.setLayoutManager(linearLayoutManager);
        plansRecyclerView.addItemDecoration(dividerItemDecoration);
        plansRecyclerView.setAdapter(plansAdapter);
        // The offer status is cleared only after plans were shown, not when the list came back
        // empty.
        StorageHelper.setOfferStatus(getCurrentActivity(), false);
    }


    private void loadSubscriptionPlans() {
        ApiService apiService = null;
        try {
            // When offline, handleOfflineException runs and nothing is requested or shown.
            apiService = ApiAdapter.getApiService(this);
        } catch (ConnectionOfflineException e) {
            handleOfflineException();
            return;
        }
        Call<List<SubscriptionPlan>> call = apiService.getSubscriptionPlans();
        // Progress is shown before the call is queued and hidden through updateProgress.
        toggleProgress(true);
        call.enqueue(new BaseApiCallback(this) {
            @Override
            public void onSuccess(Object response) {
                handlePlansResponse((List<SubscriptionPlan>) response);
            }

            @Override
            public boolean updateProgress(boolean toShow) {
                try {
                    toggleProgress(false);
                    return true;
                } catch (IllegalArgumentException e) {
                    return false;
                }
            }

            public void handlePlansResponse(List<SubscriptionPlan> response) {
                // A null or empty list shows the toast instead, so the RecyclerView gets no
                // adapter in that case.
                if (response != null && response.size() > 0) {
                    showPlans(response);
                } else {
                    Toast.makeText(getApplicationContext(), "We're sorry, there are no active subscription plans currently. " +
                                    "Please check later",
                            Toast.LENGTH_SHORT).show();
                }

            }


        });
    }
}

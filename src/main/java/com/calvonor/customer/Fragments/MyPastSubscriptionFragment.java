/*
 * Shows the logged-in customer's expired subscriptions, taking them from the host activity's cache
 * when present and otherwise requesting them for the session email. onStop writes them back to the
 * host. When nobody is logged in, the fragment shows an alert instead, tagged with request code 2
 * when a Facebook access token exists and code 0 otherwise. onPositiveButtonClicked uses that code
 * to open either the login screen or a sign-up screen prefilled from the session. Unlike the
 * current-subscriptions tab, a cached empty list counts here as a valid result.
 */
package com.calvonor.customer.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.calvonor.customer.Activity.HomeScreenActivityTest;
import com.calvonor.customer.Activity.MainLoginActivity;
import com.calvonor.customer.Activity.SignUpActivity;
import com.calvonor.customer.Adapters.PastSubscriptionPlanAdapter;
import com.calvonor.customer.ApiService.ApiAdapter;
import com.calvonor.customer.ApiService.ApiService;
import com.calvonor.customer.ApiService.BaseApiCallback;
import com.calvonor.customer.Application.AnalyticsApplication;
import com.calvonor.customer.Interfaces.ConnectionOfflineException;
import com.calvonor.customer.Interfaces.saveFragmentInstance;
import com.calvonor.customer.Models.representations.CustomerSubscriptionDetail;
import com.calvonor.customer.Models.representations.customer.CustomerDetail;
import com.calvonor.customer.R;
import com.calvonor.customer.handlers.SessionHandler;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class MyPastSubscriptionFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private PastSubscriptionPlanAdapter adapter;

    private Tracker tracker;

    private saveFragmentInstance saveCallback;

    /**
     * The list that is shown and cached; null means it has not been loaded, which is the only case
     * that triggers a request.
     */
    private List<CustomerSubscriptionDetail> pastPlans;
    private List<CustomerSubscriptionDetail> plans = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is HomeScreenActivityTest, which also
        // serves as the saveFragmentInstance cache.
        saveCallback = (HomeScreenActivityTest) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.my_past_subscriptions_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AnalyticsApplication application = (AnalyticsApplication) getCurrentActivity().getApplication();
        tracker = application.getDefaultTracker();

        recyclerView = (RecyclerView) getView().findViewById(R.id.past_plan_recycler);

        // Turns off nested scrolling for the list, so it does not dispatch nested scroll events to
        // a scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);

        if (SessionHandler.getInstance(getContext()).isLoggedIn()) {

            pastPlans = saveCallback.getPastPlans();

            // Only null is a miss: a cached list of 0 items is shown as it is, and no request is
            // made.
            if (pastPlans != null) {
                showPlans(pastPlans);
            } else {
                loadExpiredSubscriptions();
            }

        } else {// show login dialog, as not logged in

            // A current Facebook access token without an app login selects request code 2, which
            // onPositiveButtonClicked answers with the sign-up flow; otherwise code 0 leads to the
            // login screen.
            if (AccessToken.getCurrentAccessToken() != null) {

                showAlertDialog("Alert",
                        getString(R.string.signup_incompleteprofile),
                        2,
                        null, 0, true);

            } else {

                showAlertDialog("Alert",
                        getString(R.string.signup_nologin),
                        0,
                        null, 0, true);
            }
        }

    }

    @Override
    protected void onPositiveButtonClicked(int requestCode, @Nullable String data) {

        if (requestCode == 0) { // no login

            Intent i = new Intent(getCurrentActivity(), MainLoginActivity.class);
            // NEW_TASK together with CLEAR_TASK clears the existing task, so the login activity
            // becomes its root and Back cannot return to this screen.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);

        } else if (requestCode == 2) { // fb user needs to create account

            // Builds the sign-up data from session values and sends it as JSON in the "CDATA"
            // extra, with the action "fb_sign".
            CustomerDetail detail = new CustomerDetail();

            try {
                // Integer.valueOf throws for a missing or non-numeric age; the catch prints the
                // error and leaves the age range unset, so sign-up still goes ahead.
                detail.setAgeRange(Integer.valueOf(SessionHandler.getInstance(getCurrentActivity()).getAge()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            detail.setName(SessionHandler.getInstance(getCurrentActivity()).getName());
            detail.setGender(SessionHandler.getInstance(getCurrentActivity()).getGender());
            detail.setEmailId(SessionHandler.getInstance(getCurrentActivity()).getEmail());

            detail.setImageUrl(SessionHandler.getInstance(getCurrentActivity()).getImg());

            Intent intent = new Intent(getCurrentActivity(), SignUpActivity.class);
            intent.setAction("fb_sign");
            intent.putExtra("CDATA", new Gson().toJson(detail));
            startActivity(intent);
            // Finishes the host activity after starting sign-up, so Back from sign-up does not
            // land here.
            getCurrentActivity().finish();
        }
    }

    private void loadExpiredSubscriptions() {

        ApiService service = null;

        try {
            service = ApiAdapter.getApiService(getContext());
        } catch (ConnectionOfflineException e) {
            handleOfflineException();
            return;
        }

        // The email is read only after the service is obtained, so the offline path skips it along
        // with the progress indicator.
        String email = SessionHandler.getInstance(getContext()).getEmail();

        Call<List<CustomerSubscriptionDetail>> call = service.getExpiredSubscriptions(email);

        toggleProgress(true);

        call.enqueue(new BaseApiCallback(this) {
            @Override
            public void onSuccess(Object data) {

                handlePlans((List<CustomerSubscriptionDetail>) data);
            }

            public void handlePlans(List<CustomerSubscriptionDetail> plans) {

                // Any non-null result, even an empty one, is stored and shown; null leaves
                // pastPlans unchanged, so a later onActivityCreated tries again.
                if (plans != null) {

                    pastPlans = plans;
                    MyPastSubscriptionFragment.this.showPlans(pastPlans);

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

    /**
     * Replaces any previous adapter with one built from the given list, attached with a fresh
     * vertical layout manager.
     */
    private void showPlans(List<CustomerSubscriptionDetail> expiredPlans) {

        adapter = new PastSubscriptionPlanAdapter(expiredPlans);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onResume() {
        super.onResume();

        tracker.setScreenName("My Previous Subscriptions Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public void onStop() {
        super.onStop();
        // Hands pastPlans back even when it is null, which keeps the cache a miss for the next
        // instance.
        saveCallback.savePastPlans(pastPlans);

    }
}

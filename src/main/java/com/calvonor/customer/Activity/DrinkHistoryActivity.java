/*
 * Shows the customer's drink history as a vertical RecyclerView list, fetched from the API by the
 * contact number stored in the session. An empty result or a failed request only shows a
 * no-coupons toast. When a screen started with REQUEST_CODE_BILL_UPLOAD returns
 * RESULT_CODE_BILL_UPLOAD, the list is fetched again and back then goes home through
 * gotoHomeFromSigningProcess instead of just finishing.
 */
package com.calvonor.customer.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.Toast;

import com.calvonor.customer.Adapters.DrinkHistoryAdapter;
import com.calvonor.customer.ApiService.ApiAdapter;
import com.calvonor.customer.ApiService.ApiService;
import com.calvonor.customer.ApiService.BaseApiCallback;
import com.calvonor.customer.Interfaces.ConnectionOfflineException;
import com.calvonor.customer.Models.CouponDashboardDetail.CouponDashboardDetails;
import com.calvonor.customer.R;
import com.calvonor.customer.constants.FoomConstants;
import com.calvonor.customer.handlers.SessionHandler;

import java.util.List;

import retrofit2.Call;

public class DrinkHistoryActivity extends BackButtonActivity {

    private RecyclerView recyclerView;
    private DrinkHistoryAdapter adapter;
    /**
     * Set only by onActivityResult after a reported upload. It changes back navigation for the
     * rest of this screen's life.
     */
    private boolean uploadSucceeded = false;


    @Override
    protected int getMainLayout() {
        return R.layout.drinks_history;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getActionBarTitle(){
        return "Drink History";
    }

    @Override
    protected void onCreate(Bundle onSavedInstance){
        super.onCreate(onSavedInstance);
        recyclerView = (RecyclerView) findViewById(R.id.drink_history_recycler);
        fetchDrinkHistory();
    }

    @Override
    public void onBackPressed() {
        if(uploadSucceeded) {
            // After an upload, back leads to home with the upload success marker rather than to
            // the previous screen.
            gotoHomeFromSigningProcess("UPLOAD_BILL_SUCCESS", null);
        } else {
            finish();
        }
    }

    private void showDrinks(List<CouponDashboardDetails> couponDetailsList){
        // Each fetch builds a new adapter and layout manager, so a refetch replaces the earlier
        // rows rather than adding to them.
        adapter = new DrinkHistoryAdapter(couponDetailsList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void fetchDrinkHistory(){
        Call<List<CouponDashboardDetails>> couponDetailsCall;
        final ApiService apiService;
        try {
            apiService = ApiAdapter.getApiService(this);
        } catch (ConnectionOfflineException e) {
            handleOfflineException();
            return;
        }

        couponDetailsCall = apiService.getAllDrinks(SessionHandler.getInstance(this).getContactNo());
        // The progress indicator shown here is hidden either in updateProgress or in the onFailure
        // override.
        toggleProgress(true);
        couponDetailsCall.enqueue(new BaseApiCallback(this){
            @Override
             public void onSuccess(Object data) {
                handleDrinks((List<CouponDashboardDetails>) data);
            }

            public void handleDrinks(List<CouponDashboardDetails> couponDetails){
                // A null or empty list only shows a toast and leaves any rows from an earlier
                // fetch on screen.
                if(couponDetails != null && couponDetails.size() > 0){
                    showDrinks(couponDetails);
                }else{
                    Toast.makeText(getApplicationContext(), R.string.no_coupons, Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public boolean updateProgress(boolean error) {
                try {
                    toggleProgress(false);
                }catch (IllegalArgumentException ex) {
                    // Returns false when hiding the progress indicator throws
                    // IllegalArgumentException, and true otherwise.
                    return false;
                }
                return true;
            }

            @Override
            public void onFailure(Call call, Throwable t){
                toggleProgress(false);
                Toast.makeText(getApplicationContext(), R.string.no_coupons, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // CouponDetailsActivity returns this result code after its updateStatus call. Any other
        // request or result code leaves the list and the back behaviour unchanged.
        if(requestCode == FoomConstants.REQUEST_CODE_BILL_UPLOAD && resultCode == FoomConstants.RESULT_CODE_BILL_UPLOAD) {
            fetchDrinkHistory();
            uploadSucceeded = true;
        }
    }

}

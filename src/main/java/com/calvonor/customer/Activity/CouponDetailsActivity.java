/*
 * Reads the coupon details passed as a JSON string in the launching intent and parses them with
 * Gson. If parsing produces an object, it posts a runnable that puts an UploadCouponFragment into
 * the frame container, passing the details and a source tag as arguments. Camera and gallery
 * permission results and bottom sheet clicks are passed on to that fragment. Once updateStatus has
 * been called, leaving the screen returns the bill-upload result code to the caller.
 */
package com.calvonor.customer.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;

import com.calvonor.customer.Fragments.UploadCouponFragment;
import com.calvonor.customer.Models.CouponDashboardDetail.CouponDashboardDetails;
import com.calvonor.customer.R;
import com.calvonor.customer.constants.FoomConstants;
import com.google.gson.Gson;

public class CouponDetailsActivity extends BackButtonActivity {

    private Handler handler;
    private Runnable fragmentRunnable;
    private CouponDashboardDetails couponDetails;
    private UploadCouponFragment uploadFragment;
    private boolean statusUpdated = false;

    @Override
    protected int getMainLayout() {
        return R.layout.coupondetailslayout;
    }

    @Override
    protected void onCreate(Bundle onSavedInstance){
        super.onCreate(onSavedInstance);
        handler = new Handler();
        if(getIntent() != null){
            // String.valueOf turns a missing extra into the text null instead of a null reference.
            // Gson reads that text as a JSON null, so couponDetails becomes null and no fragment
            // is shown.
            String couponDetailsObj = String.valueOf(getIntent().getExtras().getString("coupon_details_obj"));
            couponDetails = new Gson().fromJson(couponDetailsObj, CouponDashboardDetails.class);
            if(couponDetails != null){
                showUploadFragment();
            }
        }
    }

    @Override
    protected String getActionBarTitle() {
        return "Drink Info";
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
    public void onBackPressed() {
        // Only a prior updateStatus call sets the bill-upload result code; otherwise finish
        // returns the default cancelled result.
        if(statusUpdated) {
            setResult(FoomConstants.RESULT_CODE_BILL_UPLOAD);
        }
        finish();
    }

    private void showUploadFragment() {

        // The transaction runs later on the main looper of the Handler created in onCreate, not
        // inside onCreate itself. commitAllowingStateLoss lets it commit even after state was
        // saved, at the cost of the change being lost on restore.
        fragmentRunnable = new Runnable() {
            @Override
            public void run() {
                uploadFragment = new UploadCouponFragment();
                Bundle args = new Bundle();
                // putParcelable requires CouponDashboardDetails to be Parcelable; the source
                // string lets the fragment tell which screen opened it.
                args.putParcelable("coupon_details_obj", couponDetails);
                args.putString("coupon_src", "drink_history");
                uploadFragment.setArguments(args);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                fragmentTransaction.replace(R.id.frame, uploadFragment, CouponDetailsActivity.class.getSimpleName());
                fragmentTransaction.commitAllowingStateLoss();
            }
        };

        if (fragmentRunnable != null) {
            handler.post(fragmentRunnable);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        // Only the camera and gallery codes are passed on, and only once the posted runnable has
        // created the fragment.
        if ((requestCode == FoomConstants.PERMISSION_REQUEST_CODE_CAMERA || requestCode == FoomConstants.PERMISSION_REQUEST_CODE_GALLERY) && uploadFragment != null) {
            uploadFragment.onRequestPermissionsResult(requestCode, permissions, results);
        }
    }

    public void onBottomSheetOptionClick(View view){
        // uploadFragment stays null until the posted runnable has run, so this must only be
        // reached after the fragment is shown.
        uploadFragment.onBottomSheetOptionClick(view);
    }

    public void updateStatus(){
        // Read by onBackPressed to decide whether the caller gets RESULT_CODE_BILL_UPLOAD.
        statusUpdated = true;
    }

}

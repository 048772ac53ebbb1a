/*
 * Shows a coupon history list in which each row gives the restaurant, plan, creation time and a
 * bill-status icon, and a tap opens CouponDetailsActivity. context is taken from the parent in
 * onCreateViewHolder, so it is set only once the first holder exists; the drawable lookups in
 * onBindViewHolder and openCouponDetails both depend on it. The tapped coupon is serialized to
 * JSON with Gson and passed as an extra. The details screen is started for a result with
 * FoomConstants.REQUEST_CODE_BILL_UPLOAD, so the host Activity's onActivityResult receives the
 * outcome.
 */
package com.calvonor.customer.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvonor.customer.Activity.CouponDetailsActivity;
import com.calvonor.customer.Models.CouponDashboardDetail.CouponDashboardDetails;
import com.calvonor.customer.R;
import com.calvonor.customer.constants.FoomConstants;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.List;

public class DrinkHistoryAdapter extends RecyclerView.Adapter<DrinkHistoryAdapter.DrinkHistoryViewHolder> {
    private List<CouponDashboardDetails> coupons;
    /**
     * Comes from the RecyclerView parent's context, and openCouponDetails casts it to Activity, so
     * the list must sit inside an Activity.
     */
    private Context context;
    private final int requestCode = FoomConstants.REQUEST_CODE_BILL_UPLOAD;

    public DrinkHistoryAdapter(List<CouponDashboardDetails> couponDashboardDetailsList){
        this.coupons = couponDashboardDetailsList;
    }

    @Override
    public DrinkHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drink_history_row,parent,false);
        return new DrinkHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DrinkHistoryViewHolder holder, int position) {
        CouponDashboardDetails couponDashboardDetails = coupons.get(position);

        holder.restaurantNameText.setText(couponDashboardDetails.getRestaurantName());
        holder.planNameText.setText(couponDashboardDetails.getPlanName());

        // The pattern "dd-MMM HH:mm" turns a creation time into text such as "05-Mar 14:30", using
        // the default locale and time zone; format accepts a Date or a Number of milliseconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM HH:mm");

        String date = dateFormat.format(couponDashboardDetails.getCreatedAt());

        holder.dateText.setText(date);

        // The check ignores case through toLowerCase: a status of "UPLOAD" or "Upload" gets the
        // gray icon, and any other value gets the normal one. Both branches set a drawable, so a
        // recycled row never keeps its old icon.
        if(couponDashboardDetails.getCustomerBillStatus().toLowerCase().equals("upload")){
            holder.billStatusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_menu_uploadbill_gray));
        }else{
            holder.billStatusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_menu_uploadbill));
        }

    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    public class DrinkHistoryViewHolder extends RecyclerView.ViewHolder {

        private TextView restaurantNameText , planNameText, dateText;
        private ImageView billStatusIcon;
        public DrinkHistoryViewHolder(View itemView) {
            super(itemView);

            restaurantNameText = itemView.findViewById(R.id.drink_history_restaurant_name);
            planNameText = itemView.findViewById(R.id.tv_plan_name);
            dateText = itemView.findViewById(R.id.drink_history_row_date);
            billStatusIcon =  itemView.findViewById(R.id.iv_bill_status);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is looked up at tap time, so it matches the row's current place
                    // in the list.
                    int pos = getAdapterPosition();
                    openCouponDetails(coupons.get(pos));
                }
            });
        }
    }

    /**
     * Builds the intent from the captured context, with the coupon's Gson JSON under
     * coupon_details_obj and the source tag "drink_history" under coupon_src.
     */
    private void openCouponDetails(CouponDashboardDetails couponDashboardDetails){
        Intent intent = new Intent(context,CouponDetailsActivity.class);
        Gson gson = new Gson();

        String couponDetails = gson.toJson(couponDashboardDetails);

        intent.putExtra("coupon_details_obj",couponDetails);
        intent.putExtra("coupon_src","drink_history");

        ((Activity)context).startActivityForResult(intent,this.requestCode);
    }
}

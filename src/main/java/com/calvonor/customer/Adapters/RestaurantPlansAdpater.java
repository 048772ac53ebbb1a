/*
 * Lists the subscription plans available at one restaurant as cards, each 80% of the screen wide.
 * Binding fills in the plan name, timings, info, price and minimum bill, then marks each weekday
 * on which the plan applies. The restaurant passed in is used only for its minimum bill, which can
 * raise the one shown for a plan. Tapping a card's info area opens a plan screen chosen by the
 * plan's minimum bill and logs a Firebase Analytics event. Tapping the condition image opens the
 * terms link for the plan's group.
 */
package com.calvonor.customer.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvonor.customer.Activity.FreePlanActivity;
import com.calvonor.customer.Activity.SubscriptionPlanDetailActivity;
import com.calvonor.customer.Application.AnalyticsApplication;
import com.calvonor.customer.Models.RestaurantPlan;
import com.calvonor.customer.Models.representations.Restaurant.Restaurant;
import com.calvonor.customer.Models.representations.SubscriptionPlan.SubscriptionPlan;
import com.calvonor.customer.R;
import com.calvonor.customer.utils.Utilities;
import com.google.gson.Gson;

import java.util.List;

public class RestaurantPlansAdpater extends RecyclerView.Adapter<RestaurantPlansAdpater.RestaurantPlanViewHolder> {

    private Context context;

    private List<RestaurantPlan> plans;

    private Restaurant restaurant;

    public RestaurantPlansAdpater(Context ctx, List<RestaurantPlan> _plans, Restaurant rest) {
        context = ctx;
        plans = _plans;
        restaurant = rest;
    }

    @Override
    public RestaurantPlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.restaurant_plan_info_wip, parent, false);

        // Each card takes 80% of the screen width
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        // For example, a screen width of 1080 pixels gives 1080 * 0.8 = 864, truncated to int.
        lp.width = (int)(Utilities.getScreenWidth()*0.8);
        view.setLayoutParams(lp);
        return new RestaurantPlanViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RestaurantPlanViewHolder holder, int position) {

        RestaurantPlan plan = plans.get(position);
        // getSubscriptionPlan must be non-null for each plan, since every field bound here reads
        // from it.
        holder.planNameText.setText(plan.getSubscriptionPlan().getPlanName());
        holder.timingsText.setText(plan.getTimings());
        holder.moreInfoText.setText(plan.getInfo());

        // The Double is unboxed for the comparison, so a null price throws NullPointerException. A
        // price of exactly 0 shows FREE, and any other price is formatted through
        // total_money_text.
        Double planPrice = plan.getSubscriptionPlan().getSubscriptionPrice();
        if(planPrice != 0){
            holder.priceText.setText(context.getResources().getString(R.string.total_money_text, planPrice));
        }else{
            holder.priceText.setText("FREE");
        }

        // The card shows the larger of the restaurant's and the plan's minimum bill. For example,
        // restaurant 500 and plan 300 shows 500, while restaurant 200 and plan 300 shows 300. A
        // null restaurant minimum falls back to the plan's value. The plan's minimum is unboxed in
        // the comparison, so it must be non-null whenever the restaurant's is set.
        Double restMinBill = restaurant.getMinimumBill();
        Double minBill = plan.getSubscriptionPlan().getMinimumBill();
        if(restMinBill!=null && restMinBill > minBill){
            holder.minBillText.setText(context.getString(R.string.total_money_text, restMinBill));

        }else{
            holder.minBillText.setText(context.getString(R.string.total_money_text, minBill));
        }

        bindDayColors(holder, plan);
    }

    /**
     * Sets all seven day badges on every bind: circular_bg_day for days the plan is on and
     * circular_bg_day_notselected otherwise. Both branches are needed because a recycled holder
     * would otherwise keep the previous plan's backgrounds.
     */
    private void bindDayColors(RestaurantPlanViewHolder holder, RestaurantPlan plan) {
        if(plan.getMonday()){
            holder.monText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circular_bg_day));
        }else{
            holder.monText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circular_bg_day_notselected));
        }

        if(plan.getTuesday()){
            holder.tueText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circular_bg_day));
        }else{
            holder.tueText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circular_bg_day_notselected));
        }

        if(plan.getWednesday()){
            holder.wedText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circular_bg_day));
        }else{
            holder.wedText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circular_bg_day_notselected));
        }

        if(plan.getThursday()){
            holder.thuText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circular_bg_day));
        }else{
            holder.thuText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circular_bg_day_notselected));
        }
        if(plan.getFriday()){
            holder.friText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circular_bg_day));
        }else{
            holder.friText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circular_bg_day_notselected));
        }
        if(plan.getSaturday()){
            holder.satText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circular_bg_day));
        }else{
            holder.satText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circular_bg_day_notselected));
        }
        if(plan.getSunday()){
            holder.sunText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circular_bg_day));
        }else{
            holder.sunText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circular_bg_day_notselected));
        }
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    public class RestaurantPlanViewHolder extends RecyclerView.ViewHolder {
        private TextView planNameText, timingsText, minBillText, priceText, moreInfoText, monText, tueText, wedText, thuText, friText, satText, sunText;
        private ImageView conditionImage;
        private LinearLayout planInfoLayout;

        public RestaurantPlanViewHolder(View itemView) {
            super(itemView);
            planNameText = (TextView)itemView.findViewById(R.id.plan_name);
            timingsText = (TextView)itemView.findViewById(R.id.timingsValue);
            minBillText = (TextView)itemView.findViewById(R.id.minBillValue);
            priceText = (TextView)itemView.findViewById(R.id.priceBillValue);
            moreInfoText = (TextView)itemView.findViewById(R.id.moreInfoValue);
            monText = (TextView)itemView.findViewById(R.id.dayMon);
            tueText = (TextView)itemView.findViewById(R.id.dayTue);
            wedText = (TextView)itemView.findViewById(R.id.dayWed);
            thuText = (TextView)itemView.findViewById(R.id.dayThu);
            friText = (TextView)itemView.findViewById(R.id.dayFri);
            satText = (TextView)itemView.findViewById(R.id.daySat);
            sunText = (TextView)itemView.findViewById(R.id.daySun);
            conditionImage = (ImageView) itemView.findViewById(R.id.planConditionIv);
            planInfoLayout = (LinearLayout) itemView.findViewById(R.id.plan_info_layout);
            // getAdapterPosition is read at click time, so the plan matches the row the holder is
            // bound to now, not the one it was created for.
            conditionImage.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    int pos = getAdapterPosition();
                    Utilities.openTermsLink(context, plans.get(pos).getSubscriptionPlan().getPlanGroup() );
                }
            });
            planInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getAdapterPosition();
                    SubscriptionPlan subscriptionPlan = plans.get(pos).getSubscriptionPlan();
                    // A plan with a zero minimum bill opens SubscriptionPlanDetailActivity with
                    // the plan object as an extra. Any other minimum opens FreePlanActivity with
                    // the plan serialized to JSON by Gson, so each screen expects its own extra
                    // key and format.
                    if(subscriptionPlan.getMinimumBill()==0){
                        Intent intent = new Intent(context, SubscriptionPlanDetailActivity.class);
                        intent.putExtra("subPlanObj", subscriptionPlan);
                        context.startActivity(intent);
                    }else{
                        Intent intent = new Intent(context, FreePlanActivity.class);
                        intent.putExtra("free_plan_obj", new Gson().toJson(subscriptionPlan));
                        context.startActivity(intent);
                    }
                    // Logged after the activity starts, with the plan's internal ID in the event
                    // name and no parameters. AnalyticsApplication.mFirebaseAnalytics must already
                    // be set.
                    AnalyticsApplication.mFirebaseAnalytics.logEvent("REST_PLANS_"+subscriptionPlan.getInternalID(), null);
                }
            });
        }
    }
}

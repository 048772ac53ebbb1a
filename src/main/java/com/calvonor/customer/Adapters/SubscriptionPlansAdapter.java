/*
 * Shows each subscription plan as a list row and opens that plan's screen when the row is tapped.
 * The plan list is held by reference and read at bind time, at count time and again at click time.
 * The row's context is captured when rows are created and reused later for resources and for
 * starting activities. A plan priced at zero shows as free and hides its side labels. Taps log an
 * analytics event and then choose the target screen from the plan's minimum bill.
 */
package com.calvonor.customer.Adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvonor.customer.Activity.FreePlanActivity;
import com.calvonor.customer.Activity.SubscriptionPlanDetailActivity;
import com.calvonor.customer.Application.AnalyticsApplication;
import com.calvonor.customer.Models.representations.SubscriptionPlan.SubscriptionPlan;
import com.calvonor.customer.R;
import com.google.gson.Gson;

import java.util.List;

public class SubscriptionPlansAdapter extends RecyclerView.Adapter<SubscriptionPlansAdapter.SubPlanViewHolder> {

    private List<SubscriptionPlan> plans;

    private SubscriptionPlan paidPlan;

    /**
     * Set in onCreateViewHolder, which RecyclerView always runs before binding a row, so binding
     * and clicks can rely on it.
     */
    private Context activityContext;

    public SubscriptionPlansAdapter(List<SubscriptionPlan> subscriptionPlanList) {
        plans = subscriptionPlanList;
    }

    @Override
    public SubPlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        activityContext = parent.getContext();

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.subcription_plan_row_item, parent, false);
        return new SubPlanViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SubPlanViewHolder holder, int position) {
        SubscriptionPlan plan = plans.get(position);
        // Any plan with a non-zero price is remembered here; the last such plan bound wins.
        if (plan.getSubscriptionPrice() != 0.0) {
            paidPlan = plan;
        }
        if (plan.getSubscriptionPrice() != 0.0) {
            // The price string is built as the rupee_symbol resource, a space and String.valueOf
            // of the double, so a price of 499 shows as "<symbol> 499.0".
            holder.price.setText(activityContext.getResources().getString(R.string.rupee_symbol)+" "+String.valueOf(plan.getSubscriptionPrice()));
            holder.rightText.setText("/" + plan.getPlanCycle());
            holder.rightText.setVisibility(View.VISIBLE);
            holder.leftText.setVisibility(View.VISIBLE);
        }else{
            holder.price.setText("FREE");
            // INVISIBLE rather than GONE keeps the labels' space, so free and paid rows keep the
            // same layout.
            holder.rightText.setVisibility(View.INVISIBLE);
            holder.leftText.setVisibility(View.INVISIBLE);
        }

        // A null description leaves the text view unchanged, so a recycled row keeps the
        // description it showed before.
        if(plan.getPlanInformation() != null){
            holder.mPlanDescText.setText(plan.getPlanInformation());
        }


    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    public class SubPlanViewHolder extends RecyclerView.ViewHolder {
        public TextView price;

        public TextView mPlanDescText;
        public TextView rightText;
        public TextView leftText;

        public SubPlanViewHolder(View v) {
            super(v);
            price = (TextView) v.findViewById(R.id.sub_price);
            mPlanDescText = (TextView) v.findViewById(R.id.plan_desc_text);

            rightText = (TextView) v.findViewById(R.id.right_text);
            leftText = (TextView) v.findViewById(R.id.left_text);


            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so the plan opened is the one bound to
                    // the row now, not the one it was created for.
                    int pos = getAdapterPosition();
                    openPlanDetail(plans.get(pos));
                }
            });
        }
    }

    private void openPlanDetail(SubscriptionPlan plan) {

        Bundle bundle = new Bundle();
        // The event name carries the plan's internal ID and an empty bundle, so each plan is
        // counted under its own event.
        AnalyticsApplication.mFirebaseAnalytics.logEvent("PLANS_VIEW_"+plan.getInternalID(), bundle);


        // A zero minimum bill opens the detail screen with the plan object itself as the extra,
        // which needs the plan to be Serializable or Parcelable; any other value sends the plan as
        // a JSON string under "free_plan_obj".
        if(plan.getMinimumBill() == 0){

            Intent in = new Intent(activityContext, SubscriptionPlanDetailActivity.class);
            in.putExtra("subPlanObj", plan);
            activityContext.startActivity(in);

        }else{

            Intent in = new Intent(activityContext, FreePlanActivity.class);
            String subscriptionPlanJson = new Gson().toJson(plan);
            in.putExtra("free_plan_obj",subscriptionPlanJson);
            activityContext.startActivity(in);

        }


    }
}

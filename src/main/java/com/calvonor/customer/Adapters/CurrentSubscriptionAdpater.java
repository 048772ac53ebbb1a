/*
 * Shows one row per customer subscription, filling each row from a CustomerSubscriptionDetail
 * according to its plan group. onCreateViewHolder inflates current_plan_info, and the view holder
 * looks up its views and wires two click handlers once. onBindViewHolder then rewrites the labels,
 * counts, visibility and renew button for the bound position. Because rows are recycled, both
 * plan-group branches set the labels, counts, divider and info layout themselves. The renew button
 * opens SubscriptionPlansActivity with the constructor's context, and the condition icon opens the
 * terms link for the row's plan group.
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

import com.calvonor.customer.Activity.SubscriptionPlansActivity;
import com.calvonor.customer.Models.representations.CustomerSubscriptionDetail;
import com.calvonor.customer.R;
import com.calvonor.customer.utils.Utilities;

import java.util.List;

public class CurrentSubscriptionAdpater extends RecyclerView.Adapter<CurrentSubscriptionAdpater.CurrentSubscriptionViewHolder> {
    /**
     * Held by reference, not copied; getItemCount and the icon handler read it, so the caller must
     * call a notify method after changing it before the rows reflect the change.
     */
    private List<CustomerSubscriptionDetail> subscriptions;
    /**
     * Used for the string and drawable lookups and as the context that startActivity is called on,
     * with no extra intent flags.
     */
    private Context context;
    /**
     * Adapter position of the last tapped condition icon, or -1 until a tap; only the icon handler
     * writes it, and it reads the value straight back.
     */
    private int selectedPosition = -1;

    public CurrentSubscriptionAdpater(Context context,List<CustomerSubscriptionDetail> customerSubscriptionDetailList){
        this.context = context;
        this.subscriptions = customerSubscriptionDetailList;
    }

    @Override
    public CurrentSubscriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.current_plan_info, parent, false);
        return new CurrentSubscriptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CurrentSubscriptionViewHolder holder, int position) {
        CustomerSubscriptionDetail details = subscriptions.get(position);

        holder.planNameText.setText(details.getPlanName());
        holder.offerText.setText(details.getPlanInfo());

        // The plan group picks the row shape: "unlimited" shows consumed and remaining counts,
        // cost, cycle and expiry, while any other group shows a fixed one drink per day and the
        // minimum bill, with the divider and plan info hidden. equals is called on getPlanGroup(),
        // so the group must be non-null.
        if(details.getPlanGroup().equals("unlimited")){
            // The labels, divider and plan info a recycled row of another group changed are
            // restored.
            holder.consumedLabel.setText("DRINKS CONSUMED");
            holder.remainingLabel.setText("DRINKS REMAINING");
            holder.divider.setVisibility(View.VISIBLE);
            holder.planInfoLayout.setVisibility(View.VISIBLE);
            // toString is called on both counts, so an unlimited plan needs non-null consumed and
            // remaining values.
            holder.consumedCountText.setText(details.getDrinksConsumed().toString());
            holder.remainingCountText.setText(details.getDrinksRemaining().toString());
            holder.costValueText.setText(String.valueOf(details.getOrderAmount()));
            // The expiry date passes through Utilities.removeLast with a count of 8 before it is
            // displayed.
            String endDate  = Utilities.removeLast(details.getExpiryDate(),8);
            // The cycle is shown after a slash, so a cycle of "month" reads "/month".
            holder.perMonthLabel.setText("/"+details.getPlanCycle());
            holder.expiryDateText.setText(endDate);
        }else{
            holder.consumedLabel.setText("DRINKS PER DAY");
            holder.consumedCountText.setText("1");
            holder.remainingLabel.setText("MINIMUM BILL");
            holder.divider.setVisibility(View.GONE);
            holder.planInfoLayout.setVisibility(View.GONE);
            // The minimum bill goes into the total_money_text string resource as its format
            // argument.
            holder.remainingCountText.setText(context.getString(R.string.total_money_text,details.getMinimumBill()));
        }

        // This check is separate from the one above: only "minimum_bill" hides the renew button,
        // and every other group, "unlimited" included, shows it. isRenewEnabled then picks both
        // the border drawable and whether taps are accepted. Visibility is set on both paths, so a
        // recycled row does not keep the button state of its previous plan.
        if(!details.getPlanGroup().equals("minimum_bill")) {
            holder.renewButton.setVisibility(View.VISIBLE);
            if (details.isRenewEnabled()) {
                holder.renewButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.renew_background_border));
                holder.renewButton.setEnabled(Boolean.TRUE);
            } else {
                holder.renewButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.subscribed_background_border));
                holder.renewButton.setEnabled(Boolean.FALSE);
            }
        }else{
            holder.renewButton.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return subscriptions.size();
    }

    /**
     * Non-static inner class, so its click handlers can reach the adapter's context, list and
     * selectedPosition.
     */
    public class CurrentSubscriptionViewHolder extends RecyclerView.ViewHolder {

        private TextView planNameText,offerText,consumedCountText,remainingCountText,costValueText,expiryDateText,remainingLabel,consumedLabel,perMonthLabel;
        private TextView renewButton;
        private LinearLayout planInfoLayout;
        private ImageView conditionIcon;
        private View divider;

        public CurrentSubscriptionViewHolder(View itemView) {
            super(itemView);

            planNameText = itemView.findViewById(R.id.plan_name);
            offerText = itemView.findViewById(R.id.subscription_offer_txtView);
            consumedCountText = itemView.findViewById(R.id.drink_count_consumed);
            remainingCountText = itemView.findViewById(R.id.drink_count_remaining);
            costValueText = itemView.findViewById(R.id.plan_cost_value);
            expiryDateText = itemView.findViewById(R.id.expiryDateText);
            remainingLabel = itemView.findViewById(R.id.drinks_remaining_label);
            consumedLabel = itemView.findViewById(R.id.drinks_consumed_label);
            divider = itemView.findViewById(R.id.divider);
            renewButton = itemView.findViewById(R.id.renew_plan_btn);
            planInfoLayout = itemView.findViewById(R.id.plan_info_layout);
            conditionIcon = itemView.findViewById(R.id.planConditionIv);
            perMonthLabel = itemView.findViewById(R.id.per_month_label);

            // Set once per holder rather than per bind, because the action does not depend on the
            // row; every row's button opens the same plans screen.
            renewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context,SubscriptionPlansActivity.class);
                    context.startActivity(intent);
                }
            });

            conditionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time rather than captured at bind time, so it
                    // matches the row's current place in the list.
                    selectedPosition = getAdapterPosition();
                    CustomerSubscriptionDetail details = subscriptions.get(selectedPosition);
                    Utilities.openTermsLink(context,details.getPlanGroup());
                }
            });
        }
    }
}

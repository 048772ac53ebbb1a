/*
 * Lists past subscriptions, each row showing a bold price followed by "/month" and an
 * order-to-expiry date range. context and rupeeSymbol are filled in onCreateViewHolder from the
 * parent, so they are ready before any bind. Both dates are shortened by this class's own
 * removeLast.
 */
package com.calvonor.customer.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvonor.customer.Models.representations.CustomerSubscriptionDetail;
import com.calvonor.customer.R;

import java.util.List;

public class PastSubscriptionPlanAdapter extends RecyclerView.Adapter<PastSubscriptionPlanAdapter.PastSubscriptionViewHolder> {
    private List<CustomerSubscriptionDetail> subscriptions;
    private Context context;
    private String rupeeSymbol;
    /**
     * Field reused across binds; each bind builds a fresh span before setting it on the row.
     */
    private SpannableString priceSpan;

    public PastSubscriptionPlanAdapter(List<CustomerSubscriptionDetail> subscriptionDetails){
        this.subscriptions  = subscriptionDetails;
    }

    @Override
    public PastSubscriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context  = parent.getContext();
        rupeeSymbol = context.getResources().getString(R.string.rupee_symbol);
        View view = LayoutInflater.
                from(parent.getContext()).inflate(R.layout.past_plan_recycler_row_item,parent,false);
        return new PastSubscriptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PastSubscriptionViewHolder holder, int position) {
        CustomerSubscriptionDetail subscriptionDetail = subscriptions.get(position);

        priceSpan = new SpannableString(rupeeSymbol + String.valueOf(subscriptionDetail.getOrderAmount()));
        // The bold span covers only the symbol and the amount; the "/month" appended next keeps
        // the view's normal style.
        priceSpan.setSpan(new StyleSpan(Typeface.BOLD),0,priceSpan.length(),0);

        holder.costText.setText(priceSpan);

        holder.costText.append("/month");

        // Each date loses its last 8 characters, so a date string shorter than 8 characters makes
        // removeLast throw.
        holder.dateText.setText(removeLast(subscriptionDetail.getOrderDate(),8)
                +" to "+removeLast(subscriptionDetail.getExpiryDate(),8));
    }

    @Override
    public int getItemCount() {
        return subscriptions.size();
    }

    public class PastSubscriptionViewHolder extends RecyclerView.ViewHolder{

        private TextView costText , dateText;
        public PastSubscriptionViewHolder(View itemView) {
            super(itemView);

            costText = itemView.findViewById(R.id.past_plan_cost_txt);
            dateText = itemView.findViewById(R.id.past_plan_date_txt);
        }
    }

    /**
     * Returns text without its last numberOfChars characters: ("abcdefghij", 8) gives "ab", and a
     * count equal to the length gives "". A count larger than the length throws
     * StringIndexOutOfBoundsException. The length check runs before the empty test, so an empty
     * input comes back unchanged only for a count of 0 or less.
     */
    public String removeLast(String text, int numberOfChars) throws StringIndexOutOfBoundsException {
        if (numberOfChars > text.length()) {
            throw new StringIndexOutOfBoundsException("Number of character to remove from end is greater than the length of the string");
        }
        return (text == null || text.isEmpty())? text : (text.substring(0, text.length()-numberOfChars));
    }
}

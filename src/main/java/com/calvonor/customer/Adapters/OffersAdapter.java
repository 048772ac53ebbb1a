/*
 * RecyclerView adapter that shows one offer_row per string in the list it is given, putting the
 * string into the row's offer_text view.
 */
package com.calvonor.customer.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvonor.customer.R;

import java.util.List;

/**
 * Lists offer descriptions, one row each.
 */
public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OfferViewHolder> {
    /**
     * The list is kept by reference, not copied. Changes made to it elsewhere show only after the
     * adapter is notified.
     */
    private List<String> offers;

    public OffersAdapter(List<String> offerDescriptions) {
        this.offers = offerDescriptions;
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. parent is still passed
        // so the row's layout params come from it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_row, parent, false);
        return new OfferViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OfferViewHolder holder, int position) {
        holder.offerText.setText(offers.get(position));
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    public class OfferViewHolder extends RecyclerView.ViewHolder {

        private TextView offerText;

        public OfferViewHolder(View itemView) {
            super(itemView);
            // The TextView is looked up once per holder and reused every time the row is rebound.
            offerText = (TextView) itemView.findViewById(R.id.offer_text);
        }
    }
}

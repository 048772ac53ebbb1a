/*
 * Lists available discounts as a single-choice list: a row's radio button is checked only when its
 * position equals selectedPosition. A tap stores the tapped position, passes that Discount to the
 * context, which the constructor casts to OnDiscountClick, and rebinds every row so the previous
 * choice unchecks. removeDiscount resets the choice to none and rebinds every row in the same way.
 */
package com.calvonor.customer.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvonor.customer.Models.Discount;
import com.calvonor.customer.R;

import java.util.ArrayList;
import java.util.List;

public class DiscountsAdapter extends RecyclerView.Adapter<DiscountsAdapter.DiscountViewHolder> {

    private List<Discount> discounts = new ArrayList<>();
    /**
     * Index of the chosen discount, or -1 for none; onBindViewHolder compares each position
     * against it.
     */
    private int selectedPosition =-1;
    private OnDiscountClick listener;
    private Context context;

    public DiscountsAdapter(List<Discount> discounts,Context context){
        this.discounts = discounts;
        this.context = context;
        // The context must implement OnDiscountClick, or this cast throws ClassCastException when
        // the adapter is built.
        this.listener = (OnDiscountClick) context;
    }

    @Override
    public DiscountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.available_discounts_layout,parent,false);
        return new DiscountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DiscountViewHolder holder, int position) {
        Discount discount = discounts.get(position);
        holder.radioButton.setChecked(selectedPosition == position);
        holder.infoText.setText(discount.getDiscountInfo());
        holder.codeText.setText(discount.getDiscountCode());
    }

    @Override
    public int getItemCount() {
        return discounts.size();
    }

    public void removeDiscount(){
        selectedPosition = -1;
        // Rebinding positions 0 through size makes every row recompute its checked state against
        // -1, which clears any checked button.
        notifyItemRangeChanged(0,discounts.size());
    }

    class DiscountViewHolder extends RecyclerView.ViewHolder{

        RadioButton radioButton;
        TextView codeText,infoText;

        private DiscountViewHolder(View itemView) {
            super(itemView);

            radioButton = itemView.findViewById(R.id.discount_radio_btn);
            codeText = itemView.findViewById(R.id.discount_code);
            infoText = itemView.findViewById(R.id.discount_desc);

            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPosition = getAdapterPosition();
                    listener.discountClick(discounts.get(getAdapterPosition()));
                    // The whole range is rebound, not just two rows, because the previously
                    // checked position is not kept anywhere once selectedPosition is overwritten.
                    notifyItemRangeChanged(0,discounts.size());
                }
            });
        }
    }

    public interface OnDiscountClick{
        void discountClick(Discount discount);
    }
}

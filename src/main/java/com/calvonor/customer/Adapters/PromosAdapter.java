/*
 * Shows a list of subscription plans as promo images in a RecyclerView, one row per plan. Each
 * row's image height comes from Utilities.getImageHeight with the density passed in, and it is
 * applied both to the view's layout params when a holder is built and to the Glide request when
 * the row is bound. Tapping a row posts an Events.promoOnClick carrying that row's plan on the
 * GlobalEvent singleton.
 */
package com.calvonor.customer.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvonor.customer.Models.representations.SubscriptionPlan.SubscriptionPlan;
import com.calvonor.customer.Presenter.Events;
import com.calvonor.customer.Presenter.GlobalEvent;
import com.calvonor.customer.R;
import com.calvonor.customer.utils.Utilities;

import java.util.List;

public class PromosAdapter extends
        RecyclerView.Adapter<PromosAdapter.PromoViewHolder> {

    private List<SubscriptionPlan> plans;
    private int density;
    private Context context;
    private PromoClickListener clickListener;
    /**
     * Set during binding to the plan of the most recently bound row whose price is non-zero, so
     * its value follows the order in which the RecyclerView binds rows, not list order.
     */
    private SubscriptionPlan selectedPlan;

    public interface PromoClickListener{
        void onPromoClick(SubscriptionPlan selectedPlan, SubscriptionPlan allNetworkPlan);
    }


    class PromoViewHolder extends RecyclerView.ViewHolder {
        ImageView promoImage;
        View rootView;

        public PromoViewHolder(View v) {
            super(v);
            rootView = v;
            promoImage = (ImageView) v.findViewById(R.id.promo_image);
            // Runs once per holder, so a recycled holder keeps the height set here.
            setImageDimensions();
        }

        private void setImageDimensions(){
            promoImage.getLayoutParams().height = Utilities.getImageHeight(density);
        }
    }

    public PromosAdapter(List<SubscriptionPlan> planList, int density, Context ctx) {
        this.plans = planList;
        this.density =density;
        this.context = ctx;
        // The context must implement PromoClickListener, or this cast throws ClassCastException.
        clickListener = (PromoClickListener) context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public PromosAdapter.PromoViewHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {

        LayoutInflater layoutInflater =
                (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = layoutInflater.inflate(R.layout.promos_holder, parent, false);
        return new PromosAdapter.PromoViewHolder(itemView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(PromosAdapter.PromoViewHolder holder, int position) {
        final SubscriptionPlan plan = plans.get(position);
        if(plan.getSubscriptionPrice()!=0){
            selectedPlan = plan;
        }
        // The listener is replaced on every bind, so a recycled holder posts the plan it currently
        // shows rather than an earlier one.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Events.promoOnClick promoOnClick = new Events.promoOnClick(plan);
                GlobalEvent.getInstance().post(promoOnClick);
            }
        });
        // The image name is the plan's internal ID plus a _slider.png suffix.
        // DiskCacheStrategy.NONE keeps Glide from writing it to disk, and the override height
        // matches the height set on the view's layout params.
        Glide.with(context).load("https://s3.ap-south-1.amazonaws.com/example-bucket/AppResources/"+plan.getInternalID()+"_slider.png")
                .diskCacheStrategy(DiskCacheStrategy.NONE).override(Integer.MIN_VALUE, Utilities.getImageHeight(density))
                .into(holder.promoImage);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return plans.size();
    }
}

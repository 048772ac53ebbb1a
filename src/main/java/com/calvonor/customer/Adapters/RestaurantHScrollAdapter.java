/*
 * Shows a horizontal strip of restaurant cards with a fixed count of six cells, and the last cell
 * is a view-more link. Cells 0 to 4 show the first five entries of the restaurants list. The
 * view-more cell opens the RestaurantList screen with the other list given to the constructor and
 * the category. Tapping a card opens RestaurantDetailActivity for that restaurant. For example,
 * with three restaurants, cells 0 to 2 are filled, cells 3 and 4 stay unbound and cell 5 is view
 * more; with ten restaurants, only the first five are shown.
 */
package com.calvonor.customer.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvonor.customer.Activity.RestaurantDetailActivity;
import com.calvonor.customer.Activity.RestaurantList;
import com.calvonor.customer.Models.representations.Drink.Drink;
import com.calvonor.customer.Models.representations.Restaurant.Restaurant;
import com.calvonor.customer.R;

import java.io.Serializable;
import java.util.List;

public class RestaurantHScrollAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private int category;
    /**
     * restaurants feeds the cards, while originalRestaurants is only passed on by the view-more
     * cell, so the two lists may differ.
     */
    private List<Restaurant> restaurants, originalRestaurants;
    /**
     * Fixed cell count returned by getItemCount regardless of list size; one cell goes to view
     * more, which leaves room for five restaurants.
     */
    private final int maxItems = 6;

    public RestaurantHScrollAdapter(List<Restaurant> _originalRestaurants, List<Restaurant> restaurantList, Context _context, int cat) {
        this.originalRestaurants = _originalRestaurants;
        this.context = _context;
        this.restaurants = restaurantList;
        this.category = cat;
    }

    // The last cell is the "view more" item
    @Override
    public int getItemViewType(int position) {
        // With six cells this picks position 5; if maxItems changes, the view-more cell moves with
        // it.
        if(position == (getItemCount()-1)){
            return 2;
        }else{
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than 1 or 2, which getItemViewType never returns.
        RecyclerView.ViewHolder viewHolder = null;

        View view = null;
        switch (viewType) {
            case 2:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_more, parent, false);
                viewHolder = new ViewMoreViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.restaurant_item_home, parent, false);

                viewHolder = new RestaurantHScrollViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The type is recomputed from the position rather than read from the holder, and the two
        // agree because getItemViewType depends only on the position.
        switch (getItemViewType(position)) {
            case 2:
                break;
            case 1:
                // Guards positions 0 to 4 when the list holds fewer than five restaurants, since
                // getItemCount does not follow the list size.
                if(position<restaurants.size()) {
                    Restaurant rest = restaurants.get(position);
                    ((RestaurantHScrollViewHolder) holder).nameText.setText(rest.getName());
                    ((RestaurantHScrollViewHolder) holder).addressText.setText(rest.getAddressDetail().getLocality());
                    ((RestaurantHScrollViewHolder) holder).ratingText.setText(String.valueOf(rest.getZomatoRating()));
                    setDrinksCount(((RestaurantHScrollViewHolder) holder).drinksCountText, rest.getDrinks());

                    // A distance of 0 is taken as unknown, and the distance row is hidden.
                    if (rest.getDistance() != 0) {
                        ((RestaurantHScrollViewHolder) holder).distanceLayout.setVisibility(View.VISIBLE);
                        ((RestaurantHScrollViewHolder) holder).distanceText.setText(String.format(context.getString(R.string.distance_string), metersToKm(rest.getDistance())));
                    } else {
                        ((RestaurantHScrollViewHolder) holder).distanceLayout.setVisibility(View.GONE);
                    }

                    // getStatus must be non-null here. An onboarding restaurant shows Coming Soon
                    // in red in place of its timings, and every other status shows the timings in
                    // the grey text colour. Both branches set the colour so a recycled card does
                    // not keep the red.
                    if(rest.getStatus().equalsIgnoreCase("onboarding")){
                        ((RestaurantHScrollViewHolder) holder).timingsText.setText("Coming Soon");
                        ((RestaurantHScrollViewHolder) holder).timingsText.setTextColor(Color.parseColor("#FF0000"));
                    }else{
                        ((RestaurantHScrollViewHolder) holder).timingsText.setText(rest.getRestaurantTimings());
                        ((RestaurantHScrollViewHolder) holder).timingsText.setTextColor(context.getResources().getColor(R.color.text_grey));
                    }
                    // Glide caches the source image on disk and shows restaurant_loading until the
                    // image arrives.
                    Glide.with(context).load(rest.getImageUrl())
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE).fitCenter().placeholder(R.drawable.restaurant_loading).into(((RestaurantHScrollViewHolder) holder).thumbnailImage);

                    ((RestaurantHScrollViewHolder) holder).kfImage.setVisibility(View.VISIBLE);
                }

                break;
        }
    }

    /**
     * Counts only drinks whose isAvailable is true; for example, four drinks with three available
     * shows 3. drinks must be non-null, or the loop throws.
     */
    private void setDrinksCount(TextView drinksCountText, List<Drink> drinks) {
        int drinksCounter = 0;
        for(Drink drink: drinks){
            if(drink.isAvailable()){
                drinksCounter = drinksCounter + 1;
            }
        }

        drinksCountText.setText(String.valueOf(drinksCounter));
    }

    @Override
    public int getItemCount() {
        return maxItems;
    }

    private class RestaurantHScrollViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnailImage, kfImage;
        private TextView nameText,addressText, ratingText, timingsText, distanceText, drinksCountText;
        private RelativeLayout distanceLayout;

        RestaurantHScrollViewHolder(View view) {
            super(view);
            thumbnailImage = (ImageView) view.findViewById(R.id.restaurant_image_thumbnail);
            nameText = (TextView) view.findViewById(R.id.row_restaurant_name);
            addressText = (TextView) view.findViewById(R.id.restaurant_row_short_address);
            ratingText = (TextView) view.findViewById(R.id.restaurant_row_rating);
            timingsText = (TextView) view.findViewById(R.id.restaurant_row_timings);
            distanceText = (TextView) view.findViewById(R.id.restaurant_distance);
            drinksCountText = (TextView) view.findViewById(R.id.drinks_count);
            kfImage = (ImageView) view.findViewById(R.id.ivKf);
            distanceLayout = (RelativeLayout) view.findViewById(R.id.layout_distance);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getAdapterPosition();
                    // Cells past the end of the list are left unbound
                    if (pos >= 0 && pos < restaurants.size()) {
                        openRestaurant(restaurants.get(pos));
                    }
                }
            });
        }
    }

    private void openRestaurant(Restaurant restaurant){
        Intent i = new Intent(context, RestaurantDetailActivity.class);
        // The cast requires Restaurant to implement Parcelable, or it throws ClassCastException.
        i.putExtra("restObj", (android.os.Parcelable) restaurant);
        context.startActivity(i);
    }

    private class ViewMoreViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout moreLayout;

        ViewMoreViewHolder(View itemView) {
            super(itemView);
            moreLayout = (LinearLayout)itemView.findViewById(R.id.llMore);
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent resListAct = new Intent(context, RestaurantList.class);
                    // Sends the whole originalRestaurants list rather than the five cards shown.
                    // The cast requires the list implementation to be Serializable.
                    resListAct.putExtra("restaurant_list", (Serializable) originalRestaurants);
                    resListAct.putExtra("restaurant_ctgy", category);
                    context.startActivity(resListAct);

                }
            });
        }
    }

    /**
     * Divides by 1000, so 1500 meters becomes 1.5, which the distance_string format then renders.
     */
    private double metersToKm(double distance) {
        return (distance/1000);
    }
}

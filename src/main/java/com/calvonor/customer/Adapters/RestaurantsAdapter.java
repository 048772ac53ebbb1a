/*
 * Shows every restaurant in the list as a full row with name, locality, rating, timings, count of
 * available drinks, distance and image, and opens RestaurantDetailActivity for a tapped row.
 * getItemCount follows the list size, so every bound position has a restaurant and binding needs
 * no bounds check.
 */
package com.calvonor.customer.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvonor.customer.Activity.RestaurantDetailActivity;
import com.calvonor.customer.Models.representations.Drink.Drink;
import com.calvonor.customer.Models.representations.Restaurant.Restaurant;
import com.calvonor.customer.R;

import java.util.ArrayList;
import java.util.List;

public class RestaurantsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Restaurant> restaurants;
    private Context context;
    private ArrayList<String> labels;

    public RestaurantsAdapter(List<Restaurant> restaurantList, Context _context) {
        this.context = _context;
        this.restaurants = restaurantList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.resturants_row_item, parent, false);
        return new RestaurantRowViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each row view is set in both branches of every condition below, because holders are
        // recycled and would otherwise keep the previous restaurant's state.
        Restaurant rest = restaurants.get(position);
        ((RestaurantRowViewHolder)holder).nameText.setText(rest.getName());
        ((RestaurantRowViewHolder)holder).addressText.setText(rest.getAddressDetail().getLocality());
        ((RestaurantRowViewHolder)holder).ratingText.setText(String.valueOf(rest.getZomatoRating()));
        ((RestaurantRowViewHolder)holder).timingsText.setText(rest.getRestaurantTimings());
        setDrinksCount(((RestaurantRowViewHolder)holder).drinksCountText, rest.getDrinks());

        // A distance of 0 is taken as unknown, and the distance row is hidden.
        if (rest.getDistance() != 0) {
            ((RestaurantRowViewHolder)holder).distanceLayout.setVisibility(View.VISIBLE);
            ((RestaurantRowViewHolder)holder).distanceText.setText(String.format(context.getString(R.string.distance_string), metersToKm(rest.getDistance())));
        } else {
            ((RestaurantRowViewHolder)holder).distanceLayout.setVisibility(View.GONE);
        }

        // Restaurants with specific plans show the ivTypeUnlimited icon, and the others hide it so
        // it takes no space.
        if(rest.getSpecificPlans()){
            ((RestaurantRowViewHolder) holder).unlimitedImage.setVisibility(View.VISIBLE);
        }else{
            ((RestaurantRowViewHolder) holder).unlimitedImage.setVisibility(View.GONE);
        }

        // getStatus must be non-null. An onboarding restaurant shows Coming Soon in red and hides
        // its timings, and any other status shows Open Today with the timings visible.
        if(rest.getStatus().equalsIgnoreCase("onboarding")){
            ((RestaurantRowViewHolder) holder).openText.setText("Coming Soon");
            ((RestaurantRowViewHolder) holder).openText.setTextColor(Color.parseColor("#FF0000"));
            ((RestaurantRowViewHolder) holder).timingsText.setVisibility(View.GONE);
        }else{
            ((RestaurantRowViewHolder) holder).openText.setText("Open Today");
            ((RestaurantRowViewHolder) holder).openText.setTextColor(Color.parseColor("#80000000"));
            ((RestaurantRowViewHolder) holder).openText.setTypeface(null, Typeface.NORMAL);
            ((RestaurantRowViewHolder) holder).timingsText.setVisibility(View.VISIBLE);
        }
        // Glide caches the source image on disk, fits it to the thumbnail and shows
        // restaurant_loading while it loads.
        Glide.with(context).load(rest.getImageUrl())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).fitCenter().placeholder(R.drawable.restaurant_loading).into(((RestaurantRowViewHolder)holder).thumbnailImage);

        ((RestaurantRowViewHolder) holder).kfImage.setVisibility(View.VISIBLE);
    }

    /**
     * Counts drinks whose isAvailable is true; for example, five drinks with two available shows
     * 2. An empty list shows 0, and a null list throws.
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
        return restaurants.size();
    }

    private class RestaurantRowViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnailImage, kfImage, unlimitedImage;
        private RelativeLayout distanceLayout;
        private TextView nameText,addressText, ratingText, timingsText, distanceText, drinksCountText, openText;

        RestaurantRowViewHolder(View view) {
            super(view);
            thumbnailImage = (ImageView) view.findViewById(R.id.restaurant_image_thumbnail);
            distanceLayout = (RelativeLayout) view.findViewById(R.id.layout_distance);
            nameText = (TextView) view.findViewById(R.id.row_restaurant_name);
            addressText = (TextView) view.findViewById(R.id.restaurant_row_short_address);
            ratingText = (TextView) view.findViewById(R.id.restaurant_row_rating);
            unlimitedImage = (ImageView)view.findViewById(R.id.ivTypeUnlimited);
            timingsText = (TextView) view.findViewById(R.id.restaurant_row_timings);
            distanceText = (TextView) view.findViewById(R.id.restaurant_distance);
            drinksCountText = (TextView) view.findViewById(R.id.drinks_count);
            openText = (TextView) view.findViewById(R.id.open_text);
            kfImage = (ImageView) view.findViewById(R.id.ivKf);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at click time, so a recycled row opens the
                    // restaurant it shows now.
                    openRestaurant(restaurants.get(getAdapterPosition()));
                }
            });
        }
    }

    private void openRestaurant(Restaurant restaurant){
        Intent i = new Intent(context, RestaurantDetailActivity.class);
        // Restaurant must implement Parcelable for this cast to succeed.
        i.putExtra("restObj", (android.os.Parcelable) restaurant);
        context.startActivity(i);
    }

    /**
     * Turns meters into kilometres for the distance_string format; for example, 2300 becomes 2.3.
     */
    private double metersToKm(double distance) {
        return (distance/1000);
    }
}

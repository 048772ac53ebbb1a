/*
 * Feeds place predictions from the Google Places GeoDataApi into a RecyclerView as the user types.
 * getFilter returns a Filter whose background performFiltering calls fetchPredictions, which
 * blocks on the GoogleApiClient for up to 60 seconds and copies each prediction into a
 * PlaceAutocomplete. Its publishResults then swaps in the new predictions list and refreshes the
 * rows on the UI thread. The bounds and AutocompleteFilter narrow each query, and setBounds
 * changes the bounds for later queries. A tap on a row hands the whole list and the row's position
 * to the context, which must implement PlaceAutocompleteListener.
 */
package com.calvonor.customer.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvonor.customer.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class PlaceAutocompleteAdapter extends RecyclerView.Adapter<PlaceAutocompleteAdapter.PlaceViewHolder> implements Filterable{

    /**
     * The current rows; null before the first result and after a filtering pass that found
     * nothing, and getItemCount reports null as zero rows.
     */
    private ArrayList<PlaceAutocomplete> predictions;
    private GoogleApiClient apiClient;
    private LatLngBounds bounds;
    private AutocompleteFilter filter;
    private static final CharacterStyle boldStyle = new StyleSpan(Typeface.BOLD);
    private Context context;
    PlaceAutocompleteListener listener;

    public PlaceAutocompleteAdapter(Context context, GoogleApiClient apiClient,LatLngBounds bounds, AutocompleteFilter filter){
        this.apiClient = apiClient;
        this.context = context;
        this.bounds = bounds;
        this.filter = filter;
        // The cast runs at construction, so a context that does not implement
        // PlaceAutocompleteListener fails here with ClassCastException.
        this.listener = (PlaceAutocompleteListener) this.context;
    }

    /**
     * Affects only queries started after this call; results already shown stay as they are.
     */
    public void setBounds(LatLngBounds bounds){
        this.bounds = bounds;
    }

    /**
     * Empties the list in place and refreshes only when there are rows, so a null or empty list
     * leaves the adapter untouched.
     */
    public void clearList(){
        if(predictions!=null && predictions.size()>0){
            predictions.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                ArrayList<PlaceAutocomplete> placeAutocompletes = new ArrayList<>();

                // Skip the autocomplete query if no constraints are given.
                if (constraint != null) {
                    // Query the autocomplete API for the (constraint) search string. The list the
                    // rows read is only replaced in publishResults, on the UI thread.
                    ArrayList<PlaceAutocomplete> found = fetchPredictions(constraint);
                    if (found != null) {
                        // The API successfully returned results.
                        results.values = found;
                        results.count = found.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Every result replaces the rows; an empty or failed query leaves none.
                predictions = results != null ? (ArrayList<PlaceAutocomplete>) results.values : null;
                notifyDataSetChanged();

            }
        };
    }

    /**
     * Runs on the Filter's worker thread, because await blocks. It returns null when the client is
     * not connected or the status is not a success, and otherwise a list in the buffer's order.
     * The buffer is released on both the error path and the success path, after its data has been
     * copied out.
     */
    private ArrayList<PlaceAutocomplete> fetchPredictions(CharSequence constraint){

        ArrayList<PlaceAutocomplete> resultList;

        if(apiClient.isConnected()){
            Log.i("aa","Starting autocomplete query for: "+constraint);
            PendingResult<AutocompletePredictionBuffer> results =
                    Places.GeoDataApi.getAutocompletePredictions(apiClient,constraint.toString(),bounds,filter);

            // Blocks for up to 60 seconds on the background filtering thread, which keeps the UI
            // thread free.
            AutocompletePredictionBuffer autocompletePredictions = results.await(60, TimeUnit.SECONDS);

            final Status status = autocompletePredictions.getStatus();

            if(!status.isSuccess()){

                Log.e("aa", "Error getting autocomplete prediction API call: " + status.toString());
                autocompletePredictions.release();
                return null;
            }

            Log.i("aa", "Query completed. Received " + autocompletePredictions.getCount()
                    + " predictions.");

            Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();

            // Sized to the prediction count, so adding every prediction needs no growth.
            resultList = new ArrayList<>(autocompletePredictions.getCount());

            while(iterator.hasNext()){
                AutocompletePrediction prediction = iterator.next();
                // A null style argument returns the texts without highlight spans; they are copied
                // out here because the buffer is released before the rows are bound.
                resultList.add(new PlaceAutocomplete(prediction.getPlaceId(),
                        prediction.getPrimaryText(null),
                        prediction.getSecondaryText(null)));
            }

            autocompletePredictions.release();

            return resultList;
        }
        Log.e("aa", "Google API client is not connected for autocomplete query.");
        return null;
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater  = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view  = inflater.inflate(R.layout.google_places_layout,parent,false);
        return new PlaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlaceViewHolder holder, final int position) {

        // Text is filled only when the position lies inside the current list; the click listener
        // below is set in either case.
        if(position < predictions.size()) {
            holder.addressText.setText(predictions.get(position).primaryText);
            holder.secondText.setText(predictions.get(position).secondaryText);
        }

        // A new listener is set on every bind. It captures the position as bound and passes the
        // live predictions list, so the receiver indexes the same list the rows came from.
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPlaceClick(predictions, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows, so onBindViewHolder is not called before any result
        // arrives.
        return predictions!=null ? predictions.size() : 0;
    }

    /**
     * There is no bounds or null check here; position must index the current predictions list.
     */
    public PlaceAutocomplete getItem(int position){
        return predictions.get(position);
    }

    class PlaceViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout parentLayout;
        public TextView addressText;
        public TextView secondText;
        public PlaceViewHolder(View itemView) {
            super(itemView);

            parentLayout = itemView.findViewById(R.id.parent_layout);
            addressText = itemView.findViewById(R.id.place_address);
            secondText = itemView.findViewById(R.id.second_text);

        }
    }

    /**
     * Keeps one prediction's id and display texts after the API buffer is released; it is
     * non-static, so each instance holds a reference to the adapter.
     */
    public class PlaceAutocomplete{
        public CharSequence placeId;
        public CharSequence primaryText;
        public CharSequence secondaryText;
        PlaceAutocomplete(CharSequence placeId, CharSequence description, CharSequence _secText){
            this.placeId = placeId;
            this.primaryText = description;
            this.secondaryText=_secText;
        }

        @Override
        public String toString(){
            // Joins the two texts with no separator, so "Main St" and "Springfield" give "Main
            // StSpringfield".
            return primaryText.toString() + secondaryText.toString();
        }

    }

    /**
     * Implemented by the context passed to the constructor; it receives the whole current list
     * plus the tapped position.
     */
    public interface PlaceAutocompleteListener{
        void onPlaceClick(ArrayList<PlaceAutocomplete> places, int pos);
    }
}

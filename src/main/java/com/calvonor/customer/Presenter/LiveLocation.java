/*
 * Publishes the device location as lifecycle-aware LiveData backed by a Google Play services API
 * client. When the LiveData becomes active the client connects, and on connection the last known
 * fix is published at once if it exists and is fresh enough; otherwise high-accuracy updates are
 * requested. The first update is saved to the default shared preferences, published, and the
 * client is disconnected, which stops further updates. When the LiveData turns inactive, pending
 * updates are removed and the client disconnects.
 */
package com.calvonor.customer.Presenter;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvonor.customer.utils.Utilities;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;

public class LiveLocation extends LiveData<Location> implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    public static LiveLocation instance;
    Location lastLocation;
    private LocationRequest locationRequest;
    private GoogleApiClient apiClient;
    private Context context;

    public LiveLocation(Context context) {
        this.context = context;
        buildApiClient(context);
    }

    /**
     * Returns one shared instance; the context given on the first call is kept, and contexts
     * passed on later calls are ignored.
     */
    public static LiveLocation get(Context context) {
        if (instance == null) {
            instance = new LiveLocation(context);
        }
        return instance;
    }

    private void buildApiClient(Context context) {
        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .build();
    }

    @Override
    protected void onActive() {
        apiClient.connect();
    }

    @Override
    protected void onInactive() {
        // Removing updates needs a connected client; after onLocationChanged has already
        // disconnected, this check skips removal and only the disconnect runs.
        if (apiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        apiClient.disconnect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Location calls throw SecurityException when permission is not granted; it is caught
        // here, so nothing is published and observers get no value.
        try {
            if (apiClient != null && apiClient.isConnected()) {
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                // A missing fix, or one whose time Utilities.shouldObtainNewLoc rejects, leads to
                // a fresh request; otherwise the cached fix is published and no updates are
                // requested.
                if (lastLocation == null || Utilities.shouldObtainNewLoc(lastLocation.getTime())) {
                    requestLocationUpdates();
                } else {
                    setValue(lastLocation);
                }
            }
        } catch (SecurityException e) {
        }
    }

    private void requestLocationUpdates() {
        // Updates are requested only while an observer is active, so a connection that completes
        // after all observers have left starts nothing.
        if (hasActiveObservers()) {
            locationRequest = new LocationRequest();
            // Intervals are in milliseconds: an update every 5 ms is requested, and updates as
            // close as 2 ms apart are accepted.
            locationRequest.setInterval(5);
            locationRequest.setFastestInterval(2);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        saveLocation(location);
        setValue(location);
        // Disconnecting right after the first fix ends the updates, so another fix needs the
        // LiveData to go inactive and then active again, letting onActive reconnect.
        apiClient.disconnect();
    }

    private void saveLocation(Location location) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        // Coordinates are stored as decimal strings, so 12.5 becomes "12.5", and the fix time is
        // stored as epoch milliseconds under location_time.
        edit.putString("latitude", "" + location.getLatitude());
        edit.putString("longitude", "" + location.getLongitude());
        edit.putLong("location_time", location.getTime());
        edit.apply();
    }
}

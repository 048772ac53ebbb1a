// Stand-in for com.google.android.gms.location.places.Place (Places is not served).
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Declares only four getters of the real interface.
 */
public interface Place {

    String getId();

    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();
}

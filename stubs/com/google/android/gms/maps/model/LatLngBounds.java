// Stand-in for com.google.android.gms.maps.model.LatLngBounds (play-services-maps is not used).
package com.google.android.gms.maps.model;

/**
 * Lacks the real class's Builder, including and getCenter.
 */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (northeast.latitude < southwest.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        if (point.latitude < southwest.latitude || point.latitude > northeast.latitude) {
            return false;
        }
        if (southwest.longitude <= northeast.longitude) {
            return southwest.longitude <= point.longitude && point.longitude <= northeast.longitude;
        }
        // The bounds cross the 180th meridian.
        return southwest.longitude <= point.longitude || point.longitude <= northeast.longitude;
    }
}

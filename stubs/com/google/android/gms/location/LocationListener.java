// Stand-in for com.google.android.gms.location.LocationListener (play-services-location is not used).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}

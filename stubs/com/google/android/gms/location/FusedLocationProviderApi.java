// Stand-in for Google Play services' fused location provider: reads and follows the device's
// position through Android's LocationManager (GPS, else network).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Play services, this calls LocationManager directly: the last fix comes from GPS, else
 * network, and updates come only from GPS on the main looper, at the request's interval, replacing
 * any earlier request by that listener.
 */
public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = manager(client);
        Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        listeners.put(listener, forward);
        manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, forward, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            manager(client).removeUpdates(forward);
        }
    }
}

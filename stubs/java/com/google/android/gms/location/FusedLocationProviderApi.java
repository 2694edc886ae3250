// Stand-in for Google Play services' FusedLocationProviderApi (play-services-location needs the Play services app): fixes from every enabled provider of Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;
import java.util.WeakHashMap;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> listeners = new WeakHashMap<>();

    /** Like the real API, needs a client that has connected (onConnected has been called). */
    private static LocationManager manager(GoogleApiClient client) {
        if (client == null) {
            throw new IllegalArgumentException("GoogleApiClient parameter is required.");
        }
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last-known fix of the enabled providers; null without a fix or the permission. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = manager(client);
        Location best = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        LocationManager lm = manager(client);
        removeLocationUpdates(client, listener);
        android.location.LocationListener platform = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : lm.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                // Only the fastest interval is used; the interval and priority are ignored. Each
                // enabled provider reports on its own, where Play services blends them into one
                // stream.
                lm.requestLocationUpdates(provider, request.getFastestInterval(), 0, platform, Looper.getMainLooper());
            }
        }
        synchronized (listeners) {
            listeners.put(listener, platform);
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        LocationManager lm = manager(client);
        android.location.LocationListener platform;
        synchronized (listeners) {
            platform = listeners.remove(listener);
        }
        if (platform != null) {
            lm.removeUpdates(platform);
        }
    }
}

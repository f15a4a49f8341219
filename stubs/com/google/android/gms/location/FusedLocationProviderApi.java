// Stand-in for Google Play services' FusedLocationProviderApi (com.google.android.gms:play-services-location).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Fused location without Play services: hands on to Android's LocationManager, merging its GPS,
 * network and fused providers. Like the real API it needs the location permission (the
 * LocationManager throws SecurityException without it).
 */
public final class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, "fused"};

    /** Per client, the LocationManager listener standing for each app listener. */
    private final Map<GoogleApiClient, Map<LocationListener, android.location.LocationListener>> requests =
            new WeakHashMap<>();

    FusedLocationProviderApi() {
    }

    /** The newest fix any provider has, or null when none has one yet. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = locationManager(client);
        Location best = null;
        for (String provider : providers(lm)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }

    /**
     * Each fix of any provider reaches the listener on this thread's looper. Asking again with
     * the same listener replaces its earlier request, as in the real API.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        LocationManager lm = locationManager(client);
        Map<LocationListener, android.location.LocationListener> ofClient = requests.get(client);
        if (ofClient == null) {
            ofClient = new HashMap<>();
            requests.put(client, ofClient);
        }
        android.location.LocationListener previous = ofClient.remove(listener);
        if (previous != null) {
            lm.removeUpdates(previous);
        }
        android.location.LocationListener relay = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        for (String provider : providers(lm)) {
            lm.requestLocationUpdates(provider, request.getInterval(), 0f, relay, looper);
        }
        ofClient.put(listener, relay);
    }

    /** Drops every request made through the client (the client calls this when it disconnects). */
    public void removeLocationUpdates(GoogleApiClient client) {
        Map<LocationListener, android.location.LocationListener> ofClient = requests.remove(client);
        if (ofClient != null) {
            LocationManager lm = locationManager(client);
            for (android.location.LocationListener relay : ofClient.values()) {
                lm.removeUpdates(relay);
            }
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static List<String> providers(LocationManager lm) {
        List<String> existing = lm.getAllProviders();
        List<String> used = new ArrayList<>();
        for (String p : PROVIDERS) {
            if (existing.contains(p)) {
                used.add(p);
            }
        }
        return used;
    }
}

// Stand-in for Google Play services' LocationRequest (com.google.android.gms:play-services-location).
package com.google.android.gms.location;

/**
 * How often fixes are wanted. The interval is what LocationManager is asked for; every provider is
 * asked, so priority and fastest interval change nothing here.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 3600000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}

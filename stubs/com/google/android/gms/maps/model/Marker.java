// Stand-in for Google Maps' Marker (com.google.android.gms:play-services-maps).
package com.google.android.gms.maps.model;

/** A marker placed on a map, as its MarkerOptions described it. */
public final class Marker {

    /** What shows a marker's info window: the map it was added to. */
    public interface Host {
        void showInfoWindow(Marker marker);
    }

    private final Host host;
    private final LatLng position;
    private final String title;
    private final String snippet;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }
}

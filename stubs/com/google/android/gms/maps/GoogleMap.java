// Stand-in for Google Maps' GoogleMap (com.google.android.gms:play-services-maps).
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map without a renderer (there is no map data here): it keeps its type, camera and markers.
 * In the fragment's view each marker is a row with its title; tapping the row opens the marker's
 * info window, made by the InfoWindowAdapter as on a real map.
 */
public final class GoogleMap implements Marker.Host {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private final List<Marker> markers = new ArrayList<>();
    private InfoWindowAdapter infoWindowAdapter;
    private FrameLayout frame;
    private LinearLayout markerRows;
    private View infoWindow;

    GoogleMap() {
    }

    /** Shows the map in the fragment's frame (the markers added so far included). */
    void attach(FrameLayout frame) {
        this.frame = frame;
        markerRows = new LinearLayout(frame.getContext());
        markerRows.setOrientation(LinearLayout.VERTICAL);
        frame.addView(markerRows);
        for (Marker marker : markers) {
            addRow(marker);
        }
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * Stores the position as given, so a zoom of 50 stays 50; a real map clamps zoom to its own
     * minimum and maximum levels.
     */
    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        if (frame != null) {
            addRow(marker);
        }
        return marker;
    }

    @Override
    public void showInfoWindow(Marker marker) {
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (view == null) {
            TextView text = new TextView(frame.getContext());
            text.setText(marker.getTitle() + "\n" + marker.getSnippet());
            view = text;
        }
        // Only one info window shows at a time, as on a real map, but here the view is added live
        // at the frame's bottom, while a real map draws the adapter's view as a still image above
        // the marker.
        if (infoWindow != null) {
            frame.removeView(infoWindow);
        }
        infoWindow = view;
        frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
    }

    private void addRow(final Marker marker) {
        TextView row = new TextView(frame.getContext());
        row.setText(marker.getTitle());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marker.showInfoWindow();
            }
        });
        markerRows.addView(row);
    }
}

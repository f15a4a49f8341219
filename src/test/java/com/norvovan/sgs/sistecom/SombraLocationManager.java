package com.norvovan.sgs.sistecom;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;

/**
 * The host's part: a device takes a GpsStatus listener from an app that targets SDK 30, as this one does, and gives it
 * back (Robolectric's LocationManager refuses both on every SDK after 30, whatever the app targets).
 */
@Implements(LocationManager.class)
public class SombraLocationManager extends ShadowLocationManager {

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        HashSet<GpsStatus.Listener> escuchas = ReflectionHelpers.getField(this, "gpsStatusListeners");
        synchronized (escuchas) {
            escuchas.add(listener);
        }
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        HashSet<GpsStatus.Listener> escuchas = ReflectionHelpers.getField(this, "gpsStatusListeners");
        synchronized (escuchas) {
            escuchas.remove(listener);
        }
    }
}

package com.norvovan.sgs.sistecom;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import backend.Servidor;

/**
 * Shared set-up of the tests: the backend stand-in runs on a free port of this machine with its seed data
 * (reloaded before each test) and the app is pointed at it. The helpers here do the host's part only.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

    protected static Servidor servidor;

    protected Application app;

    @Before
    public void iniciarServidor() throws Exception {
        if (servidor == null) {
            servidor = Servidor.iniciar(0);
        }
        servidor.reiniciar();
        System.setProperty(EndpointsGoogle.PROPIEDAD_SERVIDOR, servidor.getUrl());
        app = RuntimeEnvironment.getApplication();
    }

    /** Grants the location permissions and gives the GPS provider a fix. */
    protected void ubicacion(double latitud, double longitud, float precision) {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitud);
        fix.setLongitude(longitud);
        fix.setAccuracy(precision);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(manager).simulateLocation(fix);
    }
}

package com.norvovan.sgs.sistecom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvovan.sgs.sistecom.Activities.LoginActivity;

import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import backend.Servidor;

/**
 * Shared set-up of the tests: the backend stand-in runs on a free port of this machine with its seed data
 * (reloaded before each test) and the app is pointed at it. The helpers here do the host's part only.
 * <p>
 * Seed (stubs/backend/datos.json; dates are relative to the day it is loaded, in GMT-6; empresa "SISTECOM"):
 * <ul>
 * <li>Users (user / password): cobrador1 / cobra123 (cobrador, printer "IMPRESORA JUAN" 00:11:22:33:44:55, sub-areas
 * 1-1-1, 1-1-2, 2-1-1, settled hoy-3 18:00: since then 4 documents, Q 850.00); cobrador2 / cobra456 (cobrador, no
 * printer, sub-areas 1-2-1, 2-1-2); tecnico1 / tecni123 (técnico: 7 open orders); supervisor1 / super123
 * (supervisor + cobrador + técnico, printer "IMPRESORA ANA", sub-area 1-2-1, order 5007); nuevo1 / inicio1 (técnico, loggin 0:
 * must set a password); bloqueado1 / bloq123 (locked, estado BL).</li>
 * <li>Sucursal 1 CHIQUIMULA: area 1 ZONA CENTRO (sub 1 BARRIO EL CENTRO, sub 2 COLONIA LAS FLORES), area 2 ZONA NORTE
 * (sub 1 ALDEA SAN JOSE); sucursal 2 ZACAPA: area 1 CABECERA (sub 1 BARRIO LA CRUZ, sub 2 COLONIA EL MILAGRO).
 * Plans: 1 BASICO Q150 (recargo 25), 2 PREMIUM Q200 (no recargo), 3 INTERNET Q250 (recargo 25).</li>
 * <li>Abonados (sucursal 1): 1001 ROSA ELENA CASTILLO (3 months owed), 1002 JOSE ANTONIO MENDEZ (2 services; service
 * 2: 4 months + "RECONEXION, CORTE POR MORA" 75.10), 1003 CARMEN LUCIA OROZCO (cut off, 5 months), 1004 MARIO ROBERTO SANDOVAL (invalid NIT
 * 1111111-1), 1005 (outside cobrador1's sub-areas), 1006-1010; sucursal 2: 2001-2003. Series: sucursal 1 "A" (FACTURA,
 * plain receipt, next 1208) and "FEL1" (FEL, next 3002); sucursal 2 "B" (electronic without FEL: CAE and SAT
 * resolution, next 802) and "FEL2". Known NITs: 1234567-9, 4578123-0, 9081726-5, 3345671-2, 1029384-1, CF.</li>
 * <li>Paged lists (5 a page) for cobrador1: pending by payment day today (7), by day of last payment today (6), area
 * 1-1-1 this month (6), visits today (6, the sixth 2001's, commented "Abonado no estaba, volver") and tomorrow (1007);
 * tecnico1's open orders (7, orders 5001-5006 and 6001).</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SombraLocationManager.class)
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

    /**
     * Logs a seeded user in as a person would: starts the app's LoginActivity, types the user and the password and
     * taps Ingresar. Shadows.shadowOf(login).getNextStartedActivity() is then the screen it opened (MenuActivity for
     * most users); on success the preferences hold the session, as the app left them.
     */
    protected LoginActivity ingresar(String usuario, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txt_usuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.txt_password)).setText(password);
        return tocarIngresar(login);
    }

    /** The host opens the screen the intent names, as the app asked for it, after checking that it is clase. */
    protected static <T extends Activity> T abrir(Intent intent, Class<T> clase) {
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(clase, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The rows of the list, as text. */
    protected static List<String> filas(ListView lista) {
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            filas.add(String.valueOf(lista.getAdapter().getItem(i)));
        }
        return filas;
    }

    /** Taps the row at posicion as shown, scrolled into view; gives the screen that tap started, if any. */
    protected static Intent tocar(ListView lista, int posicion) {
        if (posicion < lista.getFirstVisiblePosition() || posicion > lista.getLastVisiblePosition()) {
            lista.setSelection(posicion);
        }
        lista.measure(View.MeasureSpec.makeMeasureSpec(lista.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lista.getHeight(), View.MeasureSpec.EXACTLY));
        lista.layout(lista.getLeft(), lista.getTop(), lista.getRight(), lista.getBottom());
        lista.performItemClick(lista.getChildAt(posicion - lista.getFirstVisiblePosition()), posicion, posicion);
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps the first row holding texto. */
    protected static Intent tocar(ListView lista, String texto) {
        List<String> filas = filas(lista);
        int posicion = 0;
        while (!filas.get(posicion).contains(texto)) {
            posicion++;
        }
        return tocar(lista, posicion);
    }

    protected static String texto(View vista) {
        return ((TextView) vista).getText().toString();
    }

    /** Taps Ingresar; the sign-in runs on its own thread, so waits (5 s at most) for a screen, a dialog or an error. */
    protected static LoginActivity tocarIngresar(LoginActivity login) {
        Intent pantalla = shadowOf(login).peekNextStartedActivity();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        login.findViewById(R.id.btn_ingresar).performClick();
        for (int i = 0; i < 500 && shadowOf(login).peekNextStartedActivity() == pantalla
                && ShadowAlertDialog.getLatestAlertDialog() == dialogo
                && ((EditText) login.findViewById(R.id.txt_usuario)).getError() == null
                && ((EditText) login.findViewById(R.id.txt_password)).getError() == null; i++) {
            LockSupport.parkNanos(10_000_000L);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        return login;
    }
}

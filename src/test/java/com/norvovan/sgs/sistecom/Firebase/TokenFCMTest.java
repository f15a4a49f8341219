/*
 * Checks that the device's push token is saved in the InfoDeUsuario preferences and recorded on
 * the server for each user who logs in, and that a token from onNewToken replaces it only when the
 * server takes it.
 */
package com.norvovan.sgs.sistecom.Firebase;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.norvovan.sgs.sistecom.PruebaBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Issue 4, job 1: the device's push token reaches the server and the preferences. */
public class TokenFCMTest extends PruebaBase {

    private SharedPreferences sesion() {
        return app.getSharedPreferences("InfoDeUsuario", Context.MODE_PRIVATE);
    }

    @Test
    public void alIngresarElTokenDelDispositivoLlegaAlServidorYQuedaGuardado() {
        // The token is read before login so it can be compared with what the app stored and sent.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        ingresar("tecnico1", "tecni123");
        assertEquals(token, sesion().getString("token", null));
        assertEquals(token, servidor.token("tecnico1"));
        // The second login, by cobrador2, is recorded under its own user on the server.
        ingresar("cobrador2", "cobra456"); // a cobrador without a printer goes on to associate one
        assertEquals(token, servidor.token("cobrador2"));
    }

    @Test
    public void unTokenNuevoSeRegistraSoloSiElServidorLoAcepta() {
        ingresar("tecnico1", "tecni123");
        MyFireBaseMessagingService servicio = Robolectric.setupService(MyFireBaseMessagingService.class);
        servicio.onNewToken("token-nuevo");
        assertEquals("token-nuevo", sesion().getString("token", null));
        assertEquals("token-nuevo", servidor.token("tecnico1"));

        // With the stored contrasenia changed, the server refuses the next token, and the
        // preferences keep token-nuevo: the local value changes only after the server accepts.
        sesion().edit().putString("contrasenia", "vieja").commit();
        servicio.onNewToken("token-rechazado");
        assertEquals("token-nuevo", sesion().getString("token", null));
        assertEquals("token-nuevo", servidor.token("tecnico1"));
    }
}

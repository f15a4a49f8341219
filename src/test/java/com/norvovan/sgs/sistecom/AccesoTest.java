/*
 * Drives the login, menu and password-change screens under Robolectric and checks what each flow
 * leaves in the "InfoDeUsuario" preferences. Each flow starts with ingresar from PruebaBase. The
 * intent the login screen started next is then opened with abrir, so later assertions act on the
 * real next screen. The saved session links the tests' steps: one login's stored values decide
 * whether a freshly built LoginActivity forwards straight to the menu, and logging out must clear
 * them. The settlement test adds a document through EndpointsGoogle before reading the dialog. It
 * then points the client at an unreachable address through a system property.
 */
package com.norvovan.sgs.sistecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.norvovan.sgs.sistecom.Activities.LoginActivity;
import com.norvovan.sgs.sistecom.Activities.MenuActivity;
import com.norvovan.sgs.sistecom.Activities.ReestablecerContraseniaActivity;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** Issue 3: logging in, the first login's new password, the saved session and the settlement figures. */
public class AccesoTest extends PruebaBase {

    /**
     * Opens the same preferences file and mode the app stores the session in. It is read again on
     * every call, so each assertion sees the latest write.
     */
    private SharedPreferences sesion() {
        return app.getSharedPreferences("InfoDeUsuario", Activity.MODE_PRIVATE);
    }

    /**
     * Throws a NullPointerException if the current layout has no view with that id.
     */
    private boolean activo(Activity a, int id) {
        return a.findViewById(id).isEnabled();
    }

    @Test
    public void cobradorIngresaAlMenuConLosBotonesDeSusRoles() {
        MenuActivity menu = abrir(shadowOf(ingresar("cobrador1", "cobra123")).getNextStartedActivity(), MenuActivity.class);

        assertEquals("SISTECOM", sesion().getString("empresa", ""));
        assertEquals("cobrador1", sesion().getString("usuario", ""));
        // The password is stored as typed, so the test can compare it as plain text.
        assertEquals("cobra123", sesion().getString("contrasenia", ""));
        assertTrue(sesion().getBoolean("cobrador", false));
        // The default here is true, so the assertion only passes when a false value was actually
        // stored, not when the key is missing.
        assertFalse(sesion().getBoolean("supervisor", true));
        // A cobrador gets exactly these three buttons enabled and the three supervisor-side
        // buttons below disabled.
        assertTrue(activo(menu, R.id.btn_nueva_factura) && activo(menu, R.id.btn_listado) && activo(menu, R.id.btn_resumen));
        assertFalse(activo(menu, R.id.btn_supervisar) || activo(menu, R.id.btn_des) || activo(menu, R.id.btn_ordenes));
    }

    @Test
    public void borrarVaciaAmbosCampos() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText usuario = login.findViewById(R.id.txt_usuario);
        EditText password = login.findViewById(R.id.txt_password);
        usuario.setText("cobrador1");
        password.setText("cobra123");
        login.findViewById(R.id.btn_delete).performClick();
        // The joined string is empty only when both fields were cleared.
        assertEquals("", usuario.getText().toString() + password.getText().toString());
    }

    @Test
    public void ingresoRechazadoMuestraElMotivo() {
        LoginActivity login = ingresar("", "cobra123");
        // An empty user is refused with an error on the user field itself, before any password or
        // server check.
        assertEquals("Ingrese el usuario", ((EditText) login.findViewById(R.id.txt_usuario)).getError().toString());
        login = ingresar("cobrador1", "");
        assertEquals("Ingrese la contraseña", ((EditText) login.findViewById(R.id.txt_password)).getError().toString());
        // Only the last login screen is checked here; field errors start no activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        login = ingresar("cobrador1", "otra");
        // A wrong password and a blocked user both end in an alert dialog rather than a field
        // error.
        assertEquals("Contraseña incorrecta", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        login = ingresar("bloqueado1", "bloq123");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("bloqueado"));
        assertNull(shadowOf(login).getNextStartedActivity());
        // The default is "", so this passes whether the key was never written or was written
        // empty; either way no session was saved.
        assertEquals("", sesion().getString("usuario", ""));
    }

    @Test
    public void primerIngresoCambiaLaContraseniaYLuegoIngresaConElla() {
        // A user on first login with the initial password is sent to the password-change screen
        // instead of the menu.
        ReestablecerContraseniaActivity cambio = abrir(shadowOf(ingresar("nuevo1", "inicio1")).getNextStartedActivity(),
                ReestablecerContraseniaActivity.class);
        EditText nueva = cambio.findViewById(R.id.etNuevaContrasena);
        EditText confirmar = cambio.findViewById(R.id.etConfirmarContrasena);

        // "corta" has five characters, one short of the six-character minimum, so the toast fires
        // before the match check.
        nueva.setText("corta");
        confirmar.setText("corta");
        cambio.findViewById(R.id.btnAceptar).performClick();
        assertEquals("La contraseña debe tener al menos 6 digitos", ShadowToast.getTextOfLatestToast());
        nueva.setText("nueva123");
        confirmar.setText("nueva124");
        cambio.findViewById(R.id.btnAceptar).performClick();
        assertEquals("Las contraseñas no coinciden", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt leaves the change screen.
        assertNull(shadowOf(cambio).getNextStartedActivity());

        nueva.setText("nueva123");
        confirmar.setText("nueva123");
        cambio.findViewById(R.id.btnAceptar).performClick();
        // A successful change writes a response text and returns to LoginActivity.
        assertFalse(((TextView) cambio.findViewById(R.id.tvRespuesta)).getText().toString().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(cambio).getNextStartedActivity().getComponent().getClassName());

        // After the change the initial password opens nothing, and only the new one reaches the
        // menu.
        assertNull(shadowOf(ingresar("nuevo1", "inicio1")).getNextStartedActivity());
        abrir(shadowOf(ingresar("nuevo1", "nueva123")).getNextStartedActivity(), MenuActivity.class);
        assertEquals("nuevo1", sesion().getString("usuario", ""));
    }

    @Test
    public void sesionGuardadaVaAlMenuYCerrarSesionLaBorra() {
        MenuActivity menu = abrir(shadowOf(ingresar("supervisor1", "super123")).getNextStartedActivity(), MenuActivity.class);

        // A login screen built while a session is stored starts the menu on its own and finishes
        // itself.
        LoginActivity otraVez = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MenuActivity.class.getName(), shadowOf(otraVez).getNextStartedActivity().getComponent().getClassName());
        assertTrue(otraVez.isFinishing());

        menu.findViewById(R.id.btn_cerrar_sesion).performClick();
        // Logging out removes every key, not only the user. A login screen built afterwards
        // therefore stays put.
        assertTrue(sesion().getAll().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void liquidarMuestraLoEmitidoDesdeLaUltimaLiquidacion() {
        // Seed: four documents for Q 850.00 since a settlement three days ago. The call below adds
        // 150, so the dialog must read count 4 + 1 = 5 and total 850 + 150 = 1000.0.
        MenuActivity menu = abrir(shadowOf(ingresar("cobrador1", "cobra123")).getNextStartedActivity(), MenuActivity.class);
        // One more document issued now, on top of the seed's four (Q 850.00) since the settlement three days ago.
        new EndpointsGoogle().mRebajaSaldo(app, "SISTECOM", "cobrador1", "cobra123", 1, 1001, 1, new Date(),
                14.8, -89.54, 5, 150, new long[0], false, "A");

        menu.findViewById(R.id.btn_liquidar).performClick();
        // Runs the tasks queued on the main looper, so a dialog posted there is showing before it
        // is read.
        ShadowLooper.idleMainLooper();

        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        // The date is built and formatted in GMT-6, three days back from now, to match the day the
        // message shows.
        df.setTimeZone(TimeZone.getTimeZone("GMT-6"));
        Calendar hace3 = Calendar.getInstance(TimeZone.getTimeZone("GMT-6"));
        hace3.add(Calendar.DAY_OF_MONTH, -3);
        assertEquals("Ultima Liquidación: " + df.format(hace3.getTime()) + "\nCantidad: 5\nTotal Cobrado: 1000.0",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The server cannot be reached.
        System.setProperty(EndpointsGoogle.PROPIEDAD_SERVIDOR, "http://127.0.0.1:1");
        // With the server property now set to port 1 on the loopback address, the same button ends
        // in the connection-error dialog.
        menu.findViewById(R.id.btn_liquidar).performClick();
        assertEquals("Error de conexion", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}

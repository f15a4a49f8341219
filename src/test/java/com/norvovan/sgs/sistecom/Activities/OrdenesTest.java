/*
 * Exercises the technician's order screens under Robolectric: the paged order list, and the detail
 * screen whose drawer items follow the order's state, add comments, or open the photo and
 * materials screens. Results are checked by reloading the lists or querying the server, not by
 * looking at the screen that acted. Tests log in as tecnico1 and usually open details directly
 * through detalle(), then drive the drawer and dialogs with accion and contestar. contestar types
 * into the dialog's first EditText and presses the button whose label matches. A location fix is
 * set through ubicacion before actions; the photo tests also register a camera activity, grant
 * permissions and send uploads to a temporary folder named by a system property.
 */
package com.norvovan.sgs.sistecom.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.norvovan.sgs.sistecom.Beans.MaterialUsuario;
import com.norvovan.sgs.sistecom.PruebaBase;
import com.norvovan.sgs.sistecom.R;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

/** The technical orders: list, detail with its drawer actions, photo and materials, against the backend stand-in. */
public class OrdenesTest extends PruebaBase {

    @Test
    public void listaPaginadaYDetalleDeLaOrden() {
        // Reaches the list the app's own way: login, the menu, then its orders button.
        OrdenesPendientePorUsuario ordenes = abrirOrdenes();
        ListView lista = ordenes.findViewById(android.R.id.list);
        // Five rows on the first page; paging adds two, and one more page adds the end marker as
        // row 7.
        assertEquals(5, filas(lista).size());
        deslizarAlFinal(lista);
        assertEquals(7, filas(lista).size());
        assertTrue(filas(lista).get(6).contains("Orden: 6001\nEstado: PENDIENTE"));
        deslizarAlFinal(lista);
        assertTrue(filas(lista).get(7).contains("No se encontraron órdenes"));

        OrdenDetalleActivity detalle = abrir(tocar(ordenes.getListView(), "Orden: 5002\n"), OrdenDetalleActivity.class);
        assertEquals("No. de Orden: 5002", texto(detalle.findViewById(R.id.txt_orden_orden)));
        // Order 5002 is in process, so its drawer allows finishing but not starting.
        assertEquals("Tipo: REPARACION / Estado: EN PROCESO", texto(detalle.findViewById(R.id.txt_orden_tipo)));
        List<String> comentarios = filas(detalle.findViewById(R.id.lv_orden_comentarios));
        assertEquals(2, comentarios.size());
        // The second comment's text follows its author prefix and "): ".
        assertTrue(comentarios.get(1).endsWith("): FALTA CAMBIAR CONECTOR EXTERIOR"));
        assertFalse(item(detalle, R.id.nav_empezar).isEnabled());
        assertTrue(item(detalle, R.id.nav_finalizar).isEnabled());
    }

    @Test
    public void elMenuDelDetalleSigueElEstadoYSoloAbreLasOrdenesDelTecnico() {
        iniciarSesion();
        // A pending order can only be started.
        OrdenDetalleActivity pendiente = detalle(5001, 1001, 1);
        assertTrue(item(pendiente, R.id.nav_empezar).isEnabled());
        assertFalse(item(pendiente, R.id.nav_suspender).isEnabled());
        assertFalse(item(pendiente, R.id.nav_finalizar).isEnabled());
        OrdenDetalleActivity suspendida = detalle(5003, 1003, 1);
        // A suspended order reuses the start item with another title, spelled exactly as the app
        // shows it.
        assertEquals("Reaundar Orden", item(suspendida, R.id.nav_empezar).getTitle().toString());
        assertFalse(item(suspendida, R.id.nav_finalizar).isEnabled());
        assertFalse(suspendida.isFinishing());
        // Finished orders and orders of another technician close the detail screen as soon as it
        // opens.
        assertTrue(detalle(5000, 1008, 1).isFinishing()); // finalizada
        assertTrue(detalle(5007, 1005, 1).isFinishing()); // de otro técnico
    }

    @Test
    public void empezarSuspenderYCancelarCambianElEstadoEnLaLista() {
        iniciarSesion();
        // Accuracy 8 is precise enough for actions to reach the server.
        ubicacion(14.80, -89.54, 8f);
        // Starting has no text field, so the answer is null and only the "INICIAR" button is
        // pressed.
        accion(detalle(5001, 1001, 1), R.id.nav_empezar, null, "INICIAR");
        accion(detalle(5002, 1002, 2), R.id.nav_suspender, "falta conector", "SUSPENDER ORDEN");
        accion(detalle(5004, 1004, 1), R.id.nav_cancelar, "cliente desistio", "CANCELAR ORDEN");

        String todas = String.join("\n", todasLasFilas());
        assertTrue(todas.contains("Orden: 5001\nEstado: EN PROCESO"));
        assertTrue(todas.contains("Orden: 5002\nEstado: SUSPENDIDA"));
        // A cancelled order drops out of the list entirely.
        assertFalse(todas.contains("Orden: 5004"));
        // Index 2 follows the order's two earlier comments; the suspension reason is stored
        // upper-cased: "falta conector" becomes "FALTA CONECTOR".
        assertTrue(filas(detalle(5002, 1002, 2).findViewById(R.id.lv_orden_comentarios)).get(2).endsWith("): FALTA CONECTOR"));
    }

    @Test
    public void sinUbicacionPrecisaNingunaAccionLlegaAlServidor() {
        iniciarSesion();
        // An accuracy of 150 is too coarse: the action shows an "Ubicación imprecisa" dialog, and
        // boton is null so nothing is answered.
        ubicacion(14.80, -89.54, 150f);
        accion(detalle(5001, 1001, 1), R.id.nav_empezar, null, null);
        assertEquals("Ubicación imprecisa", titulo(ShadowDialog.getLatestDialog()));
        // The order is still pending on the server.
        assertTrue(String.join("\n", todasLasFilas()).contains("Orden: 5001\nEstado: PENDIENTE"));
    }

    @Test
    public void comentarioYReferenciaQuedanEnElServidor() {
        iniciarSesion();
        ubicacion(14.80, -89.54, 8f);
        accion(detalle(5001, 1001, 1), R.id.nav_comentario, "Poste sin acometida", "ACEPTAR");
        OrdenDetalleActivity detalle = detalle(5001, 1001, 1);
        // The comment row starts with the logged-in user and " ("; unlike the suspension reason,
        // this text keeps its case.
        assertTrue(filas(detalle.findViewById(R.id.lv_orden_comentarios)).get(0).startsWith("tecnico1 ("));
        assertTrue(filas(detalle.findViewById(R.id.lv_orden_comentarios)).get(0).endsWith("): Poste sin acometida"));

        // The info item shows the order's reference; "Cambiar" opens an input for a new one.
        shadowOf(detalle).clickMenuItem(R.id.btn_info);
        contestar(null, "Cambiar");
        contestar("frente a la iglesia", "ACEPTAR");
        shadowOf(detalle(5001, 1001, 1)).clickMenuItem(R.id.btn_info);
        // The new reference comes back upper-cased.
        assertEquals("FRENTE A LA IGLESIA", texto(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
    }

    @Test
    public void sinUltimaUbicacionOConElGpsDetenidoLaAccionUsaLaRevisada() {
        iniciarSesion();
        ubicacion(14.80, -89.54, 8f);
        OrdenDetalleActivity detalle = detalle(5001, 1001, 1);
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // With no last GPS fix, the action must fall back to the location the app has already
        // checked.
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        accion(detalle, R.id.nav_comentario, "Poste sin acometida", "ACEPTAR");
        // Only opens the comment dialog, so the GPS stop event below reaches it while the dialog
        // is still open.
        accion(detalle, R.id.nav_comentario, null, null);
        for (GpsStatus.Listener escucha : gps.getGpsStatusListeners()) {
            escucha.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED); // while the dialog is open
        }
        contestar("Falta acometida", "ACEPTAR");
        String comentarios = String.join("\n", filas(detalle(5001, 1001, 1).findViewById(R.id.lv_orden_comentarios)));
        // Both comments reached the server despite the missing fix and the stopped GPS.
        assertTrue(comentarios.contains("): Poste sin acometida") && comentarios.contains("): Falta acometida"));
    }

    @Test
    public void laFotoSeGuardaYSuComentarioLlevaLaUrl() throws Exception {
        // Empty temporary folder that receives the upload.
        File nube = Files.createTempDirectory("nube").toFile();
        OrdenFotoActivity foto = tomarFoto(nube);
        // The upload runs off the main thread, so this polls for up to 500 × 10 ms = 5 s of real
        // time, idling the main looper each turn, until the "Comentario" dialog appears.
        for (int i = 0; i < 500 && !"Comentario".equals(titulo(ShadowDialog.getLatestDialog())); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        contestar("Modem nuevo", "ENVIAR");
        // Sending the comment finishes the photo screen.
        assertTrue(foto.isFinishing());

        // The upload lands in a SISTECOM subfolder, holding exactly one file.
        File[] subidas = new File(nube, "SISTECOM").listFiles();
        assertEquals(1, subidas.length);
        // The stored name has the form JPEG_….jpg and the file is not empty.
        assertTrue(subidas[0].getName().matches("JPEG_.*\\.jpg") && subidas[0].length() > 0);
        // The comment is upper-cased and followed by a space and the public address built from the
        // uploaded file's name.
        assertTrue(filas(detalle(5002, 1002, 2).findViewById(R.id.lv_orden_comentarios)).get(2).endsWith("): MODEM NUEVO "
                + "https://storage.googleapis.com/sfc-facturar-regional-orden-foto/SISTECOM/" + subidas[0].getName()));
    }

    @Test
    public void unaSubidaFallidaDejaTomarOtraFotoOSalir() throws Exception {
        OrdenFotoActivity foto = tomarFoto(File.createTempFile("nube", ".txt")); // a file, no folder: the upload fails
        View tomar = foto.findViewById(R.id.btnTomarFoto);
        // Polls as above until the failed upload enables the buttons again.
        for (int i = 0; i < 500 && !tomar.isEnabled(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(tomar.isEnabled() && foto.findViewById(R.id.btnCancelar).isEnabled());
    }

    @Test
    public void losPermisosNegadosParaSiempreNoSePidenDeNuevo() {
        // With a camera reported, the activity asks for permissions as soon as it is set up.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        OrdenFotoActivity foto = Robolectric.buildActivity(OrdenFotoActivity.class).setup().get();
        ShadowActivity.PermissionsRequest pedido = shadowOf(foto).getLastRequestedPermission();
        // One denial for each of the three entries.
        int[] negados = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        foto.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, negados);
        // No new request was made, because the last request object is still the same.
        assertSame(pedido, shadowOf(foto).getLastRequestedPermission());
    }

    /** The photo screen of order 5002, after the camera returned a picture; the upload goes to nube. */
    private OrdenFotoActivity tomarFoto(File nube) throws Exception {
        // The upload code reads its destination folder from this system property.
        System.setProperty("cloudstorage.carpeta", nube.getPath());
        // FileProvider keeps the folders of an earlier test's run; each run has its own.
        java.lang.reflect.Field carpetas = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        carpetas.setAccessible(true);
        ((java.util.Map<?, ?>) carpetas.get(null)).clear();
        // Registers a camera activity with an IMAGE_CAPTURE filter in the DEFAULT category, so the
        // app finds an app that can take the picture.
        ComponentName camara = new ComponentName("com.android.camera", "com.android.camera.Captura");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camara);
        IntentFilter filtro = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camara, filtro);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // Granting the permissions up front keeps the screen from stopping at a permission
        // request.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        iniciarSesion();
        ubicacion(14.80, -89.54, 8f);
        OrdenDetalleActivity detalle = detalle(5002, 1002, 2);
        // The photo item opens OrdenFotoActivity without a dialog, so no button is pressed.
        accion(detalle, R.id.nav_foto, null, null);
        OrdenFotoActivity foto = abrir(shadowOf(detalle).getNextStartedActivity(), OrdenFotoActivity.class);

        foto.findViewById(R.id.btnTomarFoto).performClick();
        Intent captura;
        do { // the queue also holds the screens started before
            captura = shadowOf(foto).getNextStartedActivityForResult().intent;
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(captura.getAction()));
        // EXTRA_OUTPUT is the content URI where the camera must write the picture.
        Uri salida = captura.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // content://<authority>/pictures/<name> is the app's external Pictures folder (res/xml/file_paths.xml)
        assertEquals("content://com.norvovan.sgs.sistecom/pictures/", salida.toString().replace(salida.getLastPathSegment(), ""));
        // Writes a 64 × 48 JPEG to the file that URI maps to, as a camera would.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), salida.getLastPathSegment()));
        // Delivers RESULT_OK for the capture request, which starts the upload.
        shadowOf(foto).receiveResult(captura, Activity.RESULT_OK, null);
        return foto;
    }

    @Test
    public void finalizarRegistraLosMaterialesYSacaLaOrdenDeLaLista() {
        iniciarSesion();
        ubicacion(14.80, -89.54, 8f);
        OrdenDetalleActivity detalle = detalle(5002, 1002, 2);
        // Finishing opens the materials screen instead of a dialog.
        accion(detalle, R.id.nav_finalizar, null, null);
        OrdenMaterialesActivity materiales = abrir(shadowOf(detalle).getNextStartedActivity(), OrdenMaterialesActivity.class);
        LinearLayout filas = materiales.findViewById(R.id.ll_materiales);
        // Three materials, each with a quantity field.
        assertEquals(3, filas.getChildCount());
        assertEquals("(10) CABLE COAXIAL RG6 (METROS)\nExistencia: 250", texto(filas.getChildAt(0).findViewById(R.id.txt_material)));

        // More than the stock: the server refuses and nothing changes.
        ((EditText) filas.getChildAt(2).findViewById(R.id.txt_material_cantidad)).setText("16");
        materiales.findViewById(R.id.btn_finalizar_orden).performClick();
        assertTrue(texto(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).startsWith("No hay suficiente DIVISOR 2 VIAS"));
        assertFalse(materiales.isFinishing());

        ((EditText) filas.getChildAt(0).findViewById(R.id.txt_material_cantidad)).setText("20.5");
        ((EditText) filas.getChildAt(2).findViewById(R.id.txt_material_cantidad)).setText("");
        materiales.findViewById(R.id.btn_finalizar_orden).performClick();
        assertEquals(MenuActivity.class.getName(), shadowOf(materiales).getNextStartedActivity().getComponent().getClassName());
        // Queries branch 1 stock directly from the server for tecnico1.
        List<MaterialUsuario> stock = new EndpointsGoogle().mGetMaterialesUsuario(app, "SISTECOM", "tecnico1", "tecni123", 1);
        assertEquals(229.5, stock.get(0).getInventarioActual(), 0.001);
        assertEquals(80, stock.get(1).getInventarioActual(), 0.001);
        // Unchanged, since the refused attempt and the blank quantity used none.
        assertEquals(15, stock.get(2).getInventarioActual(), 0.001);
        // A finished order leaves the list.
        assertFalse(String.join("\n", todasLasFilas()).contains("Orden: 5002"));
    }

    @Test
    public void desdeLaNotificacionSoloListaLosMaterialesDeLaSucursal() {
        iniciarSesion();
        // Opened as from a notification: branch 2 passed as a long extra, unlike the string extras
        // detalle() uses.
        Intent intent = new Intent(app, OrdenMaterialesActivity.class).putExtra("empresa", "SISTECOM").putExtra("sucursal", 2L);
        OrdenMaterialesActivity materiales = abrir(intent, OrdenMaterialesActivity.class);
        LinearLayout filas = materiales.findViewById(R.id.ll_materiales);
        // Branch 2 has a single material with 200 in stock, shown read-only, with no quantity
        // field and no finish button.
        assertEquals(1, filas.getChildCount());
        assertEquals("(10) CABLE COAXIAL RG6 (METROS)\nExistencia: 200", texto(filas.getChildAt(0).findViewById(R.id.txt_material)));
        assertEquals(View.GONE, filas.getChildAt(0).findViewById(R.id.txt_material_cantidad).getVisibility());
        assertEquals(View.GONE, materiales.findViewById(R.id.btn_finalizar_orden).getVisibility());
    }

    // The app's own way in: login, the menu and its "Órdenes" button.

    private MenuActivity iniciarSesion() {
        // Logs in and opens the menu that login starts.
        return abrir(shadowOf(ingresar("tecnico1", "tecni123")).getNextStartedActivity(), MenuActivity.class);
    }

    private OrdenesPendientePorUsuario abrirOrdenes() {
        MenuActivity menu = iniciarSesion();
        menu.findViewById(R.id.btn_ordenes).performClick();
        return abrir(shadowOf(menu).getNextStartedActivity(), OrdenesPendientePorUsuario.class);
    }

    /** Every row of the order list, paging to its end. */
    private List<String> todasLasFilas() {
        // Each call logs in again and opens a new list.
        ListView lista = abrirOrdenes().findViewById(android.R.id.list);
        // Keeps paging until the last row is the end marker.
        while (!filas(lista).get(filas(lista).size() - 1).contains("No se encontraron")) {
            deslizarAlFinal(lista);
        }
        return filas(lista);
    }

    /** The detail screen as the list opens it: every extra a string, from the tapped row. */
    private OrdenDetalleActivity detalle(long orden, long abonado, long servicio) {
        // The branch is always "1"; the ids are turned into strings with "" + value.
        Intent intent = new Intent(app, OrdenDetalleActivity.class).putExtra("sucursal", "1")
                .putExtra("abonado", "" + abonado).putExtra("servicio", "" + servicio).putExtra("orden", "" + orden);
        return abrir(intent, OrdenDetalleActivity.class);
    }

    /** Picks the drawer item, then (with a button) types the answer, if any, and presses the dialog's button. */
    private void accion(OrdenDetalleActivity detalle, int id, String respuesta, String boton) {
        ((NavigationView) detalle.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // With no button the drawer action is only triggered, leaving any dialog open.
        if (boton != null) {
            contestar(respuesta, boton);
        }
    }

    private void contestar(String respuesta, String boton) {
        // Acts on the most recently shown dialog.
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (respuesta != null) {
            // Types into the first EditText found in the dialog's view tree.
            buscar(dialogo.getWindow().getDecorView(), EditText.class).setText(respuesta);
        }
        // Checks positive, negative and neutral in that order and clicks the first whose label
        // equals boton.
        for (int cual : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            if (boton(dialogo, cual).getText().toString().equals(boton)) {
                boton(dialogo, cual).performClick();
                // Idles the main looper so the work the click posts runs before the caller checks
                // results.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No button carries that label.
        throw new AssertionError("sin botón " + boton);
    }

    /** A touch scroll from the bottom of the list to its top, then the 20 s the list waits before loading. */
    private void deslizarAlFinal(ListView lista) {
        // Presses near the bottom and drags up in 20 px steps to five heights above the top; a 400
        // px list takes about 120 moves.
        long t = SystemClock.uptimeMillis();
        float x = lista.getWidth() / 2f;
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, lista.getHeight() - 2, 0));
        for (int y = lista.getHeight() - 2; y > -5 * lista.getHeight(); y -= 20) {
            lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, -5 * lista.getHeight(), 0));
        // The list waits 20 s after the scroll before loading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
    }

    private static android.view.MenuItem item(OrdenDetalleActivity detalle, int id) {
        // Reads the drawer item to check its enabled state and title.
        return ((NavigationView) detalle.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    private static String titulo(Dialog dialogo) {
        // Tries appcompat's alertTitle first, then the platform's id looked up by name; the result
        // is null with no dialog or no title.
        TextView titulo = dialogo == null ? null : dialogo.findViewById(androidx.appcompat.R.id.alertTitle);
        if (titulo == null && dialogo != null) {
            titulo = dialogo.findViewById(dialogo.getContext().getResources().getIdentifier("alertTitle", "id", "android"));
        }
        return titulo == null ? null : titulo.getText().toString();
    }

    private static Button boton(Dialog dialogo, int cual) {
        // Handles both the platform's and appcompat's AlertDialog; any other Dialog throws
        // ClassCastException.
        return dialogo instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialogo).getButton(cual)
                : ((androidx.appcompat.app.AlertDialog) dialogo).getButton(cual);
    }

    /**
     * Depth-first search: the view itself if it matches, otherwise the first match among its
     * children in order, or null if there is none.
     */
    private static <T extends View> T buscar(View vista, Class<T> clase) {
        if (clase.isInstance(vista)) {
            return clase.cast(vista);
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                T hallada = buscar(((ViewGroup) vista).getChildAt(i), clase);
                if (hallada != null) {
                    return hallada;
                }
            }
        }
        return null;
    }
}

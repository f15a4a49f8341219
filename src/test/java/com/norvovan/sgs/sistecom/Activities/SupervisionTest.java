/*
 * Drives the app from a logged-in menu through several flows and checks each screen's row text
 * against the seed that the base reloads before every test. The flows are the supervisor's
 * drill-down (sucursal, user, day, document), a cobrador's own summary, the map of one day's
 * documents and unlocking a user. Each screen is opened from the intent that the previous click or
 * tap started, so the order of steps is fixed. doctosSupervisados walks the whole supervisor path
 * and hands its last list to two tests, so a change in any earlier screen fails both.
 */
package com.norvovan.sgs.sistecom.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.norvovan.sgs.sistecom.Beans.Docto;
import com.norvovan.sgs.sistecom.PruebaBase;
import com.norvovan.sgs.sistecom.R;

import org.junit.Test;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** Supervision, the daily summary, the map of a day's documents and unlocking a user, from the menu on. */
public class SupervisionTest extends PruebaBase {

    /**
     * Returns the first row that contains texto, so the substring must be specific enough to pick
     * one row. When no row matches, it fails with every row in the message, which shows what the
     * screen actually rendered.
     */
    private static String fila(ListActivity a, String texto) {
        for (String f : filas(a.getListView())) if (f.contains(texto)) return f;
        throw new AssertionError("no row with " + texto + " in " + filas(a.getListView()));
    }

    private static String dia(int diasAtras) {
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        // The zone is fixed at GMT-6 because the seed's dates are relative days in GMT-6; in the
        // host's own zone the day could shift near midnight.
        df.setTimeZone(TimeZone.getTimeZone("GMT-6"));
        // The long literal keeps the product in long arithmetic: for example, 30 days gives
        // 2,592,000,000 ms, which would overflow an int.
        return df.format(new java.util.Date(System.currentTimeMillis() - diasAtras * 86400000L));
    }

    private MenuActivity menu(String usuario, String password) {
        // abrir asserts that the intent the login started names MenuActivity, so a user who is
        // sent anywhere else fails here.
        return abrir(shadowOf(ingresar(usuario, password)).getNextStartedActivity(), MenuActivity.class);
    }

    /** From the menu to the documents cobrador1 issued at CHIQUIMULA two days ago, as a supervisor. */
    private ListActivity doctosSupervisados() {
        MenuActivity menu = menu("supervisor1", "super123");
        menu.findViewById(R.id.btn_supervisar).performClick();
        ListActivity sucursales = abrir(shadowOf(menu).getNextStartedActivity(), SupervisarSucursalActivity.class);
        // Not yet settled: cobrador1 3 (Q700), cobrador2 1 (Q150), supervisor1 1 (Q150); ZACAPA: cobrador1's 801.
        String chiquimula = fila(sucursales, "CHIQUIMULA");
        // The row text is passed as the message so a failure shows it; the five documents and
        // Q1000 are the 700 + 150 + 150 listed above.
        assertTrue(chiquimula, chiquimula.contains("No. Facturas: 5\nTotal: 1000.0"));
        assertTrue(fila(sucursales, "ZACAPA").contains("No. Facturas: 1\nTotal: 150.0"));
        // Tapping by text selects the first row that holds it and returns the intent that the tap
        // started.
        ListActivity usuarios = abrir(tocar(sucursales.getListView(), "CHIQUIMULA"), SupervisarUsuarioActivity.class);
        assertTrue(fila(usuarios, "cobrador1").contains("JUAN PEREZ LOPEZ\nNo. de Facturas: 3\nTotal: 700.0"));
        assertTrue(fila(usuarios, "cobrador2").contains("No. de Facturas: 1\nTotal: 150.0"));
        ListActivity dias = abrir(tocar(usuarios.getListView(), "cobrador1"), SupervisarResumenActivity.class);
        // Every day with documents, newest first; the voided 1207 does not count.
        List<String> f = filas(dias.getListView());
        assertEquals(3, f.size());
        // The trailing newline ties each date to the end of its line in the row text. The three
        // rows are checked in order, so the newest-first order is part of the test.
        assertTrue(f.get(0), f.get(0).contains(dia(1) + "\n") && f.get(0).contains("Cantidad: 1\nTotal: 250.0"));
        assertTrue(f.get(1), f.get(1).contains(dia(2) + "\n") && f.get(1).contains("Cantidad: 2\nTotal: 450.0"));
        assertTrue(f.get(2), f.get(2).contains(dia(5) + "\n") && f.get(2).contains("Cantidad: 2\nTotal: 350.0"));
        // The day's list has three rows although its summary said 2: the voided 1207 appears,
        // marked ANULADO, but is kept out of the count and total.
        ListActivity doctos = abrir(tocar(dias.getListView(), dia(2)), SupervisarFacturaActivity.class);
        assertEquals(3, doctos.getListView().getCount());
        assertTrue(fila(doctos, "No.: 1204").contains("Abonado: ROBERTO CARLOS PINEDA\n \nTotal: 300.0\nEstado: EMITIDO"));
        assertTrue(fila(doctos, "No.: 1207").contains("Estado: ANULADO"));
        return doctos;
    }

    @Test
    public void supervisarHastaElDocumentoYReimprimirlo() {
        ListActivity doctos = doctosSupervisados();
        PrintActivity print = abrir(tocar(doctos.getListView(), "No.: 1204"), PrintActivity.class);
        // The document reaches PrintActivity as a Serializable extra under "docto". The total is
        // compared with a 0.001 tolerance because it is a double.
        Docto docto = (Docto) print.getIntent().getSerializableExtra("docto");
        assertEquals("A", docto.getSerie());
        assertEquals(1204, docto.getDocto());
        assertEquals(300.0, docto.getTotal(), 0.001);
        // The document reaches PrintActivity for the supervisor, with the supervisor's printer to print on.
        assertTrue(((android.widget.Spinner) print.findViewById(R.id.listDispositivos)).getSelectedItem().toString()
                .startsWith("IMPRESORA ANA"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void mapaConUnMarcadorPorDocumento() throws Exception {
        ListActivity doctos = doctosSupervisados();
        doctos.findViewById(R.id.btn_maps).performClick();
        GoogleMapsActivity mapa = abrir(shadowOf(doctos).getNextStartedActivity(), GoogleMapsActivity.class);
        // The activity's private map field is read through reflection because nothing public
        // exposes the GoogleMap.
        Field campo = GoogleMapsActivity.class.getDeclaredField("mMap");
        campo.setAccessible(true);
        GoogleMap map = (GoogleMap) campo.get(mapa);
        Field marcadores = GoogleMap.class.getDeclaredField("markers");
        marcadores.setAccessible(true);
        List<String> vistos = new ArrayList<>();
        // The loop collects each marker as title plus latitude,longitude so one list comparison
        // checks all of them at once.
        for (Marker m : (List<Marker>) marcadores.get(map)) {
            vistos.add(m.getTitle() + " " + m.getPosition().latitude + "," + m.getPosition().longitude);
        }
        // The comparison is exact and ordered: one marker per row of the day's list, the voided
        // 1207 included, each titled serie - number.
        assertEquals(List.of("A - 1203 14.79871,-89.54633", "A - 1204 14.7995,-89.5471", "A - 1207 14.80012,-89.54521"), vistos);
        // The camera target equals the last marker's latitude (1207's) to within 1e-9.
        assertEquals(14.80012, map.getCameraPosition().target.latitude, 1e-9);
        // The screen shows each marker; tapping one opens its info window with the total, user and day.
        ViewGroup filasMapa = (ViewGroup) ((ViewGroup) mapa.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0);
        filasMapa.getChildAt(1).performClick();
        // After the click, the fragment view's second child is the info window, and its second
        // child holds the text, e.g. Q.300.0, cobrador1 and the day.
        ViewGroup info = (ViewGroup) ((ViewGroup) mapa.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(1);
        assertEquals("Q.300.0\ncobrador1\n" + dia(2), texto(info.getChildAt(1)));
        mapa.findViewById(R.id.btn_earth).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    }

    @Test
    public void resumenDelCobradorPorSucursalDiaYDocumento() {
        MenuActivity menu = menu("cobrador1", "cobra123");
        // cobrador1 sees only their own documents: CHIQUIMULA and ZACAPA, with counts matching the
        // supervisor's row for them.
        menu.findViewById(R.id.btn_resumen).performClick();
        ListActivity sucursales = abrir(shadowOf(menu).getNextStartedActivity(), ResumenFechaActivity.class);
        assertEquals(2, sucursales.getListView().getCount());
        assertTrue(fila(sucursales, "CHIQUIMULA").contains("No. Facturas: 3\nTotal: 700.0"));
        assertTrue(fila(sucursales, "ZACAPA").contains("No. Facturas: 1\nTotal: 150.0"));
        // Tapping a sucursal opens the same per-day screen that the supervisor path uses.
        ListActivity dias = abrir(tocar(sucursales.getListView(), "ZACAPA"), SupervisarResumenActivity.class);
        assertEquals(1, dias.getListView().getCount());
        ListActivity doctos = abrir(tocar(dias.getListView(), dia(1)), SupervisarFacturaActivity.class);
        assertEquals(1, doctos.getListView().getCount());
        // ZACAPA has only serie B, and 801 is cobrador1's one document there, issued the previous
        // day.
        assertTrue(fila(doctos, "Serie: B").contains("No.: 801\nAbonado: TERESA DEL CARMEN VILLEDA\n \nTotal: 150.0"));
    }

    @Test
    public void desbloquearUsuario() {
        MenuActivity menu = menu("supervisor1", "super123");
        menu.findViewById(R.id.btn_des).performClick();
        ActivityDesbloquearUsuario des = abrir(shadowOf(menu).getNextStartedActivity(), ActivityDesbloquearUsuario.class);
        EditText nombre = des.findViewById(R.id.etUsuarioBloqueado);
        TextView respuesta = des.findViewById(R.id.tvRespuesta);
        nombre.setText("nadie9");
        // The unknown user gets a "no existe" reply; the second click rewrites the same TextView,
        // so each reply is read right after its click.
        des.findViewById(R.id.btnDesbloquear).performClick();
        assertEquals("El usuario nadie9 no existe", respuesta.getText().toString());
        nombre.setText("bloqueado1");
        des.findViewById(R.id.btnDesbloquear).performClick();
        assertEquals("El usuario bloqueado1 fue desbloqueado", respuesta.getText().toString());
        // A cobrador without a printer is sent on to pair one: the login was accepted.
        menu.findViewById(R.id.btn_cerrar_sesion).performClick();
        // Logging out first returns to login; abrir asserts the intent names
        // AsociarImpresoraActivity.
        abrir(shadowOf(ingresar("bloqueado1", "bloq123")).getNextStartedActivity(), AsociarImpresoraActivity.class);
    }
}

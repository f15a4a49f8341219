package com.norvovan.sgs.sistecom.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.norvovan.sgs.sistecom.Beans.Docto;
import com.norvovan.sgs.sistecom.PruebaBase;
import com.norvovan.sgs.sistecom.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** Supervision, the daily summary, the map of a day's documents and unlocking a user, from the menu on. */
public class SupervisionTest extends PruebaBase {

    @SuppressWarnings("unchecked")
    private static Activity siguiente(Activity desde) {
        Intent intent = shadowOf(desde).getNextStartedActivity();
        if (intent == null) return null;
        try {
            Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(clase, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> filas(ListActivity a) {
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < a.getListView().getCount(); i++) filas.add(a.getListView().getItemAtPosition(i).toString());
        return filas;
    }

    /** Taps the row holding texto (the row view the list would show) and returns the screen it opens. */
    private static Activity tocar(ListActivity a, String texto) {
        ListView lista = a.getListView();
        int i = 0;
        while (!filas(a).get(i).contains(texto)) i++;
        lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
        return siguiente(a);
    }

    private static String fila(ListActivity a, String texto) {
        for (String f : filas(a)) if (f.contains(texto)) return f;
        throw new AssertionError("no row with " + texto + " in " + filas(a));
    }

    private static String dia(int diasAtras) {
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        df.setTimeZone(TimeZone.getTimeZone("GMT-6"));
        return df.format(new java.util.Date(System.currentTimeMillis() - diasAtras * 86400000L));
    }

    private Activity menu(String usuario, String password) {
        Activity menu = siguiente(ingresar(usuario, password));
        assertTrue(String.valueOf(menu), menu instanceof MenuActivity);
        return menu;
    }

    /** From the menu to the documents cobrador1 issued at CHIQUIMULA two days ago, as a supervisor. */
    private ListActivity doctosSupervisados() {
        Activity menu = menu("supervisor1", "super123");
        menu.findViewById(R.id.btn_supervisar).performClick();
        ListActivity sucursales = (ListActivity) siguiente(menu);
        // Not yet settled: cobrador1 3 (Q700), cobrador2 1 (Q150), supervisor1 1 (Q150); ZACAPA: cobrador1's 801.
        String chiquimula = fila(sucursales, "CHIQUIMULA");
        assertTrue(chiquimula, chiquimula.contains("No. Facturas: 5\nTotal: 1000.0"));
        assertTrue(fila(sucursales, "ZACAPA").contains("No. Facturas: 1\nTotal: 150.0"));
        ListActivity usuarios = (ListActivity) tocar(sucursales, "CHIQUIMULA");
        assertTrue(fila(usuarios, "cobrador1").contains("JUAN PEREZ LOPEZ\nNo. de Facturas: 3\nTotal: 700.0"));
        assertTrue(fila(usuarios, "cobrador2").contains("No. de Facturas: 1\nTotal: 150.0"));
        ListActivity dias = (ListActivity) tocar(usuarios, "cobrador1");
        // Every day with documents, newest first; the voided 1207 does not count.
        List<String> f = filas(dias);
        assertEquals(3, f.size());
        assertTrue(f.get(0), f.get(0).contains(dia(1) + "\n") && f.get(0).contains("Cantidad: 1\nTotal: 250.0"));
        assertTrue(f.get(1), f.get(1).contains(dia(2) + "\n") && f.get(1).contains("Cantidad: 2\nTotal: 450.0"));
        assertTrue(f.get(2), f.get(2).contains(dia(5) + "\n") && f.get(2).contains("Cantidad: 2\nTotal: 350.0"));
        ListActivity doctos = (ListActivity) tocar(dias, dia(2));
        assertEquals(3, filas(doctos).size());
        assertTrue(fila(doctos, "No.: 1204").contains("Abonado: ROBERTO CARLOS PINEDA\n \nTotal: 300.0\nEstado: EMITIDO"));
        assertTrue(fila(doctos, "No.: 1207").contains("Estado: ANULADO"));
        return doctos;
    }

    @Test
    public void supervisarHastaElDocumentoYReimprimirlo() {
        ListActivity doctos = doctosSupervisados();
        Activity print = tocar(doctos, "No.: 1204");
        assertTrue(print instanceof PrintActivity);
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
        FragmentActivity mapa = (FragmentActivity) siguiente(doctos);
        Field campo = GoogleMapsActivity.class.getDeclaredField("mMap");
        campo.setAccessible(true);
        GoogleMap map = (GoogleMap) campo.get(mapa);
        Field marcadores = GoogleMap.class.getDeclaredField("markers");
        marcadores.setAccessible(true);
        List<String> vistos = new ArrayList<>();
        for (Marker m : (List<Marker>) marcadores.get(map)) {
            vistos.add(m.getTitle() + " " + m.getPosition().latitude + "," + m.getPosition().longitude);
        }
        assertEquals(List.of("A - 1203 14.79871,-89.54633", "A - 1204 14.7995,-89.5471", "A - 1207 14.80012,-89.54521"), vistos);
        assertEquals(14.80012, map.getCameraPosition().target.latitude, 1e-9);
        // The screen shows each marker; tapping one opens its info window with the total, user and day.
        ViewGroup filasMapa = (ViewGroup) ((ViewGroup) mapa.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0);
        filasMapa.getChildAt(1).performClick();
        ViewGroup info = (ViewGroup) ((ViewGroup) mapa.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(1);
        assertEquals("Q.300.0\ncobrador1\n" + dia(2), ((TextView) info.getChildAt(1)).getText().toString());
        mapa.findViewById(R.id.btn_earth).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    }

    @Test
    public void resumenDelCobradorPorSucursalDiaYDocumento() {
        Activity menu = menu("cobrador1", "cobra123");
        menu.findViewById(R.id.btn_resumen).performClick();
        ListActivity sucursales = (ListActivity) siguiente(menu);
        assertEquals(2, filas(sucursales).size());
        assertTrue(fila(sucursales, "CHIQUIMULA").contains("No. Facturas: 3\nTotal: 700.0"));
        assertTrue(fila(sucursales, "ZACAPA").contains("No. Facturas: 1\nTotal: 150.0"));
        ListActivity dias = (ListActivity) tocar(sucursales, "ZACAPA");
        assertEquals(1, filas(dias).size());
        ListActivity doctos = (ListActivity) tocar(dias, dia(1));
        assertEquals(1, filas(doctos).size());
        assertTrue(fila(doctos, "Serie: B").contains("No.: 801\nAbonado: TERESA DEL CARMEN VILLEDA\n \nTotal: 150.0"));
    }

    @Test
    public void desbloquearUsuario() {
        assertEquals(null, siguiente(ingresar("bloqueado1", "bloq123")));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("está bloqueado"));
        Activity menu = menu("supervisor1", "super123");
        menu.findViewById(R.id.btn_des).performClick();
        Activity des = siguiente(menu);
        EditText nombre = des.findViewById(R.id.etUsuarioBloqueado);
        TextView respuesta = des.findViewById(R.id.tvRespuesta);
        nombre.setText("nadie9");
        des.findViewById(R.id.btnDesbloquear).performClick();
        assertEquals("El usuario nadie9 no existe", respuesta.getText().toString());
        nombre.setText("bloqueado1");
        des.findViewById(R.id.btnDesbloquear).performClick();
        assertEquals("El usuario bloqueado1 fue desbloqueado", respuesta.getText().toString());
        // A cobrador without a printer is sent on to pair one: the login was accepted.
        menu.findViewById(R.id.btn_cerrar_sesion).performClick();
        assertTrue(siguiente(ingresar("bloqueado1", "bloq123")) instanceof AsociarImpresoraActivity);
    }
}

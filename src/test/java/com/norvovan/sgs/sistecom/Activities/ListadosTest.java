/*
 * Drives the collector's list screens under Robolectric, from login through the menu into each
 * listing. The tests check paging, changing the day by date dialog and by swipe, row text, and the
 * extras each tapped row sends to FacturaDatosActivity. Every test starts from the intent captured
 * at login in the @Before method, with the default time zone set to GMT-6 and put back afterwards.
 * Before a screen loads, helpers read or alter private fields of the servidor object inherited
 * from PruebaBase by reflection. Asynchronous loads are waited out by idling the main looper for a
 * number of seconds.
 */
package com.norvovan.sgs.sistecom.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.norvovan.sgs.sistecom.PruebaBase;
import com.norvovan.sgs.sistecom.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** The "Listados" jobs of a cobrador, and registering a visit and a QR code from FacturaDatosActivity. */
public class ListadosTest extends PruebaBase {

    private TimeZone zona;
    /**
     * Intent of the screen login starts; menu() opens a fresh MenuActivity from it for each
     * listing, so screens share no activity state.
     */
    private Intent inicio;

    @Before
    public void cobrador() {
        // The device is in the app's zone (GMT-6), like the server's "today".
        zona = TimeZone.getDefault();
        // Calendar.getInstance in the tests then uses this zone, so the day numbers they compute
        // match the day the listing treats as today.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-6"));
        // Logs in as a collector through PruebaBase and keeps the activity that login starts next.
        inicio = shadowOf(ingresar("cobrador1", "cobra123")).getNextStartedActivity();
    }

    @After
    public void zona() {
        // Restores the zone saved in cobrador(), even after a failed test.
        TimeZone.setDefault(zona);
    }

    @Test
    public void porDiaDePagoPaginaCambiaDeDiaYAbreElServicio() throws Exception {
        // 2001's address names a branch office; its row still opens its own service.
        Object teresa = ((List<?>) campo(campo(servidor, "datos"), "abonados")).get(10);
        // Guards the reflective edit below: if the list were reordered, index 10 would not be
        // abonado 2001 and the test stops here.
        assertEquals(2001L, campo(teresa, "abonado"));
        // The new address contains "Sucursal", which is also a row label; the assertions below
        // check that the row still reads as branch 2, abonado 2001.
        poner(((List<?>) campo(teresa, "servicios")).get(0), "direccion", "CONTIGUO A Sucursal BANRURAL");
        ListadoDiarioActivity diario = abrir(menu(R.id.btn_dia_pago), ListadoDiarioActivity.class);
        TextView dia = diario.findViewById(R.id.txt_dia);
        assertTrue(dia.getText().toString().startsWith("Hoy: "));
        List<String> filas = filas(diario.getListView());
        // The first page holds five rows.
        assertEquals(5, filas.size());
        assertTrue(filas.get(0).contains("Abonado: 1001 - ROSA ELENA CASTILLO"));
        // Reaching the end of the list loads the next page: five rows become seven.
        desplazar(diario, 20);
        assertEquals(7, filas(diario.getListView()).size());
        assertTrue(filas(diario.getListView()).get(6).contains("Sucursal: 2 - SISTECOM ZACAPA"));
        desplazar(diario, 20);
        assertEquals(8, filas(diario.getListView()).size());
        // With no more data, an eighth row is added holding the "No se encontraron servicios"
        // marker, so the count of 8 includes it.
        assertTrue(filas(diario.getListView()).get(7).contains("No se encontraron servicios"));
        // Row 6 is the 2001 row altered above; tapping it must carry sucursal 2, abonado 2001 and
        // servicio 1.
        assertServicio(tocar(diario.getListView(), 6), 2, 2001, 1);

        // By day of last payment (today): six, the first five shown.
        diario.findViewById(R.id.btn_ultimo_cobro).performClick();
        // The mode switch reloads asynchronously; five seconds of looper time let the load finish
        // before the rows are read.
        esperar(5);
        assertEquals("[1001, 1002, 1004, 1006, 1007]", abonados(diario));

        // The date button, ten days ahead: no last payment on that day; four services fall due.
        Calendar diez = Calendar.getInstance();
        // Ten days after the device's date, counted in the GMT-6 zone set up in cobrador().
        diez.add(Calendar.DATE, 10);
        diario.findViewById(R.id.fab).performClick();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        fecha.updateDate(diez.get(Calendar.YEAR), diez.get(Calendar.MONTH), diez.get(Calendar.DAY_OF_MONTH));
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(5);
        // The day label ends with a space and the day of month, so a chosen 15th gives a label
        // ending in " 15".
        assertTrue(dia.getText().toString().endsWith(" " + diez.get(Calendar.DAY_OF_MONTH)));
        assertEquals("[]", abonados(diario));
        diario.findViewById(R.id.btn_dia_pago).performClick();
        esperar(5);
        // Switching back to payment day lists the four services due on the date chosen above.
        assertEquals("[1007, 1009, 1010, 2002]", abonados(diario));

        // Row 1 of that list is abonado 1009, branch 1, service 1.
        assertServicio(tocar(diario.getListView(), 1), 1, 1009, 1);

        // A swipe to the left is the next day (nothing due), one to the right the day before.
        deslizar(diario, 250, 50);
        // Only the marker row remains.
        assertEquals(1, filas(diario.getListView()).size());
        assertTrue(filas(diario.getListView()).get(0).contains("No se encontraron servicios"));
        // Swiping back restores the same four, which shows the day moved forward one and then back
        // one.
        deslizar(diario, 50, 250);
        assertEquals("[1007, 1009, 1010, 2002]", abonados(diario));
    }

    @Test
    public void porAreaMesesYServiciosPendientesDelMes() throws Exception {
        // Three sub-area rows: the first two in branch 1 and the last in branch 2.
        ListadoAreasSubActivity areas = abrir(menu(R.id.btn_por_area), ListadoAreasSubActivity.class);
        List<String> filas = filas(areas.getListView());
        assertEquals(3, filas.size());
        assertTrue(filas.get(0).contains("Sucursal: 1\nÁrea: 1\nSub-área: 1\nZONA CENTRO - BARRIO EL CENTRO"));
        assertTrue(filas.get(2).contains("Sucursal: 2\nÁrea: 1\nSub-área: 1\nCABECERA - BARRIO LA CRUZ"));

        Intent i = tocar(areas.getListView(), 0);
        // The sub-area travels as a long extra; a missing extra would read as the default 0.
        assertEquals(1, i.getLongExtra("areaSub", 0));
        ListadoMesesActivity meses = abrir(i, ListadoMesesActivity.class);
        // Oldest first: two months ago, last month and this month (7 charged, 6 owing, 1 paid).
        filas = filas(meses.getListView());
        assertEquals(3, filas.size());
        Calendar hoy = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the + 1: a run in March looks for "Mes: 3 - ".
        assertTrue(filas.get(2), filas.get(2).contains("\nMes: " + (hoy.get(Calendar.MONTH) + 1) + " - "));
        // The counts add up: 1 paid + 6 owing = 7 charged.
        assertTrue(filas.get(2), filas.get(2).endsWith("\nAño: " + hoy.get(Calendar.YEAR) + "\n \nEfectuados: 1\nPendientes: 6\nTotales: 7"));
        // Last month: 1 paid + 4 owing = 5.
        assertTrue(filas.get(1), filas.get(1).endsWith("\nEfectuados: 1\nPendientes: 4\nTotales: 5"));

        // Tapping this month lists its owing services: five on the first page and 1010 on the
        // next, six in all, matching "Pendientes: 6".
        ListadoServiciosPendientesActivity pendientes = abrir(tocar(meses.getListView(), 2), ListadoServiciosPendientesActivity.class);
        assertEquals("[1001, 1002, 1004, 1006, 1009]", abonados(pendientes));
        desplazar(pendientes, 20);
        assertEquals("[1001, 1002, 1004, 1006, 1009, 1010]", abonados(pendientes));
        desplazar(pendientes, 20);
        // Index 6, right after the six services, holds the end marker.
        assertTrue(filas(pendientes.getListView()).get(6).contains("No se encontraron servicios"));
        assertServicio(tocar(pendientes.getListView(), 5), 1, 1010, 1);

        // An area whose description holds a label word still opens its months.
        Object cabecera = ((List<?>) campo(((List<?>) campo(campo(servidor, "datos"), "sucursales")).get(1), "areas")).get(0);
        poner(cabecera, "descripcion", "Área urbana");
        areas = abrir(menu(R.id.btn_por_area), ListadoAreasSubActivity.class);
        i = tocar(areas.getListView(), 2);
        // All three ids of branch 2's row must arrive as long extras, in the order sucursal, area,
        // areaSub.
        assertEquals("[2, 1, 1]", java.util.Arrays.asList(i.getLongExtra("sucursal", 0), i.getLongExtra("area", 0), i.getLongExtra("areaSub", 0)).toString());
    }

    @Test
    public void visitasProgramadasDelDia() {
        ListadoVisitasActivity visitas = abrir(menu(R.id.btn_visita_programada), ListadoVisitasActivity.class);
        // The visits screen reuses the layout but hides the payment-day button.
        assertEquals(View.GONE, visitas.findViewById(R.id.btn_dia_pago).getVisibility());
        // 1002 appears twice: two visits for the same abonado on that day.
        assertEquals("[1001, 1002, 1002, 1004, 1006]", abonados(visitas));
        // Rows end with a newline and a space, so endsWith must include that trailing "\n ".
        assertTrue(filas(visitas.getListView()).get(0), filas(visitas.getListView()).get(0).endsWith("\nComentario: PAGARA EL DIA DE HOY\nVisita: 09:00 AM\n "));
        desplazar(visitas, 20);
        assertEquals("[1001, 1002, 1002, 1004, 1006, 2001]", abonados(visitas));
        // The later page shows the comment too; the labels in it are not taken for the row's own.
        String sexta = filas(visitas.getListView()).get(5);
        // The comment itself holds words that look like labels; the row must still end with the
        // visit time and keep 2001 as its own abonado.
        assertTrue(sexta, sexta.endsWith("\nComentario: Abonado no estaba, volver\nVisita: 04:00 PM\n "));
        // Row 5 is the second-page row for 2001 in branch 2.
        assertServicio(tocar(visitas.getListView(), 5), 2, 2001, 1);

        // Back from the 1st of May is the 30th of April, and forward again the 1st of May.
        visitas = abrir(new Intent(app, ListadoVisitasActivity.class).putExtra("proximaVisita", "20270501T090000"), ListadoVisitasActivity.class);
        deslizar(visitas, 50, 250);
        // The label is the weekday name followed by the day of month.
        assertEquals("Viernes 30", texto(visitas.findViewById(R.id.txt_dia)));
        deslizar(visitas, 250, 50);
        assertEquals("Sábado 1", texto(visitas.findViewById(R.id.txt_dia)));
    }

    @Test
    public void registrarVisitaDesdeElServicioQuedaListadaEnSuFecha() throws Exception {
        // Sets a location fix through PruebaBase (latitude, longitude, accuracy 9); the stored
        // visit must carry these values.
        ubicacion(14.79, -89.54, 9);
        ListadoDiarioActivity diario = abrir(menu(R.id.btn_dia_pago), ListadoDiarioActivity.class);
        // Row 2 of the day's list is abonado 1002, service 2, as the stored visit confirms below.
        FacturaDatosActivity datos = abrir(tocar(diario.getListView(), 2), FacturaDatosActivity.class);
        RegistrarVisitaActivity visita = abrir(cajon(datos, R.id.nav_registrar_visita), RegistrarVisitaActivity.class);
        EditText comentario = visita.findViewById(R.id.txtComentario);
        visita.findViewById(R.id.btnRegistrar).performClick();
        // An empty comment stops registration: the error shows on the field and the activity does
        // not finish.
        assertEquals("Dé un comentario sobre la visita", comentario.getError().toString());
        assertFalse(visita.isFinishing());

        ((CheckBox) visita.findViewById(R.id.chkTecnica)).setChecked(true);
        // The surrounding spaces are trimmed: the listing later shows "VOLVER POR LA MANANA".
        comentario.setText("  VOLVER POR LA MANANA ");
        visita.findViewById(R.id.btnProxVisita).performClick();
        Calendar hoy = Calendar.getInstance();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        fecha.updateDate(hoy.get(Calendar.YEAR), hoy.get(Calendar.MONTH), hoy.get(Calendar.DAY_OF_MONTH));
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time picker opens only after the date is accepted; idling lets it appear before
        // getLatestDialog reads it.
        esperar(1);
        TimePickerDialog hora = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 8:00 shows as "08:00 AM" in the visit list.
        hora.updateTime(8, 0);
        hora.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        visita.findViewById(R.id.btnRegistrar).performClick();
        assertEquals("Se registró la visita exitosamente.", ShadowToast.getTextOfLatestToast());
        // After success the screen returns to MenuActivity.
        assertEquals(MenuActivity.class.getName(), shadowOf(visita).getNextStartedActivity().getComponent().getClassName());

        List<?> registradas = (List<?>) campo(campo(servidor, "datos"), "visitas");
        // The newest visit is the last one added to the server's list.
        Object v = registradas.get(registradas.size() - 1);
        // cobro is false and tecnica true from the checkbox; the coordinates and accuracy come
        // from the fix set above.
        assertEquals("[1002, 2, false, true, 14.79, -89.54, 9.0]", java.util.Arrays.asList(campo(v, "abonado"), campo(v, "servicio"),
                campo(v, "cobro"), campo(v, "tecnica"), campo(v, "latitud"), campo(v, "longitud"), campo(v, "precision")).toString());

        ListadoVisitasActivity visitas = abrir(menu(R.id.btn_visita_programada), ListadoVisitasActivity.class);
        // At 08:00 it comes before the 09:00 visit that led the list earlier, so it is now the
        // first row.
        String primera = filas(visitas.getListView()).get(0);
        assertTrue(primera, primera.contains("\nAbonado: 1002 - JOSE ANTONIO MENDEZ\nServicio: 2 - "));
        assertTrue(primera, primera.endsWith("\nComentario: VOLVER POR LA MANANA\nVisita: 08:00 AM\n "));
    }

    @Test
    public void asignarQRDesdeElServicioLoGuardaEnElServidor() {
        ListadoDiarioActivity diario = abrir(menu(R.id.btn_dia_pago), ListadoDiarioActivity.class);
        // Row 0 is abonado 1001, service 1, the service named in the refusal below.
        AsignarQRActivity qr = abrir(cajon(abrir(tocar(diario.getListView(), 0), FacturaDatosActivity.class), R.id.nav_asignar_qr), AsignarQRActivity.class);
        ((EditText) qr.findViewById(R.id.txt_codigo_qr)).setText("SGS-000123");
        qr.findViewById(R.id.btn_guardar_qr).performClick();
        assertEquals("Se asignó el código QR al servicio.", ShadowToast.getTextOfLatestToast());
        // Success finishes the screen.
        assertTrue(qr.isFinishing());

        // The server holds it: the same label on another service is refused, naming the first one.
        AsignarQRActivity otro = abrir(cajon(abrir(tocar(diario.getListView(), 1), FacturaDatosActivity.class), R.id.nav_asignar_qr), AsignarQRActivity.class);
        ((EditText) otro.findViewById(R.id.txt_codigo_qr)).setText("SGS-000123");
        otro.findViewById(R.id.btn_guardar_qr).performClick();
        // The refusal names the service that already holds the code, and the screen stays open so
        // the code can be changed.
        assertEquals("Ocurrió un error al asignar el código QR: El código ya está asignado al abonado 1001, servicio 1",
                ShadowToast.getTextOfLatestToast());
        assertFalse(otro.isFinishing());
    }

    /** Picks the item of FacturaDatosActivity's drawer; gives the activity it started. */
    private static Intent cajon(FacturaDatosActivity datos, int item) {
        // performIdentifierAction runs the item's handler as a tap would; the started activity is
        // then taken from the shadow, or null if none was started.
        NavigationView menu = datos.findViewById(R.id.nav_view);
        menu.getMenu().performIdentifierAction(item, 0);
        return shadowOf(datos).getNextStartedActivity();
    }

    private static Object campo(Object objeto, String nombre) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = objeto.getClass().getDeclaredField(nombre);
        f.setAccessible(true);
        return f.get(objeto);
    }

    private static void poner(Object objeto, String nombre, Object valor) throws Exception {
        // The change goes into the live server data, so the next request any screen makes sees it.
        Field f = objeto.getClass().getDeclaredField(nombre);
        f.setAccessible(true);
        f.set(objeto, valor);
    }

    /**
     * Missing extras read as 0, so a service extra that was never put fails any nonzero
     * expectation.
     */
    private static void assertServicio(Intent i, long sucursal, long abonado, long servicio) {
        assertEquals(FacturaDatosActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(sucursal, i.getLongExtra("sucursal", 0));
        assertEquals(abonado, i.getLongExtra("abonado", 0));
        assertEquals(servicio, i.getLongExtra("servicio", 0));
    }

    /** From the menu login opened, "Listados" and then its button boton: the activity it starts, with its extras. */
    private Intent menu(int boton) {
        // Each call opens a new MenuActivity from the same login intent.
        MenuActivity menu = abrir(inicio, MenuActivity.class);
        menu.findViewById(R.id.btn_listado).performClick();
        ListadosMenuActivity listados = abrir(shadowOf(menu).getNextStartedActivity(), ListadosMenuActivity.class);
        listados.findViewById(boton).performClick();
        return shadowOf(listados).getNextStartedActivity();
    }

    /** The abonado numbers of the rows shown. */
    private static String abonados(ListActivity a) {
        // Takes the text between "Abonado: " (9 characters) and the next " - ": "Abonado: 1001 -
        // X" gives "1001"; marker rows without the label are skipped.
        List<String> abonados = new ArrayList<>();
        for (String fila : filas(a.getListView())) {
            int i = fila.indexOf("Abonado: ");
            if (i >= 0) abonados.add(fila.substring(i + 9, fila.indexOf(" - ", i)));
        }
        return abonados.toString();
    }

    private static void esperar(int segundos) {
        // Runs the main-looper tasks that fall due within that much virtual time.
        ShadowLooper.idleMainLooper(segundos, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** The user scrolls the list to its end, then waits for the page to load. */
    private static void desplazar(ListActivity a, int segundos) {
        ListView lista = a.getListView();
        // The scroll listener is driven directly rather than by touch: first the touch-scroll
        // state, then a scroll whose last visible item is the adapter's last.
        AbsListView.OnScrollListener oyente = shadowOf(lista).getOnScrollListener();
        int total = lista.getAdapter().getCount();
        oyente.onScrollStateChanged(lista, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // firstVisible total-1 plus 1 visible item equals total, the condition for being at the
        // bottom; with 5 rows that is item 4 of 5.
        oyente.onScroll(lista, total - 1, 1, total);
        esperar(segundos);
    }

    /** A horizontal swipe over the first row (from x desde to x hasta), then the reload. */
    private static void deslizar(ListActivity a, float desde, float hasta) {
        ListView lista = a.getListView();
        // The three events share the down time t and move 200 px along x within 80 ms at y 50; 250
        // to 50 is a swipe to the left.
        long t = SystemClock.uptimeMillis();
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, desde, 50, 0));
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, hasta, 50, 0));
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, hasta, 50, 0));
        // Six seconds let the new day's list load.
        esperar(6);
    }
}

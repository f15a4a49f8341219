/*
 * Walks a cobrador through billing with the seeded server data: search by sucursal and text, the
 * client list, the services list, charge selection, emitting the document, and the drawer's edits
 * to the subscriber's data. Before each test, the setup logs in as cobrador1 and sets a device
 * location, keeping the opened menu. The private helpers at the end type into fields, click rows,
 * read list rows and table cells, and answer framework or AppCompat dialogs. Document emission
 * finishes on a worker thread, so esperarInicio polls for the started activity. Server-side
 * effects are checked afterwards by calling EndpointsGoogle with cobrador1's credentials.
 */
package com.norvovan.sgs.sistecom.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.norvovan.sgs.sistecom.Beans.Cargo;
import com.norvovan.sgs.sistecom.Beans.Docto;
import com.norvovan.sgs.sistecom.Beans.ServicioSaldo;
import com.norvovan.sgs.sistecom.Beans.Servicios;
import com.norvovan.sgs.sistecom.PruebaBase;
import com.norvovan.sgs.sistecom.R;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Billing a subscriber as a cobrador: search, client, services, charges, the document; the drawer's edits. */
public class FacturaTest extends PruebaBase {

    /** The menu the app opens after the login. */
    private MenuActivity menu;

    @Before
    public void cobrador() {
        // Opens the menu from the intent the login started. The location comes from the base class
        // helper before any billing screen reads it.
        menu = abrir(shadowOf(ingresar("cobrador1", "cobra123")).getNextStartedActivity(), MenuActivity.class);
        ubicacion(14.8, -89.545, 8);
    }

    @Test
    public void buscaClientesYPreguntaAntesDeCobrarAUnCortadoOAjeno() {
        menu.findViewById(R.id.btn_nueva_factura).performClick();
        // The new-invoice button opens the search screen.
        FacturaBuscarActivity buscar = abrir(shadowOf(menu).getNextStartedActivity(), FacturaBuscarActivity.class);

        FacturaCliente clientes = buscar(buscar, "1", "elena");
        // In sucursal 1, "elena" matches two subscribers. The second row is marked as outside this
        // cobrador's list.
        assertEquals(2, clientes.getListView().getCount());
        assertEquals(" \nAbonado: 1001\nROSA ELENA CASTILLO\nBARRIO EL CENTRO\n4A CALLE 3 15 ZONA 1\n[ACTIVO]\n", fila(clientes, 0));
        assertTrue(fila(clientes, 1).endsWith("Abonado: 1005\nELENA SOFIA MARROQUIN\nALDEA SAN JOSE\nALDEA SAN JOSE CASA 5\n[ACTIVO]\n[NO PERTENECE A SU LISTADO]\n"));
        // Another cobrador's client: asked first, "No" stays on the list.
        assertNull(tocar(clientes.getListView(), 1));
        // Tapping the other cobrador's client starts nothing at first; a confirmation dialog opens
        // instead.
        assertEquals("Servicio de otro cobrador", titulo());
        // Answering "No" types nothing and keeps the client list open without starting an
        // activity.
        responder(null, DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(clientes).getNextStartedActivity());

        // A cut-off client: asked, "Sí" goes on to its only service.
        clientes = buscar(buscar, "1", "1003");
        assertTrue(fila(clientes, 0).contains("CARMEN LUCIA OROZCO\nCOLONIA LAS FLORES\nCOLONIA LAS FLORES LOTE 14\n[CORTADO]\n"));
        // Subscriber 1003 is cut off, so the tap asks first again.
        assertNull(tocar(clientes.getListView(), 0));
        assertEquals("Abonado Cortado", titulo());
        responder(null, DialogInterface.BUTTON_POSITIVE);
        Intent datos = shadowOf(clientes).getNextStartedActivity();
        // Because 1003 has a single service, "Sí" skips the services list and opens the charges
        // screen for abonado 1003.
        assertEquals(FacturaDatosActivity.class.getName(), datos.getComponent().getClassName());
        assertEquals(1003, datos.getLongExtra("abonado", 0));

        // The other sucursal's clients are not found; an empty sucursal is refused on the screen.
        assertEquals("\n\n\nNo se encontraron clientes\n\n\n", fila(buscar(buscar, "2", "rosa"), 0));
        ((EditText) buscar.findViewById(R.id.txt_sucursal)).setText("");
        // With the sucursal field emptied, the search is refused by a field error and nothing
        // starts.
        buscar.findViewById(R.id.btn_buscar).performClick();
        assertEquals("Ingrese la sucursal", ((EditText) buscar.findViewById(R.id.txt_sucursal)).getError().toString());
        assertNull(shadowOf(buscar).getNextStartedActivity());
    }

    @Test
    public void unServicioAbreSusDatosYVariosSeListanAntes() {
        // The search screen is built directly here rather than reached through the menu.
        FacturaBuscarActivity buscar = Robolectric.buildActivity(FacturaBuscarActivity.class).setup().get();
        FacturaCliente clientes = buscar(buscar, "1", "1001");
        // Subscriber 1001 has one service, so tapping it opens the charges screen at once with
        // sucursal, abonado and servicio as long extras.
        Intent datos = tocar(clientes.getListView(), 0);
        assertEquals(FacturaDatosActivity.class.getName(), datos.getComponent().getClassName());
        assertEquals("[1, 1001, 1]", "[" + datos.getLongExtra("sucursal", 0) + ", " + datos.getLongExtra("abonado", 0)
                + ", " + datos.getLongExtra("servicio", 0) + "]");
        // The client list finishes once it hands over to the charges screen.
        assertTrue(clientes.isFinishing());

        FacturaServicios servicios = abrir(tocar(buscar(buscar, "1", "mendez").getListView(), 0), FacturaServicios.class);
        // "mendez" finds subscriber 1002, who has two services, so a services list opens instead
        // of the charges screen.
        assertEquals(2, servicios.getListView().getCount());
        assertTrue(fila(servicios, 1).startsWith(" \nServicio: 2\nÁrea: 1 - ZONA CENTRO\nSub-Área: 2 - COLONIA LAS FLORES\n"
                + "Dirección: COLONIA LAS FLORES 5A AVENIDA 2 32 ZONA 1\nPlan: 3 - INTERNET 10 MB [Q 250.0]"));
        // Tapping the second service row opens the charges screen for abonado 1002, service 2.
        datos = tocar(servicios.getListView(), 1);
        assertEquals(FacturaDatosActivity.class.getName(), datos.getComponent().getClassName());
        assertEquals(1002, datos.getLongExtra("abonado", 0));
        assertEquals(2, datos.getLongExtra("servicio", 0));
    }

    @Test
    public void cobraLosMesesMasAntiguosYEmiteElDocumento() throws Exception {
        FacturaDatosActivity datos = datos(1001);
        assertEquals("Nombre: ROSA ELENA CASTILLO", texto(datos.findViewById(R.id.txt_factura_nombre)));
        assertEquals("Área: (1) ZONA CENTRO - BARRIO EL CENTRO", texto(datos.findViewById(R.id.txt_factura_area)));
        assertEquals("NIT: 1234567-9", texto(datos.findViewById(R.id.txt_nit)));
        ListView cargos = datos.findViewById(R.id.lv_datos_producto);
        // Five rows, with the last one (index 4) holding the TOTAL of 450.00.
        assertEquals(5, cargos.getCount());
        View total = cargos.getChildAt(4);
        assertEquals("TOTAL 450.00", texto(total.findViewById(R.id.txt_columna2)) + " " + texto(total.findViewById(R.id.txt_columna3)));

        // Months go oldest first: the second alone is refused, then both fill the amount.
        tocar(cargos, 2);
        // Months must be taken oldest first. Row 2 alone is refused while row 1 is not selected.
        assertEquals("Debe seleccionar un cargo de una mensualidad anterior", ShadowToast.getTextOfLatestToast());
        tocar(cargos, 1);
        tocar(cargos, 2);
        // Row 1 is tapped a third time while row 2 is still selected; removing the older month is
        // refused, so both stay selected.
        tocar(cargos, 1);
        assertEquals("No debe haber ninguna mensualidad posterior seleccionada", ShadowToast.getTextOfLatestToast());
        TextView abono = datos.findViewById(R.id.txt_abono);
        // Both selected months together come to 300.0. The amount field is disabled because the
        // amount comes from the selection.
        assertEquals("300.0", abono.getText().toString());
        assertFalse(abono.isEnabled());
        datos.findViewById(R.id.btn_factura_finalizar).performClick();

        FacturaFacturarActivity facturar = abrir(shadowOf(datos).getNextStartedActivity(), FacturaFacturarActivity.class);
        Spinner series = facturar.findViewById(R.id.listSeries);
        // The series spinner offers two series and starts on "A - FACTURA".
        assertEquals("A - FACTURA", series.getSelectedItem());
        assertEquals(2, series.getCount());
        ListView tabla = facturar.findViewById(R.id.lv_datos_producto_final);
        assertEquals(4, tabla.getCount());
        // Row 3's third column carries the 300.0 being charged.
        assertEquals("300.0", celda(tabla, 3, "Third"));
        // Pending main-thread work runs before finalizing.
        ShadowLooper.idleMainLooper();
        facturar.findViewById(R.id.btn_factura_finalizar).performClick();
        // Emission finishes on a worker thread, so the print screen's intent is polled for.
        Intent imprimir = esperarInicio(facturar);
        assertEquals(PrintActivity.class.getName(), imprimir.getComponent().getClassName());
        Docto docto = (Docto) imprimir.getSerializableExtra("docto");
        assertEquals("A-1208 300.0", docto.getSerie() + "-" + docto.getDocto() + " " + docto.getTotal());

        // The server now owes only this month's charge.
        List<Cargo> saldo = new EndpointsGoogle().mConsultaSaldo(app, "SISTECOM", "cobrador1", "cobra123", 1, 1001, 1);
        // The 450.00 owed minus the 300.0 paid leaves a single charge on the server, charge 103.
        assertEquals(1, saldo.size());
        assertEquals(103, saldo.get(0).getCargo());
    }

    @Test
    public void unMontoVacioOIlegibleSeRechazaYUnoEscritoSeReparte() {
        FacturaDatosActivity datos = datos(1001);
        EditText abono = datos.findViewById(R.id.txt_abono);
        datos.findViewById(R.id.btn_factura_finalizar).performClick();
        // An empty amount is refused by an error on the amount field.
        assertEquals("Ingrese la cantidad a abonar", abono.getError().toString());
        abono.setText("12,5");
        datos.findViewById(R.id.btn_factura_finalizar).performClick();
        // "12,5" uses a comma and is not read as a number, so it is refused too; neither attempt
        // starts a screen.
        assertEquals("Ingrese un monto válido.", abono.getError().toString());
        assertNull(shadowOf(datos).getNextStartedActivity());

        // A typed amount covers the oldest charge and leaves a partial payment of the next.
        abono.setText("200");
        // A typed amount is flagged with the pagaPorMonto extra.
        datos.findViewById(R.id.btn_factura_finalizar).performClick();
        Intent siguiente = shadowOf(datos).getNextStartedActivity();
        assertTrue(siguiente.getBooleanExtra("pagaPorMonto", false));
        FacturaFacturarActivity facturar = abrir(siguiente, FacturaFacturarActivity.class);
        ListView tabla = facturar.findViewById(R.id.lv_datos_producto_final);
        assertEquals(4, tabla.getCount());
        // 200 covers the oldest charge's 150.0 in full. The remaining 50.0 becomes a partial
        // payment row ("Abono de MENSUALIDAD") on the next charge.
        assertEquals("150.0", celda(tabla, 1, "Third"));
        assertTrue(celda(tabla, 2, "Second").startsWith("Abono de MENSUALIDAD"));
        assertEquals("50.0", celda(tabla, 2, "Third"));

        // An amount with cents is shown as typed.
        datos = datos(1001);
        ((EditText) datos.findViewById(R.id.txt_abono)).setText("75.10");
        datos.findViewById(R.id.btn_factura_finalizar).performClick();
        tabla = abrir(shadowOf(datos).getNextStartedActivity(), FacturaFacturarActivity.class).findViewById(R.id.lv_datos_producto_final);
        // The typed 75.10 appears as 75.1, the double's string form.
        assertEquals("75.1", celda(tabla, 1, "Third"));
    }

    @Test
    public void unCargoConComaYCentavosSeSeleccionaSinResiduoYSeCobra() throws Exception {
        // Opens subscriber 1002, service 2, whose row 5 has a comma inside its description.
        FacturaDatosActivity datos = abrir(new Intent(app, FacturaDatosActivity.class).putExtra("sucursal", 1L)
                .putExtra("abonado", 1002L).putExtra("servicio", 2L), FacturaDatosActivity.class);
        ListView cargos = datos.findViewById(R.id.lv_datos_producto);
        tocar(cargos, 1);
        tocar(cargos, 5); // "RECONEXION, CORTE POR MORA" 75.10
        // The third tap turns row 1 off again and leaves only row 5 selected.
        tocar(cargos, 1);
        // The amount reads exactly 75.1, with no remainder left from adding and removing row 1.
        assertEquals("75.1", texto(datos.findViewById(R.id.txt_abono)));
        datos.findViewById(R.id.btn_factura_finalizar).performClick();

        FacturaFacturarActivity facturar = abrir(shadowOf(datos).getNextStartedActivity(), FacturaFacturarActivity.class);
        // The comma in the description survives into the final table's Second column.
        assertEquals("RECONEXION, CORTE POR MORA", celda(facturar.findViewById(R.id.lv_datos_producto_final), 1, "Second"));
        ShadowLooper.idleMainLooper();
        facturar.findViewById(R.id.btn_factura_finalizar).performClick();
        Docto docto = (Docto) esperarInicio(facturar).getSerializableExtra("docto");
        assertEquals("A-1208 75.1", docto.getSerie() + "-" + docto.getDocto() + " " + docto.getTotal());
    }

    @Test
    public void unCobroQueElServidorNoEmiteDejaReintentarOCancelar() throws Exception {
        // An amount of 0 passes the charges screen but is not emitted by the server.
        FacturaDatosActivity datos = datos(1001);
        ((EditText) datos.findViewById(R.id.txt_abono)).setText("0");
        datos.findViewById(R.id.btn_factura_finalizar).performClick();
        FacturaFacturarActivity facturar = abrir(shadowOf(datos).getNextStartedActivity(), FacturaFacturarActivity.class);
        ShadowLooper.idleMainLooper();
        View finalizar = facturar.findViewById(R.id.btn_factura_finalizar);
        finalizar.performClick();
        // Polls for up to 200 × 50 ms, about 10 s, running the main looper each time, until the
        // button is re-enabled after the failure.
        for (int i = 0; i < 200 && !finalizar.isEnabled(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // After the failure both finalize and cancel are enabled again, a toast starting "Error al
        // facturar" shows, and no screen starts.
        assertTrue(finalizar.isEnabled() && facturar.findViewById(R.id.btn_factura_cancelar).isEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error al facturar"));
        assertNull(shadowOf(facturar).getNextStartedActivity());
    }

    @Test
    public void elMenuLateralCambiaLosDatosEnElServidor() {
        // 1004's NIT fails its check digit: asked at once; a NIT the server does not know is asked again; then CF.
        FacturaDatosActivity datos = datos(1004);
        // Subscriber 1004's NIT dialog opens on its own. A NIT the server does not know is asked
        // for again under "NIT Inválido", and "No" leaves the NIT as CF.
        responder("9999999-9", DialogInterface.BUTTON_POSITIVE);
        assertEquals("NIT Inválido", titulo());
        responder(null, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("NIT: CF", texto(datos.findViewById(R.id.txt_nit)));

        // A known NIT shows its registered name, which becomes the billing name.
        cambiar(datos, R.id.nav_cambiar_nit, "1029384-1");
        // A NIT the server knows opens a dialog titled with its registered name. Accepting it sets
        // the billing name.
        assertEquals("AGROSERVICIO EL SURCO", titulo());
        responder(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Nombre a Facturar: AGROSERVICIO EL SURCO", texto(datos.findViewById(R.id.txt_nombre_facturar)));
        // Each edit is typed in lowercase. The server stores it in uppercase, as the read-back
        // below shows.
        cambiar(datos, R.id.nav_cambiar_nombre, "mario r. sandoval");
        cambiar(datos, R.id.nav_cambiar_direccion, "6a calle 8 04 zona 1");
        cambiar(datos, R.id.nav_cambiar_nombre_facturar, "taller sandoval");
        cambiar(datos, R.id.nav_cambiar_direccion_fiscal, "6a calle 8 04 local 2");
        cambiar(datos, R.id.nav_cambiar_referencia, "porton negro");

        // The edits are read back from the server rather than from the screen.
        ServicioSaldo leido = new EndpointsGoogle().mGetServicioSaldo(app, "SISTECOM", "cobrador1", "cobra123", 1, 1004, 1);
        Servicios s = leido.getServicio();
        assertEquals("MARIO R. SANDOVAL|6A CALLE 8 04 ZONA 1|1029384-1|TALLER SANDOVAL|6A CALLE 8 04 LOCAL 2|PORTON NEGRO",
                s.getNombre() + "|" + s.getDireccion() + "|" + s.getNit() + "|" + s.getNombreFacturar() + "|"
                        + s.getDireccionFiscal() + "|" + s.getReferencia());
        // The screen opened again shows them, and no NIT question this time.
        int dialogos = ShadowDialog.getShownDialogs().size();
        // Reopening 1004 with a valid NIT shows the saved fields. The dialog count stays the same,
        // so no NIT question was shown.
        datos = datos(1004);
        assertEquals("Nombre a Facturar: TALLER SANDOVAL", texto(datos.findViewById(R.id.txt_nombre_facturar)));
        assertEquals("Dirección Fiscal: 6A CALLE 8 04 LOCAL 2", texto(datos.findViewById(R.id.txt_direccion_fiscal)));
        assertEquals(dialogos, ShadowDialog.getShownDialogs().size());
    }

    /** FacturaDatosActivity of sucursal 1's abonado, service 1, with the extras the app puts. */
    private static FacturaDatosActivity datos(long abonado) {
        // The extras are put as long values because getLongExtra returns its default for an extra
        // stored under another type.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacturaDatosActivity.class)
                .putExtra("sucursal", 1L).putExtra("abonado", abonado).putExtra("servicio", 1L);
        return abrir(intent, FacturaDatosActivity.class);
    }

    /** Types the search and clicks "Buscar": the client list it opens. */
    private static FacturaCliente buscar(FacturaBuscarActivity buscar, String sucursal, String texto) {
        ((EditText) buscar.findViewById(R.id.txt_sucursal)).setText(sucursal);
        ((EditText) buscar.findViewById(R.id.txt_buscar)).setText(texto);
        buscar.findViewById(R.id.btn_buscar).performClick();
        // Returns the client list the search started.
        return abrir(shadowOf(buscar).getNextStartedActivity(), FacturaCliente.class);
    }

    private static String fila(ListActivity a, int posicion) {
        // The row's text is the adapter item's string form.
        return String.valueOf(a.getListView().getAdapter().getItem(posicion));
    }

    /** A cell (First, Second, Third) of a table row. */
    private static String celda(ListView tabla, int posicion, String columna) {
        // Each table row is a map keyed "First", "Second" and "Third". A missing key throws a
        // NullPointerException here.
        return ((Map<?, ?>) tabla.getItemAtPosition(posicion)).get(columna).toString();
    }

    /** Chooses a drawer item, types the new value and accepts. */
    private static void cambiar(FacturaDatosActivity datos, int item, String valor) {
        NavigationView nav = datos.findViewById(R.id.nav_view);
        // Runs the drawer item as if it were chosen; the dialog it opens is answered next.
        nav.getMenu().performIdentifierAction(item, 0);
        responder(valor, DialogInterface.BUTTON_POSITIVE);
    }

    /** The title of the open dialog (the framework's or AppCompat's). */
    private static String titulo() {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        // Framework dialogs expose their title through the shadow. AppCompat dialogs have it read
        // from their alertTitle view.
        return dialogo instanceof AlertDialog ? shadowOf((AlertDialog) dialogo).getTitle().toString()
                : ((TextView) dialogo.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** Types texto (if any) into the open dialog's field and clicks its button. */
    private static void responder(String texto, int boton) {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        // A non-null text requires a framework AlertDialog whose custom view is an EditText; any
        // other dialog makes the cast throw.
        if (texto != null) {
            ((EditText) shadowOf((AlertDialog) dialogo).getView()).setText(texto);
        }
        (dialogo instanceof AlertDialog ? ((AlertDialog) dialogo).getButton(boton)
                : ((androidx.appcompat.app.AlertDialog) dialogo).getButton(boton)).performClick();
        // Runs what the click posted to the main looper before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    /** The activity started from the worker thread of "Finalizar". */
    private static Intent esperarInicio(Activity a) throws InterruptedException {
        // Up to 200 polls of 50 ms, about 10 s, running the main looper so a start posted from the
        // worker is carried out. The test fails with an AssertionError if nothing starts.
        for (int i = 0; i < 200; i++) {
            Intent intent = shadowOf(a).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError("no se inició ninguna actividad");
    }
}

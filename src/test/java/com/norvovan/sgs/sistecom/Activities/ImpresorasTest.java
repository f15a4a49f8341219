/*
 * Tests the Bluetooth and Epson print screens against a shadowed Bluetooth adapter. The adapter
 * has one bonded printer whose socket output is piped into an in-memory stream, so each test reads
 * back the exact bytes sent. Most tests get a seeded document through documento, which logs in as
 * cobrador1 and fetches it from the server. abrirConectada then opens a print screen and waits
 * until its print button is enabled, which happens once the connection thread has connected. Epson
 * output is checked through the log tags the Epson classes write, and Bluetooth output through
 * impreso. Other tests cover GPS listener registration across the lifecycle and amounts written
 * out in words.
 */
package com.norvovan.sgs.sistecom.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.norvovan.sgs.sistecom.Beans.Docto;
import com.norvovan.sgs.sistecom.PruebaBase;
import com.norvovan.sgs.sistecom.R;
import com.norvovan.sgs.sistecom.Utilities.CantidadCaracteres;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Printing: pairing a Bluetooth printer, and printing documents on it or on an Epson network
 * printer. The run pairs cobrador1's printer (00:11:22:33:44:55) and keeps the bytes it receives;
 * Epson discovery finds one printer at a documentation address.
 */
public class ImpresorasTest extends PruebaBase {

    private static final String MAC = "00:11:22:33:44:55";

    /**
     * The shadowed socket of the paired printer. The last test closes its input to simulate a lost
     * connection.
     */
    private BluetoothSocket socket;
    private PipedInputStream recibido;

    /**
     * Runs before each test: it enables the adapter, names the printer, and makes it the only
     * bonded device.
     */
    @Before
    public void impresoraEmparejada() throws Exception {
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
        BluetoothDevice impresora = adaptador.getRemoteDevice(MAC);
        shadowOf(impresora).setName("IMPRESORA JUAN");
        shadowOf(adaptador).setBondedDevices(Collections.singleton(impresora));
        socket = impresora.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // A 1 << 20 = 1,048,576-byte pipe buffer lets a whole ticket be written without waiting
        // for a reader.
        recibido = new PipedInputStream(1 << 20);
        shadowOf(socket).setOutputStream(new PipedOutputStream(recibido));
        // Maps the Epson model name to the address that Epson discovery reports.
        System.setProperty("epson.impresoras", "TM-T88V=127.0.0.1");
    }

    /** Bytes the printer received since the last call, read as code page 850. */
    private String impreso() throws Exception {
        // Takes only the bytes already in the pipe, so each call returns what arrived since the
        // previous one.
        byte[] bytes = new byte[recibido.available()];
        recibido.read(bytes);
        // The bytes are decoded as code page 850 so accented text compares as letters.
        return new String(bytes, "IBM850");
    }

    /** Lets the connection thread and the main looper run until the condition holds (2 s at most). */
    private static void esperar(BooleanSupplier condicion) throws InterruptedException {
        // Up to 200 rounds of 10 ms, about 2 s, running the main looper each time so results
        // posted by the connection thread are applied.
        for (int i = 0; i < 200 && !condicion.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condicion.getAsBoolean());
    }

    /** A document of the seed as the billing screens hand it on, printed by cobrador1. */
    private Intent documento(long sucursal, String serie, long numero) {
        // The login stores cobrador1's session before the document is fetched with the same
        // credentials.
        ingresar("cobrador1", "cobra123");
        Docto docto = new EndpointsGoogle().mGetDocto(app, "SISTECOM", "cobrador1", "cobra123", sucursal, serie, numero);
        return new Intent().putExtra("docto", docto);
    }

    /** The print screen opened on the document, once it has connected to the paired printer. */
    private <T extends Activity> T abrirConectada(Class<T> pantalla, Intent intent) throws InterruptedException {
        // setClass keeps the document extra on the same intent.
        T activity = abrir(intent.setClass(app, pantalla), pantalla);
        esperar(activity.findViewById(R.id.btn_imprimir)::isEnabled);
        return activity;
    }

    /** The screen started for a result is run, its first row chosen and the result handed back. */
    private static void elegirEnLista(Activity activity, int boton) throws Exception {
        // The button starts a device list for a result. That list is built from the same intent,
        // its first row clicked, and its result code and intent passed back to the caller.
        activity.findViewById(boton).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(activity).getNextStartedActivityForResult();
        Activity lista = Robolectric.buildActivity(Class.forName(pedido.intent.getComponent().getClassName())
                .asSubclass(Activity.class), pedido.intent).setup().get();
        shadowOf((ListView) lista.findViewById(R.id.paired_devices)).performItemClick(0);
        shadowOf(activity).receiveResult(pedido.intent, shadowOf(lista).getResultCode(), shadowOf(lista).getResultIntent());
    }

    @Test
    public void cobradorSinImpresoraLaEligeImprimeYLaGuarda() throws Exception {
        // cobrador2 has no printer saved, so login leads to the association screen instead of the
        // menu.
        LoginActivity login = ingresar("cobrador2", "cobra456");
        AsociarImpresoraActivity asociar = abrir(shadowOf(login).getNextStartedActivity(), AsociarImpresoraActivity.class);
        asociar.findViewById(R.id.btn_si).performClick();
        elegirEnLista(asociar, R.id.btn_conectar);
        // The test-page button turns on once the connection to the chosen printer is up.
        esperar(asociar.findViewById(R.id.btn_pagina_prueba)::isEnabled);
        // The user leaves the app and comes back while still connected.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(asociar);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(asociar);
        // Stopping and starting the screen while connected leaves print and save enabled.
        assertTrue(asociar.findViewById(R.id.btn_imprimir).isEnabled() && asociar.findViewById(R.id.btn_guardar).isEnabled());
        asociar.findViewById(R.id.btn_pagina_prueba).performClick();
        ((EditText) asociar.findViewById(R.id.edt_contenido)).setText("Hola impresora");
        asociar.findViewById(R.id.btn_imprimir).performClick();
        // One read returns both the test page and the typed text, with the typed text last.
        String impreso = impreso();
        assertTrue(impreso.contains("tienda.example\n"));
        assertTrue(impreso.contains("Caracteres latinos\n"));
        assertTrue(impreso.endsWith("Hola impresora\n"));

        asociar.findViewById(R.id.btn_guardar).performClick();
        // Saving the printer finishes the association screen. The same login then reaches the
        // menu.
        assertTrue(asociar.isFinishing());
        tocarIngresar(login);
        assertEquals(MenuActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void imprimeElDocumentoEnBluetoothYRegistraLaImpresion() throws Exception {
        ubicacion(14.80110, -89.54399, 9);
        Intent intent = documento(1, "FEL1", 3001);
        // The location is set near where FEL1-3001 was issued, so printing is allowed.
        PrintActivity print = abrirConectada(PrintActivity.class, intent);
        print.findViewById(R.id.btn_imprimir).performClick();

        String ticket = impreso();
        Docto docto = (Docto) intent.getSerializableExtra("docto");
        assertTrue(ticket.contains("No.: " + docto.getNumeroFel() + "\n"));
        assertTrue(ticket.contains("Fecha de Emisión: "));
        assertTrue(ticket.contains("Nombre: COMERCIAL MENDEZ\n"));
        assertTrue(ticket.contains("MENSUALIDAD ANTERIOR"));
        assertTrue(ticket.contains("TOTAL: Q 250.00\n"));
        // The server records exactly one printing: the document, followed by the printer's name
        // and MAC.
        assertEquals(List.of("FEL1-3001 IMPRESORA JUAN (" + MAC + ")"), servidor.impresiones());

        // An electronic document without FEL: its series, number and CAE.
        ubicacion(14.97240, -89.53050, 7);
        // Sucursal 2's series B document has no FEL number; its ticket shows the series, number
        // and CAE instead.
        intent = documento(2, "B", 801);
        abrirConectada(PrintActivity.class, intent).findViewById(R.id.btn_imprimir).performClick();
        ticket = impreso();
        String cae = ((Docto) intent.getSerializableExtra("docto")).getCae();
        assertFalse(cae.isEmpty());
        // The ticket is passed as the failure message so a mismatch shows what was printed.
        assertTrue(ticket, ticket.contains("Serie: 1-B-001\n") && ticket.contains("No.: 801\n") && ticket.contains("CAE:" + cae + "\n"));
    }

    @Test
    public void noImprimeUnDocumentoAnuladoNiLejosDeDondeSeEmitio() throws Exception {
        ubicacion(14.80012, -89.54521, 8);
        abrirConectada(PrintActivity.class, documento(1, "A", 1207)).findViewById(R.id.btn_imprimir).performClick();
        // An annulled document stops at a dialog instead of printing.
        assertEquals("Documento Anulado", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // about 1.1 km north of where FEL1-3001 was issued, a day ago
        ubicacion(14.81110, -89.54399, 9);
        abrirConectada(PrintActivity.class, documento(1, "FEL1", 3001)).findViewById(R.id.btn_imprimir).performClick();
        assertEquals("Impresión fuera de perímetro", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Neither refused document sent any bytes or recorded a printing.
        assertEquals("", impreso());
        assertTrue(servidor.impresiones().isEmpty());
    }

    @Test
    public void imprimeEnLaImpresoraEpsonElegidaEnLaLista() throws Exception {
        ubicacion(14.80110, -89.54399, 9);
        PrintActivity print = abrirConectada(PrintActivity.class, documento(1, "FEL1", 3001));
        // Choosing the Epson printer from the list moves printing to it. The button is enabled
        // again once it is ready.
        elegirEnLista(print, R.id.btn_buscar_dispositivos_epson);
        View imprimir = print.findViewById(R.id.btn_imprimir);
        esperar(imprimir::isEnabled);
        imprimir.performClick();

        // The Epson receipt is read from the first "EpsonEpos" log entry. The Bluetooth pipe stays
        // empty.
        String recibo = ShadowLog.getLogsForTag("EpsonEpos").get(0).msg;
        assertTrue(recibo.startsWith("Recibo impreso en 127.0.0.1"));
        assertTrue(recibo.contains("NOMBRE: COMERCIAL MENDEZ\n"));
        assertTrue(recibo.contains("MENSUALIDAD ANTERIOR"));
        assertTrue(recibo.contains("TOTAL: Q. 250.00\n"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ÉXITO\nImpresión exitosa"));
        assertEquals("", impreso());
    }

    @Test
    public void printActivityEpos2ImprimeEnBluetoothYEnEpos2() throws Exception {
        PrintActivityEpos2 print = abrirConectada(PrintActivityEpos2.class, documento(1, "FEL1", 3001));
        // The Epos2 screen prints over Bluetooth first, with uppercase labels and "Q." amounts.
        print.findViewById(R.id.btn_imprimir).performClick();
        String ticket = impreso();
        assertTrue(ticket.contains("NOMBRE: COMERCIAL MENDEZ\n"));
        assertTrue(ticket.contains("TOTAL: Q. 250.00\n"));

        elegirEnLista(print, R.id.btn_buscar_dispositivos_epson);
        esperar(print.findViewById(R.id.btn_imprimir)::isEnabled);
        print.findViewById(R.id.btn_imprimir).performClick();
        // After the Epson printer is chosen, the receipt goes to the "EpsonEpos2" log instead.
        assertTrue(ShadowLog.getLogsForTag("EpsonEpos2").get(0).msg.startsWith("Recibo impreso en 127.0.0.1"));
        assertEquals("PR: Impresión exitosa", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unSoloEscuchaDelGpsMientrasSeVe() throws Exception {
        // The location permission lets the print screen register a GPS status listener.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<PrintActivity> print = Robolectric.buildActivity(PrintActivity.class,
                documento(1, "FEL1", 3001).setClass(app, PrintActivity.class)).setup();
        // A full pause, stop, restart, start and resume cycle must still leave exactly one
        // listener.
        print.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        assertEquals(1, gps.getGpsStatusListeners().size());
        // Destroying the screen leaves no listener.
        print.pause().stop().destroy();
        assertTrue(gps.getGpsStatusListeners().isEmpty());
    }

    @Test
    public void elMontoEnLetrasLlevaLosMillonesYDosDecimales() {
        // 12345678.9 is written with its millions and the cents as 90/100.
        assertEquals("**DOCE MILLONES TRESCIENTOS CUARENTA Y CINCO MIL SEISCIENTOS SETENTA Y OCHO 90/100 QUETZALES**",
                CantidadCaracteres.convertNumberToLetter(12345678.9));
        // For 125.345 the cents read 34/100; the third decimal does not raise them.
        assertEquals("**CIENTO VENTICINCO 34/100 QUETZALES**", CantidadCaracteres.convertNumberToLetter(125.345));
    }

    @Test
    public void conexionPerdidaYConexionFallidaDeshabilitanImprimir() throws Exception {
        PrintActivity print = abrirConectada(PrintActivity.class, documento(1, "FEL1", 3001));
        View imprimir = print.findViewById(R.id.btn_imprimir);

        // Closing the feeder ends the socket's input, which the screen reports as a lost
        // connection. Print is then disabled.
        shadowOf(socket).getInputStreamFeeder().close();
        esperar(() -> ShadowToast.showedToast("Se perdió la conexión con el dispositivo"));
        assertFalse(imprimir.isEnabled());

        // the printer is gone: connecting again fails
        print.findViewById(R.id.btn_conectar).performClick();
        // The test polls until the connection-failure toast has shown; print stays disabled.
        esperar(() -> ShadowToast.showedToast("No se pudo conectar con el dispositivo"));
        assertFalse(imprimir.isEnabled());
    }
}

/*
 * Feeds push messages straight into the app's messaging service and follows each notification to
 * the screen it opens. Before every test the notification-manager singleton is cleared and the
 * app's start is run again, so the channels exist on this test's Application. recibir builds the
 * data map from alternating key/value arguments and wraps it with a notification payload that
 * names the channel. tocar fetches the posted notification by id, checks its channel and title,
 * fires its content intent and returns the started activity for abrir to open. In these tests the
 * order's number, the visit's number and 1 for materials serve as the ids.
 */
package com.norvovan.sgs.sistecom.Firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.google.firebase.messaging.RemoteMessage;
import com.norvovan.sgs.sistecom.Activities.ListadoVisitasActivity;
import com.norvovan.sgs.sistecom.Activities.OrdenDetalleActivity;
import com.norvovan.sgs.sistecom.Activities.OrdenMaterialesActivity;
import com.norvovan.sgs.sistecom.PruebaBase;
import com.norvovan.sgs.sistecom.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** Issue 4, jobs 2 and 3: the channels at start, and each kind of push message as a notification that opens its screen. */
public class NotificacionesTest extends PruebaBase {

    /**
     * Read in setup after onCreate and used by tocar to look up posted notifications by id.
     */
    private NotificationManager nm;

    @Before
    public void iniciarApp() throws Exception {
        // The manager is a process-wide singleton; a run makes a new Application per test, so the one kept from an
        // earlier test is dropped and the app's start runs again.
        Field instance = MyAppsNotificationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // onCreate is called by hand after the reset so the channels are registered anew for this
        // test.
        app.onCreate();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The host's part: a push arrives at the app's messaging service. */
    private void recibir(String canal, String... pares) {
        Map<String, String> datos = new HashMap<>();
        // pares must hold an even count: a key without a value reads past the end of the array.
        for (int i = 0; i < pares.length; i += 2) {
            datos.put(pares[i], pares[i + 1]);
        }
        // setupService creates and starts the service; onMessageReceived is then called directly,
        // as the platform would deliver a push.
        Robolectric.setupService(MyFireBaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(datos, new RemoteMessage.Notification("Aviso", "Texto", canal)));
    }

    /** Checks the notification's channel and title, taps it and gives the screen it opens. */
    private Intent tocar(int id, String canal, String titulo) throws Exception {
        // A missing id gives null here, and the next line then fails on getChannelId.
        Notification n = shadowOf(nm).getNotification(id);
        assertEquals(canal, n.getChannelId());
        assertEquals(titulo, n.extras.getString(Notification.EXTRA_TITLE));
        // Firing the PendingIntent starts an activity from the application context, so the intent
        // is read from the application's shadow.
        n.contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void alIniciarQuedanRegistradosLosTresCanales() {
        // Exactly three channels are expected, with ordenes at default importance.
        assertEquals(3, nm.getNotificationChannels().size());
        NotificationChannel ordenes = nm.getNotificationChannel("ordenes");
        assertEquals("Órdenes", ordenes.getName());
        assertEquals("Órdenes técnicas asignadas", ordenes.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, ordenes.getImportance());
        assertEquals("Materiales", nm.getNotificationChannel("materiales").getName());
        assertEquals("Visitas programadas", nm.getNotificationChannel("visitas").getDescription());
    }

    @Test
    public void unMensajeSoloDeDatosNoDetieneElServicio() {
        // A data-only message has a null notification payload: the service must return without
        // throwing and post nothing.
        Robolectric.setupService(MyFireBaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(Map.of("title", "Aviso", "body", "Texto"), null));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void cadaOrdenAbreSuDetalle() throws Exception {
        ingresar("tecnico1", "tecni123");
        recibir("ordenes", "title", "Orden 5003", "body", "CORTE", "empresa", "SISTECOM", "sucursal", "1",
                "abonado", "1003", "servicio", "1", "orden", "5003", "sucursalEstablecimiento", "CHIQUIMULA",
                "nombreAbonado", "CARMEN LUCIA OROZCO", "direccion", "COLONIA LAS FLORES", "tipoOrden", "3", "estado", "SU");
        // Order 6001 gets its own id, so the earlier 5003 notification stays posted and can still
        // be tapped.
        recibir("ordenes", "title", "Nueva orden 6001", "body", "INSTALACION", "empresa", "SISTECOM", "sucursal", "2",
                "abonado", "2001", "servicio", "1", "orden", "6001", "sucursalEstablecimiento", "ZACAPA",
                "nombreAbonado", "TERESA DEL CARMEN VILLEDA", "direccion", "BARRIO LA CRUZ", "tipoOrden", "1", "estado", "PE");

        // The older notification, still showing, opens its own order.
        OrdenDetalleActivity detalle = abrir(tocar(5003, "ordenes", "Orden 5003"), OrdenDetalleActivity.class);
        assertEquals("No. de Orden: 5003", texto(detalle.findViewById(R.id.txt_orden_orden)));
    }

    @Test
    public void losMaterialesSeAvisanEnSuCanalYAbrenLaListaDeLaSucursal() throws Exception {
        ingresar("tecnico1", "tecni123");
        // Materials are posted under id 1, which tocar looks up below.
        recibir("materiales", "title", "Materiales asignados", "body", "3 materiales", "empresa", "SISTECOM", "sucursal", "1");

        OrdenMaterialesActivity materiales = abrir(tocar(1, "materiales", "Materiales asignados"), OrdenMaterialesActivity.class);
        assertEquals("Materiales asignados en la sucursal 1", texto(materiales.findViewById(R.id.txt_materiales_titulo)));
        // Each material entry is one direct child of ll_materiales, so the three entries give
        // three children.
        assertEquals(3, ((LinearLayout) materiales.findViewById(R.id.ll_materiales)).getChildCount());
    }

    @Test
    public void laVisitaAbreElListadoDeVisitasDeSuDia() throws Exception {
        ingresar("cobrador1", "cobra123");
        // The quoted T and the literal 093000 fix the time at 09:30:00, so prox becomes the next
        // day's date followed by T093000 in GMT-6.
        SimpleDateFormat prox = new SimpleDateFormat("yyyyMMdd'T'093000");
        prox.setTimeZone(TimeZone.getTimeZone("GMT-6"));
        // One day ahead in GMT-6 makes the visit list open on the next day, which its header
        // labels "Mañana".
        String manana = prox.format(new Date(System.currentTimeMillis() + 86400000L));
        recibir("visitas", "title", "Visita programada", "body", "GLORIA MARINA ESTRADA", "empresa", "SISTECOM",
                "sucursal", "1", "abonado", "1007", "servicio", "1", "visita", "77", "sucursalEstablecimiento", "CHIQUIMULA",
                "nombreAbonado", "GLORIA MARINA ESTRADA", "direccion", "COLONIA LAS FLORES LOTE 22", "prox", manana);

        ListadoVisitasActivity visitas = abrir(tocar(77, "visitas", "Visita programada"), ListadoVisitasActivity.class);
        assertTrue(texto(visitas.findViewById(R.id.txt_dia)).startsWith("Mañana: "));
        List<String> filas = filas(visitas.getListView());
        assertEquals(1, filas.size());
        // The row must end with the 09:30 AM visit line followed by a line holding one space.
        assertTrue(filas.get(0), filas.get(0).contains("\nAbonado: 1007 - ") && filas.get(0).endsWith("\nVisita: 09:30 AM\n "));
    }
}

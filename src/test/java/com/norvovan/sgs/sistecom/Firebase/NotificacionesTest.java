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
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.norvovan.sgs.sistecom.Activities.ListadoVisitasActivity;
import com.norvovan.sgs.sistecom.Activities.OrdenDetalleActivity;
import com.norvovan.sgs.sistecom.Activities.OrdenMaterialesActivity;
import com.norvovan.sgs.sistecom.PruebaBase;
import com.norvovan.sgs.sistecom.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** Issue 4, jobs 2 and 3: the channels at start, and each kind of push message as a notification that opens its screen. */
public class NotificacionesTest extends PruebaBase {

    private NotificationManager nm;

    @Before
    public void iniciarApp() throws Exception {
        // The manager is a process-wide singleton; a run makes a new Application per test, so the one kept from an
        // earlier test is dropped and the app's start runs again.
        Field instance = MyAppsNotificationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app.onCreate();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The host's part: a push arrives at the app's messaging service. */
    private void recibir(String canal, String... pares) {
        Map<String, String> datos = new HashMap<>();
        for (int i = 0; i < pares.length; i += 2) {
            datos.put(pares[i], pares[i + 1]);
        }
        Robolectric.setupService(MyFireBaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(datos, new RemoteMessage.Notification("Aviso", "Texto", canal)));
    }

    /** Checks the notification's channel and title, taps it and gives the screen it opens. */
    private Intent tocar(int id, String canal, String titulo) throws Exception {
        Notification n = shadowOf(nm).getNotification(id);
        assertEquals(canal, n.getChannelId());
        assertEquals(titulo, n.extras.getString(Notification.EXTRA_TITLE));
        n.contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void alIniciarQuedanRegistradosLosTresCanales() {
        assertEquals(3, nm.getNotificationChannels().size());
        NotificationChannel ordenes = nm.getNotificationChannel("ordenes");
        assertEquals("Órdenes", ordenes.getName());
        assertEquals("Órdenes técnicas asignadas", ordenes.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, ordenes.getImportance());
        assertEquals("Materiales", nm.getNotificationChannel("materiales").getName());
        assertEquals("Visitas programadas", nm.getNotificationChannel("visitas").getDescription());
    }

    @Test
    public void laOrdenAbreSuDetalle() throws Exception {
        ingresar("tecnico1", "tecni123");
        recibir("ordenes", "title", "Nueva orden 5002", "body", "REPARACION", "empresa", "SISTECOM", "sucursal", "1",
                "abonado", "1002", "servicio", "2", "orden", "5002", "sucursalEstablecimiento", "CHIQUIMULA",
                "nombreAbonado", "JOSE ANTONIO MENDEZ", "direccion", "BARRIO EL CENTRO", "tipoOrden", "2", "estado", "EP");

        Intent abre = tocar(5002, "ordenes", "Nueva orden 5002");
        assertEquals(OrdenDetalleActivity.class.getName(), abre.getComponent().getClassName());
        OrdenDetalleActivity detalle = Robolectric.buildActivity(OrdenDetalleActivity.class, abre).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("No. de Orden: 5002", ((TextView) detalle.findViewById(R.id.txt_orden_orden)).getText().toString());
    }

    @Test
    public void losMaterialesSeAvisanEnSuCanalYAbrenLaListaDeLaSucursal() throws Exception {
        ingresar("tecnico1", "tecni123");
        recibir("materiales", "title", "Materiales asignados", "body", "3 materiales", "empresa", "SISTECOM", "sucursal", "1");

        Intent abre = tocar(1, "materiales", "Materiales asignados");
        assertEquals(OrdenMaterialesActivity.class.getName(), abre.getComponent().getClassName());
        OrdenMaterialesActivity materiales = Robolectric.buildActivity(OrdenMaterialesActivity.class, abre).setup().get();
        assertEquals("Materiales asignados en la sucursal 1",
                ((TextView) materiales.findViewById(R.id.txt_materiales_titulo)).getText().toString());
        assertEquals(3, ((LinearLayout) materiales.findViewById(R.id.ll_materiales)).getChildCount());
    }

    @Test
    public void laVisitaAbreElListadoDeVisitasConSuFecha() throws Exception {
        ingresar("cobrador1", "cobra123");
        recibir("visitas", "title", "Visita programada", "body", "ROSA ELENA CASTILLO", "empresa", "SISTECOM",
                "sucursal", "1", "abonado", "1001", "servicio", "1", "visita", "77", "sucursalEstablecimiento", "CHIQUIMULA",
                "nombreAbonado", "ROSA ELENA CASTILLO", "direccion", "BARRIO EL CENTRO", "prox", "20260315T093000");

        Intent abre = tocar(77, "visitas", "Visita programada");
        assertEquals(ListadoVisitasActivity.class.getName(), abre.getComponent().getClassName());
        assertEquals("20260315T093000", abre.getStringExtra("proximaVisita"));
        assertEquals("77", abre.getStringExtra("visita"));
        ListadoVisitasActivity visitas = Robolectric.buildActivity(ListadoVisitasActivity.class, abre).setup().get();
        assertTrue(((ListView) visitas.findViewById(android.R.id.list)).getAdapter().getCount() > 0);
    }
}

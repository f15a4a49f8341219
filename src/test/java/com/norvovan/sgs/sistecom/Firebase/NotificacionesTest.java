package com.norvovan.sgs.sistecom.Firebase;

import static org.junit.Assert.assertEquals;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class NotificacionesTest {

    private MyApplication app;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        // The manager is a process-wide singleton; a run makes a new Application per test, so
        // the one kept from an earlier test is dropped and the start is done again.
        Field instance = MyAppsNotificationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = (MyApplication) RuntimeEnvironment.getApplication();
        app.onCreate();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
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
}

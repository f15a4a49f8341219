/*
 * Sets up the app process so that notifications can be posted from anywhere in it. On start it
 * gets the shared notification manager and registers three channels (orders, materials, visits),
 * each with an id, name and description taken from string resources. Because this happens in
 * onCreate, the channels exist before any service of the process posts to them. The trigger and
 * cancel methods pass their arguments unchanged to the manager, so callers such as the messaging
 * service reach notifications through the Application object.
 */
package com.norvovan.sgs.sistecom.Firebase;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.norvovan.sgs.sistecom.R;

import java.util.Date;

public class MyApplication extends Application {
    private static final String TAG = MyApplication.class.getSimpleName();

    /**
     * Null until onCreate runs. Every delegate method below uses it, and Android creates the
     * Application and calls onCreate before any activity or service of the process starts.
     */
    MyAppsNotificationManager myAppsNotificationManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // The Application is passed as the context, so the singleton holds a context that lives as
        // long as the process rather than one tied to an activity.
        myAppsNotificationManager = MyAppsNotificationManager.getInstance(this);

        // The id string registered here is the same resource the messaging service compares
        // against an incoming channel id, so the two must stay in step.
        myAppsNotificationManager.registerNotificationChannelChannel(
                getString(R.string.ORDENES_CHANNEL_ID),
                getString(R.string.CHANNEL_ORDENES),
                getString(R.string.ORDENES_DESCRIPTION));

        myAppsNotificationManager.registerNotificationChannelChannel(
                getString(R.string.MATERIALES_CHANNEL_ID),
                getString(R.string.CHANNEL_MATERIALES),
                getString(R.string.MATERIALES_DESCRIPTION));

        myAppsNotificationManager.registerNotificationChannelChannel(
                getString(R.string.VISITAS_CHANNEL_ID),
                getString(R.string.CHANNEL_VISITAS),
                getString(R.string.VISITAS_DESCRIPTION));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run this early, before classes in secondary dex files are
        // loaded, on devices without native multidex support.
        MultiDex.install(this);
    }

    public void triggerNotificationOrdenesWithBackStack(Class neededActivity, String channelId, String title, String text, String biText, int count, boolean autoCancel, int notificationId, int notificationIcon, int flag, String empresa, long sucursal, long abonado, long servicio, long orden, String sucursalEstablecimiento, String nombreAbonado, String direccion, String tipoOrden, String estado) {
        myAppsNotificationManager.triggerNotificationOrdenesWithBackStack(neededActivity, channelId, title, text, biText, count, autoCancel, notificationId, notificationIcon, flag, empresa, sucursal, abonado, servicio, orden, sucursalEstablecimiento, nombreAbonado, direccion, tipoOrden, estado);
    }

    public void triggerNotificationMaterialesWithBackStack(Class neededActivity, String channelId, String title, String text, String biText, int count, boolean autoCancel, int notificationId, int notificationIcon, int flag, String empresa, long sucursal) {
        myAppsNotificationManager.triggerNotificationMaterialesWithBackStack(neededActivity, channelId, title, text, biText, count, autoCancel, notificationId, notificationIcon, flag, empresa, sucursal);
    }

    public void triggerNotificationVisitasWithBackStack(Class neededActivity, String channelId, String title, String text, String biText, int count, boolean autoCancel, int notificationId, int notificationIcon, int flag, String empresa, long sucursal, long abonado, long servicio, long visita, String sucursalEstablecimiento, String nombreAbonado, String direccion, Date proximaVisita) {
        myAppsNotificationManager.triggerNotificationVisitasWithBackStack(neededActivity, channelId, title, text, biText, count, autoCancel, notificationId, notificationIcon, flag, empresa, sucursal, abonado, servicio, visita, sucursalEstablecimiento, nombreAbonado, direccion, proximaVisita);
    }

    /**
     * Removes the notification posted under this id. For orders and visits, that id is the order
     * or visit number.
     */
    public void cancelNotification(int notificationId) {
        myAppsNotificationManager.cancelNotification(notificationId);
    }
}

/*
 * Builds and posts the app's notifications. A single, lazily created instance keeps the first
 * context it receives and the system NotificationManager. Channel registration, which happens on
 * Android 8.0 and later, has to come before posting, because the trigger methods post to channels
 * by id. Each trigger method copies its business fields into Intent extras for the target activity
 * and wraps that Intent with its parent activities through a TaskStackBuilder. It then posts a
 * big-text notification with a large icon chosen for that kind of notification. Posting again
 * under the same id replaces the earlier notification, and cancelNotification removes it.
 */
package com.norvovan.sgs.sistecom.Firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.norvovan.sgs.sistecom.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Package-private, so code outside this package reaches it through MyApplication.
 */
class MyAppsNotificationManager {

    /**
     * Holds the context from the first getInstance call for the life of the process.
     */
    private Context context;
    private static MyAppsNotificationManager instance;
    private static NotificationManagerCompat notificationManagerCompat;
    private NotificationManager notificationManager;

    private MyAppsNotificationManager(Context context) {
        this.context = context;
        notificationManagerCompat = NotificationManagerCompat.from(context);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Creates the instance on the first call. Later calls return that same object and ignore their
     * context argument.
     */
    public static MyAppsNotificationManager getInstance(Context context) {
        if (instance == null) {
            instance = new MyAppsNotificationManager(context);
        }
        return instance;
    }

    public void registerNotificationChannelChannel(String channelId, String channelName, String channelDescription) {
        // NotificationChannel exists only from API 26 on. On older versions there is nothing to
        // register. Re-creating an existing channel only updates its name and description, so
        // running this on every launch keeps any importance the user changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(channelDescription);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Posts an order notification that opens neededActivity with the order's fields as extras. The
     * count and autoCancel arguments are accepted but the builder below uses fixed values.
     */
    public void triggerNotificationOrdenesWithBackStack(Class neededActivity, String channelId, String title, String text, String biText, int count, boolean autoCancel, int notificationId, int notificationIcon, int flag, String empresa, long sucursal, long abonado, long servicio, long orden, String sucursalEstablecimiento, String nombreAbonado, String direccion, String tipoOrden, String estado) {

        Intent intent = new Intent(context, neededActivity);
        intent.putExtra("empresa", empresa);
        // The numeric ids are stored as decimal strings, so sucursal 12 travels as "12". The
        // receiving activity must read them with getStringExtra.
        intent.putExtra("sucursal", Long.toString(sucursal));
        intent.putExtra("abonado", Long.toString(abonado));
        intent.putExtra("servicio", Long.toString(servicio));
        intent.putExtra("orden", Long.toString(orden));
        intent.putExtra("sucursalEstablecimiento", sucursalEstablecimiento);
        intent.putExtra("nombreAbonado", nombreAbonado);
        intent.putExtra("direccion", direccion);
        intent.putExtra("tipoOrden", tipoOrden);
        intent.putExtra("estado", estado);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the parent activities declared in the manifest ahead of this Intent. Pressing Back
        // from the opened activity then goes to its parent instead of leaving the app.
        stackBuilder.addNextIntentWithParentStack(intent);
        intent.putExtra("count", title);
        // The notification id is the request code, so each notification keeps its own extras
        // (Intent matching ignores extras).
        PendingIntent pendingIntent =stackBuilder.getPendingIntent(notificationId, flag);

        // The small icon comes from the argument, while the large icon is decoded from a fixed
        // drawable on each call.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(notificationIcon)
                .setLargeIcon(
                        BitmapFactory.decodeResource(
                                instance.context.getResources(),
                                R.drawable.ic_notification_orden))
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(biText))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setChannelId(channelId)
                .setOngoing(false)
                .setAutoCancel(false);
        // Reusing an id replaces the visible notification. Because orders use the order number as
        // the id, repeated messages for one order update a single entry.
        notificationManager.notify(notificationId, notification.build()); //Notification ID, notification object
    }

    /**
     * Posts a materials notification that carries only empresa and sucursal to the target
     * activity.
     */
    public void triggerNotificationMaterialesWithBackStack(Class neededActivity, String channelId, String title, String text, String biText, int count, boolean autoCancel, int notificationId, int notificationIcon, int flag, String empresa, long sucursal) {
        Intent intent = new Intent(context, neededActivity);
        intent.putExtra("empresa", empresa);
        // Unlike the other two methods, sucursal is stored here as a long extra, so the materials
        // activity has to read it with getLongExtra.
        intent.putExtra("sucursal", sucursal);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(intent);
        intent.putExtra("count", title);
        PendingIntent pendingIntent =stackBuilder.getPendingIntent(notificationId, flag);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(notificationIcon)
                .setLargeIcon(
                        BitmapFactory.decodeResource(
                                instance.context.getResources(),
                                R.drawable.ic_notification_material))
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(biText))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setChannelId(channelId)
                .setOngoing(false)
                .setAutoCancel(false);
        // Posting under the caller's id replaces any earlier notification with that id.
        notificationManager.notify(notificationId, notification.build()); //Notification ID, notification object
    }

    /**
     * Posts a visit notification. The next visit date is turned into text because the extras hold
     * it as a string.
     */
    public void triggerNotificationVisitasWithBackStack(Class neededActivity, String channelId, String title, String text, String biText, int count, boolean autoCancel, int notificationId, int notificationIcon, int flag, String empresa, long sucursal, long abonado, long servicio, long visita, String sucursalEstablecimiento, String nombreAbonado, String direccion, Date proximaVisita) {

        // Uses the same pattern and the fixed GMT-6 zone as the messaging service's parser, so
        // text parsed there comes back unchanged. For example, an instant at 18:30:00 UTC formats
        // its time part as T123000.
        DateFormat dateFormatGMT = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        dateFormatGMT.setTimeZone(TimeZone.getTimeZone("GMT-6"));

        Intent intent = new Intent(context, neededActivity);
        intent.putExtra("empresa", empresa);
        intent.putExtra("sucursal", Long.toString(sucursal));
        intent.putExtra("abonado", Long.toString(abonado));
        intent.putExtra("servicio", Long.toString(servicio));
        intent.putExtra("visita", Long.toString(visita));
        intent.putExtra("sucursalEstablecimiento", sucursalEstablecimiento);
        intent.putExtra("nombreAbonado", nombreAbonado);
        intent.putExtra("direccion", direccion);
        // format needs a non-null Date. The messaging service always supplies one, because it
        // falls back to the current time.
        intent.putExtra("proximaVisita", dateFormatGMT.format(proximaVisita));

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Same back-stack wrapping as for orders, here leading back through the visit list
        // activity's declared parents.
        stackBuilder.addNextIntentWithParentStack(intent);
        intent.putExtra("count", title);
        PendingIntent pendingIntent =stackBuilder.getPendingIntent(notificationId, flag);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(notificationIcon)
                .setLargeIcon(
                        BitmapFactory.decodeResource(
                                instance.context.getResources(),
                                R.drawable.ic_calendar_white_24))
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(biText))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setChannelId(channelId)
                .setOngoing(false)
                .setAutoCancel(false);
        // Visits use the visit number as the id, so a newer message for the same visit replaces
        // the older notification.
        notificationManager.notify(notificationId, notification.build()); //Notification ID, notification object
    }

    /**
     * Cancelling an id that has no visible notification does nothing.
     */
    public void cancelNotification(int notificationId) {
        notificationManager.cancel(notificationId);
    }
}

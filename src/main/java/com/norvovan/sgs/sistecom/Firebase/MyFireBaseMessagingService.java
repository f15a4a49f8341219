/*
 * Handles Firebase Cloud Messaging callbacks. When a token is issued, it reads the stored company,
 * user and password and, only if all three are non-empty, asks the backend to link the token to
 * that user, saving it locally when the reply is "OK". When a message with a notification part
 * arrives, it chooses orders, materials or visits by comparing the notification's channel id with
 * the registered channel resources. It then reads the fields from the data payload, parses the
 * numeric ones and asks MyApplication to post the matching notification. Each kind of notification
 * gets its own target activity and icon.
 */
package com.norvovan.sgs.sistecom.Firebase;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.norvovan.sgs.sistecom.Activities.ListadoVisitasActivity;
import com.norvovan.sgs.sistecom.Activities.OrdenDetalleActivity;
import com.norvovan.sgs.sistecom.Activities.OrdenMaterialesActivity;
import com.norvovan.sgs.sistecom.R;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class MyFireBaseMessagingService extends FirebaseMessagingService{
    private static final String TAG = MyFireBaseMessagingService.class.getSimpleName();

    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);
        Log.i(getString(R.string.DEBUG_FCM), "Nuevo token: " + newToken);

        // Leemos la información de usuario.
        SharedPreferences pref = getSharedPreferences("InfoDeUsuario", Context.MODE_PRIVATE);
        // An empty-string default makes a missing key fail the emptiness check below, the same as
        // a stored empty value.
        String empresa = pref.getString("empresa", "");

        String usuario = pref.getString("usuario", "");
        String contrasenia = pref.getString("contrasenia", "");

        // Asociar token FCM con el usuario.

        if ( !empresa.isEmpty() && !usuario.isEmpty() && !contrasenia.isEmpty() ) {

            // The backend call needs all three stored credentials plus the new token. It runs
            // inside this callback and is not handed off to another thread here.
            EndpointsGoogle endpointsGoogle =
                    new EndpointsGoogle();

            // Only the message field of the reply is used. Any value other than "OK" leaves the
            // stored token unchanged.
            String resultado =
                    endpointsGoogle.mAsociarTokenFCM(
                            MyFireBaseMessagingService.this,
                            empresa,
                            usuario,
                            contrasenia,
                            newToken).getMsj();

            if ( resultado.equals("OK") ) {

                Log.i(getString(R.string.DEBUG_FCM), "Token FCM registrado con éxito para el usuario: " + usuario);

                // Guardamos el token a las preferencias.
                SharedPreferences.Editor editor = pref.edit();
                // The token is saved only after the backend accepts it, so the "token" preference
                // holds the last token that was linked successfully.
                editor.putString("token", newToken);
                editor.apply();
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.i(getString(R.string.DEBUG_FCM), "Mensaje recibido");

        // Obtenemos el mensaje.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // The data map carries every field used below, including title and body, which are not
        // read from the notification part.
        Map<String, String> data = remoteMessage.getData();

        // A data-only message has no notification part, so it names no channel and is not shown.
        if (notification == null) {
            return;
        }

        // Logs the channel id that selects the branch below.
        Log.i(getString(R.string.DEBUG_FCM), "Channel Id: " + notification.getChannelId());

        DateFormat dateFormatGMT = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        // The pattern and zone must match the manager's formatter. For example,
        // "20250101T120000"-style text is read as local time at GMT-6.
        dateFormatGMT.setTimeZone(TimeZone.getTimeZone("GMT-6"));

        // Notificaciones según el canal.
        if ( notification.getChannelId().equals(getString(R.string.ORDENES_CHANNEL_ID)) ) {
            // The body fills both the collapsed text and the expanded big text.
            String title = data.get("title");
            String text = data.get("body");
            String biText = data.get("body");

            String empresa = data.get("empresa");
            String sucursal = data.get("sucursal");
            String abonado = data.get("abonado");
            String servicio = data.get("servicio");
            String orden = data.get("orden");
            String sucursalEstablecimiento = data.get("sucursalEstablecimiento");
            String nombreAbonado = data.get("nombreAbonado");
            String direccion = data.get("direccion");
            String tipoOrden = data.get("tipoOrden");
            String tipoOrdenDescripcion = data.get("tipoOrdenDescripcion");
            String estado = data.get("estado");

            // The order number doubles as the notification id. A missing, non-numeric or over-int
            // value such as "3000000000" throws NumberFormatException here, even though
            // Long.parseLong would accept it.
            int notificationId = Integer.parseInt(orden);

            ((MyApplication) getApplication())
                    .triggerNotificationOrdenesWithBackStack(
                            OrdenDetalleActivity.class,
                            getString(R.string.ORDENES_CHANNEL_ID),
                            title,
                            text,
                            biText,
                            1,
                            false,
                            notificationId,
                            R.drawable.ic_notification_orden,
                            PendingIntent.FLAG_UPDATE_CURRENT,
                            empresa,
                            Long.parseLong(sucursal),
                            Long.parseLong(abonado),
                            Long.parseLong(servicio),
                            Long.parseLong(orden),
                            sucursalEstablecimiento,
                            nombreAbonado,
                            direccion,
                            tipoOrden,
                            estado);
        }
        else if ( notification.getChannelId().equals(getString(R.string.MATERIALES_CHANNEL_ID)) ) {
            // Materials messages carry only the title, body, company and branch.
            String title = data.get("title");
            String text = data.get("body");
            String biText = data.get("body");

            String empresa = data.get("empresa");
            String sucursal = data.get("sucursal");

            // Materials notifications always use id 1, so each new one replaces the previous one
            // instead of stacking.
            int notificationId = 1;

            ((MyApplication) getApplication())
                    .triggerNotificationMaterialesWithBackStack(
                            OrdenMaterialesActivity.class,
                            getString(R.string.MATERIALES_CHANNEL_ID),
                            title,
                            text,
                            biText,
                            1,
                            false,
                            notificationId,
                            R.drawable.ic_notification_material,
                            PendingIntent.FLAG_UPDATE_CURRENT,
                            empresa,
                            Long.parseLong(sucursal));
        }
        else if ( notification.getChannelId().equals(getString(R.string.VISITAS_CHANNEL_ID)) ) {
            String title = data.get("title");
            String text = data.get("body");
            String biText = data.get("body");

            String empresa = data.get("empresa");
            String sucursal = data.get("sucursal");
            String abonado = data.get("abonado");
            String servicio = data.get("servicio");
            String visita = data.get("visita");
            String sucursalEstablecimiento = data.get("sucursalEstablecimiento");
            String nombreAbonado = data.get("nombreAbonado");
            String direccion = data.get("direccion");
            // The next visit date arrives under the key "prox" as text in the pattern above.
            String proximaVisitaTexto = data.get("prox");
            // Starts as the current time, so if the text doesn't match the pattern, the
            // ParseException is caught and the visit is posted with now as its date.
            Date proximaVisita = new Date();
            try {
                proximaVisita = dateFormatGMT.parse(proximaVisitaTexto);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The visit number is the id, with the same int-range and numeric limits as the order
            // number above.
            int notificationId = Integer.parseInt(visita);

            ((MyApplication) getApplication())
                    .triggerNotificationVisitasWithBackStack(
                            ListadoVisitasActivity.class,
                            getString(R.string.VISITAS_CHANNEL_ID),
                            title,
                            text,
                            biText,
                            1,
                            false,
                            notificationId,
                            R.drawable.ic_calendar_white_24,
                            PendingIntent.FLAG_UPDATE_CURRENT,
                            empresa,
                            Long.parseLong(sucursal),
                            Long.parseLong(abonado),
                            Long.parseLong(servicio),
                            Long.parseLong(visita),
                            sucursalEstablecimiento,
                            nombreAbonado,
                            direccion,
                            proximaVisita);
        }
    }
}

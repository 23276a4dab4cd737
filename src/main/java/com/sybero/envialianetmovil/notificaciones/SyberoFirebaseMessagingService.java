/*
 * Turns Firebase push messages into in-app broadcasts or system notifications. A refreshed token
 * is stored as a temporary token in Configuracion. Each data message is wrapped as JSON, and
 * getNotificacion unwraps an optional nested "data" payload. Type "REP" then goes to the courier
 * path and every other type goes to the delivery path. The courier path broadcasts locally when
 * the app is in the foreground; otherwise it posts a tray notification from the main thread. The
 * delivery path triggers a sync when a session id exists, and otherwise shows a local notification
 * chosen by the type code and records the message guid.
 */
package com.sybero.envialianetmovil.notificaciones;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.DinaActivity;
import com.sybero.envialianetmovil.EnvialianetApplication;
import com.sybero.envialianetmovil.LoginActivity;
import com.sybero.envialianetmovil.MensajesActivity;
import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.services.Services;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Servicio para gestionar las notificaciones PUSH de Firebase
 */

public class SyberoFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);

        // A null token is ignored so it never overwrites the stored temporary token.
        if(refreshedToken!=null)
            Configuracion.getInstance(getApplicationContext()).setTokenTemp(refreshedToken);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Messages without a data payload, or with an empty one, are dropped silently.
        if (message.getData() != null && message.getData().size() > 0) {
            try {
                JSONObject json = new JSONObject(message.getData());
                Notificacion notificacion = getNotificacion(json);
                // A null type makes equals throw here; the catch below logs only the exception
                // message, and nothing is shown.
                if(notificacion.getTipo().equals("REP")) {

                    sendNotificationRepartidor(notificacion);
                }
                else {
                    sendNotificationReparto(notificacion);
                }
            } catch (Exception e) {
                DinaLog.logError("Error de notificacion: " + e.getMessage());
            }
        }
    }


    /**
     * Courier notification: its fields are logged, then delivered in-app or through the
     * notification tray depending on whether the app is in the background.
     */
    private void sendNotificationRepartidor(Notificacion notificacion) {
        try {
            DinaLog.logInfo("Recibido Notificacion Repartidor");
            DinaLog.logInfo("Titulo: " + notificacion.getTitulo());
            DinaLog.logInfo("Mensaje: " + notificacion.getMensaje());
            DinaLog.logInfo("UrlImagen: " + notificacion.getUrlImagen());
            DinaLog.logInfo("FechaHora: " + notificacion.getFechaHora());
            DinaLog.logInfo("Enlace: " + notificacion.getEnlace());

            if (!NotificacionesUtils.appEnSegundoPlano(getApplicationContext())) {
                // app is in foreground, broadcast the push message
                Intent push = new Intent("push_notificacion_repartidor");
                push.putExtra("titulo", notificacion.getTitulo());
                push.putExtra("mensaje", notificacion.getMensaje());
                push.putExtra("urlImagen", notificacion.getUrlImagen());
                push.putExtra("fechaHora", notificacion.getFechaHora());
                push.putExtra("enlace", notificacion.getEnlace());
                LocalBroadcastManager.getInstance(this).sendBroadcast(push);
            } else {
                Intent resultIntent;
                // Opens the currently registered DinaActivity class when there is one; otherwise
                // it falls back to the login screen.
                if (DinaActivity.getDinaClass() != null) {
                    resultIntent = new Intent(getApplicationContext(), DinaActivity.getDinaClass());
                } else {
                    resultIntent = new Intent(getApplicationContext(), LoginActivity.class);
                }
                // app is in background. show the message in notification tray
                resultIntent.putExtra("titulo", notificacion.getTitulo());
                resultIntent.putExtra("mensaje", notificacion.getMensaje());
                resultIntent.putExtra("urlImagen", notificacion.getUrlImagen());
                resultIntent.putExtra("fechaHora", notificacion.getFechaHora());
                resultIntent.putExtra("enlace", notificacion.getEnlace());
                resultIntent.setAction("REP");

                // check for image attachment
                if (TextUtils.isEmpty(notificacion.getUrlImagen())) {
                    muestraMensajeNotificacion(getApplicationContext(), notificacion.getTitulo(), notificacion.getMensaje(), notificacion.getFechaHora(), resultIntent);
                } else {
                    // image is present, show notification with image
                    muestraMensajeNotificacionConImagen(getApplicationContext(), notificacion.getTitulo(), notificacion.getMensaje(), notificacion.getFechaHora(), resultIntent, notificacion.getUrlImagen());
                }
            }
        } catch (Exception ex) {
            DinaLog.logError("Error notificacion, Exception: " + ex.getMessage(), ex);
        }

    }

    /**
     * Accepts three payload shapes: a "data" entry holding a JSON object, a "data" entry holding a
     * JSON string that is parsed, or no usable "data" entry, in which case the top-level
     * properties are read. Message data values are strings, so a payload such as
     * {"data":"{\"tipo\":\"SN\"}"} fails the first attempt and is parsed by the second.
     */
    private Notificacion getNotificacion(JSONObject json) {
        JSONObject data = null;
        boolean verificaMensaje = false;
        try {
            data = json.getJSONObject("data");
            verificaMensaje = true;

            DinaLog.logInfo("verificaMensaje tiene jsondObject data");
        } catch (JSONException e) {
            try {
                data = new JSONObject(json.getString("data"));

                verificaMensaje = true;

                DinaLog.logInfo("verificaMensaje tiene string data: " + data.toString());
            } catch (JSONException e2) {
                DinaLog.logInfo("verificaMensaje no tiene data");
            }
        }

        Notificacion notificacion = null;
        // The flag is set only after data was assigned successfully, so data is non-null in this
        // branch.
        if (verificaMensaje)
            notificacion = Notificacion.fromJson(data);
        else {
            DinaLog.logInfo("verificaMensaje busca por propiedades");
            notificacion = Notificacion.fromJson(json);
        }

        return notificacion;
    }

    private void muestraMensajeNotificacion(final Context context, final String titulo, final String mensaje, final String timeStamp, final Intent intent) {
        DinaLog.logInfo("muestraMensajeNotificacion: ".concat(titulo));
        // onMessageReceived runs off the main thread, so building and showing the notification is
        // posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NotificacionesUtils notificationUtils = new NotificacionesUtils(context);
                // NEW_TASK together with CLEAR_TASK makes the activity opened from the
                // notification start in a fresh task that replaces any existing one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                notificationUtils.muestraMensajeNotificacion(titulo, mensaje, timeStamp, intent, context);
                // Only this plain variant plays a sound; the image variant below does not call
                // reproduceSonido.
                notificationUtils.reproduceSonido();
            }
        });
    }

    private void muestraMensajeNotificacionConImagen(final Context context, final String titulo, final String mensaje, final String timeStamp, final Intent intent, final String imageUrl) {
        DinaLog.logInfo("muestraMensajeNotificacionConImagen: ".concat(titulo));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NotificacionesUtils notificationUtils = new NotificacionesUtils(context);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Same as the plain variant, but it also passes the image URL to the notification
                // overload that accepts one.
                notificationUtils.muestraMensajeNotificacion(titulo, mensaje, timeStamp, intent, imageUrl, context);
            }
        });
    }

    /**
     * Delivery-side message. With an active session, the server state is simply synchronised;
     * without one, a local notification is raised and the message guid is stored.
     */
    public void sendNotificationReparto(Notificacion notificacion) {
        Configuracion cfg = new Configuracion(this);
        Notificaciones notificaciones = new Notificaciones(this);

        // A null or empty session id counts as no connection.
        boolean hayConexion = cfg.getSessionId() != null && !cfg.getSessionId().equals("");

        if (hayConexion) {
            // In this branch no local notification is shown and the guid is not recorded.
            Services.getInstance(getBaseContext(), null).sincroniza();
        } else {
            // The numeric id is passed to each MensajeNotificacion built below.
            int iId = Funciones.stringToInt(notificacion.getId());
            // Type codes not listed here match no case, so nothing is shown, but the guid is still
            // recorded after the switch.
            switch (notificacion.getTipo()) {
                case "SN":
                    notificaciones.notifica(notificaciones.new MensajeNotificacion(iId, "SN", notificacion.getMensaje()));
                    break;
                case "RN":
                    notificaciones.notifica(notificaciones.new MensajeNotificacion(iId, "RN", notificacion.getMensaje()));
                    break;
                case "NE":
                    notificaciones.notifica(notificaciones.new MensajeNotificacion(iId, "NE", notificacion.getMensaje()));
                    break;
                case "MN":
                    // When the messages screen is already in front, it is asked to refresh instead
                    // of receiving a tray notification.
                    if (EnvialianetApplication.getCurrentActivity() != null && EnvialianetApplication.getCurrentActivity() instanceof MensajesActivity)
                        sendBroadCastMensajes();
                    else
                        notificaciones.notifica(notificaciones.new MensajeNotificacion(iId, "MN", notificacion.getMensaje()));
                    break;
                case "EE":
                    notificaciones.notifica(notificaciones.new MensajeNotificacion(iId, "EE", notificacion.getMensaje()));
                    break;
                case "EI":
                    notificaciones.notifica(notificaciones.new MensajeNotificacion(iId, "EI", notificacion.getMensaje()));
                    break;
                case "EN":
                    notificaciones.notifica(notificaciones.new MensajeNotificacion(iId, "EN", notificacion.getMensaje()));
                    break;
                case "SE":
                    notificaciones.notifica(notificaciones.new MensajeNotificacion(iId, "SE", notificacion.getMensaje()));
                    break;
                case "SI":
                    notificaciones.notifica(notificaciones.new MensajeNotificacion(iId, "SI", notificacion.getMensaje()));
                    break;
                case "RE":
                    notificaciones.notifica(notificaciones.new MensajeNotificacion(iId, "RE", notificacion.getMensaje()));
                    break;
                case "RI":
                    notificaciones.notifica(notificaciones.new MensajeNotificacion(iId, "RI", notificacion.getMensaje()));
                    break;
            }

            // Runs for every type in the no-session branch, including unknown codes and the
            // refresh-only MN case.
            cfg.putNotificacionRecibida(notificacion.getGuid());
        }
    }

    private void sendBroadCastMensajes() {
        Intent intent = new Intent("actualizar_mensajes");
        // This is a global broadcast, not a local one; FLAG_INCLUDE_STOPPED_PACKAGES also lets it
        // reach receivers in packages that are in the stopped state.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("refresh", true);
        sendBroadcast(intent);
    }
}

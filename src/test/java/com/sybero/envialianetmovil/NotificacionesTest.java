/*
 * Robolectric tests of push handling through SyberoFirebaseMessagingService and GcmIntentService.
 * With an open courier session, a flat message starts a sync that uploads pending local messages,
 * and a message whose data field holds JSON of type REP shows a dialog on the main screen. Without
 * a session, a temporary token is stored, messages become status-bar notifications keyed by their
 * id that open the login, and their guids are joined in SharedPreferences in the order they
 * arrived.
 */
package com.sybero.envialianetmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.sybero.envialianetmovil.notificaciones.GcmIntentService;
import com.sybero.envialianetmovil.notificaciones.SyberoFirebaseMessagingService;
import com.sybero.envialianetmovil.utils.Configuracion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * Avisos push (FCM y el antiguo GCM): con sesión abierta sincronizan, sin sesión dejan una
 * notificación; el aviso al repartidor se muestra en la pantalla que está delante.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificacionesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void conSesionUnAvisoSincronizaYElDelRepartidorSeMuestraEnLaPantallaDelante() {
        MainActivity main = Pruebas.entrarRepartidor();
        // Un mensaje escrito en el dispositivo que solo sale con la siguiente sincronización
        ContentValues mensaje = new ContentValues();
        // The row is written straight into SINC_MENSAJES, so seeing it on the server shows that
        // the push started a sync.
        mensaje.put("V_MENSAJE", "Salgo de la agencia");
        mensaje.put("D_FEC", "14/12/2026 10:00:00");
        PDACliente.getInstanceDBAdapter(main).open(true).insert("SINC_MENSAJES", null, mensaje);
        PDACliente.getInstanceDBAdapter(main).close();

        SyberoFirebaseMessagingService servicio = Robolectric.setupService(SyberoFirebaseMessagingService.class);
        // Flat payload with tipo, id, mensaje and guid.
        servicio.onMessageReceived(new RemoteMessage(Map.of("tipo", "EN", "id", "7", "mensaje", "Reparto nuevo", "guid", "{N1}")));
        Pruebas.esperar();
        assertEquals("Salgo de la agencia", Pruebas.servidorActual().recibidos("SINC_MENSAJES").get(0).get("V_MENSAJE"));

        // Aviso al repartidor con la aplicación delante: diálogo en la pantalla principal
        servicio.onMessageReceived(new RemoteMessage(Map.of("data",
                "{\"tipo\":\"REP\",\"titulo\":\"Tráfico\",\"mensaje\":\"Pase por la agencia\"}")));
        // Idling the main looper lets the dialog show before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        assertEquals("Tráfico", ((TextView) dialogo.findViewById(R.id.tv_titulo_notificacion)).getText().toString());
        assertEquals("Pase por la agencia", ((TextView) dialogo.findViewById(R.id.tv_mensaje_notificacion)).getText().toString());
    }

    @Test
    public void sinSesionElAvisoQuedaEnLaBarraYAbreElLoginYElTokenSeGuarda() {
        // Server and static state are reset with no login after, so no session is open.
        Pruebas.servidor();
        SyberoFirebaseMessagingService servicio = Robolectric.setupService(SyberoFirebaseMessagingService.class);
        // Without a session the token is kept as the temporary token.
        servicio.onNewToken("token-de-prueba");
        assertEquals("token-de-prueba", new Configuracion(app).getTokenTemp());

        servicio.onMessageReceived(new RemoteMessage(Map.of("tipo", "RN", "id", "8", "mensaje", "Recogida nueva", "guid", "{N2}")));
        // The notification id is the message's id, 8 here.
        Notification recogida = shadowOf(notificaciones()).getNotification(8);
        // Type RN gives the title "Recogidas"; EN gives "Repartos", as checked at the end.
        assertEquals("Recogidas", shadowOf(recogida).getContentTitle().toString());
        assertEquals("Recogida nueva", shadowOf(recogida).getContentText().toString());
        // Tapping the notification opens the login screen.
        Intent alTocar = shadowOf(recogida.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), alTocar.getComponent().getClassName());

        // Un aviso por GCM: el receptor del manifiesto lo pasa al servicio, que lo notifica
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
        gcm.putExtra("tipo", "EN");
        gcm.putExtra("id", "9");
        gcm.putExtra("mensaje", "Reparto nuevo");
        gcm.putExtra("uGuid", "{N3}");
        gcm.addCategory(app.getPackageName());
        // Sent as an ordered broadcast with the package name as category.
        app.sendOrderedBroadcast(gcm, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver only starts GcmIntentService; the test then runs that intent itself with
        // handleIntent.
        Intent alServicio = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), alServicio.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, alServicio).create().handleIntent();
        assertEquals("Repartos", shadowOf(shadowOf(notificaciones()).getNotification(9)).getContentTitle().toString());

        // FCM's guid and GCM's uGuid extra both end up in one comma-joined list, {N2} before {N3}.
        assertEquals("{N2},{N3}", app.getSharedPreferences("DinapaqPrefs", Context.MODE_PRIVATE).getString("notificaciones_recibidas", ""));
    }

    private NotificationManager notificaciones() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}

/*
 * Unregisters the device from push notifications. In the background, it sends the stored FCM
 * registration id to the SOAP operation "BorraIdFCM" and then blanks the stored id. On the UI
 * thread, it then broadcasts "registroCompletado" locally and unsubscribes from topics built from
 * the configured user code, agency and environment. doInBackground returns null on every path, so
 * these final steps run whether or not the request succeeded.
 */
package com.sybero.envialianetmovil.notificaciones;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.MainActivity;
import com.sybero.envialianetmovil.utils.ConexionSw;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Servicio;
import com.sybero.envialianetmovil.utils.TipoParametro;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class BorrarRegistroFCM extends AsyncTask<Void, Void, SoapObject> {

    private MainActivity activity;
    /**
     * Configuration singleton that supplies the session id, the registration id and the pieces of
     * every topic name.
     */
    private Configuracion cfg;

    public BorrarRegistroFCM(MainActivity a) {
        activity = a;
        cfg = Configuracion.getInstance(a);
    }

    @Override
    protected void onPostExecute(SoapObject result) {
        super.onPostExecute(result);

        // Sent before the unsubscriptions and regardless of the server call's outcome, so
        // listeners learn the process ended, not that it succeeded.
        Intent intent = new Intent("registroCompletado");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

        // Each topic is a prefix plus configured values plus the environment suffix. For example,
        // codUsu "12", agencia "A1" and entorno "PRE" give "repartidorPRE", "REP_12_A1PRE" and
        // "AGE_A1PRE".
        FirebaseMessaging.getInstance().unsubscribeFromTopic("repartidor".concat(cfg.getEntorno()));
        FirebaseMessaging.getInstance().unsubscribeFromTopic("REP_".concat(cfg.getCodUsu()).concat("_").concat(cfg.getAgencia()).concat(cfg.getEntorno()));
        FirebaseMessaging.getInstance().unsubscribeFromTopic("AGE_".concat(cfg.getAgencia()).concat(cfg.getEntorno()));
        FirebaseMessaging.getInstance().unsubscribeFromTopic("usuario".concat(cfg.getEntorno()));
        FirebaseMessaging.getInstance().unsubscribeFromTopic("USU_".concat(cfg.getCodUsu()).concat("_").concat(cfg.getAgencia()).concat(cfg.getEntorno()));
        FirebaseMessaging.getInstance().unsubscribeFromTopic("AGE_".concat(cfg.getAgencia()).concat(cfg.getEntorno()));
    }

    @Override
    protected SoapObject doInBackground(Void... unused) {
        try {

            // The parameter list is built here, before the id is blanked below, so the request
            // still carries the real registration id.
            Servicio servicio = new Servicio(activity, "https://pda.servicio.example/soap", "BorraIdFCM", cargarParametrosBorraIdFCM());
            ConexionSw conexion = new ConexionSw(servicio, cfg.getSessionId());
            conexion.execute();

            // Clears the stored registration only after the request was issued. If anything above
            // throws, the catch skips this and the old id is kept.
            cfg.setIdRegistroFCM("", "", "");

            return null;

        } catch (Exception ex) {
            DinaLog.logError("Error al borrar el id FCM. ", ex);
        }
        return null;
    }

    private List<TipoParametro> cargarParametrosBorraIdFCM() {
        List<TipoParametro> params = new ArrayList<TipoParametro>();
        // Reads the id at call time, so it must run before setIdRegistroFCM clears it.
        params.add(new TipoParametro("strIdRegistroFCM", cfg.getIdRegistroFCM()));
        return params;
    }
}

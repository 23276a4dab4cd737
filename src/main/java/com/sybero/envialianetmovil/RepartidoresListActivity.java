/*
 * Shows the delivery drivers stored in the local REPARTIDORES table, except the configured current
 * user, through a RepartidoresAdapter bound to the service passed in the "servicio" extra. When
 * the adapter reports that the reassignment has finished, the activity returns RESULT_OK and
 * closes. While it is resumed, it listens on the local broadcast manager for
 * "push_notificacion_repartidor" and turns each broadcast into a shown notification. Intents with
 * action "REP", whether they start the activity or arrive later through onNewIntent, go to
 * NotificacionesUtils.compruebaNotificacion.
 */
package com.sybero.envialianetmovil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.adapters.RepartidoresAdapter;
import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.entidades.Repartidores;
import com.sybero.envialianetmovil.entidades.ServUrbanos;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;

import java.util.ArrayList;

public class RepartidoresListActivity extends DinaActivity {

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so broadcasts reach
     * it only while the activity is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Holds the program configuration; getRepartidores reads the current user code from it to
     * leave that user out of the list.
     */
    private Configuracion cfg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DinaLog.logInfo("Abriendo la actividad de repartidores...");
        setContentView(R.layout.activity_repartidores);

        // Recoger el servicio enviado como parámetro
        ServUrbanos servicio = getIntent().getExtras().getParcelable("servicio");

        // Obtener el contexto para cargar los recursos (assets)
        Context myContext = getDinaActivity().getBaseContext();

        // Obtener el objeto con la configuración del programa
        cfg = this.getConfiguracion();

        // Obtener un array con los repartidores, excepto el usuario actual
        ArrayList<Repartidores> repartidores = getRepartidores();

        // Definir el tipo de letra
        Typeface tfNewsGothic = Typeface.createFromAsset(myContext.getAssets(), "fonts/news-gothic-condensed.ttf");

        // Pantalla con listview de repartidores
        final ListView lv_repartidores = findViewById(R.id.lv_repartidores);

        // Cambiar el tipo de letra del título de la pantalla
        ((TextView) findViewById(R.id.tv_seleccionar_repartidor)).setTypeface(tfNewsGothic, Typeface.BOLD);

        // The adapter receives the service so a tap on a driver can reassign that service.
        RepartidoresAdapter repartidoresAdapter = new RepartidoresAdapter(this, repartidores, servicio);
        // Closing with RESULT_OK lets the caller detect a completed reassignment; leaving by the
        // back button keeps the default result, RESULT_CANCELED.
        repartidoresAdapter.setOnFinishedReasignarRepartidorListener(() -> {
            setResult(RESULT_OK);
            finish();
        });
        lv_repartidores.setAdapter(repartidoresAdapter);

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DinaLog.logInfo("BroadcastReceiver: " + intent.getAction());
                // Only this action builds a notification and every other action is just logged,
                // although the filter registered in onResume accepts only this one.
                if ("push_notificacion_repartidor".equals(intent.getAction())) {
                    Notificacion objNotificacion = new Notificacion();
                    objNotificacion.setTitulo(intent.getStringExtra("titulo"));
                    objNotificacion.setMensaje(intent.getStringExtra("mensaje"));
                    objNotificacion.setUrlImagen(intent.getStringExtra("urlImagen"));
                    objNotificacion.setFechaHora(intent.getStringExtra("fechaHora"));
                    objNotificacion.setEnlace(intent.getStringExtra("enlace"));

                    //Mostrar la notificación
                    NotificacionesUtils objNotificacionesUtils = new NotificacionesUtils(getDinaActivity());
                    // fechaHora is stored on the Notificacion but is not passed here, so the shown
                    // notification never uses it.
                    objNotificacionesUtils.muestraNotificacion(objNotificacion.getTitulo(), objNotificacion.getMensaje(), objNotificacion.getUrlImagen(), objNotificacion.getEnlace(), getDinaActivity());

                } else {
                    DinaLog.logInfo("intent.getAction()");
                }
            }
        };

        // Ir al destino de la notificación
        if (this.getIntent() != null && this.getIntent().getAction() != null && this.getIntent().getAction().equals("REP")) {
            //Notificacion de destino REPARTIDOR
            NotificacionesUtils utils = new NotificacionesUtils(this.getDinaActivity());
            // This is the same handling onNewIntent applies, here for the intent that created the
            // activity.
            utils.compruebaNotificacion(this.getIntent(), this.getDinaActivity());
        }

        DinaLog.logInfo("Hecho, abierta la actividad de repartidores.");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registrar el BroadcastReceiver para el registro de notificaciones
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("push_notificacion_repartidor"));
        // Limpiar todas las notificaciones pendientes
        NotificacionesUtils.limpiaNotificaciones(this.getDinaActivity());
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause mirrors the registration in onResume, so each
        // resume/pause cycle adds and removes the receiver exactly once.
        LocalBroadcastManager.getInstance(this.getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Builds the driver list from the local database, ordered by V_COD, leaving out the row whose
     * V_COD equals the configured user code; an empty table gives an empty list. cfg must already
     * be set, which onCreate does before calling this.
     */
    private ArrayList<Repartidores> getRepartidores() {
        ArrayList<Repartidores> repartidoresList = new ArrayList<>();
        Repartidores aux;
        Cursor cu = null;

        DBAdapter rutasBBDD = PDACliente.getInstanceDBAdapter(this);
        rutasBBDD.open(false);

        String select = "select V_COD, V_NOM, V_TLFS from REPARTIDORES where V_COD <> '" + cfg.getCodUsu() + "' order by V_COD";
        cu = rutasBBDD.query(select);

        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop body
        // never runs.
        for (cu.moveToFirst(); !cu.isAfterLast(); cu.moveToNext()) {
            aux = new Repartidores();
            aux.setvCod(cu.getString(cu.getColumnIndex("V_COD")));
            aux.setvNom(cu.getString(cu.getColumnIndex("V_NOM")));
            aux.setvTlfs(cu.getString(cu.getColumnIndex("V_TLFS")));
            repartidoresList.add(aux);
        }
        // The cursor is closed before its database adapter, and both are closed before the list
        // returns.
        cu.close();
        rutasBBDD.close();
        return repartidoresList;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Ir al destino de la notificación
        if (intent != null && intent.getAction() != null && intent.getAction().equals("REP")) {
            //Notificacion de destino REPARTIDOR
            NotificacionesUtils utils = new NotificacionesUtils(this.getDinaActivity());
            // Covers a notification intent that arrives while this activity instance already
            // exists, which onCreate would not see.
            utils.compruebaNotificacion(intent, this.getDinaActivity());
        }
    }
}

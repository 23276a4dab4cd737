/*
 * Lists the office user's pending shipments and reloads that list whenever the user comes back
 * from another screen. onCreate builds the list with adapter and query helpers taken from
 * RepartosListActivity, wires the three toolbar actions and loads the rows through
 * actualizaListado. Push notifications reach the screen through a local broadcast receiver that is
 * registered only between onResume and onPause. An intent with action "REP" is handled both at
 * creation and in onNewIntent.
 */
package com.sybero.envialianetmovil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.adapters.RepartosAdapter;
import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.entidades.Repartos;
import com.sybero.envialianetmovil.services.Services;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;
import com.sybero.envialianetmovil.utils.Vibrate;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Listado de repartos del usuario de oficina: los envíos pendientes de las tablas ENVIOS_USU y
 * ENV_BULTOS_USU. Desde aquí se abre su detalle y se entregan o firman los envíos marcados.
 */
public class RepartosUsuListActivity extends DinaActivity {

    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private ListView lvRepartos;
    private RepartosAdapter repartosAdapter;
    /**
     * Starts as an empty list so the adapter gets a non-null list before the first load.
     * actualizaListado replaces this reference, and the click listeners read the field at click
     * time, so they always see the latest load.
     */
    private ArrayList<Repartos> repartos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DinaLog.logInfo("Abriendo la actividad de repartos del usuario...");

        setContentView(R.layout.activity_repartos_usu);

        ((TextView) findViewById(R.id.tv_num_repartos)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf"));

        lvRepartos = findViewById(R.id.list_repartos);
        // The empty view is shown instead of the list whenever the adapter has no rows.
        lvRepartos.setEmptyView(findViewById(R.id.tv_sin_repartos));
        // The adapter shares this list and ListView, so the rows and the checked state come from
        // the same data.
        repartosAdapter = RepartosListActivity.creaRepartosAdapter(this, lvRepartos, repartos);
        lvRepartos.setAdapter(repartosAdapter);

        findViewById(R.id.ic_accion_sincronizar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                Services.getInstance(getBaseContext(), getDinaActivity()).sincronizaManual(true);
            }
        });

        findViewById(R.id.ic_accion_entrega_masiva).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                // Passes the current list and the ListView so the helper can act on the checked
                // rows. The result comes back through onActivityResult, which reloads the list.
                RepartosListActivity.abreEntregaAgrupada(getDinaActivity(), lvRepartos, repartos, EntregaMasivaActivity.class, Constantes.RESULT_ENTREGAR_REPARTOS);
            }
        });

        findViewById(R.id.ic_accion_firma_agrupada).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                RepartosListActivity.abreEntregaAgrupada(getDinaActivity(), lvRepartos, repartos, FirmaAgrupadaActivity.class, Constantes.RESULT_FIRMA_AGRUPADA);
            }
        });

        // Must run after the adapter is set, because actualizaListado uses both lvRepartos and
        // repartosAdapter.
        actualizaListado();

        // Created once here but only listening while the activity is in the foreground.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DinaLog.logInfo("BroadcastReceiver: " + intent.getAction());

                if ("push_notificacion_repartidor".equals(intent.getAction())) {
                    // Any missing extra leaves that field null.
                    Notificacion notificacion = new Notificacion();
                    notificacion.setTitulo(intent.getStringExtra("titulo"));
                    notificacion.setMensaje(intent.getStringExtra("mensaje"));
                    notificacion.setUrlImagen(intent.getStringExtra("urlImagen"));
                    notificacion.setFechaHora(intent.getStringExtra("fechaHora"));
                    notificacion.setEnlace(intent.getStringExtra("enlace"));
                    new NotificacionesUtils(getDinaActivity()).muestraNotificacion(notificacion.getTitulo(), notificacion.getMensaje(),
                            notificacion.getUrlImagen(), notificacion.getEnlace(), getDinaActivity());
                } else {
                    DinaLog.logInfo("intent.getAction()");
                }
            }
        };

        // Handles a launch that came from a notification with action "REP".
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("REP")) {
            new NotificacionesUtils(getDinaActivity()).compruebaNotificacion(getIntent(), getDinaActivity());
        }

        DinaLog.logInfo("Hecho, abierta la actividad de repartos del usuario.");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // LocalBroadcastManager.getInstance returns one process-wide manager whatever Context it
        // is given, so this registration and the unregistration in onPause act on the same
        // manager.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("push_notificacion_repartidor"));

        // Clears shown notifications each time the screen becomes visible again.
        NotificacionesUtils.limpiaNotificaciones(getDinaActivity());
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent is checked directly because getIntent() still returns the launch intent
        // unless setIntent is called.
        if (intent != null && intent.getAction() != null && (intent.getAction().equals("REP"))) {
            new NotificacionesUtils(getDinaActivity()).compruebaNotificacion(intent, getDinaActivity());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads whatever the request or result code, including a cancelled return.
        super.onActivityResult(requestCode, resultCode, data);
        // Vuelta del detalle (11, 13), de la entrega masiva o de la firma agrupada
        actualizaListado();
    }

    /**
     * Recarga los envíos pendientes del usuario desde la base de datos.
     */
    public void actualizaListado() {
        // Reads from the envíos query wrapped as a subquery aliased RE, sorted by I_ORDEN and then
        // by V_COD_SERVICIO.
        repartos = RepartosListActivity.leeRepartos(this, "(" + RepartosListActivity.getQueryEnvios(true) + ") RE", null, null,
                "I_ORDEN asc, V_COD_SERVICIO asc", "I_ORDEN");
        // Clears the checked rows, because their positions refer to the previous list.
        lvRepartos.clearChoices();
        repartosAdapter.updateResults(repartos);

        ((TextView) findViewById(R.id.tv_num_repartos)).setText(String.format(Locale.getDefault(),
                getResources().getString(R.string.listas_num_repartos), repartos.size()));
    }

}

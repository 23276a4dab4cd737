/*
 * Shows two lists carried in the launching intent's extras, "lista_errores" and "lista_faltas", as
 * groups of a FloatingGroupExpandableListView. ResumenTrazasAdapter builds the groups from both
 * lists, and WrapperExpandableListAdapter wraps it for the view; every group is expanded at start.
 * A local receiver shows push notifications between onResume and onPause. A launch intent or new
 * intent with action "REP" is passed to NotificacionesUtils.
 */
package com.sybero.envialianetmovil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.adapters.ResumenTrazasAdapter;
import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.floatingExpandableListView.FloatingGroupExpandableListView;
import com.sybero.envialianetmovil.floatingExpandableListView.WrapperExpandableListAdapter;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;

import java.util.ArrayList;

public class ResumenTrazasActivity extends DinaActivity {

    // Broadcast receiver para las notificaciones push
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resumen_trazas_activity);
        final FloatingGroupExpandableListView listView = (FloatingGroupExpandableListView) findViewById(R.id.resumen_trazas_activity_list);
        listView.setChildDivider(new ColorDrawable(getResources().getColor(R.color.gris)));

        // The launching intent must carry extras, or getExtras() returns null and this line
        // throws. The lists themselves are passed to the adapter without a null check.
        ArrayList listaErrores = this.getIntent().getExtras().getParcelableArrayList("lista_errores");
        ArrayList listaFaltas = this.getIntent().getExtras().getParcelableArrayList("lista_faltas");
        ResumenTrazasAdapter resumenTrazasAdapter = new ResumenTrazasAdapter(this, listaErrores, listaFaltas);

        WrapperExpandableListAdapter wrap = new WrapperExpandableListAdapter(resumenTrazasAdapter);
        listView.setAdapter(wrap);

        // The group count comes from the wrapper, so every group the adapter exposes starts
        // expanded.
        for (int i = 0; i < wrap.getGroupCount(); i++) {
            listView.expandGroup(i);
        }

        // Broadcast receiver para las notificaciones push
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DinaLog.logInfo("BroadcastReceiver: " + intent.getAction());

                getConfiguracion();

                // Only this action builds a notification from the intent's string extras; a
                // missing extra is passed on as null.
                if ("push_notificacion_repartidor".equals(intent.getAction())) {
                    Notificacion notificacion = new Notificacion();
                    notificacion.setTitulo(intent.getStringExtra("titulo"));
                    notificacion.setMensaje(intent.getStringExtra("mensaje"));
                    notificacion.setUrlImagen(intent.getStringExtra("urlImagen"));
                    notificacion.setFechaHora(intent.getStringExtra("fechaHora"));
                    notificacion.setEnlace(intent.getStringExtra("enlace"));

                    NotificacionesUtils notificacionesUtils = new NotificacionesUtils(getDinaActivity());

                    notificacionesUtils.muestraNotificacion(notificacion.getTitulo(), notificacion.getMensaje(), notificacion.getUrlImagen(), notificacion.getEnlace(), getDinaActivity());

                }else{
                    DinaLog.logInfo("intent.getAction()");
                }
            }
        };

        // A launch intent with action "REP" is handed to compruebaNotificacion; a null action
        // skips the check.
        if(getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("REP")){
            // Creamos el NotificacionUtils
            NotificacionesUtils util = new NotificacionesUtils(getDinaActivity());
            util.compruebaNotificacion(getIntent(), getDinaActivity());
        }

        listView.setOnScrollFloatingGroupListener(new FloatingGroupExpandableListView.OnScrollFloatingGroupListener() {
            @Override
            public void onScrollFloatingGroupListener(View floatingGroupView, int scrollY) {
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration happens on each resume and pairs with the unregistration in onPause, so
        // notifications are shown only while this screen is in the foreground.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("push_notificacion_repartidor"));
        NotificacionesUtils.limpiaNotificaciones(getDinaActivity());
    }

    @Override
    protected void onPause() {
        // The same LocalBroadcastManager singleton is reached here whatever context is passed.
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The new intent is checked directly, because getIntent() still returns the launching
        // intent.
        if(intent != null && intent.getAction() != null && intent.getAction().equals("REP")){
            // Creamos el NotificacionUtils
            NotificacionesUtils util = new NotificacionesUtils(getDinaActivity());
            util.compruebaNotificacion(intent, getDinaActivity());
        }
    }
}

/*
 * Lists the destinations of one pickup, read from the local REC_DESTINOS table, and shows one
 * destination's details when its row is tapped. onCreate takes the pickup from the intent extra
 * "recogida", loads its rows through getDestinos and binds them to a RecDestinosAdapter. The list
 * and a detail scroll view share the screen, one visible and the other gone. Tapping a row fills
 * the detail views and swaps them in; Back swaps the list back before leaving. Push notifications
 * come through a local broadcast receiver registered in onResume and unregistered in onPause.
 */
package com.sybero.envialianetmovil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.adapters.RecDestinosAdapter;
import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.entidades.RecDestinos;
import com.sybero.envialianetmovil.entidades.Recogidas;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;

import java.util.ArrayList;

/**
 * DINA App
 *
 * <p>Pantalla donde se muestran los destinos de una recogida.</p>
 *
 */
public class RecDestinosListActivity extends DinaActivity {

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Pickup whose destinations are listed; its code sets the title and filters the query, so it
     * must be assigned before getDestinos runs.
     */
    private Recogidas recogida;


    /**
     * Back while the detail view is shown returns to the list instead of closing; only Back
     * pressed on the list leaves the screen.
     */
    @Override
    public void onBackPressed() {


            if (findViewById(R.id.lv_destinos).getVisibility() == View.GONE) {

                findViewById(R.id.lv_destinos).setVisibility(View.VISIBLE);
                findViewById(R.id.sv_datos_destino).setVisibility(View.GONE);

            } else {

                super.onBackPressed();

            }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DinaLog.logInfo("Abriendo la actividad de destinos...");
        setContentView(R.layout.activity_destinos);

        // Se recogen la recogida del bundle
        recogida = getIntent().getExtras().getParcelable("recogida");

        // The intent must carry a Recogidas parcelable under "recogida"; its code is used both for
        // this title and for the database query.
        setTitle("Destino de " + recogida.getvCod());

        final ListView lv = (ListView) findViewById(R.id.lv_destinos);

        // Declared final so the click listener can read it; the adapter is built on this same
        // list, so a row position i indexes it directly.
        final ArrayList<RecDestinos> listDestinos = getDestinos();

        RecDestinosAdapter destinosAdapter = new RecDestinosAdapter(this, listDestinos);

        lv.setAdapter(destinosAdapter);

        // Copies the tapped destination into the detail fields, then hides the list. Weight is the
        // float's string, a space and R.string.simbolo_kg, so 2.5 is shown as 2.5 followed by that
        // symbol.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {


                ((TextView) findViewById(R.id.tv_detalle_destino_ref)).setText(listDestinos.get(i).getvRef());
                ((TextView) findViewById(R.id.tv_detalle_destino_destinatario)).setText(listDestinos.get(i).getDireccionDestinatario());
                ((TextView) findViewById(R.id.tv_detalle_destino_bultos)).setText(String.valueOf(listDestinos.get(i).getiBul()));
                ((TextView) findViewById(R.id.tv_detalle_destino_kilos)).setText(String.valueOf(listDestinos.get(i).getfPeso()).concat(" ").concat(getResources().getString(R.string.simbolo_kg)));
                ((TextView) findViewById(R.id.tv_detalle_destino_observaciones)).setText(listDestinos.get(i).getvObs());

                findViewById(R.id.lv_destinos).setVisibility(View.GONE);
                findViewById(R.id.sv_datos_destino).setVisibility(View.VISIBLE);

            }
        });

        // One condensed typeface and an 18sp size are applied to the ten label and value TextViews
        // of the detail panel.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");

        ((TextView) findViewById(R.id.tv_detalle_destino_ref_label)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.tv_detalle_destino_destinatario_label)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.tv_detalle_destino_bultos_label)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.tv_detalle_destino_kilos_label)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.tv_detalle_destino_observaciones_label)).setTypeface(typeFace);

        ((TextView) findViewById(R.id.tv_detalle_destino_ref)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.tv_detalle_destino_destinatario)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.tv_detalle_destino_bultos)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.tv_detalle_destino_kilos)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.tv_detalle_destino_observaciones)).setTypeface(typeFace);


        ((TextView) findViewById(R.id.tv_detalle_destino_ref_label)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        ((TextView) findViewById(R.id.tv_detalle_destino_destinatario_label)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        ((TextView) findViewById(R.id.tv_detalle_destino_bultos_label)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        ((TextView) findViewById(R.id.tv_detalle_destino_kilos_label)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        ((TextView) findViewById(R.id.tv_detalle_destino_observaciones_label)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        ((TextView) findViewById(R.id.tv_detalle_destino_ref)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        ((TextView) findViewById(R.id.tv_detalle_destino_destinatario)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        ((TextView) findViewById(R.id.tv_detalle_destino_bultos)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        ((TextView) findViewById(R.id.tv_detalle_destino_kilos)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        ((TextView) findViewById(R.id.tv_detalle_destino_observaciones)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        // Starting state is list shown and detail hidden, the state onBackPressed tests for.
        findViewById(R.id.lv_destinos).setVisibility(View.VISIBLE);
        findViewById(R.id.sv_datos_destino).setVisibility(View.GONE);


        // Registering BroadcastReceiver
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                DinaLog.logInfo("BroadcastReceiver: " + intent.getAction());

                // getConfiguracion is called for every broadcast received, before the action is
                // checked.
                getConfiguracion();
                // Only this action shows a notification; fechaHora is stored on the Notificacion
                // but not passed to muestraNotificacion.
                if ("push_notificacion_repartidor".equals(intent.getAction())) {

                    Notificacion notificacion=new Notificacion();
                    notificacion.setTitulo(intent.getStringExtra("titulo"));
                    notificacion.setMensaje(intent.getStringExtra("mensaje"));
                    notificacion.setUrlImagen(intent.getStringExtra("urlImagen"));
                    notificacion.setFechaHora(intent.getStringExtra("fechaHora"));
                    notificacion.setEnlace(intent.getStringExtra("enlace"));
                    NotificacionesUtils notificacionesUtil=new NotificacionesUtils(getDinaActivity());
                    notificacionesUtil.muestraNotificacion(notificacion.getTitulo(),notificacion.getMensaje(),notificacion.getUrlImagen(),notificacion.getEnlace(),getDinaActivity());
                } else {
                    DinaLog.logInfo("intent.getAction()");
                }
            }
        };

        // A start-up intent with action REP is handed to compruebaNotificacion.
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("REP")) {
            NotificacionesUtils notificacionesUtil=new NotificacionesUtils(getDinaActivity());
            notificacionesUtil.compruebaNotificacion(getIntent(), getDinaActivity());
        }

        DinaLog.logInfo("Hecho, abierta la actividad de destinos.");


    }

    // En el onResume se registra el BroadcastReceiver
    @Override
    protected void onResume() {
        super.onResume();

        // Registering BroadcastReceiver
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("push_notificacion_repartidor"));
        NotificacionesUtils.limpiaNotificaciones(getDinaActivity());
    }


    @Override
    protected  void onPause(){

        // Removes the receiver added in onResume, so notifications are only shown while the screen
        // is resumed.
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }


    /**
     * Recoge los destinos de la recogida buscándolos en la base de datos
     */

    private ArrayList<RecDestinos> getDestinos() {

        // Rows come back in I_ID order; when none match, moveToFirst leaves the cursor after its
        // last row, the loop never runs and the list is empty.
        ArrayList<RecDestinos> listDestinos = new ArrayList<RecDestinos>();

        Cursor c;

        DBAdapter dbAdapter = PDACliente.getInstanceDBAdapter(RecDestinosListActivity.this);
        // Opened with open(false) and closed only after the cursor has been read and closed.
        dbAdapter.open(false);
        // Se escapan las comillas simples del código de la recogida
        c = dbAdapter.query("select * from REC_DESTINOS where V_COD_REC = '" + String.valueOf(recogida.getvCod()).replace("'", "''") + "' order by I_ID");
        // Doubling single quotes keeps a code such as O'B inside the SQL literal as 'O''B'.
        c.moveToFirst();

        while (!c.isAfterLast()) {

            // Columns are looked up by name, so their order in the table does not matter;
            // RecDestinos.U_GUID supplies the last column's name.
            RecDestinos destino = new RecDestinos(
                    c.getString(c.getColumnIndex("V_COD_REC")),
                    c.getInt(c.getColumnIndex("I_ID")),
                    c.getString(c.getColumnIndex("V_NOM")),
                    c.getString(c.getColumnIndex("V_DIR")),
                    c.getString(c.getColumnIndex("V_POB")),
                    c.getString(c.getColumnIndex("V_TIPO_VIA")),
                    c.getString(c.getColumnIndex("V_NUM")),
                    c.getString(c.getColumnIndex("V_PISO")),
                    c.getString(c.getColumnIndex("V_TLF")),
                    c.getString(c.getColumnIndex("V_COD_TIPO_SERV")),
                    c.getInt(c.getColumnIndex("I_BUL")),
                    c.getFloat(c.getColumnIndex("F_PESO")),
                    c.getString(c.getColumnIndex("V_REF")),
                    c.getString(c.getColumnIndex("V_OBS")),
                    c.getString(c.getColumnIndex(RecDestinos.U_GUID))
            );

            listDestinos.add(destino);

            // Move to the next element

            c.moveToNext();
        }

        // Close the cursor
        if (c != null) c.close();

        // Closed after the cursor, which reads from this connection.
        dbAdapter.close();

        return listDestinos;
    }


    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // Same REP handling as onCreate, for intents delivered to an instance that is already
        // running.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("REP")) {
            NotificacionesUtils notificacionesUtil=new NotificacionesUtils(getDinaActivity());
            notificacionesUtil.compruebaNotificacion(intent, getDinaActivity());
        }
    }

}

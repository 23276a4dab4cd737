/*
 * Builds a grid of package counts per service type from the local database. cargarDatos reads the
 * distinct service types from ENVIOS_USU into resumenes, then runs two grouped count queries over
 * ENV_BULTOS_USU joined to ENVIOS_USU to fill each entry's pending and realized counts. In
 * portrait it draws one column per service and otherwise one row per service, and both end with a
 * totals line. The four Integer totals are shared state: cargarDatos zeroes them and the layout
 * methods add to two of them, so drawing must follow a load. While the screen is in the
 * foreground, a local broadcast receiver shows incoming push notifications.
 */
package com.sybero.envialianetmovil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.adapters.VerticalTextView;
import com.sybero.envialianetmovil.entidades.EnvBultosUsu;
import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.entidades.Resumen;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;

import java.util.ArrayList;
import java.util.List;

public class ResumenRepartosUsuActivity extends DinaActivity{

    /**
     * Holds one entry per row of the distinct service-type query, in query order; each load
     * replaces it, and it stays null if the first load fails before the list is created.
     */
    private List<Resumen> resumenes;
    private LinearLayout ll_resumen_servicios;
    private LinearLayout ll_descripciones;
    /**
     * cargarDatos fills the pending and realized sums, while total and totalEnvBultos are only
     * added to while the grid is drawn, so they are right only when drawing follows the reset in
     * cargarDatos.
     */
    private Integer total, totalEnvBultos, totalEnvBultosPendientes, totalEnvBultosRealizados;
    private Configuracion cfg;
    // Broadcast receiver para las notificaciones push
    private BroadcastReceiver mRegistrationBroadcastReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DinaLog.logInfo("Abriendo la actividad de resumen de repartos...");

        setContentView(R.layout.activity_resumen_repartos);
        // Both containers are looked up after setContentView, and cargarDatos draws into them, so
        // it has to run after these assignments.
        ll_descripciones = (LinearLayout)findViewById(R.id.ll_resumen_descripciones);
        ll_resumen_servicios = (LinearLayout)findViewById(R.id.ll_resumen_servicios);

        // Hides the list and label with these ids, which this activity never fills.
        findViewById(R.id.list_hojas_trabajo).setVisibility(View.GONE);
        findViewById(R.id.tv_hojas_trabajo).setVisibility(View.GONE);

        // Loads and draws at once; a failing query only logs, and its counts stay at zero.
        cargarDatos();

        // Broadcast receiver para las notificaciones push
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DinaLog.logInfo("BroadcastReceiver: " + intent.getAction());

                // Only this action builds a notification; any extra missing from the intent comes
                // back from getStringExtra as null and is passed on as null.
                if ("push_notificacion_repartidor".equals(intent.getAction())) {
                    Notificacion notificacion = new Notificacion();
                    notificacion.setTitulo(intent.getStringExtra("titulo"));
                    notificacion.setMensaje(intent.getStringExtra("mensaje"));
                    notificacion.setUrlImagen(intent.getStringExtra("urlImagen"));
                    notificacion.setFechaHora(intent.getStringExtra("fechaHora"));
                    notificacion.setEnlace(intent.getStringExtra("enlace"));

                    // A new helper is created for each message and bound to this activity.
                    NotificacionesUtils notificacionesUtils = new NotificacionesUtils(getDinaActivity());

                    notificacionesUtils.muestraNotificacion(notificacion.getTitulo(), notificacion.getMensaje(), notificacion.getUrlImagen(), notificacion.getEnlace(), getDinaActivity());

                }else{
                    DinaLog.logInfo("intent.getAction()");
                }
            }
        };

        // A launch intent with action "REP" goes to compruebaNotificacion; a null intent or action
        // skips the check.
        if(getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("REP")){
            // Creamos el NotificacionUtils
            NotificacionesUtils util = new NotificacionesUtils(getDinaActivity());
            util.compruebaNotificacion(getIntent(), getDinaActivity());
        }

        DinaLog.logInfo("Hecho, abierta la actividad de resumen de repartos.");

    } // onCreate



    @Override
    protected void onResume() {
        super.onResume();
        // The receiver was created in onCreate, so it exists here; it gets local broadcasts of
        // this action only between onResume and onPause, and pending notifications are cleared on
        // each resume.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("push_notificacion_repartidor"));
        NotificacionesUtils.limpiaNotificaciones(getDinaActivity());
    }

    @Override
    protected void onPause() {
        // LocalBroadcastManager is a process-wide singleton, so this reaches the same manager used
        // to register, whatever context is passed.
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Landscape layout: each service becomes one horizontal row of five cells (service name,
     * pending, realized, shipments, total), stacked under the label cells in ll_descripciones,
     * followed by a totals row.
     */
    private void crearLayoutHorizontal() {
        ll_descripciones.removeAllViews();
        ll_resumen_servicios.removeAllViews();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Worked example: widthPixels 1920 gives 1920/11 = 174 by integer division, minus 4, so
        // 170 px per count column; the first column is 40 wider, 210 px.
        int anchoColumna = (metrics.widthPixels/11)-4;
        int anchoCabecera = anchoColumna + 40;

        // Sumar espacio necesario para alinear tvs en todas las celdas
        ll_descripciones.addView(createLinearLayout(" ", R.color.negro, false, R.drawable.rejilla_resumen_cabecera, anchoCabecera, LayoutParams.MATCH_PARENT));
        // The label cells use the same widths as the data cells so that labels and counts line up.
        ll_descripciones.addView(createLinearLayout("Pendientes", R.color.negro, false, R.drawable.rejilla_resumen_envio, anchoColumna, LayoutParams.MATCH_PARENT));
        ll_descripciones.addView(createLinearLayout("Realizados", R.color.negro, false, R.drawable.rejilla_resumen_envio, anchoColumna, LayoutParams.MATCH_PARENT));
        ll_descripciones.addView(createLinearLayout("Total Env.", R.color.negro, false, R.drawable.rejilla_resumen_envio, anchoColumna, LayoutParams.MATCH_PARENT, true));
        ll_descripciones.addView(createLinearLayout("TOTAL", R.color.blanco, false, R.drawable.rejilla_resumen_pie, anchoColumna, LayoutParams.MATCH_PARENT, true));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0,0,0,0);
        LinearLayout linearLayout;

        // Marcar de primera columna
        ll_resumen_servicios.setOrientation(LinearLayout.VERTICAL);

        // Obtener detalle de resumen
        for (int indice=0; resumenes != null && indice<resumenes.size();indice++) {

            linearLayout = new LinearLayout(getDinaActivity());
            linearLayout.setLayoutParams(params);

            linearLayout.setBackgroundResource(R.drawable.rejilla_resumen_cabecera);

            linearLayout.addView(createLinearLayout(resumenes.get(indice).getTipoServicio(), R.color.negro, false, R.drawable.rejilla_resumen_cabecera, anchoCabecera, LayoutParams.MATCH_PARENT, true));
            linearLayout.addView(createLinearLayout(resumenes.get(indice).getEnvBultosPendientes().toString(), R.color.negro, false, R.drawable.rejilla_resumen_envio, anchoColumna, LayoutParams.MATCH_PARENT));
            linearLayout.addView(createLinearLayout(resumenes.get(indice).getEnvBultosRealizados().toString(), R.color.negro, false, R.drawable.rejilla_resumen_envio, anchoColumna, LayoutParams.MATCH_PARENT));
            linearLayout.addView(createLinearLayout(resumenes.get(indice).getTotalEnvios().toString(), R.color.negro, false, R.drawable.rejilla_resumen_envio, anchoColumna, LayoutParams.MATCH_PARENT, true));
            linearLayout.addView(createLinearLayout(resumenes.get(indice).getTotal().toString(), R.color.blanco, false, R.drawable.rejilla_resumen_pie, anchoColumna, LayoutParams.MATCH_PARENT, true));

            ll_resumen_servicios.addView(linearLayout);

            // totalEnvBultos adds each entry's shipment total, and total adds shipments plus
            // pickups. Neither is reset here, so a second call without cargarDatos would count
            // every entry twice.
            totalEnvBultos += resumenes.get(indice).getTotalEnvios();
            total += resumenes.get(indice).getTotalEnvios() + resumenes.get(indice).getTotalRecogidas();

        }

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0,0,0,0);
        LinearLayout linearLayoutTotal = new LinearLayout(getDinaActivity());
        linearLayoutTotal.setLayoutParams(params1);

        linearLayoutTotal.setBackgroundResource(R.drawable.border_rejilla_totales_resumen);
        // Rellenar total
        linearLayoutTotal.addView(createLinearLayout("TOTAL",R.color.negro,false, R.drawable.rejilla_resumen_cabecera, anchoCabecera, LayoutParams.MATCH_PARENT, true));
        // The pending and realized totals are the sums already built by cargarDatos from the
        // matched groups.
        linearLayoutTotal.addView(createLinearLayout(totalEnvBultosPendientes.toString(),R.color.negro,false, R.drawable.rejilla_resumen_envio, anchoColumna, LayoutParams.MATCH_PARENT));

        linearLayoutTotal.addView(createLinearLayout(totalEnvBultosRealizados.toString(),R.color.negro,false, R.drawable.rejilla_resumen_envio, anchoColumna, LayoutParams.MATCH_PARENT));

        linearLayoutTotal.addView(createLinearLayout(totalEnvBultos.toString(),R.color.negro,false, R.drawable.rejilla_resumen_envio, anchoColumna,LayoutParams.MATCH_PARENT, true));
        linearLayoutTotal.addView(createLinearLayout(total.toString(),R.color.blanco,false, R.drawable.rejilla_resumen_pie, anchoColumna,LayoutParams.MATCH_PARENT, true));

        ll_resumen_servicios.addView(linearLayoutTotal);

    }

    /**
     * Portrait layout: each service becomes a vertical column of five cells of equal height, and
     * the columns are placed side by side after the label column, with a totals column last.
     */
    private void crearLayoutVertical() {
        ll_descripciones.removeAllViews();
        ll_resumen_servicios.removeAllViews();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);


        float alturaBar = this.getResources().getDimension(R.dimen.height_bar);
        // getDimension returns pixels. Worked example: heightPixels 1920 and a bar of 112.0 px
        // give (1920 - 112)/11 = 164, minus 2, so 162 px per cell.
        int altoFila = ((metrics.heightPixels-Math.round(alturaBar))/11)-2;


        // Sumar espacio necesario para alinear tvs en todas las celdas
        ll_descripciones.addView(createLinearLayout(" ", R.color.negro, false, R.drawable.rejilla_resumen_cabecera, LayoutParams.MATCH_PARENT, altoFila));
        ll_descripciones.addView(createLinearLayout("Pendientes", R.color.negro, false, R.drawable.rejilla_resumen_envio, LayoutParams.MATCH_PARENT, altoFila));
        ll_descripciones.addView(createLinearLayout("Realizados", R.color.negro, false, R.drawable.rejilla_resumen_envio, LayoutParams.MATCH_PARENT, altoFila));
        ll_descripciones.addView(createLinearLayout("Total Env.", R.color.negro, false, R.drawable.rejilla_resumen_envio, LayoutParams.MATCH_PARENT, altoFila, true));
        ll_descripciones.addView(createLinearLayout("TOTAL", R.color.blanco, false, R.drawable.rejilla_resumen_pie, LayoutParams.MATCH_PARENT, altoFila, true));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0,0,0,0);
        LinearLayout linearLayout;

        // Marcar de primera columna
        ll_resumen_servicios.setOrientation(LinearLayout.HORIZONTAL);

        // Obtener detalle de resumen
        if (resumenes!=null) {
            for (int indice=0; indice<resumenes.size();indice++) {

                linearLayout = new LinearLayout(getDinaActivity());
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setLayoutParams(params);

                linearLayout.setBackgroundResource(R.drawable.rejilla_resumen_pie);

                linearLayout.addView(createLinearLayout(resumenes.get(indice).getTipoServicio(), R.color.negro, false, R.drawable.rejilla_resumen_cabecera, LayoutParams.MATCH_PARENT, altoFila, true));
                linearLayout.addView(createLinearLayout(resumenes.get(indice).getEnvBultosPendientes().toString(), R.color.negro, false, R.drawable.rejilla_resumen_envio, LayoutParams.MATCH_PARENT, altoFila));
                linearLayout.addView(createLinearLayout(resumenes.get(indice).getEnvBultosRealizados().toString(), R.color.negro, false, R.drawable.rejilla_resumen_envio, LayoutParams.MATCH_PARENT, altoFila));
                linearLayout.addView(createLinearLayout(resumenes.get(indice).getTotalEnvios().toString(), R.color.negro, false, R.drawable.rejilla_resumen_envio, LayoutParams.MATCH_PARENT, altoFila, true));
                linearLayout.addView(createLinearLayout(resumenes.get(indice).getTotal().toString(), R.color.blanco, false, R.drawable.rejilla_resumen_pie, LayoutParams.MATCH_PARENT, altoFila, true));

                ll_resumen_servicios.addView(linearLayout);

                // The same running sums as in the landscape layout, with the same dependence on
                // the reset in cargarDatos.
                totalEnvBultos += resumenes.get(indice).getTotalEnvios();
                total += resumenes.get(indice).getTotalEnvios() + resumenes.get(indice).getTotalRecogidas();
            }
        }

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0,0,0,0);
        LinearLayout linearLayoutTotal = new LinearLayout(getDinaActivity());

        linearLayoutTotal.setOrientation(LinearLayout.VERTICAL);
        linearLayoutTotal.setLayoutParams(params1);

        linearLayoutTotal.setBackgroundResource(R.drawable.rejilla_resumen_pie);
        // Rellenar total
        linearLayoutTotal.addView(createLinearLayout("TOTAL",R.color.negro, false, R.drawable.rejilla_resumen_cabecera, LayoutParams.MATCH_PARENT,altoFila, true));
        linearLayoutTotal.addView(createLinearLayout(totalEnvBultosPendientes.toString(),R.color.negro, false, R.drawable.rejilla_resumen_envio, LayoutParams.MATCH_PARENT,altoFila));
        linearLayoutTotal.addView(createLinearLayout(totalEnvBultosRealizados.toString(),R.color.negro, false, R.drawable.rejilla_resumen_envio, LayoutParams.MATCH_PARENT,altoFila));

        linearLayoutTotal.addView(createLinearLayout(totalEnvBultos.toString(),R.color.negro, false, R.drawable.rejilla_resumen_envio, LayoutParams.MATCH_PARENT,altoFila, true));
        linearLayoutTotal.addView(createLinearLayout(total.toString(),R.color.blanco, false, R.drawable.rejilla_resumen_pie,LayoutParams.MATCH_PARENT,altoFila, true));

        ll_resumen_servicios.addView(linearLayoutTotal);

    }

    /**
     * Wraps one text cell in a centred LinearLayout sized width by height (pixels, or a
     * LayoutParams constant such as MATCH_PARENT) with the given background drawable and 5 px
     * padding. The wrapper carries the cell's border and height, and the inner TextView gets only
     * the width.
     */
    private View createLinearLayout(String textoTv, int idColorTexto, boolean girarLetras, int recurso, int width, int height, boolean bold) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);
        LinearLayout linearLayout = new LinearLayout(getDinaActivity());
        linearLayout.addView(createTextView(textoTv, idColorTexto, girarLetras, width, bold));
        linearLayout.setLayoutParams(params);
        linearLayout.setBackgroundResource(recurso);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setPadding(5,5,5,5);

        return linearLayout;
    }

    private View createLinearLayout(String textoTv, int idColorTexto, boolean girarLetras, int recurso, int width, int height) {
        // Same cell with regular weight text.
        return createLinearLayout(textoTv, idColorTexto, girarLetras, recurso, width, height, false);
    }

    /**
     * Loads the condensed typeface from assets on every call. A VerticalTextView is used only when
     * girarLetras is true, and every call in this class passes false. idColorTexto is a color
     * resource id resolved through getResources, and the size 12 is in scaled pixels.
     */
    private View createTextView(String textoTv, int idColorTexto, boolean girarLetras, int width, boolean bold) {
        Typeface newsGothicCondensed = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");
        TextView textView;

        if (girarLetras) {
            textView = new VerticalTextView(getDinaActivity());
        } else {
            textView = new TextView(getDinaActivity());
        }

        textView.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
        textView.setText(textoTv);
        textView.setTextSize(12);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(idColorTexto));
        textView.setPadding(2, 2, 2, 2);

        if (bold) {
            // Bold cells use the same typeface with the BOLD style.
            textView.setTypeface(newsGothicCondensed, Typeface.BOLD);
        } else{
            textView.setTypeface(newsGothicCondensed);
        }
        return textView;
    }

    /**
     * Runs three independent query blocks. Each one opens and closes the shared database adapter
     * and logs any exception, so a failing step leaves its counts at zero while the later steps
     * and the drawing still run.
     */
    public void cargarDatos() {
        DinaLog.logInfo("Cargando datos...");

        // Needed on every load because the layout methods add into total and totalEnvBultos rather
        // than assigning them.
        total = 0;
        totalEnvBultos = 0;
        totalEnvBultosPendientes = 0;
        totalEnvBultosRealizados = 0;

        // Obtencion tipos de servicios en los cuales hay que repartir mercancia
        try{
            PDACliente.getInstanceDBAdapter(this).open(false);

            // Distinct is over code and description pairs, so two codes that share a description
            // give two entries with the same text, and later counts reach only the first of them.
            String sql = "select distinct V_COD_TIPO_SERV, V_DES_TIPO_SERV from ENVIOS_USU";
            Cursor c = PDACliente.getInstanceDBAdapter(this).query(sql);

            resumenes = new ArrayList<>();

            if(c != null){
                // On an empty cursor moveToFirst fails and isAfterLast is already true, so the
                // loop body never runs.
                c.moveToFirst();
                // Obtener nombre y codigo servicio, crear resumen y anyadir a lista
                while (!c.isAfterLast()){
                    // A row with a null code, a null description or a blank description is
                    // labelled "RECÓGEME", and each such row adds its own entry.
                    if (c.getString(c.getColumnIndex("V_COD_TIPO_SERV")) != null &&
                            c.getString(c.getColumnIndex("V_DES_TIPO_SERV")) != null &&
                            !c.getString(c.getColumnIndex("V_DES_TIPO_SERV")).trim().equals(""))
                        resumenes.add(new Resumen(c.getString(c.getColumnIndex("V_DES_TIPO_SERV"))));
                    else
                        resumenes.add(new Resumen("RECÓGEME"));
                    c.moveToNext();
                }

                // Cerrar el cursor
                c.close();
            }

            PDACliente.getInstanceDBAdapter(this).close();

        } catch (Exception e) {
            DinaLog.logError("No se ha podido obtener los tipos de servicios");
        }

        // Obtener total envios pendientes
        try{
            PDACliente.getInstanceDBAdapter(this).open(false);

            // Counts joined ENV_BULTOS_USU rows per service description, matching on the three key
            // columns. The WHERE condition comes from EnvBultosUsu.whereEstReparto and depends on
            // the login mode in the configuration.
            String sql = "select E.V_DES_TIPO_SERV, count(*) as CONT from ENV_BULTOS_USU EB " +
                    "inner join ENVIOS_USU E on E.V_COD_AGE_CARGO = EB.V_COD_AGE_CARGO and E.V_COD_AGE_ORI = EB.V_COD_AGE_ORI and E.V_ALBARAN = EB.V_ALBARAN where " +
                    EnvBultosUsu.whereEstReparto(getConfiguracion().isLoginUsuario()) + " group by E.V_DES_TIPO_SERV";

            Cursor c = PDACliente.getInstanceDBAdapter(this).query(sql);

            if(c != null){
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // A group whose description matches no entry, a null description included,
                    // returns null here; its count is skipped and is not added to the total.
                    Resumen resumenAux = localizarResumenTipoServicio(c.getString(c.getColumnIndex("V_DES_TIPO_SERV")));

                    if (resumenAux != null) {
                        int posicion = resumenes.indexOf(resumenAux);

                        // Obtener y establecer total de pendientes en el resumen
                        resumenAux.setEnvBultosPendientes(c.getInt(c.getColumnIndex("CONT")));
                        // Worked example: groups A with 3 and B with 1 give
                        // totalEnvBultosPendientes = 4.
                        totalEnvBultosPendientes += c.getInt(c.getColumnIndex("CONT"));

                        resumenes.set(posicion, resumenAux);
                    }
                    c.moveToNext();
                }
                c.close();
            }

            PDACliente.getInstanceDBAdapter(this).close();

        } catch (Exception e) {
            DinaLog.logError("No se ha podido obtener los envios pendientes");
        }

        // Obtener total envios realizados
        try{
            PDACliente.getInstanceDBAdapter(this).open(false);

            // Same grouped count, with the condition for realized packages taken from
            // whereEstRealizados.
            String sql = "select E.V_DES_TIPO_SERV, count(*) as CONT from ENV_BULTOS_USU EB " +
                    "inner join ENVIOS_USU E on E.V_COD_AGE_CARGO = EB.V_COD_AGE_CARGO and E.V_COD_AGE_ORI = EB.V_COD_AGE_ORI and E.V_ALBARAN = EB.V_ALBARAN where " +
                    EnvBultosUsu.whereEstRealizados(getConfiguracion().isLoginUsuario()) + " group by E.V_DES_TIPO_SERV";

            Cursor c = PDACliente.getInstanceDBAdapter(this).query(sql);

            if(c != null){
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    Resumen resumenAux = localizarResumenTipoServicio(c.getString(c.getColumnIndex("V_DES_TIPO_SERV")));

                    if (resumenAux != null) {
                        int posicion = resumenes.indexOf(resumenAux);

                        // Obtener y establecer total de realizados en el resumen
                        resumenAux.setEnvBultosRealizados(c.getInt(c.getColumnIndex("CONT")));
                        resumenes.set(posicion, resumenAux);

                        // Only matched groups add to the realized total, so it always equals the
                        // sum of the per-entry realized counts.
                        totalEnvBultosRealizados += c.getInt(c.getColumnIndex("CONT"));
                    }
                    c.moveToNext();
                }
                c.close();
            }

            PDACliente.getInstanceDBAdapter(this).close();

        } catch (Exception e) {
            DinaLog.logError("No se ha podido obtener los envios realizados");
        }

        // Pintar dependiendo de la orientacion de la pantalla
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Place your portrait layout
            crearLayoutVertical();
        }
        else {
            crearLayoutHorizontal();
        }
    }

    /**
     * Scans resumenes in order and compares service text with equals. It returns the first match,
     * or null for no match or for a null or empty list.
     */
    private Resumen localizarResumenTipoServicio(String tipoServicio) {

        DinaLog.logInfo("Localizando resumen tipo servicio...");

        boolean encontrado = false;
        int indice = 0;
        if (resumenes != null && resumenes.size() > 0) {
            while (!encontrado && indice < resumenes.size()) {
                if (resumenes.get(indice).getTipoServicio().equals(tipoServicio)) {
                    encontrado = true;
                }
                // The index is advanced after a match too, which is why the return reads indice-1.
                // Worked example: a match at 0 leaves indice at 1 and returns entry 0.
                indice++;
            }
        } else {
            return null;
        }

        DinaLog.logInfo("Hecho, localizado resumen tipo servicio.");

        // Sin coincidencia no se asigna el recuento a ningun resumen
        return encontrado ? resumenes.get(indice-1) : null;

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The new intent is checked directly, because setIntent is not called and getIntent()
        // still returns the launching intent.
        if(intent != null && intent.getAction() != null && intent.getAction().equals("REP")){
            // Creamos el NotificacionUtils
            NotificacionesUtils util = new NotificacionesUtils(getDinaActivity());
            util.compruebaNotificacion(intent, getDinaActivity());
        }
    }
}

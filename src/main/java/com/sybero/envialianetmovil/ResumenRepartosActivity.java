/*
 * Builds a screen that summarises deliveries and pickups by service type, and a list of work
 * sheets whose checked state decides which sheets are counted. onCreate loads the work-sheet list
 * first, then cargarDatos reads it to build a sheet filter, runs a series of SQLite counting
 * queries into per-service Resumen objects and running totals, and finally draws a grid whose
 * shape depends on screen orientation. Grid drawing also accumulates three of the totals, so it
 * must only run right after cargarDatos has reset them. A local broadcast receiver, registered
 * only between onResume and onPause, turns push messages into on-screen notifications, and intents
 * with action "REP" are checked both at creation and in onNewIntent.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.adapters.HojasTrabajoAdapter;
import com.sybero.envialianetmovil.adapters.VerticalTextView;
import com.sybero.envialianetmovil.dragndroplist.DragSortListView;
import com.sybero.envialianetmovil.entidades.EnvBultos;
import com.sybero.envialianetmovil.entidades.HojasTrabajo;
import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.entidades.Resumen;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ResumenRepartosActivity extends DinaActivity {
    /**
     * Shows a notification for each "push_notificacion_repartidor" local broadcast; it is
     * registered in onResume and unregistered in onPause, so it only fires while this screen is in
     * the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private LinearLayout ll_descripciones, ll_resumen_servicios;
    /**
     * One entry per service description, filled by cargarDatos and read by the two layout
     * builders; it stays null until the service-type query first succeeds, and the layout builders
     * check for that.
     */
    private List<Resumen> resumenes;
    /**
     * cargarDatos resets all of these to 0 and sums the pending, done and incident columns itself,
     * while totalEnvBultos, totalRecogidas and total are summed later inside crearLayoutHorizontal
     * or crearLayoutVertical as each service row is drawn.
     */
    private Integer total, totalEnvBultos, totalEnvBultosPendientes,
            totalEnvBultosRealizados, totalEnvBultosConIncidencias, totalRecogidas,
            totalRecogidasPendientes, totalRecogidasRealizadas,
            totalRecogidasConIncidencias;
    /**
     * Collapsible list of work sheets, toggled by tapping the tv_hojas_trabajo label.
     */
    private DragSortListView mListViewHojasTrabajo;
    /**
     * Source of the sheet filter used by cargarDatos: sheets whose isChecked() is false are
     * excluded from every count.
     */
    private ArrayList<HojasTrabajo> listHojasTrabajo;

    public ArrayList<HojasTrabajo> getListHojasTrabajo() {
        return listHojasTrabajo;
    }

    /**
     * cargaHojasTrabajo only loads sheets from the database when this field is still null, so a
     * list assigned here before it runs is sorted and displayed instead.
     */
    public void setListHojasTrabajo(ArrayList<HojasTrabajo> listHojasTrabajo) {
        this.listHojasTrabajo = listHojasTrabajo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DinaLog.logInfo("Abriendo la actividad de resumen de repartos...");

        setContentView(R.layout.activity_resumen_repartos);
        ll_descripciones = findViewById(R.id.ll_resumen_descripciones);
        ll_resumen_servicios = findViewById(R.id.ll_resumen_servicios);

        // Must run before cargarDatos, because cargarDatos builds its SQL filter from the checked
        // state of listHojasTrabajo.
        cargaHojasTrabajo();

        cargarDatos();

        // The extras are copied into a Notificacion and then read back as arguments;
        // getStringExtra returns null for any extra the sender omitted, and those nulls are passed
        // on unchanged.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DinaLog.logInfo("BroadcastReceiver: " + intent.getAction());

                // Only this action is handled; any other action reaching the receiver is just
                // logged.
                if ("push_notificacion_repartidor".equals(intent.getAction())) {
                    // Si es una nueva entidad notificacion
                    Notificacion notificacion = new Notificacion();
                    notificacion.setTitulo(intent.getStringExtra("titulo"));
                    notificacion.setMensaje(intent.getStringExtra("mensaje"));
                    notificacion.setUrlImagen(intent.getStringExtra("urlImagen"));
                    notificacion.setFechaHora(intent.getStringExtra("fechaHora"));
                    notificacion.setEnlace(intent.getStringExtra("enlace"));

                    // Se muestra
                    new NotificacionesUtils(getDinaActivity()).muestraNotificacion(
                            notificacion.getTitulo(),
                            notificacion.getMensaje(),
                            notificacion.getUrlImagen(),
                            notificacion.getEnlace(),
                            getDinaActivity());
                } else {
                    DinaLog.logInfo("intent.getAction()");
                }
            }
        };

        // Comprueba la notificacion recibida con la accion "REP"
        if (getIntent() != null && getIntent().getAction() != null && (getIntent().getAction().equals("REP"))) {
            // Lets a notification that opened this screen with action "REP" be processed;
            // onNewIntent repeats the same check for intents that arrive while the screen already
            // exists.
            new NotificacionesUtils(getDinaActivity()).compruebaNotificacion(getIntent(), getDinaActivity());
        }

        DinaLog.logInfo("Hecho, abierta la actividad de resumen de repartos.");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // LocalBroadcastManager.getInstance returns the same process-wide manager whichever
        // context is passed, so this registration and the unregistration in onPause act on the
        // same instance.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("push_notificacion_repartidor"));

        // Runs on every resume, so notifications are cleared each time the screen comes back to
        // the front.
        NotificacionesUtils.limpiaNotificaciones(getDinaActivity());
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause so no broadcast is delivered once the screen starts
        // leaving the foreground; a matching registration happens again in the next onResume.
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Landscape grid: ll_descripciones holds one horizontal strip of column titles, and
     * ll_resumen_servicios is stacked vertically with one horizontal row per service and a final
     * TOTAL row; any earlier children are removed first so a rebuild does not duplicate rows.
     */
    private void crearLayoutHorizontal() {
        int width, cellwidthCab;
        ll_descripciones.removeAllViews();
        ll_resumen_servicios.removeAllViews();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The screen width is split into ten columns, one label column plus nine values; for
        // example 1080 px wide gives 1080 / 10 - 4 = 104 px per value column.
        width = (metrics.widthPixels / 10) - 4;
        // The first column holding the service name is 40 px wider than the others, 144 px in the
        // 1080 px example.
        cellwidthCab = width + 40;
        //CABECERA DESCRIPCIÓN
        ll_descripciones.addView(createLinearLayout(" ", R.color.negro, false, R.drawable.rejilla_resumen_cabecera, cellwidthCab, LinearLayout.LayoutParams.MATCH_PARENT));
        // Title order here must match the order in which each service row adds its values below:
        // four delivery columns, four pickup columns, then the grand total.
        ll_descripciones.addView(createLinearLayout("Pendientes", R.color.negro, false, R.drawable.rejilla_resumen_envio, width, LinearLayout.LayoutParams.MATCH_PARENT));
        ll_descripciones.addView(createLinearLayout("Realizados", R.color.negro, false, R.drawable.rejilla_resumen_envio, width, LinearLayout.LayoutParams.MATCH_PARENT));
        ll_descripciones.addView(createLinearLayout("Incidencias", R.color.negro, false, R.drawable.rejilla_resumen_envio, width, LinearLayout.LayoutParams.MATCH_PARENT));
        ll_descripciones.addView(createLinearLayout("Total Env.", R.color.negro, false, R.drawable.rejilla_resumen_envio, width, LinearLayout.LayoutParams.MATCH_PARENT, true));
        ll_descripciones.addView(createLinearLayout("Pendientes", R.color.negro, false, R.drawable.rejilla_resumen_recogida, width, LinearLayout.LayoutParams.MATCH_PARENT));
        ll_descripciones.addView(createLinearLayout("Realizadas", R.color.negro, false, R.drawable.rejilla_resumen_recogida, width, LinearLayout.LayoutParams.MATCH_PARENT));
        ll_descripciones.addView(createLinearLayout("Incidencias", R.color.negro, false, R.drawable.rejilla_resumen_recogida, width, LinearLayout.LayoutParams.MATCH_PARENT));
        ll_descripciones.addView(createLinearLayout("Total Rec.", R.color.negro, false, R.drawable.rejilla_resumen_recogida, width, LinearLayout.LayoutParams.MATCH_PARENT, true));
        ll_descripciones.addView(createLinearLayout("TOTAL", R.color.blanco, false, R.drawable.rejilla_resumen_pie, width, LinearLayout.LayoutParams.MATCH_PARENT, true));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        LinearLayout cell;
        // Vertical so each service row, a default horizontal LinearLayout, stacks under the
        // previous one.
        ll_resumen_servicios.setOrientation(LinearLayout.VERTICAL);
        //CUMPLIMENTAR layout
        for (int i = 0; resumenes != null && i < resumenes.size(); i++) {
            cell = new LinearLayout(getDinaActivity());
            cell.setLayoutParams(params);
            cell.setBackgroundResource(R.drawable.rejilla_resumen_cabecera);
            // The service description shown here is the same string localizarResumenTipoServicio
            // matches on, or "RECÓGEME" for blank descriptions.
            cell.addView(createLinearLayout(resumenes.get(i).getTipoServicio(), R.color.negro, false, R.drawable.rejilla_resumen_cabecera, cellwidthCab, LinearLayout.LayoutParams.MATCH_PARENT, true));
            cell.addView(createLinearLayout(resumenes.get(i).getEnvBultosPendientes().toString(), R.color.negro, false, R.drawable.rejilla_resumen_envio, width, LinearLayout.LayoutParams.MATCH_PARENT));
            cell.addView(createLinearLayout(resumenes.get(i).getEnvBultosRealizados().toString(), R.color.negro, false, R.drawable.rejilla_resumen_envio, width, LinearLayout.LayoutParams.MATCH_PARENT));
            cell.addView(createLinearLayout(resumenes.get(i).getEnvBultosConIncidentas().toString(), R.color.negro, false, R.drawable.rejilla_resumen_envio, width, LinearLayout.LayoutParams.MATCH_PARENT));
            cell.addView(createLinearLayout(resumenes.get(i).getTotalEnvios().toString(), R.color.negro, false, R.drawable.rejilla_resumen_envio, width, LinearLayout.LayoutParams.MATCH_PARENT, true));
            cell.addView(createLinearLayout(resumenes.get(i).getRecogidasPendientes().toString(), R.color.negro, false, R.drawable.rejilla_resumen_recogida, width, LinearLayout.LayoutParams.MATCH_PARENT));
            cell.addView(createLinearLayout(resumenes.get(i).getRecogidasRealizadas().toString(), R.color.negro, false, R.drawable.rejilla_resumen_recogida, width, LinearLayout.LayoutParams.MATCH_PARENT));
            cell.addView(createLinearLayout(resumenes.get(i).getRecogidasConIncidentas().toString(), R.color.negro, false, R.drawable.rejilla_resumen_recogida, width, LinearLayout.LayoutParams.MATCH_PARENT));
            cell.addView(createLinearLayout(resumenes.get(i).getTotalRecogidas().toString(), R.color.negro, false, R.drawable.rejilla_resumen_recogida, width, LinearLayout.LayoutParams.MATCH_PARENT, true));
            // The per-row total comes from Resumen.getTotal(), while the grand total below is
            // rebuilt from getTotalEnvios() plus getTotalRecogidas() for each row.
            cell.addView(createLinearLayout(resumenes.get(i).getTotal().toString(), R.color.blanco, false, R.drawable.rejilla_resumen_pie, width, LinearLayout.LayoutParams.MATCH_PARENT, true));
            ll_resumen_servicios.addView(cell);
            // These three sums start from the zeros set in cargarDatos; calling this method again
            // without a fresh cargarDatos would add every service a second time.
            totalEnvBultos = totalEnvBultos + resumenes.get(i).getTotalEnvios();
            totalRecogidas = totalRecogidas + resumenes.get(i).getTotalRecogidas();
            total = total + (resumenes.get(i).getTotalEnvios() + resumenes.get(i).getTotalRecogidas());
        }
        LinearLayout.LayoutParams params_Totales = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        // Closing TOTAL row with its own border background; it is added even when resumenes is
        // null or empty, then showing the values summed by cargarDatos and zeros for the three
        // sums made in the loop.
        cell = new LinearLayout(getDinaActivity());
        cell.setLayoutParams(params_Totales);
        cell.setBackgroundResource(R.drawable.border_rejilla_totales_resumen);
        cell.addView(createLinearLayout("TOTAL", R.color.negro, false, R.drawable.rejilla_resumen_cabecera, cellwidthCab, LinearLayout.LayoutParams.MATCH_PARENT, true));
        // Pending, done and incident totals come straight from the sums cargarDatos made while
        // reading each query.
        cell.addView(createLinearLayout(totalEnvBultosPendientes.toString(), R.color.negro, false, R.drawable.rejilla_resumen_envio, width, LinearLayout.LayoutParams.MATCH_PARENT));
        cell.addView(createLinearLayout(totalEnvBultosRealizados.toString(), R.color.negro, false, R.drawable.rejilla_resumen_envio, width, LinearLayout.LayoutParams.MATCH_PARENT));
        cell.addView(createLinearLayout(totalEnvBultosConIncidencias.toString(), R.color.negro, false, R.drawable.rejilla_resumen_envio, width, LinearLayout.LayoutParams.MATCH_PARENT));
        cell.addView(createLinearLayout(totalEnvBultos.toString(), R.color.negro, false, R.drawable.rejilla_resumen_envio, width, LinearLayout.LayoutParams.MATCH_PARENT, true));
        cell.addView(createLinearLayout(totalRecogidasPendientes.toString(), R.color.negro, false, R.drawable.rejilla_resumen_recogida, width, LinearLayout.LayoutParams.MATCH_PARENT));
        cell.addView(createLinearLayout(totalRecogidasRealizadas.toString(), R.color.negro, false, R.drawable.rejilla_resumen_recogida, width, LinearLayout.LayoutParams.MATCH_PARENT));
        cell.addView(createLinearLayout(totalRecogidasConIncidencias.toString(), R.color.negro, false, R.drawable.rejilla_resumen_recogida, width, LinearLayout.LayoutParams.MATCH_PARENT));
        cell.addView(createLinearLayout(totalRecogidas.toString(), R.color.negro, false, R.drawable.rejilla_resumen_recogida, width, LinearLayout.LayoutParams.MATCH_PARENT, true));
        cell.addView(createLinearLayout(total.toString(), R.color.blanco, false, R.drawable.rejilla_resumen_pie, width, LinearLayout.LayoutParams.MATCH_PARENT, true));
        ll_resumen_servicios.addView(cell);
    }

    /**
     * Portrait grid, the landscape layout turned sideways: ll_descripciones is a column of row
     * titles and ll_resumen_servicios lays out one vertical column per service plus a final TOTAL
     * column from left to right.
     */
    private void crearLayoutVertical() {
        int height;
        ll_descripciones.removeAllViews();
        ll_resumen_servicios.removeAllViews();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Height of a bar taken from dimension resources, removed from the screen height before
        // dividing it into rows.
        float h = this.getResources().getDimension(R.dimen.height_bar);

        // For example a 1920 px tall screen with a 56 px bar gives (1920 - 56) / 11 - 2 = 169 - 2
        // = 167 px per cell, using integer division.
        height = ((metrics.heightPixels - Math.round(h)) / 11 )- 2;
        //CABECERA DESCRIPCIÓN
        ll_descripciones.addView(createLinearLayout(" ", R.color.negro, false, R.drawable.rejilla_resumen_cabecera, LinearLayout.LayoutParams.MATCH_PARENT, height));
        ll_descripciones.addView(createLinearLayout("Pendientes", R.color.negro, false, R.drawable.rejilla_resumen_envio, LinearLayout.LayoutParams.MATCH_PARENT, height));
        ll_descripciones.addView(createLinearLayout("Realizados", R.color.negro, false, R.drawable.rejilla_resumen_envio, LinearLayout.LayoutParams.MATCH_PARENT, height));
        ll_descripciones.addView(createLinearLayout("Incidencias", R.color.negro, false, R.drawable.rejilla_resumen_envio, LinearLayout.LayoutParams.MATCH_PARENT, height));
        ll_descripciones.addView(createLinearLayout("Total Env.", R.color.negro, false, R.drawable.rejilla_resumen_envio, LinearLayout.LayoutParams.MATCH_PARENT, height, true));
        ll_descripciones.addView(createLinearLayout("Pendientes", R.color.negro, false, R.drawable.rejilla_resumen_recogida, LinearLayout.LayoutParams.MATCH_PARENT, height));
        ll_descripciones.addView(createLinearLayout("Realizadas", R.color.negro, false, R.drawable.rejilla_resumen_recogida, LinearLayout.LayoutParams.MATCH_PARENT, height));
        ll_descripciones.addView(createLinearLayout("Incidencias", R.color.negro, false, R.drawable.rejilla_resumen_recogida, LinearLayout.LayoutParams.MATCH_PARENT, height));
        ll_descripciones.addView(createLinearLayout("Total Rec.", R.color.negro, false, R.drawable.rejilla_resumen_recogida, LinearLayout.LayoutParams.MATCH_PARENT, height, true));
        ll_descripciones.addView(createLinearLayout("TOTAL", R.color.blanco, false, R.drawable.rejilla_resumen_pie, LinearLayout.LayoutParams.MATCH_PARENT, height, true));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        LinearLayout cell;
        // Horizontal so each service column sits to the right of the previous one, while each
        // column is itself vertical.
        ll_resumen_servicios.setOrientation(LinearLayout.HORIZONTAL);
        //CUMPLIMENTAR layout
        if (resumenes != null) {
            for (int i = 0; i < resumenes.size(); i++) {
                cell = new LinearLayout(getDinaActivity());
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setLayoutParams(params);
                cell.setBackgroundResource(R.drawable.rejilla_resumen_pie);
                cell.addView(createLinearLayout(resumenes.get(i).getTipoServicio(), R.color.negro, false, R.drawable.rejilla_resumen_cabecera, LinearLayout.LayoutParams.MATCH_PARENT, height, true));
                cell.addView(createLinearLayout(resumenes.get(i).getEnvBultosPendientes().toString(), R.color.negro, false, R.drawable.rejilla_resumen_envio, LinearLayout.LayoutParams.MATCH_PARENT, height));
                cell.addView(createLinearLayout(resumenes.get(i).getEnvBultosRealizados().toString(), R.color.negro, false, R.drawable.rejilla_resumen_envio, LinearLayout.LayoutParams.MATCH_PARENT, height));
                cell.addView(createLinearLayout(resumenes.get(i).getEnvBultosConIncidentas().toString(), R.color.negro, false, R.drawable.rejilla_resumen_envio, LinearLayout.LayoutParams.MATCH_PARENT, height));
                cell.addView(createLinearLayout(resumenes.get(i).getTotalEnvios().toString(), R.color.negro, false, R.drawable.rejilla_resumen_envio, LinearLayout.LayoutParams.MATCH_PARENT, height, true));
                cell.addView(createLinearLayout(resumenes.get(i).getRecogidasPendientes().toString(), R.color.negro, false, R.drawable.rejilla_resumen_recogida, LinearLayout.LayoutParams.MATCH_PARENT, height));
                cell.addView(createLinearLayout(resumenes.get(i).getRecogidasRealizadas().toString(), R.color.negro, false, R.drawable.rejilla_resumen_recogida, LinearLayout.LayoutParams.MATCH_PARENT, height));
                cell.addView(createLinearLayout(resumenes.get(i).getRecogidasConIncidentas().toString(), R.color.negro, false, R.drawable.rejilla_resumen_recogida, LinearLayout.LayoutParams.MATCH_PARENT, height));
                cell.addView(createLinearLayout(resumenes.get(i).getTotalRecogidas().toString(), R.color.negro, false, R.drawable.rejilla_resumen_recogida, LinearLayout.LayoutParams.MATCH_PARENT, height, true));
                cell.addView(createLinearLayout(resumenes.get(i).getTotal().toString(), R.color.blanco, false, R.drawable.rejilla_resumen_pie, LinearLayout.LayoutParams.MATCH_PARENT, height, true));
                ll_resumen_servicios.addView(cell);
                // Same accumulation as in the landscape builder; it depends on cargarDatos having
                // reset these fields to zero just before.
                totalEnvBultos = totalEnvBultos + resumenes.get(i).getTotalEnvios();
                totalRecogidas = totalRecogidas + resumenes.get(i).getTotalRecogidas();
                total = total + (resumenes.get(i).getTotalEnvios() + resumenes.get(i).getTotalRecogidas());
            }
        }
        LinearLayout.LayoutParams params_Totales = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        // TOTAL column built in the same cell order as the service columns so the values line up
        // with the row titles.
        cell = new LinearLayout(getDinaActivity());
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setLayoutParams(params_Totales);
        cell.setBackgroundResource(R.drawable.rejilla_resumen_pie);
        cell.addView(createLinearLayout("TOTAL", R.color.negro, false, R.drawable.rejilla_resumen_cabecera, LinearLayout.LayoutParams.MATCH_PARENT, height, true));
        cell.addView(createLinearLayout(totalEnvBultosPendientes.toString(), R.color.negro, false, R.drawable.rejilla_resumen_envio, LinearLayout.LayoutParams.MATCH_PARENT, height));
        cell.addView(createLinearLayout(totalEnvBultosRealizados.toString(), R.color.negro, false, R.drawable.rejilla_resumen_envio, LinearLayout.LayoutParams.MATCH_PARENT, height));
        cell.addView(createLinearLayout(totalEnvBultosConIncidencias.toString(), R.color.negro, false, R.drawable.rejilla_resumen_envio, LinearLayout.LayoutParams.MATCH_PARENT, height));
        cell.addView(createLinearLayout(totalEnvBultos.toString(), R.color.negro, false, R.drawable.rejilla_resumen_envio, LinearLayout.LayoutParams.MATCH_PARENT, height, true));
        cell.addView(createLinearLayout(totalRecogidasPendientes.toString(), R.color.negro, false, R.drawable.rejilla_resumen_recogida, LinearLayout.LayoutParams.MATCH_PARENT, height));
        cell.addView(createLinearLayout(totalRecogidasRealizadas.toString(), R.color.negro, false, R.drawable.rejilla_resumen_recogida, LinearLayout.LayoutParams.MATCH_PARENT, height));
        cell.addView(createLinearLayout(totalRecogidasConIncidencias.toString(), R.color.negro, false, R.drawable.rejilla_resumen_recogida, LinearLayout.LayoutParams.MATCH_PARENT, height));
        cell.addView(createLinearLayout(totalRecogidas.toString(), R.color.negro, false, R.drawable.rejilla_resumen_recogida, LinearLayout.LayoutParams.MATCH_PARENT, height, true));
        cell.addView(createLinearLayout(total.toString(), R.color.blanco, false, R.drawable.rejilla_resumen_pie, LinearLayout.LayoutParams.MATCH_PARENT, height, true));
        ll_resumen_servicios.addView(cell);
    }


    /**
     * Wraps one centred TextView in a LinearLayout of the given width and height with 5 px padding
     * and the given background drawable; every call in this class passes vertical as false, so the
     * plain TextView branch is the one in use.
     */
    private View createLinearLayout(String texto, int color, boolean vertical, int background, int width, int height, boolean bold) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);

        LinearLayout ll = new LinearLayout(getDinaActivity());
        // The inner TextView gets the same width as its container, so text is wrapped and centred
        // within the cell width; with MATCH_PARENT it fills the container.
        ll.addView((createTextView(texto, color, vertical, width, bold)));

        ll.setLayoutParams(params);
        ll.setBackgroundResource(background);
        ll.setGravity(Gravity.CENTER);
        ll.setPadding(5,5,5,5);
        return ll;
    }

    /**
     * Non-bold shortcut used for the ordinary value cells.
     */
    private View createLinearLayout(String texto, int color, boolean vertical, int background, int width, int height) {
        return createLinearLayout(texto, color, vertical, background, width, height, false);
    }

    /**
     * Builds a 12-unit, centred TextView in the bundled condensed font, bold only when requested;
     * the color argument is a color resource id resolved through getResources().
     */
    private View createTextView(String texto, int color, boolean vertical, int width, boolean bold) {
        // The font is loaded from assets again on every call, so each grid cell triggers one load.
        Typeface tfGotham = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");

        TextView tv;

        // VerticalTextView is chosen only when vertical is true; otherwise a standard TextView is
        // created.
        if (vertical) {
            tv = new VerticalTextView(getDinaActivity());
        } else {
            tv = new TextView(getDinaActivity());
        }
        tv.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        tv.setText(texto);
        tv.setTextSize(12);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(getResources().getColor(color));
        tv.setPadding(2, 2, 2, 2);
        if (bold) {
            tv.setTypeface(tfGotham, Typeface.BOLD);
        } else {
            tv.setTypeface(tfGotham);
        }
        return tv;
    }

    /**
     * Sets up the collapsible work-sheet list: the label toggles visibility, the list is loaded if
     * needed, sorted and given a HojasTrabajoAdapter, and the label shows the number of sheets.
     */
    private void cargaHojasTrabajo() {

        mListViewHojasTrabajo = findViewById(R.id.list_hojas_trabajo);
        mListViewHojasTrabajo.setBoScrollView(true);

        // Fuentes
        Typeface tfGotham = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");

        // Etiqueta
        final TextView tv = findViewById(R.id.tv_hojas_trabajo);
        tv.setTypeface(tfGotham);

        // Expande/colapsa la lista al pulsar el item de toggle
        findViewById(R.id.tv_hojas_trabajo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the list between VISIBLE and GONE and swaps the arrow icon on the
                // label's right side to match.
                if (mListViewHojasTrabajo.getVisibility() == View.VISIBLE) {
                    mListViewHojasTrabajo.setVisibility(View.GONE);
                    tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_expand_more), null);
                } else {
                    mListViewHojasTrabajo.setVisibility(View.VISIBLE);
                    tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_expand_less), null);
                }
            }
        });

        // Solo se cargan si no estan asignadas
        if (listHojasTrabajo == null) {
            // Only loaded when no list was assigned earlier, for example through
            // setListHojasTrabajo.
            listHojasTrabajo = HojasTrabajo.obtenerHojasTrabajoDefinitivas(this);
        }
        // Sorts in place using the natural ordering of HojasTrabajo, so the adapter and the later
        // filter loop see the sorted order.
        Collections.sort(listHojasTrabajo);

        // Detalle
        ((TextView) findViewById(R.id.tv_hojas_trabajo)).setText(String.format(Locale.getDefault(), getResources().getString(R.string.hojas_trabajo), String.valueOf(listHojasTrabajo.size())));

        HojasTrabajoAdapter hojasTrabajoAdapter = new HojasTrabajoAdapter(this, listHojasTrabajo);

        mListViewHojasTrabajo.setAdapter(hojasTrabajoAdapter);

    }

    // SQLite
    public void cargarDatos() {

        // Values of three VAR_GEN settings used as state codes in the pickup queries; if a setting
        // cannot be read they keep their initial empty value and the related query compares
        // against it.
        String strEstadoREPREC = "", strEstadoINCREC = "", strEstadoREA = "";

        DinaLog.logInfo("Cargando datos...");

        // Inicializar
        total = 0;
        // Totals restart from zero on every call, which keeps a rebuild from adding onto the
        // previous figures, including the sums made later by the layout builders.
        totalEnvBultos = 0;
        totalEnvBultosPendientes = 0;
        totalEnvBultosRealizados = 0;
        totalEnvBultosConIncidencias = 0;
        totalRecogidas = 0;
        totalRecogidasPendientes = 0;
        totalRecogidasRealizadas = 0;
        totalRecogidasConIncidencias = 0;

        // Solo se calcula el resumen de las hojas de trabajo seleccionadas
        StringBuilder whereIn = new StringBuilder();
        String whereInAnd = "";
        // Collects the ids of sheets that are not checked. For example unchecked ids 5 and 7 give
        // "5,7,", and the trailing comma is cut to produce "not in(-1,0,5,7)".
        if (listHojasTrabajo != null) {
            for (HojasTrabajo h : listHojasTrabajo) {
                if (!h.isChecked())
                    whereIn.append(h.getiId()).append(",");
            }
            // When every sheet is checked, or the list is null, both filters stay empty and no
            // sheet condition is added, so rows with sheet ids -1 and 0 are only excluded when at
            // least one sheet is unchecked.
            if (!whereIn.toString().equals("")) {
                // The "and" form is spliced into other queries: in the package queries it lands in
                // the join's on clause before the where, and in the pickup queries it is appended
                // after the existing where conditions.
                whereInAnd = "and I_ID_HOJA_TRABAJO not in(-1,0," + whereIn.substring(0, whereIn.length() - 1) + ") ";
                // The "where" form is used by the service-type query, which has no other
                // condition.
                whereIn = new StringBuilder("where I_ID_HOJA_TRABAJO not in(-1,0," + whereIn.substring(0, whereIn.length() - 1) + ") ");
            }
        }

        try {
            // Each block below opens the adapter, runs one query and closes it in its own try, so
            // a failing query is logged and the remaining blocks still run.
            PDACliente.getInstanceDBAdapter(ResumenRepartosActivity.this).open(false);
            Cursor cursorVG = PDACliente.getInstanceDBAdapter(ResumenRepartosActivity.this).query("select V_VALOR from VAR_GEN where V_NOM = 'EstAsigRepR'");
            if (cursorVG != null) {
                // If VAR_GEN has no matching row, moveToFirst leaves the cursor with no row,
                // getString throws and the catch logs the error, leaving the value empty.
                cursorVG.moveToFirst();
                strEstadoREPREC = cursorVG.getString(cursorVG.getColumnIndex("V_VALOR"));
                cursorVG.close();
            }
            PDACliente.getInstanceDBAdapter(ResumenRepartosActivity.this).close();
        } catch (Exception e) {
            DinaLog.logError("No se ha podido obtener la variable strEstadoREPREC");
        }

        try {
            PDACliente.getInstanceDBAdapter(ResumenRepartosActivity.this).open(false);
            Cursor cursorVG = PDACliente.getInstanceDBAdapter(ResumenRepartosActivity.this).query("select V_VALOR from VAR_GEN where V_NOM = 'EstCrearInciR'");
            if (cursorVG != null) {
                cursorVG.moveToFirst();
                strEstadoINCREC = cursorVG.getString(cursorVG.getColumnIndex("V_VALOR"));
                cursorVG.close();
            }
        } catch (Exception e) {
            DinaLog.logError("No se ha podido obtener la variable strEstadoINCREC");
        }

        try {
            PDACliente.getInstanceDBAdapter(ResumenRepartosActivity.this).open(false);
            Cursor cursorVG = PDACliente.getInstanceDBAdapter(ResumenRepartosActivity.this).query("select V_VALOR from VAR_GEN where V_NOM = 'EstReaRep'");
            if (cursorVG != null) {
                cursorVG.moveToFirst();
                strEstadoREA = cursorVG.getString(cursorVG.getColumnIndex("V_VALOR"));
                cursorVG.close();
            }
            PDACliente.getInstanceDBAdapter(ResumenRepartosActivity.this).close();
        } catch (Exception e) {
            DinaLog.logError("No se ha podido obtener la variable strEstadoREA");
        }

        try {
            // Builds resumenes from the distinct service code and description pairs found in
            // ENVIOS and RECOGIDAS after the sheet filter; union removes duplicate pairs across
            // both tables.
            PDACliente.getInstanceDBAdapter(ResumenRepartosActivity.this).open(false);

            // Todos los tipos de servicio de envios y recogidas
            Cursor c = PDACliente.getInstanceDBAdapter(ResumenRepartosActivity.this).query("select distinct V_COD_TIPO_SERV, V_DES_TIPO_SERV from ENVIOS " + whereIn + " union select distinct V_COD_TIPO_SERV, V_DES_TIPO_SERV from RECOGIDAS " + whereIn);
            // A new list is assigned only after the query returned, so if the query throws,
            // resumenes keeps its previous value, or null on the first load.
            resumenes = new ArrayList<>();
            if (c != null) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // A row needs a non-null code and a non-blank description to use its own
                    // description; otherwise it is listed as "RECÓGEME", and several such rows
                    // produce several "RECÓGEME" entries.
                    if (c.getString(c.getColumnIndex("V_COD_TIPO_SERV")) != null && c.getString(c.getColumnIndex("V_DES_TIPO_SERV")) != null && !c.getString(c.getColumnIndex("V_DES_TIPO_SERV")).trim().equals("")) {
                        resumenes.add(new Resumen(c.getString(c.getColumnIndex("V_DES_TIPO_SERV"))));
                    } else {
                        resumenes.add(new Resumen("RECÓGEME"));
                    }
                    c.moveToNext();
                }
                c.close();
            }
            PDACliente.getInstanceDBAdapter(ResumenRepartosActivity.this).close();
        } catch (Exception e) {
            DinaLog.logError("No se ha podido obtener los tipos de servicios");
        }

        try {
            PDACliente.getInstanceDBAdapter(ResumenRepartosActivity.this).open(false);

            // Counts packages, one ENV_BULTOS row each, joined to their ENVIOS row on agency and
            // albaran keys, grouped by service description; the state condition comes from
            // EnvBultos.whereEstReparto with the login mode from the configuration.
            Cursor c = PDACliente.getInstanceDBAdapter(ResumenRepartosActivity.this)
                    .query("select E.V_DES_TIPO_SERV, count(*) as CONT from ENV_BULTOS EB inner join ENVIOS E on E.V_COD_AGE_CARGO = EB.V_COD_AGE_CARGO and E.V_COD_AGE_ORI = EB.V_COD_AGE_ORI and E.V_ALBARAN = EB.V_ALBARAN " + whereInAnd + "where " + EnvBultos.whereEstReparto(getConfiguracion().isLoginUsuario()) + " group by E.V_DES_TIPO_SERV");
            if (c != null) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // Counts are matched to resumenes by description; a description with no entry,
                    // including a null one, returns null and that count is skipped entirely, even
                    // from the totals.
                    Resumen resumenTemp = localizarResumenTipoServicio(c.getString(c.getColumnIndex("V_DES_TIPO_SERV")));
                    if (resumenTemp != null) {
                        // The found object is updated in place and then written back at the index
                        // that indexOf reports for it.
                        int nIdx = resumenes.indexOf(resumenTemp);
                        resumenTemp.setEnvBultosPendientes(c.getInt(c.getColumnIndex("CONT")));
                        totalEnvBultosPendientes += c.getInt(c.getColumnIndex("CONT"));
                        resumenes.set(nIdx, resumenTemp);
                    }
                    c.moveToNext();
                }
                c.close();
            }
            PDACliente.getInstanceDBAdapter(ResumenRepartosActivity.this).close();
        } catch (Exception e) {
            DinaLog.logError("No se ha podido obtener los envios pendientes");
        }

        try {
            PDACliente.getInstanceDBAdapter(ResumenRepartosActivity.this).open(false);

            // Same join and grouping as the pending query, but counting packages that match
            // EnvBultos.whereEstRealizados.
            Cursor c = PDACliente.getInstanceDBAdapter(ResumenRepartosActivity.this)
                    .query("select E.V_DES_TIPO_SERV, count(*) as CONT from ENV_BULTOS EB inner join ENVIOS E on E.V_COD_AGE_CARGO = EB.V_COD_AGE_CARGO and E.V_COD_AGE_ORI = EB.V_COD_AGE_ORI and E.V_ALBARAN = EB.V_ALBARAN " + whereInAnd + "where " + EnvBultos.whereEstRealizados(getConfiguracion().isLoginUsuario()) + " group by E.V_DES_TIPO_SERV");

            if (c != null) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    Resumen resumenTemp = localizarResumenTipoServicio(c.getString(c.getColumnIndex("V_DES_TIPO_SERV")));
                    if (resumenTemp != null) {
                        int nIdx = resumenes.indexOf(resumenTemp);
                        resumenTemp.setEnvBultosRealizados(c.getInt(c.getColumnIndex("CONT")));
                        resumenes.set(nIdx, resumenTemp);
                        totalEnvBultosRealizados += c.getInt(c.getColumnIndex("CONT"));
                    }
                    c.moveToNext();
                }
                c.close();
            }
            PDACliente.getInstanceDBAdapter(ResumenRepartosActivity.this).close();
        } catch (Exception e) {
            DinaLog.logError("No se ha podido obtener los envios realizados");
        }

        try {
            PDACliente.getInstanceDBAdapter(ResumenRepartosActivity.this).open(false);
            // Same join and grouping again, counting packages that match
            // EnvBultos.whereEstIncidencias.
            Cursor c = PDACliente.getInstanceDBAdapter(ResumenRepartosActivity.this)
                    .query("select E.V_DES_TIPO_SERV, count(*) as CONT from ENV_BULTOS EB inner join ENVIOS E on E.V_COD_AGE_CARGO = EB.V_COD_AGE_CARGO and E.V_COD_AGE_ORI = EB.V_COD_AGE_ORI and E.V_ALBARAN = EB.V_ALBARAN " + whereInAnd + "where " + EnvBultos.whereEstIncidencias(getConfiguracion().isLoginUsuario()) + " group by E.V_DES_TIPO_SERV");
            if (c != null) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    Resumen resumenTemp = localizarResumenTipoServicio(c.getString(c.getColumnIndex("V_DES_TIPO_SERV")));
                    if (resumenTemp != null) {
                        int nIdx = resumenes.indexOf(resumenTemp);
                        resumenTemp.setEnvBultosConIncidentas(c.getInt(c.getColumnIndex("CONT")));
                        resumenes.set(nIdx, resumenTemp);
                        totalEnvBultosConIncidencias += c.getInt(c.getColumnIndex("CONT"));
                    }
                    c.moveToNext();
                }
                c.close();
            }
            PDACliente.getInstanceDBAdapter(ResumenRepartosActivity.this).close();
        } catch (Exception e) {
            DinaLog.logError("No se ha podido obtener los envios con incidencias");
        }

        try {
            PDACliente.getInstanceDBAdapter(ResumenRepartosActivity.this).open(false);
            // Pending pickups are those in the EstAsigRepR state that have no row yet in
            // SINC_RECOGIDAS_REALIZADAS or SINC_RECOGIDAS_INCIDENCIA for their GUID, so a pickup
            // recorded locally as done or with an incident leaves this count.
            Cursor c = PDACliente.getInstanceDBAdapter(ResumenRepartosActivity.this)
                    .query("select R.V_DES_TIPO_SERV, count(*) as CONT from RECOGIDAS R " +
                            "where R.V_COD_TIPO_EST in ('" + strEstadoREPREC + "') " +
                            "  and not exists(select SRR.U_GUID from SINC_RECOGIDAS_REALIZADAS SRR " +
                            "                 where SRR.U_GUID = R.U_GUID) " +
                            "  and not exists(select SRI.U_GUID_REC from SINC_RECOGIDAS_INCIDENCIA SRI " +
                            "                 where SRI.U_GUID_REC = R.U_GUID) " + whereInAnd + " group by R.V_DES_TIPO_SERV");
            if (c != null) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    Resumen resumenTemp = localizarResumenTipoServicio(c.getString(c.getColumnIndex("V_DES_TIPO_SERV")));
                    if (resumenTemp != null) {
                        int nIdx = resumenes.indexOf(resumenTemp);
                        resumenTemp.setRecogidasPendientes(c.getInt(c.getColumnIndex("CONT")));
                        resumenes.set(nIdx, resumenTemp);
                        totalRecogidasPendientes += c.getInt(c.getColumnIndex("CONT"));
                    }
                    c.moveToNext();
                }
                c.close();
            }
            PDACliente.getInstanceDBAdapter(ResumenRepartosActivity.this).close();
        } catch (Exception e) {
            DinaLog.logError("No se ha podido obtener las recogidas pendientes");
        }

        try {
            PDACliente.getInstanceDBAdapter(ResumenRepartosActivity.this).open(false);
            // Done pickups are those already in the EstReaRep state or that have a local
            // SINC_RECOGIDAS_REALIZADAS row, which covers the pickups removed from the pending
            // count above.
            Cursor c = PDACliente.getInstanceDBAdapter(ResumenRepartosActivity.this)
                    .query("select R.V_DES_TIPO_SERV, count(*) as CONT from RECOGIDAS R " +
                            "where (R.V_COD_TIPO_EST = '" + strEstadoREA + "' " +
                            "  or exists(select SRR.U_GUID from SINC_RECOGIDAS_REALIZADAS SRR " +
                            "            where SRR.U_GUID = R.U_GUID)) " + whereInAnd + " group by R.V_DES_TIPO_SERV");
            if (c != null) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    Resumen resumenTemp = localizarResumenTipoServicio(c.getString(c.getColumnIndex("V_DES_TIPO_SERV")));
                    if (resumenTemp != null) {
                        int nIdx = resumenes.indexOf(resumenTemp);
                        resumenTemp.setRecogidasRealizadas(c.getInt(c.getColumnIndex("CONT")));
                        resumenes.set(nIdx, resumenTemp);
                        totalRecogidasRealizadas += c.getInt(c.getColumnIndex("CONT"));
                    }
                    c.moveToNext();
                }
                c.close();
            }
            PDACliente.getInstanceDBAdapter(ResumenRepartosActivity.this).close();
        } catch (Exception e) {
            DinaLog.logError("No se ha podido obtener las recogidas realizadas");
        }

        try {
            PDACliente.getInstanceDBAdapter(ResumenRepartosActivity.this).open(false);
            // Pickups with incidents are those in the EstCrearInciR state or that have a local
            // SINC_RECOGIDAS_INCIDENCIA row.
            Cursor c = PDACliente.getInstanceDBAdapter(ResumenRepartosActivity.this)
                    .query("select R.V_DES_TIPO_SERV, count(*) as CONT from RECOGIDAS R " +
                            "where (R.V_COD_TIPO_EST = '" + strEstadoINCREC + "' " +
                            "  or exists(select SRI.U_GUID_REC from SINC_RECOGIDAS_INCIDENCIA SRI " +
                            "            where SRI.U_GUID_REC = R.U_GUID)) " + whereInAnd + " group by R.V_DES_TIPO_SERV");
            if (c != null) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    Resumen resumenTemp = localizarResumenTipoServicio(c.getString(c.getColumnIndex("V_DES_TIPO_SERV")));
                    if (resumenTemp != null) {
                        int nIdx = resumenes.indexOf(resumenTemp);
                        resumenTemp.setRecogidasConIncidentas(c.getInt(c.getColumnIndex("CONT")));
                        resumenes.set(nIdx, resumenTemp);
                        totalRecogidasConIncidencias += c.getInt(c.getColumnIndex("CONT"));
                    }
                    c.moveToNext();
                }
                c.close();
            }
            PDACliente.getInstanceDBAdapter(ResumenRepartosActivity.this).close();
        } catch (Exception e) {
            DinaLog.logError("No se ha podido obtener las recogidas con incidencias");
        }

        // The grid is rebuilt from scratch for the current orientation each time data is loaded;
        // both builders remove the views they drew before.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            crearLayoutVertical();
        } else {
            crearLayoutHorizontal();
        }

    }

    /**
     * Linear search by description. Returns null when resumenes is null or empty, or when no
     * entry matches.
     */
    private Resumen localizarResumenTipoServicio(String V_DES_TIPO_SERV) {
        // Returns the first entry whose description equals the argument, so when two service codes
        // share a description only the first entry receives counts.
        DinaLog.logInfo("Localizando resumen tipo servicio...");

        boolean encontrado = false;
        int i = 0;

        // A null argument never matches, because equals is called on the stored description and
        // returns false for null.
        if (resumenes != null && resumenes.size() > 0) {
            while (!encontrado && i < resumenes.size()) {
                if (resumenes.get(i).getTipoServicio().equals(V_DES_TIPO_SERV))
                    encontrado = true;
                i++;
            }

            DinaLog.logInfo("Hecho, localizado resumen tipo servicio.");

            // i is incremented once more after the match, so --i steps back to it; for a match at
            // index 2, i ends at 3 and --i returns entry 2.
            return encontrado ? resumenes.get(--i) : null;
        } else {
            return null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles "REP" intents delivered to an already existing instance in the same way as
        // onCreate does for the launching intent.
        if (intent != null && intent.getAction() != null && (intent.getAction().equals("REP"))) {
            new NotificacionesUtils(getDinaActivity()).compruebaNotificacion(intent, getDinaActivity());
        }
    }
}

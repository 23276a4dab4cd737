/*
 * Shows one driver's activity summary: counts of pending, incident, delivered and
 * return-acknowledged shipments, counts of pickups, and the amounts collected, summed over the
 * driver's work sheets. The driver code, the work sheet list and its per-sheet summaries all
 * arrive as intent extras, and the driver record is loaded with
 * Repartidores.obtenerDatosRepartidor. When that record resolves, the screen also gets a
 * collapsible list of sheets and a button that offers to send pending shipments through
 * ComunicarPendientesTask. cargaResumenRepartidor recomputes every total from the summaries marked
 * as checked and refreshes intTotalEnviosPendientes, which the send button reads to choose between
 * a confirmation dialog and a "no pending shipments" message.
 */
package com.sybero.envialianetmovil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.sybero.envialianetmovil.adapters.HojasTrabajoAdapter;
import com.sybero.envialianetmovil.dragndroplist.DragSortListView;
import com.sybero.envialianetmovil.entidades.HojasTrabajoResumen;
import com.sybero.envialianetmovil.entidades.Repartidores;
import com.sybero.envialianetmovil.task.ComunicarPendientesTask;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

public class ResumenRepartidorActivity extends DinaActivity {

    /**
     * Per-sheet summaries taken from the intent; their isChecked flags decide which sheets enter
     * the totals, and cargaResumenRepartidor iterates this list directly, so it must be non-null.
     */
    private ArrayList<HojasTrabajoResumen> lHojasTrabajoResumen;
    private Repartidores repartidor;

    /**
     * Sum of pending shipments over the checked sheets as of the last cargaResumenRepartidor call;
     * the send button's handler reads it and gets no fresher value.
     */
    private int intTotalEnviosPendientes;

    /**
     * Returns the list object the totals are summed from, not a copy, so changes to its entries'
     * checked flags show only after cargaResumenRepartidor runs again.
     */
    public ArrayList<HojasTrabajoResumen> getListHojasTrabajoResumen() {
        return this.lHojasTrabajoResumen;
    }

    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        // Kept as a raw ArrayList and handed unchanged to HojasTrabajoAdapter.
        ArrayList lHojasTrabajo;

        // Fijar el aspecto de la pantalla (activity)
        setContentView(R.layout.activity_resumen_repartidor);

        // Recoger el código del repartidor de la hoja de trabajo a mostrar
        repartidor = Repartidores.obtenerDatosRepartidor(this, (String) getIntent().getExtras().get("repartidor"));

        // Obtener el array con hojas de trabajo del repartidor
        lHojasTrabajo = (ArrayList) getIntent().getExtras().get("listHojasTrabajo");

        // Obtener el array con el resumen de las hojas de trabajo del repartidor
        lHojasTrabajoResumen = (ArrayList<HojasTrabajoResumen>) getIntent().getExtras().get("listHojasTrabajoResumen");

        // Poner el tipo de letra News Gothic
        Typeface tfNewsGothic = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");

        // If the driver code does not resolve, the name and the send button are hidden and the
        // sheet header gets no toggle listener; cargaResumenRepartidor still sets the header's
        // count text.
        if (repartidor != null) {
            ((TextView) findViewById(R.id.tv_hojas_trabajo)).setTypeface(tfNewsGothic);
            ((TextView) findViewById(R.id.tv_hojas_trabajo)).setText(String.format(Locale.getDefault(), getResources().getString(R.string.hojas_trabajo), String.valueOf(0)));
            // Each click flips the list between GONE and VISIBLE and swaps the header arrow to
            // match: expand_more when hidden, expand_less when shown.
            findViewById(R.id.tv_hojas_trabajo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (findViewById(R.id.list_hojas_trabajo).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.list_hojas_trabajo).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.tv_hojas_trabajo)).setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_expand_more), null);
                    } else {
                        findViewById(R.id.list_hojas_trabajo).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.tv_hojas_trabajo)).setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_expand_less), null);
                    }
                }
            });
            ((DragSortListView) findViewById(R.id.list_hojas_trabajo)).setBoScrollView(true);
            ((DragSortListView) findViewById(R.id.list_hojas_trabajo)).setAdapter(new HojasTrabajoAdapter(this, lHojasTrabajo));

            // Cargar nombre del repartidor
            ((TextView) findViewById(R.id.tv_repartidor)).setTypeface(tfNewsGothic);
            ((TextView) findViewById(R.id.tv_repartidor)).setText(repartidor.getvCod().concat(" - ").concat(repartidor.getvNom().toUpperCase()));
            // The drawable is wrapped before tinting so the tint goes on the wrapper.
            Drawable iPersona = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_person));
            DrawableCompat.setTint(iPersona, getResources().getColor(R.color.azul));
            ((TextView) findViewById(R.id.tv_repartidor)).setCompoundDrawablesWithIntrinsicBounds(iPersona, null, null, null);

            findViewById(R.id.iv_comunica_pendientes).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // A value of 0 or less shows only a message, so the dialog appears only when
                    // the last recompute found pending shipments.
                    if (intTotalEnviosPendientes > 0) {

                        AlertDialog alertDialog = new AlertDialog.Builder(ResumenRepartidorActivity.this).create();
                        alertDialog.setTitle(getResources().getString(R.string.comunicacion_pendientes));
                        alertDialog.setMessage(getResources().getString(R.string.comunicar_pendientes));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "SI", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // executeOnExecutor with THREAD_POOL_EXECUTOR lets the task run in
                                // parallel instead of queuing behind other AsyncTasks on the
                                // default serial executor.
                                new ComunicarPendientesTask(ResumenRepartidorActivity.this, repartidor.getvCod()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        });
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                // The "NO" button does nothing more; AlertDialog dismisses itself
                                // on any button press.
                                return;
                            }
                        });
                        alertDialog.setIcon(R.drawable.aviso);
                        alertDialog.show();
                    } else {
                        FuncionesAndroid.mostrarMensaje(getLayoutInflater(), new Toast(ResumenRepartidorActivity.this), getResources().getString(R.string.sin_envios_pendientes));
                    }
                }
            });

        } else {
            // Without a driver there is no code to send pending shipments for, so the name view
            // and the send button are both removed.
            findViewById(R.id.tv_repartidor).setVisibility(View.GONE);
            findViewById(R.id.iv_comunica_pendientes).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.tv_title_envios)).setTypeface(tfNewsGothic);
        ((TextView) findViewById(R.id.tv_title_recogidas)).setTypeface(tfNewsGothic);

        // Envíos pendientes
        Drawable iEnvPendientes = getResources().getDrawable(R.drawable.ic_baseline_av_timer_36);
        // SRC_ATOP paints the primary color only where the icon has pixels, so the icon keeps its
        // shape and alpha; the seven icons that follow get the same filter.
        iEnvPendientes.setColorFilter(ContextCompat.getColor(this, R.color.primary), PorterDuff.Mode.SRC_ATOP);
        ((TextView) findViewById(R.id.tv_imagen_env_pendientes)).setCompoundDrawablesWithIntrinsicBounds(null, iEnvPendientes, null, null);
        ((TextView) findViewById(R.id.tv_imagen_env_pendientes)).setTypeface(tfNewsGothic);
        ((TextView) findViewById(R.id.tv_env_pendientes)).setTypeface(tfNewsGothic);

        // Envíos con incidencia
        Drawable iEnvIncidencia = getResources().getDrawable(R.drawable.ic_incidence_white_36dp);
        iEnvIncidencia.setColorFilter(ContextCompat.getColor(this, R.color.primary), PorterDuff.Mode.SRC_ATOP);
        ((TextView) findViewById(R.id.tv_imagen_env_incidencias)).setCompoundDrawablesWithIntrinsicBounds(null, iEnvIncidencia, null, null);
        ((TextView) findViewById(R.id.tv_imagen_env_incidencias)).setTypeface(tfNewsGothic);
        ((TextView) findViewById(R.id.tv_env_incidencias)).setTypeface(tfNewsGothic);

        // Envíos entregados
        Drawable iEnvEntregados = getResources().getDrawable(R.drawable.ic_check_circle_white_36dp);
        iEnvEntregados.setColorFilter(ContextCompat.getColor(this, R.color.primary), PorterDuff.Mode.SRC_ATOP);
        ((TextView) findViewById(R.id.tv_imagen_env_entregados)).setCompoundDrawablesWithIntrinsicBounds(null, iEnvEntregados, null, null);
        ((TextView) findViewById(R.id.tv_imagen_env_entregados)).setTypeface(tfNewsGothic);
        ((TextView) findViewById(R.id.tv_env_entregados)).setTypeface(tfNewsGothic);

        // Envíos entregados con acuse de retorno
        Drawable iEnvAcuseRet = getResources().getDrawable(R.drawable.ic_baseline_360_36);
        iEnvAcuseRet.setColorFilter(ContextCompat.getColor(this, R.color.primary), PorterDuff.Mode.SRC_ATOP);
        ((TextView) findViewById(R.id.tv_imagen_env_retornoes_acuse)).setCompoundDrawablesWithIntrinsicBounds(null, iEnvAcuseRet, null, null);
        ((TextView) findViewById(R.id.tv_imagen_env_retornoes_acuse)).setTypeface(tfNewsGothic);
        ((TextView) findViewById(R.id.tv_env_retornoes_acuse)).setTypeface(tfNewsGothic);

        // Envíos cobrado
        Drawable iEnvCobrado = getResources().getDrawable(R.drawable.ic_baseline_euro_36);
        iEnvCobrado.setColorFilter(ContextCompat.getColor(this, R.color.primary), PorterDuff.Mode.SRC_ATOP);
        ((TextView) findViewById(R.id.tv_imagen_env_cobrado)).setCompoundDrawablesWithIntrinsicBounds(null, iEnvCobrado, null, null);
        ((TextView) findViewById(R.id.tv_imagen_env_cobrado)).setTypeface(tfNewsGothic);
        ((TextView) findViewById(R.id.tv_env_cobrado)).setTypeface(tfNewsGothic);

        // Recogidas pendientes
        Drawable iRecPendientes = getResources().getDrawable(R.drawable.ic_baseline_av_timer_36);
        iRecPendientes.setColorFilter(ContextCompat.getColor(this, R.color.primary), PorterDuff.Mode.SRC_ATOP);
        ((TextView) findViewById(R.id.tv_imagen_rec_pendientes)).setCompoundDrawablesWithIntrinsicBounds(null, iRecPendientes, null, null);
        ((TextView) findViewById(R.id.tv_imagen_rec_pendientes)).setTypeface(tfNewsGothic);
        ((TextView) findViewById(R.id.tv_rec_pendientes)).setTypeface(tfNewsGothic);

        // Recogidas con incidencia
        Drawable iRecIncidencia = getResources().getDrawable(R.drawable.ic_incidence_white_36dp);
        iRecIncidencia.setColorFilter(ContextCompat.getColor(this, R.color.primary), PorterDuff.Mode.SRC_ATOP);
        ((TextView) findViewById(R.id.tv_imagen_rec_incidencias)).setCompoundDrawablesWithIntrinsicBounds(null, iRecIncidencia, null, null);
        ((TextView) findViewById(R.id.tv_imagen_rec_incidencias)).setTypeface(tfNewsGothic);
        ((TextView) findViewById(R.id.tv_rec_incidencias)).setTypeface(tfNewsGothic);

        // Recogidas realizadas
        Drawable iRecRealizadas = getResources().getDrawable(R.drawable.ic_check_circle_white_36dp);
        iRecRealizadas.setColorFilter(ContextCompat.getColor(this, R.color.primary), PorterDuff.Mode.SRC_ATOP);
        ((TextView) findViewById(R.id.tv_imagen_rec_realizadas)).setCompoundDrawablesWithIntrinsicBounds(null, iRecRealizadas, null, null);
        ((TextView) findViewById(R.id.tv_imagen_rec_realizadas)).setTypeface(tfNewsGothic);
        ((TextView) findViewById(R.id.tv_rec_realizadas)).setTypeface(tfNewsGothic);

        // Recogidas cobrado
        Drawable iRecCobrado = getResources().getDrawable(R.drawable.ic_baseline_euro_36);
        iRecCobrado.setColorFilter(ContextCompat.getColor(this, R.color.primary), PorterDuff.Mode.SRC_ATOP);
        ((TextView) findViewById(R.id.tv_imagen_rec_cobrado)).setCompoundDrawablesWithIntrinsicBounds(null, iRecCobrado, null, null);
        ((TextView) findViewById(R.id.tv_imagen_rec_cobrado)).setTypeface(tfNewsGothic);
        ((TextView) findViewById(R.id.tv_rec_cobrado)).setTypeface(tfNewsGothic);

        // Cargar con datos la pantalla
        cargaResumenRepartidor();
    }

    /**
     * Public so it can be called again after checked flags change. For example, two checked sheets
     * with 3 and 2 pending shipments and an unchecked sheet with 5 give a pending total of 5. The
     * header count, however, uses the size of the whole list, checked or not.
     */
    public void cargaResumenRepartidor() {

        int intTotalEnviosEntregados = 0, intTotalEnviosAcuseRet = 0;
        int intTotalEnviosIncidencia = 0;
        BigDecimal fImporteEnviosEntregados = BigDecimal.ZERO;
        int intTotalRecogidasPendientes = 0, intTotalRecogidasRealizadas = 0, intTotalRecogidasIncidencia = 0;
        BigDecimal fImporteRecogidasRealizadas = BigDecimal.ZERO;

        // This total is a field, not a local like the others, so it is reset here; without the
        // reset every recompute would add to the previous total.
        intTotalEnviosPendientes = 0;

        // Only checked summaries are counted; if none are checked, every count shows 0 and every
        // amount shows 0.00€.
        for (HojasTrabajoResumen hojasTrabajoResumen : lHojasTrabajoResumen) {
            if (hojasTrabajoResumen.isChecked()) {
                intTotalEnviosPendientes += hojasTrabajoResumen.getiTotalEnviosPendientes();
                intTotalEnviosIncidencia += hojasTrabajoResumen.getiTotalEnviosIncidencia();
                intTotalEnviosEntregados += hojasTrabajoResumen.getiTotalEnviosEntregados();
                intTotalEnviosAcuseRet += hojasTrabajoResumen.getiTotalEnviosEntregadosAcuseRet();
                // Amounts are summed as BigDecimal from each float's decimal text and the "€" text
                // is shown with two decimals.
                fImporteEnviosEntregados = fImporteEnviosEntregados.add(new BigDecimal(String.valueOf(hojasTrabajoResumen.getfImporteTotalEconomicoEnviosEntregados())));

                intTotalRecogidasPendientes += hojasTrabajoResumen.getiTotalRecogidasPendientes();
                intTotalRecogidasIncidencia += hojasTrabajoResumen.getiTotalRecogidasIncidencia();
                intTotalRecogidasRealizadas += hojasTrabajoResumen.getiTotalRecogidasRealizadas();
                // Pickup advances are summed the same way as the shipment amount, so the two "€"
                // totals are computed identically.
                fImporteRecogidasRealizadas = fImporteRecogidasRealizadas.add(new BigDecimal(String.valueOf(hojasTrabajoResumen.getfImporteTotalAnticipoRecogidasRealizadas())));
            }
        }

        ((TextView) findViewById(R.id.tv_hojas_trabajo)).setText(String.format(Locale.getDefault(), getResources().getString(R.string.hojas_trabajo), String.valueOf(lHojasTrabajoResumen.size())));

        ((TextView) findViewById(R.id.tv_env_pendientes)).setText(String.valueOf(intTotalEnviosPendientes));
        ((TextView) findViewById(R.id.tv_env_incidencias)).setText(String.valueOf(intTotalEnviosIncidencia));
        ((TextView) findViewById(R.id.tv_env_entregados)).setText(String.valueOf(intTotalEnviosEntregados));
        ((TextView) findViewById(R.id.tv_env_retornoes_acuse)).setText(String.valueOf(intTotalEnviosAcuseRet));
        ((TextView) findViewById(R.id.tv_env_cobrado)).setText(String.format(Locale.getDefault(), "%.2f", fImporteEnviosEntregados).concat("€"));

        ((TextView) findViewById(R.id.tv_rec_pendientes)).setText(String.valueOf(intTotalRecogidasPendientes));
        ((TextView) findViewById(R.id.tv_rec_incidencias)).setText(String.valueOf(intTotalRecogidasIncidencia));
        ((TextView) findViewById(R.id.tv_rec_realizadas)).setText(String.valueOf(intTotalRecogidasRealizadas));
        ((TextView) findViewById(R.id.tv_rec_cobrado)).setText(String.format(Locale.getDefault(), "%.2f", fImporteRecogidasRealizadas).concat("€"));
    }
}

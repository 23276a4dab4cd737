/*
 * Driver's work list. One union subquery reads pending envíos (I_TIPO 0), recogidas (1) and urban
 * services (2) from the local database, sorted by the position saved in ORDEN_REPARTO, or 9999
 * when none is saved. actualizaListado rebuilds everything: first the work sheets, whose unchecked
 * entries filter the list, then the planned services, then the visible list. Dragging a row and
 * finishing a planning both save positions 1..n back to ORDEN_REPARTO. The package-level static
 * helpers (adapter, marked rows, reading rows, envío query, planned time) take the activity, list
 * or context as parameters rather than using this screen's fields; getQueryEnvios(true) reads the
 * user's _USU tables instead.
 */
package com.sybero.envialianetmovil;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.adapters.HojasTrabajoAdapter;
import com.sybero.envialianetmovil.adapters.RepartosAdapter;
import com.sybero.envialianetmovil.dragndroplist.DragSortListView;
import com.sybero.envialianetmovil.entidades.EnvBultos;
import com.sybero.envialianetmovil.entidades.HojasTrabajo;
import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.entidades.OrdenReparto;
import com.sybero.envialianetmovil.entidades.RepPlanRuta;
import com.sybero.envialianetmovil.entidades.Repartos;
import com.sybero.envialianetmovil.services.Services;
import com.sybero.envialianetmovil.task.PlanificacionRutaTask;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;
import com.sybero.envialianetmovil.utils.Vibrate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Listado de repartos del repartidor: envíos, recogidas y servicios urbanos pendientes de la base
 * de datos local, en el orden guardado en ORDEN_REPARTO. Desde aquí se filtra por hojas de trabajo,
 * se reordena arrastrando, se planifica la ruta y se entregan o firman los repartos marcados.
 */
public class RepartosListActivity extends DinaActivity {

    /**
     * Servicios de la última planificación, en su orden; PlanificacionActivity la lee al abrirse.
     */
    private static ArrayList<Repartos> listServPlanificados = new ArrayList<>();

    /**
     * Shows push notifications in-app, registered from onResume to onPause.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Multiple-choice list; its checked positions index into repartos.
     */
    private DragSortListView lvRepartos;
    /**
     * Found and set up the first time cargaHojasTrabajo runs.
     */
    private DragSortListView mListViewHojasTrabajo;
    private RepartosAdapter repartosAdapter;
    /**
     * Rows currently shown, replaced on each reload; list positions match indexes here.
     */
    private ArrayList<Repartos> repartos = new ArrayList<>();
    /**
     * Null until the first load; it carries each sheet's checked state from one reload to the
     * next.
     */
    private ArrayList<HojasTrabajo> listHojasTrabajo;

    /**
     * Returns the live static list, which the next actualizaListado replaces.
     */
    public static ArrayList<Repartos> getListServPlanificados() {
        return listServPlanificados;
    }

    public ArrayList<HojasTrabajo> getListHojasTrabajo() {
        return listHojasTrabajo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DinaLog.logInfo("Abriendo la actividad de repartos...");

        setContentView(R.layout.activity_repartos);

        Typeface tfGotham = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");
        ((TextView) findViewById(R.id.tv_num_repartos)).setTypeface(tfGotham);

        lvRepartos = findViewById(R.id.list_repartos);
        lvRepartos.setEmptyView(findViewById(R.id.tv_sin_repartos));
        // creaRepartosAdapter also switches the list to multiple choice, which the checkbox rows
        // depend on.
        repartosAdapter = creaRepartosAdapter(this, lvRepartos, repartos);
        lvRepartos.setAdapter(repartosAdapter);

        // Reordenación arrastrando: se mueve la fila y se guarda el nuevo orden de todo el listado
        lvRepartos.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // A drop on the same row changes nothing, so nothing is saved.
                if (from != to) {
                    Repartos reparto = (Repartos) repartosAdapter.getItem(from);
                    repartosAdapter.remove(reparto);
                    repartosAdapter.insert(reparto, to);
                    // The order is saved from repartos, then the list is reloaded, so the rows
                    // show the order as stored in ORDEN_REPARTO, and the reload clears the marks.
                    guardaOrdenReparto(repartos);
                    actualizaListado(false);
                }
            }
        });

        findViewById(R.id.ic_accion_sincronizar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                Services.getInstance(getBaseContext(), getDinaActivity()).sincronizaManual(true);
            }
        });

        findViewById(R.id.ic_accion_planificar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                // Planning covers only the marked rows; with none marked a message is shown.
                ArrayList<Repartos> seleccionados = getRepartosMarcados(lvRepartos, repartos);
                if (seleccionados.size() > 0) {
                    new PlanificacionRutaTask(getDinaActivity(), seleccionados).execute();
                } else {
                    muestraMensaje(getResources().getString(R.string.listas_sin_seleccion_planificar));
                }
            }
        });

        findViewById(R.id.ic_accion_mapa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                // The map opens only when the last reload found planned services.
                verPlanificacion();
            }
        });

        findViewById(R.id.ic_accion_entrega_masiva).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                // Passes the marked rows to the mass delivery screen; the reload on return picks
                // up the outcome.
                abreEntregaAgrupada(getDinaActivity(), lvRepartos, repartos, EntregaMasivaActivity.class, Constantes.RESULT_ENTREGAR_REPARTOS);
            }
        });

        findViewById(R.id.ic_accion_firma_agrupada).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                abreEntregaAgrupada(getDinaActivity(), lvRepartos, repartos, FirmaAgrupadaActivity.class, Constantes.RESULT_FIRMA_AGRUPADA);
            }
        });

        // Runs after lvRepartos and its adapter exist, because actualizaListado clears the choices
        // and updates that adapter.
        actualizaListado(false);

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DinaLog.logInfo("BroadcastReceiver: " + intent.getAction());

                if ("push_notificacion_repartidor".equals(intent.getAction())) {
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

        // Action "REP" means the screen was opened from a notification.
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("REP")) {
            new NotificacionesUtils(getDinaActivity()).compruebaNotificacion(getIntent(), getDinaActivity());
        }

        DinaLog.logInfo("Hecho, abierta la actividad de repartos.");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the unregister in onPause.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("push_notificacion_repartidor"));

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
        if (intent != null && intent.getAction() != null && (intent.getAction().equals("REP"))) {
            new NotificacionesUtils(getDinaActivity()).compruebaNotificacion(intent, getDinaActivity());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Vuelta de un detalle (11, 13), de la entrega masiva, de la firma agrupada o del mapa
        actualizaListado(false);
    }

    /**
     * Recarga el listado desde la base de datos. Con boPlanificado (al terminar la planificación
     * de ruta) el listado toma el orden de la planificación y se abre el mapa.
     */
    public void actualizaListado(boolean boPlanificado) {
        DinaLog.logInfo("Actualizando el listado de repartos...");

        // Sheets are loaded first, because getRepartos(false) reads their checked state from
        // listHojasTrabajo.
        cargaHojasTrabajo();

        // The planned services are read again on every reload, even when boPlanificado is false.
        listServPlanificados = getRepartos(true);

        if (boPlanificado && listServPlanificados.size() > 0) {
            // Saving the planned order gives planned services positions 1, 2, 3 and so on. For
            // example, planned B then A get 1 and 2, while a reparto with no saved position stays
            // at 9999 and sorts after them.
            guardaOrdenReparto(listServPlanificados);
        }

        repartos = getRepartos(false);
        // The marks are cleared because, after a reload, the old positions may point at different
        // repartos.
        lvRepartos.clearChoices();
        repartosAdapter.updateResults(repartos);

        ((TextView) findViewById(R.id.tv_num_repartos)).setText(String.format(Locale.getDefault(),
                getResources().getString(R.string.listas_num_repartos), repartos.size()));

        if (boPlanificado) {
            verPlanificacion();
        }
    }

    /**
     * Lee las hojas de trabajo de los repartos; las que ya estaban en pantalla conservan su marca.
     */
    private void cargaHojasTrabajo() {
        // Sheets are sorted by HojasTrabajo's own compareTo.
        ArrayList<HojasTrabajo> hojas = HojasTrabajo.obtenerHojasTrabajoDefinitivas(this);
        Collections.sort(hojas);
        // Los repartos sin hoja (id 0) no forman una hoja que se pueda marcar
        for (int i = hojas.size() - 1; i >= 0; i--) {
            if (hojas.get(i).getiId() <= 0)
                hojas.remove(i);
        }
        // Checked state is copied by matching id, so a sheet that is new since the last load keeps
        // the default state from obtenerHojasTrabajoDefinitivas.
        if (listHojasTrabajo != null) {
            for (HojasTrabajo hoja : hojas) {
                for (HojasTrabajo anterior : listHojasTrabajo) {
                    if (anterior.getiId() == hoja.getiId())
                        hoja.setChecked(anterior.isChecked());
                }
            }
        }
        listHojasTrabajo = hojas;

        // The list view and the expand toggle on the header are set up once; later reloads only
        // replace the text and the adapter.
        if (mListViewHojasTrabajo == null) {
            mListViewHojasTrabajo = findViewById(R.id.list_hojas_trabajo);
            mListViewHojasTrabajo.setBoScrollView(true);

            final TextView tv = findViewById(R.id.tv_hojas_trabajo);
            tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf"));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the header shows or hides the sheet list and swaps the arrow icon to
                    // match.
                    if (mListViewHojasTrabajo.getVisibility() == View.VISIBLE) {
                        mListViewHojasTrabajo.setVisibility(View.GONE);
                        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_expand_more), null);
                    } else {
                        mListViewHojasTrabajo.setVisibility(View.VISIBLE);
                        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_expand_less), null);
                    }
                }
            });
        }

        ((TextView) findViewById(R.id.tv_hojas_trabajo)).setText(String.format(Locale.getDefault(),
                getResources().getString(R.string.hojas_trabajo), String.valueOf(listHojasTrabajo.size())));
        // A new adapter is built on each reload, because listHojasTrabajo is a new list each time.
        mListViewHojasTrabajo.setAdapter(new HojasTrabajoAdapter(this, listHojasTrabajo));
    }

    /**
     * Repartos pendientes de la base de datos local. Con boPlanificados solo los que tienen
     * planificación de ruta, en el orden de la planificación, que pasa a ser su orden.
     */
    private ArrayList<Repartos> getRepartos(boolean boPlanificados) {
        ArrayList<String> args = new ArrayList<>();
        // The union is wrapped as table RE, so the WHERE and ORDER BY clauses refer to its aliased
        // columns.
        String strTabla = "(" + getQueryRepartos() + ") RE";
        String strWhere = null;
        // Saved position first, then type (envíos 0, recogidas 1, urban services 2), then service
        // code when positions tie.
        String strOrden = "I_ORDEN asc, I_TIPO asc, V_COD_SERVICIO asc";

        if (boPlanificados) {
            // The inner join keeps only services present in the route plan. Type 0 is matched as
            // 'E' and every other type as 'R', so an urban service (type 2) is looked up as 'R'.
            strTabla = "(Select RPR." + RepPlanRuta.I_ORDEN + " AS I_ORDEN_PLAN, RE.* from (" + getQueryRepartos() + ") RE"
                    + " inner join " + RepPlanRuta.TABLE + " RPR on RPR." + RepPlanRuta.U_GUID_SERV + " = RE.U_GUID"
                    + " and RPR." + RepPlanRuta.V_TIPO_SERV + " = (case RE.I_TIPO when 0 then 'E' else 'R' end)) RE";
            // Planned rows are sorted by their position in the plan rather than by the saved
            // order.
            strOrden = "I_ORDEN_PLAN asc";
        } else {
            // Las hojas desmarcadas no se muestran; al haber alguna, tampoco los repartos sin hoja
            StringBuilder strHojas = new StringBuilder();
            // Each unchecked sheet adds one "?" placeholder and its id as an argument, in the same
            // order.
            for (HojasTrabajo hoja : listHojasTrabajo) {
                if (!hoja.isChecked()) {
                    strHojas.append(",?");
                    args.add(String.valueOf(hoja.getiId()));
                }
            }
            // With no unchecked sheet there is no filter. Otherwise, for unchecked ids 5 and 7,
            // the filter is "not in(-1,0,?,?)" with args ["5","7"], which also hides repartos with
            // no sheet (0) and urban services (-1).
            if (args.size() > 0)
                strWhere = "I_ID_HOJA_TRABAJO not in(-1,0" + strHojas + ")";
        }

        // The column that holds the order differs: I_ORDEN_PLAN for the planned list and I_ORDEN
        // for the displayed one.
        return leeRepartos(this, strTabla, strWhere, args.toArray(new String[0]), strOrden, boPlanificados ? "I_ORDEN_PLAN" : "I_ORDEN");
    }

    /**
     * Unión de los envíos, recogidas y servicios urbanos pendientes, con el orden guardado de cada
     * uno (9999 si no tiene) y la hora prevista de la planificación.
     */
    private String getQueryRepartos() {
        // The three selects in the union must give the same columns in the same order, because
        // union all matches them by position. Recogidas must be in the state named by
        // 'EstAsigRepR' in VAR_GEN, with no done or incidence record waiting to sync. Urban
        // services must have no incidence note, no receiver name and no pending sync record. Urban
        // services also get fixed coordinates '0', sheet -1, and their kilometres in F_COBRO.
        return getQueryEnvios(false)
                + "union all "
                + "Select ifNull(ORR.I_ORDEN, 9999) AS I_ORDEN, 1 AS I_TIPO, 0 AS I_NUM_REG, 0 AS I_TOTAL_REG, "
                + "'' AS V_COD_AGE_CARGO, R.V_COD AS V_COD_SERVICIO, R.V_COD_TIPO_SERV AS V_COD_TIPO_SERV, "
                + "R.V_HORARIO AS V_HORARIO, R.V_NOM_ORI AS V_NOMBRE, R.V_DIR_ORI AS V_DIRECCION, R.V_NUM_ORI AS V_NUM_DIR, "
                + "R.V_POB_ORI AS V_POBLACION, R.V_CP_ORI AS V_C_POSTAL, ifNull(R.F_ANTICIPO, 0) AS F_COBRO, 0 AS F_PEND_COBRAR, "
                + "R.I_BUL AS I_BULTOS, R.I_NUM_DES AS I_NUM_DES, R.D_FEC_HORA_ASIG_REP AS D_FECHA_HORA_ASIG, R.U_GUID AS U_GUID, "
                + "0 AS B_DNI_OBLIG, 0 AS B_FIRMA_OBLIG, 0 AS B_RETORNO, 0 AS B_ACUSE, 0 AS B_GEST_DES, 0 AS B_VALIDA_DNI, "
                + "0 AS B_DIR_DES_MOD_DES, " + getPrevision("R") + " AS V_PREVISION, R.V_LATITUD AS V_LATITUD, "
                + "R.V_LONGITUD AS V_LONGITUD, R.F_PESO AS F_PESO, R.I_ID_HOJA_TRABAJO AS I_ID_HOJA_TRABAJO, "
                + "R.V_COD_HOJA_TRABAJO AS V_COD_HOJA_TRABAJO, R.D_FEC_HORA_HOJA_TRABAJO AS D_FEC_HORA_HOJA_TRABAJO, "
                + "0 AS B_TIPO_SERV_PRIO, 0 AS B_PUNTO_CONV "
                + "from RECOGIDAS R "
                + "left join ORDEN_REPARTO ORR on ORR.U_GUID = R.U_GUID "
                + "where R.V_COD_TIPO_EST = (Select V_VALOR from VAR_GEN where V_NOM = 'EstAsigRepR') "
                + "and not exists(select SRR.U_GUID from SINC_RECOGIDAS_REALIZADAS SRR where SRR.U_GUID = R.U_GUID) "
                + "and not exists(select SRI.U_GUID_REC from SINC_RECOGIDAS_INCIDENCIA SRI where SRI.U_GUID_REC = R.U_GUID) "
                + "union all "
                + "Select ifNull(ORR.I_ORDEN, 9999) AS I_ORDEN, 2 AS I_TIPO, SU.I_ID AS I_NUM_REG, SU.I_TOTAL AS I_TOTAL_REG, "
                + "'' AS V_COD_AGE_CARGO, SU.V_COD_SERV AS V_COD_SERVICIO, SU.V_COD_PRIOR AS V_COD_TIPO_SERV, "
                + "SU.V_DES_PRIOR AS V_HORARIO, SU.V_EMPRESA AS V_NOMBRE, SU.V_DIR AS V_DIRECCION, SU.V_NUM AS V_NUM_DIR, "
                + "SU.V_POB AS V_POBLACION, SU.V_CP AS V_C_POSTAL, SU.F_KMS AS F_COBRO, 0 AS F_PEND_COBRAR, "
                + "1 AS I_BULTOS, 1 AS I_NUM_DES, SU.D_FEC_HORA_ALTA AS D_FECHA_HORA_ASIG, SU.U_GUID AS U_GUID, "
                + "0 AS B_DNI_OBLIG, 0 AS B_FIRMA_OBLIG, 0 AS B_RETORNO, 0 AS B_ACUSE, 0 AS B_GEST_DES, 0 AS B_VALIDA_DNI, "
                + "0 AS B_DIR_DES_MOD_DES, '' AS V_PREVISION, '0' AS V_LATITUD, '0' AS V_LONGITUD, 0 AS F_PESO, "
                + "-1 AS I_ID_HOJA_TRABAJO, '' AS V_COD_HOJA_TRABAJO, '' AS D_FEC_HORA_HOJA_TRABAJO, "
                + "0 AS B_TIPO_SERV_PRIO, 0 AS B_PUNTO_CONV "
                + "from SERV_URB SU "
                + "left join ORDEN_REPARTO ORR on ORR.U_GUID = SU.U_GUID "
                + "where ifNull(SU.V_OBS_INCI, '') = '' and ifNull(SU.V_NOM_ENTR, '') = '' "
                + "and not exists(select SSL.U_GUID from SINC_ENTREGA_SERV_URB SSL where SSL.U_GUID = SU.U_GUID) "
                + "and not exists(select SSI.U_GUID from SINC_SERV_URB_INCIDENCIA SSI where SSI.U_GUID = SU.U_GUID) ";
    }

    /**
     * Hora de inicio prevista (HH:mm) del servicio en la planificación de ruta, o vacío.
     */
    static String getPrevision(String alias) {
        // substr(..., 12, 5) takes the five characters from position 12, the HH:mm part when the
        // value starts with a 10-character date and a separator. The alias doubles as the service
        // type letter, so it only works with "E" or "R". With several plan rows, the lowest
        // I_ORDEN wins.
        return "ifNull((select substr(RPR." + RepPlanRuta.D_FEC_HORA_INI + ", 12, 5) from " + RepPlanRuta.TABLE + " RPR "
                + "where RPR." + RepPlanRuta.U_GUID_SERV + " = " + alias + ".U_GUID "
                + "and RPR." + RepPlanRuta.V_TIPO_SERV + " = '" + alias + "' order by RPR." + RepPlanRuta.I_ORDEN + " limit 1), '')";
    }

    /**
     * Guarda en ORDEN_REPARTO la posición de cada reparto de la lista, con la fecha de hoy.
     */
    private void guardaOrdenReparto(ArrayList<Repartos> lista) {
        // Every row saved in this call gets today's date.
        String strFecha = Funciones.dateToString(Funciones.getFechaHoy(), "dd/MM/yyyy");
        try {
            // The adapter is opened writable once for the whole loop and closed in finally.
            PDACliente.getInstanceDBAdapter(this).open(true);
            for (int i = 0; i < lista.size(); i++) {
                ContentValues values = new OrdenReparto(lista.get(i).getGuid(), i + 1, strFecha).getValues();
                // Each position is i + 1, so the first row gets 1. An existing row for the GUID is
                // updated, and when no row changes a new one is inserted.
                if (PDACliente.getInstanceDBAdapter(this).update(OrdenReparto.TABLE, values,
                        OrdenReparto.U_GUID + " = ?", new String[]{lista.get(i).getGuid()}) <= 0) {
                    PDACliente.getInstanceDBAdapter(this).insert(OrdenReparto.TABLE, null, values);
                }
            }
        } catch (Exception e) {
            // A failure is only logged, and the list is still read from whatever was stored.
            DinaLog.logError("No se ha podido guardar el orden de los repartos", e);
        } finally {
            PDACliente.getInstanceDBAdapter(this).close();
        }
    }

    private void verPlanificacion() {
        // Uses the planned list from the most recent actualizaListado.
        if (listServPlanificados.size() > 0) {
            startActivityForResult(new Intent(this, PlanificacionActivity.class), Constantes.RESULT_MAPA_RUTA);
        } else {
            muestraMensaje(getResources().getString(R.string.listas_sin_planificacion));
        }
    }

    private void muestraMensaje(String mensaje) {
        FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), mensaje);
    }

    /**
     * RepartosAdapter cuyas filas se marcan pulsando su CheckedTextView; la marca la guarda la
     * lista (CHOICE_MODE_MULTIPLE), así se conserva al reciclar las filas.
     */
    static RepartosAdapter creaRepartosAdapter(DinaActivity activity, final ListView lv, ArrayList<Repartos> datos) {
        // Multiple choice must be set before any row is bound, otherwise isItemChecked never
        // returns true.
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        return new RepartosAdapter(activity, datos) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View fila = super.getView(position, convertView, parent);
                final CheckedTextView ch_reparto = fila.findViewById(R.id.ch_reparto);
                // The mark is set from the list's state on every bind, so a recycled row never
                // shows the mark of the row it used to hold.
                ch_reparto.setChecked(lv.isItemChecked(position));
                ch_reparto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggles the list's state for the position captured at bind time, then
                        // mirrors it on the checkbox.
                        lv.setItemChecked(position, !lv.isItemChecked(position));
                        ch_reparto.setChecked(lv.isItemChecked(position));
                    }
                });
                return fila;
            }
        };
    }

    /**
     * Abre la entrega masiva o la firma agrupada con los repartos marcados en la lista.
     */
    static void abreEntregaAgrupada(DinaActivity activity, ListView lv, ArrayList<Repartos> datos, Class<?> actividad, int requestCode) {
        ArrayList<Repartos> seleccionados = getRepartosMarcados(lv, datos);
        if (seleccionados.size() > 0) {
            Intent intent = new Intent(activity, actividad);
            // The marked repartos travel to the next screen as a parcelable list under "repartos".
            intent.putParcelableArrayListExtra("repartos", seleccionados);
            activity.startActivityForResult(intent, requestCode);
        } else {
            FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(activity.getBaseContext()),
                    activity.getResources().getString(R.string.listas_sin_seleccion));
        }
    }

    /**
     * Repartos marcados en la lista.
     */
    static ArrayList<Repartos> getRepartosMarcados(ListView lv, ArrayList<Repartos> datos) {
        ArrayList<Repartos> seleccionados = new ArrayList<>();
        // Can be null when the list has no choice mode, hence the null check in the loop.
        SparseBooleanArray marcados = lv.getCheckedItemPositions();
        for (int i = 0; i < datos.size(); i++) {
            // Row i of the list is assumed to be datos.get(i), which holds while the adapter shows
            // datos in the same order.
            if (marcados != null && marcados.get(i))
                seleccionados.add(datos.get(i));
        }
        return seleccionados;
    }

    /**
     * Lee los repartos de la consulta (strTabla es una subconsulta con las columnas de
     * getQueryEnvios); el orden de cada reparto sale de la columna strColumnaOrden.
     */
    static ArrayList<Repartos> leeRepartos(Context context, String strTabla, String strWhere, String[] args, String strOrden, String strColumnaOrden) {
        ArrayList<Repartos> lista = new ArrayList<>();
        Cursor c = null;
        try {
            PDACliente.getInstanceDBAdapter(context).open(false);
            // Reads every column (null projection) from the subquery, non-distinct and with no
            // limit.
            c = PDACliente.getInstanceDBAdapter(context).query(false, strTabla, null, strWhere, args, null, null, strOrden, null);
            if (c != null) {
                // moveToFirst followed by the isAfterLast check gives an empty list for an empty
                // cursor.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    lista.add(new Repartos(
                            c.getInt(c.getColumnIndex(strColumnaOrden)),
                            c.getInt(c.getColumnIndex("I_TIPO")),
                            c.getInt(c.getColumnIndex("I_NUM_REG")),
                            c.getInt(c.getColumnIndex("I_TOTAL_REG")),
                            c.getString(c.getColumnIndex("V_COD_AGE_CARGO")) + c.getString(c.getColumnIndex("V_COD_SERVICIO")),
                            c.getString(c.getColumnIndex("V_COD_TIPO_SERV")),
                            Funciones.isNull(c.getString(c.getColumnIndex("V_NOMBRE")), ""),
                            Funciones.isNull(c.getString(c.getColumnIndex("V_DIRECCION")), ""),
                            Funciones.isNull(c.getString(c.getColumnIndex("V_NUM_DIR")), ""),
                            Funciones.isNull(c.getString(c.getColumnIndex("V_POBLACION")), ""),
                            Funciones.isNull(c.getString(c.getColumnIndex("V_C_POSTAL")), ""),
                            c.getInt(c.getColumnIndex("I_BULTOS")),
                            c.getString(c.getColumnIndex("D_FECHA_HORA_ASIG")),
                            c.getString(c.getColumnIndex("V_HORARIO")),
                            c.getFloat(c.getColumnIndex("F_COBRO")),
                            c.getInt(c.getColumnIndex("I_NUM_DES")),
                            c.getString(c.getColumnIndex("U_GUID")),
                            Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_DNI_OBLIG"))),
                            Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_FIRMA_OBLIG"))),
                            c.getFloat(c.getColumnIndex("F_PEND_COBRAR")),
                            Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_RETORNO"))),
                            Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_ACUSE"))),
                            Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_GEST_DES"))),
                            Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_VALIDA_DNI"))),
                            Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_DIR_DES_MOD_DES"))),
                            c.getString(c.getColumnIndex("V_PREVISION")),
                            Funciones.isNull(c.getString(c.getColumnIndex("V_LATITUD")), "0"),
                            Funciones.isNull(c.getString(c.getColumnIndex("V_LONGITUD")), "0"),
                            c.getFloat(c.getColumnIndex("F_PESO")),
                            "",
                            c.getInt(c.getColumnIndex("I_ID_HOJA_TRABAJO")),
                            c.getString(c.getColumnIndex("V_COD_HOJA_TRABAJO")),
                            c.getString(c.getColumnIndex("D_FEC_HORA_HOJA_TRABAJO")),
                            Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_TIPO_SERV_PRIO"))),
                            Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_PUNTO_CONV")))));
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            // On an error the rows read so far are returned, and the cursor and database are still
            // closed in finally.
            DinaLog.logError("No se han podido obtener los repartos", e);
        } finally {
            if (c != null) c.close();
            PDACliente.getInstanceDBAdapter(context).close();
        }
        return lista;
    }

    /**
     * Envíos pendientes de entregar, uno por albarán con sus bultos contados; con boUsuario de las
     * tablas del usuario (_USU).
     */
    static String getQueryEnvios(boolean boUsuario) {
        // The suffix switches both ENV_BULTOS and ENVIOS to the user's tables.
        String strUsu = boUsuario ? "_USU" : "";
        // Grouping by cargo agency, origin agency and albarán gives one row per envío, with
        // count(EB.V_BUL) as its parcels. F_COBRO adds the anticipo to the amounts in
        // F_PEND_COBRAR; for example, 10 + 5 + 0 plus an anticipo of 2 gives F_COBRO 17 and
        // F_PEND_COBRAR 15. The alias E is required by getPrevision("E").
        return "Select ifNull(ORR.I_ORDEN, 9999) AS I_ORDEN, 0 AS I_TIPO, 0 AS I_NUM_REG, 0 AS I_TOTAL_REG, "
                + "E.V_COD_AGE_CARGO AS V_COD_AGE_CARGO, E.V_ALBARAN AS V_COD_SERVICIO, E.V_COD_TIPO_SERV AS V_COD_TIPO_SERV, "
                + "E.V_HORARIO AS V_HORARIO, E.V_NOM_DES AS V_NOMBRE, E.V_DIR_DES AS V_DIRECCION, E.V_NUM_DES AS V_NUM_DIR, "
                + "E.V_POB_DES AS V_POBLACION, E.V_CP_DES AS V_C_POSTAL, "
                + "round(E.F_COB_CLI, 2) + round(E.F_PORTE_DEB, 2) + round(E.F_REEMBOLSO, 2) + round(E.F_ANTICIPO, 2) AS F_COBRO, "
                + "round(E.F_COB_CLI, 2) + round(E.F_PORTE_DEB, 2) + round(E.F_REEMBOLSO, 2) AS F_PEND_COBRAR, "
                + "count(EB.V_BUL) AS I_BULTOS, 1 AS I_NUM_DES, E.D_FEC_HORA_ASIG_REP AS D_FECHA_HORA_ASIG, E.U_GUID AS U_GUID, "
                + "E.B_DNI_OBLIG AS B_DNI_OBLIG, E.B_FIRMA_OBLIG AS B_FIRMA_OBLIG, E.B_RETORNO AS B_RETORNO, E.B_ACUSE AS B_ACUSE, "
                + "E.B_GEST_DES AS B_GEST_DES, E.B_VALIDA_DNI AS B_VALIDA_DNI, E.B_DIR_DES_MOD_DES AS B_DIR_DES_MOD_DES, "
                + getPrevision("E") + " AS V_PREVISION, E.V_LATITUD AS V_LATITUD, E.V_LONGITUD AS V_LONGITUD, E.F_PESO AS F_PESO, "
                + "E.I_ID_HOJA_TRABAJO AS I_ID_HOJA_TRABAJO, E.V_COD_HOJA_TRABAJO AS V_COD_HOJA_TRABAJO, "
                + "E.D_FEC_HORA_HOJA_TRABAJO AS D_FEC_HORA_HOJA_TRABAJO, ifNull(TS.B_PRIORITARIO,0) AS B_TIPO_SERV_PRIO, "
                + "E.B_DERIVADO_PUNTO_CONV AS B_PUNTO_CONV "
                + "from ENV_BULTOS" + strUsu + " EB inner join ENVIOS" + strUsu + " E on E.V_COD_AGE_CARGO = EB.V_COD_AGE_CARGO "
                + "and E.V_COD_AGE_ORI = EB.V_COD_AGE_ORI and E.V_ALBARAN = EB.V_ALBARAN "
                + "left join ORDEN_REPARTO ORR on ORR.U_GUID = E.U_GUID "
                + "left join TIPO_SERV TS on E.V_COD_TIPO_SERV = TS.V_COD "
                + "where " + EnvBultos.whereEstReparto(boUsuario)
                + "group by EB.V_COD_AGE_CARGO, EB.V_COD_AGE_ORI, EB.V_ALBARAN ";
    }
}

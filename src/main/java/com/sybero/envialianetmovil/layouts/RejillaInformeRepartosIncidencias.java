/*
 * Builds the incidence report grid: one row for each shipment, pickup or urban service that has an
 * open incidence, read from the local database. cargarDatos runs the SQL from getQuery and turns
 * each row into a Repartos. crearLayout then inflates one clickable view per Repartos, and each
 * click opens the matching detail activity for a result. The first load also builds the list of
 * work sheets found in the results, reloads once and passes that list to the host activity. The
 * later SQL uses it to hide unchecked sheets. The type flags, the inherited filter fields and the
 * sort fields together decide the query text each time data is reloaded.
 */
package com.sybero.envialianetmovil.layouts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sybero.envialianetmovil.Busqueda;
import com.sybero.envialianetmovil.DetalleEnvioActivity;
import com.sybero.envialianetmovil.DetalleRecogidaActivity;
import com.sybero.envialianetmovil.DetalleServicioUrbanoActivity;
import com.sybero.envialianetmovil.InformeRepartosIncidenciasActivity;
import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.entidades.EnvBultos;
import com.sybero.envialianetmovil.entidades.Envios;
import com.sybero.envialianetmovil.entidades.HojasTrabajo;
import com.sybero.envialianetmovil.entidades.OrdenReparto;
import com.sybero.envialianetmovil.entidades.Recogidas;
import com.sybero.envialianetmovil.entidades.Repartos;
import com.sybero.envialianetmovil.entidades.ServUrbanos;
import com.sybero.envialianetmovil.entidades.SincEntregaServUrb;
import com.sybero.envialianetmovil.entidades.SincEnviosIncidencia;
import com.sybero.envialianetmovil.entidades.SincRecogidasRealizadas;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.Vibrate;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid view for the incidence report, hosted by InformeRepartosIncidenciasActivity, which it casts
 * its context to throughout.
 */
public class RejillaInformeRepartosIncidencias extends Rejilla {

    public List<Repartos> getRepartos() {
        return repartos;
    }

    public void setRepartos(List<Repartos> repartos) {
        this.repartos = repartos;
    }

    /**
     * Rows of the last query, in result order; replaced by a new list on every cargarDatos call
     * and read by crearLayout.
     */
    private List<Repartos> repartos;

    /**
     * Work sheets for the sheet filter; null means they have not been discovered yet, and
     * cargarDatos treats null as a trigger to build the list from the results and reload.
     */
    private ArrayList<HojasTrabajo> listHojasTrabajo;

    /**
     * Filter and sort menu labels; getCampo maps each label to the column of the same name in the
     * outer query, and saved filter preferences store these labels.
     */
    private static final String V_COD_SERVICIO = "Servicio";
    private static final String V_NOMBRE = "Nombre del destinatario";
    private static final String V_POBLACION = "Población de destino";
    private static final String V_C_POSTAL = "C.Postal de destino";
    private static final String V_COD_TIPO_SERV = "Tipo de servicio";
    private static final String V_DIRECCION = "Dirección de destino";
    private static final String V_HORARIO = "Horario";
    private static final String I_BULTOS = "Bultos";
    /**
     * Activity returned by the host's getDinaActivity; used only to send the discovered work
     * sheets back through actualizaHojasTrabajo.
     */
    private Activity activity;

    public ArrayList<HojasTrabajo> getListHojasTrabajo() {
        return listHojasTrabajo;
    }

    public void setListHojasTrabajo(ArrayList<HojasTrabajo> listHojasTrabajo) {
        this.listHojasTrabajo = listHojasTrabajo;
    }

    /**
     * Menu label for the assignment date column; it is added to the submenu last but one, before
     * V_HORARIO.
     */
    private static final String D_FECHA_HORA_ASIG = "Fecha/Hora de Alta";

    /**
     * Choose which subqueries getQuery joins: shipments, pickups and urban services; all start
     * true.
     */
    private boolean boMostrarEnvios;
    private boolean boMostrarRecogidas;
    private boolean boMostrarUrbanos;

    /**
     * The context must be an InformeRepartosIncidenciasActivity, or the cast below throws
     * ClassCastException.
     */
    public RejillaInformeRepartosIncidencias(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept apart from the context because cargarDatos reports work sheets to this activity,
        // not to the view's own context.
        this.activity = ((InformeRepartosIncidenciasActivity) context).getDinaActivity();

        getPreferenciasFiltrado();
        // The container must be attached before the findViewById calls at the end of the
        // constructor, which only search this view's children.
        addView(getContenedor());

        // Default sort when nothing is set: "I_TIPO, V_HORARIO asc". The direction word applies
        // only to V_HORARIO, so type 0 rows (shipments) come before 1 (pickups) and 2 (urban
        // services), and each type is ordered by its incidence text.
        if ((strCampoOrderBy == null) || (strCampoOrderBy.equals(""))) {
            strCampoOrderBy = "I_TIPO, V_HORARIO";
            strDireccionOrderBy = "asc";
        }

        // All three types are shown until a context menu option narrows them.
        boMostrarEnvios = true;
        boMostrarRecogidas = true;
        boMostrarUrbanos = true;

        // The font is loaded here only for the "no incidences" message; crearLayout loads it again
        // for the rows.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/news-gothic-condensed.ttf");
        ((TextView) findViewById(R.id.tv_sin_resultado)).setTypeface(tf);
        ((TextView) findViewById(R.id.tv_sin_resultado)).setText(R.string.no_hay_incidencias);
    }

    /**
     * Rebuilds the rows from repartos and appends them to the grid without clearing it; ver
     * removes the old views first. The legend flags on the host are reset here and set again per
     * row, so the legend matches only the rows just drawn.
     */
    private void crearLayout() {

        // Holds only this build's row views; replaced on each call.
        llRegistros = new ArrayList<>();
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/news-gothic-condensed.ttf");
        ((InformeRepartosIncidenciasActivity) getContext()).setBoVerLeyPuntConv(false);
        ((InformeRepartosIncidenciasActivity) getContext()).setBoVerLeyPrio(false);
        ((InformeRepartosIncidenciasActivity) getContext()).setBoVerLeyDirMod(false);
        ((InformeRepartosIncidenciasActivity) getContext()).setBoVerLeyHoraConc(false);

        // A null or empty list skips the loop and shows the empty-result panel in the else branch.
        if ((repartos != null) && (repartos.size() > 0)) {
            for (int i = 0; i < repartos.size(); i++) {
                // Each row is inflated with no parent and attached later by getGrid().addView, so
                // it takes no layout params from a parent at inflate time.
                LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
                final View registro = inflater.inflate(R.layout.registro_rejilla, null);
                ((TextView) registro.findViewById(R.id.tv_reg_tipo_serv_e)).setTypeface(tf);
                ((TextView) registro.findViewById(R.id.tv_reg_tipo_serv_r)).setTypeface(tf);
                ((TextView) registro.findViewById(R.id.tv_reg_tipo_serv_l)).setTypeface(tf);
                ((TextView) registro.findViewById(R.id.tv_reg_bul)).setTypeface(tf);
                ((TextView) registro.findViewById(R.id.tv_reg_num_destino)).setTypeface(tf);
                ((TextView) registro.findViewById(R.id.tv_reg_cobro)).setTypeface(tf);

                ((TextView) registro.findViewById(R.id.tv_reg_cod)).setTypeface(tf, Typeface.BOLD);
                ((TextView) registro.findViewById(R.id.tv_reg_des)).setTypeface(tf);
                ((TextView) registro.findViewById(R.id.tv_reg_dir)).setTypeface(tf);
                ((TextView) registro.findViewById(R.id.tv_reg_hor)).setTypeface(tf, Typeface.BOLD);
                ((TextView) registro.findViewById(R.id.tv_reg_fecha)).setTypeface(tf);
                // The values below are copied into final locals because the click listeners
                // capture them and run after the loop has moved on.
                Repartos repartoAux = repartos.get(i);
                final String strCod = repartoAux.getCodigo();
                final String strGuid = repartoAux.getGuid();
                // Label passed to the urban service detail: the code, then the record number and
                // the total, joined through Funciones.completarCerosIzq with a width of 2, as
                // "-N/T".
                final String strServicio = repartoAux.getCodigo() + "-" + Funciones.completarCerosIzq(2, repartoAux.getNumReg()) + "/" +
                        Funciones.completarCerosIzq(2, repartoAux.getTotalReg());
                // Incidence GUID chosen in the query: the pending SINC_ENVIOS_INCIDENCIA GUID when
                // one matches, else the package's own U_GUID_ENV_INC, else an empty string.
                final String strGuidEnvInc = repartoAux.getuGuidEnvInc();

                // Tipo 0: envío, 1: recogida, otro: servicio urbano
                if (repartoAux.getTipo() == Repartos.TIPO_ENVIO) {
                    // Shipment row: only the shipment type label stays visible, and a click opens
                    // the shipment detail with the incidence GUID.
                    registro.findViewById(R.id.tv_reg_tipo_serv_r).setVisibility(GONE);
                    registro.findViewById(R.id.tv_reg_tipo_serv_l).setVisibility(GONE);
                    ((TextView) registro.findViewById(R.id.tv_reg_tipo_serv_e)).setText(repartoAux.getTipoServicio());

                    registro.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            verDetalleEnvio(strCod, strGuidEnvInc);
                        }
                    });


                    // The first matching case sets the background and its legend flag, in this
                    // order: convenience point, priority service, changed address, non-empty
                    // V_HORARIO. For shipments, V_HORARIO holds the incidence description from the
                    // query, so a row with no other mark but with an incidence text turns yellow.
                    if (repartoAux.isbPuntoConv()) {
                        ((InformeRepartosIncidenciasActivity) getContext()).setBoVerLeyPuntConv(true);
                        registro.findViewById(R.id.cll_item_reparto).setBackgroundColor(getContext().getResources().getColor(R.color.verde_100));
                    } else if (repartoAux.isbTipoServPrio()) {
                        ((InformeRepartosIncidenciasActivity) getContext()).setBoVerLeyPrio(true);
                        registro.findViewById(R.id.cll_item_reparto).setBackgroundColor(getContext().getResources().getColor(R.color.rojo_100));
                    } else if (repartoAux.isbDirDesModDes()) {
                        ((InformeRepartosIncidenciasActivity) getContext()).setBoVerLeyDirMod(true);
                        registro.findViewById(R.id.cll_item_reparto).setBackgroundColor(getContext().getResources().getColor(R.color.azul_100));
                    } else if ((repartoAux.getHorario() != null) && (!repartoAux.getHorario().equals(""))) {
                        ((InformeRepartosIncidenciasActivity) getContext()).setBoVerLeyHoraConc(true);
                        registro.findViewById(R.id.cll_item_reparto).setBackgroundColor(getContext().getResources().getColor(R.color.amarillo_100));
                    }
                } else if (repartoAux.getTipo() == Repartos.TIPO_RECOGIDA) {
                    // Pickup row: shows the pickup type label and opens the pickup detail by code;
                    // pickups get no background colour.
                    registro.findViewById(R.id.tv_reg_tipo_serv_e).setVisibility(GONE);
                    registro.findViewById(R.id.tv_reg_tipo_serv_l).setVisibility(GONE);
                    ((TextView) registro.findViewById(R.id.tv_reg_tipo_serv_r)).setText(repartoAux.getTipoServicio());

                    registro.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            verDetalleRecogida(strCod);
                        }
                    });
                } else {
                    // Any other type is drawn as an urban service; package, destination and amount
                    // fields are hidden, and a click opens the detail by GUID and label.
                    registro.findViewById(R.id.tv_reg_tipo_serv_e).setVisibility(GONE);
                    registro.findViewById(R.id.tv_reg_tipo_serv_r).setVisibility(GONE);
                    ((TextView) registro.findViewById(R.id.tv_reg_bul)).setVisibility(GONE);
                    ((TextView) registro.findViewById(R.id.tv_reg_num_destino)).setVisibility(GONE);
                    ((TextView) registro.findViewById(R.id.tv_reg_cobro)).setVisibility(GONE);
                    ((TextView) registro.findViewById(R.id.tv_reg_tipo_serv_l)).setText(repartoAux.getTipoServicio());

                    // strServicio is passed so the detail screen can show the same "code-N/T"
                    // label as the row.
                    registro.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            verDetalleLocal(strGuid, strServicio);
                        }
                    });
                }

                // Only urban services show the record number and total next to the code; other
                // rows show the code alone, which for shipments is agency plus delivery note.
                if (repartoAux.getTipo() == Repartos.TIPO_SERV_URB) {
                    ((TextView) registro.findViewById(R.id.tv_reg_cod)).setText(repartoAux.getCodigo() + "-" + Funciones.completarCerosIzq(2, repartoAux.getNumReg()) + "/" + Funciones.completarCerosIzq(2, repartoAux.getTotalReg()));
                } else {
                    ((TextView) registro.findViewById(R.id.tv_reg_cod)).setText(repartoAux.getCodigo());
                }

                ((TextView) registro.findViewById(R.id.tv_reg_des)).setText(repartoAux.getNombre());
                ((TextView) registro.findViewById(R.id.tv_reg_dir)).setText(repartoAux.getDireccion() + ", " + repartoAux.getPoblacion() + ", " + repartoAux.getcPostal());
                ((TextView) registro.findViewById(R.id.tv_reg_hor)).setText(repartoAux.getHorario());

                // Singular only for exactly 1; 0 and any other count use "bultos", as in "0
                // bultos" or "3 bultos".
                if (repartoAux.getBultos() == 1) {
                    ((TextView) registro.findViewById(R.id.tv_reg_bul)).setText(repartoAux.getBultos() + " bulto");
                } else {
                    ((TextView) registro.findViewById(R.id.tv_reg_bul)).setText(repartoAux.getBultos() + " bultos");
                }

                // Same rule for destinations; the query sets I_NUM_DES to 1 for shipments and
                // urban services, so only pickups can show "destinos".
                if (repartoAux.getNumDes() == 1) {
                    ((TextView) registro.findViewById(R.id.tv_reg_num_destino)).setText(repartoAux.getNumDes() + " destino");
                } else {
                    ((TextView) registro.findViewById(R.id.tv_reg_num_destino)).setText(repartoAux.getNumDes() + " destinos");
                }

                ((TextView) registro.findViewById(R.id.tv_reg_fecha)).setText(repartoAux.getFechaHoraAsig());

                ((TextView) registro.findViewById(R.id.tv_reg_cobro)).setText("Total: " + repartoAux.getCobro() + " €");
                ((TextView) registro.findViewById(R.id.tv_reg_cobro)).setTypeface(null, Typeface.BOLD);

                // Each row goes both into the visible grid and into llRegistros, in the same order
                // as repartos.
                getGrid().addView(registro);
                llRegistros.add(registro);
            }
            // When at least one row exists, the scroll view is shown and the empty message is
            // hidden. In both branches cargaLeyenda then runs, after every flag has been set.
            findViewById(R.id.sv_rejilla).setVisibility(VISIBLE);
            findViewById(R.id.ll_sin_resultado).setVisibility(GONE);
            findViewById(R.id.tv_sin_resultado).setVisibility(GONE);
        } else {
            // No rows: the scroll view is hidden and the "no incidences" text set in the
            // constructor is shown.
            findViewById(R.id.sv_rejilla).setVisibility(GONE);
            findViewById(R.id.ll_sin_resultado).setVisibility(VISIBLE);
            findViewById(R.id.tv_sin_resultado).setVisibility(VISIBLE);
        }
        ((InformeRepartosIncidenciasActivity) getContext()).cargaLeyenda();
    }

    /**
     * Devuelve el query usado para cargar los envíos, recogidas y servicios urbanos con incidencia
     *
     * @return query usado para cargar los envíos, recogidas y servicios urbanos con incidencia
     */
    private String getQuery() {
        // Builds the query "Select cols from ( A union B union all C ) RE [where ...] order by
        // ...". Each part is added only when its flag is on, and all three parts produce the same
        // 33 columns in the same order, so the outer select and union line up.
        String strSql = "";

        // With shipments on, the outer select's column list and "from (" come together with the
        // shipment subquery; otherwise the else branch writes them alone so the next part can
        // follow.
        if (boMostrarEnvios) {
            // One row per shipment and incidence: packages are grouped by agency, origin, note
            // number and incidence GUID, so packages of one shipment under two incidences give two
            // rows. I_BULTOS counts the packages in each group. F_COBRO adds four amounts, each
            // rounded to 2 decimals; F_PEND_COBRAR leaves out the advance. For example, 10.004, 5,
            // 0 and 2.5 give 17.5 and 15.0. A pending SINC_ENVIOS_INCIDENCIA is matched when the
            // package code occurs inside its V_BULTOS text (instr > 0), and it takes priority over
            // the package's own incidence type.
            strSql = "Select I_TIPO, I_NUM_REG, I_TOTAL_REG, V_COD_AGE_CARGO, V_COD_AGE_ORI, V_COD_SERVICIO, V_COD_TIPO_SERV, V_HORARIO, V_NOMBRE, V_DIRECCION, V_NUM_DIR, V_POBLACION, V_C_POSTAL, F_COBRO, F_PEND_COBRAR, I_BULTOS, I_NUM_DES, D_FECHA_HORA_ASIG, U_GUID, B_DNI_OBLIG, B_FIRMA_OBLIG, B_RETORNO, B_ACUSE, B_GEST_DES, B_VALIDA_DNI, B_DIR_DES_MOD_DES, F_PESO, U_GUID_ENV_INC, I_ID_HOJA_TRABAJO, V_COD_HOJA_TRABAJO, D_FEC_HORA_HOJA_TRABAJO, B_TIPO_SERV_PRIO, B_PUNTO_CONV  from (" +
                    "Select 0 AS I_TIPO, " +
                    "0 AS I_NUM_REG, " +
                    "0 AS I_TOTAL_REG, " +
                    "E.V_COD_AGE_CARGO, " +
                    "E.V_COD_AGE_ORI, " +
                    "E.V_ALBARAN AS V_COD_SERVICIO, " +
                    "E.V_COD_TIPO_SERV AS V_COD_TIPO_SERV, " +
                    "CASE WHEN ifNull(SEI.V_COD,'') <> '' THEN TIS.V_DES " +
                    "WHEN ifNull(EB.V_COD_TIPO_INC,'') <> '' THEN TI.V_DES " +
                    "ELSE '' END V_HORARIO, " +
                    "E.V_NOM_DES AS V_NOMBRE, " +
                    "E.V_DIR_DES AS V_DIRECCION, " +
                    "E.V_NUM_DES AS V_NUM_DIR, " +
                    "E.V_POB_DES AS V_POBLACION, " +
                    "E.V_CP_DES AS V_C_POSTAL, " +
                    " round(E.F_COB_CLI, 2) + " +
                    " round(E.F_PORTE_DEB, 2) + " +
                    " round(E.F_REEMBOLSO, 2) + " +
                    " round(E.F_ANTICIPO, 2) AS F_COBRO, " +
                    " round(E.F_COB_CLI, 2) + " +
                    " round(E.F_PORTE_DEB, 2) + " +
                    " round(E.F_REEMBOLSO, 2) AS F_PEND_COBRAR, " +
                    "count(EB.V_BUL) AS I_BULTOS, " +
                    " 1 AS I_NUM_DES, " +
                    "E.D_FEC_HORA_ASIG_REP AS D_FECHA_HORA_ASIG, " +
                    "E." + Envios.U_GUID + " AS U_GUID, " +
                    "E.B_RETORNO AS B_RETORNO, " +
                    "E.B_ACUSE AS B_ACUSE, " +
                    "E.B_GEST_DES AS B_GEST_DES, " +
                    "E.B_VALIDA_DNI AS B_VALIDA_DNI, " +
                    "E.B_DNI_OBLIG AS B_DNI_OBLIG, " +
                    "E.B_FIRMA_OBLIG AS B_FIRMA_OBLIG, " +
                    "E.B_DIR_DES_MOD_DES AS B_DIR_DES_MOD_DES, " +
                    "E.F_PESO AS F_PESO, " +
                    "CASE WHEN ifNull(SEI.V_COD,'') <> '' THEN SEI." + SincEnviosIncidencia.U_GUID + " " +
                    "WHEN ifNull(EB.V_COD_TIPO_INC,'') <> '' THEN EB.U_GUID_ENV_INC " +
                    "ELSE '' END U_GUID_ENV_INC, " +
                    "E.I_ID_HOJA_TRABAJO AS I_ID_HOJA_TRABAJO, " +
                    "E.V_COD_HOJA_TRABAJO AS V_COD_HOJA_TRABAJO, " +
                    "E.D_FEC_HORA_HOJA_TRABAJO AS D_FEC_HORA_HOJA_TRABAJO, " +
                    "ifNull(TS.B_PRIORITARIO,0) AS B_TIPO_SERV_PRIO, " +
                    "E.B_DERIVADO_PUNTO_CONV AS B_PUNTO_CONV " +
                    "from ENV_BULTOS EB inner join ENVIOS E on " +
                    "E.V_COD_AGE_CARGO = EB.V_COD_AGE_CARGO " +
                    "and E.V_COD_AGE_ORI = EB.V_COD_AGE_ORI " +
                    "and E.V_ALBARAN = EB.V_ALBARAN " +
                    "left join SINC_ENVIOS_INCIDENCIA SEI on " +
                    "SEI.U_GUID_ENV = E." + Envios.U_GUID + " " +
                    "and instr(SEI.V_BULTOS, EB.V_BUL) > 0 " +
                    "left join TIPO_INCIDENCIAS TI on " +
                    "EB.V_COD_TIPO_INC =  TI.V_COD " +
                    "left join TIPO_INCIDENCIAS TIS on " +
                    "SEI.V_COD =  TIS.V_COD " +
                    "left join TIPO_SERV TS on " +
                    "E.V_COD_TIPO_SERV = TS.V_COD " +
                    "where " + EnvBultos.whereEstIncidencias(cfg.isLoginUsuario()) +
                    "group by EB.V_COD_AGE_CARGO, EB.V_COD_AGE_ORI, EB.V_ALBARAN, EB.U_GUID_ENV_INC, SEI." + SincEnviosIncidencia.U_GUID + " ";
        } else {
            // Same outer column list as the shipment branch, without a subquery, so the first
            // enabled later part follows "from (" directly.
            strSql = "Select I_TIPO, I_NUM_REG, I_TOTAL_REG, V_COD_AGE_CARGO, V_COD_AGE_ORI, V_COD_SERVICIO, V_COD_TIPO_SERV, V_HORARIO, V_NOMBRE, V_DIRECCION, V_NUM_DIR, V_POBLACION, V_C_POSTAL, F_COBRO, F_PEND_COBRAR, I_BULTOS, I_NUM_DES, D_FECHA_HORA_ASIG, U_GUID, B_DNI_OBLIG, B_FIRMA_OBLIG, B_RETORNO, B_ACUSE, B_GEST_DES, B_VALIDA_DNI, B_DIR_DES_MOD_DES, F_PESO, U_GUID_ENV_INC, I_ID_HOJA_TRABAJO, V_COD_HOJA_TRABAJO, D_FEC_HORA_HOJA_TRABAJO, B_TIPO_SERV_PRIO, B_PUNTO_CONV  from (";
        }

        // "union" removes duplicate rows between shipments and pickups, unlike the "union all"
        // used before urban services.
        if (boMostrarEnvios && boMostrarRecogidas) {
            strSql += "union ";
        }

        // Pickups not yet marked done in SINC_RECOGIDAS_REALIZADAS are listed when either case
        // holds. In the first case the state equals the VAR_GEN value 'EstCrearInciR', and the
        // latest SINC_RECOGIDAS_REPARTO row is not newer than the latest SINC_RECOGIDAS_INCIDENCIA
        // row. In the second case the state differs, and the latest incidence row is newer than
        // the latest reparto row or no reparto row exists. In both, only the newest row of each
        // sync table is compared, through "order by D_FEC desc limit 1".
        if (boMostrarRecogidas) {
            // Constant columns such as '' agencies, 0 flags and an empty assignment date fill the
            // shared column list. An empty V_COD_AGE_CARGO makes the row's code in cargarDatos
            // just R.V_COD.
            strSql += "Select " +
                    "1 AS I_TIPO, " +
                    "0 AS I_NUM_REG, " +
                    "0 AS I_TOTAL_REG, " +
                    "'' AS V_COD_AGE_CARGO, " +
                    "'' AS V_COD_AGE_ORI, " +
                    "R.V_COD AS V_COD_SERVICIO, " +
                    "V_COD_TIPO_SERV AS V_COD_TIPO_SERV, " +
                    "TI.V_DES AS V_HORARIO, " +
                    "V_NOM_ORI AS V_NOMBRE, " +
                    "V_DIR_ORI AS V_DIRECCION, " +
                    "V_NUM_ORI AS V_NUM_DIR, " +
                    "V_POB_ORI AS V_POBLACION, " +
                    "V_CP_ORI AS V_C_POSTAL, " +
                    "F_ANTICIPO AS F_COBRO, " +
                    "0 AS F_PEND_COBRAR, " +
                    "I_BUL AS I_BULTOS, " +
                    "I_NUM_DES AS I_NUM_DES, " +
                    "'' AS D_FECHA_HORA_ASIG, " +
                    "R." + Recogidas.U_GUID + " AS U_GUID, " +
                    "0 AS B_DNI_OBLIG, " +
                    "0 AS B_FIRMA_OBLIG, " +
                    "0 AS B_RETORNO, " +
                    "0 AS B_ACUSE, " +
                    "0 AS B_GEST_DES, " +
                    "0 AS B_VALIDA_DNI, " +
                    "0 AS B_DIR_DES_MOD_DES, " +
                    "F_PESO AS F_PESO, " +
                    "'' AS U_GUID_ENV_INC, " +
                    "R.I_ID_HOJA_TRABAJO AS I_ID_HOJA_TRABAJO, " +
                    "R.V_COD_HOJA_TRABAJO AS V_COD_HOJA_TRABAJO, " +
                    "R.D_FEC_HORA_HOJA_TRABAJO AS D_FEC_HORA_HOJA_TRABAJO, " +
                    "0 AS B_TIPO_SERV_PRIO, " +
                    "0 AS B_PUNTO_CONV " +
                    "from RECOGIDAS R " +
                    "left join TIPO_INCIDENCIAS TI on " +
                    "R.V_COD_TIPO_INC =  TI.V_COD " +
                    "where not exists(select SRR." + SincRecogidasRealizadas.U_GUID + " " +
                    "from SINC_RECOGIDAS_REALIZADAS SRR " +
                    "where SRR." + SincRecogidasRealizadas.U_GUID + " = R." + Recogidas.U_GUID + ") " +
                    " and ( " +
                    "(V_COD_TIPO_EST = (Select V_VALOR from VAR_GEN where V_NOM = 'EstCrearInciR') " +
                    "and not exists ( " +
                    "select SRR.U_GUID_REC from ( " +
                    "select SRR2.D_FEC, " +
                    "SRR2.U_GUID_REC " +
                    "from SINC_RECOGIDAS_REPARTO SRR2 " +
                    "where SRR2.U_GUID_REC = R." + Recogidas.U_GUID + " " +
                    "order by D_FEC desc limit 1 " +
                    ") as SRR " +
                    "left join ( " +
                    "select SRI2.D_FEC, " +
                    "SRI2.U_GUID_REC " +
                    "from SINC_RECOGIDAS_INCIDENCIA SRI2 " +
                    "where SRI2.U_GUID_REC = R." + Recogidas.U_GUID
                    + " order by D_FEC desc limit 1 " +
                    ") as SRI on SRR.U_GUID_REC = SRI.U_GUID_REC " +
                    "where SRR.D_FEC > SRI.D_FEC " +
                    "or ifNull(SRI.D_FEC, 0) = 0" +
                    ") " +
                    ") " +
                    "or (" +
                    "V_COD_TIPO_EST <> (Select V_VALOR from VAR_GEN where V_NOM = 'EstCrearInciR') " +
                    "and exists ( " +
                    "select SRI.U_GUID_REC from ( " +
                    "select SRI2.D_FEC, " +
                    "SRI2.U_GUID_REC " +
                    "from SINC_RECOGIDAS_INCIDENCIA SRI2 " +
                    "where SRI2.U_GUID_REC = R." + Recogidas.U_GUID + " " +
                    "order by D_FEC desc limit 1 " +
                    ") as SRI " +
                    "left join (" +
                    "select SRR2.D_FEC, " +
                    "SRR2.U_GUID_REC " +
                    "from SINC_RECOGIDAS_REPARTO SRR2 " +
                    "where SRR2.U_GUID_REC = R." + Recogidas.U_GUID + " " +
                    "order by D_FEC desc limit 1 " +
                    ") as SRR on SRI.U_GUID_REC = SRR.U_GUID_REC " +
                    "where SRI.D_FEC > SRR.D_FEC " +
                    "or ifNull(SRR.D_FEC, 0) = 0" +
                    ") " +
                    ")" +
                    ")";
        }

        // "union all" goes before urban services whenever they follow at least one other enabled
        // part.
        if (boMostrarRecogidas && boMostrarUrbanos ||
                boMostrarEnvios && boMostrarUrbanos) {
            strSql += "union all ";
        }

        // Urban services are listed when V_OBS_INCI is non-empty, no receiver name is recorded,
        // and no SINC_ENTREGA_SERV_URB row exists for the GUID.
        if (boMostrarUrbanos) {
            // I_ID_HOJA_TRABAJO is -1 here; the sheet filter always keeps ids -1 and 0, so urban
            // services are never hidden by sheet checkboxes.
            strSql += "Select 2 AS I_TIPO, " +
                    "I_ID AS I_NUM_REG, " +
                    "I_TOTAL AS I_TOTAL_REG, " +
                    "'' AS V_COD_AGE_CARGO, " +
                    "'' AS V_COD_AGE_ORI, " +
                    "V_COD_SERV AS V_COD_SERVICIO, " +
                    "V_COD_PRIOR AS V_COD_TIPO_SERV, " +
                    "V_DES_PRIOR AS V_HORARIO, " +
                    "V_EMPRESA AS V_NOMBRE, " +
                    "V_DIR AS V_DIRECCION, " +
                    "V_NUM AS V_NUM_DIR, " +
                    "V_POB AS V_POBLACION, " +
                    "V_CP AS V_C_POSTAL, " +
                    "F_KMS AS F_COBRO, " +
                    "0 AS F_PEND_COBRAR, " +
                    "1 AS I_BULTOS, " +
                    "1 AS I_NUM_DES, " +
                    "'' AS D_FECHA_HORA_ASIG, " +
                    "SU." + ServUrbanos.U_GUID + " AS U_GUID, " +
                    "0 AS B_DNI_OBLIG, " +
                    "0 AS B_FIRMA_OBLIG, " +
                    "0 AS B_RETORNO, " +
                    "0 AS B_ACUSE, " +
                    "0 AS B_GEST_DES, " +
                    "0 AS B_VALIDA_DNI, " +
                    "0 AS B_DIR_DES_MOD_DES, " +
                    "0 AS F_PESO, " +
                    "'' AS U_GUID_ENV_INC, " +
                    "-1 as I_ID_HOJA_TRABAJO, " +
                    "'' as V_COD_HOJA_TRABAJO, " +
                    "'' as D_FEC_HORA_HOJA_TRABAJO, " +
                    "0 AS B_TIPO_SERV_PRIO, " +
                    "0 AS B_PUNTO_CONV " +
                    "from SERV_URB SU " +
                    "left join ORDEN_REPARTO ORR on " +
                    "SU." + ServUrbanos.U_GUID + " = ORR." + OrdenReparto.U_GUID + " " +
                    "where V_OBS_INCI <> '' " +
                    "and (V_NOM_ENTR is null or V_NOM_ENTR = '') " +
                    "and not exists(select SSL." + SincEntregaServUrb.U_GUID + " from SINC_ENTREGA_SERV_URB SSL " +
                    "where SSL." + SincEntregaServUrb.U_GUID + " = SU." + ServUrbanos.U_GUID + ") ";
        }

        // Closes the union and names it RE, so later where and order clauses use the shared alias
        // names such as V_NOMBRE or I_BULTOS.
        strSql += ") RE ";

        // An active filter from the filter panel replaces any saved preference filter; only one of
        // the two is added.
        if (this.boFiltrado) {
            strSql += this.strWhere;
        } else if (this.boHayPreferenciasFiltrado) {
            // Se duplican las comillas simples para que el valor no rompa el literal SQL
            strSql += " where " + getCampo(prefFiltradoCampo) + " like '%" + String.valueOf(prefFiltradoValor).replace("'", "''") + "%'";
        }

        // Collects the ids of unchecked sheets, each followed by a comma; the trailing comma is
        // cut off when the clause is built.
        StringBuilder strExceptHojasTrabajo = new StringBuilder();

        // A null list adds no sheet clause, which is the case on the first load before cargarDatos
        // has discovered the sheets.
        if (listHojasTrabajo != null) {
            for (HojasTrabajo hojaTrabajo : listHojasTrabajo) {
                // With every sheet checked, the builder stays empty and no clause is added.
                if (!hojaTrabajo.isChecked()) {
                    strExceptHojasTrabajo.append(hojaTrabajo.getiId());
                    strExceptHojasTrabajo.append(",");
                }
            }

            if (!strExceptHojasTrabajo.toString().equals("")) {
                // Rows with sheet id -1 (urban services) or 0 (no sheet) are always kept; every
                // unchecked sheet is excluded. For example, unchecked ids 5 and 8 give
                // "(I_ID_HOJA_TRABAJO in(-1,0) or I_ID_HOJA_TRABAJO not in(5,8))".
                strExceptHojasTrabajo = new StringBuilder("(I_ID_HOJA_TRABAJO in(-1,0) or I_ID_HOJA_TRABAJO not in(" + strExceptHojasTrabajo.substring(0, strExceptHojasTrabajo.length() - 1) + ")) ");

                // Chooses "where" or "and" from what the filter step wrote. A filter with text, or
                // a saved preference used without an active filter, has already opened a where
                // clause, so "and" is used. An active filter with empty text, or no preference,
                // has not, so "where" is used.
                if (this.boFiltrado && !this.strWhere.equals("")) {
                    strSql += " and " + strExceptHojasTrabajo;
                } else if (this.boFiltrado || !this.boHayPreferenciasFiltrado) {
                    strSql += " where " + strExceptHojasTrabajo;
                } else {
                    strSql += " and " + strExceptHojasTrabajo;
                }
            }
        }

        // Sort field and direction come from the base class and keep the constructor default until
        // the user changes them.
        strSql += " order by " + strCampoOrderBy + " " + strDireccionOrderBy;

        return strSql;
    }


    /**
     * Handles this grid's context menu after the base handling. Each type option sets all three
     * flags and reloads through ver. There is no option for urban services alone.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        // Returns true for every handled item and false otherwise, so other handlers can still
        // take unknown items.
        switch (item.getItemId()) {
            case R.id.cm_filtrar:
                verCapaFiltros();
                return true;
            case R.id.cm_ordenar:
                verCapaOrdenacion();
                return true;
            // verTodos runs before ver so that whatever it resets is already in place when the
            // data is reloaded.
            case R.id.cm_todos:
                boMostrarEnvios = true;
                boMostrarRecogidas = true;
                boMostrarUrbanos = true;
                verTodos();
                ver();
                return true;
            // Only shipments: the query begins with the shipment part, and no union is added.
            case R.id.cm_solo_envios:
                boMostrarEnvios = true;
                boMostrarRecogidas = false;
                boMostrarUrbanos = false;
                ver();
                return true;
            // Only pickups: the outer select and "from (" are followed directly by the pickup
            // subquery.
            case R.id.cm_solo_recogidas:
                boMostrarEnvios = false;
                boMostrarRecogidas = true;
                boMostrarUrbanos = false;
                ver();
                return true;
            case R.id.cm_guardar_pref_filtrado:
                guardarPrefFiltrado();
                return true;
            case R.id.cm_borrar_pref_filtrado:
                borrarPrefFiltrado();
                return true;
            default:
                return false;
        }
    }

    /**
     * Clears the incidence report's own saved filter value and field after the base class clears
     * its part.
     */
    @Override
    public void borrarPrefFiltrado() {
        super.borrarPrefFiltrado();
        cfg.setValorPrefFiltrosIncidencias("");
        cfg.setPrefFiltrosIncidencias("");
    }

    /**
     * Saves the current value and field only when the filter box exists and holds non-blank text;
     * otherwise the stored preference is left unchanged.
     */
    @Override
    public void guardarPrefFiltrado() {
        super.guardarPrefFiltrado();
        if ((et_filtro != null) && (!et_filtro.getText().toString().trim().equals(""))) {
            cfg.setValorPrefFiltrosIncidencias(prefFiltradoValor);
            cfg.setPrefFiltrosIncidencias(strCampoFiltrado);
        }
    }

    /**
     * Full reload: the old rows are removed first because crearLayout only appends, then the data
     * is reloaded and drawn, and the base ver runs last.
     */
    @Override
    public void ver() {
        // Without this step, every ver call would add a second copy of each row.
        getGrid().removeAllViews();
        cargarDatos();
        super.ver();
    }

    /**
     * strEnvio is agency plus delivery note, as built in cargarDatos. Its first 6 characters and
     * characters 6 to 15 are passed to Busqueda, so a code shorter than 16 characters throws
     * StringIndexOutOfBoundsException.
     */
    private void verDetalleEnvio(String strEnvio, String strGuidEnvInc) {
        Vibrate.execute();
        // Returning to delivery is offered only when Busqueda.envioPermEstadoReparto returns an
        // empty string.
        boolean boPermiteVolver = Busqueda.envioPermEstadoReparto(strEnvio.substring(0, 6), strEnvio.substring(6, 16), "", "", strGuidEnvInc).equals("");
        Intent i = new Intent(getContext(), DetalleEnvioActivity.class);
        i.putExtra("envio", strEnvio);
        i.putExtra("verBtnEntregar", false);
        i.putExtra("verBtnCrearIncidencia", false);
        i.putExtra("verBtnDetalleAmp", true);
        i.putExtra("verBtnCapturarSello", false);
        i.putExtra("verBtnVerFotosIncidencias", true);
        i.putExtra("verBtnPermiteIncidenciaVolverAReparto", boPermiteVolver);
        i.putExtra("verBtnFirmar", false);
        i.putExtra("estadoBultosEnvio", "ESTADO_BULTOS_INCIDENCIA");
        i.putExtra("guidEnvInc", strGuidEnvInc);
        ((InformeRepartosIncidenciasActivity) getContext()).startActivityForResult(i, Constantes.RESULT_INFORMES_INCIDENCIAS);
    }

    /**
     * Opens the pickup detail by code, with return to delivery always offered, since the query
     * already chose pickups whose latest incidence is newer than their latest return to delivery.
     */
    private void verDetalleRecogida(String strCod) {
        Vibrate.execute();
        Intent i = new Intent(getContext(), DetalleRecogidaActivity.class);
        i.putExtra("recogida", strCod);
        i.putExtra("verBtnEntregar", false);
        i.putExtra("verBtnCrearIncidencia", false);
        i.putExtra("verBtnDetalleAmp", true);
        i.putExtra("verBtnVerFotosIncidencias", true);
        i.putExtra("verbtnVerDestinos", true);
        i.putExtra("verBtnPermiteIncidenciaVolverAReparto", true);
        ((InformeRepartosIncidenciasActivity) getContext()).startActivityForResult(i, Constantes.RESULT_INFORMES_INCIDENCIAS);
    }

    /**
     * Opens the urban service detail with its GUID and "code-N/T" label; every action button is
     * turned off.
     */
    private void verDetalleLocal(String strGuid, String strServicio) {
        Vibrate.execute();
        Intent i = new Intent(getContext(), DetalleServicioUrbanoActivity.class);
        i.putExtra("guid", strGuid);
        i.putExtra("servicio", strServicio);
        i.putExtra("verBtnEntregar", false);
        i.putExtra("verBtnCrearIncidencia", false);
        i.putExtra("verBtnAceptar", false);
        i.putExtra("verBtnReasignarRepartidor", false);
        i.putExtra("verBtnComprobante", false);
        ((InformeRepartosIncidenciasActivity) getContext()).startActivityForResult(i, Constantes.RESULT_INFORMES_INCIDENCIAS);
    }

    /**
     * Adds one submenu whose entries each hold one label, in menu order: code, name, town,
     * postcode, service type, address, packages, assignment date, incidence text. get(0) is the
     * list just added only if submenus is empty after the base call.
     */
    @Override
    public void cargarOpciones() {
        super.cargarOpciones();
        // The filter and sort handlers pass these labels to getCampo, which returns the column to
        // use in SQL.
        submenus.add(new ArrayList<>());
        submenus.get(0).add(new ArrayList<>());
        submenus.get(0).get(0).add(V_COD_SERVICIO);
        submenus.get(0).add(new ArrayList<>());
        submenus.get(0).get(1).add(V_NOMBRE);
        submenus.get(0).add(new ArrayList<>());
        submenus.get(0).get(2).add(V_POBLACION);
        submenus.get(0).add(new ArrayList<>());
        submenus.get(0).get(3).add(V_C_POSTAL);
        submenus.get(0).add(new ArrayList<>());
        submenus.get(0).get(4).add(V_COD_TIPO_SERV);
        submenus.get(0).add(new ArrayList<>());
        submenus.get(0).get(5).add(V_DIRECCION);
        submenus.get(0).add(new ArrayList<>());
        submenus.get(0).get(6).add(I_BULTOS);
        submenus.get(0).add(new ArrayList<>());
        submenus.get(0).get(7).add(D_FECHA_HORA_ASIG);
        submenus.get(0).add(new ArrayList<>());
        submenus.get(0).get(8).add(V_HORARIO);
    }

    /**
     * Maps a menu label to its outer-query column name, for example "Nombre del destinatario" to
     * V_NOMBRE, and returns an empty string for any unknown label.
     */
    @Override
    public String getCampo(String strCampo) {
        if (strCampo.equals(V_COD_SERVICIO)) {
            return "V_COD_SERVICIO";
        }

        if (strCampo.equals(V_NOMBRE)) {
            return "V_NOMBRE";
        }

        if (strCampo.equals(V_POBLACION)) {
            return "V_POBLACION";
        }

        if (strCampo.equals(V_C_POSTAL)) {
            return "V_C_POSTAL";
        }

        if (strCampo.equals(V_COD_TIPO_SERV)) {
            return "V_COD_TIPO_SERV";
        }

        if (strCampo.equals(V_DIRECCION)) {
            return "V_DIRECCION";
        }

        if (strCampo.equals(I_BULTOS)) {
            return "I_BULTOS";
        }

        if (strCampo.equals(D_FECHA_HORA_ASIG)) {
            return "D_FECHA_HORA_ASIG";
        }

        if (strCampo.equals(V_HORARIO)) {
            return "V_HORARIO";
        }

        // Reached for labels not listed above, including an empty saved preference field.
        return "";
    }

    /**
     * Reapplies the filter chosen in the base class and rebuilds the rows from a new query.
     */
    @Override
    public void filtrar(ExpandableListView l, View v, int groupPosition, int childPosition, long id) {
        super.filtrar(l, v, groupPosition, childPosition, id);
        cargarDatos();
    }

    /**
     * Runs the query, fills repartos, and then either discovers the work sheets (first time) or
     * draws the rows. The discovery path calls itself once; by then listHojasTrabajo is no longer
     * null, so the second call draws the rows and the recursion stops.
     */
    @Override
    public void cargarDatos() {
        // A new list for every load, so rows from a previous query never remain.
        repartos = new ArrayList<Repartos>();
        // The shared adapter is opened before the query and closed after the cursor is read,
        // whether or not the cursor was null.
        PDACliente.getInstanceDBAdapter(getContext()).open(false);
        Cursor c = PDACliente.getInstanceDBAdapter(getContext()).query(getQuery());

        //Cargar los envíos/recogidas en el array de repartos
        if (c != null) {
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and repartos stays empty.
            c.moveToFirst();
            int i = 0;
            // Reads every row in order and stores it at index i, which is also passed to Repartos
            // as its position.
            while (c.isAfterLast() == false) {
                // The code is agency plus service code; for pickups and urban services the agency
                // is '' and the code is the service code alone. The 0/1 flag columns go through
                // Funciones.stringToBoolean, and the arguments passed as false and "" are fixed
                // values this report does not read from the query.
                repartos.add(i, new Repartos(i, c.getInt(c.getColumnIndex("I_TIPO")),
                                c.getInt(c.getColumnIndex("I_NUM_REG")),
                                c.getInt(c.getColumnIndex("I_TOTAL_REG")),
                                c.getString(c.getColumnIndex("V_COD_AGE_CARGO")) + c.getString(c.getColumnIndex("V_COD_SERVICIO")),
                                c.getString(c.getColumnIndex("V_COD_TIPO_SERV")),
                                c.getString(c.getColumnIndex("V_NOMBRE")),
                                c.getString(c.getColumnIndex("V_DIRECCION")),
                                c.getString(c.getColumnIndex("V_NUM_DIR")),
                                c.getString(c.getColumnIndex("V_POBLACION")),
                                c.getString(c.getColumnIndex("V_C_POSTAL")),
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
                                false,
                                Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_DIR_DES_MOD_DES"))),
                                "",
                                "",
                                "",
                                c.getFloat(c.getColumnIndex("F_PESO")),
                                c.getString(c.getColumnIndex("U_GUID_ENV_INC")),
                                c.getInt(c.getColumnIndex("I_ID_HOJA_TRABAJO")),
                                c.getString(c.getColumnIndex("V_COD_HOJA_TRABAJO")),
                                c.getString(c.getColumnIndex("D_FEC_HORA_HOJA_TRABAJO")),
                                Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_TIPO_SERV_PRIO"))),
                                Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_PUNTO_CONV"))))
                );
                i++;
                c.moveToNext();
            }
            // The cursor is closed before the adapter so no open cursor outlives the connection.
            c.close();
        }
        PDACliente.getInstanceDBAdapter(getContext()).close();
        // First load: builds the sheet list from the rows just read. The first row's sheet is
        // always added, even with id 0 or -1. After that, only ids above 0 not already listed are
        // added. Example: sheet ids 4, 0, 4, 9 give [4, 9]; ids 0, 4, 4 give [0, 4].
        if (listHojasTrabajo == null) {
            listHojasTrabajo = new ArrayList<>();
            // Rows are checked in query order, so the list follows the current sort order.
            for (Repartos repartoAux : repartos) {
                // The first entry skips the id > 0 check, so an urban service (-1) or a row with
                // no sheet (0) can appear in the list when it comes first.
                if (listHojasTrabajo.size() == 0) {
                    final HojasTrabajo hojaTrabajo = new HojasTrabajo();
                    hojaTrabajo.setiId(repartoAux.getiIdHojaTrabajo());
                    hojaTrabajo.setvCod(repartoAux.getvCodHojaTrabajo());
                    hojaTrabajo.setdFecHoraProvisional(repartoAux.getdFecHoraHojaTrabajo());
                    listHojasTrabajo.add(
                            hojaTrabajo
                    );
                } else if (repartoAux.getiIdHojaTrabajo() > 0) {
                    // Linear search by id keeps each sheet only once.
                    boolean enc = false;
                    for (HojasTrabajo hojaTrabajo : listHojasTrabajo) {
                        if (hojaTrabajo.getiId() == repartoAux.getiIdHojaTrabajo()) {
                            enc = true;
                            break;
                        }
                    }

                    if (!enc) {
                        final HojasTrabajo hojaTrabajo = new HojasTrabajo();
                        hojaTrabajo.setiId(repartoAux.getiIdHojaTrabajo());
                        hojaTrabajo.setvCod(repartoAux.getvCodHojaTrabajo());
                        hojaTrabajo.setdFecHoraProvisional(repartoAux.getdFecHoraHojaTrabajo());
                        listHojasTrabajo.add(
                                hojaTrabajo
                        );
                    }
                }
            }
            // The second call finds the list set, so it runs the query again and draws the rows
            // before the host activity is given the sheets.
            cargarDatos();
            ((InformeRepartosIncidenciasActivity) activity).actualizaHojasTrabajo(listHojasTrabajo);
        } else {
            crearLayout();
        }
    }

    /**
     * Applies the sort field chosen in the base class and reloads; the new field goes into the
     * order by clause of getQuery.
     */
    @Override
    public void ordenar(ExpandableListView l, View v, int groupPosition, int childPosition, long id) {
        super.ordenar(l, v, groupPosition, childPosition, id);
        cargarDatos();
    }

    /**
     * Reverses or updates the sort direction in the base class, then reloads so the new direction
     * is used in the query.
     */
    @Override
    public void cambiarOrden() {
        super.cambiarOrden();
        cargarDatos();
    }

    /**
     * Loads the incidence report's own saved filter field and value; they are set before the base
     * call runs, so any use of them there sees these values.
     */
    @Override
    public void getPreferenciasFiltrado() {
        Configuracion conf = new Configuracion(getContext());
        prefFiltradoValor = conf.getValorPrefFiltrosIncidencias();
        prefFiltradoCampo = conf.getPrefFiltrosIncidencias();
        super.getPreferenciasFiltrado();
    }

    /**
     * Lets the host read and set which parts getQuery includes; a change takes effect on the next
     * reload.
     */
    public boolean isBoMostrarEnvios() {
        return boMostrarEnvios;
    }

    public void setBoMostrarEnvios(boolean boMostrarEnvios) {
        this.boMostrarEnvios = boMostrarEnvios;
    }

    public boolean isBoMostrarRecogidas() {
        return boMostrarRecogidas;
    }

    public void setBoMostrarRecogidas(boolean boMostrarRecogidas) {
        this.boMostrarRecogidas = boMostrarRecogidas;
    }

}

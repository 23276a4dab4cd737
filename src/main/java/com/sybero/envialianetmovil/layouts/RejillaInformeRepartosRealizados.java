/*
 * Draws a scrollable grid of completed work of three kinds (envíos, recogidas and servicios
 * urbanos) for the completed-routes report. It reads the rows from the local database with one SQL
 * query and turns each row into a clickable view. Each refresh runs cargarDatos, which builds the
 * query with getQuery (or getQueryUsu for a user login), fills repartos from the cursor and hands
 * off to crearLayout to draw them; ver, filtrar, ordenar and cambiarOrden all end in that reload.
 * The filter, the order column and direction, and the three show flags decide the query text. On
 * the first non-user load the work sheets found in the rows are gathered into listHojasTrabajo and
 * passed to the host activity, and their checked state excludes sheets on later loads.
 */
package com.sybero.envialianetmovil.layouts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sybero.envialianetmovil.DetalleEnvioActivity;
import com.sybero.envialianetmovil.DetalleRecogidaActivity;
import com.sybero.envialianetmovil.DetalleServicioUrbanoActivity;
import com.sybero.envialianetmovil.InformeRepartosRealizadosActivity;
import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.entidades.EnvBultos;
import com.sybero.envialianetmovil.entidades.Envios;
import com.sybero.envialianetmovil.entidades.HojasTrabajo;
import com.sybero.envialianetmovil.entidades.Recogidas;
import com.sybero.envialianetmovil.entidades.Repartos;
import com.sybero.envialianetmovil.entidades.ServUrbanos;
import com.sybero.envialianetmovil.entidades.SincRecogidasRealizadas;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.Vibrate;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the report's query, row drawing, filter labels and detail navigation on top of the
 * grid, filter and order fields it uses from Rejilla (cfg, strWhere, boFiltrado, strCampoOrderBy
 * and others); every cast of the context requires the host to be an
 * InformeRepartosRealizadosActivity.
 */
public class RejillaInformeRepartosRealizados extends Rejilla {
	//Campos visibles para filtrar

	private static final String V_COD_SERVICIO = "Servicio";
	/**
	 * These are the filter labels that cargarOpciones shows, and getCampo compares against the
	 * same constants. A stored filter preference keeps the label text, so renaming a label stops
	 * an older stored filter from matching.
	 */
	private static final String V_NOMBRE = "Nombre del destinatario";
	private static final String V_POBLACION = "Población de destino";
	private static final String V_C_POSTAL = "C.Postal de destino";
	private static final String V_COD_TIPO_SERV = "Tipo de servicio";
	private static final String V_DIRECCION = "Dirección de destino";
	private static final String I_BULTOS = "Bultos";
	private static final String D_FECHA_HORA_ASIG = "Fecha/Hora de Alta";
	private static final String V_DES_INCI = "Incidencia";
	private static final String V_HORARIO = "Horario";


	/**
	 * Rows from the last cargarDatos, in query order; each load replaces it with a new list and
	 * crearLayout draws from it.
	 */
	private List<Repartos> repartos;
	/**
	 * Null until the first non-user load builds it from the rows; after that, every sheet whose
	 * isChecked is false has its id excluded by getQuery. In user-login mode it stays null unless
	 * set from outside.
	 */
	private ArrayList<HojasTrabajo> listHojasTrabajo;

	/**
	 * Decide which kinds getQuery unions; all three start true, and getQueryUsu reads only
	 * boMostrarEnvios.
	 */
	private boolean boMostrarEnvios;
	private boolean boMostrarRecogidas;
	private boolean boMostrarUrbanos;

	public List<Repartos> getRepartos() {
		return repartos;
	}

	public void setRepartos(List<Repartos> repartos) {
		this.repartos = repartos;
	}

	public ArrayList<HojasTrabajo> getListHojasTrabajo() {
		return listHojasTrabajo;
	}

	public void setListHojasTrabajo(ArrayList<HojasTrabajo> listHojasTrabajo) {
		this.listHojasTrabajo = listHojasTrabajo;
	}

	/**
	 * Activity obtained from the host's getDinaActivity, used to pass the gathered work sheets
	 * back after the first load.
	 */
	private Activity activity;

	public RejillaInformeRepartosRealizados(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.activity = ((InformeRepartosRealizadosActivity) context).getDinaActivity();

		// Reads the saved filter before any query is built, so the very first load already applies
		// it.
		getPreferenciasFiltrado();

		this.addView(getContenedor());

		// The default "1, 2" orders by the first two columns of the outer SELECT by position, that
		// is I_TIPO (0 envío, 1 recogida, 2 urbano) and then I_NUM_REG, ascending.
		if (strCampoOrderBy == null || strCampoOrderBy.equals("")) {
			strCampoOrderBy = "1, 2";
			strDireccionOrderBy = "asc";
		}

		boMostrarEnvios = true;
		boMostrarRecogidas = true;
		boMostrarUrbanos = true;
		Typeface face= Typeface.createFromAsset(getContext().getAssets(), "fonts/news-gothic-condensed.ttf");
		TextView tvSinResultado = (TextView) this.findViewById(R.id.tv_sin_resultado);
		tvSinResultado.setTypeface(face);
		((TextView) this.findViewById(R.id.tv_sin_resultado)).setText(R.string.no_hay_repartos_realizados);
	}

	/**
	 * Crea el los "registros" por pantalla
	 */
	private void crearLayout() {
		// A new list for each draw, so llRegistros holds only the row views added in this pass.
		llRegistros = new ArrayList<View>();

		// Cargo el tipo de letra
		Typeface face= Typeface.createFromAsset(getContext().getAssets(), "fonts/news-gothic-condensed.ttf");

		((InformeRepartosRealizadosActivity)this.getContext()).setBoVerLeyPuntConv(false);
		((InformeRepartosRealizadosActivity)this.getContext()).setBoVerLeyPrio(false);
		((InformeRepartosRealizadosActivity)this.getContext()).setBoVerLeyDirMod(false);
		((InformeRepartosRealizadosActivity)this.getContext()).setBoVerLeyHoraConc(false);
		// The four legend flags were cleared just above and are set again only by rows that need
		// them, so the legend that cargaLeyenda draws at the end matches the current rows.
		if (repartos != null && repartos.size() > 0) {
			for (int i = 0; i < repartos.size(); i++) {

				View registro = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.registro_rejilla, null);
				((TextView) registro.findViewById(R.id.tv_reg_tipo_serv_e)).setTypeface(face);
				((TextView) registro.findViewById(R.id.tv_reg_tipo_serv_r)).setTypeface(face);
				((TextView) registro.findViewById(R.id.tv_reg_tipo_serv_l)).setTypeface(face);
				((TextView) registro.findViewById(R.id.tv_reg_bul)).setTypeface(face);
				((TextView) registro.findViewById(R.id.tv_reg_num_destino)).setTypeface(face);
				((TextView) registro.findViewById(R.id.tv_reg_cobro)).setTypeface(face);
				((TextView) registro.findViewById(R.id.tv_reg_cod)).setTypeface(face, Typeface.BOLD);
				((TextView) registro.findViewById(R.id.tv_reg_des)).setTypeface(face);
				((TextView) registro.findViewById(R.id.tv_reg_dir)).setTypeface(face);
				((TextView) registro.findViewById(R.id.tv_reg_hor)).setTypeface(face, Typeface.BOLD);
				((TextView) registro.findViewById(R.id.tv_reg_fecha)).setTypeface(face);


				final Repartos reparto = repartos.get(i);
				// These locals are new on each iteration and are captured by the click listeners
				// below, so each row opens its own item.
				String strCod = reparto.getCodigo();
				String strGuid = reparto.getGuid();
				// Codigo, NumReg and TotalReg, the last two each passed through completarCerosIzq
				// with 2, joined as codigo-num/total; it is the code shown on urbano rows and the
				// "servicio" extra sent to their detail.
				String strServicio = reparto.getCodigo() + "-" + Funciones.completarCerosIzq(2, reparto.getNumReg()) + "/"
						+ Funciones.completarCerosIzq(2, reparto.getTotalReg());

				// One layout serves all kinds: each kind hides the two type labels of the other
				// kinds and writes its service type into its own.
				if (reparto.getTipo() == Repartos.TIPO_ENVIO) {
					registro.findViewById(R.id.tv_reg_tipo_serv_r).setVisibility(View.GONE);
					registro.findViewById(R.id.tv_reg_tipo_serv_l).setVisibility(View.GONE);
					((TextView) registro.findViewById(R.id.tv_reg_tipo_serv_e)).setText(reparto.getTipoServicio());
					registro.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							verDetalleEnvio(strCod);
						}
					});

					// The background goes by the first flag that matches, in this order: punto
					// conv, priority type, modified destination, non-empty horario. A row that is
					// both priority and timed gets rojo_100 and sets only the priority legend
					// flag. Only envíos are coloured.
					if (reparto.isbPuntoConv()) {
						((InformeRepartosRealizadosActivity)this.getContext()).setBoVerLeyPuntConv(true);
						registro.findViewById(R.id.cll_item_reparto).setBackgroundColor(getContext().getResources().getColor(R.color.verde_100));
					} else if (reparto.isbTipoServPrio()){
						((InformeRepartosRealizadosActivity)this.getContext()).setBoVerLeyPrio(true);
						registro.findViewById(R.id.cll_item_reparto).setBackgroundColor(getContext().getResources().getColor(R.color.rojo_100));
					} else if (reparto.isbDirDesModDes()) {
						((InformeRepartosRealizadosActivity)this.getContext()).setBoVerLeyDirMod(true);
						registro.findViewById(R.id.cll_item_reparto).setBackgroundColor(getContext().getResources().getColor(R.color.azul_100));
					} else if (reparto.getHorario() != null && !reparto.getHorario().equals("")) {
						((InformeRepartosRealizadosActivity)this.getContext()).setBoVerLeyHoraConc(true);
						registro.findViewById(R.id.cll_item_reparto).setBackgroundColor(getContext().getResources().getColor(R.color.amarillo_100));
					}
				} else if (reparto.getTipo() == Repartos.TIPO_RECOGIDA) {
					registro.findViewById(R.id.tv_reg_tipo_serv_e).setVisibility(View.GONE);
					registro.findViewById(R.id.tv_reg_tipo_serv_l).setVisibility(View.GONE);
					((TextView) registro.findViewById(R.id.tv_reg_tipo_serv_r)).setText(reparto.getTipoServicio());
					// Recogida detail is opened by codigo, the same value shown in tv_reg_cod.
					registro.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							verDetalleRecogida(strCod);
						}
					});
				} else if (reparto.getTipo() == Repartos.TIPO_SERV_URB) {
					// Urbano rows also hide bultos, destinos and cobro, since the query fills
					// those with 1, 1 and F_KMS for this kind.
					registro.findViewById(R.id.tv_reg_tipo_serv_e).setVisibility(View.GONE);
					registro.findViewById(R.id.tv_reg_tipo_serv_r).setVisibility(View.GONE);
					((TextView) registro.findViewById(R.id.tv_reg_bul)).setVisibility(View.GONE);
					((TextView) registro.findViewById(R.id.tv_reg_num_destino)).setVisibility(View.GONE);
					((TextView) registro.findViewById(R.id.tv_reg_cobro)).setVisibility(View.GONE);
					((TextView) registro.findViewById(R.id.tv_reg_tipo_serv_l)).setText(reparto.getTipoServicio());
					registro.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Urbano detail is looked up by GUID rather than by code, with
							// strServicio passed along as "servicio".
							verDetalleLocal(strGuid, strServicio);
						}
					});
				}

				// Only urbanos show the numbered code; the other kinds show codigo alone.
				if (reparto.getTipo() == Repartos.TIPO_SERV_URB) {
					((TextView) registro.findViewById(R.id.tv_reg_cod)).setText(reparto.getCodigo() + "-"
							+ Funciones.completarCerosIzq(2, reparto.getNumReg()) + "/" + Funciones.completarCerosIzq(2, reparto.getTotalReg()));
				} else {
					((TextView) registro.findViewById(R.id.tv_reg_cod)).setText(reparto.getCodigo());
				}
				((TextView) registro.findViewById(R.id.tv_reg_des)).setText(reparto.getNombre());
				((TextView) registro.findViewById(R.id.tv_reg_dir)).setText(reparto.getDireccion() + ", " + reparto.getPoblacion() + ", "
						+ reparto.getcPostal());
				((TextView) registro.findViewById(R.id.tv_reg_hor)).setText(reparto.getHorario());
				((TextView) registro.findViewById(R.id.tv_reg_hor)).setTypeface(null,  Typeface.BOLD);


				// Only exactly 1 takes the singular, so 0 and 3 give "0 bultos" and "3 bultos".
				if(reparto.getBultos() == 1){
					((TextView) registro.findViewById(R.id.tv_reg_bul)).setText(reparto.getBultos() + " bulto");
				} else {
					((TextView) registro.findViewById(R.id.tv_reg_bul)).setText(reparto.getBultos() + " bultos");
				}

				if(reparto.getNumDes() == 1){
					((TextView) registro.findViewById(R.id.tv_reg_num_destino)).setText(reparto.getNumDes() + " destino");
				} else {
					((TextView) registro.findViewById(R.id.tv_reg_num_destino)).setText(reparto.getNumDes() + " destinos");
				}

				((TextView) registro.findViewById(R.id.tv_reg_fecha)).setText(reparto.getFechaHoraAsig());
				((TextView) registro.findViewById(R.id.tv_reg_cobro)).setText("Total: "+ reparto.getCobro()+ " €");
				((TextView) registro.findViewById(R.id.tv_reg_cobro)).setTypeface(null,  Typeface.BOLD);

				// Added to the grid and to llRegistros in the same order as repartos.
				getGrid().addView(registro);

				llRegistros.add(registro);
			}

			// At least one row: the scroll view shows and the empty-result views hide.
			findViewById(R.id.sv_rejilla).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_sin_resultado).setVisibility(View.GONE);
			findViewById(R.id.tv_sin_resultado).setVisibility(View.GONE);
		} else {
			// Null or empty repartos shows only the empty-result message.
			findViewById(R.id.sv_rejilla).setVisibility(View.GONE);
			findViewById(R.id.ll_sin_resultado).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_sin_resultado).setVisibility(View.VISIBLE);
		}

		((InformeRepartosRealizadosActivity) getContext()).cargaLeyenda();
	}

	
	/**
	 * Builds a UNION over the three kinds, wrapped as subquery RE so that filter and order can use
	 * the shared column aliases. Every branch must list the same columns in the same order as the
	 * outer SELECT, plus a blank V_DES_INCI at the end for the "Incidencia" filter.
	 */
	private String getQuery() {
		// Only the outer SELECT and the opening parenthesis. This stays as the start when envíos
		// are hidden; when they are shown, the envíos branch below replaces the whole string with
		// the same prefix plus its own SELECT.
		String strQuery = "Select I_TIPO, I_NUM_REG, I_TOTAL_REG, V_COD_AGE_CARGO, V_COD_AGE_ORI, V_COD_SERVICIO, V_COD_TIPO_SERV, V_HORARIO, V_NOMBRE, V_DIRECCION, V_NUM_DIR, V_POBLACION, V_C_POSTAL, F_COBRO, F_PEND_COBRAR, I_BULTOS, I_NUM_DES, D_FECHA_HORA_ASIG, U_GUID, B_DNI_OBLIG, B_FIRMA_OBLIG, B_RETORNO, B_ACUSE, B_GEST_DES, B_VALIDA_DNI, B_DIR_DES_MOD_DES, F_PESO, I_ID_HOJA_TRABAJO, V_COD_HOJA_TRABAJO, D_FEC_HORA_HOJA_TRABAJO, B_TIPO_SERV_PRIO, B_PUNTO_CONV "
				+ " from (";

		if (boMostrarEnvios) {
			// Grouping by agency pair and albarán makes each envío one row, with I_BULTOS as its
			// bulto count. F_COBRO adds the four amounts rounded to 2 decimals, and F_PEND_COBRAR
			// leaves out F_ANTICIPO: amounts of 10.00, 5.50, 0 and 2.25 give 17.75 and 15.50. The
			// left join to TIPO_SERV with ifNull makes an envío with no matching type count as
			// non-priority.
			strQuery = "Select I_TIPO, I_NUM_REG, I_TOTAL_REG, V_COD_AGE_CARGO, V_COD_AGE_ORI, V_COD_SERVICIO, V_COD_TIPO_SERV, V_HORARIO, V_NOMBRE, V_DIRECCION, V_NUM_DIR, V_POBLACION, V_C_POSTAL, F_COBRO, F_PEND_COBRAR, I_BULTOS, I_NUM_DES, D_FECHA_HORA_ASIG, U_GUID, B_DNI_OBLIG, B_FIRMA_OBLIG, B_RETORNO, B_ACUSE, B_GEST_DES, B_VALIDA_DNI, B_DIR_DES_MOD_DES, F_PESO, I_ID_HOJA_TRABAJO, V_COD_HOJA_TRABAJO, D_FEC_HORA_HOJA_TRABAJO, B_TIPO_SERV_PRIO, B_PUNTO_CONV "
					+ " from (Select 0 AS I_TIPO, 0 AS I_NUM_REG, 0 AS I_TOTAL_REG, E.V_COD_AGE_CARGO, E.V_COD_AGE_ORI, E.V_ALBARAN AS V_COD_SERVICIO, "
					+ "E.V_COD_TIPO_SERV AS V_COD_TIPO_SERV, "
					+ "E.V_HORARIO AS V_HORARIO, "
					+ "E.V_NOM_DES AS V_NOMBRE, "
					+ "E.V_DIR_DES AS V_DIRECCION, "
					+ "E.V_NUM_DES AS V_NUM_DIR, "
					+ "E.V_POB_DES AS V_POBLACION, "
					+ "E.V_CP_DES AS V_C_POSTAL, "
					+ " round(E.F_COB_CLI, 2) +  round(E.F_PORTE_DEB, 2) +  round(E.F_REEMBOLSO, 2) +  round(E.F_ANTICIPO, 2) AS F_COBRO, "
					+ " round(E.F_COB_CLI, 2) +  round(E.F_PORTE_DEB, 2) +  round(E.F_REEMBOLSO, 2) AS F_PEND_COBRAR, "
					+ "E.B_DNI_OBLIG AS B_DNI_OBLIG, "
					+ "E.B_FIRMA_OBLIG AS B_FIRMA_OBLIG, "
					+ "count(EB.V_BUL) AS I_BULTOS, "
					+ " 1 AS I_NUM_DES, "
					+ "E.D_FEC_HORA_ASIG_REP AS D_FECHA_HORA_ASIG, "
					+ "E." + Envios.U_GUID + " AS U_GUID, "
					+ "E.B_RETORNO AS B_RETORNO, "
					+ "E.B_ACUSE AS B_ACUSE, "
					+ "E.B_GEST_DES AS B_GEST_DES, "
					+ "E.B_VALIDA_DNI AS B_VALIDA_DNI, "
					+ "E.B_DIR_DES_MOD_DES AS B_DIR_DES_MOD_DES, "
					+ "E.F_PESO AS F_PESO, "
					+ "E.I_ID_HOJA_TRABAJO AS I_ID_HOJA_TRABAJO, E.V_COD_HOJA_TRABAJO AS V_COD_HOJA_TRABAJO, E.D_FEC_HORA_HOJA_TRABAJO AS D_FEC_HORA_HOJA_TRABAJO, "
					+ "ifNull(TS.B_PRIORITARIO,0) AS B_TIPO_SERV_PRIO, "
					+ "E.B_DERIVADO_PUNTO_CONV AS B_PUNTO_CONV, '' AS V_DES_INCI "
					+ "from ENV_BULTOS EB "
					+ "inner join ENVIOS E on E.V_COD_AGE_CARGO = EB.V_COD_AGE_CARGO and E.V_COD_AGE_ORI = EB.V_COD_AGE_ORI and E.V_ALBARAN = EB.V_ALBARAN "
					+ "left join REP_PLAN_RUTA RPR on E." + Envios.U_GUID + " = RPR.U_GUID_SERV "
					+ "left join TIPO_SERV TS on E.V_COD_TIPO_SERV = TS.V_COD "
					+ "where " + EnvBultos.whereEstRealizados(cfg.isLoginUsuario())+ "group by EB.V_COD_AGE_CARGO, EB.V_COD_AGE_ORI, EB.V_ALBARAN ";
		}

		// UNION between envíos and recogidas drops identical rows, while the join before urbanos
		// further down uses UNION ALL, which keeps them.
		if (boMostrarEnvios && boMostrarRecogidas) {
			strQuery += " union ";
		}

		// Recogidas use their origin name and address, F_ANTICIPO as cobro and a blank date. One
		// counts as done when its state equals the V_VALOR stored in VAR_GEN under EstReaRep, or
		// when its GUID appears in SINC_RECOGIDAS_REALIZADAS.
		if (boMostrarRecogidas) {
			strQuery += "Select 1 AS I_TIPO, 0 AS I_NUM_REG, 0 AS I_TOTAL_REG, '' AS V_COD_AGE_CARGO, '' AS V_COD_AGE_ORI, V_COD AS V_COD_SERVICIO, "
					+ "V_COD_TIPO_SERV AS V_COD_TIPO_SERV, "
					+ "V_HORARIO AS V_HORARIO, "
					+ "V_NOM_ORI AS V_NOMBRE, "
					+ "V_DIR_ORI AS V_DIRECCION, "
					+ "V_NUM_ORI AS V_NUM_DIR, "
					+ "V_POB_ORI AS V_POBLACION, "
					+ "V_CP_ORI AS V_C_POSTAL, "
					+ "F_ANTICIPO AS F_COBRO, 0 AS F_PEND_COBRAR, 0 AS B_DNI_OBLIG, 0 AS B_FIRMA_OBLIG, I_BUL AS I_BULTOS, I_NUM_DES AS I_NUM_DES, '' AS D_FECHA_HORA_ASIG, R."
					+ Recogidas.U_GUID
					+ " AS U_GUID, "
					+ "0 AS B_RETORNO, "
					+ "0 AS B_ACUSE, "
					+ "0 AS B_GEST_DES, "
					+ "0 AS B_VALIDA_DNI, "
					+ "0 AS B_DIR_DES_MOD_DES, "
					+ "F_PESO AS F_PESO, "
					+ "R.I_ID_HOJA_TRABAJO AS I_ID_HOJA_TRABAJO, R.V_COD_HOJA_TRABAJO AS V_COD_HOJA_TRABAJO, R.D_FEC_HORA_HOJA_TRABAJO AS D_FEC_HORA_HOJA_TRABAJO, "
					+ "0 AS B_TIPO_SERV_PRIO, 0 AS B_PUNTO_CONV, '' AS V_DES_INCI "
					+ "from RECOGIDAS R "
					+ "where (R.V_COD_TIPO_EST = (Select V_VALOR from VAR_GEN where V_NOM = 'EstReaRep') "
					+ " or exists(select SRR."+SincRecogidasRealizadas.U_GUID+" from SINC_RECOGIDAS_REALIZADAS SRR where SRR."+SincRecogidasRealizadas.U_GUID+" = R."+Recogidas.U_GUID+")) ";
		}

		// && binds tighter than ||, so this reads (recogidas and urbanos) or (envíos and urbanos):
		// a joiner is needed whenever urbanos follow at least one other branch.
		if (boMostrarRecogidas && boMostrarUrbanos || boMostrarEnvios && boMostrarUrbanos) {
			strQuery += "union all ";
		}

		// Urbanos fill the shared aliases with their own data: I_ID and I_TOTAL as number and
		// total, V_DES_PRIOR as horario, V_EMPRESA as name and F_KMS as cobro. Their
		// I_ID_HOJA_TRABAJO of -1 keeps the sheet filter below from hiding them, and only rows
		// with a non-empty V_NOM_ENTR are read.
		if (boMostrarUrbanos) {
			strQuery += "Select 2 AS I_TIPO, I_ID AS I_NUM_REG, I_TOTAL AS I_TOTAL_REG, '' AS V_COD_AGE_CARGO, '' AS V_COD_AGE_ORI, V_COD_SERV AS V_COD_SERVICIO, V_COD_PRIOR AS V_COD_TIPO_SERV, "
					+ "V_DES_PRIOR AS V_HORARIO, "
					+ "V_EMPRESA AS V_NOMBRE, "
					+ "V_DIR AS V_DIRECCION, "
					+ "V_NUM AS V_NUM_DIR, "
					+ "V_POB AS V_POBLACION, "
					+ "V_CP AS V_C_POSTAL, "
					+ "F_KMS AS F_COBRO, 0 AS F_PEND_COBRAR, 0 AS B_DNI_OBLIG, 0 AS B_FIRMA_OBLIG, 1 AS I_BULTOS, 1 AS I_NUM_DES, '' AS D_FECHA_HORA_ASIG, SU."
					+ ServUrbanos.U_GUID
					+ " AS U_GUID, "
					+ "0 AS B_RETORNO, "
					+ "0 AS B_ACUSE, "
					+ "0 AS B_GEST_DES, "
					+ "0 AS B_VALIDA_DNI, "
					+ "0 AS B_DIR_DES_MOD_DES, "
					+ "0 AS F_PESO, "
					+ "-1 as I_ID_HOJA_TRABAJO, '' as V_COD_HOJA_TRABAJO, '' as D_FEC_HORA_HOJA_TRABAJO, "
					+ "0 AS B_TIPO_SERV_PRIO, 0 AS B_PUNTO_CONV, '' AS V_DES_INCI from SERV_URB SU "
					+ "where V_NOM_ENTR <> '' ";
		}

		//lo filtramos por todos los campos menos por los colores de las leyendas
		strQuery += ") RE ";
		// The WHERE sits on the outer query but can name any column of RE, including V_DES_INCI,
		// which the outer SELECT does not list. An active filter's strWhere takes precedence over
		// the saved preference.
		if (boFiltrado) {
			strQuery += strWhere;
		} else if (boHayPreferenciasFiltrado){
			// getCampo turns the stored label into a column alias, and single quotes in the value
			// are doubled so the value stays inside the literal: O'Neil becomes like '%O''Neil%'.
			strQuery += " where " + getCampo(prefFiltradoCampo)+ " like '%"+String.valueOf(prefFiltradoValor).replace("'", "''")+"%'";
		}

		//agregamos las hojas de trabajo a no mostrar
		StringBuilder strIdNoMostrarHojas = new StringBuilder();
		// A null list adds no sheet condition at all.
		if (listHojasTrabajo != null) {
			for (HojasTrabajo hoja : listHojasTrabajo) {
				// Ids of unchecked sheets are collected with a trailing comma each.
				if (!hoja.isChecked()){
					strIdNoMostrarHojas.append(hoja.getiId()).append(",");
				}
			}
			// Example: unchecked sheets 5 and 7 give "(I_ID_HOJA_TRABAJO in(-1,0) or
			// I_ID_HOJA_TRABAJO not in(5,7))". The last comma is cut off by the substring.
			if (!strIdNoMostrarHojas.toString().equals("")) {
				//append -1 y 0 para que no filtre los no asignados a ninguna hoja de trabajo
				StringBuilder strHojaTrabajo = new StringBuilder("(I_ID_HOJA_TRABAJO in(-1,0) or I_ID_HOJA_TRABAJO not in("+strIdNoMostrarHojas.substring(0, strIdNoMostrarHojas.length() - 1)+"))" + " ");
                    // Chooses the keyword by whether a WHERE is already present. An active filter
                    // with a non-empty strWhere, or a saved preference with no active filter, gets
                    // " and ". An active filter with an empty strWhere, or no filter and no
                    // preference, starts with " where ".
                    if (boFiltrado && !strWhere.equals("")) {
                        strQuery += " and " + strHojaTrabajo;
                    }else if (boFiltrado || !boHayPreferenciasFiltrado) {
                        strQuery += " where "+ strHojaTrabajo;
                    } else {
                        strQuery += " and " + strHojaTrabajo;
                    }
			}
		}

		// The direction comes from strDireccionOrderBy, which the constructor sets to asc when no
		// order was stored.
		strQuery += " order by " + strCampoOrderBy + " " + strDireccionOrderBy;

		return strQuery;
	}
	

	/**
	 * User-login variant: only envíos, read from ENV_BULTOS_USU and ENVIOS_USU and limited to
	 * bultos delivered today, with no recogidas, urbanos or work-sheet condition. Because there is
	 * no UNION, the inner columns may come in a different order (D_FECHA_HORA_ASIG is early),
	 * since the outer SELECT picks them by alias.
	 */
	private String getQueryUsu() {
		String strQuery = "Select I_TIPO, I_NUM_REG, I_TOTAL_REG, V_COD_AGE_CARGO, V_COD_AGE_ORI, V_COD_SERVICIO, V_COD_TIPO_SERV, V_HORARIO, V_NOMBRE, V_DIRECCION, V_NUM_DIR, V_POBLACION, V_C_POSTAL, F_COBRO, F_PEND_COBRAR, I_BULTOS, I_NUM_DES, D_FECHA_HORA_ASIG, U_GUID, B_DNI_OBLIG, B_FIRMA_OBLIG, B_RETORNO, B_ACUSE, B_GEST_DES, B_VALIDA_DNI, B_DIR_DES_MOD_DES, F_PESO, I_ID_HOJA_TRABAJO, V_COD_HOJA_TRABAJO, D_FEC_HORA_HOJA_TRABAJO, B_TIPO_SERV_PRIO, B_PUNTO_CONV "
				+ " from (";
		// Only boMostrarEnvios is checked here; the recogida and urbano flags have no effect in
		// this query.
		if (boMostrarEnvios) {
			// The date test joins characters 7–10, 1–2 and 4–5 of D_FEC_HORA_ENTR with '-' and
			// compares the result with SQLite's date('now'), which is YYYY-MM-DD in UTC. A bulto
			// passes only if its text has the year at 7–10, the month at 1–2 and the day at 4–5.
			// The date shown comes from a different column, EB.D_FEC_ENTR.
			strQuery = "Select I_TIPO, I_NUM_REG, I_TOTAL_REG, V_COD_AGE_CARGO, V_COD_AGE_ORI, V_COD_SERVICIO, V_COD_TIPO_SERV, V_HORARIO, V_NOMBRE, V_DIRECCION, V_NUM_DIR, V_POBLACION, V_C_POSTAL, F_COBRO, F_PEND_COBRAR, I_BULTOS, I_NUM_DES, D_FECHA_HORA_ASIG, U_GUID, B_DNI_OBLIG, B_FIRMA_OBLIG, B_RETORNO, B_ACUSE, B_GEST_DES, B_VALIDA_DNI, B_DIR_DES_MOD_DES, F_PESO, I_ID_HOJA_TRABAJO, V_COD_HOJA_TRABAJO, D_FEC_HORA_HOJA_TRABAJO, B_TIPO_SERV_PRIO, B_PUNTO_CONV "
					+ " from (Select 0 AS I_TIPO, 0 AS I_NUM_REG, 0 AS I_TOTAL_REG, EB.V_COD_AGE_CARGO, EB.V_COD_AGE_ORI, EB.V_ALBARAN AS V_COD_SERVICIO, "
					+ "EB.D_FEC_ENTR AS D_FECHA_HORA_ASIG, "
					+ "V_COD_TIPO_SERV AS V_COD_TIPO_SERV, "
					+ "V_HORARIO AS V_HORARIO, "
					+ "V_NOM_DES AS V_NOMBRE, "
					+ "V_DIR_DES AS V_DIRECCION, "
					+ "V_NUM_DES AS V_NUM_DIR, "
					+ "V_POB_DES AS V_POBLACION, "
					+ "V_CP_DES AS V_C_POSTAL, "
					+ " round(F_COB_CLI, 2) +  round(F_PORTE_DEB, 2) +  round(F_REEMBOLSO, 2) +  round(F_ANTICIPO, 2) AS F_COBRO, "
					+ " round(F_COB_CLI, 2) +  round(F_PORTE_DEB, 2) +  round(F_REEMBOLSO, 2) AS F_PEND_COBRAR, "
					+ "B_DNI_OBLIG AS B_DNI_OBLIG, "
					+ "B_FIRMA_OBLIG AS B_FIRMA_OBLIG, "
					+ "count(EB.V_BUL) AS I_BULTOS, "
					+ " 1 AS I_NUM_DES, "
					+ "E." + Envios.U_GUID + " AS U_GUID, "
					+ "B_RETORNO AS B_RETORNO, "
					+ "B_ACUSE AS B_ACUSE, "
					+ "B_GEST_DES AS B_GEST_DES, "
					+ "B_VALIDA_DNI AS B_VALIDA_DNI, "
					+ "B_DIR_DES_MOD_DES AS B_DIR_DES_MOD_DES, "
					+ "F_PESO AS F_PESO, "
					+ "E.I_ID_HOJA_TRABAJO AS I_ID_HOJA_TRABAJO, E.V_COD_HOJA_TRABAJO AS V_COD_HOJA_TRABAJO, E.D_FEC_HORA_HOJA_TRABAJO AS D_FEC_HORA_HOJA_TRABAJO, "
					+ "ifNull(TS.B_PRIORITARIO,0) AS B_TIPO_SERV_PRIO, "
					+ "E.B_DERIVADO_PUNTO_CONV AS B_PUNTO_CONV, '' AS V_DES_INCI "
					+ "from ENV_BULTOS_USU EB "
					+ "inner join ENVIOS_USU E on E.V_COD_AGE_CARGO = EB.V_COD_AGE_CARGO and E.V_COD_AGE_ORI = EB.V_COD_AGE_ORI and E.V_ALBARAN = EB.V_ALBARAN "
					+ "left join TIPO_SERV TS on E.V_COD_TIPO_SERV = TS.V_COD "
					+ "where substr(EB.D_FEC_HORA_ENTR,7,4)||'-'||substr(EB.D_FEC_HORA_ENTR,1,2)||'-'||substr(EB.D_FEC_HORA_ENTR,4,2) = date('now') and "
					+ "(" + EnvBultos.whereEstRealizados(cfg.isLoginUsuario())+ ") "
					+ "group by EB.V_COD_AGE_CARGO, EB.V_COD_AGE_ORI, EB.V_ALBARAN ";

			strQuery += ") RE ";
			// Same filter rule as getQuery: an active filter first, otherwise the saved
			// preference, with quotes doubled.
			if (boFiltrado) {
                strQuery += strWhere;
			} else if (boHayPreferenciasFiltrado) {
                strQuery += " where " + getCampo(prefFiltradoCampo) + " like '%"+ String.valueOf(prefFiltradoValor).replace("'", "''") + "%' ";
			}
		}
		strQuery += " ORDER BY " + strCampoOrderBy + " " + strDireccionOrderBy;

		return strQuery;
	}
	

	@Override
	public void borrarPrefFiltrado() {
		// Also clears the report's stored label and value, which getPreferenciasFiltrado reads, so
		// a later construction starts unfiltered.
		super.borrarPrefFiltrado();
		cfg.setValorPrefFiltrosInformes("");
		cfg.setPrefFiltrosInformes("");	
	}
	
	@Override
	public void guardarPrefFiltrado() {
		super.guardarPrefFiltrado();
		// Stores only non-blank filter text; a blank box leaves the previously stored values
		// untouched.
		if (et_filtro != null && !et_filtro.getText().toString().trim().equals("")) {						
			cfg.setValorPrefFiltrosInformes(prefFiltradoValor);
			cfg.setPrefFiltrosInformes(strCampoFiltrado);
		}
	}

	@Override
	public void ver() {
		// Both removals run before the reload so no views from the previous draw stay in the grid;
		// super.ver() runs last, after the new rows exist.
		this.getGrid().removeAllViews();
		getGrid().removeAllViewsInLayout();
	
		cargarDatos();

		super.ver();
	}

	private void verDetalleEnvio(String strEnvio) {
        // Opens the envío detail with only the extended-detail button turned on, asking for bultos
        // in the ESTADO_BULTOS_REALIZADOS state; the result returns to the host activity under
        // RESULT_INFORMES_REALIZADOS.
        Vibrate.execute();
		Intent intent = new Intent(this.getContext(), DetalleEnvioActivity.class);
		intent.putExtra("envio", strEnvio);
		//parametros por defecto
		intent.putExtra("verBtnEntregar", false);
		intent.putExtra("verBtnCrearIncidencia", false);
		intent.putExtra("verBtnDetalleAmp", true);
		intent.putExtra("verBtnCapturarSello", false);
		intent.putExtra("verBtnVerFotosIncidencias", false);
		intent.putExtra("verBtnPermiteIncidenciaVolverAReparto", false);
		intent.putExtra("verBtnFirmar", false);
		intent.putExtra("estadoBultosEnvio", "ESTADO_BULTOS_REALIZADOS");  

		((InformeRepartosRealizadosActivity) this.getContext()).startActivityForResult(intent, Constantes.RESULT_INFORMES_REALIZADOS);		
	}

	private void verDetalleRecogida(String strCod) {
        Vibrate.execute();
		// Same pattern for recogidas, with the destinations button turned on as well as extended
		// detail.
		Intent intent = new Intent(this.getContext(), DetalleRecogidaActivity.class);
		intent.putExtra("recogida", strCod);
		
		//parametros por defecto
		intent.putExtra("verBtnEntregar", false);
		intent.putExtra("verBtnCrearIncidencia", false);
		intent.putExtra("verBtnDetalleAmp", true);
		intent.putExtra("verBtnVerFotosIncidencias", false);
		intent.putExtra("verbtnVerDestinos", true);
		intent.putExtra("verBtnPermiteIncidenciaVolverAReparto", false);
		((InformeRepartosRealizadosActivity) this.getContext()).startActivityForResult(intent, Constantes.RESULT_INFORMES_REALIZADOS);
	}


    private void verDetalleLocal(String strGuid, String strCod) {
        Vibrate.execute();

        // Urbano detail is keyed by GUID; among its buttons only the comprobante one is turned on.
        Intent intent = new Intent(this.getContext(), DetalleServicioUrbanoActivity.class);
        intent.putExtra("guid", strGuid);
        intent.putExtra("servicio", strCod);

        //parametros por defecto
        intent.putExtra("verBtnEntregar", false);
        intent.putExtra("verBtnCrearIncidencia", false);
        intent.putExtra("verBtnAceptar", false);
        intent.putExtra("verBtnReasignarRepartidor", false);
        intent.putExtra("verBtnComprobante", true);

        ((InformeRepartosRealizadosActivity) this.getContext()).startActivityForResult(intent, Constantes.RESULT_INFORMES_REALIZADOS);
    }

	/**
	 * Metodo que obtiene el nombre de los campos que el usuario quiere filtrar
	 * y los pone en su submenu correspondiente
	 */
	@Override
	public void cargarOpciones() {
		// Fills group 0 with ten children, each holding one label. Every label must be one that
		// getCampo recognises; otherwise filtering by it gives an empty column name.
		super.cargarOpciones();

		submenus.add(new ArrayList());

		submenus.get(0).add(new ArrayList());
		(submenus.get(0).get(0)).add(V_COD_SERVICIO);

		submenus.get(0).add(new ArrayList());
		(submenus.get(0).get(1)).add(V_NOMBRE);

		submenus.get(0).add(new ArrayList());
		(submenus.get(0).get(2)).add(V_POBLACION);

		submenus.get(0).add(new ArrayList());
		(submenus.get(0).get(3)).add(V_C_POSTAL);

		submenus.get(0).add(new ArrayList());
		(submenus.get(0).get(4)).add(V_COD_TIPO_SERV);

		submenus.get(0).add(new ArrayList());
		(submenus.get(0).get(5)).add(V_DIRECCION);

		submenus.get(0).add(new ArrayList());
		(submenus.get(0).get(6)).add(I_BULTOS);

		submenus.get(0).add(new ArrayList());
		(submenus.get(0).get(7)).add(D_FECHA_HORA_ASIG);

		submenus.get(0).add(new ArrayList());
		(submenus.get(0).get(8)).add(V_DES_INCI);

		submenus.get(0).add(new ArrayList());
		(submenus.get(0).get(9)).add(V_HORARIO);
	}
	/**
	 * Metodo que obtiene el nombre del campo de la BDD relacionado con el
	 * "campo" introducido
	 * 
	 * @param campo
	 * @return El nombre de los campos de la BDD relacionados con los campos a
	 *         mostrar
	 */
	@Override
	public String getCampo(String campo) {
		// campo must be non-null, since equals is called on it; text that matches no label, such
		// as a stored label that has since been renamed, returns "".
		if(campo.equals(V_COD_SERVICIO)) {
			return "V_COD_SERVICIO";
		} else if (campo.equals(V_NOMBRE)){
			return "V_NOMBRE";
		} else if (campo.equals(V_POBLACION)){
			return "V_POBLACION";
		} else if (campo.equals(V_C_POSTAL)){
			return "V_C_POSTAL";
		} else if (campo.equals(V_COD_TIPO_SERV)){
			return "V_COD_TIPO_SERV";
		} else if (campo.equals(V_DIRECCION)){
			return "V_DIRECCION";
		} else if (campo.equals(I_BULTOS)){
			return "I_BULTOS";
		} else if (campo.equals(D_FECHA_HORA_ASIG)){
			return "D_FECHA_HORA_ASIG";
		} else if (campo.equals(V_DES_INCI)){
			return "V_DES_INCI";
		} else if (campo.equals(V_HORARIO)){
			return "V_HORARIO";
		}

		return "";
	}
	
	@Override
	public void filtrar(ExpandableListView elv, View v, int groupPosition, int childPosition, long id) {
		// The base class updates the filter state first, and reloading after that puts the new
		// filter into the query.
		super.filtrar(elv, v, groupPosition, childPosition, id);

		cargarDatos();
	}

	@Override
	public void cargarDatos() {
		// Creamos la lista de envios
		repartos = new ArrayList<Repartos>();
		// The adapter is opened before the query and closed after the cursor is closed, whether or
		// not a cursor came back.
		PDACliente.getInstanceDBAdapter(getContext()).open(false);
		String strQuery = getQuery();
		// A user login replaces the full query with the envíos-only one.
		if (cfg.isLoginUsuario())
			strQuery = getQueryUsu();
		Cursor c = PDACliente.getInstanceDBAdapter(getContext()).query(strQuery);

		if (c != null) {
			c.moveToFirst(); //primero

			int i = 0;
			Repartos reparto;
			while (!c.isAfterLast()) {
				// Row index i becomes the first argument. The code is V_COD_AGE_CARGO followed by
				// V_COD_SERVICIO; for recogidas and urbanos it is just the service code, since
				// their agency column is ''. B_ columns are read as strings and converted with
				// Funciones.stringToBoolean.
				reparto = new Repartos(i, c.getInt(c.getColumnIndex("I_TIPO")), c.getInt(c.getColumnIndex("I_NUM_REG")),
						c.getInt(c.getColumnIndex("I_TOTAL_REG")), c.getString(c.getColumnIndex("V_COD_AGE_CARGO")) + c.getString(c.getColumnIndex("V_COD_SERVICIO")),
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
						Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_DNI_OBLIG"))), Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_FIRMA_OBLIG"))),
						c.getFloat(c.getColumnIndex("F_PEND_COBRAR")),
                        Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_RETORNO"))),
                        Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_ACUSE"))),
                        Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_GEST_DES"))),
                        false,
                        Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_DIR_DES_MOD_DES"))),
                        "", "", "",
                        c.getFloat(c.getColumnIndex("F_PESO")), "",
                        c.getInt(c.getColumnIndex("I_ID_HOJA_TRABAJO")), c.getString(c.getColumnIndex("V_COD_HOJA_TRABAJO")), c.getString(c.getColumnIndex("D_FEC_HORA_HOJA_TRABAJO")),
                        Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_TIPO_SERV_PRIO"))),
                        Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_PUNTO_CONV"))));

				repartos.add(reparto);

				i++;

				c.moveToNext(); // movemos al siguiente elemento
			}
			c.close();
		}
		PDACliente.getInstanceDBAdapter(getContext()).close();

		// Runs only on the first non-user load. The first row's sheet is always added, even with
		// id 0 or -1; later rows add a sheet only if its id is above 0 and not yet listed. Rows
		// with sheet ids -1, 4, 4, 9 give sheets -1, 4 and 9.
		if(listHojasTrabajo == null && !cfg.isLoginUsuario()){
			// cargamos la lista de hojas de trabajo
			listHojasTrabajo = new ArrayList<HojasTrabajo>();

			for (Repartos reparto : repartos) {
				if (listHojasTrabajo.size() == 0){
					HojasTrabajo hojaTrabajo = new HojasTrabajo();
					hojaTrabajo.setiId(reparto.getiIdHojaTrabajo());
					hojaTrabajo.setvCod(reparto.getvCodHojaTrabajo());
					hojaTrabajo.setdFecHoraProvisional(reparto.getdFecHoraHojaTrabajo());
					listHojasTrabajo.add(hojaTrabajo);
				} else {
					if (reparto.getiIdHojaTrabajo() > 0) {
						boolean boEncontrado = false;
						for (HojasTrabajo hoja : listHojasTrabajo) {
							if (hoja.getiId() == reparto.getiIdHojaTrabajo()){
								boEncontrado = true;
								break;
							}
						}
						if (!boEncontrado){
							HojasTrabajo hojaTrabajo = new HojasTrabajo();
							hojaTrabajo.setiId(reparto.getiIdHojaTrabajo());
							hojaTrabajo.setvCod(reparto.getvCodHojaTrabajo());
							hojaTrabajo.setdFecHoraProvisional(reparto.getdFecHoraHojaTrabajo());
							listHojasTrabajo.add(hojaTrabajo);
						}
					}
				}
			}
			// The second call finds listHojasTrabajo set, so it queries again with the sheet
			// condition and goes to crearLayout instead of recursing again; the activity gets the
			// list after the rows are drawn.
			cargarDatos();
			((InformeRepartosRealizadosActivity)activity).actualizaHojasTrabajo(listHojasTrabajo);
		} else {
			// Later loads and user logins draw straight away.
			crearLayout();
		}
	}
	
	@Override
	public void ordenar(ExpandableListView elv, View v, int groupPosition, int childPosition, long id) {
		// Reloads after the base class has stored the chosen order column.
		super.ordenar(elv, v, groupPosition, childPosition, id);

		cargarDatos();
	}

	@Override
	public void cambiarOrden() {
		// Reloads after the base class has flipped the direction.
		super.cambiarOrden();

		cargarDatos();
	}

	@Override
	public void getPreferenciasFiltrado() {
		// Puts the report's stored label and value into the base fields before the base method
		// runs.
		Configuracion conf = new Configuracion(this.getContext());
		prefFiltradoValor = conf.getValorPrefFiltrosInformes();
		prefFiltradoCampo = conf.getPrefFiltrosInformes();

		super.getPreferenciasFiltrado();
	}

	public boolean isBoMostrarEnvios() {
		return boMostrarEnvios;
	}

	/**
	 * Setters only store the flag; the next cargarDatos applies it.
	 */
	public void setBoMostrarEnvios(boolean boMostrarEnvios) {
		this.boMostrarEnvios = boMostrarEnvios;
	}

	public boolean isBoMostrarRecogidas() {
		return boMostrarRecogidas;
	}

	public void setBoMostrarRecogidas(boolean boMostrarRecogidas) {
		this.boMostrarRecogidas = boMostrarRecogidas;
	}

	public boolean isBoMostrarUrbanos() {
		return boMostrarUrbanos;
	}

	public void setBoMostrarUrbanos(boolean boMostrarUrbanos) {
		this.boMostrarUrbanos = boMostrarUrbanos;
	}
}

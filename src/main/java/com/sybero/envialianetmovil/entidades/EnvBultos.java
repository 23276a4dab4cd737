/*
 * Holds one row of the ENV_BULTOS table (or its "_USU" twin), maps it to and from ContentValues
 * and a Parcel, and builds the SQLite text that lists the rows belonging to one ENVIOS row in a
 * given state. getBultosEnvio joins the rows to their ENVIOS row and appends the filter from
 * getWhereBultosEnvio. That method dispatches to one of the whereEst* builders, and those look up
 * state codes through the VAR_GEN subqueries from getSelectTipoEstadoBultosEnvio. A boolean flag
 * picks the "_USU" tables throughout. writeToParcel and readFromParcel must keep the same field
 * order.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;

/**
 * Supplies the table name, column values, field list and row filter through the overridden hooks
 * of Entidad; the inherited uGuid is the row identity used by getAbstractWhere.
 */
public class EnvBultos extends Entidad implements Parcelable {

	public static final String TABLE = "ENV_BULTOS";
	public static final String V_COD_AGE_CARGO = "V_COD_AGE_CARGO";
	public static final String V_COD_AGE_ORI = "V_COD_AGE_ORI";
	public static final String V_ALBARAN = "V_ALBARAN";
	public static final String V_BUL = "V_BUL";
	public static final String V_COD_TIPO_EST = "V_COD_TIPO_EST";
	public static final String V_COD_TIPO_INC = "V_COD_TIPO_INC";
	public static final String U_GUID_ENV_INC = "U_GUID_ENV_INC";
	public static final String D_FEC_HORA_ASIG_REP = "D_FEC_HORA_ASIG_REP";
	public static final String V_COD_BARRAS_CLI = "V_COD_BARRAS_CLI";
	public static final String B_PERMITE_INCI_REP = "B_PERMITE_INCI_REP";

	/**
	 * These keys are only switch labels for getSelectTipoEstadoBultosEnvio and
	 * getWhereBultosEnvio, never column values; getWhereBultosEnvio builds a filter for REPARTO,
	 * INCIDENCIA and REALIZADOS only.
	 */
	public static final String ESTADO_BULTOS_REPARTO = "ESTADO_BULTOS_REPARTO";
	public static final String ESTADO_BULTOS_INCIDENCIA = "ESTADO_BULTOS_INCIDENCIA";
	public static final String ESTADO_BULTOS_REALIZADOS = "ESTADO_BULTOS_REALIZADOS";
	public static final String ESTADO_BULTOS_PUNTO_CONV = "ESTADO_BULTOS_PUNTO_CONV";
	public static final String ESTADO_BULTOS_REALIZADOS_PARCIAL = "ESTADO_BULTOS_REALIZADOS_PARCIAL";
	public static final String ESTADO_BULTOS_REALIZADOS_REP = "ESTADO_BULTOS_REALIZADOS_REP";
	public static final String ESTADO_BULTOS_PREASIGNADO = "ESTADO_BULTOS_PREASIGNADO";

	private String vCodAgeCargo;
	private String vCodAgeOri;
	private String vAlbaran;
	private String vBul;
	private String vCodTipoEst;
	private String vCodTipoInc;
	private String uGuidEnvInc;
	private String dFecHoraAsigRep;
	private String vCodBarrasCli;
	private boolean bPermiteInciRep;
	/**
	 * UI-only selection mark: it is not put in getAbstractValues or written to the Parcel, so it
	 * resets to false after a database round trip or parcelling.
	 */
	private boolean bSeleccionado;
	
	/**
	 * bSeleccionado is not a parameter and keeps the Java default false; uGuid is the inherited
	 * field.
	 */
	public EnvBultos(String vCodAgeCargo, String vCodAgeOri, String vAlbaran,
			String vBul, String uGuid, String vCodTipoEst, String vCodTipoInc, String uGuidEnvInc,
			String dFecHoraAsigRep, String vCodBarrasCli, boolean bPermiteInciRep) {
		super();
		this.vCodAgeCargo = vCodAgeCargo;
		this.vCodAgeOri = vCodAgeOri;
		this.vAlbaran = vAlbaran;
		this.vBul = vBul;
		this.uGuid = uGuid;
		this.vCodTipoEst = vCodTipoEst;
		this.vCodTipoInc = vCodTipoInc;
		this.uGuidEnvInc = uGuidEnvInc;
		this.dFecHoraAsigRep = dFecHoraAsigRep;
		this.vCodBarrasCli = vCodBarrasCli;
		this.bPermiteInciRep = bPermiteInciRep;
	}
	
	/**
	 * Every String starts as "" rather than null, so getNumeroEnvioBulto and the equals checks in
	 * getBultosEnvio work on a fresh instance.
	 */
	public EnvBultos() {
		super();
		this.vCodAgeCargo = "";
		this.vCodAgeOri = "";
		this.vAlbaran = "";
		this.vBul = "";
		this.uGuid = "";
		this.vCodTipoEst = "";
		this.vCodTipoInc = "";
		this.uGuidEnvInc = "";
		this.dFecHoraAsigRep = "";
		this.vCodBarrasCli = "";
		this.bPermiteInciRep = false;
		this.bSeleccionado = false;
	}

	public String getvCodAgeCargo() {
		return vCodAgeCargo;
	}

	public void setvCodAgeCargo(String vCodAgeCargo) {
		this.vCodAgeCargo = vCodAgeCargo;
	}

	public String getvCodAgeOri() {
		return vCodAgeOri;
	}

	public void setvCodAgeOri(String vCodAgeOri) {
		this.vCodAgeOri = vCodAgeOri;
	}

	public String getvAlbaran() {
		return vAlbaran;
	}

	public void setvAlbaran(String vAlbaran) {
		this.vAlbaran = vAlbaran;
	}

	public String getvBul() {
		return vBul;
	}

	public void setvBul(String vBul) {
		this.vBul = vBul;
	}

	public String getvCodTipoEst() {
		return vCodTipoEst;
	}

	public void setvCodTipoEst(String vCodTipoEst) {
		this.vCodTipoEst = vCodTipoEst;
	}

	public String getvCodTipoInc() {
		return vCodTipoInc;
	}

	public void setvCodTipoInc(String vCodTipoInc) {
		this.vCodTipoInc = vCodTipoInc;
	}

	public String getuGuidEnvInc() {
		return uGuidEnvInc;
	}

	public void setuGuidEnvInc(String uGuidEnvInc) {
		this.uGuidEnvInc = uGuidEnvInc;
	}

	public String getdFecHoraAsigRep() {
		return dFecHoraAsigRep;
	}

	public void setdFecHoraAsigRep(String dFecHoraAsigRep) {
		this.dFecHoraAsigRep = dFecHoraAsigRep;
	}

	public String getvCodBarrasCli() {
		return vCodBarrasCli;
	}

	public void setvCodBarrasCli(String vCodBarrasCli) {
		this.vCodBarrasCli = vCodBarrasCli;
	}

	public boolean isbPermiteInciRep() {
		return bPermiteInciRep;
	}

	public void setbPermiteInciRep(boolean bPermiteInciRep) {
		this.bPermiteInciRep = bPermiteInciRep;
	}

	public boolean isbSeleccionado() {
		return bSeleccionado;
	}

	public void setbSeleccionado(boolean bSeleccionado) {
		this.bSeleccionado = bSeleccionado;
	}
	
	/**
	 * Joins agency, albaran and bulto with one space before the bulto, e.g. "12", "345", "2" gives
	 * "12345 2"; vCodAgeCargo must be non-null, and a null vAlbaran or vBul makes concat throw.
	 */
	public String getNumeroEnvioBulto(){
		return vCodAgeCargo.concat(vAlbaran).concat(" " ).concat( vBul);
		
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues values = new ContentValues();
		values.put(U_GUID, getuGuid());
		values.put(V_COD_AGE_CARGO, getvCodAgeCargo());
		values.put(V_COD_AGE_ORI, getvCodAgeOri());
		values.put(V_ALBARAN, getvAlbaran());
		values.put(V_BUL, getvBul());
		values.put(V_COD_TIPO_EST, getvCodTipoEst());
		values.put(V_COD_TIPO_INC, getvCodTipoInc());
		values.put(U_GUID_ENV_INC, getuGuidEnvInc());
		values.put(D_FEC_HORA_ASIG_REP, getdFecHoraAsigRep());
		values.put(V_COD_BARRAS_CLI, getvCodBarrasCli());
		values.put(B_PERMITE_INCI_REP, isbPermiteInciRep());
		return values;
	}

	@Override
	protected String[] getAbstractFields() {
		// Same columns in the same order as the keys put by getAbstractValues; a new column needs
		// adding in both places and in the Parcel methods.
		return new String[] { U_GUID, V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN, V_BUL,
				V_COD_TIPO_EST, V_COD_TIPO_INC, U_GUID_ENV_INC, D_FEC_HORA_ASIG_REP, V_COD_BARRAS_CLI, B_PERMITE_INCI_REP};
	}

	@Override
	public String getAbstractWhere() {
		// Uses LIKE on the escaped guid, so SQLite compares ASCII letters case-insensitively and
		// any % or _ inside the guid acts as a wildcard.
		return U_GUID + " like " + DatabaseUtils.sqlEscapeString(String.valueOf(getuGuid()));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order is the wire format: readFromParcel must read the same fields in exactly this
	 * order. The boolean travels as a byte of 1 or 0, and bSeleccionado is not written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uGuid);
		dest.writeString(vCodAgeCargo);
		dest.writeString(vCodAgeOri);
		dest.writeString(vAlbaran);
		dest.writeString(vBul);
		dest.writeString(vCodTipoEst);
		dest.writeString(vCodTipoInc);
		dest.writeString(uGuidEnvInc);
		dest.writeString(dFecHoraAsigRep);
		dest.writeString(vCodBarrasCli);
		dest.writeByte((byte) (bPermiteInciRep ? 1 : 0));
	}
	
	/**
	 * Mirrors writeToParcel field by field; any byte other than 1 reads as false.
	 */
	public void readFromParcel(Parcel in) {
		uGuid = in.readString();
		vCodAgeCargo = in.readString();
		vCodAgeOri = in.readString();
		vAlbaran = in.readString();
		vBul = in.readString();
		vCodTipoEst = in.readString();
		vCodTipoInc = in.readString();
		uGuidEnvInc = in.readString();
		dFecHoraAsigRep = in.readString();
		vCodBarrasCli = in.readString();
		bPermiteInciRep = in.readByte() == 1; 
	}

	/**
	 * Runs the implicit super() first and then fills every persisted field from the Parcel,
	 * leaving bSeleccionado false.
	 */
	public EnvBultos(Parcel in){
		readFromParcel(in);
	}
	
	public static final Parcelable.Creator<EnvBultos> CREATOR = new Parcelable.Creator<EnvBultos>() {
		public EnvBultos createFromParcel(Parcel in) {
			return new EnvBultos(in); 
		} 
		public EnvBultos[] newArray(int size) {
			return new EnvBultos[size];
		}
	};

	/**
	 * Builds a delete filter that keeps only rows whose agency-cargo, agency-origin and albaran,
	 * joined with || and no separator, appear among tableEnvios' rows. For example, "01", "02",
	 * "777" compares as "0102777". tableEnvios is inserted into the SQL as given.
	 */
	public static String getWhereDelete(String tableEnvios){
		return "("+V_COD_AGE_CARGO+" || "+V_COD_AGE_ORI+" || " +V_ALBARAN+") not in (select ("+V_COD_AGE_CARGO+" || "+V_COD_AGE_ORI+" || " +V_ALBARAN+") from "+tableEnvios+") ";
	}
	
	/**
	 * Returns the rows linked to envio whose state matches estado, one entry per
	 * agency/origin/albaran/bulto key. The result is empty when no row matches or the query
	 * throws. mostraUsuarios switches both the ENVIOS and ENV_BULTOS tables to their "_USU"
	 * variants. The database adapter is closed before returning.
	 */
	public static ArrayList<EnvBultos> getBultosEnvio(Context context, Envios envio, String estado, boolean mostraUsuarios) {
		ArrayList<EnvBultos> listBultos = new ArrayList<>();
		Cursor c = null;
		String guidEnvio = envio.getuGuid(),
				uGuidEnviosInc = Funciones.isNull(envio.getuGuidEnvInc(),"");
		String tableEnvios = "ENVIOS";
		String tableBultos = "ENV_BULTOS";
		if (mostraUsuarios){
			tableEnvios += "_USU";
			tableBultos += "_USU";
		}
		String whereIncidencia = "";
		
		// When the envio carries an incidence guid, keep only rows tied to it by their own
		// U_GUID_ENV_INC, or rows whose V_BUL occurs, by an instr substring test, in the V_BULTOS
		// text of the SINC_ENVIOS_INCIDENCIA row with that guid.
		if(!uGuidEnviosInc.equals("")) {
			String guidEnvIncSql = DatabaseUtils.sqlEscapeString(uGuidEnviosInc);
			whereIncidencia = "and (EB."+ EnvBultos.U_GUID_ENV_INC+ " like "+ guidEnvIncSql+" or exists(select SEI."+SincEnviosIncidencia.U_GUID + " from SINC_ENVIOS_INCIDENCIA SEI "
					+" where SEI."+SincEnviosIncidencia.U_GUID + " like "+ guidEnvIncSql+" and instr(SEI.V_BULTOS, EB."+EnvBultos.V_BUL+") > 0) ) ";
		}
		
		// The inner join keeps only rows of the one ENVIOS row with guidEnvio. The left join adds
		// one result row per SINC_ENVIOS_INCIDENCIA row for that guid, so a bulto can come back
		// several times, which the merge below collapses. whereIncidencia starts with "and", so it
		// extends the state filter.
		String strQuery = "Select EB."+
				EnvBultos.V_COD_AGE_CARGO+", EB."+
				EnvBultos.V_COD_AGE_ORI+", EB."+
				EnvBultos.V_ALBARAN+", EB."+
				EnvBultos.V_BUL+", EB."+
				EnvBultos.V_COD_BARRAS_CLI+", EB."+
				EnvBultos.B_PERMITE_INCI_REP+", EB."+
				EnvBultos.U_GUID+", "
				+ "ifNull(SEI.V_BULTOS,'') as V_BULTOS from "+tableBultos +" EB inner join "
				+tableEnvios+" E on E."+EnvBultos.V_COD_AGE_CARGO+" = EB." + EnvBultos.V_COD_AGE_CARGO + " and "
				+ "E."+EnvBultos.V_COD_AGE_ORI+" = EB." + EnvBultos.V_COD_AGE_ORI + " and E."+EnvBultos.V_ALBARAN+" = EB." + EnvBultos.V_ALBARAN
				+ " and E."+Envios.U_GUID+" like "+DatabaseUtils.sqlEscapeString(String.valueOf(guidEnvio))+" "
				+" left join SINC_ENVIOS_INCIDENCIA SEI on SEI.U_GUID_ENV like "+DatabaseUtils.sqlEscapeString(String.valueOf(guidEnvio))
				+" where "+ EnvBultos.getWhereBultosEnvio(estado, mostraUsuarios) + " " + whereIncidencia;
		
		try {
			c = PDACliente.getInstanceDBAdapter(context).query(strQuery);
			// The flag is reset for each row, so each package's flag is computed from its own
			// row only.
			if(c != null && c.getCount() > 0){
				c.moveToFirst();
				while (!c.isAfterLast()) {
					boolean permiteInci = false;
					// When the incidence list is non-empty, the flag is true only if V_BUL equals
					// one of its ";"-separated entries exactly, e.g. "1;3" with bulto "3" gives
					// true and with "2" gives false, whatever B_PERMITE_INCI_REP says. ifNull in
					// the query guarantees a non-null string here.
					if(!c.getString(c.getColumnIndex("V_BULTOS")).equals("")){
						String[] bultos = c.getString(c.getColumnIndex("V_BULTOS")).split(";");
						for (int i = 0; i < bultos.length; i++) {
							if(bultos[i].equals(c.getString(c.getColumnIndex(EnvBultos.V_BUL)))){
								permiteInci = true;
								break;
							}
						}
					}else{
						permiteInci = Funciones.stringToBoolean(c.getString(c.getColumnIndex(EnvBultos.B_PERMITE_INCI_REP)));
					}
					EnvBultos bulto = new EnvBultos();
					bulto.setvCodAgeCargo(c.getString(c.getColumnIndex(EnvBultos.V_COD_AGE_CARGO)));
					bulto.setvCodAgeOri(c.getString(c.getColumnIndex(EnvBultos.V_COD_AGE_ORI)));
					bulto.setvAlbaran(c.getString(c.getColumnIndex(EnvBultos.V_ALBARAN)));
					bulto.setvBul(c.getString(c.getColumnIndex(EnvBultos.V_BUL)));
					bulto.setvCodBarrasCli(c.getString(c.getColumnIndex(EnvBultos.V_COD_BARRAS_CLI)));
					bulto.setbPermiteInciRep(permiteInci);
					bulto.setuGuid(c.getString(c.getColumnIndex(EnvBultos.U_GUID)));


					// Linear search for an entry with the same four-part key, needed because the
					// left join can repeat a bulto once per incidence row.
					int indexBultos = -1;
					for (int i = 0; i < listBultos.size(); i++) {
						if( listBultos.get(i).getvCodAgeCargo().equals(bulto.getvCodAgeCargo()) &&
							listBultos.get(i).getvCodAgeOri().equals(bulto.getvCodAgeOri()) && 
							listBultos.get(i).getvAlbaran().equals(bulto.getvAlbaran()) && 
							listBultos.get(i).getvBul().equals(bulto.getvBul())){
							indexBultos = i;
							break;
						}
					}
					
					// Duplicates merge by OR: once any row yields true the kept entry stays true
					// (false then true, or true then false, both end true). The kept entry
					// otherwise keeps the guid and barcode of the first row seen.
					if(indexBultos != -1){
						if(permiteInci){
							listBultos.get(indexBultos).setbPermiteInciRep(permiteInci);
						}
					}else{
						listBultos.add(bulto);
					}
					c.moveToNext();
				}
			}
			if (c != null) c.close();
		} catch (Exception e) {
			DinaLog.logError("No se ha podido obtener los bultos del envío " + guidEnvio, e);
		} finally {
			// Runs on success and on failure; an error while closing is logged and not rethrown,
			// so the list built so far is still returned.
			try {
				PDACliente.getInstanceDBAdapter(context).close();
			} catch (Exception e) {
				DinaLog.logError("", e);
			}
		}
		return listBultos;

	}

	/**
	 * Maps a state key to a scalar subquery that reads V_VALOR from VAR_GEN by V_NOM, for use
	 * inside "in(...)". mostrarUsuario only changes the REPARTO lookup. An unknown key gives "",
	 * and a null key throws NullPointerException from the String switch.
	 */
	public static String getSelectTipoEstadoBultosEnvio(String estado, boolean mostrarUsuario) {

		switch (estado) {
			case ESTADO_BULTOS_REPARTO:
				if (mostrarUsuario) {
					return " (Select V_VALOR from VAR_GEN where V_NOM = 'EstRecDel')";
				} else {
					return " (Select V_VALOR from VAR_GEN where V_NOM = 'EstAsigRep')";
				}
			case ESTADO_BULTOS_INCIDENCIA:
				return " (Select V_VALOR from VAR_GEN where V_NOM = 'EstCrearInci')";
			case ESTADO_BULTOS_REALIZADOS:
				return " (Select V_VALOR from VAR_GEN where V_NOM = 'EstEntregado') ";
			case ESTADO_BULTOS_REALIZADOS_REP:
				return " (Select V_VALOR from VAR_GEN where V_NOM = 'EstEntrRep') ";
			case ESTADO_BULTOS_REALIZADOS_PARCIAL:
				return " (Select V_VALOR from VAR_GEN where V_NOM = 'EstEntrRepPar') ";
			case ESTADO_BULTOS_PUNTO_CONV:
				return " (Select V_VALOR from VAR_GEN where V_NOM = 'EstDepoPtoConv') ";
		}

		return "";
	}

	/**
	 * Only the REPARTO, INCIDENCIA and REALIZADOS keys produce a filter; any other key leaves "",
	 * and null throws from the switch.
	 */
	public static String getWhereBultosEnvio(String estadoBulto, boolean mostrarUsuario){
		String where = "";
		switch (estadoBulto){
			case ESTADO_BULTOS_REPARTO:
				where = whereEstReparto(mostrarUsuario);
				break;
			case ESTADO_BULTOS_INCIDENCIA:
				where = whereEstIncidencias(mostrarUsuario);
				break;
			case ESTADO_BULTOS_REALIZADOS:
				where = whereEstRealizados(mostrarUsuario);
				break;
		}
		return where;
	}

	/**
	 * A row counts as in delivery when no record in SEE, SEEP or SEP mentions its bulto via instr,
	 * and one of two cases holds. First case: its state is a REPARTO code and its latest incidence
	 * is not newer than its latest SINC_ENVIOS_REPARTO record. Second case: its state is any other
	 * code and its latest reparto record is newer than its latest incidence, or it has no
	 * incidence. E.g. a REPARTO-coded row with incidence D_FEC 20 and reparto D_FEC 10 is
	 * excluded. The SEEP check tests F_PESO, and SEEP has no "_USU" variant.
	 */
	public static String whereEstReparto(boolean mostrarUsuario) {
		String where;
		String tableEntregaEnvios = "SINC_ENTREGA_ENVIOS",
				tableEntregaPin = "SINC_ENTREGA_PIN";
		if(mostrarUsuario) {
			tableEntregaEnvios += "_USU";
			tableEntregaPin += "_USU";
		}
		where = "(not exists ( select SEE." + SincEntregaEnvios.U_GUID
				+ " from "+tableEntregaEnvios+" SEE "
				+"where SEE." + SincEntregaEnvios.U_GUID + " = E." + Envios.U_GUID
				+" and instr(SEE.V_BULTOS, EB."+EnvBultos.V_BUL+") > 0 )" +
				" and not exists ( select SEEP." + SincEntregaEnviosParcial.U_GUID
				+ " from SINC_ENTREGA_ENVIOS_PARCIAL SEEP "
				+"where SEEP." + SincEntregaEnviosParcial.U_GUID + " = E." + Envios.U_GUID
				+" and instr(SEEP.F_PESO, EB."+EnvBultos.V_BUL+") > 0 )"
				+" and not exists ( select SEP." + SincEntregaPin.U_GUID
				+ " from "+tableEntregaPin+" SEP "
				+"where SEP." + SincEntregaPin.U_GUID + " = E." + Envios.U_GUID
				+" and instr(SEP.V_BULTOS, EB."+EnvBultos.V_BUL+") > 0 )"
				+" and ( ( EB." + EnvBultos.V_COD_TIPO_EST + " in("+getSelectTipoEstadoBultosEnvio(ESTADO_BULTOS_REPARTO,mostrarUsuario) + ") and not exists ( select"
				+" SEI.U_GUID_ENV from ( select SEI2.D_FEC, SEI2.U_GUID_ENV"
				+" from SINC_ENVIOS_INCIDENCIA SEI2 where SEI2.U_GUID_ENV = E." + Envios.U_GUID
				+" and instr(SEI2.V_BULTOS, EB." + EnvBultos.V_BUL + ") > 0 order by D_FEC desc limit 1 ) as SEI"
				+" left join (select SER2.D_FEC, SER2.U_GUID_ENV"
				+" from SINC_ENVIOS_REPARTO SER2 where SER2.U_GUID_ENV = E." + Envios.U_GUID
				+" and instr(SER2.V_BULTOS, EB." + EnvBultos.V_BUL + ") > 0 order by D_FEC desc limit 1 ) as SER"
				+" on SEI.U_GUID_ENV = SER.U_GUID_ENV"
				+" where SEI.D_FEC > SER.D_FEC"
				+" or ifNull(SER.D_FEC, 0) = 0) )"
				+" or (EB." + EnvBultos.V_COD_TIPO_EST + " not in(" + getSelectTipoEstadoBultosEnvio(ESTADO_BULTOS_REPARTO,mostrarUsuario) + ")"
				+" and exists (select SER.U_GUID_ENV"
				+" from ( select SER2.D_FEC, SER2.U_GUID_ENV"
				+" from SINC_ENVIOS_REPARTO SER2 where SER2.U_GUID_ENV = E." + Envios.U_GUID
				+" and instr(SER2.V_BULTOS, EB." + EnvBultos.V_BUL + ") > 0 order by D_FEC desc limit 1 ) as SER"
				+" left join (select SEI2.D_FEC, SEI2.U_GUID_ENV"
				+" from SINC_ENVIOS_INCIDENCIA SEI2 where SEI2.U_GUID_ENV = E." + Envios.U_GUID
				+" and instr(SEI2.V_BULTOS, EB." + EnvBultos.V_BUL + ") > 0 order by D_FEC desc limit 1 ) as SEI"
				+" on SER.U_GUID_ENV = SEI.U_GUID_ENV"
				+" where SER.D_FEC > SEI.D_FEC"
				+" or ifNull(SEI.D_FEC, 0) = 0)"
				+" ) ) ) " ;
		// ifNull(..., 0) = 0 covers the left join finding no matching record, so a missing record
		// counts as older than any present one.
		return where;
	}

	/**
	 * Mirror of whereEstReparto with the roles swapped. A row qualifies when its state is an
	 * INCIDENCIA code and its latest reparto record is not newer than its latest incidence, or
	 * when another state has an incidence newer than every reparto record or no reparto at all.
	 * The SEEP test here has no bulto filter, so any partial-delivery row for the ENVIOS row
	 * excludes all its bultos.
	 */
	public static String whereEstIncidencias(boolean mostrarUsuario){
		String where;
		String tableEntregaEnvios = "SINC_ENTREGA_ENVIOS",
				tableEntregaPin = "SINC_ENTREGA_PIN";
		if(mostrarUsuario) {
			tableEntregaEnvios += "_USU";
			tableEntregaPin += "_USU";
		}
		where = "(not exists ( select SEE." + SincEntregaEnvios.U_GUID
				+ " from "+tableEntregaEnvios+" SEE "
				+"where SEE." + SincEntregaEnvios.U_GUID + " = E." + Envios.U_GUID
				+" and instr(SEE.V_BULTOS, EB."+EnvBultos.V_BUL+") > 0 )" +
				" and not exists ( select SEEP." + SincEntregaEnviosParcial.U_GUID
				+ " from SINC_ENTREGA_ENVIOS_PARCIAL SEEP "
				+"where SEEP." + SincEntregaEnviosParcial.U_GUID + " = E." + Envios.U_GUID + ")"
				+" and not exists ( select SEP." + SincEntregaPin.U_GUID
				+ " from "+tableEntregaPin+" SEP "
				+"where SEP." + SincEntregaPin.U_GUID + " = E." + Envios.U_GUID
				+" and instr(SEP.V_BULTOS, EB."+EnvBultos.V_BUL+") > 0 )"
				+" and ( ( EB." + EnvBultos.V_COD_TIPO_EST + " in(" + getSelectTipoEstadoBultosEnvio(ESTADO_BULTOS_INCIDENCIA,mostrarUsuario) + ")"
				+" and not exists ( select SER.U_GUID_ENV"
				+" from ( select SER2.D_FEC, SER2.U_GUID_ENV"
				+" from SINC_ENVIOS_REPARTO SER2 where SER2.U_GUID_ENV = E." + Envios.U_GUID
				+" and instr(SER2.V_BULTOS, EB." + EnvBultos.V_BUL + ") > 0 order by D_FEC desc limit 1 ) as SER"
				+" left join (select SEI2.D_FEC, SEI2.U_GUID_ENV"
				+" from SINC_ENVIOS_INCIDENCIA SEI2 where SEI2.U_GUID_ENV = E." + Envios.U_GUID
				+" and instr(SEI2.V_BULTOS, EB." + EnvBultos.V_BUL + ") > 0 order by D_FEC desc limit 1 ) as SEI"
				+" on SER.U_GUID_ENV = SEI.U_GUID_ENV"
				+" where SER.D_FEC > SEI.D_FEC"
				+" or ifNull(SEI.D_FEC, 0) = 0) )"
				+" or ( EB." + EnvBultos.V_COD_TIPO_EST + " not in(" + getSelectTipoEstadoBultosEnvio(ESTADO_BULTOS_INCIDENCIA,mostrarUsuario) + ")"
				+" and exists ( select SEI.U_GUID_ENV"
				+" from ( select SEI2.D_FEC, SEI2.U_GUID_ENV"
				+" from SINC_ENVIOS_INCIDENCIA SEI2 where SEI2.U_GUID_ENV = E." + Envios.U_GUID
				+" and instr(SEI2.V_BULTOS, EB." + EnvBultos.V_BUL + ") > 0 order by D_FEC desc limit 1 ) as SEI"
				+" left join (select SER2.D_FEC, SER2.U_GUID_ENV"
				+" from SINC_ENVIOS_REPARTO SER2 where SER2.U_GUID_ENV = E." + Envios.U_GUID
				+" and instr(SER2.V_BULTOS, EB." + EnvBultos.V_BUL + ") > 0 order by D_FEC desc limit 1 ) as SER"
				+" on SEI.U_GUID_ENV = SER.U_GUID_ENV"
				+" where SEI.D_FEC > SER.D_FEC"
				+" or ifNull(SER.D_FEC, 0) = 0)"
				+" ) ) ) " ;
		return where;
	}

	/**
	 * A row counts as done when any one test matches. The tests are: its state is a
	 * delivered-by-rep or convenience-point code, SEE or SEP mentions its bulto via instr, or any
	 * SEEP row exists for the ENVIOS row. One more state code is added depending on
	 * mostrarUsuario.
	 */
	public static String whereEstRealizados(boolean mostrarUsuario){
		String where;
		String tableEntregaEnvios = "SINC_ENTREGA_ENVIOS",
				tableEntregaPin = "SINC_ENTREGA_PIN";
		if(mostrarUsuario) {
			tableEntregaEnvios += "_USU";
			tableEntregaPin += "_USU";
		}
		where = "(EB." + EnvBultos.V_COD_TIPO_EST + " in( " + getSelectTipoEstadoBultosEnvio(ESTADO_BULTOS_REALIZADOS_REP,mostrarUsuario) + ")" +
				" or EB." + EnvBultos.V_COD_TIPO_EST + " in( " + getSelectTipoEstadoBultosEnvio(ESTADO_BULTOS_PUNTO_CONV,mostrarUsuario) + ")" +
				" or exists ( select SEE." + SincEntregaEnvios.U_GUID
				+ " from "+tableEntregaEnvios+" SEE "
				+"where SEE." + SincEntregaEnvios.U_GUID + " = E." + Envios.U_GUID
				+" and instr(SEE.V_BULTOS, EB."+EnvBultos.V_BUL+") > 0 )" +
				" or exists( select SEEP." + SincEntregaEnviosParcial.U_GUID
				+ " from SINC_ENTREGA_ENVIOS_PARCIAL SEEP "
				+"where SEEP." + SincEntregaEnviosParcial.U_GUID + " = E." + Envios.U_GUID + ")"
				+" or exists( select SEP." + SincEntregaPin.U_GUID
				+ " from "+tableEntregaPin+" SEP "
				+"where SEP." + SincEntregaPin.U_GUID + " = E." + Envios.U_GUID
				+" and instr(SEP.V_BULTOS, EB."+EnvBultos.V_BUL+") > 0 )";
		if (mostrarUsuario)	where += " or EB." + EnvBultos.V_COD_TIPO_EST + " in( " + getSelectTipoEstadoBultosEnvio(ESTADO_BULTOS_REALIZADOS,mostrarUsuario) + ") ";
		else 				where += " or EB." + EnvBultos.V_COD_TIPO_EST + " in( " + getSelectTipoEstadoBultosEnvio(ESTADO_BULTOS_REALIZADOS_PARCIAL,mostrarUsuario) + ") ";
		where += ")";
		return where;
	}

	/**
	 * Returns V_COD_TIPO_EST of the first row whose U_GUID contains codBarrasCli as a substring
	 * (e.g. "AB1" matches "x-AB1-y"). The V_COD_BARRAS_CLI column is not used. The result is ""
	 * when nothing matches or the query throws. The "_USU" table is used when Configuracion
	 * reports a user login.
	 */
	public static String getEstadoEnvBulto(Context context, String codBarrasCli){
		String estado = "";
		String tabla = new Configuracion(context).isLoginUsuario()? EnvBultos.TABLE+"_USU": EnvBultos.TABLE;
		Cursor cur = null;
		try {

			// Opens the adapter before querying; the finally block closes both the cursor and the
			// adapter, logging rather than rethrowing any close error.
			PDACliente.getInstanceDBAdapter(context).open(false);
			cur = PDACliente.getInstanceDBAdapter(context).query(
					"Select "+EnvBultos.V_COD_TIPO_EST+" from "+tabla+" where "+EnvBultos.U_GUID+" like "+DatabaseUtils.sqlEscapeString("%"+codBarrasCli+"%"));
			if(cur != null && cur.getCount()>0){
				cur.moveToFirst();
				estado = cur.getString(cur.getColumnIndex(EnvBultos.V_COD_TIPO_EST));
			}
		} catch (Exception e) {
			DinaLog.logError("No se ha podido obtener el estado del bulto "+codBarrasCli, e);
		}finally {
			try {
				if(cur != null)cur.close();
				PDACliente.getInstanceDBAdapter(context).close();
			} catch (Exception e) {
				DinaLog.logError("", e);
			}
		}

		return estado;
	}
}

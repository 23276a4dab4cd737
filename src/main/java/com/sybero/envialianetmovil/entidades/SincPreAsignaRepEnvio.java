/*
 * Holds one pre-assignment record for a shipment: agency code, delivery note, package, route code
 * and creation timestamp, all as strings, plus the inherited guid. The Entidad hooks expose these
 * values. getAbstractValues and getAbstractFields use the same six columns in the same order,
 * getAbstractWhere finds rows by guid, and getAbstractTable names the table.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

public class SincPreAsignaRepEnvio extends Entidad {

	public static final String TABLE = "SINC_PRE_ASIGNA_REP_ENVIO";

	public static final String V_COD_AGE_CARGO = "V_COD_AGE_CARGO";

	public static final String V_ALBARAN = "V_ALBARAN";
	
	public static final String V_BUL = "V_BUL";
	
	public static final String V_COD_RUTA_DIS = "V_COD_RUTA_DIS";
	
	public static final String D_FEC_HORA_ALTA = "D_FEC_HORA_ALTA";
	
	private String vCodAgeCargo;
	private String vAlbaran;
	private String vBul;
	private String vCodRutaDis;
	private String dFecHoraAlta;

	public String getvCodAgeCargo() {
		return vCodAgeCargo;
	}

	public void setvCodAgeCargo(String vCodAgeCargo) {
		this.vCodAgeCargo = vCodAgeCargo;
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

	public String getvCodRutaDis() {
		return vCodRutaDis;
	}

	public void setvCodRutaDis(String vCodRutaDis) {
		this.vCodRutaDis = vCodRutaDis;
	}

	public String getdFecHoraAlta() {
		return dFecHoraAlta;
	}

	public void setdFecHoraAlta(String dFecHoraAlta) {
		this.dFecHoraAlta = dFecHoraAlta;
	}

	/**
	 * The guid is written alongside the data columns, so a stored row carries the key that
	 * getAbstractWhere later searches on. Any field left unset is put as null.
	 */
	@Override
	protected ContentValues getAbstractValues() {
		ContentValues values = new ContentValues();
		values.put(V_COD_AGE_CARGO, getvCodAgeCargo());
		values.put(V_ALBARAN, getvAlbaran());
		values.put(V_BUL, getvBul());
		values.put(V_COD_RUTA_DIS, getvCodRutaDis());
		values.put(D_FEC_HORA_ALTA, getdFecHoraAlta());
		values.put(U_GUID, getuGuid());
		return values;
	}

	@Override
	protected String[] getAbstractFields() {
		String[] fields = {V_COD_AGE_CARGO, V_ALBARAN, V_BUL, V_COD_RUTA_DIS, D_FEC_HORA_ALTA, U_GUID};
		return fields;
	}

	@Override
	protected String getAbstractWhere() {
		// The guid is wrapped in % wildcards, so this matches every row whose guid contains it.
		// For guid "ab12" the clause ends in " like '%ab12%'", which also selects a stored guid
		// "xab12y".
		return U_GUID + " like '%" + getuGuid() + "%'";
	}
	
	@Override
	protected String getAbstractTable() {
		return TABLE;
	}
}

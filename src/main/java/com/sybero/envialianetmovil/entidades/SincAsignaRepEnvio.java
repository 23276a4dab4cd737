/*
 * Maps SINC_ASIGNA_REP_ENVIO rows, which hold V_ENVIO and V_COD_REP codes, an assignment timestamp
 * and a process number, to an entity. Its overrides give the inherited table handling the table
 * name, five columns with their values, and a filter on the GUID.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

public class SincAsignaRepEnvio extends Entidad {

	public static final String TABLE = "SINC_ASIGNA_REP_ENVIO";

	// Datos generales
	public static final String V_ENVIO = "V_ENVIO";
	public static final String V_COD_REP = "V_COD_REP";
	public static final String D_FEC_HORA_ASIG_REP = "D_FEC_HORA_ASIG_REP";
	public static final String I_PROCESO = "I_PROCESO";

	// Campos
	private String vEnvio;
	private String vCodRep;
	/**
	 * The timestamp is kept as a String and written unchanged, so its format is whatever the
	 * caller sets.
	 */
	private String dFecHoraAsigRep;
	private int iProceso;

	// Getters & Setters
	public String getvEnvio() {
		return vEnvio;
	}

	public void setvEnvio(String vEnvio) {
		this.vEnvio = vEnvio;
	}

	public String getvCodRep() {
		return vCodRep;
	}

	public void setvCodRep(String vCodRep) {
		this.vCodRep = vCodRep;
	}

	public String getdFecHoraAsigRep() {
		return dFecHoraAsigRep;
	}

	public void setdFecHoraAsigRep(String dFecHoraAsigRep) {
		this.dFecHoraAsigRep = dFecHoraAsigRep;
	}

	public int getiProceso() {
		return iProceso;
	}

	public void setiProceso(int iProceso) {
		this.iProceso = iProceso;
	}

	
	// GESTION DE TABLAS DESDE LA APP
	@Override
	protected ContentValues getAbstractValues() {
		ContentValues values = new ContentValues();
		values.put(V_ENVIO, getvEnvio());
		values.put(V_COD_REP, getvCodRep());
		values.put(D_FEC_HORA_ASIG_REP, getdFecHoraAsigRep());
		values.put(I_PROCESO, getiProceso());
		values.put(U_GUID, getuGuid());
		return values;
	}

	@Override
	protected String[] getAbstractFields() {
		return new String[] { V_ENVIO, V_COD_REP, D_FEC_HORA_ASIG_REP, I_PROCESO, U_GUID};
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	@Override
	protected String getAbstractWhere() {
		// Substring match: % on both sides selects rows whose GUID contains this object's GUID.
		return U_GUID + " like '%" + getuGuid() + "%'";
	}

}// Fin clase SincAsignaRepEnvio

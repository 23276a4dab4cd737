/*
 * Maps one record, holding vEnvio, vCodPunLec and dFechaHora, to the SINC_GRABA_TRAZA_ENVIO table.
 * The Entidad overrides return the table name, these three columns plus the inherited U_GUID,
 * their values, and a U_GUID filter.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

public class SincGrabaTrazaEnvio extends Entidad {
	
	public static final String TABLE = "SINC_GRABA_TRAZA_ENVIO" ;
	public static final String V_ENVIO = "V_ENVIO";
	public static final String V_COD_PUN_LEC = "V_COD_PUN_LEC";
	public static final String D_FECHA_HORA = "D_FECHA_HORA";
	
	/**
	 * All three fields start as null and are put into ContentValues as they are.
	 */
	private String vEnvio;
	private String vCodPunLec;
	/**
	 * The date and time are kept as text and are never parsed here.
	 */
	private String dFechaHora;
	
	

	/**
	 * @return vEnvio
	 */
	public String getvEnvio() {
		return vEnvio;
	}

	/**
	 * @param vEnvio the vEnvio to set
	 */
	public void setvEnvio(String vEnvio) {
		this.vEnvio = vEnvio;
	}

	/**
	 * @return vCodPunLec
	 */
	public String getvCodPunLec() {
		return vCodPunLec;
	}

	/**
	 * @param vCodPunLec the vCodPunLec to set
	 */
	public void setvCodPunLec(String vCodPunLec) {
		this.vCodPunLec = vCodPunLec;
	}

	/**
	 * @return dFechaHora
	 */
	public String getdFechaHora() {
		return dFechaHora;
	}

	/**
	 * @param dFechaHora the dFechaHora to set
	 */
	public void setdFechaHora(String dFechaHora) {
		this.dFechaHora = dFechaHora;
	}

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues valores = new ContentValues();
		
		valores.put(V_ENVIO, getvEnvio( ));
		valores.put(V_COD_PUN_LEC, getvCodPunLec( ));
		valores.put(D_FECHA_HORA, getdFechaHora( ));
		valores.put(U_GUID, getuGuid( ));
		
		return valores;
	}

	@Override
	protected String[] getAbstractFields() {
		// Holds the same four columns, in the same order, as getAbstractValues.
		return new String[]{V_ENVIO,V_COD_PUN_LEC,D_FECHA_HORA,U_GUID};
	}

	@Override
	protected String getAbstractWhere() {
		// This is a substring match on U_GUID, so a guid abc also matches xabcy.
		return U_GUID+" like '%"+getuGuid()+ "%'";
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	
}

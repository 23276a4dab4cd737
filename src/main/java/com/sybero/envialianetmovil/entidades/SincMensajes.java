/*
 * Maps a message row, holding text and a date, to SINC_MENSAJES. Unlike the other entities, its
 * values and columns leave out U_GUID, and its filter compares D_FEC with the inherited uGuid
 * value.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

public class SincMensajes extends Entidad {
	
	public static final String TABLE = "SINC_MENSAJES" ;
	public static final String V_MENSAJE = "V_MENSAJE";
	public static final String D_FEC = "D_FEC";
	
	private String vMensaje;
	private String dFec;
	
	
	
	/**
	 * @return vMensaje
	 */
	public String getvMensaje() {
		return vMensaje;
	}

	/**
	 * @param vMensaje the vMensaje to set
	 */
	public void setvMensaje(String vMensaje) {
		this.vMensaje = vMensaje;
	}

	/**
	 * @return dFec
	 */
	public String getdFec() {
		return dFec;
	}

	/**
	 * @param dFec the dFec to set
	 */
	public void setdFec(String dFec) {
		this.dFec = dFec;
	}

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues valores = new ContentValues();
		
		valores.put(V_MENSAJE, getvMensaje( ));
		valores.put(D_FEC, getdFec( ));
		
		return valores;
	}

	@Override
	protected String[] getAbstractFields() {
		// Only two columns; U_GUID is not among them.
		return new String[]{V_MENSAJE,D_FEC};
	}

	@Override
	protected String getAbstractWhere() {
		// With no % wildcards, the pattern must match the whole D_FEC value, apart from any _ or %
		// that uGuid itself contains.
		return D_FEC+" like '"+ getuGuid() + "'";
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	
}

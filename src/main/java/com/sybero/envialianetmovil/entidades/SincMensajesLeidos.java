/*
 * Maps a read-message mark, holding only the date text dFec and the inherited U_GUID, to the
 * SINC_MENSAJES_LEIDOS table through the Entidad overrides.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

public class SincMensajesLeidos extends Entidad {
	
	public static final String TABLE = "SINC_MENSAJES_LEIDOS" ;
	public static final String D_FEC = "D_FEC";
	
	private String dFec;
	
	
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
		
		valores.put(D_FEC, getdFec( ));
		valores.put(U_GUID, getuGuid( ));
		
		return valores;
	}

	@Override
	protected String[] getAbstractFields() {
		// Holds the same two columns, in the same order, as getAbstractValues.
		return new String[]{D_FEC,U_GUID};
	}

	@Override
	protected String getAbstractWhere() {
		// Filters by U_GUID containing the value, not by D_FEC as SincMensajes does.
		return U_GUID+" like '%"+getuGuid()+ "%'";
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}
	
	
}

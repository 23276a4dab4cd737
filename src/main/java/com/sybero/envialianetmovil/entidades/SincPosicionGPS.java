/*
 * Holds one GPS reading, with latitude, longitude and date kept as strings, and supplies it
 * through the abstract hooks declared by Entidad. getAbstractValues maps each column constant to
 * its field, getAbstractFields lists the same three column names in the same order,
 * getAbstractWhere selects a row by guid, and getAbstractTable names the table.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

public class SincPosicionGPS extends Entidad {

	public static final String TABLE = "SINC_POSICION_GPS";
	public static final String V_LATITUD = "V_LATITUD";
	public static final String V_LONGITUD = "V_LONGITUD";
	public static final String D_FEC = "D_FEC";
	
	private String vLatitud;
	private String vLongitud;
	private String dFec;
	
	public String getvLatitud() {
		return vLatitud;
	}
	
	public void setvLatitud(String vLatitud) {
		this.vLatitud = vLatitud;
	}
	
	public String getvLongitud() {
		return vLongitud;
	}
	
	public void setvLongitud(String vLongitud) {
		this.vLongitud = vLongitud;
	}
	
	public String getdFec() {
		return dFec;
	}
	
	public void setdFec(String dFec) {
		this.dFec = dFec;
	}
	
	@Override
	protected ContentValues getAbstractValues() {
		ContentValues c = new ContentValues();
		c.put(D_FEC, getdFec());
		c.put(V_LATITUD, getvLatitud());
		c.put(V_LONGITUD, getvLongitud());
		return c;
	}

	@Override
	protected String[] getAbstractFields() {
		String[] fields = {D_FEC, V_LATITUD, V_LONGITUD};
		return fields;
	}
	
	@Override
	protected String getAbstractWhere() {
		// The pattern has no % wildcards, so the whole guid has to match: guid "abc" gives a
		// clause ending in " like 'abc'".
		return U_GUID + " like '" + getuGuid() + "'";
	}
	
	@Override
	protected String getAbstractTable() {
		return TABLE;
	}
	
	
}

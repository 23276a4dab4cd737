/*
 * Maps a coordinate update for one service, kept in REP_PLAN_RUTA_ACTU_COOR with the service GUID,
 * service type, latitude and longitude, onto the Entidad persistence hooks.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

public class RepPlanRutaSin extends Entidad {
	
	public final static String TABLE = "REP_PLAN_RUTA_ACTU_COOR";
	public final static String V_LATITUD = "V_LATITUD";
	public final static String V_LONGITUD = "V_LONGITUD";
	public final static String V_TIPO_SERV = "V_TIPO_SERV";
	public final static String U_GUID_SERV = "U_GUID_SERV";
	
	private String vLatitud;
    private String vLongitud;
    private String vTipoServ; /** Envio = E, Recogida = R */
    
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
	public String getvTipoServ() {
		return vTipoServ;
	}
	public void setvTipoServ(String vTipoServ) {
		this.vTipoServ = vTipoServ;
	}
	/**
	 * As in RepPlanRuta, the inherited GUID is written as U_GUID_SERV, so the instance GUID is the
	 * service GUID.
	 */
	@Override
	protected ContentValues getAbstractValues() {
		ContentValues values = new ContentValues();
    	values.put(V_TIPO_SERV, getvTipoServ());
    	values.put(V_LATITUD, getvLatitud());
    	values.put(V_LONGITUD, getvLongitud());
    	values.put(U_GUID_SERV, getuGuid());
    	
		return values;
	}
	@Override
	protected String getAbstractTable() {
		return TABLE;
	}
	@Override
	protected String[] getAbstractFields() {
		// The field order differs from getAbstractValues, whose entries are keyed by column name.
		String[] res = {U_GUID_SERV, V_TIPO_SERV, V_LATITUD, V_LONGITUD};
		return res;
	}
	@Override
	protected String getAbstractWhere() {
		// Row selection compares U_GUID_ENV with like against the instance GUID.
		return "U_GUID_ENV like '" + getuGuid() + "'";
	}
	
}

/*
 * Reads stored GPS positions and serialises each one as a SINC_POSICION_GPS element with latitude,
 * longitude and D_FEC. This class overrides getSincro and getFormatXml directly, and its
 * abstractGetSincro and abstractGetXml return null. getSincro and abstractGetNodos each copy every
 * row into the fields and then call getFormatXml. The overridden dFec accessors keep the date in
 * this class's own field.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincPosicionGPS;

import java.util.ArrayList;
import java.util.List;

public class SincroPosicionesGPS extends TipoSincro {
	
	public static final String NODE = "SINC_POSICION_GPS";
	private SincPosicionGPS entidad;

	/**
	 * Truncation happens in the getter and overwrites the field. A value longer than 15 characters
	 * is cut to its first 14, so a 16-character latitude comes back with 14 characters. A value of
	 * exactly 15 characters is kept whole.
	 */
	public String getvLatitud() {
		if(vLatitud!=null&&vLatitud.length()>15) vLatitud = vLatitud.substring(0, 14);
		return vLatitud;
	}
	public void setvLatitud(String vLatitud) {		
		this.vLatitud = vLatitud;
	}
	
	public String getvLongitud() {
		if(vLongitud!=null&&vLongitud.length()>15) vLongitud = vLongitud.substring(0, 14);
		return vLongitud;
	}
	public void setvLongitud(String vLongitud) {
		this.vLongitud = vLongitud;
	}
	
	/**
	 * Overrides the inherited accessor so that D_FEC is stored in the dFec field declared in this
	 * class.
	 */
	@Override
	public String getdFec() {
		return dFec;
	}
	@Override
	public void setdFec(String dFec) {
		this.dFec = dFec;
	}
	
	private String vLatitud;
	private String vLongitud;
	private String dFec;

	public SincroPosicionesGPS(DBAdapter dbAdapter){
		this.dbAdapter = dbAdapter;
		entidad = new SincPosicionGPS();
	}
	
	@Override
	public String getSincro(){
		String sSincro = "";
		
		dbAdapter.openForThread(false);
		Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), "", null, null, null, null, null);
		
		// A null cursor or no rows leaves the result as an empty string.
		if ( (cursor != null) && (cursor.getCount()>0) ) {
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				setvLatitud(cursor.getString(cursor.getColumnIndex("V_LATITUD")));
				setvLongitud(cursor.getString(cursor.getColumnIndex("V_LONGITUD")));
				setdFec(cursor.getString(cursor.getColumnIndex("D_FEC")));

				sSincro += getFormatXml();
				cursor.moveToNext();
			}
		}
		cursor.close();
		dbAdapter.close();		
		
		return sSincro;		
	}
		
	@Override
	protected List<String> abstractGetNodos(){
		List<String> listNodos = new ArrayList<String>();
				
		dbAdapter.openForThread(false);
		Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), "", null, null, null, null, null);
		
		if ( (cursor != null) && (cursor.getCount()>0) ) {
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				setvLatitud(cursor.getString(cursor.getColumnIndex("V_LATITUD")));
				setvLongitud(cursor.getString(cursor.getColumnIndex("V_LONGITUD")));
				setdFec(cursor.getString(cursor.getColumnIndex("D_FEC")));

				listNodos.add(getFormatXml());
				cursor.moveToNext();
			}
		}
		cursor.close();
		dbAdapter.close();

		return listNodos;
	}

	/**
	 * Values are written without reemplazarCaracteresXml. Latitude and longitude pass through
	 * their truncating getters, so the output never exceeds the limits applied there.
	 */
	@Override
	public String getFormatXml(){ 		
		return
				"<" + NODE + " " +
				"V_LATITUD='" + getvLatitud() + "' " + 
				"V_LONGITUD='" + getvLongitud() + "' " +
				"D_FEC='" + getdFec() + "' " + 
				"/>";
	}


	@Override
	protected String abstractGetSincro() {
		return null;
	}
	@Override
	protected String abstractGetXml() {
		return null;
	}
}

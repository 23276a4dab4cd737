/*
 * Reads every row of the table described by a SincEnviosReparto entity and turns each one into a
 * self-closing SINC_ENVIOS_REPARTO XML element. Both query methods copy a row's D_FEC, U_GUID,
 * U_GUID_ENV and V_BULTOS into this instance's fields and then call the inherited getFormatXml
 * while those fields hold that row; abstractGetXml reads the same fields through the getters.
 * abstractGetSincro joins all elements into one string, while abstractGetNodos keeps one list
 * entry per row. Each method opens the adapter for the thread before querying and closes both
 * cursor and adapter afterwards.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincEnviosReparto;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase que representa el codigo XML de la sincronización de ENVIOS REPARTOS
 */
public class SincroEnviosReparto extends TipoSincro {

	public static final String NODE = "SINC_ENVIOS_REPARTO";

	private SincEnviosReparto entidad;

	/**
	 * Per-row state overwritten on every cursor step, so after a loop these fields hold only the
	 * last row read.
	 */
	private String uGuidEnv;
	private String vBultos;
	
	public SincroEnviosReparto(DBAdapter dbAdapter) {
		this.dbAdapter = dbAdapter;
		entidad = new SincEnviosReparto();
	}

	public String getuGuidEnv() {
		return uGuidEnv;
	}

	public void setuGuidEnv(String uGuidEnv) {
		this.uGuidEnv = uGuidEnv;
	}

	public String getvBultos() {
		return vBultos;
	}

	public void setvBultos(String vBultos) {
		this.vBultos = vBultos;
	}

	@Override
	protected String abstractGetSincro() {
		String formatXml = "";

		dbAdapter.openForThread(false);

		Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), 
			null, null, null, null, null, null);

		// With no rows the loop is skipped and an empty string is returned, still passing through
		// the close calls below.
		if ((c != null) && (c.getCount() > 0)){
			c.moveToFirst();

			while(!c.isAfterLast()) {

				setdFec(c.getString(c.getColumnIndex("D_FEC")));
				setuGuid(c.getString(c.getColumnIndex(SincEnviosReparto.U_GUID)));
				setuGuidEnv(c.getString(c.getColumnIndex("U_GUID_ENV")));
				setvBultos(c.getString(c.getColumnIndex("V_BULTOS")));

				// Elements are appended back to back with no separator or root element, so three
				// rows give three adjacent elements in one string.
				formatXml += getFormatXml();
				c.moveToNext();
			}	
		}

		c.close();
		dbAdapter.close();
		
		return formatXml;		
	}
	
	@Override
	protected String abstractGetXml(){
		// Values are written between single quotes as stored, and a null field prints as the text
		// null through string concatenation; both GUIDs first go through
		// Funciones.reemplazarCadenas with an empty replacement for the escaped brace patterns.
		return "<" + SincroEnviosReparto.NODE + " " +
			"U_GUID_ENV='" + 
			Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"},"",getuGuidEnv())+ 
		 	"' " + SincEnviosReparto.U_GUID + "='" + 
		 	Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"},"",getuGuid())+ 
 			"' D_FEC='" + getdFec()+ "' " +
 			"V_BULTOS='" + getvBultos() + "'/>";
	}
	
	@Override
	protected List<String> abstractGetNodos() {
		List<String> formatXml = new ArrayList<String>();
		dbAdapter.openForThread(false);
		
		Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), 
				null, null, null, null, null, null);

		if ((c != null) && (c.getCount() > 0)){
			
			c.moveToFirst();
			
			while(!c.isAfterLast()) {
				setdFec(c.getString(c.getColumnIndex("D_FEC")));
				setuGuidEnv(c.getString(c.getColumnIndex("U_GUID_ENV")));
				setuGuid(c.getString(c.getColumnIndex(SincEnviosReparto.U_GUID)));
				setvBultos(c.getString(c.getColumnIndex("V_BULTOS")));
				
				// Unlike abstractGetSincro, each row stays a separate list item, and an empty
				// table gives an empty list.
				formatXml.add(getFormatXml());
				c.moveToNext();
			}
		}
		
		c.close();
		dbAdapter.close();
		
		return formatXml;
	}

}

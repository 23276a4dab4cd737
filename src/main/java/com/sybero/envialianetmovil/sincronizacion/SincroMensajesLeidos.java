/*
 * Reads every row of the read-message sync table and turns each into a self-closing
 * SINC_MENSAJES_LEIDOS element carrying the row's GUID and D_FEC. abstractGetSincro joins the
 * elements into one string and abstractGetNodos returns them as a list. Both methods copy each row
 * into the inherited uGuid and dFec fields before calling getFormatXml, then close the cursor and
 * the adapter.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincMensajesLeidos;

import java.util.ArrayList;
import java.util.List;

public class SincroMensajesLeidos extends TipoSincro{
	
	public static final String NODE = "SINC_MENSAJES_LEIDOS";
	private SincMensajesLeidos entidad;

	public SincroMensajesLeidos(DBAdapter adapter){
		dbAdapter = adapter;
		entidad = new SincMensajesLeidos();
	}

	@Override
	protected String abstractGetSincro() {
		String sSincro = "";
		
		dbAdapter.openForThread(false);
		Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
		
		// A null cursor or zero rows skips the loop, so the result is an empty string.
		if ( (cursor != null) && (cursor.getCount()>0) ) {
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				setuGuid(cursor.getString(cursor.getColumnIndex(SincMensajesLeidos.U_GUID)));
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
	protected String abstractGetXml() {
		// Values go into single-quoted attributes exactly as stored, with no character replacement
		// applied in this class.
		return
			"<" + NODE + " " +
			SincMensajesLeidos.U_GUID + "='" + getuGuid() + "' " + 
			"D_FEC='" + getdFec() + "' " + 
			"/>";
	}
	@Override
	protected List<String> abstractGetNodos() {
		List<String> listNodos = new ArrayList<String>();
		
		dbAdapter.openForThread(false);
		Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
		
		if ( (cursor != null) && (cursor.getCount()>0) ) {
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				setuGuid(cursor.getString(cursor.getColumnIndex(SincMensajesLeidos.U_GUID)));
				setdFec(cursor.getString(cursor.getColumnIndex("D_FEC")));

				listNodos.add(getFormatXml());
				cursor.moveToNext();
			}
		}
		cursor.close();
		dbAdapter.close();
		
		return listNodos;
	}
}

/*
 * Reads the reassignment sync table and emits one SINC_REASIGNA_REP_SERV_URB element per row,
 * holding the GUID and V_COD_REP. abstractGetSincro concatenates the elements and abstractGetNodos
 * lists them. Each row is copied into uGuid and vCodRep before getFormatXml is called, and the
 * cursor and adapter are closed afterwards.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincReasignaRepServUrb;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroReasignaRepServUrb extends TipoSincro{
	
	public static final String NODE = "SINC_REASIGNA_REP_SERV_URB";
	private SincReasignaRepServUrb entidad;	
	/**
	 * Holds the current row's V_COD_REP between the read loop and abstractGetXml.
	 */
	private String vCodRep;
	
	public String getvCodRep() {
		return vCodRep;
	}
	public void setvCodRep(String vCodRep) {
		this.vCodRep = vCodRep;
	}
	
	public SincroReasignaRepServUrb(DBAdapter adapter) {
		dbAdapter = adapter;
		entidad = new SincReasignaRepServUrb();
	}
	
	@Override
	protected String abstractGetSincro() {
		String sSincro = "";
		
		dbAdapter.openForThread(false);
		Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
		
		// A null cursor or an empty result skips the loop and yields an empty string.
		if ( (cursor != null) && (cursor.getCount()>0) ) {			
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				setuGuid(cursor.getString(cursor.getColumnIndex(SincReasignaRepServUrb.U_GUID)));
				setvCodRep(cursor.getString(cursor.getColumnIndex("V_COD_REP")));

				sSincro += getFormatXml();
				cursor.moveToNext();
			}
		}
		cursor.close();
		dbAdapter.close();		
		
		return sSincro;
	}
	
	

	/**
	 * Both values are read without reemplazarCaracteresXml. At output, each is passed to
	 * Funciones.reemplazarCadenas with the escaped { and } patterns and an empty replacement.
	 */
	@Override
	protected String abstractGetXml() {
		
		return "<" + NODE + " " +
				SincReasignaRepServUrb.U_GUID + "='"+ Funciones.reemplazarCadenas(new String[]{"\\{","\\}"},"",getuGuid()) + "' " +
				"V_COD_REP= '" + Funciones.reemplazarCadenas(new String[]{"\\{","\\}"},"",getvCodRep()) + "' />";
	}

	@Override
	protected List<String> abstractGetNodos() {
			
		List<String> listNodos = new ArrayList<String>();
		
		dbAdapter.openForThread(false);
		Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
		
		if ( (cursor != null) && (cursor.getCount()>0) ) {			
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				setuGuid(cursor.getString(cursor.getColumnIndex(SincReasignaRepServUrb.U_GUID)));
				setvCodRep(cursor.getString(cursor.getColumnIndex("V_COD_REP")));

				listNodos.add(getFormatXml());
				cursor.moveToNext();
			}
		}
		cursor.close();
		dbAdapter.close();
		
		return listNodos;
	}
}

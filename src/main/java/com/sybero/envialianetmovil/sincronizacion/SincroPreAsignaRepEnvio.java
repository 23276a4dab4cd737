/*
 * Reads the pre-assignment sync table and emits one SINC_PRE_ASIGNA_REP_ENVIO element per row,
 * with V_COD_AGE_CARGO, V_ALBARAN, V_BUL, V_COD_RUTA_DIS and the GUID. abstractGetSincro appends
 * the elements to a StringBuilder and abstractGetNodos returns them as a list. Both store each row
 * in the four fields and the inherited uGuid before calling getFormatXml. Both close the cursor
 * only when it is non-null, and close the adapter in either case.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincPreAsignaRepEnvio;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroPreAsignaRepEnvio extends TipoSincro{

	public static final String NODE = "SINC_PRE_ASIGNA_REP_ENVIO";
	private SincPreAsignaRepEnvio entidad;

	/**
	 * Per-row buffer, overwritten for each cursor row and read back by abstractGetXml. After a run
	 * it holds the last row's values.
	 */
	private String vCodAgeCargo;
	private String vAlbaran;
	private String vBul;
	private String vCodRutaDis;	
	
	public String getvCodAgeCargo() {
		return vCodAgeCargo;
	}

	public void setvCodAgeCargo(String vCodAgeCargo) {
		this.vCodAgeCargo = vCodAgeCargo;
	}

	public String getvAlbaran() {
		return vAlbaran;
	}

	public void setvAlbaran(String vAlbaran) {
		this.vAlbaran = vAlbaran;
	}

	public String getvBul() {
		return vBul;
	}

	public void setvBul(String vBul) {
		this.vBul = vBul;
	}

	public String getvCodRutaDis() {
		return vCodRutaDis;
	}

	public void setvCodRutaDis(String vCodRutaDis) {
		this.vCodRutaDis = vCodRutaDis;
	}
		
	public SincroPreAsignaRepEnvio(DBAdapter adapter) {
		dbAdapter = adapter;
		entidad = new SincPreAsignaRepEnvio();
	}
	
	@Override
	protected String abstractGetSincro() {
	
		// A StringBuilder appends each row's element in place instead of creating a new String for
		// every row.
		StringBuilder sSincro = new StringBuilder();
	
		dbAdapter.openForThread(false);
	
		Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
			
		// The null check encloses cursor.close(), so a null cursor skips both the loop and the
		// close but still reaches dbAdapter.close().
		if (cursor!=null){
			if (cursor.getCount()>0){
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					
					setvCodAgeCargo(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_COD_AGE_CARGO"))));
					setvAlbaran(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_ALBARAN"))));
					setvBul(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_BUL"))));
					setvCodRutaDis(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_COD_RUTA_DIS"))));
					// The GUID also goes through reemplazarCaracteresXml here, so all five
					// attributes get the same treatment.
					setuGuid(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex(SincPreAsignaRepEnvio.U_GUID))));					

					sSincro.append(getFormatXml());

					cursor.moveToNext();
				}
			}
			cursor.close();					
		}
		
		dbAdapter.close();

		return sSincro.toString();
	}

	/**
	 * The GUID attribute is written last, after the four code columns, and is not passed to
	 * reemplazarCadenas.
	 */
	@Override
	protected String abstractGetXml() {
		return
				"<" + NODE + " " +
				"V_COD_AGE_CARGO='" + getvCodAgeCargo() + "' " + 
				"V_ALBARAN='" + getvAlbaran() + "' " + 
				"V_BUL='" + getvBul() + "' " + 
				"V_COD_RUTA_DIS='" + getvCodRutaDis() + "' " +			
				SincPreAsignaRepEnvio.U_GUID + "='" + getuGuid() + "' " +
				"/>";
	}

	/**
	 * Works like abstractGetSincro but returns one element per list entry. No rows or a null
	 * cursor yields an empty list.
	 */
	@Override
	protected List<String> abstractGetNodos() {

		List<String> listNodos = new ArrayList<String>();
		
		dbAdapter.openForThread(false);
	
		Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
			
		if (cursor!=null){
			if (cursor.getCount()>0){
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					
					setvCodAgeCargo(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_COD_AGE_CARGO"))));
					setvAlbaran(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_ALBARAN"))));
					setvBul(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_BUL"))));
					setvCodRutaDis(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_COD_RUTA_DIS"))));
					setuGuid(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex(SincPreAsignaRepEnvio.U_GUID))));					

					listNodos.add(getFormatXml());

					cursor.moveToNext();
				}
			}
			cursor.close();					
		}
		
		dbAdapter.close();

		return listNodos;
	}

}

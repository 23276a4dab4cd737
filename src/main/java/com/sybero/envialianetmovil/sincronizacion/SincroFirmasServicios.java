/*
 * Reads the rows of the table described by a SincFirmasServicios entity and produces one
 * SINC_FIRMAS_SERVICIOS XML element per row, carrying U_GUID and T_FIRMA. Both query methods load
 * the current row into this instance's fields and then call the inherited getFormatXml, so the
 * fields act as the shared per-row state that abstractGetXml reads. abstractGetSincro returns a
 * single concatenated string, and abstractGetNodos returns a list in which each element is wrapped
 * in SINC_IMAGENES.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincFirmasServicios;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase que representa el codigo XML de la sincronización de FIRMAS de SERVICIOS
 */
public class SincroFirmasServicios extends TipoSincro {

	public static final String NODE = "SINC_FIRMAS_SERVICIOS";

	private SincFirmasServicios entidad;

	/**
	 * Overwritten for each row read; it only makes sense between the setter call and getFormatXml
	 * in the same loop step.
	 */
	private String tFirma;
	
	public SincroFirmasServicios(DBAdapter dbAdapter) {
		this.dbAdapter = dbAdapter;
		entidad = new SincFirmasServicios();
	}

	public String gettFirma() {
		return tFirma;
	}

	public void settFirma(String tFirma) {
		this.tFirma = tFirma;
	}

	@Override
	protected String abstractGetSincro() {
		String esquemaString = "";
		
		dbAdapter.openForThread(false);
			
		Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), 
				null, null, null, null, null, null);

		// An empty table leaves the string empty while the cursor and adapter are still closed.
		if ((c != null) && (c.getCount() > 0)){
			
			c.moveToFirst();
			
			while(!c.isAfterLast()) {
				setuGuid(c.getString(c.getColumnIndex(SincFirmasServicios.U_GUID)));
				settFirma(c.getString(c.getColumnIndex("T_FIRMA")));

				esquemaString += getFormatXml();
				c.moveToNext();
			}
		}
		
		c.close();
		dbAdapter.close();
		
		return esquemaString;
	}
	
	@Override
	protected String abstractGetXml(){
		// For T_FIRMA x the element ends with T_FIRMA='x' />; the GUID first goes through
		// Funciones.reemplazarCadenas with an empty replacement for the escaped brace patterns.
		return "<" + SincroFirmasServicios.NODE + " " + 
			SincFirmasServicios.U_GUID + "='" + 
			Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"},"",getuGuid())+ 
			"' T_FIRMA='" + gettFirma() + "' />";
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
				setuGuid(c.getString(c.getColumnIndex(SincFirmasServicios.U_GUID)));
				settFirma(c.getString(c.getColumnIndex("T_FIRMA")));

				// One SINC_IMAGENES wrapper per row instead of a single joined string, unlike
				// abstractGetSincro.
				formatXml.add("<SINC_IMAGENES>" + getFormatXml() + "</SINC_IMAGENES>");
				c.moveToNext();
			}
		}
		
		c.close();
		dbAdapter.close();
		
		return formatXml;
	}

}

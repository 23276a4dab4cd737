/*
 * Reads the rows of the table described by a SincFirmasRec entity and writes each as a
 * SINC_FIRMAS_REC XML element holding only the row's U_GUID and T_FIRMA. The loops put each row's
 * values into the tFirma field and the inherited GUID before calling getFormatXml, so that shared
 * state must be set before the call. abstractGetSincro returns all elements as one string;
 * abstractGetNodos returns one SINC_IMAGENES-wrapped element per row.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincFirmasRec;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase que representa el codigo XML de la sincronización de FIRMAS REC
 */
public class SincroFirmasRec extends TipoSincro {

	public static final String NODE = "SINC_FIRMAS_REC";

	private SincFirmasRec entidad;

	/**
	 * Holds the current row's T_FIRMA text and is replaced on every loop step.
	 */
	private String tFirma;
	
	public SincroFirmasRec(DBAdapter dbAdapter) {
		this.dbAdapter = dbAdapter;
		entidad = new SincFirmasRec();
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

		// With zero rows nothing is appended, so the result is an empty string.
		if ((c != null) && (c.getCount() > 0)){
			
			c.moveToFirst();
			
			while(!c.isAfterLast()) {
				setuGuid(c.getString(c.getColumnIndex(SincFirmasRec.U_GUID)));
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
		// The GUID goes through Funciones.reemplazarCadenas with an empty replacement for the
		// escaped brace patterns; T_FIRMA is inserted as stored, and null prints as null.
		return "<" + SincroFirmasRec.NODE + " " + 
			SincFirmasRec.U_GUID + "='" + 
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
				setuGuid(c.getString(c.getColumnIndex(SincFirmasRec.U_GUID)));
				settFirma(c.getString(c.getColumnIndex("T_FIRMA")));

				// One wrapped element per row, so an empty table yields an empty list.
				formatXml.add("<SINC_IMAGENES>" + getFormatXml() + "</SINC_IMAGENES>");
				c.moveToNext();
			}
		}
		
		c.close();
		dbAdapter.close();
		
		return formatXml;
	}

}

/*
 * Reads signature rows from the table described by a SincFirmas entity and renders each as a
 * SINC_FIRMAS XML element with U_GUID, V_BULTOS and T_FIRMA attributes. For each row, both loops
 * store its values in this instance's fields before calling the inherited getFormatXml, and
 * abstractGetXml reads those fields through the getters. abstractGetSincro concatenates all
 * elements into one string, while abstractGetNodos wraps each element in its own SINC_IMAGENES tag
 * and returns them as a list.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincFirmas;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase que representa el codigo XML de la sincronización de FIRMAS
 */
public class SincroFirmas extends TipoSincro {

	public static final String NODE = "SINC_FIRMAS";

	private SincFirmas entidad;
	
	private String tFirma;
	private String vBultos;
	
	public String getvBultos() {
		return vBultos;
	}

	public void setvBultos(String vBultos) {
		this.vBultos = vBultos;
	}

	public SincroFirmas(DBAdapter dbAdapter) {
		this.dbAdapter = dbAdapter;
		entidad = new SincFirmas();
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
			
		// Unlike the other signature classes, this query passes D_FEC_HORA_ALTA as the eighth
		// argument; abstractGetNodos passes it too, so a change here should be mirrored there.
		Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), 
				null, null, null, null, "D_FEC_HORA_ALTA", null);

		// An empty result skips the loop and yields an empty string.
		if ((c != null) && (c.getCount() > 0)){
			
			c.moveToFirst();
			
			while(!c.isAfterLast()) {
				setuGuid(c.getString(c.getColumnIndex(SincFirmas.U_GUID)));
				setvBultos(c.getString(c.getColumnIndex("V_BULTOS")));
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
		// For V_BULTOS 2 and T_FIRMA x the element ends with V_BULTOS='2' T_FIRMA='x' />, and a
		// null field appears as the text null.
		return "<" + NODE + " " + SincFirmas.U_GUID + "='" + 
		Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"},"",getuGuid())+ "' " +
		"V_BULTOS='" + getvBultos() + "' " +
		"T_FIRMA='" + gettFirma() + "' />";
	}

	@Override
	protected List<String> abstractGetNodos() {
		List<String> formatXml = new ArrayList<String>();
		dbAdapter.openForThread(false);
		
		Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), 
				null, null, null, null, "D_FEC_HORA_ALTA", null);

		if ((c != null) && (c.getCount() > 0)){
			
			c.moveToFirst();
			while(!c.isAfterLast()) {
				setuGuid(c.getString(c.getColumnIndex(SincFirmas.U_GUID)));
				setvBultos(c.getString(c.getColumnIndex("V_BULTOS")));
				settFirma(c.getString(c.getColumnIndex("T_FIRMA")));
				// Each list item wraps exactly one element, so N rows give N independent
				// SINC_IMAGENES fragments rather than one shared parent.
				formatXml.add("<SINC_IMAGENES>" + getFormatXml() + "</SINC_IMAGENES>");
				c.moveToNext();
			}
		}
		
		c.close();
		dbAdapter.close();
		
		return formatXml;
	}

}

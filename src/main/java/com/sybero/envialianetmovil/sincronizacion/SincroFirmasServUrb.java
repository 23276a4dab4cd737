/*
 * Turns each row of the table described by a SincFirmasServUrb entity into a SINC_FIRMAS_SERV_URB
 * XML element with U_GUID and T_FIRMA attributes. The query loops set this instance's GUID and
 * tFirma from the current row and then call the inherited getFormatXml, and abstractGetXml builds
 * the element from the same fields. abstractGetSincro concatenates the elements, while
 * abstractGetNodos keeps each one, wrapped in SINC_IMAGENES, as a separate list item.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincFirmasServUrb;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase que representa el codigo XML de la sincronización de FIRMAS SERVICIOS URBANOS
 */
public class SincroFirmasServUrb extends TipoSincro {

	public static final String NODE = "SINC_FIRMAS_SERV_URB";
	
	private SincFirmasServUrb entidad;

	/**
	 * Signature text of the row being rendered; after a loop it keeps the last row's value.
	 */
	private String tFirma;

	public SincroFirmasServUrb(DBAdapter dbAdapter) {
		this.dbAdapter = dbAdapter;
		entidad = new SincFirmasServUrb();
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

		// If the query has no rows, the loop is skipped and the empty starting string is returned.
		if ((c != null) && (c.getCount() > 0)){
			
			c.moveToFirst();
			
			while(!c.isAfterLast()) {
				setuGuid(c.getString(c.getColumnIndex(SincFirmasServUrb.U_GUID)));
				settFirma(c.getString(c.getColumnIndex("T_FIRMA")));

				// Appends without a separator, so two rows produce two adjacent elements in one
				// string.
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
		// Attribute values sit inside single quotes; only the GUID is passed through
		// Funciones.reemplazarCadenas, with the escaped brace patterns and an empty replacement.
		return "<" + SincroFirmasServUrb.NODE + " " + SincFirmasServUrb.U_GUID + "='" + 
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
				setuGuid(c.getString(c.getColumnIndex(SincFirmasServUrb.U_GUID)));
				settFirma(c.getString(c.getColumnIndex("T_FIRMA")));

				// Each row becomes its own SINC_IMAGENES fragment, and no rows give an empty list.
				formatXml.add("<SINC_IMAGENES>" + getFormatXml() + "</SINC_IMAGENES>");
				c.moveToNext();
			}
		}
		
		c.close();
		dbAdapter.close();
		
		return formatXml;
	}

}

/*
 * Entity for SINC_ACEPTA_SERV_URB whose only stored column is the inherited GUID, giving the table
 * handling its name, that one column and a GUID filter.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

//Servicios Urbanos aceptados
public class SincAceptaServUrb extends Entidad {

	public static final String TABLE = "SINC_ACEPTA_SERV_URB";	
	
	/************************************************************************
	 * 		Gestión de tablas desde la aplicación. Implementación métodos abstractos
	 */
	@Override
	protected ContentValues getAbstractValues() {
		ContentValues values = new ContentValues();
		values.put(U_GUID, getuGuid());
		return values;
	}
	
	@Override
	protected String[] getAbstractFields() {
		return new String[] { U_GUID };
	}
	
	@Override
	protected String getAbstractTable() {
		return TABLE;
	}
	
	@Override
	protected String getAbstractWhere() {		
		// The % on both sides selects every row whose GUID contains this object's GUID as a
		// substring.
		return U_GUID + " like '%" + getuGuid() + "%'";
	}

}// Fin clase SincAceptaServUrb

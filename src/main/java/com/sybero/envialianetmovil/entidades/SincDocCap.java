/*
 * Entity for SINC_DOC_CAP storing a GUID, a V_BULTOS value and a creation timestamp string, while
 * the image path is kept on the object only. Rows are picked by GUID substring plus exact
 * V_BULTOS. getWhereDelete rebuilds that same filter from its arguments, so a delete reaches the
 * rows that getAbstractWhere would select.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

import com.sybero.envialianetmovil.DinaActivity;

import java.io.File;

//Documentos por bulto capturados.
public class SincDocCap extends Entidad {

	public static final String TABLE = "SINC_DOC_CAP";

	// Datos generales
	public static final String V_BULTOS = "V_BULTOS";
	public static final String D_FEC_HORA_ALTA = "D_FEC_HORA_ALTA";

	// Campos	
	private String vBultos;
	private String dFecHoraAlta;
	/**
	 * getAbstractValues never puts this field, so it is not among the columns written.
	 */
	private String tImagen;

	//Getters && Setters
	public String getvBultos() {
		return vBultos;
	}

	public void setvBultos(String vBultos) {
		this.vBultos = vBultos;
	}

	public String getdFecHoraAlta() {
		return dFecHoraAlta;
	}

	public void setdFecHoraAlta(String dFecHoraAlta) {
		this.dFecHoraAlta = dFecHoraAlta;
	}

	public String gettImagen() {
		return tImagen;
	}

	public void settImagen(String tImagen) {
		this.tImagen = tImagen;
	}

	// GESTION DE TABLAS DESDE LA APP
	@Override
	protected ContentValues getAbstractValues() {
		ContentValues values = new ContentValues();
		values.put(U_GUID, getuGuid());
		values.put(V_BULTOS, getvBultos());
		values.put(D_FEC_HORA_ALTA, getdFecHoraAlta());		
		return values;
	}

	@Override
	protected String[] getAbstractFields() {
		return new String[] { U_GUID, V_BULTOS, D_FEC_HORA_ALTA};
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	@Override
	protected String getAbstractWhere() {
		// Both conditions must hold; the V_BULTOS side uses = so it is an exact match, while the
		// GUID side is a substring match.
		return U_GUID + " like '%" + getuGuid() + "%' and " + V_BULTOS + " = '" + getvBultos() + "'";
	}

	public static File getDirImagenes() {
		// Same docCap folder under the EnvialianetMovil external directory that the other capture
		// classes here return.
		return new File(DinaActivity.getDirExternal("EnvialianetMovil"), "docCap");
	}

	public static String getWhereDelete(String vGuid, String vBulto) {
		return U_GUID + " like '%" + vGuid + "%' and " + V_BULTOS + " = '" + vBulto + "'";
	}
	
}// Fin clase SincDocCap

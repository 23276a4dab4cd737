/*
 * Entity for SINC_DOC_CAP_REC that stores only the GUID column, with an image path that
 * getAbstractValues does not write. Its overrides name the table, that column and a GUID substring
 * filter. Its static helpers return the shared docCap folder and the matching delete filter for a
 * given GUID.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

import com.sybero.envialianetmovil.DinaActivity;

import java.io.File;

// Documentos capturados de la recogida.
public class SincDocCapRec extends Entidad {

	public static final String TABLE = "SINC_DOC_CAP_REC";

	// Campos
	private String tImagen;

	//Getters && Setters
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
		// % on both sides selects rows whose GUID contains this object's GUID.
		return U_GUID + " like '%" + getuGuid() + "%'";
	}
	
	public static File getDirImagenes() {
		return new File(DinaActivity.getDirExternal("EnvialianetMovil"), "docCap");
	}

	public static String getWhereDelete(String vGuid) {
		return U_GUID + " like '%" + vGuid + "%'";
	}

}// Fin clase SincDocCapRec

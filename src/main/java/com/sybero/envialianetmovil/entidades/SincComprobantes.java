/*
 * Entity for SINC_COMPROBANTES linking a GUID to a U_GUID_BUL value plus V_COD_USU and V_COD_AGE
 * codes, and pointing to the docCap folder for images. The overrides supply the table name,
 * columns, values and a row filter for the inherited table handling. getWhereDelete builds the
 * same filter from a given GUID.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

import com.sybero.envialianetmovil.DinaActivity;

import java.io.File;

public class SincComprobantes extends Entidad {

	public static final String TABLE = "SINC_COMPROBANTES";

	public static String U_GUID_BUL = "U_GUID_BUL";
	
	// Datos generales
	
	public static final String V_COD_USU = "V_COD_USU";
	public static final String V_COD_AGE = "V_COD_AGE";

	// Campos	
	private String tImagen;	
	private String vCodUsu;
	private String vCodAge;
	protected String uGuidBul;

	//Getters && Setters
	public String gettImagen() {
		return tImagen;
	}

	public void settImagen(String tImagen) {
		this.tImagen = tImagen;
	}

	public String getvCodUsu() {
		return vCodUsu;
	}

	public void setvCodUsu(String vCodUsu) {
		this.vCodUsu = vCodUsu;
	}

	public String getvCodAge() {
		return vCodAge;
	}

	public void setvCodAge(String vCodAge) {
		this.vCodAge = vCodAge;
	}
	
	public String getuGuidBul() {
		return uGuidBul;
	}

	public void setuGuidBul(String uGuidBul) {
		this.uGuidBul = uGuidBul;
	}

	// GESTION DE TABLAS DESDE LA APP
	@Override
	protected ContentValues getAbstractValues() {
		// Holds the same four columns as getAbstractFields, in a different order, which
		// ContentValues does not depend on.
		ContentValues values = new ContentValues();
		values.put(U_GUID, getuGuid());
		values.put(U_GUID_BUL, getuGuidBul());		
		values.put(V_COD_USU, getvCodUsu());
		values.put(V_COD_AGE, getvCodAge());		
		return values;
	}

	@Override
	protected String[] getAbstractFields() {
		return new String[] { U_GUID, V_COD_USU, V_COD_AGE, U_GUID_BUL};
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	@Override
	protected String getAbstractWhere() {
		// Compares U_GUID_BUL, not U_GUID, against this object's own GUID, with % on both sides
		// for a substring match.
		return U_GUID_BUL + " like '%" + getuGuid() + "%'";
	}

	public static File getDirImagenes() {
		return new File(DinaActivity.getDirExternal("EnvialianetMovil"), "docCap");
	}

	public static String getWhereDelete(String vGuid) {
		return U_GUID_BUL + " like '%" + vGuid + "%'";
	}
	
}// Fin clase SincComprobantes

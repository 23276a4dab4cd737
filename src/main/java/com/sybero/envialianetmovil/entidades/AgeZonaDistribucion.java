/*
 * Maps one row of AGE_ZONAS_DISTRIBUCION, which pairs a destination agency code with a
 * distribution zone, onto the Entidad hooks that supply the table name, column list, values and
 * where clause; Agencia.buscaDatosAgencia joins this table on V_COD_AGE_DES to read the zone.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.database.DatabaseUtils;

public class AgeZonaDistribucion extends Entidad
{
	public final static String TABLE = "AGE_ZONAS_DISTRIBUCION";
	public final static String V_COD_AGE_DES = "V_COD_AGE_DES";
	public final static String V_ZONA = "V_ZONA";
	
	private String vCodAgeDes;
	private String vZona;
	
	public String getvCodAgeDes() {
		return vCodAgeDes;
	}
	public void setvCodAgeDes(String vCodAgeDes) {
		this.vCodAgeDes = vCodAgeDes;
	}
	public String getvZona() {
		return vZona;
	}
	public void setvZona(String vZona) {
		this.vZona = vZona;
	}
	
	
	protected String[] getAbstractFields() {
		return new String[] {V_COD_AGE_DES, V_ZONA, U_GUID};
	}
	
	protected String getAbstractTable() {
		return TABLE;
	}
	
	protected ContentValues getAbstractValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put(V_COD_AGE_DES, getvCodAgeDes());
		contentValues.put(V_ZONA, getvZona());
		contentValues.put(U_GUID, getuGuid());
		return contentValues;
	}
	
	protected String getAbstractWhere() {
		// The row is found by U_GUID alone. With no wildcards added, LIKE acts as an equality
		// test, except that SQLite's LIKE ignores ASCII case.
		return U_GUID + " like " + DatabaseUtils.sqlEscapeString(String.valueOf(getuGuid()));
	}


	
	
}

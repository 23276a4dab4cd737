package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

/**
 * Holds a table name together with its version string and a date string, and can render that pair
 * as a one-element XML fragment through getSincro. getAbstractFields names the version columns for
 * many data sets, while getAbstractValues writes only the version, table name and date.
 * getAbstractWhere selects a row by exact table name, and getuGuid returns the version instead of
 * a guid.
 */
public class SisVersion extends Entidad {

	public static final String TABLE = "SIS_VERSION";
	public static final String RV_VERSION = "RV_VERSION";
	public static final String V_NOM_TABLA = "V_NOM_TABLA";
	public static final String RV_VERSION_ENV = "RV_VERSION_ENV";
	public static final String RV_VERSION_ENV_INC = "RV_VERSION_ENV_INC";
	public static final String RV_VERSION_ENV_EST = "RV_VERSION_ENV_EST";
	public static final String RV_VERSION_ENV_SEG_DIR = "RV_VERSION_ENV_SEG_DIR";
	public static final String RV_VERSION_ENV_BUL = "RV_VERSION_ENV_BUL";
	public static final String RV_VERSION_ENV_BUL_EST = "RV_VERSION_ENV_BUL_EST";
	public static final String RV_VERSION_ENV_BUL_INC = "RV_VERSION_ENV_BUL_INC";
	public static final String RV_VERSION_REC = "RV_VERSION_REC";
	public static final String RV_VERSION_REC_INC = "RV_VERSION_REC_INC";
	public static final String RV_VERSION_REC_EST = "RV_VERSION_REC_EST";
	public static final String RV_VERSION_REC_SEG_DIR = "RV_VERSION_REC_SEG_DIR";
	public static final String RV_VERSION_REC_DES = "RV_VERSION_REC_DES";
	public static final String RV_VERSION_RUTA_DIS = "RV_VERSION_RUTA_DIS";
	public static final String RV_VERSION_RUTA_DIS_AGE = "RV_VERSION_RUTA_DIS_AGE";
	public static final String RV_VERSION_RUTA_DIS_GRUPO = "RV_VERSION_RUTA_DIS_GRUPO";
	public static final String RV_VERSION_ENV_SERV_COMP = "RV_VERSION_ENV_SERV_COMP";
	public static final String RV_VERSION_ENV_IMAGENES = "RV_VERSION_ENV_IMAGENES";
	public static final String RV_VERSION_HT_ENV = "RV_VERSION_HT_ENV";
	public static final String RV_VERSION_HT = "RV_VERSION_HT";
	public static final String RV_VERSION_ENV_PRE_ASIG = "RV_VERSION_ENV_PRE_ASIG";
	public static final String RV_VERSION_ENV_HT = "RV_VERSION_ENV_HT";
	public static final String RV_VERSION_REC_HT = "RV_VERSION_REC_HT";
	public static final String V_FECHA = "V_FECHA";
	
	/**
	 * This value serves two roles: it is stored in RV_VERSION and also returned as the record's
	 * identity by getuGuid.
	 */
	private String rvVersion;
	private String vNomTabla;
	private String vFecha;
	
	public String getRvVersion() {
		return rvVersion;
	}

	public void setRvVersion(String rvVersion) {
		this.rvVersion = rvVersion;
	}

	public String getvNomTabla() {
		return vNomTabla;
	}

	public void setvNomTabla(String vNomTabla) {
		this.vNomTabla = vNomTabla;
	}

	public String getvFecha() {
		return vFecha;
	}

	public void setvFecha(String vFecha) {
		this.vFecha = vFecha;
	}

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues values = new ContentValues();
		values.put(RV_VERSION, getRvVersion());
		values.put(V_NOM_TABLA, getvNomTabla());
		values.put(V_FECHA, getvFecha());
		return values;
	}

	@Override
	protected String[] getAbstractFields() {
		// The list holds 25 column names: RV_VERSION and V_NOM_TABLA, then 22 per-data-set version
		// columns, then V_FECHA. Only three of them have backing fields in this class.
		String[] fields = {RV_VERSION, V_NOM_TABLA, RV_VERSION_ENV, RV_VERSION_ENV_INC, RV_VERSION_ENV_EST, RV_VERSION_ENV_SEG_DIR, RV_VERSION_ENV_BUL, RV_VERSION_ENV_BUL_EST, RV_VERSION_ENV_BUL_INC, RV_VERSION_REC, RV_VERSION_REC_INC, RV_VERSION_REC_EST, RV_VERSION_REC_SEG_DIR, RV_VERSION_REC_DES, RV_VERSION_RUTA_DIS, RV_VERSION_RUTA_DIS_AGE, RV_VERSION_RUTA_DIS_GRUPO, RV_VERSION_ENV_SERV_COMP, RV_VERSION_ENV_IMAGENES, RV_VERSION_HT_ENV, RV_VERSION_HT, RV_VERSION_ENV_PRE_ASIG, RV_VERSION_ENV_HT, RV_VERSION_REC_HT, V_FECHA};
		return fields;
	}
	
	@Override
	protected String getAbstractWhere() {
		// There are no wildcards, so the table name must match in full. For example,
		// "SINC_POSICION_GPS" gives a clause ending in " like 'SINC_POSICION_GPS'".
		return V_NOM_TABLA + " like '" + getvNomTabla() + "'";
	}

	/**
	 * The output is built by plain concatenation. For table "T" and version "5" it returns
	 * <SIS_VERSION V_NOM_TABLA='T' RV_VERSION='5' />, and null fields appear as the text null.
	 */
	public String getSincro(){
		return "<SIS_VERSION V_NOM_TABLA='"+getvNomTabla()+"' RV_VERSION='"+getRvVersion()+"' />";
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	/**
	 * Overrides the inherited guid accessor, so anything in Entidad that reads getuGuid sees the
	 * version string, or null before setRvVersion is called.
	 */
	@Override
	public String getuGuid() {
		return rvVersion;
	}

}

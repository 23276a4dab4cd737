/*
 * Holds the version strings of one SIS_VERSION record and renders them two ways. getSincro builds
 * a single-line SIS_VERSION element for synchronisation, and getAbstractValues builds a column map
 * for local storage. Both read the table name from the inherited getvNomTabla, and the map also
 * reads the inherited getvFecha, so those inherited fields must be set before either call.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

public class SisVersionEnvBultos extends SisVersion {
	/**
	 * Six version values, each an opaque string that is never parsed or compared here; a null
	 * value prints as the text null in getSincro.
	 */
	private String rvVersionEnvBul, rvVersionEnvBulEst, rvVersionEnvBulInc,
			rvVersionEnv, rvVersionEnvInc, rvVersionEnvHT;

	public String getRvVersionEnvBul() {
		return rvVersionEnvBul;
	}

	public void setRvVersionEnvBul(String rvVersionEnvBul) {
		this.rvVersionEnvBul = rvVersionEnvBul;
	}

	public String getRvVersionEnvBulEst() {
		return rvVersionEnvBulEst;
	}

	public void setRvVersionEnvBulEst(String rvVersionEnvBulEst) {
		this.rvVersionEnvBulEst = rvVersionEnvBulEst;
	}

	public String getRvVersionEnvBulInc() {
		return rvVersionEnvBulInc;
	}

	public void setRvVersionEnvBulInc(String rvVersionEnvBulInc) {
		this.rvVersionEnvBulInc = rvVersionEnvBulInc;
	}

	public String getRvVersionEnv() {
		return rvVersionEnv;
	}

	public void setRvVersionEnv(String rvVersionEnv) {
		this.rvVersionEnv = rvVersionEnv;
	}

	public String getRvVersionEnvInc() {
		return rvVersionEnvInc;
	}

	public void setRvVersionEnvInc(String rvVersionEnvInc) {
		this.rvVersionEnvInc = rvVersionEnvInc;
	}

	public String getRvVersionEnvHT() {
		return rvVersionEnvHT;
	}

	public void setRvVersionEnvHT(String rvVersionEnvHT) {
		this.rvVersionEnvHT = rvVersionEnvHT;
	}

	/**
	 * Appends the table name and the six values in a fixed order as name='value' pairs, each
	 * followed by a space, then closes with />. For example, with table T and rvVersionEnvBul 5,
	 * the output starts <SIS_VERSION V_NOM_TABLA = 'T' RV_VERSION_ENV_BUL ='5' .
	 */
	@Override
	public String getSincro() {
        String str = "";
        str += "<SIS_VERSION ";
        str += "V_NOM_TABLA = '" + this.getvNomTabla() + "' ";
        str += "RV_VERSION_ENV_BUL ='" + this.getRvVersionEnvBul() + "' ";
        str += "RV_VERSION_ENV_BUL_EST ='" + this.getRvVersionEnvBulEst() + "' ";
        str += "RV_VERSION_ENV_BUL_INC ='" + this.getRvVersionEnvBulInc() + "' ";
        str += "RV_VERSION_ENV ='" + this.getRvVersionEnv() + "' ";
        str += "RV_VERSION_ENV_INC ='" + this.getRvVersionEnvInc() + "' ";
        str += "RV_VERSION_ENV_HT ='" + this.getRvVersionEnvHT() + "' ";
        str += "/>";
        return str;
	}
	
	/**
	 * Uses the same names as the attributes of getSincro as column keys and adds V_FECHA, which
	 * the element string does not carry. The result has eight entries, and a null field is put as
	 * a null entry.
	 */
	@Override
	protected ContentValues getAbstractValues() {
		ContentValues values = new ContentValues();
		values.put("V_NOM_TABLA", this.getvNomTabla());
		values.put("RV_VERSION_ENV_BUL", this.getRvVersionEnvBul());
		values.put("RV_VERSION_ENV_BUL_EST", this.getRvVersionEnvBulEst());
		values.put("RV_VERSION_ENV_BUL_INC", this.getRvVersionEnvBulInc());
		values.put("RV_VERSION_ENV", this.getRvVersionEnv());
		values.put("RV_VERSION_ENV_INC", this.getRvVersionEnvInc());
		values.put("RV_VERSION_ENV_HT", this.getRvVersionEnvHT());
		values.put("V_FECHA", this.getvFecha());
		return values;

	}
}

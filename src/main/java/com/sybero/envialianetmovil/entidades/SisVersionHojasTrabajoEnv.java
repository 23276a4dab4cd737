/*
 * Holds three version strings (work-sheet/envio link, work sheet and envio) for a SIS_VERSION
 * record. It renders them, with the inherited table name, as a SIS_VERSION element through
 * getSincro and as a column map including the inherited date through getAbstractValues.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

public class SisVersionHojasTrabajoEnv extends SisVersion {
	/**
	 * Opaque strings with no defaults; unset ones are null.
	 */
	private String rvVersionHtEnv, rvVersionHt, rvVersionEnv;

	public String getRvVersionHtEnv() {
		return rvVersionHtEnv;
	}

	public void setRvVersionHtEnv(String rvVersionHtEnv) {
		this.rvVersionHtEnv = rvVersionHtEnv;
	}

	public String getRvVersionHt() {
		return rvVersionHt;
	}

	public void setRvVersionHt(String rvVersionHt) {
		this.rvVersionHt = rvVersionHt;
	}

	public String getRvVersionEnv() {
		return rvVersionEnv;
	}

	public void setRvVersionEnv(String rvVersionEnv) {
		this.rvVersionEnv = rvVersionEnv;
	}

    /**
     * Emits HT_ENV, HT and ENV after the table name, each single-quoted and space-separated, then
     * closes the tag.
     */
    public String getSincro(){
        String str = "";
        str += "<SIS_VERSION ";
        str += "V_NOM_TABLA = '" + this.getvNomTabla() + "' ";
        str += "RV_VERSION_HT_ENV ='" + this.getRvVersionHtEnv() + "' ";
        str += "RV_VERSION_HT ='" + this.getRvVersionHt() + "' ";
        str += "RV_VERSION_ENV ='" + this.getRvVersionEnv() + "' ";
        str += "/>";
        return str;
    }

    /**
     * Uses the same names as the attributes of getSincro plus V_FECHA, giving five entries.
     */
    protected ContentValues getAbstractValues() {
        ContentValues values = new ContentValues();
        values.put("V_NOM_TABLA", this.getvNomTabla());
        values.put("RV_VERSION_HT_ENV", this.getRvVersionHtEnv());
        values.put("RV_VERSION_HT", this.getRvVersionHt());
        values.put("RV_VERSION_ENV", this.getRvVersionEnv());
        values.put("V_FECHA", this.getvFecha());
        return values;
    }

}

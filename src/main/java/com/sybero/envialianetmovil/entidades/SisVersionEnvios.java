/*
 * Stores six version strings for a SIS_VERSION record and serialises a subset of them. getSincro
 * builds a SIS_VERSION element from the inherited table name and five of the fields.
 * getAbstractValues maps the same five plus the table name and the inherited date to columns.
 * rvVersionEnvPlanRutas is reachable only through its getter and setter.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

public class SisVersionEnvios extends SisVersion {
	/**
	 * Version values kept as strings; any left unset are null and print as null in the element
	 * text.
	 */
	private String rvVersionEnv, rvVersionEnvInc, rvVersionEnvEst,
			rvVersionEnvSegDir, rvVersionEnvPlanRutas, rvVersionEnvHT;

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

	public String getRvVersionEnvEst() {
		return rvVersionEnvEst;
	}

	public void setRvVersionEnvEst(String rvVersionEnvEst) {
		this.rvVersionEnvEst = rvVersionEnvEst;
	}

	public String getRvVersionEnvSegDir() {
		return rvVersionEnvSegDir;
	}

	public void setRvVersionEnvSegDir(String rvVersionEnvSegDir) {
		this.rvVersionEnvSegDir = rvVersionEnvSegDir;
	}

	public String getRvVersionEnvPlanRutas() {
		return rvVersionEnvPlanRutas;
	}

	public void setRvVersionEnvPlanRutas(String rvVersionEnvPlanRutas) {
		this.rvVersionEnvPlanRutas = rvVersionEnvPlanRutas;
	}

	public String getRvVersionEnvHT() {
		return rvVersionEnvHT;
	}

	public void setRvVersionEnvHT(String rvVersionEnvHT) {
		this.rvVersionEnvHT = rvVersionEnvHT;
	}

    /**
     * Attribute order is table name, ENV, ENV_EST, ENV_INC, ENV_SEG_DIR, ENV_HT. For example, with
     * table T and every field null, the text is <SIS_VERSION V_NOM_TABLA = 'T' RV_VERSION_ENV
     * ='null' and so on, ending in />.
     */
    public String getSincro(){
        String str = "";
        str += "<SIS_VERSION ";
        str += "V_NOM_TABLA = '" + this.getvNomTabla() + "' ";
        str += "RV_VERSION_ENV ='" + this.getRvVersionEnv() + "' ";
        str += "RV_VERSION_ENV_EST ='" + this.getRvVersionEnvEst() + "' ";
        str += "RV_VERSION_ENV_INC ='" + this.getRvVersionEnvInc() + "' ";
        str += "RV_VERSION_ENV_SEG_DIR ='" + this.getRvVersionEnvSegDir() + "' ";
        str += "RV_VERSION_ENV_HT ='" + this.getRvVersionEnvHT() + "' ";
        str += "/>";
        return str;
    }

    /**
     * Seven keys: the table name, the five version columns also sent by getSincro, and V_FECHA.
     * The plan-routes value is not put.
     */
    @Override
    protected ContentValues getAbstractValues() {
        ContentValues values = new ContentValues();
        values.put("V_NOM_TABLA", this.getvNomTabla());
        values.put("RV_VERSION_ENV_EST", this.getRvVersionEnvEst());
        values.put("RV_VERSION_ENV", this.getRvVersionEnv());
        values.put("RV_VERSION_ENV_INC", this.getRvVersionEnvInc());
        values.put("RV_VERSION_ENV_SEG_DIR", this.getRvVersionEnvSegDir());
        values.put("RV_VERSION_ENV_HT", this.getRvVersionEnvHT());
        values.put("V_FECHA", this.getvFecha());
        return values;
    }

}

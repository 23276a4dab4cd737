/*
 * Carries three version strings plus the inherited table name for a SIS_VERSION record. getSincro
 * turns them into a single-line SIS_VERSION element, and getAbstractValues turns them into a
 * column map that also includes the inherited date.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

public class SisVersionEnvImagenes extends SisVersion
{
	/**
	 * Opaque version strings; nothing here parses them, and a null one appears as null in the
	 * element text.
	 */
	private String rvVersionEnvImagenes,rvVersionEnv,rvVersionEnvHT;

	public String getRvVersionEnvImagenes()
	{
		return rvVersionEnvImagenes;
	}
	public void setRvVersionEnvImagenes(String rvVersionEnvImagenes)
	{
		this.rvVersionEnvImagenes = rvVersionEnvImagenes;
	}
	public String getRvVersionEnv()
	{
		return rvVersionEnv;
	}
	public void setRvVersionEnv(String rvVersionEnv)
	{
		this.rvVersionEnv = rvVersionEnv;
	}
	public String getRvVersionEnvHT()
	{
		return rvVersionEnvHT;
	}
	public void setRvVersionEnvHT(String rvVersionEnvHT)
	{
		this.rvVersionEnvHT = rvVersionEnvHT;
	}

    /**
     * Emits V_NOM_TABLA, then the images, envio and HT versions, in that order, each quoted with
     * single quotes and followed by a space.
     */
    public String getSincro(){
        String str = "";
        str+="<SIS_VERSION ";
        str+= "V_NOM_TABLA = '"+this.getvNomTabla()+"' ";
        str+= "RV_VERSION_ENV_IMAGENES ='"+this.getRvVersionEnvImagenes()+"' ";
        str+= "RV_VERSION_ENV ='"+this.getRvVersionEnv()+"' ";
        str+= "RV_VERSION_ENV_HT ='"+this.getRvVersionEnvHT()+"' ";
        str+="/>";
        return str;
    }

    /**
     * Five keys: the four names used by getSincro plus V_FECHA from the superclass.
     */
    protected ContentValues getAbstractValues() {
        ContentValues values = new ContentValues();
        values.put("V_NOM_TABLA", this.getvNomTabla());
        values.put("RV_VERSION_ENV_IMAGENES", this.getRvVersionEnvImagenes());
        values.put("RV_VERSION_ENV", this.getRvVersionEnv());
        values.put("RV_VERSION_ENV_HT", this.getRvVersionEnvHT());
        values.put("V_FECHA", this.getvFecha());
        return values;
    }


}

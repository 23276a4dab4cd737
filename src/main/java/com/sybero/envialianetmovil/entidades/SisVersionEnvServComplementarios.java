/*
 * Holds three version strings for a SIS_VERSION record alongside the inherited table name.
 * getSincro renders them as a SIS_VERSION element, and getAbstractValues renders them as a column
 * map carrying the inherited date as well.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

public class SisVersionEnvServComplementarios extends SisVersion
{
	/**
	 * Opaque version strings with no defaults; unset ones stay null.
	 */
	private String rvVersionEnvServComp,rvVersionEnv,rvVersionEnvHT;
	
	public String getRvVersionEnvServComp()
	{
		return rvVersionEnvServComp;
	}
	public void setRvVersionEnvServComp(String rvVersionEnvServComp)
	{
		this.rvVersionEnvServComp = rvVersionEnvServComp;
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
     * Writes four attributes in a fixed order: table name, the complementary-service version under
     * the RV_VERSION_ENV_BUL attribute name, the envio version and the HT version.
     */
    public String getSincro(){
        String str = "";
        str+="<SIS_VERSION ";
        str+= "V_NOM_TABLA = '"+this.getvNomTabla()+"' ";
        str+= "RV_VERSION_ENV_BUL ='"+this.getRvVersionEnvServComp()+"' ";
        str+= "RV_VERSION_ENV ='"+this.getRvVersionEnv()+"' ";
        str+= "RV_VERSION_ENV_HT ='"+this.getRvVersionEnvHT()+"' ";
        str+="/>";
        return str;
    }
    /**
     * Stores the complementary-service version under RV_VERSION_ENV_SERV_COMP and adds V_FECHA,
     * for five keys.
     */
    protected ContentValues getAbstractValues(){
        ContentValues values = new ContentValues();
        values.put("V_NOM_TABLA",this.getvNomTabla());
        values.put("RV_VERSION_ENV_SERV_COMP",this.getRvVersionEnvServComp());
        values.put("RV_VERSION_ENV",this.getRvVersionEnv());
        values.put("RV_VERSION_ENV_HT",this.getRvVersionEnvHT());
        values.put("V_FECHA",this.getvFecha());
        return values;
    }

}

/*
 * Smallest of the SIS_VERSION holders: two version strings plus the inherited table name. These
 * are written out as a SIS_VERSION element by getSincro and as a column map with the date by
 * getAbstractValues.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

public class SisVersionEnvPreasignados extends SisVersion
{
	/**
	 * Both values are plain strings set through the setters; nothing is defaulted, so unset ones
	 * stay null.
	 */
	private String rvVersionEnv,rvVersionEnvPreAsig;
	
	public String getRvVersionEnv()
	{
		return rvVersionEnv;
	}
	public void setRvVersionEnv(String rvVersionEnv)
	{
		this.rvVersionEnv = rvVersionEnv;
	}	
	public String getRvVersionEnvPreAsig()
	{
		return rvVersionEnvPreAsig;
	}
	public void setRvVersionEnvPreAsig(String rvVersionEnvPreAsig)
	{
		this.rvVersionEnvPreAsig = rvVersionEnvPreAsig;
	}

    /**
     * Produces three attributes: table name, RV_VERSION_ENV and RV_VERSION_ENV_PRE_ASIG, in that
     * order.
     */
    public String getSincro(){
        String str = "";
        str+="<SIS_VERSION ";
        str+= "V_NOM_TABLA = '"+this.getvNomTabla()+"' ";
        str+= "RV_VERSION_ENV ='"+this.getRvVersionEnv()+"' ";
        str+= "RV_VERSION_ENV_PRE_ASIG ='"+this.getRvVersionEnvPreAsig()+"' ";
        str+="/>";
        return str;
    }

    /**
     * Four entries; the put order differs from getSincro, but a ContentValues map is keyed, so
     * order has no effect.
     */
    protected ContentValues getAbstractValues(){
        ContentValues values = new ContentValues();
        values.put("V_NOM_TABLA",this.getvNomTabla());
        values.put("RV_VERSION_ENV_PRE_ASIG",this.getRvVersionEnvPreAsig());
        values.put("RV_VERSION_ENV",this.getRvVersionEnv());
        values.put("V_FECHA",this.getvFecha());
        return values;

    }
}

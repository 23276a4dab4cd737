/*
 * Holds five version strings for recogidas in a SIS_VERSION record. getSincro renders them after
 * the inherited table name as a single-line SIS_VERSION element. getAbstractValues renders the
 * same names as database columns and adds the inherited date. Every field set here reaches both
 * outputs.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

public class SisVersionRecogidas extends SisVersion
{
	/**
	 * Version values as opaque strings; any left unset stay null and appear as null in the element
	 * text.
	 */
	private String rvVersionRec,rvVersionRecInc,rvVersionRecEst,
					rvVersionRecSegDir,rvVersionRecHT;

	public String getRvVersionRec()
	{
		return rvVersionRec;
	}
	public void setRvVersionRec(String rvVersionRec)
	{
		this.rvVersionRec = rvVersionRec;
	}
	public String getRvVersionRecInc()
	{
		return rvVersionRecInc;
	}
	public void setRvVersionRecInc(String rvVersionRecInc)
	{
		this.rvVersionRecInc = rvVersionRecInc;
	}
	public String getRvVersionRecEst()
	{
		return rvVersionRecEst;
	}
	public void setRvVersionRecEst(String rvVersionRecEst)
	{
		this.rvVersionRecEst = rvVersionRecEst;
	}
	public String getRvVersionRecSegDir()
	{
		return rvVersionRecSegDir;
	}
	public void setRvVersionRecSegDir(String rvVersionRecSegDir)
	{
		this.rvVersionRecSegDir = rvVersionRecSegDir;
	}
	public String getRvVersionRecHT()
	{
		return rvVersionRecHT;
	}
	public void setRvVersionRecHT(String rvVersionRecHT)
	{
		this.rvVersionRecHT = rvVersionRecHT;
	}

    /**
     * Attribute order is table name, REC, REC_EST, REC_INC, REC_SEG_DIR, REC_HT. Note that EST
     * comes before INC, unlike the field declaration order.
     */
    @Override
    public String getSincro()
    {
        String str = "";
        str+="<SIS_VERSION ";
        str+= "V_NOM_TABLA = '"+this.getvNomTabla()+"' ";
        str+= "RV_VERSION_REC ='"+this.getRvVersionRec()+"' ";
        str+= "RV_VERSION_REC_EST ='"+this.getRvVersionRecEst()+"' ";
        str+= "RV_VERSION_REC_INC ='"+this.getRvVersionRecInc()+"' ";
        str+= "RV_VERSION_REC_SEG_DIR ='"+this.getRvVersionRecSegDir()+"' ";
        str+= "RV_VERSION_REC_HT ='"+this.getRvVersionRecHT()+"' ";
        str+="/>";
        return str;
    }

    /**
     * Seven entries: the six names from getSincro plus V_FECHA from the superclass.
     */
    protected ContentValues getAbstractValues() {
        ContentValues values = new ContentValues();
        values.put("V_NOM_TABLA", this.getvNomTabla());
        values.put("RV_VERSION_REC", this.getRvVersionRec());
        values.put("RV_VERSION_REC_EST", this.getRvVersionRecEst());
        values.put("RV_VERSION_REC_INC", this.getRvVersionRecInc());
        values.put("RV_VERSION_REC_SEG_DIR", this.getRvVersionRecSegDir());
        values.put("RV_VERSION_REC_HT", this.getRvVersionRecHT());
        values.put("V_FECHA", this.getvFecha());
        return values;
    }
}

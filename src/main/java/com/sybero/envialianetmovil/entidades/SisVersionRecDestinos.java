/*
 * Holds the recogida, destination and HT version strings for a SIS_VERSION record. With the
 * inherited table name, it serialises them as a SIS_VERSION element via getSincro and as a column
 * map that also carries the inherited date via getAbstractValues.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

public class SisVersionRecDestinos extends SisVersion
{
	/**
	 * Three version values as strings; nothing validates them, and null ones print as null.
	 */
	private String rvVersionRec,rvVersionRecDes,rvVersionRecHT;

	public String getRvVersionRec()
	{
		return rvVersionRec;
	}
	public void setRvVersionRec(String rvVersionRec)
	{
		this.rvVersionRec = rvVersionRec;
	}
	public String getRvVersionRecDes()
	{
		return rvVersionRecDes;
	}
	public void setRvVersionRecDes(String rvVersionRecDes)
	{
		this.rvVersionRecDes = rvVersionRecDes;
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
     * Writes the table name, then REC, REC_DES and REC_HT, each as name='value' followed by a
     * space, then />.
     */
    @Override
    public String getSincro(){
        String str = "";
        str+="<SIS_VERSION ";
        str+= "V_NOM_TABLA = '"+this.getvNomTabla()+"' ";
        str+= "RV_VERSION_REC ='"+this.getRvVersionRec()+"' ";
        str+= "RV_VERSION_REC_DES ='"+this.getRvVersionRecDes()+"' ";
        str+= "RV_VERSION_REC_HT ='"+this.getRvVersionRecHT()+"' ";
        str+="/>";
        return str;
    }

    /**
     * Column keys match the attribute names of getSincro, with V_FECHA added; five entries in all.
     */
    @Override
    protected ContentValues getAbstractValues() {
        ContentValues values = new ContentValues();
        values.put("V_NOM_TABLA", this.getvNomTabla());
        values.put("RV_VERSION_REC", this.getRvVersionRec());
        values.put("RV_VERSION_REC_DES", this.getRvVersionRecDes());
        values.put("RV_VERSION_REC_HT", this.getRvVersionRecHT());
        values.put("V_FECHA", this.getvFecha());
        return values;
    }

}

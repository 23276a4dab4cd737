/*
 * Holds three route-distribution version strings for a SIS_VERSION record. With the inherited
 * table name, getSincro emits them as a SIS_VERSION element and getAbstractValues maps them to
 * columns, adding the inherited date that the element leaves out.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

public class SisVersionRutaDisAge extends SisVersion
{
	/**
	 * Opaque version strings; no defaults, so unset ones are null.
	 */
	private String rvVersionRutaDisAge,rvVersionRutaDis,rvVersionRutaDisGrupo;

	public String getRvVersionRutaDisAge()
	{
		return rvVersionRutaDisAge;
	}
	public void setRvVersionRutaDisAge(String rvVersionRutaDisAge)
	{
		this.rvVersionRutaDisAge = rvVersionRutaDisAge;
	}
	public String getRvVersionRutaDis()
	{
		return rvVersionRutaDis;
	}
	public void setRvVersionRutaDis(String rvVersionRutaDis)
	{
		this.rvVersionRutaDis = rvVersionRutaDis;
	}
	public String getRvVersionRutaDisGrupo()
	{
		return rvVersionRutaDisGrupo;
	}
	public void setRvVersionRutaDisGrupo(String rvVersionRutaDisGrupo)
	{
		this.rvVersionRutaDisGrupo = rvVersionRutaDisGrupo;
	}

    /**
     * Emits RUTA_DIS_AGE, RUTA_DIS and RUTA_DIS_GRUPO after the table name, each single-quoted and
     * space-separated. For example, table T and all values 1 gives <SIS_VERSION V_NOM_TABLA = 'T'
     * RV_VERSION_RUTA_DIS_AGE ='1' ... />.
     */
    public String getSincro(){
        String str = "";
        str+="<SIS_VERSION ";
        str+= "V_NOM_TABLA = '"+this.getvNomTabla()+"' ";
        str+= "RV_VERSION_RUTA_DIS_AGE ='"+this.getRvVersionRutaDisAge()+"' ";
        str+= "RV_VERSION_RUTA_DIS ='"+this.getRvVersionRutaDis()+"' ";
        str+= "RV_VERSION_RUTA_DIS_GRUPO ='"+this.getRvVersionRutaDisGrupo()+"' ";
        str+="/>";
        return str;
    }

    /**
     * Five keys: the four used by getSincro plus V_FECHA.
     */
    protected ContentValues getAbstractValues(){
        ContentValues values = new ContentValues();
        values.put("V_NOM_TABLA",this.getvNomTabla());
        values.put("RV_VERSION_RUTA_DIS_AGE",this.getRvVersionRutaDisAge());
        values.put("RV_VERSION_RUTA_DIS",this.getRvVersionRutaDis());
        values.put("RV_VERSION_RUTA_DIS_GRUPO",this.getRvVersionRutaDisGrupo());
        values.put("V_FECHA",this.getvFecha());
        return values;
    }
}

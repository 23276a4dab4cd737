/*
 * Holds the route and route-group version strings for a SIS_VERSION record. It serialises them
 * with the inherited table name as a SIS_VERSION element in getSincro, and as a column map with
 * the inherited date in getAbstractValues.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

public class SisVersionRutaDistribucion extends SisVersion
{
	/**
	 * Two opaque version strings; unset ones remain null.
	 */
	private String rvVersionRutaDis,rvVersionRutaDisGrupo;
	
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
     * Three attributes: table name, RUTA_DIS and RUTA_DIS_GRUPO, in that order, then />.
     */
    public String getSincro(){
        String str = "";
        str+="<SIS_VERSION ";
        str+= "V_NOM_TABLA = '"+this.getvNomTabla()+"' ";
        str+= "RV_VERSION_RUTA_DIS ='"+this.getRvVersionRutaDis()+"' ";
        str+= "RV_VERSION_RUTA_DIS_GRUPO ='"+this.getRvVersionRutaDisGrupo()+"' ";
        str+="/>";
        return str;
    }

    /**
     * Four keys: the three from getSincro plus V_FECHA.
     */
    protected ContentValues getAbstractValues(){
        ContentValues values = new ContentValues();
        values.put("V_NOM_TABLA",this.getvNomTabla());
        values.put("RV_VERSION_RUTA_DIS",this.getRvVersionRutaDis());
        values.put("RV_VERSION_RUTA_DIS_GRUPO",this.getRvVersionRutaDisGrupo());
        values.put("V_FECHA",this.getvFecha());
        return values;
    }

}

/*
 * Holds one pickup incident: a code, date, observation text, latitude and longitude, a delay flag,
 * the guid of the related pickup and the inherited guid of this record. The Entidad hooks receive
 * the eight columns in the same order from getAbstractValues and getAbstractFields. Two static
 * helpers work without an instance. getDirImagenes gives the folder for this incident type's
 * images. getWhereDelete builds the same guid clause as getAbstractWhere for any guid.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

import com.sybero.envialianetmovil.DinaActivity;

import java.io.File;

public class SincRecogidasIncidencia extends Entidad {

	public static final String TABLE = "SINC_RECOGIDAS_INCIDENCIA";
	public static final String V_COD = "V_COD";
	public static final String D_FEC = "D_FEC";
	public static final String U_GUID_REC = "U_GUID_REC";
	public static final String V_OBS = "V_OBS";
	public static final String V_LATITUD = "V_LATITUD";
	public static final String V_LONGITUD = "V_LONGITUD";
	public static final String B_RETRASO = "B_RETRASO";

	private String vCod;
	private String dFec;
	private String vObs;
	private String vLatitud;
	private String vLongitud;
	/**
	 * This is a second guid, kept separately from the record's own guid. It is written to the
	 * U_GUID_REC column, and neither where clause uses it.
	 */
	private String uGuidRec;
	/**
	 * A primitive, so it is false until set, and every row then stores a flag.
	 */
	private boolean bRetraso;
	
	

	public String getuGuidRec() {
		return uGuidRec;
	}

	public void setuGuidRec(String uGuidRec) {
		this.uGuidRec = uGuidRec;
	}

	public String getvCod() {
		return vCod;
	}

	public void setvCod(String vCod) {
		this.vCod = vCod;
	}

	public String getdFec() {
		return dFec;
	}

	public void setdFec(String dFec) {
		this.dFec = dFec;
	}

	public String getvObs() {
		return vObs;
	}

	public void setvObs(String vObs) {
		this.vObs = vObs;
	}

	public String getvLatitud() {
		return vLatitud;
	}

	public void setvLatitud(String vLatitud) {
		this.vLatitud = vLatitud;
	}

	public String getvLongitud() {
		return vLongitud;
	}

	public void setvLongitud(String vLongitud) {
		this.vLongitud = vLongitud;
	}

	public boolean isbRetraso() {
		return bRetraso;
	}

	public void setbRetraso(boolean bRetraso) {
		this.bRetraso = bRetraso;
	}

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues c = new ContentValues();
		c.put(V_COD, getvCod());
		c.put(D_FEC, getdFec());
		c.put(U_GUID_REC, getuGuidRec());
		c.put(U_GUID, getuGuid());
		c.put(V_OBS, getvObs());
		c.put(V_LATITUD, getvLatitud());
		c.put(V_LONGITUD, getvLongitud());
		// The value goes through ContentValues' Boolean overload, so the column receives a boolean
		// rather than a string.
		c.put(B_RETRASO, isbRetraso());
		return c;
	}

	@Override
	protected String[] getAbstractFields() {
		String[] fields = {V_COD, D_FEC, U_GUID_REC, U_GUID, V_OBS, V_LATITUD, V_LONGITUD, B_RETRASO};
		return fields;
	}
	
	@Override
	protected String getAbstractWhere() {
		return U_GUID + " like '%" + getuGuid() + "%'";
	}
	
	/**
	 * The result is the incidenciasRecogidas subfolder inside the directory that
	 * DinaActivity.getDirExternal returns for the given name. Constructing the File does not
	 * create it on disk.
	 */
	public static File getDirImagenes() {
        return new File(DinaActivity.getDirExternal("EnvialianetMovil"), "incidenciasRecogidas");
    }
	

	/**
	 * Static, so callers can build the clause from a bare guid string. Its form matches
	 * getAbstractWhere, so "ab" selects every guid containing "ab".
	 */
	public static String getWhereDelete(String guid) {
        return SincRecogidasIncidencia.U_GUID + " like '%" + guid + "%'";
    }
	
	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

}

package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

/**
 * Holds one completed pickup: date, name, ID number, observations, package count, delay flag,
 * weight and the inherited guid. getAbstractValues and getAbstractFields cover these eight columns
 * in the same order. getAbstractWhere finds rows whose guid contains this one, and
 * getAbstractTable names the table.
 */
public class SincRecogidasRealizadas extends Entidad {

	public static final String TABLE = "SINC_RECOGIDAS_REALIZADAS";
	public static final String D_FEC = "D_FEC";
	public static final String V_NOM = "V_NOM";
	public static final String V_DNI = "V_DNI";
	public static final String V_OBS = "V_OBS";
	public static final String I_BUL = "I_BUL";
	public static final String B_RETRASO = "B_RETRASO";
	public static final String F_PESO = "F_PESO";

	private String dFec;
	private String vNom;
	private String vDni;
	private String vObs;
	/**
	 * The package count, delay flag and weight are primitives, so an unset record stores 0, false
	 * and 0.0 rather than null. Only the four string fields can be written as null.
	 */
	private int iBul;
	private boolean bRetraso;
	private float fPeso;


	public String getvNom() {
		return vNom;
	}

	public void setvNom(String vNom) {
		this.vNom = vNom;
	}

	public String getvDni() {
		return vDni;
	}

	public void setvDni(String vDni) {
		this.vDni = vDni;
	}

	public String getvObs() {
		return vObs;
	}

	public void setvObs(String vObs) {
		this.vObs = vObs;
	}

	public String getdFec() {
		return dFec;
	}

	public void setdFec(String dFec) {
		this.dFec = dFec;
	}

	public int getiBul() {
		return iBul;
	}

	public void setiBul(int iBul) {
		this.iBul = iBul;
	}

	public boolean isbRetraso() {
		return bRetraso;
	}

	public void setbRetraso(boolean bRetraso) {
		this.bRetraso = bRetraso;
	}
	
	public float getfPeso() {
		return fPeso;
	}

	public void setfPeso(float fPeso) {
		this.fPeso = fPeso;
	}

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues c = new ContentValues();
		c.put(D_FEC, getdFec());
		c.put(V_NOM, getvNom());
		c.put(V_DNI, getvDni());
		c.put(V_OBS, getvObs());
		// These three puts use ContentValues' Integer, Boolean and Float overloads, so each of
		// these columns receives a typed value instead of text.
		c.put(I_BUL, getiBul());
		c.put(B_RETRASO, isbRetraso());
		c.put(F_PESO, getfPeso());
		c.put(U_GUID, getuGuid());
		return c;
	}

	@Override
	protected String[] getAbstractFields() {
		// The names and their order match the keys put by getAbstractValues, with the guid last.
		String[] fields = {D_FEC, V_NOM, V_DNI, V_OBS, I_BUL, B_RETRASO, F_PESO, U_GUID};
		return fields;
	}
	
	@Override
	protected String getAbstractWhere() {
		// Substring match, so for example guid "5" would select every guid that contains a 5.
		return U_GUID + " like '%" + getuGuid() + "%'";
	}
	
	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

}

package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

/**
 * Holds the recipient details for a service proof: a name and an ID number as strings, plus the
 * inherited guid. The values and the field list use the same three columns in the same order, and
 * rows are looked up by a substring match on the guid.
 */
public class SincServComprobantes extends Entidad {

	public static final String TABLE = "SINC_SERV_COMPROBANTES";
	public static final String V_DNI = "V_DNI";
	public static final String V_NOM = "V_NOM";
	
	private String vNom;
	private String vDni;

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

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues c = new ContentValues();
		c.put(V_NOM, getvNom());
		c.put(V_DNI, getvDni());
		c.put(U_GUID, getuGuid());
		return c;
	}

	@Override
	protected String[] getAbstractFields() {
		String[] fields = {V_NOM, V_DNI, U_GUID};
		return fields;
	}
	
	@Override
	protected String getAbstractWhere() {
		// For example, guid "c9" gives a clause ending in " like '%c9%'", which selects every row
		// whose guid contains c9.
		return U_GUID + " like '%" + getuGuid() + "%'";
	}
	
	@Override
	protected String getAbstractTable() {
		return TABLE;
	}
}

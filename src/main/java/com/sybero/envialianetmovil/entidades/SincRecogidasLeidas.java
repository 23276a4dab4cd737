package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

/**
 * Records that a pickup was read, storing only a date string and the inherited guid. The values
 * and the field list use the same two columns in the same order.
 */
public class SincRecogidasLeidas extends Entidad {

	public static final String TABLE = "SINC_RECOGIDAS_LEIDAS";
	public static final String D_FEC = "D_FEC";

	private String dFec;

	public String getdFec() {
		return dFec;
	}

	public void setdFec(String dFec) {
		this.dFec = dFec;
	}

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues c  = new ContentValues();
		c.put(D_FEC, getdFec());
		c.put(U_GUID, getuGuid());
		return c;
	}

	@Override
	protected String[] getAbstractFields() {
		String[] fields  = {D_FEC, U_GUID};
		return fields;
	}
	
	@Override
	protected String getAbstractWhere() {
		// The % on both sides makes this a substring match on the guid rather than an exact one.
		return U_GUID + " like '%" + getuGuid() + "%'";
	}
	
	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

}

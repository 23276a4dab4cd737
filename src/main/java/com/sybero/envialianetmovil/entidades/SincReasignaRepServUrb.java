/*
 * Holds a reassignment of an urban service to another code, kept as the inherited guid plus one
 * string column. Values and field names both list the guid first and then the code. Rows are found
 * by a substring match on the guid.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

public class SincReasignaRepServUrb extends Entidad {

	public static final String TABLE = "SINC_REASIGNA_REP_SERV_URB";
	public static final String V_COD_REP = "V_COD_REP";
	
	private String vCodRep;

	
	public String getvCodRep() {
		return vCodRep;
	}

	public void setvCodRep(String vCodRep) {
		this.vCodRep = vCodRep;
	}


	@Override
	protected ContentValues getAbstractValues() {
		ContentValues values = new ContentValues();
		values.put(U_GUID, getuGuid());
		values.put(V_COD_REP, getvCodRep());
		return values;
	}

	@Override
	protected String[] getAbstractFields() {
		String[] fields = {U_GUID, V_COD_REP};
		return fields;
	}
	
	@Override
	protected String getAbstractWhere() {
		// Matches every row whose guid contains this guid, for example "7" matches "17" and "70".
		return U_GUID + " like '%" + getuGuid() + "%'";
	}
	
	@Override
	protected String getAbstractTable() {
		return TABLE;
	}
}

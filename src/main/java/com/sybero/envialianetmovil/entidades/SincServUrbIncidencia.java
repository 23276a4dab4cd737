package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

/**
 * Holds an incident note for an urban service: one observation string and the inherited guid.
 * Values and field names list the guid first, then the note. Rows are found by a substring match
 * on the guid.
 */
public class SincServUrbIncidencia extends Entidad {

	public static final String TABLE = "SINC_SERV_URB_INCIDENCIA";
	public static final String V_OBS_INCI = "V_OBS_INCI";
	
	private String vObsInci;

	
	public String getvObsInci() {
		return vObsInci;
	}

	public void setvObsInci(String vObsInci) {
		this.vObsInci = vObsInci;
	}


	@Override
	protected ContentValues getAbstractValues() {
		ContentValues values = new ContentValues();
		values.put(U_GUID, getuGuid());
		values.put(V_OBS_INCI, getvObsInci());
		return values;
	}

	@Override
	protected String[] getAbstractFields() {
		String[] fields = {U_GUID, V_OBS_INCI};
		return fields;
	}
	
	@Override
	protected String getAbstractWhere() {
		// Substring match, so a short guid can select several rows at once.
		return U_GUID + " like '%" + getuGuid() + "%'";
	}
	
	@Override
	protected String getAbstractTable() {
		return TABLE;
	}
}

/*
 * Holds one row of VAR_GEN_DET_AMPL_RECOGIDAS with the same three text columns and GUID handling
 * as the shipment counterpart; only the table name differs. Its four overridden hooks give Entidad
 * the table name, the columns, the values to write and a row filter.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

public class VarGenDetAmplRecogidas extends Entidad {
	public static final String TABLE = "VAR_GEN_DET_AMPL_RECOGIDAS";
	public static final String V_CAMPO = "V_CAMPO";
	public static final String V_DES = "V_DES";
	public static final String B_VISIBLE = "B_VISIBLE";

	private String vCampo, vDes, bVisible;

	public String getvCampo() {
		return vCampo;
	}
	public void setvCampo(String vCampo) {
		this.vCampo = vCampo;
	}
	public String getvDes() {
		return vDes;
	}
	public void setvDes(String vDes) {
		this.vDes = vDes;
	}
	public String getbVisible() {
		return bVisible;
	}
	public void setbVisible(String bVisible) {
		this.bVisible = bVisible;
	}

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues valores = new ContentValues();
		valores.put(V_CAMPO, getvCampo());
		valores.put(V_DES, getvDes());
		valores.put(B_VISIBLE, getbVisible());
		valores.put(Entidad.U_GUID, getuGuid());
		return valores;
	}

	@Override
	protected String[] getAbstractFields() {
		String[] campos = { V_CAMPO, V_DES, B_VISIBLE, Entidad.U_GUID };
		return campos;
	}

	@Override
	protected String getAbstractWhere() {
		String uGuid = getuGuid();
		// A null GUID is concatenated as the word null, so the clause compares against the literal
		// text 'null'; otherwise each quote is doubled, e.g. x'y becomes 'x''y'.
		return "U_GUID like '" + ((null != uGuid) ? uGuid.replace("'", "''") : null) + "'";
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}
}

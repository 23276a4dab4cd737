/*
 * Maps a row of VAR_GEN_MOT_INC_REC_FALLIDA, an identifier and a reason text both held as strings,
 * plus the inherited GUID, and supplies Entidad with the table name, columns, values and a
 * GUID-based WHERE clause.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

public class VarGenMotIncRecFallida extends Entidad {
	public static final String TABLE = "VAR_GEN_MOT_INC_REC_FALLIDA";
	public static final String I_ID = "I_ID";
	public static final String V_MOTIVO = "V_MOTIVO";

	/**
	 * The identifier is stored and written as text even though its column name suggests a number.
	 */
	private String iId, vMotivo;

	public String getiId() {
		return iId;
	}
	public void setiId(String iId) {
		this.iId = iId;
	}
	public String getvMotivo() {
		return vMotivo;
	}
	public void setvMotivo(String vMotivo) {
		this.vMotivo = vMotivo;
	}

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues valores = new ContentValues();
		valores.put(I_ID, getiId());
		valores.put(V_MOTIVO, getvMotivo());
		valores.put(Entidad.U_GUID, getuGuid());
		return valores;
	}

	@Override
	protected String[] getAbstractFields() {
		String[] campos = { I_ID, V_MOTIVO, Entidad.U_GUID };
		return campos;
	}

	@Override
	protected String getAbstractWhere() {
		String uGuid = getuGuid();
		// Quotes in the GUID are doubled to keep the literal intact; a null GUID becomes the text
		// 'null'.
		return "U_GUID like '" + ((null != uGuid) ? uGuid.replace("'", "''") : null) + "'";
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}
}

/*
 * Maps a row of VAR_GEN_TIPO_ACTU_TIPO_INCI, pairing an action-type code with an incident-type
 * code and a no-deliver flag, all kept as strings, plus the inherited GUID. The overrides give
 * Entidad the table name, columns, values and a GUID-based WHERE clause.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

public class VarGenTipoActuTipoInci extends Entidad {
	public static final String TABLE = "VAR_GEN_TIPO_ACTU_TIPO_INCI";
	public static final String V_COD_TIPO_ACTU = "V_COD_TIPO_ACTU";
	public static final String V_COD_TIPO_INC = "V_COD_TIPO_INC";
	public static final String B_NO_ENTREGAR = "B_NO_ENTREGAR";

	/**
	 * The flag is kept as a string rather than a boolean, so its stored text is written back
	 * unchanged.
	 */
	private String vCodTipoActu, vCodTipoInc, bNoEntregar;

	public String getvCodTipoActu() {
		return vCodTipoActu;
	}
	public void setvCodTipoActu(String vCodTipoActu) {
		this.vCodTipoActu = vCodTipoActu;
	}
	public String getvCodTipoInc() {
		return vCodTipoInc;
	}
	public void setvCodTipoInc(String vCodTipoInc) {
		this.vCodTipoInc = vCodTipoInc;
	}
	public String getbNoEntregar() {
		return bNoEntregar;
	}
	public void setbNoEntregar(String bNoEntregar) {
		this.bNoEntregar = bNoEntregar;
	}

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues valores = new ContentValues();
		valores.put(V_COD_TIPO_ACTU, getvCodTipoActu());
		valores.put(V_COD_TIPO_INC, getvCodTipoInc());
		valores.put(B_NO_ENTREGAR, getbNoEntregar());
		valores.put(Entidad.U_GUID, getuGuid());
		return valores;
	}

	@Override
	protected String[] getAbstractFields() {
		String[] campos = { V_COD_TIPO_ACTU, V_COD_TIPO_INC, B_NO_ENTREGAR,
				Entidad.U_GUID };
		return campos;
	}

	@Override
	protected String getAbstractWhere() {
		String uGuid = getuGuid();
		// Doubling single quotes keeps the GUID inside one literal; a null GUID is rendered as the
		// text 'null'.
		return "U_GUID like '" + ((null != uGuid) ? uGuid.replace("'", "''") : null) + "'";
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}
}

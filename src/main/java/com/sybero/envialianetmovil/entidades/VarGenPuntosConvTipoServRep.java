/*
 * Maps a row of VAR_GEN_PUNTOS_CONV_TIPO_SERV_REP: two code strings and an attempt count, plus the
 * inherited GUID. The hooks expose the table name, the four columns in a fixed order, their values
 * and a WHERE clause that selects the row by GUID.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

public class VarGenPuntosConvTipoServRep extends Entidad {
	public static final String TABLE = "VAR_GEN_PUNTOS_CONV_TIPO_SERV_REP";
	public static final String V_COD_TIPO_SERV = "V_COD_TIPO_SERV";
	public static final String V_COD_TIPO_INC = "V_COD_TIPO_INC";
	public static final String I_NUM_INTENTOS = "I_NUM_INTENTOS";

	private String vCodTipoServ, vCodTipoInc;
	/**
	 * A primitive int, so it reads 0 until set and can never be null, unlike the code fields.
	 */
	private int iNumIntentos;

	public String getvCodTipoServ() {
		return vCodTipoServ;
	}

	public void setvCodTipoServ(String vCodTipoServ) {
		this.vCodTipoServ = vCodTipoServ;
	}

	public String getvCodTipoInc() {
		return vCodTipoInc;
	}

	public void setvCodTipoInc(String vCodTipoInc) {
		this.vCodTipoInc = vCodTipoInc;
	}

	public int getiNumIntentos() {
		return iNumIntentos;
	}

	public void setiNumIntentos(int iNumIntentos) {
		this.iNumIntentos = iNumIntentos;
	}

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues valores = new ContentValues();
		valores.put(V_COD_TIPO_SERV, getvCodTipoServ());
		valores.put(V_COD_TIPO_INC, getvCodTipoInc());
		// The count is boxed and stored as an integer value, while every other column of this
		// class is written as text.
		valores.put(I_NUM_INTENTOS, getiNumIntentos());
		valores.put(Entidad.U_GUID, getuGuid());
		return valores;
	}

	@Override
	protected String[] getAbstractFields() {
		String[] campos = { V_COD_TIPO_SERV, V_COD_TIPO_INC, I_NUM_INTENTOS,
				Entidad.U_GUID };
		return campos;
	}

	@Override
	protected String getAbstractWhere() {
		String uGuid = getuGuid();
		// Quotes in the GUID are doubled, e.g. g'1 becomes 'g''1'; when no GUID is set the clause
		// matches the text 'null'.
		return "U_GUID like '" + ((null != uGuid) ? uGuid.replace("'", "''") : null) + "'";
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}
}

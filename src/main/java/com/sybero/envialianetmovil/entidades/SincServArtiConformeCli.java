package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

/**
 * Holds a customer's confirmed quantity of one item on one service, as a service code, an item
 * code and a unit count, keyed by the inherited guid. The values and the field list list the four
 * columns in the same order. The where clause finds rows by a substring match on the guid.
 */
public class SincServArtiConformeCli extends Entidad {

	public static final String TABLE = "SINC_SERV_ARTI_CONFORME_CLI";
	public static final String V_COD_SERV = "V_COD_SERV";
	public static final String V_COD_ARTI = "V_COD_ARTI";
	public static final String F_UNIDADES = "F_UNIDADES";
	
	private String vCodServ;
	private String vCodArti;
	/**
	 * A float, so fractional quantities such as 2.5 can be stored. It defaults to 0 if never set,
	 * and that 0 is still written as a value.
	 */
	private float fUnidades;
	
	public String getvCodServ() {
		return vCodServ;
	}

	public void setvCodServ(String vCodServ) {
		this.vCodServ = vCodServ;
	}

	public String getvCodArti() {
		return vCodArti;
	}

	public void setvCodArti(String vCodArti) {
		this.vCodArti = vCodArti;
	}

	public float getfUnidades() {
		return fUnidades;
	}

	public void setfUnidades(float fUnidades) {
		this.fUnidades = fUnidades;
	}

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues c = new ContentValues();
		c.put(U_GUID, getuGuid());
		c.put(V_COD_SERV, getvCodServ());
		c.put(V_COD_ARTI, getvCodArti());
		// The put goes through ContentValues' Float overload, so the units are stored as a number.
		c.put(F_UNIDADES, getfUnidades());
		return c;
	}

	@Override
	protected String[] getAbstractFields() {
		String[] fields = {U_GUID, V_COD_SERV, V_COD_ARTI, F_UNIDADES};
		return fields;
	}
	
	@Override
	protected String getAbstractWhere() {
		return U_GUID + " like '%" + getuGuid() + "%'";
	}
	
	@Override
	protected String getAbstractTable() {
		return TABLE;
	}
}

/*
 * Maps SERV_ARTI_CONFORME_CLI rows, each pairing a service and an article with a unit count, to an
 * entity for the inherited table handling. Rows are identified by service and article code rather
 * than by GUID. getWhereDelete supplies a filter for rows whose service no longer appears in
 * SERV_URB.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

//Servicios - Artículos y unidades
public class ServArtiConformeCli extends Entidad {

	public static final String TABLE = "SERV_ARTI_CONFORME_CLI";
	
	// Datos generales
	public static final String V_COD_AGE = "V_COD_AGE";
	public static final String V_COD_SERV = "V_COD_SERV";
	public static final String V_COD_ARTI = "V_COD_ARTI";
	public static final String F_UNIDADES = "F_UNIDADES";

	// Campos
	private String vCodAge;
	private String vCodServ;
	private String vCodArti;
	private float fUnidades;

	// Getters & Setters
	public String getvCodAge() {
		return vCodAge;
	}

	public void setvCodAge(String vCodAge) {
		this.vCodAge = vCodAge;
	}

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

	/************************************************************************
	 * 		Gestión de tablas desde la aplicación. Implementación métodos abstractos
	 */
	@Override
	protected ContentValues getAbstractValues() {
		// Puts the same five columns that getAbstractFields lists.
		ContentValues values = new ContentValues();
		values.put(U_GUID, getuGuid());
		values.put(V_COD_AGE, getvCodAge());
		values.put(V_COD_SERV, getvCodServ());
		values.put(V_COD_ARTI, getvCodArti());
		values.put(F_UNIDADES, getfUnidades());
		return values;
	}

	@Override
	protected String[] getAbstractFields() {
		return new String[] { U_GUID, V_COD_AGE, V_COD_SERV, V_COD_ARTI, F_UNIDADES };
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	@Override
	protected String getAbstractWhere() {
		// Matches on the service and article pair, so two objects with the same pair address the
		// same row whatever their GUIDs.
		return V_COD_SERV + " = '" + getvCodServ() + "' and " + V_COD_ARTI + " = '"+ getvCodArti() + "'";
	}
	
	// Registros cuyo servicio ya no existe en SERV_URB
	public static String getWhereDelete() {		
		// The returned filter reads V_COD_SERV NOT IN (select distinct V_COD_SERV from SERV_URB).
		// Under SQL rules, if that subquery returns any NULL code, NOT IN matches no row.
		StringBuilder sbSubconsulta = new StringBuilder();
		sbSubconsulta.append("select distinct ");			
		sbSubconsulta.append("V_COD_SERV");
		sbSubconsulta.append(" from ");			
		sbSubconsulta.append("SERV_URB");		
		return ServArtiConformeCli.V_COD_SERV + " NOT IN ("+ sbSubconsulta.toString() +")";
	}
	
}// Fin clase ServArtiConformeCli

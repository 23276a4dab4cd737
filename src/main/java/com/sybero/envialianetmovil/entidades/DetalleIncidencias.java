/*
 * Maps a DETALLE_INCIDENCIAS row onto the Entidad hooks; the row ties an incidence GUID to a
 * shipment or pickup GUID, a file name, observations, a source table name and a sync flag. Unlike
 * the other entities, its column list and values carry no U_GUID, and its where clause is built
 * from the link GUID and the file name instead.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.database.DatabaseUtils;

public class DetalleIncidencias extends Entidad
{
	public final static String TABLE = "DETALLE_INCIDENCIAS";
	public final static String U_GUID_INCI = "U_GUID_INCI";
	public final static String U_GUID_ENVREC = "U_GUID_ENVREC";
	public final static String U_GUID_ENV = "U_GUID_ENV";
	public final static String U_GUID_REC = "U_GUID_REC";
	public final static String V_NOM_FIC = "V_NOM_FIC";
	public final static String V_OBS = "V_OBS";
	public final static String V_TABLA = "V_TABLA";
	public final static String B_SINC = "B_SINC";
	
	
	private String uGuidInci;
	private String uGuidEnvRec;
	private String vNomFic;
	private String vObs;
	private String vTabla;
	private int bSinc;
	/**
	 * vTipo has a getter and setter but is left out of getAbstractFields and getAbstractValues, so
	 * getValues does not write it to the table.
	 */
	private String vTipo;	
	
	
	
    public String getuGuidInci() {
		return uGuidInci;
	}




	public void setuGuidInci(String uGuidInci) {
		this.uGuidInci = uGuidInci;
	}




	public String getuGuidEnvRec() {
		return uGuidEnvRec;
	}




	public void setuGuidEnvRec(String uGuidEnvRec) {
		this.uGuidEnvRec = uGuidEnvRec;
	}




	public String getvNomFic() {
		return vNomFic;
	}




	public void setvNomFic(String vNomFic) {
		this.vNomFic = vNomFic;
	}




	public String getvObs() {
		return vObs;
	}




	public void setvObs(String vObs) {
		this.vObs = vObs;
	}




	public int getbSinc() {
		return bSinc;
	}




	public void setbSinc(int bSinc) {
		this.bSinc = bSinc;
	}




	public String getvTabla() {
		return vTabla;
	}




	public void setvTabla(String vTabla) {
		this.vTabla = vTabla;
	}




	public String getvTipo() {
		return vTipo;
	}




	public void setvTipo(String vTipo) {
		this.vTipo = vTipo;
	}




	public DetalleIncidencias() {
		super();
	}




	protected String[] getAbstractFields() {
		return new String[] {U_GUID_INCI, U_GUID_ENVREC, V_NOM_FIC, V_OBS, V_TABLA, B_SINC};
	}
	
	protected String getAbstractTable() {
		return TABLE;
	}
	
	protected ContentValues getAbstractValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put(U_GUID_INCI, getuGuidInci());
		contentValues.put(U_GUID_ENVREC, getuGuidEnvRec());
		contentValues.put(V_NOM_FIC, getvNomFic());
		contentValues.put(V_OBS, getvObs());
		contentValues.put(V_TABLA, getvTabla());
		contentValues.put(B_SINC, getbSinc());
		return contentValues;
	}
	
	protected String getAbstractWhere() {
		// U_GUID_ENVREC is matched as a substring: with uGuidEnvRec "abc", a stored value
		// "x;abc;y" matches. This is combined with an exact file-name match, and a null file name
		// becomes the text "null" through String.valueOf.
		return U_GUID_ENVREC + " like " + DatabaseUtils.sqlEscapeString("%" + getuGuidEnvRec() + "%") + " and " + V_NOM_FIC + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(getvNomFic()));
	}
	
}

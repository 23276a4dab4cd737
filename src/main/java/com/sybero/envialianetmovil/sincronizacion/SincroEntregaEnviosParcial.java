/*
 * Turns the rows of the partial-delivery sync table into XML elements named
 * SINC_ENTREGA_ENVIOS_PARCIAL. Both readers open the DBAdapter, walk every row of the entity's
 * table, copy each column into this object's fields and the inherited date and GUID, then call the
 * inherited getFormatXml while those fields hold that row. abstractGetSincro joins the per-row
 * output into one string, while abstractGetNodos keeps one string per row. The fields are shared
 * scratch state, so after either reader returns they still hold the last row read.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincEntregaEnviosParcial;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroEntregaEnviosParcial extends TipoSincro {
	
	/**
	 * Element name written at the start of every tag built by abstractGetXml.
	 */
	public static final String NODE = "SINC_ENTREGA_ENVIOS_PARCIAL";
	
	/**
	 * Supplies the table name and column list that both readers pass to the query; it is set once,
	 * in the constructor.
	 */
	private SincEntregaEnviosParcial entidad;

	/**
	 * Per-row values that both readers overwrite for each row. The text ones are stored after XML
	 * escaping, except vBultos, which is stored exactly as the cursor returns it.
	 */
	private String vNom;
	private String vDni;
	private String vObs;
	private String vTipoEntr;
	private boolean bRetraso;
	private int iBul;
	private float fPeso;
	private String vBultos;

	/**
	 * The adapter goes into the inherited dbAdapter field; each reader opens it at its start and
	 * closes it at its end.
	 */
	public SincroEntregaEnviosParcial(DBAdapter dbAdapter) {
		super();
		this.dbAdapter = dbAdapter;
		this.entidad = new SincEntregaEnviosParcial();
	}

	public String getvNom() {
		return vNom;
	}

	public void setvNom(String vNom) {
		this.vNom = vNom;
	}

	public String getvDni() {
		return vDni;
	}

	public void setvDni(String vDni) {
		this.vDni = vDni;
	}

	public String getvObs() {
		return vObs;
	}

	public void setvObs(String vObs) {
		this.vObs = vObs;
	}

	public String getvTipoEntr() {
		return vTipoEntr;
	}

	public void setvTipoEntr(String vTipoEntr) {
		this.vTipoEntr = vTipoEntr;
	}

	public boolean isbRetraso() {
		return bRetraso;
	}

	public void setbRetraso(boolean bRetraso) {
		this.bRetraso = bRetraso;
	}

	public int getiBul() {
		return iBul;
	}

	public void setiBul(int iBul) {
		this.iBul = iBul;
	}

	public float getfPeso() {
		return fPeso;
	}

	public void setfPeso(float fPeso) {
		this.fPeso = fPeso;
	}
	
	public String getvBultos() {
		return vBultos;
	}

	public void setvBultos(String vBultos) {
		this.vBultos = vBultos;
	}

	/**
	 * Builds one string for all rows by appending each row's getFormatXml output in cursor order;
	 * an empty table gives the empty string.
	 */
	@Override
	protected String abstractGetSincro() {

		String xml = "";

		dbAdapter.openForThread(true);
		Cursor cursorSinc = dbAdapter.query(true, entidad.getTable(),
				entidad.getFields(), null, null, null, null, null, null);

		if (cursorSinc != null && cursorSinc.getCount() > 0) {

			cursorSinc.moveToFirst();
			while (cursorSinc.isAfterLast() == false) {

				// D_FEC and the GUID column go through setters inherited from TipoSincro, and
				// abstractGetXml reads them back through getdFec and getuGuid.
				setdFec(cursorSinc.getString(cursorSinc.getColumnIndex("D_FEC")));
				setuGuid(cursorSinc.getString(cursorSinc.getColumnIndex(SincEntregaEnviosParcial.U_GUID)));

				// Text columns pass through reemplazarCaracteresXml because abstractGetXml places
				// them unchanged inside single-quoted attributes.
				setvDni(Funciones.reemplazarCaracteresXml(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("V_DNI"))));
				setvNom(Funciones.reemplazarCaracteresXml(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("V_NOM"))));
				
				setvObs(Funciones.reemplazarCaracteresXml(cursorSinc.getString(cursorSinc
						.getColumnIndex("V_OBS"))));
				setvTipoEntr(Funciones.reemplazarCaracteresXml(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("V_TIPO_ENTR"))));
				// B_RETRASO is stored as text and turned into a boolean, which the element later
				// prints as true or false.
				setbRetraso(Funciones.stringToBoolean(cursorSinc.getString(cursorSinc.getColumnIndex("B_RETRASO"))));
				
				setiBul(cursorSinc.getInt(cursorSinc.getColumnIndex("I_BUL")));
				setfPeso(cursorSinc.getFloat(cursorSinc.getColumnIndex("F_PESO")));
				setvBultos(cursorSinc.getString(cursorSinc.getColumnIndex("V_BULTOS")));

				// Every column must be copied before this call, since the element is built from
				// the fields, not from the cursor.
				xml += getFormatXml();

				cursorSinc.moveToNext();

			}
		}
		// The cursor is closed before the adapter it came from.
		cursorSinc.close();
		dbAdapter.close();
		return xml;
	}

	/**
	 * Same row walk as abstractGetSincro, but each row's element becomes its own list entry; for
	 * three rows the list holds three strings, and zero rows give an empty list.
	 */
	@Override
	protected List<String> abstractGetNodos() {

		List<String> nodos = new ArrayList<String>();

		dbAdapter.openForThread(true);

		Cursor cursorSinc = dbAdapter.query(true, entidad.getTable(),
				entidad.getFields(), null, null, null, null, null, null);

		if (cursorSinc != null && cursorSinc.getCount() > 0) {

			cursorSinc.moveToFirst();
			while (cursorSinc.isAfterLast() == false) {

				setdFec(cursorSinc.getString(cursorSinc.getColumnIndex("D_FEC")));
				setuGuid(cursorSinc.getString(cursorSinc.getColumnIndex(SincEntregaEnviosParcial.U_GUID)));

				setvDni(Funciones.reemplazarCaracteresXml(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("V_DNI"))));
				setvNom(Funciones.reemplazarCaracteresXml(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("V_NOM"))));
				
				setvObs(Funciones.reemplazarCaracteresXml(cursorSinc.getString(cursorSinc
						.getColumnIndex("V_OBS"))));
				setvTipoEntr(Funciones.reemplazarCaracteresXml(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("V_TIPO_ENTR"))));
				setbRetraso(Funciones.stringToBoolean(cursorSinc.getString(cursorSinc.getColumnIndex("B_RETRASO"))));
				
				setiBul(cursorSinc.getInt(cursorSinc.getColumnIndex("I_BUL")));
				setfPeso(cursorSinc.getFloat(cursorSinc.getColumnIndex("F_PESO")));
				setvBultos(cursorSinc.getString(cursorSinc.getColumnIndex("V_BULTOS")));
				
				nodos.add(getFormatXml());

				cursorSinc.moveToNext();

			}
		}

		cursorSinc.close();
		dbAdapter.close();
		return nodos;

	}

	/**
	 * Renders the current fields as one self-closing element with single-quoted attributes.
	 * Regex-escaped brace patterns with an empty replacement strip the braces from the GUID.
	 * Numbers and booleans use Java's string forms, so iBul 2, fPeso 3.5 and bRetraso true give
	 * I_BUL='2' F_PESO='3.5' B_RETRASO='true'. A null field prints as the text null.
	 */
	@Override
	protected String abstractGetXml() {

		return "<"
				+ NODE
				+ ""
				+ " "
				+ SincEntregaEnviosParcial.U_GUID
				+ "='"
				+ Funciones.reemplazarCadenas(new String[] { "\\{", "\\}" }, "", getuGuid())+ "'"
				+ " V_NOM='"
				+ getvNom()
				+ "'"
				+ " V_DNI='"
				+ getvDni()
				+ "'"
				+ " V_OBS='"
				+ getvObs()
				+ "'"
				+ " V_TIPO_ENTR='"
				+ getvTipoEntr()
				+ "'"
				+ " D_FEC='"
				+ getdFec()
				+ "'"
				+ " B_RETRASO='"
				+ isbRetraso()
				+ "'" + " I_BUL='" + getiBul() + "'" + " F_PESO='" + getfPeso() + "' V_BULTOS='" + getvBultos() + "'" + " />";

	}


}

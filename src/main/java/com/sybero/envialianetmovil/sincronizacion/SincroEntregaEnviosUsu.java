/*
 * Builds SINC_ENTREGA_ENVIOS_USU XML elements from the rows of the entity's table, carrying name,
 * ID, observations, delivery type, coordinates, package count, weight and package list.
 * abstractGetSincro and abstractGetNodos each open the DBAdapter and query all rows. For each row
 * they copy the columns into this object's fields, plus the inherited date and GUID, and then call
 * the inherited getFormatXml. The first joins the rows into one string; the second returns them as
 * a list. The fields are reused for every row, so after a read they keep the last row's values.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincEntregaEnvios;
import com.sybero.envialianetmovil.entidades.SincEntregaEnviosUsu;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroEntregaEnviosUsu extends TipoSincro {

	/**
	 * Static and not final, so assigning it changes the tag written by every instance from then
	 * on.
	 */
	public static String NODE = "SINC_ENTREGA_ENVIOS_USU";

	/**
	 * Protected and replaceable through setEntidad; whichever entity it holds decides the table
	 * and columns both readers query.
	 */
	protected SincEntregaEnviosUsu entidad;

	/**
	 * Per-row scratch values; text columns are held after XML escaping, while vBultos is held as
	 * read from the cursor.
	 */
	private String vNom;
	private String vDni;
	private String vObs;
	private String vTipoEntr;
	private String vLatitud;
	private String vLongitud;
	private int iBul;
	private float fPeso;
	private String vBultos;

	/**
	 * Keeps the adapter in the inherited field and installs the default entity through setEntidad,
	 * so an entity is in place before any read.
	 */
	public SincroEntregaEnviosUsu(DBAdapter dbAdapter) {
		super();
		this.dbAdapter = dbAdapter;
		setEntidad(new SincEntregaEnviosUsu());
	}

	protected void setEntidad(SincEntregaEnviosUsu entidad) {
		this.entidad = entidad;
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

	public String getvLatitud() {
		return vLatitud;
	}

	public void setvLatitud(String vLatitud) {
		this.vLatitud = vLatitud;
	}

	public String getvLongitud() {
		return vLongitud;
	}

	public void setvLongitud(String vLongitud) {
		this.vLongitud = vLongitud;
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
	 * Appends getFormatXml for each row in cursor order and returns the joined text; an empty
	 * table gives the empty string.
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

				setdFec(cursorSinc.getString(cursorSinc
						.getColumnIndex("D_FEC")));
				// The GUID column name comes from SincEntregaEnvios.U_GUID, the same constant
				// abstractGetXml uses as the attribute name, so the column and the attribute stay
				// matched.
				setuGuid(cursorSinc.getString(cursorSinc
						.getColumnIndex(SincEntregaEnvios.U_GUID)));

				setvDni(Funciones.reemplazarCaracteresXml(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("V_DNI"))));
				setvNom(Funciones.reemplazarCaracteresXml(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("V_NOM"))));

				setvObs(Funciones.reemplazarCaracteresXml(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("V_OBS"))));
				setvTipoEntr(Funciones.reemplazarCaracteresXml(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("V_TIPO_ENTR"))));

				// Coordinates are kept as escaped strings, not parsed numbers, so they reach the
				// XML as stored.
				setvLatitud(Funciones.reemplazarCaracteresXml(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("V_LATITUD"))));

				setvLongitud(Funciones.reemplazarCaracteresXml(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("V_LONGITUD"))));

				// I_BUL and F_PESO are read with the cursor's numeric getters, so abstractGetXml
				// prints them in Java's int and float forms.
				setiBul(cursorSinc.getInt(cursorSinc
						.getColumnIndex("I_BUL")));
				setfPeso(cursorSinc.getFloat(cursorSinc
						.getColumnIndex("F_PESO")));
				setvBultos(cursorSinc.getString(cursorSinc
						.getColumnIndex("V_BULTOS")));
				
				// All of the row's fields are set above because the element is rendered from them,
				// not from the cursor.
				xml += getFormatXml();

				cursorSinc.moveToNext();

			}
		}
		// The cursor is closed before its adapter, and both are closed before returning.
		cursorSinc.close();
		dbAdapter.close();
		return xml;
	}

	/**
	 * Same row walk as abstractGetSincro, but each element is kept separately: two rows give a
	 * two-entry list, zero rows an empty list.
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

				setdFec(cursorSinc.getString(cursorSinc
						.getColumnIndex("D_FEC")));
				setuGuid(cursorSinc.getString(cursorSinc
						.getColumnIndex(SincEntregaEnvios.U_GUID)));
				setvDni(Funciones.reemplazarCaracteresXml(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("V_DNI"))));
				setvNom(Funciones.reemplazarCaracteresXml(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("V_NOM"))));

				setvObs(Funciones.reemplazarCaracteresXml(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("V_OBS"))));
				setvTipoEntr(Funciones.reemplazarCaracteresXml(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("V_TIPO_ENTR"))));

				setvLatitud(Funciones.reemplazarCaracteresXml(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("V_LATITUD"))));

				setvLongitud(Funciones.reemplazarCaracteresXml(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("V_LONGITUD"))));

				setiBul(cursorSinc.getInt(cursorSinc
						.getColumnIndex("I_BUL")));

				setfPeso(cursorSinc.getFloat(cursorSinc
						.getColumnIndex("F_PESO")));
				setvBultos(cursorSinc.getString(cursorSinc
						.getColumnIndex("V_BULTOS")));
				
				nodos.add(getFormatXml());

				cursorSinc.moveToNext();

			}
		}

		cursorSinc.close();
		dbAdapter.close();
		return nodos;

	}

	/**
	 * Writes the current fields as a self-closing element with the GUID braces removed and every
	 * value in single quotes. With fPeso 1.0 and iBul 4 the tail reads I_BUL='4' F_PESO='1.0'.
	 * D_FEC goes out unchanged from getdFec, and a null field prints as null.
	 */
	@Override
	protected String abstractGetXml() {

		return "<"
				+ NODE
				+ ""
				+ " "
				+ SincEntregaEnvios.U_GUID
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
				+ " V_LATITUD='"
				+ getvLatitud()
				+ "'"
				+ " V_LONGITUD='"
				+ getvLongitud()
				+ "'"
				+ " D_FEC='"
				+ getdFec()
				+ "' I_BUL='"
				+ getiBul()
				+ "' F_PESO='"
				+ getfPeso()
				+ "' V_BULTOS='"
				+ getvBultos()
				+ "'" + " />";

	}

}

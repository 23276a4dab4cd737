/*
 * Turns the rows of the PIN delivery sync table into SINC_ENTREGA_PIN XML elements. Each reader
 * opens the DBAdapter, queries all rows of the entity's table, and for every row fills this
 * object's fields and the inherited date and GUID before calling the inherited getFormatXml.
 * abstractGetSincro concatenates the results and abstractGetNodos lists them one per row. The
 * fields are overwritten per row and keep the last row's values once a read ends.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincEntregaPin;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroEntregaPin extends TipoSincro {

	/**
	 * Static and not final; assigning it renames the tag for every instance.
	 */
	public static String NODE = "SINC_ENTREGA_PIN";

	/**
	 * Decides the table and columns queried; it is protected and set through setEntidad from the
	 * constructor.
	 */
	protected SincEntregaPin entidad;

	/**
	 * Per-row values. The text ones, vBultos included, are held after XML escaping, and the two
	 * flags are parsed from text.
	 */
	private String vTipoEntr;
	private String vLatitud;
	private String vLongitud;
	private boolean bRetraso;
	private String vPin;
	private boolean bEntrParcial;
	private String vBultos;

	/**
	 * Stores the adapter in the inherited field and installs the default entity before any read
	 * can run.
	 */
	public SincroEntregaPin(DBAdapter dbAdapter) {
		super();
		this.dbAdapter = dbAdapter;
		setEntidad(new SincEntregaPin());
	}

	protected void setEntidad(SincEntregaPin entidad) {
		this.entidad = entidad;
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

	public boolean isbRetraso() {
		return bRetraso;
	}

	public void setbRetraso(boolean bRetraso) {
		this.bRetraso = bRetraso;
	}

	public String getvPin() {
		return vPin;
	}

	public void setvPin(String vPin) {
		this.vPin = vPin;
	}
	
	public boolean isbEntrParcial() {
		return bEntrParcial;
	}

	public void setbEntrParcial(boolean bEntrParcial) {
		this.bEntrParcial = bEntrParcial;
	}

	public String getvBultos() {
		return vBultos;
	}

	public void setvBultos(String vBultos) {
		this.vBultos = vBultos;
	}

	/**
	 * Appends each row's element in cursor order; an empty table gives the empty string.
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
				setuGuid(cursorSinc.getString(cursorSinc
						.getColumnIndex(SincEntregaPin.U_GUID)));

				setvTipoEntr(Funciones.reemplazarCaracteresXml(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("V_TIPO_ENTR"))));
				setvLatitud(Funciones.reemplazarCaracteresXml(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("V_LATITUD"))));
				setvLongitud(Funciones.reemplazarCaracteresXml(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("V_LONGITUD"))));
				// B_RETRASO and B_ENTR_PARCIAL are stored as text; stringToBoolean turns them into
				// booleans, which the element writes as true or false.
				setbRetraso(Funciones.stringToBoolean(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("B_RETRASO"))));
				// The PIN is escaped like the other text columns because it ends up inside a
				// single-quoted attribute.
				setvPin(Funciones.reemplazarCaracteresXml(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("V_PIN"))));
				setbEntrParcial(Funciones.stringToBoolean(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("B_ENTR_PARCIAL"))));
				setvBultos(Funciones.reemplazarCaracteresXml(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("V_BULTOS"))));
				
				// Every field for the row is set above, since the element is rendered from the
				// fields, not from the cursor.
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
	 * Same row walk as abstractGetSincro, but each element becomes its own list entry; zero rows
	 * give an empty list.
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
						.getColumnIndex(SincEntregaPin.U_GUID)));

				setvTipoEntr(Funciones.reemplazarCaracteresXml(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("V_TIPO_ENTR"))));
				setvLatitud(Funciones.reemplazarCaracteresXml(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("V_LATITUD"))));
				setvLongitud(Funciones.reemplazarCaracteresXml(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("V_LONGITUD"))));
				setbRetraso(Funciones.stringToBoolean(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("B_RETRASO"))));
				setvPin(Funciones.reemplazarCaracteresXml(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("V_PIN"))));
				setbEntrParcial(Funciones.stringToBoolean(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("B_ENTR_PARCIAL"))));
				setvBultos(Funciones.reemplazarCaracteresXml(cursorSinc
						.getString(cursorSinc
								.getColumnIndex("V_BULTOS"))));

				nodos.add(getFormatXml());

				cursorSinc.moveToNext();

			}
		}

		cursorSinc.close();
		dbAdapter.close();
		return nodos;

	}

	/**
	 * Renders the current fields as one self-closing element with single-quoted attributes, with
	 * braces stripped from the GUID by regex-escaped patterns. For example, bRetraso true and
	 * bEntrParcial false give B_RETRASO='true' B_ENTR_PARCIAL='false'. A null field prints as the
	 * text null.
	 */
	@Override
	protected String abstractGetXml() {

		return "<"
				+ NODE
				+ ""
				+ " "
				+ SincEntregaPin.U_GUID
				+ "='"
				+ Funciones.reemplazarCadenas(new String[] { "\\{", "\\}" }, "", getuGuid())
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
				+ " D_FEC='" + getdFec() + "'"
				+ " B_RETRASO='" + isbRetraso() + "'"
				+ " V_PIN='" + getvPin() + "'"
				+ " B_ENTR_PARCIAL='" + isbEntrParcial() + "'"
				+ " V_BULTOS='" + getvBultos() + "'" 
				+ " />";

	}

}

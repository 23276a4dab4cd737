/*
 * Writes every row of the delivery table described by SincEntregaEnvios as a SINC_ENTREGA_ENVIOS
 * XML element for synchronization. abstractGetSincro and abstractGetNodos run the same query. They
 * copy each row's columns into this instance's fields, with date and GUID going through the
 * inherited setters, and then call the inherited getFormatXml, so abstractGetXml renders the row
 * copied last. abstractGetSincro returns all elements concatenated into one string, and
 * abstractGetNodos returns them one per list entry with no wrapper element. setEntidad decides the
 * entity, and so the table and columns, that both queries read.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincEntregaEnvios;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroEntregaEnvios extends TipoSincro {

	public static String NODE = "SINC_ENTREGA_ENVIOS";

	/**
	 * Protected and assigned through setEntidad, so a subclass can point both queries at another
	 * SincEntregaEnvios instance; its getTable and getFields decide what is read.
	 */
	protected SincEntregaEnvios entidad;

	/**
	 * These per-row values are filled from the cursor before each getFormatXml call and read back
	 * by abstractGetXml.
	 */
	private String vNom;
	private String vDni;
	private String vObs;
	private String vTipoEntr;
	private String vLatitud;
	private String vLongitud;
	/**
	 * Taken from the B_RETRASO column through Funciones.stringToBoolean and written back as the
	 * text true or false.
	 */
	private boolean bRetraso;
	private int iBul;
	/**
	 * Read with getFloat and printed by string concatenation, so a weight of 2.5 prints as 2.5 and
	 * a weight of 3 prints as 3.0.
	 */
	private float fPeso;
	private String vBultos;

	public SincroEntregaEnvios(DBAdapter dbAdapter) {
		super();
		this.dbAdapter = dbAdapter;
		this.setEntidad(new SincEntregaEnvios());
	}

	/**
	 * Called from the constructor before any query runs, so the entity stored here is the one both
	 * queries use.
	 */
	protected void setEntidad(SincEntregaEnvios sincEntregaEnvios) {
		entidad = sincEntregaEnvios;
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

    @Override
	protected String abstractGetSincro() {
		String xml = "";
		// Paired with the close at the end of the method; the adapter stays open for the whole
		// walk over the cursor.
		dbAdapter.openForThread(true);
		Cursor mCursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
		if(mCursor!=null){
			if(mCursor.getCount() > 0){
				mCursor.moveToFirst();
				while(  !( mCursor.isAfterLast() )  ) {
					// Obtenemos los datos de la entidad a sincronizar
					this.setdFec(mCursor.getString(mCursor.getColumnIndex("D_FEC")));
					this.setuGuid(mCursor.getString(mCursor.getColumnIndex(SincEntregaEnvios.U_GUID)));
					// Name, DNI, observations, delivery type and coordinates go through
					// Funciones.reemplazarCaracteresXml when read. abstractGetXml appends values
					// unchanged, so this call is the only processing these columns get. D_FEC, the
					// GUID and V_BULTOS skip it.
					this.setvDni(Funciones.reemplazarCaracteresXml(mCursor.getString(mCursor.getColumnIndex("V_DNI"))));
					this.setvNom(Funciones.reemplazarCaracteresXml(mCursor.getString(mCursor.getColumnIndex("V_NOM"))));
					this.setvObs(Funciones.reemplazarCaracteresXml(mCursor.getString(mCursor.getColumnIndex("V_OBS"))));
					this.setvTipoEntr(Funciones.reemplazarCaracteresXml(mCursor.getString(mCursor.getColumnIndex("V_TIPO_ENTR"))));
					this.setvLatitud(Funciones.reemplazarCaracteresXml(mCursor.getString(mCursor.getColumnIndex("V_LATITUD"))));
					this.setvLongitud(Funciones.reemplazarCaracteresXml(mCursor.getString(mCursor.getColumnIndex("V_LONGITUD"))));
					this.setbRetraso(Funciones.stringToBoolean(mCursor.getString(mCursor.getColumnIndex("B_RETRASO"))));
					// I_BUL is read as an int and F_PESO as a float straight from the cursor, with
					// no further conversion.
					this.setiBul(mCursor.getInt(mCursor.getColumnIndex("I_BUL")));
					this.setfPeso(mCursor.getFloat(mCursor.getColumnIndex("F_PESO")));
					// V_BULTOS is copied raw, so a null value reaches abstractGetXml and prints as
					// V_BULTOS='null' through Java string concatenation.
					this.setvBultos(mCursor.getString(mCursor.getColumnIndex("V_BULTOS")));
					// One element is appended per row; with zero rows the loop never runs and the
					// empty string is returned.
					xml += getFormatXml();
					mCursor.moveToNext();
				}
			}
		}
		mCursor.close();
		dbAdapter.close();
		return xml;
	}

	@Override
	protected List<String> abstractGetNodos() {
		List<String> lista = new ArrayList<String>();
		dbAdapter.openForThread(true);
		Cursor mCursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
		if(mCursor!=null){
			if(mCursor.getCount() > 0){
				mCursor.moveToFirst();
				while(  !( mCursor.isAfterLast() )  ) {
					// Obtenemos los datos de la entidad a sincronizar
					this.setdFec(mCursor.getString(mCursor.getColumnIndex("D_FEC")));
					this.setuGuid(mCursor.getString(mCursor.getColumnIndex(SincEntregaEnvios.U_GUID)));
					this.setvDni(Funciones.reemplazarCaracteresXml(mCursor.getString(mCursor.getColumnIndex("V_DNI"))));
					this.setvNom(Funciones.reemplazarCaracteresXml(mCursor.getString(mCursor.getColumnIndex("V_NOM"))));
					this.setvObs(Funciones.reemplazarCaracteresXml(mCursor.getString(mCursor.getColumnIndex("V_OBS"))));
					this.setvTipoEntr(Funciones.reemplazarCaracteresXml(mCursor.getString(mCursor.getColumnIndex("V_TIPO_ENTR"))));
					this.setvLatitud(Funciones.reemplazarCaracteresXml(mCursor.getString(mCursor.getColumnIndex("V_LATITUD"))));
					this.setvLongitud(Funciones.reemplazarCaracteresXml(mCursor.getString(mCursor.getColumnIndex("V_LONGITUD"))));
					this.setbRetraso(Funciones.stringToBoolean(mCursor.getString(mCursor.getColumnIndex("B_RETRASO"))));
					this.setiBul(mCursor.getInt(mCursor.getColumnIndex("I_BUL")));
					this.setfPeso(mCursor.getFloat(mCursor.getColumnIndex("F_PESO")));
					this.setvBultos(mCursor.getString(mCursor.getColumnIndex("V_BULTOS")));
					// Unlike the capture classes, each entry is the bare element with no
					// SINC_IMAGENES wrapper.
					lista.add(getFormatXml());
					mCursor.moveToNext();
				}
			}
		}
		mCursor.close();
		dbAdapter.close();
		return lista;
	}

	@Override
	protected String abstractGetXml() {
		StringBuffer xml = new StringBuffer();
		xml.append("<" + NODE  );
		// The GUID goes through Funciones.reemplazarCadenas with escaped brace patterns and an
		// empty replacement. Every other attribute is appended exactly as stored on the instance.
		xml.append(" " + SincEntregaEnvios.U_GUID +  "='" + Funciones.reemplazarCadenas(new String[] { "\\{", "\\}" }, "", this.getuGuid()) + "'");
		xml.append(" V_NOM='" + this.getvNom() + "'");
		xml.append(" V_DNI='" + this.getvDni() + "'");
		xml.append(" V_OBS='" + this.getvObs() + "'");
		xml.append(" V_TIPO_ENTR='" + this.getvTipoEntr() + "'");
		xml.append(" V_LATITUD='" + this.getvLatitud() + "'");
		xml.append(" V_LONGITUD='" + this.getvLongitud() + "'");
		xml.append(" D_FEC='" + this.getdFec() + "'");
		// Java prints a boolean as true or false, so B_RETRASO is sent as that text rather than as
		// the raw column value.
		xml.append(" B_RETRASO='" + this.isbRetraso() + "'");
		xml.append(" I_BUL='" + this.getiBul() + "'");
        xml.append(" F_PESO='" + this.getfPeso() + "'");
        xml.append(" V_BULTOS='" + this.getvBultos() + "'");
		// Each call produces exactly one self-closing element, ending with a space before the
		// slash.
		xml.append(" />");
		return xml.toString();
	}
}

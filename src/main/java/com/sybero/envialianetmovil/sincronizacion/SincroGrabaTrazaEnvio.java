/*
 * Reads every row of the shipment-trace table and renders it as a SINC_GRABA_TRAZA_ENVIO node
 * holding the shipment, reading point, timestamp and GUID. Each row is copied into this object's
 * fields before getFormatXml is called, so the fields describe only the current row.
 * abstractGetSincro joins the nodes into one string and abstractGetNodos returns them as a list,
 * one per row; both open the adapter and close it afterwards.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincGrabaTrazaEnvio;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroGrabaTrazaEnvio extends TipoSincro{

	public static final String NODE = "SINC_GRABA_TRAZA_ENVIO";
	private String vEnvio;
	private String vCodPunLec;
	private String dFechaHora;

	private SincGrabaTrazaEnvio entidad;
	
	public String getvEnvio() {
		return vEnvio;
	}

	public void setvEnvio(String vEnvio) {
		this.vEnvio = vEnvio;
	}

	public String getvCodPunLec() {
		return vCodPunLec;
	}

	public void setvCodPunLec(String vCodPunLec) {
		this.vCodPunLec = vCodPunLec;
	}

	public String getdFechaHora() {
		return dFechaHora;
	}

	public void setdFechaHora(String dFechaHora) {
		this.dFechaHora = dFechaHora;
	}

	public SincroGrabaTrazaEnvio(DBAdapter dbAdapter2) {
		dbAdapter = dbAdapter2;
		entidad = new SincGrabaTrazaEnvio();
	}

	@Override
	protected String abstractGetSincro() {
		String cadena;
		dbAdapter.openForThread(false);
		Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
		// Starts empty so an empty table yields "" rather than null.
		cadena = "";
				if ((c != null) && (c.getCount() > 0)) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						setvEnvio(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_ENVIO"))));
						setvCodPunLec(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_COD_PUN_LEC"))));
						// D_FECHA_HORA is taken as stored, without the XML escaping applied to the
						// text columns around it.
						setdFechaHora(c.getString(c.getColumnIndex("D_FECHA_HORA")));
						// The GUID is escaped here, but unlike in the photo node its braces are
						// kept in the output.
						setuGuid(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex(SincGrabaTrazaEnvio.U_GUID))));
						cadena+= getFormatXml();
						c.moveToNext();
					}
				} 
				c.close();
				// Cerrar conexiones
				dbAdapter.close();
				return cadena;
	}

	@Override
	protected String abstractGetXml() {
		return "<" + NODE + " " +
				"V_ENVIO='" + getvEnvio() + "' " +
				"V_COD_PUN_LEC='" + getvCodPunLec() + "' " +
				"D_FECHA_HORA='" + getdFechaHora() + "' " +
				SincGrabaTrazaEnvio.U_GUID + "='" + getuGuid() + "'" +
				" />";
	}

	@Override
	protected List<String> abstractGetNodos() {
		List<String> cadenas = new ArrayList<String>();
		dbAdapter.openForThread(false);
		Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
		if ((c != null) && (c.getCount() > 0)) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				setvEnvio(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_ENVIO"))));
				setvCodPunLec(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_COD_PUN_LEC"))));
				setdFechaHora(c.getString(c.getColumnIndex("D_FECHA_HORA")));
				setuGuid(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex(SincGrabaTrazaEnvio.U_GUID))));
				// One list element per row, in cursor order, with no wrapping element.
				cadenas.add(getFormatXml());
				c.moveToNext();
			}
		} 
		c.close();
		// Cerrar conexiones
		dbAdapter.close();
		return cadenas;
	}

}

/*
 * Turns each stamp capture row read through SincDocCap into XML for synchronization, with the
 * capture's JPEG attached as Base64. abstractGetSincro and abstractGetNodos walk the same query
 * row by row. For each row they store the GUID, V_BULTOS and image on this instance and then call
 * the inherited getFormatXml. The instance fields therefore act as per-row scratch state, and
 * abstractGetXml renders the row stored last. abstractGetSincro returns one concatenated string.
 * abstractGetNodos returns one SINC_IMAGENES-wrapped element per row and also deletes rows whose
 * image is found in neither folder.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;
import android.os.Environment;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincDocCap;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.Image2Base64;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SincroDocCap extends TipoSincro{
	
	public static final String NODE = "SINC_DOC_CAP";
	
	private static final String T_IMAGEN = "T_IMAGEN";
	
	/**
	 * Supplies the table and column list for both queries; it is created once in the constructor
	 * and never replaced.
	 */
	private SincDocCap entidad;
	
	/**
	 * These values are overwritten on each cursor iteration, so they only ever describe the row
	 * currently being turned into XML.
	 */
	private String vBultos;
	private String dFecHoraAlta;
	/**
	 * Holds the whole Base64 text of the current image, which abstractGetXml places inside a
	 * single-quoted attribute.
	 */
	private String tImagen;
	
    
	public SincroDocCap(DBAdapter dbAdapter){
		super();
		this.dbAdapter = dbAdapter;
		entidad = new SincDocCap();
	}
	
	public String getvBultos() {
		return vBultos;
	}

	public void setvBultos(String vBultos) {
		this.vBultos = vBultos;
	}
    
	public String getdFecHoraAlta() {
		return dFecHoraAlta;
	}

	public void setdFecHoraAlta(String dFecHoraAlta) {
		this.dFecHoraAlta = dFecHoraAlta;
	}

	public String gettImagen() {
		return tImagen;
	}

	public void settImagen(String tImagen) {
		this.tImagen = tImagen;
	}
	
	@Override
	protected String abstractGetSincro() {
		String xml = "";
		DinaLog.logDebug("Obtenemos las capturas de sello para montar el xml...");
		this.dbAdapter.openForThread(false);
		// D_FEC_HORA_ALTA is passed in the ordering position, so elements come out in capture-time
		// order.
		Cursor mCursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, "D_FEC_HORA_ALTA", null);
		if(mCursor!=null){
			if(mCursor.getCount() > 0){
				mCursor.moveToFirst();
				while( ! mCursor.isAfterLast() ) {
					this.setuGuid(mCursor.getString(mCursor.getColumnIndex(SincDocCap.U_GUID)));
					this.setvBultos(mCursor.getString(mCursor.getColumnIndex("V_BULTOS")));
					String imagenBase64 = null;
					try {
						// The file name joins GUID and V_BULTOS with no separator, so GUID abc
						// with V_BULTOS 2 gives abc2.jpeg. A null or empty result counts as not
						// found, and the public EnvialianetMovil/docCap folder is tried next.
						imagenBase64 = Image2Base64.encodeTobase64(SincDocCap.getDirImagenes(), this.getuGuid() + this.getvBultos() + ".jpeg");
						if(imagenBase64 != null && !imagenBase64.equals("")){
							this.settImagen(imagenBase64);
							xml += getFormatXml();
						}else{
							// If this second folder also yields nothing, this method just skips
							// the row and leaves the table untouched, unlike abstractGetNodos.
							File dir = new File(Environment.getExternalStoragePublicDirectory("EnvialianetMovil"), "docCap");
							imagenBase64 = Image2Base64.encodeTobase64(dir, this.getuGuid() + this.getvBultos() + ".jpeg");
							if(imagenBase64 != null && !imagenBase64.equals("")){
								this.settImagen(imagenBase64);
								xml += getFormatXml();
							}
						}
					} catch (Exception e) {
						DinaLog.logError("No se ha podido recuperar el sello: " + this.getuGuid(), e);
					}
					// Advancing sits outside the try, so a row whose image throws still moves the
					// cursor on; otherwise the loop would retry the same row forever.
					mCursor.moveToNext();
				}
			}
		}
		mCursor.close();
		dbAdapter.close();
		DinaLog.logDebug("Xml: " + xml);
		return (xml);
	}
	
	@Override
	protected String abstractGetXml() {
		StringBuffer xml = new StringBuffer();
		xml.append("<" + NODE  );
		// The GUID goes to Funciones.reemplazarCadenas with escaped brace patterns and an empty
		// replacement. V_BULTOS and the image are appended as stored, and a null V_BULTOS prints
		// as V_BULTOS='null'.
		xml.append(" " + SincDocCap.U_GUID +  "='" + Funciones.reemplazarCadenas(new String[] { "\\{", "\\}" }, "", this.getuGuid()) + "'");
		xml.append(" V_BULTOS='" + this.getvBultos() + "'");
		xml.append(" " + T_IMAGEN + "='" + this.gettImagen() + "'");
		xml.append("/>");
		return xml.toString();
	}
	
	@Override
	protected List<String> abstractGetNodos() {
		DinaLog.logDebug("Obtenemos las capturas de sello para montar el xml...");
		List<String> lista = new ArrayList<String>();
		this.dbAdapter.openForThread(false);
		Cursor mCursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, "D_FEC_HORA_ALTA", null);
		if(mCursor!=null){
			if(mCursor.getCount() > 0){
				mCursor.moveToFirst();
				while(  !(mCursor.isAfterLast())  ) {
					this.setuGuid(mCursor.getString(mCursor.getColumnIndex(SincDocCap.U_GUID)));
					this.setvBultos(mCursor.getString(mCursor.getColumnIndex("V_BULTOS")));
					String imagenBase64 = null;
					try {
						imagenBase64 = Image2Base64.encodeTobase64(SincDocCap.getDirImagenes(), this.getuGuid() + this.getvBultos() + ".jpeg");
						if(imagenBase64 != null && !imagenBase64.equals("")){
							this.settImagen(imagenBase64);
							lista.add("<SINC_IMAGENES>" + getFormatXml() + "</SINC_IMAGENES>");
						}else{
							File dir = new File(Environment.getExternalStoragePublicDirectory("EnvialianetMovil"), "docCap");
							imagenBase64 = Image2Base64.encodeTobase64(dir, this.getuGuid() + this.getvBultos() + ".jpeg");
							if(imagenBase64 != null && !imagenBase64.equals("")){
								this.settImagen(imagenBase64);
								lista.add("<SINC_IMAGENES>" + getFormatXml() + "</SINC_IMAGENES>");
							}else{
								// Only in this method is a row with no image in either folder
								// deleted, using a where clause built from both GUID and V_BULTOS.
								// The delete runs while the query cursor is still being walked on
								// the same adapter.
								if(dbAdapter.delete("SINC_DOC_CAP", SincDocCap.getWhereDelete(this.getuGuid(), this.getvBultos()), null) > 0){
									DinaLog.logInfo("SincDocCap " + this.getuGuid() + " eliminada");
								}
							}
						}
					} catch (Exception e) {
						DinaLog.logError("No se ha podido recuperar el sello: " + this.getuGuid(), e);
					}
					mCursor.moveToNext();
				}
			}
		}
		mCursor.close();
		dbAdapter.close();
		DinaLog.logDebug("Xml: " + lista);
		return (lista);
	}
}

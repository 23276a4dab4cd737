/*
 * Builds synchronization XML for the stamp captures stored through SincDocCapRec, loading each
 * row's JPEG as Base64 and dropping rows whose image cannot be found. abstractGetSincro and
 * abstractGetNodos run the same query with no ordering. For each row they store the GUID and image
 * on this instance and then call the inherited getFormatXml, so abstractGetXml renders the row
 * stored last. Lookup tries SincDocCapRec.getDirImagenes first and then the public
 * EnvialianetMovil/docCap folder. A row found in neither place is deleted from SINC_DOC_CAP_REC.
 * The string variant concatenates every element, while the list variant wraps each one in
 * SINC_IMAGENES.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;
import android.os.Environment;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincDocCap;
import com.sybero.envialianetmovil.entidades.SincDocCapRec;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.Image2Base64;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SincroDocCapRec extends TipoSincro{
	
	public static final String NODE = "SINC_DOC_CAP_REC";
	
	private static final String T_IMAGEN = "T_IMAGEN";
	
	/**
	 * Base64 text of the current row's image; it is overwritten per row and emitted as stored into
	 * a single-quoted attribute.
	 */
	private String tImagen;
	
	/**
	 * Supplies the table and column list for both queries.
	 */
	private SincDocCapRec entidad;

    
	public SincroDocCapRec(DBAdapter dbAdapter){
		super();
		this.dbAdapter = dbAdapter;
		entidad = new SincDocCapRec();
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
		// No ordering argument is passed, unlike SincroDocCap, so element order follows whatever
		// the database returns.
		Cursor mCursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
		if(mCursor!=null){
			if(mCursor.getCount() > 0){
				mCursor.moveToFirst();
				while( ! mCursor.isAfterLast() ) {
					this.setuGuid(mCursor.getString(mCursor.getColumnIndex(SincDocCapRec.U_GUID)));
					String imagenBase64 = null;
					try {
						// The file name is the GUID plus .jpeg, so abc gives abc.jpeg; unlike
						// SincroDocCap, no V_BULTOS part is added.
						imagenBase64 = Image2Base64.encodeTobase64(SincDocCapRec.getDirImagenes(), mCursor.getString(mCursor.getColumnIndex(SincDocCapRec.U_GUID)) + ".jpeg");
						if(imagenBase64 != null && !imagenBase64.equals("")){
							this.settImagen(imagenBase64);
							xml += getFormatXml();
						}else{
							// buscamos en la carpeta de imagenes doc cap
							File dir = new File(Environment.getExternalStoragePublicDirectory("EnvialianetMovil"), "docCap");
							imagenBase64 = Image2Base64.encodeTobase64(dir, mCursor.getString(mCursor.getColumnIndex(SincDocCap.U_GUID)) + ".jpeg");
							if(imagenBase64 != null && !imagenBase64.equals("")){
								this.settImagen(imagenBase64);
								xml += getFormatXml();
							}else{
								// ya que no hemos encontrado se procede a eliminar el registro
								if(dbAdapter.delete("SINC_DOC_CAP_REC", SincDocCapRec.getWhereDelete(this.getuGuid()), null) > 0){
									DinaLog.logInfo("DocCap recogida " + this.getuGuid() + " eliminada");
								}							
							}
						}
					} catch (Exception e) {
						DinaLog.logError("No se ha podido recuperar el sello recogida: " + mCursor.getString(mCursor.getColumnIndex(SincDocCap.U_GUID)), e);
					}
					// Kept outside the try so that an exception for one row still advances the
					// cursor and lets the loop end.
					mCursor.moveToNext();
				}
			}
		}
		// Cursor and adapter are closed together at the end, pairing with the openForThread call
		// at the start of the method.
		mCursor.close();
		dbAdapter.close();
		DinaLog.logDebug("Xml: " + xml);
		return xml;
	}
	
	@Override
	protected String abstractGetXml() {
		StringBuffer xml = new StringBuffer();
		xml.append("<" + NODE  );
		// The GUID passes through Funciones.reemplazarCadenas with escaped brace patterns and an
		// empty replacement. Only the GUID and the image are written.
		xml.append(" " + SincDocCapRec.U_GUID +  "='" + Funciones.reemplazarCadenas(new String[] { "\\{", "\\}" }, "", this.getuGuid()) + "'");
		xml.append(" " + T_IMAGEN + "='" + this.gettImagen() + "'");
		xml.append("/>");
		return xml.toString();
	}
	
	@Override
	protected List<String> abstractGetNodos() {
		DinaLog.logDebug("Obtenemos las capturas de sello para montar el xml...");
		List<String> lista = new ArrayList<String>();
		this.dbAdapter.openForThread(false);
		Cursor mCursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
		if(mCursor!=null){
			if(mCursor.getCount() > 0){
				mCursor.moveToFirst();
				while(  !(mCursor.isAfterLast())  ) {
					this.setuGuid(mCursor.getString(mCursor.getColumnIndex(SincDocCapRec.U_GUID)));
					String imagenBase64 = null;
					try {
						// Same two-folder lookup and delete-on-miss as abstractGetSincro; the
						// difference is that each element is wrapped in SINC_IMAGENES and
						// collected separately.
						imagenBase64 = Image2Base64.encodeTobase64(SincDocCapRec.getDirImagenes(), mCursor.getString(mCursor.getColumnIndex(SincDocCapRec.U_GUID)) + ".jpeg");
						if(imagenBase64 != null && !imagenBase64.equals("")){
							this.settImagen(imagenBase64);
							lista.add("<SINC_IMAGENES>" + getFormatXml() + "</SINC_IMAGENES>");
						}else{
							// buscamos en la carpeta de imagenes doc cap
							File dir = new File(Environment.getExternalStoragePublicDirectory("EnvialianetMovil"), "docCap");
							imagenBase64 = Image2Base64.encodeTobase64(dir, mCursor.getString(mCursor.getColumnIndex(SincDocCap.U_GUID)) + ".jpeg");
							if(imagenBase64 != null && !imagenBase64.equals("")){
								this.settImagen(imagenBase64);
								lista.add("<SINC_IMAGENES>" + getFormatXml() + "</SINC_IMAGENES>" );
							}else{
								// ya que no hemos encontrado se procede a eliminar el registro
								if(dbAdapter.delete("SINC_DOC_CAP_REC", SincDocCapRec.getWhereDelete(this.getuGuid()), null) > 0){
									DinaLog.logInfo("SincDocCapRec " + this.getuGuid() + " eliminada");
								}							
							}
						}
					} catch (Exception e) {
						DinaLog.logError("No se ha podido recuperar el sello recogida: " + mCursor.getString(mCursor.getColumnIndex(SincDocCap.U_GUID)), e);
					}					
					mCursor.moveToNext();
				}
			}
		}
		mCursor.close();
		dbAdapter.close();
		DinaLog.logDebug("Xml: " + lista);
		return lista;
	}
}

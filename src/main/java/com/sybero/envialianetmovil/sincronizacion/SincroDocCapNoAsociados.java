/*
 * Finds images in the docCap folder that have no matching row in SINC_DOC_CAP or SINC_DOC_CAP_REC
 * and turns each one into an XML element carrying its Base64 content. abstractGetSincro and
 * abstractGetNodos list the app's external docCap folder, or the public EnvialianetMovil/docCap
 * folder when the first list is empty. They derive a GUID from each file name and ask
 * existeArchivoBD whether the database already knows it. For each unmatched file, the GUID and
 * image are stored on this instance before the inherited getFormatXml is called. abstractGetSincro
 * concatenates the results, and abstractGetNodos wraps each one in SINC_IMAGENES.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;
import android.os.Environment;

import com.sybero.envialianetmovil.DinaActivity;
import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincDocCap;
import com.sybero.envialianetmovil.entidades.SincDocCapRec;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.Image2Base64;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SincroDocCapNoAsociados extends TipoSincro{
	/**
	 * Base64 text of the file currently being processed; it is replaced for each unmatched file.
	 */
	private String tImagen;
	
    
	public SincroDocCapNoAsociados(DBAdapter dbAdapter){
		super();
		this.dbAdapter = dbAdapter;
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
		DinaLog.logDebug("Obtenemos las capturas de sello para montar el xml de sellos sin registros en bd...");
		File dir = null;
		File[] arrayImagenes = null;
		String imagenBase64 = null;
		dir = new File(DinaActivity.getDirExternal("EnvialianetMovil"), "docCap");
		arrayImagenes = dir.listFiles();
		// listFiles returns null when the folder is missing or unreadable; that case also uses the public folder.
		if(arrayImagenes == null || arrayImagenes.length == 0){
			dir = new File(Environment.getExternalStoragePublicDirectory("EnvialianetMovil"), "docCap");
			arrayImagenes = dir.listFiles();
		}
		// The fallback listing can still be null, so an empty array takes its place; the loop then
		// does nothing and the empty string is returned.
		for (File fileImagen : arrayImagenes != null ? arrayImagenes : new File[0]) {
			// replace removes every occurrence, not only a suffix: photo.jpeg gives photo, and a
			// name with neither extension is used whole as the GUID.
			String guidFichero = fileImagen.getName().replace(".jpeg", "").replace(".jpg", "");
			// Each check opens and closes the adapter, so there is one database round trip per
			// file. Files with a row in either table produce no element at all.
			if(!this.existeArchivoBD(guidFichero)){
				this.setuGuid(guidFichero);
				try {
					// A null or empty encoding skips the file, and an exception is logged before
					// the loop moves to the next file.
					imagenBase64 = Image2Base64.encodeTobase64(fileImagen);
					if(imagenBase64 != null && !imagenBase64.equals("")){
						this.settImagen(imagenBase64);
						xml += getFormatXml();
					}
				} catch (Exception e) {
					DinaLog.logError("No se ha podido recuperar el sello sin registro en bd: " + this.getuGuid(), e);
				}
			}
		}
		DinaLog.logDebug("Xml: " + xml);
		return (xml);
	}
	
	@Override
	protected String abstractGetXml() {
		StringBuffer xml = new StringBuffer();
		xml.append("<SINC_DOC_CAP_NO_ASOC ");
 		// Unlike the other sync elements, these attribute names carry a space before the equals
 		// sign, for example U_GUID ='abc'.
 		xml.append("U_GUID ='" + Funciones.reemplazarCadenas(new String[] { "\\{", "\\}" }, "", this.getuGuid()) + "' ");
		xml.append("T_IMAGEN ='" + this.gettImagen() + "'");
		xml.append("/>");
		return xml.toString();
	}
	
	@Override
	protected List<String> abstractGetNodos() {
		DinaLog.logDebug("Obtenemos las capturas de sello para montar el xml de sellos sin registros en bd...");
		List<String> lista = new ArrayList<String>();
		File dir = null;
		File[] arrayImagenes = null;
		String imagenBase64 = null;
		dir = new File(DinaActivity.getDirExternal("EnvialianetMovil"), "docCap");
		arrayImagenes = dir.listFiles();
		if(arrayImagenes == null || arrayImagenes.length == 0){
			dir = new File(Environment.getExternalStoragePublicDirectory("EnvialianetMovil"), "docCap");
			arrayImagenes = dir.listFiles();
		}
		// Same two-folder listing and filtering as abstractGetSincro; the only difference is that
		// each element becomes its own list entry wrapped in SINC_IMAGENES.
		for (File fileImagen : arrayImagenes != null ? arrayImagenes : new File[0]) {
			String guidFichero = fileImagen.getName().replace(".jpeg", "").replace(".jpg", "");
			if(!this.existeArchivoBD(guidFichero)){
				this.setuGuid(guidFichero);
				try {
					imagenBase64 = Image2Base64.encodeTobase64(fileImagen);
					if(imagenBase64 != null && !imagenBase64.equals("")){
						this.settImagen(imagenBase64);
						lista.add("<SINC_IMAGENES>" + getFormatXml() + "</SINC_IMAGENES>");
					}
				} catch (Exception e) {
					DinaLog.logError("No se ha podido recuperar el sello sin registro en bd: " + this.getuGuid(), e);
				}
			}
		}
		DinaLog.logDebug("Xml: " + lista);
		return (lista);
	}
	
	/**
	 * Returns true when the GUID appears in SINC_DOC_CAP. SINC_DOC_CAP_REC is only queried when
	 * that first lookup finds no rows or returns null.
	 */
	private boolean existeArchivoBD(String guidFichero){
		boolean bExiste = Boolean.FALSE;
		// el nombre viene del sistema de ficheros: se escapan las comillas para la consulta
		String guidEscapado = guidFichero.replace("'", "''");
		this.dbAdapter.openForThread(false);
		Cursor mCursor = this.dbAdapter.query("SELECT * FROM SINC_DOC_CAP"
				+ " WHERE " + SincDocCap.U_GUID +  " = '" + guidEscapado + "'");
		if(mCursor!=null && mCursor.getCount() > 0){
			DinaLog.logInfo("Encontrada imagen como SINC_DOC_CAP");				
			bExiste = Boolean.TRUE;
		}else{
			mCursor = this.dbAdapter.query("SELECT * FROM SINC_DOC_CAP_REC"
					+ " WHERE " + SincDocCapRec.U_GUID +  " = '" + guidEscapado + "'");
			if(mCursor!=null){
				if(mCursor.getCount() > 0){
					DinaLog.logInfo("Encontrada imagen como SINC_DOC_CAP_REC");
					bExiste = Boolean.TRUE;
				}
			}
		}
		// The adapter is closed on every path, so each call is a self-contained open and close.
		this.dbAdapter.close();
		return (bExiste);
	}
}

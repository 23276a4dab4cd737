/*
 * Holds one document-signature record for the SINC_GESTION_DOC_FIRMAS table and keeps its
 * signature image as a file beside it. The Entidad overrides give the base class the table name,
 * the column list, the row values and a U_GUID substring filter. grabaFirmaDocumento builds its
 * own insert row, then passes tImagen to Funciones.base64toImage to write the image into the
 * gestionDocFirma directory. It reports success only when both steps work. borraFirmaDocumento
 * deletes the image file by uuid, looking in the private external directory first and then in the
 * public one.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;

import com.sybero.envialianetmovil.DinaActivity;
import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;

import java.io.File;

public class SincGestionDocFirmas extends Entidad {
	
	public static final String TABLE = "SINC_GESTION_DOC_FIRMAS" ;
	public static final String V_COD_AGE_CARGO = "V_COD_AGE_CARGO";
	public static final String V_COD_AGE_ORI = "V_COD_AGE_ORI";
	public static final String V_ALBARAN = "V_ALBARAN";
	public static final String I_ID = "I_ID";
	public static final String V_COD_TIPO_IMAGEN = "V_COD_TIPO_IMAGEN";
	public static final String U_GUID_ENV = "U_GUID_ENV";
	public static final String T_IMAGEN = "T_IMAGEN";
	
	/**
	 * Column for the file type; it is written by both getAbstractValues and grabaFirmaDocumento.
	 */
	public static final String V_TIPO_FIC = "V_TIPO_FIC";
	
	/**
	 * Every String field starts as empty text, so the concat chains in the log messages meet no
	 * null unless a setter stores one.
	 */
	private String vCodAgeCargo = "";
	private String vCodAgeOri = "";
	private String vAlbaran = "";
	private int iId = 0;
	private String vCodTipoImagen = "";
	/**
	 * vNomFic has no column constant and is not put in any ContentValues here, so it exists only
	 * in memory.
	 */
	private String vNomFic = "";
	private String vTipoFic = "";
	private String uGuidEnv = "";
	/**
	 * getAbstractValues stores tImagen in T_IMAGEN, while grabaFirmaDocumento leaves it out of the
	 * row and hands it to Funciones.base64toImage instead.
	 */
	private String tImagen = "";
	
	
	
	
	/**
	 * @return vCodAgeCargo
	 */
	public String getvCodAgeCargo() {
		return vCodAgeCargo;
	}

	/**
	 * @param vCodAgeCargo the vCodAgeCargo to set
	 */
	public void setvCodAgeCargo(String vCodAgeCargo) {
		this.vCodAgeCargo = vCodAgeCargo;
	}

	/**
	 * @return vCodAgeOri
	 */
	public String getvCodAgeOri() {
		return vCodAgeOri;
	}

	/**
	 * @param vCodAgeOri the vCodAgeOri to set
	 */
	public void setvCodAgeOri(String vCodAgeOri) {
		this.vCodAgeOri = vCodAgeOri;
	}

	/**
	 * @return vAlbaran
	 */
	public String getvAlbaran() {
		return vAlbaran;
	}

	/**
	 * @param vAlbaran the vAlbaran to set
	 */
	public void setvAlbaran(String vAlbaran) {
		this.vAlbaran = vAlbaran;
	}

	/**
	 * @return iId
	 */
	public int getiId() {
		return iId;
	}

	/**
	 * @param iId the iId to set
	 */
	public void setiId(int iId) {
		this.iId = iId;
	}

	/**
	 * @return vCodTipoImagen
	 */
	public String getvCodTipoImagen() {
		return vCodTipoImagen;
	}

	/**
	 * @param vCodTipoImagen the vCodTipoImagen to set
	 */
	public void setvCodTipoImagen(String vCodTipoImagen) {
		this.vCodTipoImagen = vCodTipoImagen;
	}

	/**
	 * @return uGuidEnv
	 */
	public String getuGuidEnv() {
		return uGuidEnv;
	}

	/**
	 * @param uGuidEnv the uGuidEnv to set
	 */
	public void setuGuidEnv(String uGuidEnv) {
		this.uGuidEnv = uGuidEnv;
	}
	
	
	
	/**
	 * @return tImagen
	 */
	public String gettImagen() {
		return tImagen;
	}


	/**
	 * @param tImagen the tImagen to set
	 */
	public void settImagen(String tImagen) {
		this.tImagen = tImagen;
	}


	/**
	 * @return vNomFic
	 */
	public String getvNomFic() {
		return vNomFic;
	}


	/**
	 * @param vNomFic the vNomFic to set
	 */
	public void setvNomFic(String vNomFic) {
		this.vNomFic = vNomFic;
	}


	/**
	 * @return vTipoFic
	 */
	public String getvTipoFic() {
		return vTipoFic;
	}


	/**
	 * @param vTipoFic the vTipoFic to set
	 */
	public void setvTipoFic(String vTipoFic) {
		this.vTipoFic = vTipoFic;
	}


	

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues valores = new ContentValues();
		
		valores.put(V_COD_AGE_CARGO, getvCodAgeCargo( ));
		valores.put(V_COD_AGE_ORI, getvCodAgeOri( ));
		valores.put(V_ALBARAN, getvAlbaran( ));
		valores.put(I_ID, getiId( ));
		valores.put(V_COD_TIPO_IMAGEN, getvCodTipoImagen( ));
		valores.put(U_GUID_ENV, getuGuidEnv( ));
		valores.put(T_IMAGEN, gettImagen());
		valores.put(V_TIPO_FIC, getvTipoFic());
		valores.put(U_GUID, getuGuid( ));
		
		return valores;
	}

	@Override
	protected String[] getAbstractFields() {
		// Holds the same nine columns, in the same order, as the keys put by getAbstractValues;
		// keep the two in step when a column is added.
		return new String[]{V_COD_AGE_CARGO,V_COD_AGE_ORI,V_ALBARAN,I_ID,V_COD_TIPO_IMAGEN,U_GUID_ENV,T_IMAGEN,V_TIPO_FIC,U_GUID};
	}

	@Override
	protected String getAbstractWhere() {
		// LIKE with % on both sides matches any U_GUID that contains this value, e.g. abc matches
		// both abc and xabcy.
		return U_GUID+" like '%"+getuGuid()+ "%'";
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	public static File getDirImagenes(){
		// This is the same path that borraFirmaDocumento builds inline, so saved and deleted
		// images share one directory.
		return new File(DinaActivity.getDirExternal("EnvialianetMovil"), "gestionDocFirma");
	}


	public static String getWhereDelete(String pUuid){
		// Static form of getAbstractWhere for deleting by a uuid that is not held in an instance;
		// it uses the same substring match.
		return U_GUID+" like '%"+pUuid+ "%'";
	}
	
	/**
	 * Inserts the row, then writes the image file named by uGuid. It returns true only when both
	 * the insert and the image file succeed; failures are also logged.
	 */
	public static boolean grabaFirmaDocumento(Context context, SincGestionDocFirmas firma) {
		// Stays false on a failed insert, a missing image file or any exception.
		boolean resultado = false;
		try {
			// The adapter is opened here and closed in the finally block, so it is released on
			// every path.
			PDACliente.getInstanceDBAdapter(context).open(true);
			
			ContentValues valores = new ContentValues();
			valores.put(SincGestionDocFirmas.U_GUID,  firma.getuGuid());
			valores.put(SincGestionDocFirmas.V_COD_AGE_CARGO, Funciones.getFormatString(firma.getvCodAgeCargo()));
			valores.put(SincGestionDocFirmas.V_COD_AGE_ORI, Funciones.getFormatString(firma.getvCodAgeOri()));
			valores.put(SincGestionDocFirmas.V_ALBARAN, Funciones.getFormatString(firma.getvAlbaran()));
			valores.put(SincGestionDocFirmas.I_ID, firma.getiId());
			valores.put(SincGestionDocFirmas.V_COD_TIPO_IMAGEN,  Funciones.getFormatString(firma.getvCodTipoImagen()));
			valores.put(SincGestionDocFirmas.U_GUID_ENV, Funciones.getFormatString(firma.getuGuidEnv()));
			valores.put(SincGestionDocFirmas.V_TIPO_FIC, Funciones.getFormatString(firma.getvTipoFic()));
			valores.put(SincGestionDocFirmas.U_GUID, firma.getuGuid());
			
			
			// The adapter's insert result is compared against -1, which the code treats as
			// failure; the image is written only after the row exists.
			if (-1 != PDACliente.getInstanceDBAdapter(context).insert(SincGestionDocFirmas.TABLE, null, valores)) {
				// The Envio key joins the three codes with no separator, e.g. A1, B2 and 123 give
				// A1B2123.
				DinaLog.logInfo("Se ha registrado la firma de documento. Envio: " + firma.getvCodAgeCargo().concat(firma.getvCodAgeOri()).concat(firma.getvAlbaran()) + " Id: "+firma.getiId());
				File archivoImagen = Funciones.base64toImage(firma.gettImagen(), getDirImagenes(), firma.getuGuid());
				// The result becomes whether the returned file exists on disk, because the insert
				// is already known to have succeeded here.
				resultado = archivoImagen.exists();
				if (!archivoImagen.exists()){
					DinaLog.logError("No se ha podido grabar la imagen firmada " + firma.getvCodAgeCargo().concat(firma.getvCodAgeOri()).concat(firma.getvAlbaran()) + " Id: "+firma.getiId());
				}
			} else {
				DinaLog.logError("No se ha podido grabar la fima de documento. Envio: " + firma.getvCodAgeCargo().concat(firma.getvCodAgeOri()).concat(firma.getvAlbaran()) + " Id: "+firma.getiId());
			}
			
		} catch (Exception e) {
			// Logged together with the exception; resultado keeps false.
			DinaLog.logError("Se ha producido un error al grabar la firma de documento. Envio: " + firma.getvCodAgeCargo().concat(firma.getvCodAgeOri()).concat(firma.getvAlbaran()) + " Id: "+firma.getiId(), e);
		} finally {
			PDACliente.getInstanceDBAdapter(context).close();
		}
		
		return resultado;
	} 
	
	public static void borraFirmaDocumento(String uuid){
		try {
			File nuevoDir = new File(DinaActivity.getDirExternal("EnvialianetMovil"), "gestionDocFirma");
			
			// Creates the private directory if it is absent, before the lookup.
			nuevoDir.mkdirs();
			// The uuid is wrapped in braces and given a .jpg suffix, e.g. abc gives {abc}.jpg.
			File file = new File(nuevoDir, "{"+uuid+"}"+".jpg");
			if (!file.exists()){
				// Falls back to the same subfolder under the public external EnvialianetMovil
				// directory.
				File publicFile = new File(Environment.getExternalStoragePublicDirectory("EnvialianetMovil"), "gestionDocFirma");
				file = new File(publicFile, "{"+uuid+"}"+".jpg");
			}
			
			// When neither location holds the file, nothing happens; any exception is only logged,
			// so callers get no signal.
			if (file.exists()){
				file.delete();
			}
			
		} catch (Exception e){
			DinaLog.logError("No se ha podido localizar la firma del documento " + uuid+ ". " , e);
		}
	}

	
}

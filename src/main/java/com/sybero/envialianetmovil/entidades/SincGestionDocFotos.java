/*
 * Holds one document-photo record for the SINC_GESTION_DOC_FOTOS table. The Entidad overrides give
 * the base class the table name, eight columns, their values and a U_GUID substring filter.
 * grabaFotoDocumento inserts a row built from the same fields through the PDACliente adapter,
 * opening and closing it around the insert, and only logs the outcome. borraGestionDocumento
 * deletes a photo file named by uuid from the gestionDoc directory, trying the private external
 * location first and then the public one. No method here writes the image file itself.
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

public class SincGestionDocFotos extends Entidad {
	
	public static final String TABLE = "SINC_GESTION_DOC_FOTOS" ;
	public static final String V_COD_AGE_CARGO = "V_COD_AGE_CARGO";
	public static final String V_COD_AGE_ORI = "V_COD_AGE_ORI";
	public static final String V_ALBARAN = "V_ALBARAN";
	public static final String I_ID = "I_ID";
	public static final String V_COD_TIPO_IMAGEN = "V_COD_TIPO_IMAGEN";
	public static final String V_OBS = "V_OBS";
	/**
	 * There is no T_IMAGEN column here, unlike the signature table.
	 */
	public static final String U_GUID_ENV = "U_GUID_ENV";
	
	private String vCodAgeCargo = "";
	private String vCodAgeOri = "";
	private String vAlbaran = "";
	private int iId = 0;
	private String vCodTipoImagen = "";
	private String vObs = "";
	private String uGuidEnv = "";
	
	/**
	 * vDesTipoImagen, fImage and tImagen have no columns and are never put in ContentValues; they
	 * live only in memory and start as null.
	 */
	private String vDesTipoImagen;
	private File fImage = null;
	private String tImagen;
	
	
	
	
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
	 * @return vObs
	 */
	public String getvObs() {
		return vObs;
	}

	/**
	 * @param vObs the vObs to set
	 */
	public void setvObs(String vObs) {
		this.vObs = vObs;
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
	 * @return vDesTipoImagen
	 */
	public String getvDesTipoImagen() {
		return vDesTipoImagen;
	}

	/**
	 * @param vDesTipoImagen the vDesTipoImagen to set
	 */
	public void setvDesTipoImagen(String vDesTipoImagen) {
		this.vDesTipoImagen = vDesTipoImagen;
	}

	


	/**
	 * @return fImage
	 */
	public File getfImage() {
		return fImage;
	}

	/**
	 * @param fImage the fImage to set
	 */
	public void setfImage(File fImage) {
		this.fImage = fImage;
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

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues valores = new ContentValues();
		
		valores.put(V_COD_AGE_CARGO, getvCodAgeCargo( ));
		valores.put(V_COD_AGE_ORI, getvCodAgeOri( ));
		valores.put(V_ALBARAN, getvAlbaran( ));
		valores.put(I_ID, getiId( ));
		valores.put(V_COD_TIPO_IMAGEN, getvCodTipoImagen( ));
		valores.put(V_OBS, getvObs( ));
		valores.put(U_GUID_ENV, getuGuidEnv( ));
		valores.put(U_GUID, getuGuid( ));
		
		return valores;
	}

	@Override
	protected String[] getAbstractFields() {
		// Holds the same eight columns, in the same order, as getAbstractValues.
		return new String[]{V_COD_AGE_CARGO,V_COD_AGE_ORI,V_ALBARAN,I_ID,V_COD_TIPO_IMAGEN,V_OBS,U_GUID_ENV,U_GUID};
	}

	@Override
	protected String getAbstractWhere() {
		// Matches any row whose U_GUID contains this value, e.g. abc also matches xabcy.
		return U_GUID+" like '%"+getuGuid()+ "%'";
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	public static File getDirImagenes(){
		// This is the same path that borraGestionDocumento builds inline.
		return new File(DinaActivity.getDirExternal("EnvialianetMovil"), "gestionDoc");
	}

	public static String getWhereDelete(String pUuid){
		// Static filter for deleting by a given uuid; it uses the same substring match as
		// getAbstractWhere.
		return U_GUID+" like '%"+pUuid+ "%'";
	}
	
	/**
	 * Returns nothing, so the caller can tell whether the insert worked only from the log.
	 */
	public static void grabaFotoDocumento(Context context, SincGestionDocFotos imagenDoc) {
		try {
			// The adapter is opened before the insert and closed in finally on every path.
			PDACliente.getInstanceDBAdapter(context).open(true);
			
			ContentValues valores = new ContentValues();
			// String fields go through Funciones.getFormatString, except uGuidEnv and uGuid, which
			// are stored as given.
			valores.put(SincGestionDocFotos.V_COD_AGE_CARGO, Funciones.getFormatString(imagenDoc.getvCodAgeCargo()));
			valores.put(SincGestionDocFotos.V_COD_AGE_ORI, Funciones.getFormatString(imagenDoc.getvCodAgeOri()));
			valores.put(SincGestionDocFotos.V_ALBARAN, Funciones.getFormatString(imagenDoc.getvAlbaran()));
			valores.put(SincGestionDocFotos.I_ID, imagenDoc.getiId());
			valores.put(SincGestionDocFotos.V_COD_TIPO_IMAGEN, Funciones.getFormatString(imagenDoc.getvCodTipoImagen()));
			valores.put(SincGestionDocFotos.V_OBS, Funciones.getFormatString(imagenDoc.getvObs()));
			valores.put(SincGestionDocFotos.U_GUID_ENV, imagenDoc.getuGuidEnv());
			valores.put(SincGestionDocFotos.U_GUID, imagenDoc.getuGuid());
			
			// The insert result is compared with -1, the value treated here as failure; tImagen,
			// fImage and vDesTipoImagen are not saved.
			if (-1 != PDACliente.getInstanceDBAdapter(context).insert(SincGestionDocFotos.TABLE, null, valores)) {
				// The Envio key joins the cargo, origin and albaran codes without separators, e.g.
				// A1, B2 and 123 give A1B2123.
				DinaLog.logInfo("Se ha grabado foto de documento. Envio: " + imagenDoc.getvCodAgeCargo().concat(imagenDoc.getvCodAgeOri()).concat(imagenDoc.getvAlbaran()) + " TipoImagen: "+imagenDoc.getvCodTipoImagen());
			} else {
				DinaLog.logError("No se ha podido grabar foto de documento. Envio: " + imagenDoc.getvCodAgeCargo().concat(imagenDoc.getvCodAgeOri()).concat(imagenDoc.getvAlbaran()) + " TipoImagen: "+imagenDoc.getvCodTipoImagen());
			}
			
		} catch (Exception e) {
			// Logged together with the exception and then swallowed.
			DinaLog.logError("Se ha producido un error al grabar foto de documento. Envio: " + imagenDoc.getvCodAgeCargo().concat(imagenDoc.getvCodAgeOri()).concat(imagenDoc.getvAlbaran()) + " TipoImagen: "+imagenDoc.getvCodTipoImagen(), e);
		} finally {
			PDACliente.getInstanceDBAdapter(context).close();
		}
	}

	public static void borraGestionDocumento(String uuid){
		try {
			File nuevoDir = new File(DinaActivity.getDirExternal("EnvialianetMovil"), "gestionDoc");
			
			// Creates the private gestionDoc directory if it is absent.
			nuevoDir.mkdirs();
			// The name is the bare uuid with a .jpeg suffix, e.g. abc gives abc.jpeg, unlike the
			// braced .jpg used for signatures.
			File file = new File(nuevoDir, uuid+".jpeg");
			if (!file.exists()){
				// Falls back to the same subfolder under the public external EnvialianetMovil
				// directory.
				File publicFile = new File(Environment.getExternalStoragePublicDirectory("EnvialianetMovil"), "gestionDoc");
				file = new File(publicFile, uuid+".jpeg");
			}
			
			// If neither location has the file, nothing is deleted and nothing is logged.
			if (file.exists()){
				file.delete();
			}
			
		} catch (Exception e){
			DinaLog.logError("No se ha podido localizar el documento " + uuid+ ". " , e);
		}
	}

	
}

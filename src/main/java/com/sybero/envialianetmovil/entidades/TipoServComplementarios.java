/*
 * Maps rows of the SERVICIOS_COMPLEMENTARIOS table to objects and back, and fetches the warning
 * message shown on mobile for a complementary service. Seven table columns plus the GUID go
 * through the value map and field list used by the inherited Entidad logic. Four more fields hold
 * working state (form completion, the form object, an image GUID and an integer id) that neither
 * list includes, so they are never written to this table. The static lookup opens the shared
 * adapter, reads one message, closes its cursor, and closes the adapter in a finally block.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.utils.DinaLog;

public class TipoServComplementarios extends Entidad {

	public static final String TABLE = "SERVICIOS_COMPLEMENTARIOS";
	public static final String V_COD = "V_COD";
	public static final String V_DES = "V_DES";
	public static final String B_ACTIVO = "B_ACTIVO";
	public static final String B_AVI_MOV = "B_AVI_MOV";
	public static final String V_MENS_MOV = "V_MENS_MOV";
	public static final String B_RAES = "B_RAES";
	public static final String V_COD_TIPO_IMAGEN_FIRMA_RAES = "V_COD_TIPO_IMAGEN_FIRMA_RAES";


	private String vCod;
	private String vDes;
	private boolean bActivo;
	private boolean bAviMov;
	private String vMensMov;
	private boolean bRAES;
	private String vCodTipoImagenFirmaRaes;

	/**
	 * These four fields are absent from getAbstractValues and getAbstractFields, so they live only
	 * on the object and must be set by whoever uses it. iIdEnvServComp defaults to 0 until set.
	 */
	private boolean bFormRAESCompleto;
	private SincFormServCompRAES formServCompRAES;
	private String uGuidEnvImagen;

	private int iIdEnvServComp;
	
	public String getvCod() {
		return vCod;
	}
	public void setvCod(String vCod) {
		this.vCod = vCod;
	}
	public String getvDes() {
		return vDes;
	}
	public void setvDes(String vDes) {
		this.vDes = vDes;
	}
	public boolean isbActivo() {
		return bActivo;
	}
	public void setbActivo(boolean bActivo) {
		this.bActivo = bActivo;
	}
	public boolean isbAviMov() {
		return bAviMov;
	}
	public void setbAviMov(boolean bAviMov) {
		this.bAviMov = bAviMov;
	}
	public String getvMensMov() {
		return vMensMov;
	}
	public void setvMensMov(String vMensMov) {
		this.vMensMov = vMensMov;
	}
	public boolean isbRAES() {
		return bRAES;
	}
	public void setbRAES(boolean bRAES) {
		this.bRAES = bRAES;
	}
	public String getvCodTipoImagenFirmaRaes() {
		return vCodTipoImagenFirmaRaes;
	}
	public void setvCodTipoImagenFirmaRaes(String vCodTipoImagenFirmaRaes) {
		this.vCodTipoImagenFirmaRaes = vCodTipoImagenFirmaRaes;
	}
	public boolean isbFormRAESCompleto() {
		return bFormRAESCompleto;
	}
	public void setbFormRAESCompleto(boolean bFormRAESCompleto) {
		this.bFormRAESCompleto = bFormRAESCompleto;
	}
	public SincFormServCompRAES getFormServCompRAES() {
		return formServCompRAES;
	}
	public void setFormServCompRAES(SincFormServCompRAES formServCompRAES) {
		this.formServCompRAES = formServCompRAES;
	}
	public String getuGuidEnvImagen() {
		return uGuidEnvImagen;
	}
	public void setuGuidEnvImagen(String uGuidEnvImagen) {
		this.uGuidEnvImagen = uGuidEnvImagen;
	}
	public int getiIdEnvServComp() {
		return iIdEnvServComp;
	}
	public void setiIdEnvServComp(int iIdEnvServComp) {
		this.iIdEnvServComp = iIdEnvServComp;
	}

	/**
	 * Writes the seven persisted columns plus U_GUID. Booleans go in as Boolean values, and the
	 * strings may be null.
	 */
	@Override
	protected ContentValues getAbstractValues() {
		ContentValues values = new ContentValues();
        values.put(V_COD, this.getvCod());
        values.put(V_DES, this.getvDes());
        values.put(B_ACTIVO, this.isbActivo());
        values.put(B_AVI_MOV, this.isbAviMov());
        values.put(V_MENS_MOV, this.getvMensMov());
		values.put(B_RAES, this.isbRAES());
		values.put(V_COD_TIPO_IMAGEN_FIRMA_RAES, this.getvCodTipoImagenFirmaRaes());

        values.put(U_GUID, this.getuGuid());

        return values;
	}

	@Override
	protected String[] getAbstractFields() {
		// This list must name the same columns as the value map above. The four working-state
		// fields are left out on purpose of the mapping.
		String[] vfields = { V_COD, V_DES, B_ACTIVO, B_AVI_MOV, V_MENS_MOV, B_RAES, V_COD_TIPO_IMAGEN_FIRMA_RAES,  U_GUID };
		return vfields;
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	@Override
	protected String getAbstractWhere() {
		// Matches on the inherited GUID after quoting it with sqlEscapeString. A null GUID becomes
		// the quoted text 'null'.
		return U_GUID + " like " + DatabaseUtils.sqlEscapeString(String.valueOf(this.getuGuid()));
	}

	/**
	 * Returns V_MENS_MOV for the given code only if that row is also active and has B_AVI_MOV set
	 * to 1; otherwise it returns "". For example, an inactive row with a message still yields "".
	 * Only the first matching row is read, and a NULL message yields null.
	 */
	public static String getMensajeAviso(Context cntx, String vCodTipoServComplementario) {
		String vMensAviso = "";

		try {
			PDACliente.getInstanceDBAdapter(cntx).open(false);
			Cursor c = PDACliente.getInstanceDBAdapter(cntx).query(
					"Select " + TipoServComplementarios.V_MENS_MOV + " from " + TipoServComplementarios.TABLE + " where " +  TipoServComplementarios.V_COD + " like " + DatabaseUtils.sqlEscapeString(String.valueOf(vCodTipoServComplementario)) + " and " + B_ACTIVO + " = 1 and " + B_AVI_MOV + " = 1");

			if (c != null) {

				if (c.getCount() > 0) {
					c.moveToFirst();
					vMensAviso = c.getString(c.getColumnIndex(TipoServComplementarios.V_MENS_MOV));
				}

				// The cursor is closed here, before the finally block closes the adapter, whether
				// or not a row was read.
				c.close();
			}

		} catch (Exception e) {
			// The service code is appended to the log text so the failing lookup can be
			// identified. The method then returns "".
			DinaLog.logError("No se ha podido obtener el mensaje del servicio complementario " + vCodTipoServComplementario, e);
		}finally {
			try {
				PDACliente.getInstanceDBAdapter(cntx).close();
			} catch (Exception e) {
				DinaLog.logError("", e);
			}
		}

		return vMensAviso;
	}



}

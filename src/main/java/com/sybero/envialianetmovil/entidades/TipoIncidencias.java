/*
 * Maps rows of the TIPO_INCIDENCIAS table to objects and back, and looks up an incident type's
 * description by its code. The overrides hand the inherited Entidad logic the table name, a
 * GUID-keyed WHERE clause, and the same nine columns in two forms: as names and as a value map.
 * Seven of these columns are flags stored as booleans, while V_APLICABLE is kept as text. The
 * static lookup opens the shared database adapter, reads one value and closes the adapter in a
 * finally block.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.utils.DinaLog;

public class TipoIncidencias extends Entidad {

	public static final String TABLE = "TIPO_INCIDENCIAS";
	public static final String V_COD = "V_COD";
	public static final String V_DES = "V_DES";
	public static final String B_ACTIVA = "B_ACTIVA";
	public static final String V_APLICABLE = "V_APLICABLE";
	public static final String B_MOVILIDAD = "B_MOVILIDAD";
	public static final String B_REQUIERE_OBS = "B_REQUIERE_OBS";
	public static final String B_SOLO_ADMI_PLAT = "B_SOLO_ADMI_PLAT";
	public static final String B_APLICABLE_BUL = "B_APLICABLE_BUL";

	public static final String TIPO_ENVIOS = "E";
	public static final String TIPO_RECOGIDAS = "R";
	public static final String TIPO_AMBOS = "A";

	private String vCod;
	private String vDes;
	private boolean bActiva;
	private String vAplicable;
	private boolean bMovilidad;
	private boolean bRequiereObs;
	private boolean bSoloAdmiPlat;
	private boolean bAplicableBul;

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

	public boolean isbActiva() {
		return bActiva;
	}

	public void setbActiva(boolean bActiva) {
		this.bActiva = bActiva;
	}

	public boolean isbMovilidad() {
		return bMovilidad;
	}

	public void setbMovilidad(boolean bMovilidad) {
		this.bMovilidad = bMovilidad;
	}

	public String getvAplicable() {
		return vAplicable;
	}

	public void setvAplicable(String vAplicable) {
		this.vAplicable = vAplicable;
	}

	public boolean isbRequiereObs() {
		return bRequiereObs;
	}

	public void setbRequiereObs(boolean bRequiereObs) {
		this.bRequiereObs = bRequiereObs;
	}

	public boolean isbSoloAdmiPlat() {
		return bSoloAdmiPlat;
	}

	public void setbSoloAdmiPlat(boolean bSoloAdmiPlat) {
		this.bSoloAdmiPlat = bSoloAdmiPlat;
	}

	public boolean isbAplicableBul() {
		return bAplicableBul;
	}

	public void setbAplicableBul(boolean bAplicableBul) {
		this.bAplicableBul = bAplicableBul;
	}

	/**
	 * The order and set of keys follow getAbstractFields, which lists all nine columns. vAplicable
	 * is the only non-key column written as a string.
	 */
	@Override
	protected ContentValues getAbstractValues() {
		ContentValues values = new ContentValues();
        values.put(V_COD, this.getvCod());
        values.put(V_DES, this.getvDes());
        values.put(B_ACTIVA, this.isbActiva());
        values.put(V_APLICABLE, this.getvAplicable());
        values.put(B_MOVILIDAD, this.isbMovilidad());
        values.put(B_REQUIERE_OBS, this.isbRequiereObs());
        values.put(B_SOLO_ADMI_PLAT, this.isbSoloAdmiPlat());
        values.put(B_APLICABLE_BUL, this.isbAplicableBul());
        values.put(U_GUID, this.getuGuid());

        return values;
	}

	@Override
	protected String[] getAbstractFields() {
		String[] vfields = { V_COD, V_DES, B_ACTIVA, V_APLICABLE, B_MOVILIDAD, B_REQUIERE_OBS, B_SOLO_ADMI_PLAT, B_APLICABLE_BUL, U_GUID };
		return vfields;
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	@Override
	protected String getAbstractWhere() {
		// Builds the row match from the inherited GUID. sqlEscapeString quotes the value, and a
		// null GUID turns into the quoted text 'null'.
		return U_GUID + " like " + DatabaseUtils.sqlEscapeString(String.valueOf(this.getuGuid()));
	}

	/**
	 * Returns V_DES of the first row whose V_COD matches the code. For example, the code X1
	 * produces "where V_COD like 'X1'". The result is "" when no row matches, when the cursor is
	 * null or when the query fails, and it is null when the matched description is NULL. A null
	 * code is sent as the literal text 'null'.
	 */
	public static String getDescripcion(String vCodTipoIncidencia, Context cntx) {
		String vDescripcion = "";

		try {
			PDACliente.getInstanceDBAdapter(cntx).open(false);
			Cursor c = PDACliente.getInstanceDBAdapter(cntx).query(
					"Select " + TipoIncidencias.V_DES + " from " + TipoIncidencias.TABLE + " where " +  TipoIncidencias.V_COD + " like " + DatabaseUtils.sqlEscapeString(String.valueOf(vCodTipoIncidencia)));

			// The count check keeps moveToFirst and getString off an empty cursor. If more than
			// one row matches, only the first is used.
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				vDescripcion = c.getString(c.getColumnIndex(TipoIncidencias.V_DES));
			}

		} catch (Exception e) {
			DinaLog.logError("No se ha podido obtener la descripcion del tipo de incidencia.", e);
		}finally {
			try {
				// Closing runs after both success and failure. A failure to close is only logged
				// and does not change the returned description.
				PDACliente.getInstanceDBAdapter(cntx).close();
			} catch (Exception e) {
				DinaLog.logError("", e);
			}
		}

		return vDescripcion;
	}

}

/*
 * Maps rows of the TIPO_SERV table (code, description, priority flag) to objects and back, and
 * answers whether a given service type is a priority one. The overrides give the inherited Entidad
 * logic the table name, four column names with their values, and a WHERE clause on the row's GUID.
 * The static check opens the shared adapter, reads one flag and closes the adapter in a finally
 * block.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;

public class TipoServ extends Entidad {

	public static final String TABLE = "TIPO_SERV";
	public static final String V_COD = "V_COD";
	public static final String V_DES = "V_DES";
	public static final String B_PRIORITARIO = "B_PRIORITARIO";

    public static final String H10 = "10";
    public static final String CC = "CC";
    public static final String RED = "RED";
	
	private String vCod;
	private String vDes;
	private boolean bPrioritario;
	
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
	public boolean isbPrioritario() {
		return bPrioritario;
	}
	public void setbPrioritario(boolean bPrioritario) {
		this.bPrioritario = bPrioritario;
	}

	/**
	 * The keys match the four names returned by getAbstractFields, with the priority flag stored
	 * as a Boolean.
	 */
	@Override
	protected ContentValues getAbstractValues() {
		ContentValues values = new ContentValues();
        values.put(V_COD, this.getvCod());
        values.put(V_DES, this.getvDes());
        values.put(B_PRIORITARIO, this.isbPrioritario());
        values.put(U_GUID, this.getuGuid());

        return values;
	}

	@Override
	protected String[] getAbstractFields() {
		String[] vfields = { V_COD, V_DES, B_PRIORITARIO, U_GUID };
		return vfields;
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	@Override
	protected String getAbstractWhere() {
		return U_GUID + " like " + DatabaseUtils.sqlEscapeString(String.valueOf(this.getuGuid()));
	}

	/**
	 * Reads B_PRIORITARIO of the first row matching the code as text and converts it with
	 * Funciones.stringToBoolean. The result is false when the cursor is null or empty, or when the
	 * query throws.
	 */
	public static boolean esPrioritario(Context cntx, String vCodTipoServ) {
		boolean bPrioritario = false;

		try {
			PDACliente.getInstanceDBAdapter(cntx).open(false);
			// The code is quoted by sqlEscapeString before it is concatenated, and a null code is
			// sent as the text 'null'.
			Cursor c = PDACliente.getInstanceDBAdapter(cntx).query(
					"Select " + TipoServ.B_PRIORITARIO + " from " + TipoServ.TABLE + " where " +  TipoServ.V_COD + " like " + DatabaseUtils.sqlEscapeString(String.valueOf(vCodTipoServ)));

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				bPrioritario = Funciones.stringToBoolean(c.getString(c.getColumnIndex(TipoServ.B_PRIORITARIO)));
			}

		} catch (Exception e) {
			DinaLog.logError("No se ha podido obtener la prioridad del tipo de estado.", e);
		}finally {
			try {
				// The adapter is closed even after an exception. A failure to close is only
				// logged, so the computed flag is still returned.
				PDACliente.getInstanceDBAdapter(cntx).close();
			} catch (Exception e) {
				DinaLog.logError("", e);
			}
		}

		return bPrioritario;
	}

}

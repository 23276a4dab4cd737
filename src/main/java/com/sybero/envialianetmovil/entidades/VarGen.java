/*
 * Reads general variables stored as name and value pairs in the VAR_GEN table, and maps a variable
 * row to an object and back for the inherited Entidad logic. Each of the three static methods
 * opens the shared adapter, reads V_VALOR for one V_NOM, and closes the adapter in a finally
 * block. Two of them compare the value of a fixed variable with a state code passed in. The third
 * returns the raw value for any variable name.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.utils.DinaLog;

public class VarGen extends Entidad {

	public static final String TABLE = "VAR_GEN";
	public static final String V_NOM = "V_NOM";
	public static final String V_VALOR = "V_VALOR";

	private String vNom;
	private String vValor;

	public String getvNom() {
		return vNom;
	}

	public void setvNom(String vNom) {
		this.vNom = vNom;
	}

	public String getvValor() {
		return vValor;
	}

	public void setvValor(String vValor) {
		this.vValor = vValor;
	}

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues values = new ContentValues();
        values.put(V_NOM, this.getvNom());
        values.put(V_VALOR, this.getvValor());
        values.put(U_GUID, this.getuGuid());

        return values;
	}

	@Override
	protected String[] getAbstractFields() {
		String[] vfields = {V_NOM, V_VALOR, U_GUID };
		return vfields;
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	/**
	 * Matches on the inherited GUID quoted by sqlEscapeString. A null GUID becomes the text
	 * 'null'.
	 */
	@Override
	protected String getAbstractWhere() {
		return U_GUID + " like " + DatabaseUtils.sqlEscapeString(String.valueOf(this.getuGuid()));
	}

	/**
	 * Returns true only when the value stored under EstAsigRep equals vCodTipoEstado under
	 * case-sensitive String.equals. For example, a stored AS with argument AS gives true, and with
	 * argument as gives false. The result is false when the query fails.
	 */
	public static boolean estaEnvioAsignado(String vCodTipoEstado, Context cntx) {
		boolean bAsignado = false;

		try {
			PDACliente.getInstanceDBAdapter(cntx).open(false);
			Cursor c = PDACliente.getInstanceDBAdapter(cntx).query(
					"Select " + VarGen.V_VALOR + " from " + VarGen.TABLE + " where " +  VarGen.V_NOM + " = 'EstAsigRep'");

			String vEstAsigRep = "";
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				vEstAsigRep = c.getString(c.getColumnIndex(VarGen.V_VALOR));
			}

			// The null check covers a NULL V_VALOR from getString, which would otherwise throw on
			// equals.
			if (vEstAsigRep != null && vEstAsigRep.equals(vCodTipoEstado)) {
				bAsignado = true;
			}

		} catch (Exception e) {
			DinaLog.logError("No se ha podido obtener la descripcion del tipo de estado del envío.", e);
		}finally {
			try {
				PDACliente.getInstanceDBAdapter(cntx).close();
			} catch (Exception e) {
				DinaLog.logError("", e);
			}
		}

		return bAsignado;
	}

	/**
	 * Works like estaEnvioAsignado but reads the variable EstAsigRepR. When the row is missing,
	 * the comparison is made against "".
	 */
	public static boolean estaRecogidaAsignada(String vCodTipoEstado, Context cntx) {
		boolean bAsignado = false;

		try {
			PDACliente.getInstanceDBAdapter(cntx).open(false);
			Cursor c = PDACliente.getInstanceDBAdapter(cntx).query(
					"Select " + VarGen.V_VALOR + " from " + VarGen.TABLE + " where " + VarGen.V_NOM + " = 'EstAsigRepR'");

			String vEstAsigRep = "";
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				vEstAsigRep = c.getString(c.getColumnIndex(VarGen.V_VALOR));
			}

			// A NULL stored value makes the result false instead of throwing.
			if (vEstAsigRep != null && vEstAsigRep.equals(vCodTipoEstado)) {
				bAsignado = true;
			}

		} catch (Exception e) {
			DinaLog.logError("No se ha podido obtener la descripcion del tipo de estado de la recogida.", e);
		} finally {
			try {
				PDACliente.getInstanceDBAdapter(cntx).close();
			} catch (Exception e) {
				DinaLog.logError("", e);
			}
		}

		return bAsignado;
	}

	/**
	 * Matches the name with = after sqlEscapeString quoting. It returns the first matching value,
	 * "" when there is no row or on failure, and null when the stored value is NULL.
	 */
	public static String getVarGenValue(String vVarNom, Context cntx) {

		String vValor = "";

		try {
			PDACliente.getInstanceDBAdapter(cntx).open(false);
			Cursor c = PDACliente.getInstanceDBAdapter(cntx).query(
					"Select " + VarGen.V_VALOR + " from " + VarGen.TABLE + " where " +  VarGen.V_NOM + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(vVarNom)));

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				vValor = c.getString(c.getColumnIndex(VarGen.V_VALOR));
			}

		} catch (Exception e) {
			DinaLog.logError("No se ha podido obtener el valor de la variable general: " + vVarNom + ". ", e);
			// Returning from the catch still runs the finally block, so the adapter is closed
			// before "" is returned.
			return vValor;
		}finally {
			try {
				PDACliente.getInstanceDBAdapter(cntx).close();
			} catch (Exception e) {
				// A failure to close is only logged and does not change the returned value.
				DinaLog.logError("", e);
			}
		}

		return vValor;
	}
	
}

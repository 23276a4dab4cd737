/*
 * Maps rows of the INVENTARIOS table, a code with a creation timestamp string, to ContentValues
 * and a GUID filter for the Entidad base. getInventarios reads every code back in ascending order
 * through the shared database adapter, and getWhereDelete supplies an SQL condition that selects
 * rows dated yesterday or earlier.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.sybero.envialianetmovil.PDACliente;

import java.util.ArrayList;

public class Inventarios extends Entidad {

	public static final String	TABLE				=	"INVENTARIOS";

	public static final String	V_COD				=	"V_COD";
	public static final String	D_FEC_HORA_ALTA		=	"D_FEC_HORA_ALTA";

	private String				vCod;
	private String				dFecHoraAlta;

	public String getvCod() {
		return vCod;
	}

	public void setvCod(String vCod) {
		this.vCod = vCod;
	}

	public String getdFecHoraAlta() {
		return dFecHoraAlta;
	}

	public void setdFecHoraAlta(String dAlta) {
		this.dFecHoraAlta = dAlta;
	}


	@Override
	protected ContentValues getAbstractValues() {

		ContentValues values = new ContentValues();
		values.put(V_COD, getvCod());
		values.put(D_FEC_HORA_ALTA, getdFecHoraAlta());		
		values.put(U_GUID, getuGuid());

		return values;
	}

	@Override
	protected String[] getAbstractFields() {
		return new String[] {V_COD, D_FEC_HORA_ALTA, U_GUID};
	}

	@Override
	protected String getAbstractWhere() {
		return "U_GUID like " + DatabaseUtils.sqlEscapeString(String.valueOf(getuGuid()));
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	/**
	 * Opens the adapter before the query and closes it after the cursor is released. Only V_COD is
	 * selected, so each returned object has vCod set while dFecHoraAlta and uGuid stay null; a
	 * null or empty cursor yields an empty list.
	 */
	public static ArrayList<Inventarios> getInventarios(Context c){

		ArrayList<Inventarios> listaInventarios = new ArrayList<>();

		PDACliente.getInstanceDBAdapter(c).open(false);

		Cursor cursor = PDACliente.getInstanceDBAdapter(c).query("Select " + V_COD + " from " + TABLE + " " +
				"order by " + V_COD + " asc ");
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					Inventarios p = new Inventarios();
					p.setvCod(cursor.getString(cursor.getColumnIndex(V_COD)));
					listaInventarios.add(p);
					cursor.moveToNext();
				}

			}
			cursor.close();
		}

		PDACliente.getInstanceDBAdapter(c).close();

		return listaInventarios;
	}


	// Stored dates are MM/dd/yyyy; rebuilt as yyyy-MM-dd to compare with SQLite's date()
	public static String getWhereDelete() {
		// Characters 7-10 give the year, 1-2 the month and 4-5 the day; date('now','-1 day')
		// yields yesterday in UTC as yyyy-MM-dd, so the text comparison keeps rows from that day
		// and earlier.
		return "substr(" + D_FEC_HORA_ALTA + ",7,4)||'-'||substr(" + D_FEC_HORA_ALTA + ",1,2)||'-'||"+
				"substr(" + D_FEC_HORA_ALTA + ",4,2)"+
				" <= date('now','-1 day')";
	}

}

/*
 * Maps rows of the VEHICULOS table: a code, a description and ten article-code slots, plus the
 * inherited GUID. Besides the Entidad hooks, a static lookup joins SERV_URB to VEHICULOS to build
 * the vehicle assigned to a service code, and an instance method reads an article's display name
 * from VAR_GEN by slot number, falling back to a generated label. Both queries go through the
 * shared database adapter that PDACliente returns for a Context.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sybero.envialianetmovil.PDACliente;

public class Vehiculos extends Entidad {
	public static final String TABLE = "VEHICULOS";
	public static final String V_COD = "V_COD";
	public static final String V_DES = "V_DES";
	public static final String V_COD_ARTI_1 = "V_COD_ARTI_1";
	public static final String V_COD_ARTI_2 = "V_COD_ARTI_2";
	public static final String V_COD_ARTI_3 = "V_COD_ARTI_3";
	public static final String V_COD_ARTI_4 = "V_COD_ARTI_4";
	public static final String V_COD_ARTI_5 = "V_COD_ARTI_5";
	public static final String V_COD_ARTI_6 = "V_COD_ARTI_6";
	public static final String V_COD_ARTI_7 = "V_COD_ARTI_7";
	public static final String V_COD_ARTI_8 = "V_COD_ARTI_8";
	public static final String V_COD_ARTI_9 = "V_COD_ARTI_9";
	public static final String V_COD_ARTI_10 = "V_COD_ARTI_10";

	/**
	 * The ten article slots are independent nullable strings, each mapped to its own numbered
	 * column.
	 */
	private String vCod, vDes, vCodArti1, vCodArti2, vCodArti3, vCodArti4,
			vCodArti5, vCodArti6, vCodArti7, vCodArti8, vCodArti9, vCodArti10;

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

	public String getvCodArti1() {
		return vCodArti1;
	}

	public void setvCodArti1(String vCodArti1) {
		this.vCodArti1 = vCodArti1;
	}

	public String getvCodArti2() {
		return vCodArti2;
	}

	public void setvCodArti2(String vCodArti2) {
		this.vCodArti2 = vCodArti2;
	}

	public String getvCodArti3() {
		return vCodArti3;
	}

	public void setvCodArti3(String vCodArti3) {
		this.vCodArti3 = vCodArti3;
	}

	public String getvCodArti4() {
		return vCodArti4;
	}

	public void setvCodArti4(String vCodArti4) {
		this.vCodArti4 = vCodArti4;
	}

	public String getvCodArti5() {
		return vCodArti5;
	}

	public void setvCodArti5(String vCodArti5) {
		this.vCodArti5 = vCodArti5;
	}

	public String getvCodArti6() {
		return vCodArti6;
	}

	public void setvCodArti6(String vCodArti6) {
		this.vCodArti6 = vCodArti6;
	}

	public String getvCodArti7() {
		return vCodArti7;
	}

	public void setvCodArti7(String vCodArti7) {
		this.vCodArti7 = vCodArti7;
	}

	public String getvCodArti8() {
		return vCodArti8;
	}

	public void setvCodArti8(String vCodArti8) {
		this.vCodArti8 = vCodArti8;
	}

	public String getvCodArti9() {
		return vCodArti9;
	}

	public void setvCodArti9(String vCodArti9) {
		this.vCodArti9 = vCodArti9;
	}

	public String getvCodArti10() {
		return vCodArti10;
	}

	public void setvCodArti10(String vCodArti10) {
		this.vCodArti10 = vCodArti10;
	}

	@Override
	protected ContentValues getAbstractValues() {
		// Puts all thirteen columns in the same order as the field list, so the two stay aligned
		// when a column is added.
		ContentValues valores = new ContentValues();
		valores.put(V_COD, getvCod());
		valores.put(V_DES, getvDes());
		valores.put(V_COD_ARTI_1, getvCodArti1());
		valores.put(V_COD_ARTI_2, getvCodArti2());
		valores.put(V_COD_ARTI_3, getvCodArti3());
		valores.put(V_COD_ARTI_4, getvCodArti4());
		valores.put(V_COD_ARTI_5, getvCodArti5());
		valores.put(V_COD_ARTI_6, getvCodArti6());
		valores.put(V_COD_ARTI_7, getvCodArti7());
		valores.put(V_COD_ARTI_8, getvCodArti8());
		valores.put(V_COD_ARTI_9, getvCodArti9());
		valores.put(V_COD_ARTI_10, getvCodArti10());
		valores.put(Entidad.U_GUID, getuGuid());
		return valores;
	}

	@Override
	protected String[] getAbstractFields() {
		String[] campos = { V_COD, V_DES, V_COD_ARTI_1, V_COD_ARTI_2,
				V_COD_ARTI_3, V_COD_ARTI_4, V_COD_ARTI_5, V_COD_ARTI_6,
				V_COD_ARTI_7, V_COD_ARTI_8, V_COD_ARTI_9, V_COD_ARTI_10,
				Entidad.U_GUID };
		return campos;
	}

	@Override
	protected String getAbstractWhere() {
		String uGuid = getuGuid();
		// Quotes are doubled so the GUID forms one literal; a null GUID makes the clause match the
		// text 'null'.
		return "U_GUID like '" + ((null != uGuid) ? uGuid.replace("'", "''") : null) + "'";
	}

	public static Vehiculos getVehiculo(Context contexto, String vCodServ) {
		// Se duplican las comillas simples para no romper el literal SQL
		String vCodServSeguro = (null != vCodServ) ? vCodServ.replace("'", "''") : null;
		// The join keeps only services whose V_COD_VEH matches a vehicle's V_COD, so a service
		// without a vehicle, or with an unknown one, returns no row. A null service code is
		// concatenated as 'null'.
		Cursor c = PDACliente.getInstanceDBAdapter(contexto)
				.query("SELECT S.V_COD_SERV AS V_COD_SERV, V_COD_VEH, V.V_DES, V.V_COD_ARTI_1, V.V_COD_ARTI_2, V.V_COD_ARTI_3, V.V_COD_ARTI_4, V.V_COD_ARTI_5, V.V_COD_ARTI_6, V.V_COD_ARTI_7, V.V_COD_ARTI_8, V.V_COD_ARTI_9, V.V_COD_ARTI_10 FROM SERV_URB S JOIN VEHICULOS V ON S.V_COD_VEH = V.V_COD "
						+ "WHERE S.V_COD_SERV = '" + vCodServSeguro + "' ");
		// A null cursor or an empty result both make the method return null.
		if (null != c && c.getCount() > 0) {
			// Only the first row is read; any further rows for the same service are ignored.
			c.moveToFirst();
			Vehiculos vehiculo = new Vehiculos();
			// The vehicle code comes from the service's V_COD_VEH column, which equals V.V_COD
			// through the join condition; the GUID is never set here.
			vehiculo.setvCod(c
					.getString(c.getColumnIndex("V_COD_VEH")));
			vehiculo.setvDes(c.getString(c.getColumnIndex(Vehiculos.V_DES)));
			vehiculo.setvCodArti1(c.getString(c
					.getColumnIndex(Vehiculos.V_COD_ARTI_1)));
			vehiculo.setvCodArti2(c.getString(c
					.getColumnIndex(Vehiculos.V_COD_ARTI_2)));
			vehiculo.setvCodArti3(c.getString(c
					.getColumnIndex(Vehiculos.V_COD_ARTI_3)));
			vehiculo.setvCodArti4(c.getString(c
					.getColumnIndex(Vehiculos.V_COD_ARTI_4)));
			vehiculo.setvCodArti5(c.getString(c
					.getColumnIndex(Vehiculos.V_COD_ARTI_5)));
			vehiculo.setvCodArti6(c.getString(c
					.getColumnIndex(Vehiculos.V_COD_ARTI_6)));
			vehiculo.setvCodArti7(c.getString(c
					.getColumnIndex(Vehiculos.V_COD_ARTI_7)));
			vehiculo.setvCodArti8(c.getString(c
					.getColumnIndex(Vehiculos.V_COD_ARTI_8)));
			vehiculo.setvCodArti9(c.getString(c
					.getColumnIndex(Vehiculos.V_COD_ARTI_9)));
			vehiculo.setvCodArti10(c.getString(c
					.getColumnIndex(Vehiculos.V_COD_ARTI_10)));
			return vehiculo;
		}
		return null;
	}

	// Metodo para recuperar la descripcion del articulo
	public String getDesArticulo(Context mContext, int iNumArticulo) {
		// Leemos la descripcion del parametro
		Cursor c = PDACliente.getInstanceDBAdapter(mContext)
				.query("Select V_VALOR from VAR_GEN where V_NOM = 'SCCDesc"
						+ iNumArticulo + "'");
		// The parameter name is built from the slot number, e.g. 3 gives V_NOM = 'SCCDesc3'; the
		// first matching row is used.
		if (null != c && c.getCount() > 0) {
			c.moveToFirst();
			String vNombreArticulo = c.getString(c
					.getColumnIndex("V_VALOR"));
			// A value that is null or only whitespace counts as missing and falls through to the
			// generated label.
			if ((null != vNombreArticulo && !vNombreArticulo.trim().equals(""))) {
				return vNombreArticulo;
			} else {
				// Fallback label built from the slot number, e.g. 3 gives Cód. Serv. 3.
				return "Cód. Serv. " + iNumArticulo;
			}
		} else {
			// Same fallback when the cursor is null or the parameter row does not exist.
			return "Cód. Serv. " + iNumArticulo;
		}
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}
}

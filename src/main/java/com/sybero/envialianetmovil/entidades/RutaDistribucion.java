/*
 * Maps the RUTAS_DISTRIBUCION table to an entity and answers lookups on it. The four getAbstract*
 * overrides give the inherited table handling its table name, column list, column values and a
 * GUID row filter. Each static query opens the shared adapter from PDACliente, runs raw SQL whose
 * input values pass through literal, reads the cursor, and closes the adapter in a finally block.
 * Failures are logged and turned into a null, empty or false result rather than thrown.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;

public class RutaDistribucion extends Entidad {

	public static final String TABLE = "RUTAS_DISTRIBUCION";

	// datos Generales
	public static final String V_COD = "V_COD";
	public static final String V_DES = "V_DES";
	public static final String V_DES_2 = "V_DES_2";
	public static final String V_COD_GRUPO_RUTA_DIS = "V_COD_GRUPO_RUTA_DIS";
	public static final String V_DES_GRUPO_RUTA_DIS = "V_DES_GRUPO_RUTA_DIS";
	public static final String V_COD_PUN_LEC = "V_COD_PUN_LEC";
	public static final String B_ZONA_UBIC_ALM = "B_ZONA_UBIC_ALM";

	// Campos
	private String vCod;
	private String vDes;
	private String VDes2;
	private String vCodGrupoRutaDis;
	private String vDesGrupoRutaDis;
	private String vCodPunLec;
	/**
	 * The static queries never select B_ZONA_UBIC_ALM, so objects they build keep this at its
	 * default false.
	 */
	private boolean bZonaUbicAlm;

	// Getters & Setters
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

	public String getVDes2() {
		return VDes2;
	}

	public void setVDes2(String vDes2) {
		VDes2 = vDes2;
	}

	public String getvCodGrupoRutaDis() {
		return vCodGrupoRutaDis;
	}

	public void setvCodGrupoRutaDis(String vCodGrupoRutaDis) {
		this.vCodGrupoRutaDis = vCodGrupoRutaDis;
	}

	public String getvDesGrupoRutaDis() {
		return vDesGrupoRutaDis;
	}

	public void setvDesGrupoRutaDis(String vDesGrupoRutaDis) {
		this.vDesGrupoRutaDis = vDesGrupoRutaDis;
	}

	public String getvCodPunLec() {
		return vCodPunLec;
	}

	public void setvCodPunLec(String vCodPunLec) {
		this.vCodPunLec = vCodPunLec;
	}

	public boolean isbZonaUbicAlm() {
		return bZonaUbicAlm;
	}

	public void setbZonaUbicAlm(boolean bZonaUbicAlm) {
		this.bZonaUbicAlm = bZonaUbicAlm;
	}

	// GESTION DE TABLAS DESDE LA APP
	@Override
	protected ContentValues getAbstractValues() {
		// Fills the same eight columns that getAbstractFields lists, so the two methods must
		// change together.
		ContentValues values = new ContentValues();
		values.put(V_COD, getvCod());
		values.put(V_DES, getvDes());
		values.put(V_DES_2, getVDes2());
		values.put(V_COD_GRUPO_RUTA_DIS, getvCodGrupoRutaDis());
		values.put(V_DES_GRUPO_RUTA_DIS, getvDesGrupoRutaDis());
		values.put(V_COD_PUN_LEC, getvCodPunLec());
		values.put(B_ZONA_UBIC_ALM, isbZonaUbicAlm());
		values.put(U_GUID, getuGuid());
		return values;
	}

	@Override
	protected String[] getAbstractFields() {
		return new String[] { V_COD, V_DES, V_DES_2, V_COD_GRUPO_RUTA_DIS,
				V_DES_GRUPO_RUTA_DIS, V_COD_PUN_LEC, B_ZONA_UBIC_ALM, U_GUID};
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	@Override
	protected String getAbstractWhere() {
		// LIKE with no wildcard matches the whole GUID text, though SQLite's LIKE ignores ASCII
		// letter case.
		return U_GUID + " like '" + getuGuid() + "'";
	}

	/**
	 * Finds the single route serving a postal code for a service type, or null when none fits or
	 * the query fails.
	 */
	public static RutaDistribucion getRutaDistribucion(Context context, String vCP,
			String vCodTipoServ) {
		RutaDistribucion ruta = null;
		try {
			PDACliente.getInstanceDBAdapter(context).open(false);

			// A route qualifies when some RUTAS_DIS_CP range holds vCP, with both ends inclusive;
			// its service-type row must match vCodTipoServ or be missing or empty; and
			// B_ZONA_UBIC_ALM must be 0. Sorting V_COD_TIPO_SERV descending puts a specific type
			// ahead of empty or null ones, and limit 1 keeps only that row. Example: route A is
			// tied to type 'EXP' and route B has no type, and both cover vCP; asking for 'EXP'
			// returns A, while asking for 'NOR' drops A and returns B.
			String vSql = "select RD." + V_COD + ", RD." + V_DES + ", RD."
					+ V_DES_2 + ", RD." + V_COD_GRUPO_RUTA_DIS + ", RD."
					+ V_DES_GRUPO_RUTA_DIS + ", RD." + V_COD_PUN_LEC + " "
					+ "from " + RutaDistribucion.TABLE + " RD "
					// Join con rutas de distribucion por tipo de servicio
					+ "left join RUTAS_DIS_TIPO_SERV"
					+ " RDTS " + "  on RDTS."
					+ "V_COD_RUT_DIS = RD."
					+ V_COD + " "
					// Join con rutas de distribucion por codigos postales
					+ "inner join RUTAS_DIS_CP RDCP "
					+ "  on RDCP.V_COD_RUT_DIS"
					+ " = RD." + V_COD + " "
					+ "where (RDCP.V_CP_INI"
					+ " <= " + literal(vCP) + " " + "and RDCP.V_CP_FIN"
					+ " >= " + literal(vCP) + ")" + "and (ifNull(RDTS."
					+ "V_COD_TIPO_SERV,'') = " + literal(vCodTipoServ)
					+ " or ifNull(RDTS.V_COD_TIPO_SERV,'') = '')"
					+ " and RD." + B_ZONA_UBIC_ALM + " = 0 "
					+ "order by RDTS.V_COD_TIPO_SERV"
					+ " desc limit 1";
			Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(vSql);
			// A null cursor or an empty result leaves ruta null.
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					ruta = new RutaDistribucion();
					// Columns are found by bare name, and each string passes through
					// Funciones.isNull with "" as the second argument.
					ruta.setvCod(Funciones.isNull(cursor.getString(cursor.getColumnIndex(V_COD)), ""));
					ruta.setvDes(Funciones.isNull(cursor.getString(cursor.getColumnIndex(V_DES)), ""));
					ruta.setVDes2(Funciones.isNull(cursor.getString(cursor.getColumnIndex(V_DES_2)), ""));
					ruta.setvCodGrupoRutaDis(Funciones.isNull(cursor.getString(cursor.getColumnIndex(V_COD_GRUPO_RUTA_DIS)), ""));
					ruta.setvDesGrupoRutaDis(Funciones.isNull(cursor.getString(cursor.getColumnIndex(V_DES_GRUPO_RUTA_DIS)), ""));
					ruta.setvCodPunLec(Funciones.isNull(cursor.getString(cursor.getColumnIndex(V_COD_PUN_LEC)), ""));
				}
				cursor.close();
			}
		} catch (Exception e) {
			// If the failure comes while copying columns, the partly filled object created above
			// is still returned.
			DinaLog.logError("No se ha podido obtener la ruta de distribución", e);
		} finally {
			try {
				// Closing in finally releases the adapter opened above whether or not the query
				// threw; a close error is only logged.
				PDACliente.getInstanceDBAdapter(context).close();
			} catch (Exception e) {
				DinaLog.logError("", e);
			}
		}

		return ruta;
	}

	/**
	 * Lists every route ordered by code ascending, with no postal code, service type or
	 * B_ZONA_UBIC_ALM filter; returns an empty list, never null, when there are no rows or the
	 * query fails.
	 */
	public static ArrayList<RutaDistribucion> getRutaDisLectInventarios(Context context) {

		ArrayList<RutaDistribucion> listaRuta = new ArrayList<RutaDistribucion>();
		try {
			PDACliente.getInstanceDBAdapter(context).open(false);

			String vSql = "select RD." + V_COD + ", RD." + V_DES + ", RD."
					+ V_DES_2 + ", RD." + V_COD_GRUPO_RUTA_DIS + ", RD."
					+ V_DES_GRUPO_RUTA_DIS + ", RD." + V_COD_PUN_LEC + " "
					+ "from " + RutaDistribucion.TABLE + " RD "
					+ "order by RD." + V_COD + " asc ";
			Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(vSql);

			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					// Walks from the first row until past the last, building one object per row.
					while (!cursor.isAfterLast()) {

						RutaDistribucion ruta = new RutaDistribucion();
						ruta.setvCod(Funciones.isNull(cursor.getString(cursor.getColumnIndex(V_COD)), ""));
						ruta.setvDes(Funciones.isNull(cursor.getString(cursor.getColumnIndex(V_DES)), ""));
						ruta.setVDes2(Funciones.isNull(cursor.getString(cursor.getColumnIndex(V_DES_2)), ""));
						ruta.setvCodGrupoRutaDis(Funciones.isNull(cursor.getString(cursor.getColumnIndex(V_COD_GRUPO_RUTA_DIS)), ""));
						ruta.setvDesGrupoRutaDis(Funciones.isNull(cursor.getString(cursor.getColumnIndex(V_DES_GRUPO_RUTA_DIS)), ""));
						ruta.setvCodPunLec(Funciones.isNull(cursor.getString(cursor.getColumnIndex(V_COD_PUN_LEC)), ""));
						listaRuta.add(ruta);
						
						cursor.moveToNext();
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			DinaLog.logError("No se ha podido obtener las rutas de distribución", e);
		} finally {
			try {
				PDACliente.getInstanceDBAdapter(context).close();
			} catch (Exception e) {
				DinaLog.logError("", e);
			}
		}

		return listaRuta;
	}

	/**
	 * Tells whether a route with exactly this code exists; a null cursor or any failure yields
	 * false.
	 */
	public static boolean isRutaDistribucion(Context context, String vCodigoRuta) {
		boolean existe = false;
		try {
			PDACliente.getInstanceDBAdapter(context).open(false);

			String vSql = "select " + V_COD + " from "+ RutaDistribucion.TABLE 
					+ " where " + V_COD + " = " + literal(vCodigoRuta) + " ";

			Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(vSql);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					existe = true;
				}
				cursor.close();
			}
		} catch (Exception e) {
			DinaLog.logError("No se ha podido comprobar la ruta de distribución", e);
		} finally {
			try {
				PDACliente.getInstanceDBAdapter(context).close();
			} catch (Exception e) {
				DinaLog.logError("", e);
			}
		}
		return existe;
	}

	/**
	 * Quotes a value for inline SQL: sqlEscapeString wraps it in single quotes and doubles inner
	 * quotes, so O'B becomes 'O''B'. String.valueOf turns null into the text null, so a null
	 * argument is compared as that quoted word, not as SQL NULL.
	 */
	private static String literal(String valor) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(valor));
	}

}// Fin clase RutaDistribucion

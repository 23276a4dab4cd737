/*
 * Holds an agency row from AGENCIAS, passes it to the Entidad hooks keyed by U_GUID, and builds a
 * multi-line postal address from its fields. Two static lookups use the database adapter from
 * PDACliente: one maps a postal code to an agency code through POBLA_TRACKING, and the other
 * fetches an agency together with its distribution zone. Each lookup opens the adapter, runs its
 * query and closes the adapter in a finally block. It returns empty-string defaults when nothing
 * is found or when an error is logged.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;

public class Agencia extends Entidad
{
	public final static String TABLE = "AGENCIAS";
	public final static String V_COD = "V_COD";
	public final static String V_NOM = "V_NOM";
	public final static String V_RUTA_ENC = "V_RUTA_ENC";
	public final static String V_DIR = "V_DIR";
	public final static String V_POB = "V_POB";
	public final static String V_CP = "V_CP"; 
	public final static String V_PRO = "V_PRO";
	
	private String vCod;
	private String vNom;
	private String vRutaEnc;
	private String vDir;
	private String vPob;
	private String vCp; 
	private String vPro;
	
	
	public String getvCod() {
		return vCod;
	}
	public void setvCod(String vCod) {
		this.vCod = vCod;
	}
	public String getvNom() {
		return vNom;
	}
	public void setvNom(String vNom) {
		this.vNom = vNom;
	}
	public String getvRutaEnc() {
		return vRutaEnc;
	}
	public void setvRutaEnc(String vRutaEnc) {
		this.vRutaEnc = vRutaEnc;
	}
	public String getvDir() {
		return vDir;
	}
	public void setvDir(String vDir) {
		this.vDir = vDir;
	}
	public String getvPob() {
		return vPob;
	}
	public void setvPob(String vPob) {
		this.vPob = vPob;
	}
	public String getvCp() {
		return vCp;
	}
	public void setvCp(String vCp) {
		this.vCp = vCp;
	}
	public String getvPro() {
		return vPro;
	}
	public void setvPro(String vPro) {
		this.vPro = vPro;
	}
	public Agencia() {
		super();
	}
	/**
	 * Fills every field except uGuid, which stays unset until setuGuid is called, so getValues and
	 * getWhere carry a null GUID until then.
	 */
	public Agencia(String vCod, String vNom, String vRutaEnc, String vDir, String vPob, String vCp, String vPro) {
		super();
		this.vCod = vCod;
		this.vNom = vNom;
		this.vRutaEnc = vRutaEnc;
		this.vDir = vDir;
		this.vPob = vPob;
		this.vCp = vCp;
		this.vPro = vPro;
	}
	
	
	protected String[] getAbstractFields() {
		return new String[] {V_COD, V_NOM, V_RUTA_ENC, V_DIR, V_POB, V_CP, V_PRO, U_GUID};
	}
	
	protected String getAbstractTable() {
		return TABLE;
	}
	
	protected ContentValues getAbstractValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put(V_COD, getvCod());
		contentValues.put(V_NOM, getvNom());
		contentValues.put(V_RUTA_ENC, getvRutaEnc());
		contentValues.put(V_DIR, getvDir());
		contentValues.put(V_POB, getvPob());
		contentValues.put(V_CP, getvCp());
		contentValues.put(V_PRO, getvPro());
		contentValues.put(U_GUID, getuGuid());
		return contentValues;
	}
	
	protected String getAbstractWhere() {
		// This is the same GUID-only match as AgeZonaDistribucion uses; the other columns play no
		// part in finding the row.
		return U_GUID + " like " + DatabaseUtils.sqlEscapeString(String.valueOf(getuGuid()));
	}
	

	
	/**
	 * Each non-empty part is appended, followed by a separator chosen by whether the next part is
	 * non-empty: a newline (or a comma after the postcode) if it is, otherwise a single space.
	 * With name "Central", address "Calle 1", postcode "28001", town "Madrid" and province
	 * "Madrid", the result is "Central\nCalle 1\n28001,Madrid\nMadrid". With only a name, it is
	 * "Central " with a trailing space. Null and empty fields are skipped alike, and when all are
	 * empty the result is "".
	 */
	public CharSequence getDireccion() 
	{
		String aux = "";
		
		if (getvNom() != null && !getvNom().equals(""))
		{
			aux += getvNom();
			if (getvDir() != null && !getvDir().equals(""))
				aux += "\n";
			else
				aux += " ";
		}

		if (getvDir() != null && !getvDir().equals(""))
		{
			aux += getvDir();
			if (getvCp() != null && !getvCp().equals(""))
				aux += "\n";
			else
				aux += " ";
		}

		if (getvCp() != null && !getvCp().equals(""))
		{
			aux += getvCp();
			if (getvPob() != null && !getvPob().equals(""))
				aux += ",";
			else
				aux += " ";
		}
	
		if (getvPob() != null && !getvPob().equals(""))
		{
			aux += getvPob();
			if (getvPro() != null && !getvPro().equals(""))
				aux += "\n";
			else
				aux += " ";
		}
		
		if (getvPro() != null && !getvPro().equals(""))
			aux += getvPro();
		
		return aux;
	}
	
	/**
	 * Busca la agencia de destino en la tabla POBLA_TRACKING
	 * @param context
	 * @param cPostal
	 * @return
	 */
	public static String buscaAgenciaCP(Context context, String cPostal)
	{
		String agencia = "";
		try
		{
			PDACliente.getInstanceDBAdapter(context).open(false);
	        // Only the first matching row is read if several rows share the postcode; no row, a
	        // null cursor or any exception leaves the result as an empty string.
	        Cursor cursor = PDACliente.getInstanceDBAdapter(context).query("Select V_COD_AGE from POBLA_TRACKING where V_CP = " + DatabaseUtils.sqlEscapeString(String.valueOf(cPostal)));  
			if (cursor != null)
			{		
				if (cursor.getCount() > 0)
				{
					cursor.moveToFirst();				
					agencia = cursor.getString(cursor.getColumnIndex("V_COD_AGE"));					
				}
				cursor.close();				
			}				
		}
		catch (Exception e) 
		{
			DinaLog.logError("No se ha podido obtener la agencia.", e);
		}
		finally 
		{
			try 
			{
				// Closing in finally releases the adapter even after a failed query, and errors
				// from close itself are ignored so they cannot replace the return value.
				PDACliente.getInstanceDBAdapter(context).close();
			}
			catch (Exception e) { }
		}
		
		return agencia;
	}
	
	/**
	 * Busca la agencia y la ruta en la tabla AGENCIAS
	 * @param context
	 * @param codigoAgencia
	 * @return String[] {codAgencia, nomAgencia, rutaEnc, zona, direccion, poblacion, cp, provincia}
	 */
	public static String[] buscaDatosAgencia(Context context, String codigoAgencia)
	{
		// Pre-filled with eight empty strings so callers can index every slot even when the agency
		// is missing or the query fails.
		String[] datosAgencia = new String[] {"", "", "", "", "", "", "", ""};		
		try
		{
			PDACliente.getInstanceDBAdapter(context).open(false);
	        // The left join keeps the agency row when it has no zone, leaving V_ZONA null; when it
	        // has several zones, only the first returned row is used.
	        Cursor cursor = PDACliente.getInstanceDBAdapter(context).query("Select A." + Agencia.V_COD + ", A." + Agencia.V_NOM + ", A." + Agencia.V_DIR + ", A." + Agencia.V_POB + ", A." + Agencia.V_CP + ", A." + Agencia.V_PRO + ", A." + Agencia.V_RUTA_ENC + ", Z." + AgeZonaDistribucion.V_ZONA
	        		+ " from " + Agencia.TABLE + " A "
	        		+ " left join " + AgeZonaDistribucion.TABLE + " Z " 
	        		+ " on Z." + AgeZonaDistribucion.V_COD_AGE_DES + " = A." + Agencia.V_COD
	        		+ " where A." + Agencia.V_COD + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(codigoAgencia)));  
			if (cursor != null)
			{		
				if (cursor.getCount() > 0)
				{
					cursor.moveToFirst();				
					// Slots follow the documented order, not the select order: the route goes in
					// slot 2 and the zone in slot 3, ahead of the address parts.
					datosAgencia[0] = Funciones.isNull(cursor.getString(cursor.getColumnIndex(Agencia.V_COD)), "");
					datosAgencia[1] = Funciones.isNull(cursor.getString(cursor.getColumnIndex(Agencia.V_NOM)), "");
					datosAgencia[2] = Funciones.isNull(cursor.getString(cursor.getColumnIndex(Agencia.V_RUTA_ENC)), "");
					datosAgencia[3] = Funciones.isNull(cursor.getString(cursor.getColumnIndex(AgeZonaDistribucion.V_ZONA)), "");
					
					datosAgencia[4] = Funciones.isNull(cursor.getString(cursor.getColumnIndex(Agencia.V_DIR)), "");
					datosAgencia[5] = Funciones.isNull(cursor.getString(cursor.getColumnIndex(Agencia.V_POB)), "");
					datosAgencia[6] = Funciones.isNull(cursor.getString(cursor.getColumnIndex(Agencia.V_CP)), "");
					datosAgencia[7] = Funciones.isNull(cursor.getString(cursor.getColumnIndex(Agencia.V_PRO)), "");
				}
				cursor.close();				
			}				
		}
		catch (Exception e) 
		{
			DinaLog.logError("No se ha podido obtener la agencia y la ruta de encaminamiento.", e);
		}
		finally 
		{
			try 
			{
				PDACliente.getInstanceDBAdapter(context).close();
			}
			catch (Exception e) { }
		}
		
		return datosAgencia;
	}
	
}

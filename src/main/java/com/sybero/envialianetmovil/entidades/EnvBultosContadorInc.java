/*
 * Counts incidence attempts in ENV_BULTOS_CONTADOR_INC for each bulto of a shipment and each
 * incidence type, and passes the row to Entidad keyed by its five identifying columns. One static
 * helper builds a where clause that selects counters whose shipment key is absent from another
 * table. A second helper combines these counters with a configuration per service type to decide
 * whether delivery to a convenience point is allowed.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.utils.DinaLog;

import java.util.ArrayList;
import java.util.Iterator;

public class EnvBultosContadorInc extends Entidad 
{

	public final static String TABLE = "ENV_BULTOS_CONTADOR_INC";
	public final static String V_COD_AGE_CARGO = "V_COD_AGE_CARGO";
	public final static String V_COD_AGE_ORI = "V_COD_AGE_ORI";
	public final static String V_ALBARAN = "V_ALBARAN";
	public final static String V_BUL = "V_BUL";
	public final static String V_COD_TIPO_INC = "V_COD_TIPO_INC";
	public final static String I_INTENTOS = "I_INTENTOS";
	
	private String vCodAgeCargo;
	private String vCodAgeOri;
	private String vAlbaran;
	private String vBul;
	private String vCodTipoInc;
	private int iIntentos;
	
	
	/**
	 * All strings start as "" and the count as 0, so a freshly built counter gives getWhere and
	 * getValues empty text rather than null for any field left unset.
	 */
	public EnvBultosContadorInc() {
		super();
		iIntentos = 0;
		vCodAgeCargo = "";
		vCodAgeOri = "";
		vAlbaran = "";
		vBul = "";
		vCodTipoInc = "";
		uGuid = "";
	}


	public String getvCodAgeCargo() {
		return vCodAgeCargo;
	}


	public void setvCodAgeCargo(String vCodAgeCargo) {
		this.vCodAgeCargo = vCodAgeCargo;
	}


	public String getvCodAgeOri() {
		return vCodAgeOri;
	}


	public void setvCodAgeOri(String vCodAgeOri) {
		this.vCodAgeOri = vCodAgeOri;
	}


	public String getvAlbaran() {
		return vAlbaran;
	}


	public void setvAlbaran(String vAlbaran) {
		this.vAlbaran = vAlbaran;
	}


	public String getvBul() {
		return vBul;
	}


	public void setvBul(String vBul) {
		this.vBul = vBul;
	}


	public String getvCodTipoInc() {
		return vCodTipoInc;
	}


	public void setvCodTipoInc(String vCodTipoInc) {
		this.vCodTipoInc = vCodTipoInc;
	}


	public int getiIntentos() {
		return iIntentos;
	}


	public void setiIntentos(int iIntentos) {
		this.iIntentos = iIntentos;
	}

	
	
	
	@Override
	protected String[] getAbstractFields() {
		// U_GUID is not in this list; the row is described by the five key columns used in
		// getAbstractWhere plus the attempt count.
		return new String[] {V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN, V_BUL, V_COD_TIPO_INC, I_INTENTOS};
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	@Override
	protected ContentValues getAbstractValues() {
		
		ContentValues contentValues = new ContentValues();
		contentValues.put(V_COD_AGE_CARGO, getvCodAgeCargo());
		contentValues.put(V_COD_AGE_ORI, getvCodAgeOri());
		contentValues.put(V_ALBARAN, getvAlbaran());
		contentValues.put(V_BUL, getvBul());
		contentValues.put(V_COD_TIPO_INC, getvCodTipoInc());
		contentValues.put(I_INTENTOS, getiIntentos());
		return contentValues;
	}

	@Override
	protected String getAbstractWhere() {
		// This is an exact match on all five key columns; I_INTENTOS is excluded, so the stored
		// count can differ without changing which row matches.
		return V_COD_AGE_CARGO + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(getvCodAgeCargo())) 
			+ " and " + V_COD_AGE_ORI + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(getvCodAgeOri())) 
			+ " and " + V_ALBARAN + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(getvAlbaran())) 
			+ " and " + V_BUL + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(getvBul())) 
			+ " and " + V_COD_TIPO_INC + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(getvCodTipoInc()));
	}
	
	
	/**
	 * nombreTabla is placed right after "from", so it must be a table name or subquery. Keys are
	 * compared as the concatenation cargo||origin||albarán, so different splits of the same text,
	 * e.g. "AB"+"C" and "A"+"BC", count as the same key.
	 */
	public static String getWhereDelete(String nombreTabla)
	{
		// If any of the three columns is NULL, the concatenation is NULL and the not in test is
		// not true, so such rows are not selected.
		return "(" + V_COD_AGE_CARGO + " || " + V_COD_AGE_ORI + " || " + V_ALBARAN +  ") not in (" +
						"select (" + V_COD_AGE_CARGO + " || " + V_COD_AGE_ORI + " || " + V_ALBARAN +  ") from " + nombreTabla + ") ";
	}
	
	/**
	 * Permite comprobar si se puede entregar en punto conveniencia
	 * (basta con que uno de los bultos lo permita)
	 * @param context
	 * @param entidad envio del que se obtienen los bultos si no se pasan
	 * @param codTipoIncidencia
	 * @param arrayBultos bultos a comprobar, o null para obtenerlos del envio
	 * @return
	 */
	public static boolean isPermiteEntrPuntoConv(Context context, Entidad entidad, String codTipoIncidencia, ArrayList<EnvBultos> arrayBultos)
	{		
		Cursor cursor;		
		boolean permiteEntrPuntoConv = false;
		// When no list is given, entidad is cast to Envios, so it must be an Envios in that case.
		if (arrayBultos == null)
		{	
			arrayBultos = EnvBultos.getBultosEnvio(context, (Envios) entidad, "ESTADO_BULTOS_REPARTO", false);
		}				
		
		Iterator<EnvBultos> listaBultos = arrayBultos.iterator();
    	while (listaBultos.hasNext()) 
    	{
    		EnvBultos bulto = listaBultos.next();
    		try
    		{
    			
    			// The left join with ifNull turns a missing counter for this bulto and incidence
    			// type into 0 attempts. The inner join with VAR_GEN_PUNTOS_CONV_TIPO_SERV_REP
    			// drops the row entirely when the shipment's service type has no entry for the
    			// incidence type, which leaves the answer false for that bulto.
    			cursor = PDACliente.getInstanceDBAdapter(context).query(
    						"Select ifNull(EBI." + EnvBultosContadorInc.I_INTENTOS + ",0) as " + EnvBultosContadorInc.I_INTENTOS 
    						+ ", VG.I_NUM_INTENTOS"
    						+ " from ENVIOS E "
    						+ "left join " + TABLE + " EBI "
    						+ "on EBI." + EnvBultosContadorInc.V_COD_AGE_CARGO + " = E.V_COD_AGE_CARGO"
    						+ " and EBI." + EnvBultosContadorInc.V_COD_AGE_ORI + " = E.V_COD_AGE_ORI"
    						+ " and EBI." + EnvBultosContadorInc.V_ALBARAN + " = E.V_ALBARAN"
    						+ " and EBI." + EnvBultosContadorInc.V_BUL + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(bulto.getvBul()))
    						+ " and EBI." + EnvBultosContadorInc.V_COD_TIPO_INC + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(codTipoIncidencia))
    						+ " join VAR_GEN_PUNTOS_CONV_TIPO_SERV_REP VG "
    						+ "on VG.V_COD_TIPO_SERV = E.V_COD_TIPO_SERV"
    						+ " where E.V_COD_AGE_CARGO = " + DatabaseUtils.sqlEscapeString(String.valueOf(bulto.getvCodAgeCargo()))
    						+ " and E.V_COD_AGE_ORI = " + DatabaseUtils.sqlEscapeString(String.valueOf(bulto.getvCodAgeOri()))
    						+ " and E.V_ALBARAN = " + DatabaseUtils.sqlEscapeString(String.valueOf(bulto.getvAlbaran()))
    						+ " and VG.V_COD_TIPO_INC = " + DatabaseUtils.sqlEscapeString(String.valueOf(codTipoIncidencia)));
    			if (cursor != null)
    			{
    				if (cursor.getCount() > 0)
    				{		
     					cursor.moveToFirst();
     					int intentosActuales = cursor.getInt(cursor.getColumnIndex(EnvBultosContadorInc.I_INTENTOS));
     					int intentosConf = cursor.getInt(cursor.getColumnIndex("I_NUM_INTENTOS"));
     					// Delivery is allowed once the recorded attempts reach one less than the
     					// configured number: with I_NUM_INTENTOS at 3, 2 attempts gives true and 1
     					// gives false. A configured 0 or 1 gives true even with no attempts.
     					permiteEntrPuntoConv = (intentosActuales >= (intentosConf-1));     					
     				}
    				
    				cursor.close();    				    				
    			}
    		}
    		catch (Exception ex) 
    		{
    			DinaLog.logError("Error al comprobar si se permite entregar en punto de conveniencia", ex);
    		}
    		finally
    		{
    			try
    			{
    				// The adapter is closed after each bulto whether or not its query failed; an
    				// exception for one bulto is logged and the loop moves on.
    				PDACliente.getInstanceDBAdapter(context).close();
    			}
    			catch (Exception ex) 
    			{
    				DinaLog.logError("", ex);
    			}
    		}
    		// One bulto is enough, so the loop stops at the first true; an empty list returns
    		// false.
    		if (permiteEntrPuntoConv)
    			break;
    	}
    	
    	return permiteEntrPuntoConv;
    }
	
}

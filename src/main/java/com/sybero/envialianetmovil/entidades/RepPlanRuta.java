/*
 * Maps one route-plan stop in REP_PLAN_RUTA, with its order, coordinates, start and end times,
 * service type and service GUID, onto the hooks that Entidad persists through. The static helpers
 * act on the plan as a whole. compruebaCambiosServPlanRuta removes a service's stops and zeroes
 * its coordinates when its address or status has changed. getWhereServicio selects one service's
 * stops, and getWhereDelete selects stops whose end day is yesterday or earlier.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.utils.DinaLog;

public class RepPlanRuta extends Entidad{
	
	public final static String TABLE = "REP_PLAN_RUTA";
	public final static String I_ORDEN = "I_ORDEN";
	public final static String V_LATITUD = "V_LATITUD";
	public final static String V_LONGITUD = "V_LONGITUD";
	public final static String D_FEC_HORA_INI = "D_FEC_HORA_INI";
	public final static String D_FEC_HORA_FIN = "D_FEC_HORA_FIN";
	public final static String V_TIPO_SERV = "V_TIPO_SERV";
	public final static String U_GUID_SERV = "U_GUID_SERV";

    private int iOrden;
    private String vLatitud;
    private String vLongitud;
    private String dFecHoraIni;
    private String dFecHoraFin;
    private String vTipo; // Envio = E Recogida = R
    
    
	public int getiOrden() {
		return iOrden;
	}
	public void setiOrden(int iOrden) {
		this.iOrden = iOrden;
	}
	public String getvLatitud() {
		return vLatitud;
	}
	public void setvLatitud(String vLatitud) {
		this.vLatitud = vLatitud;
	}
	public String getvLongitud() {
		return vLongitud;
	}
	public void setvLongitud(String vLongitud) {
		this.vLongitud = vLongitud;
	}
	public String getdFecHoraIni() {
		return dFecHoraIni;
	}
	public void setdFecHoraIni(String dFecHoraIni) {
		this.dFecHoraIni = dFecHoraIni;
	}
	public String getdFecHoraFin() {
		return dFecHoraFin;
	}
	public void setdFecHoraFin(String dFecHoraFin) {
		this.dFecHoraFin = dFecHoraFin;
	}
	public String getvTipo() {
		return vTipo;
	}
	public void setvTipo(String vTipo) {
		this.vTipo = vTipo;
	}
	/**
	 * U_GUID_SERV is filled from the inherited GUID, so an instance's own GUID is the GUID of the
	 * service it plans.
	 */
	@Override
	protected ContentValues getAbstractValues() {
    	ContentValues values = new ContentValues();
    	values.put(I_ORDEN, getiOrden());
    	values.put(V_LATITUD, getvLatitud());
    	values.put(V_LONGITUD, getvLongitud());
    	values.put(D_FEC_HORA_INI, getdFecHoraIni());
    	values.put(D_FEC_HORA_FIN, getdFecHoraFin());
    	values.put(V_TIPO_SERV, getvTipo());
    	values.put(U_GUID_SERV, getuGuid());    	
		return values;
	}
	@Override
	protected String getAbstractTable() {
		return TABLE;
	}
	@Override
	protected String[] getAbstractFields() {
		String[] res = {I_ORDEN, V_LATITUD, V_LONGITUD, D_FEC_HORA_INI, D_FEC_HORA_FIN, V_TIPO_SERV, U_GUID_SERV};
		return res;
	}
	@Override
	protected String getAbstractWhere() {
		return "U_GUID_ENV like '" + getuGuid() + "'";
	}
	/**
	 * Example: ("abc", "R") gives U_GUID_SERV = 'abc' and V_TIPO_SERV = 'R', which matches that
	 * service's stops of that type.
	 */
	public static String getWhereServicio(String uGuidServicio, String vTipoServicio){
		return U_GUID_SERV + " = '" + uGuidServicio + "' and " + V_TIPO_SERV + " = '" + vTipoServicio + "'";
	}
	
	/**
	 * values holds the incoming service row and tabla names its table. tabla must not be null,
	 * because it is compared before the try block; a compared column missing from values makes
	 * equals fail inside the try, where the error is only logged.
	 */
	public static void compruebaCambiosServPlanRuta(Context context, ContentValues values, String tabla){
		
		String uGuidserv, colDir, colNum, colPob, colCp, tipoServ, servicio;		
		// ENVIOS rows are compared on their destination address and typed E, with the service
		// named by the cargo agency, origin agency and albaran joined together. Any other table
		// uses the origin address, V_COD and type R.
		if (tabla.equals("ENVIOS")){
			colDir = "V_DIR_DES";
			colNum = "V_NUM_DES";
			colPob = "V_POB_DES";
			colCp = "V_CP_DES";
			servicio = values.getAsString("V_COD_AGE_CARGO") +  values.getAsString("V_COD_AGE_ORI") + values.getAsString("V_ALBARAN");
			uGuidserv = values.getAsString(U_GUID);	
			tipoServ = "E";
		}else{
			colDir = "V_DIR_ORI";
			colNum = "V_NUM_ORI";
			colPob = "V_POB_ORI";
			colCp = "V_CP_ORI";
			servicio = values.getAsString("V_COD");
			uGuidserv = values.getAsString(U_GUID);
			tipoServ = "R";

		}	
		
		DinaLog.logInfo("Inicio 'compruebaCambiosServPlanRuta' servicio " + servicio + " | " +  values.getAsString(U_GUID));
		
		try{
			PDACliente.getInstanceDBAdapter(context).open(false);
			Cursor cursorServicio = PDACliente.getInstanceDBAdapter(context).query("Select * from " + tabla + " where " + Entidad.U_GUID + " = '" + uGuidserv +"'");
			// With no stored row there is nothing to compare, so the plan and the coordinates are
			// left unchanged.
			if (cursorServicio != null && cursorServicio.getCount() > 0){
				cursorServicio.moveToFirst();
				// A difference in any of the four address columns or in V_COD_TIPO_EST triggers
				// the reset below.
				if (!values.getAsString(colDir).equals(cursorServicio.getString(cursorServicio.getColumnIndex(colDir)))
				|| !values.getAsString(colNum).equals(cursorServicio.getString(cursorServicio.getColumnIndex(colNum)))
				|| !values.getAsString(colPob).equals(cursorServicio.getString(cursorServicio.getColumnIndex(colPob)))
				|| !values.getAsString(colCp).equals(cursorServicio.getString(cursorServicio.getColumnIndex(colCp)))
				|| !values.getAsString("V_COD_TIPO_EST").equals(cursorServicio.getString(cursorServicio.getColumnIndex("V_COD_TIPO_EST")))){
					// Removes the service's stops of this type from the plan, then writes "0" to
					// both coordinate columns of the service row in tabla.
					PDACliente.getInstanceDBAdapter(context).delete(RepPlanRuta.TABLE, getWhereServicio(values.getAsString(U_GUID), tipoServ), null);
					ContentValues values1 = new ContentValues();
					values1.put(V_LATITUD, "0");
					values1.put(V_LONGITUD, "0");
					PDACliente.getInstanceDBAdapter(context).update(tabla, values1,  Entidad.U_GUID + " like '" + values.getAsString(U_GUID) + "'", null);
				}
				cursorServicio.close();
			}
			
		}catch (Exception e) {
			// Errors are logged and not rethrown, so the caller cannot tell whether the check ran.
			DinaLog.logError("Error 'compruebaCambiosServPlanRuta' servicio " + servicio + " | " +  values.getAsString(U_GUID), e);
		}finally {
			// Closes the shared adapter on every path, including after an error.
			PDACliente.getInstanceDBAdapter(context).close();
			DinaLog.logInfo("Fin 'compruebaCambiosServPlanRuta' servicio " + servicio + " | " +  values.getAsString(U_GUID));
		}

	}
	
	/**
	 * D_FEC_HORA_FIN is text whose characters 1-2, 4-5 and 7-10 are read as month, day and year.
	 * They are rearranged as YYYY-MM-DD, so a string comparison with SQLite's date('now','-1 day')
	 * keeps stops whose end day is yesterday or earlier.
	 */
	public static String getWhereDelete(){
		return "substr(" + RepPlanRuta.D_FEC_HORA_FIN + ",7,4)||'-'||substr(" + RepPlanRuta.D_FEC_HORA_FIN +",1,2)||'-'||substr(" + RepPlanRuta.D_FEC_HORA_FIN + ",4,2) <= date('now','-1 day')";
	}	

}

/*
 * Maps one point of the route path in REP_PLAN_RUTA_COOR, keyed by a plan order and a point order,
 * onto the Entidad persistence hooks. It also reads every stored point back as a list of map
 * coordinates in path order.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sybero.envialianetmovil.PDACliente;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class RepPlanRutaCoor extends Entidad {
	
	public final static String TABLE = "REP_PLAN_RUTA_COOR";
	public final static String I_ORDEN_RPR = "I_ORDEN_RPR";
	public final static String I_ORDEN = "I_ORDEN";
	public final static String V_LATITUD = "V_LATITUD";
	public final static String V_LONGITUD = "V_LONGITUD";

    private int iOrdenRPR;
    private int iOrden;
    private String vLatitud;
    private String vLongitud;
   	
	public int getiOrdenRPR() {
		return iOrdenRPR;
	}
	public void setiOrdenRPR(int iOrdenRPR) {
		this.iOrdenRPR = iOrdenRPR;
	}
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
	@Override
	protected ContentValues getAbstractValues() {
    	ContentValues values = new ContentValues();
    	values.put(I_ORDEN_RPR, getiOrdenRPR());
    	values.put(I_ORDEN, getiOrden());
    	values.put(V_LATITUD, getvLatitud());
    	values.put(V_LONGITUD, getvLongitud());
		return values;
	}
	@Override
	protected String getAbstractTable() {
		return TABLE;
	}
	@Override
	protected String[] getAbstractFields() {
		String[] res = {I_ORDEN_RPR, I_ORDEN, V_LATITUD, V_LONGITUD};
		return res;
	}
	@Override
	protected String getAbstractWhere() {
		// Rows carry no GUID, so the where clause is the empty string.
		return "";
	}
	/**
	 * Opens the shared adapter, reads all points and converts each text latitude and longitude
	 * with Double.parseDouble. An empty table gives an empty list, while a null or non-numeric
	 * coordinate throws out of the method, since nothing here catches it.
	 */
	public static ArrayList<LatLng> getRepPlanRutaCoor(Context context){
		
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		String vLatitud, vLongitud;
		
		PDACliente.getInstanceDBAdapter(context).open(false);
		// SQL sorts ascending by default, so rows come ordered by I_ORDEN_RPR and then I_ORDEN.
		// Example: pairs (2,1), (1,2) and (1,1) are read as (1,1), (1,2), (2,1).
		String consulta = "select " + V_LATITUD + ", " + V_LONGITUD + " from " + TABLE + " order by " + I_ORDEN_RPR + ", " + I_ORDEN + " asc";
		Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(consulta);
		if (cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				vLatitud = cursor.getString(cursor.getColumnIndex(RepPlanRutaCoor.V_LATITUD));
				vLongitud = cursor.getString(cursor.getColumnIndex(RepPlanRutaCoor.V_LONGITUD));				
				points.add(new LatLng(Double.parseDouble(vLatitud),Double.parseDouble(vLongitud)));
	        	cursor.moveToNext();
			}
		}
		// The cursor is closed even when it returned no rows.
		if (cursor != null) cursor.close();
		return points;
		
	}
}

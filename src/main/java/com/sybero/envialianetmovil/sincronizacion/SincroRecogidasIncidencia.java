/*
 * Reads every row of the SincRecogidasIncidencia table, with no filter, and renders each one as a
 * SINC_RECOGIDAS_INCIDENCIA XML element. abstractGetSincro and abstractGetNodos share the same
 * loop: each row is copied into this object's fields, including the inherited date and GUID, and
 * getFormatXml is called only after all of them are set. abstractGetSincro joins the elements into
 * one string, while abstractGetNodos returns them one per list entry. abstractGetXml writes the
 * attribute text from whatever values the fields hold at that moment.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincRecogidasIncidencia;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroRecogidasIncidencia extends TipoSincro {
    public static final String NODE = "SINC_RECOGIDAS_INCIDENCIA";
    private String vCod;
    private String vObs;
    private String uGuidRec;
    private String vLatitud;
    private String vLongitud;
    /**
     * Stored as a boolean, so the XML contains the literal text true or false.
     */
    private boolean bRetraso;
    /**
     * Used only for its table name, column list and U_GUID column name.
     */
    private SincRecogidasIncidencia entidad;

    public String getuGuidRec() {
        return uGuidRec;
    }

    public void setuGuidRec(String uGuidRec) {
        this.uGuidRec = uGuidRec;
    }

    public SincroRecogidasIncidencia(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
        entidad = new SincRecogidasIncidencia();
    }

    public String getvCod() {
        return vCod;
    }

    public void setvCod(String vCod) {
        this.vCod = vCod;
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

    public String getvObs() {
        return vObs;
    }

    public void setvObs(String vObs) {
        this.vObs = vObs;
    }

    public boolean isbRetraso() {
        return bRetraso;
    }

    public void setbRetraso(boolean bRetraso) {
        this.bRetraso = bRetraso;
    }

    @Override
    protected String abstractGetSincro() {
        // Opens the adapter for this call and closes it before returning. A null or empty cursor
        // gives the empty string.
        dbAdapter.openForThread(false);
        String s = "";
        // Selects distinct rows over the entity's column list with no selection, grouping or
        // ordering, so element order is whatever the query returns.
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(),
                null, null, null, null, null, null);

        if (c != null && c.getCount() > 0) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                setvCod(c.getString(c.getColumnIndex("V_COD")));
                setdFec(c.getString(c.getColumnIndex("D_FEC")));
                setuGuidRec(c.getString(c.getColumnIndex("U_GUID_REC")));
                setuGuid(c.getString(c.getColumnIndex(SincRecogidasIncidencia.U_GUID)));
                // Observations pass through Funciones.reemplazarCaracteresXml, while the code and
                // coordinates are copied as read.
                setvObs(Funciones.reemplazarCaracteresXml(c.getString((c.getColumnIndex("V_OBS")))));
                setvLatitud(c.getString(c.getColumnIndex("V_LATITUD")));
                setvLongitud(c.getString(c.getColumnIndex("V_LONGITUD")));
                // B_RETRASO is read as text and converted by Funciones.stringToBoolean.
                setbRetraso(Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_RETRASO"))));
                s += getFormatXml();
            }
        }
        c.close();
        dbAdapter.close();
        return s;
    }

    @Override
    protected String abstractGetXml(){
        // Produces the shape <SINC_RECOGIDAS_INCIDENCIA U_GUID='...' U_GUID_REC='...' V_COD='...'
        // D_FEC='...' V_OBS='...' V_LATITUD='...' V_LONGITUD='...' B_RETRASO='false' />. Both
        // GUIDs go through reemplazarCadenas with the brace patterns and an empty replacement.
        return  "<" + NODE
                + " " + "U_GUID" +"='" + Funciones.reemplazarCadenas(new String[] {"\\{", "\\}"}, "", getuGuid())+ "'"
                + " " + "U_GUID_REC" + "='" + Funciones.reemplazarCadenas(new String[] {"\\{", "\\}"}, "", getuGuidRec())+ "'"
                + " " + "V_COD" + "='" + getvCod() + "'"
                + " " + "D_FEC" + "='" + getdFec() + "'"
                + " " + "V_OBS" +"='" + getvObs() + "'"
                + " " + "V_LATITUD" + "='" + getvLatitud() + "'"
                + " " + "V_LONGITUD" + "='" + getvLongitud() + "'"
                + " " + "B_RETRASO" + "='" + isbRetraso() + "'" + " />";
    }

    @Override
    protected List<String> abstractGetNodos() {
        // Uses the same query and field mapping as abstractGetSincro; only the result collection
        // differs.
        List<String> list = new ArrayList<String>();
        dbAdapter.openForThread(false);
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(),
                null, null, null, null, null, null);

        if (c != null && c.getCount() > 0) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                setvCod(c.getString(c.getColumnIndex("V_COD")));
                setdFec(c.getString(c.getColumnIndex("D_FEC")));
                setuGuidRec(c.getString(c.getColumnIndex("U_GUID_REC")));
                setuGuid(c.getString(c.getColumnIndex(SincRecogidasIncidencia.U_GUID)));
                setvObs(Funciones.reemplazarCaracteresXml(c.getString((c.getColumnIndex("V_OBS")))));
                setvLatitud(c.getString(c.getColumnIndex("V_LATITUD")));
                setvLongitud(c.getString(c.getColumnIndex("V_LONGITUD")));
                setbRetraso(Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_RETRASO"))));
                list.add(getFormatXml());
            }
        }
        c.close();
        dbAdapter.close();
        return  list;
    }
}

/*
 * Exports every row of the shipment incidence table as a self-closing XML element. Both
 * abstractGetSincro and abstractGetNodos run the same distinct query with no filter, copy each row
 * into this object's fields and then append getFormatXml for that row. The first method returns
 * the elements joined and the second returns them one per list entry. The fields are a single
 * scratch record rewritten per row, so the element must be taken before the cursor moves.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincEnviosIncidencia;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase creada para sincronizar las incidencias que se hayan generado
 */
public class SincroEnviosIncidencia extends TipoSincro {
    public static final String NODE = "SINC_ENVIOS_INCIDENCIA";
    private String uGuidEnv;
    private String vCod;
    private String vObs;
    private String vLatitud;
    private String vLongitud;
    private boolean bRetraso;
    private String vBultos;
    /**
     * Gives the table name and column list; the constructor creates it because both queries depend
     * on it.
     */
    private SincEnviosIncidencia entidad;

    public SincroEnviosIncidencia(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
        this.entidad = new SincEnviosIncidencia();
    }

    public String getuGuidEnv() {
        return uGuidEnv;
    }

    public void setuGuidEnv(String uGuidEnv) {
        this.uGuidEnv = uGuidEnv;
    }

    public String getvCod() {
        return vCod;
    }

    public void setvCod(String vCod) {
        this.vCod = vCod;
    }

    public String getvObs() {
        return vObs;
    }

    public void setvObs(String vObs) {
        this.vObs = vObs;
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

    public boolean isbRetraso() {
        return bRetraso;
    }

    public void setbRetraso(boolean bRetraso) {
        this.bRetraso = bRetraso;
    }

    public String getvBultos() {
        return vBultos;
    }

    public void setvBultos(String vBultos) {
        this.vBultos = vBultos;
    }

    /**
     * Concatenates the element of every row; a null or empty cursor yields "".
     */
    @Override
    protected String abstractGetSincro() {
        dbAdapter.openForThread(false);
        // Every argument after the column list is null, so no filter or ordering is applied and
        // all rows are read.
        Cursor c = this.dbAdapter.query(true, this.entidad.getTable(), this.entidad.getFields(), null, null, null, null, null, null);

        String strXML = "";

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();

            while (!c.isAfterLast()) {
                this.setvCod(c.getString(c.getColumnIndex("V_COD")));
                this.setdFec(c.getString(c.getColumnIndex("D_FEC")));
                this.setuGuidEnv(c.getString(c.getColumnIndex("U_GUID_ENV")));
                this.setuGuid(c.getString(c.getColumnIndex(SincEnviosIncidencia.U_GUID)));
                // Only the remarks are XML-escaped; the code, coordinates and package count are
                // copied as stored into single-quoted attributes.
                this.setvObs(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_OBS"))));
                this.setvLatitud(c.getString(c.getColumnIndex("V_LATITUD")));
                this.setvLongitud(c.getString(c.getColumnIndex("V_LONGITUD")));
                // B_RETRASO text is converted to a boolean, which abstractGetXml prints as true or
                // false.
                this.setbRetraso(Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_RETRASO"))));
                this.setvBultos(c.getString(c.getColumnIndex("V_BULTOS")));
                // Built now because the next loop pass overwrites every field.
                strXML += this.getFormatXml();
                c.moveToNext();
            }
        }
        c.close();
        dbAdapter.close();
        return strXML;
    }

    /**
     * GUID braces are stripped from both identifiers, e.g. {9B1} becomes 9B1; the element follows
     * the order GUID, shipment, code, date, remarks, coordinates, delay flag, packages.
     */
    @Override
    protected String abstractGetXml() {
        return "<" + NODE + " " + SincEnviosIncidencia.U_GUID + "='" + Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", this.getuGuid()) + "' U_GUID_ENV='" + Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", this.getuGuidEnv()) + "' V_COD='" + this.getvCod() + "' D_FEC='" + this.getdFec() + "' V_OBS='" + this.getvObs() + "' V_LATITUD='" + this.getvLatitud() + "' V_LONGITUD='" + this.getvLongitud()+ "' B_RETRASO='" + this.isbRetraso()+ "' V_BULTOS='" + this.getvBultos()+ "'/>";
    }

    /**
     * Same row loading as abstractGetSincro, but each element becomes its own list entry; no rows
     * gives an empty list.
     */
    @Override
    protected List<String> abstractGetNodos() {
        List<String> nodos = new ArrayList<String>();
        dbAdapter.openForThread(false);
        Cursor c = this.dbAdapter.query(true, this.entidad.getTable(), this.entidad.getFields(), null, null, null, null, null, null);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();

            while (!c.isAfterLast()) {
                this.setvCod(c.getString(c.getColumnIndex("V_COD")));
                this.setdFec(c.getString(c.getColumnIndex("D_FEC")));
                this.setuGuidEnv(c.getString(c.getColumnIndex("U_GUID_ENV")));
                this.setuGuid(c.getString(c.getColumnIndex(SincEnviosIncidencia.U_GUID)));
                this.setvObs(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_OBS"))));
                this.setvLatitud(c.getString(c.getColumnIndex("V_LATITUD")));
                this.setvLongitud(c.getString(c.getColumnIndex("V_LONGITUD")));
                this.setbRetraso(Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_RETRASO"))));
                this.setvBultos(c.getString(c.getColumnIndex("V_BULTOS")));
                nodos.add(this.getFormatXml());
                c.moveToNext();
            }

        }
        c.close();
        dbAdapter.close();
        return nodos;
    }

}

/*
 * Exports every row of the SincRecogidasReparto table, each holding a row GUID, a U_GUID_REC value
 * and a date, as SINC_RECOGIDAS_REPARTO XML elements. abstractGetSincro concatenates them and
 * abstractGetNodos lists them one per entry. Both set the three fields from the current row before
 * calling getFormatXml, and both open and close the adapter themselves.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincRecogidasReparto;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroRecogidasReparto extends TipoSincro {

    public static final String NODE = "SINC_RECOGIDAS_REPARTO";
    /**
     * Filled from U_GUID_REC for each row and read by abstractGetXml.
     */
    private String uGuidRec;
    private SincRecogidasReparto entidad;

    public SincroRecogidasReparto(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
        entidad = new SincRecogidasReparto();
    }

    public String getuGuidRec() {
        return uGuidRec;
    }

    public void setuGuidRec(String uGuidRec) {
        this.uGuidRec = uGuidRec;
    }

    @Override
    protected String abstractGetSincro() {
        dbAdapter.openForThread(false);
        String s = "";
        // With no selection, every distinct row of the table is exported. A null or empty cursor
        // returns the empty string.
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(),
                null, null, null, null, null, null);

        if (c != null && c.getCount() > 0) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                setuGuidRec(c.getString(c.getColumnIndex("U_GUID_REC")));
                setdFec(c.getString(c.getColumnIndex("D_FEC")));
                setuGuid(c.getString(c.getColumnIndex(SincRecogidasReparto.U_GUID)));
                s += getFormatXml();
            }
        }
        c.close();
        dbAdapter.close();
        return s;
    }

    @Override
    protected String abstractGetXml(){
        // Writes the GUID, U_GUID_REC and D_FEC attributes followed by '/>' with no space before
        // it. Both GUIDs go to reemplazarCadenas with the brace patterns and an empty replacement,
        // while D_FEC is copied as stored.
        return  "<" + NODE
                + " " + SincRecogidasReparto.U_GUID +"='" + Funciones.reemplazarCadenas(new String[] {"\\{", "\\}"}, "", getuGuid())+ "'"
                + " " + "U_GUID_REC" +"='" + Funciones.reemplazarCadenas(new String[] {"\\{", "\\}"}, "",getuGuidRec())+ "'"
                + " " + "D_FEC" + "='" + getdFec()+ "'"
                + "/>";
    }

    @Override
    protected List<String> abstractGetNodos() {
        List<String> list = new ArrayList<String>();
        dbAdapter.openForThread(false);
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(),
                null, null, null, null, null, null);

        if (c != null && c.getCount() > 0) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                // Sets the same three fields as abstractGetSincro in a different order, which has
                // no effect because all of them are set before getFormatXml.
                setdFec(c.getString(c.getColumnIndex("D_FEC")));
                setuGuid(c.getString(c.getColumnIndex(SincRecogidasReparto.U_GUID)));
                setuGuidRec(c.getString(c.getColumnIndex("U_GUID_REC")));
                list.add(getFormatXml());
            }
        }
        c.close();
        dbAdapter.close();
        return  list;
    }
}

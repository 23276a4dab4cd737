/*
 * Builds SINC_SERV_URB_INCIDENCIA XML elements, one for each row of the incidence sync table, each
 * holding the row's GUID and V_OBS_INCI text. Both query methods open the adapter, copy each row
 * into the instance fields, render it through getFormatXml, and then close the adapter.
 * abstractGetSincro concatenates the elements, and abstractGetNodos returns them as a list. The
 * GUID lives in this class's own uGuid field behind overridden accessors, so every getuGuid call
 * on this object, including calls made through the base type, sees that value.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincServUrbIncidencia;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroServUrbIncidencia extends TipoSincro {

    public static final String NODE = "SINC_SERV_URB_INCIDENCIA";

    private SincServUrbIncidencia entidad;
    /**
     * Read and written only through the overridden getuGuid and setuGuid, so this class never
     * touches the base-class copy.
     */
    private String uGuid;
    private String vObsInci;

    @Override
    public String getuGuid() {
        return uGuid;
    }

    @Override
    public void setuGuid(String uGuid) {
        this.uGuid = uGuid;
    }

    public String getvObsInci() {
        return vObsInci;
    }

    public void setvObsInci(String vObsInci) {
        this.vObsInci = vObsInci;
    }

    public SincroServUrbIncidencia(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
        this.entidad = new SincServUrbIncidencia();
    }

    @Override
    protected String abstractGetSincro() {
        String sincroXml = "";
        dbAdapter.openForThread(false);
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            while (!(c.isAfterLast())) {
                setuGuid(c.getString(c.getColumnIndex(SincServUrbIncidencia.U_GUID)));
                // The observation is XML-escaped on read; abstractGetXml also removes braces from
                // it.
                setvObsInci(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_OBS_INCI"))));
                // Elements are concatenated with no separator; an empty table leaves the string
                // empty.
                sincroXml += this.getFormatXml();
                c.moveToNext();
            }
        }
        c.close();
        dbAdapter.close();

        return sincroXml;
    }

    @Override
    protected String abstractGetXml() {

        // Both attributes pass through the brace-stripping replacement, so an observation such as
        // "Caja {rota}" is written as "Caja rota".
        return "<" + NODE + " " + SincServUrbIncidencia.U_GUID + "='" + Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", getuGuid()) + "'"
                + " V_OBS_INCI='" + Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", getvObsInci()) + "'"
                + " />";
    }

    @Override
    protected List<String> abstractGetNodos() {
        // Follows the same walk as abstractGetSincro, but each row's element becomes a separate
        // list entry in cursor order; an empty table gives an empty list.
        List<String> sincroXml = new ArrayList<String>();
        dbAdapter.openForThread(false);
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            while (!(c.isAfterLast())) {
                setuGuid(c.getString(c.getColumnIndex(SincServUrbIncidencia.U_GUID)));
                setvObsInci(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_OBS_INCI"))));
                sincroXml.add(this.getFormatXml());
                c.moveToNext();
            }
        }
        c.close();
        dbAdapter.close();

        return sincroXml;
    }
}

/*
 * Reads every row of the comprobantes sync table and turns each into a self-closing
 * SINC_SERV_COMPROBANTES XML element that carries the row's GUID, V_NOM and V_DNI. Both query
 * methods open the adapter, walk the cursor, copy each row into the instance fields through the
 * setters, and render it with getFormatXml, which dispatches to abstractGetXml. The instance
 * fields therefore act as a one-row buffer: the setters must run before each getFormatXml call.
 * abstractGetSincro returns the elements joined into one string, and abstractGetNodos returns one
 * list entry per row.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincServComprobantes;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroServComprobantes extends TipoSincro {

    /**
     * Element name written at the start of every tag that abstractGetXml builds.
     */
    public static final String NODE = "SINC_SERV_COMPROBANTES";

    private SincServComprobantes entidad;
    /**
     * Holds the current row's value, already escaped by Funciones.reemplazarCaracteresXml when it
     * is read from the cursor; abstractGetXml inserts it as is.
     */
    private String vNom;
    private String vDni;

    public String getvNom() {
        return vNom;
    }

    public void setvNom(String vNom) {
        this.vNom = vNom;
    }

    public String getvDni() {
        return vDni;
    }

    public void setvDni(String vDni) {
        this.vDni = vDni;
    }

    /**
     * The adapter goes into the inherited field, which both query methods open and close; the
     * entity supplies the table name and column list.
     */
    public SincroServComprobantes(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
        this.entidad = new SincServComprobantes();
    }

    @Override
    protected String abstractGetSincro() {
        // Starts empty, so an empty table or one with no rows returns an empty string.
        String sincroXml = "";
        dbAdapter.openForThread(true);
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            while (!(c.isAfterLast())) {
                // Name and DNI are XML-escaped on read, before they reach the quoted attributes;
                // the GUID is not escaped, but abstractGetXml strips its braces.
                setvDni(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_DNI"))));
                setvNom(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_NOM"))));
                setuGuid(c.getString(c.getColumnIndex(SincServComprobantes.U_GUID)));
                // Elements are appended with no separator, so two rows give two adjacent tags in
                // one string.
                sincroXml += this.getFormatXml();
                c.moveToNext();
            }
        }
        // The cursor and adapter are closed after the loop, so each call releases the connection
        // it opened.
        c.close();
        dbAdapter.close();

        return sincroXml;
    }

    @Override
    protected List<String> abstractGetNodos() {
        // Walks the rows as abstractGetSincro does, but keeps each row's element as its own entry
        // in cursor order.
        List<String> sincroXml = new ArrayList<String>();
        dbAdapter.openForThread(true);
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            while (!(c.isAfterLast())) {
                setuGuid(c.getString(c.getColumnIndex(SincServComprobantes.U_GUID)));
                setvDni(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_DNI"))));
                setvNom(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_NOM"))));
                sincroXml.add(this.getFormatXml());
                c.moveToNext();
            }
        }
        c.close();
        dbAdapter.close();

        return sincroXml;
    }

    @Override
    protected String abstractGetXml() {

        // The GUID's braces are removed with escaped-brace patterns, so a stored value such as
        // {AB12} is written as AB12; all attribute values are wrapped in single quotes.
        return "<" + NODE + " " + SincServComprobantes.U_GUID + "='" + Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", getuGuid()) + "'"
                + " V_NOM='" + getvNom() + "'"
                + " V_DNI='" + getvDni() + "'"
                + " />";
    }
}

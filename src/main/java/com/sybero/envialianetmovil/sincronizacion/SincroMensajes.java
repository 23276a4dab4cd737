/*
 * Reads every row of the messages table and renders each as a SINC_MENSAJES node with the message
 * text and its D_FEC date. Rows are copied one at a time into this object's fields before
 * getFormatXml, so the fields describe only the current row. abstractGetSincro joins the nodes
 * into one string and abstractGetNodos returns one list entry per row; both open the adapter and
 * close it afterwards.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincMensajes;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroMensajes extends TipoSincro {

    public static final String NODE = "SINC_MENSAJES";
    private String vMensaje;
    private SincMensajes entidad;

    public SincroMensajes(DBAdapter dbAdapter2) {
        super();
        dbAdapter = dbAdapter2;
        entidad = new SincMensajes();
    }

    public String getvMensaje() {
        // Messages over 250 characters are cut to 249 and stored back; e.g. 251 becomes 249, while
        // exactly 250 is kept.
        if ((vMensaje != null) && (vMensaje.length() > 250)) {
            vMensaje = vMensaje.substring(0, 249);
        }
        return vMensaje;
    }

    public void setvMensaje(String vMensaje) {
        this.vMensaje = vMensaje;
    }

    @Override
    protected String abstractGetSincro() {
        String cadena;
        dbAdapter.openForThread(false);
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        // Starts empty so an empty table yields "".
        cadena = "";
        if ((c != null) && (c.getCount() > 0)) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // The message is escaped before it is stored, so the length limit in the getter
                // applies to the escaped text.
                setvMensaje(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_MENSAJE"))));
                // setdFec and getdFec are inherited, so the date is held in the base class, and it
                // is not escaped.
                setdFec(c.getString(c.getColumnIndex("D_FEC")));
                cadena += getFormatXml();
                c.moveToNext();
            }
        }
        c.close();
        dbAdapter.close();
        return cadena;
    }

    @Override
    protected String abstractGetXml() {
        // This node carries no U_GUID attribute, only the message and the date.
        return "<" + NODE + " " +
                "V_MENSAJE='" + getvMensaje() + "' " +
                "D_FEC='" + getdFec() + "' " +
                "/>";
    }

    @Override
    protected List<String> abstractGetNodos() {
        List<String> cadenas = new ArrayList<String>();
        dbAdapter.openForThread(false);
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        if ((c != null) && (c.getCount() > 0)) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                setvMensaje(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_MENSAJE"))));
                setdFec(c.getString(c.getColumnIndex("D_FEC")));
                cadenas.add(getFormatXml());
                c.moveToNext();
            }
        }
        c.close();
        // Cerrar conexiones
        dbAdapter.close();
        return cadenas;
    }

}

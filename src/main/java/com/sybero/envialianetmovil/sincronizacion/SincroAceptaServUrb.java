/*
 * Turns every row of the SincAceptaServUrb table into a self-closing SINC_ACEPTA_SERV_URB element
 * carrying only the row's GUID. abstractGetSincro joins the elements into one string, and
 * abstractGetNodos returns one element per row. Both methods open the adapter for the thread, read
 * the cursor row by row into the inherited uGuid, format it, and then close the cursor and the
 * adapter.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincAceptaServUrb;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroAceptaServUrb extends TipoSincro
{

    public static final String NODE = "SINC_ACEPTA_SERV_URB";
    private SincAceptaServUrb entidad;

    public SincroAceptaServUrb(DBAdapter dbAdapter)
    {
        super();
        this.dbAdapter = dbAdapter;
        this.entidad = new SincAceptaServUrb();
    }

    @Override
    protected String abstractGetSincro()
    {
        String xml = "";
        dbAdapter.openForThread(false);
        String where = null;
        // A null where clause means every row of the table is read; an empty table gives "".
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields()
                , where, null, null, null, null, null);
        if ((c != null) && (c.getCount() > 0))
        {
            c.moveToFirst();

            while (!c.isAfterLast())
            {
                // uGuid is overwritten on each row, so getFormatXml must be called before moving
                // on.
                setuGuid(c.getString(c.getColumnIndex(SincAceptaServUrb.U_GUID)));
                xml += getFormatXml();
                c.moveToNext();
            }
        }
        c.close();
        dbAdapter.close();
        return xml;
    }

    @Override
    protected String abstractGetXml()
    {
        // The brace patterns are replaced with empty text, so a GUID stored as {ab12} is sent as
        // ab12.
        return "<"+NODE+" " + SincAceptaServUrb.U_GUID + "='"
                + Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", getuGuid()) + "' />";
    }

    @Override
    protected List<String> abstractGetNodos() {
        // Same query as abstractGetSincro, but each element is kept separate so rows can be sent
        // one by one.
        List<String> list = new ArrayList<String>();
        dbAdapter.openForThread(false);
        String where = null;
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields()
                , where, null, null, null, null, null);
        if ((c != null) && (c.getCount() > 0)) {
            c.moveToFirst();

            while (!c.isAfterLast()) {
                setuGuid(c.getString(c.getColumnIndex(SincAceptaServUrb.U_GUID)));
                list.add(getFormatXml());
                c.moveToNext();
            }
        }
        c.close();
        dbAdapter.close();
        return list;
    }
}

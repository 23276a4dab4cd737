/*
 * Builds SINC_ASIGNA_REP_ENVIO elements from the SincAsignaRepEnvio table. Each element records
 * the shipment, the assigned code, the assignment date-time, a process number and a GUID.
 * abstractGetSincro concatenates every row's element, and abstractGetNodos returns them as a list.
 * For each row the fields below are filled from the cursor and then formatted, so they act as
 * per-row scratch state that is valid only until the next row is read.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincAsignaRepEnvio;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroAsignaRepEnvio extends TipoSincro
{

    public static final String NODE = "SINC_ASIGNA_REP_ENVIO";


    /**
     * Current row's values. They are copied into abstractGetXml, which runs once per cursor row.
     */
    private String vEnvio;
    private String vCodRep;
    private String dFecHoraAsigRep;
    private int iProceso;

    private SincAsignaRepEnvio entidad;

    public String getvEnvio()
    {
        return vEnvio;
    }

    public void setvEnvio(String vEnvio)
    {
        this.vEnvio = vEnvio;
    }

    public String getvCodRep()
    {
        return vCodRep;
    }

    public void setvCodRep(String vCodRep)
    {
        this.vCodRep = vCodRep;
    }

    public String getdFecHoraAsigRep()
    {
        return dFecHoraAsigRep;
    }

    public void setdFecHoraAsigRep(String dFecHoraAsigRep)
    {
        this.dFecHoraAsigRep = dFecHoraAsigRep;
    }

    public int getiProceso()
    {
        return iProceso;
    }

    public void setiProceso(int iProceso)
    {
        this.iProceso = iProceso;
    }

    public SincroAsignaRepEnvio(DBAdapter dbAdapter)
    {
        super();
        this.dbAdapter = dbAdapter;
        this.entidad = new SincAsignaRepEnvio();
    }


    @Override
    protected String abstractGetSincro()
    {
        String xml = "";
        // The adapter is opened before the query and closed after the cursor, and this pairing is
        // repeated in abstractGetNodos.
        dbAdapter.openForThread(false);
        String where = null;
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields()
                , where, null, null, null, null, null);
        if ((c != null) && (c.getCount() > 0))
        {
            c.moveToFirst();

            while (!c.isAfterLast())
            {
                // The text columns and the GUID pass through reemplazarCaracteresXml before going
                // inside quoted attributes. The date column is copied as stored, and I_PROCESO is
                // read as an int.
                setvEnvio(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_ENVIO"))));
                setvCodRep(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_COD_REP"))));
                setdFecHoraAsigRep(c.getString(c.getColumnIndex("D_FEC_HORA_ASIG_REP")));
                setiProceso(c.getInt(c.getColumnIndex("I_PROCESO")));
                setuGuid(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex(SincAsignaRepEnvio.U_GUID))));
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
        // Attribute order is V_ENVIO, V_COD_REP, D_FEC_HORA_ASIG_REP, I_PROCESO and then the GUID.
        // Unlike the other sync types, braces are not stripped from the GUID here.
        return "<" + NODE + " " + "V_ENVIO" + "='" + getvEnvio() + "' "
                + "V_COD_REP" + "='" + getvCodRep() + "' "
                + "D_FEC_HORA_ASIG_REP" + "='" + getdFecHoraAsigRep() + "' "
                + "I_PROCESO" + "='" + getiProceso() + "' "
                + SincAsignaRepEnvio.U_GUID + "='" + getuGuid() + "' />";
    }

    @Override
    protected List<String> abstractGetNodos() {
        List<String> list = new ArrayList<String>();
        dbAdapter.openForThread(false);
        String where = null;
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields()
                , where, null, null, null, null, null);
        if ((c != null) && (c.getCount() > 0))
        {
            c.moveToFirst();

            while (!c.isAfterLast())
            {
                // Same per-row mapping as abstractGetSincro; a change to one loop needs the same
                // change in the other.
                setvEnvio(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_ENVIO"))));
                setvCodRep(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_COD_REP"))));
                setdFecHoraAsigRep(c.getString(c.getColumnIndex("D_FEC_HORA_ASIG_REP")));
                setiProceso(c.getInt(c.getColumnIndex("I_PROCESO")));
                setuGuid(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex(SincAsignaRepEnvio.U_GUID))));
                list.add(getFormatXml());
                c.moveToNext();
            }
        }
        c.close();
        dbAdapter.close();
        return list;
    }
}

/*
 * Builds XML synchronization elements from the urban-service delivery table, holding the
 * receiver's name, ID, remarks and delivery timestamp. abstractGetSincro and abstractGetNodos
 * issue the same distinct, unfiltered query and load each row into this object's fields. They read
 * each element from getFormatXml before moving on. One method returns the elements joined and the
 * other returns them one per list entry. The fields are shared scratch state reused for every row.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincEntregaServUrb;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase creada para sincronizar las entregas de servicios urbanos.
 */
public class SincroEntregaServUrb extends TipoSincro {
    public static final String NODE = "SINC_ENTREGA_SERV_URB";
    private String vNomEntr;
    private String vDniEntr;
    private String vObsEntr;
    private String dFecHoraEntr;
    private SincEntregaServUrb entidad;

    /**
     * The entity is created here because both query methods read its table and field list.
     */
    public SincroEntregaServUrb(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
        this.entidad = new SincEntregaServUrb();
    }

    public String getvNomEntr() {
        return vNomEntr;
    }

    public void setvNomEntr(String vNomEntr) {
        this.vNomEntr = vNomEntr;
    }

    public String getvDniEntr() {
        return vDniEntr;
    }

    public void setvDniEntr(String vDniEntr) {
        this.vDniEntr = vDniEntr;
    }

    public String getvObsEntr() {
        return vObsEntr;
    }

    public void setvObsEntr(String vObsEntr) {
        this.vObsEntr = vObsEntr;
    }

    public String getdFecHoraEntr() {
        return dFecHoraEntr;
    }

    public void setdFecHoraEntr(String dFecHoraEntr) {
        this.dFecHoraEntr = dFecHoraEntr;
    }

    /**
     * Concatenates one element per row; a null or empty cursor yields "".
     */
    @Override
    protected String abstractGetSincro() {
        dbAdapter.openForThread(true);
        Cursor c = this.dbAdapter.query(true, this.entidad.getTable(), this.entidad.getFields(), null, null, null, null, null, null);

        String strXML = "";

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();

            while (!c.isAfterLast()) {
                // Name, ID and remarks are XML-escaped because they end up inside single-quoted
                // attributes; the timestamp and GUID are copied unchanged.
                this.setvDniEntr(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_DNI_ENTR"))));
                this.setvNomEntr(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_NOM_ENTR"))));
                this.setvObsEntr(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_OBS_ENTR"))));
                this.setdFecHoraEntr(c.getString(c.getColumnIndex("D_FEC_HORA_ENTR")));
                this.setuGuid(c.getString(c.getColumnIndex(SincEntregaServUrb.U_GUID)));

                // The fields hold this row only until the next pass, so the element is built
                // before the cursor advances.
                strXML += this.getFormatXml();

                c.moveToNext();
            }
        }

        // The cursor is closed only when the query returned one, and the adapter is closed in
        // every case.
        if (c != null) {
            c.close();
        }
        dbAdapter.close();

        return strXML;
    }

    /**
     * Same row loading as abstractGetSincro, in a different setter order that does not affect the
     * output; here each element is a separate list entry and an empty result gives an empty list.
     */
    @Override
    protected List<String> abstractGetNodos() {
        List<String> nodos = new ArrayList<String>();
        dbAdapter.openForThread(true);
        Cursor c = this.dbAdapter.query(true, this.entidad.getTable(), this.entidad.getFields(), null, null, null, null, null, null);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();

            while (!c.isAfterLast()) {
                this.setdFecHoraEntr(c.getString(c.getColumnIndex("D_FEC_HORA_ENTR")));
                this.setuGuid(c.getString(c.getColumnIndex(SincEntregaServUrb.U_GUID)));
                this.setvDniEntr(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_DNI_ENTR"))));
                this.setvNomEntr(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_NOM_ENTR"))));
                this.setvObsEntr(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_OBS_ENTR"))));

                nodos.add(this.getFormatXml());

                c.moveToNext();
            }
        }

        if (c != null) {
            c.close();
        }
        dbAdapter.close();

        return nodos;
    }

    /**
     * Braces are stripped from the GUID, e.g. {7F3A} becomes 7F3A; the other attributes are
     * written as stored.
     */
    @Override
    protected String abstractGetXml() {
        StringBuilder xml = new StringBuilder();
        xml.append("<" + NODE + " " + SincEntregaServUrb.U_GUID + "='");
        xml.append(Funciones.reemplazarCadenas(new String[]{ "\\{", "\\}" }, "", this.getuGuid()));
        xml.append("' V_NOM_ENTR='");
        xml.append(this.getvNomEntr());
        xml.append("' V_DNI_ENTR='");
        xml.append(this.getvDniEntr());
        xml.append("' V_OBS_ENTR='");
        xml.append(this.getvObsEntr());
        xml.append("' D_FEC_HORA_ENTR='");
        xml.append(this.getdFecHoraEntr());
        xml.append("' />");
        return xml.toString();
    }

}

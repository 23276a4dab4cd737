/*
 * Turns each row of the PIN-confirmed delivery table into one self-closing XML element for
 * synchronization. abstractGetSincro and abstractGetNodos run the same query through the shared
 * DBAdapter and copy every row into this object's fields. They then take that row's XML from
 * getFormatXml. The fields are one scratch record that is overwritten row by row, so the XML must
 * be taken before the cursor moves on. The first method joins all elements into one string; the
 * second returns one element per row.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincEntregaPinUsu;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase creada para sincronizar las entregas confirmadas con PIN.
 */
public class SincroEntregaPinUsu extends TipoSincro {
    /**
     * Tag name used for every element built in abstractGetXml.
     */
    public static String NODE = "SINC_ENTREGA_PIN_USU";

    /**
     * Scratch values for the current cursor row, overwritten on each loop pass; the text ones
     * arrive already XML-escaped by Funciones.reemplazarCaracteresXml.
     */
    private String vTipoEntr;
    private String vLatitud;
    private String vLongitud;
    private boolean bRetraso;
    private String vPin;
    private String vBultos;

    /**
     * Supplies the table name and column list for both queries; it is protected and set through a
     * protected setter, so a subclass can point the same logic at another entity.
     */
    protected SincEntregaPinUsu entidad;

    /**
     * Both query methods dereference entidad, so the constructor installs a fresh entity alongside
     * the adapter.
     */
    public SincroEntregaPinUsu(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
        this.setEntidad(new SincEntregaPinUsu());
    }

    protected void setEntidad(SincEntregaPinUsu entidad) {
        this.entidad = entidad;

    }

    public String getvTipoEntr() {
        return vTipoEntr;
    }

    public void setvTipoEntr(String v_tipo_entr) {
        this.vTipoEntr = v_tipo_entr;
    }

    public String getvLatitud() {
        return vLatitud;
    }

    public void setvLatitud(String v_latitud) {
        this.vLatitud = v_latitud;
    }

    public String getvLongitud() {
        return vLongitud;
    }

    public void setvLongitud(String v_longitud) {
        this.vLongitud = v_longitud;
    }

    public boolean isbRetraso() {
        return bRetraso;
    }

    public void setbRetraso(boolean b_retraso) {
        this.bRetraso = b_retraso;
    }

    public String getvPin() {
        return vPin;
    }

    public void setvPin(String v_pin) {
        this.vPin = v_pin;
    }

    public String getvBultos() {
        return vBultos;
    }

    public void setvBultos(String v_bultos) {
        this.vBultos = v_bultos;
    }

    /**
     * Returns every element concatenated into one string, or "" when the cursor is null or empty;
     * the adapter is opened and closed inside each call.
     */
    @Override
    protected String abstractGetSincro() {
        dbAdapter.openForThread(true);

        // distinct is true and every filter argument is null, so all rows of the table are read,
        // with exact duplicates collapsed.
        Cursor c = this.dbAdapter.query(true, this.entidad.getTable(), this.entidad.getFields(), null, null, null, null, null, null);

        String strXML = "";

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                this.setdFec(c.getString(c.getColumnIndex("D_FEC")));
                this.setuGuid(c.getString(c.getColumnIndex(SincEntregaPinUsu.U_GUID)));
                this.setvTipoEntr(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_TIPO_ENTR"))));
                this.setvLatitud(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_LATITUD"))));
                this.setvLongitud(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_LONGITUD"))));
                // B_RETRASO is stored as text and converted to a boolean here instead of being
                // escaped, so abstractGetXml later prints it as true or false.
                this.setbRetraso(Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_RETRASO"))));
                this.setvPin(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_PIN"))));
                this.setvBultos(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_BULTOS"))));
                // Each element is taken while the fields still hold this row; moving the cursor
                // first would emit the next row's values.
                strXML += this.getFormatXml();
                c.moveToNext();
            }

        }
        c.close();
        dbAdapter.close();

        return strXML;
    }

    /**
     * Same read as abstractGetSincro, but each row's element becomes a separate list entry; an
     * empty table gives an empty list.
     */
    @Override
    protected List<String> abstractGetNodos() {
        List<String> nodos = new ArrayList<String>();
        dbAdapter.openForThread(true);

        Cursor c = this.dbAdapter.query(true, this.entidad.getTable(), this.entidad.getFields(), null, null, null, null, null, null);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                this.setdFec(c.getString(c.getColumnIndex("D_FEC")));
                this.setuGuid(c.getString(c.getColumnIndex(SincEntregaPinUsu.U_GUID)));
                this.setvTipoEntr(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_TIPO_ENTR"))));
                this.setvLatitud(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_LATITUD"))));
                this.setvLongitud(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_LONGITUD"))));
                this.setbRetraso(Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_RETRASO"))));
                this.setvPin(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_PIN"))));
                this.setvBultos(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_BULTOS"))));

                nodos.add(this.getFormatXml());
                c.moveToNext();
            }

        }
        c.close();
        dbAdapter.close();

        return nodos;
    }

    /**
     * Attribute values are wrapped in single quotes, and the text fields rely on the escaping done
     * when they were loaded. D_FEC and U_GUID are not escaped.
     */
    @Override
    protected String abstractGetXml() {
        StringBuilder xml = new StringBuilder();
        xml.append("<");
        xml.append(NODE);
        xml.append(" " + SincEntregaPinUsu.U_GUID + "='");
        // Both regex patterns are replaced with "", which strips the braces from the GUID, e.g.
        // {AB12} becomes AB12.
        xml.append(Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", this.getuGuid()));
        xml.append("' V_TIPO_ENTR='");
        xml.append(this.getvTipoEntr());
        xml.append("' V_LATITUD='");
        xml.append(this.getvLatitud());
        xml.append("' V_LONGITUD='");
        xml.append(this.getvLongitud());
        xml.append("' D_FEC='");
        xml.append(this.getdFec());
        xml.append("' B_RETRASO='");
        xml.append(this.isbRetraso());
        xml.append("' V_PIN='");
        xml.append(this.getvPin());
        xml.append("' V_BULTOS='");
        xml.append(this.getvBultos());
        xml.append("' />");
        return xml.toString();
    }

}

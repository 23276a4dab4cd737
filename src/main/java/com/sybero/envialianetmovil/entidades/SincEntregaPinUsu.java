/*
 * Maps one row of SINC_ENTREGA_PIN_USU. It differs from SincEntregaPin only in its table name and
 * in having no B_ENTR_PARCIAL column, leaving V_PIN and B_RETRASO with the date, delivery type,
 * coordinates and V_BULTOS. Callers set the fields. Entidad then reads the table, the columns, the
 * keyed values and a GUID-based WHERE clause through the overridden hooks.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.database.DatabaseUtils;

public class SincEntregaPinUsu extends Entidad {
    /**
     * Name of the table this entity persists to, returned by getAbstractTable.
     */
    public static final String TABLE = "SINC_ENTREGA_PIN_USU";
    public static final String D_FEC = "D_FEC";
    public static final String V_TIPO_ENTR = "V_TIPO_ENTR";
    public static final String V_LATITUD = "V_LATITUD";
    public static final String V_LONGITUD = "V_LONGITUD";
    public static final String B_RETRASO = "B_RETRASO";
    public static final String V_PIN = "V_PIN";
    public static final String V_BULTOS = "V_BULTOS";
    private String dFec;
    private String vTipoEntr;
    private String vLatitud;
    private String vLongitud;
    private boolean bRetraso;
    private String vPin;
    private String vBultos;

    public String getdFec() {
        return dFec;
    }

    public void setdFec(String dFec) {
        this.dFec = dFec;
    }

    public String getvTipoEntr() {
        return vTipoEntr;
    }

    public void setvTipoEntr(String vTipoEntr) {
        this.vTipoEntr = vTipoEntr;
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

    public String getvPin() {
        return vPin;
    }

    public void setvPin(String vPin) {
        this.vPin = vPin;
    }

    public String getvBultos() {
        return vBultos;
    }

    public void setvBultos(String vBultos) {
        this.vBultos = vBultos;
    }

    @Override
    protected ContentValues getAbstractValues() {
        // Puts each field under its column constant, the boolean as a Boolean entry, and U_GUID
        // last as the key. Null Strings become null entries.
        ContentValues values = new ContentValues();

        values.put(D_FEC,getdFec());

        values.put(V_TIPO_ENTR,getvTipoEntr());

        values.put(V_LATITUD,getvLatitud());

        values.put(V_LONGITUD,getvLongitud());

        values.put(B_RETRASO,isbRetraso());

        values.put(V_PIN,getvPin());

        values.put(V_BULTOS,getvBultos());

        values.put(U_GUID,getuGuid());
        return values;
    }

    @Override
    protected String[] getAbstractFields() {
        // Lists the eight columns filled by getAbstractValues in the same order they are put.
        return new String[]{D_FEC,V_TIPO_ENTR,V_LATITUD,V_LONGITUD,B_RETRASO,V_PIN,V_BULTOS,U_GUID};
    }

    @Override
    protected String getAbstractWhere() {
        // Substring match on U_GUID: GUID abc gives U_GUID like '%abc%', quoted and quote-escaped
        // by sqlEscapeString.
        return U_GUID+" like "+DatabaseUtils.sqlEscapeString("%"+getuGuid()+"%");
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

}

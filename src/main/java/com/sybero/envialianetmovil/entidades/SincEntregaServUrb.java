/*
 * Maps one row of SINC_ENTREGA_SERV_URB with only four data columns, each suffixed _ENTR, plus the
 * inherited GUID. Setters fill the fields. The overridden hooks then hand Entidad the table, the
 * column list, the keyed values and a GUID-based WHERE clause.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.database.DatabaseUtils;

public class SincEntregaServUrb extends Entidad {
    public static final String TABLE = "SINC_ENTREGA_SERV_URB";
    public static final String V_NOM_ENTR = "V_NOM_ENTR";
    public static final String V_DNI_ENTR = "V_DNI_ENTR";
    public static final String V_OBS_ENTR = "V_OBS_ENTR";
    /**
     * Column name includes HORA, while the matching field and its accessors are named dFecEntr.
     */
    public static final String D_FEC_HORA_ENTR = "D_FEC_HORA_ENTR";
    private String vNomEntr;
    private String vDniEntr;
    private String vObsEntr;
    /**
     * Stored as a String under D_FEC_HORA_ENTR, exactly as set.
     */
    private String dFecEntr;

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

    public String getdFecEntr() {
        return dFecEntr;
    }

    public void setdFecEntr(String dFecEntr) {
        this.dFecEntr = dFecEntr;
    }


    @Override
    protected ContentValues getAbstractValues() {
        // Puts the four fields under their column constants and U_GUID last; a null field is
        // stored as a null entry.
        ContentValues values = new ContentValues();

        values.put(V_NOM_ENTR,getvNomEntr());

        values.put(V_DNI_ENTR,getvDniEntr());

        values.put(V_OBS_ENTR,getvObsEntr());

        values.put(D_FEC_HORA_ENTR,getdFecEntr());


        values.put(U_GUID,getuGuid());
        return values;
    }

    @Override
    protected String[] getAbstractFields() {
        // Same five columns as getAbstractValues, in the same order.
        return new String[]{V_NOM_ENTR,V_DNI_ENTR,V_OBS_ENTR,D_FEC_HORA_ENTR,U_GUID};
    }

    @Override
    protected String getAbstractWhere() {
        // Wraps the current GUID in % wildcards and quotes it, so any U_GUID containing it
        // matches.
        return U_GUID+" like "+DatabaseUtils.sqlEscapeString("%"+ getuGuid()+"%");
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }
}

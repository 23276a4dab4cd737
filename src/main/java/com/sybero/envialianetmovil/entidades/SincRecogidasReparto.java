package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

/**
 * Ties a pickup to a delivery run, storing a date, the record's own guid and a second guid held in
 * U_GUID_REC. Both the values and the field list carry the same three columns in the same order.
 * Lookups use only the record's own guid.
 */
public class SincRecogidasReparto extends Entidad {

    public static final String TABLE = "SINC_RECOGIDAS_REPARTO";
    public static final String D_FEC = "D_FEC";
    public static final String U_GUID_REC = "U_GUID_REC";

    private String dFec;
    /**
     * Stored beside the record's own guid. The where clause never uses it, so rows cannot be
     * selected by this value here.
     */
    private String uGuidRec;

    public String getdFec() {
        return dFec;
    }

    public void setdFec(String dFec) {
        this.dFec = dFec;
    }

    public String getuGuidRec() {
        return uGuidRec;
    }

    public void setuGuidRec(String uGuidRec) {
        this.uGuidRec = uGuidRec;
    }

    @Override
    protected ContentValues getAbstractValues() {
        ContentValues c = new ContentValues();
        c.put(D_FEC, getdFec());
        c.put(U_GUID, getuGuid());
        c.put(U_GUID_REC, getuGuidRec());
        return c;
    }

    @Override
    protected String[] getAbstractFields() {
        String[] fields = {D_FEC, U_GUID, U_GUID_REC};
        return fields;
    }

    @Override
    protected String getAbstractWhere() {
        // The wildcards on both sides make this match every guid that contains the given text.
        return U_GUID + " like '%" + getuGuid() + "%'";
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

}

/*
 * Maps one row of the SINC_ENVIOS_REPARTO table to an object holding the D_FEC, U_GUID_ENV and
 * V_BULTOS columns as strings, plus the inherited GUID. The four overrides give the Entidad hooks
 * the table name, the column list, a ContentValues built from the current fields and a where
 * clause that picks rows by GUID.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.database.DatabaseUtils;

public class SincEnviosReparto extends Entidad {

    public static final String TABLE = "SINC_ENVIOS_REPARTO";

    public static final String D_FEC = "D_FEC";
    public static final String U_GUID_ENV = "U_GUID_ENV";
    public static final String V_BULTOS = "V_BULTOS";

    private String dFec;
    private String uGuidEnv;
    private String vBultos;

    public String getdFec() {
        return dFec;
    }

    public void setdFec(String dFec) {
        this.dFec = dFec;
    }

    public String getuGuidEnv() {
        return uGuidEnv;
    }

    public void setuGuidEnv(String uGuidEnv) {
        this.uGuidEnv = uGuidEnv;
    }

    public String getvBultos() {
        return vBultos;
    }

    public void setvBultos(String vBultos) {
        this.vBultos = vBultos;
    }


    @Override
    protected ContentValues getAbstractValues() {
        ContentValues retorno = new ContentValues();

        retorno.put(D_FEC, getdFec());
        retorno.put(U_GUID, getuGuid());
        retorno.put(U_GUID_ENV, getuGuidEnv());
        retorno.put(V_BULTOS, getvBultos());

        return retorno;
    }

    @Override
    protected String[] getAbstractFields() {
        return new String[] { D_FEC, U_GUID, U_GUID_ENV, V_BULTOS };
    }

    @Override
    protected String getAbstractWhere() {
        // Matches the GUID as a substring. A GUID of abc gives a LIKE test against '%abc%', and
        // sqlEscapeString adds the surrounding quotes and doubles any quote inside.
        return U_GUID + " like " + DatabaseUtils.sqlEscapeString("%" + getuGuid() + "%");
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }
}

/*
 * Represents one postal-code range (start and end code) that belongs to an agency's distribution
 * route, stored in RUTAS_DIS_AGE_CP through the Entidad hooks and keyed by U_GUID.
 * RutaDisAge.getRutaDisAgencia inner-joins this table on V_COD_RUT_DIS and checks the postal code
 * against V_CP_INI and V_CP_FIN, both inclusive. A route therefore needs at least one range here
 * to be found.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

public class RutaDisAgeCp extends Entidad {
    public static final String TABLE = "RUTAS_DIS_AGE_CP";

    public static final String V_COD_AGE = "V_COD_AGE";
    public static final String V_COD_RUT_DIS = "V_COD_RUT_DIS";
    /**
     * Both bounds are strings and the lookup compares them as text. Bounds and looked-up codes
     * need the same length, because '8001' sorts after '28999' as text.
     */
    public static final String V_CP_INI = "V_CP_INI";
    public static final String V_CP_FIN = "V_CP_FIN";

    private String vCodAge;
    private String vCodRutDis;
    private String vCpIni;
    private String vCpFin;

    public String getvCodAge() {
        return vCodAge;
    }

    public void setvCodAge(String vCodAge) {
        this.vCodAge = vCodAge;
    }

    public String getvCodRutDis() {
        return vCodRutDis;
    }

    public void setvCodRutDis(String vCodRutDis) {
        this.vCodRutDis = vCodRutDis;
    }

    public String getvCpIni() {
        return vCpIni;
    }

    public void setvCpIni(String vCpIni) {
        this.vCpIni = vCpIni;
    }

    public String getvCpFin() {
        return vCpFin;
    }

    public void setvCpFin(String vCpFin) {
        this.vCpFin = vCpFin;
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    @Override
    protected ContentValues getAbstractValues() {
        ContentValues values = new ContentValues();
        values.put(V_COD_AGE, this.getvCodAge());
        values.put(V_COD_RUT_DIS, this.getvCodRutDis());
        values.put(V_CP_INI, this.getvCpIni());
        values.put(V_CP_FIN, this.getvCpFin());
        values.put(U_GUID, this.getuGuid());
        return values;
    }

    @Override
    protected String[] getAbstractFields() {
        // The columns match the keys put in getAbstractValues, in the same order.
        return new String[]{V_COD_AGE, V_COD_RUT_DIS, V_CP_INI, V_CP_FIN, U_GUID};
    }

    @Override
    protected String getAbstractWhere() {
        return U_GUID + " like '" + this.getuGuid() + "'";
    }
}

/*
 * Links an agency distribution route to one service type in RUTAS_DIS_AGE_TIPO_SERV, stored
 * through the Entidad hooks and keyed by U_GUID. RutaDisAge.getRutaDisAgencia left-joins this
 * table on V_COD_RUT_DIS. A route with no row here, or with an empty type, matches any service
 * type. A row with a specific type limits the route to that type, and such a route is preferred
 * when both kinds match.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

public class RutaDisAgeTipoServ extends Entidad {
    public static final String TABLE = "RUTAS_DIS_AGE_TIPO_SERV";

    public static final String V_COD_AGE = "V_COD_AGE";
    public static final String V_COD_RUT_DIS = "V_COD_RUT_DIS";
    /**
     * An empty value here makes the route match every service type in the route lookup, in the
     * same way as having no row at all.
     */
    public static final String V_COD_TIPO_SERV = "V_COD_TIPO_SERV";

    private String vCodAge;
    private String vCodRutDis;
    private String vCodTipoServ;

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

    public String getvCodTipoServ() {
        return vCodTipoServ;
    }

    public void setvCodTipoServ(String vCodTipoServ) {
        this.vCodTipoServ = vCodTipoServ;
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
        values.put(V_COD_TIPO_SERV, this.getvCodTipoServ());
        values.put(U_GUID, this.getuGuid());
        return values;
    }

    @Override
    protected String[] getAbstractFields() {
        return new String[]{V_COD_AGE, V_COD_RUT_DIS, V_COD_TIPO_SERV, U_GUID};
    }

    @Override
    protected String getAbstractWhere() {
        return U_GUID + " like '" + this.getuGuid() + "'";
    }
}

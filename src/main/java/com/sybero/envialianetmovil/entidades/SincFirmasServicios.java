/*
 * Maps a row of SINC_FIRMAS_SERVICIOS, which holds the inherited GUID and a signature text, and
 * gives the Entidad hooks its table, both columns, their values and a GUID filter. The static
 * getWhereDelete returns the same substring filter for any GUID given, so callers don't need an
 * instance.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.database.DatabaseUtils;

public class SincFirmasServicios extends Entidad {

    public static final String TABLE = "SINC_FIRMAS_SERVICIOS";

    public static final String T_FIRMA = "T_FIRMA";

    private String tFirma;

    public String gettFirma() {
        return tFirma;
    }

    public void settFirma(String tFirma) {
        this.tFirma = tFirma;
    }

    @Override
    protected ContentValues getAbstractValues() {
        ContentValues retorno = new ContentValues();

        retorno.put(U_GUID, getuGuid());
        retorno.put(T_FIRMA, gettFirma());

        return retorno;
    }

    @Override
    protected String[] getAbstractFields() {
        return new String[] { U_GUID, T_FIRMA };
    }

    @Override
    protected String getAbstractWhere() {
        // Uses the literal column name U_GUID rather than the constant. A GUID of g1 gives a LIKE
        // test against '%g1%'.
        return "U_GUID like " + DatabaseUtils.sqlEscapeString("%" + getuGuid() + "%");
    }

    /**
     * Devuelve un where válido para el borrado en BBDD
     * @param uGuid
     * @return Where en condiciones
     */
    public static String getWhereDelete(String uGuid) {
        return U_GUID + " like " + DatabaseUtils.sqlEscapeString("%" + uGuid + "%");
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }
}

/*
 * Maps a row of SINC_FIRMAS_REC, which holds only the inherited GUID and a signature text, and
 * gives the Entidad hooks its table, both columns, their values and a GUID filter. The static
 * getWhereDelete builds the same substring filter from a bare GUID, so it can be used without an
 * instance.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.database.DatabaseUtils;

public class SincFirmasRec extends Entidad {

    public static final String TABLE = "SINC_FIRMAS_REC";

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
        // Writes the column name as the literal text U_GUID, while getWhereDelete uses the
        // inherited constant. The pattern is the GUID wrapped in % signs and quoted by
        // sqlEscapeString.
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

/*
 * Maps a row of SINC_FIRMAS, which holds a signature text with V_BULTOS and D_FEC_HORA_ALTA, all
 * as strings, keyed by the inherited GUID. The overrides feed the Entidad hooks the table, the
 * four columns, their values and a row filter. The filter is built by the static getWhereDelete,
 * so the filter from an instance equals the static one for the same GUID and V_BULTOS values.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.database.DatabaseUtils;

public class SincFirmas extends Entidad {

    public static final String TABLE = "SINC_FIRMAS";

    public static final String V_BULTOS = "V_BULTOS";
    public static final String D_FEC_HORA_ALTA = "D_FEC_HORA_ALTA";
    public static final String T_FIRMA = "T_FIRMA";

    private String vBultos;
    private String dFecHoraAlta;
    private String tFirma;

    public String getvBultos() {
        return vBultos;
    }

    public void setvBultos(String vBultos) {
        this.vBultos = vBultos;
    }

    public String getdFecHoraAlta() {
        return dFecHoraAlta;
    }

    public void setdFecHoraAlta(String dFecHoraAlta) {
        this.dFecHoraAlta = dFecHoraAlta;
    }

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
        retorno.put(V_BULTOS, getvBultos());
        retorno.put(D_FEC_HORA_ALTA, getdFecHoraAlta());
        retorno.put(T_FIRMA, gettFirma());

        return retorno;
    }

    @Override
    protected String[] getAbstractFields() {
        return new String[] { U_GUID, V_BULTOS, D_FEC_HORA_ALTA, T_FIRMA };
    }

    @Override
    protected String getAbstractWhere() {
        return getWhereDelete(getuGuid(), getvBultos());
    }

    /**
     * Devuelve un where válido para el borrado en BBDD
     * @param uGuid
     * @param vBultos
     * @return Where en condiciones
     */
    public static String getWhereDelete(String uGuid, String vBultos) {
        // Combines a substring match on the GUID with an exact match on V_BULTOS. For example,
        // uGuid x and vBultos 2 give a LIKE test against '%x%' and V_BULTOS = '2'. A null vBultos
        // passes through String.valueOf and becomes the quoted text 'null'.
        return U_GUID + " like " + DatabaseUtils.sqlEscapeString("%" + uGuid + "%") + " and "
                + V_BULTOS + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(vBultos));
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }
}

/*
 * Records shipments, identified by charging agency code and delivery note number, that must not be
 * assigned a distribution route, in ENVIOS_RUTA_DIS_NO_ASIGNABLES. Unlike the route entities it
 * stores no U_GUID, so rows are matched by the agency and delivery-note pair. getWhereDelete
 * builds a filter that selects rows dated before today. isEnvioAsignable extracts both keys from a
 * full shipment code and checks whether such a row exists, opening and closing the shared adapter
 * around the query.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;

public class RutaDisEnvNoAsig extends Entidad {
    public static final String TABLE = "ENVIOS_RUTA_DIS_NO_ASIGNABLES";

    public static final String V_COD_AGE_CARGO = "V_COD_AGE_CARGO";
    public static final String V_ALBARAN = "V_ALBARAN";
    public static final String D_FECHA = "D_FECHA";

    private String vCodAgeCargo;
    private String vAlbaran;
    private String dFecha;

    public String getvCodAgeCargo() {
        return vCodAgeCargo;
    }

    public void setvCodAgeCargo(String vCodAgeCargo) {
        this.vCodAgeCargo = vCodAgeCargo;
    }

    public String getvAlbaran() {
        return vAlbaran;
    }

    public void setvAlbaran(String vAlbaran) {
        this.vAlbaran = vAlbaran;
    }

    public String getdFecha() {
        return dFecha;
    }

    public void setdFecha(String dFecha) {
        this.dFecha = dFecha;
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    @Override
    protected ContentValues getAbstractValues() {
        ContentValues values = new ContentValues();
        values.put(V_COD_AGE_CARGO, this.getvCodAgeCargo());
        values.put(V_ALBARAN, this.getvAlbaran());
        values.put(D_FECHA, this.getdFecha());
        // No U_GUID is put here, which matches getAbstractFields and the key-based where clause.
        return values;
    }

    @Override
    protected String[] getAbstractFields() {
        return new String[]{V_COD_AGE_CARGO, V_ALBARAN, D_FECHA};
    }

    @Override
    protected String getAbstractWhere() {
        // One row per agency and delivery-note pair.
        return V_COD_AGE_CARGO + " = '" + this.getvCodAgeCargo() + "' and " +
                V_ALBARAN + " = '" + this.getvAlbaran() + "'";
    }

    public static String getWhereDelete()
    {
        // D_FECHA is read as text laid out as dd/MM/yyyy. The three substr calls take characters 7
        // to 10, 4 to 5 and 1 to 2 and rebuild them as yyyyMMdd, so a text comparison with today's
        // yyyyMMdd orders the values by date. The strict < keeps rows dated today.
        return "substr(" + D_FECHA + ", 7, 4) || substr(" + D_FECHA + ", 4, 2) || substr(" + D_FECHA + ", 1, 2) < '"
                + Funciones.dateToString(Funciones.getFechaHoy(), "yyyyMMdd") + "'";
    }

    /**
     * Returns false only when a matching row is found. If the query fails, the method returns
     * true. The substring calls run before the try block, so a code too short for them throws out
     * of the method.
     */
    public static boolean isEnvioAsignable(Context context, String envioCompleto)
    {
        boolean bEnvioAsignable = true;
        String codAgeCargo;
        String vAlbaran;

        // The agency is always the first 6 characters. For a 28-character code, the delivery note
        // is characters 6 to 15. For any other length it is characters 12 to 21, which requires at
        // least 22 characters.
        codAgeCargo = envioCompleto.substring(0, 6);
        vAlbaran = envioCompleto.length() == 28 ? envioCompleto.substring(6, 16) : envioCompleto.substring(12, 22);

        try {
            PDACliente.getInstanceDBAdapter(context).open(false);

            String sql = "Select V_ALBARAN from ENVIOS_RUTA_DIS_NO_ASIGNABLES where V_COD_AGE_CARGO = " + DatabaseUtils.sqlEscapeString(codAgeCargo)
                    + " and V_ALBARAN = " + DatabaseUtils.sqlEscapeString(vAlbaran);

            Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(sql);
            if(cursor != null){
                if(cursor.getCount() > 0) {
                    bEnvioAsignable = false;
                }
                cursor.close();
            }

        } catch (Exception ex) {
            DinaLog.logError("No se ha podido obtener el envío no asignable", ex);
        } finally {
            try {
                PDACliente.getInstanceDBAdapter(context).close();
            } catch (Exception e) {
                DinaLog.logError("", e);
            }
        }

        return bEnvioAsignable;
    }
}

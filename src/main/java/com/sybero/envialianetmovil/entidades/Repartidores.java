/*
 * Represents a delivery-driver row of REPARTIDORES: code, name, active flag, phones, default
 * vehicle and default work-sheet type. Instances feed the Entidad persistence hooks, keyed by the
 * inherited GUID. Two static queries read drivers back: getRepartidores lists active drivers whose
 * code starts with a prefix, and obtenerDatosRepartidor loads one driver by exact code. Both open
 * the shared database adapter from PDACliente, walk a cursor, close it and then close the adapter.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;

public class Repartidores extends Entidad{

    public final static String TABLE = "REPARTIDORES";
    public final static String V_COD = "V_COD";
    public final static String V_NOM = "V_NOM";
    public final static String B_ACTIVO = "B_ACTIVO";
    public final static String V_TLFS = "V_TLFS";
    public final static String I_ID_VEH_DEF = "I_ID_VEH_DEF";
    public final static String V_COD_VEH_DEF = "V_COD_VEH_DEF";
    public final static String V_DES_VEH_DEF = "V_DES_VEH_DEF";
    public final static String V_COD_TIPO_HOJA_TRABAJO_DEF = "V_COD_TIPO_HOJA_TRABAJO_DEF";
    public final static String V_DES_TIPO_HOJA_TRABAJO_DEF = "V_DES_TIPO_HOJA_TRABAJO_DEF";

    /**
     * Código
     */
    private String vCod;
    /**
     * Nombre
     */
    private String vNom;
    /**
     * Activo
     */
    private boolean bActivo;
    /**
     * Teléfonos
     */
    private String vTlfs;
    /**
     * Vehículo por defecto
     */
    private int iIdVehDef;
    /**
     * Código vehículo por defecto
     */
    private String vCodVehDef;
    /**
     * Descripción vehículo por defecto
     */
    private String vDesVehDef;
    /**
     * Código tipo hoja de trabajo por defecto
     */
    private String vCodTipoHojaTrabajoDef;
    /**
     * Descripción tipo hoja de trabajo por defecto
     */
    private String vDesTipoHojaTrabajoDef;

    /**
     * Text fields start as empty strings rather than null and iIdVehDef starts at -1. bActivo
     * keeps Java's default of false.
     */
    public Repartidores() {
        vCod = "";
        vNom = "";
        vTlfs = "";
        iIdVehDef = -1;
        vCodVehDef = "";
        vDesVehDef = "";
        vCodTipoHojaTrabajoDef = "";
        vDesTipoHojaTrabajoDef = "";
    }

    /**
     * Sets every field except bActivo, which stays false, and the GUID, which is not set here.
     */
    public Repartidores(String vCod, String vNom, String vTlfs, int iIdVehDef, String vCodVehDef, String vDesVehDef, String vCodTipoHojaTrabajoDef, String vDesTipoHojaTrabajoDef) {
        this.vCod = vCod;
        this.vNom = vNom;
        this.vTlfs = vTlfs;
        this.iIdVehDef = iIdVehDef;
        this.vCodVehDef = vCodVehDef;
        this.vDesVehDef = vDesVehDef;
        this.vCodTipoHojaTrabajoDef = vCodTipoHojaTrabajoDef;
        this.vDesTipoHojaTrabajoDef = vDesTipoHojaTrabajoDef;
    }

    public String getvCod() {
        return vCod;
    }

    public void setvCod(String vCod) {
        this.vCod = vCod;
    }

    public String getvNom() {
        return vNom;
    }

    public void setvNom(String vNom) {
        this.vNom = vNom;
    }

    public boolean isbActivo() {
        return bActivo;
    }

    public void setbActivo(boolean bActivo) {
        this.bActivo = bActivo;
    }

    public String getvTlfs() {
        return vTlfs;
    }

    public void setvTlfs(String vTlfs) {
        this.vTlfs = vTlfs;
    }

    public int getiIdVehDef() {
        return iIdVehDef;
    }

    public void setiIdVehDef(int iIdVehDef) {
        this.iIdVehDef = iIdVehDef;
    }

    public String getvCodVehDef() {
        return vCodVehDef;
    }

    public void setvCodVehDef(String vCodVehDef) {
        this.vCodVehDef = vCodVehDef;
    }

    public String getvDesVehDef() {
        return vDesVehDef;
    }

    public void setvDesVehDef(String vDesVehDef) {
        this.vDesVehDef = vDesVehDef;
    }

    public String getvCodTipoHojaTrabajoDef() {
        return vCodTipoHojaTrabajoDef;
    }

    public void setvCodTipoHojaTrabajoDef(String vCodTipoHojaTrabajoDef) {
        this.vCodTipoHojaTrabajoDef = vCodTipoHojaTrabajoDef;
    }

    public String getvDesTipoHojaTrabajoDef() {
        return vDesTipoHojaTrabajoDef;
    }

    public void setvDesTipoHojaTrabajoDef(String vDesTipoHojaTrabajoDef) {
        this.vDesTipoHojaTrabajoDef = vDesTipoHojaTrabajoDef;
    }

    @Override
    protected ContentValues getAbstractValues() {
        ContentValues values = new ContentValues();
        values.put(V_COD, getvCod());
        values.put(V_NOM, getvNom());
        // The boolean goes into ContentValues as a Boolean, which Android's SQLite binding stores
        // as 1 or 0. getRepartidores relies on this when it filters on B_ACTIVO = 1.
        values.put(B_ACTIVO, isbActivo());
        values.put(V_TLFS, getvTlfs());
        values.put(I_ID_VEH_DEF, getiIdVehDef());
        values.put(V_COD_VEH_DEF, getvCodVehDef());
        values.put(V_DES_VEH_DEF, getvDesVehDef());
        values.put(V_COD_TIPO_HOJA_TRABAJO_DEF, getvCodTipoHojaTrabajoDef());
        values.put(V_DES_TIPO_HOJA_TRABAJO_DEF, getvDesTipoHojaTrabajoDef());
        // Unlike the route-plan entities, the GUID is written to its own U_GUID column, which
        // getAbstractWhere then matches.
        values.put(U_GUID, getuGuid());
        return values;
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    @Override
    protected String[] getAbstractFields() {
        String[] res = {V_COD, V_NOM, B_ACTIVO, V_TLFS, I_ID_VEH_DEF, V_COD_VEH_DEF, V_DES_VEH_DEF,
                V_COD_TIPO_HOJA_TRABAJO_DEF, V_DES_TIPO_HOJA_TRABAJO_DEF, U_GUID};
        return res;
    }

    @Override
    protected String getAbstractWhere() {
        return U_GUID + " like '" + getuGuid() + "'";
    }

    /**
     * vCodPattern is a code prefix. "%" is appended and the result is quoted by sqlEscapeString,
     * which doubles any single quote, so "R0" becomes 'R0%' and matches R01 or R0A, and an empty
     * prefix lists every active driver. A % or _ typed into the prefix still acts as a like
     * wildcard, and rows come sorted by code.
     */
    public static ArrayList<Repartidores> getRepartidores(Context ctx, String vCodPattern) {
        ArrayList<Repartidores> res = new ArrayList<Repartidores>();
        PDACliente.getInstanceDBAdapter(ctx).open(false);
        String consulta = "Select * from " + TABLE + " where " + B_ACTIVO + " = 1";
        consulta += " and " + V_COD + " like " + DatabaseUtils.sqlEscapeString(vCodPattern + "%") + " order by " + V_COD + " asc ";
        Cursor cursor = PDACliente.getInstanceDBAdapter(ctx).query(consulta);
        // A null cursor or one with no rows yields an empty list, never null.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Repartidores repartidores = new Repartidores();
                    // Only the code, name, vehicle and work-sheet columns are copied. vTlfs,
                    // bActivo and the GUID keep their constructor defaults, and null columns are
                    // stored as null.
                    repartidores.setvCod(cursor.getString(cursor.getColumnIndex(V_COD)));
                    repartidores.setvNom(cursor.getString(cursor.getColumnIndex(V_NOM)));
                    repartidores.setiIdVehDef(cursor.getInt(cursor.getColumnIndex(I_ID_VEH_DEF)));
                    repartidores.setvCodVehDef(cursor.getString(cursor.getColumnIndex(V_COD_VEH_DEF)));
                    repartidores.setvDesVehDef(cursor.getString(cursor.getColumnIndex(V_DES_VEH_DEF)));
                    repartidores.setvCodTipoHojaTrabajoDef(cursor.getString(cursor.getColumnIndex(V_COD_TIPO_HOJA_TRABAJO_DEF)));
                    repartidores.setvDesTipoHojaTrabajoDef(cursor.getString(cursor.getColumnIndex(V_DES_TIPO_HOJA_TRABAJO_DEF)));
                    res.add(repartidores);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        // The adapter is closed after the cursor, once the list is built.
        PDACliente.getInstanceDBAdapter(ctx).close();
        return res;
    }

    /**
     * Returns null when no driver has exactly that code; if several rows match, the first row
     * returned is used. String.valueOf turns a null code into the text null before it is quoted.
     */
    public static Repartidores obtenerDatosRepartidor(Context context, String vCodRepartidor) {
        Repartidores result = null;
        PDACliente.getInstanceDBAdapter(context).open(false);
        String consulta = "Select * from " + TABLE + " where " + V_COD + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(vCodRepartidor));
        Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(consulta);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Unlike getRepartidores, text columns go through Funciones.isNull with "" as the
            // fallback argument, and phones are read; bActivo and the GUID are still not set.
            result = new Repartidores(Funciones.isNull(cursor.getString(cursor.getColumnIndex(V_COD)), ""), /** Código */
                    Funciones.isNull(cursor.getString(cursor.getColumnIndex(V_NOM)), ""), /** Nombre */
                    Funciones.isNull(cursor.getString(cursor.getColumnIndex(V_TLFS)), ""), /** Teléfonos */
                    cursor.getInt(cursor.getColumnIndex(I_ID_VEH_DEF)), /** Vehículo por defecto */
                    Funciones.isNull(cursor.getString(cursor.getColumnIndex(V_COD_VEH_DEF)), ""), /** Código vehículo por defecto */
                    Funciones.isNull(cursor.getString(cursor.getColumnIndex(V_DES_VEH_DEF)), ""), /** Descripción vehículo por defecto */
                    Funciones.isNull(cursor.getString(cursor.getColumnIndex(V_COD_TIPO_HOJA_TRABAJO_DEF)), ""), /** Código tipo hoja trabajo por defecto */
                    Funciones.isNull(cursor.getString(cursor.getColumnIndex(V_DES_TIPO_HOJA_TRABAJO_DEF)), "") /** Descripción tipo hoja trabajo por defecto */
            );
            cursor.close();
        }
        // Closed on every return, whether or not a driver was found.
        PDACliente.getInstanceDBAdapter(context).close();
        return result;
    }
}

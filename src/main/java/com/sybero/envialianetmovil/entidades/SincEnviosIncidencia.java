/*
 * Maps one row of SINC_ENVIOS_INCIDENCIA, holding a code, a second GUID in U_GUID_ENV, the date,
 * notes, coordinates, a delay flag and V_BULTOS. As in the other entities, setters fill the fields
 * and the overridden hooks give Entidad the table, columns, keyed values and a WHERE clause. Two
 * static helpers work without an instance: one builds the image directory path and one builds a
 * delete clause from any GUID.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.sybero.envialianetmovil.DinaActivity;

import java.io.File;

public class SincEnviosIncidencia extends Entidad{

    public static final String TABLE = "SINC_ENVIOS_INCIDENCIA";
    public static final String V_COD = "V_COD";
    /**
     * A GUID stored next to the record's own U_GUID. Both WHERE builders in this class match only
     * on U_GUID, never on this column.
     */
    public static final String U_GUID_ENV = "U_GUID_ENV";
    public static final String D_FEC = "D_FEC";
    public static final String V_OBS = "V_OBS";
    public static final String V_LATITUD = "V_LATITUD";
    public static final String V_LONGITUD = "V_LONGITUD";
    public static final String B_RETRASO = "B_RETRASO";
    public static final String V_BULTOS = "V_BULTOS";

    private String vCod;
    private String uGuidEnv;
    private String dFec;
    private String vObs;
    private String vLatitud;
    private String vLongitud;
    private boolean bRetraso;
    private String vBultos;

    public String getuGuidEnv() {
        return uGuidEnv;
    }

    public void setuGuidEnv(String uGuidEnv) {
        this.uGuidEnv = uGuidEnv;
    }

    public String getvCod() {
        return vCod;
    }

    public void setvCod(String vCod) {
        this.vCod = vCod;
    }

    public String getdFec() {
        return dFec;
    }

    public void setdFec(String dFec) {
        this.dFec = dFec;
    }

    public String getvObs() {
        return vObs;
    }

    public void setvObs(String vObs) {
        this.vObs = vObs;
    }

    public String getvLatitud() {
        return vLatitud;
    }

    public void setvLatitud(String vLatitud) {
        this.vLatitud = vLatitud;
    }

    public String getvLongitud() {
        return vLongitud;
    }

    public void setvLongitud(String vLongitud) {
        this.vLongitud = vLongitud;
    }

    public boolean isbRetraso() {
        return bRetraso;
    }

    public void setbRetraso(boolean bRetraso) {
        this.bRetraso = bRetraso;
    }

    public String getvBultos() {
        return vBultos;
    }

    public void setvBultos(String vBultos) {
        this.vBultos = vBultos;
    }

    @Override
    protected ContentValues getAbstractValues() {
        // Here U_GUID is put in the middle rather than last. Key order does not matter to
        // ContentValues, but each key appears once.
        ContentValues values = new ContentValues();

        values.put(V_COD,getvCod());
        values.put(D_FEC,getdFec());
        values.put(U_GUID_ENV,getuGuidEnv());
        values.put(U_GUID,getuGuid());
        values.put(V_OBS,getvObs());
        values.put(V_LATITUD,getvLatitud());
        values.put(V_LONGITUD,getvLongitud());
        values.put(B_RETRASO,isbRetraso());
        values.put(V_BULTOS,getvBultos());
        return values;
    }

    @Override
    protected String[] getAbstractFields() {
        // The nine columns in the same order as getAbstractValues; both methods must change
        // together.
        return new String[]{V_COD,D_FEC,U_GUID_ENV,U_GUID,V_OBS,V_LATITUD,V_LONGITUD,B_RETRASO,V_BULTOS};
    }

    @Override
    protected String getAbstractWhere() {
        // Instance form of getWhereDelete: uses this entity's GUID to build U_GUID like '%guid%'
        // through sqlEscapeString.
        return U_GUID+" like "+DatabaseUtils.sqlEscapeString("%"+getuGuid()+"%");
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    /**
     * Builds the path of the incidenciasRepartos subfolder under the directory DinaActivity
     * returns for EnvialianetMovil. It only creates a File object, not the folder on disk.
     */
    public static File getDirImagenes() {
        return new File(DinaActivity.getDirExternal("EnvialianetMovil"),"incidenciasRepartos");
    }

    /**
     * Builds the same substring clause as getAbstractWhere from a GUID passed in, so rows can be
     * deleted without an instance. For example, uGuid abc gives U_GUID like '%abc%', and a null
     * argument yields %null%.
     */
    public static String getWhereDelete(String uGuid){
        return U_GUID+" like "+DatabaseUtils.sqlEscapeString("%"+uGuid+"%");
    }
}

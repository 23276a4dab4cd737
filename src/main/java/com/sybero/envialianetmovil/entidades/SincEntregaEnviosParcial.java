/*
 * Maps one row of SINC_ENTREGA_ENVIOS_PARCIAL. Its fields are those of the SINC_ENTREGA_ENVIOS
 * entity without the latitude and longitude columns, and the bultos value is held as a String.
 * Setters fill the fields. The overridden hooks then hand Entidad the table name, the column list,
 * the values keyed by column, and a GUID-based WHERE clause.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.database.DatabaseUtils;

public class SincEntregaEnviosParcial extends Entidad {
    /**
     * Returned by getAbstractTable to name the table this entity reads and writes.
     */
    public static final String TABLE = "SINC_ENTREGA_ENVIOS_PARCIAL";
    public static final String V_NOM = "V_NOM";
    public static final String V_DNI = "V_DNI";
    public static final String V_OBS = "V_OBS";
    public static final String D_FEC = "D_FEC";
    public static final String V_TIPO_ENTR = "V_TIPO_ENTR";
    public static final String B_RETRASO = "B_RETRASO";
    public static final String I_BUL = "I_BUL";
    public static final String F_PESO = "F_PESO";
    // Shares the F_PESO column name, so the bultos value overwrites the weight in getAbstractValues
    public static final String V_BULTOS = "F_PESO";

    private String vNom;
    private String vDni;
    private String vObs;
    private String dFec;
    private String vTipoEntr;
    private boolean bRetraso;
    private int iBul;
    private float fPeso;
    /**
     * Kept as a String here, whereas SincEntregaEnvios holds the field of the same name as an int.
     */
    private String vBultos;

    public String getvNom() {
        return vNom;
    }

    public void setvNom(String vNom) {
        this.vNom = vNom;
    }

    public String getvDni() {
        return vDni;
    }

    public void setvDni(String vDni) {
        this.vDni = vDni;
    }

    public String getvObs() {
        return vObs;
    }

    public void setvObs(String vObs) {
        this.vObs = vObs;
    }

    public String getdFec() {
        return dFec;
    }

    public void setdFec(String dFec) {
        this.dFec = dFec;
    }

    public String getvTipoEntr() {
        return vTipoEntr;
    }

    public void setvTipoEntr(String vTipoEntr) {
        this.vTipoEntr = vTipoEntr;
    }

    public boolean isbRetraso() {
        return bRetraso;
    }

    public void setbRetraso(boolean bRetraso) {
        this.bRetraso = bRetraso;
    }

    public int getiBul() {
        return iBul;
    }

    public void setiBul(int iBul) {
        this.iBul = iBul;
    }

    public float getfPeso() {
        return fPeso;
    }

    public void setfPeso(float fPeso) {
        this.fPeso = fPeso;
    }

    public String getvBultos() {
        return vBultos;
    }

    public void setvBultos(String vBultos) {
        this.vBultos = vBultos;
    }


    @Override
    protected ContentValues getAbstractValues() {
        // Builds the row by putting each field under its column constant, with U_GUID from Entidad
        // added last as the key. Null String fields are written as null entries.
        ContentValues values = new ContentValues();

        values.put(V_NOM,getvNom());

        values.put(V_DNI,getvDni());

        values.put(V_OBS,getvObs());

        values.put(D_FEC,getdFec());

        values.put(V_TIPO_ENTR,getvTipoEntr());

        // The boolean goes in as a Boolean entry; iBul and fPeso are autoboxed to Integer and
        // Float.
        values.put(B_RETRASO,isbRetraso());

        values.put(I_BUL,getiBul());

        values.put(F_PESO,getfPeso());

        values.put(V_BULTOS,getvBultos());


        values.put(U_GUID,getuGuid());
        return values;
    }

    @Override
    protected String[] getAbstractFields() {
        // Starts with D_FEC rather than following the order of getAbstractValues. A new column
        // must be added here and in getAbstractValues for the two to stay aligned.
        return new String[]{D_FEC,V_NOM,V_DNI,V_OBS,V_TIPO_ENTR,B_RETRASO,I_BUL,F_PESO,V_BULTOS,U_GUID};
    }

    @Override
    protected String getAbstractWhere() {
        // Substring match on U_GUID: the current GUID is wrapped in % wildcards and quoted by
        // sqlEscapeString, so GUID abc yields U_GUID like '%abc%'.
        return U_GUID+" like "+DatabaseUtils.sqlEscapeString("%"+ getuGuid()+"%");
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }
}

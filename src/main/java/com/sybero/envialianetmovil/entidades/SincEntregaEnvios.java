/*
 * Maps one row of the SINC_ENTREGA_ENVIOS table to plain fields. Callers fill the fields through
 * the setters. The four overridden hooks then give Entidad the table name, the list of columns,
 * the row values keyed by column, and a WHERE clause built from the inherited GUID. Each column
 * constant is the shared key between getAbstractValues and getAbstractFields, so a column added to
 * one method must also be added to the other.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.database.DatabaseUtils;

public class SincEntregaEnvios extends Entidad {
    /**
     * Table name returned by getAbstractTable. The constants after it are the column names used as
     * ContentValues keys and in the field list.
     */
    public static final String TABLE = "SINC_ENTREGA_ENVIOS";
    public static final String V_NOM = "V_NOM";
    public static final String V_DNI = "V_DNI";
    public static final String V_OBS = "V_OBS";
    public static final String D_FEC = "D_FEC";
    public static final String V_TIPO_ENTR = "V_TIPO_ENTR";
    public static final String V_LATITUD = "V_LATITUD";
    public static final String V_LONGITUD = "V_LONGITUD";
    public static final String B_RETRASO = "B_RETRASO";
    public static final String I_BUL = "I_BUL";
    public static final String F_PESO = "F_PESO";
    public static final String V_BULTOS = "V_BULTOS";


    private String vNom;
    private String vDni;
    private String vObs;
    /**
     * The date is kept as a String and written into the row exactly as set; nothing here parses or
     * formats it.
     */
    private String dFec;
    private String vTipoEntr;
    private String vLatitud;
    private String vLongitud;
    private boolean bRetraso;
    private int iBul;
    private float fPeso;
    /**
     * Held as an int here, while the same-named field in the USU, PIN and incidence entities is a
     * String, so the stored value type differs between those tables.
     */
    private int vBultos;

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

    public int getvBultos() {
        return vBultos;
    }

    public void setvBultos(int vBultos) {
        this.vBultos = vBultos;
    }


    @Override
    protected ContentValues getAbstractValues() {
        // Puts one entry per field under its column constant and adds U_GUID from Entidad last so
        // the row carries its key. A null String field becomes an explicit null entry instead of
        // being left out.
        ContentValues values = new ContentValues();

        values.put(V_NOM,getvNom());

        values.put(V_DNI,getvDni());

        values.put(V_OBS,getvObs());

        values.put(D_FEC,getdFec());

        values.put(V_TIPO_ENTR,getvTipoEntr());

        values.put(V_LATITUD,getvLatitud());

        values.put(V_LONGITUD,getvLongitud());

        // The boolean is stored as a Boolean entry, and the int and float fields below are
        // autoboxed to Integer and Float entries.
        values.put(B_RETRASO,isbRetraso());

        values.put(I_BUL,getiBul());

        values.put(F_PESO,getfPeso());

        values.put(V_BULTOS,getvBultos());


        values.put(U_GUID,getuGuid());
        return values;
    }

    @Override
    protected String[] getAbstractFields() {
        // Lists the same twelve columns that getAbstractValues fills, starting with D_FEC rather
        // than in insertion order.
        return new String[]{D_FEC,V_NOM,V_DNI,V_OBS,V_TIPO_ENTR,V_LATITUD,V_LONGITUD,B_RETRASO,I_BUL,F_PESO,V_BULTOS,U_GUID};
    }

    @Override
    protected String getAbstractWhere() {
        // Matches any row whose U_GUID contains the current GUID as a substring. For a GUID of abc
        // the clause is U_GUID like '%abc%'; sqlEscapeString adds the quotes and doubles any
        // embedded single quote. A null GUID turns into the pattern %null%.
        return U_GUID+" like "+DatabaseUtils.sqlEscapeString("%"+ getuGuid()+"%");
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

}

/*
 * Maps one row of SINC_ENTREGA_ENVIOS_USU. It carries the name, DNI, notes, date, delivery type,
 * coordinates, I_BUL, F_PESO and V_BULTOS columns, and unlike SincEntregaEnvios it has no
 * B_RETRASO column. Setters fill the fields. The overridden hooks then give Entidad the table, the
 * column list, the keyed values and a WHERE clause on the inherited GUID.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.database.DatabaseUtils;

public class SincEntregaEnviosUsu extends Entidad {
    /**
     * Table name handed back by getAbstractTable; the column constants that follow are the keys
     * shared by getAbstractValues and getAbstractFields.
     */
    public static final String TABLE = "SINC_ENTREGA_ENVIOS_USU";
    public static final String V_NOM = "V_NOM";
    public static final String V_DNI = "V_DNI";
    public static final String V_OBS = "V_OBS";
    public static final String D_FEC = "D_FEC";
    public static final String V_TIPO_ENTR = "V_TIPO_ENTR";
    public static final String V_LATITUD = "V_LATITUD";
    public static final String V_LONGITUD = "V_LONGITUD";
    public static final String I_BUL = "I_BUL";
    public static final String F_PESO = "F_PESO";
    public static final String V_BULTOS = "V_BULTOS";


    private String vNom;
    private String vDni;
    private String vObs;
    private String dFec;
    private String vTipoEntr;
    private String vLatitud;
    /**
     * Latitude and longitude are kept as Strings and stored as text, with no numeric conversion or
     * range check here.
     */
    private String vLongitud;
    private int iBul;
    private float fPeso;
    /**
     * A String here, unlike the int field of the same name in SincEntregaEnvios.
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
        // Puts each field under its column constant, then U_GUID last as the row key. Null Strings
        // are stored as explicit nulls.
        ContentValues values = new ContentValues();

        values.put(V_NOM,getvNom());

        values.put(V_DNI,getvDni());

        values.put(V_OBS,getvObs());

        values.put(D_FEC,getdFec());

        values.put(V_TIPO_ENTR,getvTipoEntr());

        values.put(V_LATITUD,getvLatitud());

        values.put(V_LONGITUD,getvLongitud());

        values.put(I_BUL,getiBul());

        // The float weight is autoboxed to a Float entry and the int I_BUL to an Integer entry.
        values.put(F_PESO,getfPeso());

        values.put(V_BULTOS,getvBultos());


        values.put(U_GUID,getuGuid());
        return values;
    }

    @Override
    protected String[] getAbstractFields() {
        // Same eleven columns that getAbstractValues fills, with D_FEC first. Both methods must
        // change together when a column is added or removed.
        return new String[]{D_FEC,V_NOM,V_DNI,V_OBS,V_TIPO_ENTR,V_LATITUD,V_LONGITUD,I_BUL,F_PESO,V_BULTOS,U_GUID};
    }

    @Override
    protected String getAbstractWhere() {
        // Builds U_GUID like '%guid%', with sqlEscapeString quoting the pattern. Any stored GUID
        // that contains the current one matches, and a null GUID becomes the text null inside the
        // pattern.
        return U_GUID+" like "+DatabaseUtils.sqlEscapeString("%"+ getuGuid()+"%");
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }
}

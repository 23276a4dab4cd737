/*
 * Maps one row of the ENV_IMAGENES_USU table, the table EnvImagenes.obtenerEnvImagenesFirmas reads
 * when the configuration reports user login. It keeps the same columns as EnvImagenes, except that
 * D_FEC_ENTR replaces D_FEC_HORA_ASIG_REP. The Entidad base class persists it using the table,
 * values, column list and uGuid where clause given here, and it round-trips through a Parcel with
 * the same write and read order.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

public class EnvImagenesUsu extends Entidad implements Parcelable {
    public static final String V_COD_AGE_CARGO = "V_COD_AGE_CARGO";
    public static final String V_COD_AGE_ORI  = "V_COD_AGE_ORI";
    public static final String V_ALBARAN  = "V_ALBARAN";
    public static final String I_ID = "I_ID";
    public static final String V_COD_TIPO_IMAGEN  = "V_COD_TIPO_IMAGEN";
    public static final String V_NOM_FIC  = "V_NOM_FIC";
    public static final String V_TIPO_FIC  = "V_TIPO_FIC";
    public static final String T_IMAGEN  = "T_IMAGEN";
    /**
     * Column replacing D_FEC_HORA_ASIG_REP of ENV_IMAGENES; the other names match that table, so
     * queries built with EnvImagenes constants also work here.
     */
    public static final String D_FEC_ENTR  = "D_FEC_ENTR";
    public static final String B_BAJA  = "B_BAJA";

    public static final String TABLE = "ENV_IMAGENES_USU";

    private String vCodAgeCargo;
    private String vCodAgeOri;
    private String vAlbaran;
    private int iId;
    private String vCodTipoImagen;
    private String vNomFic;
    private String vTipoFic;
    private String tImagen;
    private String dFecEntr;
    private boolean bBaja;

    /**
     * Same defaults as EnvImagenes: empty strings, iId -1, bBaja false and uGuid "".
     */
    public EnvImagenesUsu() {
        this.vCodAgeCargo = "";
        this.vCodAgeOri = "";
        this.vAlbaran = "";
        this.iId = -1;
        this.vCodTipoImagen = "";
        this.vNomFic = "";
        this.vTipoFic = "";
        this.tImagen = "";
        this.dFecEntr = "";
        this.bBaja = false;
        this.uGuid = "";
    }

    public String getvCodAgeCargo() {
        return vCodAgeCargo;
    }

    public void setvCodAgeCargo(String vCodAgeCargo) {
        this.vCodAgeCargo = vCodAgeCargo;
    }

    public String getvCodAgeOri() {
        return vCodAgeOri;
    }

    public void setvCodAgeOri(String vCodAgeOri) {
        this.vCodAgeOri = vCodAgeOri;
    }

    public String getvAlbaran() {
        return vAlbaran;
    }

    public void setvAlbaran(String vAlbaran) {
        this.vAlbaran = vAlbaran;
    }

    public int getiId() {
        return iId;
    }

    public void setiId(int iId) {
        this.iId = iId;
    }

    public String getvCodTipoImagen() {
        return vCodTipoImagen;
    }

    public void setvCodTipoImagen(String vCodTipoImagen) {
        this.vCodTipoImagen = vCodTipoImagen;
    }

    public String getvNomFic() {
        return vNomFic;
    }

    public void setvNomFic(String vNomFic) {
        this.vNomFic = vNomFic;
    }

    public String getvTipoFic() {
        return vTipoFic;
    }

    public void setvTipoFic(String vTipoFic) {
        this.vTipoFic = vTipoFic;
    }

    public String gettImagen() {
        return tImagen;
    }

    public void settImagen(String tImagen) {
        this.tImagen = tImagen;
    }

    public String getdFecEntr() {
        return dFecEntr;
    }

    public void setdFecEntr(String dFecEntr) {
        this.dFecEntr = dFecEntr;
    }

    public boolean isbBaja() {
        return bBaja;
    }

    public void setbBaja(boolean bBaja) {
        this.bBaja = bBaja;
    }


    /**
     * Given to the Entidad base class as the table this entity is stored in.
     */
    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    @Override
    protected ContentValues getAbstractValues() {

        // Column-to-value map over the same eleven columns that getAbstractFields lists, with
        // D_FEC_ENTR in the date slot.
        ContentValues contentValues = new ContentValues();
        contentValues.put(V_COD_AGE_CARGO,getvCodAgeCargo());
        contentValues.put(V_COD_AGE_ORI,getvCodAgeOri());
        contentValues.put(V_ALBARAN,getvAlbaran());
        contentValues.put(I_ID, getiId());
        contentValues.put(V_COD_TIPO_IMAGEN, getvCodTipoImagen());
        contentValues.put(V_NOM_FIC, getvNomFic());
        contentValues.put(V_TIPO_FIC, getvTipoFic());
        contentValues.put(T_IMAGEN, gettImagen());
        contentValues.put(D_FEC_ENTR, getdFecEntr());
        contentValues.put(B_BAJA, isbBaja());
        contentValues.put(U_GUID, getuGuid());

        return contentValues;
    }

    @Override
    protected String[] getAbstractFields() {
        // Must stay in step with getAbstractValues; both end with the inherited U_GUID.
        return new String[]{V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN, I_ID, V_COD_TIPO_IMAGEN,
                V_NOM_FIC, V_TIPO_FIC, T_IMAGEN, D_FEC_ENTR, B_BAJA, U_GUID};
    }

    @Override
    protected String getAbstractWhere() {
        // Rows are identified by uGuid only, quoted and escaped by sqlEscapeString.
        return U_GUID + " like " + DatabaseUtils.sqlEscapeString(getuGuid());
    }

    // ******  PARCELABLE  ******
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is uGuid, then the fields in declaration order, with bBaja as the byte 1 or
        // 0; readFromParcel depends on this exact sequence.
        dest.writeString(this.uGuid);
        dest.writeString(this.vCodAgeCargo);
        dest.writeString(this.vCodAgeOri);
        dest.writeString(this.vAlbaran);
        dest.writeInt(this.iId);
        dest.writeString(this.vCodTipoImagen);
        dest.writeString(this.vNomFic);
        dest.writeString(this.vTipoFic);
        dest.writeString(this.tImagen);
        dest.writeString(this.dFecEntr);
        dest.writeByte((byte) (bBaja ? 1: 0));
    }

    /**
     * Reads back in writeToParcel's order; any byte other than 1 gives bBaja false.
     */
    public void readFromParcel(Parcel dest){
        this.uGuid = dest.readString();
        this.vCodAgeCargo = dest.readString();
        this.vCodAgeOri = dest.readString();
        this.vAlbaran = dest.readString();
        this.iId = dest.readInt();
        this.vCodTipoImagen = dest.readString();
        this.vNomFic = dest.readString();
        this.vTipoFic = dest.readString();
        this.tImagen = dest.readString();
        this.dFecEntr = dest.readString();
        this.bBaja =  dest.readByte()== 1;
    }

    /**
     * Used by CREATOR; every field comes from the parcel and none from the no-argument defaults.
     */
    public EnvImagenesUsu(Parcel dest){
        readFromParcel(dest);
    }

    /**
     * Factory the Parcelable contract needs to rebuild EnvImagenesUsu objects and arrays.
     */
    public static final Creator<EnvImagenesUsu> CREATOR = new Creator<EnvImagenesUsu>() {
        @Override
        public EnvImagenesUsu createFromParcel(Parcel in) {
            return new EnvImagenesUsu(in);
        }

        @Override
        public EnvImagenesUsu[] newArray(int size) {
            return new EnvImagenesUsu[size];
        }
    };


    /**
     * Same condition as EnvImagenes.getWhereDelete: it matches rows whose cargo, origin and
     * albaran concatenation is missing from nombreTabla, which is inserted unescaped.
     */
    public static String getWhereDelete(String nombreTabla){
        return "("+V_COD_AGE_CARGO +" || "+V_COD_AGE_ORI+" || "+V_ALBARAN+") not in "+
                "(select ("+V_COD_AGE_CARGO +" || "+V_COD_AGE_ORI+" || "+V_ALBARAN+") from "+nombreTabla+") ";
    }
}

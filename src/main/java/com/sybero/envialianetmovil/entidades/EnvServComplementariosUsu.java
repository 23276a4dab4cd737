/*
 * Maps rows of ENV_SERV_COMPLEMENTARIOS_USU onto the Entidad base class. The four getAbstract
 * overrides give the base class the table name, column list, ContentValues and a GUID filter.
 * writeToParcel and readFromParcel copy the same eight values in one fixed order. getWhereDelete
 * builds a clause for rows whose shipment key is absent from another table. The layout matches
 * EnvServComplementarios, except that D_FEC_ENTR takes the place of D_FEC_HORA_ASIG_REP and there
 * is an extra in-memory flag.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Counterpart of EnvServComplementarios for the _USU table, with a delivery date instead of an
 * assignment date; getServComplementario reads this table when bLoginUsuario is true.
 */
public class EnvServComplementariosUsu extends Entidad implements Parcelable {
    public static final String TABLE = "ENV_SERV_COMPLEMENTARIOS_USU";
    public static final String V_COD_AGE_CARGO = "V_COD_AGE_CARGO";
    public static final String V_COD_AGE_ORI = "V_COD_AGE_ORI";
    public static final String V_ALBARAN = "V_ALBARAN";
    public static final String I_ID = "I_ID";
    public static final String V_COD_SERV_COMP = "V_COD_SERV_COMP";
    public static final String D_FEC_ENTR = "D_FEC_ENTR";
    public static final String U_GUID_ENV_IMAGEN = "U_GUID_ENV_IMAGEN";

    private String vCodAgeCargo;
    private String vCodAgeOri;
    private String vAlbaran;
    private int iId;
    private String vCodServComp;
    private String dFecEntr;
    /**
     * Lives only on this instance. It is not among the stored columns or the parceled values, and
     * it starts as false.
     */
    private boolean bFormRAESCompleto;
    private String uGuidEnvImagen;

    /**
     * Every string field starts as "" and iId as -1, so an object that is saved unchanged writes
     * no nulls. bFormRAESCompleto keeps its default of false.
     */
    public EnvServComplementariosUsu() {
        vCodAgeCargo = "";
        vCodAgeOri = "";
        vAlbaran = "";
        iId = -1;
        vCodServComp = "";
        dFecEntr = "";
        uGuidEnvImagen = "";
        this.uGuid = "";
    }

     @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    /**
     * The keys match getAbstractFields one for one, with U_GUID first. A new column must be added
     * to both methods and to the parcel methods.
     */
    @Override
    protected ContentValues getAbstractValues() {
        ContentValues values = new ContentValues();
        values.put(U_GUID, getuGuid());
        values.put(V_COD_AGE_CARGO, getvCodAgeCargo());
        values.put(V_COD_AGE_ORI, getvCodAgeOri());
        values.put(V_ALBARAN, getvAlbaran());
        values.put(I_ID, getiId());
        values.put(V_COD_SERV_COMP, getvCodServComp());
        values.put(D_FEC_ENTR, getdFecEntr());
        values.put(U_GUID_ENV_IMAGEN, getuGuidEnvImagen());
        return values;
    }

    @Override
    protected String[] getAbstractFields() {
        return new String[]{ U_GUID, V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN, I_ID, V_COD_SERV_COMP, D_FEC_ENTR, U_GUID_ENV_IMAGEN};
    }

    /**
     * Selects the row by its GUID, quoted and escaped by DatabaseUtils.sqlEscapeString; a GUID abc
     * gives U_GUID like 'abc'.
     */
    @Override
    protected String getAbstractWhere() {
        return U_GUID + " like " + DatabaseUtils.sqlEscapeString(getuGuid());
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

    public String getvCodServComp() {
        return vCodServComp;
    }

    public void setvCodServComp(String vCodServComp) {
        this.vCodServComp = vCodServComp;
    }

    public String getdFecEntr() {
        return dFecEntr;
    }

    public void setdFecEntr(String dFecEntr) {
        this.dFecEntr = dFecEntr;
    }

    public boolean isbFormRAESCompleto() {
        return bFormRAESCompleto;
    }

    public void setbFormRAESCompleto(boolean bFormRAESCompleto) {
        this.bFormRAESCompleto = bFormRAESCompleto;
    }

    public String getuGuidEnvImagen() {
        return uGuidEnvImagen;
    }

    public void setuGuidEnvImagen(String uGuidEnvImagen) {
        this.uGuidEnvImagen = uGuidEnvImagen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Values are written in the same order readFromParcel reads them, with iId as the only int.
     * Changing the order on one side only would shift every field after it.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.uGuid);
        parcel.writeString(this.vCodAgeCargo);
        parcel.writeString(this.vCodAgeOri);
        parcel.writeString(this.vAlbaran);
        parcel.writeInt(this.iId);
        parcel.writeString(this.vCodServComp);
        parcel.writeString(this.dFecEntr);
        parcel.writeString(this.uGuidEnvImagen);
    }

    public void readFromParcel(Parcel parcel) {
        this.uGuid = parcel.readString();
        this.vCodAgeCargo = parcel.readString();
        this.vCodAgeOri = parcel.readString();
        this.vAlbaran = parcel.readString();
        this.iId = parcel.readInt();
        this.vCodServComp = parcel.readString();
        this.dFecEntr = parcel.readString();
        this.uGuidEnvImagen = parcel.readString();
    }

    /**
     * Values come only from the parcel, so the empty constructor's defaults do not apply, and
     * bFormRAESCompleto is left false.
     */
    public EnvServComplementariosUsu(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild instances and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<EnvServComplementariosUsu> CREATOR = new Parcelable.Creator<EnvServComplementariosUsu>() {
        @Override
        public EnvServComplementariosUsu createFromParcel(Parcel in) {
            return new EnvServComplementariosUsu(in);
        }

        @Override
        public EnvServComplementariosUsu[] newArray(int size) {
            return new EnvServComplementariosUsu[size];
        }

    };

    /**
     * Matches rows whose joined key V_COD_AGE_CARGO || V_COD_AGE_ORI || V_ALBARAN is missing from
     * tabla. tabla is appended as written, so it must be a plain table name.
     */
    public static String getWhereDelete(String tabla){
        return "(V_COD_AGE_CARGO || V_COD_AGE_ORI || V_ALBARAN) not in (select (V_COD_AGE_CARGO || V_COD_AGE_ORI || V_ALBARAN) from " + tabla + ") ";
    }
}

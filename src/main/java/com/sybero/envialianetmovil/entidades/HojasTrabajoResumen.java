/*
 * Holds per-sheet summary totals for envíos and recogidas, stored in the HTR table under short
 * column names and passed between components as a Parcelable. The Entidad overrides give the base
 * class the table, the values to write, the columns to read and a GUID substring where clause.
 * writeToParcel and readFromParcel share one field order, which differs from HojasTrabajo's. The
 * class has no loader, so its totals come only from callers of the setters or from a parcel.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class HojasTrabajoResumen extends Entidad implements Parcelable {

    /**
     * Column names here are short codes rather than the longer names the Java constants carry, so
     * any query against HTR must use these constant values.
     */
    public static final String TABLE = "HTR";

    public static final String I_ID = "ID";
    public static final String V_COD = "COD";
    public static final String V_COD_REP = "CR";
    public static final String D_FEC_HORA_DEFINITIVA = "FHD";
    public static final String I_TOTAL_ENV_PENDIENTES = "TEP";
    public static final String I_TOTAL_ENV_INCIDENCIA = "TEI";
    public static final String I_TOTAL_ENV_ENTREGADOS = "TEE";
    public static final String I_TOTAL_ENV_ENTREGADOS_ACUSE_RET = "TEEAR";
    public static final String F_IMPORTE_TOTAL_ECONOMICO_ENV_ENTREGADOS = "ITEEE";
    public static final String I_TOTAL_REC_PENDIENTES = "TRP";
    public static final String I_TOTAL_REC_INCIDENCIA = "TRI";
    public static final String I_TOTAL_REC_REALIZADAS = "TRR";
    public static final String F_IMPORTE_TOTAL_ACTICIPO_REC_REALIZADOS = "ITARR";



    private int iId;
    private String vCod;
    private String vCodRep;
    private String dFecHoraDefinitiva;
    /**
     * Not among the table columns; it survives only through the parcel, where it is written
     * second, right after uGuid.
     */
    private boolean checked;

    /**
     * The counters start at 0 in the default constructor, so an unset total is stored as 0 rather
     * than left out.
     */
    private int iTotalEnviosPendientes;
    private int iTotalEnviosIncidencia;
    private int iTotalEnviosEntregados;
    private int iTotalEnviosEntregadosAcuseRet;
    /**
     * The amounts are float and pass through writeFloat and the Float overload of
     * ContentValues.put, so they keep single precision, about seven significant digits.
     */
    private float fImporteTotalEconomicoEnviosEntregados;
    private int iTotalRecogidasPendientes;
    private int iTotalRecogidasIncidencia;
    private int iTotalRecogidasRealizadas;
    private float fImporteTotalAnticipoRecogidasRealizadas;

    /**
     * Id -1 and empty strings are the not-yet-loaded defaults; checked starts true, as in
     * HojasTrabajo.
     */
    public HojasTrabajoResumen() {
        this.iId = -1;
        this.vCod = "";
        this.vCodRep = "";
        this.dFecHoraDefinitiva = "";
        this.checked = true;
        this.iTotalEnviosPendientes = 0;
        this.iTotalEnviosIncidencia = 0;
        this.iTotalEnviosEntregados = 0;
        this.iTotalEnviosEntregadosAcuseRet = 0;
        this.fImporteTotalEconomicoEnviosEntregados = 0;
        this.iTotalRecogidasPendientes = 0;
        this.iTotalRecogidasIncidencia = 0;
        this.iTotalRecogidasRealizadas = 0;
        this.fImporteTotalAnticipoRecogidasRealizadas = 0;
        this.uGuid = "";
    }

    public int getiId() {
        return iId;
    }

    public void setiId(int iId) {
        this.iId = iId;
    }

    public String getvCod() {
        return vCod;
    }

    public void setvCod(String vCod) {
        this.vCod = vCod;
    }

    public String getvCodRep() {
        return vCodRep;
    }

    public void setvCodRep(String vCodRep) {
        this.vCodRep = vCodRep;
    }

    public String getdFecHoraDefinitiva() {
        return dFecHoraDefinitiva;
    }

    public void setdFecHoraDefinitiva(String dFecHoraDefinitiva) {
        this.dFecHoraDefinitiva = dFecHoraDefinitiva;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getiTotalEnviosPendientes() {
        return iTotalEnviosPendientes;
    }

    public void setiTotalEnviosPendientes(int iTotalEnviosPendientes) {
        this.iTotalEnviosPendientes = iTotalEnviosPendientes;
    }

    public int getiTotalEnviosIncidencia() {
        return iTotalEnviosIncidencia;
    }

    public void setiTotalEnviosIncidencia(int iTotalEnviosIncidencia) {
        this.iTotalEnviosIncidencia = iTotalEnviosIncidencia;
    }

    public int getiTotalEnviosEntregados() {
        return iTotalEnviosEntregados;
    }

    public void setiTotalEnviosEntregados(int iTotalEnviosEntregados) {
        this.iTotalEnviosEntregados = iTotalEnviosEntregados;
    }

    public int getiTotalEnviosEntregadosAcuseRet() {
        return iTotalEnviosEntregadosAcuseRet;
    }

    public void setiTotalEnviosEntregadosAcuseRet(int iTotalEnviosEntregadosAcuseRet) {
        this.iTotalEnviosEntregadosAcuseRet = iTotalEnviosEntregadosAcuseRet;
    }

    public float getfImporteTotalEconomicoEnviosEntregados() {
        return fImporteTotalEconomicoEnviosEntregados;
    }

    public void setfImporteTotalEconomicoEnviosEntregados(float fImporteTotalEconomicoEnviosEntregados) {
        this.fImporteTotalEconomicoEnviosEntregados = fImporteTotalEconomicoEnviosEntregados;
    }

    public int getiTotalRecogidasPendientes() {
        return iTotalRecogidasPendientes;
    }

    public void setiTotalRecogidasPendientes(int iTotalRecogidasPendientes) {
        this.iTotalRecogidasPendientes = iTotalRecogidasPendientes;
    }

    public int getiTotalRecogidasIncidencia() {
        return iTotalRecogidasIncidencia;
    }

    public void setiTotalRecogidasIncidencia(int iTotalRecogidasIncidencia) {
        this.iTotalRecogidasIncidencia = iTotalRecogidasIncidencia;
    }

    public int getiTotalRecogidasRealizadas() {
        return iTotalRecogidasRealizadas;
    }

    public void setiTotalRecogidasRealizadas(int iTotalRecogidasRealizadas) {
        this.iTotalRecogidasRealizadas = iTotalRecogidasRealizadas;
    }

    public float getfImporteTotalAnticipoRecogidasRealizadas() {
        return fImporteTotalAnticipoRecogidasRealizadas;
    }

    public void setfImporteTotalAnticipoRecogidasRealizadas(float fImporteTotalAnticipoRecogidasRealizadas) {
        this.fImporteTotalAnticipoRecogidasRealizadas = fImporteTotalAnticipoRecogidasRealizadas;
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    @Override
    protected ContentValues getAbstractValues() {
        // Writes every persisted field, including both float amounts; checked has no column and is
        // left out.
        ContentValues values = new ContentValues();
        values.put(U_GUID, getuGuid());
        values.put(I_ID, getiId());
        values.put(V_COD, getvCod());
        values.put(V_COD_REP, getvCodRep());
        values.put(V_COD_REP, getvCodRep());
        values.put(D_FEC_HORA_DEFINITIVA, getdFecHoraDefinitiva());
        values.put(I_TOTAL_ENV_PENDIENTES, getiTotalEnviosPendientes());
        values.put(I_TOTAL_ENV_INCIDENCIA, getiTotalEnviosIncidencia());
        values.put(I_TOTAL_ENV_ENTREGADOS, getiTotalEnviosEntregados());
        values.put(I_TOTAL_ENV_ENTREGADOS_ACUSE_RET, getiTotalEnviosEntregadosAcuseRet());
        values.put(F_IMPORTE_TOTAL_ECONOMICO_ENV_ENTREGADOS, getfImporteTotalEconomicoEnviosEntregados());
        values.put(I_TOTAL_REC_PENDIENTES, getiTotalRecogidasPendientes());
        values.put(I_TOTAL_REC_INCIDENCIA, getiTotalRecogidasIncidencia());
        values.put(I_TOTAL_REC_REALIZADAS, getiTotalRecogidasRealizadas());
        values.put(F_IMPORTE_TOTAL_ACTICIPO_REC_REALIZADOS, getfImporteTotalAnticipoRecogidasRealizadas());
        return values;
    }

    @Override
    protected String getAbstractWhere() {
        // Uses the same substring match as HojasTrabajo: the braces are stripped and the value is
        // wrapped in %, so '{X}' and 'X' both give U_GUID like '%X%'.
        return U_GUID + " like '%" + getuGuid().replace("{", "").replace("}", "") + "%'";
    }

    @Override
    protected String[] getAbstractFields() {
        // Fourteen columns, matching the fourteen distinct keys put by getAbstractValues.
        return new String[]{
                I_ID,
                V_COD,
                V_COD_REP,
                D_FEC_HORA_DEFINITIVA,
                U_GUID,
                I_TOTAL_ENV_PENDIENTES,
                I_TOTAL_ENV_INCIDENCIA,
                I_TOTAL_ENV_ENTREGADOS,
                I_TOTAL_ENV_ENTREGADOS_ACUSE_RET,
                F_IMPORTE_TOTAL_ECONOMICO_ENV_ENTREGADOS,
                I_TOTAL_REC_PENDIENTES,
                I_TOTAL_REC_INCIDENCIA,
                I_TOTAL_REC_REALIZADAS,
                F_IMPORTE_TOTAL_ACTICIPO_REC_REALIZADOS
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order is a contract with readFromParcel: uGuid, the checked byte, then the id, the
        // strings and the totals in field order. A new field must go at the same position in both
        // methods.
        parcel.writeString(uGuid);
        parcel.writeByte((byte) (checked ? 1 : 0));
        parcel.writeInt(iId);
        parcel.writeString(vCod);
        parcel.writeString(vCodRep);
        parcel.writeString(dFecHoraDefinitiva);
        parcel.writeInt(iTotalEnviosPendientes);
        parcel.writeInt(iTotalEnviosIncidencia);
        parcel.writeInt(iTotalEnviosEntregados);
        parcel.writeInt(iTotalEnviosEntregadosAcuseRet);
        parcel.writeFloat(fImporteTotalEconomicoEnviosEntregados);
        parcel.writeInt(iTotalRecogidasPendientes);
        parcel.writeInt(iTotalRecogidasIncidencia);
        parcel.writeInt(iTotalRecogidasRealizadas);
        parcel.writeFloat(fImporteTotalAnticipoRecogidasRealizadas);
    }

    public void readFromParcel(Parcel parcel) {
        uGuid = parcel.readString();
        // Any byte other than 1 reads as false; writeToParcel only ever writes 0 or 1.
        checked = parcel.readByte() == 1;
        iId = parcel.readInt();
        vCod = parcel.readString();
        vCodRep = parcel.readString();
        dFecHoraDefinitiva = parcel.readString();
        iTotalEnviosPendientes = parcel.readInt();
        iTotalEnviosIncidencia = parcel.readInt();
        iTotalEnviosEntregados = parcel.readInt();
        iTotalEnviosEntregadosAcuseRet = parcel.readInt();
        // readFloat pairs with writeFloat in writeToParcel; changing either to double would shift
        // every later value.
        fImporteTotalEconomicoEnviosEntregados = parcel.readFloat();
        iTotalRecogidasPendientes = parcel.readInt();
        iTotalRecogidasIncidencia = parcel.readInt();
        iTotalRecogidasRealizadas = parcel.readInt();
        fImporteTotalAnticipoRecogidasRealizadas = parcel.readFloat();
    }

    /**
     * Android calls createFromParcel to rebuild an instance; the Parcel constructor skips the
     * default constructor, so every field comes only from the parcel.
     */
    public static final Creator<HojasTrabajoResumen> CREATOR = new Creator<HojasTrabajoResumen>() {
        @Override
        public HojasTrabajoResumen createFromParcel(Parcel parcel) {
            return new HojasTrabajoResumen(parcel);
        }

        @Override
        public HojasTrabajoResumen[] newArray(int i) {
            return new HojasTrabajoResumen[i];
        }
    };

    /**
     * Fills a fresh object straight from the parcel, which must have been written by this class's
     * writeToParcel.
     */
    public HojasTrabajoResumen(Parcel parcel) {
        readFromParcel(parcel);
    }
}

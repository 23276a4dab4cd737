/*
 * Models one row of the ENV_PREASIGNACIONES table as a Parcelable entity built on Entidad.
 * Column-name constants tie each field to its column. getAbstractValues turns the fields into
 * ContentValues keyed by those names, getAbstractFields lists the names for reads, and
 * getAbstractWhere selects the row by the inherited uGuid. writeToParcel and readFromParcel copy
 * every field, including three that have no column, in one fixed order so instances can be passed
 * between Android components. The static obtenerEnvPreasignados reads the whole table through the
 * database adapter obtained from PDACliente and turns each row into a HojasTrabajoEnvios entry.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.utils.DinaLog;

import java.util.ArrayList;

/**
 * Plain holder of fields with getters and setters. Apart from the inherited uGuid, only the five
 * key strings get values from a constructor; every other field starts as null, false or zero until
 * a setter or a parcel fills it.
 */
public class EnvPreasignados extends Entidad implements Parcelable {


    /**
     * Table name returned by getAbstractTable. The raw query in obtenerEnvPreasignados writes the
     * same name out literally, so renaming the table means changing both places.
     */
    public static final String TABLE = "ENV_PREASIGNACIONES";

    /**
     * Column names, each equal to the name of its own constant. The same strings serve as
     * ContentValues keys and in the column list, and are written out again as literals in the
     * cursor lookups of obtenerEnvPreasignados.
     */
    public static final String V_COD_AGE_CARGO = "V_COD_AGE_CARGO";
    public static final String V_COD_AGE_ORI = "V_COD_AGE_ORI";
    public static final String V_ALBARAN = "V_ALBARAN";
    public static final String V_BUL = "V_BUL";
    public static final String V_COD_RUTA_DIS = "V_COD_RUTA_DIS";
    public static final String B_ACUSE = "B_ACUSE";
    public static final String B_GEST_DES = "B_GEST_DES";
    public static final String B_RETORNO = "B_RETORNO";
    public static final String B_SABADO = "B_SABADO";
    public static final String D_FECHA = "D_FECHA";
    public static final String D_FEC_ENTR = "D_FEC_ENTR";
    public static final String F_ANTICIPO = "F_ANTICIPO";
    public static final String F_COB_CLI = "F_COB_CLI";
    public static final String F_PESO = "F_PESO";
    public static final String F_PORTE_DEB = "F_PORTE_DEB";
    public static final String F_REEMBOLSO = "F_REEMBOLSO";
    public static final String I_BUL = "I_BUL";
    /**
     * Column for the uGuidEnvInc field. The record's own key column, U_GUID, is not declared here
     * but inherited together with the uGuid field.
     */
    public static final String U_GUID_ENV_INC = "U_GUID_ENV_INC";
    public static final String V_COD_AGE_DES = "V_COD_AGE_DES";
    public static final String V_COD_CLI = "V_COD_CLI";
    public static final String V_COD_CLI_DEP = "V_COD_CLI_DEP";
    public static final String V_COD_SAL_RUTA = "V_COD_SAL_RUTA";
    public static final String V_COD_TIPO_EST = "V_COD_TIPO_EST";
    public static final String V_COD_TIPO_INC = "V_COD_TIPO_INC";
    /**
     * Column that obtenerEnvPreasignados sorts on, in descending order.
     */
    public static final String V_COD_TIPO_SERV = "V_COD_TIPO_SERV";
    public static final String V_CP_DES = "V_CP_DES";
    public static final String V_CP_ORI = "V_CP_ORI";
    public static final String V_DES_SAL_RUTA = "V_DES_SAL_RUTA";
    public static final String V_DES_TIPO_SERV = "V_DES_TIPO_SERV";
    public static final String V_DIR_DES = "V_DIR_DES";
    public static final String V_DIR_ORI = "V_DIR_ORI";
    public static final String V_NOM_CLI = "V_NOM_CLI";
    public static final String V_NOM_CLI_DEP = "V_NOM_CLI_DEP";
    public static final String V_NOM_DES = "V_NOM_DES";
    public static final String V_NOM_ORI = "V_NOM_ORI";
    public static final String V_NUM_DES = "V_NUM_DES";
    public static final String V_NUM_ORI = "V_NUM_ORI";
    public static final String V_OBS = "V_OBS";
    public static final String V_PISO_DES = "V_PISO_DES";
    public static final String V_PISO_ORI = "V_PISO_ORI";
    public static final String V_POB_DES = "V_POB_DES";
    public static final String V_POB_ORI = "V_POB_ORI";
    public static final String V_TIPO_VIA_DES = "V_TIPO_VIA_DES";
    public static final String V_TIPO_VIA_ORI = "V_TIPO_VIA_ORI";
    public static final String V_TLF_DES = "V_TLF_DES";
    public static final String V_TLF_ORI = "V_TLF_ORI";
    public static final String V_PERS_CONTACTO = "V_PERS_CONTACTO";
    public static final String V_HORARIO = "V_HORARIO";
    public static final String V_CAMPO_3 = "V_CAMPO_3";
    public static final String V_REF = "V_REF";
    public static final String V_CIF_ORI = "V_CIF_ORI";






    /**
     * Neither constructor sets this field, so it reads null on a new object until its setter or a
     * parcel gives it a value.
     */
    private String uGuidEnvInc;

    /**
     * Five key strings set by both constructors. The no-arg one makes them empty strings; the
     * other takes them as arguments and stores whatever is passed, null included.
     */
    private String vCodAgeCargo;
    private String vCodAgeOri;
    private String vAlbaran;
    private String vBul;
    private String vCodRutaDis;

    /**
     * Flags kept as booleans. ContentValues receives them as Boolean values, and in the parcel
     * each takes one byte: 1 for true, 0 for false.
     */
    private boolean bAcuse;
    private boolean bGestDes;
    private boolean bRetorno;
    private boolean bSabado;


    /**
     * Origin and destination address parts, all plain strings with no format check. They stay null
     * until set.
     */
    private String vNumOri;
    private String vCpOri;
    private String vPisoOri;
    private String vPobOri;
    private String vDirOri;
    private String vTipoViaOri;
    private String vNumDes;
    private String vTipoViaDes;
    private String vPisoDes;
    private String vDirDes;
    private String vPobDes;
    private String vCpDes;
    private String vTlfDes;

    /**
     * Numeric values default to zero. Their float and int types decide which put and write methods
     * carry them into ContentValues and the parcel.
     */
    private float fPeso;
    /**
     * Integer stored in column I_BUL, separate from the string vBul key that both constructors
     * set.
     */
    private int iBultos;
    private float fReembolso;
    private float fAnticipo;
    private float fCobCli;
    private float fPorteDeb;

    /**
     * Dates kept as strings exactly as given; nothing in this class parses or checks them.
     */
    private String dFecha;
    private String dFecEntr;

    private String vCodCli;
    private String vNomCli;
    private String vCodCliDep;
    private String vNomCliDep;
    private String vNomOri;
    private String vTlfOri;
    private String vNomDes;
    private String vCodAgeDes;
    private String vCodTipoServ;
    private String vDesTipoServ;
    private String vCodSalRuta;
    private String vDesSalRuta;
    private String vCodTipoInc;
    private String vObs;
    private String vHorario;


    /**
     * The coordinates have no column constant and no entry in getAbstractValues. They therefore
     * travel through a parcel round trip but are not part of the values map built for the table.
     */
    private String vLatitudDirDes;
    private String vLongitudDirDes;

    private String vRef;

    private String vCodTipoEst;

    private String vCifOri;


    private String vCampo3;


    private String vPersContacto;

    /**
     * Like the coordinates, this field has no column and moves only through the parcel methods and
     * its own getter and setter.
     */
    private String vPrevision;




    /**
     * Sets the inherited uGuid, which getAbstractWhere filters on and getAbstractValues writes to
     * U_GUID, along with the five key strings. Every other field keeps its default of null, false
     * or zero.
     */
    public EnvPreasignados(String vCodAgeCargo, String vCodAgeOri, String vAlbaran, String vBul, String vCodRutaDis, String uGuid) {
        super();

        this.uGuid=uGuid;
        this.vCodAgeCargo = vCodAgeCargo;
        this.vCodAgeOri = vCodAgeOri;
        this.vAlbaran = vAlbaran;
        this.vBul = vBul;
        this.vCodRutaDis = vCodRutaDis;
    }

    /**
     * Leaves uGuid as the base class sets it. The five key strings become empty rather than null,
     * so callers can read them before any setter runs.
     */
    public EnvPreasignados(){
        super();

        this.vCodAgeCargo = "";
        this.vCodAgeOri = "";
        this.vAlbaran = "";
        this.vBul = "";
        this.vCodRutaDis = "";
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

    public String getvBul() {
        return vBul;
    }

    public void setvBul(String vBul) {
        this.vBul = vBul;
    }

    public String getvCodRutaDis() {
        return vCodRutaDis;
    }

    public void setvCodRutaDis(String vCodRutaDis) {
        this.vCodRutaDis = vCodRutaDis;
    }

    public boolean isbAcuse() {
        return bAcuse;
    }

    public void setbAcuse(boolean bAcuse) {
        this.bAcuse = bAcuse;
    }

    public boolean isbGestDes() {
        return bGestDes;
    }

    public void setbGestDes(boolean bGestDes) {
        this.bGestDes = bGestDes;
    }

    public boolean isbRetorno() {
        return bRetorno;
    }

    public void setbRetorno(boolean bRetorno) {
        this.bRetorno = bRetorno;
    }

    public boolean isbSabado() {
        return bSabado;
    }

    public void setbSabado(boolean bSabado) {
        this.bSabado = bSabado;
    }

    public String getdFecha() {
        return dFecha;
    }

    public void setdFecha(String dFecha) {
        this.dFecha = dFecha;
    }

    public String getdFecEntr() {
        return dFecEntr;
    }

    public void setdFecEntr(String dFecEntr) {
        this.dFecEntr = dFecEntr;
    }

    public float getfAnticipo() {
        return fAnticipo;
    }

    public void setfAnticipo(float fAnticipo) {
        this.fAnticipo = fAnticipo;
    }

    public float getfCobCli() {
        return fCobCli;
    }

    public void setfCobCli(float fCobCli) {
        this.fCobCli = fCobCli;
    }

    public float getfPeso() {
        return fPeso;
    }

    public void setfPeso(float fPeso) {
        this.fPeso = fPeso;
    }

    public float getfPorteDeb() {
        return fPorteDeb;
    }

    public void setfPorteDeb(float fPorteDeb) {
        this.fPorteDeb = fPorteDeb;
    }

    public float getfReembolso() {
        return fReembolso;
    }

    public void setfReembolso(float fReembolso) {
        this.fReembolso = fReembolso;
    }

    /**
     * Value that obtenerEnvPreasignados reads from I_BUL and passes as the last HojasTrabajoEnvios
     * argument.
     */
    public int getiBultos() {
        return iBultos;
    }

    public void setiBultos(int iBultos) {
        this.iBultos = iBultos;
    }

    public String getuGuidEnvInc() {
        return uGuidEnvInc;
    }

    public void setuGuidEnvInc(String uGuidEnvInc) {
        this.uGuidEnvInc = uGuidEnvInc;
    }

    public String getvCodAgeDes() {
        return vCodAgeDes;
    }

    public void setvCodAgeDes(String vCodAgeDes) {
        this.vCodAgeDes = vCodAgeDes;
    }

    public String getvCodCli() {
        return vCodCli;
    }

    public void setvCodCli(String vCodCli) {
        this.vCodCli = vCodCli;
    }

    public String getvCodCliDep() {
        return vCodCliDep;
    }

    public void setvCodCliDep(String vCodCliDep) {
        this.vCodCliDep = vCodCliDep;
    }

    public String getvCodSalRuta() {
        return vCodSalRuta;
    }

    public void setvCodSalRuta(String vCodSalRuta) {
        this.vCodSalRuta = vCodSalRuta;
    }

    public String getvCodTipoEst() {
        return vCodTipoEst;
    }

    public void setvCodTipoEst(String vCodTipoEst) {
        this.vCodTipoEst = vCodTipoEst;
    }

    public String getvCodTipoInc() {
        return vCodTipoInc;
    }

    public void setvCodTipoInc(String vCodTipoInc) {
        this.vCodTipoInc = vCodTipoInc;
    }

    public String getvCodTipoServ() {
        return vCodTipoServ;
    }

    public void setvCodTipoServ(String vCodTipoServ) {
        this.vCodTipoServ = vCodTipoServ;
    }

    public String getvCpDes() {
        return vCpDes;
    }

    public void setvCpDes(String vCpDes) {
        this.vCpDes = vCpDes;
    }

    public String getvCpOri() {
        return vCpOri;
    }

    public void setvCpOri(String vCpOri) {
        this.vCpOri = vCpOri;
    }

    public String getvDesSalRuta() {
        return vDesSalRuta;
    }

    public void setvDesSalRuta(String vDesSalRuta) {
        this.vDesSalRuta = vDesSalRuta;
    }

    public String getvDesTipoServ() {
        return vDesTipoServ;
    }

    public void setvDesTipoServ(String vDesTipoServ) {
        this.vDesTipoServ = vDesTipoServ;
    }

    public String getvDirDes() {
        return vDirDes;
    }

    public void setvDirDes(String vDirDes) {
        this.vDirDes = vDirDes;
    }

    public String getvDirOri() {
        return vDirOri;
    }

    public void setvDirOri(String vDirOri) {
        this.vDirOri = vDirOri;
    }

    public String getvNomCli() {
        return vNomCli;
    }

    public void setvNomCli(String vNomCli) {
        this.vNomCli = vNomCli;
    }

    public String getvNomCliDep() {
        return vNomCliDep;
    }

    public void setvNomCliDep(String vNomCliDep) {
        this.vNomCliDep = vNomCliDep;
    }

    public String getvNomDes() {
        return vNomDes;
    }

    public void setvNomDes(String vNomDes) {
        this.vNomDes = vNomDes;
    }

    public String getvNomOri() {
        return vNomOri;
    }

    public void setvNomOri(String vNomOri) {
        this.vNomOri = vNomOri;
    }

    public String getvNumDes() {
        return vNumDes;
    }

    public void setvNumDes(String vNumDes) {
        this.vNumDes = vNumDes;
    }

    public String getvNumOri() {
        return vNumOri;
    }

    public void setvNumOri(String vNumOri) {
        this.vNumOri = vNumOri;
    }

    public String getvObs() {
        return vObs;
    }

    public void setvObs(String vObs) {
        this.vObs = vObs;
    }

    public String getvPersContacto() {
        return vPersContacto;
    }

    public void setvPersContacto(String vPersContacto) {
        this.vPersContacto = vPersContacto;
    }

    public String getvPisoDes() {
        return vPisoDes;
    }

    public void setvPisoDes(String vPisoDes) {
        this.vPisoDes = vPisoDes;
    }

    public String getvPisoOri() {
        return vPisoOri;
    }

    public void setvPisoOri(String vPisoOri) {
        this.vPisoOri = vPisoOri;
    }

    public String getvPobDes() {
        return vPobDes;
    }

    public void setvPobDes(String vPobDes) {
        this.vPobDes = vPobDes;
    }

    public String getvPobOri() {
        return vPobOri;
    }

    public void setvPobOri(String vPobOri) {
        this.vPobOri = vPobOri;
    }

    public String getvTipoViaDes() {
        return vTipoViaDes;
    }

    public void setvTipoViaDes(String vTipoViaDes) {
        this.vTipoViaDes = vTipoViaDes;
    }

    public String getvTipoViaOri() {
        return vTipoViaOri;
    }

    public void setvTipoViaOri(String vTipoViaOri) {
        this.vTipoViaOri = vTipoViaOri;
    }

    public String getvTlfDes() {
        return vTlfDes;
    }

    public void setvTlfDes(String vTlfDes) {
        this.vTlfDes = vTlfDes;
    }

    public String getvTlfOri() {
        return vTlfOri;
    }

    public void setvTlfOri(String vTlfOri) {
        this.vTlfOri = vTlfOri;
    }

    public String getvHorario() {
        return vHorario;
    }

    public void setvHorario(String vHorario) {
        this.vHorario = vHorario;
    }

    public String getvCampo3() {
        return vCampo3;
    }

    public void setvCampo3(String vCampo3) {
        this.vCampo3 = vCampo3;
    }

    public String getvLatitudDirDes() {
        return vLatitudDirDes;
    }

    public void setvLatitudDirDes(String vLatitudDirDes) {
        this.vLatitudDirDes = vLatitudDirDes;
    }

    public String getvLongitudDirDes() {
        return vLongitudDirDes;
    }

    public void setvLongitudDirDes(String vLongitudDirDes) {
        this.vLongitudDirDes = vLongitudDirDes;
    }

    /**
     * With no column behind it, a value set here is not written by getAbstractValues; only the
     * parcel methods carry it.
     */
    public String getvPrevision() {
        return vPrevision;
    }

    public void setvPrevision(String vPrevision) {
        this.vPrevision = vPrevision;
    }

    public String getvRef() {
        return vRef;
    }

    public void setvRef(String vRef) {
        this.vRef = vRef;
    }

    public String getvCifOri() {
        return vCifOri;
    }

    public void setvCifOri(String vCifOri) {
        this.vCifOri = vCifOri;
    }



    /**
     * Returns the static table name. Reaching it through this still reads the static constant, so
     * the result does not depend on the instance.
     */
    protected String getAbstractTable(){
        return this.TABLE;
    }

    /**
     * Builds WHERE text that compares the U_GUID column with this record's uGuid using LIKE,
     * wrapping the value in single quotes. For a uGuid of abc-1, the result is U_GUID like
     * 'abc-1'.
     */
    protected String getAbstractWhere(){
            return this.U_GUID + " like '" + this.getuGuid() +"'";
    }

    /**
     * Maps fields to columns one by one. A null String field is put as a null entry, so the column
     * is set to NULL rather than left out of the map. Booleans are boxed to Boolean, and the
     * floats and the int go in as numbers. The coordinates and vPrevision have no entry here.
     */
    protected ContentValues getAbstractValues(){
        ContentValues values = new ContentValues();
        values.put(this.V_COD_AGE_CARGO,this.getvCodAgeCargo());
        values.put(this.V_COD_AGE_ORI,this.getvCodAgeOri());
        values.put(this.V_ALBARAN,this.getvAlbaran());
        values.put(this.V_BUL,this.getvBul());
        values.put(this.V_COD_RUTA_DIS,this.getvCodRutaDis());
        values.put(this.B_ACUSE,this.isbAcuse());
        values.put(this.B_GEST_DES,this.isbGestDes());
        values.put(this.B_RETORNO,this.isbRetorno());
        values.put(this.B_SABADO,this.isbSabado());
        values.put(this.D_FECHA,this.getdFecha());
        values.put(this.D_FEC_ENTR,this.getdFecEntr());
        values.put(this.F_ANTICIPO,this.getfAnticipo());
        values.put(this.F_COB_CLI,this.getfCobCli());
        values.put(this.F_PESO,this.getfPeso());
        values.put(this.F_PORTE_DEB,this.getfPorteDeb());
        values.put(this.F_REEMBOLSO,this.getfReembolso());
        values.put(this.I_BUL,this.getiBultos());
        // Includes the inherited key, so a row written from this map holds the same uGuid that
        // getAbstractWhere matches later.
        values.put(this.U_GUID,this.getuGuid());
        values.put(this.U_GUID_ENV_INC,this.getuGuidEnvInc());
        values.put(this.V_COD_AGE_DES,this.getvCodAgeDes());
        values.put(this.V_COD_CLI,this.getvCodCli());
        values.put(this.V_COD_CLI_DEP,this.getvCodCliDep());
        values.put(this.V_COD_SAL_RUTA,this.getvCodSalRuta());
        values.put(this.V_COD_TIPO_EST,this.getvCodTipoEst());
        values.put(this.V_COD_TIPO_INC,this.getvCodTipoInc());
        values.put(this.V_COD_TIPO_SERV,this.getvCodTipoServ());
        values.put(this.V_CP_DES,this.getvCpDes());
        values.put(this.V_CP_ORI,this.getvCpOri());
        values.put(this.V_DES_SAL_RUTA,this.getvDesSalRuta());
        values.put(this.V_DES_TIPO_SERV,this.getvDesTipoServ());
        values.put(this.V_DIR_DES,this.getvDirDes());
        values.put(this.V_DIR_ORI,this.getvDirOri());
        values.put(this.V_NOM_CLI,this.getvNomCli());
        values.put(this.V_NOM_CLI_DEP,this.getvNomCliDep());
        values.put(this.V_NOM_DES,this.getvNomDes());
        values.put(this.V_NOM_ORI,this.getvNomOri());
        values.put(this.V_NUM_DES,this.getvNumDes());
        values.put(this.V_NUM_ORI,this.getvNumOri());
        values.put(this.V_OBS,this.getvObs());
        values.put(this.V_PISO_DES,this.getvPisoDes());
        values.put(this.V_PISO_ORI,this.getvPisoOri());
        values.put(this.V_POB_DES,this.getvPobDes());
        values.put(this.V_POB_ORI,this.getvPobOri());
        values.put(this.V_TIPO_VIA_DES,this.getvTipoViaDes());
        values.put(this.V_TIPO_VIA_ORI,this.getvTipoViaOri());
        values.put(this.V_TLF_DES,this.getvTlfDes());
        values.put(this.V_TLF_ORI,this.getvTlfOri());
        values.put(this.V_PERS_CONTACTO,this.getvPersContacto());
        values.put(this.V_HORARIO,this.getvHorario());
        values.put(this.V_CAMPO_3,this.getvCampo3());
        values.put(this.V_REF,this.getvRef());
        values.put(this.V_CIF_ORI,this.getvCifOri());

        return values;
    }

    /**
     * Builds a new array on each call, listing column names for reads. obtenerEnvPreasignados does
     * not use it: that method selects every column and looks each one up by name.
     */
    protected String[] getAbstractFields(){
        String[] columns =  {this.V_COD_AGE_CARGO, this.V_COD_AGE_ORI,this.V_ALBARAN,
                this.V_BUL,this.V_COD_RUTA_DIS,this.B_ACUSE,
                this.B_GEST_DES,this.B_RETORNO,this.B_SABADO,this.D_FECHA,
                this.D_FEC_ENTR,this.F_ANTICIPO,this.F_COB_CLI,this.F_PESO,
                this.F_PORTE_DEB,this.F_REEMBOLSO,this.I_BUL,
                this.U_GUID,this.U_GUID_ENV_INC,this.V_COD_AGE_DES,this.V_COD_CLI,
                this.V_COD_CLI_DEP,this.V_COD_SAL_RUTA,this.V_COD_TIPO_EST,
                this.V_COD_TIPO_INC,this.V_COD_TIPO_SERV,this.V_CP_DES,
                this.V_CP_ORI,this.V_DES_SAL_RUTA,this.V_DES_TIPO_SERV,
                this.V_DES_TIPO_SERV,this.V_DIR_DES,this.V_DIR_ORI,
                this.V_NOM_CLI,this.V_NOM_CLI_DEP,this.V_NOM_DES,this.V_NOM_ORI,
                this.V_NUM_DES,this.V_NUM_ORI,this.V_OBS,
                this.V_PISO_DES,this.V_PISO_ORI,this.V_POB_DES,this.V_POB_ORI,
                this.V_TIPO_VIA_DES,this.V_TIPO_VIA_ORI,this.V_TIPO_VIA_ORI,this.V_TLF_DES,
                this.V_TLF_ORI,this.V_PERS_CONTACTO,this.V_HORARIO,this.V_CAMPO_3,
                this.V_REF,this.V_CIF_ORI
        };

        return columns;
    }

    /**
     * Reads fields back in exactly the order writeToParcel wrote them. Parcel values carry no
     * names, so adding, removing or moving a field in one method but not the other shifts every
     * later value. Strings come back null wherever null was written.
     */
    public void readFromParcel(Parcel in) {
        uGuid=in.readString();
        vCodAgeCargo=in.readString();
        vCodAgeOri=in.readString();
        vAlbaran=in.readString();
        vBul=in.readString();
        vCodRutaDis=in.readString();

        // Each flag was written as one byte, 1 or 0. The check against 1 means any other byte
        // reads as false.
        bAcuse = in.readByte() == 1;
        bGestDes = in.readByte() == 1;
        bRetorno = in.readByte() == 1;
        bSabado = in.readByte() == 1;

        dFecha=in.readString();
        dFecEntr=in.readString();

        // Floats come in the order anticipo, cobCli, peso, porteDeb, reembolso. This differs from
        // the field declaration order but matches writeToParcel, which is what counts.
        fAnticipo=in.readFloat();
        fCobCli=in.readFloat();
        fPeso=in.readFloat();
        fPorteDeb=in.readFloat();
        fReembolso=in.readFloat();

        iBultos=in.readInt();

        uGuidEnvInc=in.readString();

        vCodAgeDes=in.readString();
        vCodCli=in.readString();
        vCodCliDep=in.readString();

        vCodSalRuta=in.readString();
        vCodTipoEst=in.readString();
        vCodTipoInc=in.readString();

        vCodTipoServ=in.readString();
        vCpDes=in.readString();
        vCpOri=in.readString();

        vDesSalRuta=in.readString();
        vDesTipoServ=in.readString();
        vDirDes=in.readString();
        vDirOri=in.readString();

        vNomCli=in.readString();
        vNomCliDep=in.readString();
        vNomDes=in.readString();
        vNomOri=in.readString();

        vNumDes=in.readString();
        vNumOri=in.readString();
        vObs=in.readString();
        vPersContacto=in.readString();

        vPisoDes=in.readString();
        vPisoOri=in.readString();
        vPobDes=in.readString();
        vPobOri=in.readString();

        vTipoViaDes=in.readString();
        vTipoViaOri=in.readString();
        vTlfDes=in.readString();
        vTlfOri=in.readString();

        vHorario=in.readString();
        vCampo3=in.readString();
        // The parcel also carries the coordinates and vPrevision, the fields that
        // getAbstractValues leaves out.
        vLatitudDirDes=in.readString();
        vLongitudDirDes=in.readString();
        vPrevision=in.readString();
        vRef=in.readString();
        vCifOri=in.readString();


    }

    /**
     * The implicit super() runs first; then every field, uGuid included, is overwritten from the
     * stream. The five key strings are therefore not set to empty here but take whatever the
     * parcel holds.
     */
    public EnvPreasignados(Parcel in){
        readFromParcel(in);
    }

    /**
     * Creator that the Android framework finds by the field name CREATOR. It rebuilds single
     * instances and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<EnvPreasignados> CREATOR = new Parcelable.Creator<EnvPreasignados>() {
        @Override
        public EnvPreasignados createFromParcel(Parcel in) {

            return new EnvPreasignados(in);
        }

        @Override
        public EnvPreasignados[] newArray(int size) {
            // Slots in the new array start as null.
            return new EnvPreasignados[size];
        }
    };

    /**
     * Writes uGuid first, then every field in the fixed order that readFromParcel expects. The
     * flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uGuid);
        dest.writeString(this.vCodAgeCargo);
        dest.writeString(this.vCodAgeOri);
        dest.writeString(this.vAlbaran);
        dest.writeString(this.vBul);
        dest.writeString(this.vCodRutaDis);

        // Each boolean becomes a single byte: true gives 1 and false gives 0, matching the
        // comparison with 1 in readFromParcel.
        dest.writeByte((byte) (this.bAcuse ? 1 : 0));
        dest.writeByte((byte) (this.bGestDes ? 1 : 0));
        dest.writeByte((byte) (this.bRetorno ? 1 : 0));
        dest.writeByte((byte) (this.bSabado ? 1 : 0));

        dest.writeString(this.dFecha);
        dest.writeString(this.dFecEntr);

        dest.writeFloat(this.fAnticipo);
        dest.writeFloat(this.fCobCli);
        dest.writeFloat(this.fPeso);
        dest.writeFloat(this.fPorteDeb);
        dest.writeFloat(this.fReembolso);

        dest.writeInt(this.iBultos);

        dest.writeString(this.uGuidEnvInc);

        dest.writeString(this.vCodAgeDes);
        dest.writeString(this.vCodCli);
        dest.writeString(this.vCodCliDep);

        dest.writeString(this.vCodSalRuta);
        dest.writeString(this.vCodTipoEst);
        dest.writeString(this.vCodTipoInc);

        dest.writeString(this.vCodTipoServ);
        dest.writeString(this.vCpDes);
        dest.writeString(this.vCpOri);

        dest.writeString(this.vDesSalRuta);
        dest.writeString(this.vDesTipoServ);
        dest.writeString(this.vDirDes);
        dest.writeString(this.vDirOri);

        dest.writeString(this.vNomCli);
        dest.writeString(this.vNomCliDep);
        dest.writeString(this.vNomDes);
        dest.writeString(this.vNomOri);

        dest.writeString(this.vNumDes);
        dest.writeString(this.vNumOri);
        dest.writeString(this.vObs);
        dest.writeString(this.vPersContacto);

        dest.writeString(this.vPisoDes);
        dest.writeString(this.vPisoOri);
        dest.writeString(this.vPobDes);
        dest.writeString(this.vPobOri);

        dest.writeString(this.vTipoViaDes);
        dest.writeString(this.vTipoViaOri);
        dest.writeString(this.vTlfDes);
        dest.writeString(this.vTlfOri);

        dest.writeString(this.vHorario);
        dest.writeString(this.vCampo3);
        dest.writeString(this.vLatitudDirDes);
        dest.writeString(this.vLongitudDirDes);
        dest.writeString(this.vPrevision);
        dest.writeString(this.vRef);
        dest.writeString(this.vCifOri);

    }

    /**
     * Zero tells the framework that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads every row of the table and returns one HojasTrabajoEnvios per row, in descending order
     * of V_COD_TIPO_SERV as SQLite compares those values. The list is never null. It is empty when
     * the table is empty, the cursor is null, or an exception happens before any row is added; an
     * exception partway through keeps the rows already added.
     */
    public static ArrayList<HojasTrabajoEnvios> obtenerEnvPreasignados(Context context){
        HojasTrabajoEnvios hojasTrabajoEnvios = null;
        ArrayList<HojasTrabajoEnvios> listHojasTrabajo  = new ArrayList<HojasTrabajoEnvios>();

        try{
            // Opens the adapter obtained from PDACliente before the query runs. The argument false
            // is passed through unchanged.
            PDACliente.getInstanceDBAdapter(context).open(false);

            // Selects every column, so each value below is found by name with getColumnIndex
            // rather than by position. The table name is written literally here instead of using
            // TABLE.
            String query = "Select * from ENV_PREASIGNACIONES order by V_COD_TIPO_SERV desc ";

            Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(query);

            // A null cursor skips the loop and the close, leaving the list empty.
            if(cursor!=null){
                if(cursor.getCount()>0){
                    // Starts at the first row and continues until the cursor passes the last one.
                    // With three rows, the loop adds three entries in query order.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()){
                        // Uses ten columns of the row. The fifth, sixth and seventh arguments are
                        // the fixed values -1, false and true for every row, and the last is the
                        // I_BUL integer read with getInt.
                        hojasTrabajoEnvios = new HojasTrabajoEnvios(cursor.getString(cursor.getColumnIndex("V_COD_AGE_CARGO")),
                                cursor.getString(cursor.getColumnIndex("V_COD_AGE_ORI")),
                                cursor.getString(cursor.getColumnIndex("V_ALBARAN")),
                                cursor.getString(cursor.getColumnIndex("V_BUL")),
                                -1,
                                false,
                                true,
                                cursor.getString(cursor.getColumnIndex("V_DES_TIPO_SERV")),
                                cursor.getString(cursor.getColumnIndex("V_COD_RUTA_DIS")),
                                cursor.getString(cursor.getColumnIndex("V_CP_DES")),
                                cursor.getString(cursor.getColumnIndex("V_NOM_DES")),
                                cursor.getInt(cursor.getColumnIndex("I_BUL")));

                        listHojasTrabajo.add(hojasTrabajoEnvios);
                        cursor.moveToNext();
                    }
                }
                // Closes the cursor once the loop is done, before the adapter is closed.
                cursor.close();
            }
            // Closes the adapter on the normal path. The finally block calls close again, so the
            // adapter is also closed when opening or querying throws.
            PDACliente.getInstanceDBAdapter(context).close();
        }catch(Exception e){
            // The error is logged and not rethrown, so a caller receives a list either way and
            // cannot tell a failure from an empty table.
            DinaLog.logError("No se ha podido obtener los envíos preasignados",e);
        }finally {
            try{
                PDACliente.getInstanceDBAdapter(context).close();
            }catch (Exception e1){
                // A failure while closing is logged with an empty message and does not stop the
                // list from being returned.
                DinaLog.logError("",e1);
            }
        }

        // Returns the list built so far: complete on success, partial or empty after an error.
        return listHojasTrabajo;
    }
}

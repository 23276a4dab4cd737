/*
 * Holds one row of the RECOGIDAS table as plain fields and moves it between three forms. Entidad
 * gets the table name, the column values, the projection and a GUID filter from the four
 * getAbstract overrides, all keyed by the column-name constants declared at the top. Android
 * components receive it as a Parcel through writeToParcel, the Parcel constructor and CREATOR, and
 * those two Parcel methods must keep the same field order because a Parcel carries no names.
 * getDireccionRemitente and getDireccionDestinatario format the origin and destination parts as
 * multi-line text, and getValorCampo returns any mapped column as display text.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.sybero.envialianetmovil.utils.Funciones;

/**
 * Extends Entidad, which supplies the uGuid field, getuGuid and the U_GUID constant. Implements
 * Parcelable through describeContents, writeToParcel, the Parcel constructor and CREATOR.
 */
public class Recogidas extends Entidad implements Parcelable {

    /**
     * Table name handed to Entidad by getAbstractTable.
     */
    public final static String TABLE = "RECOGIDAS";
    /**
     * Each column constant holds its own name as text and serves as the ContentValues key, the
     * projection entry and the getValorCampo selector. A column added here must also be added to
     * getAbstractValues, getAbstractFields and getValorCampo before it is stored, read or shown.
     */
    public final static String D_FEC_HORA_ALTA = "D_FEC_HORA_ALTA";
    public final static String D_FEC_REC = "D_FEC_REC";
    public final static String D_FEC_HORA_ASIG_REP = "D_FEC_HORA_ASIG_REP";
    public final static String U_GUID_REC_INC = "U_GUID_REC_INC";
    public final static String V_COD = "V_COD";
    public final static String V_COD_AGE_CARGO = "V_COD_AGE_CARGO";
    public final static String V_COD_AGE_SOL = "V_COD_AGE_SOL";
    public final static String V_COD_AGE_DES = "V_COD_AGE_DES";
    public final static String V_COD_AGE_ORI = "V_COD_AGE_ORI";
    public final static String V_COD_CLI = "V_COD_CLI";
    public final static String V_COD_CLI_DEP = "V_COD_CLI_DEP";
    public final static String V_COD_REP = "V_COD_REP";
    public final static String V_COD_VEH = "V_COD_VEH";
    public final static String V_DES_VEH = "V_DES_VEH";
    public final static String V_COD_TIPO_EST = "V_COD_TIPO_EST";
    public final static String V_COD_TIPO_INC = "V_COD_TIPO_INC";
    public final static String V_COD_TIPO_SERV = "V_COD_TIPO_SERV";
    public final static String V_DES_TIPO_SERV = "V_DES_TIPO_SERV";
    public final static String V_NOM_CLI = "V_NOM_CLI";
    public final static String V_NOM_REP = "V_NOM_REP";
    public final static String V_NOM_ORI = "V_NOM_ORI";
    public final static String V_TIPO_VIA_ORI = "V_TIPO_VIA_ORI";
    public final static String V_DIR_ORI = "V_DIR_ORI";
    public final static String V_NUM_ORI = "V_NUM_ORI";
    public final static String V_PISO_ORI = "V_PISO_ORI";
    public final static String V_CP_ORI = "V_CP_ORI";
    public final static String V_POB_ORI = "V_POB_ORI";
    public final static String V_TLF_ORI = "V_TLF_ORI";
    public final static String V_NOM_DES = "V_NOM_DES";
    public final static String V_TIPO_VIA_DES = "V_TIPO_VIA_DES";
    public final static String V_DIR_DES = "V_DIR_DES";
    public final static String V_NUM_DES = "V_NUM_DES";
    public final static String V_PISO_DES = "V_PISO_DES";
    public final static String V_CP_DES = "V_CP_DES";
    public final static String V_POB_DES = "V_POB_DES";
    public final static String V_TLF_DES = "V_TLF_DES";
    public final static String V_HORARIO = "V_HORARIO";
    public final static String V_PERS_CONTACTO = "V_PERS_CONTACTO";
    public final static String V_REF = "V_REF";
    public final static String V_OBS = "V_OBS";
    public final static String B_SABADO = "B_SABADO";
    public final static String B_AUT_KM = "B_AUT_KM";
    public final static String B_PERMITE_INCI_REP = "B_PERMITE_INCI_REP";
    public final static String F_VALOR = "F_VALOR";
    public final static String F_ANTICIPO = "F_ANTICIPO";
    public final static String F_PESO = "F_PESO";
    public final static String I_BUL = "I_BUL";
    public final static String I_NUM_DES = "I_NUM_DES";
    /**
     * The work-sheet columns are an integer id and two text values; the no-argument constructor
     * starts the id at -1.
     */
    public final static String I_ID_HOJA_TRABAJO = "I_ID_HOJA_TRABAJO";
    public final static String V_COD_HOJA_TRABAJO = "V_COD_HOJA_TRABAJO";
    public final static String D_FEC_HORA_HOJA_TRABAJO = "D_FEC_HORA_HOJA_TRABAJO";
    public final static String F_COBRO = "F_COBRO";

    /**
     * Timestamps are kept as text, not as dates. getValorCampo parses the first three with the
     * month-first pattern MM/dd/yyyy HH:mm:ss, so values stored here are expected in that form.
     */
    private String dFecHoraAlta;
    private String dFecRec;
    private String dFecHoraAsigRep;
    private String vCod;
    private String vCodAgeCargo;
    private String vCodAgeDes;
    private String vCodAgeOri;
    private String vCodAgeSol;
    private String vCodCli;
    private String vCodCliDep;
    private String vCodVeh;
    private String vDesVeh;
    private String vCodRep;
    private String vCodTipoEst;
    private String vCodTipoInc;
    private String vCodTipoServ;
    private String vDesTipoServ;
    private String vNomCli;
    private String vNomRep;
    private String vNomOri;
    private String vTipoViaOri;
    private String vDirOri;
    private String vNumOri;
    private String vPisoOri;
    private String vCpOri;
    private String vPobOri;
    /**
     * The two coordinates and vPrevision have no column constant and are not put by
     * getAbstractValues. They are set only through the constructors, the setters or a Parcel.
     */
    private String vLatitudDirOri;
    private String vLongitudDirOri;
    private String vPrevision;

    private String vNomDes;
    private String vTipoViaDes;
    private String vDirDes;
    private String vNumDes;
    private String vPisoDes;
    private String vCpDes;
    private String vPobDes;
    private String vTlfOri;
    private String vTlfDes;
    private String vHorario;
    private String vPersContacto;
    private String vRef;
    private String vObs;
    /**
     * A second GUID stored under U_GUID_REC_INC, separate from the inherited uGuid that
     * getAbstractWhere matches on.
     */
    private String uGuidRecInc;
    /**
     * Flags are written as single bytes in the Parcel and as Boolean values in ContentValues.
     */
    private boolean bSabado;
    private boolean bAutKm;
    private boolean bPermiteInciRep;
    /**
     * Amounts and weight are floats, so getValorCampo prints them through Float.toString; for
     * example 3 becomes 3.0 and 2.5 stays 2.5.
     */
    private float fValor;
    private float fAnticipo;
    private float fCobro;
    private float fPeso;
    private int iBul;
    private int iNumDes;
    /**
     * Holds -1 after the no-argument constructor, 0 after the short constructor (the Java
     * default), and otherwise the value the caller passed.
     */
    private int iIdHojaTrabajo;
    private String vCodHojaTrabajo;
    private String dFecHoraHojaTrabajo;

    /**
     * Plain accessors follow. Only getvCodVeh replaces a null with another value; every other
     * getter returns its field as stored.
     */
    public int getiNumDes() {
        return iNumDes;
    }

    public void setiNumDes(int iNumDes) {
        this.iNumDes = iNumDes;
    }


    /**
     * Builds a partial record from 11 values. Every other String field stays null and every other
     * number or flag stays 0 or false, unlike after the no-argument constructor, and uGuid is not
     * set here. The address builders cope with those nulls because they check each part for null
     * before using it.
     */
    public Recogidas(String vCod, String vCodTipoServ, String vNomOri, String vDirOri, String vPobOri, String vCpOri, int iBul, String vHorario, int iNumDes, float fCobro, boolean permiteInciRep) {
        this.vCod = vCod;
        this.vCodTipoServ = vCodTipoServ;
        this.vNomOri = vNomOri;
        this.vDirOri = vDirOri;
        this.vPobOri = vPobOri;
        this.vCpOri = vCpOri;
        this.iBul = iBul;
        this.vHorario = vHorario;
        this.iNumDes = iNumDes;
        this.fCobro = fCobro;
        this.bPermiteInciRep = permiteInciRep;
    }

    public boolean isbAutKm() {
        return bAutKm;
    }

    public void setbAutKm(boolean bAutKm) {
        this.bAutKm = bAutKm;
    }

    public boolean isbSabado() {
        return bSabado;
    }

    public void setbSabado(boolean bSabado) {
        this.bSabado = bSabado;
    }

    public String getdFecHoraAlta() {
        return dFecHoraAlta;
    }

    public void setdFecHoraAlta(String dFecHoraAlta) {
        this.dFecHoraAlta = dFecHoraAlta;
    }

    public String getdFecRec() {
        return dFecRec;
    }

    public void setdFecRec(String dFecRec) {
        this.dFecRec = dFecRec;
    }

    public String getdFecHoraAsigRep() {
        return dFecHoraAsigRep;
    }

    public void setdFecHoraAsigRep(String dFecHoraAsigRep) {
        this.dFecHoraAsigRep = dFecHoraAsigRep;
    }

    public float getfAnticipo() {
        return fAnticipo;
    }

    public void setfAnticipo(float fAnticipo) {
        this.fAnticipo = fAnticipo;
    }

    public float getfPeso() {
        return fPeso;
    }

    public void setfPeso(float fPeso) {
        this.fPeso = fPeso;
    }

    public float getfValor() {
        return fValor;
    }

    public void setfValor(float fValor) {
        this.fValor = fValor;
    }

    public int getiBul() {
        return iBul;
    }

    public void setiBul(int iBul) {
        this.iBul = iBul;
    }

    public String getuGuidRecInc() {
        return uGuidRecInc;
    }

    public void setuGuidRecInc(String uGuidRecInc) {
        this.uGuidRecInc = uGuidRecInc;
    }

    public String getvCod() {
        return vCod;
    }

    public void setvCod(String vCod) {
        this.vCod = vCod;
    }

    public String getvCodAgeCargo() {
        return vCodAgeCargo;
    }

    public void setvCodAgeCargo(String vCodAgeCargo) {
        this.vCodAgeCargo = vCodAgeCargo;
    }

    public String getvCodAgeDes() {
        return vCodAgeDes;
    }

    public void setvCodAgeDes(String vCodAgeDes) {
        this.vCodAgeDes = vCodAgeDes;
    }

    public String getvCodAgeOri() {
        return vCodAgeOri;
    }

    public void setvCodAgeOri(String vCodAgeOri) {
        this.vCodAgeOri = vCodAgeOri;
    }

    public String getvCodAgeSol() {
        return vCodAgeSol;
    }

    public void setvCodAgeSol(String vCodAgeSol) {
        this.vCodAgeSol = vCodAgeSol;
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

    public String getvCodRep() {
        return vCodRep;
    }

    public void setvCodRep(String vCodRep) {
        this.vCodRep = vCodRep;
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

    /**
     * A null vehicle code comes back as an empty string, so getAbstractValues stores "" rather
     * than null for V_COD_VEH. getValorCampo reads the field directly and can still return null.
     */
    public String getvCodVeh() {
        if (vCodVeh == null) {
            return "";
        }
        return vCodVeh;
    }

    public void setvCodVeh(String vCodVeh) {
        this.vCodVeh = vCodVeh;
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

    public String getvDesTipoServ() {
        return vDesTipoServ;
    }

    public void setvDesTipoServ(String vDesTipoServ) {
        this.vDesTipoServ = vDesTipoServ;
    }

    public String getvDesVeh() {
        return vDesVeh;
    }

    public void setvDesVeh(String vDesVeh) {
        this.vDesVeh = vDesVeh;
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

    public String getvNomRep() {
        return vNomRep;
    }

    public void setvNomRep(String vNomRep) {
        this.vNomRep = vNomRep;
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

    public int getiIdHojaTrabajo() {
        return iIdHojaTrabajo;
    }

    public void setiIdHojaTrabajo(int iIdHojaTrabajo) {
        this.iIdHojaTrabajo = iIdHojaTrabajo;
    }

    public String getvCodHojaTrabajo() {
        return vCodHojaTrabajo;
    }

    public void setvCodHojaTrabajo(String vCodHojaTrabajo) {
        this.vCodHojaTrabajo = vCodHojaTrabajo;
    }

    public String getdFecHoraHojaTrabajo() {
        return dFecHoraHojaTrabajo;
    }

    public void setdFecHoraHojaTrabajo(String dFecHoraHojaTrabajo) {
        this.dFecHoraHojaTrabajo = dFecHoraHojaTrabajo;
    }

    public String getvHorario() {
        return vHorario;
    }

    public void setvHorario(String vHorario) {
        this.vHorario = vHorario;
    }

    /**
     * Starts every text field it assigns as an empty string and every number or flag as 0 or
     * false. iIdHojaTrabajo is the exception and starts at -1. vCodCliDep is not assigned, so it
     * stays null and getAbstractValues puts null for it.
     */
    public Recogidas() {
        // uGuid is the inherited field; an empty value here makes getAbstractWhere produce like ''
        // until a real GUID is set.
        this.uGuid = "";
        this.bAutKm = false;
        this.bSabado = false;
        this.dFecHoraAlta = "";
        this.dFecRec = "";
        this.dFecHoraAsigRep = "";
        this.fAnticipo = 0;
        this.fPeso = 0;
        this.fValor = 0;
        this.iBul = 0;
        this.uGuidRecInc = "";
        this.vCod = "";
        this.vCodAgeCargo = "";
        this.vCodAgeDes = "";
        this.vCodAgeOri = "";
        this.vCodAgeSol = "";
        this.vCodCli = "";
        this.vCodRep = "";
        this.vCodTipoEst = "";
        this.vCodTipoInc = "";
        this.vCodTipoServ = "";
        this.vCodVeh = "";
        this.vCpDes = "";
        this.vCpOri = "";
        this.vDesTipoServ = "";
        this.vDesVeh = "";
        this.vDirDes = "";
        this.vDirOri = "";
        this.vNomCli = "";
        this.vNomRep = "";
        this.vNomDes = "";
        this.vNomOri = "";
        this.vNumDes = "";
        this.vNumOri = "";
        this.vObs = "";
        this.vPersContacto = "";
        this.vPisoDes = "";
        this.vPisoOri = "";
        this.vPobDes = "";
        this.vPobOri = "";
        this.vTipoViaDes = "";
        this.vTipoViaOri = "";
        this.vTlfDes = "";
        this.vTlfOri = "";
        this.vHorario = "";
        this.iNumDes = 0;
        this.fCobro = 0;
        this.vRef = "";
        this.bPermiteInciRep = false;
        this.vLatitudDirOri = "";
        this.vLongitudDirOri = "";
        this.vPrevision = "";
        // Starts at -1 rather than 0 for a fresh record. getAbstractValues writes that -1
        // unchanged to I_ID_HOJA_TRABAJO, and getValorCampo returns it as "-1".
        this.iIdHojaTrabajo = -1;
        this.vCodHojaTrabajo = "";
        this.dFecHoraHojaTrabajo = "";
    }


    /**
     * Sets every field, including the inherited uGuid, from positional arguments. The argument
     * order matches neither the field order nor the Parcel order, and most neighbouring arguments
     * are Strings, so a swapped pair still compiles; callers must follow this exact list.
     */
    public Recogidas(boolean bAutKm, boolean bSabado, String dFecHoraAlta, String dFecRec, String dFecHoraAsigRep, float fAnticipo, float fPeso, float fValor, int iBul, String uGuid, String uGuidRecInc, String vCod, String vCodAgeCargo, String vCodAgeDes, String vCodAgeOri, String vCodAgeSol, String vCodCli, String vCodCliDep, String vCodRep, String vCodTipoEst, String vCodTipoInc, String vCodTipoServ, String vCodVeh, String vCpDes, String vCpOri, String vDesTipoServ, String vDesVeh, String vDirDes, String vDirOri, String vNomCli, String vNomDes, String vNomOri, String vNomRep, String vNumDes, String vNumOri, String vObs, String vPersContacto, String vPisoDes, String vPisoOri, String vPobDes, String vPobOri, String vTipoViaDes, String vTipoViaOri, String vTlfDes, String vTlfOri, String vHorario, int iNumDes, float fCobro, String vRef, boolean bPermiteInciRep, String vLatitudDirOri, String vLongitudDirOri, String vPrevision,int iIdHojaTrabajo, String vCodHojaTrabajo, String dFecHoraHojaTrabajo) {
        this.uGuid = uGuid;
        this.bAutKm = bAutKm;
        this.bSabado = bSabado;
        this.dFecHoraAlta = dFecHoraAlta;
        this.dFecRec = dFecRec;
        this.dFecHoraAsigRep = dFecHoraAsigRep;
        this.fAnticipo = fAnticipo;
        this.fPeso = fPeso;
        this.fValor = fValor;
        this.iBul = iBul;
        this.uGuidRecInc = uGuidRecInc;
        this.vCod = vCod;
        this.vCodAgeCargo = vCodAgeCargo;
        this.vCodAgeDes = vCodAgeDes;
        this.vCodAgeOri = vCodAgeOri;
        this.vCodAgeSol = vCodAgeSol;
        this.vCodCli = vCodCli;
        this.vCodCliDep = vCodCliDep;
        this.vCodRep = vCodRep;
        this.vCodTipoEst = vCodTipoEst;
        this.vCodTipoInc = vCodTipoInc;
        this.vCodTipoServ = vCodTipoServ;
        this.vCodVeh = vCodVeh;
        this.vCpDes = vCpDes;
        this.vCpOri = vCpOri;
        this.vDesTipoServ = vDesTipoServ;
        this.vDesVeh = vDesVeh;
        this.vDirDes = vDirDes;
        this.vDirOri = vDirOri;
        this.vNomCli = vNomCli;
        this.vNomDes = vNomDes;
        this.vNomOri = vNomOri;
        this.vNomRep = vNomRep;
        this.vNumDes = vNumDes;
        this.vNumOri = vNumOri;
        this.vObs = vObs;
        this.vPersContacto = vPersContacto;
        this.vPisoDes = vPisoDes;
        this.vPisoOri = vPisoOri;
        this.vPobDes = vPobDes;
        this.vPobOri = vPobOri;
        this.vTipoViaDes = vTipoViaDes;
        this.vTipoViaOri = vTipoViaOri;
        this.vTlfDes = vTlfDes;
        this.vTlfOri = vTlfOri;
        this.vHorario = vHorario;
        this.iNumDes = iNumDes;
        this.fCobro = fCobro;
        this.vRef = vRef;
        this.bPermiteInciRep = bPermiteInciRep;
        this.vLatitudDirOri = vLatitudDirOri;
        this.vLongitudDirOri = vLongitudDirOri;
        this.vPrevision = vPrevision;
        this.iIdHojaTrabajo = iIdHojaTrabajo;
        this.vCodHojaTrabajo = vCodHojaTrabajo;
        this.dFecHoraHojaTrabajo = dFecHoraHojaTrabajo;

    }

    public String getvRef() {
        return vRef;
    }

    public void setvRef(String vRef) {
        this.vRef = vRef;
    }

    public boolean isbPermiteInciRep() {
        return bPermiteInciRep;
    }

    public void setbPermiteInciRep(boolean bPermiteInciRep) {
        this.bPermiteInciRep = bPermiteInciRep;
    }


    public String getvLatitudDirOri() {
        return vLatitudDirOri;
    }

    public void setvLatitudDirOri(String vLatitudDirOri) {
        this.vLatitudDirOri = vLatitudDirOri;
    }

    public String getvLongitudDirOri() {
        return vLongitudDirOri;
    }

    public void setvLongitudDirOri(String vLongitudDirOri) {
        this.vLongitudDirOri = vLongitudDirOri;
    }

    public String getvPrevision() {
        return vPrevision;
    }

    public void setvPrevision(String vPrevision) {
        this.vPrevision = vPrevision;
    }

    /**
     * Names the table Entidad works against for this record.
     */
    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    /**
     * Builds a fresh ContentValues map from the getters, one entry per listed column, keyed by the
     * column constant. Null text fields are put as null. Flags go in as Boolean, amounts as Float
     * and counts as Integer through autoboxing.
     */
    @Override
    protected ContentValues getAbstractValues() {
        ContentValues values = new ContentValues();
        // Values are read through the getters rather than the fields, so any substitution a getter
        // makes is what gets stored.
        values.put(B_AUT_KM, isbAutKm());
        values.put(B_SABADO, isbSabado());
        values.put(D_FEC_HORA_ALTA, getdFecHoraAlta());
        values.put(D_FEC_REC, getdFecRec());
        values.put(D_FEC_HORA_ASIG_REP, getdFecHoraAsigRep());
        values.put(F_ANTICIPO, getfAnticipo());
        values.put(F_VALOR, getfValor());
        values.put(F_PESO, getfPeso());
        values.put(I_BUL, getiBul());
        // The inherited GUID is stored as a column here and is also the key getAbstractWhere
        // filters on.
        values.put(U_GUID, getuGuid());
        values.put(U_GUID_REC_INC, getuGuidRecInc());
        values.put(V_COD, getvCod());
        values.put(V_COD_AGE_CARGO, getvCodAgeCargo());
        values.put(V_COD_AGE_DES, getvCodAgeDes());
        values.put(V_COD_AGE_ORI, getvCodAgeOri());
        values.put(V_COD_AGE_SOL, getvCodAgeSol());
        values.put(V_COD_CLI, getvCodCli());
        values.put(V_COD_CLI_DEP, getvCodCliDep());
        values.put(V_COD_REP, getvCodRep());
        // Goes through getvCodVeh, so a null vehicle code is stored as an empty string.
        values.put(V_COD_VEH, getvCodVeh());
        values.put(V_COD_TIPO_EST, getvCodTipoEst());
        values.put(V_COD_TIPO_INC, getvCodTipoInc());
        values.put(V_COD_TIPO_SERV, getvCodTipoServ());
        values.put(V_CP_DES, getvCpDes());
        values.put(V_CP_ORI, getvCpOri());
        values.put(V_DES_VEH, getvDesVeh());
        values.put(V_DES_TIPO_SERV, getvDesTipoServ());
        values.put(V_DIR_DES, getvDirDes());
        values.put(V_DIR_ORI, getvDirOri());
        values.put(V_NOM_CLI, getvNomCli());
        values.put(V_NOM_DES, getvNomDes());
        values.put(V_NOM_ORI, getvNomOri());
        values.put(V_NOM_REP, getvNomRep());
        values.put(V_NUM_DES, getvNumDes());
        values.put(V_NUM_ORI, getvNumOri());
        values.put(V_OBS, getvObs());
        values.put(V_PERS_CONTACTO, getvPersContacto());
        values.put(V_PISO_DES, getvPisoDes());
        values.put(V_PISO_ORI, getvPisoOri());
        values.put(V_POB_DES, getvPobDes());
        values.put(V_POB_ORI, getvPobOri());
        values.put(V_TIPO_VIA_DES, getvTipoViaDes());
        values.put(V_TIPO_VIA_ORI, getvTipoViaOri());
        values.put(V_TLF_DES, getvTlfDes());
        values.put(V_TLF_ORI, getvTlfOri());
        values.put(V_HORARIO, getvHorario());
        values.put(I_NUM_DES, getiNumDes());
        values.put(V_REF, getvRef());
        values.put(B_PERMITE_INCI_REP, isbPermiteInciRep());
        // The work-sheet id is written even when it still holds the -1 default.
        values.put(I_ID_HOJA_TRABAJO, getiIdHojaTrabajo());
        values.put(V_COD_HOJA_TRABAJO, getvCodHojaTrabajo());
        values.put(D_FEC_HORA_HOJA_TRABAJO, getdFecHoraHojaTrabajo());
        return values;
    }

    /**
     * Returns a new array on each call, so a caller may change it without affecting later calls.
     */
    @Override
    protected String[] getAbstractFields() {
        return new String[]{B_AUT_KM, B_SABADO, D_FEC_HORA_ALTA, D_FEC_REC, D_FEC_HORA_ASIG_REP, F_ANTICIPO, F_VALOR, F_PESO, I_BUL, U_GUID, U_GUID_REC_INC, V_COD, V_COD_AGE_CARGO, V_COD_AGE_DES, V_COD_AGE_ORI, V_COD_AGE_SOL, V_COD_CLI, V_COD_CLI_DEP, V_COD_REP, V_COD_VEH, V_COD_TIPO_EST, V_COD_TIPO_INC, V_COD_TIPO_SERV, V_CP_DES, V_CP_ORI, V_DES_VEH, V_DES_TIPO_SERV, V_DES_TIPO_SERV, V_DIR_DES, V_DIR_ORI, V_NOM_CLI, V_NOM_DES, V_NOM_ORI, V_NOM_REP, V_NUM_DES, V_NUM_ORI, V_OBS, V_PERS_CONTACTO, V_PISO_DES, V_PISO_ORI, V_POB_DES, V_POB_ORI, V_TIPO_VIA_DES, V_TIPO_VIA_ORI, V_TIPO_VIA_ORI, V_TLF_DES, V_TLF_ORI, V_HORARIO, I_NUM_DES, V_REF, B_PERMITE_INCI_REP, I_ID_HOJA_TRABAJO, V_COD_HOJA_TRABAJO, D_FEC_HORA_HOJA_TRABAJO};
    }

    @Override
    protected String getAbstractWhere() {
        // Builds the row filter from the inherited GUID as inline SQL text rather than a bound
        // argument, matching with LIKE. For a GUID x'y the quote is doubled, and the result is the
        // U_GUID column name followed by like 'x''y'.
        String guid = this.getuGuid();
        // Single quotes are doubled so the value stays one SQL literal
        return U_GUID + " like '" + (guid == null ? null : guid.replace("'", "''")) + "'";
    }

    /**
     * Builds the origin block part by part. Each null or empty part is skipped, and each part's
     * separator depends on which later parts exist. With name N, street type T, street S, number
     * 5, empty floor, postcode P, town L and no phone, the result is N, newline, "T S, 5",
     * newline, "P,L", newline. The value is built and returned as a String.
     */
    public CharSequence getDireccionRemitente() {
        String direccion = "";
        // The name, when present, takes a line of its own.
        if (getvNomOri() != null && !getvNomOri().equals(""))
            direccion += getvNomOri() + "\n";
        // The street type closes its line only when neither a street nor a number follows;
        // otherwise a space joins it to them.
        if (getvTipoViaOri() != null && !getvTipoViaOri().equals("")) {
            if ((getvDirOri() == null || getvDirOri().equals("")) && (getvNumOri() == null || getvNumOri().equals("")))
                direccion += getvTipoViaOri() + "\n";
            else
                direccion += getvTipoViaOri() + " ";
        }
        // A comma and space join the street to a following number; without a number, the street
        // closes the line.
        if (getvDirOri() != null && !getvDirOri().equals("")) {
            if (getvNumOri() == null || getvNumOri().equals(""))
                direccion += getvDirOri() + "\n";
            else
                direccion += getvDirOri() + ", ";
        }
        // The number likewise takes a comma when a floor follows and closes the line otherwise.
        if (getvNumOri() != null && !getvNumOri().equals("")) {
            if (getvPisoOri() == null || getvPisoOri().equals(""))
                direccion += getvNumOri() + "\n";
            else
                direccion += getvNumOri() + ", ";
        }
        // The floor always closes its line, since nothing else is placed after it on that line.
        if (getvPisoOri() != null && !getvPisoOri().equals(""))
            direccion += getvPisoOri() + "\n";
        // The postcode is printed only together with a town, joined by a comma with no space, so a
        // postcode without a town is dropped.
        if (getvCpOri() != null && !getvCpOri().equals("") && getvPobOri() != null && !getvPobOri().equals(""))
            direccion += getvCpOri() + ",";
        if (getvPobOri() != null && !getvPobOri().equals(""))
            direccion += getvPobOri();
        // This newline is added unconditionally, so a record with every part empty still yields
        // one newline, and the phone, if any, always sits alone on the last line.
        direccion += "\n";
        // The phone is appended last with no trailing newline.
        if (getvTlfOri() != null && !getvTlfOri().equals(""))
            direccion += getvTlfOri();
        return direccion;
    }

    /**
     * Mirrors getDireccionRemitente step for step on the destination fields, so both blocks share
     * one layout. For example, a destination with only town L and phone F gives L, newline, F.
     */
    public CharSequence getDireccionDestinatario() {
        String direccion = "";
        if (getvNomDes() != null && !getvNomDes().equals(""))
            direccion += getvNomDes() + "\n";
        // The street type alone closes its line; with a street or number after it, a space follows
        // instead.
        if (getvTipoViaDes() != null && !getvTipoViaDes().equals("")) {
            if ((getvDirDes() == null || getvDirDes().equals("")) && (getvNumDes() == null || getvNumDes().equals("")))
                direccion += getvTipoViaDes() + "\n";
            else
                direccion += getvTipoViaDes() + " ";
        }
        // The street takes a comma and space before a number and a newline otherwise.
        if (getvDirDes() != null && !getvDirDes().equals("")) {
            if (getvNumDes() == null || getvNumDes().equals(""))
                direccion += getvDirDes() + "\n";
            else
                direccion += getvDirDes() + ", ";
        }
        // The number takes a comma before a floor and a newline when there is no floor.
        if (getvNumDes() != null && !getvNumDes().equals("")) {
            if (getvPisoDes() == null || getvPisoDes().equals(""))
                direccion += getvNumDes() + "\n";
            else
                direccion += getvNumDes() + ", ";
        }
        if (getvPisoDes() != null && !getvPisoDes().equals(""))
            direccion += getvPisoDes() + "\n";
        // The postcode needs a town to be printed, and its comma has no trailing space.
        if (getvCpDes() != null && !getvCpDes().equals("") && getvPobDes() != null && !getvPobDes().equals(""))
            direccion += getvCpDes() + ",";
        if (getvPobDes() != null && !getvPobDes().equals(""))
            direccion += getvPobDes();
        // Always appended, so the phone stays on its own line even when the town is empty.
        direccion += "\n";
        if (getvTlfDes() != null && !getvTlfDes().equals(""))
            direccion += getvTlfDes();
        return direccion;
    }

    /**
     * Returns a column's value as display text, found by comparing campo with each column constant
     * in turn. An unmatched name, including U_GUID, U_GUID_REC_INC and F_COBRO, gives an empty
     * string. campo must not be null, because equals is called on it. Text fields come back as
     * stored and may be null; counts go through Integer.toString, amounts through Float.toString
     * and flags through Funciones.booleanToString.
     */
    public String getValorCampo(String campo) {

        // The three stored timestamps are parsed with the month-first pattern and reformatted
        // day-first through Funciones. D_FEC_HORA_ALTA keeps its time, while D_FEC_REC and
        // D_FEC_HORA_ASIG_REP keep only day, month and year. D_FEC_HORA_HOJA_TRABAJO is returned
        // unparsed.
        if (campo.equals(B_AUT_KM))
            return Funciones.booleanToString(bAutKm);
        else if (campo.equals(B_SABADO))
            return Funciones.booleanToString(bSabado);
        else if (campo.equals(D_FEC_HORA_ALTA))
            return Funciones.dateToString(Funciones.stringToDate(dFecHoraAlta, "MM/dd/yyyy HH:mm:ss"), "dd/MM/yyyy HH:mm:ss");
        else if (campo.equals(D_FEC_REC))
            return Funciones.dateToString(Funciones.stringToDate(dFecRec, "MM/dd/yyyy HH:mm:ss"), "dd/MM/yyyy");
        else if (campo.equals(D_FEC_HORA_ASIG_REP))
            return Funciones.dateToString(Funciones.stringToDate(dFecHoraAsigRep, "MM/dd/yyyy HH:mm:ss"), "dd/MM/yyyy");
        else if (campo.equals(F_ANTICIPO))
            return Float.toString(fAnticipo);
        else if (campo.equals(F_PESO))
            return Float.toString(fPeso);
        else if (campo.equals(F_VALOR))
            return Float.toString(fValor);
        else if (campo.equals(I_BUL))
            return Integer.toString(iBul);
        else if (campo.equals(V_COD))
            return vCod;
        else if (campo.equals(V_COD_AGE_CARGO))
            return vCodAgeCargo;
        else if (campo.equals(V_COD_AGE_DES))
            return vCodAgeDes;
        else if (campo.equals(V_COD_AGE_ORI))
            return vCodAgeOri;
        else if (campo.equals(V_COD_AGE_SOL))
            return vCodAgeSol;
        else if (campo.equals(V_COD_CLI))
            return vCodCli;
        else if (campo.equals(V_COD_CLI_DEP))
            return vCodCliDep;
        else if (campo.equals(V_COD_REP))
            return vCodRep;
        else if (campo.equals(V_COD_TIPO_EST))
            return vCodTipoEst;
        else if (campo.equals(V_COD_TIPO_INC))
            return vCodTipoInc;
        else if (campo.equals(V_COD_TIPO_SERV))
            return vCodTipoServ;
        else if (campo.equals(V_COD_VEH))
            return vCodVeh;
        else if (campo.equals(V_CP_DES))
            return vCpDes;
        else if (campo.equals(V_CP_ORI))
            return vCpOri;
        else if (campo.equals(V_DES_TIPO_SERV))
            return vDesTipoServ;
        else if (campo.equals(V_DES_VEH))
            return vDesVeh;
        else if (campo.equals(V_DIR_DES))
            return vDirDes;
        else if (campo.equals(V_DIR_ORI))
            return vDirOri;
        else if (campo.equals(V_NOM_CLI))
            return vNomCli;
        else if (campo.equals(V_NOM_REP))
            return vNomRep;
        else if (campo.equals(V_NOM_DES))
            return vNomDes;
        else if (campo.equals(V_NOM_ORI))
            return vNomOri;
        else if (campo.equals(V_NUM_DES))
            return vNumDes;
        else if (campo.equals(V_NUM_ORI))
            return vNumOri;
        else if (campo.equals(V_OBS))
            return vObs;
        else if (campo.equals(V_PERS_CONTACTO))
            return vPersContacto;
        else if (campo.equals(V_PISO_DES))
            return vPisoDes;
        else if (campo.equals(V_PISO_ORI))
            return vPisoOri;
        else if (campo.equals(V_POB_DES))
            return vPobDes;
        else if (campo.equals(V_POB_ORI))
            return vPobOri;
        else if (campo.equals(V_TIPO_VIA_DES))
            return vTipoViaDes;
        else if (campo.equals(V_TIPO_VIA_ORI))
            return vTipoViaOri;
        else if (campo.equals(V_TLF_DES))
            return vTlfDes;
        else if(campo.equals(V_TLF_ORI))
            return vTlfOri;
        else if (campo.equals(V_HORARIO))
            return vHorario;
        else if (campo.equals(I_NUM_DES))
            return Integer.toString(iNumDes);
        else if(campo.equals(V_REF))
            return vRef;
        else if(campo.equals(B_PERMITE_INCI_REP))
            return Funciones.booleanToString(bPermiteInciRep);
        else if(campo.equals(I_ID_HOJA_TRABAJO))
            return Integer.toString(iIdHojaTrabajo);
        else if(campo.equals(V_COD_HOJA_TRABAJO))
            return vCodHojaTrabajo;
        else if(campo.equals(D_FEC_HORA_HOJA_TRABAJO))
            return dFecHoraHojaTrabajo;
        else
            return "";
    }

    public float getfCobro() {
        return fCobro;
    }

    public void setfCobro(float fCobro) {
        this.fCobro = fCobro;
    }

    /**
     * Refills this instance from a Parcel, reading each value in exactly the order and type
     * writeToParcel wrote it; one skipped or reordered read shifts every later value. Being
     * public, it can also overwrite an existing instance in place.
     */
    public void readFromParcel(Parcel in) {
        uGuid = in.readString();
        // A flag reads as true only when its byte is exactly 1.
        bAutKm = (in.readByte() == 1);
        bSabado = (in.readByte() == 1);
        dFecHoraAlta = in.readString();
        dFecRec = in.readString();
        dFecHoraAsigRep = in.readString();
        // Floats and ints are read with the matching typed calls; reading one type where the other
        // was written would misinterpret the data.
        fAnticipo = in.readFloat();
        fPeso = in.readFloat();
        fValor = in.readFloat();
        iBul = in.readInt();
        uGuidRecInc = in.readString();
        vCod = in.readString();
        vCodAgeCargo = in.readString();
        vCodAgeDes = in.readString();
        vCodAgeOri = in.readString();
        vCodAgeSol = in.readString();
        vCodCli = in.readString();
        vCodCliDep = in.readString();
        vCodTipoEst = in.readString();
        vCodTipoInc = in.readString();
        vCodTipoServ = in.readString();
        vCodVeh = in.readString();
        vCpDes = in.readString();
        vCpOri = in.readString();
        vDesTipoServ = in.readString();
        vDesVeh = in.readString();
        vDirDes = in.readString();
        vDirOri = in.readString();
        vNomCli = in.readString();
        vNomDes = in.readString();
        vNomOri = in.readString();
        vNumDes = in.readString();
        vNumOri = in.readString();
        vObs = in.readString();
        vPersContacto = in.readString();
        vPisoDes = in.readString();
        vPisoOri = in.readString();
        vPobDes = in.readString();
        vPobOri = in.readString();
        vTipoViaDes = in.readString();
        vTipoViaOri = in.readString();
        vTlfDes = in.readString();
        vTlfOri = in.readString();
        vHorario = in.readString();
        iNumDes = in.readInt();
        vRef = in.readString();
        bPermiteInciRep = (in.readByte() == 1);
        vLatitudDirOri = in.readString();
        vLongitudDirOri = in.readString();
        vPrevision = in.readString();
        // The work-sheet values come last, matching the end of writeToParcel.
        iIdHojaTrabajo = in.readInt();
        vCodHojaTrabajo = in.readString();
        dFecHoraHojaTrabajo = in.readString();
    }

    /**
     * Used by CREATOR. It does not run the no-argument constructor, so nothing is pre-filled with
     * empty strings or -1 before readFromParcel runs.
     */
    public Recogidas(Parcel in) {
        readFromParcel(in);
    }


    /**
     * Returning 0 declares that the parceled data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the fixed order readFromParcel expects, so a new field must be placed
     * at the same position in both methods. flags is not consulted. Parcel.writeString accepts
     * null and readString returns null for it, so null text fields survive the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uGuid);
        // Each flag is written as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (bAutKm ? 1: 0));
        dest.writeByte((byte) (bSabado ? 1: 0));
        dest.writeString(dFecHoraAlta);
        dest.writeString(dFecRec);
        dest.writeString(dFecHoraAsigRep);
        dest.writeFloat(fAnticipo);
        dest.writeFloat(fPeso);
        dest.writeFloat(fValor);
        // Counts use writeInt and amounts use writeFloat; readFromParcel must use the same typed
        // calls at the same positions.
        dest.writeInt(iBul);
        dest.writeString(uGuidRecInc);
        dest.writeString(vCod);
        dest.writeString(vCodAgeCargo);
        dest.writeString(vCodAgeDes);
        dest.writeString(vCodAgeOri);
        dest.writeString(vCodAgeSol);
        dest.writeString(vCodCli);
        dest.writeString(vCodCliDep);
        dest.writeString(vCodTipoEst);
        dest.writeString(vCodTipoInc);
        dest.writeString(vCodTipoServ);
        dest.writeString(vCodVeh);
        dest.writeString(vCpDes);
        dest.writeString(vCpOri);
        dest.writeString(vDesTipoServ);
        dest.writeString(vDesVeh);
        dest.writeString(vDirDes);
        dest.writeString(vDirOri);
        dest.writeString(vNomCli);
        dest.writeString(vNomDes);
        dest.writeString(vNomOri);
        dest.writeString(vNumDes);
        dest.writeString(vNumOri);
        dest.writeString(vObs);
        dest.writeString(vPersContacto);
        dest.writeString(vPisoDes);
        dest.writeString(vPisoOri);
        dest.writeString(vPobDes);
        dest.writeString(vPobOri);
        dest.writeString(vTipoViaDes);
        dest.writeString(vTipoViaOri);
        dest.writeString(vTlfDes);
        dest.writeString(vTlfOri);
        dest.writeString(vHorario);
        dest.writeInt(iNumDes);
        dest.writeString(vRef);
        dest.writeByte((byte) (bPermiteInciRep ? 1: 0));
        dest.writeString(vLatitudDirOri);
        dest.writeString(vLongitudDirOri);
        dest.writeString(vPrevision);
        dest.writeInt(iIdHojaTrabajo);
        dest.writeString(vCodHojaTrabajo);
        dest.writeString(dFecHoraHojaTrabajo);
    }

    /**
     * The static factory Android uses to rebuild instances from a Parcel. createFromParcel
     * delegates to the Parcel constructor, and newArray returns an array of the requested size
     * whose slots are all null until filled.
     */
    public static final Parcelable.Creator<Recogidas> CREATOR = new Parcelable.Creator<Recogidas>() {
        @Override
        public Recogidas createFromParcel(Parcel source) {
            return new Recogidas(source);

        }

        @Override
        public Recogidas[] newArray(int size) {
            return new Recogidas[size];
        }
    };
}

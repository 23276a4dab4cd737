/*
 * Maps one shipment row of the HOJAS_TRABAJO_ENVIOS table to a Java object that Android can also
 * pass between components as a Parcelable. The column-name constants tie the fields to the table
 * in three places: the ContentValues map, the field list and the where clause that the base class
 * Entidad asks for through its getAbstract hooks. writeToParcel and readFromParcel must handle the
 * same fields in the same order, because a parcel carries values by position, not by name. The
 * static query obtenerEnviosHojaTrabajo loads the rows of one work sheet, but it fills only the
 * short constructor's fields, which are the ones a list of shipments needs.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;

public class HojasTrabajoEnvios extends Entidad implements Parcelable {

    /**
     * Each constant's value equals its column name, so the same string works as a ContentValues
     * key, as a cursor column lookup and inside raw SQL. Renaming a value here renames the column
     * everywhere this class touches the database.
     */
    public static final String TABLE = "HOJAS_TRABAJO_ENVIOS";
    public static final String V_COD_AGE_CARGO = "V_COD_AGE_CARGO";
    public static final String V_COD_AGE_ORI = "V_COD_AGE_ORI";
    public static final String V_CIF_ORI = "V_CIF_ORI";
    public static final String V_ALBARAN = "V_ALBARAN";
    public static final String V_BUL = "V_BUL";
    public static final String I_ID_HOJA_TRABAJO = "I_ID_HOJA_TRABAJO";
    public static final String B_LEIDO_REP = "B_LEIDO_REP";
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
    public static final String U_GUID_ENV_INC = "U_GUID_ENV_INC";
    public static final String V_COD_AGE_DES = "V_COD_AGE_DES";
    public static final String V_COD_CLI = "V_COD_CLI";
    public static final String V_COD_CLI_DEP = "V_COD_CLI_DEP";
    public static final String V_COD_SAL_RUTA = "V_COD_SAL_RUTA";
    public static final String V_COD_TIPO_EST = "V_COD_TIPO_EST";
    public static final String V_COD_TIPO_INC = "V_COD_TIPO_INC";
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

    /**
     * Fields keep the prefix of their column: v for text, i for int, b for boolean, d for dates
     * held as text and f for float. Only the fields that have a constant above reach the database
     * through getAbstractValues.
     */
    private String vCodAgeCargo;
    private String vCodAgeOri;
    private String vAlbaran;
    private String vBul;
    private int iIdHojaTrabajo;
    private boolean bLeidoRep;
    private String vCodRutaDis;
    private boolean bAcuse;
    private boolean bGestDes;
    private boolean bRetorno;
    private boolean bSabado;
    /**
     * Dates stay as plain strings; nothing in this class parses them, so their format is whatever
     * the database or the caller stores.
     */
    private String dFecha;
    private String dFecEntr;
    /**
     * Money and weight amounts are Java floats, so binary rounding applies; each one goes to its
     * F_ column through ContentValues.put(String, Float).
     */
    private float fAnticipo;
    private float fCobCli;
    private float fPeso;
    private float fPorteDeb;
    private float fReembolso;
    /**
     * iBultos is the I_BUL column as a shipment field. The list query puts I_BUL into iBulTotalEnv
     * instead, so on list objects iBultos stays 0.
     */
    private int iBultos;
    private String uGuidEnvInc;
    private String vCodAgeDes;
    private String vCodCli;
    private String vCodCliDep;
    private String vCodSalRuta;
    private String vCodTipoEst;
    private String vCodTipoInc;
    private String vCodTipoServ;
    private String vCpDes;
    private String vCpOri;
    private String vDesSalRuta;
    private String vDesTipoServ;
    private String vDirDes;
    private String vDirOri;
    private String vNomCli;
    private String vNomCliDep;
    private String vNomDes;
    private String vNomOri;
    private String vNumDes;
    private String vNumOri;
    private String vObs;
    private String vPisoDes;
    private String vPisoOri;
    private String vPobDes;
    private String vPobOri;
    private String vTipoViaDes;
    private String vTipoViaOri;
    private String vTlfDes;
    private String vTlfOri;
    private String vPersContacto;
    private String vHorario;
    private String vCampo3;
    /**
     * bPreAsig, vCp and vNom have no column constant and are absent from getAbstractValues, so
     * they live only in memory. The list query sets vCp and vNom from the destination postcode and
     * name columns, and always sets bPreAsig to false.
     */
    private boolean bPreAsig;
    private String vCp;
    private String vNom;
    /**
     * The destination coordinates and vPrevision go through the parcel but not through
     * getAbstractValues, so a save through the base class does not write them.
     */
    private String vLatitudDirDes;
    private String vLongitudDirDes;
    private String vPrevision;
    private String vRef;
    private String vCifOri;
    /**
     * Package counters for the screens; the constructors set read and pending to 0. Nothing in
     * this class writes them to the database or to the parcel.
     */
    private int iBulLeidos;
    private int iBulPend;
    private int iBulTotalEnv;

    /**
     * Builds the lightweight list entry that obtenerEnviosHojaTrabajo uses. Every field not passed
     * here keeps its Java default: null for strings, 0 for numbers and false for flags.
     */
    public HojasTrabajoEnvios(String vCodAgeCargo, String vCodAgeOri, String vAlbaran, String vBul, int iIdHojaTrabajo,
                              boolean bLeidoRep, boolean bPreAsig, String vDesTipoServ, String vCodRutaDis, String vCp, String vNom, int iBulTotalEnv) {
        this.vCodAgeCargo = vCodAgeCargo;
        this.vCodAgeOri = vCodAgeOri;
        this.vAlbaran = vAlbaran;
        this.vBul = vBul;
        this.iIdHojaTrabajo = iIdHojaTrabajo;
        this.bLeidoRep = bLeidoRep;
        this.bPreAsig = bPreAsig;
        this.vDesTipoServ = vDesTipoServ;
        this.vCodRutaDis = vCodRutaDis;
        this.vCp = vCp;
        this.vNom = vNom;
        this.iBulTotalEnv = iBulTotalEnv;
        // The read and pending counters start at zero even when iBulTotalEnv is positive, so a
        // caller has to set them before showing progress.
        this.iBulLeidos = 0;
        this.iBulPend = 0;
    }


    /**
     * Gives the core fields safe starting values: empty strings instead of null, so string calls
     * on them do not throw. Fields outside this list, such as addresses, dates and amounts, are
     * still null or 0.
     */
    public HojasTrabajoEnvios() {
        this.vCodAgeCargo = "";
        this.vCodAgeOri = "";
        this.vAlbaran = "";
        this.vBul = "";
        // -1 marks an object that belongs to no work sheet yet; any real sheet id passed to the
        // query is stored as given.
        this.iIdHojaTrabajo = -1;
        this.bLeidoRep = false;
        this.bPreAsig = false;
        this.vDesTipoServ = "";
        this.vCodRutaDis = "";
        this.vCp = "";
        this.vNom = "";
        this.iBulTotalEnv = 0;
        this.iBulLeidos = 0;
        this.iBulPend = 0;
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

    public int getiIdHojaTrabajo() {
        return iIdHojaTrabajo;
    }

    public void setiIdHojaTrabajo(int iIdHojaTrabajo) {
        this.iIdHojaTrabajo = iIdHojaTrabajo;
    }

    public boolean isbLeidoRep() {
        return bLeidoRep;
    }

    public void setbLeidoRep(boolean bLeidoRep) {
        this.bLeidoRep = bLeidoRep;
    }

    public boolean isbPreAsig() {
        return bPreAsig;
    }

    public void setbPreAsig(boolean bPreAsig) {
        this.bPreAsig = bPreAsig;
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
     * Returns the I_BUL value only when it was set directly or read from a parcel; objects from
     * the list query keep their count in getiBulTotalEnv.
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
     * On list objects this holds the V_CP_DES value, the destination postcode, copied in by
     * obtenerEnviosHojaTrabajo.
     */
    public String getvCp() {
        return vCp;
    }

    public void setvCp(String vCp) {
        this.vCp = vCp;
    }

    /**
     * On list objects this holds the V_NOM_DES value, the destination name.
     */
    public String getvNom() {
        return vNom;
    }

    public void setvNom(String vNom) {
        this.vNom = vNom;
    }

    /**
     * Read count as set by callers; it starts at 0 and does not survive a parcel round trip, where
     * it comes back as 0.
     */
    public int getiBulLeidos() {
        return iBulLeidos;
    }

    public void setiBulLeidos(int iBulLeidos) {
        this.iBulLeidos = iBulLeidos;
    }

    /**
     * Pending count as set by callers; like the read count, it is held only in memory.
     */
    public int getiBulPend() {
        return iBulPend;
    }

    public void setiBulPend(int iBulPend) {
        this.iBulPend = iBulPend;
    }

    /**
     * Total packages of the shipment. The list query fills it from I_BUL; for example, a row with
     * I_BUL 3 gives 3 here while getiBultos returns 0.
     */
    public int getiBulTotalEnv() {
        return iBulTotalEnv;
    }

    public void setiBulTotalEnv(int iBulTotalEnv) {
        this.iBulTotalEnv = iBulTotalEnv;
    }

    /**
     * Names the table that this entity's rows belong to, for the base class Entidad.
     */
    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    /**
     * Builds the column-to-value map of one row from the getters, keyed by the constants above.
     * Fields without a constant are left out of the map.
     */
    @Override
    protected ContentValues getAbstractValues() {

        // A new map on each call, so a caller that changes it does not affect the object or later
        // calls.
        ContentValues values = new ContentValues();

        // The row key comes from the uGuid that the base class holds; getAbstractWhere matches
        // rows on the same value.
        values.put(U_GUID, this.getuGuid());
        values.put(V_COD_AGE_CARGO, this.getvCodAgeCargo());
        values.put(V_COD_AGE_ORI, this.getvCodAgeOri());
        values.put(V_ALBARAN, this.getvAlbaran());
        values.put(V_BUL, this.getvBul());
        values.put(I_ID_HOJA_TRABAJO, this.getiIdHojaTrabajo());
        // Booleans go in as Boolean objects; SQLite stores them as the integers 1 and 0. The list
        // query reads B_LEIDO_REP back as a string and passes it to Funciones.stringToBoolean.
        values.put(B_LEIDO_REP, this.isbLeidoRep());
        values.put(V_COD_RUTA_DIS, this.getvCodRutaDis());
        values.put(B_ACUSE, this.isbAcuse());
        values.put(B_GEST_DES, this.isbGestDes());
        values.put(B_RETORNO, this.isbRetorno());
        values.put(B_SABADO, this.isbSabado());
        values.put(D_FECHA, this.getdFecha());
        values.put(D_FEC_ENTR, this.getdFecEntr());
        // Floats are stored as they are. An unset amount is 0.0, not null, so the column never
        // receives a SQL NULL from these fields.
        values.put(F_ANTICIPO, this.getfAnticipo());
        values.put(F_COB_CLI, this.getfCobCli());
        values.put(F_PESO, this.getfPeso());
        values.put(F_PORTE_DEB, this.getfPorteDeb());
        values.put(F_REEMBOLSO, this.getfReembolso());
        // I_BUL takes iBultos, not iBulTotalEnv; saving a list object as it came from the query
        // writes 0 here unless iBultos was set.
        values.put(I_BUL, this.getiBultos());
        values.put(U_GUID, this.getuGuid());
        values.put(U_GUID_ENV_INC, this.getuGuidEnvInc());
        values.put(V_COD_AGE_DES, this.getvCodAgeDes());
        values.put(V_COD_CLI, this.getvCodCli());
        values.put(V_COD_CLI_DEP, this.getvCodCliDep());
        values.put(V_COD_SAL_RUTA, this.getvCodSalRuta());
        values.put(V_COD_TIPO_EST, this.getvCodTipoEst());
        values.put(V_COD_TIPO_INC, this.getvCodTipoInc());
        values.put(V_COD_TIPO_SERV, this.getvCodTipoServ());
        values.put(V_CP_DES, this.getvCpDes());
        values.put(V_CP_ORI, this.getvCpOri());
        values.put(V_DES_SAL_RUTA, this.getvDesSalRuta());
        values.put(V_DES_TIPO_SERV, this.getvDesTipoServ());
        values.put(V_DIR_DES, this.getvDirDes());
        values.put(V_DIR_ORI, this.getvDirOri());
        values.put(V_NOM_CLI, this.getvNomCli());
        values.put(V_NOM_CLI_DEP, this.getvNomCliDep());
        values.put(V_NOM_DES, this.getvNomDes());
        values.put(V_NOM_ORI, this.getvNomOri());
        values.put(V_NUM_DES, this.getvNumDes());
        values.put(V_NUM_ORI, this.getvNumOri());
        values.put(V_OBS, this.getvObs());
        values.put(V_PISO_DES, this.getvPisoDes());
        values.put(V_PISO_ORI, this.getvPisoOri());
        values.put(V_POB_DES, this.getvPobDes());
        values.put(V_POB_ORI, this.getvPobOri());
        values.put(V_TIPO_VIA_DES, this.getvTipoViaDes());
        values.put(V_TIPO_VIA_ORI, this.getvTipoViaOri());
        values.put(V_TLF_DES, this.getvTlfDes());
        values.put(V_TLF_ORI, this.getvTlfOri());
        values.put(V_PERS_CONTACTO, this.getvPersContacto());
        values.put(V_HORARIO, this.getvHorario());
        values.put(V_CAMPO_3, this.getvCampo3());
        values.put(V_REF, this.getvRef());
        values.put(V_CIF_ORI, this.getvCifOri());

        return values;
    }

    /**
     * Lists the column names, including the row key, that the base class can use as a projection
     * for this table.
     */
    @Override
    protected String[] getAbstractFields() {
        return new String[]{U_GUID, V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN, V_BUL, I_ID_HOJA_TRABAJO, B_LEIDO_REP,
        V_COD_RUTA_DIS, B_ACUSE, B_GEST_DES, B_RETORNO, B_SABADO, D_FECHA, D_FEC_ENTR, F_ANTICIPO, F_COB_CLI, F_PESO,
        F_PORTE_DEB, F_REEMBOLSO, I_BUL, U_GUID, U_GUID_ENV_INC, V_COD_AGE_DES, V_COD_CLI, V_COD_CLI_DEP, V_COD_SAL_RUTA,
        V_COD_TIPO_EST, V_COD_TIPO_INC, V_COD_TIPO_SERV, V_CP_DES, V_CP_ORI, V_DES_SAL_RUTA, V_DES_TIPO_SERV, V_DES_TIPO_SERV,
        V_DIR_DES, V_DIR_ORI, V_NOM_CLI, V_NOM_CLI_DEP, V_NOM_DES, V_NOM_ORI, V_NUM_DES, V_NUM_ORI, V_OBS,
        V_PISO_DES, V_PISO_ORI, V_POB_DES, V_POB_ORI, V_TIPO_VIA_DES, V_TIPO_VIA_ORI, V_TIPO_VIA_ORI, V_TLF_DES,
        V_TLF_ORI, V_PERS_CONTACTO, V_HORARIO, V_CAMPO_3, V_REF, V_CIF_ORI};
    }

    /**
     * Selects this object's row by its uGuid. With no % or _ in the value, LIKE compares the whole
     * string, and SQLite's LIKE ignores case for ASCII letters.
     */
    @Override
    protected String getAbstractWhere() {
        // For a uGuid of abc this returns the U_GUID column name followed by like 'abc'. The value
        // is placed between single quotes as it is, and a null uGuid becomes the text null inside
        // the quotes.
        return U_GUID + " like " + "'" + this.getuGuid() + "'";
    }

    /**
     * 0 tells Android that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that readFromParcel reads back one by one. Adding,
     * removing or moving a line here without the same change there shifts every later value into
     * the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // uGuid goes first so that the copy keeps the same row key, and getAbstractWhere on the
        // copy selects the same row.
        dest.writeString(this.uGuid);
        dest.writeString(this.vCodAgeCargo);
        dest.writeString(this.vCodAgeOri);
        dest.writeString(this.vAlbaran);
        dest.writeString(this.vBul);
        dest.writeInt(this.iIdHojaTrabajo);
        // Parcel has no portable boolean writer on older API levels, so each flag travels as a
        // byte: 1 for true and 0 for false.
        dest.writeByte((byte) (this.bLeidoRep ? 1 : 0));
        dest.writeString(this.vCodRutaDis);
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
        // The coordinates and the forecast travel in the parcel even though the database map
        // leaves them out, so they survive a hand-off between screens.
        dest.writeString(this.vLatitudDirDes);
        dest.writeString(this.vLongitudDirDes);
        dest.writeString(this.vPrevision);
        dest.writeString(this.vRef);
        dest.writeString(this.vCifOri);
    }

    /**
     * Reads the values in exactly the order writeToParcel wrote them. Fields that are not written
     * (bPreAsig, vCp, vNom and the three counters) keep their Java defaults on the new object:
     * false, null and 0.
     */
    public void readFromParcel(Parcel source) {
        this.uGuid = source.readString();
        this.vCodAgeCargo = source.readString();
        this.vCodAgeOri = source.readString();
        this.vAlbaran = source.readString();
        this.vBul = source.readString();
        this.iIdHojaTrabajo = source.readInt();
        // Only a byte equal to 1 counts as true, which matches the 1 and 0 that writeToParcel
        // writes.
        this.bLeidoRep = source.readByte() == 1;
        this.vCodRutaDis = source.readString();
        this.bAcuse = source.readByte() == 1;
        this.bGestDes = source.readByte() == 1;
        this.bRetorno = source.readByte() == 1;
        this.bSabado = source.readByte() == 1;
        this.dFecha = source.readString();
        this.dFecEntr = source.readString();
        this.fAnticipo = source.readFloat();
        this.fCobCli = source.readFloat();
        this.fPeso = source.readFloat();
        this.fPorteDeb = source.readFloat();
        this.fReembolso = source.readFloat();
        this.iBultos = source.readInt();
        this.uGuidEnvInc = source.readString();
        this.vCodAgeDes = source.readString();
        this.vCodCli = source.readString();
        this.vCodCliDep = source.readString();
        this.vCodSalRuta = source.readString();
        this.vCodTipoEst = source.readString();
        this.vCodTipoInc = source.readString();
        this.vCodTipoServ = source.readString();
        this.vCpDes = source.readString();
        this.vCpOri = source.readString();
        this.vDesSalRuta = source.readString();
        this.vDesTipoServ = source.readString();
        this.vDirDes = source.readString();
        this.vDirOri = source.readString();
        this.vNomCli = source.readString();
        this.vNomCliDep = source.readString();
        this.vNomDes = source.readString();
        this.vNomOri = source.readString();
        this.vNumDes = source.readString();
        this.vNumOri = source.readString();
        this.vObs = source.readString();
        this.vPersContacto = source.readString();
        this.vPisoDes = source.readString();
        this.vPisoOri = source.readString();
        this.vPobDes = source.readString();
        this.vPobOri = source.readString();
        this.vTipoViaDes = source.readString();
        this.vTipoViaOri = source.readString();
        this.vTlfDes = source.readString();
        this.vTlfOri = source.readString();
        this.vHorario = source.readString();
        this.vCampo3 = source.readString();
        this.vLatitudDirDes = source.readString();
        this.vLongitudDirDes = source.readString();
        this.vPrevision = source.readString();
        this.vRef = source.readString();
        this.vCifOri = source.readString();
    }

    /**
     * Does not chain to the no-argument constructor, so fields outside the parcel sequence start
     * as null, false or 0 rather than as empty strings or -1.
     */
    public HojasTrabajoEnvios(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Android looks up this static CREATOR field by name when it unmarshals a HojasTrabajoEnvios
     * from an Intent or Bundle; without it, reading the object back fails at run time.
     */
    public static final Parcelable.Creator<HojasTrabajoEnvios> CREATOR = new Parcelable.Creator<HojasTrabajoEnvios>() {
        @Override
        public HojasTrabajoEnvios createFromParcel(Parcel source) {
            return new HojasTrabajoEnvios(source);
        }

        // Gives Android a typed array of empty slots when it reads a list of these objects from a
        // parcel.
        @Override
        public HojasTrabajoEnvios[] newArray(int size) {
            return new HojasTrabajoEnvios[size];
        }
    };

    /**
     * Obtiene los envios de una hoja de trabajo, ordenados por tipo de servicio descendente
     */
    public static ArrayList<HojasTrabajoEnvios> obtenerEnviosHojaTrabajo(Context context, int idHojaTrabajo) {
        // Starts empty and is returned even on failure, so a caller gets an empty or partly filled
        // list, never null.
        ArrayList<HojasTrabajoEnvios> arrayListHojas = new ArrayList<HojasTrabajoEnvios>();
        try {
            // idHojaTrabajo is an int, so concatenating it yields only digits and an optional
            // minus sign. Sorting by V_COD_TIPO_SERV descending groups shipments of the same
            // service code; codes that are strings sort as text, so code 9 comes before code 10.
            String sql = "Select * from " + HojasTrabajoEnvios.TABLE + " where " +
                    I_ID_HOJA_TRABAJO + " = " + idHojaTrabajo + " order by " + HojasTrabajoEnvios.V_COD_TIPO_SERV + " desc ";
            // The shared adapter from PDACliente runs the raw SQL; the finally block below closes
            // that same adapter after every call.
            Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(sql);
            if (cursor != null) {
                // The count check skips the loop for a sheet with no shipments, and the cursor is
                // still closed below.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // Each column is looked up by name, so the order of the table's columns
                        // does not matter. The sheet id comes from the argument and not from the
                        // row, and bPreAsig is always false. vCp and vNom take the destination
                        // postcode and name, and I_BUL fills iBulTotalEnv.
                        HojasTrabajoEnvios registroHojaEnvios = new HojasTrabajoEnvios(cursor.getString(cursor.getColumnIndex(HojasTrabajoEnvios.V_COD_AGE_CARGO)),
                                cursor.getString(cursor.getColumnIndex(HojasTrabajoEnvios.V_COD_AGE_ORI)), cursor.getString(cursor.getColumnIndex(HojasTrabajoEnvios.V_ALBARAN)),
                                cursor.getString(cursor.getColumnIndex(HojasTrabajoEnvios.V_BUL)), idHojaTrabajo, Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex(HojasTrabajoEnvios.B_LEIDO_REP))),
                                false, cursor.getString(cursor.getColumnIndex(HojasTrabajoEnvios.V_DES_TIPO_SERV)), cursor.getString(cursor.getColumnIndex(HojasTrabajoEnvios.V_COD_RUTA_DIS)),
                                cursor.getString(cursor.getColumnIndex(HojasTrabajoEnvios.V_CP_DES)), cursor.getString(cursor.getColumnIndex(HojasTrabajoEnvios.V_NOM_DES)),
                                cursor.getInt(cursor.getColumnIndex(HojasTrabajoEnvios.I_BUL)));
                        // Rows are added in cursor order, so the list keeps the descending
                        // service-code order of the query.
                        arrayListHojas.add(registroHojaEnvios);
                        cursor.moveToNext();
                    }
                }
                // Closed only after the loop ends normally; if an exception is thrown inside the
                // loop, control jumps to the catch block and skips this call.
                cursor.close();
            }
        } catch (Exception e) {
            // Any failure in the query or in the mapping is logged with the sheet id, and the
            // method returns whatever rows it had already added.
            DinaLog.logError("No se ha podido obtener los bultos de la hoja de trabajo " + idHojaTrabajo, e);
        } finally {
            // The close has its own try so that a failure while closing is logged and does not
            // hide the list built so far.
            try {
                PDACliente.getInstanceDBAdapter(context).close();
            } catch (Exception e) {
                DinaLog.logError("", e);
            }
        }

        // Each entry is a lightweight object from the short constructor, so addresses, dates and
        // amounts stay null or 0 until the caller fills them.
        return arrayListHojas;
    }
}

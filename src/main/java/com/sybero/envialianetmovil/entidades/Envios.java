/*
 * Holds one shipment record for the ENVIOS table and moves it between SQLite, Android Parcels and
 * display text. The column-name constants feed the getAbstractTable, getAbstractValues,
 * getAbstractFields and getAbstractWhere overrides, which hand the Entidad base the table, the row
 * values, the column list and a filter on the inherited uGuid. writeToParcel and readFromParcel
 * copy the same state, plus four fields that have no column, so an instance can be passed as a
 * Parcelable. getDireccionDestinatario, getDireccionRemitente and getValorCampo turn stored values
 * into text for the screen. The static borraRegistroEnvioSinBultos deletes a shipment row once its
 * package table has no rows left for it.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;

/**
 * A mutable record with one private field per column. uGuid is not declared here and is assigned
 * through this, so it is inherited from the Entidad side and serves as the row key in
 * getAbstractWhere.
 */
public class Envios extends Entidad implements Parcelable {

	/**
	 * Table name returned by getAbstractTable. borraRegistroEnvioSinBultos also uses it when the
	 * user flag is false.
	 */
	public static final String TABLE = "ENVIOS";
	/**
	 * Each constant's value is the exact SQLite column name. The constants serve as ContentValues
	 * keys, as entries in the select list and inside WHERE clauses, so changing a value changes
	 * the column every one of those paths expects.
	 */
	public static final String B_ACUSE = "B_ACUSE";
	public static final String B_GEST_DES = "B_GEST_DES";
	public static final String B_RETORNO = "B_RETORNO";
	public static final String B_SABADO = "B_SABADO";
	/**
	 * The three D_ date columns hold text. getValorCampo parses D_FECHA, D_FEC_ENTR and
	 * D_FEC_HORA_ASIG_REP with the pattern MM/dd/yyyy HH:mm:ss.
	 */
	public static final String D_FECHA = "D_FECHA";
	public static final String D_FEC_ENTR = "D_FEC_ENTR";
	public static final String F_ANTICIPO = "F_ANTICIPO";
	public static final String F_COB_CLI = "F_COB_CLI";
	public static final String F_PESO = "F_PESO";
	public static final String F_PORTE_DEB = "F_PORTE_DEB";
	public static final String F_REEMBOLSO = "F_REEMBOLSO";
	public static final String I_BUL = "I_BUL";
	public static final String U_GUID_ENV_INC = "U_GUID_ENV_INC";
	public static final String V_ALBARAN = "V_ALBARAN";
	public static final String V_COD_AGE_CARGO = "V_COD_AGE_CARGO";
	public static final String V_COD_AGE_DES = "V_COD_AGE_DES";
	public static final String V_COD_AGE_ORI = "V_COD_AGE_ORI";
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
	public static final String D_FEC_HORA_ASIG_REP = "D_FEC_HORA_ASIG_REP";
	public static final String V_PERS_CONTACTO = "V_PERS_CONTACTO";
	public static final String V_MENS_ENTR_PDA = "V_MENS_ENTR_PDA";
	public static final String V_HORARIO = "V_HORARIO";
	public static final String B_FIRMA_OBLIG = "B_FIRMA_OBLIG";
	public static final String B_DNI_OBLIG = "B_DNI_OBLIG";
	public static final String B_PERMITE_INCI_REP = "B_PERMITE_INCI_REP";
	public static final String B_VALIDA_DNI = "B_VALIDA_DNI";
	public static final String V_CAMPO_3 = "V_CAMPO_3";
	public static final String V_MENS_ENTR_MOV = "V_MENS_ENTR_MOV";
	public static final String B_ENTR_BUZON_CLI = "B_ENTR_BUZON_CLI";
	public static final String B_ENTR_BUZON_CLI_DEP = "B_ENTR_BUZON_CLI_DEP";
	public static final String B_DIR_DES_MOD_DES = "B_DIR_DES_MOD_DES";
	public static final String B_TODOS_BULTOS_LEIDOS = "B_TODOS_BULTOS_LEIDOS";
	public static final String V_PIN = "V_PIN";
	public static final String V_REF = "V_REF";
	public static final String V_CIF_ORI = "V_CIF_ORI";
	public static final String I_ID_HOJA_TRABAJO = "I_ID_HOJA_TRABAJO";
	public static final String V_COD_HOJA_TRABAJO = "V_COD_HOJA_TRABAJO";
	public static final String D_FEC_HORA_HOJA_TRABAJO = "D_FEC_HORA_HOJA_TRABAJO";
	public static final String B_DERIVADO_PUNTO_CONV = "B_DERIVADO_PUNTO_CONV";
	public static final String V_NOM_PUNTO_CONV = "V_NOM_PUNTO_CONV";
	/**
	 * Every field from here to vNomPuntoConv is stored in the column whose constant has the same
	 * spelling, except vLatitudDirDes, vLongitudDirDes and vPrevision.
	 */
	private boolean bAcuse;
	private boolean bGestDes;
	private boolean bRetorno;
	private boolean bSabado;
	/**
	 * Dates are kept as plain strings. They are only parsed on demand in getValorCampo, and then
	 * only for D_FECHA, D_FEC_ENTR and D_FEC_HORA_ASIG_REP.
	 */
	private String dFecha;
	private String dFecEntr;
	private String dFecHoraAsigRep;
	private float fAnticipo;
	private float fCobCli;
	private float fPeso;
	private float fPorteDeb;
	private float fReembolso;
	private int iBul;
	private String uGuidEnvInc;
	private String vAlbaran;
	private String vCodAgeCargo;
	private String vCodAgeDes;
	private String vCodAgeOri;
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
	private String vPersContacto;
	private String vPisoDes;
	private String vPisoOri;
	private String vPobDes;
	private String vPobOri;
	private String vTipoViaDes;
	private String vTipoViaOri;
	private String vTlfDes;
	private String vTlfOri;
	private String vMensEntrPda;
	private String vHorario;
	private boolean bFirmaOblig;
	private boolean bDniOblig;
	private boolean bPermiteInciRep;
	private boolean bValidaDni;
	private String vCampo3;
	private String vMensEntrMov;
	private boolean bEntrBuzonCli;
	private boolean bEntrBuzonCliDep;
	private boolean bDirDesModDes;
	/**
	 * Starts as true in the no-arg constructor. Envios(String) leaves it false because that
	 * constructor keeps Java defaults.
	 */
	private boolean bTodosBultosLeidos;
	/**
	 * This field, vLongitudDirDes, vPrevision and bTipoServPrio have no column constant and are
	 * never put into ContentValues. They persist only in memory and through writeToParcel and
	 * readFromParcel.
	 */
	private String vLatitudDirDes;
	private String vLongitudDirDes;
	private String vPrevision;
	private String vPin;
	private String vRef;
	private String vCifOri;
	/**
	 * Set to -1 by the no-arg constructor and left at 0 by Envios(String). getValorCampo renders
	 * it with Integer.toString, so -1 shows as "-1".
	 */
	private int iIdHojaTrabajo;
	private String vCodHojaTrabajo;
	private String dFecHoraHojaTrabajo;
	private boolean bDerivadoPuntoConv;
	private String vNomPuntoConv;
	/**
	 * Like vLatitudDirDes, vLongitudDirDes and vPrevision, this field is carried by the Parcel but
	 * not by getAbstractValues.
	 */
	private boolean bTipoServPrio;

	/**
	 * Assigns each argument exactly as passed, nulls included, with no checks. uGuid is the
	 * fourteenth parameter, between iBul and uGuidEnvInc rather than first, so callers must keep
	 * that position when adding or moving arguments.
	 */
	public Envios(boolean bAcuse, boolean bGestDes, boolean bRetorno,
			boolean bSabado, String dFecha, String dFecEntr,
			String dFecHoraAsigRep, float fAnticipo, float fCobCli, float fPeso,
			float fPorteDeb, float fReembolso, int iBul, String uGuid,
			String uGuidEnvInc, String vAlbaran, String vCodAgeCargo,
			String vCodAgeDes, String vCodAgeOri, String vCodCli,
			String vCodCliDep, String vCodSalRuta, String vCodTipoEst,
			String vCodTipoInc, String vCodTipoServ, String vCpDes,
			String vCpOri, String vDesSalRuta, String vDesTipoServ,
			String vDirDes, String vDirOri, String vNomCli, String vNomCliDep,
			String vNomDes, String vNomOri, String vNumDes, String vNumOri,
			String vObs, String vPersContacto, String vPisoDes, String vPisoOri,
			String vPobDes, String vPobOri, String vTipoViaDes,
			String vTipoViaOri, String vTlfDes, String vTlfOri,
			String vMensEntrPda, String vHorario, boolean bFirmaOblig,
			boolean bDniOblig, boolean bPermiteInciRep, boolean bValidaDni,
			String vCampo3, String vMensEntrMov, boolean bEntrBuzonCli,
			boolean bEntrBuzonCliDep, boolean bDirDesModDes,
			boolean bTodosBultosLeidos, String vLatitudDirDes,
			String vLongitudDirDes, String vPrevision, String vPin, String vRef,
			String vCifOri, int iIdHojaTrabajo, String vCodHojaTrabajo,
			String dFecHoraHojaTrabajo, boolean bDerivadoPuntoConv,
			String vNomPuntoConv,boolean bTipoServPrio) {
		this.uGuid = uGuid;
		this.bAcuse = bAcuse;
		this.bGestDes = bGestDes;
		this.bRetorno = bRetorno;
		this.bSabado = bSabado;
		this.dFecha = dFecha;
		this.dFecEntr = dFecEntr;
		this.dFecHoraAsigRep = dFecHoraAsigRep;
		this.fAnticipo = fAnticipo;
		this.fCobCli = fCobCli;
		this.fPeso = fPeso;
		this.fPorteDeb = fPorteDeb;
		this.fReembolso = fReembolso;
		this.iBul = iBul;
		this.uGuidEnvInc = uGuidEnvInc;
		this.vAlbaran = vAlbaran;
		this.vCodAgeCargo = vCodAgeCargo;
		this.vCodAgeDes = vCodAgeDes;
		this.vCodAgeOri = vCodAgeOri;
		this.vCodCli = vCodCli;
		this.vCodCliDep = vCodCliDep;
		this.vCodSalRuta = vCodSalRuta;
		this.vCodTipoEst = vCodTipoEst;
		this.vCodTipoInc = vCodTipoInc;
		this.vCodTipoServ = vCodTipoServ;
		this.vCpDes = vCpDes;
		this.vCpOri = vCpOri;
		this.vDesSalRuta = vDesSalRuta;
		this.vDesTipoServ = vDesTipoServ;
		this.vDirDes = vDirDes;
		this.vDirOri = vDirOri;
		this.vNomCli = vNomCli;
		this.vNomCliDep = vNomCliDep;
		this.vNomDes = vNomDes;
		this.vNomOri = vNomOri;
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
		this.vMensEntrPda = vMensEntrPda;
		this.vHorario = vHorario;
		this.bFirmaOblig = bFirmaOblig;
		this.bDniOblig = bDniOblig;
		this.bPermiteInciRep = bPermiteInciRep;
		this.bValidaDni = bValidaDni;
		this.vCampo3 = vCampo3;
		this.vMensEntrMov = vMensEntrMov;
		this.bEntrBuzonCli = bEntrBuzonCli;
		this.bEntrBuzonCliDep = bEntrBuzonCliDep;
		this.bDirDesModDes = bDirDesModDes;
		this.bTodosBultosLeidos = bTodosBultosLeidos;
		this.vLatitudDirDes = vLatitudDirDes;
		this.vLongitudDirDes = vLongitudDirDes;
		this.vPrevision = vPrevision;
		this.vPin = vPin;
		this.vRef = vRef;
		this.vCifOri = vCifOri;
		this.iIdHojaTrabajo = iIdHojaTrabajo;
		this.vCodHojaTrabajo = vCodHojaTrabajo;
		this.dFecHoraHojaTrabajo = dFecHoraHojaTrabajo;
		this.bDerivadoPuntoConv = bDerivadoPuntoConv;
		this.vNomPuntoConv = vNomPuntoConv;
		this.bTipoServPrio = bTipoServPrio;
	}

	/**
	 * Sets only the key. Every other field keeps its Java default: null strings, false booleans
	 * (bTodosBultosLeidos included) and 0 numbers (iIdHojaTrabajo included). That is enough for
	 * getAbstractWhere, which reads uGuid alone.
	 */
	public Envios(String uGuid) {
		this.uGuid = uGuid;
	}

	/**
	 * Fills every string with "" rather than null. With these defaults getCodigoEnvio returns ""
	 * instead of "nullnullnull", and the address builders take their empty branches. The two
	 * defaults that are not empty or zero are bTodosBultosLeidos = true and iIdHojaTrabajo = -1.
	 */
	public Envios() {
		this.uGuid = "";
		this.bAcuse = false;
		this.bGestDes = false;
		this.bRetorno = false;
		this.bSabado = false;
		this.dFecha = "";
		this.dFecEntr = "";
		this.dFecHoraAsigRep = "";
		this.fAnticipo = 0;
		this.fCobCli = 0;
		this.fPeso = 0;
		this.fPorteDeb = 0;
		this.fReembolso = 0;
		this.iBul = 0;
		this.uGuidEnvInc = "";
		this.vAlbaran = "";
		this.vCodAgeCargo = "";
		this.vCodAgeDes = "";
		this.vCodAgeOri = "";
		this.vCodCli = "";
		this.vCodCliDep = "";
		this.vCodSalRuta = "";
		this.vCodTipoEst = "";
		this.vCodTipoInc = "";
		this.vCodTipoServ = "";
		this.vCpDes = "";
		this.vCpOri = "";
		this.vDesSalRuta = "";
		this.vDesTipoServ = "";
		this.vDirDes = "";
		this.vDirOri = "";
		this.vNomCli = "";
		this.vNomCliDep = "";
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
		this.vMensEntrPda = "";
		this.vHorario = "";
		this.bFirmaOblig = false;
		this.bDniOblig = false;
		this.bPermiteInciRep = false;
		this.bValidaDni = false;
		this.vCampo3 = "";
		this.vMensEntrMov = "";
		this.bEntrBuzonCli = false;
		this.bEntrBuzonCliDep = false;
		this.bDirDesModDes = false;
		this.bTodosBultosLeidos = true;
		this.vLatitudDirDes = "";
		this.vLongitudDirDes = "";
		this.vPrevision = "";
		this.vPin = "";
		this.vRef = "";
		this.vCifOri = "";
		this.iIdHojaTrabajo = -1;
		this.vCodHojaTrabajo = "";
		this.dFecHoraHojaTrabajo = "";
		this.bDerivadoPuntoConv = false;
		this.vNomPuntoConv = "";
		this.bTipoServPrio = false;
	}

	/**
	 * Joins cargo agency, origin agency and albaran with no separator. For example, "01", "02" and
	 * "1234" give "01021234", and a null part becomes the text "null". The same three values form
	 * the key that borraRegistroEnvioSinBultos matches on.
	 */
	public String getCodigoEnvio() {
		return vCodAgeCargo + vCodAgeOri + vAlbaran;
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

	public int getiBul() {
		return iBul;
	}

	public void setiBul(int iBul) {
		this.iBul = iBul;
	}

	public String getuGuidEnvInc() {
		return uGuidEnvInc;
	}

	public void setuGuidEnvInc(String uGuidEnvInc) {
		this.uGuidEnvInc = uGuidEnvInc;
	}

	public String getvAlbaran() {
		return vAlbaran;
	}

	public void setvAlbaran(String vAlbaran) {
		this.vAlbaran = vAlbaran;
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

	public String getdFecHoraAsigRep() {
		return dFecHoraAsigRep;
	}

	public void setdFecHoraAsigRep(String dFecHoraAsigRep) {
		this.dFecHoraAsigRep = dFecHoraAsigRep;
	}

	public String getvPersContacto() {
		return vPersContacto;
	}

	public void setvPersContacto(String vPersContacto) {
		this.vPersContacto = vPersContacto;
	}

	public String getvMensEntrPda() {
		return vMensEntrPda;
	}

	public void setvMensEntrPda(String vMensEntrPda) {
		this.vMensEntrPda = vMensEntrPda;
	}

	public String getvHorario() {
		return vHorario;
	}

	public void setvHorario(String vHorario) {
		this.vHorario = vHorario;
	}

	public boolean isbFirmaOblig() {
		return bFirmaOblig;
	}

	public void setbFirmaOblig(boolean bFirmaOblig) {
		this.bFirmaOblig = bFirmaOblig;
	}

	public boolean isbDniOblig() {
		return bDniOblig;
	}

	public void setbDniOblig(boolean bDniOblig) {
		this.bDniOblig = bDniOblig;
	}

	public boolean isbPermiteInciRep() {
		return bPermiteInciRep;
	}

	public void setbPermiteInciRep(boolean bPermiteInciRep) {
		this.bPermiteInciRep = bPermiteInciRep;
	}

	public boolean isbValidaDni() {
		return bValidaDni;
	}

	public void setbValidaDni(boolean bValidaDni) {
		this.bValidaDni = bValidaDni;
	}

	public String getvCampo3() {
		return vCampo3;
	}

	public void setvCampo3(String vCampo3) {
		this.vCampo3 = vCampo3;
	}

	public String getvMensEntrMov() {
		return vMensEntrMov;
	}

	public void setvMensEntrMov(String vMensEntrMov) {
		this.vMensEntrMov = vMensEntrMov;
	}

	public boolean isbEntrBuzonCli() {
		return bEntrBuzonCli;
	}

	public void setbEntrBuzonCli(boolean bEntrBuzonCli) {
		this.bEntrBuzonCli = bEntrBuzonCli;
	}

	public boolean isbEntrBuzonCliDep() {
		return bEntrBuzonCliDep;
	}

	public void setbEntrBuzonCliDep(boolean bEntrBuzonCliDep) {
		this.bEntrBuzonCliDep = bEntrBuzonCliDep;
	}

	public boolean isbDirDesModDes() {
		return bDirDesModDes;
	}

	public void setbDirDesModDes(boolean bDirDesModDes) {
		this.bDirDesModDes = bDirDesModDes;
	}

	public boolean isbTodosBultosLeidos() {
		return bTodosBultosLeidos;
	}

	public void setbTodosBultosLeidos(boolean bTodosBultosLeidos) {
		this.bTodosBultosLeidos = bTodosBultosLeidos;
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

	public String getvPin() {
		return vPin;
	}

	public void setvPin(String vPin) {
		this.vPin = vPin;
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

	public boolean isbDerivadoPuntoConv() {
		return bDerivadoPuntoConv;
	}

	public void setbDerivadoPuntoConv(boolean bDerivadoPuntoConv) {
		this.bDerivadoPuntoConv = bDerivadoPuntoConv;
	}

	public String getvNomPuntoConv() {
		return vNomPuntoConv;
	}

	public void setvNomPuntoConv(String vNomPuntoConv) {
		this.vNomPuntoConv = vNomPuntoConv;
	}

	public boolean isbTipoServPrio() {
		return bTipoServPrio;
	}

	public void setbTipoServPrio(boolean bTipoServPrio) {
		this.bTipoServPrio = bTipoServPrio;
	}
	/**
	 * Supplies the table name to the Entidad base. The value is the TABLE constant, not
	 * ENVIOS_USU.
	 */
	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	@Override
	protected ContentValues getAbstractValues() {
		// Builds the row for a write. Each value goes in through the typed put overload matching
		// its getter: Boolean, String, Float or Integer.
		ContentValues content = new ContentValues();
		content.put(B_ACUSE, this.isbAcuse());
		content.put(B_GEST_DES, this.isbGestDes());
		content.put(B_RETORNO, this.isbRetorno());
		content.put(B_SABADO, this.isbSabado());
		content.put(D_FECHA, this.getdFecha());
		content.put(D_FEC_ENTR, this.getdFecEntr());
		content.put(D_FEC_HORA_ASIG_REP, this.getdFecHoraAsigRep());
		content.put(F_ANTICIPO, this.getfAnticipo());
		content.put(F_COB_CLI, this.getfCobCli());
		content.put(F_PESO, this.getfPeso());
		content.put(F_PORTE_DEB, this.getfPorteDeb());
		content.put(F_REEMBOLSO, this.getfReembolso());
		content.put(I_BUL, this.getiBul());
		// The inherited key is included, so an insert built from these values carries its own
		// uGuid.
		content.put(U_GUID, this.getuGuid());
		content.put(U_GUID_ENV_INC, this.getuGuidEnvInc());
		content.put(V_ALBARAN, this.getvAlbaran());
		content.put(V_COD_AGE_CARGO, this.getvCodAgeCargo());
		content.put(V_COD_AGE_DES, this.getvCodAgeDes());
		content.put(V_COD_AGE_ORI, this.getvCodAgeOri());
		content.put(V_COD_CLI, this.getvCodCli());
		content.put(V_COD_CLI_DEP, this.getvCodCliDep());
		content.put(V_COD_SAL_RUTA, this.getvCodSalRuta());
		content.put(V_COD_TIPO_EST, this.getvCodTipoEst());
		content.put(V_COD_TIPO_INC, this.getvCodTipoInc());
		content.put(V_COD_TIPO_SERV, this.getvCodTipoServ());
		content.put(V_CP_DES, this.getvCpDes());
		content.put(V_CP_ORI, this.getvCpOri());
		content.put(V_DES_SAL_RUTA, this.getvDesSalRuta());
		content.put(V_DES_TIPO_SERV, this.getvDesTipoServ());
		content.put(V_DIR_DES, this.getvDirDes());
		content.put(V_DIR_ORI, this.getvDirOri());
		content.put(V_NOM_CLI, this.getvNomCli());
		content.put(V_NOM_CLI_DEP, this.getvNomCliDep());
		content.put(V_NOM_DES, this.getvNomDes());
		content.put(V_NOM_ORI, this.getvNomOri());
		content.put(V_NUM_DES, this.getvNumDes());
		content.put(V_NUM_ORI, this.getvNumOri());
		content.put(V_OBS, this.getvObs());
		content.put(V_PISO_DES, this.getvPisoDes());
		content.put(V_PISO_ORI, this.getvPisoOri());
		content.put(V_POB_DES, this.getvPobDes());
		content.put(V_POB_ORI, this.getvPobOri());
		content.put(V_TIPO_VIA_DES, this.getvTipoViaDes());
		content.put(V_TIPO_VIA_ORI, this.getvTipoViaOri());
		content.put(V_TLF_DES, this.getvTlfDes());
		content.put(V_TLF_ORI, this.getvTlfOri());
		content.put(V_PERS_CONTACTO, this.getvPersContacto());
		content.put(V_MENS_ENTR_PDA, this.getvMensEntrPda());
		content.put(V_HORARIO, this.getvHorario());
		content.put(B_FIRMA_OBLIG, this.isbFirmaOblig());
		content.put(B_DNI_OBLIG, this.isbDniOblig());
		content.put(B_PERMITE_INCI_REP, this.isbPermiteInciRep());
		content.put(B_VALIDA_DNI, this.isbValidaDni());
		content.put(V_CAMPO_3, this.getvCampo3());
		content.put(V_MENS_ENTR_MOV, this.getvMensEntrMov());
		content.put(B_ENTR_BUZON_CLI, this.isbEntrBuzonCli());
		content.put(B_ENTR_BUZON_CLI_DEP, this.isbEntrBuzonCliDep());
		content.put(B_DIR_DES_MOD_DES, this.isbDirDesModDes());
		content.put(B_TODOS_BULTOS_LEIDOS, this.isbTodosBultosLeidos());
		content.put(V_PIN, this.getvPin());
		content.put(V_REF, this.getvRef());
		content.put(V_CIF_ORI, this.getvCifOri());
		content.put(I_ID_HOJA_TRABAJO, this.getiIdHojaTrabajo());
		content.put(V_COD_HOJA_TRABAJO, this.getvCodHojaTrabajo());
		content.put(D_FEC_HORA_HOJA_TRABAJO, this.getdFecHoraHojaTrabajo());
		content.put(B_DERIVADO_PUNTO_CONV, this.isbDerivadoPuntoConv());
		content.put(V_NOM_PUNTO_CONV, this.getvNomPuntoConv());
		// vLatitudDirDes, vLongitudDirDes, vPrevision and bTipoServPrio are not among the values
		// put above, so any save built from this map leaves those columns out.
		return content;
	}

	@Override
	protected String[] getAbstractFields() {
		// Names the columns to select. It contains U_GUID and none of the four Parcel-only fields.
		return new String[] { B_ACUSE, B_GEST_DES, B_RETORNO, B_SABADO,
				D_FECHA, D_FEC_ENTR, F_ANTICIPO, F_COB_CLI, F_PESO,
				F_PORTE_DEB, F_REEMBOLSO, I_BUL, U_GUID, U_GUID_ENV_INC,
				V_ALBARAN, V_COD_AGE_CARGO, V_COD_AGE_DES, V_COD_AGE_ORI,
				V_COD_CLI, V_COD_CLI_DEP, V_COD_SAL_RUTA, V_COD_TIPO_EST,
				V_COD_TIPO_INC, V_COD_TIPO_SERV, V_CP_DES, V_CP_ORI,
				V_DES_SAL_RUTA, V_DES_TIPO_SERV, V_DES_TIPO_SERV, V_DIR_DES,
				V_DIR_ORI, V_NOM_CLI, V_NOM_CLI_DEP, V_NOM_DES, V_NOM_ORI,
				V_NUM_DES, V_NUM_ORI, V_OBS, V_PISO_DES, V_PISO_ORI, V_POB_DES,
				V_POB_ORI, V_TIPO_VIA_DES, V_TIPO_VIA_ORI, V_TIPO_VIA_ORI,
				V_TLF_DES, V_TLF_ORI, D_FEC_HORA_ASIG_REP, V_PERS_CONTACTO,
				V_MENS_ENTR_PDA, V_HORARIO, B_FIRMA_OBLIG, B_DNI_OBLIG,
				B_PERMITE_INCI_REP, B_VALIDA_DNI, V_CAMPO_3, V_MENS_ENTR_MOV,
				B_ENTR_BUZON_CLI, B_ENTR_BUZON_CLI_DEP, B_DIR_DES_MOD_DES,
				B_TODOS_BULTOS_LEIDOS, V_PIN, V_REF, V_CIF_ORI,
				I_ID_HOJA_TRABAJO, V_COD_HOJA_TRABAJO, D_FEC_HORA_HOJA_TRABAJO,
				B_DERIVADO_PUNTO_CONV, V_NOM_PUNTO_CONV };
	}

	@Override
	protected String getAbstractWhere() {
		// Produces a filter such as U_GUID like 'ab''c' for the guid ab'c. sqlEscapeString adds
		// the surrounding quotes and doubles any inner quote. String.valueOf turns a null guid
		// into the literal text null instead of throwing.
		return U_GUID + " like "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(this.getuGuid()));
	}

	/**
	 * Obtiene la dirección del destinatario
	 */
	public CharSequence getDireccionDestinatario() {
		// Builds a multi-line label: the name, then street type, street, number and floor, then
		// postcode and town, then the phone. Any part that is null or "" is skipped. The separator
		// after each part depends on whether a later part exists, so a lone part ends its line
		// with "\n" instead of a trailing comma.
		String direccion = "";
		if (this.getvNomDes() != null && !this.getvNomDes().equals("")) {
			direccion = direccion + getvNomDes() + "\n";
		}
		// The street type is followed by a space when a street or number will follow it on the
		// same line. Otherwise it closes its own line.
		if (this.getvTipoViaDes() != null && !this.getvTipoViaDes().equals("")) {
			if ((this.getvDirDes() != null && !this.getvDirDes().equals(""))
					|| (this.getvNumDes() != null && !this.getvNumDes().equals(
							""))) {
				direccion = direccion + getvTipoViaDes() + " ";
			} else {
				direccion = direccion + getvTipoViaDes() + "\n";
			}
		}
		// The street gets ", " when a number follows and "\n" otherwise. For example, "Mayor" with
		// number "5" gives "Mayor, 5", and "Mayor" alone gives "Mayor\n".
		if (this.getvDirDes() != null && !this.getvDirDes().equals("")) {
			if (this.getvNumDes() != null && !this.getvNumDes().equals("")) {
				direccion = direccion + getvDirDes() + ", ";
			} else {
				direccion = direccion + getvDirDes() + "\n";
			}
		}
		// The number gets ", " only when a floor follows. Otherwise it ends the street line.
		if (this.getvNumDes() != null && !this.getvNumDes().equals("")) {
			if (this.getvPisoDes() != null && !this.getvPisoDes().equals("")) {
				direccion = direccion + getvNumDes() + ", ";
			} else {
				direccion = direccion + getvNumDes() + "\n";
			}
		}
		if (this.getvPisoDes() != null && !this.getvPisoDes().equals("")) {
			direccion = direccion + getvPisoDes() + "\n";
		}
		// The postcode is written only when a town is also present, e.g. "28001,Town" with no
		// space. A postcode without a town is dropped.
		if ((this.getvCpDes() != null && !this.getvCpDes().equals(""))
				&& (this.getvPobDes() != null && !this.getvPobDes().equals(""))) {
			direccion = direccion + getvCpDes() + ",";
		}
		if (this.getvPobDes() != null && !this.getvPobDes().equals("")) {
			direccion = direccion + getvPobDes();
		}
		// This break is added unconditionally. The town line is therefore always terminated, and a
		// shipment with every part empty yields just "\n".
		direccion = direccion + "\n";
		if (this.getvTlfDes() != null && !this.getvTlfDes().equals("")) {
			direccion = direccion + getvTlfDes();
		}
		// Worked example: name "X", street type "C/", street "Mayor", number "5", no floor,
		// postcode "28001", town "Town", no phone gives "X\nC/ Mayor, 5\n28001,Town\n".
		return direccion;
	}

	/**
	 * Obtiene la dirección del remitente
	 */
	public CharSequence getDireccionRemitente() {
		// Builds a single-line label from the origin fields only, separated by spaces and commas.
		// Unlike the recipient version, it includes no name, no phone and no line breaks.
		String direccion = "";
		// Both branches append the same trailing space, so the street type is followed by one
		// space whatever comes after it.
		if (this.getvTipoViaOri() != null && !this.getvTipoViaOri().equals("")) {
			if ((this.getvDirOri() != null && !this.getvDirOri().equals(""))
					|| (this.getvNumOri() != null && !this.getvNumOri().equals(
							""))) {
				direccion = direccion + getvTipoViaOri() + " ";
			} else {
				direccion = direccion + getvTipoViaOri() + " ";
			}
		}
		// The street gets ", " before a number and a single space otherwise.
		if (this.getvDirOri() != null && !this.getvDirOri().equals("")) {
			if (this.getvNumOri() != null && !this.getvNumOri().equals("")) {
				direccion = direccion + getvDirOri() + ", ";
			} else {
				direccion = direccion + getvDirOri() + " ";
			}
		}
		if (this.getvNumOri() != null && !this.getvNumOri().equals("")) {
			if (this.getvPisoOri() != null && !this.getvPisoOri().equals("")) {
				direccion = direccion + getvNumOri() + ", ";
			} else {
				direccion = direccion + getvNumOri() + " ";
			}
		}
		// The floor is always followed by ", ", even when no postcode or town comes after it. A
		// floor "2B" alone therefore gives "2B, ".
		if (this.getvPisoOri() != null && !this.getvPisoOri().equals("")) {
			direccion = direccion + getvPisoOri() + ", ";
		}
		// As in the recipient label, the postcode appears only when a town is present, here
		// separated by a space.
		if ((this.getvCpOri() != null && !this.getvCpOri().equals(""))
				&& (this.getvPobOri() != null && !this.getvPobOri().equals(""))) {
			direccion = direccion + getvCpOri() + " ";
		}
		if (this.getvPobOri() != null && !this.getvPobOri().equals("")) {
			direccion = direccion + getvPobOri();
		}
		// Worked example: street type "Av", street "Sol", no number or floor, postcode "08001",
		// town "Town" gives "Av Sol 08001 Town". With every part empty the result is "".
		return direccion;
	}

	/**
	 * Metodo para inicializar los atributos del objeto
	 * 
	 * @param in
	 */
	public void readFromParcel(Parcel in) {
		// Public, so it can also refill an existing instance. Each read consumes the next value of
		// the stated type, and uGuid comes first because writeToParcel writes it first.
		uGuid = in.readString();
		// A boolean is restored as true only when its byte equals 1, which is the byte
		// writeToParcel writes for true. Any other byte reads as false.
		bAcuse = in.readByte() == 1;
		bGestDes = in.readByte() == 1;
		bRetorno = in.readByte() == 1;
		bSabado = in.readByte() == 1;
		dFecha = in.readString();
		dFecEntr = in.readString();
		dFecHoraAsigRep = in.readString();
		fAnticipo = in.readFloat();
		fCobCli = in.readFloat();
		fPeso = in.readFloat();
		fPorteDeb = in.readFloat();
		fReembolso = in.readFloat();
		iBul = in.readInt();
		uGuidEnvInc = in.readString();
		vAlbaran = in.readString();
		vCodAgeCargo = in.readString();
		vCodAgeDes = in.readString();
		vCodAgeOri = in.readString();
		vCodCli = in.readString();
		vCodCliDep = in.readString();
		vCodSalRuta = in.readString();
		vCodTipoEst = in.readString();
		vCodTipoInc = in.readString();
		vCodTipoServ = in.readString();
		vCpDes = in.readString();
		vCpOri = in.readString();
		vDesSalRuta = in.readString();
		vDesTipoServ = in.readString();
		vDirDes = in.readString();
		vDirOri = in.readString();
		vNomCli = in.readString();
		vNomCliDep = in.readString();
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
		vMensEntrPda = in.readString();
		vHorario = in.readString();
		bFirmaOblig = in.readByte() == 1;
		bDniOblig = in.readByte() == 1;
		bPermiteInciRep = in.readByte() == 1;
		bValidaDni = in.readByte() == 1;
		vCampo3 = in.readString();
		vMensEntrMov = in.readString();
		bEntrBuzonCli = in.readByte() == 1;
		bEntrBuzonCliDep = in.readByte() == 1;
		bDirDesModDes = in.readByte() == 1;
		bTodosBultosLeidos = in.readByte() == 1;
		vLatitudDirDes = in.readString();
		vLongitudDirDes = in.readString();
		vPrevision = in.readString();
		vPin = in.readString();
		vRef = in.readString();
		vCifOri = in.readString();
		// Read with readInt to match writeInt. Using readString here would misalign every field
		// after it.
		iIdHojaTrabajo = in.readInt();
		vCodHojaTrabajo = in.readString();
		dFecHoraHojaTrabajo = in.readString();
		bDerivadoPuntoConv = in.readByte() == 1;
		vNomPuntoConv = in.readString();
		bTipoServPrio = in.readByte() == 1;
	}

	/**
	 * Constructor con parametro Parcel
	 * 
	 * @param in
	 */
	public Envios(Parcel in) {
		// All state comes from readFromParcel. No field is preset first, so the result depends
		// wholly on the Parcel contents.
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		// Returns 0 because nothing written to the Parcel is a file descriptor.
		return 0;
	}

	/**
	 * Agrega los atributos del objeto al Parcel
	 * 
	 * @param out
	 * @param flags
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Field order here must match readFromParcel exactly; Parcel has no field names, so
		// inserting, removing or reordering one write shifts every later read.
		out.writeString(uGuid);
		// Each boolean is encoded as one byte, 1 for true and 0 for false.
		out.writeByte((byte) (bAcuse ? 1 : 0));
		out.writeByte((byte) (bGestDes ? 1 : 0));
		out.writeByte((byte) (bRetorno ? 1 : 0));
		out.writeByte((byte) (bSabado ? 1 : 0));
		out.writeString(dFecha);
		out.writeString(dFecEntr);
		out.writeString(dFecHoraAsigRep);
		out.writeFloat(fAnticipo);
		out.writeFloat(fCobCli);
		out.writeFloat(fPeso);
		out.writeFloat(fPorteDeb);
		out.writeFloat(fReembolso);
		out.writeInt(iBul);
		out.writeString(uGuidEnvInc);
		out.writeString(vAlbaran);
		out.writeString(vCodAgeCargo);
		out.writeString(vCodAgeDes);
		out.writeString(vCodAgeOri);
		out.writeString(vCodCli);
		out.writeString(vCodCliDep);
		out.writeString(vCodSalRuta);
		out.writeString(vCodTipoEst);
		out.writeString(vCodTipoInc);
		out.writeString(vCodTipoServ);
		out.writeString(vCpDes);
		out.writeString(vCpOri);
		out.writeString(vDesSalRuta);
		out.writeString(vDesTipoServ);
		out.writeString(vDirDes);
		out.writeString(vDirOri);
		out.writeString(vNomCli);
		out.writeString(vNomCliDep);
		out.writeString(vNomDes);
		out.writeString(vNomOri);
		out.writeString(vNumDes);
		out.writeString(vNumOri);
		out.writeString(vObs);
		out.writeString(vPersContacto);
		out.writeString(vPisoDes);
		out.writeString(vPisoOri);
		out.writeString(vPobDes);
		out.writeString(vPobOri);
		out.writeString(vTipoViaDes);
		out.writeString(vTipoViaOri);
		out.writeString(vTlfDes);
		out.writeString(vTlfOri);
		out.writeString(vMensEntrPda);
		out.writeString(vHorario);
		out.writeByte((byte) (bFirmaOblig ? 1 : 0));
		out.writeByte((byte) (bDniOblig ? 1 : 0));
		out.writeByte((byte) (bPermiteInciRep ? 1 : 0));
		out.writeByte((byte) (bValidaDni ? 1 : 0));
		out.writeString(vCampo3);
		out.writeString(vMensEntrMov);
		out.writeByte((byte) (bEntrBuzonCli ? 1 : 0));
		out.writeByte((byte) (bEntrBuzonCliDep ? 1 : 0));
		out.writeByte((byte) (bDirDesModDes ? 1 : 0));
		out.writeByte((byte) (bTodosBultosLeidos ? 1 : 0));
		// These three strings and bTipoServPrio have no database column, so this Parcel is the
		// only path shown that carries them from one instance to another.
		out.writeString(vLatitudDirDes);
		out.writeString(vLongitudDirDes);
		out.writeString(vPrevision);
		out.writeString(vPin);
		out.writeString(vRef);
		out.writeString(vCifOri);
		out.writeInt(iIdHojaTrabajo);
		out.writeString(vCodHojaTrabajo);
		out.writeString(dFecHoraHojaTrabajo);
		out.writeByte((byte) (bDerivadoPuntoConv ? 1 : 0));
		out.writeString(vNomPuntoConv);
		out.writeByte((byte) (bTipoServPrio ? 1 : 0));
	}

	/**
	 * Android looks up this public static field by the name CREATOR to rebuild Envios objects and
	 * arrays from a Parcel, so its name and modifiers cannot change.
	 */
	public static final Parcelable.Creator<Envios> CREATOR = new Parcelable.Creator<Envios>() {
		// Delegates to the Parcel constructor, which fills the fields in writeToParcel order.
		public Envios createFromParcel(Parcel in) {
			return new Envios(in);
		}

		// Returns an array of nulls sized as asked. The framework fills it afterwards.
		public Envios[] newArray(int size) {
			return new Envios[size];
		}
	};

	/**
	 * Devuelve el atributo correspondiente del objeto según el nombre de
	 * atributo pasado como parametro
	 * 
	 * @param field
	 */
	public String getValorCampo(String field) {
		// Compares the name case-sensitively against the column constants, in branch order, and
		// returns display text for the first match. A null field throws NullPointerException at
		// this first equals.
		if (field.equals(B_ACUSE)) {
			// Boolean columns are rendered through Funciones.booleanToString, so all flags share
			// one textual form.
			return Funciones.booleanToString(bAcuse);
		} else if (field.equals(B_SABADO)) {
			return Funciones.booleanToString(bSabado);
		} else if (field.equals(B_GEST_DES)) {
			return Funciones.booleanToString(bGestDes);
		} else if (field.equals(B_RETORNO)) {
			return Funciones.booleanToString(bRetorno);
		} else if (field.equals(D_FEC_ENTR)) {
			// Parses the stored text as month/day/year with time and re-renders it as
			// day/month/year without time. The result depends on the stored string matching
			// MM/dd/yyyy HH:mm:ss.
			return Funciones.dateToString(Funciones.stringToDate(dFecEntr,
					"MM/dd/yyyy HH:mm:ss"), "dd/MM/yyyy");
		} else if (field.equals(D_FEC_HORA_ASIG_REP)) {
			return Funciones.dateToString(Funciones.stringToDate(
					dFecHoraAsigRep, "MM/dd/yyyy HH:mm:ss"), "dd/MM/yyyy");
		} else if (field.equals(D_FECHA)) {
			return Funciones.dateToString(Funciones.stringToDate(dFecha,
					"MM/dd/yyyy HH:mm:ss"), "dd/MM/yyyy");
		} else if (field.equals(F_ANTICIPO)) {
			// Float.toString gives, for example, "2.5" for 2.5f and "3.0" for 3f, so whole amounts
			// keep a ".0".
			return Float.toString(fAnticipo);
		} else if (field.equals(F_PESO)) {
			return Float.toString(fPeso);
		} else if (field.equals(F_COB_CLI)) {
			return Float.toString(fCobCli);
		} else if (field.equals(F_PORTE_DEB)) {
			return Float.toString(fPorteDeb);
		} else if (field.equals(F_REEMBOLSO)) {
			return Float.toString(fReembolso);
		} else if (field.equals(I_BUL)) {
			return Integer.toString(iBul);
		} else if (field.equals(V_ALBARAN)) {
			// String columns are returned exactly as stored, so a field left null by
			// Envios(String) or the full constructor comes back as null, not "".
			return vAlbaran;
		} else if (field.equals(V_COD_AGE_CARGO)) {
			return vCodAgeCargo;
		} else if (field.equals(V_COD_AGE_DES)) {
			return vCodAgeDes;
		} else if (field.equals(V_COD_AGE_ORI)) {
			return vCodAgeOri;
		} else if (field.equals(V_COD_CLI)) {
			return vCodCli;
		} else if (field.equals(V_COD_CLI_DEP)) {
			return vCodCliDep;
		} else if (field.equals(V_COD_SAL_RUTA)) {
			return vCodSalRuta;
		} else if (field.equals(V_COD_TIPO_EST)) {
			return vCodTipoEst;
		} else if (field.equals(V_COD_TIPO_INC)) {
			return vCodTipoInc;
		} else if (field.equals(V_COD_TIPO_SERV)) {
			return vCodTipoServ;
		} else if (field.equals(V_CP_DES)) {
			return vCpDes;
		} else if (field.equals(V_CP_ORI)) {
			return vCpOri;
		} else if (field.equals(V_DES_TIPO_SERV)) {
			return vDesTipoServ;
		} else if (field.equals(V_DES_SAL_RUTA)) {
			return vDesSalRuta;
		} else if (field.equals(V_DIR_DES)) {
			return vDirDes;
		} else if (field.equals(V_DIR_ORI)) {
			return vDirOri;
		} else if (field.equals(V_NOM_CLI)) {
			return vNomCli;
		} else if (field.equals(V_NOM_DES)) {
			return vNomDes;
		} else if (field.equals(V_NOM_ORI)) {
			return vNomOri;
		} else if (field.equals(V_NUM_DES)) {
			return vNumDes;
		} else if (field.equals(V_NUM_ORI)) {
			return vNumOri;
		} else if (field.equals(V_OBS)) {
			return vObs;
		} else if (field.equals(V_PERS_CONTACTO)) {
			return vPersContacto;
		} else if (field.equals(V_PISO_DES)) {
			return vPisoDes;
		} else if (field.equals(V_PISO_ORI)) {
			return vPisoOri;
		} else if (field.equals(V_POB_DES)) {
			return vPobDes;
		} else if (field.equals(V_POB_ORI)) {
			return vPobOri;
		} else if (field.equals(V_TIPO_VIA_DES)) {
			return vTipoViaDes;
		} else if (field.equals(V_TIPO_VIA_ORI)) {
			return vTipoViaOri;
		} else if (field.equals(V_TLF_DES)) {
			return vTlfDes;
		} else if (field.equals(V_TLF_ORI)) {
			return vTlfOri;
		} else if (field.equals(V_MENS_ENTR_PDA)) {
			return vMensEntrPda;
		} else if (field.equals(V_HORARIO)) {
			return vHorario;
		} else if (field.equals(B_FIRMA_OBLIG)) {
			return Funciones.booleanToString(bFirmaOblig);
		} else if (field.equals(B_DNI_OBLIG)) {
			return Funciones.booleanToString(bDniOblig);
		} else if (field.equals(B_PERMITE_INCI_REP)) {
			return Funciones.booleanToString(bPermiteInciRep);
		} else if (field.equals(B_VALIDA_DNI)) {
			return Funciones.booleanToString(bValidaDni);
		} else if (field.equals(V_CAMPO_3)) {
			return vCampo3;
		} else if (field.equals(V_MENS_ENTR_MOV)) {
			return vMensEntrMov;
		} else if (field.equals(B_ENTR_BUZON_CLI)) {
			return Funciones.booleanToString(bEntrBuzonCli);
		} else if (field.equals(B_ENTR_BUZON_CLI_DEP)) {
			return Funciones.booleanToString(bEntrBuzonCliDep);
		} else if (field.equals(B_DIR_DES_MOD_DES)) {
			return Funciones.booleanToString(bDirDesModDes);
		} else if (field.equals(B_TODOS_BULTOS_LEIDOS)) {
			return Funciones.booleanToString(bTodosBultosLeidos);
		} else if (field.equals(V_REF)) {
			return vRef;
		} else if (field.equals(V_CIF_ORI)) {
			return vCifOri;
		} else if (field.equals(I_ID_HOJA_TRABAJO)) {
			// The no-arg default of -1 renders as "-1".
			return Integer.toString(iIdHojaTrabajo);
		} else if (field.equals(V_COD_HOJA_TRABAJO)) {
			return vCodHojaTrabajo;
		} else if (field.equals(D_FEC_HORA_HOJA_TRABAJO)) {
			// Unlike the other date columns, this one is returned raw with no reformatting.
			return dFecHoraHojaTrabajo;
		}
		// Any name without a branch falls through to "". That includes U_GUID, U_GUID_ENV_INC,
		// V_NOM_CLI_DEP, V_PIN, B_DERIVADO_PUNTO_CONV and V_NOM_PUNTO_CONV.
		return "";
	}
	
	/**
	 * Borra el envío si ya no le queda ningún bulto
	 * 
	 * @param ctxt
	 * @param envBultos
	 * @param esEnvioUsuario Si estamos entregando un envío de usuario
	 */
	public static void borraRegistroEnvioSinBultos(Context ctxt,EnvBultos envBultos,boolean esEnvioUsuario)
	{
		// Static so that it can be called with only the package record in hand. It identifies the
		// shipment by the package's cargo agency, origin agency and albaran, not by any Envios
		// instance.
		String table,tableBulto;
		// The flag switches both tables together, so shipment and package rows are always checked
		// within the same pair: ENVIOS_USU with ENV_BULTOS_USU, or ENVIOS with ENV_BULTOS.
		if(esEnvioUsuario)
		{
			table="ENVIOS_USU";
			tableBulto="ENV_BULTOS_USU";
		}
		else
		{
			table=Envios.TABLE;
			tableBulto="ENV_BULTOS";
		}
		// One filter string serves both the package query and the delete. This relies on both
		// tables naming the three key columns V_COD_AGE_CARGO, V_COD_AGE_ORI and V_ALBARAN. Each
		// value is quoted by sqlEscapeString, and a null becomes the text null through
		// String.valueOf.
		String whereEnvio= Envios.V_COD_AGE_CARGO +" = "+DatabaseUtils.sqlEscapeString(String.valueOf(envBultos.getvCodAgeCargo()))+" and "+Envios.V_COD_AGE_ORI +" = "+DatabaseUtils.sqlEscapeString(String.valueOf(envBultos.getvCodAgeOri())) +
				" and "+Envios.V_ALBARAN+" = "+DatabaseUtils.sqlEscapeString(String.valueOf(envBultos.getvAlbaran()))+" ";
		
		try{
			// Only the row count matters, so the query selects a single column, V_BUL.
			Cursor cursorBultos = PDACliente.getInstanceDBAdapter(ctxt).query("Select V_BUL from "+tableBulto+" where "+whereEnvio);
			if(cursorBultos!=null){				
				// The row is deleted only when the package table has no remaining rows for this
				// shipment. With one or more package rows the shipment stays.
				if(cursorBultos.getCount()==0){																					
					// whereArgs is null because the values are already quoted inside whereEnvio.
					// The delete removes every row that matches the three keys.
					PDACliente.getInstanceDBAdapter(ctxt).delete(table, whereEnvio, null);					
				}
				// The cursor is closed on both the delete and keep paths. It is only reached when
				// the query returned a non-null cursor without throwing.
				cursorBultos.close();
			}

		}
		catch(Exception e){
			// Any failure in the query or delete is logged with the package's uGuid and swallowed,
			// so the caller gets no signal that the delete did not happen.
			DinaLog.logError("Error borraRegistroEnvioSinBultos "+envBultos.getuGuid(), e);
		}
		finally{
			try {
				// close() is called on the adapter after success and after a caught error alike. A
				// failure while closing is logged with an empty message instead of propagating.
				PDACliente.getInstanceDBAdapter(ctxt).close();
			} catch (Exception e) {
				DinaLog.logError("", e);
			}
		}		
	}
}

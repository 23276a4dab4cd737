/*
 * Models one urban service record stored in the SERV_URB table and converts it between three
 * forms. The Entidad hook overrides turn it into a ContentValues row, a column list and a WHERE
 * clause keyed by the inherited uGuid. writeToParcel and readFromParcel carry it between Android
 * components as a Parcel. Several methods build display text from its address and delivery fields.
 * Two static helpers work on the table directly: one flags a row as accepted and queues a sync
 * marker, and the other returns a WHERE clause selecting rows whose registration date is yesterday
 * or earlier.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;

public class ServUrbanos extends Entidad implements Parcelable {

	/**
	 * Table name returned by getAbstractTable and also written literally into the update in
	 * marcaComoAceptado, so renaming the table means changing this one constant.
	 */
	public static final String TABLE = "SERV_URB";
	
	/**
	 * Each column constant is used in three places, as a ContentValues key, as an entry of
	 * getAbstractFields and as a lookup key in getValorCampo, so adding a column means touching
	 * all three plus the Parcel methods.
	 */
	public static final String V_COD_AGE = "V_COD_AGE";
	public static final String V_COD_SERV = "V_COD_SERV";
	public static final String I_ID = "I_ID";
	public static final String I_TOTAL = "I_TOTAL";
	public static final String V_EMPRESA = "V_EMPRESA";
	public static final String V_DIR = "V_DIR";
	public static final String V_TIPO_VIA = "V_TIPO_VIA";	
	public static final String V_NUM = "V_NUM";
	public static final String V_PISO = "V_PISO";
	public static final String V_POB = "V_POB";
	public static final String V_PERS_CONTACTO = "V_PERS_CONTACTO";
	public static final String V_TLF = "V_TLF";
	public static final String F_KMS = "F_KMS";
	public static final String D_FEC_HORA_ALTA = "D_FEC_HORA_ALTA";
	public static final String V_COD_USU_ALTA = "V_COD_USU_ALTA";
	public static final String V_COD_CLI_ALTA = "V_COD_CLI_ALTA";
	public static final String V_COD_CLI_DEP_ALTA = "V_COD_CLI_DEP_ALTA";
	public static final String V_COD_REP = "V_COD_REP";
	public static final String V_OBS = "V_OBS";
	public static final String V_CP = "V_CP";
	public static final String V_OBS_INCI = "V_OBS_INCI";
	public static final String V_NOM_ENTR = "V_NOM_ENTR";
	public static final String V_DNI_ENTR = "V_DNI_ENTR";
	public static final String D_FEC_HORA_ENTR = "D_FEC_HORA_ENTR";
	public static final String V_OBS_ENTR = "V_OBS_ENTR";
	public static final String B_ACEPTADO_REP = "B_ACEPTADO_REP";
	public static final String V_COD_PRIOR = "V_COD_PRIOR";
	public static final String V_DES_PRIOR = "V_DES_PRIOR";
	public static final String V_COD_CLI = "V_COD_CLI";
	public static final String V_COD_CLI_DEP = "V_COD_CLI_DEP";
	public static final String V_NOM_CLI = "V_NOM_CLI";
	public static final String V_NOM_CLI_DEP = "V_NOM_CLI_DEP";
	public static final String U_GUID_SERV = "U_GUID_SERV";
	public static final String V_NOM_COMPR_SERV = "V_NOM_COMPR_SERV";
	public static final String V_DNI_COMPR_SERV = "V_DNI_COMPR_SERV";
	public static final String V_COD_VEH = "V_COD_VEH";


	/**
	 * Each field backs the column constant with the matching name; date-time columns are held as
	 * plain strings rather than parsed dates, and their parsing happens only in the display
	 * helpers.
	 */
	private String vCodAge;
	private String vCodServ;
	private int iId;
	private int iTotal;
	private String vEmpresa;
	private String vDir;
	private String vTipoVia;
	private String vNum;
	private String vPiso;
	private String vPob;
	private String vPersContacto;
	private String vTlf;
	private float fKms;
	private String dFecHoraAlta;
	private String vCodUsuAlta;
	private String vCodCliAlta;
	private String vCodCliDepAlta;

	/**
	 * Fields from here down to bAceptadoRep also get parcelled, persisted and exposed through
	 * getValorCampo, in the same order as the column constants.
	 */
	private String vCodRep;
	private String vObs;
	private String vCp;
	private String vObsInci;
	private String vNomEntr;
	private String vDniEntr;
	private String dFecHoraEntr;
	private String vObsEntr;
	private boolean bAceptadoRep;

	/**
	 * Priority, client and service-voucher fields, parcelled last; their relative order must stay
	 * the same in writeToParcel and readFromParcel.
	 */
	private String vCodPrior;
	private String vDesPrior;
	private String vCodCli;
	private String vCodCliDep;
	private String vNomCli;
	private String vNomCliDep;
	private String uGuidServ;
	private String vNomComprServ;
	private String vDniComprServ;
	private String vCodVeh;


	/**
	 * Full constructor; uGuid is a parameter here but is stored in the inherited field from
	 * Entidad, and the parameter order differs from the Parcel order, so the two must not be
	 * confused when adding fields.
	 */
	public ServUrbanos(String vCodAge, String vCodServ, int iId, int iTotal, String vEmpresa, String vDir,
					   String vTipoVia, String vNum, String vPiso, String vPob, String vPersContacto, String vTlf,
					   float fKms, String dFecHoraAlta, String vCodUsuAlta, String vCodCliAlta, String vCodCliDepAlta,
					   String vCodRep, String vObs, String vCp, String vObsInci, String vNomEntr, String vDniEntr,
					   String dFecHoraEntr, String vObsEntr, boolean bAceptadoRep, String uGuid, String vCodPrior,
					   String vDesPrior, String vCodCli, String vCodCliDep, String vNomCli, String vNomCliDep,
					   String uGuidServ, String vNomComprServ, String vDniComprServ, String vCodVeh) {
		this.vCodAge = vCodAge;
		this.vCodServ = vCodServ;
		this.iId = iId;
		this.iTotal = iTotal;
		this.vEmpresa = vEmpresa;
		this.vDir = vDir;
		this.vTipoVia = vTipoVia;
		this.vNum = vNum;
		this.vPiso = vPiso;
		this.vPob = vPob;
		this.vPersContacto = vPersContacto;
		this.vTlf = vTlf;
		this.fKms = fKms;
		this.dFecHoraAlta = dFecHoraAlta;
		this.vCodUsuAlta = vCodUsuAlta;
		this.vCodCliAlta = vCodCliAlta;
		this.vCodCliDepAlta = vCodCliDepAlta;
		this.vCodRep = vCodRep;
		this.vObs = vObs;
		this.vCp = vCp;
		this.vObsInci = vObsInci;
		this.vNomEntr = vNomEntr;
		this.vDniEntr = vDniEntr;
		this.dFecHoraEntr = dFecHoraEntr;
		this.vObsEntr = vObsEntr;
		this.bAceptadoRep = bAceptadoRep;
		this.uGuid = uGuid;
		this.vCodPrior = vCodPrior;
		this.vDesPrior = vDesPrior;
		this.vCodCli = vCodCli;
		this.vCodCliDep = vCodCliDep;
		this.vNomCli = vNomCli;
		this.vNomCliDep = vNomCliDep;
		this.uGuidServ = uGuidServ;
		this.vNomComprServ = vNomComprServ;
		this.vDniComprServ = vDniComprServ;
		this.vCodVeh = vCodVeh;
	}
	
	/**
	 * Starts every String field as an empty string rather than null, so the address and delivery
	 * builders see empty values and skip them; the inherited uGuid is not touched here.
	 */
	public ServUrbanos() {
        this.vCodAge = "";
        this.vCodServ = "";
        this.iId = 0;
        this.iTotal = 0;
        this.vEmpresa = "";
        this.vDir = "";
        this.vTipoVia = "";
        this.vNum = "";
        this.vPiso = "";
        this.vPob = "";
        this.vPersContacto = "";
        this.vTlf = "";
        this.fKms = 0;
        this.dFecHoraAlta = "";
        this.vCodUsuAlta = "";
        this.vCodCliAlta = "";
        this.vCodCliDepAlta = "";
        this.vCodRep = "";
        this.vObs = "";
        this.vCp = "";
        this.vObsInci = "";
        this.vNomEntr = "";
        this.vDniEntr = "";
        this.dFecHoraEntr = "";
        this.vObsEntr = "";
        this.bAceptadoRep = false;
		this.vCodPrior = "";
		this.vDesPrior = "";
		this.vCodCli = "";
		this.vCodCliDep = "";
		this.vNomCli = "";
		this.vNomCliDep = "";
		this.uGuidServ = "";
		this.vNomComprServ = "";
		this.vDniComprServ = "";
		this.vCodVeh = "";
	}

	public String getvCodAge() {
		return vCodAge;
	}

	public void setvCodAge(String vCodAge) {
		this.vCodAge = vCodAge;
	}

	public String getvCodServ() {
		return vCodServ;
	}

	public void setvCodServ(String vCodServ) {
		this.vCodServ = vCodServ;
	}

	public int getiId() {
		return iId;
	}

	public void setiId(int iId) {
		this.iId = iId;
	}

	public int getiTotal() {
		return iTotal;
	}

	public void setiTotal(int iTotal) {
		this.iTotal = iTotal;
	}

	public String getvEmpresa() {
		return vEmpresa;
	}

	public void setvEmpresa(String vEmpresa) {
		this.vEmpresa = vEmpresa;
	}

	public String getvDir() {
		return vDir;
	}

	public void setvDir(String vDir) {
		this.vDir = vDir;
	}

	public String getvTipoVia() {
		return vTipoVia;
	}

	public void setvTipoVia(String vTipoVia) {
		this.vTipoVia = vTipoVia;
	}

	public String getvNum() {
		return vNum;
	}

	public void setvNum(String vNum) {
		this.vNum = vNum;
	}

	public String getvPiso() {
		return vPiso;
	}

	public void setvPiso(String vPiso) {
		this.vPiso = vPiso;
	}

	public String getvPob() {
		return vPob;
	}

	public void setvPob(String vPob) {
		this.vPob = vPob;
	}

	public String getvPersContacto() {
		return vPersContacto;
	}

	public void setvPersContacto(String vPersContacto) {
		this.vPersContacto = vPersContacto;
	}

	public String getvTlf() {
		return vTlf;
	}

	public void setvTlf(String vTlf) {
		this.vTlf = vTlf;
	}

	public float getfKms() {
		return fKms;
	}

	public void setfKms(float fKms) {
		this.fKms = fKms;
	}

	public String getdFecHoraAlta() {
		return dFecHoraAlta;
	}

	public void setdFecHoraAlta(String dFecHoraAlta) {
		this.dFecHoraAlta = dFecHoraAlta;
	}

	public String getvCodUsuAlta() {
		return vCodUsuAlta;
	}

	public void setvCodUsuAlta(String vCodUsuAlta) {
		this.vCodUsuAlta = vCodUsuAlta;
	}

	public String getvCodCliAlta() {
		return vCodCliAlta;
	}

	public void setvCodCliAlta(String vCodCliAlta) {
		this.vCodCliAlta = vCodCliAlta;
	}

	public String getvCodCliDepAlta() {
		return vCodCliDepAlta;
	}

	public void setvCodCliDepAlta(String vCodCliDepAlta) {
		this.vCodCliDepAlta = vCodCliDepAlta;
	}

	public String getvCodRep() {
		return vCodRep;
	}

	public void setvCodRep(String vCodRep) {
		this.vCodRep = vCodRep;
	}

	public String getvObs() {
		return vObs;
	}

	public void setvObs(String vObs) {
		this.vObs = vObs;
	}

	public String getvCp() {
		return vCp;
	}

	public void setvCp(String vCp) {
		this.vCp = vCp;
	}

	public String getvObsInci() {
		return vObsInci;
	}

	public void setvObsInci(String vObsInci) {
		this.vObsInci = vObsInci;
	}

	public String getvNomEntr() {
		return vNomEntr;
	}

	public void setvNomEntr(String vNomEntr) {
		this.vNomEntr = vNomEntr;
	}

	public String getvDniEntr() {
		return vDniEntr;
	}

	public void setvDniEntr(String vDniEntr) {
		this.vDniEntr = vDniEntr;
	}

	public String getdFecHoraEntr() {
		return dFecHoraEntr;
	}

	public void setdFecHoraEntr(String dFecHoraEntr) {
		this.dFecHoraEntr = dFecHoraEntr;
	}

	public String getvObsEntr() {
		return vObsEntr;
	}

	public void setvObsEntr(String vObsEntr) {
		this.vObsEntr = vObsEntr;
	}

	public boolean isbAceptadoRep() {
		return bAceptadoRep;
	}

	public void setbAceptadoRep(boolean bAceptadoRep) {
		this.bAceptadoRep = bAceptadoRep;
	}

	public String getvCodPrior() {
		return vCodPrior;
	}

	public void setvCodPrior(String vCodPrior) {
		this.vCodPrior = vCodPrior;
	}

	public String getvDesPrior() {
		return vDesPrior;
	}

	public void setvDesPrior(String vDesPrior) {
		this.vDesPrior = vDesPrior;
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

	public String getuGuidServ() {
		return uGuidServ;
	}

	public void setuGuidServ(String uGuidServ) {
		this.uGuidServ = uGuidServ;
	}

	public String getvNomComprServ() {
		return vNomComprServ;
	}

	public void setvNomComprServ(String vNomComprServ) {
		this.vNomComprServ = vNomComprServ;
	}

	public String getvDniComprServ() {
		return vDniComprServ;
	}

	public void setvDniComprServ(String vDniComprServ) {
		this.vDniComprServ = vDniComprServ;
	}

	public String getvCodVeh() {
		return vCodVeh;
	}

	public void setvCodVeh(String vCodVeh) {
		this.vCodVeh = vCodVeh;
	}

	/**
	 * Supplies the table name for the inherited persistence logic; always TABLE.
	 */
	@Override
	protected String getAbstractTable() {
		return TABLE;
	}
    
	/**
	 * Builds the row for insert or update with one key per column, including the inherited U_GUID;
	 * keys match getAbstractFields one for one, so a column added there must also be added here or
	 * it will be absent from stored rows.
	 */
	@Override
	protected ContentValues getAbstractValues() {
		ContentValues cv = new ContentValues();
		
		cv.put(V_COD_AGE, this.getvCodAge());
		cv.put(V_COD_SERV, this.getvCodServ());
		cv.put(I_ID, this.getiId());
		cv.put(I_TOTAL, this.getiTotal());
		cv.put(V_EMPRESA, this.getvEmpresa());
		cv.put(V_DIR, this.getvDir());
		cv.put(V_TIPO_VIA, this.getvTipoVia());
		cv.put(V_NUM, this.getvNum());
		cv.put(V_PISO, this.getvPiso());
		cv.put(V_POB, this.getvPob());
		cv.put(V_PERS_CONTACTO, this.getvPersContacto());
		cv.put(V_TLF, this.getvTlf());
		cv.put(F_KMS, this.getfKms());
		cv.put(D_FEC_HORA_ALTA, this.getdFecHoraAlta());
		cv.put(V_COD_USU_ALTA, this.getvCodUsuAlta());
		cv.put(V_COD_CLI_ALTA, this.getvCodCliAlta());
		cv.put(V_COD_CLI_DEP_ALTA, this.getvCodCliDepAlta());
		cv.put(U_GUID, this.getuGuid());
		cv.put(V_COD_REP, this.getvCodRep());
		cv.put(V_OBS, this.getvObs());
		cv.put(V_CP, this.getvCp());
		cv.put(V_OBS_INCI, this.getvObsInci());
		cv.put(V_NOM_ENTR, this.getvNomEntr());
		cv.put(V_DNI_ENTR, this.getvDniEntr());
		cv.put(D_FEC_HORA_ENTR, this.getdFecHoraEntr());
		cv.put(V_OBS_ENTR, this.getvObsEntr());
		cv.put(B_ACEPTADO_REP, this.isbAceptadoRep());
		cv.put(V_COD_PRIOR, this.getvCodPrior());
		cv.put(V_DES_PRIOR, this.getvDesPrior());
		cv.put(V_COD_CLI, this.getvCodCli());
		cv.put(V_COD_CLI_DEP, this.getvCodCliDep());
		cv.put(V_NOM_CLI, this.getvNomCli());
		cv.put(V_NOM_CLI_DEP, this.getvNomCliDep());
		cv.put(U_GUID_SERV, this.getuGuidServ());
		cv.put(V_NOM_COMPR_SERV, this.getvNomComprServ());
		cv.put(V_DNI_COMPR_SERV, this.getvDniComprServ());
		cv.put(V_COD_VEH, this.getvCodVeh());

		return cv;
	}

	/**
	 * Column list in the same order as the keys put in getAbstractValues, with the inherited
	 * U_GUID included.
	 */
	@Override
	protected String[] getAbstractFields() {
		return new String[]{V_COD_AGE, V_COD_SERV, I_ID, I_TOTAL, V_EMPRESA, V_DIR,
                V_TIPO_VIA, V_NUM, V_PISO, V_POB, V_PERS_CONTACTO, V_TLF, F_KMS,
                D_FEC_HORA_ALTA, V_COD_USU_ALTA, V_COD_CLI_ALTA, V_COD_CLI_DEP_ALTA,
                U_GUID, V_COD_REP, V_OBS, V_CP, V_OBS_INCI, V_NOM_ENTR, V_DNI_ENTR,
                D_FEC_HORA_ENTR, V_OBS_ENTR, B_ACEPTADO_REP, V_COD_PRIOR, V_DES_PRIOR,
				V_COD_CLI, V_COD_CLI_DEP, V_NOM_CLI, V_NOM_CLI_DEP, U_GUID_SERV,
				V_NOM_COMPR_SERV, V_DNI_COMPR_SERV, V_COD_VEH};
	}

	/**
	 * Builds the row filter from uGuid, doubling every single quote so the value stays inside the
	 * SQL literal; for a uGuid of a'b the result is U_GUID like 'a''b'. String.valueOf turns a
	 * null uGuid into the text null. Because like has no wildcards here, it matches only the exact
	 * text, apart from any percent or underscore characters inside the guid.
	 */
	@Override
	protected String getAbstractWhere() {
		return U_GUID + " like '" + String.valueOf(this.getuGuid()).replace("'", "''") + "'";
	}
	
    /**
     * Builds a multi-line address text; with empresa E, via T, dir D, num N, cp C and pob P the
     * result is E, newline, then T, D, N, newline, then C,P, newline. Each part is skipped when
     * null or empty, and the separator after a part depends on whether a later part of the same
     * line follows.
     */
    public CharSequence getDireccionRecogida() {
        String sDato = "";
        
        if (this.getvEmpresa()!=null && !this.getvEmpresa().equals("")) {
        	sDato = sDato + (this.getvEmpresa() + "\n");
        }
        // The via type gets a comma when the street or the number follows on the same line,
        // otherwise it ends its own line.
        if (this.getvTipoVia()!=null && !this.getvTipoVia().equals("")) {
        	if ((this.getvDir()!=null && !this.getvDir().equals("")) || (this.getvNum()!=null && !this.getvNum().equals(""))) {
        		sDato = sDato + (this.getvTipoVia() + ", ");
        	}
        	else {
        		sDato = sDato + (this.getvTipoVia() + "\n");
        	}        	
        }
        if (this.getvDir()!=null && !this.getvDir().equals("")) {
        	if (this.getvNum()!=null && !this.getvNum().equals("")) {
        		sDato = sDato + (this.getvDir() + ", ");
        	}
        	else {
        		sDato = sDato + (this.getvDir() + "\n");	
        	}        	
        }
        if (this.getvNum()!=null && !this.getvNum().equals("")) {
        	sDato = sDato + (this.getvNum() + "\n");
        }
        // The postal code is written only together with a non-empty town; with a code and no town,
        // neither appears.
        if (this.getvCp()!=null && !this.getvCp().equals("") && this.getvPob()!=null && !this.getvPob().equals("")) {
        	sDato = sDato + (this.getvCp() + ",");
        }
        if (this.getvPob()!=null && !this.getvPob().equals("")) {
        	sDato = sDato + (this.getvPob());
        }
        // This newline is always added, so the result ends with one even when code and town are
        // absent, and the phone, if any, goes on the following line.
        sDato = sDato + "\n";
        
        if (this.getvTlf()!=null && !this.getvTlf().equals("")) {
        	sDato = sDato + (this.getvTlf());
        }

        return sDato;
    }

    /********************************************************************************
	 *
	 *						Parcelable
	 *
	 ********************************************************************************/
	
	public void readFromParcel(Parcel in) {
		uGuid= in.readString();
		vCodAge= in.readString();
		vCodServ= in.readString();
		iId= in.readInt();
		iTotal= in.readInt();
		vEmpresa= in.readString();
		vDir= in.readString();
		vTipoVia= in.readString();
		vNum= in.readString();
		vPiso= in.readString();
		vPob= in.readString();
		vPersContacto= in.readString();
		vTlf= in.readString();
		fKms= in.readFloat();
		dFecHoraAlta= in.readString();
		vCodUsuAlta= in.readString();
		vCodCliAlta= in.readString();
		vCodCliDepAlta= in.readString();
		vCodRep= in.readString();
		vObs= in.readString();
		vCp= in.readString();
		vObsInci= in.readString();
		vNomEntr= in.readString();
		vDniEntr= in.readString();
		dFecHoraEntr= in.readString();
		vObsEntr= in.readString();
		// The boolean travels as a single byte, 1 for true and 0 for false, matching
		// writeToParcel.
		bAceptadoRep= (in.readByte() == 1);
		vCodPrior= in.readString();
		vDesPrior= in.readString();
		vCodCli= in.readString();
		vCodCliDep= in.readString();
		vNomCli= in.readString();
		vNomCliDep= in.readString();
		uGuidServ= in.readString();
		vNomComprServ= in.readString();
		vDniComprServ= in.readString();
		vCodVeh= in.readString();
	}
	
	/**
	 * Creator required by the Parcelable contract; createFromParcel delegates to the Parcel
	 * constructor and newArray only allocates.
	 */
	public static final Parcelable.Creator<ServUrbanos> CREATOR = new Parcelable.Creator<ServUrbanos>() {
	    public ServUrbanos createFromParcel(Parcel in) {
	        return new ServUrbanos(in); 
	    }
	
	    public ServUrbanos[] newArray(int size) {
	        return new ServUrbanos[size];
	    }
	};

	/**
	 * Fills the object only from the Parcel and does not run the no-argument constructor, so every
	 * field comes from the stream.
	 */
	public ServUrbanos(Parcel in) {
		readFromParcel(in);
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Write order defines the wire format that readFromParcel reads back; flags is ignored.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uGuid);
		dest.writeString(vCodAge);
		dest.writeString(vCodServ);
		dest.writeInt(iId);
		dest.writeInt(iTotal);
		dest.writeString(vEmpresa);
		dest.writeString(vDir);
		dest.writeString(vTipoVia);
		dest.writeString(vNum);
		dest.writeString(vPiso);
		dest.writeString(vPob);
		dest.writeString(vPersContacto);
		dest.writeString(vTlf);
		dest.writeFloat(fKms);		
		dest.writeString(dFecHoraAlta);
		dest.writeString(vCodUsuAlta);
		dest.writeString(vCodCliAlta);
		dest.writeString(vCodCliDepAlta);
		dest.writeString(vCodRep);
		dest.writeString(vObs);
		dest.writeString(vCp);		
		dest.writeString(vObsInci);
		dest.writeString(vNomEntr);
		dest.writeString(vDniEntr);
		dest.writeString(dFecHoraEntr);
		dest.writeString(vObsEntr);
		dest.writeByte((byte) (bAceptadoRep ? 1 : 0));
		dest.writeString(vCodPrior);
		dest.writeString(vDesPrior);
		dest.writeString(vCodCli);
		dest.writeString(vCodCliDep);
		dest.writeString(vNomCli);
		dest.writeString(vNomCliDep);
		dest.writeString(uGuidServ);
		dest.writeString(vNomComprServ);
		dest.writeString(vDniComprServ);
		dest.writeString(vCodVeh);
	}

	/**
	 * Returns a field's value as text by its column name, or an empty string for a name not
	 * listed, which includes the inherited U_GUID. Numbers go through their toString, the boolean
	 * goes through Funciones.booleanToString, and both date columns are parsed with the MM/dd/yyyy
	 * HH:mm:ss pattern and reformatted as dd/MM/yyyy. A null sCampo throws a NullPointerException
	 * on the first equals call.
	 */
	public String getValorCampo(String sCampo) {

		if (sCampo.equals(B_ACEPTADO_REP)) return Funciones.booleanToString(this.bAceptadoRep);
		else if (sCampo.equals(D_FEC_HORA_ALTA)) return Funciones.dateToString(Funciones.stringToDate(this.dFecHoraAlta, "MM/dd/yyyy HH:mm:ss"), "dd/MM/yyyy");
		else if (sCampo.equals(D_FEC_HORA_ENTR)) return Funciones.dateToString(Funciones.stringToDate(this.dFecHoraEntr, "MM/dd/yyyy HH:mm:ss"), "dd/MM/yyyy"); 
		else if (sCampo.equals(F_KMS)) return Float.toString(this.fKms);
		else if (sCampo.equals(I_ID)) return Integer.toString(this.iId);
		else if (sCampo.equals(I_TOTAL)) return Integer.toString(this.iTotal);
		else if (sCampo.equals(V_COD_AGE)) return this.vCodAge;
		else if (sCampo.equals(V_COD_SERV)) return this.vCodServ;
		else if (sCampo.equals(V_EMPRESA)) return this.vEmpresa;
		else if (sCampo.equals(V_DIR)) return this.vDir;
		else if (sCampo.equals(V_TIPO_VIA)) return this.vTipoVia;
		else if (sCampo.equals(V_NUM)) return this.vNum;
		else if (sCampo.equals(V_PISO)) return this.vPiso;
		else if (sCampo.equals(V_POB)) return this.vPob;
		else if (sCampo.equals(V_PERS_CONTACTO)) return this.vPersContacto;
		else if (sCampo.equals(V_TLF)) return this.vTlf;
		else if (sCampo.equals(V_COD_USU_ALTA)) return this.vCodUsuAlta;
		else if (sCampo.equals(V_COD_CLI_ALTA)) return this.vCodCliAlta;
		else if (sCampo.equals(V_COD_CLI_DEP_ALTA)) return this.vCodCliDepAlta;
		else if (sCampo.equals(V_COD_REP)) return this.vCodRep;
		else if (sCampo.equals(V_OBS)) return this.vObs;
		else if (sCampo.equals(V_CP)) return this.vCp;
		else if (sCampo.equals(V_OBS_INCI)) return this.vObsInci;
		else if (sCampo.equals(V_NOM_ENTR)) return this.vNomEntr;
		else if (sCampo.equals(V_DNI_ENTR)) return this.vDniEntr;
		else if (sCampo.equals(V_OBS_ENTR)) return this.vObsEntr;
		else if (sCampo.equals(V_COD_PRIOR)) return this.vCodPrior;
		else if (sCampo.equals(V_DES_PRIOR)) return this.vDesPrior;
		else if (sCampo.equals(V_COD_CLI)) return this.vCodCli;
		else if (sCampo.equals(V_COD_CLI_DEP)) return this.vCodCliDep;
		else if (sCampo.equals(V_NOM_CLI)) return this.vNomCli;
		else if (sCampo.equals(V_NOM_CLI_DEP)) return this.vNomCliDep;
		else if (sCampo.equals(U_GUID_SERV)) return this.uGuidServ;
		else if (sCampo.equals(V_NOM_COMPR_SERV)) return this.vNomComprServ;
		else if (sCampo.equals(V_DNI_COMPR_SERV)) return this.vDniComprServ;
		else if (sCampo.equals(V_COD_VEH)) return this.vCodVeh;

		// Reached only when sCampo matches none of the columns above.
		return "";
	}

	/**
	 * Formats the service number as the service code, a dash, then iId and iTotal each passed
	 * through Funciones.completarCerosIzq with width 2 and joined by a slash.
	 */
	public String getNumServicio() {
		return this.vCodServ + "-" + Funciones.completarCerosIzq(2, this.iId) + "/" + Funciones.completarCerosIzq(2, this.iTotal);
	}

	/**
	 * Builds the same text as getDireccionRecogida by the same steps, so a layout change to one
	 * has to be mirrored in the other.
	 */
	public CharSequence getDatosDireccion() {
		String sDato = "";

		if (this.getvEmpresa()!=null && !this.getvEmpresa().equals("")) {
			sDato = sDato + (this.getvEmpresa() + "\n");
		}
		if (this.getvTipoVia()!=null && !this.getvTipoVia().equals("")) {
			if ((this.getvDir()!=null && !this.getvDir().equals("")) || (this.getvNum()!=null && !this.getvNum().equals(""))) {
				sDato = sDato + (this.getvTipoVia() + ", ");
			}
			else {
				sDato = sDato + (this.getvTipoVia() + "\n");
			}
		}
		if (this.getvDir()!=null && !this.getvDir().equals("")) {
			if (this.getvNum()!=null && !this.getvNum().equals("")) {
				sDato = sDato + (this.getvDir() + ", ");
			}
			else {
				sDato = sDato + (this.getvDir() + "\n");
			}
		}
		if (this.getvNum()!=null && !this.getvNum().equals("")) {
			sDato = sDato + (this.getvNum() + "\n");
		}
		if (this.getvCp()!=null && !this.getvCp().equals("") && this.getvPob()!=null && !this.getvPob().equals("")) {
			sDato = sDato + (this.getvCp() + ",");
		}
		if (this.getvPob()!=null && !this.getvPob().equals("")) {
			sDato = sDato + (this.getvPob());
		}
		sDato = sDato + "\n";

		if (this.getvTlf()!=null && !this.getvTlf().equals("")) {
			sDato = sDato + (this.getvTlf());
		}

		return sDato;
	}

	/**
	 * Joins delivery details line by line: the name and the document number joined by a dash, or
	 * whichever one is present, then the time of the delivery date, then the delivery remarks with
	 * no trailing newline; with nothing filled it returns an empty string.
	 */
	public CharSequence getDatosEntrega() {
		String sDatos = "";

		if (this.getvNomEntr()!=null && !this.getvNomEntr().equals("")) {
			if (this.getvDniEntr()!=null && !this.getvDniEntr().equals("")) {
				sDatos = this.getvNomEntr() + " - " + this.getvDniEntr() + "\n";
			} else {
				sDatos = this.getvNomEntr() + "\n";
			}
		} else {
			if (this.getvDniEntr()!=null && !this.getvDniEntr().equals("")) {
				sDatos = this.getvDniEntr() + "\n";
			}
		}

		// The delivery date is parsed with the dd/MM/yyyy HH:mm:ss pattern and formatted as
		// HH:mm:ss, and that time is appended only when the formatted text equals 00:00.
		if (this.getdFecHoraEntr()!=null && !this.getdFecHoraEntr().equals("")) {
			if (Funciones.dateToString(Funciones.stringToDate(this.getdFecHoraEntr(), "dd/MM/yyyy HH:mm:ss"), "HH:mm:ss").equals("00:00")) {
				sDatos = sDatos + (Funciones.dateToString(Funciones.stringToDate(this.getdFecHoraEntr(), "dd/MM/yyyy HH:mm:ss"), "HH:mm:ss") + "\n");
			}
		}


		// Remarks are appended last without a newline, so they end the text.
		if (this.getvObsEntr()!=null && !this.getvObsEntr().equals("")) {
			sDatos = sDatos + this.getvObsEntr();
		}

		return sDatos;
	}

	/**
	 * Marco un servicio como aceptado, si se ha podido, marco el servicio como pendiente de sincronizar
	 */
	public static void marcaComoAceptado(Context context, String _uGuid) {
		// Set only when the update step succeeds, and it gates the second step that records the
		// sync marker.
		boolean bActualizado = false;


		// Exceptions from opening or updating are logged and swallowed, so the caller gets no
		// error signal, and bActualizado stays false.
		try {
			DinaLog.logInfo("Marcando como aceptado el servicio urbano " + V_COD_SERV + "|" + I_ID + " - " + U_GUID + "...");
			PDACliente.getInstanceDBAdapter(context).openForThread(true);

			ContentValues valores = new ContentValues();
			valores.put(B_ACEPTADO_REP, true);

			// The match uses like with percent signs on both sides, so every row whose U_GUID
			// contains _uGuid is flagged; only a return of -1 from the adapter's update counts as
			// failure, and any other value, zero included, sets bActualizado.
			if (PDACliente.getInstanceDBAdapter(context).update(TABLE, valores, ServUrbanos.U_GUID + " like ?", new String[]{"%" + _uGuid + "%"})!=-1){
				DinaLog.logInfo("Se ha actualizado el servicio " + _uGuid + " como aceptado.");
				bActualizado = true;
			}else{
				DinaLog.logError("No se ha actualizado el servicio " + _uGuid + " como aceptado.");
			}

		} catch (Exception e) {
			DinaLog.logError("No se ha actualizado el servicio " + _uGuid + ". "  , e);
		} finally{
			// Closing in its own try keeps a close failure from escaping the method; it is logged
			// and the second step still runs if the update worked.
			try {
				PDACliente.getInstanceDBAdapter(context).close();
			} catch (Exception e) {
				DinaLog.logError(" ", e);
			}
		}

		/** Marco el servicio como pendiente de sincronizar **/

		if (bActualizado){
			try {

				// A second, separate open and close for the insert into the sync table, done only
				// after the first connection is closed.
				PDACliente.getInstanceDBAdapter(context).open(true);
				ContentValues contentValues = new ContentValues();

				// The marker row holds only the guid, under the column name
				// SincAceptaServUrb.U_GUID.
				contentValues.put(SincAceptaServUrb.U_GUID, _uGuid);
				// A return of -1 from insert counts as failure and is logged; any other result
				// raises the global Constantes.AVISA_SINC_PEND flag so pending sync can be
				// signalled elsewhere.
				if (PDACliente.getInstanceDBAdapter(context).insert("SINC_ACEPTA_SERV_URB", null, contentValues)==-1) {
					DinaLog.logError("No se ha podido marcar el servicio urbano " + _uGuid + " como aceptado.");
				} else {
					Constantes.AVISA_SINC_PEND = true;
				}

			} catch (Exception e) {
				DinaLog.logError("Se ha producido un error al marcar el servicio urbano " + _uGuid + " como aceptado.");
			} finally {
				// This close is not wrapped in its own try, so an exception thrown by it reaches
				// the caller.
				PDACliente.getInstanceDBAdapter(context).close();
			}
		}

	}

	/**
	 * Devuelvo la condición para borrar los servicios urbanos con fecha de alta de ayer o anterior
	 */
	public static String getWhereDelete() {
		// Rebuilds the text of D_FEC_HORA_ALTA, laid out as MM/dd/yyyy with the time after it,
		// into yyyy-MM-dd by taking characters 7 to 10 for the year, 1 and 2 for the month and 4
		// and 5 for the day. That string is compared as text with the SQLite date one day before
		// now, so rows whose registration date is yesterday or earlier are selected. The
		// comparison is only valid when the stored text keeps that exact layout with two-digit
		// month and day.
		return " substr(D_FEC_HORA_ALTA,7,4)||'-'||substr(D_FEC_HORA_ALTA,1,2)||'-'||substr(D_FEC_HORA_ALTA,4,2) <= date('now','-1 day') ";
	}
}

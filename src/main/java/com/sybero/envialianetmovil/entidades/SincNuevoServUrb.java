package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

/**
 * Row entity for SINC_NUEVO_SERV_URB. Every String field starts out null; only fKms has a default,
 * 0.0.
 */
public class SincNuevoServUrb extends Entidad {
	
	
	public static final String TABLE = "SINC_NUEVO_SERV_URB" ;
	public static final String V_COD_AGE = "V_COD_AGE";
	public static final String V_COD_SERV = "V_COD_SERV";
	public static final String V_EMPRESA = "V_EMPRESA";
	public static final String V_DIR = "V_DIR";
	public static final String V_POB = "V_POB";
	public static final String V_PERS_CONTACTO = "V_PERS_CONTACTO";
	public static final String V_TLF = "V_TLF";
	public static final String D_FEC_HORA_ALTA = "D_FEC_HORA_ALTA";
	public static final String V_COD_REP_ALTA = "V_COD_REP_ALTA";
	public static final String V_CP = "V_CP";
	public static final String V_TIPO_VIA = "V_TIPO_VIA";
	public static final String V_NUM = "V_NUM";
	public static final String V_PISO = "V_PISO";
	public static final String F_KMS = "F_KMS";
	public static final String V_OBS = "V_OBS";
	
	
	private String vCodAge;
	private String vCodServ;
	private String vEmpresa;
	private String vDir;
	private String vPob;
	private String vPersContacto;
	private String vTlf;
	private String dFecHoraAlta;
	private String vCodRepAlta;
	private String vCP;
	private String vTipoVia;
	private String vNum;
	private String vPiso;
	private float fKms = 0.0f;
	private String vObs;
	
	
	
	/**
	 * @return vCodAge
	 */
	public String getvCodAge() {
		return vCodAge;
	}

	/**
	 * @param vCodAge the vCodAge to set
	 */
	public void setvCodAge(String vCodAge) {
		this.vCodAge = vCodAge;
	}
	
	/**
	 * @return vCodServ
	 */
	public String getvCodServ() {
		return vCodServ;
	}

	/**
	 * @param vCodServ the vCodServ to set
	 */
	public void setvCodServ(String vCodServ) {
		this.vCodServ = vCodServ;
	}

	/**
	 * @return vEmpresa
	 */
	public String getvEmpresa() {
		return vEmpresa;
	}

	/**
	 * @param vEmpresa the vEmpresa to set
	 */
	public void setvEmpresa(String vEmpresa) {
		this.vEmpresa = vEmpresa;
	}

	/**
	 * @return vDir
	 */
	public String getvDir() {
		return vDir;
	}

	/**
	 * @param vDir the vDir to set
	 */
	public void setvDir(String vDir) {
		this.vDir = vDir;
	}

	/**
	 * @return vPob
	 */
	public String getvPob() {
		return vPob;
	}

	/**
	 * @param vPob the vPob to set
	 */
	public void setvPob(String vPob) {
		this.vPob = vPob;
	}

	/**
	 * @return vPersContacto
	 */
	public String getvPersContacto() {
		return vPersContacto;
	}

	/**
	 * @param vPersContacto the vPersContacto to set
	 */
	public void setvPersContacto(String vPersContacto) {
		this.vPersContacto = vPersContacto;
	}

	/**
	 * @return vCP
	 */
	public String getvCP() {
		return vCP;
	}

	/**
	 * @param vCP the vCP to set
	 */
	public void setvCP(String vCP) {
		this.vCP = vCP;
	}

	/**
	 * @return vTlf
	 */
	public String getvTlf() {
		return vTlf;
	}

	/**
	 * @param vTlf the vTlf to set
	 */
	public void setvTlf(String vTlf) {
		this.vTlf = vTlf;
	}

	/**
	 * @return vCodRepAlta
	 */
	public String getvCodRepAlta() {
		return vCodRepAlta;
	}

	/**
	 * @param vCodRepAlta the vCodRepAlta to set
	 */
	public void setvCodRepAlta(String vCodRepAlta) {
		this.vCodRepAlta = vCodRepAlta;
	}

	/**
	 * @return dFecHoraAlta
	 */
	public String getdFecHoraAlta() {
		return dFecHoraAlta;
	}

	/**
	 * @param dFecHoraAlta the dFecHoraAlta to set
	 */
	public void setdFecHoraAlta(String dFecHoraAlta) {
		this.dFecHoraAlta = dFecHoraAlta;
	}

	/**
	 * @return vTipoVia
	 */
	public String getvTipoVia() {
		return vTipoVia;
	}

	/**
	 * @param vTipoVia the vTipoVia to set
	 */
	public void setvTipoVia(String vTipoVia) {
		this.vTipoVia = vTipoVia;
	}

	/**
	 * @return vNum
	 */
	public String getvNum() {
		return vNum;
	}

	/**
	 * @param vNum the vNum to set
	 */
	public void setvNum(String vNum) {
		this.vNum = vNum;
	}

	/**
	 * @return vPiso
	 */
	public String getvPiso() {
		return vPiso;
	}

	/**
	 * @param vPiso the vPiso to set
	 */
	public void setvPiso(String vPiso) {
		this.vPiso = vPiso;
	}

	/**
	 * @return fKms
	 */
	public float getfKms() {
		return fKms;
	}

	/**
	 * @param fKms the fKms to set
	 */
	public void setfKms(float fKms) {
		this.fKms = fKms;
	}

	/**
	 * @return vObs
	 */
	public String getvObs() {
		return vObs;
	}

	/**
	 * @param vObs the vObs to set
	 */
	public void setvObs(String vObs) {
		this.vObs = vObs;
	}

	/**
	 * Sixteen columns. The order of getAbstractFields matches this order, with U_GUID between V_CP
	 * and V_TIPO_VIA, so both lists must change together.
	 */
	@Override
	protected ContentValues getAbstractValues() {
		ContentValues valores = new ContentValues();
		
		valores.put(V_COD_AGE, getvCodAge( ));
		valores.put(V_COD_SERV, getvCodServ( ));
		valores.put(V_EMPRESA, getvEmpresa( ));
		valores.put(V_DIR, getvDir( ));
		valores.put(V_POB, getvPob( ));
		valores.put(V_PERS_CONTACTO, getvPersContacto( ));
		valores.put(V_TLF, getvTlf( ));
		valores.put(D_FEC_HORA_ALTA, getdFecHoraAlta( ));
		valores.put(V_COD_REP_ALTA, getvCodRepAlta( ));
		valores.put(V_CP, getvCP( ));
		valores.put(U_GUID, getuGuid( ));
		valores.put(V_TIPO_VIA, getvTipoVia( ));
		valores.put(V_NUM, getvNum( ));
		valores.put(V_PISO, getvPiso( ));
		// Stored as a float, so a value such as 12.3 keeps only float precision.
		valores.put(F_KMS, getfKms( ));
		valores.put(V_OBS, getvObs( ));
		
		return valores;
	}

	@Override
	protected String[] getAbstractFields() {
		return new String[]{V_COD_AGE,V_COD_SERV,V_EMPRESA,V_DIR,V_POB,V_PERS_CONTACTO,V_TLF,D_FEC_HORA_ALTA,V_COD_REP_ALTA,V_CP,U_GUID,V_TIPO_VIA,V_NUM,V_PISO,F_KMS,V_OBS};
	}

	/**
	 * Substring LIKE on the guid, so an empty guid matches every row.
	 */
	@Override
	protected String getAbstractWhere() {
		return U_GUID+" like '%"+getuGuid()+ "%'";
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	
}

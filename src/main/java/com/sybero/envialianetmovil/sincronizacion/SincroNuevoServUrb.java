/*
 * Reads the new-urban-service sync table and serialises each row as a SINC_NUEVO_SERV_URB element
 * with sixteen attributes. The private fields act as a one-row buffer. abstractGetSincro and
 * abstractGetNodos fill the buffer from the cursor row by row and call getFormatXml after each
 * row; the first concatenates the results and the second collects them in a list. abstractGetXml
 * reads the buffer back through the getters. The entity object supplies the table and column list
 * used by both queries.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincNuevoServUrb;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroNuevoServUrb extends TipoSincro{
	
	public static final String NODE = "SINC_NUEVO_SERV_URB";	
	private SincNuevoServUrb entidad;

	public SincroNuevoServUrb(DBAdapter adapter) {
		dbAdapter = adapter;
		entidad = new SincNuevoServUrb();
	}

	/**
	 * Per-row buffer. Each cursor row overwrites all of these before the element is built, so
	 * after a run they hold the last row's values.
	 */
	private String dFecHoraAlta;
	private String vCodAge;
	private String vCodRepAlta;
	private String vCodServ;
	private String vCP;
	private String vDir;
	private String vEmpresa;
	private String vPersContacto;
	private String vPob;
	private String vTlf;
	private String vTipoVia;
	private String vNum;
	private String vPiso;
	private String vObs;
	/**
	 * Read with getFloat rather than getString and not passed through reemplazarCaracteresXml. In
	 * the XML it is written with Java float formatting, so 3 appears as 3.0 and 12.5 as 12.5.
	 */
	private float fKms;
	
	/**
	 * The entity supplies the table name and column list that both query methods use, so replacing
	 * it changes what gets read.
	 */
	public SincNuevoServUrb getEntidad() {
		return entidad;
	}
	
	public void setEntidad(SincNuevoServUrb entidad) {
		this.entidad = entidad;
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
	
	public String getvCP() {
		return vCP;
	}
	
	public void setvCP(String vCP) {
		this.vCP = vCP;
	}
	
	public String getvTlf() {
		return vTlf;
	}
	
	public void setvTlf(String vTlf) {
		this.vTlf = vTlf;
	}
	
	public String getvCodRepAlta() {
		return vCodRepAlta;
	}
	
	public void setvCodRepAlta(String vCodRepAlta) {
		this.vCodRepAlta = vCodRepAlta;
	}
	
	public String getdFecHoraAlta() {
		return dFecHoraAlta;
	}
	
	public void setdFecHoraAlta(String dFecHoraAlta) {
		this.dFecHoraAlta = dFecHoraAlta;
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
	
	public float getfKms() {
		return fKms;
	}
	
	public void setfKms(float fKms) {
		this.fKms = fKms;
	}
	
	public String getvObs() {
		return vObs;
	}
	
	public void setvObs(String vObs) {
		this.vObs = vObs;
	}

	@Override
	protected String abstractGetSincro() {
		String sSincro = "";
		
		// Opens with open(true) rather than openForThread(false) as the other sync classes in this
		// package do. Only the cursor is closed at the end of this method.
		dbAdapter.open(true);
		Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
		
		// With a null cursor or no rows the loop is skipped and an empty string is returned.
		if ( (cursor != null) && (cursor.getCount()>0) ) {
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				// Every text column except the GUID goes through Funciones.reemplazarCaracteresXml
				// before being stored, because abstractGetXml places the values straight into
				// single-quoted attributes.
				setdFecHoraAlta(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("D_FEC_HORA_ALTA"))));
				setvCodAge(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_COD_AGE"))));
				setvCodRepAlta(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_COD_REP_ALTA"))));
				setvCodServ(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_COD_SERV"))));
				setvCP(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_CP"))));
				setvDir(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_DIR"))));
				setvEmpresa(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_EMPRESA")) ));
				setvPersContacto(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_PERS_CONTACTO")) ));
				setvPob(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_POB")) ));
				setvTlf(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_TLF")) ));
				// The GUID is stored as read. Its braces are handled later, in abstractGetXml.
				setuGuid(cursor.getString(cursor.getColumnIndex(SincNuevoServUrb.U_GUID)));
				setvTipoVia(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_TIPO_VIA")) ));
				setvNum(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_NUM")) ));
				setvPiso(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_PISO")) ));
				setfKms(cursor.getFloat(cursor.getColumnIndex("F_KMS")));
				setvObs(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_OBS")) ));
				
				// getFormatXml is called only after every setter has run, so the element reflects
				// the current row alone and no value is carried over from the previous row.
				sSincro += getFormatXml();
				cursor.moveToNext();
			}
		}
		cursor.close();
		
		return sSincro;
	}

	/**
	 * Reads the same columns in the same way as abstractGetSincro, but each element becomes its
	 * own list entry instead of being concatenated. A null cursor or an empty table gives an empty
	 * list.
	 */
	@Override
	protected List<String> abstractGetNodos() {
		List<String> listNodos = new ArrayList<String>();
		
		dbAdapter.open(true);
		Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
		
		if ( (cursor != null) && (cursor.getCount()>0) ) {
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				
				setdFecHoraAlta(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("D_FEC_HORA_ALTA"))));
				setvCodAge(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_COD_AGE"))));
				setvCodRepAlta(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_COD_REP_ALTA"))));
				setvCodServ(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_COD_SERV"))));
				setvCP(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_CP"))));
				setvDir(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_DIR"))));
				setvEmpresa(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_EMPRESA")) ));
				setvPersContacto(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_PERS_CONTACTO")) ));
				setvPob(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_POB")) ));
				setvTlf(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_TLF")) ));
				setuGuid(cursor.getString(cursor.getColumnIndex(SincNuevoServUrb.U_GUID)));
				setvTipoVia(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_TIPO_VIA")) ));
				setvNum(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_NUM")) ));
				setvPiso(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_PISO")) ));
				setfKms(cursor.getFloat(cursor.getColumnIndex("F_KMS")));
				setvObs(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_OBS")) ));
				
				listNodos.add(getFormatXml());
				cursor.moveToNext();
			}
		}
		cursor.close();
		
		return listNodos;	
	}

	/**
	 * The GUID is passed to Funciones.reemplazarCadenas with the escaped patterns for { and } and
	 * an empty replacement string. The attribute order differs from the read order: V_OBS and
	 * F_KMS come before V_TLF, which is written last.
	 */
	@Override
	protected String abstractGetXml() {
		return
			"<" + NODE + " " +
			SincNuevoServUrb.U_GUID + "='" + Funciones.reemplazarCadenas(new String[]{"\\{","\\}"},"",getuGuid()) + "' " +			
			"D_FEC_HORA_ALTA='" + getdFecHoraAlta() + "' " + 
			"V_COD_AGE='" + getvCodAge() + "' " + 
			"V_COD_REP_ALTA='" + getvCodRepAlta() + "' " + 
			"V_COD_SERV='" + getvCodServ() + "' " + 
			"V_CP='" + getvCP() + "' " + 
			"V_DIR='" + getvDir() + "' " + 
			"V_EMPRESA='" + getvEmpresa() + "' " + 
			"V_PERS_CONTACTO='" + getvPersContacto() + "' " + 
			"V_POB='" + getvPob() + "' " + 
			"V_TIPO_VIA='" + getvTipoVia() + "' " + 
			"V_NUM='" + getvNum() + "' " +
			"V_PISO='" + getvPiso() + "' " +
			"V_OBS='" + getvObs() + "' " +
			"F_KMS='" + getfKms() + "' " +			
			"V_TLF='" + getvTlf() + "' " + 
			"/>";
	}
	
}

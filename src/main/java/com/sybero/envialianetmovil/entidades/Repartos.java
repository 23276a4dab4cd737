/*
 * Holds one delivery-round item (an envío, recogida or servicio urbano, per the TIPO_ constants)
 * as a Parcelable value object, plus static helpers that read and write SQLite tables through the
 * shared adapter returned by PDACliente.getInstanceDBAdapter. Instances are filled either by the
 * long constructor or from a Parcel, and writeToParcel and readFromParcel must walk the fields in
 * the same order. The notification helpers work as a cycle: registraNotificacionReparto builds a
 * message from an entity and stores it unless the same text is already stored,
 * muestraNotificacionesReparto shows one dialog per stored row, and that dialog's OK button
 * removes the row through borrarNotificacionReparto. Each helper opens the adapter before its
 * query or write and closes it after.
 */
package com.sybero.envialianetmovil.entidades;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Besides the per-item fields, the class hosts static database helpers; U_GUID below doubles as
 * the key column of the notifications table those helpers use.
 */
public class Repartos implements Parcelable {

	//region Constantes
	public static final String B_ACUSE = "B_ACUSE";
	/**
	 * Of these column-name constants, only U_GUID is referenced inside this class, where it names
	 * the key column of NOTIFICACIONES_REPARTO.
	 */
	public static final String B_DIR_DES_MOD_DES = "B_DIR_DES_MOD_DES";
	public static final String B_DNI_OBLIG = "B_DNI_OBLIG";
	public static final String B_FIRMA_OBLIG = "B_FIRMA_OBLIG";
	public static final String B_GEST_DES = "B_GEST_DES";
	public static final String B_PUNTO_CONV = "B_PUNTO_CONV";
	public static final String B_RETORNO = "B_RETORNO";
	public static final String B_TIPO_SERV_PRIO = "B_TIPO_SERV_PRIO";
	public static final String B_VALIDA_DNI = "B_VALIDA_DNI";
	public static final String D_FECHA_HORA_ASIG = "D_FECHA_HORA_ASIG";
	public static final String D_FEC_HORA_HOJA_TRABAJO = "D_FEC_HORA_HOJA_TRABAJO";
	public static final String F_COBRO = "F_COBRO";
	public static final String F_PEND_COBRAR = "F_PEND_COBRAR";
	public static final String F_PESO = "F_PESO";
	public static final String I_BULTOS = "I_BULTOS";
	public static final String I_ID_HOJA_TRABAJO = "I_ID_HOJA_TRABAJO";
	public static final String I_NUM_DES = "I_NUM_DES";
	public static final String I_NUM_REG = "I_NUM_REG";
	public static final String I_ORDEN = "I_ORDEN";
	public static final String I_TIPO = "I_TIPO";
	public static final String I_TOTAL_REG = "I_TOTAL_REG";
	public static final String U_GUID = "U_GUID";
	public static final String V_COD_AGE_CARGO = "V_COD_AGE_CARGO";
	public static final String V_COD_AGE_ORI = "V_COD_AGE_ORI";
	public static final String V_COD_HOJA_TRABAJO = "V_COD_HOJA_TRABAJO";
	public static final String V_COD_SERVICIO = "V_COD_SERVICIO";
	public static final String V_COD_TIPO_SERV = "V_COD_TIPO_SERV";
	public static final String V_C_POSTAL = "V_C_POSTAL";
	public static final String V_DES_INCI = "V_DES_INCI";
	public static final String V_DIRECCION = "V_DIRECCION";
	public static final String V_DIR_LIMP = "V_DIR_LIMP";
	public static final String V_HORARIO = "V_HORARIO";
	public static final String V_LATITUD = "V_LATITUD";
	public static final String V_LONGITUD = "V_LONGITUD";
	public static final String V_NOMBRE = "V_NOMBRE";
	public static final String V_NUM_DIR = "V_NUM_DIR";
	public static final String V_POBLACION = "V_POBLACION";
	public static final String V_PREVISION = "V_PREVISION";

	/**
	 * Values meant for the tipo field; neither the constructor nor setTipo checks that a value is
	 * one of these three.
	 */
	public static final int TIPO_ENVIO = 0;
	public static final int TIPO_RECOGIDA = 1;
	public static final int TIPO_SERV_URB = 2;

	//Constantes para las distintas tablas de notificaciones
	public static final String TABLE_NOTIFICACIONES_REPARTO = "NOTIFICACIONES_REPARTO";
	/**
	 * V_MENSAJE is also the column used to detect an already stored notification, V_CODIGO holds
	 * the code that muestraNotificacionesReparto puts in bold, and D_FEC_HORA_ALTA sets the
	 * display order.
	 */
	public static final String TABLE_NOTIFICACIONES_V_MENSAJE = "V_MENSAJE";
	public static final String TABLE_NOTIFICACIONES_V_CODIGO = "V_CODIGO";
	public static final String TABLE_NOTIFICACIONES_V_TIPO = "V_TIPO";
	public static final String TABLE_NOTIFICACIONES_D_FEC_HORA_ALTA = "D_FEC_HORA_ALTA";
	//endregion

	public final static Creator<Repartos> CREATOR = new Creator<Repartos>() {
		@Override
		public Repartos createFromParcel(Parcel parcel) {
			return new Repartos(parcel);
		}

		@Override
		public Repartos[] newArray(int i) {
			return new Repartos[i];
		}
	};

	//region Variables
	private int orden;
	private int tipo;
	private int numReg;
	private int totalReg;
	private String codigo;
	private String tipoServicio;
	private String nombre;
	private String direccion;
	private String numDir;
	private String poblacion;
	private String cPostal;
	private int bultos;
	private String fechaHoraAsig;
	private String horario;
	private float cobro;
	private int numDes;
	private String guid;
	private boolean boDniOblig;
	private boolean boFirmaOblig;
	private float fPendCobrar;
	private boolean bRetorno;
	/**
	 * These four flags are protected rather than private, so subclasses and classes in the same
	 * package can read and write them without the setters.
	 */
	protected boolean bAcuse;
	protected boolean bGestDes;
	protected boolean bValidaDni;
	protected boolean bDirDesModDes;
	private String vPrevision;
	private String vLatitud;
	private String vLongitud;
	private float fPeso;
	private String uGuidEnvInc;
	private int iIdHojaTrabajo;
	private String vCodHojaTrabajo;
	private String dFecHoraHojaTrabajo;
	private boolean bTipoServPrio;
	private boolean bPuntoConv;
	//endregion

	/***
	 * Constructor de la clase Repartos
	 *
	 * @param orden          int: Orden del reparto.
	 * @param tipo           int: Tipo de reparto (envío, recogida o servicio urbano).
	 * @param numReg         int: Número de registros.
	 * @param totalReg       int: Total de registros.
	 * @param codigo         String: Código del reparto.
	 * @param tipoServicio   String: Tipo de servicio.
	 * @param nombre         String: Nombre destinatario.
	 * @param direccion      String: Dirección destinatario.
	 * @param numDir         String: Número de dirección destinatario.
	 * @param poblacion      String: Población destinatario.
	 * @param cPostal        String: Código postal destinatario.
	 * @param bultos         int: Número de bultos.
	 * @param fechaHoraAsig  String: Fecha y hora de asignación.
	 * @param horario        String: Horario.
	 * @param cobro          float: Importe del cobro.
	 * @param numDes         int: Número de la entrega.
	 * @param guid           String: Uuid del reparto.
	 * @param boDniOblig     boolean: Indica si es obligatorio el DNI.
	 * @param boFirmaOblig   boolean: Indica si es obligatoria la firma.
	 * @param fPendCobrar    float: Importe pendiente de cobrar.
	 * @param bRetorno       boolean: Indica si tiene retorno.
	 * @param bAcuse         boolean: Indica si tiene acuse.
	 * @param bGestDes       boolean: Indica si tiene gestión en destino.
	 * @param bValidaDni     boolean: Indica si se valida el DNI.
	 * @param bDirDesModDes  boolean: Indica si la dirección de destino ha sido modificada.
	 * @param vPrevision     String: Previsión.
	 * @param vLatitud       String: Latitud de la entrega asociada.
	 * @param vLongitud      String: Longitud de la entrega asociada.
	 * @param fPeso          float: Peso.
	 * @param uGuidEnvInc    String: UUID de la incidencia del envío.
	 * @param iIdHojaTrabajo int: ID de la hoja de trabajo asociada.
	 */
	public Repartos(int orden, int tipo, int numReg, int totalReg, String codigo, String tipoServicio, String nombre, String direccion, String numDir, String poblacion, String cPostal, int bultos, String fechaHoraAsig, String horario, float cobro,
					int numDes, String guid, boolean boDniOblig, boolean boFirmaOblig, float fPendCobrar, boolean bRetorno, boolean bAcuse, boolean bGestDes, boolean bValidaDni, boolean bDirDesModDes,
					String vPrevision, String vLatitud, String vLongitud, float fPeso, String uGuidEnvInc, int iIdHojaTrabajo, String vCodHojaTrabajo, String dFecHoraHojaTrabajo, boolean bTipoServPrio, boolean bPuntoConv) {
		// Copies each argument to its field one for one; nothing is validated or defaulted, so a
		// null string argument stays null in the object.
		this.orden = orden;
		this.tipo = tipo;
		this.numReg = numReg;
		this.totalReg = totalReg;
		this.codigo = codigo;
		this.tipoServicio = tipoServicio;
		this.nombre = nombre;
		this.direccion = direccion;
		this.numDir = numDir;
		this.poblacion = poblacion;
		this.cPostal = cPostal;
		this.bultos = bultos;
		this.fechaHoraAsig = fechaHoraAsig;
		this.horario = horario;
		this.cobro = cobro;
		this.numDes = numDes;
		this.guid = guid;
		this.boDniOblig = boDniOblig;
		this.boFirmaOblig = boFirmaOblig;
		this.fPendCobrar = fPendCobrar;
		this.bRetorno = bRetorno;
		this.bAcuse = bAcuse;
		this.bGestDes = bGestDes;
		this.bValidaDni = bValidaDni;
		this.bDirDesModDes = bDirDesModDes;
		this.vPrevision = vPrevision;
		this.vLatitud = vLatitud;
		this.vLongitud = vLongitud;
		this.fPeso = fPeso;
		this.uGuidEnvInc = uGuidEnvInc;
		this.iIdHojaTrabajo = iIdHojaTrabajo;
		this.vCodHojaTrabajo = vCodHojaTrabajo;
		this.dFecHoraHojaTrabajo = dFecHoraHojaTrabajo;
		this.bTipoServPrio = bTipoServPrio;
		this.bPuntoConv = bPuntoConv;
	}

	/**
	 * Sets only the coordinates; every other field keeps its Java default (0, false or null), so
	 * such an instance has no guid, and writeToParcel writes null for each unset string.
	 */
	public Repartos(String latitud, String longitud) {
		this.vLatitud = latitud;
		this.vLongitud = longitud;
	}

	//region Getter y setter
	public int getOrden() {
		return orden;
	}

	public void setOrden(int orden) {
		this.orden = orden;
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public int getNumReg() {
		return numReg;
	}

	public void setNumReg(int numReg) {
		this.numReg = numReg;
	}

	public int getTotalReg() {
		return totalReg;
	}

	public void setTotalReg(int totalReg) {
		this.totalReg = totalReg;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getTipoServicio() {
		return tipoServicio;
	}

	public void setTipoServicio(String tipoServicio) {
		this.tipoServicio = tipoServicio;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public String getNumDir() {
		return numDir;
	}

	public void setNumDir(String numDir) {
		this.numDir = numDir;
	}

	public String getPoblacion() {
		return poblacion;
	}

	public void setPoblacion(String poblacion) {
		this.poblacion = poblacion;
	}

	public String getcPostal() {
		return cPostal;
	}

	public void setcPostal(String cPostal) {
		this.cPostal = cPostal;
	}

	public int getBultos() {
		return bultos;
	}

	public void setBultos(int bultos) {
		this.bultos = bultos;
	}

	public String getFechaHoraAsig() {
		return fechaHoraAsig;
	}

	public void setFechaHoraAsig(String fechaHoraAsig) {
		this.fechaHoraAsig = fechaHoraAsig;
	}

	public String getHorario() {
		return horario;
	}

	public void setHorario(String horario) {
		this.horario = horario;
	}

	public float getCobro() {
		return cobro;
	}

	public void setCobro(float cobro) {
		this.cobro = cobro;
	}

	public int getNumDes() {
		return numDes;
	}

	public void setNumDes(int numDes) {
		this.numDes = numDes;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public boolean isBoDniOblig() {
		return boDniOblig;
	}

	public void setBoDniOblig(boolean boDniOblig) {
		this.boDniOblig = boDniOblig;
	}

	public boolean isBoFirmaOblig() {
		return boFirmaOblig;
	}

	public void setBoFirmaOblig(boolean boFirmaOblig) {
		this.boFirmaOblig = boFirmaOblig;
	}

	public float getfPendCobrar() {
		return fPendCobrar;
	}

	public void setfPendCobrar(float fPendCobrar) {
		this.fPendCobrar = fPendCobrar;
	}

	public boolean isbRetorno() {
		return bRetorno;
	}

	public void setbRetorno(boolean bRetorno) {
		this.bRetorno = bRetorno;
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

	public boolean isbValidaDni() {
		return bValidaDni;
	}

	public void setbValidaDni(boolean bValidaDni) {
		this.bValidaDni = bValidaDni;
	}

	public boolean isbDirDesModDes() {
		return bDirDesModDes;
	}

	public void setbDirDesModDes(boolean bDirDesModDes) {
		this.bDirDesModDes = bDirDesModDes;
	}

	public String getvPrevision() {
		return vPrevision;
	}

	public void setvPrevision(String vPrevision) {
		this.vPrevision = vPrevision;
	}

	public String getvLatitud() {
		return vLatitud;
	}

	public void setvLatitud(String vLatitud) {
		this.vLatitud = vLatitud;
	}

	public String getvLongitud() {
		return vLongitud;
	}

	public void setvLongitud(String vLongitud) {
		this.vLongitud = vLongitud;
	}

	public float getfPeso() {
		return fPeso;
	}

	public void setfPeso(float fPeso) {
		this.fPeso = fPeso;
	}

	public String getuGuidEnvInc() {
		return uGuidEnvInc;
	}

	public void setuGuidEnvInc(String uGuidEnvInc) {
		this.uGuidEnvInc = uGuidEnvInc;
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

	public boolean isbTipoServPrio() {
		return bTipoServPrio;
	}

	public void setbTipoServPrio(boolean bTipoServPrio) {
		this.bTipoServPrio = bTipoServPrio;
	}
	public boolean isbPuntoConv() {
		return bPuntoConv;
	}

	public void setbPuntoConv(boolean bPuntoConv) {
		this.bPuntoConv = bPuntoConv;
	}

	//endregion

	//region Mètodos y constructores para el Parcelable
	public void readFromParcel(Parcel parcel) {
		// Reads the fields in exactly the order writeToParcel writes them, starting with guid
		// rather than with the first declared field. A Parcel carries no field names, so adding,
		// removing or moving a field on only one side shifts every later value into the wrong
		// field or type.
		this.guid = parcel.readString();
		this.orden = parcel.readInt();
		this.tipo = parcel.readInt();
		this.numReg = parcel.readInt();
		this.totalReg = parcel.readInt();
		this.codigo = parcel.readString();
		this.tipoServicio = parcel.readString();
		this.nombre = parcel.readString();
		this.direccion = parcel.readString();
		this.numDir = parcel.readString();
		this.poblacion = parcel.readString();
		this.cPostal = parcel.readString();
		this.bultos = parcel.readInt();
		this.fechaHoraAsig = parcel.readString();
		this.horario = parcel.readString();
		this.cobro = parcel.readFloat();
		this.numDes = parcel.readInt();
		// Only a stored byte of 1 gives true; any other byte, including the 0 the writer uses,
		// gives false.
		this.boDniOblig = parcel.readByte() == 1;
		this.boFirmaOblig = parcel.readByte() == 1;
		this.fPendCobrar = parcel.readFloat();
		this.bRetorno = parcel.readByte() == 1;
		this.bAcuse = parcel.readByte() == 1;
		this.bGestDes = parcel.readByte() == 1;
		this.bValidaDni = parcel.readByte() == 1;
		this.bDirDesModDes = parcel.readByte() == 1;
		this.vPrevision = parcel.readString();
		this.vLatitud = parcel.readString();
		this.vLongitud = parcel.readString();
		this.fPeso = parcel.readFloat();
		this.uGuidEnvInc = parcel.readString();
		this.iIdHojaTrabajo = parcel.readInt();
		this.vCodHojaTrabajo = parcel.readString();
		this.dFecHoraHojaTrabajo = parcel.readString();
		this.bTipoServPrio = parcel.readByte() == 1;
		this.bPuntoConv = parcel.readByte() == 1;
	}

	/**
	 * Called by CREATOR; the reading lives in readFromParcel so that an existing instance can also
	 * be refilled from a Parcel.
	 */
	public Repartos(Parcel parcel) {
		readFromParcel(parcel);
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel carries only strings, ints, floats and bytes, and no file
		// descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// The sequence of writes here is the format that readFromParcel reads back, guid first;
		// the flags argument i is not used.
		parcel.writeString(this.guid);
		parcel.writeInt(this.orden);
		parcel.writeInt(this.tipo);
		parcel.writeInt(this.numReg);
		parcel.writeInt(this.totalReg);
		parcel.writeString(this.codigo);
		parcel.writeString(this.tipoServicio);
		parcel.writeString(this.nombre);
		parcel.writeString(this.direccion);
		parcel.writeString(this.numDir);
		parcel.writeString(this.poblacion);
		parcel.writeString(this.cPostal);
		parcel.writeInt(this.bultos);
		parcel.writeString(this.fechaHoraAsig);
		parcel.writeString(this.horario);
		parcel.writeFloat(this.cobro);
		parcel.writeInt(this.numDes);
		// Each boolean is stored as one byte, 1 for true and 0 for false, which readFromParcel
		// compares with 1.
		parcel.writeByte((byte) (this.boDniOblig ? 1 : 0));
		parcel.writeByte((byte) (this.boFirmaOblig ? 1 : 0));
		parcel.writeFloat(this.fPendCobrar);
		parcel.writeByte((byte) (this.bRetorno ? 1 : 0));
		parcel.writeByte((byte) (this.bAcuse ? 1 : 0));
		parcel.writeByte((byte) (this.bGestDes ? 1 : 0));
		parcel.writeByte((byte) (this.bValidaDni ? 1 : 0));
		parcel.writeByte((byte) (this.bDirDesModDes ? 1 : 0));
		parcel.writeString(this.vPrevision);
		parcel.writeString(this.vLatitud);
		parcel.writeString(this.vLongitud);
		parcel.writeFloat(this.fPeso);
		parcel.writeString(this.uGuidEnvInc);
		parcel.writeInt(this.iIdHojaTrabajo);
		parcel.writeString(this.vCodHojaTrabajo);
		parcel.writeString(this.dFecHoraHojaTrabajo);
		parcel.writeByte((byte) (this.bTipoServPrio ? 1 : 0));
		parcel.writeByte((byte) (this.bPuntoConv ? 1 : 0));
	}
	//endregion

	//region Consultas BBDD
	public static boolean existeHojaTrabajo(Context context, String strUuid, String strCodHojaTrabajo) {
		// Returns true when at least one row in ENVIOS or RECOGIDAS has the given work-sheet code
		// and a U_GUID that does not contain strUuid. For example, with strUuid "ABC" and code
		// "H1", a RECOGIDAS row with GUID "XYZ" and code "H1" gives a count of 1 and true, while a
		// sheet holding only "ABC" itself gives false. A query error is logged and false is
		// returned.
		boolean bExiste = false;
		try {
			PDACliente.getInstanceDBAdapter(context).open(false);
			// The union all may repeat GUIDs, which is harmless because only whether the count is
			// above zero is tested. "not like '%…%'" is a substring match, so any row whose GUID
			// contains strUuid anywhere is excluded.
			Cursor crCursor = PDACliente.getInstanceDBAdapter(context).query(
					"select U_GUID " +
							"from " +
							"(Select " +
							"E.U_GUID" +
							" from " +
							"ENVIOS E where E." + Envios.U_GUID + " not like '%" + escapaSql(strUuid) + "%' and E.V_COD_HOJA_TRABAJO = '" + escapaSql(strCodHojaTrabajo) + "' " +
							"union all " +
							"Select " + "R.U_GUID" +
							" from " +
							"RECOGIDAS R where R." + Recogidas.U_GUID + " not like '%" + escapaSql(strUuid) + "%' and R.V_COD_HOJA_TRABAJO = '" + escapaSql(strCodHojaTrabajo) + "' )");
			// A null cursor leaves bExiste false, the same answer as an empty result.
			if (crCursor != null) {
				if (crCursor.getCount() > 0)
					bExiste = true;
				crCursor.close();
			}
		} catch (Exception ex) {
			DinaLog.logError("existeHojaTrabajo", ex);
		} finally {
			// Closing sits in finally so the adapter is closed even after a query error; a failure
			// while closing is logged on its own and does not change the returned value.
			try {
				PDACliente.getInstanceDBAdapter(context).close();
			} catch (Exception ex) {
				DinaLog.logError("", ex);
			}
		}
		return bExiste;
	}

	/**
	 * Duplica las comillas simples para poder usar el valor dentro de un literal SQL.
	 */
	private static String escapaSql(String valor) {
		// For example, O'Neil becomes O''Neil, which SQL reads back as O'Neil inside quotes; a
		// null value is returned as null, and string concatenation then writes it as the text
		// null.
		return valor == null ? null : valor.replace("'", "''");
	}
	//endregion

	//region Notificaciones en reparto

	/**
	 * Método que registra una notificación de entrada/salida de reparto.
	 *
	 * @param strTipo Tipo: RN (Recogida nueva), RE (Recogida eliminada), EN (Envío nuevo), EE (Envío eliminado),
	 *                NE (Envío no debe entregase), VR (Devolución envío), SN (Servicio nuevo), SE (Servicio eliminado)
	 *
	 */
	public static void registraNotificacionReparto(Context context, Entidad entidad, String strTipo) {
		//Sólo registramos las notificaciones si no es la primera sincronización del día.
		if (!Funciones.esPrimeraSincronizacionDia(context)) {
			// config is needed only for the device-to-server time offset added to the timestamp
			// when a row is inserted.
			Configuracion config = new Configuracion(context);
			String strMensaje = "";
			String strValorBusqueda = "";
			// strTipo chooses both the message template and the class entidad is cast to, so the
			// caller must pass the matching entity type or the cast throws ClassCastException,
			// which nothing here catches. A code not listed leaves both strings empty.
			switch (strTipo) {
				// For RN the search value is the recogida code while the message shows the
				// work-sheet code; the message may be replaced further down once existeHojaTrabajo
				// has been asked.
				case "RN":
					strMensaje = String.format(context.getResources().getString(R.string.mensaje_hoja_trabajo_reparto), ((Recogidas) entidad).getvCodHojaTrabajo());
					strValorBusqueda = ((Recogidas) entidad).getvCod();
					break;
				case "RE":
					strMensaje = String.format(context.getResources().getString(R.string.mensaje_recogida_eliminada), ((Recogidas) entidad).getvCod());
					strValorBusqueda = ((Recogidas) entidad).getvCod();
					break;
				// For EN both the message and the search value use the work-sheet code, so each
				// sheet yields one stored message however many envíos it holds.
				case "EN":
					strMensaje = String.format(context.getResources().getString(R.string.mensaje_hoja_trabajo_reparto), ((Envios) entidad).getvCodHojaTrabajo());
					strValorBusqueda = ((Envios) entidad).getvCodHojaTrabajo();
					break;
				case "EE":
					strMensaje = String.format(context.getResources().getString(R.string.mensaje_bulto_eliminado), ((EnvBultos) entidad).getNumeroEnvioBulto());
					strValorBusqueda = ((EnvBultos) entidad).getNumeroEnvioBulto();
					break;
				case "NE":
					strMensaje = String.format(context.getResources().getString(R.string.mensaje_bulto_no_entregar), ((EnvBultos) entidad).getNumeroEnvioBulto());
					strValorBusqueda = ((EnvBultos) entidad).getNumeroEnvioBulto();
					break;
				// The code is the origin agency code followed directly by the albarán, for example
				// "001" and "12345" giving "00112345"; that joined string is both formatted into
				// the message and stored as the search value.
				case "VR":
					strMensaje = String.format(context.getResources().getString(R.string.mensaje_env_vuelta_reparto), ((EnvBultos) entidad).getvCodAgeOri().concat(((EnvBultos)entidad).getvAlbaran()));
					strValorBusqueda = ((EnvBultos) entidad).getvCodAgeOri().concat(((EnvBultos) entidad).getvAlbaran());
					break;
				case "SN":
					strMensaje = String.format(context.getResources().getString(R.string.mensaje_servicio_asignado), ((ServUrbanos) entidad).getNumServicio());
					strValorBusqueda = ((ServUrbanos) entidad).getNumServicio();
					break;
				case "SE":
					strMensaje = String.format(context.getResources().getString(R.string.mensaje_servicio_eliminado), ((ServUrbanos) entidad).getNumServicio());
					strValorBusqueda = ((ServUrbanos) entidad).getNumServicio();
					break;

			}
			// The existence check compares the exact message text, so an identical message already
			// in the table is not stored a second time.
			PDACliente.getInstanceDBAdapter(context).open(false);
			Cursor crCursor = PDACliente.getInstanceDBAdapter(context).query("select " + TABLE_NOTIFICACIONES_V_MENSAJE + " from " + TABLE_NOTIFICACIONES_REPARTO +
					"  where " + TABLE_NOTIFICACIONES_V_MENSAJE + " = '" + escapaSql(strMensaje) + "' ");
			PDACliente.getInstanceDBAdapter(context).close();
			if (crCursor != null) {
				if (crCursor.getCount() == 0) {
					boolean bInsertar = true;
					// A VR notification is stored only when the package's current state equals the
					// value of the EstCrearInci general variable; any other state drops it.
					if (strTipo.equals("VR")) {
						//Sólo se notifica la vuelta si el bulto está en el estado de crear incidencia
						bInsertar = EnvBultos.getEstadoEnvBulto(context, entidad.getuGuid()).equals(VarGen.getVarGenValue("EstCrearInci", context));
					} else if (strTipo.equals("RN")) {
						// When other items already share the sheet, the message is replaced by the
						// recogida-assigned text with the recogida code and sheet code; the
						// duplicate check above was made against the earlier sheet message, not
						// this replacement.
						if (existeHojaTrabajo(context, entidad.getuGuid(), ((Recogidas) entidad).getvCodHojaTrabajo()))
							strMensaje = String.format(context.getResources().getString(R.string.mensaje_recogida_asignada), ((Recogidas) entidad).getvCod(), ((Recogidas) entidad).getvCodHojaTrabajo());
					}
					if (bInsertar) {
						ContentValues cvContentValues = new ContentValues();
						cvContentValues.put(TABLE_NOTIFICACIONES_V_MENSAJE, strMensaje);
						cvContentValues.put(TABLE_NOTIFICACIONES_V_CODIGO, strValorBusqueda);
						cvContentValues.put(TABLE_NOTIFICACIONES_V_TIPO, strTipo);
						// The timestamp is device time plus the configured app/server difference,
						// stored as text in dd/MM/yyyy HH:mm:ss form.
						cvContentValues.put(TABLE_NOTIFICACIONES_D_FEC_HORA_ALTA, Funciones.dateToString(new Date(System.currentTimeMillis() + config.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
						// A new upper-case random UUID keys the row; muestraNotificacionesReparto
						// hands it to borrarNotificacionReparto to delete that row.
						cvContentValues.put(U_GUID, UUID.randomUUID().toString().toUpperCase(Locale.getDefault()));
						// Writes in this class open the adapter with true, while the reads open it
						// with false.
						PDACliente.getInstanceDBAdapter(context).open(true);
						long lRes = PDACliente.getInstanceDBAdapter(context).insert(TABLE_NOTIFICACIONES_REPARTO, null, cvContentValues);
						PDACliente.getInstanceDBAdapter(context).close();
						// A failed insert, which returns -1, is only logged; the notification is
						// lost and is not retried.
						if (lRes == -1) {
							DinaLog.logInfo("No se ha podido registrar la notificación del reparto " + entidad.getuGuid());
						}
					}

				}
				crCursor.close();
			}
		}
	}

	/***
	 * Muestra las notificaciones pendientes existentes en la base de datos creadas por la entrada/salida del reparto.
	 */
	public static void muestraNotificacionesReparto(final Context context) {
		// Rows come back oldest first by D_FEC_HORA_ALTA, and each one is shown in its own dialog.
		PDACliente.getInstanceDBAdapter(context).open(false);
		Cursor crCursor = PDACliente.getInstanceDBAdapter(context).query("Select " + TABLE_NOTIFICACIONES_V_MENSAJE + ", " + TABLE_NOTIFICACIONES_V_TIPO + ", " +  TABLE_NOTIFICACIONES_V_CODIGO + ", " + U_GUID + " from " + TABLE_NOTIFICACIONES_REPARTO +
				" order by " + TABLE_NOTIFICACIONES_D_FEC_HORA_ALTA + " asc ");
		PDACliente.getInstanceDBAdapter(context).close();

		if (crCursor != null) {
			if (crCursor.getCount() > 0) {
				crCursor.moveToFirst();
				// Dialogs for all rows are created and shown in one pass without waiting for a
				// reply; a row is deleted only when its OK is pressed, so any row not acknowledged
				// stays in the table and is shown again on the next call.
				while (!crCursor.isAfterLast()) {
					String strMensaje = crCursor.getString(crCursor.getColumnIndex(TABLE_NOTIFICACIONES_V_MENSAJE));
					String strCodigo = crCursor.getString(crCursor.getColumnIndex(TABLE_NOTIFICACIONES_V_CODIGO));
					final String strGuid = crCursor.getString(crCursor.getColumnIndex(U_GUID));
					String strTipo = crCursor.getString(crCursor.getColumnIndex(TABLE_NOTIFICACIONES_V_TIPO));
					//Posición del código dentro del mensaje, que se muestra en negrita
					int iPosicionInicio;
					int iPosicionFin;
					// The bold span starts at a fixed offset for each type and runs for the length
					// of the stored code, which matches only if the message template puts the code
					// at that offset. For EE with a 10-character code, characters 6 to 16 are
					// bold; an unknown type gives 0 to 0, an empty span. The end must not exceed
					// the message length, or setSpan throws.
					switch (strTipo) {
						case "RN":
						case "RE":
						case "VR":
						case "SN":
						case "SE":
							iPosicionInicio = 9;
							iPosicionFin = 9 + strCodigo.length();
							break;
						case "EN":
							iPosicionInicio = 16;
							iPosicionFin = 16 + strCodigo.length();
							break;
						case "EE":
						case "NE":
							iPosicionInicio = 6;
							iPosicionFin = 6 + strCodigo.length();
							break;
						default:
							iPosicionInicio = 0;
							iPosicionFin = 0;
							break;

					}

					SpannableString strMensajeNegrita = new SpannableString(strMensaje);
					// SPAN_INCLUSIVE_INCLUSIVE also extends the bold to text inserted at either
					// edge of the span, although the message is not edited after this point.
					strMensajeNegrita.setSpan(new StyleSpan(Typeface.BOLD), iPosicionInicio, iPosicionFin, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

					final AlertDialog dialog = new AlertDialog.Builder(context).create();
					// Not cancelable, so Back or a touch outside the dialog cannot close it; the
					// only way out is OK, which is also what deletes the row.
					dialog.setCancelable(false);
					dialog.setTitle(context.getResources().getString(R.string.aviso_reparto));
					dialog.setMessage(strMensajeNegrita);
					dialog.setIcon(R.drawable.aviso);
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// strGuid is captured separately for each loop pass, so each dialog
							// deletes its own row; the row is deleted before the dialog is
							// dismissed.
							borrarNotificacionReparto(context, strGuid);
							dialog.dismiss();
						}
					});
					dialog.show();
					crCursor.moveToNext();
				}
			}
			// The cursor can be closed here because each dialog already holds its own message
			// string and GUID.
			crCursor.close();
		}
	}

	/***
	 * Método que borra una notificación de la tabla de notificaciones existente en la base de datos.
	 */
	public static void borrarNotificacionReparto(Context context, String strUGuid){
		// Deletes every row whose U_GUID contains strUGuid as a substring; with a full GUID read
		// from the table, that is the row it came from.
		PDACliente.getInstanceDBAdapter(context).open(true);
		PDACliente.getInstanceDBAdapter(context).delete(TABLE_NOTIFICACIONES_REPARTO, U_GUID + " like '%" + escapaSql(strUGuid) + "%'", null);
		PDACliente.getInstanceDBAdapter(context).close();
	}

	//endregion
}

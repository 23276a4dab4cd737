/*
 * Carries one entry of pending work, with its order, type, record counters, name and address,
 * package and destination counts, GUID and schedule, as a plain Parcelable that is not an Entidad.
 * The upper-case constants name columns and two integer type codes, but no method here reads them.
 * writeToParcel and readFromParcel handle fourteen values in one fixed order that differs from the
 * constructor's argument order, so both Parcel methods must be edited together.
 */
package com.sybero.envialianetmovil.entidades;

import android.os.Parcel;
import android.os.Parcelable;

public class Pendientes implements Parcelable {

	public static final String	V_COD_SERVICIO	=	"V_COD_SERVICIO";
	public static final String	I_NUM_REG		=	"I_NUM_REG";
	public static final String 	V_COD_TIPO_SERV	=	"V_COD_TIPO_SERV";
	public static final String 	V_NOMBRE		=	"V_NOMBRE";
	public static final String 	V_DIRECCION		=	"V_DIRECCION";
	public static final String 	V_POBLACION		=	"V_POBLACION";
	public static final String 	V_C_POSTAL		=	"V_C_POSTAL";
	public static final String 	I_BULTOS		=	"I_BULTOS";
	public static final String 	I_NUM_DES		=	"I_NUM_DES";
	public static final String 	U_GUID			= 	"U_GUID";
	public static final String	F_COBRO			=	"F_COBRO";
	public static final String	V_HORARIO		=	"V_HORARIO";
	public static final String	I_ORDEN			=	"I_ORDEN";
	public static final String  I_TOTAL_REG     =   "I_TOTAL_REG";
	public static final String	I_TIPO			= 	"I_TIPO";		


	/**
	 * Integer type codes declared beside the column names; the shown code stores tipo as given and
	 * does not compare it with these.
	 */
	public static final int		TIPO_RECOGIDA	= 1;
	public static final int		TIPO_SERV_URB	= 2;

	
	private String	guid;
	private int		orden;
	private int		tipo;
	
	private int 	numReg;
	private int 	totalReg;
	private String 	codigo;
	private String 	tipoServicio;
	private String 	nombre;
	private String 	direccion;
	private String 	poblacion;
	private String 	cPostal;
	private int 	bultos;
	private int 	destinos;
	private String  horario;


	/**
	 * Copies each argument into its field unchanged, with no null checks; guid and horario come
	 * last here, although guid is the first value written to a Parcel.
	 */
	public Pendientes(int orden, int tipo, int numReg, int totalReg, String codigo, String tipoServicio, String nombre,
                      String direccion, String poblacion, String cPostal, int bultos, int destinos, String guid, String horario) {
		this.orden = orden;
		this.tipo = tipo;
		this.numReg = numReg;
		this.totalReg = totalReg;
		this.codigo = codigo;
		this.tipoServicio = tipoServicio;
		this.nombre = nombre;
		this.direccion = direccion;
		this.poblacion = poblacion;
		this.cPostal = cPostal;
		this.bultos = bultos;
		this.destinos = destinos;
		this.guid = guid;
		this.horario = horario;
	}
	/**
	 * Every one of the fourteen fields is set by readFromParcel, so the parcel must come from
	 * writeToParcel of this class.
	 */
	public Pendientes(Parcel in) { readFromParcel(in); }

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
	public int getDestinos() {
		return destinos;
	}
	public void setDestinos(int destinos) {
		this.destinos = destinos;
	}
	public String getGuid() { return guid; }
	public void setGuid(String guid) { this.guid = guid; }

	public String getHorario() {
		return horario;
	}
	public void setHorario(String horario) {
		this.horario = horario;
	}

	/**
	 * Returns 0 because no file descriptors are written into the Parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads the fourteen values in writeToParcel's sequence, GUID first; any mismatch in order or
	 * type shifts every later field, for example reading a string where numReg was written as an
	 * int.
	 */
	public void readFromParcel(Parcel in) {
		guid = in.readString();
		orden = in.readInt();
		tipo = in.readInt();
		numReg = in.readInt();
        totalReg = in.readInt();
        codigo = in.readString();
		tipoServicio = in.readString();
		nombre = in.readString();
		direccion = in.readString();
		poblacion = in.readString();
		cPostal = in.readString();
		bultos = in.readInt();
		destinos = in.readInt();
		horario = in.readString();


	}

	/**
	 * Writes guid, then the ints orden, tipo, numReg and totalReg, the six strings from codigo to
	 * cPostal, the ints bultos and destinos, and horario last.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(guid);
		dest.writeInt(orden);
		dest.writeInt(tipo);
		dest.writeInt(numReg);
        dest.writeInt(totalReg);
        dest.writeString(codigo);
		dest.writeString(tipoServicio);
		dest.writeString(nombre);
		dest.writeString(direccion);
		dest.writeString(poblacion);
		dest.writeString(cPostal);
		dest.writeInt(bultos);
		dest.writeInt(destinos);
		dest.writeString(horario);

	}

	/**
	 * Android looks up this public static CREATOR field to rebuild instances; newArray only
	 * allocates an array of the requested size filled with nulls.
	 */
	public static final Parcelable.Creator<Pendientes>	CREATOR	= new Parcelable.Creator<Pendientes>() {
		@Override
		public Pendientes createFromParcel(Parcel in) {
			return new Pendientes(in);
		}

		@Override
		public Pendientes[] newArray(int size) {
			return new Pendientes[size];
		}
	};

}

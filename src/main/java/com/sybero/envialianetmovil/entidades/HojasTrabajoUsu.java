/*
 * Represents one row of the HOJAS_TRABAJO_USU table as an Entidad subclass that can also travel
 * inside an Android Parcel. The column-name constants are shared by getAbstractValues,
 * getAbstractFields and getAbstractWhere, which turn the fields into ContentValues, a column list
 * and a GUID filter for that table. writeToParcel and readFromParcel move the same nine values,
 * uGuid first, and must stay in step because a Parcel is read back strictly in the sequence it was
 * written.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

public class HojasTrabajoUsu extends Entidad implements Parcelable {

	public static final String	TABLE			= "HOJAS_TRABAJO_USU";

	public static final String	I_ID				= "I_ID";
	public static final String	V_COD				= "V_COD";
	public static final String	V_COD_REP			= "V_COD_REP";
	public static final String	I_ID_VEH				= "I_ID_VEH";
	public static final String	I_ID_VEH_REMOLQUE		= "I_ID_VEH_REMOLQUE";
	public static final String	B_REASIGNACION		= "B_REASIGNACION";
	public static final String	V_COD_TIPO_HOJA_TRABAJO	= "V_COD_TIPO_HOJA_TRABAJO";
	public static final String	D_FEC_HORA_PROVISIONAL	= "D_FEC_HORA_PROVISIONAL";



	private int				iId;
	private String			vCod;
	private String			vCodRep;
	private int				iIdVeh;
	private int				iIdVehRemolque;
	private String			vCodTipoHojaTrabajo;
	private String			dFecHoraProvisional;
	private boolean			bReasignacion;


	/**
	 * Fills every field with a placeholder: -1 for the three integer ids, empty strings for the
	 * text fields and uGuid, and false for the flag. The Parcel constructor below skips these
	 * defaults and takes every value from the parcel instead.
	 */
	public HojasTrabajoUsu() {
		super();
		this.iId = -1;
		this.vCod = "";
		this.vCodRep = "";
		this.iIdVeh = -1;
		this.iIdVehRemolque = -1;
		this.vCodTipoHojaTrabajo = "";
		this.dFecHoraProvisional = "";
		this.bReasignacion = false;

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


	public int getiIdVeh() {
		return iIdVeh;
	}

	public void setiIdVeh(int iIdVeh) {
		this.iIdVeh = iIdVeh;
	}

	public int getiIdVehRemolque() {
		return iIdVehRemolque;
	}

	public void setiIdVehRemolque(int iIdVehRemolque) {
		this.iIdVehRemolque = iIdVehRemolque;
	}

	public String getvCodTipoHojaTrabajo() {
		return vCodTipoHojaTrabajo;
	}

	public void setvCodTipoHojaTrabajo(String vCodTipoHojaTrabajo) {
		this.vCodTipoHojaTrabajo = vCodTipoHojaTrabajo;
	}

	public String getdFecHoraProvisional() {
		return dFecHoraProvisional;
	}

	public void setdFecHoraProvisional(String dFecHoraProvisional) {
		this.dFecHoraProvisional = dFecHoraProvisional;
	}

	public boolean isbReasignacion() {
		return bReasignacion;
	}
	public void setbReasignacion(boolean bReasignacion) {
		this.bReasignacion = bReasignacion;
	}

	/**
	 * Maps each field to its column, with the flag put as a Boolean and the ids as Integers, so a
	 * -1 id left by the default constructor is written as -1 rather than left out.
	 */
	@Override
	protected ContentValues getAbstractValues() {


		ContentValues values = new ContentValues();

		values.put(U_GUID, getuGuid());
		values.put(I_ID, getiId());
		values.put(V_COD, getvCod());
		values.put(V_COD_REP, getvCodRep());
		values.put(I_ID_VEH, getiIdVeh());
		values.put(I_ID_VEH_REMOLQUE, getiIdVehRemolque());
		values.put(V_COD_TIPO_HOJA_TRABAJO, getvCodTipoHojaTrabajo());
		values.put(D_FEC_HORA_PROVISIONAL, getdFecHoraProvisional());
		values.put(B_REASIGNACION, isbReasignacion());

		values.put(U_GUID, getuGuid());

		return values;
	}

	/**
	 * Names the nine columns written by getAbstractValues; B_REASIGNACION sits sixth here, ahead
	 * of the type and date columns.
	 */
	@Override
	protected String[] getAbstractFields() {
		return new String[] { I_ID, V_COD, V_COD_REP, I_ID_VEH, I_ID_VEH_REMOLQUE, B_REASIGNACION, 
				V_COD_TIPO_HOJA_TRABAJO, D_FEC_HORA_PROVISIONAL, U_GUID};
	}

	/**
	 * sqlEscapeString wraps the GUID in single quotes and doubles any quote inside it;
	 * String.valueOf turns a null uGuid into the text null, which the filter then looks for
	 * literally.
	 */
	@Override
	protected String getAbstractWhere() {
		return U_GUID + " like " + DatabaseUtils.sqlEscapeString(String.valueOf(getuGuid()));
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	@Override
	public int describeContents() {
		return 0;
	}


	/**
	 * Writes uGuid, then iId, vCod, vCodRep, iIdVeh, iIdVehRemolque, the type and date strings,
	 * and last the flag as one byte, 1 for true and 0 for false; a new field must go in the same
	 * position in readFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uGuid);

		dest.writeInt(iId);
		dest.writeString(vCod);
		dest.writeString(vCodRep);
		dest.writeInt(iIdVeh);
		dest.writeInt(iIdVehRemolque);
		dest.writeString(vCodTipoHojaTrabajo);
		dest.writeString(dFecHoraProvisional);
		dest.writeByte((byte) (bReasignacion ? 1 : 0));
	}

	/**
	 * Reads back in writeToParcel's order; only a byte equal to 1 restores true, so 0 or any other
	 * value yields false.
	 */
	public void readFromParcel(Parcel in) {
		uGuid = in.readString();

		iId = in.readInt();
		vCod = in.readString();
		vCodRep = in.readString();
		iIdVeh = in.readInt();
		iIdVehRemolque = in.readInt();
		vCodTipoHojaTrabajo = in.readString();
		dFecHoraProvisional = in.readString();
		bReasignacion = in.readByte() == 1;

	}

	public static final Parcelable.Creator<HojasTrabajoUsu>	CREATOR	= new Parcelable.Creator<HojasTrabajoUsu>() {
		@Override
		public HojasTrabajoUsu createFromParcel(Parcel in) {
			return new HojasTrabajoUsu(in);
		}

		@Override
		public HojasTrabajoUsu[] newArray(int size) {
			return new HojasTrabajoUsu[size];
		}
	};

	public static String getWhereDelete() {
		return "";
	}

	public HojasTrabajoUsu(Parcel in) {
		readFromParcel(in);
	}

}

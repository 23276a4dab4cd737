/*
 * Stores an order number and a date for a GUID in the ORDEN_REPARTO table, and can be passed
 * between Android components as a Parcelable. The persistence overrides write and list the three
 * columns and filter by GUID, while getWhereDelete builds a condition on D_FECHA relative to
 * today. The Parcel methods handle the same three values in the sequence iOrden, uGuid, dFecha.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import com.sybero.envialianetmovil.utils.Funciones;

public class OrdenReparto extends Entidad implements Parcelable {

	public static final String TABLE ="ORDEN_REPARTO";

	public static final String	I_ORDEN		=	"I_ORDEN";
	public static final String	D_FECHA		=	"D_FECHA";

	private int iOrden;
	private String dFecha;

	public OrdenReparto (String guid, int orden, String fecha) {
		this.uGuid = guid;
		this.iOrden = orden;
		this.dFecha = fecha;
	}

	public OrdenReparto() {

		this.uGuid = "";
		this.iOrden = 0;
		this.dFecha = "";

	}

	public int getiOrden() { return iOrden; }

	public void setiOrden(int iOrden) { this.iOrden = iOrden; }

	public String getdFecha() { return dFecha; }

	public void setdFecha(String dFecha) { this.dFecha = dFecha; }

	/**
	 * Must read in the order writeToParcel writes: the int first, then the GUID and date strings.
	 */
	public void readFromParcel(Parcel in) {
		iOrden = in.readInt();
		uGuid = in.readString();
		dFecha = in.readString();

	}

	public static final Parcelable.Creator<OrdenReparto> CREATOR = new Parcelable.Creator<OrdenReparto>() {
		@Override
		public OrdenReparto createFromParcel(Parcel in) {
			return new OrdenReparto(in);
		}

		@Override
		public OrdenReparto[] newArray(int size) {
			return new OrdenReparto[size];
		}
	};

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(iOrden);
        dest.writeString(uGuid);
        dest.writeString(dFecha);
    }


	@Override
	protected ContentValues getAbstractValues() {

		ContentValues values = new ContentValues();
		values.put(I_ORDEN, getiOrden());
		values.put(U_GUID, getuGuid());
		values.put(D_FECHA, getdFecha());

		return values;
	}

	@Override
	protected String[] getAbstractFields() {
		return new String[] {I_ORDEN, U_GUID, D_FECHA};
	}

	@Override
	protected String getAbstractWhere() {
		return U_GUID + " like " + DatabaseUtils.sqlEscapeString(String.valueOf(getuGuid()));
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	public OrdenReparto(Parcel in) { readFromParcel(in); }

    @Override
    public int describeContents() { return 0; }


	/**
	 * Compares the stored D_FECHA text with today's date from Funciones, formatted as dd/MM/yyyy
	 * and wrapped in single quotes as an SQL string literal.
	 */
	public static String getWhereDelete() {
		return D_FECHA + " < '" + Funciones.dateToString(Funciones.getFechaHoy(),"dd/MM/yyyy") + "'";
	}


}

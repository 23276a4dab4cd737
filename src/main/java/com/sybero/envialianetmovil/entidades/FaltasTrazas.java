/*
 * Holds one shortfall entry: a shipment string with a read count and a total count. It can move
 * between Android components as a Parcelable. The constants name the FALTA table and its ENVIO,
 * LEIDOS and TOTAL columns.
 */
package com.sybero.envialianetmovil.entidades;

import android.os.Parcel;
import android.os.Parcelable;

public class FaltasTrazas implements Parcelable{
    public static final String TABLE = "FALTA";
    public static final String ENVIO = "ENVIO";
    public static final String LEIDOS = "LEIDOS";
    public static final String TOTAL = "TOTAL";

    private String strEnvio;
    private int iLeidos;
    private int iTotal;

    /**
     * The counts are stored as given. Nothing here checks that iLeidos stays at or below iTotal.
     */
    public FaltasTrazas(String strEnvio, int iLeidos, int iTotal) {
        this.strEnvio = strEnvio;
        this.iLeidos = iLeidos;
        this.iTotal = iTotal;
    }

    public String getStrEnvio() {
        return strEnvio;
    }

    public void setStrEnvio(String strEnvio) {
        this.strEnvio = strEnvio;
    }

    public int getiLeidos() {
        return iLeidos;
    }

    public void setiLeidos(int iLeidos) {
        this.iLeidos = iLeidos;
    }

    public int getiTotal() {
        return iTotal;
    }

    public void setiTotal(int iTotal) {
        this.iTotal = iTotal;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the string, then iLeidos, then iTotal. readFromParcel must read them in that order,
     * or the two counts would swap.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.strEnvio);
        parcel.writeInt(this.iLeidos);
        parcel.writeInt(this.iTotal);
    }

    /**
     * Builds the object from a Parcel written by writeToParcel. CREATOR uses this constructor.
     */
    public FaltasTrazas(Parcel parcel){
        readFromParcel(parcel);
    }

    private void readFromParcel(Parcel parcel) {
        this.strEnvio = parcel.readString();
        this.iLeidos = parcel.readInt();
        this.iTotal = parcel.readInt();
    }

    public static final Parcelable.Creator<FaltasTrazas> CREATOR = new Parcelable.Creator<FaltasTrazas>() {
        public FaltasTrazas createFromParcel(Parcel in) {
            return new FaltasTrazas(in);
        }

        public FaltasTrazas[] newArray(int size) {
            return new FaltasTrazas[size];
        }

    };
}

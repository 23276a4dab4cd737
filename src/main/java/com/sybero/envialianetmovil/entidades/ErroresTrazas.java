/*
 * Holds one error entry, a read string (strLectura) and an integer error code, that can move
 * between Android components as a Parcelable. The constants name the ERROR table and its LECTURA
 * and COD_ERROR columns.
 */
package com.sybero.envialianetmovil.entidades;

import android.os.Parcel;
import android.os.Parcelable;

public class ErroresTrazas implements Parcelable {
    public static final String TABLE = "ERROR";
    public static final String LECTURA = "LECTURA";
    public static final String COD_ERROR = "COD_ERROR";

    private String strLectura;
    private int iCodError;

    public ErroresTrazas(String strLectura, int iCodError) {
        this.strLectura = strLectura;
        this.iCodError = iCodError;
    }

    public String getStrLectura() {
        return strLectura;
    }

    public void setStrLectura(String strLectura) {
        this.strLectura = strLectura;
    }

    public int getiCodError() {
        return iCodError;
    }

    public void setiCodError(int iCodError) {
        this.iCodError = iCodError;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The string is written first and the int second; readFromParcel reads them in the same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.strLectura);
        parcel.writeInt(this.iCodError);
    }

    /**
     * Builds the object from a Parcel written by writeToParcel. CREATOR uses this constructor.
     */
    public ErroresTrazas(Parcel parcel){
        readFromParcel(parcel);
    }

    private void readFromParcel(Parcel parcel) {
        this.strLectura = parcel.readString();
        this.iCodError = parcel.readInt();
    }

    /**
     * Android looks up this public static CREATOR by name to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<ErroresTrazas> CREATOR = new Parcelable.Creator<ErroresTrazas>() {
        public ErroresTrazas createFromParcel(Parcel in) {
            return new ErroresTrazas(in);
        }

        public ErroresTrazas[] newArray(int size) {
            return new ErroresTrazas[size];
        }

    };
}

/*
 * Parcelable holder for a convenience point's id, name, provider id, address, phone, latitude and
 * longitude, all kept as strings so they can be passed between Android components. Instances are
 * built from a Parcel: the constructor and CREATOR both call readFromParcel, which reads the
 * fields in the same order writeToParcel writes them.
 */
package com.sybero.envialianetmovil.entidades;

import android.os.Parcel;
import android.os.Parcelable;

public class PuntoConveniencia implements Parcelable {

    /**
     * Holds the same table name string as PuntoLec.TABLE.
     */
    public static final String TABLE = "PUNTO_LECT";
    public static final String V_COD_PUNTO_CONV = "V_COD_PUNTO_CONV";
    public static final String V_COD_PROV_PUNTO_CONV = "V_COD_PROV_PUNTO_CONV";

    /**
     * Package-private fields with no setters apart from setId, so outside this package they are
     * filled from a Parcel or through setId.
     */
    String NOMBRE;
    String ID_PROVEEDOR;
    String DIRECCION;
    String ID;
    String TELEFONO;
    String LATITUD;
    String LONGITUD;

    public String getId() {
        return ID;
    }

    public void setId(String ID) {
        this.ID = ID;
    }

    public String getNom() {
        return NOMBRE;
    }

    public String getIdPro() {
        return ID_PROVEEDOR;
    }

    public String getDir() {
        return DIRECCION;
    }

    public String getTlf() {
        return TELEFONO;
    }

    public String getLatitud() {
        return LATITUD;
    }

    public String getLongitud() {
        return LONGITUD;
    }


    /**
     * Builds the object straight from a Parcel, so every field comes from it and may be null if a
     * null string was written.
     */
    public PuntoConveniencia( Parcel in ){
        readFromParcel( in );
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is ID, NOMBRE, ID_PROVEEDOR, DIRECCION, TELEFONO, LATITUD, LONGITUD.
        // Because all seven are strings, reordering here without changing readFromParcel would
        // swap values silently instead of failing.
        dest.writeString( ID );
        dest.writeString( NOMBRE );
        dest.writeString( ID_PROVEEDOR );
        dest.writeString( DIRECCION );
        dest.writeString( TELEFONO );

        dest.writeString( LATITUD );
        dest.writeString( LONGITUD );
    }

    /**
     * Reads the seven strings back in the same order writeToParcel wrote them. Being public, it
     * can also refill an existing instance.
     */
    public void readFromParcel(Parcel source) {
        this.ID = source.readString();
        this.NOMBRE = source.readString();
        this.ID_PROVEEDOR = source.readString();
        this.DIRECCION = source.readString();
        this.TELEFONO = source.readString();

        this.LATITUD = source.readString();
        this.LONGITUD = source.readString();


    }

    /**
     * Android uses this static CREATOR to rebuild instances and typed arrays when unparcelling.
     */
    public static final Creator<PuntoConveniencia> CREATOR = new Creator<PuntoConveniencia>() {
        @Override
        public PuntoConveniencia createFromParcel(Parcel source) {
            return new PuntoConveniencia(source);
        }

        @Override
        public PuntoConveniencia[] newArray(int size) {
            return new PuntoConveniencia[ size ];
        }
    };
}

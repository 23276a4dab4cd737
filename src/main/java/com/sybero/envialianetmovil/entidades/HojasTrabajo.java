/*
 * Represents a work-sheet row from HOJAS_TRABAJO (or the per-user HOJAS_TRABAJO_USU table) and
 * moves it between SQLite, Android parcels and sorted lists. The Entidad overrides give the base
 * class the table name, the column values, the column list and a GUID-based where clause used to
 * persist the row. writeToParcel and readFromParcel must keep the same field order. Two static
 * loaders open the shared PDACliente adapter, turn each cursor row into a new instance and close
 * the adapter in finally. The provisional loader then sorts the result with compareTo on the
 * provisional date string.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * The natural ordering compares only the parsed provisional date, and Collections.sort in
 * obtenerHojasTrabajoProvisionales uses it; vCodRep plays no part in it.
 */
public class HojasTrabajo extends Entidad implements Parcelable, Comparable<HojasTrabajo> {

    public static final String TABLE = "HOJAS_TRABAJO";

    public static final String I_ID = "I_ID";
    public static final String V_COD = "V_COD";
    public static final String V_COD_REP = "V_COD_REP";
    public static final String I_ID_VEH = "I_ID_VEH";
    public static final String I_ID_VEH_REMOLQUE = "I_ID_VEH_REMOLQUE";
    public static final String B_REASIGNACION = "B_REASIGNACION";
    public static final String V_COD_TIPO_HOJA_TRABAJO = "V_COD_TIPO_HOJA_TRABAJO";
    public static final String D_FEC_HORA_PROVISIONAL = "D_FEC_HORA_PROVISIONAL";


    private int iId;
    private String vCod;
    private String vCodRep;
    /**
     * Filled from the REPARTIDORES join in obtenerHojasTrabajoProvisionales; it has no column
     * constant and getAbstractValues does not store it.
     */
    private String vNomRep;
    private int iIdVeh;
    private int iIdVehRemolque;
    private String vCodTipoHojaTrabajo;
    /**
     * Kept as text; compareTo parses it with the pattern MM/dd/yyyy HH:mm:ss, and
     * obtenerHojasTrabajoDefinitivas also stores D_FEC_HORA_HOJA_TRABAJO here.
     */
    private String dFecHoraProvisional;
    private boolean bReasignacion;
    /**
     * Not in getAbstractValues or getAbstractFields, so it never reaches the table; it is carried
     * only through the parcel.
     */
    private boolean checked;

    /**
     * Ids of -1 and empty strings are the defaults for a sheet not read from the database; checked
     * starts true.
     */
    public HojasTrabajo() {
        this.iId = -1;
        this.vCod = "";
        this.vCodRep = "";
        this.vNomRep = "";
        this.iIdVeh = -1;
        this.iIdVehRemolque = -1;
        this.vCodTipoHojaTrabajo = "";
        this.dFecHoraProvisional = "";
        this.bReasignacion = false;
        this.checked = true;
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

    public String getvNomRep() {
        return vNomRep;
    }

    public void setvNomRep(String vNomRep) {
        this.vNomRep = vNomRep;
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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    @Override
    protected ContentValues getAbstractValues() {
        // Maps each persisted field to its column constant; vNomRep and checked have no column and
        // are left out, and the boolean goes through the Boolean overload of ContentValues.put.
        ContentValues values = new ContentValues();
        values.put(U_GUID, getuGuid());
        values.put(I_ID, getiId());
        values.put(V_COD, getvCod());
        values.put(V_COD_REP, getvCodRep());
        values.put(I_ID_VEH, getiIdVeh());
        values.put(I_ID_VEH_REMOLQUE, getiIdVehRemolque());
        values.put(V_COD_REP, getvCodRep());
        values.put(V_COD_TIPO_HOJA_TRABAJO, getvCodTipoHojaTrabajo());
        values.put(D_FEC_HORA_PROVISIONAL, getdFecHoraProvisional());
        values.put(B_REASIGNACION, isbReasignacion());
        return values;
    }

    @Override
    protected String getAbstractWhere() {
        // Matches on a substring of the GUID with the braces removed, so '{AB-12}' becomes U_GUID
        // like '%AB-12%' and matches stored values with or without braces.
        return U_GUID + " like '%" + getuGuid().replace("{", "").replace("}", "") + "%'";
    }

    @Override
    protected String[] getAbstractFields() {
        // Lists every column constant declared above plus U_GUID, which are the same nine keys
        // that getAbstractValues writes.
        return new String[]{
                I_ID,
                V_COD,
                V_COD_REP,
                I_ID_VEH,
                I_ID_VEH_REMOLQUE,
                B_REASIGNACION,
                V_COD_TIPO_HOJA_TRABAJO,
                D_FEC_HORA_PROVISIONAL,
                U_GUID
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order is a contract with readFromParcel: each value must be read back in
        // exactly this sequence, with each boolean as one byte; vNomRep is not part of the parcel.
        parcel.writeString(uGuid);
        parcel.writeInt(iId);
        parcel.writeString(vCod);
        parcel.writeString(vCodRep);
        parcel.writeInt(iIdVeh);
        parcel.writeInt(iIdVehRemolque);
        parcel.writeString(vCodTipoHojaTrabajo);
        parcel.writeString(dFecHoraProvisional);
        parcel.writeByte((byte) (bReasignacion ? 1 : 0));
        parcel.writeByte((byte) (checked ? 1 : 0));
    }

    public void readFromParcel(Parcel parcel) {
        uGuid = parcel.readString();
        iId = parcel.readInt();
        vCod = parcel.readString();
        vCodRep = parcel.readString();
        iIdVeh = parcel.readInt();
        iIdVehRemolque = parcel.readInt();
        vCodTipoHojaTrabajo = parcel.readString();
        dFecHoraProvisional = parcel.readString();
        // Only a byte equal to 1 reads as true, which matches the 1/0 written by writeToParcel.
        bReasignacion = parcel.readByte() == 1;
        checked = parcel.readByte() == 1;
    }

    /**
     * Android rebuilds instances through the Parcel constructor, which does not run the default
     * constructor's initial values.
     */
    public static final Creator<HojasTrabajo> CREATOR = new Creator<HojasTrabajo>() {
        @Override
        public HojasTrabajo createFromParcel(Parcel parcel) {
            return new HojasTrabajo(parcel);
        }

        @Override
        public HojasTrabajo[] newArray(int i) {
            return new HojasTrabajo[i];
        }
    };

    public HojasTrabajo(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Loads sheets with B_REASIGNACION = 0 from HOJAS_TRABAJO_USU when a user login is configured,
     * otherwise from HOJAS_TRABAJO. A null cursor or no rows gives an empty list; on an exception
     * it logs and returns the rows read so far.
     */
    public static ArrayList<HojasTrabajo> obtenerHojasTrabajoProvisionales(Context context) {
        ArrayList<HojasTrabajo> hojas = new ArrayList<>();
        String q;
        Cursor c;
        Configuracion config = new Configuracion(context);
        String tabla;

        if (config.isLoginUsuario()) {
            tabla = "HOJAS_TRABAJO_USU";
        } else {
            tabla = "HOJAS_TRABAJO";
        }

        try {
            PDACliente.getInstanceDBAdapter(context).open(false);
            // The left join keeps sheets whose V_COD_REP has no REPARTIDORES match; V_NOM then
            // reads as null and Funciones.isNull turns it into "".
            q = "Select HT.*, R.V_NOM from " + tabla + " HT" +
                    " left join REPARTIDORES R on R.V_COD = HT.V_COD_REP " +
                    "where HT.B_REASIGNACION = 0 " +
                    "order by HT.V_COD_REP asc, HT.D_FEC_HORA_PROVISIONAL asc";
            c = PDACliente.getInstanceDBAdapter(context).query(q);
            if (c != null) {
                if (c.getCount() > 0) {
                    // getCount() > 0 is checked first because the do-while reads the current row
                    // before it tests isAfterLast.
                    c.moveToFirst();
                    do {
                        HojasTrabajo hoja = new HojasTrabajo();

                        hoja.setiId(c.getInt(c.getColumnIndex(HojasTrabajo.I_ID)));
                        hoja.setvCod(c.getString(c.getColumnIndex(HojasTrabajo.V_COD)));
                        hoja.setvCodRep(Funciones.isNull(c.getString(c.getColumnIndex(HojasTrabajo.V_COD_REP)), ""));
                        hoja.setvNomRep(Funciones.isNull(c.getString(c.getColumnIndex("V_NOM")), ""));
                        hoja.setiIdVeh(c.getInt(c.getColumnIndex(HojasTrabajo.I_ID_VEH)));
                        hoja.setiIdVehRemolque(c.getInt(c.getColumnIndex(HojasTrabajo.I_ID_VEH_REMOLQUE)));
                        hoja.setvCodTipoHojaTrabajo(c.getString(c.getColumnIndex(HojasTrabajo.V_COD_TIPO_HOJA_TRABAJO)));
                        hoja.setdFecHoraProvisional(c.getString(c.getColumnIndex(HojasTrabajo.D_FEC_HORA_PROVISIONAL)));
                        hoja.setuGuid(c.getString(c.getColumnIndex(HojasTrabajo.U_GUID)));

                        hojas.add(hoja);

                        c.moveToNext();
                    } while (!c.isAfterLast());
                }
                c.close();
            }
        } catch (Exception e) {
            DinaLog.logError("No se ha podido obtener las hojas de trabajo provisionales", e);
        } finally {
            try {
                // Runs in finally so the shared adapter opened above is released whether the query
                // succeeds or throws.
                PDACliente.getInstanceDBAdapter(context).close();
            } catch (Exception e) {
                DinaLog.logError("", e);
            }
        }

        // Re-sorts by parsed date through compareTo. Text order of MM/dd/yyyy strings puts the
        // month first, so it differs from date order across years. Collections.sort is stable, so
        // equal or both-unparsed dates keep the SQL order by V_COD_REP.
        Collections.sort(hojas);

        return hojas;
    }

    /**
     * Builds one entry per distinct I_ID_HOJA_TRABAJO found in ENVIOS_USU for a user login,
     * otherwise in ENVIOS and RECOGIDAS combined with union all. Only id, code and date are set,
     * the rest keep the constructor defaults, and the list is not sorted.
     */
    public static ArrayList<HojasTrabajo> obtenerHojasTrabajoDefinitivas(Context context) {
        ArrayList<HojasTrabajo> hojas = new ArrayList<>();
        String q;
        Cursor c;

        try {
            PDACliente.getInstanceDBAdapter(context).open(false);
            Configuracion config = new Configuracion(context);

            if (config.isLoginUsuario()) {
                // A group by with no aggregates makes SQLite take the code and date from one row
                // of each group, so when rows sharing an id differ, which values appear is not
                // defined.
                q = "Select E.I_ID_HOJA_TRABAJO, E.V_COD_HOJA_TRABAJO, E.D_FEC_HORA_HOJA_TRABAJO " +
                        "from ENVIOS_USU E " +
                        "group by E.I_ID_HOJA_TRABAJO";
            } else {
                q = "Select HT.I_ID_HOJA_TRABAJO, HT.V_COD_HOJA_TRABAJO, HT.D_FEC_HORA_HOJA_TRABAJO " +
                        "from (" +
                        "Select E.I_ID_HOJA_TRABAJO, E.V_COD_HOJA_TRABAJO, E.D_FEC_HORA_HOJA_TRABAJO from ENVIOS E " +
                        " union all " +
                        "Select R.I_ID_HOJA_TRABAJO, R.V_COD_HOJA_TRABAJO, R.D_FEC_HORA_HOJA_TRABAJO from RECOGIDAS R " +
                        ") HT " +
                        "group by HT.I_ID_HOJA_TRABAJO";
            }
            c = PDACliente.getInstanceDBAdapter(context).query(q);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        HojasTrabajo hoja = new HojasTrabajo();

                        hoja.setiId(c.getInt(c.getColumnIndex("I_ID_HOJA_TRABAJO")));
                        hoja.setvCod(c.getString(c.getColumnIndex("V_COD_HOJA_TRABAJO")));
                        // The date goes into the provisional-date field, which is the one
                        // compareTo reads.
                        hoja.setdFecHoraProvisional(c.getString(c.getColumnIndex("D_FEC_HORA_HOJA_TRABAJO")));

                        hojas.add(hoja);

                        c.moveToNext();
                    } while (!c.isAfterLast());
                }
                c.close();
            }
        } catch (Exception e) {
            DinaLog.logError("No se ha podido obtener las hojas de trabajo definitivas", e);
        } finally {
            try {
                PDACliente.getInstanceDBAdapter(context).close();
            } catch (Exception e) {
                DinaLog.logError("", e);
            }
        }

        return hojas;
    }

    @Override
    public int compareTo(HojasTrabajo hojas) {
        // Both strings are parsed on every call, so a sort parses dates once per comparison; a
        // null from Funciones.stringToDate on either side takes the branches below.
        Date pDate = Funciones.stringToDate(this.dFecHoraProvisional, "MM/dd/yyyy HH:mm:ss");
        Date sDate = Funciones.stringToDate(hojas.dFecHoraProvisional, "MM/dd/yyyy HH:mm:ss");

        if (pDate != null) {
            // Sheets without a parseable date go first
            if (sDate == null) {
                return 1;
            }
            // Equal instants return 0, which lets the stable sort keep the SQL order for them.
            if (pDate.before(sDate)) {
                return -1;
            } else if (pDate.after(sDate)) {
                return 1;
            } else {
                return 0;
            }
        } else {
            // this has no parseable date, so it is placed before a sheet that has one and
            // compares equal to one that has none.
            return sDate == null ? 0 : -1;
        }
    }
}

/*
 * Maps rows of ENV_SERV_COMPLEMENTARIOS, which tie a shipment key (V_COD_AGE_CARGO, V_COD_AGE_ORI,
 * V_ALBARAN) to a complementary service code, and adds static queries over that table. The Entidad
 * base class gets the table name, column list, ContentValues and GUID filter from the four
 * getAbstract overrides. writeToParcel and readFromParcel move the same eight values in one fixed
 * order. getServComplementario joins this table, or its _USU twin, with SERVICIOS_COMPLEMENTARIOS
 * to build TipoServComplementarios objects, which getMensServComp and getServCompReciclaje then
 * filter. compruebaServCompRAES checks a batch of Repartos codes for services flagged B_RAES.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;

public class EnvServComplementarios extends Entidad implements Parcelable {
    public static final String TABLE = "ENV_SERV_COMPLEMENTARIOS";
    public static final String V_COD_AGE_CARGO = "V_COD_AGE_CARGO";
    public static final String V_COD_AGE_ORI = "V_COD_AGE_ORI";
    public static final String V_ALBARAN = "V_ALBARAN";
    public static final String I_ID = "I_ID";
    public static final String V_COD_SERV_COMP = "V_COD_SERV_COMP";
    public static final String D_FEC_HORA_ASIG_REP = "D_FEC_HORA_ASIG_REP";
    public static final String U_GUID_ENV_IMAGEN = "U_GUID_ENV_IMAGEN";

    private String vCodAgeCargo;
    private String vCodAgeOri;
    private String vAlbaran;
    private int iId;
    private String vCodServComp;
    private String dFecHoraAsigRep;
    private String uGuidEnvImagen;

    /**
     * Every string field starts as "" and iId as -1, so a new instance that is saved unchanged
     * writes empty strings, not nulls, and -1 marks an id that was never set.
     */
    public EnvServComplementarios() {
        vCodAgeCargo = "";
        vCodAgeOri = "";
        vAlbaran = "";
        iId = -1;
        vCodServComp = "";
        dFecHoraAsigRep = "";
        uGuidEnvImagen = "";
        this.uGuid = "";
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    /**
     * The keys here match getAbstractFields one for one, with U_GUID first. A new column has to be
     * added here, to getAbstractFields and to both parcel methods.
     */
    @Override
    protected ContentValues getAbstractValues() {
        ContentValues values = new ContentValues();
        values.put(U_GUID, getuGuid());
        values.put(V_COD_AGE_CARGO, getvCodAgeCargo());
        values.put(V_COD_AGE_ORI, getvCodAgeOri());
        values.put(V_ALBARAN, getvAlbaran());
        values.put(I_ID, getiId());
        values.put(V_COD_SERV_COMP, getvCodServComp());
        values.put(D_FEC_HORA_ASIG_REP, getdFecHoraAsigRep());
        values.put(U_GUID_ENV_IMAGEN, getuGuidEnvImagen());
        return values;
    }

    @Override
    protected String[] getAbstractFields() {
        return new String[]{ U_GUID, V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN, I_ID, V_COD_SERV_COMP, D_FEC_HORA_ASIG_REP, U_GUID_ENV_IMAGEN};
    }

    /**
     * Selects the row by its GUID. sqlEscapeString quotes and escapes the value, so a GUID abc
     * gives U_GUID like 'abc'.
     */
    @Override
    protected String getAbstractWhere() {
        return U_GUID + " like " + DatabaseUtils.sqlEscapeString(getuGuid());
    }

    public String getvCodAgeCargo() {
        return vCodAgeCargo;
    }

    public void setvCodAgeCargo(String vCodAgeCargo) {
        this.vCodAgeCargo = vCodAgeCargo;
    }

    public String getvCodAgeOri() {
        return vCodAgeOri;
    }

    public void setvCodAgeOri(String vCodAgeOri) {
        this.vCodAgeOri = vCodAgeOri;
    }

    public String getvAlbaran() {
        return vAlbaran;
    }

    public void setvAlbaran(String vAlbaran) {
        this.vAlbaran = vAlbaran;
    }

    public int getiId() {
        return iId;
    }

    public void setiId(int iId) {
        this.iId = iId;
    }

    public String getvCodServComp() {
        return vCodServComp;
    }

    public void setvCodServComp(String vCodServComp) {
        this.vCodServComp = vCodServComp;
    }

    public String getdFecHoraAsigRep() {
        return dFecHoraAsigRep;
    }

    public void setdFecHoraAsigRep(String dFecHoraAsigRep) {
        this.dFecHoraAsigRep = dFecHoraAsigRep;
    }

    public String getuGuidEnvImagen() {
        return uGuidEnvImagen;
    }

    public void setuGuidEnvImagen(String uGuidEnvImagen) {
        this.uGuidEnvImagen = uGuidEnvImagen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.uGuid);
        parcel.writeString(this.vCodAgeCargo);
        parcel.writeString(this.vCodAgeOri);
        parcel.writeString(this.vAlbaran);
        parcel.writeInt(this.iId);
        parcel.writeString(this.vCodServComp);
        parcel.writeString(this.dFecHoraAsigRep);
        parcel.writeString(this.uGuidEnvImagen);
    }

    public void readFromParcel(Parcel parcel) {
        this.uGuid = parcel.readString();
        this.vCodAgeCargo = parcel.readString();
        this.vCodAgeOri = parcel.readString();
        this.vAlbaran = parcel.readString();
        this.iId = parcel.readInt();
        this.vCodServComp = parcel.readString();
        this.dFecHoraAsigRep = parcel.readString();
        this.uGuidEnvImagen = parcel.readString();
    }

    /**
     * Values come only from the parcel, so the defaults of the empty constructor are not applied
     * here.
     */
    public EnvServComplementarios(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Android finds this public static CREATOR by name when it rebuilds the object from a Parcel.
     */
    public static final Parcelable.Creator<EnvServComplementarios> CREATOR = new Parcelable.Creator<EnvServComplementarios>() {
        @Override
        public EnvServComplementarios createFromParcel(Parcel in) {
            return new EnvServComplementarios(in);
        }

        @Override
        public EnvServComplementarios[] newArray(int size) {
            return new EnvServComplementarios[size];
        }

    };

    /**
     * Matches rows whose joined key V_COD_AGE_CARGO || V_COD_AGE_ORI || V_ALBARAN does not appear
     * in tabla. For example, parts '001', '002' and '123' compare as '001002123'. tabla is
     * appended as written, so it must be a plain table name.
     */
    public static String getWhereDelete(String tabla){
        return "(V_COD_AGE_CARGO || V_COD_AGE_ORI || V_ALBARAN) not in (select (V_COD_AGE_CARGO || V_COD_AGE_ORI || V_ALBARAN) from " + tabla + ") ";
    }

    /**
     * Returns active services with a mobile warning or RAES flag for one shipment that have no
     * image attached yet. bLoginUsuario switches to the _USU table; errors are logged and yield an empty
     * or partial list, never null.
     */
    public static ArrayList<TipoServComplementarios> getServComplementario(Context mContext, String strAgeCargo, String strAgeOri, String strAlbaran, boolean bLoginUsuario) {
        // The list is created before the query, so the caller always gets a list, even if the
        // query or a row fails.
        ArrayList<TipoServComplementarios> listaServComp = new ArrayList<TipoServComplementarios>();
        Cursor cursorServComp = null;
        // Both tables have the same key, service and image columns, so the same query works on
        // either one.
        String strTablaEnvServComp = bLoginUsuario ? EnvServComplementariosUsu.TABLE : EnvServComplementarios.TABLE;
        try {
            // ifNull turns NULL columns into '', so the cursor reads text and not nulls.
            // SC.B_ACTIVO = 1 is in the WHERE clause, so a row with no matching
            // SERVICIOS_COMPLEMENTARIOS entry is dropped even though the join is a left join. A
            // row is kept only when its image GUID is NULL or '' and the service has B_AVI_MOV = 1
            // or B_RAES = 1.
            String strQuery = "Select "
                    + "ifNull(SC.V_COD,'') as V_COD, "
                    + "ifNull(SC.V_DES,'') as V_DES, "
                    + "ifNull(SC.V_MENS_MOV,'') as V_MENS_MOV, "
                    + "ifNull(SC.B_AVI_MOV,'') as B_AVI_MOV, "
                    + "ifNull(SC.B_RAES,'') as B_RAES, "
                    + "ifNull(SC.V_COD_TIPO_IMAGEN_FIRMA_RAES,'') as V_COD_TIPO_IMAGEN_FIRMA_RAES, "
                    + "ESC." + EnvServComplementarios.I_ID + " as " + EnvServComplementarios.I_ID + ", "
                    + "ifNull(ESC." + EnvServComplementarios.U_GUID_ENV_IMAGEN + ",'') as " + EnvServComplementarios.U_GUID_ENV_IMAGEN + ", "
                    + "ifNull(ESC." + EnvServComplementarios.U_GUID + ",'') as " + EnvServComplementarios.U_GUID + ", "
                    + "ESC." + EnvServComplementarios.I_ID + " as " + EnvServComplementarios.I_ID + " "
                    + "from " + strTablaEnvServComp + " ESC "
                    + "left join SERVICIOS_COMPLEMENTARIOS SC on SC.V_COD = ESC." + EnvServComplementarios.V_COD_SERV_COMP + " "
                    + "where ESC." + EnvServComplementarios.V_COD_AGE_CARGO + " = " + DatabaseUtils.sqlEscapeString(strAgeCargo) + " "
                    + "and ESC." + EnvServComplementarios.V_COD_AGE_ORI + " = " + DatabaseUtils.sqlEscapeString(strAgeOri) + " "
                    + "and ESC." + EnvServComplementarios.V_ALBARAN + " = " + DatabaseUtils.sqlEscapeString(strAlbaran) + " "
                    + "and ifNull(ESC." + EnvServComplementarios.U_GUID_ENV_IMAGEN + ",'') = '' "
                    + "and SC.B_ACTIVO = 1 "
                    + "and (SC.B_AVI_MOV = 1 or SC.B_RAES = 1)";

            // Uses the shared adapter from PDACliente. The finally block closes it after the
            // query.
            cursorServComp = PDACliente.getInstanceDBAdapter(mContext).query(strQuery);

            // A null or empty cursor leaves the list empty.
            if (cursorServComp != null) {
                if (cursorServComp.getCount() > 0) {
                    // The cursor moves to the first row, and each pass reads one row and then
                    // calls moveToNext until isAfterLast. The count check above keeps moveToFirst
                    // off an empty result.
                    cursorServComp.moveToFirst();

                    while (!cursorServComp.isAfterLast()) {
                        TipoServComplementarios tipoServComp = new TipoServComplementarios();

                        tipoServComp.setvCod(Funciones.isNull(cursorServComp.getString(cursorServComp.getColumnIndex("V_COD")), ""));
                        tipoServComp.setvDes(Funciones.isNull(cursorServComp.getString(cursorServComp.getColumnIndex("V_DES")), ""));
                        // B_AVI_MOV and B_RAES come back as text here. ifNull gives '' in place of
                        // NULL before the value goes to stringToBoolean.
                        tipoServComp.setbAviMov(Funciones.stringToBoolean(cursorServComp.getString(cursorServComp.getColumnIndex("B_AVI_MOV"))));
                        tipoServComp.setvMensMov(Funciones.isNull(cursorServComp.getString(cursorServComp.getColumnIndex("V_MENS_MOV")), ""));
                        tipoServComp.setbRAES(Funciones.stringToBoolean(cursorServComp.getString(cursorServComp.getColumnIndex("B_RAES"))));
                        tipoServComp.setvCodTipoImagenFirmaRaes(Funciones.isNull(cursorServComp.getString(cursorServComp.getColumnIndex("V_COD_TIPO_IMAGEN_FIRMA_RAES")), ""));
                        tipoServComp.setuGuidEnvImagen(Funciones.isNull(cursorServComp.getString(cursorServComp.getColumnIndex(EnvServComplementarios.U_GUID_ENV_IMAGEN)), ""));
                        tipoServComp.setuGuid(Funciones.isNull(cursorServComp.getString(cursorServComp.getColumnIndex(EnvServComplementarios.U_GUID)), ""));
                        // Keeps this row's I_ID, so the result can be linked back to the row in
                        // the shipment services table.
                        tipoServComp.setiIdEnvServComp(cursorServComp.getInt(cursorServComp.getColumnIndex(EnvServComplementarios.I_ID)));

                        listaServComp.add(tipoServComp);
                        cursorServComp.moveToNext();
                    }

                }
                // The cursor is closed only on this path. If an exception happens before this
                // line, control goes to the catch block.
                cursorServComp.close();
            }

        } catch (Exception e) {
            // The log message holds the three key parts joined with no separator, e.g. '001' +
            // '002' + '123' gives 001002123. Rows read before the failure stay in the returned
            // list.
            DinaLog.logError("No se ha podido obtener los servicios complementarios del envío " + strAgeCargo.concat(strAgeOri).concat(strAlbaran), e);
        } finally {
            try {
                // Runs whether or not the query succeeded. A failure to close is logged with an
                // empty message and does not hide the list.
                PDACliente.getInstanceDBAdapter(mContext).close();
            } catch (Exception e) {
                DinaLog.logError("", e);
            }
        }

        return listaServComp;
    }//getServComplementario

    /**
     * Builds the text shown for a list of services. Each service that qualifies adds "\n" + its
     * message + "\n", so messages A and B give "\nA\n\nB\n". A null or empty list gives "".
     */
    public static String getMensServComp(ArrayList<TipoServComplementarios> listServComp) {
        StringBuilder sbMensServComp = new StringBuilder();

        if (listServComp != null && listServComp.size() > 0) {
            for (TipoServComplementarios tipoServComp: listServComp) {
                // Both conditions must hold: the service has the mobile warning flag and a
                // non-empty V_MENS_MOV.
                if (tipoServComp.isbAviMov() && !tipoServComp.getvMensMov().equals("")) {
                    if (tipoServComp.getuGuidEnvImagen().equals("")) { // Solo mostramos el mensaje de Servicios Complementarios si no tienen imagen
                        sbMensServComp.append("\n".concat(tipoServComp.getvMensMov()).concat("\n"));
                    }
                }
            }
        }

        return sbMensServComp.toString();
    }

    /**
     * Returns an array that runs parallel to lCodigosAlbaranes. Each slot holds the full code when
     * that shipment has a service with B_RAES = 1, and "" when it does not. The whole result is
     * null when no code matches. For example, codes [X, Y] where only Y matches give ["", Y].
     */
    public static String[] compruebaServCompRAES(Context mContext, ArrayList<Repartos> lCodigosAlbaranes) {
        boolean tieneCompRAES = false;
        String[] tieneCompRAESCod = new String[lCodigosAlbaranes.size()];
        String strQuery;
        Cursor cursorCompRAES;
        //Se recorre para saber de cada albarán si tiene Servicio Complementario RAES
        for(int i=0; i<lCodigosAlbaranes.size(); i++){
            tieneCompRAESCod[i] = "";
            try{
                // Each code is split by position: characters 0 to 5 are compared with
                // V_COD_AGE_CARGO and characters 6 to 15 with V_ALBARAN, so each code needs at
                // least 16 characters. V_COD_AGE_ORI is not filtered, and only the main table is
                // queried, never the _USU one.
                strQuery = "Select ifNull(E." + EnvServComplementarios.V_COD_SERV_COMP + ",'')" +
                        " as " + EnvServComplementarios.V_COD_SERV_COMP +
                        " from ENV_SERV_COMPLEMENTARIOS E " +
                        " left join SERVICIOS_COMPLEMENTARIOS T " +
                        " on T.V_COD = E.V_COD_SERV_COMP " +
                        " where E." + EnvServComplementarios.V_COD_AGE_CARGO + " = " + DatabaseUtils.sqlEscapeString(lCodigosAlbaranes.get(i).getCodigo().substring(0,6)) + " " +
                        " and E." + EnvServComplementarios.V_ALBARAN + " = " + DatabaseUtils.sqlEscapeString(lCodigosAlbaranes.get(i).getCodigo().substring(6,16)) + " " +
                        " and T.B_RAES = 1";

                // The adapter is opened before each query and closed in finally, so every code
                // gets its own open and close.
                PDACliente.getInstanceDBAdapter(mContext).open(false);
                cursorCompRAES = PDACliente.getInstanceDBAdapter(mContext).query(strQuery);

                if (cursorCompRAES != null) {
                    if(cursorCompRAES.getCount()>0){
                        tieneCompRAES = true;
                        tieneCompRAESCod[i] = lCodigosAlbaranes.get(i).getCodigo();
                    }
                    cursorCompRAES.close();
                }

            }catch (Exception e){
                // A failed code keeps its slot as "", and the loop goes on to the next code.
                DinaLog.logError("No se ha podido comprobar si el serv. complementario.", e);

            } finally {
                try {
                    PDACliente.getInstanceDBAdapter(mContext).close();
                } catch (Exception e) {
                    // Un fallo al cerrar no detiene la comprobación del resto de albaranes
                }
            }
        }

        // null, not an array of empty strings, tells the caller that no shipment has a RAES
        // service.
        if(!tieneCompRAES) tieneCompRAESCod = null;

        return tieneCompRAESCod;
    }//compruebaSerCompRAES

    /**
     * Returns a new list with only the entries where isbRAES is true, in the same order. The input
     * must not be null, because the for-each loop reads from it directly.
     */
    public static ArrayList<TipoServComplementarios> getServCompReciclaje(ArrayList<TipoServComplementarios> listaServComp) {
        ArrayList<TipoServComplementarios> listaServComplementarios = new ArrayList<TipoServComplementarios>();

        for (TipoServComplementarios tipoServComp : listaServComp) {

            if (tipoServComp.isbRAES()) {
                listaServComplementarios.add(tipoServComp);
            }

        } //for

        return listaServComplementarios;
    }//getServCompReciclaje
}

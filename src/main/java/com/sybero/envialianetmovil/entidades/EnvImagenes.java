/*
 * Maps one row of the ENV_IMAGENES table to an object that the Entidad base class persists using
 * the table name, column values, column list and where clause supplied here. The object can also
 * travel between Android components as a Parcelable. Static helpers do two jobs. One builds a SQL
 * condition that matches rows whose cargo-agency, origin-agency and albaran key no longer appears
 * in another table. The other reads one or more deliveries' images into SincGestionDocFirmas
 * objects, choosing between this table and EnvImagenesUsu's by the login configuration.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import com.sybero.envialianetmovil.DinaActivity;
import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.DinaLog;

import java.io.File;
import java.util.ArrayList;

public class EnvImagenes extends Entidad implements Parcelable {
    /**
     * Column names of ENV_IMAGENES, used both as ContentValues keys and as the column names read
     * back from query cursors.
     */
    public static final String V_COD_AGE_CARGO = "V_COD_AGE_CARGO";
    public static final String V_COD_AGE_ORI  = "V_COD_AGE_ORI";
    public static final String V_ALBARAN  = "V_ALBARAN";
    public static final String I_ID = "I_ID";
    public static final String V_COD_TIPO_IMAGEN  = "V_COD_TIPO_IMAGEN";
    public static final String V_NOM_FIC  = "V_NOM_FIC";
    public static final String V_TIPO_FIC  = "V_TIPO_FIC";
    public static final String T_IMAGEN  = "T_IMAGEN";
    public static final String D_FEC_HORA_ASIG_REP  = "D_FEC_HORA_ASIG_REP";
    public static final String B_BAJA  = "B_BAJA";

    public static final String TABLE = "ENV_IMAGENES";

    private String vCodAgeCargo;
    private String vCodAgeOri;
    private String vAlbaran;
    private int iId;
    private String vCodTipoImagen;
    private String vNomFic;
    private String vTipoFic;
    private String tImagen;
    private String dFecHoraAsigRep;
    private boolean bBaja;

    /**
     * New instances start with empty strings, iId -1, bBaja false and the inherited uGuid set to
     * "", so no field is null before it is set.
     */
    public EnvImagenes() {
        this.vCodAgeCargo = "";
        this.vCodAgeOri = "";
        this.vAlbaran = "";
        this.iId = -1;
        this.vCodTipoImagen = "";
        this.vNomFic = "";
        this.vTipoFic = "";
        this.tImagen = "";
        this.dFecHoraAsigRep = "";
        this.bBaja = false;
        this.uGuid = "";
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

    public String getvCodTipoImagen() {
        return vCodTipoImagen;
    }

    public void setvCodTipoImagen(String vCodTipoImagen) {
        this.vCodTipoImagen = vCodTipoImagen;
    }

    public String getvNomFic() {
        return vNomFic;
    }

    public void setvNomFic(String vNomFic) {
        this.vNomFic = vNomFic;
    }

    public String getvTipoFic() {
        return vTipoFic;
    }

    public void setvTipoFic(String vTipoFic) {
        this.vTipoFic = vTipoFic;
    }

    public String gettImagen() {
        return tImagen;
    }

    public void settImagen(String tImagen) {
        this.tImagen = tImagen;
    }

    public String getdFecHoraAsigRep() {
        return dFecHoraAsigRep;
    }

    public void setdFecHoraAsigRep(String dFecHoraAsigRep) {
        this.dFecHoraAsigRep = dFecHoraAsigRep;
    }

    public boolean isbBaja() {
        return bBaja;
    }

    public void setbBaja(boolean bBaja) {
        this.bBaja = bBaja;
    }


    /**
     * Given to the Entidad base class as the table this entity is stored in.
     */
    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    @Override
    protected ContentValues getAbstractValues() {

        // Maps each of the eleven columns listed by getAbstractFields to its current value; bBaja
        // goes in as a Boolean, and uGuid comes from the base class.
        ContentValues contentValues = new ContentValues();
        contentValues.put(V_COD_AGE_CARGO,getvCodAgeCargo());
        contentValues.put(V_COD_AGE_ORI,getvCodAgeOri());
        contentValues.put(V_ALBARAN,getvAlbaran());
        contentValues.put(I_ID, getiId());
        contentValues.put(V_COD_TIPO_IMAGEN, getvCodTipoImagen());
        contentValues.put(V_NOM_FIC, getvNomFic());
        contentValues.put(V_TIPO_FIC, getvTipoFic());
        contentValues.put(T_IMAGEN, gettImagen());
        contentValues.put(D_FEC_HORA_ASIG_REP, getdFecHoraAsigRep());
        contentValues.put(B_BAJA, isbBaja());
        contentValues.put(U_GUID, getuGuid());

        return contentValues;
    }

    @Override
    protected String[] getAbstractFields() {
        // Same eleven columns as getAbstractValues, in the same order as the fields are declared,
        // with U_GUID last.
        return new String[]{V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN, I_ID, V_COD_TIPO_IMAGEN,
                V_NOM_FIC, V_TIPO_FIC, T_IMAGEN, D_FEC_HORA_ASIG_REP, B_BAJA, U_GUID};
    }

    @Override
    protected String getAbstractWhere() {
        // Identifies this row by uGuid alone; sqlEscapeString wraps the value in single quotes and
        // doubles any quote inside it.
        return U_GUID + " like " + DatabaseUtils.sqlEscapeString(getuGuid());
    }

    // ******  PARCELABLE  ******
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * uGuid is written first, ahead of the fields; readFromParcel must read in exactly this order,
     * or every later value lands in the wrong field. bBaja is encoded as the byte 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uGuid);
        dest.writeString(this.vCodAgeCargo);
        dest.writeString(this.vCodAgeOri);
        dest.writeString(this.vAlbaran);
        dest.writeInt(this.iId);
        dest.writeString(this.vCodTipoImagen);
        dest.writeString(this.vNomFic);
        dest.writeString(this.vTipoFic);
        dest.writeString(this.tImagen);
        dest.writeString(this.dFecHoraAsigRep);
        dest.writeByte((byte) (bBaja ? 1: 0));
    }

    /**
     * Mirrors writeToParcel field by field; any byte other than 1 yields bBaja false.
     */
    public void readFromParcel(Parcel dest){
        this.uGuid = dest.readString();
        this.vCodAgeCargo = dest.readString();
        this.vCodAgeOri = dest.readString();
        this.vAlbaran = dest.readString();
        this.iId = dest.readInt();
        this.vCodTipoImagen = dest.readString();
        this.vNomFic = dest.readString();
        this.vTipoFic = dest.readString();
        this.tImagen = dest.readString();
        this.dFecHoraAsigRep = dest.readString();
        this.bBaja =  dest.readByte()== 1;
    }

    /**
     * Used by CREATOR; it skips the no-argument constructor, so every field takes its value from
     * the parcel.
     */
    public EnvImagenes(Parcel dest){
        readFromParcel(dest);
    }

    /**
     * Static factory the Parcelable contract needs to rebuild EnvImagenes objects and arrays from
     * a Parcel.
     */
    public static final Creator<EnvImagenes> CREATOR = new Creator<EnvImagenes>() {
        @Override
        public EnvImagenes createFromParcel(Parcel in) {
            return new EnvImagenes(in);
        }

        @Override
        public EnvImagenes[] newArray(int size) {
            return new EnvImagenes[size];
        }
    };


    /**
     * Matches rows whose concatenated key is absent from nombreTabla. For example, cargo "000123",
     * origin "000456" and albaran "0000000789" concatenate to "0001230004560000000789".
     * nombreTabla is pasted in unescaped, so it must be a table name.
     */
    public static String getWhereDelete(String nombreTabla){
        return "("+V_COD_AGE_CARGO +" || "+V_COD_AGE_ORI+" || "+V_ALBARAN+") not in "+
                "(select ("+V_COD_AGE_CARGO +" || "+V_COD_AGE_ORI+" || "+V_ALBARAN+") from "+nombreTabla+") ";
    }


    /**
     * Runs the single-delivery query once per Repartos entry and appends the results in list
     * order. Each call opens and closes the database on its own; an empty list gives an empty
     * result.
     */
    public static ArrayList<SincGestionDocFirmas> obtenerEnvImagenesFirmas(Context ctx, ArrayList<Repartos> listaRepartos){
        ArrayList<SincGestionDocFirmas> listaFirmas = new ArrayList<SincGestionDocFirmas>();
        for(Repartos rep : listaRepartos){
            listaFirmas.addAll(obtenerEnvImagenesFirmas(ctx, rep.getCodigo()));
        }
        return listaFirmas;
    }

    /**
     * Builds SincGestionDocFirmas objects from the image rows of one delivery code. The rows must
     * not be marked deleted, and their image type must have both B_MOVILIDAD and B_FIRMA_MOV set.
     */
    public static ArrayList<SincGestionDocFirmas> obtenerEnvImagenesFirmas(Context ctx, String codigoReparto){
        ArrayList<SincGestionDocFirmas> listaFirmas = new ArrayList<SincGestionDocFirmas>();

        Configuracion config = new Configuracion(ctx);
        // When the configuration reports user login, the rows are read from ENV_IMAGENES_USU
        // instead; the column names used below exist in both tables.
        String tablaEnvImagenes = (config.isLoginUsuario()) ? EnvImagenesUsu.TABLE : TABLE;
        // A 22-character code splits as 6 + 6 + 10 into cargo agency, origin agency and albaran.
        // Any other length is read as 6 cargo characters plus 10 albaran characters, with the
        // origin agency left unfiltered. Because this runs before the try block, a code shorter
        // than 16 characters throws StringIndexOutOfBoundsException to the caller.
        String queryEntregas = (codigoReparto.length() == 22) ?
                "where ifNull(TI.B_MOVILIDAD,0) = 1 and ifNull(TI.B_FIRMA_MOV,0) = 1 and EI." + V_COD_AGE_CARGO + " = " + DatabaseUtils.sqlEscapeString(codigoReparto.substring(0,6)) +
                        " and EI."+V_COD_AGE_ORI+" = "+DatabaseUtils.sqlEscapeString(codigoReparto.substring(6,12))+
                        " and EI."+V_ALBARAN+" = "+DatabaseUtils.sqlEscapeString(codigoReparto.substring(12,22)) +
                        " and EI."+ B_BAJA+" = 0" :
                "where ifNull(TI.B_MOVILIDAD,0) = 1 and ifNull(TI.B_FIRMA_MOV,0) = 1 and EI." + V_COD_AGE_CARGO + " = " + DatabaseUtils.sqlEscapeString(codigoReparto.substring(0,6)) +
                        " and EI."+V_ALBARAN+" = "+DatabaseUtils.sqlEscapeString(codigoReparto.substring(6,16)) +
                        " and EI."+ B_BAJA+" = 0";

        try{
            PDACliente.getInstanceDBAdapter(ctx).open(false);

            // Although this is a left join, the where clause's ifNull(...,0) = 1 tests drop rows
            // that have no matching TIPO_IMAGENES entry, so only rows with a known image type come
            // back.
            String query = "Select EI.* from "+tablaEnvImagenes+" EI left join TIPO_IMAGENES TI on TI.V_COD = EI."+EnvImagenes.V_COD_TIPO_IMAGEN+" "+queryEntregas;

            Cursor cursor = PDACliente.getInstanceDBAdapter(ctx).query(query);
            if(cursor != null){
                // Walks every row from first to last; an empty result leaves the list empty.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        SincGestionDocFirmas sincGestionDocFirmas = new SincGestionDocFirmas();

                        // Columns are looked up by name, so the order of the EI.* columns does not
                        // matter; D_FEC_HORA_ASIG_REP and B_BAJA are not copied.
                        sincGestionDocFirmas.setvCodAgeCargo(cursor.getString(cursor.getColumnIndex(V_COD_AGE_CARGO)));
                        sincGestionDocFirmas.setvCodAgeOri(cursor.getString(cursor.getColumnIndex(V_COD_AGE_ORI)));
                        sincGestionDocFirmas.setvAlbaran(cursor.getString(cursor.getColumnIndex(V_ALBARAN)));
                        sincGestionDocFirmas.setiId(cursor.getInt(cursor.getColumnIndex(I_ID)));
                        sincGestionDocFirmas.setvCodTipoImagen(cursor.getString(cursor.getColumnIndex(V_COD_TIPO_IMAGEN)));
                        sincGestionDocFirmas.setvNomFic(cursor.getString(cursor.getColumnIndex(V_NOM_FIC)));
                        sincGestionDocFirmas.setvTipoFic(cursor.getString(cursor.getColumnIndex(V_TIPO_FIC)));
                        sincGestionDocFirmas.settImagen(cursor.getString(cursor.getColumnIndex(T_IMAGEN)));
                        sincGestionDocFirmas.setvTipoFic(cursor.getString(cursor.getColumnIndex(V_TIPO_FIC)));

                        sincGestionDocFirmas.setuGuid(cursor.getString(cursor.getColumnIndex(U_GUID)));

                        listaFirmas.add(sincGestionDocFirmas);

                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
            // The adapter is closed here and again in finally, so it is also closed when the query
            // throws.
            PDACliente.getInstanceDBAdapter(ctx).close();
        }catch (Exception ex){
            // Failures are logged, not rethrown, so the caller receives whatever rows were
            // collected before the error, possibly none.
            DinaLog.logError("No se ha podido obtener las imagenes de envío",ex);
        }finally {
            try {
                PDACliente.getInstanceDBAdapter(ctx).close();
            } catch (Exception exClose) {
                DinaLog.logError("", exClose);
            }
        }

        return listaFirmas;
    }

    /**
     * Builds the path of the pdfs folder under the external directory that
     * DinaActivity.getDirExternal returns for "EnvialianetMovil"; new File only forms the path and
     * does not create the folder.
     */
    public static File getDirPDfs(){
        return new File(DinaActivity.getDirExternal("EnvialianetMovil"), "pdfs");
    }
}

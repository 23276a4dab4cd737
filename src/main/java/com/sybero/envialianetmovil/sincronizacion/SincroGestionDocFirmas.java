/*
 * Collects every row of the table described by a SincGestionDocFirmas entity, filling this
 * object's fields from one row at a time. It attaches the image read from a .jpg named after the
 * row's U_GUID. abstractGetSincro returns all rows as one concatenated XML string,
 * abstractGetNodos returns a list with one SINC_IMAGENES-wrapped element per row, and
 * abstractGetXml builds the SINC_GESTION_DOC_FIRMAS element from the fields. Because every row
 * shares the same fields, all setters for a row must run before its XML is produced.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;
import android.os.Environment;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincGestionDocFirmas;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.Image2Base64;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SincroGestionDocFirmas extends TipoSincro{

    /**
     * Tag name of every element built by abstractGetXml.
     */
    public static String NODE = "SINC_GESTION_DOC_FIRMAS";
    /**
     * Provides the table name, the column list, the U_GUID column name and the first image
     * directory searched.
     */
    protected SincGestionDocFirmas entidad;
    private String vCodAgeCargo;
    private String vCodAgeOri;
    private String vAlbaran;
    private int iId;
    private String vCodTipoImagen;
    /**
     * Encoded image returned by Image2Base64.encodeTobase64 for the current row, or null when
     * neither location gave data.
     */
    private String tImagen;
    private String uGuidEnv;
    private String vTipoFic;

    /**
     * Keeps the adapter in the inherited dbAdapter field; each query method opens and closes it
     * itself.
     */
    public SincroGestionDocFirmas(DBAdapter dbAdapter){
        this.dbAdapter = dbAdapter;
        setEntidad(new SincGestionDocFirmas());
    }

    protected void setEntidad(SincGestionDocFirmas entidad) {
        this.entidad = entidad;
    }

    /**
     * Returns the XML of all rows concatenated, or an empty string when the cursor is null or has
     * no rows.
     */
    @Override
    protected String abstractGetSincro() {


        StringBuilder stringBuilder = new StringBuilder();

        dbAdapter.openForThread(true);
        // Distinct query with no filter, grouping or order, so every row in the table is sent.
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);

        if (c != null) {
            if (c.getCount() > 0) {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    // Taken as stored. The same column value names the image file, and
                    // abstractGetXml strips its braces.
                    setuGuid(c.getString(c.getColumnIndex(SincGestionDocFirmas.U_GUID)));
                    setvCodAgeCargo(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_COD_AGE_CARGO"))));
                    setvCodAgeOri(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_COD_AGE_ORI"))));
                    setvAlbaran(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_ALBARAN"))));
                    // Read as an integer; it also identifies the row in the error log.
                    setiId(c.getInt(c.getColumnIndex("I_ID")));
                    setvCodTipoImagen(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_COD_TIPO_IMAGEN"))));
                    setuGuidEnv(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("U_GUID_ENV"))));
                    setvTipoFic(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_TIPO_FIC"))));
                    // Cleared for each row so that an image from the previous row cannot carry
                    // over to a row without one.
                    settImagen(null);
                    try {
                        // Looks first for <U_GUID>.jpg in the entity's image directory, so a
                        // U_GUID of abc means abc.jpg. An empty result means nothing usable was
                        // found there.
                        String firmaFinal = Image2Base64.encodeTobase64(SincGestionDocFirmas.getDirImagenes(),c.getString(c.getColumnIndex(SincGestionDocFirmas.U_GUID))+".jpg");
                        if(!firmaFinal.equals("")){
                            settImagen(firmaFinal);
                        }else{
                            //intentar buscarlo en la ruta antigua
                            File fDir = new File(Environment.getExternalStoragePublicDirectory("EnvialianetMovil"), "gestionDocFirma");
                            String firmaImagenDescarga = Image2Base64.encodeTobase64(fDir,c.getString(c.getColumnIndex(SincGestionDocFirmas.U_GUID))+".jpg");
                            // When neither location gives data, T_IMAGEN keeps the value cleared
                            // at the start of this row.
                            if(!firmaImagenDescarga.equals("")){
                                settImagen(firmaImagenDescarga);
                            }

                        }
                    } catch (Exception ex) {
                        // The exception is logged and swallowed, so the row is still appended
                        // below with tImagen as it stood when the failure happened.
                        DinaLog.logError("No se ha podido recuperar la imagen firmada " + getvCodAgeCargo().concat(getvCodAgeOri()).concat(getvAlbaran()) + " Id: " + getiId(), ex);
                    }


                    stringBuilder.append(getFormatXml());
                }
            }
            c.close();
        }
        // Closed once, after every row has been rendered.
        dbAdapter.close();

        return stringBuilder.toString();

    }

    /**
     * Handles rows exactly as abstractGetSincro does and differs only in returning each row as its
     * own list entry.
     */
    @Override
    protected List<String> abstractGetNodos() {

        List<String> list = new ArrayList();

        dbAdapter.openForThread(true);
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);

        if (c != null) {
            if (c.getCount() > 0) {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    setuGuid(c.getString(c.getColumnIndex(SincGestionDocFirmas.U_GUID)));
                    setvCodAgeCargo(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_COD_AGE_CARGO"))));
                    setvCodAgeOri(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_COD_AGE_ORI"))));
                    setvAlbaran(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_ALBARAN"))));
                    setiId(c.getInt(c.getColumnIndex("I_ID")));
                    setvCodTipoImagen(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_COD_TIPO_IMAGEN"))));
                    setuGuidEnv(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("U_GUID_ENV"))));
                    setvTipoFic(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_TIPO_FIC"))));
                    settImagen(null);
                    try {
                        String firmaFinal = Image2Base64.encodeTobase64(SincGestionDocFirmas.getDirImagenes(),c.getString(c.getColumnIndex(SincGestionDocFirmas.U_GUID))+".jpg");
                        if(!firmaFinal.equals("")){
                            settImagen(firmaFinal);
                        }else{
                            //intentar buscarlo en la ruta antigua
                            File fDir = new File(Environment.getExternalStoragePublicDirectory("EnvialianetMovil"), "gestionDocFirma");
                            String firmaImagenDescarga = Image2Base64.encodeTobase64(fDir,c.getString(c.getColumnIndex(SincGestionDocFirmas.U_GUID))+".jpg");
                            if(!firmaImagenDescarga.equals("")){
                                settImagen(firmaImagenDescarga);
                            }

                        }
                    } catch (Exception ex) {
                        DinaLog.logError("No se ha podido recuperar la imagen firmada " + getvCodAgeCargo().concat(getvCodAgeOri()).concat(getvAlbaran()) + " Id: " + getiId(), ex);
                    }

                    // Wrapping each row separately lets each image travel as its own SINC_IMAGENES
                    // payload.
                    list.add("<SINC_IMAGENES>" + getFormatXml() + "</SINC_IMAGENES>");

                }
            }
            c.close();
        }
        dbAdapter.close();

        return list;

    }

    /**
     * Attributes come out in a fixed order with single quotes, and a null tImagen prints as the
     * text null. Unlike the other attributes, V_TIPO_FIC is followed directly by /> with no space.
     */
    @Override
    protected String abstractGetXml() {

        return "<" + NODE + " "
                + SincGestionDocFirmas.U_GUID + "='" + Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", getuGuid()) + "' "
                + "V_COD_AGE_CARGO" + "='" + getvCodAgeCargo() + "' "
                + "V_COD_AGE_ORI" + "='" + getvCodAgeOri() + "' "
                + "V_ALBARAN" + "='" + getvAlbaran() + "' "
                + "I_ID" + "='" + getiId() + "' "
                + "V_COD_TIPO_IMAGEN" + "='" + getvCodTipoImagen() + "' "
                + "U_GUID_ENV" + "='" + Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", getuGuidEnv()) + "' "
                + "T_IMAGEN" + "='" + gettImagen() + "' "
                + "V_TIPO_FIC" + "='" + getvTipoFic() + "'"
                + "/>";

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

    /**
     * Read by abstractGetXml as the T_IMAGEN attribute.
     */
    public String gettImagen() {
        return tImagen;
    }

    /**
     * Set to null at the start of each row, then possibly replaced by one of the two lookups.
     */
    public void settImagen(String tImagen) {
        this.tImagen = tImagen;
    }

    public String getuGuidEnv() {
        return uGuidEnv;
    }

    public void setuGuidEnv(String uGuidEnv) {
        this.uGuidEnv = uGuidEnv;
    }

    public String getvTipoFic() {
        return vTipoFic;
    }

    public void setvTipoFic(String vTipoFic) {
        this.vTipoFic = vTipoFic;
    }
}

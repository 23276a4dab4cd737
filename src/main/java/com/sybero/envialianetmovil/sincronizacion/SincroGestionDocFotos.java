/*
 * Turns each stored document-photo row into an XML node for synchronization, attaching the photo
 * as Base64 text read from a JPEG named after the row's U_GUID. Both query methods walk the same
 * table and copy one row at a time into this object's fields, so these fields are scratch state
 * that describes only the current row while getFormatXml is called. abstractGetSincro returns one
 * joined string and keeps rows whose photo is missing. abstractGetNodos returns one
 * SINC_IMAGENES-wrapped entry per row that has a photo, and deletes the rows whose photo is found
 * in neither folder. Both methods open the adapter and close it when the loop ends.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;
import android.os.Environment;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincGestionDocFotos;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.Image2Base64;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SincroGestionDocFotos extends TipoSincro {

    /**
     * Attribute name under which the Base64 photo is written in each node.
     */
    private static final String T_IMAGEN = "T_IMAGEN";

    /**
     * Element name of each node; it is public static and not final, so any code can reassign it
     * and change the name every instance writes.
     */
    public static String NODE = "SINC_GESTION_DOC_FOTOS";

    private String vCodAgeCargo;
    private String vCodAgeOri;
    private String vAlbaran;
    private int iId;
    private String vCodTipoImagen;
    private String tImagen;
    private String vObs;
    private String uGuidEnv;

    /**
     * Supplies the table and column list that both query methods read; it is protected and has a
     * setter, so a subclass can point the same logic at another entity.
     */
    protected SincGestionDocFotos entidad;

    public SincroGestionDocFotos(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
        setEntidad(new SincGestionDocFotos());
    }

    protected void setEntidad(SincGestionDocFotos entidad){
        this.entidad = entidad;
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

    public String gettImagen() {
        return tImagen;
    }

    public void settImagen(String tImagen) {
        this.tImagen = tImagen;
    }

    public String getvObs() {
        return vObs;
    }

    public void setvObs(String vObs) {
        this.vObs = vObs;
    }

    public String getuGuidEnv() {
        return uGuidEnv;
    }

    public void setuGuidEnv(String uGuidEnv) {
        this.uGuidEnv = uGuidEnv;
    }

    protected String abstractGetSincro() {
        StringBuilder cadena = new StringBuilder();
        dbAdapter.openForThread(true);
        // Reads the entity's columns from its whole table with no filter, so every stored row is
        // processed on each call.
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // U_GUID is kept unescaped because it also names the image file below; the
                    // text columns pass through reemplazarCaracteresXml so their content cannot
                    // break the single-quoted attributes.
                    setuGuid(c.getString(c.getColumnIndex(SincGestionDocFotos.U_GUID)));
                    setvCodAgeCargo(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_COD_AGE_CARGO"))));
                    setvCodAgeOri(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_COD_AGE_ORI"))));
                    setvAlbaran(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_ALBARAN"))));
                    // I_ID is read as an int, so it needs no escaping.
                    setiId(c.getInt(c.getColumnIndex("I_ID")));
                    setvCodTipoImagen(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_COD_TIPO_IMAGEN"))));
                    setvObs(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_OBS"))));
                    setuGuidEnv(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("U_GUID_ENV"))));
                    // Resetting here keeps a photo from the previous row from being written into
                    // this row's node.
                    settImagen(null);
                    // The file name is the raw U_GUID plus ".jpeg", and an empty result from
                    // encodeTobase64 is treated as no image in this folder.
                    String textImagen = Image2Base64.encodeTobase64(SincGestionDocFotos.getDirImagenes(), c.getString(c.getColumnIndex(SincGestionDocFotos.U_GUID)) + ".jpeg");
                    if (!textImagen.equals("")) {
                        settImagen(textImagen);
                    } else {
                        // The fallback is the "gestionDoc" folder under the public
                        // "EnvialianetMovil" directory, as in abstractGetNodos.
                        File mediaStorageDirAlt = new File(Environment.getExternalStoragePublicDirectory("EnvialianetMovil"), "gestionDoc");
                        textImagen = Image2Base64.encodeTobase64(mediaStorageDirAlt, c.getString(c.getColumnIndex(SincGestionDocFotos.U_GUID)) + ".jpeg");
                        if(!textImagen.equals("")){
                            settImagen(textImagen);
                        }
                    }
                    // If neither lookup finds an image, tImagen stays null for this node.
                    cadena.append(getFormatXml());
                    c.moveToNext();
                }
            }
            // With an empty table the loop never runs and the result is the empty string.
            c.close();
        }
        dbAdapter.close();

        return cadena.toString();
    }

    protected String abstractGetXml() {
        String cadena;
        // Braces are stripped from both GUIDs by the regex patterns, so "{AB12}" is written as
        // AB12. Values sit inside single quotes, and a null field is concatenated as the text
        // null, for example T_IMAGEN='null' when no photo was found.
        cadena = "<" + NODE + " " + SincGestionDocFotos.U_GUID + "='" +
                Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", getuGuid()) + "' " +
                "V_COD_AGE_CARGO='" + getvCodAgeCargo() + "' " +
                "V_COD_AGE_ORI='" + getvCodAgeOri() + "' " +
                "V_ALBARAN='" + getvAlbaran() + "' " +
                "I_ID='" + getiId() + "' " +
                "V_COD_TIPO_IMAGEN='" + getvCodTipoImagen() + "' " +
                "V_OBS='" + getvObs() + "' " +
                "U_GUID_ENV='" + Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", getuGuidEnv()) + "' " +
                T_IMAGEN + "='" + gettImagen() + "'" + "/>";

        return cadena;
    }

    protected List<String> abstractGetNodos() {
        List<String> cadenas = new ArrayList<>();
        dbAdapter.openForThread(true);
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // Same row copying as abstractGetSincro; tImagen is not reset here because a
                    // node is only added right after a found photo has been set.
                    setuGuid(c.getString(c.getColumnIndex(SincGestionDocFotos.U_GUID)));
                    setvCodAgeCargo(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_COD_AGE_CARGO"))));
                    setvCodAgeOri(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_COD_AGE_ORI"))));
                    setvAlbaran(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_ALBARAN"))));
                    setiId(c.getInt(c.getColumnIndex("I_ID")));
                    setvCodTipoImagen(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_COD_TIPO_IMAGEN"))));
                    setvObs(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_OBS"))));
                    setuGuidEnv(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("U_GUID_ENV"))));
                    String textImagen = Image2Base64.encodeTobase64(SincGestionDocFotos.getDirImagenes(), c.getString(c.getColumnIndex(SincGestionDocFotos.U_GUID)) + ".jpeg");
                    if (!textImagen.equals("")) {
                        settImagen(textImagen);
                        // Each entry is wrapped in its own SINC_IMAGENES element, so the list can
                        // be sent one photo at a time.
                        cadenas.add("<SINC_IMAGENES>" + getFormatXml() + "</SINC_IMAGENES>");
                    } else {
                        File mediaStorageDirAlt = new File(Environment.getExternalStoragePublicDirectory("EnvialianetMovil"), "gestionDoc");
                        textImagen = Image2Base64.encodeTobase64(mediaStorageDirAlt, c.getString(c.getColumnIndex(SincGestionDocFotos.U_GUID)) + ".jpeg");
                        if(!textImagen.equals("")) {
                            settImagen(textImagen);
                            cadenas.add("<SINC_IMAGENES>" + getFormatXml() + "</SINC_IMAGENES>");
                        }else{
                            // A row whose photo exists in neither folder is removed from the table
                            // by its GUID, so it is not offered again; the returned count only
                            // drives the log message.
                            int borrados = dbAdapter.delete("SINC_GESTION_DOC_FOTOS",SincGestionDocFotos.getWhereDelete(getuGuid()),null);
                            if(borrados>0){
                                DinaLog.logInfo("SincGestionDocumental "+getuGuid()+" eliminada");
                            }
                        }
                    }
                    c.moveToNext();
                }
            }
            c.close();
        }
        dbAdapter.close();
        // Empty when the table is empty or no row has a photo.
        return cadenas;
    }
}

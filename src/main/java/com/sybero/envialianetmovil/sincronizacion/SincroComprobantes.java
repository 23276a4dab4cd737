/*
 * Collects captured seal images for sync. Each row's GUID, package GUID, user and agency codes are
 * read, and the JPEG named after the package GUID is loaded as base64. The image is looked up
 * first in getDirImagenes() and then in a docCap folder under the public EnvialianetMovil
 * directory. Rows with an image become SINC_COMPROBANTES elements that carry the image as
 * T_IMAGEN. abstractGetSincro concatenates them. abstractGetNodos wraps each in SINC_IMAGENES and
 * deletes rows whose image is found in neither place. An exception on one row is logged and that
 * row is skipped.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;
import android.os.Environment;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincComprobantes;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.Image2Base64;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SincroComprobantes extends TipoSincro {

    public static final String NODE = "SINC_COMPROBANTES";

    /**
     * Attribute name used for the base64 image in abstractGetXml.
     */
    private static final String T_IMAGEN = "T_IMAGEN";

    private String vCodUsu;

    private String vCodAge;

    /**
     * Base64 text of the current row's image; it is set just before formatting each element.
     */
    private String tImagen;

    /**
     * Package GUID of the current row; it also names the image file, e.g. abc plus .jpeg gives
     * abc.jpeg.
     */
    private String uGuidBul;

    private SincComprobantes entidad;

    /**
     * Constructor de la clase.
     *
     * @param dbAdapter la {@link DBAdapter}.
     */
    public SincroComprobantes(DBAdapter dbAdapter) {
        super();
        this.dbAdapter = dbAdapter;
        this.entidad = new SincComprobantes();
    }

    public String gettImagen() {
        return tImagen;
    }

    public void settImagen(String tImagen) {
        this.tImagen = tImagen;
    }

    public String getvCodUsu() {
        return vCodUsu;
    }

    public void setvCodUsu(String vCodUsu) {
        this.vCodUsu = vCodUsu;
    }

    public String getvCodAge() {
        return vCodAge;
    }

    public void setvCodAge(String vCodAge) {
        this.vCodAge = vCodAge;
    }

    public String getuGuidBul() {
        return uGuidBul;
    }

    public void setuGuidBul(String uGuidBul) {
        this.uGuidBul = uGuidBul;
    }

    @Override
    protected String abstractGetSincro() {
        DinaLog.logDebug("Obtenemos las capturas de sello para montar el xml...");
        String xml = "";
        dbAdapter.openForThread(false);
        String where = null;
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields()
                , where, null, null, null, null, null);
        if ((c != null) && (c.getCount() > 0)) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                setuGuid(c.getString(c.getColumnIndex(SincComprobantes.U_GUID)));
                setuGuidBul(c.getString(c.getColumnIndex(SincComprobantes.U_GUID_BUL)));
                setvCodUsu(c.getString(c.getColumnIndex("V_COD_USU")));
                setvCodAge(c.getString(c.getColumnIndex("V_COD_AGE")));
                try {
                    //Obtenemos la imagen del sello.
                    String imagenCodificada = Image2Base64.encodeTobase64(SincComprobantes.getDirImagenes(),
                            (c.getString(c.getColumnIndex(SincComprobantes.U_GUID_BUL)) + ".jpeg"));
                    // A null or empty result from the first folder triggers the fallback folder.
                    if (imagenCodificada == null || imagenCodificada.equals("")) {
                        imagenCodificada = Image2Base64.encodeTobase64(new File(Environment.getExternalStoragePublicDirectory("EnvialianetMovil")
                                        , "docCap")
                                , (c.getString(c.getColumnIndex(SincComprobantes.U_GUID_BUL)) + ".jpeg"));
                        // In this method a row with no image in either folder is left out silently
                        // and kept in the database, unlike in abstractGetNodos.
                        if (imagenCodificada != null && !imagenCodificada.equals("")) {
                            settImagen(imagenCodificada);
                            xml += getFormatXml();
                        }
                    } else {
                        settImagen(imagenCodificada);
                        xml += getFormatXml();
                    }
                } catch (Exception e) {
                    DinaLog.logError("No se ha podido recuperar el sello: " + getuGuidBul(), e);
                }
                c.moveToNext();
            }
        }
        c.close();
        dbAdapter.close();
        // The logged text includes every base64 image, so it can be large.
        DinaLog.logDebug("Xml: " + xml);
        return xml;
    }

    @Override
    protected String abstractGetXml() {
        // Braces are stripped from both GUIDs, and the image attribute is written last, followed
        // by the closing "/>".
        return "<" + NODE + " " + SincComprobantes.U_GUID + "='"
                + Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", getuGuid()) + "' "
                + SincComprobantes.U_GUID_BUL + "='"
                + Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", getuGuidBul()) + "' "
                + "V_COD_USU" + "='" + getvCodUsu() + "' "
                + "V_COD_AGE" + "='" + getvCodAge() + "' "
                + SincroComprobantes.T_IMAGEN + "='" + gettImagen() + "'"
                + "/>";
    }

    @Override
    protected List<String> abstractGetNodos() {
        DinaLog.logDebug("Obtenemos las capturas de sello para montar el xml...");
        List<String> list = new ArrayList<String>();
        dbAdapter.openForThread(false);
        String where = null;
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields()
                , where, null, null, null, null, null);
        if ((c != null) && (c.getCount() > 0)) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                setuGuid(c.getString(c.getColumnIndex(SincComprobantes.U_GUID)));
                setuGuidBul(c.getString(c.getColumnIndex(SincComprobantes.U_GUID_BUL)));
                setvCodUsu(c.getString(c.getColumnIndex("V_COD_USU")));
                setvCodAge(c.getString(c.getColumnIndex("V_COD_AGE")));
                try {
                    //Obtenemos la imagen del sello.
                    String imagenCodificada = Image2Base64.encodeTobase64(SincComprobantes.getDirImagenes(),
                            (c.getString(c.getColumnIndex(SincComprobantes.U_GUID_BUL)) + ".jpeg"));
                    if (imagenCodificada == null || imagenCodificada.equals("")) {
                        imagenCodificada = Image2Base64.encodeTobase64(new File(Environment.getExternalStoragePublicDirectory("EnvialianetMovil")
                                        , "docCap")
                                , (c.getString(c.getColumnIndex(SincComprobantes.U_GUID_BUL)) + ".jpeg"));
                        if (imagenCodificada != null && !imagenCodificada.equals("")) {
                            settImagen(imagenCodificada);
                            // Each element is wrapped in its own SINC_IMAGENES element.
                            list.add("<SINC_IMAGENES>" + getFormatXml() + "</SINC_IMAGENES>");
                        } else {
                            //si no se ha podido encontrar la imagen, la borramos de la bbdd para que no vuelva a salir.
                            if (dbAdapter.delete(NODE, SincComprobantes.getWhereDelete(getuGuidBul()), null) > 0) {
                                DinaLog.logInfo("SincComprobantes " + getuGuidBul() + " eliminada");
                            }
                        }
                    } else {
                        settImagen(imagenCodificada);
                        list.add("<SINC_IMAGENES>" + getFormatXml() + "</SINC_IMAGENES>");
                    }
                } catch (Exception e) {
                    DinaLog.logError("No se ha podido recuperar el sello: " + getuGuidBul(), e);
                }
                c.moveToNext();
            }
        }
        c.close();
        dbAdapter.close();
        // The list is logged, with all its images, through its toString form.
        DinaLog.logDebug("Xml: " + list);
        return list;
    }
}

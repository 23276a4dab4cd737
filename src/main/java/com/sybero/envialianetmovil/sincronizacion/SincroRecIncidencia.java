/*
 * Collects pickup incident image records that are still waiting to be sent and turns each one into
 * a SINC_REC_INCIDENCIAS XML element that carries the image as Base64. getSincro and getNodos run
 * the same query over the DetalleIncidencias table. Each copies every row into this object's
 * fields and then calls getFormatXml, which reads those fields, so the setters must run before
 * that call in each iteration. getSincro returns one concatenated string. getNodos returns one
 * wrapped element per row and deletes any detail row whose image file is found in neither
 * directory.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;
import android.os.Environment;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.DetalleIncidencias;
import com.sybero.envialianetmovil.entidades.SincRecogidasIncidencia;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.Image2Base64;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SincroRecIncidencia extends SincroIncidencia {

    /**
     * Incident and pickup GUIDs are overwritten for every cursor row and read back by getFormatXml
     * and by the error log messages.
     */
    private String uGuidInci;
    private String uGuidEnvRec;
    public static final String NODE = "SINC_REC_INCIDENCIAS";
    /**
     * This class uses only the entity's table name and column list, to build the queries.
     */
    private DetalleIncidencias entidad;

    public String getuGuidInci() {
        return uGuidInci;
    }

    public void setuGuidInci(String uGuidInci) {
        this.uGuidInci = uGuidInci;
    }

    public String getuGuidEnvRec() {
        return uGuidEnvRec;
    }

    public void setuGuidEnvRec(String uGuidEnvRec) {
        this.uGuidEnvRec = uGuidEnvRec;
    }

    /**
     * Only the adapter is stored here; nothing touches the database until getSincro or getNodos
     * opens it.
     */
    public SincroRecIncidencia(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
        entidad = new DetalleIncidencias();
    }

    @Override
    public String getSincro() {
        // Each call opens the adapter itself and closes it before returning, so the caller does
        // not need to open it first.
        dbAdapter.openForThread(false);
        String s = "";
        // Selects distinct rows whose V_TABLA contains RECOGIDAS anywhere and whose B_SINC is 0.
        // SQLite LIKE ignores ASCII case, so a value such as 'SincRecogidas' also matches.
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(),
                "V_TABLA like '%RECOGIDAS%' and B_SINC = 0", null, null, null, null, null);


        // On a null or empty cursor the loop is skipped and the empty string is returned.
        if (c != null && c.getCount() > 0) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                setuGuidEnvRec(c.getString(c.getColumnIndex("U_GUID_ENVREC")));
                setuGuidInci(c.getString(c.getColumnIndex("U_GUID_INCI")));
                setvNomFic(c.getString(c.getColumnIndex("V_NOM_FIC")));
                // V_OBS passes through Funciones.reemplazarCaracteresXml before it is placed
                // inside a single-quoted attribute.
                setvObs(Funciones.reemplazarCaracteresXml(c.getString((c.getColumnIndex("V_OBS")))));

                try
                {
                     // The image is first looked up by file name in
                     // SincRecogidasIncidencia.getDirImagenes(). A null or empty result counts as
                     // not found there.
                     String tImagen = Image2Base64.encodeTobase64(SincRecogidasIncidencia.getDirImagenes(), c.getString(c.getColumnIndex("V_NOM_FIC")));
                     if (tImagen == null || tImagen.equals("")) {
                         // Si no está en el directorio de imágenes, se busca en el almacenamiento público
                         File file = new File(Environment.getExternalStoragePublicDirectory("EnvialianetMovil"), "incidenciasRecogidas");
                         // This is the second place searched. If it also yields nothing, getSincro
                         // simply skips the row, whereas getNodos deletes it.
                         tImagen = Image2Base64.encodeTobase64(file,  c.getString(c.getColumnIndex("V_NOM_FIC")));
                         if (tImagen != null && !tImagen.equals(""))
                         {
                             settImagen(tImagen);
                             s += getFormatXml();
                         }
                     }
                     else
                     {
                         settImagen(tImagen);
                         s += getFormatXml();
                     }
                }
                catch (Exception ex) {
                    // Any exception is logged with both GUIDs and the loop moves on to the next
                    // row, so one unreadable file does not stop the rest.
                    DinaLog.logError("No se ha podido recuperar la incidencia de recogida: " + getuGuidEnvRec() + ", " + getuGuidInci(), ex);
                }
            }
        }
        c.close();
        dbAdapter.close();
        return  s;
    }

    @Override
    public List<String> getNodos() {
        // Uses the same selection as getSincro but keeps elements separate, each wrapped as
        // '<SINC_IMAGENES><SINC_REC_INCIDENCIAS ... /></SINC_IMAGENES>'.
        List<String> lista = new ArrayList<String>();
        dbAdapter.openForThread(false);
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(),
                "V_TABLA like '%RECOGIDAS%' and B_SINC = 0", null, null, null, null, null);


        if (c != null && c.getCount() > 0) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                setuGuidEnvRec(c.getString(c.getColumnIndex("U_GUID_ENVREC")));
                setuGuidInci(c.getString(c.getColumnIndex("U_GUID_INCI")));
                setvNomFic(c.getString(c.getColumnIndex("V_NOM_FIC")));
                setvObs(Funciones.reemplazarCaracteresXml(c.getString((c.getColumnIndex("V_OBS")))));

                try {
                    String tImagen = Image2Base64.encodeTobase64(SincRecogidasIncidencia.getDirImagenes(), c.getString(c.getColumnIndex("V_NOM_FIC")));
                    if (tImagen == null || tImagen.equals("")) {
                        // Si no está en el directorio de imágenes, se busca en el almacenamiento público
                        File file = new File(Environment.getExternalStoragePublicDirectory("EnvialianetMovil"), "incidenciasRecogidas");
                        tImagen = Image2Base64.encodeTobase64(file,  c.getString(c.getColumnIndex("V_NOM_FIC")));
                        if (tImagen != null && !tImagen.equals(""))
                        {
                            settImagen(tImagen);
                            lista.add("<SINC_IMAGENES>" + getFormatXml() + "</SINC_IMAGENES>");
                        }
                        else
                        {
                            // Sin imagen en ninguna ubicación: se elimina el detalle
                            DetalleIncidencias detalleIncidencias = new DetalleIncidencias();
                            // The row to remove is matched by the where clause that
                            // DetalleIncidencias builds from the incident and pickup GUIDs. No
                            // element is added to the list for it.
                            detalleIncidencias.setuGuid(getuGuidInci());
                            detalleIncidencias.setuGuidEnvRec(getuGuidEnvRec());
                            String where = detalleIncidencias.getWhere();
                            // This runs while the adapter opened at the start of the method is
                            // still open. Only a positive deleted count is logged.
                            int delete = dbAdapter.delete(detalleIncidencias.getTable(), where, null);
                            if (delete > 0) {
                                DinaLog.logInfo("Detalle SincRecogidasIncidencia " + getuGuidInci() + " eliminada");
                            }
                        }
                    }
                    else
                    {
                        settImagen(tImagen);
                        lista.add("<SINC_IMAGENES>" + getFormatXml() + "</SINC_IMAGENES>");
                    }
                }
                catch (Exception ex) {
                    DinaLog.logError("No se ha podido recuperar la incidencia de recogida: " + getuGuidEnvRec() + ", " + getuGuidInci(), ex);
                }
            }
        }
        c.close();
        dbAdapter.close();
        return lista;
    }

    @Override
    public String getFormatXml(){
        // Builds one self-closing element from the current field values. Both GUIDs go to
        // Funciones.reemplazarCadenas with the '{' and '}' patterns and an empty replacement. The
        // pickup GUID read from U_GUID_ENVREC is written under the name U_GUID_REC. Other values
        // are put between single quotes as stored, so a file name foto1.jpg becomes
        // V_NOM_FIC='foto1.jpg'.
        return "<" + NODE
                + " " + DetalleIncidencias.U_GUID +"='" + Funciones.reemplazarCadenas(new String[] {"\\{", "\\}"}, "", getuGuidInci())+ "'"
                + " " + "U_GUID_REC" +"='" + Funciones.reemplazarCadenas(new String[] {"\\{", "\\}"}, "", getuGuidEnvRec()) + "'"
                + " " + "V_NOM_FIC" + "='" + getvNomFic() + "'"
                + " " + "V_OBS" + "='" + getvObs() + "'"
                + " " + "T_IMAGEN" +"='" + gettImagen() + "'" + " />";
    }
}

/*
 * Sends the pending incidence images of shipments. It reads the DETALLE_INCIDENCIAS rows tagged
 * ENVIOS with B_SINC = 0 and Base64-encodes each row's image file. It looks for the file first in
 * SincEnviosIncidencia.getDirImagenes() and then in the public
 * EnvialianetMovil/incidenciasRepartos folder. getSincro joins the elements into one string.
 * getNodos wraps each element in SINC_IMAGENES and deletes detail rows whose image is in neither
 * folder. Per row, the id, shipment, file name, remarks and image fields are overwritten before
 * getFormatXml reads them.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;
import android.os.Environment;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.DetalleIncidencias;
import com.sybero.envialianetmovil.entidades.SincEnviosIncidencia;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.Image2Base64;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Clase creada para sincronizar las imágenes de las incidencias generadas para envíos
 */
public class SincroEnvIncidencia extends SincroIncidencia {
    public static final String NODE = "SINC_ENV_INCIDENCIAS";
    private String uGuidInci;
    private String uGuidEnvRec;

    /**
     * No entity is created because both read methods use a raw SQL query.
     */
    public SincroEnvIncidencia(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
    }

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
     * A row whose image is missing from both folders is left out of the string here but not
     * deleted; only getNodos deletes such rows.
     */
    @Override
    public String getSincro() {
        dbAdapter.openForThread(false);

        String strXML = "";

        String strQuery = "select U_GUID_INCI, U_GUID_ENVREC, V_NOM_FIC, V_OBS, V_TABLA, B_SINC from DETALLE_INCIDENCIAS where V_TABLA = 'ENVIOS' and B_SINC = 0 ";

        Cursor c = this.dbAdapter.query(strQuery);

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();

                String strImagen = "";
                while (!c.isAfterLast()) {
                    this.setuGuidInci(c.getString(c.getColumnIndex("U_GUID_INCI")));
                    this.setuGuidEnvRec(c.getString(c.getColumnIndex("U_GUID_ENVREC")));
                    this.setvNomFic(c.getString(c.getColumnIndex("V_NOM_FIC")));
                    this.setvObs(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_OBS"))));

                    try {
                        // An empty result is taken to mean no image in this folder, which sends
                        // the row to the fallback folder.
                        strImagen = Image2Base64.encodeTobase64(SincEnviosIncidencia.getDirImagenes(), c.getString(c.getColumnIndex("V_NOM_FIC")));
                        if (!strImagen.equals("")) {
                            settImagen(strImagen);
                            strXML += this.getFormatXml();
                        } else {
                            File miDir = new File(Environment.getExternalStoragePublicDirectory("EnvialianetMovil"), "incidenciasRepartos");
                            strImagen = Image2Base64.encodeTobase64(miDir, c.getString(c.getColumnIndex("V_NOM_FIC")));

                            if (!strImagen.equals("")) {
                                settImagen(strImagen);
                                strXML += this.getFormatXml();
                            }
                        }
                    } catch (Exception e) {
                        // The catch sits inside the loop, so a row whose lookup throws is logged
                        // and skipped while the remaining rows are still processed.
                        DinaLog.logError("No se ha podido recuperar la incidencia de envio: " + this.getuGuidEnvRec() + ", " + this.getuGuidInci(), e);
                    }
                    // Resetting the variable keeps one row's image from standing in for the next
                    // row's.
                    strImagen = "";
                    c.moveToNext();
                }

            }
            c.close();
        }
        dbAdapter.close();
        return strXML;
    }

    /**
     * Each element is wrapped in its own SINC_IMAGENES element. Rows with no image in either
     * folder are deleted from the detail table, so they are not retried on later runs.
     */
    @Override
    public List<String> getNodos() {
        List<String> nodos = new ArrayList<String>();
        dbAdapter.openForThread(true);

        String strQuery = "select U_GUID_INCI, U_GUID_ENVREC, V_NOM_FIC, V_OBS, V_TABLA, B_SINC from DETALLE_INCIDENCIAS where V_TABLA = 'ENVIOS' and B_SINC = 0 ";

        Cursor c = this.dbAdapter.query(strQuery);

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();

                String strImagen = "";
                while (!c.isAfterLast()) {
                    this.setuGuidInci(c.getString(c.getColumnIndex("U_GUID_INCI")));
                    this.setuGuidEnvRec(c.getString(c.getColumnIndex("U_GUID_ENVREC")));
                    this.setvNomFic(c.getString(c.getColumnIndex("V_NOM_FIC")));
                    this.setvObs(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_OBS"))));

                    try {
                        strImagen = Image2Base64.encodeTobase64(SincEnviosIncidencia.getDirImagenes(), c.getString(c.getColumnIndex("V_NOM_FIC")));
                        if (!strImagen.equals("")) {
                            settImagen(strImagen);
                            nodos.add("<SINC_IMAGENES>" + this.getFormatXml() + "</SINC_IMAGENES>");
                        } else {
                            File miDir = new File(Environment.getExternalStoragePublicDirectory("EnvialianetMovil"), "incidenciasRepartos");
                            strImagen = Image2Base64.encodeTobase64(miDir, c.getString(c.getColumnIndex("V_NOM_FIC")));

                            if (!strImagen.equals("")) {
                                settImagen(strImagen);
                                nodos.add("<SINC_IMAGENES>" + this.getFormatXml() + "</SINC_IMAGENES>");
                            } else {
                                // Sin imagen en ninguna ruta: se borra el detalle de la incidencia
                                DetalleIncidencias eliminar = new DetalleIncidencias();
                                // The delete condition comes from the entity's getWhere built from
                                // the incidence GUID and the shipment GUID of the current row.
                                eliminar.setuGuid(this.getuGuidInci());
                                eliminar.setuGuidEnvRec(this.getuGuidEnvRec());
                                // A count of zero means nothing matched; it is not logged, and the
                                // loop carries on.
                                int respuesta = dbAdapter.delete(eliminar.getTable(), eliminar.getWhere(), null);
                                if (respuesta > 0) {
                                    DinaLog.logInfo("Detalle SincEnviosIncidencia " + this.getuGuidInci() + " eliminada");
                                }
                            }
                        }
                    } catch (Exception e) {
                        DinaLog.logError("No se ha podido recuperar la incidencia de envio: " + this.getuGuidEnvRec() + ", " + this.getuGuidInci(), e);
                    }
                    strImagen = "";
                    c.moveToNext();
                }

            }
            c.close();
        }

        dbAdapter.close();

        return nodos;
    }

    /**
     * Both GUIDs have their braces removed, e.g. {C0DE} becomes C0DE. The remarks were escaped
     * when loaded and the file name was not. T_IMAGEN carries the full Base64 text, so each
     * element grows with the image size.
     */
    @Override
    public String getFormatXml() {
        return "<" + NODE + " " + DetalleIncidencias.U_GUID + "='" + Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", this.getuGuidInci()) + "' U_GUID_ENV='" + Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", this.getuGuidEnvRec()) + "' V_NOM_FIC='" + this.getvNomFic() + "' V_OBS='" + this.getvObs() + "' T_IMAGEN='" + this.gettImagen() + "' />";
    }
}

/*
 * Reads every row of the table described by a SincFormServCompRAES entity and turns each row into
 * XML. The instance fields work as a one-row buffer: each loop pass overwrites them from the
 * cursor and may replace T_FIRMA with an encoded .jpg read from disk. It then calls the inherited
 * getFormatXml() while those fields still hold that row. abstractGetSincro concatenates all rows
 * into one string, abstractGetNodos returns one SINC_IMAGENES-wrapped string per row, and
 * abstractGetXml builds the element from the fields. Both query methods open the adapter for the
 * calling thread and close it before returning.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;
import android.os.Environment;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincFormServCompRAES;
import com.sybero.envialianetmovil.entidades.SincGestionDocFirmas;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.Image2Base64;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SincroFormServCompRAES extends TipoSincro {

    /**
     * Tag name of every element built by abstractGetXml.
     */
    public static String NODE = "SINC_FORM_SERV_COMP_RAES";
    /**
     * Supplies the table name, the column list and the image directory; set once by the
     * constructor.
     */
    protected SincFormServCompRAES entidad;
    private String vCodAgeCargo;
    private String vCodAgeOri;
    private String vAlbaran;
    private int iIdEnvServComp;
    private String vCodServComp;
    private String vCodTipoImagen;
    private String vTipoAparato;
    private String vMarcaAparato;
    private String vSerieAparato;
    /**
     * Parsed from the B_RET_APARATO column text by Funciones.stringToBoolean and written back into
     * the XML as true or false.
     */
    private boolean bRetiraAparato;
    private boolean bReutilizaAparato;
    private String vNomCli;
    private String vDniCli;
    private String dFecha;
    private String uGuidEnv;
    /**
     * Value sent as T_FIRMA. abstractGetSincro starts it from the T_FIRMA column and
     * abstractGetNodos starts it at null; either then replaces it with an encoded image file when
     * one is found.
     */
    private String tFirma;

    /**
     * Stores the adapter in the inherited dbAdapter field; the query methods open and close it,
     * the constructor does not.
     */
    public SincroFormServCompRAES(DBAdapter dbAdapter){
        this.dbAdapter = dbAdapter;
        setEntidad(new SincFormServCompRAES());
    }

    protected void setEntidad(SincFormServCompRAES entidad) {
        this.entidad = entidad;
    }

    /**
     * Returns the XML of every row joined together, or an empty string when the cursor is null or
     * empty.
     */
    @Override
    protected String abstractGetSincro() {

        StringBuilder stringBuilder = new StringBuilder();

        dbAdapter.openForThread(true);
        // Distinct query over all entity columns with no selection, grouping or ordering, so every
        // stored row is sent, in whatever order the database returns them.
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);

        if (c != null) {
            if (c.getCount() > 0) {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    // U_GUID is kept as stored; abstractGetXml strips its braces later.
                    setuGuid(c.getString(c.getColumnIndex(SincFormServCompRAES.U_GUID)));
                    // Text columns pass through Funciones.reemplazarCaracteresXml before they
                    // reach the single-quoted XML attributes; D_FECHA and T_FIRMA below do not.
                    setuGuidEnv(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("U_GUID_ENV"))));
                    setvCodAgeCargo(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_COD_AGE_CARGO"))));
                    setvCodAgeOri(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_COD_AGE_ORI"))));
                    setvAlbaran(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_ALBARAN"))));
                    setiIdEnvServComp(c.getInt(c.getColumnIndex("I_ID_ENV_SERV_COMP")));
                    setvCodServComp(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_COD_SERV_COMP"))));
                    setvCodTipoImagen(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_COD_TIPO_IMAGEN"))));
                    setvTipoAparato(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_TIPO_APARATO"))));
                    setvMarcaAparato(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_MARCA_APARATO"))));
                    setvSerieAparato(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_SERIE_APARATO"))));
                    // The flag is stored as text and becomes a boolean here.
                    setbRetiraAparato(Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_RET_APARATO"))));
                    setbReutilizaAparato(Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_REU_APARATO"))));
                    setvNomCli(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_NOM_CLI"))));
                    setvDniCli(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_DNI_CLI"))));
                    setdFecha(c.getString(c.getColumnIndex("D_FECHA")));
                    setuGuidEnv(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("U_GUID_ENV"))));
                    // This raw column value is what gets sent when neither image lookup below
                    // returns data.
                    settFirma(c.getString(c.getColumnIndex("T_FIRMA")));
                    try {
                        // The file name is the row's U_GUID column plus .jpg, so a U_GUID of abc
                        // looks for abc.jpg. An empty result counts as no image in that directory,
                        // and a non-empty one replaces T_FIRMA.
                        String firmaFinal = Image2Base64.encodeTobase64(SincFormServCompRAES.getDirImagenes(),c.getString(c.getColumnIndex(SincGestionDocFirmas.U_GUID))+".jpg");
                        if(!firmaFinal.equals("")){
                            settFirma(firmaFinal);
                        }else{
                            //intentar buscarlo en la ruta antigua
                            File fDir = new File(Environment.getExternalStoragePublicDirectory("EnvialianetMovil"), "formServCompRAES");
                            String firmaImagenDescarga = Image2Base64.encodeTobase64(fDir,c.getString(c.getColumnIndex(SincGestionDocFirmas.U_GUID))+".jpg");
                            if(!firmaImagenDescarga.equals("")){
                                settFirma(firmaImagenDescarga);
                            }
                        }
                    } catch (Exception ex) {
                        // Any exception from the lookups is only logged, so the row is still
                        // rendered below with T_FIRMA as it stood. The message identifies the row
                        // by its concatenated agency codes and albaran, plus its id and service
                        // code.
                        DinaLog.logError("No se ha podido grabar la firma del formulario de reciclaje " + getvCodAgeCargo().concat(getvCodAgeOri()).concat(getvAlbaran()) + " Id: " + getiIdEnvServComp() + " ServCompl: " + getvCodServComp(), ex);
                    }
                    // Must come after all setters of this row, because the output is built from
                    // the instance fields.
                    stringBuilder.append(getFormatXml());
               }
            }
            // The cursor is closed only when the query returned one; the adapter is closed either
            // way.
            c.close();
        }
        dbAdapter.close();

        return stringBuilder.toString();
    }

    /**
     * Runs the same row scan as abstractGetSincro but returns a list with one entry per row; the
     * list is empty when there are no rows.
     */
    @Override
    protected List<String> abstractGetNodos() {

        List<String> list = new ArrayList();

        dbAdapter.openForThread(true);
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);

        if (c != null) {
            if (c.getCount() > 0) {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    setuGuid(c.getString(c.getColumnIndex(SincFormServCompRAES.U_GUID)));
                    setvCodAgeCargo(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_COD_AGE_CARGO"))));
                    setvCodAgeOri(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_COD_AGE_ORI"))));
                    setvAlbaran(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_ALBARAN"))));
                    setiIdEnvServComp(c.getInt(c.getColumnIndex("I_ID_ENV_SERV_COMP")));
                    setvCodServComp(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_COD_SERV_COMP"))));
                    setvCodTipoImagen(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_COD_TIPO_IMAGEN"))));
                    setvTipoAparato(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_TIPO_APARATO"))));
                    setvMarcaAparato(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_MARCA_APARATO"))));
                    setvSerieAparato(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_SERIE_APARATO"))));
                    setbRetiraAparato(Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_RET_APARATO"))));
                    setbReutilizaAparato(Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_REU_APARATO"))));
                    setvNomCli(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_NOM_CLI"))));
                    setvDniCli(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_DNI_CLI"))));
                    setdFecha(c.getString(c.getColumnIndex("D_FECHA")));
                    setuGuidEnv(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("U_GUID_ENV"))));

                    // Unlike abstractGetSincro, this method does not read the T_FIRMA column. A
                    // row with no image file ends with a null signature, which abstractGetXml
                    // prints as the text null.
                    settFirma(null);
                    try {
                        String firmaFinal = Image2Base64.encodeTobase64(SincFormServCompRAES.getDirImagenes(),c.getString(c.getColumnIndex(SincGestionDocFirmas.U_GUID))+".jpg");
                        if(!firmaFinal.equals("")){
                            settFirma(firmaFinal);
                        }else{
                            //intentar buscarlo en la ruta antigua
                            File fDir = new File(Environment.getExternalStoragePublicDirectory("EnvialianetMovil"), "formServCompRAES");
                            String firmaImagenDescarga = Image2Base64.encodeTobase64(fDir,c.getString(c.getColumnIndex(SincGestionDocFirmas.U_GUID))+".jpg");
                            if(!firmaImagenDescarga.equals("")){
                                settFirma(firmaImagenDescarga);
                            }

                        }
                    } catch (Exception ex) {
                        DinaLog.logError("No se ha podido grabar la firma del formulario de reciclaje " + getvCodAgeCargo().concat(getvCodAgeOri()).concat(getvAlbaran()) + " Id: " + getiIdEnvServComp() + " ServCompl: " + getvCodServComp(), ex);
                    }

                    // Each entry holds exactly one row inside its own SINC_IMAGENES element, so
                    // each row can be sent separately.
                    list.add("<SINC_IMAGENES>" + getFormatXml() + "</SINC_IMAGENES>");


                }
            }
            c.close();
        }
        dbAdapter.close();

        return list;
    }

    /**
     * Builds one self-closing element with single-quoted attributes in a fixed order. Values are
     * concatenated as they are held, so a null field prints as null and the booleans print as true
     * or false.
     */
    @Override
    protected String abstractGetXml() {
        // The two patterns remove the braces from a GUID, so {A1-B2} becomes A1-B2. Only U_GUID
        // and U_GUID_ENV are treated this way.
        return "<" + NODE + " "
                + SincFormServCompRAES.U_GUID + "='" + Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", getuGuid()) + "' "
                + "V_COD_AGE_CARGO" + "='" + getvCodAgeCargo() + "' "
                + "V_COD_AGE_ORI" + "='" + getvCodAgeOri() + "' "
                + "V_ALBARAN" + "='" + getvAlbaran() + "' "
                + "I_ID_ENV_SERV_COMP" + "='" + getiIdEnvServComp() + "' "
                + "V_COD_SERV_COMP" + "='" + getvCodServComp() + "' "
                + "V_COD_TIPO_IMAGEN" + "='" + getvCodTipoImagen() + "' "
                + "V_TIPO_APARATO" + "='" + getvTipoAparato() + "' "
                + "V_MARCA_APARATO" + "='" + getvMarcaAparato() + "' "
                + "V_SERIE_APARATO" + "='" + getvSerieAparato() + "' "
                + "B_RET_APARATO" + "='" + isbRetiraAparato() + "' "
                + "B_REU_APARATO" + "='" + isbReutilizaAparato() + "' "
                + "V_NOM_CLI" + "='" + getvNomCli() + "' "
                + "V_DNI_CLI" + "='" + getvDniCli() + "' "
                + "D_FECHA" + "='" + getdFecha() + "' "
                + "U_GUID_ENV" + "='" + Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", getuGuidEnv()) + "' "
                + "T_FIRMA" + "='" + gettFirma() + "'"
                + " />";
    }

    /**
     * Also used to build the error log message, together with vCodAgeOri and vAlbaran.
     */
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

    public int getiIdEnvServComp() {
        return iIdEnvServComp;
    }

    public void setiIdEnvServComp(int iIdEnvServComp) {
        this.iIdEnvServComp = iIdEnvServComp;
    }

    public String getvCodServComp() {
        return vCodServComp;
    }

    public void setvCodServComp(String vCodServComp) {
        this.vCodServComp = vCodServComp;
    }

    public String getvCodTipoImagen() {
        return vCodTipoImagen;
    }

    public void setvCodTipoImagen(String vCodTipoImagen) {
        this.vCodTipoImagen = vCodTipoImagen;
    }

    public String getvTipoAparato() {
        return vTipoAparato;
    }

    public void setvTipoAparato(String vTipoAparato) {
        this.vTipoAparato = vTipoAparato;
    }

    public String getvMarcaAparato() {
        return vMarcaAparato;
    }

    public void setvMarcaAparato(String vMarcaAparato) {
        this.vMarcaAparato = vMarcaAparato;
    }

    public String getvSerieAparato() {
        return vSerieAparato;
    }

    public void setvSerieAparato(String vSerieAparato) {
        this.vSerieAparato = vSerieAparato;
    }

    /**
     * Printed into B_RET_APARATO as true or false.
     */
    public boolean isbRetiraAparato() {
        return bRetiraAparato;
    }

    public void setbRetiraAparato(boolean bRetiraAparato) {
        this.bRetiraAparato = bRetiraAparato;
    }

    /**
     * Printed into B_REU_APARATO as true or false.
     */
    public boolean isbReutilizaAparato() {
        return bReutilizaAparato;
    }

    public void setbReutilizaAparato(boolean bReutilizaAparato) {
        this.bReutilizaAparato = bReutilizaAparato;
    }

    public String getvNomCli() {
        return vNomCli;
    }

    public void setvNomCli(String vNomCli) {
        this.vNomCli = vNomCli;
    }

    public String getvDniCli() {
        return vDniCli;
    }

    public void setvDniCli(String vDniCli) {
        this.vDniCli = vDniCli;
    }

    /**
     * Holds the D_FECHA column text exactly as read, with no character replacement.
     */
    public String getdFecha() {
        return dFecha;
    }

    public void setdFecha(String dFecha) {
        this.dFecha = dFecha;
    }

    public String getuGuidEnv() {
        return uGuidEnv;
    }

    public void setuGuidEnv(String uGuidEnv) {
        this.uGuidEnv = uGuidEnv;
    }

    /**
     * After a failed lookup this may still hold the raw column value or null, depending on which
     * query method filled it.
     */
    public String gettFirma() {
        return tFirma;
    }

    /**
     * Can be called up to three times for one row; the last call decides what is sent.
     */
    public void settFirma(String tFirma) {
        this.tFirma = tFirma;
    }


}

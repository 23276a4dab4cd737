/*
 * Holds one form, which its log messages call a recycling form, and maps it to the
 * SINC_FORM_SERV_COMP_RAES table. The Entidad overrides expose all seventeen columns, the
 * signature text included, and filter rows by GUID substring. grabaFormulario takes its own path:
 * it opens the shared PDACliente adapter and inserts a row that leaves out T_FIRMA and takes its
 * date from the clock. It then hands the signature text to Funciones.base64toImage to produce a
 * file under getDirImagenes. borraFirmaFormulario later deletes that file by GUID, and tries a
 * second folder when the first lacks it.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.sybero.envialianetmovil.DinaActivity;
import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;

import java.io.File;
import java.util.Date;

public class SincFormServCompRAES extends Entidad {

    public final static String TABLE = "SINC_FORM_SERV_COMP_RAES";

    public static final String V_COD_AGE_CARGO = "V_COD_AGE_CARGO";
    public static final String V_COD_AGE_ORI = "V_COD_AGE_ORI";
    public static final String V_ALBARAN = "V_ALBARAN";
    public static final String I_ID_ENV_SERV_COMP = "I_ID_ENV_SERV_COMP";
    public static final String V_COD_SERV_COMP = "V_COD_SERV_COMP";
    public static final String V_COD_TIPO_IMAGEN = "V_COD_TIPO_IMAGEN";
    public static final String V_TIPO_APARATO = "V_TIPO_APARATO";
    public static final String V_MARCA_APARATO = "V_MARCA_APARATO";
    public static final String V_SERIE_APARATO = "V_SERIE_APARATO";
    public static final String B_RET_APARATO = "B_RET_APARATO";
    public static final String B_REU_APARATO = "B_REU_APARATO";
    public static final String V_NOM_CLI = "V_NOM_CLI";
    public static final String V_DNI_CLI = "V_DNI_CLI";
    public static final String D_FECHA = "D_FECHA";
    public static final String U_GUID_ENV = "U_GUID_ENV";
    public static final String T_FIRMA = "T_FIRMA";


    /**
     * Fields start as empty strings, -1 and false rather than null, so a form saved before some
     * setters are called still writes real values. iIdEnvServComp stays -1 until it is set.
     */
    private String vCodAgeCargo = "";
    private String vCodAgeOri = "";
    private String vAlbaran = "";
    private int iIdEnvServComp = -1;
    private String vCodServComp = "";
    private String vCodTipoImagen = "";
    private String vTipoAparato = "";
    private String vMarcaAparato = "";
    private String vSerieAparato = "";
    private boolean bRetiraAparato = false;
    private boolean bReutilizaAparato = false;
    private String vNomCli = "";
    private String vDniCli = "";
    private String dFecha = "";
    private String uGuidEnv = "";
    private String tFirma = "";
    /**
     * Appears in no column list and no ContentValues, so this class never stores it. It only
     * carries a Drawable for whoever sets it.
     */
    private Drawable drFirma = null;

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

    public boolean isbRetiraAparato() {
        return bRetiraAparato;
    }

    public void setbRetiraAparato(boolean bRetiraAparato) {
        this.bRetiraAparato = bRetiraAparato;
    }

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

    public String gettFirma() {
        return tFirma;
    }

    public void settFirma(String tFirma) {
        this.tFirma = tFirma;
    }

    public Drawable getDrFirma() {
        return drFirma;
    }

    public void setDrFirma(Drawable drFirma) {
        this.drFirma = drFirma;
    }


    @Override
    protected ContentValues getAbstractValues() {
        // Puts each field under its column name. The int and both booleans go in as typed values,
        // and T_FIRMA is included here although grabaFormulario omits it.
        ContentValues retorno = new ContentValues();
        retorno.put(V_COD_AGE_CARGO, getvCodAgeCargo());
        retorno.put(V_COD_AGE_ORI, getvCodAgeOri());
        retorno.put(V_ALBARAN, getvAlbaran());
        // B_RET_APARATO and B_REU_APARATO are put here, as getAbstractFields lists them.
        retorno.put(B_RET_APARATO, isbRetiraAparato());
        retorno.put(B_REU_APARATO, isbReutilizaAparato());
        retorno.put(I_ID_ENV_SERV_COMP, getiIdEnvServComp());
        retorno.put(V_COD_SERV_COMP, getvCodServComp());
        retorno.put(V_COD_TIPO_IMAGEN, getvCodTipoImagen());
        retorno.put(V_TIPO_APARATO, getvTipoAparato());
        retorno.put(V_MARCA_APARATO, getvMarcaAparato());
        retorno.put(V_SERIE_APARATO, getvSerieAparato());
        retorno.put(V_NOM_CLI, getvNomCli());
        retorno.put(V_DNI_CLI, getvDniCli());
        retorno.put(D_FECHA, getdFecha());
        retorno.put(U_GUID_ENV, getuGuidEnv());
        retorno.put(T_FIRMA, gettFirma());
        retorno.put(U_GUID, getuGuid());

        return retorno;
    }

    @Override
    protected String[] getAbstractFields() {
        // Order differs from getAbstractValues; both lists carry both boolean columns.
        return new String[]{V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN, I_ID_ENV_SERV_COMP,
                V_COD_SERV_COMP, V_COD_TIPO_IMAGEN, V_TIPO_APARATO, V_MARCA_APARATO, V_SERIE_APARATO,
                B_RET_APARATO, B_REU_APARATO, V_NOM_CLI, V_DNI_CLI, D_FECHA, U_GUID_ENV, T_FIRMA,
                U_GUID};
    }

    @Override
    protected String getAbstractWhere() {
        // Substring match on the GUID, the same as in the other sync entities. A GUID of g1 gives
        // a LIKE test against '%g1%', quoted by sqlEscapeString.
        return U_GUID + " like " + DatabaseUtils.sqlEscapeString("%" + getuGuid() + "%");
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    /**
     * Método que devuelve la ruta de la carpeta en la que se guardan los ficheros de imágenes
     * generados para los formularios
     *
     * @return Ruta de la carpeta formServCompRAES
     */
    public static File getDirImagenes() {
        // Resolves to the formServCompRAES folder inside the directory that
        // DinaActivity.getDirExternal returns for EnvialianetMovil. Building the File does not
        // create the folder. grabaFormulario writes signature images here, and
        // borraFirmaFormulario looks here first.
        return new File(DinaActivity.getDirExternal("EnvialianetMovil"),
                "formServCompRAES");
    }

    /**
     * Método para grabar los formulario en la base de datos
     *
     * @param context     Contexto de la aplicación
     * @param entFormServCompRAES Entidad de tipo SincFormServCompRAES con el formulario que se quiere insertar
     * @param codTipoImagen Código del tipo de imagen del formulario
     * @return siempre true
     */
    public static boolean grabaFormulario(Context context, SincFormServCompRAES entFormServCompRAES,
                                          String codTipoImagen){
        try {
            // Opens the shared adapter before any other work. The finally block closes it whether
            // the insert succeeded, failed or threw.
            PDACliente.getInstanceDBAdapter(context).open(true);
            // Used only for the clock offset applied to D_FECHA.
            Configuracion config = new Configuracion(context);

            ContentValues cv = new ContentValues();
            // Each text field passes through Funciones.getFormatString before it is stored. The
            // int and the two booleans are stored as they are.
            cv.put(U_GUID, Funciones.getFormatString(entFormServCompRAES.getuGuid()));
            cv.put(V_COD_AGE_CARGO, Funciones.getFormatString(entFormServCompRAES.getvCodAgeCargo()));
            cv.put(V_COD_AGE_ORI, Funciones.getFormatString(entFormServCompRAES.getvCodAgeOri()));
            cv.put(V_ALBARAN, Funciones.getFormatString(entFormServCompRAES.getvAlbaran()));
            cv.put(I_ID_ENV_SERV_COMP, entFormServCompRAES.getiIdEnvServComp());
            cv.put(V_COD_SERV_COMP, Funciones.getFormatString(entFormServCompRAES.getvCodServComp()));
            // The image type code comes from the parameter, not from the entity's vCodTipoImagen,
            // so any value set on the entity is ignored here.
            cv.put(V_COD_TIPO_IMAGEN, codTipoImagen);
            cv.put(V_TIPO_APARATO, Funciones.getFormatString(entFormServCompRAES.getvTipoAparato()));
            cv.put(V_MARCA_APARATO, Funciones.getFormatString(entFormServCompRAES.getvMarcaAparato()));
            cv.put(V_SERIE_APARATO, Funciones.getFormatString(entFormServCompRAES.getvSerieAparato()));
            cv.put(B_RET_APARATO, entFormServCompRAES.isbRetiraAparato());
            cv.put(B_REU_APARATO, entFormServCompRAES.isbReutilizaAparato());
            cv.put(V_NOM_CLI, Funciones.getFormatString(entFormServCompRAES.getvNomCli()));
            cv.put(V_DNI_CLI, Funciones.getFormatString(entFormServCompRAES.getvDniCli()));
            // Stamps the save time, not the entity's dFecha. The value is device time plus the
            // configured offset, which is added as milliseconds. With an offset of 60000 the
            // stored time is one minute ahead of the device clock, formatted as day/month/year
            // with 24-hour time.
            cv.put(D_FECHA, Funciones.dateToString(new Date(System.currentTimeMillis() + config.getDiferenciaTiempoAppYServer()),
                    "dd/MM/yyyy HH:mm:ss"));
            // T_FIRMA is left out of the row. The signature is kept only as the image file written
            // below.
            cv.put(U_GUID_ENV, Funciones.getFormatString(entFormServCompRAES.getuGuidEnv()));

            //	Guardo los datos en la base de datos
            if (PDACliente.getInstanceDBAdapter(context).insert(SincFormServCompRAES.TABLE, null, cv) != -1) {

                // Runs only when insert did not return -1, the value this code treats as failure.
                // The shipment in the log is the three code fields joined with no separator: cargo
                // 01, origin 02 and albaran 123 give 0102123.
                DinaLog.logInfo("Se ha registrado el formulario de reciclaje. Envio: " + entFormServCompRAES.getvCodAgeCargo()
                        .concat(entFormServCompRAES.getvCodAgeOri())
                        .concat(entFormServCompRAES.getvAlbaran()) + " Id: " +
                        entFormServCompRAES.getiIdEnvServComp() + " ServCompl: " + entFormServCompRAES.getvCodServComp());

                //	Genero el fichero de imagen que contendrá la firma
                if (!Funciones.base64toImage(entFormServCompRAES.gettFirma(),
                        getDirImagenes(), entFormServCompRAES.getuGuid()).exists()) {
                    // Reached when the file returned by base64toImage, named after the form GUID
                    // in getDirImagenes, does not exist afterwards. The row stays inserted, so a
                    // form can sit in the table without its signature image.
                    DinaLog.logError("No se ha podido grabar la firma del formulario de reciclaje " + entFormServCompRAES.getvCodAgeCargo()
                            .concat(entFormServCompRAES.getvCodAgeOri())
                            .concat(entFormServCompRAES.getvAlbaran()) + " Id: " +
                            entFormServCompRAES.getiIdEnvServComp() + " ServCompl: " + entFormServCompRAES.getvCodServComp());
                }
            } else {
                // The insert returned -1. No image is written, and the method still returns true.
                DinaLog.logError("No se ha podido grabar el formulario. Envio: " + entFormServCompRAES.getvCodAgeCargo()
                        .concat(entFormServCompRAES.getvCodAgeOri())
                        .concat(entFormServCompRAES.getvAlbaran()) + " Id: " +
                        entFormServCompRAES.getiIdEnvServComp() + " ServCompl: " + entFormServCompRAES.getvCodServComp());
            }
        } catch (Exception e) {
            // Catches any exception from opening, configuration, insert or image writing, and logs
            // it without rethrowing. Here only the message reaches logError, not the exception
            // object, unlike in borraFirmaFormulario.
            DinaLog.logError("Se ha producido un error al grabar el formulario. Envio: " + entFormServCompRAES.getvCodAgeCargo()
                    .concat(entFormServCompRAES.getvCodAgeOri())
                    .concat(entFormServCompRAES.getvAlbaran()) + " Id: " +
                    entFormServCompRAES.getiIdEnvServComp() + " ServCompl: " + entFormServCompRAES.getvCodServComp());
        }finally {
            // Runs on every path, so the open at the start is always matched by one close.
            PDACliente.getInstanceDBAdapter(context).close();
        }

        // Returned both on success and on every logged failure, so the value carries no outcome.
        // Only the log and the table show whether the save worked.
        return true;
    }

    /**
     * Método que elimina un fichero de firma de la carpeta formServCompRAES
     *
     * @param uGuid GUID de un fichero de firma
     */
    public static void borraFirmaFormulario(String uGuid){

        try {
            // Builds the same folder as getDirImagenes, again. mkdirs creates it when absent and
            // just returns false when it already exists.
            File fl = new File(DinaActivity.getDirExternal("EnvialianetMovil"), "formServCompRAES");
            fl.mkdirs();

            //	Borramos la firma
            File imgFirma = new File(fl, "{" + uGuid + "}.jpg");
            // Looks for {uGuid}.jpg with the braces included, so uGuid abc gives {abc}.jpg. When
            // that file is missing from the app folder, the public external storage folder
            // EnvialianetMovil/formServCompRAES is tried instead.
            if (!imgFirma.exists()) {
                imgFirma = new File(new File(Environment.getExternalStoragePublicDirectory("EnvialianetMovil"), "formServCompRAES"), "{" + uGuid + "}.jpg");
            }
            // Deletes only if one of the two candidates exists, so a GUID with no file in either
            // place does nothing. The result of delete is not checked.
            if (imgFirma.exists()) {
                imgFirma.delete();
            }
        } catch (Exception e) {
            // Any exception while locating or deleting is logged together with the exception
            // object and then swallowed, so the caller gets no signal.
            DinaLog.logError("No se ha podido localizar la firma del formulario" + uGuid + ". ", e);
        }
    }
}

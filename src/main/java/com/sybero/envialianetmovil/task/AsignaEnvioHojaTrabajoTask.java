/*
 * Assigns a scanned barcode to a work sheet by calling the AsignaEnvioHojaTrabajo SOAP operation
 * off the UI thread, then reports the outcome to AsignaRepActivity. onPreExecute logs the start
 * and shows an indeterminate, non-cancelable progress dialog. doInBackground sends the sheet id
 * and barcode with the session id from Configuracion, and stores the returned service type code
 * and error text. onPostExecute dismisses the dialog and either shows the error or hands the
 * result back to the activity. strError acts as the success flag between the background step and
 * the UI step: an empty value means success.
 */
package com.sybero.envialianetmovil.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sybero.envialianetmovil.AsignaRepActivity;
import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.utils.ConexionSw;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.DinaException;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Servicio;
import com.sybero.envialianetmovil.utils.SoapParser;
import com.sybero.envialianetmovil.utils.TipoParametro;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class AsignaEnvioHojaTrabajoTask extends AsyncTask<Void,Void,Void> {

    private Activity activity;
    private Context context;
    private ProgressDialog pd;
    private int intIdHojaTrabajo;
    private String strCodigoBarras;
    private String strCodTipoServ;
    private String strError;

    /**
     * The activity must be an AsignaRepActivity, because onPostExecute casts it to that type to
     * report the result.
     */
    public AsignaEnvioHojaTrabajoTask(Activity activity, int intIdHojaTrabajo,
                                      String strCodigoBarras) {

        this.activity = activity;
        this.context = activity.getBaseContext();
        this.intIdHojaTrabajo = intIdHojaTrabajo;
        this.strCodigoBarras = strCodigoBarras;
        this.strCodTipoServ = "";
        // Starts empty, so if neither the response nor the catch block sets it, onPostExecute
        // treats the run as a success.
        this.strError = "";
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        DinaLog.logInfo("INICIO ASIGNA ENVÍO "+strCodigoBarras+" A LA HOJA DE TRABAJO id:"+intIdHojaTrabajo);
        // The dialog is created through runOnUiThread and kept in pd so that onPostExecute can
        // dismiss it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pd = ProgressDialog.show(activity, activity.getResources().getString(R.string.espere),
                        activity.getResources().getString(R.string.asignando_envio_hoja_trabajo), true, false);
            }
        });

    }

    @Override
    protected Void doInBackground(Void... voids) {

        try {
            Servicio servicio = new Servicio(activity, "https://pda.servicio.example/soap", "AsignaEnvioHojaTrabajo", getParametros());
            ConexionSw conexionSw = new ConexionSw(servicio, new Configuracion(context).getSessionId());
            SoapObject result =conexionSw.execute();
            // Output fields carry the Out suffix; an empty strErrorOut is what leads to
            // asignacionCorrecta.
            strCodTipoServ = SoapParser.getString(result,"strCodTipoServOut");
            strError = SoapParser.getString(result,"strErrorOut");
        } catch (DinaException e) {
            DinaLog.logError("Error asignando el envío "+strCodigoBarras+" a la hoja de trabajo id:"+intIdHojaTrabajo+". Ex:"+e.getMessage());
            // Any DinaException replaces the service's error text with the generic server-error
            // string; the exception message is only logged.
            strError = activity.getResources().getString(R.string.error_servidor);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        super.onPostExecute(aVoid);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                pd.dismiss();
                // On error, the message appears only if the control returned by
                // getMostrarMensajeError is checked; otherwise nothing is shown once the dialog
                // closes. On success, the barcode and the returned service type code go back to
                // the activity.
                if (!strError.equals("")) {
                    if(((AsignaRepActivity)activity).getMostrarMensajeError().isChecked()) {
                        ((AsignaRepActivity) activity).muestraMensajeError(strError);
                    }
                } else {
                    ((AsignaRepActivity)activity).asignacionCorrecta(strCodigoBarras, strCodTipoServ);
                }
            }
        });
        DinaLog.logInfo("FIN ASIGNA ENVÍO "+strCodigoBarras+" A LA HOJA DE TRABAJO id:"+intIdHojaTrabajo);
    }

    /**
     * Parameter names must match the operation's inputs: the sheet id is sent as an int and the
     * barcode exactly as given.
     */
    private List<TipoParametro> getParametros() {

        List<TipoParametro> parametros = new ArrayList<TipoParametro>();
        parametros.add(new TipoParametro("intIdHojaTrabajo",intIdHojaTrabajo));
        parametros.add(new TipoParametro("strCodigoBarras",strCodigoBarras));

        return parametros;
    }
}

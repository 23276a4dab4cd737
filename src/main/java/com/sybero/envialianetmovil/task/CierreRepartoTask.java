/*
 * Calls the CierraReparto SOAP operation with no parameters in the background, then shows either
 * an error toast or a confirmation toast. onPreExecute shows an indeterminate, non-cancelable
 * progress dialog. doInBackground stores the response's strError field. onPostExecute dismisses
 * the dialog and chooses the message according to whether strError is empty. A DinaException
 * during the call is logged and turned into the generic server-error string.
 */
package com.sybero.envialianetmovil.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.utils.ConexionSw;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.DinaException;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.Servicio;
import com.sybero.envialianetmovil.utils.SoapParser;
import com.sybero.envialianetmovil.utils.TipoParametro;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class CierreRepartoTask extends AsyncTask<Void,Void,Void> {

    private Activity activity;
    private Context context;
    private ProgressDialog pd;
    private String strError;


    public CierreRepartoTask(Activity activity) {

        this.activity = activity;
        this.context = activity.getBaseContext();
        // Starts empty; only a non-empty strError in the response, or a failed call, makes
        // onPostExecute show an error.
        this.strError = "";
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        DinaLog.logInfo("INICIO CIERRE REPARTO");
        // Shown directly because onPreExecute already runs on the thread that called execute,
        // unlike AsignaEnvioHojaTrabajoTask, which posts it through runOnUiThread.
        pd = ProgressDialog.show(activity, this.activity.getResources().getString(R.string.espere),
                                 this.activity.getResources().getString(R.string.cerrando_reparto), true, false);
    }

    @Override
    protected Void doInBackground(Void... voids) {

        try {
            Servicio servicio = new Servicio(activity, "https://pda.servicio.example/soap", "CierraReparto", getParametros());
            ConexionSw conexionSw = new ConexionSw(servicio, new Configuracion(context).getSessionId());
            SoapObject result =conexionSw.execute();
            // This response field is named strError, without the Out suffix that
            // AsignaEnvioHojaTrabajo uses.
            strError = SoapParser.getString(result,"strError");
        } catch (DinaException e) {

        	// Only a fixed message is logged; the exception detail is dropped.
        	DinaLog.logError("Error cierre del reparto");
        	strError = activity.getResources().getString(R.string.error_servidor);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        super.onPostExecute(aVoid);
        pd.dismiss();
        if (!strError.equals("")) {
            // The error toast is built on the base context and the success toast on the activity;
            // both are inflated with the activity's layout inflater.
            FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(context), strError);
        } else {
            FuncionesAndroid.mostrarMensaje(activity.getLayoutInflater(), new Toast(activity),
                    activity.getResources().getString(R.string.cerrado_reparto));
        }
        DinaLog.logInfo("FIN CIERRE REPARTO");
    }


    /**
     * The operation takes no arguments, so an empty parameter list is sent.
     */
    private List<TipoParametro> getParametros() {
        return new ArrayList<TipoParametro>();
    }
}

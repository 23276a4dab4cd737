/*
 * Calls the ComunicaEnvPendientes SOAP operation for the given strCodRep in the background. When
 * the call succeeds, it shows a confirmation, sets RESULT_OK and finishes the calling activity.
 * The response body is ignored: success means only that ConexionSw.execute returned without
 * throwing DinaException, because strError is set nowhere else. onPreExecute shows a
 * non-cancelable progress dialog, which onPostExecute dismisses before choosing between the error
 * toast and the success path.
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
import com.sybero.envialianetmovil.utils.TipoParametro;

import java.util.ArrayList;
import java.util.List;

public class ComunicarPendientesTask extends AsyncTask<Void,Void,Void> {

    private Activity activity;
    private Context context;
    private ProgressDialog pd;
    private String strError;
    private String strCodRep;


    public ComunicarPendientesTask(Activity activity, String strCodRep) {

        this.activity = activity;
        this.context = activity.getBaseContext();
        // Only the catch block can change this value, so it stays empty unless the call throws.
        this.strError = "";
        this.strCodRep = strCodRep;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        DinaLog.logInfo("INICIO COMUNICACIÓN PENDIENTES Rep:"+strCodRep);
        pd = ProgressDialog.show(activity, this.activity.getResources().getString(R.string.espere),
                                 this.activity.getResources().getString(R.string.comunicando_pendientes), true, false);
    }

    @Override
    protected Void doInBackground(Void... voids) {

        try {
            Servicio servicio = new Servicio(activity, "https://pda.servicio.example/soap", "ComunicaEnvPendientes", getParametros());
            ConexionSw conexionSw = new ConexionSw(servicio, new Configuracion(context).getSessionId());
            // The returned SoapObject is discarded, and no output fields are read.
            conexionSw.execute();
        } catch (DinaException e) {

            DinaLog.logError("Error comunicación pendientes");
            // The exception detail is not logged; the user sees the generic server-error string.
            strError = activity.getResources().getString(R.string.error_servidor);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        super.onPostExecute(aVoid);
        pd.dismiss();
        if (!strError.equals("")) {
            FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(context), strError);
        } else {
            FuncionesAndroid.mostrarMensaje(activity.getLayoutInflater(), new Toast(activity),
                    activity.getResources().getString(R.string.pendientes_comunicados));
            // Returns RESULT_OK to the activity that started this one for a result, then closes
            // it; on error, the activity stays open.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
        DinaLog.logInfo("FIN COMUNICACIÓN PENDIENTES Rep:"+strCodRep);
    }


    /**
     * strCodRep is the only parameter this task sends to the operation.
     */
    private List<TipoParametro> getParametros() {

        List<TipoParametro> parametros = new ArrayList<TipoParametro>();
        parametros.add(new TipoParametro("strCodRep",strCodRep));

        return parametros;
    }
}

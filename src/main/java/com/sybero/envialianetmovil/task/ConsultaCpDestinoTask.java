/*
 * Looks up the destination CP for strCodEnv through the ConsultaCpDestino SOAP operation and hands
 * it to whichever of three activities launched the task. doInBackground sends the first 16
 * characters of strCodEnv and reads strCpDes. An empty value is treated as not found and becomes
 * an error message. onPostExecute dismisses the progress dialog. On error, it shows a toast and
 * clears the et_lectura_trazabilidad field. Otherwise, it dispatches by activity type, and each
 * activity receives a different subset of the codes.
 */
package com.sybero.envialianetmovil.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Toast;

import com.sybero.envialianetmovil.ControlAlmacenActivity;
import com.sybero.envialianetmovil.DistribucionActivity;
import com.sybero.envialianetmovil.PreasignadosActivity;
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

public class ConsultaCpDestinoTask extends AsyncTask<Void,Void,Void> {

    private Activity activity;
    private Context context;
    private ProgressDialog pd;
    private String strCodEnv;
    private String strCodAge;
    /**
     * Filled only from the service response, and read in onPostExecute only when strError is
     * empty.
     */
    private String strCpDes;
    private String strCodTipoServ;
    private String strError;

    /**
     * strCodAge and strCodTipoServ are not sent to the service; they are only passed through to
     * the activity callbacks.
     */
    public ConsultaCpDestinoTask(Activity activity, String strCodEnv, String strCodAge, String strCodTipoServ) {

        this.activity = activity;
        this.context = activity.getBaseContext();
        this.strCodEnv = strCodEnv;
        this.strCodAge = strCodAge;
        this.strCodTipoServ = strCodTipoServ;
        this.strError = "";
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        DinaLog.logInfo("INICIO CONSULTA CP DE DESTINO DEL ENVÍO "+strCodEnv);
        pd = ProgressDialog.show(activity, this.activity.getResources().getString(R.string.espere),
                                 this.activity.getResources().getString(R.string.consultando_cp_destino), true, false);
    }

    @Override
    protected Void doInBackground(Void... voids) {

        try {
            Servicio servicio = new Servicio(activity, "https://pda.servicio.example/soap", "ConsultaCpDestino", getParametros());
            ConexionSw conexionSw = new ConexionSw(servicio, new Configuracion(context).getSessionId());
            SoapObject result =conexionSw.execute();
            strCpDes = SoapParser.getString(result,"strCpDes");
            // A successful response with an empty CP is reported with a fixed not-found message
            // instead of the server-error string.
            if(strCpDes.equals("")) {
                strError = "No se ha encontrado el envío indicado";
            }
        } catch (DinaException e) {
            DinaLog.logError("Error consultando el cp de destino del envío "+strCodEnv);
            strError = activity.getResources().getString(R.string.error_servidor);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        super.onPostExecute(aVoid);
        pd.dismiss();
        // On error, the toast is shown and the activity's et_lectura_trazabilidad field is
        // cleared; no activity callback is invoked.
        if (!strError.equals("")) {
            FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(context), strError);
            ((EditText)activity.findViewById(R.id.et_lectura_trazabilidad)).setText("");
        } else {
            // Dispatches by runtime type. DistribucionActivity gets strCodEnv, strCodAge, the CP
            // and the service type. PreasignadosActivity gets only the CP and service type.
            // ControlAlmacenActivity gets strCodEnv, the CP and the service type. Any other
            // activity gets no callback.
            if(activity instanceof DistribucionActivity) {
                ((DistribucionActivity) activity).procesaRutaDistribucion(strCodEnv, strCodAge, strCpDes, strCodTipoServ);
            } else if(activity instanceof PreasignadosActivity) {
                ((PreasignadosActivity) activity).procesaRutaDistribucion(strCpDes, strCodTipoServ);
            } else if(activity instanceof ControlAlmacenActivity) {
                ((ControlAlmacenActivity) activity).procesaRutaDistribucion(strCodEnv, strCpDes, strCodTipoServ);
            }
        }
        DinaLog.logInfo("FIN CONSULTA CP DE DESTINO DEL ENVÍO "+strCodEnv);
    }


    private List<TipoParametro> getParametros() {

        List<TipoParametro> parametros = new ArrayList<TipoParametro>();
        // Only the first 16 characters are sent; a 20-character code, for example, is cut to its
        // characters 0 through 15, while the callbacks still receive the full strCodEnv.
        parametros.add(new TipoParametro("strCodEnv",strCodEnv.substring(0,16)));

        return parametros;
    }
}

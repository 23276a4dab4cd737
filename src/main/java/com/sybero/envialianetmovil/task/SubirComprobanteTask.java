/*
 * Looks up, off the UI thread, the strGuidEnv and strGuidBul values for a scanned barcode through
 * the SubirComprobante SOAP method, then reports the outcome to the SubirComprobantesActivity that
 * started it. onPreExecute shows a progress dialog. doInBackground fills strGuidEnv, strGuidBul or
 * strError. onPostExecute dismisses the dialog and chooses the activity callback from strError.
 * The fields carry state between these three phases, so each instance serves one barcode and one
 * run.
 */
package com.sybero.envialianetmovil.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.SubirComprobantesActivity;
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

public class SubirComprobanteTask extends AsyncTask<Void, Void, Void> {

	public SubirComprobanteTask(Activity activity, String strCodBarra) {
		this.activity = activity;
		this.context = activity.getBaseContext();
		this.strCodBarra = strCodBarra;
		// Empty means success; onPostExecute treats any non-empty strError as a failure.
		this.strError = "";
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		DinaLog.logInfo("INICIO CONSULTA GUID DEL BULTO " + strCodBarra
				+ "PARA SUBIR COMPROBANTE");

		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Cancelable is false, so the user cannot dismiss the dialog. onPreExecute already
				// runs on the UI thread, so runOnUiThread runs this at once and pd is assigned
				// before doInBackground starts.
				pd = ProgressDialog.show(SubirComprobanteTask.this.activity,
						activity.getResources().getString(R.string.espere),
						activity.getResources().getString(
							R.string.comprobando_envio), true, false);
			}
		});
	}

	@Override
	protected Void doInBackground(Void... params){
		SoapObject resultado;

		try {
			resultado = new ConexionSw(new Servicio(activity, "https://pda.servidor.example/soap",
					ConexionSw.METODO_SUBIR_COMPROBANTE, getParametros()), new Configuracion(context).getSessionId()).execute();

			strGuidEnv = SoapParser.getString(resultado, "strGuidEnv");
			strGuidBul = SoapParser.getString(resultado, "strGuidBul");

			// An empty strGuidEnv is treated as barcode not found; strGuidBul is not checked.
			if (strGuidEnv.equals("")) {
				strError = "No se ha encontrado el bulto indicado";
			}
		} catch (DinaException e) {
			DinaLog.logError("Error consultando el guid del bulto "
					+ strCodBarra + " para subir comprobante");
			// Every service failure becomes the same server-error string, and the specific message
			// from ConexionSw reaches only the log.
			strError = activity.getResources().getString(R.string.error_servidor);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		activity.runOnUiThread(new Runnable() {
			public void run() {
				pd.dismiss();
				if(!strError.equals("")){
					((SubirComprobantesActivity)activity).codigoEnvioIncorrecto(strError);
				} else{
					((SubirComprobantesActivity)activity).codigoEnvioCorrecto(strCodBarra, strGuidEnv, strGuidBul);
				}
			}
		});

		DinaLog.logInfo("FIN CONSULTA GUID DEL BULTO " + strCodBarra
				+ "PARA SUBIR COMPROBANTE");
	}

	private List<TipoParametro> getParametros() {
		List<TipoParametro> parametros = new ArrayList<TipoParametro>();
		
		parametros.add(new TipoParametro("strCodigoBarras",
				strCodBarra));
		
		return parametros;
	}

	private Activity activity;
	private Context context;
	private String strCodBarra;
	private String strError;
	private String strGuidEnv;
	private String strGuidBul;
	private ProgressDialog pd;
}

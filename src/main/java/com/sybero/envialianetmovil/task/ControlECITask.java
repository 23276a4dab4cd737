/*
 * Checks one scanned package against the server for a given courier code and passes the outcome to
 * the calling screen. The constructor stores the barcode and courier code, and onPreExecute shows
 * a progress dialog that cannot be cancelled. doInBackground calls the ControlECI operation with
 * both values and the stored session id, and keeps the reply in strMensaje. onPostExecute
 * dismisses the dialog and compares strMensaje with three string resources to choose which
 * ControlECIActivity message to show. The activity passed in must be a ControlECIActivity, because
 * onPostExecute casts it without checking.
 */
package com.sybero.envialianetmovil.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sybero.envialianetmovil.ControlECIActivity;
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

public class ControlECITask extends AsyncTask<Void, Void, Void> {
	private Activity activity;
	private Context context;
	private ProgressDialog pd;
	/**
	 * strMensaje starts empty and ends as either the upper-cased server reply or the server-error
	 * text; any value that matches no known resource is shown as an error.
	 */
	private String strCodBarra, strCodRep, strMensaje;
	
	public ControlECITask(Activity activity, String strCodBarra, String strCodRep) {
		super();
		this.activity = activity;
		this.context = activity.getBaseContext();
		this.strCodBarra = strCodBarra;
		this.strCodRep = strCodRep;
		this.strMensaje = "";
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		DinaLog.logInfo("INICIO CONTROL ECI DEL BULTO " + this.strCodBarra);
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				// onPreExecute already runs on the UI thread, so runOnUiThread runs this
				// immediately and pd is set before doInBackground starts.
				pd = ProgressDialog.show(activity, activity.getResources().getString(R.string.espere), activity.getResources().getString(R.string.consultando_control_eci), true, false);
			}
		});
	}

	@Override
	protected Void doInBackground(Void... params) {

		try {
			ConexionSw conexionSw = new ConexionSw(new Servicio(this.activity, "http://pda.empresa.example/soap", "ControlECI", getParametros()), new Configuracion(this.context).getSessionId());		
			SoapObject oResultado = conexionSw.execute();		
			// The reply is upper-cased and equals is case-sensitive, so the checks in
			// onPostExecute match only if those resources are also stored in upper case.
			this.strMensaje = SoapParser.getString(oResultado, "strMensajeOut").toUpperCase();
		} catch (DinaException e) {
			DinaLog.logError("Error control ECI del envío " + this.strCodBarra);
			// A failed call ends up in the final else branch of onPostExecute, which shows this
			// text through muestraMensajeError.
			this.strMensaje = this.activity.getResources().getString(R.string.error_servidor);
		}
		
		return null;
	}

	protected void onPostExecute(final Void result) {
		super.onPostExecute(result);
		
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				pd.dismiss();
				if (strMensaje.equals(activity.getResources().getString(R.string.cliente_distinto_eci))) {
					((ControlECIActivity) activity).muestraMensajeClienteDistintoECI();
				} else if (strMensaje.equals(activity.getResources().getString(R.string.no_devolver_eci))) {
					((ControlECIActivity) activity).muestraMensajeNoDevolverECI();
				} else if (strMensaje.equals(activity.getResources().getString(R.string.devolver_eci))) {
					((ControlECIActivity) activity).muestraMensajeDevolverECI();
				} else {
					((ControlECIActivity) activity).muestraMensajeError(strMensaje);
				}
				
				DinaLog.logInfo("FIN CONTROL ECI DEL BULTO " + strCodBarra);
			}
		});
	}

	private List<TipoParametro> getParametros() {
		List<TipoParametro> lstParametros = new ArrayList<TipoParametro>();
		// Both values go out as strings under the parameter names the ControlECI operation reads.
		lstParametros.add(new TipoParametro("strCodigoBarras", this.strCodBarra));
		lstParametros.add(new TipoParametro("strCodRep", this.strCodRep));
		
		return lstParametros;
	}
	
}

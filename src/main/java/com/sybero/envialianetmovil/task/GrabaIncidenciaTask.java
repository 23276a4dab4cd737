/*
 * Sends an incident recorded on the device to the server. On success it starts a manual sync and
 * then the saving of the incident's images. The constructor takes the incident row as
 * ContentValues, and getParametros maps its columns to service parameters. doInBackground calls
 * GrabaIncidencia with those parameters and the session id. When strErrorOut is empty, the sync
 * runs on the background thread before onPostExecute dismisses the dialog and calls
 * IncidenciasActivity.grabaImagenes. Otherwise the error is shown as a toast.
 */
package com.sybero.envialianetmovil.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.widget.Toast;

import com.sybero.envialianetmovil.IncidenciasActivity;
import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.entidades.SincEnviosIncidencia;
import com.sybero.envialianetmovil.services.Services;
import com.sybero.envialianetmovil.utils.ConexionSw;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.DinaException;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.Servicio;
import com.sybero.envialianetmovil.utils.SoapParser;
import com.sybero.envialianetmovil.utils.TipoParametro;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class GrabaIncidenciaTask extends AsyncTask<Void, Void, Void> {
	private Activity activity;
	private ProgressDialog pd;
	/**
	 * Read only in getParametros. ContentValues getters return null for a missing key, so any
	 * absent column is passed on as null.
	 */
	private final ContentValues values;
	private String strError;
	
	public GrabaIncidenciaTask (Activity activity, final ContentValues values) {
		super();
		this.activity = activity;
		this.values = values;
		this.strError = "";
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		DinaLog.logInfo("INICIO GRABA INCDIENCIA...");
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				pd = ProgressDialog.show(activity, activity.getResources().getString(R.string.espere), activity.getResources().getString(R.string.grabando_incidencia), true, false);
			}
		});
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Configuracion is built from the activity here, not from its base context as in the
			// other tasks.
			ConexionSw conexionSw = new ConexionSw(new Servicio(this.activity, "http://pda.empresa.example/soap", "GrabaIncidencia", getParametros()), new Configuracion(this.activity).getSessionId());		
			SoapObject oResultado = conexionSw.execute();
			
			this.strError = SoapParser.getString(oResultado, "strErrorOut");

			if (this.strError.equals("")) {
				// Runs only after the server has accepted the incident. It runs on this background
				// thread, so the dialog stays up until it returns.
				Services.getInstance(this.activity, activity).sincronizaManual(false);
			}
		} catch (DinaException e) {
			DinaLog.logError("Error grabando la incidencia " + e.getMessage());
			// Replaces any strErrorOut text, so onPostExecute shows the generic server message and
			// grabaImagenes is not called.
			this.strError = this.activity.getResources().getString(R.string.error_servidor);
		}
		
		return null;
	}

	protected void onPostExecute(final Void result) {
		super.onPostExecute(result);

		
		// pd was set in onPreExecute before the background work began, so it is available here.
		this.pd.dismiss();					
	
		if (!this.strError.equals("")) {			
			FuncionesAndroid.mostrarMensajeError(this.activity.getLayoutInflater(), new Toast(this.activity), this.strError);
		} else {
			((IncidenciasActivity) this.activity).grabaImagenes();
		}
		
		DinaLog.logInfo("FIN GRABA INCDIENCIA");
	}

	private List<TipoParametro> getParametros() {
		List<TipoParametro> lstParametros = new ArrayList<TipoParametro>();
		
		// Both guids pass through reemplazarCadenas with the two brace patterns and an empty
		// replacement before they are sent.
		lstParametros.add(new TipoParametro("strGuid", Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", this.values.getAsString(SincEnviosIncidencia.U_GUID))));
		lstParametros.add(new TipoParametro("strGuidEnv", Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", this.values.getAsString("U_GUID_ENV"))));
		lstParametros.add(new TipoParametro("strBultos", this.values.getAsString("V_BULTOS")));		
		lstParametros.add(new TipoParametro("strCodInc", this.values.getAsString("V_COD")));		
		lstParametros.add(new TipoParametro("strFecHoraAlta", this.values.getAsString("D_FEC")));		
		lstParametros.add(new TipoParametro("strObs", this.values.getAsString("V_OBS")));		
		lstParametros.add(new TipoParametro("strLatitud", this.values.getAsString("V_LATITUD")));		
		lstParametros.add(new TipoParametro("strLongitud", this.values.getAsString("V_LONGITUD")));
		// B_RETRASO is read as a Boolean, unlike the other columns, which are sent as strings.
		lstParametros.add(new TipoParametro("boRetraso", this.values.getAsBoolean("B_RETRASO")));
		lstParametros.add(new TipoParametro("strCodProvPuntoConv", this.values.getAsString("V_COD_PROV_PUNTO_CONV")));
		lstParametros.add(new TipoParametro("strCodPuntoConv", this.values.getAsString("V_COD_PUNTO_CONV")));		
		
		
		return lstParametros;
	}
}

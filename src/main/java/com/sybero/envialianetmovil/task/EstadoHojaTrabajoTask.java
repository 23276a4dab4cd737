/*
 * Asks the server for the state of a work sheet before a shipment or a pickup is sent back to
 * delivery. doInBackground calls EstadoHojaTrabajo with the sheet id. A state other than "D", or a
 * failed call, leaves a message in strError. onPostExecute dismisses the dialog and then either
 * shows that message as an error toast or calls the return-to-delivery method that matches the
 * calling activity's type. An activity of any other type gets no action.
 */
package com.sybero.envialianetmovil.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.sybero.envialianetmovil.DetalleEnvioActivity;
import com.sybero.envialianetmovil.DetalleRecogidaActivity;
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

public class EstadoHojaTrabajoTask extends AsyncTask<Void, Void, Void> {
	private Activity activity;
	private Context context;
	private ProgressDialog pd;
	private int intIdHojaTrabajo;
	/**
	 * An empty string means success. It is set only on failure, so onPostExecute uses emptiness as
	 * its success test.
	 */
	private String strError;
	
	public EstadoHojaTrabajoTask(Activity activity, int intIdHojaTrabajo) {
		super();
		this.activity = activity;
		this.context = activity.getBaseContext();
		this.intIdHojaTrabajo = intIdHojaTrabajo;
		this.strError = "";
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		DinaLog.logInfo("INICIO CONSULTA VUELTA REPARTO");
		// The dialog is shown directly here because onPreExecute already runs on the UI thread.
		this.pd = ProgressDialog.show(this.activity, this.activity.getResources().getString(R.string.espere), this.activity.getResources().getString(R.string.consultando_hoja_trabajo), true, false);		
	}

	@Override
	protected Void doInBackground(Void... params) {		
		try {
			ConexionSw conexionSw = new ConexionSw(new Servicio(this.activity, "http://pda.empresa.example/soap", "EstadoHojaTrabajo", this.getParametros()), new Configuracion(this.context).getSessionId());		
			SoapObject oResultado = conexionSw.execute();
			
			// The comparison is exact and case-sensitive: any value other than "D", including "d",
			// is treated as a closed sheet.
			if (!SoapParser.getString(oResultado, "strEstado").equals("D")) {
				// La hoja de trabajo no está en estado "D"
				this.strError = this.activity.getResources().getString(R.string.hoja_trabajo_cerrada);
			} 
		} catch (DinaException e) {			
			DinaLog.logError("Error consultando hoja de trabajo");
			this.strError = this.activity.getResources().getString(R.string.error_servidor);
		}
		
		return null;
	}

	protected void onPostExecute(final Void result) {
		super.onPostExecute(result);
		
		this.pd.dismiss();
		
		// The error check comes first, so an activity of either detail type is never sent back to
		// delivery after a failed or closed-sheet result.
		if (!this.strError.equals("")) {			
			FuncionesAndroid.mostrarMensajeError(this.activity.getLayoutInflater(), new Toast(this.context), this.strError);
		} else if (this.activity instanceof DetalleEnvioActivity) {
			((DetalleEnvioActivity) this.activity).volverEnvioAReparto();
		} else if (this.activity instanceof DetalleRecogidaActivity) {
			((DetalleRecogidaActivity) this.activity).volverRecogidaAReparto();
		}
		
		DinaLog.logInfo("FIN CONSULTA VUELTA REPARTO");
	}

	private List<TipoParametro> getParametros() {
		List<TipoParametro> lstParametros = new ArrayList<TipoParametro>();
		// The id is sent as an int parameter, not as text.
		lstParametros.add(new TipoParametro("intIdHojaTrabajo", this.intIdHojaTrabajo));
		
		return lstParametros;
	}
}

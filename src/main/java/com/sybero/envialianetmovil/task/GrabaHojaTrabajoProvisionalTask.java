/*
 * Creates a provisional work sheet on the server for a courier and a vehicle, then stores a copy
 * in the local database. doInBackground calls GrabaHojaTrabajoProvisional, and when strErrorOut is
 * empty it keeps the returned id, code and guid in fields. onPostExecute dismisses the dialog and
 * then either shows the error or runs grabaHojaTrabajo to insert the row locally. It then reports
 * to AsignaRepActivity with creacionCorrecta and the new id, or with a local-save error. AsyncTask
 * runs onPostExecute after doInBackground returns, so the fields filled in the background are
 * ready when they are read.
 */
package com.sybero.envialianetmovil.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.sybero.envialianetmovil.AsignaRepActivity;
import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.entidades.HojasTrabajo;
import com.sybero.envialianetmovil.utils.ConexionSw;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.DinaException;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.Servicio;
import com.sybero.envialianetmovil.utils.SoapParser;
import com.sybero.envialianetmovil.utils.TipoParametro;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class GrabaHojaTrabajoProvisionalTask extends AsyncTask<Void, Void, Void> {
	private Activity activity;
	private Context context;
	private ProgressDialog pd;
	/**
	 * intIdHojaTrabajo starts at -1 and changes only when the server reports no error. intIdVeh is
	 * sent and stored exactly as passed in.
	 */
	private int intIdVeh, intIdHojaTrabajo;
	/**
	 * strError holds either the server's strErrorOut text or the local server-error resource. An
	 * empty value means the server call succeeded.
	 */
	private String strCodRep, strCodTipoHojaTrabajo, strCodHojaTrabajo, strError, strGuidHojaTrabajo;
	
	public GrabaHojaTrabajoProvisionalTask(Activity activity, String strCodRep, int intIdVeh, String strCodTipoHojaTrabajo) {
		super();
		this.activity = activity;
		this.context = activity.getBaseContext();
		this.strCodRep = strCodRep;
		this.intIdVeh = intIdVeh;
		this.strCodTipoHojaTrabajo = strCodTipoHojaTrabajo;
		this.intIdHojaTrabajo = -1;
		this.strError = "";
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		DinaLog.logInfo("INICIO CREA HOJA DE TRABAJO PROVISIONAL " + "Rep:" + strCodRep + " IdVeh:" + intIdVeh + " CodTipoHojaTrabajo:" + strCodTipoHojaTrabajo);
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				pd = ProgressDialog.show(activity, activity.getResources().getString(R.string.espere), activity.getResources().getString(R.string.creando_hoja_trabajo), true, false);
			}
		});			
	}

	@Override
	protected Void doInBackground(Void... params) {		
		
		try {
			ConexionSw conexionSw = new ConexionSw(new Servicio(this.activity, "http://pda.empresa.example/soap", "GrabaHojaTrabajoProvisional", getParametros()), new Configuracion(this.context).getSessionId());
			SoapObject oResultado = conexionSw.execute();
			
			// The server reports business failures in strErrorOut rather than by an exception, so
			// the id, code and guid are read only when it is empty.
			this.strError = SoapParser.getString(oResultado, "strErrorOut");
			
			if (this.strError.equals("")) {
				// El resultado de la operación es correcto
				this.intIdHojaTrabajo = SoapParser.getInt(oResultado, "intIdHojaTrabajoOut");
				this.strCodHojaTrabajo = SoapParser.getString(oResultado, "strCodOut");
				this.strGuidHojaTrabajo = SoapParser.getString(oResultado, "strGuidOut");
			} 			
		} catch (DinaException e) {		
			// No se ha podido crear la hoja de trabajo
			DinaLog.logError("Error creando la hoja de trabajo para el repartidor " + this.strCodRep + " IdVeh:" + this.intIdVeh + " CodTipoHojaTrabajo:" + this.strCodTipoHojaTrabajo + ". Ex:" + e.getMessage());
			// This replaces any earlier text, so a failed connection always shows the generic
			// server message.
			this.strError = this.activity.getResources().getString(R.string.error_servidor);
		} 		
		
		return null;
	}

	protected void onPostExecute(final Void result) {
		super.onPostExecute(result);
		
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				pd.dismiss();
				if (!strError.equals("")) {
					((AsignaRepActivity) activity).muestraMensajeError(strError);
				} else {
					// The local insert runs on the UI thread, after the server has already created
					// the sheet.
					if (grabaHojaTrabajo()) {
						((AsignaRepActivity) activity).creacionCorrecta(intIdHojaTrabajo);
					} else {
						((AsignaRepActivity) activity).muestraMensajeError(activity.getResources().getString(R.string.error_crea_nueva_hoja_trabajo));
					}
				}
			}
		});	
		
		DinaLog.logInfo("FIN CREA HOJA DE TRABAJO PROVISIONAL " + "Rep:" + strCodRep + " IdVeh:" + intIdVeh + " IdRemolque: CodTipoHojaTrabajo:" + strCodTipoHojaTrabajo);
	}

	private List<TipoParametro> getParametros() {
		List<TipoParametro> lstParametros = new ArrayList<TipoParametro>();
		
		lstParametros.add(new TipoParametro("strCodRep", this.strCodRep));
		lstParametros.add(new TipoParametro("intIdVeh", this.intIdVeh));
		// The trailer id is always sent as -1, the same value grabaHojaTrabajo stores in
		// I_ID_VEH_REMOLQUE.
		lstParametros.add(new TipoParametro("intIdVehRemolque", -1));
		lstParametros.add(new TipoParametro("strCodTipoHojaTrabajo", this.strCodTipoHojaTrabajo));
		
		return lstParametros;
	}
	
	/**
	 * Inserts the sheet returned by the server into a local table and returns false only when
	 * insert returns -1. openForThread and the close in finally bracket the work, so the shared
	 * adapter is closed on every path, including when an exception is thrown.
	 */
	private boolean grabaHojaTrabajo() {
		boolean boCorrecto = true;
		
		try {
			PDACliente.getInstanceDBAdapter(this.context).openForThread(true);
			ContentValues values = new ContentValues();
			values.put("I_ID", this.intIdHojaTrabajo);
			values.put("V_COD", this.strCodHojaTrabajo);
			values.put("V_COD_REP", this.strCodRep);
			values.put("I_ID_VEH", this.intIdVeh);
			values.put("I_ID_VEH_REMOLQUE", -1);
			values.put("V_COD_TIPO_HOJA_TRABAJO", this.strCodTipoHojaTrabajo);
			// The date is stored as text in month-first order, followed by day, year and 24-hour
			// time.
			values.put("D_FEC_HORA_PROVISIONAL", Funciones.dateToString(new Date(), "MM/dd/yyyy HH:mm:ss"));
			values.put(HojasTrabajo.U_GUID, this.strGuidHojaTrabajo);
			
			DinaLog.logInfo("Grabando nueva hoja de trabajo Id:" + this.intIdHojaTrabajo + " Cod:" + this.strCodHojaTrabajo);
			
			String strTabla;
			
			// Tabla donde se guarda la hoja de trabajo provisional
			if (new Configuracion(this.context).isLoginUsuario()){
				// With user login the sheet goes to HOJAS_TRABAJO_USU, otherwise to HOJAS_TRABAJO,
				// so readers of provisional sheets must check the same setting.
				strTabla = "HOJAS_TRABAJO_USU";
			} else {
				strTabla = "HOJAS_TRABAJO";
			}
			
			// Si no se ha insertado, la grabación no es correcta
			if (PDACliente.getInstanceDBAdapter(this.context).insert(strTabla, null, values) == -1) {	
				DinaLog.logError("No se ha grabado la nueva hoja de trabajo Id:" + this.intIdHojaTrabajo + " Cod:" + this.strCodHojaTrabajo);
				boCorrecto = false;
			}	
		} catch (Exception e) {
			DinaLog.logError("Se ha producido un error al grabar la nueva hoja de trabajo.");
		} finally {		
			PDACliente.getInstanceDBAdapter(this.context).close();
		}		
		
		return boCorrecto;
	}
}

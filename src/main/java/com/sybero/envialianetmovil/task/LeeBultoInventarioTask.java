/*
 * Records one scanned package against an inventory on the server. The constructor stores the
 * inventory code, reading point, route code and barcode. doInBackground sends all four to
 * LeeBultoInventario and keeps strErrorOut, or the server-error text if the call fails.
 * onPostExecute dismisses the dialog. On success it passes the barcode to lecturaCorrecta. On
 * failure it shows the message only when the activity's error checkbox is ticked, so with the box
 * unticked a failed read gives no visible feedback. The activity must be a
 * LecturaInventariosActivity.
 */
package com.sybero.envialianetmovil.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sybero.envialianetmovil.LecturaInventariosActivity;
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

public class LeeBultoInventarioTask extends AsyncTask<Void, Void, Void> {
	private Activity activity;
	private Context context;
	private ProgressDialog pd;
	private String strCodInv, strCodPuntoLect, strCodigoBarras, strCodRutDis, strError;
	
	/**
	 * In the constructor the route code comes before the barcode, so callers passing strings by
	 * position must follow this order.
	 */
	public LeeBultoInventarioTask(Activity activity, String strCodInv, String strCodPuntoLect, String strCodRutDis, String strCodigoBarras) {
		super();
		this.activity = activity;
		this.context = activity.getBaseContext();
		this.strCodInv = strCodInv;
		this.strCodPuntoLect = strCodPuntoLect;
		this.strCodigoBarras = strCodigoBarras;
		this.strCodRutDis = strCodRutDis;
		this.strError = "";
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		DinaLog.logInfo("INICIO LEE BULTO INVENTARIO " + this.strCodigoBarras + " codInv:" + this.strCodInv + " puntoLect:" + this.strCodPuntoLect + " codRutDis:" + this.strCodRutDis);
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				pd = ProgressDialog.show(activity, activity.getResources().getString(R.string.espere), activity.getResources().getString(R.string.leyendo_bulto_inventario), true, false);
			}
		});
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			ConexionSw conexionSw = new ConexionSw(new Servicio(this.activity, "http://pda.empresa.example/soap", "LeeBultoInventario", getParametros()), new Configuracion(this.context).getSessionId());		
			SoapObject oResultado = conexionSw.execute();
			
			// An empty strErrorOut means the server accepted the read. Any other text is treated
			// as a failure.
			this.strError = SoapParser.getString(oResultado, "strErrorOut");
		} catch (DinaException e) {
			DinaLog.logError("Error leyendo el bulto " + this.strCodigoBarras + ". Ex:" + e.getMessage());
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
					// The checkbox only controls whether the error is displayed. lecturaCorrecta
					// is still skipped for a failed read.
					if (((LecturaInventariosActivity) activity).getMostrarMensajeError().isChecked()) {
						((LecturaInventariosActivity) activity).muestraMensajeError(strError);
					}
				} else {
					((LecturaInventariosActivity) activity).lecturaCorrecta(strCodigoBarras);
				}
			}
		});	
		
		// This logs the same four values as the start message, so the two entries can be matched.
		DinaLog.logInfo("FIN LEE BULTO INVENTARIO " + this.strCodigoBarras + " codInv:" + this.strCodInv + " puntoLect:" + this.strCodPuntoLect + " codRutDis:" + this.strCodRutDis);
	}

	private List<TipoParametro> getParametros() {
		List<TipoParametro> lstParametros = new ArrayList<TipoParametro>();
		// The four values are sent as strings, under the names the LeeBultoInventario operation
		// reads.
		lstParametros.add(new TipoParametro("strCodInv", this.strCodInv));
		lstParametros.add(new TipoParametro("strCodPuntoLect", this.strCodPuntoLect));
		lstParametros.add(new TipoParametro("strCodigoBarras", this.strCodigoBarras));
		lstParametros.add(new TipoParametro("strCodRutDis", this.strCodRutDis));
	
		return lstParametros;
	}
	
	
}

/*
 * Asks the server to reassign one scanned shipment through the ReasignaHojaTrabajo SOAP operation
 * and reports the outcome to the hosting ReasignaRepActivity. onPreExecute shows a blocking
 * progress dialog. doInBackground sends only the barcode and keeps the returned error text.
 * onPostExecute closes the dialog and calls either the error callback or the success callback. No
 * local table is changed here.
 */
package com.sybero.envialianetmovil.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.ReasignaRepActivity;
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

public class ReasignaEnvioHojaTrabajoTask extends AsyncTask<Void, Void, Void> {
	//CAMPOS DEL SERVICIO
	//entrada
	private String strCodigoBarras;
	//salida
	private String strError;
	//utilidades
	private Activity activity;
	private Context context;
	private ProgressDialog pd;
	
	/**
	 * The activity must be a ReasignaRepActivity, since onPostExecute casts it; strError starts
	 * empty so the final check always has a string to compare.
	 */
	public ReasignaEnvioHojaTrabajoTask(Activity activity, String strCodigoBarras) {
		this.activity = activity;
		context = activity.getBaseContext();
		this.strCodigoBarras = strCodigoBarras;
		strError = "";
	}
	
	@Override
    protected void onPreExecute() {
		super.onPreExecute();
	
		DinaLog.logInfo("INICIO REASIGNA ENVÍO "+strCodigoBarras);

        // AsyncTask expects execute on the UI thread, where this block runs at once, so pd exists
        // before onPostExecute dismisses it.
        activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pd = ProgressDialog.show(activity, activity.getResources().getString(R.string.espere),
						activity.getResources().getString(R.string.reasignando_envio_hoja_trabajo), true, false);
			}
		});
    }
	
	@Override
	protected Void doInBackground(Void... params) {
		
		try {
			
     	   	Servicio servicio = new Servicio(activity, "http://pda.transportes.example/soap", "ReasignaHojaTrabajo", getParametros());
     	   	Configuracion cfg = new Configuracion(context);
  
     	   	ConexionSw sw = new ConexionSw(servicio,cfg.getSessionId());
     	   	SoapObject respuesta = sw.execute();
     	   	
     	   	// strErrorOut is the only value read from the reply; empty text means the reassignment
     	   	// succeeded.
     	   	strError = SoapParser.getString(respuesta, "strErrorOut");
     	   	
		}catch (DinaException ex){
            DinaLog.logError("Error reasignando el envío "+ strCodigoBarras +". Ex:"+ex.getMessage());
            // Any server or connection failure becomes the generic server error text, which sends
            // onPostExecute down the error path.
            strError = activity.getResources().getString(R.string.error_servidor);
		} 

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Already on the UI thread, so the dialog closes immediately. On success the callback gets
        // the original barcode, since nothing else is read from the reply.
        activity.runOnUiThread(new Runnable() {
               
        		@Override
                public void run() {
        		    pd.dismiss();    
        		   
        	        if (!strError.equals("")){
        		         ((ReasignaRepActivity)activity).muestraMensajeError(strError);
        	        } else {
        		         ((ReasignaRepActivity)activity).asignacionCorrecta(strCodigoBarras);	
        	        }
                }
        });

		DinaLog.logInfo("FIN REASIGNA ENVÍO "+strCodigoBarras);

    }
    
    private List<TipoParametro> getParametros() {
		List<TipoParametro> mParametros = new ArrayList<TipoParametro>();

        TipoParametro p = new TipoParametro("strCodigoBarras", this.strCodigoBarras);
		mParametros.add(p);
        
        return mParametros;
	}
    
}

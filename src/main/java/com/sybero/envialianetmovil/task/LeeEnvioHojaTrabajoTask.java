/*
 * Looks up one scanned barcode on the server for a given work sheet and records the result in the
 * local database. onPreExecute shows a blocking progress dialog. doInBackground calls the
 * LeeEnvioHojaTrabajo SOAP operation and, when no error comes back, rebuilds the shipment code and
 * updates the local tables. onPostExecute dismisses the dialog and reports to the hosting
 * PreasignadosActivity. The three phases share state only through the task's fields, which the
 * constructor sets to empty strings and false.
 */
package com.sybero.envialianetmovil.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.PreasignadosActivity;
import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.entidades.HojasTrabajoEnvios;
import com.sybero.envialianetmovil.utils.ConexionSw;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.DinaException;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.Servicio;
import com.sybero.envialianetmovil.utils.SoapParser;
import com.sybero.envialianetmovil.utils.TipoParametro;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class LeeEnvioHojaTrabajoTask extends AsyncTask<Void, Void, Void> {
	private String strCodigoBarras;
	private int intIdHojaTrabajo;
	private String strCodEnv;
	private boolean boEnvPreAsig;
	private String strError;
	private String strGuidEnvHojaTrabajo;
	private Activity activity;
	private Context context;
	private ProgressDialog pd;
	
	/**
	 * The activity must be a PreasignadosActivity, because onPostExecute casts it to that type to
	 * report the outcome; its base context is kept for configuration and database access.
	 */
	public LeeEnvioHojaTrabajoTask(Activity activity, int intIdHojaTrabajo, String strCodigoBarras) {
		this.activity = activity;
		context = activity.getBaseContext();
		this.intIdHojaTrabajo = intIdHojaTrabajo;
		this.strCodigoBarras = strCodigoBarras;
		strCodEnv = "";
		boEnvPreAsig = false;
		strGuidEnvHojaTrabajo = "";
		strError = "";
	}
	
	@Override
    protected void onPreExecute() {
		super.onPreExecute();
	
		DinaLog.logInfo("INICIO LEE ENVÍO "+strCodigoBarras+" DE LA HOJA DE TRABAJO id:"+intIdHojaTrabajo);

        // AsyncTask expects execute on the UI thread, where runOnUiThread runs the block at once,
        // so pd is assigned before doInBackground starts and before onPostExecute dismisses it.
        activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pd = ProgressDialog.show(activity, activity.getResources().getString(R.string.espere),
						activity.getResources().getString(R.string.leyendo_envio_hoja_trabajo), true, false);
			}

		});
    }
	
	@Override
	protected Void doInBackground(Void... params) {
		
		try {
			
     	   	Servicio servicio = new Servicio(activity, "http://pda.transportes.example/soap", "LeeEnvioHojaTrabajo", getParametros());
     	   	Configuracion cfg = new Configuracion(context);
  
     	   	ConexionSw sw = new ConexionSw(servicio,cfg.getSessionId());
     	   	SoapObject respuesta = sw.execute();
     	   	
     	   	// The preassigned flag and the work-sheet entry GUID are read before the error check,
     	   	// so they are set even when the server reports an error, though they only matter on
     	   	// success.
     	   	boEnvPreAsig = Funciones.stringToBoolean(SoapParser.getString(respuesta, "boPreasignadoOut"));
     	   	strGuidEnvHojaTrabajo = SoapParser.getString(respuesta, "strGuidHojaTrabajoEnvioOut");
     	   	strError = SoapParser.getString(respuesta, "strErrorOut");
     	   	
     	   	// An empty strErrorOut means success; any other text stays in strError and is shown by
     	   	// onPostExecute.
     	   	if (strError.equals("")) {
     	   		
     	   		String strCodAgeCargoOut = SoapParser.getString(respuesta, "strCodAgeCargoOut");
     	   		String strCodAgeOriOut = SoapParser.getString(respuesta, "strCodAgeOriOut");
     	   		String strAlbaranOut = SoapParser.getString(respuesta, "strAlbaranOut");
     	   		String strBultoOut = SoapParser.getString(respuesta, "strBultoOut");
     	   		// The shipment code is the plain concatenation of cargo agency, origin agency,
     	   		// albaran and bulto, and actualizaRegistro splits it back by fixed positions, so
     	   		// each part has to come back at its full width.
     	   		strCodEnv = strCodAgeCargoOut.concat(strCodAgeOriOut).concat(strAlbaranOut).concat(strBultoOut);
     	   		
     	   		actualizaRegistro();
     	   	}
		}catch (DinaException ex){
            DinaLog.logError("Error leyendo el envío "+ strCodigoBarras +" de la hoja de trabajo id:" +intIdHojaTrabajo+ ". Ex:"+ex.getMessage());
            // Server or connection failures replace any partial result with the generic server
            // error text, so onPostExecute takes the error branch.
            strError = activity.getResources().getString(R.string.error_servidor);
		} 

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Already on the UI thread here, so the block runs immediately: the dialog is closed
        // first, then exactly one of the two activity callbacks is called.
        activity.runOnUiThread(new Runnable() {
               
        		@Override
                public void run() {
        		    pd.dismiss();    
        		   
        	        if (!strError.equals("")){
        		         ((PreasignadosActivity)activity).muestraMensajeError(strError);
        	        } else {
        		         ((PreasignadosActivity)activity).asignacionCorrecta(strCodEnv, boEnvPreAsig);	
        	        }
                }
        });

		DinaLog.logInfo("FIN LEE ENVÍO "+strCodigoBarras+" DE LA HOJA DE TRABAJO id:"+intIdHojaTrabajo);

    }
    
    /**
     * Builds the SOAP arguments: the barcode as text and the work sheet id as an integer, in that
     * order.
     */
    private List<TipoParametro> getParametros() {
		List<TipoParametro> mParametros = new ArrayList<TipoParametro>();

        TipoParametro p = new TipoParametro("strCodigoBarras", this.strCodigoBarras);
		mParametros.add(p);

        p = new TipoParametro("intIdHojaTrabajo", this.intIdHojaTrabajo);
        mParametros.add(p);
        
        return mParametros;
	}
    
    private void actualizaRegistro() {
    	// Si el envío estaba preasignado se pasa a la hoja de trabajo, si no se marca como leído
    	ContentValues args;
    	String where = "";
    	
    	where = "V_COD_AGE_CARGO = ? and V_COD_AGE_ORI = ? and V_ALBARAN = ? and V_BUL = ?";
    	// Splits strCodEnv at 0-6, 6-12, 12-22 and 22-25, so it needs at least 25 characters; for
    	// example 000123 + 000456 + 0000007890 + 001 gives back the four keys 000123, 000456,
    	// 0000007890 and 001.
    	String[] whereArgs = new String[]{strCodEnv.substring(0, 6), strCodEnv.substring(6, 12), strCodEnv.substring(12, 22), strCodEnv.substring(22, 25)};
    	// A preassigned shipment is moved: its preassignment row is deleted, then a new work-sheet
    	// row is inserted already marked as read and carrying the server's GUID. Each statement
    	// opens and closes the shared adapter on its own.
    	if (boEnvPreAsig) {
    		PDACliente.getInstanceDBAdapter(context).open(true);
    		PDACliente.getInstanceDBAdapter(context).delete("ENV_PREASIGNACIONES", where, whereArgs);
    		PDACliente.getInstanceDBAdapter(context).close();
    		
    	    args = new ContentValues();
    	    args.put("V_COD_AGE_CARGO", strCodEnv.substring(0, 6));
    	    args.put("V_COD_AGE_ORI", strCodEnv.substring(6, 12));
    	    args.put("V_ALBARAN", strCodEnv.substring(12, 22));
    	    args.put("V_BUL", strCodEnv.substring(22, 25));
    	    args.put("I_ID_HOJA_TRABAJO", intIdHojaTrabajo);
    	    args.put("B_LEIDO_REP", true);
    	    args.put(HojasTrabajoEnvios.U_GUID, strGuidEnvHojaTrabajo);
    		PDACliente.getInstanceDBAdapter(context).open(true);
    		PDACliente.getInstanceDBAdapter(context).insert("HOJAS_TRABAJO_ENVIOS", null, args);		
    		PDACliente.getInstanceDBAdapter(context).close();
    	} else {
    	    args = new ContentValues();
    	    args.put("B_LEIDO_REP", true);
    		PDACliente.getInstanceDBAdapter(context).open(true);
    		PDACliente.getInstanceDBAdapter(context).update("HOJAS_TRABAJO_ENVIOS", args, where, whereArgs);
    		PDACliente.getInstanceDBAdapter(context).close();
    	}
	}
}

/*
 * Looks up a shipment's status and block type through a SOAP call and passes both back to the
 * screen that started the lookup. onPreExecute logs the start and shows a progress dialog that
 * cannot be cancelled. doInBackground sends the first 16 characters of the code and reads two
 * fields from the reply. onPostExecute closes the dialog and then either shows an error or calls
 * procesaEstadoEnvio on a ControlAlmacenActivity or a TrazabilidadActivity. strError starts empty
 * and is the only signal passed from the background step to the UI step.
 */
package com.sybero.envialianetmovil.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.sybero.envialianetmovil.ControlAlmacenActivity;
import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.TrazabilidadActivity;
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

public class ConsultaEstadoEnvioTask extends AsyncTask<Void, Void, Void>
{
	private Activity activity = null;
	private Context context = null;
	private ProgressDialog pd;

	/**
	 * Full shipment code as given to the constructor; only its first 16 characters are sent, while
	 * log lines use the whole value.
	 */
	private String strCodEnv;
	private String strCodEstEnv;
	private String strTipoBloqueoEnv;
	/**
	 * Empty means success; doInBackground sets a message for an unknown shipment or a failed call,
	 * and onPostExecute branches on it.
	 */
	private String strError;
	
	public ConsultaEstadoEnvioTask(Activity activity, String strCodEnv)
	{
		super();
		
		this.activity = activity;
		this.context = activity.getBaseContext();
		this.strCodEnv = strCodEnv;
		strError = "";
	}

	protected void onPreExecute()
	{
		super.onPreExecute();
        DinaLog.logInfo("INICIO CONSULTA ESTADO DEL ENVÍO " + strCodEnv);
        
        pd = ProgressDialog.show(activity, activity.getResources().getString(R.string.espere),
        						 activity.getResources().getString(R.string.consultando_estado_envio), true, false);
	}

	@Override
	protected Void doInBackground(Void... arg0) 
	{
        try
		{
			Servicio servicio = new Servicio(activity, "https://pda.mensajeria.example/soap", "ConsultaEstadoEnvio", getParametros());
			ConexionSw conexionSw = new ConexionSw(servicio, new Configuracion(context).getSessionId());
			
			SoapObject xml = conexionSw.execute();
			strCodEstEnv   = SoapParser.getString(xml, "strCodEstEnv");
			strTipoBloqueoEnv = SoapParser.getString(xml, "strTipoBloqueoOut");
			
			// An empty status in a reply that parsed is treated as an unknown shipment rather than
			// as a server error.
			if (strCodEstEnv.equals(""))
			{
				strError = "No se ha encontrado el envío indicado";
			}
		}
		catch (DinaException e)
		{
			DinaLog.logError("Error consultando el estado del envío " + strCodEnv);
			strError = activity.getResources().getString(R.string.error_servidor);
		}

		return null;
	}

	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		pd.dismiss();
		
		if (!strError.equals(""))
		{
			FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(context), 
												 String.format(activity.getResources().getString(R.string.error_consulta_estado), strError));
		}
		else
		{
			// Results reach only these two activity types; from any other activity a successful
			// lookup has no visible effect.
			if (activity instanceof ControlAlmacenActivity)
			{
				((ControlAlmacenActivity)activity).procesaEstadoEnvio(strCodEstEnv, strTipoBloqueoEnv);
			}
			else if (activity instanceof TrazabilidadActivity)
			{
				((TrazabilidadActivity)activity).procesaEstadoEnvio(strCodEstEnv, strTipoBloqueoEnv);
			}
		}
		
        DinaLog.logInfo("FIN CONSULTA ESTADO DEL ENVÍO " + strCodEnv);
	}

	private List<TipoParametro> getParametros()
	{
		List<TipoParametro> parametros = new ArrayList<TipoParametro>();
		TipoParametro param;

		// strCodEnv must hold at least 16 characters, or substring throws; a 20-character code
		// sends only its first 16.
		param = new TipoParametro("strCodEnv", this.strCodEnv.substring(0, 16));
		parametros.add(param);
		
		return parametros;
	}
}

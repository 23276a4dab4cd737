/*
 * Asks a SOAP service for convenience points near a shipment's destination address and hands the
 * JSON reply to an IncidenciasActivity. onPreExecute logs the start and shows a progress dialog
 * that cannot be cancelled. doInBackground sends five address fields read from the shipment and
 * keeps the returned JSON string. onPostExecute dismisses the dialog and picks one of three
 * outcomes. strError and strJsonPuntosConv both start empty, so a field left untouched means no
 * error or no data.
 */
package com.sybero.envialianetmovil.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.sybero.envialianetmovil.IncidenciasActivity;
import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.entidades.Entidad;
import com.sybero.envialianetmovil.entidades.Envios;
import com.sybero.envialianetmovil.utils.ConexionSw;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.Servicio;
import com.sybero.envialianetmovil.utils.SoapParser;
import com.sybero.envialianetmovil.utils.TipoParametro;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ConsultaPuntosConvenienciaTask extends AsyncTask<Void, Void, Void>
{
	private Activity activity = null;
	private ProgressDialog pd;

	/**
	 * Raw JSON text taken from the reply's strJsonOut field; it is passed on without being parsed
	 * here.
	 */
	private String strJsonPuntosConv;
	private String strError;
	/**
	 * Must be an Envios, since getParametros casts it to read the destination address.
	 */
	private final Entidad reparto;
	
	public ConsultaPuntosConvenienciaTask(Activity activity, final Entidad reparto)
	{
		super();
		
		this.activity = activity;
		this.reparto = reparto;
		strJsonPuntosConv = "";
		strError = "";
	}

	protected void onPreExecute()
	{
		super.onPreExecute();
        DinaLog.logInfo("INICIO CONSULTA PUNTOS DE CONVENIENCIA");
        
        pd = ProgressDialog.show(activity, activity.getResources().getString(R.string.espere),
        						 activity.getResources().getString(R.string.consultando_puntos_conveniencia), true, false);
	}

	@Override
	protected Void doInBackground(Void... arg0) 
	{
        try
		{
			Servicio servicio = new Servicio(activity, "http://pda.mensajeria.example/soap", "ConsultaPuntosConveniencia", getParametros());
			ConexionSw conexionSw = new ConexionSw(servicio, new Configuracion(activity).getSessionId());
						
			SoapObject xml = conexionSw.execute();
			strJsonPuntosConv = SoapParser.getString(xml, "strJsonOut");
		}
		catch (Exception e)
		{
			// Any exception, not only DinaException, ends up here, so every failure shows the
			// generic server error message and strJsonPuntosConv stays empty.
			DinaLog.logError("Error consultando los puntos de conveniencia");
			strError = activity.getResources().getString(R.string.error_servidor);
		}

		return null;
	}

	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		pd.dismiss();
		
		// An error takes priority. Otherwise a null or empty JSON string shows the no-points
		// message, and only a non-empty one goes to showPuntosConveniencia, which runs only when
		// the activity is an IncidenciasActivity.
		if (!strError.equals(""))
		{
			FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(activity), strError);
		}
		else if (Funciones.isNull(strJsonPuntosConv, "").equals(""))
		{
			FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(activity),
					activity.getString(R.string.sin_puntos_conveniencia));
		}
		else
		{
			if (activity instanceof IncidenciasActivity)
			{
				((IncidenciasActivity)activity).showPuntosConveniencia(strJsonPuntosConv);
			}
		}
		
        DinaLog.logInfo("FIN CONSULTA PUNTOS DE CONVENIENCIA");
	}

	private List<TipoParametro> getParametros()
	{
		List<TipoParametro> parametros = new ArrayList<TipoParametro>();
		TipoParametro param;

		// Dirección de destino del envío
		Envios envio = (Envios) reparto;
		// Each address field goes through Funciones.isNull with an empty default, so a missing one
		// is sent as an empty string rather than null; the service receives the five parameters in
		// this order.
		param = new TipoParametro("strTipoVia", Funciones.isNull(envio.getvTipoViaDes(), ""));
		parametros.add(param); 
		param = new TipoParametro("strNum", Funciones.isNull(envio.getvNumDes(), ""));
		parametros.add(param);
		param = new TipoParametro("strDir", Funciones.isNull(envio.getvDirDes(), ""));
		parametros.add(param);
		param = new TipoParametro("strCP", Funciones.isNull(envio.getvCpDes(), ""));
		parametros.add(param);
		param = new TipoParametro("strPob", Funciones.isNull(envio.getvPobDes(), ""));
		parametros.add(param);
		
		return parametros;
	}
}

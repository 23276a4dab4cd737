/*
 * Looks up a scanned barcode through a SOAP call off the UI thread and reports any error back to
 * the screen that started it. The constructor stores the activity and barcode. onPreExecute shows
 * a progress dialog. doInBackground sends the barcode with the stored session id and copies the
 * reply fields into instance fields. onPostExecute closes the dialog and passes a non-empty error
 * string to whichever of three screen types launched the task.
 */
package com.sybero.envialianetmovil.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.sybero.envialianetmovil.ControlAlmacenActivity;
import com.sybero.envialianetmovil.DistribucionActivity;
import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.TrazabilidadActivity;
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

public class ConsultaEnvBultoTask extends AsyncTask<Void, Void, Void>
{
	private Activity activity = null;
	private ProgressDialog pd;

	private String strCodigoBarras;
	private String strCodAgeCargo;
	private String strAlbaran;
	private String strBulto;
	private String strCodAgeDes;
	private String strCpDes;
	private String strCodTipoServ;
	private String strCodEst;
	private String strTipoBloqueo;
	private String strError;
	
	public ConsultaEnvBultoTask(Activity activity, String strCodigoBarras)
	{
		super();
		
		this.activity = activity;
		this.strCodigoBarras = strCodigoBarras;
		// The error text starts empty, so onPostExecute treats the lookup as successful unless the
		// reply or the catch block sets some text.
		strError = "";
	}

	protected void onPreExecute()
	{
		super.onPreExecute();
        DinaLog.logInfo("INICIO CONSULTA DEL BULTO " + strCodigoBarras);
        
        // The two flags make the dialog indeterminate and not cancelable, so the user waits until
        // onPostExecute dismisses it.
        pd = ProgressDialog.show(activity, activity.getResources().getString(R.string.espere),
        						 activity.getResources().getString(R.string.consultando_bulto_envio), true, false);
	}

	@Override
	protected Void doInBackground(Void... arg0) 
	{
        try
		{
			Servicio servicio = new Servicio(activity, "http://pda.mensajeria.example/soap", "ConsultaEnvBulto", getParametros());
			// The session id is read from the stored configuration on every run, not kept in the
			// task.
			ConexionSw conexionSw = new ConexionSw(servicio, new Configuracion(activity).getSessionId());
						
			SoapObject xml = conexionSw.execute();
			strCodAgeCargo = SoapParser.getString(xml, "strCodAgeCargoOut");
			strAlbaran = SoapParser.getString(xml, "strAlbaranOut");
			strBulto = SoapParser.getString(xml, "strBultoOut");
			strCodAgeDes = SoapParser.getString(xml, "strCodAgeDesOut");
			strCpDes = SoapParser.getString(xml, "strCpDesOut");
			strCodTipoServ = SoapParser.getString(xml, "strCodTipoServOut");
			strCodEst = SoapParser.getString(xml, "strCodEstOut");
			strTipoBloqueo = SoapParser.getString(xml, "strTipoBloqueoOut");
			// The error comes from the reply itself, so a failure reported by the server also
			// reaches the error branch whenever the returned text is not empty.
			strError = SoapParser.getString(xml, "strErrorOut");
		}
		catch (DinaException e)
		{
			DinaLog.logError("Error consultando el bulto " + strCodigoBarras);
			// On a call failure, a localized generic server message is shown instead of any text
			// from the reply.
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
			// Any other activity type gets no message, so for it the error shows only in the logs.
			if (activity instanceof ControlAlmacenActivity)
			{
				((ControlAlmacenActivity)activity).muestraMensajeError(strError);
			}
			else if (activity instanceof DistribucionActivity)
			{
				((DistribucionActivity)activity).muestraMensajeError(strError);
			}
			else if (activity instanceof TrazabilidadActivity)
			{
				((TrazabilidadActivity)activity).muestraMensajeError(strError);
			}
		}
		else
		{
			strCodAgeCargo.concat(strAlbaran).concat(strBulto);
		}
		
        DinaLog.logInfo("FIN CONSULTA DEL BULTO " + strCodigoBarras);
	}

	private List<TipoParametro> getParametros()
	{
		// The request carries exactly one parameter, named after the barcode field.
		List<TipoParametro> parametros = new ArrayList<TipoParametro>();
		TipoParametro param;

		param = new TipoParametro("strCodigoBarras", strCodigoBarras);
		parametros.add(param);
		
		return parametros;
	}
}

/*
 * Runs a rider-summary lookup off the UI thread. onPreExecute shows a blocking progress dialog.
 * doInBackground calls the ConsultaResumenRep SOAP operation with the rider code and parses the
 * XML returned in strXmlOut into summary records, deriving one work-sheet object from each.
 * onPostExecute, back on the UI thread, either shows an error or opens ResumenRepartidorActivity
 * with both lists. The background step and the UI step share state only through fields, and an
 * empty strError is what marks the call as a success.
 */
package com.sybero.envialianetmovil.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.ResumenRepartidorActivity;
import com.sybero.envialianetmovil.entidades.Entidad;
import com.sybero.envialianetmovil.entidades.HojasTrabajo;
import com.sybero.envialianetmovil.entidades.HojasTrabajoResumen;
import com.sybero.envialianetmovil.utils.ConexionSw;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.Servicio;
import com.sybero.envialianetmovil.utils.SoapParser;
import com.sybero.envialianetmovil.utils.TipoParametro;
import com.sybero.envialianetmovil.utils.XMLHandler;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ConsultaResumenRepTask extends AsyncTask<Void, Void, Void>{

	/**
	 * Created in onPreExecute and dismissed in onPostExecute, so it stays null until the task has
	 * been executed.
	 */
	private ProgressDialog pd;
	private Activity activity;
	private Context context;
	/**
	 * Raw SOAP response from the connection; only its strXmlOut property is read.
	 */
	private SoapObject resultado;
	/**
	 * Filled by parseaResumenRepartidor, where each loop pass appends one sheet here and one
	 * summary to listHojasTrabajoResumen, so the same index in both lists comes from the same XML
	 * record.
	 */
	private ArrayList<HojasTrabajo> listHojasTrabajo;
	private ArrayList<HojasTrabajoResumen> listHojasTrabajoResumen;
	private String strCodRep;
	/**
	 * Empty means success. Only the catch in doInBackground sets it, so a failure inside
	 * parseaResumenRepartidor leaves it empty and the summary activity still opens with whatever
	 * the lists hold.
	 */
	private String strError;
	
	private String xml = "<SINCRONIZACION>" +
			"<MOD>" +
			"<HOJAS_TRABAJO_RESUMEN I_ID='88' V_COD='46' V_COD_REP='2' D_FEC_HORA_DEFINITIVA='13/03/23 18:52:00' I_TOTAL_ENV_ENTREGADOS='1' I_TOTAL_ENV_INCIDENCIA='0' I_TOTAL_ENV_PENDIENTES='0' I_TOTAL_ENV_ENTREGADOS_ACUSE_RET='0' F_IMPORTE_TOTAL_ECONOMICO_ENV_ENTREGADOS='0' I_TOTAL_REC_REALIZADAS='0' I_TOTAL_REC_INCIDENCIA='0' I_TOTAL_REC_PENDIENTES='0' F_IMPORTE_TOTAL_ACTICIPO_REC_REALIZADOS='0'/>" +
			"<HOJAS_TRABAJO_RESUMEN I_ID='89' V_COD='47' V_COD_REP='2' D_FEC_HORA_DEFINITIVA='14/03/23 19:04:03' I_TOTAL_ENV_ENTREGADOS='0' I_TOTAL_ENV_INCIDENCIA='0' I_TOTAL_ENV_PENDIENTES='3' I_TOTAL_ENV_ENTREGADOS_ACUSE_RET='0' F_IMPORTE_TOTAL_ECONOMICO_ENV_ENTREGADOS='0' I_TOTAL_REC_REALIZADAS='0' I_TOTAL_REC_INCIDENCIA='0' I_TOTAL_REC_PENDIENTES='0' F_IMPORTE_TOTAL_ACTICIPO_REC_REALIZADOS='0'/>" +
			"<HOJAS_TRABAJO_RESUMEN I_ID='92' V_COD='50' V_COD_REP='2' D_FEC_HORA_DEFINITIVA='15/03/23 10:23:54' I_TOTAL_ENV_ENTREGADOS='0' I_TOTAL_ENV_INCIDENCIA='0' I_TOTAL_ENV_PENDIENTES='0' I_TOTAL_ENV_ENTREGADOS_ACUSE_RET='0' F_IMPORTE_TOTAL_ECONOMICO_ENV_ENTREGADOS='0' I_TOTAL_REC_REALIZADAS='0' I_TOTAL_REC_INCIDENCIA='0' I_TOTAL_REC_PENDIENTES='1' F_IMPORTE_TOTAL_ACTICIPO_REC_REALIZADOS='0'/>" +
			"<HOJAS_TRABAJO_RESUMEN I_ID='104' V_COD='61' V_COD_REP='2' D_FEC_HORA_DEFINITIVA='16/03/23 13:30:16' I_TOTAL_ENV_ENTREGADOS='1' I_TOTAL_ENV_INCIDENCIA='0' I_TOTAL_ENV_PENDIENTES='0' I_TOTAL_ENV_ENTREGADOS_ACUSE_RET='0' F_IMPORTE_TOTAL_ECONOMICO_ENV_ENTREGADOS='0' I_TOTAL_REC_REALIZADAS='0' I_TOTAL_REC_INCIDENCIA='0' I_TOTAL_REC_PENDIENTES='0' F_IMPORTE_TOTAL_ACTICIPO_REC_REALIZADOS='0'/>" +
			"<HOJAS_TRABAJO_RESUMEN I_ID='110' V_COD='64' V_COD_REP='2' D_FEC_HORA_DEFINITIVA='21/03/23 12:39:23' I_TOTAL_ENV_ENTREGADOS='1' I_TOTAL_ENV_INCIDENCIA='0' I_TOTAL_ENV_PENDIENTES='0' I_TOTAL_ENV_ENTREGADOS_ACUSE_RET='0' F_IMPORTE_TOTAL_ECONOMICO_ENV_ENTREGADOS='0' I_TOTAL_REC_REALIZADAS='0' I_TOTAL_REC_INCIDENCIA='0' I_TOTAL_REC_PENDIENTES='0' F_IMPORTE_TOTAL_ACTICIPO_REC_REALIZADOS='0'/>" +
			"<HOJAS_TRABAJO_RESUMEN I_ID='111' V_COD='65' V_COD_REP='2' D_FEC_HORA_DEFINITIVA='21/03/23 12:58:38' I_TOTAL_ENV_ENTREGADOS='1' I_TOTAL_ENV_INCIDENCIA='0' I_TOTAL_ENV_PENDIENTES='0' I_TOTAL_ENV_ENTREGADOS_ACUSE_RET='0' F_IMPORTE_TOTAL_ECONOMICO_ENV_ENTREGADOS='0' I_TOTAL_REC_REALIZADAS='0' I_TOTAL_REC_INCIDENCIA='0' I_TOTAL_REC_PENDIENTES='0' F_IMPORTE_TOTAL_ACTICIPO_REC_REALIZADOS='0'/>" +
			"<HOJAS_TRABAJO_RESUMEN I_ID='112' V_COD='66' V_COD_REP='2' D_FEC_HORA_DEFINITIVA='21/03/23 16:36:56' I_TOTAL_ENV_ENTREGADOS='2' I_TOTAL_ENV_INCIDENCIA='0' I_TOTAL_ENV_PENDIENTES='0' I_TOTAL_ENV_ENTREGADOS_ACUSE_RET='0' F_IMPORTE_TOTAL_ECONOMICO_ENV_ENTREGADOS='17' I_TOTAL_REC_REALIZADAS='0' I_TOTAL_REC_INCIDENCIA='0' I_TOTAL_REC_PENDIENTES='0' F_IMPORTE_TOTAL_ACTICIPO_REC_REALIZADOS='0'/>" +
			"<HOJAS_TRABAJO_RESUMEN I_ID='113' V_COD='67' V_COD_REP='2' D_FEC_HORA_DEFINITIVA='21/03/23 17:44:08' I_TOTAL_ENV_ENTREGADOS='2' I_TOTAL_ENV_INCIDENCIA='0' I_TOTAL_ENV_PENDIENTES='0' I_TOTAL_ENV_ENTREGADOS_ACUSE_RET='0' F_IMPORTE_TOTAL_ECONOMICO_ENV_ENTREGADOS='0' I_TOTAL_REC_REALIZADAS='0' I_TOTAL_REC_INCIDENCIA='0' I_TOTAL_REC_PENDIENTES='0' F_IMPORTE_TOTAL_ACTICIPO_REC_REALIZADOS='0'/>" +
			"<HOJAS_TRABAJO_RESUMEN I_ID='159' V_COD='70' V_COD_REP='2' D_FEC_HORA_DEFINITIVA='23/03/23 18:03:43' I_TOTAL_ENV_ENTREGADOS='1' I_TOTAL_ENV_INCIDENCIA='0' I_TOTAL_ENV_PENDIENTES='0' I_TOTAL_ENV_ENTREGADOS_ACUSE_RET='0' F_IMPORTE_TOTAL_ECONOMICO_ENV_ENTREGADOS='0' I_TOTAL_REC_REALIZADAS='0' I_TOTAL_REC_INCIDENCIA='0' I_TOTAL_REC_PENDIENTES='0' F_IMPORTE_TOTAL_ACTICIPO_REC_REALIZADOS='0'/>" +
			"<HOJAS_TRABAJO_RESUMEN I_ID='163' V_COD='74' V_COD_REP='2' D_FEC_HORA_DEFINITIVA='23/03/23 18:04:58' I_TOTAL_ENV_ENTREGADOS='1' I_TOTAL_ENV_INCIDENCIA='0' I_TOTAL_ENV_PENDIENTES='0' I_TOTAL_ENV_ENTREGADOS_ACUSE_RET='0' F_IMPORTE_TOTAL_ECONOMICO_ENV_ENTREGADOS='0' I_TOTAL_REC_REALIZADAS='0' I_TOTAL_REC_INCIDENCIA='0' I_TOTAL_REC_PENDIENTES='0' F_IMPORTE_TOTAL_ACTICIPO_REC_REALIZADOS='0'/>" +
			"<HOJAS_TRABAJO_RESUMEN I_ID='165' V_COD='76' V_COD_REP='2' D_FEC_HORA_DEFINITIVA='24/03/23 10:15:32' I_TOTAL_ENV_ENTREGADOS='1' I_TOTAL_ENV_INCIDENCIA='0' I_TOTAL_ENV_PENDIENTES='0' I_TOTAL_ENV_ENTREGADOS_ACUSE_RET='0' F_IMPORTE_TOTAL_ECONOMICO_ENV_ENTREGADOS='0' I_TOTAL_REC_REALIZADAS='0' I_TOTAL_REC_INCIDENCIA='0' I_TOTAL_REC_PENDIENTES='0' F_IMPORTE_TOTAL_ACTICIPO_REC_REALIZADOS='0'/>" +
			"<HOJAS_TRABAJO_RESUMEN I_ID='176' V_COD='81' V_COD_REP='2' D_FEC_HORA_DEFINITIVA='28/03/23 11:17:24' I_TOTAL_ENV_ENTREGADOS='1' I_TOTAL_ENV_INCIDENCIA='0' I_TOTAL_ENV_PENDIENTES='0' I_TOTAL_ENV_ENTREGADOS_ACUSE_RET='0' F_IMPORTE_TOTAL_ECONOMICO_ENV_ENTREGADOS='0' I_TOTAL_REC_REALIZADAS='0' I_TOTAL_REC_INCIDENCIA='0' I_TOTAL_REC_PENDIENTES='0' F_IMPORTE_TOTAL_ACTICIPO_REC_REALIZADOS='0'/>" +
			"<HOJAS_TRABAJO_RESUMEN I_ID='177' V_COD='82' V_COD_REP='2' D_FEC_HORA_DEFINITIVA='28/03/23 11:22:24' I_TOTAL_ENV_ENTREGADOS='1' I_TOTAL_ENV_INCIDENCIA='0' I_TOTAL_ENV_PENDIENTES='0' I_TOTAL_ENV_ENTREGADOS_ACUSE_RET='0' F_IMPORTE_TOTAL_ECONOMICO_ENV_ENTREGADOS='0' I_TOTAL_REC_REALIZADAS='0' I_TOTAL_REC_INCIDENCIA='0' I_TOTAL_REC_PENDIENTES='0' F_IMPORTE_TOTAL_ACTICIPO_REC_REALIZADOS='0'/>" +
			"<HOJAS_TRABAJO_RESUMEN I_ID='181' V_COD='86' V_COD_REP='2' D_FEC_HORA_DEFINITIVA='30/03/23 11:24:59' I_TOTAL_ENV_ENTREGADOS='0' I_TOTAL_ENV_INCIDENCIA='0' I_TOTAL_ENV_PENDIENTES='4' I_TOTAL_ENV_ENTREGADOS_ACUSE_RET='0' F_IMPORTE_TOTAL_ECONOMICO_ENV_ENTREGADOS='0' I_TOTAL_REC_REALIZADAS='0' I_TOTAL_REC_INCIDENCIA='0' I_TOTAL_REC_PENDIENTES='0' F_IMPORTE_TOTAL_ACTICIPO_REC_REALIZADOS='0'/>" +
			"<HOJAS_TRABAJO_RESUMEN I_ID='186' V_COD='89' V_COD_REP='2' D_FEC_HORA_DEFINITIVA='12/04/23 13:07:52' I_TOTAL_ENV_ENTREGADOS='0' I_TOTAL_ENV_INCIDENCIA='0' I_TOTAL_ENV_PENDIENTES='2' I_TOTAL_ENV_ENTREGADOS_ACUSE_RET='0' F_IMPORTE_TOTAL_ECONOMICO_ENV_ENTREGADOS='0' I_TOTAL_REC_REALIZADAS='0' I_TOTAL_REC_INCIDENCIA='0' I_TOTAL_REC_PENDIENTES='0' F_IMPORTE_TOTAL_ACTICIPO_REC_REALIZADOS='0'/>" +
			"<HOJAS_TRABAJO_RESUMEN I_ID='188' V_COD='91' V_COD_REP='2' D_FEC_HORA_DEFINITIVA='12/04/23 12:39:31' I_TOTAL_ENV_ENTREGADOS='0' I_TOTAL_ENV_INCIDENCIA='0' I_TOTAL_ENV_PENDIENTES='1' I_TOTAL_ENV_ENTREGADOS_ACUSE_RET='0' F_IMPORTE_TOTAL_ECONOMICO_ENV_ENTREGADOS='0' I_TOTAL_REC_REALIZADAS='0' I_TOTAL_REC_INCIDENCIA='0' I_TOTAL_REC_PENDIENTES='0' F_IMPORTE_TOTAL_ACTICIPO_REC_REALIZADOS='0'/>" +
			"<HOJAS_TRABAJO_RESUMEN I_ID='190' V_COD='93' V_COD_REP='2' D_FEC_HORA_DEFINITIVA='13/04/23 10:31:55' I_TOTAL_ENV_ENTREGADOS='0' I_TOTAL_ENV_INCIDENCIA='1' I_TOTAL_ENV_PENDIENTES='1' I_TOTAL_ENV_ENTREGADOS_ACUSE_RET='0' F_IMPORTE_TOTAL_ECONOMICO_ENV_ENTREGADOS='0' I_TOTAL_REC_REALIZADAS='0' I_TOTAL_REC_INCIDENCIA='0' I_TOTAL_REC_PENDIENTES='2' F_IMPORTE_TOTAL_ACTICIPO_REC_REALIZADOS='0'/>" +
			"<HOJAS_TRABAJO_RESUMEN I_ID='192' V_COD='95' V_COD_REP='2' D_FEC_HORA_DEFINITIVA='13/04/23 13:10:18' I_TOTAL_ENV_ENTREGADOS='0' I_TOTAL_ENV_INCIDENCIA='1' I_TOTAL_ENV_PENDIENTES='0' I_TOTAL_ENV_ENTREGADOS_ACUSE_RET='0' F_IMPORTE_TOTAL_ECONOMICO_ENV_ENTREGADOS='0' I_TOTAL_REC_REALIZADAS='0' I_TOTAL_REC_INCIDENCIA='0' I_TOTAL_REC_PENDIENTES='0' F_IMPORTE_TOTAL_ACTICIPO_REC_REALIZADOS='0'/>" +
			"<HOJAS_TRABAJO_RESUMEN I_ID='193' V_COD='96' V_COD_REP='2' D_FEC_HORA_DEFINITIVA='13/04/23 13:24:31' I_TOTAL_ENV_ENTREGADOS='0' I_TOTAL_ENV_INCIDENCIA='1' I_TOTAL_ENV_PENDIENTES='0' I_TOTAL_ENV_ENTREGADOS_ACUSE_RET='0' F_IMPORTE_TOTAL_ECONOMICO_ENV_ENTREGADOS='0' I_TOTAL_REC_REALIZADAS='0' I_TOTAL_REC_INCIDENCIA='0' I_TOTAL_REC_PENDIENTES='0' F_IMPORTE_TOTAL_ACTICIPO_REC_REALIZADOS='0'/>" +
			"<HOJAS_TRABAJO_RESUMEN I_ID='195' V_COD='97' V_COD_REP='2' D_FEC_HORA_DEFINITIVA='17/04/23 13:34:32' I_TOTAL_ENV_ENTREGADOS='0' I_TOTAL_ENV_INCIDENCIA='0' I_TOTAL_ENV_PENDIENTES='0' I_TOTAL_ENV_ENTREGADOS_ACUSE_RET='0' F_IMPORTE_TOTAL_ECONOMICO_ENV_ENTREGADOS='0' I_TOTAL_REC_REALIZADAS='0' I_TOTAL_REC_INCIDENCIA='0' I_TOTAL_REC_PENDIENTES='1' F_IMPORTE_TOTAL_ACTICIPO_REC_REALIZADOS='0'/>" +
			"<HOJAS_TRABAJO_RESUMEN I_ID='205' V_COD='106' V_COD_REP='2' D_FEC_HORA_DEFINITIVA='10/05/23 13:55:47' I_TOTAL_ENV_ENTREGADOS='0' I_TOTAL_ENV_INCIDENCIA='0' I_TOTAL_ENV_PENDIENTES='0' I_TOTAL_ENV_ENTREGADOS_ACUSE_RET='0' F_IMPORTE_TOTAL_ECONOMICO_ENV_ENTREGADOS='0' I_TOTAL_REC_REALIZADAS='0' I_TOTAL_REC_INCIDENCIA='0' I_TOTAL_REC_PENDIENTES='0' F_IMPORTE_TOTAL_ACTICIPO_REC_REALIZADOS='0'/>" +
			"</MOD>" +
			"</SINCRONIZACION>";
	
	/**
	 * The lists start empty rather than null, so onPostExecute can always put them in the intent
	 * even when no records arrive.
	 */
	public ConsultaResumenRepTask(Activity activity, String strCodRep) {
		this.activity = activity;
		// The base context is used later for the configuration, the database adapter, the Intent
		// and the Toast, while the Activity itself is kept for dialogs, resources and starting the
		// next screen.
		this.context = activity.getBaseContext();
		this.strCodRep = strCodRep;
		this.listHojasTrabajo = new ArrayList<HojasTrabajo>();
		this.listHojasTrabajoResumen = new ArrayList<HojasTrabajoResumen>();
		this.strError = "";
	}

	@Override
	protected void onPreExecute() {		
		super.onPreExecute();
		
		DinaLog.logInfo("INICIO CONSULTA RESUMEN DEL REPARTIDOR");
		
		// The last two arguments make the dialog indeterminate and not cancelable, so the user
		// cannot dismiss it and it stays until onPostExecute.
		pd = ProgressDialog.show(activity, activity.getResources().getString(R.string.espere), activity.getResources().getString(R.string.consultando_resumen_rep), true, false);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		try {
			// Recoger todos los datos de resumen de repartidor
			
			Servicio servicio = new Servicio(activity, "http://pda.service.example/soap", "ConsultaResumenRep", getParametros());
			// The session id read from configuration is handed to the connection together with the
			// service description built above.
			Configuracion configuracion = new Configuracion(context);
			ConexionSw conexion = new ConexionSw(servicio, configuracion.getSessionId());
			// The call blocks until the server answers or fails, which is why it runs here on the
			// worker thread.
			resultado = conexion.execute();
			
			// An empty strXmlOut skips parsing, so the lists stay empty and the summary screen
			// opens with no rows. If the property is absent or the call failed, any exception
			// raised here is handled by the catch below.
			if (!SoapParser.getString(resultado, "strXmlOut").equals("")) {
				parseaResumenRepartidor(SoapParser.getString(resultado, "strXmlOut"));
			}
				
		} catch (Exception e) {
			// Any exception in the call, whether from network, SOAP or reading the response, is
			// reduced to the localized server-error text. The exception's own message is not
			// logged or shown.
			DinaLog.logError("Error consultando el resumen del repartidor");
			strError = activity.getResources().getString(R.string.error_servidor);
		}
		
		// No result is returned because the outcome travels through strError and the list fields.
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// The dialog is dismissed first so that neither the error message nor the next activity
		// appears behind it.
		pd.dismiss();
		
		if (!strError.equals("")) {
			FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(context), strError);
		} else {
			// Llamada al activity para mostrar el resumen de repartidor
			Intent intent = new Intent(context, ResumenRepartidorActivity.class);
			intent.putExtra("repartidor", strCodRep);
			// An ArrayList is passed through the Serializable overload of putExtra, so its element
			// types must be serializable for the extras to be written.
			intent.putExtra("listHojasTrabajo", listHojasTrabajo);
			intent.putExtra("listHojasTrabajoResumen", listHojasTrabajoResumen);
			// The calling activity receives this screen's result in onActivityResult under the
			// RESULT_RESUMEN_REPARTIDOR request code.
			activity.startActivityForResult(intent, Constantes.RESULT_RESUMEN_REPARTIDOR);
		}
		
		DinaLog.logInfo("FIN CONSULTA RESUMEN DEL REPARTIDOR");
	}
	
	/**
	 * Builds the single SOAP parameter. Its name "strCodRep" must match the parameter name the
	 * service operation expects.
	 */
	private List<TipoParametro> getParametros () {
		List<TipoParametro> lstParametros = new ArrayList<TipoParametro>();
		lstParametros.add(new TipoParametro("strCodRep", strCodRep));		
		return lstParametros;
	}
	
	/**
	 * Parses the XML with SAX through XMLHandler and fills both list fields. It logs the full
	 * received XML, and it catches every exception itself, so a malformed document never reaches
	 * strError.
	 */
	private void parseaResumenRepartidor(String xmlRecibido) {
		
		DinaLog.logInfo("Parseando xml resumen de repartidor...");		
		DinaLog.logInfo("Xml recibido: " + xmlRecibido);
		
		try {			
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Namespace awareness is switched on before the parser is created, because the factory
			// applies the setting only to parsers built after it.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// No resolver entidades externas del xml recibido
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			
			// Obtenemos una referencia a la BBDD
			PDACliente.getInstanceDBAdapter(context);			
		   
			// A new handler is created for each parse, so records from an earlier call never mix
			// into this one.
			XMLHandler xmlHandler = new XMLHandler();

			xr.setContentHandler(xmlHandler);
			// The string is encoded as UTF-8 bytes and wrapped in an InputSource so the SAX reader
			// can consume it as a byte stream.
			ByteArrayInputStream  bais = new ByteArrayInputStream(xmlRecibido.getBytes("UTF-8"));
			xr.parse(new InputSource(bais));
			
			// Collects whatever entities the handler built while parsing. A null or empty list
			// takes the else branch and only logs.
			List<Entidad> listRegistros = xmlHandler.getRegistrosPendientesCambios();
			Entidad registro;
			
			if (listRegistros != null && listRegistros.size() > 0) {
				for (int i = 0; i < listRegistros.size(); i++) {
					registro = listRegistros.get(i);
					registro.getValues();					
					// Each record is cast on the assumption that it is a HojasTrabajoResumen. Any
					// other entity type throws ClassCastException, which the outer catch absorbs,
					// so the loop stops there and records added before it remain in both lists.
					HojasTrabajoResumen new_hojaTrabajoResumen = (HojasTrabajoResumen) listRegistros.get(i);
					// Every summary is marked as checked before it is handed to the next screen.
					new_hojaTrabajoResumen.setChecked(true);
					listHojasTrabajoResumen.add(new_hojaTrabajoResumen);
					
					// Derives a work sheet that mirrors the summary's id, code and rider code. For
					// example, a summary with id 88 and code 46 yields a sheet with id 88 and code
					// 46.
					HojasTrabajo new_hojaTrabajo = new HojasTrabajo();
					new_hojaTrabajo.setiId(new_hojaTrabajoResumen.getiId());
					new_hojaTrabajo.setvCod(new_hojaTrabajoResumen.getvCod());
					new_hojaTrabajo.setvCodRep(new_hojaTrabajoResumen.getvCodRep());
					// The summary's definitive date-time is stored in the sheet's provisional
					// date-time field, because the sheet object is filled through its provisional
					// setter.
					new_hojaTrabajo.setdFecHoraProvisional(new_hojaTrabajoResumen.getdFecHoraDefinitiva());
					// The derived sheet is marked as checked too, so both lists arrive fully
					// selected.
					new_hojaTrabajo.setChecked(true);
					listHojasTrabajo.add(new_hojaTrabajo);
				}			
			} else {
				DinaLog.logInfo("No hay planificación de ruta para grabar.");
			}			
			
		} catch (Exception e) {
			// Only a log entry is written here, and strError stays empty, so onPostExecute still
			// takes the success branch with lists that may be partly filled or empty.
			DinaLog.logError("No se ha podido parsear el xml.");
		}
	}
}

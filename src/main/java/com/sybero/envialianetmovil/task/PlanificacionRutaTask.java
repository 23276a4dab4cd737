/*
 * Requests a planned delivery route from the server and stores the returned plan locally.
 * onPreExecute marks planning as in progress in Configuracion and shows a blocking dialog.
 * doInBackground sends the PlanificacionRuta SOAP operation an XML list of the services in
 * listRepartos plus the courier's last known position. On a non-empty reply it wipes the stored
 * plan, parses the new one into REP_PLAN_RUTA and REP_PLAN_RUTA_COOR, and updates service
 * coordinates in ENVIOS or RECOGIDAS. onPostExecute closes the dialog, shows any error or asks a
 * RepartosListActivity to refresh, and clears the in-progress flag.
 */
package com.sybero.envialianetmovil.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.RepartosListActivity;
import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.Entidad;
import com.sybero.envialianetmovil.entidades.Repartos;
import com.sybero.envialianetmovil.utils.ConexionSw;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.DinaException;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.Servicio;
import com.sybero.envialianetmovil.utils.SoapParser;
import com.sybero.envialianetmovil.utils.TipoParametro;
import com.sybero.envialianetmovil.utils.XMLHandler;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class PlanificacionRutaTask extends AsyncTask<Void, Void, Void> {
    private String strError;
   	private ArrayList<Repartos> listRepartos;
	private Context context;
   	private Configuracion cfg;
   	private ProgressDialog pd;
   	private Activity activity;
   	
    /**
     * Configuracion is created once here and shared by all three phases, which read the session
     * and last position and set the planning flags through it.
     */
    public PlanificacionRutaTask(Activity activity,ArrayList<Repartos> listRepartos) {
		this.activity = activity;
		context = activity.getBaseContext();
   		cfg = new Configuracion(context);
		this.listRepartos = listRepartos;
    }
	
    @Override
    protected void onPreExecute() {
		super.onPreExecute();
		
		DinaLog.logInfo("INICIO PLANIFICACIÓN DE RUTA");
		// Set before the request starts and cleared at the end of onPostExecute whatever the
		// outcome, so it stays true for the whole run.
		cfg.setPlanRutaEnProceso(true);

		activity.runOnUiThread(new Runnable() {
   			public void run() {
   				pd = ProgressDialog.show(activity, activity.getResources().getString(R.string.espere),activity.getResources().getString(R.string.planificando_ruta), true, false);
   			}
		});
    }
    
	@Override
	protected Void doInBackground(Void... params) {
		try{
			// Reset on every run so an earlier error text cannot make onPostExecute report a
			// failure.
			strError = "";
			Servicio servicio = new Servicio(activity,"http://pda.transportes.example/soap", "PlanificacionRuta", getParametros());
			ConexionSw sw = new ConexionSw(servicio,cfg.getSessionId());
       	   	SoapObject respuesta = sw.execute();
       	   	
       	   	// Only a non-empty strXmlOut replaces the stored plan. The old rows are deleted first
       	   	// so the new ones do not mix with them, and only then is the plan marked as no longer
       	   	// to be requested.
       	   	if (!SoapParser.getString(respuesta, "strXmlOut").equals("")) {
           		BorraEnvPlanRutaExistente();
       	   		GrabaEnvPlanRuta(SoapParser.getString(respuesta, "strXmlOut"));
       	   		
       	   		//Indicamos que ya no tenemos que planificar mas, porque ya la tenemos
       	   		cfg.setConsultarPlanRuta(false);
       	   	} else {
			       // This branch leaves strError empty, so onPostExecute still takes the success
			       // path and refreshes the list.
			       FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(context), "Error al consultar la planificación. " , Toast.LENGTH_LONG);
       	   	}
		}catch (DinaException ex){
            DinaLog.logError("Error consultando la planificación de ruta...");
            // Any server or connection failure becomes the generic server error text, which
            // onPostExecute shows instead of refreshing.
            strError = activity.getResources().getString(R.string.error_servidor);
		}
		return null;
	}

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Runs at once on the UI thread, closing the dialog before any message appears.
        activity.runOnUiThread(new Runnable() {
			public void run() {
				pd.dismiss();
			}
		});
        
        if (strError != null && !strError.equals("")) {
        	
        	FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(context), strError);
        	
        } else {
	        // Only a RepartosListActivity is refreshed; any other host only gets the dialog
	        // closed.
	        if (activity instanceof RepartosListActivity) {
	        	((RepartosListActivity) activity).actualizaListado(true);
        	}
        }

        cfg.setPlanRutaEnProceso(false);
        
        DinaLog.logInfo("FIN PLANIFICACIÓN DE RUTA");
    }

    private List<TipoParametro> getParametros() {
	   List<TipoParametro> mParametros = new ArrayList<TipoParametro>();
		
	   // The whole request is a single string argument holding the XML built by crearXmlPlanRuta.
	   TipoParametro p = new TipoParametro("strXml", crearXmlPlanRuta());
	   mParametros.add(p);
	   
       return mParametros;
    }
    
    private String crearXmlPlanRuta() {
    	
    	DinaLog.logInfo("Creando xml de planificación de ruta...");
    	
    	String tipo;
    	String xmlServicios;
    	Repartos rep;
       	//Generamos el xml con los servicios que tenemos que planificar
    	xmlServicios = "<PLANIFICACION_RUTA>"
    				   +"<COOR_GPS_REP "
    				   +"V_LATITUD='"+cfg.getUltLatitudRep()+"' "
    				   +"V_LONGITUD='"+cfg.getUltLongitudRep()+"' "
    				   +"/>";
    	xmlServicios += "<SERVICIOS>";
		for (int i=0;i<listRepartos.size();i++) {
			rep = listRepartos.get(i);
			// E marks a shipment delivery; every other reparto type is sent as R, which
			// actualizaCoorServicio later maps to the RECOGIDAS table.
			tipo = (rep.getTipo()==Repartos.TIPO_ENVIO?"E":"R");
			// Each service is sent with zero coordinates. Its GUID has the brace patterns replaced
			// with empty text, and its address is cleaned together with the street number and
			// upper-cased.
			xmlServicios += "<SERVICIO U_GUID='"+Funciones.reemplazarCadenas(new String[]{"\\{","\\}"}, "", rep.getGuid())+"' "+
							"V_LATITUD='0' "+
							"V_LONGITUD='0' "+
							"V_DIR_LIMP='"+Funciones.limpiaDireccion(rep.getDireccion(), String.valueOf(rep.getNumDir()), "", "", true).toUpperCase()+"' "+
							"V_TIPO_SERV='"+tipo+"' "+
							"/>";
		}
		
		xmlServicios += "</SERVICIOS>";
		xmlServicios += "</PLANIFICACION_RUTA>"; 
		
		DinaLog.logInfo("Xml servicios: "+xmlServicios);
		
		return xmlServicios;
    }
	
    /**
     * Deletes from REP_PLAN_RUTA and then REP_PLAN_RUTA_COOR with an empty where clause and no
     * arguments. A failure is only logged, so the new plan is still written afterwards, and the
     * adapter is closed in finally even when deletion fails.
     */
    private void BorraEnvPlanRutaExistente() {
    	
    	DinaLog.logInfo("Borrando planificación existente...");
    	
    	int registros_borrados;
    	DBAdapter mDbAdapter = PDACliente.getInstanceDBAdapter(context);
    	
    	try {
    		mDbAdapter.openForThread(true);
    		registros_borrados = mDbAdapter.delete("REP_PLAN_RUTA", "",null);
    		if (registros_borrados>0)
    			DinaLog.logInfo("Se han eliminado "+registros_borrados+" servicos de la planificación.");
    		
    		registros_borrados = mDbAdapter.delete("REP_PLAN_RUTA_COOR", "",null);
    		if (registros_borrados>0)
    			DinaLog.logInfo("Se han eliminado "+registros_borrados+" coordenadas de la planificación.");
    		
    	} catch (Exception e) {
    		DinaLog.logError("No se han podido eliminar la planificación existente. " , e);
    	}finally {
    		try{
    			mDbAdapter.close();
    		}catch(Exception e){
    			DinaLog.logError(" ", e);
    		}
    	}
	}    
    
    private void GrabaEnvPlanRuta(String strXml) {
    	
    	DinaLog.logInfo("Parseando xml planificacion de ruta...");
    	DinaLog.logInfo("Xml recibido: "+strXml);
    	
    	try {
    		boolean error = false;
    		
    		//Parseamos el xml en una estructura
    		SAXParserFactory sPF = SAXParserFactory.newInstance();
    		sPF.setNamespaceAware(true);
    		SAXParser sP = sPF.newSAXParser();
    		XMLReader xR = sP.getXMLReader();
    		//No se resuelven entidades externas
    		xR.setEntityResolver(new EntityResolver() {
    			public InputSource resolveEntity(String publicId, String systemId) {
    				return new InputSource(new StringReader(""));
    			}
    		});
    		
    		DBAdapter mDbAdapter = PDACliente.getInstanceDBAdapter(context);
    		// The handler collects the parsed records as Entidad objects, each giving a table name
    		// and its column values, which the loop below writes.
    		XMLHandler xH = new XMLHandler();
    		
    		xR.setContentHandler(xH);
    		// The reply string is turned into UTF-8 bytes for the parser.
    		ByteArrayInputStream mBais = new ByteArrayInputStream(strXml.getBytes("UTF-8"));
    		xR.parse(new InputSource(mBais));	
    		
    		//Grabamos los servicios y las coordenadas de la planificación.
           	List<Entidad> registrosPDA = xH.getRegistrosPendientesCambios();
        	if (registrosPDA != null && registrosPDA.size() > 0) {
        		DinaLog.logInfo("Hay registros a grabar de la planificación de ruta.");
         		for (int i=0;i<registrosPDA.size();i++) {
         			// Each record has its own try, so one failing record sets error and the loop
         			// goes on with the rest.
         			try{
         				mDbAdapter.openForThread(false);
         				
         				Entidad temp = registrosPDA.get(i);
             		 	//Obtenemos los registros de la entidad si es necesario
    		    		ContentValues values = temp.getValues();
    		    		//Lo grabamos dependiendo de la tabla
    		    		if (values != null) {
    		    			// Records for any other table are skipped. Plan services first copy
    		    			// their coordinates onto the service row and are then inserted.
    		    			// Coordinate points are only inserted. REP_PLAN_RUTA_ACTU_COOR records
    		    			// only update service coordinates and are not stored themselves.
    		    			switch(temp.getTable()) {
    		    				case "REP_PLAN_RUTA":
    		    					//Nos aseguramos de actualizar las coordenadas según la prioridad
    		    					actualizaCoorServicio(values);
    		    					
    		    					//Servicio de la planificación
    		    					mDbAdapter.openForThread(true);
        		    		    	// A result of -1 is logged as an unsaved row, and the loop
        		    		    	// continues.
        		    		    	if (mDbAdapter.insert(temp.getTable(), null, values) == -1) {
        		    		    		DinaLog.logError("No se ha grabado la planificación del envío: "+values.getAsString("U_GUID_SERV")+"(V_TIPO_SERV)");
        		    		    	}    		    		    	
        		    		    	mDbAdapter.close();
       		    		    	break;
    		    				case "REP_PLAN_RUTA_COOR":
    		    					//Coordenadas
    		    					mDbAdapter.openForThread(true);
        		    		    	if (mDbAdapter.insert(temp.getTable(), null, values) == -1) {
        		    		    		DinaLog.logError("No se ha grabado las coordenadas de la planificación: "+values.getAsString("I_ORDEN_RPR")+"(I_ORDEN)");
        		    		    	}    		    		    	
        		    		    	mDbAdapter.close();
       		    		    	break;
    		    				case "REP_PLAN_RUTA_ACTU_COOR":
    		    					//Actualizaciones de coordenadas de la planificación
    		    					actualizaCoorServicio(values);
    		    					break;
    		    			}
    		    		}
         			} catch (Exception e) {
         				error = true;
         				DinaLog.logError("Se ha producido un error al grabar la planificación del servicio.");
         			}
         		}         			
        	} else
             	DinaLog.logInfo("No hay planificación de ruta para grabar.");         	
        	
        	// Thrown inside the outer try, so the catch below logs it and nothing reaches
        	// doInBackground, which still goes on to setConsultarPlanRuta(false).
        	if (error)
        		throw new DinaException("Se ha producido un error al grabar la planificación de ruta");
        	
        } catch (Exception e) {
            DinaLog.logError("No se ha podido parsear el xml.");
        }
        	
    }
    
    /**
     * Copies V_LATITUD and V_LONGITUD from a plan record onto the service row with the same GUID.
     * V_TIPO_SERV R selects RECOGIDAS and any other value selects ENVIOS; for example, type E with
     * U_GUID_SERV x updates ENVIOS where U_GUID = x. The record must carry V_TIPO_SERV, since
     * equals is called on it.
     */
    private void actualizaCoorServicio(ContentValues values) {
    	
        String V_TIPO_SERV = values.getAsString("V_TIPO_SERV");
        String U_GUID_SERV = values.getAsString("U_GUID_SERV");
        String V_LATITUD = values.getAsString("V_LATITUD");
        String V_LONGITUD = values.getAsString("V_LONGITUD");
        
        ContentValues valuesRec = new ContentValues();
        valuesRec.put("V_LATITUD", V_LATITUD);
        valuesRec.put("V_LONGITUD", V_LONGITUD);
        
        String tabla = (V_TIPO_SERV.equals("R")?"RECOGIDAS":"ENVIOS");
        PDACliente.getInstanceDBAdapter(context).open(true);
        long registros_act = PDACliente.getInstanceDBAdapter(context).update(tabla, valuesRec, "U_GUID = ?", new String[]{String.valueOf(U_GUID_SERV)});
        if (registros_act == -1) 
        	DinaLog.logError("No se ha actualizado las coordenadas del servicio: "+U_GUID_SERV);
        PDACliente.getInstanceDBAdapter(context).close();
    }
}

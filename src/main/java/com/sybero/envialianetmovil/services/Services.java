/*
 * Runs the app's periodic background work and its synchronisation entry points from one shared
 * instance. Each periodic job is a StopableRun posted to its own Handler; it does one pass, stops
 * itself and posts itself again with a delay. The delay is read from the VAR_GEN table through
 * getTiempoVarGenConf, with a constant as the fallback. The jobs are opening the store page for an
 * update, a one-second request timer, automatic synchronisation and GPS position capture.
 * getInstance must run before arrancarHilos, which creates the Handlers that the start methods
 * post to; finish stops the jobs and releases notifications, location updates and PDACliente.
 * Manual, stamp and blocking synchronisation run PDACliente's synchroniser on a new thread, and
 * comprobarSincronizacionPendiente scans the local outbox tables for rows not yet sent.
 */
package com.sybero.envialianetmovil.services;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sybero.envialianetmovil.LoginActivity;
import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.PreasignadosActivity;
import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.entidades.ResumenTrazas;
import com.sybero.envialianetmovil.entidades.SincDocCap;
import com.sybero.envialianetmovil.entidades.SincEntregaEnvios;
import com.sybero.envialianetmovil.entidades.SincEntregaEnviosParcial;
import com.sybero.envialianetmovil.entidades.SincEntregaPin;
import com.sybero.envialianetmovil.entidades.SincEnviosIncidencia;
import com.sybero.envialianetmovil.entidades.SincFirmas;
import com.sybero.envialianetmovil.entidades.SincFirmasRec;
import com.sybero.envialianetmovil.entidades.SincMensajesLeidos;
import com.sybero.envialianetmovil.entidades.SincRecogidasIncidencia;
import com.sybero.envialianetmovil.entidades.SincRecogidasRealizadas;
import com.sybero.envialianetmovil.utils.ConexionSw;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.DinaException;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.Servicio;
import com.sybero.envialianetmovil.utils.SoapParser;
import com.sybero.envialianetmovil.utils.TipoParametro;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Process-wide singleton: getInstance creates it once with a Configuracion built from the first
 * context, and later calls only swap the context and activity.
 */
public class Services {
    /**
     * Configuration shared by every job and sync method here; it is kept across getInstance calls
     * until removeInstance clears the singleton.
     */
    private Configuracion cfg;
    /**
     * Progress dialog shared by sincronizaManual and sincronizaSellos; each call overwrites it,
     * and their worker threads dismiss whichever dialog the field holds when they finish.
     */
    private ProgressDialog pd;
    /**
     * The single instance handed out by getInstance; null until the first call or after
     * removeInstance.
     */
    private static Services service;
    /**
     * Replaced on every getInstance call, so jobs that are already posted use whichever context
     * was passed most recently.
     */
    private Context context;
    /**
     * Target for startActivity, runOnUiThread and findViewById in the jobs and sync methods; like
     * context, it is replaced on every getInstance call.
     */
    private Activity activity;
    /**
     * Lazily created by startActualizarApp if nothing has set it, and replaced by arrancarHilos.
     */
    private Handler controladorActualizarApp;
    /**
     * Must be set, normally by arrancarHilos, before startControlPeticiones posts to it.
     */
    private Handler controladorPeticiones;
    private Handler controladorObtenerPosicion;
    /**
     * Must be set before startSincronizacionAuto; arrancarHilos only sets it when no automatic
     * sync task is pending or running.
     */
    private Handler controladorSincronizacionAuto;
    private LocationManager manager;
    /**
     * Most recent automatic sync task; it stays null until the sincronizarAuto job first fires,
     * and isIniciadaSincroAuto and isEjecutandoseSincroAuto read its status.
     */
    private SincronizacionAuto sincroAuto;
    
    public Configuracion getCfg() {
        return cfg;
    }
    public void setCfg(Configuracion cfg) {
        this.cfg = cfg;
    }
    /**
     * Drops the singleton so that the next getInstance builds a fresh Services with a new
     * Configuracion; jobs already posted by the old instance are not stopped here.
     */
    public static void removeInstance(){
        service=null;
    }
    
    public Context getContext() {
        return context;
    }
    public void setContext(Context context) {
        this.context = context;
    }    
    public Activity getActivity() {
        return activity;
    }
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    public Handler getControladorPeticiones() {
        return controladorPeticiones;
    }
    public void setControladorPeticiones(Handler controladorPeticiones) {
        this.controladorPeticiones = controladorPeticiones;
    }    
    public Handler getControladorActualizarApp() {
        return controladorActualizarApp;
    }
    public void setControladorActualizarApp(Handler controladorActualizarApp) {
        this.controladorActualizarApp = controladorActualizarApp;
    }  
    public Handler getControladorObtenerPosicion() {
        return controladorObtenerPosicion;
    }
    public void setControladorObtenerPosicion(Handler controladorObtenerPosicion) {
        this.controladorObtenerPosicion = controladorObtenerPosicion;
    } 
    public Handler getControladorSincronizacionAuto() {
        return controladorSincronizacionAuto;
    }
    public void setControladorSincronizacionAuto(Handler controladorSincronizacionAuto) {
        this.controladorSincronizacionAuto = controladorSincronizacionAuto;
    }
    
    

    /**
     * Milliseconds counted by the controlarPeticion timer since its window opened; it returns to 0
     * once the window passes the LapsoMinSincr limit or finish runs.
     */
    public int getTiempoTranscurridoUltPeticion() {
        return tiempoTranscurridoEntrePeticiones;
    }

    /**
     * Advanced in 1000 ms steps by controlarPeticion on the peticiones Handler's thread.
     */
    private int tiempoTranscurridoEntrePeticiones;
    
    
// ****************************************************************************************************************
// ****************************  HILO 2. ACTUALIZAR APP. ACTUALIZADOR DE LA APLICACION
// ****************************************************************************************************************
    private StopableRun actualizarApp=new StopableRun(){
        // Tries the store app URI first and falls back to the store web URL only when no activity
        // can handle the first intent; a failure of the second attempt is only logged.
        public void execute(){
            DinaLog.logInfo("Actualizando la aplicación...");
            try{
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ activity.getPackageName())));
                DinaLog.logInfo("Abierto PlayStore por url [ market://details?id= ]");
            }
            catch(android.content.ActivityNotFoundException anfe){
                try{
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+activity.getPackageName())));
                    DinaLog.logInfo("Abierto PlayStore por url [ http://play.google.com/store/apps/details?id= ]");
                }
                catch(Exception e){
                    DinaLog.logError("Error en la actualización al abrir PlayStore. " + e.getMessage());
                }
            }            
            // Stops itself after one attempt, so StopableRun.run leaves its loop and the store is
            // opened once per startActualizarApp.
            stopActualizarApp();
        }
    };
    
    /**
     * Creates a Handler on the calling thread if none exists, so the store intent is launched from
     * that thread's looper.
     */
    public void startActualizarApp(){
        if(controladorActualizarApp==null){
            controladorActualizarApp=new Handler();
        }
        controladorActualizarApp.post(actualizarApp);
    }
    /**
     * Sets the stop flag and drops any queued copy of the job; both checks guard against calling
     * this before a Handler exists.
     */
    public void stopActualizarApp(){
        if(actualizarApp!=null&&controladorActualizarApp!=null){
            actualizarApp.stop();
            controladorActualizarApp.removeCallbacks(actualizarApp);
        }
    }
    
    
// ****************************************************************************************************************
// ****************************  HILO 6. TIEMPO ENTRE PETICIONES. CONTROLADOR DE PETICIONES
// ****************************************************************************************************************
    private StopableRun controlarPeticion=new StopableRun(){
        // Counts up a window in one-second ticks and re-posts itself until the total passes
        // LapsoMinSincr. For example, with a limit of 5000 the counter goes 1000 to 5000 with a
        // reschedule each time, hits 6000 on the sixth tick, stops and resets to 0.
        public void execute(){
            tiempoTranscurridoEntrePeticiones+=1000;
            // The comparison is strictly greater than, so the counter must pass the limit, not
            // just reach it, before the window closes.
            if(tiempoTranscurridoEntrePeticiones > getTiempoVarGenConf("LapsoMinSincr", Constantes.TIEMPO_ESPERA_ENTRE_SINCRONIZACIONES)){
                // Stopping before the reset ends StopableRun's loop; no reschedule follows, so the
                // timer stays idle until startControlPeticiones is called again.
                stopControlPeticiones();
                tiempoTranscurridoEntrePeticiones=0;
            }
            else {
                // Stop then start is needed: without the stop, run would call execute again at
                // once instead of waiting a second.
                stopControlPeticiones();
                startControlPeticiones(1000);
            }
        }
    };
    /**
     * Assumes controladorPeticiones is already set; a null Handler here throws.
     */
    public void startControlPeticiones(long delay){
        controladorPeticiones.postDelayed(controlarPeticion, delay);
    }    
    public void stopControlPeticiones(){
        if(controlarPeticion!=null&&controladorPeticiones!=null){
            controlarPeticion.stop();
            controladorPeticiones.removeCallbacks(controlarPeticion);
        }
    }
    
    
    
// ****************************************************************************************************************
// ****************************  HILO 7. SINCRONIZACION AUTOMATICA.
// ****************************************************************************************************************
    private StopableRun sincronizarAuto=new StopableRun(){
        // Starts a new SincronizacionAuto on each pass, then schedules the next pass TSincrAuto
        // milliseconds later, whether or not the previous task has finished.
        public void execute(){
            DinaLog.logDebug("Ejecutamos el servicio de sincro auto.");
            // A new task object is needed each time because an AsyncTask instance can only be
            // executed once.
            sincroAuto = new SincronizacionAuto(activity, context);
            sincroAuto.execute("http://soap-host.example/soap");
            DinaLog.logDebug("Reiniciamos el servicio de sincronización automática.");
            // Stopping before re-posting ends StopableRun's loop so the job runs once per delay
            // rather than spinning.
            stopSincronizacionAuto();
            startSincronizacionAuto(getTiempoVarGenConf("TSincrAuto", Constantes.TIEMPO_SINCRONIZACION_AUTOMATICA));
        }
    };
    /**
     * Flags the job stopped and removes any pending post; a task that is already running is not
     * cancelled.
     */
    public void stopSincronizacionAuto(){
        if(sincronizarAuto!=null&&controladorSincronizacionAuto!=null){
            DinaLog.logDebug("Detenemos el servicio de sincronización automática.");
            sincronizarAuto.stop();
            controladorSincronizacionAuto.removeCallbacks(sincronizarAuto);
        }
    }
    /**
     * Needs controladorSincronizacionAuto to be non-null, which arrancarHilos ensures when it
     * first schedules the job.
     */
    public void startSincronizacionAuto(long delay){
        DinaLog.logDebug("Arrancamos el servicio de sincronización automática que se lanzará en " + delay + " ms.");
        controladorSincronizacionAuto.postDelayed(sincronizarAuto, delay);
    }
    
// ****************************************************************************************************************
// ****************************  HILO 8. POSICION GPS. OBTENER POSICIONES DE GPS.
// ****************************************************************************************************************
    private final LocationListener listenerPosicion = new LocationListener(){
        // Every callback is empty; only the registration with requestLocationUpdates matters, so
        // the providers keep producing fixes for getLastKnownLocation to read.
        public void onLocationChanged( Location location ) {}
        public void onProviderDisabled( String provider ) {}
        public void onProviderEnabled( String provider ) {}
        public void onStatusChanged( String provider, int status, Bundle extras ) {}
    };
	/**
	 * Stores one position per pass in SINC_POSICION_GPS and then reschedules itself after
	 * FrecLocGPS milliseconds.
	 */
	private StopableRun obtenerPosicion=new StopableRun(){
		// It tries the GPS provider first and falls back to the network provider only when GPS has
		// no last known fix.
		public void execute(){
			Location gps_loc = null;
	            
	        // This local manager is the one used here; the field of the same name is not involved.
	        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	        // When GPS is switched off, nothing is stored on this pass; the system location
	        // settings screen is opened instead and the job still reschedules.
	        if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER)) {
                DinaLog.logWarning("No está activada la localización de GPS.");
	            // FLAG_ACTIVITY_NEW_TASK is required because context may not be an Activity, and
	            // startActivity from a non-activity context throws without it.
	            Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
	            myIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
	            context.startActivity( myIntent );
	        }
	        else { 
                // The requests ask for updates at most every 30000 ms or 20 m; registering the
                // same listener again replaces its earlier request.
                manager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 30000, 20, listenerPosicion);
                // This may be an old fix, since the value returned is whatever the provider cached
                // last.
                gps_loc = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if(gps_loc != null){
                    String latitud = gps_loc.getLatitude()+"";
                    String longitud = gps_loc.getLongitude()+"";
                        
                    // The copies kept in cfg are cut to 14 characters, but the database row below
                    // keeps the full strings. For example, 40.41677543213456 (17 chars) is stored
                    // in cfg as 40.41677543213.
                    cfg.setUltLatitudRep(Double.toString(gps_loc.getLatitude()));
                    // The check is >= 15 and the cut is substring(0, 14); a 15-character value is
                    // therefore also shortened to 14.
                    if(cfg.getUltLatitudRep().length() >= 15)
                    	cfg.setUltLatitudRep(cfg.getUltLatitudRep().substring(0, 14));
                        
                    cfg.setUltLongitudRep(Double.toString(gps_loc.getLongitude()));
                    if(cfg.getUltLongitudRep().length() >= 15)
                    	cfg.setUltLongitudRep(cfg.getUltLongitudRep().substring(0, 14));
                                                    
                    // Columns V_LATITUD, V_LONGITUD and D_FEC make up one row of the outbox that
                    // comprobarSincronizacionPendiente later checks.
                    ContentValues values = new ContentValues();
                    values.put("V_LATITUD", latitud);
                    values.put("V_LONGITUD", longitud);
                    
                    // The timestamp is device time shifted by the app-to-server offset kept in
                    // cfg, so it is stored in the server's clock rather than the phone's.
                    values.put("D_FEC", Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
                    // The GPS adapter is opened for this insert and closed right after, matching
                    // how getTiempoVarGenConf uses the same adapter.
                    PDACliente.getInstanceDBAdapterPosicionesGPS(context).openForThread(true);
                    long resul = PDACliente.getInstanceDBAdapterPosicionesGPS(context).insert("SINC_POSICION_GPS", null, values);
                    PDACliente.getInstanceDBAdapterPosicionesGPS(context).close();
                    
                    // insert returns -1 on failure; the failure is only logged and the job carries
                    // on to reschedule.
                    if(resul == -1) {
                        DinaLog.logError("No se han guardado la posicion del repartidor.");
                    }
                }
                else {
                    // Fallback path used when GPS is on but has no cached fix: it registers for
                    // network updates and reads the network provider's last fix.
                    manager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 30000, 20, listenerPosicion);
                    Location loc=manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if(loc!=null){
                        String latitud=loc.getLatitude()+"";
                        String longitud=loc.getLongitude()+"";
                        
                        DinaLog.logDebug("Posición obtenida: " + latitud + ", " + longitud + ".");
                        
                        // Unlike the GPS branch, these values are stored in cfg without being
                        // shortened.
                        cfg.setUltLatitudRep(latitud);
                        cfg.setUltLongitudRep(longitud);
                        
                        ContentValues values = new ContentValues();
                        values.put("V_LATITUD", latitud);
                        values.put("V_LONGITUD", longitud);
                        values.put("D_FEC", Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
                        PDACliente.getInstanceDBAdapterPosicionesGPS(context).openForThread(true);
                        long resul = PDACliente.getInstanceDBAdapterPosicionesGPS(context).insert("SINC_POSICION_GPS", null, values);
                        PDACliente.getInstanceDBAdapterPosicionesGPS(context).close();
                        if(resul == -1) {
                            DinaLog.logError("No se han guardado la posicion del repartidor.");
                        }
                    }
                    else {
                        // With no fix from either provider, this pass stores nothing and only
                        // logs.
                        DinaLog.logError("No se ha obtenido la geolocalización.");
                    }
                }
            }
            // Reached on every branch, so the job always reschedules itself even when the settings
            // screen was opened or no fix was found.
            stopObtenerPosicion();
            startObtenerPosicion(getTiempoVarGenConf("FrecLocGPS", Constantes.TIEMPO_RECUPERACION_COORDENADAS));
        }
    };
    /**
     * Requires controladorObtenerPosicion, which arrancarHilos only creates when the configuration
     * is not in user-login mode.
     */
    public void startObtenerPosicion(long delay){
        controladorObtenerPosicion.postDelayed(obtenerPosicion, delay);
    }
    /**
     * Besides removing the pending post, this leaves the listener registered; finish also calls
     * removeUpdates.
     */
    public void stopObtenerPosicion(){
        if(obtenerPosicion!=null&&controladorObtenerPosicion!=null){
            obtenerPosicion.stop();
            controladorObtenerPosicion.removeCallbacks(obtenerPosicion);
        }
    }
    
    /**
     * Only the first call builds the Configuracion; on later calls the existing cfg is kept and
     * only the context and activity are replaced.
     */
    public static Services getInstance(Context c, Activity a){
        if(service==null){
            DinaLog.logDebug("Creamos una nueva instancia de Services.");
            service=new Services();
            service.setContext(c);
        	service.setActivity(a);
        	service.setCfg(new Configuracion(c));
        	DinaLog.logDebug("Terminamos de crear la nueva instancia de Services.");
        }
        else{
            service.setContext(c);
        	service.setActivity(a);
        }
        
        return service;
    }
    
    /**
     * Must run on a thread with a Looper, usually the UI thread, because each new Handler() binds
     * to the calling thread's looper. It replaces the update and request Handlers on every call.
     */
    public void arrancarHilos(){
        
    	service.setControladorActualizarApp(new Handler());
        service.setControladorPeticiones(new Handler());
        // Automatic sync is only scheduled when isIniciadaSincroAuto reports no pending or running
        // task, to avoid starting a second chain of runs.
        if(!isIniciadaSincroAuto()){
            DinaLog.logWarning("Iniciando sincronización automática.");
            service.setControladorSincronizacionAuto(new Handler());
            startSincronizacionAuto(getTiempoVarGenConf("TSincrAuto", Constantes.TIEMPO_SINCRONIZACION_AUTOMATICA));
        }
        else{
            DinaLog.logWarning("Sincronización automática ejecutandose.");
        }
        
        // GPS capture runs only when isLoginUsuario is false; in user-login mode, no positions are
        // collected.
        if(!service.getCfg().isLoginUsuario()){
	        service.setControladorObtenerPosicion(new Handler());
	        service.startObtenerPosicion(service.getTiempoVarGenConf("FrecLocGPS", Constantes.TIEMPO_RECUPERACION_COORDENADAS));
        }
        else{
	        DinaLog.logWarning("No activamos el localizador gps.");
        }
        
    }
    /**
     * Returns V_VALOR for the VAR_GEN row whose V_NOM equals var. A missing row, a stored value of
     * 0 or any exception during the read returns tiempoDef instead. For example, if FrecLocGPS
     * holds 0, the constant default is used.
     */
    public long getTiempoVarGenConf(String var, long tiempoDef){
        long tmAux=0;
        Cursor resCfg=null;
        
        try{
            PDACliente.getInstanceDBAdapterPosicionesGPS(context).openForThread(false);
            // Uses the GPS positions adapter, the same one the position job writes through, opened
            // read-only for this lookup.
            resCfg=PDACliente.getInstanceDBAdapterPosicionesGPS(context).query(true,"VAR_GEN", new String[]{"V_VALOR" }, "V_NOM = ?", new String[]{ String.valueOf(var) }, null, null, null, null);
            if(resCfg!=null&&resCfg.getCount()>0){
                resCfg.moveToFirst();        
                tmAux=resCfg.getLong(resCfg.getColumnIndex("V_VALOR"));
                resCfg.close();
            }
            else{
                tmAux=0;
            }
            // Treating 0 as unset means a configured value can never make a job run with no delay.
            if(tmAux==0)
                tmAux=tiempoDef;
        }
        catch(Exception e){
            // The finally block still closes the adapter before this early return completes.
            return tiempoDef;
        }
        finally{
            PDACliente.getInstanceDBAdapterPosicionesGPS(context).close();
        }
        
        return tmAux;
    }
    
    /**
     * Stops the periodic jobs and releases shared resources; only the request counter is reset
     * here, and the update job is not stopped.
     */
    public void finish() {
        DinaLog.logInfo("Finalizando hilos.");
        
        DinaLog.logInfo("Finalizando notificaciones.");
        // cancelAll removes every notification this app has posted, not just those raised by these
        // jobs.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        
        DinaLog.logInfo("Finalizando localización GPS.");
        // Both the job and the listener registration must go: stopping the job alone leaves the
        // location requests active.
        stopObtenerPosicion();
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listenerPosicion);
        
        DinaLog.logInfo("Finalizando sincronización automática.");
        stopSincronizacionAuto();
        
        DinaLog.logInfo("Finalizando control de peticiones.");
        stopControlPeticiones();
        // Resetting the counter lets a later getTiempoTranscurridoUltPeticion call report 0 after
        // shutdown.
        tiempoTranscurridoEntrePeticiones=0;
        
        // Called last so that no job is still using the PDACliente adapters when it shuts them
        // down.
        PDACliente.finish();
        
        DinaLog.logInfo("Finalizado correctamente.");
    }

    /**
     * Logs in again through the SOAP service to get a new session ID. Which operation and
     * parameter set are used depends on isLoginUsuario. On success the session data is stored; a
     * matching server version triggers a full sync, and any other version logs out and returns to
     * LoginActivity.
     */
    public void reConectar() throws DinaException {
        DinaLog.logInfo("Reconectando...");
        // A fresh Configuracion is read here for the login mode and the session fields, while the
        // login parameters come from the cfg field.
        Configuracion configuracion = new Configuracion(context);
        SoapObject soapObjectResponse = null;
        
        Servicio servicio;
        if(configuracion.isLoginUsuario()) {
        	servicio = new Servicio(activity, "http://soap-host.example/soap", "LoginUsuMovilidad6", cargarParametrosLoginUsu());
        }
        else {
        	servicio = new Servicio(activity, "http://soap-host.example/soap", "LoginMovilidad5", cargarParametrosLogin());
        }
        
        DinaLog.logDebug("Sesión " + configuracion.getSessionId() + ".");
        soapObjectResponse = new ConexionSw(servicio, null).execute();
        // A null response means the call failed, and the error kept by servicio is included in the
        // exception.
        if (soapObjectResponse != null) {
            String strResult = SoapParser.getString(soapObjectResponse, "Result");
            // On "true", the returned session ID, updater URL and version are read from the
            // response.
            if (strResult.equals("true")) {
            	DinaLog.logWarning("NUEVO SESSION_ID");
                configuracion.setSessionId(SoapParser.getString(soapObjectResponse, "strSesion"));
                configuracion.setUrlDinaUpdater(SoapParser.getString(soapObjectResponse, "strURLApkTMobA"));
                String version = SoapParser.getString(soapObjectResponse, "strVersionTMobA");
                
                // Only the non-user login returns the call permission flag, so it is read only in
                // that mode.
                if(!configuracion.isLoginUsuario()) {
                	configuracion.setPermitidoHacerLlamadas(Funciones.stringToBoolean(SoapParser.getString(soapObjectResponse, "boLlamarPDA")));
                }
                
                // Compares the returned version with the literal this code expects; only on an
                // exact match does the app keep working and sync.
                if("0.00.53".equals(version)) {
                	// A value of 0 or less leaves the stored number of days unchanged.
                	int nDias = SoapParser.getInt(soapObjectResponse, "intNumDiasUltSinc");
                	if(nDias>0)
                		configuracion.setDiasPermitidosSinSincronizar(nDias);
                	// On success, the last-sync time is recorded with the server offset applied;
                	// on failure, the exception message matches the text sincronizaManual checks
                	// for.
                	if (!PDACliente.getInstanceSincronizacion(context, activity).execute("http://soap-host.example/soap")) {
                        throw new DinaException("No se ha podido realizar la sincronización.");
                    } 
                	else {
                        configuracion.setFechaUltimaSincro(Funciones.dateToString(new Date(System.currentTimeMillis() + configuracion.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
                    }
                }
                else { // Versión distinta: se cierra la sesión y se vuelve al login
                	// Mismatch path: automatic sync is stopped first so that it doesn't run
                	// against the session that is about to be closed.
                	DinaLog.logInfo(configuracion.getSessionId() + " #reConectar: Finalizando sincronización automática.");
                	getInstance(context, activity).stopSincronizacionAuto();
                    try {
                        DinaLog.logInfo(configuracion.getSessionId() + " #reConectar: Finalizando sesion. " + configuracion.getNombreBd() );
                        // Logout is best effort; the listed exceptions are logged and the move to
                        // the login screen still happens.
                        new ConexionSw(new Servicio(activity, "http://soap-host.example/soap", "Logout", new ArrayList<TipoParametro>()), configuracion.getSessionId()).execute();
                    } catch (ActivityNotFoundException e) {
                        DinaLog.logInfo(configuracion.getSessionId() + "#reConectar: Sesion no finalizada. Activity no encontrada.");
                    } catch (NullPointerException e) {
                        DinaLog.logInfo("#reConectar: Sesion no finalizada. Null pointer");
                    } catch (DinaException e) {
                        DinaLog.logInfo("#reConectar: Sesion no finalizada. " + e.getMessage());
                    }
                    Intent i = new Intent(activity, LoginActivity.class);
                    // CLEAR_TASK with NEW_TASK clears the whole task, so the login screen is the
                    // only activity left.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(i);
                    activity.finish();
                }
            }
            else {
                // strError is parsed as an int; text that is not a number makes parseInt throw
                // NumberFormatException instead of a DinaException.
                int iError = Integer.parseInt(SoapParser.getString(soapObjectResponse, "strError"));
                // Codes 1, 2 and 3 each map to a localized error message; any other code returns
                // without throwing and without storing a session.
                if (iError == 1) {
                    throw new DinaException(context.getResources().getString(R.string.error_usuario_clave));
                } 
                else if (iError == 2) {
                    throw new DinaException(context.getResources().getString(R.string.error_repartidor_activo));
                } 
                else if (iError == 3) {
                    throw new DinaException(context.getResources().getString(R.string.error_repartidor_acceso));
                }
            }
        }
        else {
            throw new DinaException("No se ha podido realizar la conexión. " + servicio.getError());
        }
    }

    /**
     * Parameters for LoginUsuMovilidad6: the user name and password taken from cfg.
     */
    private List<TipoParametro> cargarParametrosLoginUsu() {
    	List<TipoParametro> params = new ArrayList<TipoParametro>();
        params.add(new TipoParametro("strUsuario", cfg.getUsuario()));
        params.add(new TipoParametro("strPass", cfg.getPwdRepartidor()));
        return params;
	}

	/**
	 * Parameters for LoginMovilidad5: the courier code from cfg.getUsuario, the agency code and
	 * the password.
	 */
	private List<TipoParametro> cargarParametrosLogin() {
        List<TipoParametro> params = new ArrayList<TipoParametro>();
        params.add(new TipoParametro("strCodRep", cfg.getUsuario()));
        params.add(new TipoParametro("strCodAge", cfg.getAgencia()));
        params.add(new TipoParametro("strPass", cfg.getPwdRepartidor()));
        return params;
    }

    /**
     * Runs a full synchronisation on a new thread and reports the result on the UI thread. The
     * failure handling is chosen by the exact exception message. When boMuestraPD is true, the
     * method must be called on the UI thread, because it shows the progress dialog there.
     */
    public void sincronizaManual(final boolean boMuestraPD) {
        DinaLog.logInfo("Sincronizando datos...");
        // With boMuestraPD false, pd is never assigned here, so every finaliza call and the
        // expired-session update skip it.
        if (boMuestraPD)
            pd = ProgressDialog.show(activity, context.getResources().getString(R.string.espere), context.getResources().getString(R.string.sincronizar_datos), true, false);
        // The sync runs on a plain thread so the network and database work stays off the UI
        // thread; the UI changes are sent back through runOnUiThread.
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    // execute throws DinaException on failure, so on that path finaliza and the
                    // label update are skipped and the catch handles the dialog.
                    execute();
                    finaliza(boMuestraPD);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // The labels are only updated when the current activity's layout has
                            // both views; other screens skip this silently.
                            if(activity.findViewById(R.id.tv_sinc_pendiente) != null && activity.findViewById(R.id.tv_fecha_hora_ultima_sinc) != null) {
                                // AVISA_SINC_PEND is a constant, so the pending label's visibility
                                // doesn't depend on this sync's result.
                                if(Constantes.AVISA_SINC_PEND) {
                                    activity.findViewById(R.id.tv_sinc_pendiente).setVisibility(View.VISIBLE);
                                }
                                else {
                                    activity.findViewById(R.id.tv_sinc_pendiente).setVisibility(View.GONE);
                                }
                                ((TextView) activity.findViewById(R.id.tv_fecha_hora_ultima_sinc)).setText(
                                        context.getResources().getString(R.string.ultima_sincronizacion) + " " + cfg.getFechaUltimaSincro());
                            }
                        }

                    });
                } 
                catch (DinaException e) {
                	DinaLog.logError("Error sincronizando datos. ", e);
                    // The error is told apart by its exact message text; changing the text thrown
                    // elsewhere sends the error to the generic branch.
                    if(e.getMessage().equals("La sesion ha expirado.")) {
                        // The dialog text is changed on the UI thread before the blocking
                        // reconnect starts on this worker thread.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (boMuestraPD)
                                    pd.setMessage("Sesión expirada. Reconectando...");
                            }
                        });
                        try {
                            // reConectar itself runs a full synchronisation when the server
                            // version matches, so there is no separate retry of execute here.
                            reConectar();
                            finaliza(boMuestraPD);
                        } 
                        catch (DinaException errorReconexion) {
                            // On reconnect failure the dialog is closed and an error toast is
                            // shown; the text appended is the message of the original sync
                            // exception.
                            finaliza(boMuestraPD);
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    DinaLog.logInfo("No se ha podido reconectar.");
                                    FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(context), "No se ha podido reconectar. " + e.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    } 
                    else if(e.getMessage().equals("No se ha podido realizar la sincronización.")) {
                    	// Failure of the synchroniser itself: the dialog is closed and a fixed
                    	// toast is shown.
                    	finaliza(boMuestraPD);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                DinaLog.logInfo("No se ha podido realizar la sincronización.");
                                FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(context), "No se ha podido realizar la sincronización.", Toast.LENGTH_LONG);
                            }
                        });
                    } 
                    else {
                        // Any other DinaException: the dialog is closed and a toast is shown with
                        // the exception's message.
                        finaliza(boMuestraPD);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                            	DinaLog.logInfo("No se ha podido sincronizar los datos.");
                                FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(context), "No se ha podido sincronizar los datos. " + e.getMessage(), Toast.LENGTH_LONG);
                            }
                        });
                    }
                }
            }

            // This parameter shadows the outer boMuestraPD, but every caller passes that same
            // value.
            private void finaliza(boolean boMuestraPD) {
                if (boMuestraPD) {
                    pd.dismiss();
                }
            }

            // Shared step: a false return from the synchroniser is turned into the DinaException
            // handled by run; on success the sync time is stored with the server offset.
            private void execute() throws DinaException {
                if (!PDACliente.getInstanceSincronizacion(context, activity).execute("http://soap-host.example/soap")) {
                    throw new DinaException("No se ha podido realizar la sincronización.");
                } 
                else {
                    cfg.setFechaUltimaSincro(Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
                    // When the current screen is PreasignadosActivity, its list is reloaded on the
                    // UI thread so that it shows the data just synced.
                    if (activity instanceof PreasignadosActivity) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                ((PreasignadosActivity) activity).cargaListEnvHojaTrabajo();
                            }
                        });
                    }
                }
            }
        });
        t.start();
    }
    
    /**
     * Same pattern as sincronizaManual but for stamps only; the progress dialog is always shown,
     * so the call must come from the UI thread.
     */
    public void sincronizaSellos() {
    	DinaLog.logInfo("Sincronizando sellos...");
        pd = ProgressDialog.show(activity, context.getResources().getString(R.string.espere), context.getResources().getString(R.string.sincronizar_datos), true, false);
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    // The dialog is dismissed on both paths; a failure also shows an error toast
                    // on the UI thread.
                    execute();
                    pd.dismiss();
                } 
                catch (DinaException e) {
                	pd.dismiss();
                	DinaLog.logError("Error sincronizando sellos. ", e);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                        	DinaLog.logError("No se ha podido sincronizar los sellos.");
                            FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(context), "No se ha podido enviar los sellos. " + e.getMessage(), Toast.LENGTH_LONG);
                        }
                    });
                }
            }
            // Calls executeSellos rather than execute. On success it also updates the general
            // last-sync time.
            private void execute() throws DinaException {
                if (!PDACliente.getInstanceSincronizacion(context, activity).executeSellos("http://soap-host.example/soap")) {
                    throw new DinaException("No se ha podido realizar la sincronización.");
                } 
                else {
                    cfg.setFechaUltimaSincro(Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
                }
            }
        });
        t.start();
    }

    /**
     * Passes through to PDACliente's trace summary without changes.
     */
    public ResumenTrazas getResumenTrazas() {
        return PDACliente.getResumenTrazas();
    }
    /**
     * Runs a full synchronisation and blocks the caller until it ends; failures are only logged,
     * and there is no dialog or UI feedback.
     */
    public void sincroniza() {
        DinaLog.logInfo("Sincronizando datos...");
        // A worker thread is used even though join waits for it, so the sync runs on a separate
        // thread while the caller waits.
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    execute();
                } 
                catch (DinaException e) {
                	DinaLog.logError("Error sincronizando datos. ", e);
                }
            }
            // The last-sync time is updated only when the synchroniser reports success.
            private void execute() throws DinaException {
                if (!PDACliente.getInstanceSincronizacion(context, activity).execute("http://soap-host.example/soap")) {
                    throw new DinaException("No se ha podido realizar la sincronización.");
                } 
                else {
                    cfg.setFechaUltimaSincro(Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
                }
            }
        });
        t.start();
        // join makes this method synchronous; calling it from the UI thread blocks the UI for the
        // whole sync.
        try {
            t.join();
        } 
        catch (InterruptedException e) {
        	DinaLog.logError("Error sincronizando datos. ", e);
        }
    }
    
    /**
     * Checks the local outbox tables one by one and returns true as soon as any of them has a row.
     * Each check opens and closes the main adapter itself. A SQLException on a table is logged and
     * that table counts as empty.
     */
    public boolean comprobarSincronizacionPendiente() throws DinaException {
    	DinaLog.logDebug("Comprobamos si la sincronizacion sigue pendiente por algún tipo de error...");
    	
    	// The read-only open and the close around each query keep the adapter closed between
    	// checks, so an early exit leaves it closed.
    	PDACliente.getInstanceDBAdapter(context).openForThread(false);
    	boolean isPendiente = false;
    	try {
            // Delivered shipments are checked first; each later block runs only while nothing
            // pending has been found.
            Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(true, "SINC_ENTREGA_ENVIOS", new String[] {SincEntregaEnvios.U_GUID}, null, null, null, null, null, null);
            cursor.moveToFirst();
            if (cursor != null && cursor.getCount() > 0) {
                DinaLog.logDebug("Hay envios entregados pendientes de sincronizar.");
                isPendiente = true;
            } 
            else {
                isPendiente = false;
            }
            cursor.close();
        } 
        catch (SQLException e) {
        	DinaLog.logError("No se ha podido consultar SincEntregaEnvios. ", e);
        }
    	DinaLog.logDebug("Encontrado SincEntregaEnviosParcial: " + isPendiente);
        PDACliente.getInstanceDBAdapter(context).close();
        
        // Each block is guarded by !isPendiente, so after the first table with rows the rest are
        // skipped.
        if(!isPendiente) {
        	PDACliente.getInstanceDBAdapter(context).openForThread(false);
	    	isPendiente = false;
	    	try {
	            Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(true, "SINC_ENTREGA_ENVIOS_PARCIAL", new String[] {SincEntregaEnviosParcial.U_GUID}, null, null, null, null, null, null);
	            cursor.moveToFirst();
	            if (cursor != null && cursor.getCount() > 0) {
	            	DinaLog.logDebug("Hay envios entregados parcialmente pendientes de sincronizar.");
	                isPendiente = true;
	            } 
	            else {
	                isPendiente = false;
	            }
	            cursor.close();
	        } 
	        catch (SQLException e) {
	        	DinaLog.logError("No se ha podido consultar SincEntregaEnviosParcial. ", e);
	        }
	    	DinaLog.logDebug("Encontrado SincEntregaEnviosParcial: " + isPendiente);
	        PDACliente.getInstanceDBAdapter(context).close();
        }
        
        if(!isPendiente) {
        	PDACliente.getInstanceDBAdapter(context).openForThread(false);
	    	isPendiente = false;
	    	try {
	            Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(true, "SINC_ENTREGA_PIN", new String[] {SincEntregaPin.U_GUID}, null, null, null, null, null, null);
	            cursor.moveToFirst();
	            if (cursor != null && cursor.getCount() > 0) {
	            	DinaLog.logDebug("Hay envios entregados por pin pendientes de sincronizar.");
	                isPendiente = true;
	            } 
	            else {
	                isPendiente = false;
	            }
	            cursor.close();
	        } 
	        catch (SQLException e) {
	        	DinaLog.logError("No se ha podido consultar SincEntregaPin. ", e);
	        }
	    	DinaLog.logDebug("Encontrado SincEntregaPin: " + isPendiente);
	        PDACliente.getInstanceDBAdapter(context).close();
        }
        
        // The blocks from here on don't reset isPendiente to false; at this point it is already
        // false because of the guard.
        if(!isPendiente) {
        	PDACliente.getInstanceDBAdapter(context).openForThread(false);
            try {
                Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(true, "SINC_ENVIOS_INCIDENCIA", new String[] {SincEnviosIncidencia.U_GUID}, null, null, null, null, null, null);
                cursor.moveToFirst();
                if (cursor != null && cursor.getCount()>0) {
                	DinaLog.logDebug("Hay envios con incidencia pendientes de sincronizar.");
                	isPendiente = true;
                }
                cursor.close();
            } 
            catch (SQLException e) {
            	DinaLog.logError("No se ha podido consultar SincEnviosIncidencia. ", e);
            }
            PDACliente.getInstanceDBAdapter(context).close();
            DinaLog.logDebug("Encontrado SincEnviosIncidencia: " + isPendiente);
        }
        
        if(!isPendiente) {
        	PDACliente.getInstanceDBAdapter(context).openForThread(false);
            try {
                Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(true, "SINC_RECOGIDAS_INCIDENCIA", new String[] {SincRecogidasIncidencia.U_GUID}, null, null, null, null, null, null);
                cursor.moveToFirst();
                if (cursor != null && cursor.getCount()>0) {
                	DinaLog.logDebug("Hay recogidas con incidencia pendientes de sincronizar.");
                	isPendiente = true;
                }
                cursor.close();
            } 
            catch (SQLException e) {
            	DinaLog.logError("No se ha podido consultar SincRecogidasIncidencia. ", e);
            }
            PDACliente.getInstanceDBAdapter(context).close();
            DinaLog.logDebug("Encontrado SincRecogidasIncidencia: " + isPendiente + ".");
        }
        
        if(!isPendiente) {
        	PDACliente.getInstanceDBAdapter(context).openForThread(false);
            try {
                Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(true, "SINC_RECOGIDAS_REALIZADAS", new String[] {SincRecogidasRealizadas.U_GUID}, null, null, null, null, null, null);
                cursor.moveToFirst();
                if (cursor != null && cursor.getCount()>0) {
                	DinaLog.logDebug("Hay recogidas realizadas pendientes de sincronizar.");
                	isPendiente = true;
                }
                cursor.close();
            } 
            catch (SQLException e) {
            	DinaLog.logError("No se ha podido consultar SincRecogidasRealizadas. ", e);
            }
            PDACliente.getInstanceDBAdapter(context).close();
            DinaLog.logDebug("Encontrado SincRecogidasRealizadas: " + isPendiente + ".");
        }
        
        if(!isPendiente) {
        	PDACliente.getInstanceDBAdapter(context).openForThread(false);
            try {
                Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(true, "SINC_DOC_CAP", new String[] {SincDocCap.U_GUID}, null, null, null, null, null, null);
                cursor.moveToFirst();
                if (cursor != null && cursor.getCount()>0) {
                	DinaLog.logDebug("Hay capturas de sellos pendientes de sincronizar.");
                	isPendiente = true;
                }
                cursor.close();
            } 
            catch (SQLException e) {
            	DinaLog.logError("No se ha podido consultar SincDocCap. ", e);
            }
            PDACliente.getInstanceDBAdapter(context).close();
            DinaLog.logDebug("Encontrado SincDocCap: " + isPendiente + ".");
        }
        
        if(!isPendiente) {
        	PDACliente.getInstanceDBAdapter(context).openForThread(false);
            try {
                Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(true, "SINC_FIRMAS", new String[] {SincFirmas.U_GUID}, null, null, null, null, null, null);
                cursor.moveToFirst();
                if (cursor != null && cursor.getCount()>0) {
                	DinaLog.logDebug("Hay firmas pendientes de sincronizar.");
                	isPendiente = true;
                }
                cursor.close();
            } 
            catch (SQLException e) {
            	DinaLog.logError("No se ha podido consultar SincFirmas. ", e);
            }
            PDACliente.getInstanceDBAdapter(context).close();
            DinaLog.logDebug("Encontrado SincFirmas: " + isPendiente + ".");
        }
        
        if(!isPendiente) {
        	PDACliente.getInstanceDBAdapter(context).openForThread(false);
            try {
                Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(true, "SINC_FIRMAS_REC", new String[] {SincFirmasRec.U_GUID}, null, null, null, null, null, null);
                cursor.moveToFirst();
                if (cursor != null && cursor.getCount()>0) {
                	DinaLog.logDebug("Hay firmas pendientes de sincronizar.");
                	isPendiente = true;
                }
                cursor.close();
            } 
            catch (SQLException e) {
            	DinaLog.logError("No se ha podido consultar SincFirmasRec. ", e);
            }
            PDACliente.getInstanceDBAdapter(context).close();
            DinaLog.logDebug("Encontrado SincFirmasRec: " + isPendiente + ".");
        }
        
        if(!isPendiente) {
        	PDACliente.getInstanceDBAdapter(context).openForThread(false);
            try {
                // Unlike most tables here, SINC_MENSAJES is queried by its V_MENSAJE column,
                // because it has no U_GUID constant; only the row count matters.
                Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(true, "SINC_MENSAJES", new String[] {"V_MENSAJE"}, null, null, null, null, null, null);
                cursor.moveToFirst();
                if (cursor != null && cursor.getCount()>0) {
                	DinaLog.logDebug("Hay mensajes pendientes de sincronizar.");
                	isPendiente = true;
                }
                cursor.close();
            } 
            catch (SQLException e) {
            	DinaLog.logError("No se ha podido consultar SincMensajes. ", e);
            }
            PDACliente.getInstanceDBAdapter(context).close();
            DinaLog.logDebug("Encontrado SincMensajes: " + isPendiente + ".");
        }
        
        if(!isPendiente) {
        	PDACliente.getInstanceDBAdapter(context).openForThread(false);
            try {
                Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(true, "SINC_MENSAJES_LEIDOS", new String[] {SincMensajesLeidos.U_GUID}, null, null, null, null, null, null);
                cursor.moveToFirst();
                if (cursor != null && cursor.getCount()>0) {
                	DinaLog.logDebug("Hay mensajes leidos pendientes de sincronizar.");
                	isPendiente = true;
                }
                cursor.close();
            } 
            catch (SQLException e) {
            	DinaLog.logError("No se ha podido consultar SincMensajesLeidos. ", e);
            }
            PDACliente.getInstanceDBAdapter(context).close();
            DinaLog.logDebug("Encontrado SincMensajesLeidos: " + isPendiente + ".");
        }
        
        // Positions saved by obtenerPosicion also count as pending, so a device that recorded any
        // unsent fix reports a pending sync.
        if(!isPendiente) {
        	PDACliente.getInstanceDBAdapter(context).openForThread(false);
            try {
                Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(true, "SINC_POSICION_GPS", new String[] {"V_LATITUD"}, null, null, null, null, null, null);
                cursor.moveToFirst();
                if (cursor != null && cursor.getCount()>0) {
                	DinaLog.logDebug("Hay posiciones gps pendientes de sincronizar.");
                	isPendiente = true;
                }
                cursor.close();
            } 
            catch (SQLException e) {
            	DinaLog.logError("No se ha podido consultar SincPosicionGPS. ", e);
            }
            PDACliente.getInstanceDBAdapter(context).close();
            DinaLog.logDebug("Encontrado SincPosicionGPS: " + isPendiente + ".");
        }
        
        // False only when every table checked was empty or failed to query.
        DinaLog.logDebug("Sincronización pendiente: " + isPendiente + ".");
    	return isPendiente;
    }

    /**
     * True only when the last automatic task exists, is not cancelled and is PENDING or RUNNING.
     * It returns false for null, cancelled, FINISHED or any other status. sincroAuto is only
     * assigned when the scheduled job first fires, so until then this returns false.
     */
    public final boolean isIniciadaSincroAuto() {
        if(sincroAuto!=null){
            if(sincroAuto.isCancelled())
                DinaLog.logWarning("La sincronizacion automatica ha sido cancelada.");
            else{
                DinaLog.logInfo("Comprobando estado sincronizacion automatica...");
                // The status values are AsyncTask.Status, checked in turn; PENDING and RUNNING
                // both fall through to the true return below.
                if(sincroAuto.getStatus()==AsyncTask.Status.PENDING){
                    DinaLog.logWarning("SincroAuto pendiente ");
                }
                else if(sincroAuto.getStatus()==AsyncTask.Status.RUNNING){
                    DinaLog.logWarning("SincroAuto ejecutandose ");
                }
                else if(sincroAuto.getStatus()==AsyncTask.Status.FINISHED){
                    DinaLog.logWarning("SincroAuto finalizada ");
                    return false;
                }
                else{
                    DinaLog.logWarning("SincroAuto estado desconocido ");   
                    return false;
                }
                return true;
            }
        }
        // Reached when sincroAuto is null or cancelled.
        return false;
    }
    /**
     * Narrower than isIniciadaSincroAuto: only a task in RUNNING status counts, and a null task is
     * logged as an error and gives false.
     */
    public final boolean isEjecutandoseSincroAuto() {
        if(sincroAuto!=null){
            if(sincroAuto.getStatus()==AsyncTask.Status.RUNNING){
                DinaLog.logWarning("SincroAuto ejecutandose...");
                return true;
            }
            else{
                DinaLog.logWarning("SincroAuto no ejecutandose " + sincroAuto.getStatus() + ".");
                return false;
            }
        }
        else
            DinaLog.logError("SincroAuto null.");
        return false;
    }
    
    
    /**
     * Runnable whose run keeps calling execute until stop is called. Every execute in this class
     * calls its own stop method, so one post runs exactly one pass; an execute that didn't stop
     * would keep the Handler thread in the loop.
     */
    private abstract class StopableRun implements Runnable{
        /**
         * volatile so that a stop issued from another thread is seen by the loop in run.
         */
        private volatile boolean mIsStopped=false;
        @Override
        public void run(){
            // Clearing the flag at the start of each run undoes the stop from the previous pass,
            // which is what lets stop followed by a new post work again.
            setStopped(false);
            // The flag is checked before each pass, so a stop raised during execute ends the loop
            // after that pass.
            while(!mIsStopped){
                execute();
            }
        }
        public boolean isStopped(){
            return mIsStopped;
        }
        /**
         * Writes the flag only when it differs from the current value.
         */
        private  void setStopped(boolean isStopped){
            if(this.mIsStopped!=isStopped){
                this.mIsStopped=isStopped;
            }
        }
        /**
         * Only ends the loop in run; any post still queued must be removed separately with
         * removeCallbacks, as each stop method does.
         */
        public void stop(){
            setStopped(true);
        }
        /**
         * One pass of the job's work; subclasses in this class call their stop method before they
         * return.
         */
        public abstract void execute();
    }
}

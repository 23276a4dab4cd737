/*
 * Registers the device's FCM token with the SOAP service in the background, then moves its FCM
 * topic subscriptions to match the current login role. The constructor fixes the token once;
 * doInBackground sends it with the device data built by cargarParametrosRegIdFCM; onPostExecute,
 * on the UI thread, announces completion and changes the topics. Unsubscribing uses the agency and
 * user codes stored at the last registration, and subscribing uses the current ones. Those stored
 * codes and token are overwritten at the end, so the next run unsubscribes from what this run
 * subscribed to.
 */
package com.sybero.envialianetmovil.notificaciones;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.MainActivity;
import com.sybero.envialianetmovil.utils.ConexionSw;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.Servicio;
import com.sybero.envialianetmovil.utils.TipoParametro;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class GrabarRegistroFCM  extends AsyncTask<Void, Void, SoapObject>{
	
	private MainActivity activity;
	private Configuracion cfg;
	/**
	 * Token sent to the server and saved on completion; it is fixed in the constructor and not
	 * read again from the configuration.
	 */
	private String token;
	
	public GrabarRegistroFCM(MainActivity activity) {
		this.activity = activity;
		this.cfg = Configuracion.getInstance(activity);
		
		this.token = cfg.getTokenTemp();
		// A non-empty stored registration id takes precedence over the temporary token, which is
		// used only when nothing has been saved yet.
		if(!cfg.getIdRegistroFCM().equals(""))
			this.token = cfg.getIdRegistroFCM();
	}
	
	@Override
	protected void onPostExecute(SoapObject object) {
		super.onPostExecute(object);
		
		// Sent on every completion, even if the SOAP call failed, because doInBackground catches
		// its errors and the result is never checked.
		Intent intent = new Intent("registroCompletado");
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		
		// A logged-in user drops the repartidor topics and joins the usuario topics, and any other
		// login does the reverse; the shared AGE_ topic is left for the old agency and joined for
		// the current one.
		if(cfg.isLoginUsuario()){
			// Borro los topics de repartidor
			try{
				FirebaseMessaging.getInstance().unsubscribeFromTopic("repartidor".concat(cfg.getEntorno()));
			} catch(Exception e) {
				DinaLog.logError("Error al cancelar la subscripción al topic " + "repartidor".concat(cfg.getEntorno()));
			}
			
			try{
				FirebaseMessaging.getInstance().unsubscribeFromTopic(("AGE_").concat(cfg.getCodAgeRegistroFCM()).concat(cfg.getEntorno()));
			} catch(Exception e) {
				DinaLog.logError("Error al cancelar la subscripción al topic " + "AGE_".concat(cfg.getCodAgeRegistroFCM()).concat(cfg.getEntorno()));
			}
			
			String codRep = cfg.getCodRepRegistroFCM();
			// FCM topic names may not contain '#', so it becomes '~'; for example code "A#1",
			// agency "023" and environment "P" give "REP_A~1_023P".
			if(codRep.contains("#"))
				codRep = codRep.replaceAll("#", "~");
			try{
				FirebaseMessaging.getInstance().unsubscribeFromTopic(("REP_").concat(codRep).concat("_").concat(cfg.getCodAgeRegistroFCM()).concat(cfg.getEntorno()));
			} catch(Exception e) {
				DinaLog.logError("Error al cancelar la subscripción al topic " + "REP_".concat(codRep).concat("_").concat(cfg.getCodAgeRegistroFCM()).concat(cfg.getEntorno()));
			}
			
			String codUsu = cfg.getCodUsu();
			if(codUsu.contains("#"))
				codUsu = codUsu.replaceAll("#", "~");
			
			// Subscribo el usuario a los topics usuario
			try{
				FirebaseMessaging.getInstance().subscribeToTopic("usuario".concat(cfg.getEntorno()));
			} catch(Exception e) {
				DinaLog.logError("Error al subscribirse al topic " + "usuario".concat(cfg.getEntorno()));
			}
			
			try{
				FirebaseMessaging.getInstance().subscribeToTopic("AGE_".concat(cfg.getAgencia()).concat(cfg.getEntorno()));
			} catch(Exception e) {
				DinaLog.logError("Error al subscribirse al topic " + "AGE_".concat(cfg.getAgencia()).concat(cfg.getEntorno()));
			}
			
			try{
				FirebaseMessaging.getInstance().subscribeToTopic("USU_".concat(codUsu).concat("_").concat(cfg.getAgencia()).concat(cfg.getEntorno()));
			} catch(Exception e) {
				DinaLog.logError("Error al subscribirse al topic " + "USU_".concat(codUsu).concat("_").concat(cfg.getAgencia()).concat(cfg.getEntorno()));
			}
		}
		else{
			// Borro los topics de usuario
			try{
				FirebaseMessaging.getInstance().unsubscribeFromTopic("usuario".concat(cfg.getEntorno()));
			} catch(Exception e) {
				DinaLog.logError("Error al cancelar la subscripción al topic " + "usuario".concat(cfg.getEntorno()));
			}
			
			try{
				FirebaseMessaging.getInstance().unsubscribeFromTopic(("AGE_").concat(cfg.getCodAgeRegistroFCM()).concat(cfg.getEntorno()));
			} catch(Exception e) {
				DinaLog.logError("Error al cancelar la subscripción al topic " + "AGE_".concat(cfg.getCodAgeRegistroFCM()).concat(cfg.getEntorno()));
			}
			
			// Here too the old USU_ topic name is built from the stored repartidor code.
			String codUsuR = cfg.getCodRepRegistroFCM();
			if(codUsuR.contains("#"))
				codUsuR = codUsuR.replaceAll("#", "~");
			try{
				FirebaseMessaging.getInstance().unsubscribeFromTopic(("USU_").concat(codUsuR).concat("_").concat(cfg.getCodAgeRegistroFCM()).concat(cfg.getEntorno()));
			} catch(Exception e) {
				DinaLog.logError("Error al cancelar la subscripción al topic " + "USU_".concat(codUsuR).concat("_").concat(cfg.getCodAgeRegistroFCM()).concat(cfg.getEntorno()));
			}
			
			String codUsu = cfg.getCodUsu();
			if(codUsu.contains("#"))
				codUsu = codUsu.replaceAll("#", "~");
			
			// Subscribo el usuario a los topics repartidor
			try{
				FirebaseMessaging.getInstance().subscribeToTopic("repartidor".concat(cfg.getEntorno()));
			} catch(Exception e) {
				DinaLog.logError("Error al subscribirse al topic " + "repartidor".concat(cfg.getEntorno()));
			}
			
			try{
				FirebaseMessaging.getInstance().subscribeToTopic("AGE_".concat(cfg.getAgencia()).concat(cfg.getEntorno()));
			} catch(Exception e) {
				DinaLog.logError("Error al subscribirse al topic " + "AGE_".concat(cfg.getAgencia()).concat(cfg.getEntorno()));
			}
			
			try{
				FirebaseMessaging.getInstance().subscribeToTopic("REP_".concat(codUsu).concat("_").concat(cfg.getAgencia()).concat(cfg.getEntorno()));
			} catch(Exception e) {
				DinaLog.logError("Error al subscribirse al topic " + "REP_".concat(codUsu).concat("_").concat(cfg.getAgencia()).concat(cfg.getEntorno()));
			}
		}
		// Saves the token with the current agency and user as the new registration state, so later
		// runs unsubscribe from these values and the constructor prefers this token.
		cfg.setIdRegistroFCM(token, cfg.getAgencia(), cfg.getCodUsu());
		// Clearing the temporary token leaves the saved registration id as the only token source.
		cfg.setTokenTemp("");
	}

	@Override
	protected SoapObject doInBackground(Void... arg0) {
		try {
			// The call is authenticated with the current session id; any failure while building or
			// running it is logged and does not stop onPostExecute.
			Servicio serviceFCM = new Servicio(activity, "http://pda.example/soap", "RegistraIdFCM", cargarParametrosRegIdFCM());
	  		ConexionSw conexionSw = new ConexionSw(serviceFCM, cfg.getSessionId());
			conexionSw.execute();
		} catch (Exception e) {
			DinaLog.logError("Error al registrar el id FCM. ", e);
		}
		// Always null, so onPostExecute gets no response data.
		return null;
	}
	
	/**
	 * Topic names sent to the server follow the same role rule as onPostExecute: USU_ for a
	 * logged-in user and REP_ otherwise, plus the agency topic.
	 */
	private List<TipoParametro> cargarParametrosRegIdFCM() {
		String nombreTopic = "";
		String topicAge = "";
		if(cfg.isLoginUsuario()){
			nombreTopic = "USU_".concat(cfg.getCodUsu()).concat("_").concat(cfg.getAgencia()).concat(cfg.getEntorno());
		}
		else{
			nombreTopic = "REP_".concat(cfg.getCodUsu()).concat("_").concat(cfg.getAgencia()).concat(cfg.getEntorno());
		}
		topicAge = "AGE_".concat(cfg.getAgencia()).concat(cfg.getEntorno());
		
		List<TipoParametro> parametros = new ArrayList<TipoParametro>();
		// Parameter names must match what the RegistraIdFCM operation expects, and the token goes
		// first.
		parametros.add(new TipoParametro("strIdRegistroFCM", token));
		parametros.add(new TipoParametro("strTopic", nombreTopic));
		parametros.add(new TipoParametro("strTopicAge", topicAge));
		parametros.add(new TipoParametro("strMarca", FuncionesAndroid.getMarcaDispositivo()));
		parametros.add(new TipoParametro("strModelo", FuncionesAndroid.getModeloDispositivo()));
		parametros.add(new TipoParametro("strSerie", FuncionesAndroid.getSerialDispositivo(activity)));
		parametros.add(new TipoParametro("strVerAndroid", FuncionesAndroid.getVersionAndroidDispositivo()));
		return parametros;
	}
}

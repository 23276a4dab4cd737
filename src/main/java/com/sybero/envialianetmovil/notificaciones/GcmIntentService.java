package com.sybero.envialianetmovil.notificaciones;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.sybero.envialianetmovil.EnvialianetApplication;
import com.sybero.envialianetmovil.MensajesActivity;
import com.sybero.envialianetmovil.services.Services;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.Funciones;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sybero.envialianetmovil.notificaciones.Notificaciones.MensajeNotificacion;

/**
 * Este servicio se recibe todas las notificaciones de GCM. Las situa en el objeto Notificaciones para que esta cree la Notificacion.
 */
public class GcmIntentService extends IntentService {
    

    /**
     * This name is given to the worker thread of the IntentService.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * IntentService runs this on its worker thread, one intent at a time, so the synchronization
     * and notifications happen off the main thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        
        // Messages with empty extras or a type other than a regular message are dropped, but the
        // wake lock below is still released on every path.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Only regular GCM messages are handled; any other message type is ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {    
                // Post notification of received message.
                sendNotification(extras.getString("mensaje"), extras.getString("tipo"), Funciones.stringToInt(extras.getString("id")), extras.getString("uGuid"));
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Si hay sesion activa se sincroniza; si no, se muestra una notificacion segun el tipo del mensaje.
     */
    public void sendNotification(String mensaje, String tipo, int id, String uGuidNotificacion) {
    	// A null type becomes empty so the equals checks below cannot throw; an empty or
    	// unrecognised type shows nothing, yet its Guid is still stored.
    	if (tipo == null) {
    		tipo = "";
    	}
    	
    	Configuracion cfg = new Configuracion(getBaseContext());
    	Notificaciones noti = new Notificaciones(this);
    	Configuracion p = new Configuracion(this);
    	
    	// With a session, the service only synchronizes: no notification is shown and the
    	// notification Guid is not stored.
    	if(p.getSessionId() != null && !p.getSessionId().equals("")) {
    		// Si hay logeo, se sincroniza
    		Services services = Services.getInstance(getBaseContext(), null);
    		services.sincroniza();
    	}
    	else {
    		// Si no hay logeo se despliega la notificacion.
        	if(tipo.equals("EN")) {
        		// Reparto Nuevo
        		MensajeNotificacion nuevoReparto = noti.new MensajeNotificacion(id, tipo, mensaje);
        		// The inner MensajeNotificacion is built from noti, so the message is bound to the
        		// same Notificaciones instance that posts it.
        		noti.notifica(nuevoReparto);
        	}
        	else {
        		if(tipo.equals("EE")){
        			// Reparto Eliminado
        			MensajeNotificacion repartoEliminado = noti.new MensajeNotificacion(id, tipo, mensaje);
        			noti.notifica(repartoEliminado);
        		}
        		else if(tipo.equals("EI")) {
        			// Reparto Incidencia
        			MensajeNotificacion repartoIncidencia = noti.new MensajeNotificacion(id, tipo, mensaje);
        			noti.notifica(repartoIncidencia);
        		}
        		else if(tipo.equals("RN")) {
        			// Recogida Nueva
        			MensajeNotificacion recogidaNueva = noti.new MensajeNotificacion(id, tipo, mensaje);
        			noti.notifica(recogidaNueva);
        		}
        		else if(tipo.equals("RE")) {
        			// Recogida Eliminada
        			MensajeNotificacion recogidaEliminada = noti.new MensajeNotificacion(id, tipo, mensaje);
        			noti.notifica(recogidaEliminada);
        		}
        		else if(tipo.equals("RI")) {
        			// Recogida Incidencia
        			MensajeNotificacion recogidaIncidencia = noti.new MensajeNotificacion(id, tipo, mensaje);
        			noti.notifica(recogidaIncidencia);
        		}
        		else if(tipo.equals("SN")) {
        			// Servicio Nuevo
        			MensajeNotificacion servicioNuevo = noti.new MensajeNotificacion(id, tipo, mensaje);
        			noti.notifica(servicioNuevo);
        		}
        		else if(tipo.equals("SE")) {
        			// Servicio Eliminado
        			MensajeNotificacion servicioEliminado = noti.new MensajeNotificacion(id, tipo, mensaje);
        			noti.notifica(servicioEliminado);
        		}
        		else if(tipo.equals("SI")) {
        			// Servicio Incidencia
        			MensajeNotificacion servicioIncidencia = noti.new MensajeNotificacion(id, tipo, mensaje);
        			noti.notifica(servicioIncidencia);
        		}
        		else if(tipo.equals("NE")) {
        			// Reparto No Entregar
        			MensajeNotificacion repartoNoEntregar = noti.new MensajeNotificacion(id, tipo, mensaje);
        			noti.notifica(repartoNoEntregar);
        		}
        		else if(tipo.equals("MN")) {
        			// Mensaje NUevo
        			if(EnvialianetApplication.getCurrentActivity() != null && EnvialianetApplication.getCurrentActivity() instanceof MensajesActivity) {
        				// When MensajesActivity is in front, it is refreshed through a broadcast
        				// instead of posting a notification.
        				sendBroadCastMensajes();
        			}
        			else {
        				MensajeNotificacion mensajeNuevo = noti.new MensajeNotificacion(id, tipo, mensaje);
            			noti.notifica(mensajeNuevo);
        			}
        		}
        	}
        	
        	// Guardo el Guid de la notificacion que ya he recibido.
        	p.putNotificacionRecibida(uGuidNotificacion);
    	}
    }    
    
    private void sendBroadCastMensajes(){
		// Receivers must register for this exact action and read the "refresh" extra.
		Intent intent = new Intent("actualizar_mensajes");		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1)
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		else
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intent.putExtra("refresh", true);
	    sendBroadcast(intent);	    
	}
    
}

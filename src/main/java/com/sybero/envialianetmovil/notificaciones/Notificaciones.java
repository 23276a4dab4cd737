package com.sybero.envialianetmovil.notificaciones;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.sybero.envialianetmovil.EnvialianetApplication;
import com.sybero.envialianetmovil.InformeRepartosIncidenciasActivity;
import com.sybero.envialianetmovil.LoginActivity;
import com.sybero.envialianetmovil.MainActivity;
import com.sybero.envialianetmovil.MensajesActivity;
import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.RepartosListActivity;
import com.sybero.envialianetmovil.utils.Configuracion;

/**
 * Builds and posts system notifications for push messages. The target screen depends on the group
 * key and on whether a session exists.
 */
public class Notificaciones {
	
	public static final String KEY_GRUPO_REPARTO_NUEVO 				= "EN";
	public static final String KEY_GRUPO_REPARTO_VUELTA_REPARTO 	= "VR";
	public static final String KEY_GRUPO_REPARTO_ELIMINADO 			= "EE";
	public static final String KEY_GRUPO_REPARTO_INCIDENCIA 		= "EI";
	public static final String KEY_GRUPO_RECOGIDA_NUEVA 			= "RN";
	public static final String KEY_GRUPO_RECOGIDA_ELIMINADA 		= "RE";
	public static final String KEY_GRUPO_RECOGIDA_INCIDENCIA 		= "RI";
	public static final String KEY_GRUPO_SERVICIO_NUEVO 			= "SN";
	public static final String KEY_GRUPO_SERVICIO_ELIMINADO 		= "SE";
	public static final String KEY_GRUPO_SERVICIO_INCIDENCIA 		= "SI";
	public static final String KEY_GRUPO_MENSAJE_NUEVO 				= "MN";
	public static final String KEY_GRUPO_REPARTIDOR 				= "REP";
	public static final String KEY_GRUPO_REPARTO_NO_ENTREGAR		= "NE";
	
	private Context mContext;
	private NotificationManager mNotificationManager;
	/**
	 * Kept across calls on the same instance, so a call that assigns no new PendingIntent reuses
	 * the previous one. A fresh instance starts with null.
	 */
	private PendingIntent pIntent;
	
	public Notificaciones(Context mContext) {
		this.mContext = mContext;
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * Crea una notificacion con el mensaje pasado.
	 * @param mensajeNotificacion mensaje a notificar
	 */
	public void notifica(MensajeNotificacion mensajeNotificacion) {
		// Cojo la configuracion de la aplicacion.
		Configuracion p = new Configuracion(mContext);
		
		// Compruebo si existe la variable de sesion
		if(p.getSessionId() == null || p.getSessionId().equals("")){
			// Si no existe la variable de sesion, es decir, no existe una sesion activa ponemos el pendingIntent que redireccione a LoginActivity.  
			pIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, LoginActivity.class),0);
		}
		else{
			// Below API 23 an existing PendingIntent is cancelled and replaced. From API 23,
			// FLAG_IMMUTABLE is used instead of FLAG_CANCEL_CURRENT, not together with it.
			int FLAGS = PendingIntent.FLAG_CANCEL_CURRENT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				FLAGS = PendingIntent.FLAG_IMMUTABLE;
			/*
			 *  Si existe variable de sesion, existe sesion activa
			 *  ponemos el contentIntent que lleve a cada pantalla dependiendo la notificacion que sea.
			 */
			// Mensaje nuevo		
			if(mensajeNotificacion.getGrupo().equals(KEY_GRUPO_MENSAJE_NUEVO)) {
				// When the messages screen is in front, it is refreshed by broadcast and pIntent
				// is left unset. A fresh instance then posts no notification.
				if(EnvialianetApplication.getCurrentActivity() != null && EnvialianetApplication.getCurrentActivity() instanceof MensajesActivity) {
					sendBroadCastMensajes();
				}
				else{
					// Every PendingIntent uses request code 0, so intents for the same activity
					// class resolve to the same PendingIntent.
					pIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, MensajesActivity.class),FLAGS);
				}
			}
			// Recogida Nueva o Servicio Nuevo
			else if(mensajeNotificacion.getGrupo().equals(KEY_GRUPO_RECOGIDA_NUEVA) || mensajeNotificacion.getGrupo().equals(KEY_GRUPO_SERVICIO_NUEVO)) {
				pIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, RepartosListActivity.class),FLAGS);
			}
			
			// Intecidencias
			else if(mensajeNotificacion.getGrupo().equals(KEY_GRUPO_RECOGIDA_INCIDENCIA) || mensajeNotificacion.getGrupo().equals(KEY_GRUPO_REPARTO_INCIDENCIA) 
					|| mensajeNotificacion.getGrupo().equals(KEY_GRUPO_SERVICIO_INCIDENCIA) || mensajeNotificacion.getGrupo().equals(KEY_GRUPO_REPARTO_NO_ENTREGAR)) {
				pIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, InformeRepartosIncidenciasActivity.class),FLAGS);
			}
			
			// Reparto Eliminado o Reparto Nuevo
			else if(mensajeNotificacion.getGrupo().equals(KEY_GRUPO_REPARTO_ELIMINADO) || mensajeNotificacion.getGrupo().equals(KEY_GRUPO_REPARTO_NUEVO)) {
				pIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, RepartosListActivity.class),FLAGS);
			}
			
			// Recogida Eliminada o Servicio Eliminado
			else if(mensajeNotificacion.getGrupo().equals(KEY_GRUPO_RECOGIDA_ELIMINADA) || mensajeNotificacion.getGrupo().equals(KEY_GRUPO_SERVICIO_ELIMINADO)) {
				pIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, MainActivity.class),FLAGS);
			}
			// Default
			else {
				pIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, MainActivity.class),FLAGS);
			}
		}
		
		// Nothing is posted when no target screen was chosen.
		if(pIntent != null) {
			// Icono de la notificacion
			Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);

			Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			
			// Each notification is its own group summary, grouped by message type. Lights blink
			// 1000 ms on and 2000 ms off. With onlyAlertOnce, sound and lights fire only on the
			// first post for a given id.
			Notification n  = new NotificationCompat.Builder(mContext)
			        .setContentIntent(pIntent)
			        .setContentTitle(mensajeNotificacion.getTitulo())
			        .setContentText(mensajeNotificacion.getTexto())
			        .setSmallIcon(R.drawable.ic_launcher_small)
			        .setLargeIcon(icon)
			        .setOnlyAlertOnce(true)
			        .setSound(sound)
			        .setLights(0xFFF66013, 1000, 2000)
			        .setGroup(mensajeNotificacion.getGrupo())
			        .setGroupSummary(true)
			        .setAutoCancel(true)
			        .build();		
			
			// The id comes from the message, so a push with the same id replaces the earlier
			// notification, while different ids stack.
			mNotificationManager.notify(mensajeNotificacion.getIdNotificacion(), n);
		}
	}
	
	private void sendBroadCastMensajes(){
		Intent intent = new Intent("actualizar_mensajes");
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intent.putExtra("refresh", true);
	    mContext.sendBroadcast(intent);	    
	}
	
	/**
	 * Clase Mensaje Notificacion
	 * Contiene el id, el mensaje y el grupo de la notificacion. El grupo sirve para determinar la pantalla a la que ir al pulsar
	 * sobre la notificacion. El id sirve para que las sucesivas notificaciones no machaquen la anterior.  
	 *
	 */
	public class MensajeNotificacion {
		// ID que puede ser el id del reparto, del servicio, etc
		private int idNotificacion;
		// Grupo de la notificacion
		private String grupo;
		private String texto;
		
		/**
		 * mensaje is kept as the body text. The title is derived from grupo.
		 */
		public MensajeNotificacion(int idNotificacion, String grupo, String mensaje) {
			this.idNotificacion = idNotificacion;
			this.grupo = grupo;
			this.texto = mensaje;
		}
		
		public int getIdNotificacion() {
			return idNotificacion;
		}
		public void setIdNotificacion(int idNotificacion) {
			this.idNotificacion = idNotificacion;
		}
		public String getGrupo() {
			return grupo;
		}
		public void setGrupo(String grupo) {
			this.grupo = grupo;
		}
		public String getTexto() {
			return texto;
		}
		public void setTexto(String texto) {
			this.texto = texto;
		}
		
		/**
		 * The title follows the message group. "VR", "REP" and unknown groups give an empty title.
		 */
		public String getTitulo(){
			if(grupo.equals(KEY_GRUPO_MENSAJE_NUEVO))
				return "Mensajes";
			else if(grupo.equals(KEY_GRUPO_RECOGIDA_ELIMINADA) || grupo.equals(KEY_GRUPO_RECOGIDA_INCIDENCIA) || grupo.equals(KEY_GRUPO_RECOGIDA_NUEVA))
				return "Recogidas";
			else if(grupo.equals(KEY_GRUPO_REPARTO_ELIMINADO) || grupo.equals(KEY_GRUPO_REPARTO_INCIDENCIA) || grupo.equals(KEY_GRUPO_REPARTO_NUEVO) || grupo.equals(KEY_GRUPO_REPARTO_NO_ENTREGAR))
				return "Repartos";
			else if(grupo.equals(KEY_GRUPO_SERVICIO_ELIMINADO) || grupo.equals(KEY_GRUPO_SERVICIO_INCIDENCIA) || grupo.equals(KEY_GRUPO_SERVICIO_NUEVO))
				return "Servicios";
			return "";
		}
	}
}

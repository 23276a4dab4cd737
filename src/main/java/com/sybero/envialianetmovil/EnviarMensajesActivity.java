/*
 * Composes a text message and queues it for the server. onCreate prepares the text field, using
 * the font, the keyboard filters and an optional prefilled "texto" extra, and wires the send
 * button to a gesture detector. A single or double tap calls enviarMensaje, which inserts a row
 * into SINC_MENSAJES, raises the pending-sync flag and closes the screen with RESULT_OK. A local
 * receiver, registered in onResume and removed in onPause, turns "push_notificacion_repartidor"
 * broadcasts into on-screen notifications while the screen is in the foreground. Intents with
 * action "REP" are passed to NotificacionesUtils.compruebaNotificacion, both at creation and in
 * onNewIntent.
 */
package com.sybero.envialianetmovil;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.services.Services;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.GestureListener;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;
import com.sybero.envialianetmovil.utils.Vibrate;

import java.util.Date;

public class EnviarMensajesActivity extends DinaActivity {
	
	/**
	 * Read once in onCreate; enviarMensaje uses its app-to-server time offset to timestamp each
	 * stored message.
	 */
	private Configuracion cfg;

	//Elementos Ui
	private EditText et_mensaje;
	
	/**
	 * Built in onCreate but only registered between onResume and onPause, so push broadcasts that
	 * arrive while another screen is in front are not shown here.
	 */
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	
	//Create
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DinaLog.logInfo("Abriendo la actividad de enviar mensajes...");
		setContentView(R.layout.activity_enviar_mensajes);
		
		cfg = getConfiguracion();
		
		//Contenedores Ui
		this.et_mensaje		= (EditText) findViewById(R.id.et_mensaje);
		
    	//Botones Ui
    	ImageButton ib_enviar_mensaje	= (ImageButton) findViewById(R.id.ib_enviar_mensaje);

		Typeface face = Typeface.createFromAsset(getAssets(),"fonts/news-gothic-condensed.ttf");
		this.et_mensaje.setTypeface(face);
		
		et_mensaje.setFilters(Funciones.getFiltroKeyboard());
		
		// The prefill is used only when the extras bundle exists and holds a non-null "texto";
		// otherwise the field starts empty.
		if (getIntent().getExtras() != null && getIntent().getExtras().getString("texto") != null) et_mensaje.setText(getIntent().getExtras().getString("texto"));
		// Puts the cursor after the last character so typing continues any prefilled text instead
		// of inserting before it.
		if (et_mensaje.getText() != null) et_mensaje.setSelection(et_mensaje.getText().length());
		
		ib_enviar_mensaje.setOnTouchListener(touchListenerBtnEnviarMensaje());

        // Muestra las notificaciones push del repartidor recibidas mientras la actividad está visible
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	DinaLog.logInfo("BroadcastReceiver: "+intent.getAction());
            	
	                // Putting the constant first means a null action falls into the else branch
	                // instead of throwing; extras missing from the broadcast reach the
	                // Notificacion as null.
	                if ("push_notificacion_repartidor".equals(intent.getAction())) {
	                	
	            		Notificacion notificacion = new Notificacion();
	            		notificacion.setTitulo(intent.getStringExtra("titulo"));
	            		notificacion.setMensaje(intent.getStringExtra("mensaje"));
	            		notificacion.setUrlImagen(intent.getStringExtra("urlImagen"));
	            		notificacion.setFechaHora(intent.getStringExtra("fechaHora"));
	            		notificacion.setEnlace(intent.getStringExtra("enlace"));
	            		
	                	NotificacionesUtils notificacionesutils = new NotificacionesUtils(getDinaActivity());
	                	notificacionesutils.muestraNotificacion(notificacion.getTitulo(), notificacion.getMensaje(), notificacion.getUrlImagen(), notificacion.getEnlace(), getDinaActivity());
                }else{
                	DinaLog.logInfo("intent.getAction()");
                }
            }
        };
        
        // Handles a "REP" intent that launched this screen; later ones, arriving while the
        // activity already exists, go through onNewIntent.
        if(getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("REP")){
    		new NotificacionesUtils(getDinaActivity()).compruebaNotificacion(getIntent(), getDinaActivity());
        }
        
		DinaLog.logInfo("Hecho, abierta la actividad de enviar mensajes.");
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
        // LocalBroadcastManager.getInstance returns one shared instance per process, so
        // unregistering in onPause through the activity context removes this same registration.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("push_notificacion_repartidor"));
        
		NotificacionesUtils.limpiaNotificaciones(getDinaActivity());
	}
	
	@Override
	protected void onPause(){
		// Unregistering before super.onPause mirrors the registration after super.onResume, so the
		// receiver is never left active once the screen leaves the foreground.
		LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
	}
	
	/**
	 * Inserta el mensaje en la tabla SINC_MENSAJES para ser enviado en la próxima sincronización.
	 */
	protected void enviarMensaje(){
		DinaLog.logInfo("Enviando mensaje...");
		
		Vibrate.execute();
		
		//Guardar mensaje
		ContentValues args = new ContentValues();
		// The text passes through Funciones.getFormatString before storing; nothing checks for an
		// empty field, so an empty message is also inserted.
		args.put("V_MENSAJE", Funciones.getFormatString(this.et_mensaje.getText().toString()));
		// The timestamp is the device clock shifted by the configured offset in milliseconds; for
		// example, with an offset of 60000 and a device time of 10:00:00, the row gets 10:01:00 in
		// the dd/MM/yyyy HH:mm:ss format.
		args.put("D_FEC", Funciones.dateToString(new Date(System.currentTimeMillis()+cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
		
		//Actualizo en SQLITE
		try{
			// A return of -1 is treated as a failed insert; the text stays in the field so the
			// user can try again.
			if( PDACliente.getInstanceDBAdapter(getDinaActivity()).insert("SINC_MENSAJES", null, args) == -1) {
				DinaLog.logDebug("Mensaje no enviado.");
				FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "No se ha podido crear el mensaje");
			}else{
				DinaLog.logDebug("Mensaje enviado.");
				this.et_mensaje.setText("");
				
				//Avisamos que existe información pendiente de enviar al servidor
				Constantes.AVISA_SINC_PEND = true;
				
				// The caller receives RESULT_OK only after a successful insert, and only then does
				// the screen close.
				setResult(RESULT_OK);
				finish();
			}
		}catch(Exception e){
			// Any exception while inserting ends here, and, as with a failed insert, the text and
			// the screen are kept.
			DinaLog.logError("Se ha producido un error al cargar el mensaje.");
			FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "Se ha producido un error al cargar el mensaje");
		}
	}
	
	private void sincronizarManual(){
		Services.getInstance(getBaseContext(), this).sincroniza();
	}
	


	/**
	 * Every touch on the send button is fed to one GestureDetector, and a confirmed single tap or
	 * a double tap both call enviarMensaje. The double-tap listener is replaced on each event with
	 * one that behaves the same way. The detector's return value decides whether the button
	 * consumes the event.
	 */
	private View.OnTouchListener touchListenerBtnEnviarMensaje(){
		final GestureDetector gestureDetector = new GestureDetector(this, new GestureListener());
		return new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
						gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
							
							@Override
							public boolean onSingleTapConfirmed(MotionEvent e) {
								Vibrate.execute();
								enviarMensaje();
								return false;
							}
							
							@Override
							public boolean onDoubleTapEvent(MotionEvent e) {
								return false;
							}
							
							@Override
							public boolean onDoubleTap(MotionEvent e) {
								Vibrate.execute();
								enviarMensaje();
								return false;
							}
						});
						
	                    if (gestureDetector.onTouchEvent(event)){
	                   		return true;
	                    }
	                    return false;
	            }	
		};
	}
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null && intent.getAction() != null && intent.getAction().equals("REP")){
    		new NotificacionesUtils(getDinaActivity()).compruebaNotificacion(intent, getDinaActivity());
        }
    }
}

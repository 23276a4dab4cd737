/*
 * Shows a settings screen with a toggle that turns logging on or off and a save button that shows
 * a confirmation message, and shows web push notifications while the screen is in front. onCreate
 * builds the views, creates the push receiver and handles a launching intent whose action is
 * "REP". The receiver is registered with the local broadcast manager in onResume and unregistered
 * in onPause, so it only draws pushes between those two calls. onNewIntent handles "REP" intents
 * that reach the activity after it already exists.
 */
package com.sybero.envialianetmovil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.GestureListener;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;
import com.sybero.envialianetmovil.utils.Vibrate;

public class ConfigActivity extends DinaActivity {

    /**
     * Filled in onCreate from the base activity; activaLog writes the log flag into it, so it
     * relies on onCreate having run first.
     */
    private Configuracion cfg;
    /**
     * Created in onCreate, then registered in onResume and unregistered in onPause, so each
     * register is matched by one unregister.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        DinaLog.logInfo("Abriendo la actividad de configuración...");
        setContentView(R.layout.activity_config);

        cfg = this.getConfiguracion();
        
        TextView tvLogActivado = findViewById(R.id.tv_log_activado);
        ToggleButton tbLog = findViewById(R.id.tb_log);
        
        // The toggle starts from the stored log flag so the screen matches the current setting.
        tbLog.setChecked(cfg.isLogActivado());
        // The save button reacts through a gesture detector instead of a click listener; see
        // touchListenerBtnGuardarConf.
        findViewById(R.id.ib_guardar_conf).setOnTouchListener(touchListenerBtnGuardarConf());
        
        //Aplicamos letra al TextView
        Typeface newsGothicCondensed = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");
        tvLogActivado.setTypeface(newsGothicCondensed);
        
        //Receptor que muestra una notificación web push de forma personalizada cuando es recibido.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DinaLog.logInfo("BroadcastReceiver: " + intent.getAction());
                // Only this action builds a notification, and it is the only action in the filter
                // registered in onResume.
                if ("push_notificacion_repartidor".equals(intent.getAction())) {
                    // Each field is copied from a string extra; an extra that is absent arrives as
                    // null.
                    Notificacion notificacion = new Notificacion();
                    notificacion.setTitulo(intent.getStringExtra("titulo"));
                    notificacion.setMensaje(intent.getStringExtra("mensaje"));
                    notificacion.setUrlImagen(intent.getStringExtra("urlImagen"));
                    notificacion.setFechaHora(intent.getStringExtra("fechaHora"));
                    notificacion.setEnlace(intent.getStringExtra("enlace"));

                    NotificacionesUtils nu = new NotificacionesUtils(getDinaActivity());
                    nu.muestraNotificacion(notificacion.getTitulo(),
                            notificacion.getMensaje(),
                            notificacion.getUrlImagen(),
                            notificacion.getEnlace(),
                            getDinaActivity());
                } else {
                    DinaLog.logInfo("intent.getAction()");
                }
            }
        };

        //Comprueba si la actividad se ha abierto debido a una notificación web push
        if ((this.getIntent()!=null) && (this.getIntent().getAction()!=null)) {
            // "REP" marks an intent opened from a push notification; the null checks above let the
            // activity start normally from an intent without an action.
            if (this.getIntent().getAction().equals("REP")) {
                NotificacionesUtils nu = new NotificacionesUtils(getDinaActivity());
                nu.compruebaNotificacion(this.getIntent(), getDinaActivity());
            }
        }

        DinaLog.logInfo("Hecho, abierta la actividad de configuración.");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The manager is a per-application singleton, so registering here through the application
        // context and unregistering in onPause through the activity reach the same instance.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("push_notificacion_repartidor"));
        /* Elimina todas las notificaciones cuando se reanuda esta actividad: */
        NotificacionesUtils.limpiaNotificaciones(getDinaActivity());
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Updates both the stored configuration and the live logger flag, so the change applies at
     * once; the view must be a ToggleButton or the cast throws.
     */
    public void activaLog(View view) {
        boolean on = ((ToggleButton) view).isChecked();
        cfg.setLogActivado(on);
        DinaLog.setLogActivo(on);
    }

    /**
     * Writes nothing itself; the try holds only the success message, so the failure message
     * appears only if showing the success message throws.
     */
    public void guardarConf() {
        DinaLog.logDebug("Guardando configuración...");
        try {
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(this), getResources().getString(R.string.datos_guardados));
            DinaLog.logDebug("Configuración guardada.");
        } catch (Exception e) {
            DinaLog.logError("Error al guardar los datos de configuración.");
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(this), getResources().getString(R.string.datos_no_guardados));
        }
    }
    
    private View.OnTouchListener touchListenerBtnGuardarConf() {

        // One detector is shared by every touch on the button, so it keeps the tap state between
        // the down and up events.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureListener());

        View.OnTouchListener gestureListener = new View.OnTouchListener() {
            public boolean onTouch(final View view, final MotionEvent event) {

                // The double-tap listener is set again on each event before the event is fed in. A
                // confirmed single tap and a double tap both vibrate and save; because
                // GestureDetector does not confirm a single tap that turns into a double tap, a
                // double tap saves once, not twice.
                gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        Vibrate.execute();
                        guardarConf();
                        return false;
                    }
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        Vibrate.execute();
                        guardarConf();
                        return false;
                    }
                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        return false;
                    }
                });
                return gestureDetector.onTouchEvent(event);
            }
        };
        return gestureListener;
    }

    /* === NOTIFICACIONES WEB PUSH === */

    @Override
    protected void onNewIntent(Intent intent) {
        // onNewIntent se activa cuando se presiona una notificación si la app estaba abierta pero en segundo término.
        super.onNewIntent(intent);
        // Same check as in onCreate, but on the new intent, since the one returned by getIntent is
        // not replaced here.
        if ((intent!=null) && (intent.getAction()!=null)) {
            if (intent.getAction().equals("REP")) {
                NotificacionesUtils nu = new NotificacionesUtils(getDinaActivity());
                nu.compruebaNotificacion(intent, getDinaActivity());
            }
        }
    }
}

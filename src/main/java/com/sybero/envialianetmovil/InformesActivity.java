/*
 * Shows the reports menu with three touchable entries, each opening a report screen, and hides the
 * incidents entry when cfg.isLoginUsuario() is true. While the screen is in the foreground, a
 * local broadcast receiver turns "push_notificacion_repartidor" intents into on-screen
 * notifications. That receiver is created in onCreate, registered in onResume and unregistered in
 * onPause, so the field must be set before the first resume. Intents with action "REP" are passed
 * to NotificacionesUtils.compruebaNotificacion, whether they start the activity or arrive later
 * through onNewIntent.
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.GestureListener;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;
import com.sybero.envialianetmovil.utils.Vibrate;

public class InformesActivity extends DinaActivity {

    /**
     * Settings object: isLoginUsuario() is checked once when the menu is built, and again on every
     * tap that opens the deliveries summary.
     */
    private Configuracion cfg;
    /**
     * Base context of the activity, used as the source context for every Intent the tap handlers
     * build.
     */
    private Context context;
    /**
     * Created once in onCreate and reused by each onResume/onPause pair, which registers and
     * unregisters this same instance.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DinaLog.logInfo("Abriendo la actividad de informes...");

        setContentView(R.layout.activity_informes);

        context = getDinaActivity().getBaseContext();
        cfg = new Configuracion(context);

        // One typeface loaded from assets is shared by the three menu labels.
        Typeface typeFace=Typeface.createFromAsset(getAssets(),"fonts/news-gothic-condensed.ttf");
        ((TextView) findViewById(R.id.tv_menu_informes_incidencias)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.tv_menu_informes_realizados)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.tv_menu_informes_repartos)).setTypeface(typeFace);

        // Each entry gets its own listener, and each listener owns its own GestureDetector, so
        // gesture state is never shared between entries.
        findViewById(R.id.ll_menu_informes_realizados).setOnTouchListener(creaTouchListenerBtnInformesRealizados());
        findViewById(R.id.ll_menu_informes_incidencias).setOnTouchListener(creaTouchListenerBtnInformesIncidencias());
        findViewById(R.id.ll_menu_informes_resumen_repartos).setOnTouchListener(creaTouchListenerBtnInformeRepartos());

        // Both the incidents row and its label are hidden for user logins; the touch listener
        // stays attached, but a GONE view receives no touches.
        if(cfg.isLoginUsuario()){
            findViewById(R.id.ll_menu_informes_incidencias).setVisibility(View.GONE);
            findViewById(R.id.tv_menu_informes_incidencias).setVisibility(View.GONE);
        }

        // Declara el broadcast receiver para recibir las notificaciones push del repartidor
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            // Runs on the main thread for each local broadcast that matches the filter registered
            // in onResume.
            public void onReceive(Context context, Intent intent) {

                // Log
                DinaLog.logInfo("BroadcastReceiver: " + intent.getAction());

                getConfiguracion();

                // Copies the intent extras into a Notificacion and shows it through
                // NotificacionesUtils, with the activity as both constructor argument and display
                // target.
                if ("push_notificacion_repartidor".equals(intent.getAction())) {

                    final Notificacion n = new Notificacion();
                    n.setTitulo(intent.getStringExtra("titulo"));
                    n.setMensaje(intent.getStringExtra("mensaje"));
                    n.setUrlImagen(intent.getStringExtra("urlImagen"));
                    n.setFechaHora(intent.getStringExtra("fechaHora"));
                    n.setEnlace(intent.getStringExtra("enlace"));

                    NotificacionesUtils notificaciones = new NotificacionesUtils(getDinaActivity());
                    notificaciones.muestraNotificacion(n.getTitulo(), n.getMensaje(), n.getUrlImagen(), n.getEnlace(), getDinaActivity());

                }else{

                    // Log
                    DinaLog.logInfo("intent.getAction()");

                }
            }
        };

        // Comprueba si la actividad se ha abierto desde una notificación
        if(getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("REP")){
            // Handles a launch from a notification. The null checks let launches with no intent or
            // no action skip this step.
            NotificacionesUtils notificaciones = new NotificacionesUtils(getDinaActivity());
            notificaciones.compruebaNotificacion(getIntent(), getDinaActivity());
        }

        DinaLog.logInfo("Hecho, abierta la actividad de informes.");

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause means push notifications are only shown
        // while this screen is visible.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("push_notificacion_repartidor"));

        // Limpia las notificaciones
        NotificacionesUtils.limpiaNotificaciones(getDinaActivity());

    }

    @Override
    protected void onPause() {
        // Undoes the registration made in onResume; without it the receiver would stay attached
        // after the screen leaves the foreground.
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Builds the listener for the deliveries summary entry. A confirmed single tap or a double tap
     * both vibrate and open ResumenRepartosUsuActivity for user logins, and
     * ResumenRepartosActivity otherwise.
     */
    private View.OnTouchListener creaTouchListenerBtnInformeRepartos(){
        // Carga el gesturedetector
        final GestureDetector gestureDetector = new GestureDetector(InformesActivity.this, new GestureListener());
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The double-tap listener is attached again on every touch event, before the event
                // reaches the detector. For one tap sequence the detector reports either
                // onSingleTapConfirmed or onDoubleTap, so sending both to the same target opens
                // the screen once per sequence.
                gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                        Vibrate.execute();
                        Intent intent = null;
                        if(cfg.isLoginUsuario()){
                            intent = new Intent(context, ResumenRepartosUsuActivity.class);
                        }else{
                            intent = new Intent(context, ResumenRepartosActivity.class);
                        }
                        startActivity(intent);
                        // The return value has no effect on navigation, because the activity has
                        // already been started.
                        return false;
                    }
                    @Override
                    public boolean onDoubleTap(MotionEvent motionEvent) {
                        Vibrate.execute();
                        Intent intent = null;
                        if(cfg.isLoginUsuario()){
                            intent = new Intent(context, ResumenRepartosUsuActivity.class);
                        }else{
                            intent = new Intent(context, ResumenRepartosActivity.class);
                        }
                        startActivity(intent);
                        return false;
                    }
                    @Override
                    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                        return false;
                    }
                });

                // The framework sends the rest of a gesture to this view only if true is returned
                // for the down event, so the detector's answer decides whether taps are recognised
                // at all.
                return gestureDetector.onTouchEvent(motionEvent);
            }
        };
    }

    /**
     * Same gesture pattern as the deliveries entry, but always opens
     * InformeRepartosIncidenciasActivity.
     */
    private View.OnTouchListener creaTouchListenerBtnInformesIncidencias(){
        // Carga el gesturedetector
        final GestureDetector gestureDetector = new GestureDetector(InformesActivity.this, new GestureListener());
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                        Vibrate.execute();
                        Intent intent = new Intent(context, InformeRepartosIncidenciasActivity.class);
                        startActivity(intent);
                        return false;
                    }
                    @Override
                    public boolean onDoubleTap(MotionEvent motionEvent) {
                        Vibrate.execute();
                        Intent intent = new Intent(context, InformeRepartosIncidenciasActivity.class);
                        startActivity(intent);
                        return false;
                    }
                    @Override
                    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                        return false;
                    }
                });
                return gestureDetector.onTouchEvent(motionEvent);
            }
        };
    }

    /**
     * Same gesture pattern, but always opens InformeRepartosRealizadosActivity.
     */
    private View.OnTouchListener creaTouchListenerBtnInformesRealizados(){
        // Carga el gesturedetector
        final GestureDetector gestureDetector = new GestureDetector(InformesActivity.this, new GestureListener());
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                        Vibrate.execute();
                        Intent intent = new Intent(context, InformeRepartosRealizadosActivity.class);
                        startActivity(intent);
                        return false;
                    }
                    @Override
                    public boolean onDoubleTap(MotionEvent motionEvent) {
                        Vibrate.execute();
                        Intent intent = new Intent(context, InformeRepartosRealizadosActivity.class);
                        startActivity(intent);
                        return false;
                    }
                    @Override
                    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                        return false;
                    }
                });
                return gestureDetector.onTouchEvent(motionEvent);
            }
        };
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles a "REP" notification intent delivered to an activity that already exists. The
        // parameter is checked because super.onNewIntent does not replace what getIntent()
        // returns.
        if(intent != null && intent.getAction() != null && intent.getAction().equals("REP")) {
            NotificacionesUtils notificaciones = new NotificacionesUtils(getDinaActivity());
            notificaciones.compruebaNotificacion(intent, getDinaActivity());
        }
    }

}

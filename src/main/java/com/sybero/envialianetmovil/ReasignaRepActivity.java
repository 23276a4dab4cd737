/*
 * Reads a traceability code, typed into a field or returned by the barcode scanner, and starts a
 * background task that reassigns the shipment with that code. All input reaches one TextWatcher,
 * which waits for a newline and strips spaces. It rejects codes over 40 characters or with any
 * non-alphanumeric character, and otherwise launches ReasignaEnvioHojaTrabajoTask.
 * asignacionCorrecta and muestraMensajeError report outcomes with sounds and on-screen text. The
 * boAbreCamara flag, set only by a scan result and cleared by any error, decides whether a success
 * reopens the scanner, which gives a scan-after-scan loop.
 */
package com.sybero.envialianetmovil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.entidades.TipoServ;
import com.sybero.envialianetmovil.task.ReasignaEnvioHojaTrabajoTask;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;
import com.sybero.envialianetmovil.utils.SoundManager;
import com.sybero.envialianetmovil.utils.Vibrate;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DINA App
 *
 * <p>Pantalla donde se reasigna un envio</p>
 *
 */
public class ReasignaRepActivity extends DinaActivity {

    /**
     * Input field the watcher reads; it is cleared after each processed reading so the next one
     * starts empty.
     */
    private EditText et_lectura_trazabilidad = null;
    /**
     * Shows repartidor push notifications; created in onCreate, registered in onResume and
     * unregistered in onPause, so it only receives while the screen is resumed.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * True only when the current reading came from the scanner through onActivityResult;
     * asignacionCorrecta then relaunches the scanner, and every error path resets it to false so
     * the loop stops.
     */
    private boolean boAbreCamara;
    /**
     * Base context of the DinaActivity, used by asignacionCorrecta when asking TipoServ whether a
     * service code is priority.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reasigna_rep);

        context = getDinaActivity().getBaseContext();

        // Starts false, so a typed reading never opens the camera after a success.
        boAbreCamara=false;

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");

        // The error banner stays hidden until muestraMensajeError shows it.
        findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);

        et_lectura_trazabilidad = (EditText) findViewById(R.id.et_lectura_trazabilidad);
        et_lectura_trazabilidad.setTypeface(typeFace);
        // Every change to the field, including the newline appended by the key listener, is
        // processed by tw.
        et_lectura_trazabilidad.addTextChangedListener(tw);

        // Al pulsar Enter se añade un salto de línea para que el TextWatcher procese la lectura
        et_lectura_trazabilidad.setOnKeyListener(new View.OnKeyListener() {
            // Both branches return false, so the key event is never consumed; setText here re-runs
            // tw with the trailing newline.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String textoActual = et_lectura_trazabilidad.getText().toString();
                    et_lectura_trazabilidad.setText(textoActual.concat("\n"));
                    return false;
                }
                return false;
            }
        });

        // Focus goes to the field so typed input lands in it straight away.
        et_lectura_trazabilidad.requestFocus();

        findViewById(R.id.ic_accion_trazabilidad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrate.execute();
                // A scan that ends with request code Constantes.RESULT_SCAN and RESULT_OK is
                // handled in onActivityResult.
                Funciones.scan(getDinaActivity());
            }
        });

        // Registering BroadcastReceiver
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                DinaLog.logInfo("BroadcastReceiver: " + intent.getAction());

                // Only this action builds a notification; fechaHora is stored on the Notificacion
                // but muestraNotificacion receives only title, message, image URL and link.
                if ("push_notificacion_repartidor".equals(intent.getAction())) {
                    Notificacion notificacion=new Notificacion();
                    notificacion.setTitulo(intent.getStringExtra("titulo"));
                    notificacion.setMensaje(intent.getStringExtra("mensaje"));
                    notificacion.setUrlImagen(intent.getStringExtra("urlImagen"));
                    notificacion.setFechaHora(intent.getStringExtra("fechaHora"));
                    notificacion.setEnlace(intent.getStringExtra("enlace"));
                    NotificacionesUtils notificacionesUtil=new NotificacionesUtils(getDinaActivity());
                    notificacionesUtil.muestraNotificacion(notificacion.getTitulo(),notificacion.getMensaje(),notificacion.getUrlImagen(),notificacion.getEnlace(),getDinaActivity());
                } else {
                    DinaLog.logInfo("intent.getAction()");
                }
            }
        };

        // A start-up intent with action REP is handed to compruebaNotificacion; onNewIntent does
        // the same for intents reaching an existing instance.
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("REP")) {
            NotificacionesUtils notificacionesUtil=new NotificacionesUtils(getDinaActivity());
            notificacionesUtil.compruebaNotificacion(getIntent(), getDinaActivity());
        }


    }


    /**
     * Acts only once the text holds a newline. Example: "AB 12\n" becomes "AB12" with boEnter
     * true, passes the length and alphanumeric checks and starts the task, while "AB-12\n" fails
     * the pattern and shows the error. Text without a newline is left in the field untouched.
     */
    private final TextWatcher tw = new TextWatcher() {

        public void afterTextChanged(Editable s) {

            String texto = s.toString();
            boolean boEnter=false;

            // Spaces are removed anywhere in the text, not only at the ends, before the length and
            // character checks.
            texto = s.toString().replace(" ", "");
            if(texto.contains("\n")) {
                // Every newline is removed; the reading counts as finished if at least one was
                // present.
                texto = texto.replaceAll("\n", "");
                boEnter=true;
            }

            if (!texto.equals("")) {

                // Length is measured after spaces and newlines are stripped, so 40 characters is
                // the longest code accepted.
                if (texto.length() > 40 && boEnter) {

                    SoundManager.playSound(2, 1);
                    findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);
                    boAbreCamara=false;
                   muestraMensajeError("Código incorrecto".toUpperCase());

                    // Clearing the field re-enters this watcher with empty text and no newline,
                    // which falls through without doing anything.
                    if (!et_lectura_trazabilidad.getText().toString().equals("")) {
                        et_lectura_trazabilidad.setText("");
                        Funciones.ocultaTeclado(ReasignaRepActivity.this);
                    }

                } else if (boEnter) {

                    findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);

                    // find() succeeds on the first character outside A-Z, a-z and 0-9, so a single
                    // such character rejects the whole code.
                    Pattern pattern = Pattern.compile("[^A-Za-z0-9]");
                    Matcher matcher = pattern.matcher(texto);

                    if (!matcher.find()) {

                        // Runs on the thread pool executor; the watcher returns at once and the
                        // field is cleared below for the next reading.
                        ReasignaEnvioHojaTrabajoTask reasignaEnvioHojaTrabajoTask = new ReasignaEnvioHojaTrabajoTask(getDinaActivity(),texto);
                        reasignaEnvioHojaTrabajoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        et_lectura_trazabilidad.requestFocus();

                    } else {

                        SoundManager.playSound(2, 1);
                        findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);
                        boAbreCamara=false;
                        muestraMensajeError("Código incorrecto".toUpperCase());

                    }

                    // Cleared on both acceptance and rejection, so the next reading starts from an
                    // empty field.
                    et_lectura_trazabilidad.setText("");
                    Funciones.ocultaTeclado(ReasignaRepActivity.this);
                }
            }else{
                // A bare Enter, or input made only of spaces, just clears the field.
                if(boEnter) {
                    et_lectura_trazabilidad.setText("");
                    Funciones.ocultaTeclado(ReasignaRepActivity.this);
                }
            }

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };


    /**
     * Plays a success sound, shows the accepted code, clears the field and reopens the scanner
     * when boAbreCamara is true. For a 28-character code, substring(19,22) takes the characters at
     * indices 19, 20 and 21 as the service code, passes it through Funciones.eliminaCerosIzq and
     * asks TipoServ.esPrioritario. A priority service plays sound 3; any other service, and any
     * code of another length, plays sound 1.
     */
    public void asignacionCorrecta(String codTrazabilidad) {

        if(codTrazabilidad.length()==28){

            String codServicio=codTrazabilidad.substring(19,22);
            codServicio=Funciones.eliminaCerosIzq(codServicio);
            if(TipoServ.esPrioritario(context,codServicio)){
                SoundManager.playSound(3, 1);
            }else {
                SoundManager.playSound(1, 1);
            }

        }else{
            SoundManager.playSound(1, 1);
        }

        // Setting empty text re-runs tw, which does nothing on empty input without a newline.
        et_lectura_trazabilidad.setText("");

        ((TextView) findViewById(R.id.tv_lectura_trazabilidad)).setText(codTrazabilidad);

        Funciones.ocultaTeclado(this);

        // Only a reading that came from the scanner reopens it; a typed reading stops here.
        if(boAbreCamara) {
            Funciones.scan(getDinaActivity());
        }

    }


    /**
     * Shows mensaje on the red-bordered banner with the error sound; resetting boAbreCamara keeps
     * the scanner from being reopened after a failure.
     */
    public void muestraMensajeError(String mensaje) {

        SoundManager.playSound(2, 1);
        boAbreCamara=false;

        ((TextView) findViewById(R.id.tv_mensaje_error)).setText(mensaje);
        ((TextView) findViewById(R.id.tv_mensaje_error)).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        ((TextView) findViewById(R.id.tv_mensaje_error)).setTextColor(getResources().getColor(R.color.blanco));
        findViewById(R.id.tv_mensaje_error).setBackground(getResources().getDrawable(R.drawable.border_rojo));
        findViewById(R.id.tv_mensaje_error).setVisibility(View.VISIBLE);

    }


    /**
     * A successful scan sets boAbreCamara and feeds the result plus a newline straight into tw, so
     * it passes the same checks as typed input. A missing SCAN_RESULT becomes "", which with the
     * newline only clears the field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Constantes.RESULT_SCAN && resultCode == RESULT_OK) {

            boAbreCamara=true;
            String codTrz = Funciones.isNull(data.getStringExtra("SCAN_RESULT"), "");

            Editable et=new SpannableStringBuilder(codTrz+"\n");
            tw.afterTextChanged(et);

        }
    }

    @Override
    protected void onResume() {
        // Sounds are initialised and loaded on every resume, before any reading can play them;
        // SoundManager.cleanup runs only in onDestroy.
        super.onResume();
         SoundManager.getInstance();
        SoundManager.initSounds(getBaseContext());
        SoundManager.loadSounds();

        // Registering BroadcastReceiver
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("push_notificacion_repartidor"));

        NotificacionesUtils.limpiaNotificaciones(getDinaActivity());

    }

    @Override
    protected  void onPause(){
        // Removes the same receiver object added in onResume, so each resume and pause pair
        // registers it once.
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        SoundManager.cleanup();

    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // Same REP handling as onCreate, for intents delivered to an instance that is already
        // running.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("REP")) {
            NotificacionesUtils notificacionesUtil=new NotificacionesUtils(getDinaActivity());
            notificacionesUtil.compruebaNotificacion(intent, getDinaActivity());
        }
    }

}

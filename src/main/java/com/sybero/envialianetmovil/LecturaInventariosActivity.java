/*
 * Runs the inventory scanning screen: three spinners pick an inventory, a reading point and a
 * distribution route. Each code typed into the field or returned by the camera scanner is
 * validated, then sent with those three selections to a LeeBultoInventarioTask. Validation lives
 * in the TextWatcher tw: a code is accepted once a line break arrives, if it is 1 to 40
 * alphanumeric characters after spaces and line breaks are removed. lecturaCorrecta and
 * muestraMensajeError show the outcome and play a sound. They also drive boAbreCamara, which
 * reopens the camera after each good read until an error clears it.
 */
package com.sybero.envialianetmovil;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.entidades.Inventarios;
import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.entidades.PuntoLec;
import com.sybero.envialianetmovil.entidades.RutaDistribucion;
import com.sybero.envialianetmovil.services.Services;
import com.sybero.envialianetmovil.task.LeeBultoInventarioTask;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;
import com.sybero.envialianetmovil.utils.SoundManager;
import com.sybero.envialianetmovil.utils.Vibrate;
import com.sybero.envialianetmovil.utils.rtspinner.RTSpinner;

import java.util.List;
import java.util.regex.Pattern;

public class LecturaInventariosActivity extends DinaActivity {

    private RTSpinner sp_inventarios;
    private RTSpinner sp_puntos_lectura;
    private RTSpinner sp_rutas_distribucion;
    private Configuracion cfg;
    private Context context;
    /**
     * Toggle read by the watcher: for an invalid code, the error text is shown only when this is
     * checked, while the error sound plays either way.
     */
    private ToggleButton tb_mostrar_mensaje_error;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Set to true by a camera result and checked by lecturaCorrecta to start the next scan. Every
     * error path clears it, so one bad read ends the camera loop.
     */
    private boolean boAbreCamara;
    /**
     * These three fields hold the codes of the current spinner selections and are passed to each
     * LeeBultoInventarioTask. Each holds the first item's code after loading, the chosen item's
     * code after a selection, and an empty string when nothing is selected. It stays null if its
     * list was empty.
     */
    private String strInventario;
    private String strPuntoLectura;
    private String strRutaDistribucion;

    private EditText et_lectura_trazabilidad = null;

    public ToggleButton getMostrarMensajeError() { return tb_mostrar_mensaje_error; }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lectura_inventarios);

        cfg = new Configuracion(this);
        context = getDinaActivity().getBaseContext();
        // Camera chaining stays off until a scan result arrives.
        boAbreCamara = false;

        Typeface typeFace=Typeface.createFromAsset(getAssets(),"fonts/news-gothic-condensed.ttf");
        ((TextView) findViewById(R.id.tv_numero_lecturas)).setText(String.valueOf(cfg.getTotalLecturasTrazabilidad()));
        findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_numero_lecturas)).setTypeface(typeFace);
        tb_mostrar_mensaje_error = (ToggleButton)findViewById(R.id.tb_mostrar_mensaje_error);
        sp_inventarios = (RTSpinner) findViewById(R.id.rtspinner_inventarios);
        sp_puntos_lectura = (RTSpinner) findViewById(R.id.rtspinner_puntos_lectura);
        sp_rutas_distribucion = (RTSpinner) findViewById(R.id.rtspinner_rutas_distribucion);

        et_lectura_trazabilidad = (EditText) findViewById(R.id.et_lectura_trazabilidad);
        et_lectura_trazabilidad.setTypeface(typeFace);
        // Attaches tw, so every change to the field passes through validation, including the
        // setText calls made by the key listener and by the watcher itself.
        et_lectura_trazabilidad.addTextChangedListener(tw);

        // Al pulsar enter añade un salto de línea para que se procese el código
        et_lectura_trazabilidad.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A hardware Enter appends the line break that tw waits for before validating; for
                // example, typing ABC and Enter makes the text "ABC\n". Returning false also
                // leaves the key to the field's default handling.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String strCodigo = et_lectura_trazabilidad.getText().toString();
                    et_lectura_trazabilidad.setText(strCodigo.concat("\n"));
                }
                return false;
            }
        });
        et_lectura_trazabilidad.requestFocus();

        // Reseteo del total de lecturas
        findViewById(R.id.iv_reset_lecturas).setOnClickListener(
                new View.OnClickListener(){
                    // After clearing, the label is refreshed from cfg rather than set to 0, so it
                    // shows whatever value is now stored.
                    public void onClick(View v) {
                        // Resetea el contador
                        Funciones.borraNumLecturas(getDinaActivity());
                        ((TextView) findViewById(R.id.tv_numero_lecturas)).setText(String.valueOf(cfg.getTotalLecturasTrazabilidad()));
                    }
                }
        );

        findViewById(R.id.ic_accion_trazabilidad).setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        Vibrate.execute();
                        // Activa cámara
                        Funciones.scan(getDinaActivity());
                    }
                }
        );

        findViewById(R.id.ic_accion_sincronizar).setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        Vibrate.execute();
                        // Sincronización manual
                        Services.getInstance(context, getDinaActivity()).sincronizaManual(true);
                    }
                }
        );

        // Declara el broadcast receiver para recibir las notificaciones push del repartidor
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            // Shows each push notification broadcast as an on-screen notification; it is
            // registered in onResume and removed in onPause.
            public void onReceive(Context context, Intent intent) {

                // Log
                DinaLog.logInfo("BroadcastReceiver: " + intent.getAction());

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
            // A launch from a notification with action "REP" is handled here; later ones arrive
            // through onNewIntent.
            NotificacionesUtils notificaciones = new NotificacionesUtils(getDinaActivity());
            notificaciones.compruebaNotificacion(getIntent(), getDinaActivity());
        }

        // Spinners are loaded after the text field is set up, because each selection listener
        // moves focus to et_lectura_trazabilidad.
        cargaInventarios();
        cargaPuntosLectura();
        cargaRutasDistribucion();

    }

    /**
     * Fills the inventory spinner from Inventarios.getInventarios and preselects index 0. With an
     * empty list only an error toast is shown and strInventario is not assigned.
     */
    private void cargaInventarios(){

        DinaLog.logInfo("Cargando inventarios...");

        final List<Inventarios> listInventarios = Inventarios.getInventarios(context);

        // Spinner inventarios
        sp_inventarios.setVisibility(View.VISIBLE);
        if(listInventarios.size() > 0) {
            sp_inventarios.attachDataSource(listInventarios);
            sp_inventarios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // Selección de inventario
                    strInventario = listInventarios.get(arg2).getvCod();
                    // Focus returns to the text field so the next scanned code lands there.
                    et_lectura_trazabilidad.requestFocus();
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                    strInventario = "";
                }
            });
            // The first code is stored directly as well as selected, so strInventario is set
            // without relying on the spinner's callback.
            strInventario = listInventarios.get(0).getvCod();
            sp_inventarios.setSelectedIndex(0);

        }else{
            // Dibuja alerta
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se encuentra inventarios.");
        }

        DinaLog.logInfo("Hecho, cargado inventarios.");
    }

    /**
     * Same pattern for reading points, fetched with "D" as the argument to
     * PuntoLec.getPuntosLectura.
     */
    private void cargaPuntosLectura(){

        DinaLog.logInfo("Cargando puntos de lectura...");

        final List<PuntoLec> listPuntosLect = PuntoLec.getPuntosLectura(context, "D");

        // Spinner pl
        sp_puntos_lectura.setVisibility(View.VISIBLE);
        if(listPuntosLect.size() > 0) {
            sp_puntos_lectura.attachDataSource(listPuntosLect);
            sp_puntos_lectura.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    strPuntoLectura = listPuntosLect.get(arg2).getvCod();
                    et_lectura_trazabilidad.requestFocus();
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                    strPuntoLectura = "";
                }
            });
            // Stores the first reading point's code directly, as cargaInventarios does.
            strPuntoLectura  = listPuntosLect.get(0).getvCod();
            sp_puntos_lectura.setSelectedIndex(0);

        }else{
            // Dibuja alerta
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se encuentra puntos de lectura.");
        }

        DinaLog.logInfo("Hecho, cargado puntos de lectura.");
    }

    /**
     * Same pattern for distribution routes, fetched from
     * RutaDistribucion.getRutaDisLectInventarios.
     */
    private void cargaRutasDistribucion(){

        DinaLog.logInfo("Cargando rutas de distribución...");

        final List<RutaDistribucion> listRutasDistribucion = RutaDistribucion.getRutaDisLectInventarios(context);

        // Spinner rutas de distribución
        sp_rutas_distribucion.setVisibility(View.VISIBLE);
        if(listRutasDistribucion.size() > 0) {
            sp_rutas_distribucion.attachDataSource(listRutasDistribucion);
            sp_rutas_distribucion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    strRutaDistribucion = listRutasDistribucion.get(arg2).getvCod();
                    et_lectura_trazabilidad.requestFocus();
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                    strRutaDistribucion = "";
                }
            });
            // Stores the first route's code directly, as cargaInventarios does.
            strRutaDistribucion = listRutasDistribucion.get(0).getvCod();
            sp_rutas_distribucion.setSelectedIndex(0);

        }else{
            // Dibuja alerta
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se encuentra rutas de ditribución.");
        }

        DinaLog.logInfo("Hecho, cargado rutas de distribución.");
    }

    // Muestra mensaje lectura correcta
    public void lecturaCorrecta(String string) {

        // Sonido de lectura correcta
        SoundManager.playSound(1, 1f);
        ((TextView) findViewById(R.id.tv_lectura_trazabilidad)).setText(string);
        // Incrementa el contador
        cfg.setTotalLecturasTrazabilidad(cfg.getTotalLecturasTrazabilidad() + 1);
        ((TextView) findViewById(R.id.tv_numero_lecturas)).setText(String.valueOf(cfg.getTotalLecturasTrazabilidad()));

        // The stored counter has just gone up by one; for example, 5 becomes 6 and the label shows
        // 6. While boAbreCamara is true, each call opens the scanner again, giving continuous
        // scanning until an error clears the flag.
        if (boAbreCamara){
            Funciones.scan(getDinaActivity());
        }
    }

    // Muestra mensaje de error
    public void muestraMensajeError(String string) {
        // Mensaje
        SoundManager.playSound(2, 1f);
        // Clearing the flag here ends the camera loop after any reported error.
        boAbreCamara = false;
        ((TextView) findViewById(R.id.tv_mensaje_error)).setText(string);
        // The error label is styled each time it is shown; tw hides it again on the next code of
        // valid length.
        findViewById(R.id.tv_mensaje_error).setBackground(getResources().getDrawable(R.drawable.border_rojo));
        ((TextView) findViewById(R.id.tv_mensaje_error)).setTextColor(getResources().getColor(R.color.blanco));
        ((TextView) findViewById(R.id.tv_mensaje_error)).setGravity(Gravity.CENTER);
        findViewById(R.id.tv_mensaje_error).setVisibility(View.VISIBLE);
    }

    /**
     * Every read passes through afterTextChanged. Nothing happens until the text contains a line
     * break; then the cleaned code is either sent to the task or rejected. Both outcomes clear the
     * field, which calls this watcher again with empty text that has no effect.
     */
    private TextWatcher tw = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Comprueba si se ha pulsado enter y limpia espacios y saltos de línea del código
            boolean boEnter = editable.toString().contains("\n");
            // Spaces and line breaks are removed before the checks; for example, "AB 12\n" becomes
            // "AB12" with boEnter true.
            String strCodigo = editable.toString().replace(" ", "");
            strCodigo = strCodigo.replace("\n", "");

            // Comprueba la longitud del código
            boolean isCodigoCorrecto = true;
            // A code is rejected when it is empty, when no line break has arrived yet, or when it
            // is longer than 40 characters; 40 characters pass, 41 do not.
            if(strCodigo.equals("") || !boEnter || strCodigo.length() > 40) { // Maxima longitud del código de trazabilidad
                isCodigoCorrecto = false;
            }

            if(isCodigoCorrecto) {

                // Quita mensaje de error
                ((TextView) findViewById(R.id.tv_mensaje_error)).setVisibility(View.GONE);

                // Compruebe si puede haber caracteres específicos en nuestra entrada
                Pattern pattern = Pattern.compile("[^A-Za-z0-9]"); //  Solo caracteres alfanuméricos
                // find() succeeds on the first character outside A-Z, a-z and 0-9. So "AB12" is
                // sent, while "AB-12" or a code with an accented letter takes the error branch.
                if (!pattern.matcher(strCodigo).find()) {

                    // Lanza la tarea de lectura del bulto en el inventario
                    new LeeBultoInventarioTask(getDinaActivity(), strInventario, strPuntoLectura, strRutaDistribucion, strCodigo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // The task runs on the thread pool with the selections current at this moment,
                    // so several reads can be in progress at once. Clearing the field calls the
                    // watcher again with empty text, which takes no action.
                    et_lectura_trazabilidad.setText("");
                    et_lectura_trazabilidad.requestFocus();

                } else {

                    // Código leído incorrecto
                    SoundManager.playSound(2, 1f);
                    ((TextView) findViewById(R.id.tv_mensaje_error)).setVisibility(View.GONE);
                    // A rejected code clears the field, hides the keyboard and stops camera
                    // chaining; the message appears only when the toggle is checked.
                    et_lectura_trazabilidad.setText("");
                    Funciones.ocultaTeclado(LecturaInventariosActivity.this);
                    boAbreCamara = false;

                    if (tb_mostrar_mensaje_error.isChecked()) {
                        muestraMensajeError("código incorrecto".toUpperCase());
                    }
                }
            } else {

                // Without a line break the code is still being typed and is left alone. With one,
                // the code was empty or longer than 40 characters and is rejected like an invalid
                // one; a lone "\n", for example, plays the error sound.
                if (boEnter) {
                    // Código leído incorrecto
                    SoundManager.playSound(2, 1f);
                    ((TextView) findViewById(R.id.tv_mensaje_error)).setVisibility(View.GONE);
                    et_lectura_trazabilidad.setText("");
                    Funciones.ocultaTeclado(LecturaInventariosActivity.this);
                    boAbreCamara = false;

                    if (tb_mostrar_mensaje_error.isChecked()) {
                        muestraMensajeError("código incorrecto".toUpperCase());
                    }
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // Comprueba si es la respuesta de la clase que lee códigos qr
        if (requestCode == Constantes.RESULT_SCAN && resultCode == Activity.RESULT_OK) {
            // A camera result turns chaining on and passes the code to the watcher with a line
            // break appended, so scanned and typed codes go through the same validation.
            boAbreCamara = true;
            String string = Funciones.isNull(intent.getStringExtra("SCAN_RESULT"), "");
            tw.afterTextChanged(new SpannableStringBuilder(string.concat("\n")));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sounds are initialised and loaded on every resume, before any read can play them, and
        // released in onDestroy.
        SoundManager.getInstance();
        SoundManager.initSounds(getBaseContext());
        SoundManager.loadSounds();

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("push_notificacion_repartidor"));

        // Limpia las notificaciones
        NotificacionesUtils.limpiaNotificaciones(getDinaActivity());

    }

    @Override
    protected void onPause() {
        // Undoes the registration made in onResume.
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the sounds loaded in onResume.
        SoundManager.cleanup();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles a "REP" notification intent delivered to the running activity. The parameter is
        // checked because getIntent() is not replaced by this call.
        if(intent != null && intent.getAction() != null && intent.getAction().equals("REP")) {
            NotificacionesUtils notificaciones = new NotificacionesUtils(getDinaActivity());
            notificaciones.compruebaNotificacion(intent, getDinaActivity());
        }
    }

}

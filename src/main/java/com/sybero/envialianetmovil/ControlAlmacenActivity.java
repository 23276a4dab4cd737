/*
 * Warehouse control screen: the operator first reads a distribution route code, then reads
 * 28-character package codes. Each package code is split into a service type and a destination
 * part. When the destination part yields a postal code, the route for that postal code and service
 * is looked up and compared with the selected route. On a match, a trace row is stored in
 * SINC_GRABA_TRAZA_ENVIO and a status query is started. Typed input (Enter appends a newline) and
 * camera scans (passed through onActivityResult) both reach the same TextWatcher. The shared flags
 * boAddRutaDis, strCodRutaDis and boAbreCamara decide what each read means.
 */
package com.sybero.envialianetmovil;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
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
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.entidades.Agencia;
import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.entidades.PuntoLec;
import com.sybero.envialianetmovil.entidades.RutaDistribucion;
import com.sybero.envialianetmovil.entidades.SincGrabaTrazaEnvio;
import com.sybero.envialianetmovil.entidades.VarGen;
import com.sybero.envialianetmovil.services.Services;
import com.sybero.envialianetmovil.task.ConsultaCpDestinoTask;
import com.sybero.envialianetmovil.task.ConsultaEstadoEnvioTask;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;
import com.sybero.envialianetmovil.utils.SoundManager;
import com.sybero.envialianetmovil.utils.Vibrate;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ControlAlmacenActivity extends DinaActivity {

    /**
     * Source of the time offset between app and server that is added to the trace timestamp.
     */
    private Configuracion cfg;
    /**
     * Base context used for local lookups of routes, agencies and read points, and for the
     * database adapter.
     */
    private Context context;
    /**
     * Selected route code, stored upper-case. It stays "" until a valid route is read, and it is
     * kept when the operator switches back to route entry.
     */
    private String strCodRutaDis;
    /**
     * True while the next read is taken as a route code; false while reads are taken as package
     * codes.
     */
    private boolean boAddRutaDis;
    /**
     * Set only by a successful camera result in code mode. When true, an accepted status in
     * procesaEstadoEnvio opens the scanner again. Every error message and every view reset clears
     * it, which ends the scan loop.
     */
    private boolean boAbreCamara;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private EditText et_lectura_trazabilidad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_almacen);

        cfg = getConfiguracion();

        this.context = getDinaActivity().getBaseContext();

        // Start in route-entry mode with no route chosen, so tapping the route label does nothing
        // until a route has been read.
        boAddRutaDis = true;
        strCodRutaDis = "";
        // ruta distribucion
        ((TextView) findViewById(R.id.tv_ruta_dis)).setText(getResources().getString(R.string.texto_lectura_ruta_dis));
        findViewById(R.id.tv_cambio_ruta).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_ruta_dis)).setTextColor(getResources().getColor(R.color.verde));

        // EditText
        et_lectura_trazabilidad = findViewById(R.id.et_lectura_trazabilidad);
        et_lectura_trazabilidad.setHint(getResources().getString(R.string.texto_lectura_ruta_dis));
        et_lectura_trazabilidad.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Al pulsar Enter se añade un salto de línea para que el TextWatcher procese la lectura
                if (((event.getAction()) == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String textoActual = et_lectura_trazabilidad.getText().toString();
                    // Setting the text fires the TextWatcher, which only acts once it sees the
                    // newline. Returning false lets the key event continue with its default
                    // handling.
                    et_lectura_trazabilidad.setText(textoActual + "\n");
                }
                return false;
            }
        });

        findViewById(R.id.tv_ruta_dis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the label toggles modes. In route-entry mode with a remembered route,
                // the tap restores that route and goes back to code mode. In code mode, the tap
                // returns to route entry but keeps strCodRutaDis for the next restore.
                if (boAddRutaDis && !strCodRutaDis.equals("")) {
                    boAddRutaDis = false;
                    ((TextView) findViewById(R.id.tv_ruta_dis)).setText(String.format(getResources().getString(R.string.ruta_dis), strCodRutaDis));
                    findViewById(R.id.tv_cambio_ruta).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_ruta_dis)).setTextColor(getResources().getColor(R.color.negro));
                    et_lectura_trazabilidad.setHint(getResources().getString(R.string.texto_lectura_codigo));

                } else {
                    if (!boAddRutaDis) {
                        boAddRutaDis = true;
                        ((TextView) findViewById(R.id.tv_ruta_dis)).setText(getResources().getString(R.string.texto_lectura_ruta_dis));
                        ((TextView) findViewById(R.id.tv_ruta_dis)).setTextColor(getResources().getColor(R.color.verde));
                        findViewById(R.id.tv_cambio_ruta).setVisibility(View.GONE);
                        et_lectura_trazabilidad.setHint(getResources().getString(R.string.texto_lectura_ruta_dis));
                    }
                }
            }
        });

        inicializaVista();

        //Receiver para las push de repartidores

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                DinaLog.logInfo("BroadcastReceiver: " + intent.getAction());

                // Only repartidor push broadcasts are shown as notifications; any other action is
                // just logged. The receiver is registered in onResume and unregistered in onPause.
                if ("push_notificacion_repartidor".equals(intent.getAction())) {

                    // push notification
                    Notificacion notificacion = new Notificacion();
                    notificacion.setTitulo(intent.getStringExtra("titulo"));
                    notificacion.setMensaje(intent.getStringExtra("mensaje"));
                    notificacion.setUrlImagen(intent.getStringExtra("urlImagen"));
                    notificacion.setFechaHora(intent.getStringExtra("fechaHora"));
                    notificacion.setEnlace(intent.getStringExtra("enlace"));

                    NotificacionesUtils notificacionUtils = new NotificacionesUtils(getDinaActivity());
                    notificacionUtils.muestraNotificacion(notificacion.getTitulo(), notificacion.getMensaje(), notificacion.getUrlImagen(), notificacion.getEnlace(), getDinaActivity());
                } else {
                    DinaLog.logInfo("intent.getAction()");
                }
            }
        };

        // An intent with action "REP" carries a notification to be checked. onNewIntent handles
        // the same case when the activity is already running.
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("REP")) {
            NotificacionesUtils notificacionUtils = new NotificacionesUtils(getDinaActivity());
            notificacionUtils.compruebaNotificacion(getIntent(), getDinaActivity());
        }
    }

    private final TextWatcher tw = new TextWatcher() {
        public void afterTextChanged(Editable et1) {

            // A newline marks the end of a read, whether it comes from the Enter key or from
            // onActivityResult.
            boolean boNewLine = et1.toString().contains("\n");

            // Spaces and newlines are stripped before validation. Clearing the field with
            // setText("") re-enters this method with empty text, which every branch ignores.
            String strTempControl = et1.toString().replace(" ", "").replace("\n", "");

            if (boAddRutaDis) {
                // A route read is processed on newline or once the raw text length equals
                // Constantes.LONGITUD_RUTA. This lets a reader that sends no Enter still trigger
                // it.
                if (!strTempControl.equals("") && (boNewLine || et1.length() == Constantes.LONGITUD_RUTA)) {
                    findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);
                    if (RutaDistribucion.isRutaDistribucion(context, strTempControl.toUpperCase())) {
                        SoundManager.playSound(1, 1);
                        boAddRutaDis = false;
                        strCodRutaDis = strTempControl.toUpperCase();
                        ((TextView) findViewById(R.id.tv_ruta_dis)).setText(String.format(getResources().getString(R.string.ruta_dis), strCodRutaDis));
                        findViewById(R.id.tv_cambio_ruta).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.tv_ruta_dis)).setTextColor(getResources().getColor(R.color.negro));
                        et_lectura_trazabilidad.setHint(getResources().getString(R.string.texto_lectura_codigo));
                    } else {
                        SoundManager.playSound(2, 1);
                        FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "Ruta distribución no válida", Toast.LENGTH_LONG);
                    }
                    et_lectura_trazabilidad.setText("");
                    Funciones.ocultaTeclado(ControlAlmacenActivity.this);
                }
            } else {
                // A package code must be exactly 28 characters after stripping and must end with a
                // newline. A finished read of any other length is rejected, and shorter text
                // without a newline waits for more input.
                if (!strTempControl.equals("") && boNewLine && strTempControl.length() == 28) {
                    // Any character outside A-Z, a-z and 0-9 rejects the whole code.
                    Pattern pt = Pattern.compile("[^A-Za-z0-9]");
                    Matcher mt = pt.matcher(strTempControl);

                    boolean boCaracteresNoPermitidos = mt.find();

                    if (!boCaracteresNoPermitidos) {
                        findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);

                        ((TextView) findViewById(R.id.tv_lectura_trazabilidad)).setText(strTempControl);

                        // Characters 19 to 21 of the 28-character code hold the service type, left
                        // zeros removed; for example "010" becomes "10".
                        String strCodTipoServ = Funciones.eliminaCerosIzq(strTempControl.substring(19, 22));

                        // The last six characters select how the destination is found. For
                        // example, "128001" starts with "1" and gives postal code "28001".
                        // "204001" starts with "20" and gives the four-character code "4001". Any
                        // other prefix leaves the postal code empty and takes all six characters
                        // as the agency.
                        String strPenEsp = strTempControl.substring(22, 28);

                        String strAgencia;
                        String strCP;

                        if ("1".equals(strPenEsp.substring(0, 1))) {
                            strCP = strPenEsp.substring(1, 6);
                            strAgencia = Agencia.buscaAgenciaCP(context, strCP);
                        } else {
                            if ("20".equals(strPenEsp.substring(0, 2))) {
                                strCP = strPenEsp.substring(2, 6);
                                strAgencia = Agencia.buscaAgenciaCP(context, strCP);
                            } else {
                                strCP = "";
                                strAgencia = strPenEsp;
                            }
                        }

                        // Without a postal code the destination must be resolved by
                        // ConsultaCpDestinoTask, started with the full code, agency and service
                        // type. Otherwise the route check runs right away.
                        if (strCP.equals("")) {
                            ConsultaCpDestinoTask consultaCodigoEnvioTask = new ConsultaCpDestinoTask(getDinaActivity(), strTempControl, strAgencia, strCodTipoServ);
                            consultaCodigoEnvioTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } else {
                            procesaRutaDistribucion(strTempControl, strCP, strCodTipoServ);

                        }
                        et_lectura_trazabilidad.setText("");

                        Funciones.ocultaTeclado(ControlAlmacenActivity.this);
                    } else {
                        SoundManager.playSound(2, 1);
                        FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "Código no válido", Toast.LENGTH_LONG);
                        // Rejected codes reset the view, which clears the field and the last read
                        // shown and rebinds the watcher.
                        inicializaVista();
                    }
                } else if (!strTempControl.equals("") && boNewLine) {
                    SoundManager.playSound(2, 1);
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "Código no válido", Toast.LENGTH_LONG);
                    inicializaVista();
                }
            }
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    };

    /**
     * The route lookup uses the postal code and service type. There are three outcomes: no route
     * gives sin_ruta_distribucion; a route other than strCodRutaDis shows that route's code and
     * descriptions; a matching route records the read and queries the status.
     */
    public void procesaRutaDistribucion(String envio, String strCP, String tipoServ) {

        RutaDistribucion rutaDistribucion = RutaDistribucion.getRutaDistribucion(context, strCP, tipoServ);

        if (rutaDistribucion != null) {
            if (rutaDistribucion.getvCod().equals(strCodRutaDis)) {
                try {
                    // The trace is written only if the route's read point exists locally;
                    // otherwise punto_lectura_ruta_no_valido is shown.
                    if (PuntoLec.isExistePuntoLect(getBaseContext(), rutaDistribucion.getvCodPunLec())) {

                        // Each trace row gets a new upper-case random GUID.
                        String GUID = UUID.randomUUID().toString().toUpperCase(Locale.getDefault());

                        PDACliente.getInstanceDBAdapter(context).open(true);

                        ContentValues values = new ContentValues();

                        values.put(SincGrabaTrazaEnvio.U_GUID, GUID);
                        values.put("V_ENVIO", envio);
                        values.put("V_COD_PUN_LEC", rutaDistribucion.getvCodPunLec());
                        // The timestamp is device time plus the configured app-server difference.
                        // For example, with a difference of 60000 the stored time is one minute
                        // ahead of the device clock.
                        values.put("D_FECHA_HORA", Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));

                        long insert = PDACliente.getInstanceDBAdapter(context).insert("SINC_GRABA_TRAZA_ENVIO", null, values);

                        PDACliente.getInstanceDBAdapter(context).close();

                        // A failed insert returns -1 and shows an error. The status query below
                        // still runs.
                        if (insert == -1) {
                            DinaLog.logInfo("No se ha podido grabar la traza de almacén del bulto " + envio);
                            muestraMensajeError("No se ha podido guardar la lectura".toUpperCase());
                        }

                        // Consulta en el server el estado del bulto
                        ConsultaEstadoEnvioTask consultaEstadoEnvioTask = new ConsultaEstadoEnvioTask(getDinaActivity(), envio);
                        consultaEstadoEnvioTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {

                        DinaLog.logInfo("No encontrado el punto de lectura de almacén para grabar la traza del bulto " + envio);
                        muestraMensajeError(getResources().getString(R.string.punto_lectura_ruta_no_valido));
                    }
                } catch (Exception e) {
                    DinaLog.logError("Error al grabar la traza de almacén del bulto " + envio + ". " + e.getMessage());
                    muestraMensajeError("Se ha producido un error al realizar la lectura".toUpperCase());
                }
            } else {
                muestraMensajeError(String.format(getResources().getString(R.string.datos_ruta_distribucion_ruta), rutaDistribucion.getvCod(), rutaDistribucion.getvDes(), rutaDistribucion.getVDes2()));
            }
        } else {
            muestraMensajeError(getResources().getString(R.string.sin_ruta_distribucion));
        }
    }

    /**
     * Metodo donde se procesan las respuestas tras consultar el codigo (ConsultaEstadoEnvioTask)
     */
    public void procesaEstadoEnvio(String strEstado, String strInd) {

        // Four status values, read from VarGen by key, count as acceptable. For these, the
        // indicator decides: "N" means do not deliver, "D" means pending return, and anything else
        // is accepted.
        if (strEstado.equals(VarGen.getVarGenValue("EstCrearInci", getDinaActivity())) ||
                strEstado.equals(VarGen.getVarGenValue("EstPenNuevoRep", getDinaActivity())) ||
                strEstado.equals(VarGen.getVarGenValue("EstRecDel", getDinaActivity()))||
                strEstado.equals(VarGen.getVarGenValue("EstRecCenDis", getDinaActivity()))) {

            if (strInd.equals("N")) {
                muestraMensajeError(getResources().getString(R.string.no_entregar));
            } else if (strInd.equals("D")) {
                muestraMensajeError(getResources().getString(R.string.pendiente_devolucion));
            } else {
                // Accepted: play the success sound and, if the read came from the camera, open the
                // scanner for the next package.
                SoundManager.playSound(1, 1);
                if (boAbreCamara) {
                    Funciones.scan(getDinaActivity());
                }
            }
        } else {
            // Other statuses split into returned (devolucion) and everything else
            // (consulta_dpto_trafico).
            if (strEstado.equals(VarGen.getVarGenValue("EstDevuelto", getDinaActivity()))) {
                muestraMensajeError(getResources().getString(R.string.devolucion));
            } else {
                muestraMensajeError(getResources().getString(R.string.consulta_dpto_trafico));
            }
        }
    }

    /**
     * Runs from onCreate and after each rejected code. It resets the scan loop flag, the error and
     * last-read views and the input field, and it sets the action buttons again.
     */
    private void inicializaVista() {

        boAbreCamara = false;

        // The font is loaded from assets on every call.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");
        // ruta distrubucion
        ((TextView) findViewById(R.id.tv_ruta_dis)).setTypeface(tf);
        ((TextView) findViewById(R.id.tv_cambio_ruta)).setTypeface(tf);
        // mensaje error
        ((TextView) findViewById(R.id.tv_mensaje_error)).setText("");
        findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);
        // EditText trazabilidad
        ((TextView) findViewById(R.id.tv_lectura_trazabilidad)).setTypeface(tf);
        ((TextView) findViewById(R.id.tv_lectura_trazabilidad)).setText("");
        et_lectura_trazabilidad.setTypeface(tf);
        et_lectura_trazabilidad.setText("");
        // This runs on each reset, so the watcher is removed before it is added again; setText("")
        // comes first so clearing does not reach a newly added watcher with stale text.
        et_lectura_trazabilidad.removeTextChangedListener(tw);
        et_lectura_trazabilidad.addTextChangedListener(tw);
        et_lectura_trazabilidad.requestFocus();
        Funciones.ocultaTeclado(ControlAlmacenActivity.this);

        // Botones acción
        findViewById(R.id.ic_accion_trazabilidad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                // The scan button starts the scanner. Its result comes back through
                // onActivityResult.
                Funciones.scan(getDinaActivity());
            }
        });

        findViewById(R.id.ic_accion_sincronizar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                // The sync button asks Services for a manual synchronisation.
                Services.getInstance(context, getDinaActivity()).sincronizaManual(true);
            }
        });
    }

    /**
     * Every message shown here plays the error sound and stops the camera loop. Styling is chosen
     * by comparing the text with resource strings.
     */
    public void muestraMensajeError(String mensaje) {
        SoundManager.playSound(2, 1);

        boAbreCamara = false;

        ((TextView) findViewById(R.id.tv_mensaje_error)).setText(mensaje);

        // No route, do-not-deliver and pending-return messages are centred, with a red border and
        // white text.
        if (mensaje.equals(getResources().getString(R.string.sin_ruta_distribucion)) ||
                mensaje.equals(getResources().getString(R.string.no_entregar)) ||
                mensaje.equals(getResources().getString(R.string.pendiente_devolucion))) {
            ((TextView) findViewById(R.id.tv_mensaje_error)).setGravity(Gravity.CENTER);
            findViewById(R.id.tv_mensaje_error).setBackground(getResources().getDrawable(R.drawable.border_rojo));
            ((TextView) findViewById(R.id.tv_mensaje_error)).setTextColor(getResources().getColor(R.color.blanco));
        } else {
            // The returned message is centred, with a yellow border and black text. All other
            // messages are left-aligned on red.
            if (mensaje.equals(getResources().getString(R.string.devolucion))) {
                ((TextView) findViewById(R.id.tv_mensaje_error)).setGravity(Gravity.CENTER);
                findViewById(R.id.tv_mensaje_error).setBackground(getResources().getDrawable(R.drawable.border_amarillo));
                ((TextView) findViewById(R.id.tv_mensaje_error)).setTextColor(getResources().getColor(R.color.negro));
            } else {
                ((TextView) findViewById(R.id.tv_mensaje_error)).setGravity(Gravity.START);
                findViewById(R.id.tv_mensaje_error).setBackground(getResources().getDrawable(R.drawable.border_rojo));
                ((TextView) findViewById(R.id.tv_mensaje_error)).setTextColor(getResources().getColor(R.color.blanco));
            }
        }

        findViewById(R.id.tv_mensaje_error).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Constantes.RESULT_SCAN) {
            if (resultCode == RESULT_OK) {
                // Marks this read as a camera read, so an accepted status reopens the scanner.
                boAbreCamara = true;

                String strTemp = Funciones.isNull(data.getStringExtra("SCAN_RESULT"), "");
                // The mode is captured before the call because a valid route read switches
                // boAddRutaDis to false inside the watcher.
                boolean boLecturaRutaDis = boAddRutaDis;

                // The scanned text plus a newline is passed straight to the watcher, as if typed
                // and ended with Enter.
                tw.afterTextChanged(new SpannableStringBuilder(strTemp + "\n"));

                // A route read must not leave the camera loop on, so the next package read starts
                // only when the operator asks for it.
                if (boLecturaRutaDis) {
                    boAbreCamara = false;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sounds are set up on each resume. They are released only in onDestroy.
        SoundManager.getInstance();
        SoundManager.initSounds(getBaseContext());
        SoundManager.loadSounds();

        // LocalBroadcastManager keeps one instance per application, so unregistering in onPause
        // through the activity context reaches this same registration.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("push_notificacion_repartidor"));

        NotificacionesUtils.limpiaNotificaciones(getDinaActivity());
    }


    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the sound resources set up in onResume.
        SoundManager.cleanup();
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null && intent.getAction() != null && intent.getAction().equals("REP")) {
            NotificacionesUtils notificacionUtils = new NotificacionesUtils(getDinaActivity());
            notificacionUtils.compruebaNotificacion(intent, getDinaActivity());
        }
    }
}

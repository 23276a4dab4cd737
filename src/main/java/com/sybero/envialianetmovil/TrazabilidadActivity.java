/*
 * Records shipment barcodes as traceability readings at a chosen reading point. A code reaches the
 * text field from the keyboard or a hardware scanner, where Enter appends a newline, or from the
 * camera scan result in onActivityResult. The TextWatcher tw checks both kinds the same way: 25 or
 * 28 characters, letters and digits only. procesaLectura then inserts a row into
 * SINC_GRABA_TRAZA_ENVIO and increments the persisted reading counter. For RECEPCION it starts
 * ConsultaEstadoEnvioTask; for other types it plays the success sound at once. The fields
 * strPuntoLec, intPuntoLec and boAbreCamara are state that the spinner, the watcher and the result
 * handlers share.
 */
package com.sybero.envialianetmovil;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.entidades.Agencia;
import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.entidades.PuntoLec;
import com.sybero.envialianetmovil.entidades.SincGrabaTrazaEnvio;
import com.sybero.envialianetmovil.entidades.VarGen;
import com.sybero.envialianetmovil.services.Services;
import com.sybero.envialianetmovil.task.ConsultaEstadoEnvioTask;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.Constantes.TIPO_TRAZA;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;
import com.sybero.envialianetmovil.utils.SoundManager;
import com.sybero.envialianetmovil.utils.Vibrate;
import com.sybero.envialianetmovil.utils.rtspinner.RTSpinner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Pattern;

public class TrazabilidadActivity extends DinaActivity {

    private EditText et_lectura_trazabilidad;
    private RTSpinner sp_puntos_trazabilidad;
    /**
     * Index of the selected spinner entry. The value -1 means nothing is chosen, which makes
     * cargaPuntosTrazabilidad select the first point.
     */
    private int intPuntoLec;
    /**
     * Reading point code stored with every reading. It starts from the "puntoLect" extra and is
     * replaced by the spinner selection for CLIENTE and DISTRIBUCION.
     */
    private String strPuntoLec;
    /**
     * When unchecked, invalid-code and save errors only play the error sound. procesaEstadoEnvio
     * still shows its messages either way.
     */
    private ToggleButton tb_mostrar_mensaje_error;
    private Context context;
    /**
     * Set true only when a camera scan returns OK, so a successful reading reopens the scanner.
     * muestraMensajeError and the invalid-code paths reset it, which ends that scanning loop.
     */
    private boolean boAbreCamara;
    /**
     * Decides whether a reading point list is loaded and whether a saved reading triggers a
     * shipment state query.
     */
    private Constantes.TIPO_TRAZA tipoTraza;
    private Configuracion cfg;

    /**
     * Shows push notifications that arrive while the screen is active. It is registered in
     * onResume and unregistered in onPause.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Keeps the selected point and trace type so a recreated activity resumes with the same
     * selection.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("intPuntoLec", intPuntoLec);
        outState.putString("strPuntoLec", strPuntoLec);
        outState.putSerializable("tipoTraza", tipoTraza);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate has already read these keys and loaded the points. The reload
        // below re-queries the database and rebinds the spinner with the restored index.
        intPuntoLec = savedInstanceState.getInt("intPuntoLec", 0);
        strPuntoLec = savedInstanceState.getString("strPuntoLec", "");
        tipoTraza = (TIPO_TRAZA) savedInstanceState.getSerializable("tipoTraza");
        cargaPuntosTrazabilidad(tipoTraza);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trazabilidad);

        cfg = getConfiguracion();
        context = getDinaActivity().getBaseContext();

        // Inicializa constantes
        Constantes.TRAZAS_REALIZADA = false;
        // Camera looping stays off until a camera scan succeeds. The global flag reset above is
        // set true again only after a reading is saved.
        boAbreCamara = false;
        // -1 forces cargaPuntosTrazabilidad to pick the first point unless saved state supplies an
        // index.
        intPuntoLec = -1;

        Bundle extras = getIntent().getExtras();
        // Extras are required: without them this throws immediately instead of failing later on a
        // null bundle.
        Objects.requireNonNull(extras);
        strPuntoLec = extras.getString("puntoLect", "");
        tipoTraza = (TIPO_TRAZA) getIntent().getExtras().get("tipoTraza");

        // Si existe, cargamos el estado guardado previamente
        if (savedInstanceState != null) {
            // Saved state overrides the intent extras. A missing index falls back to 0, the first
            // spinner entry.
            intPuntoLec = savedInstanceState.getInt("intPuntoLec", 0);
            strPuntoLec = savedInstanceState.getString("strPuntoLec", "");
            tipoTraza = (TIPO_TRAZA) savedInstanceState.getSerializable("tipoTraza");
        }

        // Obtiene las vistas
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");

        TextView tv_numero_lecturas = findViewById(R.id.tv_numero_lecturas);
        // The counter is read from Configuracion, so it survives across sessions until the reset
        // icon clears it.
        tv_numero_lecturas.setText(String.valueOf(cfg.getTotalLecturasTrazabilidad()));

        TextView tv_mensaje = findViewById(R.id.tv_mensaje);
        tv_mensaje.setTypeface(typeface);
        // Message views stay hidden until a reading or a state check produces text.
        findViewById(R.id.tv_mensaje).setVisibility(View.GONE);

        TextView tv_mensaje_secundario = findViewById(R.id.tv_mensaje_secundario);
        tv_mensaje_secundario.setTypeface(typeface);
        findViewById(R.id.tv_mensaje_secundario).setVisibility(View.GONE);

        TextView tv_mensaje_error = findViewById(R.id.tv_mensaje_error);
        tv_mensaje_error.setTypeface(typeface);
        findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);

        TextView tv_mostrar_mensaje_error = findViewById(R.id.tv_mostrar_mensaje_error);
        tv_mostrar_mensaje_error.setTypeface(typeface);

        TextView tv_lecturas = findViewById(R.id.tv_lecturas);
        tv_lecturas.setTypeface(typeface);
        TextView tv_numero_lecturas1 = findViewById(R.id.tv_numero_lecturas);
        tv_numero_lecturas1.setTypeface(typeface);

        sp_puntos_trazabilidad = findViewById(R.id.rtspinner_puntos_trazabilidad);
        // Hidden by default; only cargaPuntosTrazabilidad for CLIENTE or DISTRIBUCION makes it
        // visible.
        sp_puntos_trazabilidad.setVisibility(View.GONE);

        tb_mostrar_mensaje_error = findViewById(R.id.tb_mostrar_mensaje_error);

        et_lectura_trazabilidad = findViewById(R.id.et_lectura_trazabilidad);
        et_lectura_trazabilidad.setTypeface(typeface);
        // The watcher does all validation and processing. Text counts as a complete code only once
        // it contains a newline.
        et_lectura_trazabilidad.addTextChangedListener(tw);
        et_lectura_trazabilidad.setOnKeyListener(new View.OnKeyListener() {
            @Override
             public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On key down, Enter appends "\n", which tw treats as the end of the code. For
                // example, a scanner sending a code followed by Enter completes one reading.
                // Returning false leaves the event to default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_ENTER:
                            // al pulsar "enter" se añade un salto de línea al final del texto
                            String msg = et_lectura_trazabilidad.getText().toString();
                            et_lectura_trazabilidad.setText(msg.concat("\n"));
                            break;
                    }
                }
                return false;
            }
        });
        et_lectura_trazabilidad.requestFocus();

        findViewById(R.id.iv_reset_lecturas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Borramos contador trazabilidad desde cero
                Funciones.borraNumLecturas(getDinaActivity());
                // Re-read from Configuracion after the reset so the label shows the stored value,
                // not an assumed zero.
                TextView tv_numero_lecturas = findViewById(R.id.tv_numero_lecturas);
                tv_numero_lecturas.setText(String.valueOf(cfg.getTotalLecturasTrazabilidad()));
            }
        });

        findViewById(R.id.ic_accion_trazabilidad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrate.execute();
                // The camera result comes back through onActivityResult, which marks boAbreCamara
                // for continuous scanning.
                Funciones.scan(getDinaActivity());
            }
        });

        findViewById(R.id.ic_accion_sincronizar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrate.execute();
                Services.getInstance(context, getDinaActivity()).sincronizaManual(true);
            }
        });

        // This may close the activity when no reading points match the trace type.
        cargaPuntosTrazabilidad(tipoTraza);

        // Se comprueba si se ha introducido una nueva notificación
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                DinaLog.logInfo("BroadcastReceiver: " + intent.getAction());

                // Only this action, the same one the filter in onResume uses, builds and shows a
                // notification. Any other action is just logged.
                if ("push_notificacion_repartidor".equals(intent.getAction())) {

                    Notificacion notificacion = new Notificacion();
                    notificacion.setTitulo(intent.getStringExtra("titulo"));
                    notificacion.setMensaje(intent.getStringExtra("mensaje"));
                    notificacion.setUrlImagen(intent.getStringExtra("urlImagen"));
                    notificacion.setFechaHora(intent.getStringExtra("fechaHora"));
                    notificacion.setEnlace(intent.getStringExtra("enlace"));

                    NotificacionesUtils notificacionesUtils = new NotificacionesUtils(getDinaActivity());
                    notificacionesUtils.muestraNotificacion(notificacion.getTitulo(), notificacion.getMensaje(), notificacion.getUrlImagen(), notificacion.getEnlace(), getDinaActivity());

                } else {
                    DinaLog.logInfo("intent.getAction()");
                }
            }
        };

        // Si se ha arrancado tras pulsar una notificación, se comprueba para mostrarla
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("REP")) {
            // The activity was opened from a notification tap with action REP, so the pending
            // notification is shown.
            new NotificacionesUtils(getDinaActivity()).compruebaNotificacion(getIntent(), getDinaActivity());
        }
    }

    /**
     * Expects a code that tw has already validated. A 28-character code read at the configured
     * exit point first shows its destination agency. The reading is stored in every case.
     */
    public void procesaLectura(final String strEnvio) {

        if (strEnvio.length() == 28 && strPuntoLec.equals(cfg.getPuntoLecSalida())) {
            muestraDatosAgenciaDestino(strEnvio);
        }

        try {
            // Each row gets a fresh uppercase random UUID as its key.
            String strGUID = UUID.randomUUID().toString().toUpperCase(Locale.getDefault());
            PDACliente.getInstanceDBAdapter(context).open(true);
            ContentValues registro = new ContentValues();
            registro.put(SincGrabaTrazaEnvio.U_GUID, strGUID);
            registro.put("V_ENVIO", strEnvio);
            registro.put("V_COD_PUN_LEC", strPuntoLec);
            // The timestamp is device time plus the configured app/server offset in milliseconds.
            // For example, a device at 10:00:00 with an offset of 30000 stores 10:00:30 as
            // dd/MM/yyyy HH:mm:ss.
            registro.put("D_FECHA_HORA", Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
            long lIdRegistro = PDACliente.getInstanceDBAdapter(context).insert("SINC_GRABA_TRAZA_ENVIO", null,
                    registro);
            PDACliente.getInstanceDBAdapter(context).close();

            // The code treats -1 as a failed insert. In that case the counter and the last-reading
            // label are left unchanged.
            if (lIdRegistro == -1) {
                if (tb_mostrar_mensaje_error.isChecked())
                    muestraMensajeError("No se ha podido guardar la lectura".toUpperCase());
            } else {
                // The counter grows only after a successful insert, so it matches the rows
                // actually stored.
                cfg.setTotalLecturasTrazabilidad(cfg.getTotalLecturasTrazabilidad() + 1);
                TextView tv_numero_lecturas = findViewById(R.id.tv_numero_lecturas);
                tv_numero_lecturas.setText(String.valueOf(cfg.getTotalLecturasTrazabilidad()));
                // A global flag marking that at least one reading was saved.
                Constantes.TRAZAS_REALIZADA = true;
                Funciones.ocultaTeclado(this);

                // Muestra la última lectura realizada
                TextView lectura = findViewById(R.id.tv_lectura_trazabilidad);
                lectura.setText(strEnvio);

                // For RECEPCION, success or failure feedback waits for the state query. Other
                // types give the success sound immediately.
                if (tipoTraza.equals(TIPO_TRAZA.RECEPCION)){
                    ConsultaEstadoEnvioTask async = new ConsultaEstadoEnvioTask(getDinaActivity(), strEnvio);
                    async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    SoundManager.playSound(1, 1);
                    // Only true after a camera scan, so each saved camera reading reopens the
                    // scanner.
                    if (boAbreCamara) {
                        Funciones.scan(getDinaActivity());
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during the insert or the display steps lands here. The counter is not
            // increased when the insert failed.
            if (tb_mostrar_mensaje_error.isChecked()) {
                muestraMensajeError("Se ha producido un error al realizar la lectura".toUpperCase());
            }
        }
    }

    /**
     * Applies only to CLIENTE and DISTRIBUCION. Other trace types keep the point code from the
     * extras, and the spinner stays hidden.
     */
    private void cargaPuntosTrazabilidad(TIPO_TRAZA tipoTraza) {

        // Carga puntos de lectura
        if (tipoTraza == TIPO_TRAZA.CLIENTE || tipoTraza == TIPO_TRAZA.DISTRIBUCION) {
            DinaLog.logInfo("Cargando puntos de trazabilidad...");

            final List<PuntoLec> listPuntoLect = new ArrayList<>();

            sp_puntos_trazabilidad.setVisibility(View.VISIBLE);

            // CLIENTE lists active, non-admin, mobility points except codes matching the four LIKE
            // patterns. DISTRIBUCION keeps only codes starting with CD.
            String strSel = tipoTraza == TIPO_TRAZA.CLIENTE ?
                    "Select V_COD, V_DES"
                            + " from PUNTO_LECT"
                            + " where B_ACTIVO = 1 and B_SOLO_ADMIN = 0 and B_MOVILIDAD = 1 "
                            + " and V_COD not like 'A%1' "
                            + " and V_COD not like 'A%2' "
                            + " and V_COD not like 'CS%' "
                            + " and V_COD not like 'CD%' " : "Select V_COD, V_DES"
                    + " from PUNTO_LECT"
                    + " where B_ACTIVO = 1 and B_SOLO_ADMIN = 0 and B_MOVILIDAD = 1 "
                    + " and V_COD like 'CD%' ";
            PDACliente.getInstanceDBAdapter(this).open(false);

            Cursor cPuntos = PDACliente.getInstanceDBAdapter(this)
                    .query(strSel);

            if (cPuntos != null) {
                if (cPuntos.getCount() > 0) {
                    // Copies every row's code and description into the list that backs the
                    // spinner.
                    for (cPuntos.moveToFirst(); !cPuntos.isAfterLast(); cPuntos
                            .moveToNext()) {
                        PuntoLec objPuntoLec = new PuntoLec();
                        objPuntoLec.setvCod(cPuntos.getString(cPuntos
                                .getColumnIndex("V_COD")));
                        objPuntoLec.setvDes(cPuntos.getString(cPuntos
                                .getColumnIndex("V_DES")));
                        listPuntoLect.add(objPuntoLec);
                    }
                }
                cPuntos.close();
            }

            PDACliente.getInstanceDBAdapter(this).close();

            if (listPuntoLect.size() > 0) {
                // Defaults to the first point when either the code or the index is missing. A
                // restored index is kept as it is.
                if (strPuntoLec.equals("") || intPuntoLec == -1) {
                    intPuntoLec = 0;
                    strPuntoLec = listPuntoLect.get(0).getvCod();
                }

                sp_puntos_trazabilidad.setSelectedIndex(intPuntoLec);
                sp_puntos_trazabilidad.attachDataSource(listPuntoLect);
                sp_puntos_trazabilidad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                        intPuntoLec = position;
                        // Later readings store this code, so a spinner change takes effect on the
                        // next reading.
                        strPuntoLec = listPuntoLect.get(position).getvCod();

                        // establece el foco en el editText por si se ha pulsado en el RTSpinner
                        et_lectura_trazabilidad.requestFocus();
                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> parent) {
                        // Clears both the index and the code when the spinner reports no
                        // selection.
                        intPuntoLec = -1;
                        strPuntoLec = "";
                    }
                });
            }

            // No usable points: an error message is shown and the activity closes.
            if (listPuntoLect.size() == 0) {
                DinaLog.logInfo("No existe puntos de trazabilidad disponibles.");
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getResources().getString(R.string.puntos_lectura_no_disponible));
                finish();
            } else {
                DinaLog.logInfo("Hecho, cargado puntos de trazabilidad.");
            }
        }
    }

    private void muestraDatosAgenciaDestino(final String strEnvio) {
        // Characters 22 to 27 identify the destination. A leading "1" means the next five
        // characters are a postal code. A leading "20" means the last four are. Example: ending
        // "128001" looks up agency by "28001". Any other prefix uses the six characters as the
        // agency code directly.
        String strAgencia = strEnvio.substring(22, 28);

        if ("1".equals(strAgencia.substring(0, 1))) {
            String strCP = strAgencia.substring(1, 6);
            strAgencia = Agencia.buscaAgenciaCP(context, strCP);
        } else if ("20".equals(strAgencia.substring(0, 2))) {
            String strCP = strAgencia.substring(2, 6);
            strAgencia = Agencia.buscaAgenciaCP(context, strCP);
        }

        // Slots 0 and 1 go into the main message, slot 3 adds a zone when it is non-empty, and
        // slot 2 fills the route line. A null result or an empty slot 0 means no agency was found.
        final String[] datosAgencia = Agencia.buscaDatosAgencia(context, strAgencia);
        if (datosAgencia == null || datosAgencia[0].equals("")) {
            muestraMensaje("", getResources().getString(R.string.sin_agencia_destino));
        } else {
            String mensaje = String.format(getResources().getString(R.string.datos_agencia_destino), datosAgencia[0], datosAgencia[1]);
            if (!datosAgencia[3].equals("")) {
                mensaje = String.format(getResources().getString(R.string.datos_agencia_destino_zona), datosAgencia[0], datosAgencia[1], datosAgencia[3]);
            }
            muestraMensaje(mensaje, String.format(getResources().getString(R.string.datos_agencia_destino_ruta), datosAgencia[2]));
        }
    }

    public void procesaEstadoEnvio(final String estadoActual, final String permisoEntregar) {

        // The state is compared with values read through VarGen. Only the EstCrearInci and
        // EstPenNuevoRep states allow the flow to continue.
        if (estadoActual.equals(VarGen.getVarGenValue("EstCrearInci", getDinaActivity())) || estadoActual.equals(VarGen.getVarGenValue("EstPenNuevoRep", getDinaActivity()))) {

            // Permission "N" shows no_entregar and "D" shows pendiente_devolucion. Any other value
            // counts as deliverable.
            if (permisoEntregar.equals("N")) {

                muestraMensajeError(getResources().getString(R.string.no_entregar));

            } else if (permisoEntregar.equals("D")) {

                muestraMensajeError(getResources().getString(R.string.pendiente_devolucion));

            } else {
                SoundManager.playSound(1, 1);
                if (boAbreCamara) {
                    Funciones.scan(getDinaActivity());
                }
            }
        } else if (estadoActual.equals(VarGen.getVarGenValue("EstDevuelto", getDinaActivity()))) {
            muestraMensajeError(getResources().getString(R.string.devolucion));
        } else {
            muestraMensajeError(getResources().getString(R.string.consulta_dpto_trafico));
        }
    }

    /**
     * Sets both texts and makes them visible. tw hides them again at the start of the next
     * complete reading.
     */
    private void muestraMensaje(String principal, String secundario) {
        ((TextView) findViewById(R.id.tv_mensaje)).setText(principal);
        findViewById(R.id.tv_mensaje).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_mensaje_secundario)).setText(secundario);
        findViewById(R.id.tv_mensaje_secundario).setVisibility(View.VISIBLE);
    }

    public void muestraMensajeError(String mensaje) {
        // Plays the error sound and stops the camera loop before showing the text.
        SoundManager.playSound(2, 1);
        boAbreCamara = false;
        ((TextView) findViewById(R.id.tv_mensaje_error)).setText(mensaje);
        // Styling is chosen by comparing the text itself. Only the exact devolucion string gets
        // the yellow border with black text; any other message is red with white text.
        if (mensaje.equals(getResources().getString(R.string.devolucion))) {
            findViewById(R.id.tv_mensaje_error).setBackground(getResources().getDrawable(R.drawable.border_amarillo));
            ((TextView) findViewById(R.id.tv_mensaje_error)).setTextColor(getResources().getColor(R.color.negro));
        } else {
            findViewById(R.id.tv_mensaje_error).setBackground(getResources().getDrawable(R.drawable.border_rojo));
            ((TextView) findViewById(R.id.tv_mensaje_error)).setTextColor(getResources().getColor(R.color.blanco));
        }
        findViewById(R.id.tv_mensaje_error).setVisibility(View.VISIBLE);
    }

    private final TextWatcher tw = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Partial input without a newline is ignored, so typing character by character does
            // nothing until Enter.
            boolean esCompleto = s.toString().contains("\n");

            // Spaces and newlines are stripped before the length check. For example, "ABC 123\n"
            // becomes "ABC123".
            String envio = s.toString().replace(" ", "").replace("\n", "");

            // Only complete codes of 25 or 28 characters reach the alphanumeric check. Other
            // non-empty complete input goes to the else-if branch.
            if (!envio.equals("") && esCompleto && (envio.length() == 25 || envio.length() == 28)) {

                findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);
                findViewById(R.id.tv_mensaje).setVisibility(View.GONE);
                findViewById(R.id.tv_mensaje_secundario).setVisibility(View.GONE);

                Pattern p = Pattern.compile("[^A-Za-z0-9]");
                // Any character outside A–Z, a–z or 0–9 rejects the code without saving it.
                if (!p.matcher(envio).find()) {

                    procesaLectura(envio);

                } else {
                    SoundManager.playSound(2, 1);
                    boAbreCamara = false;
                    if (tb_mostrar_mensaje_error.isChecked()) {
                        muestraMensajeError("Código incorrecto".toUpperCase());
                    }
                }

                // Clearing the field fires afterTextChanged again with empty text. That call
                // matches neither branch, so it does nothing.
                et_lectura_trazabilidad.setText("");
                Funciones.ocultaTeclado(TrazabilidadActivity.this);
            } else if (!envio.equals("") && esCompleto) {

                // Complete input of the wrong length: error sound, old messages hidden, camera
                // loop stopped.
                SoundManager.playSound(2, 1);
                findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);
                findViewById(R.id.tv_mensaje).setVisibility(View.GONE);
                findViewById(R.id.tv_mensaje_secundario).setVisibility(View.GONE);
                boAbreCamara = false;

                if (tb_mostrar_mensaje_error.isChecked()) {
                    muestraMensajeError("Código incorrecto".toUpperCase());
                }

                // The same clear-and-hide step as the accepted branch, so the field is ready for
                // the next code.
                et_lectura_trazabilidad.setText("");
                Funciones.ocultaTeclado(TrazabilidadActivity.this);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // comprobamos si se ha leído un código de barras
        if (requestCode == Constantes.RESULT_SCAN && resultCode == RESULT_OK) {

            // Abrirá cámara al finalizar
            boAbreCamara = true;

            // recuperamos el envio escaneado
            String strEnvio = Funciones.isNull(intent.getStringExtra("SCAN_RESULT"), "");

            // The scan result gets a newline appended and goes through the same watcher. Camera
            // and typed readings therefore share validation. A null result becomes an empty
            // string, which the watcher ignores.
            tw.afterTextChanged(new SpannableStringBuilder(strEnvio.concat("\n")));
        }
    }

    /**
     * ***** Ciclo de vida
     */
    @Override
    protected void onResume() {
        super.onResume();

        // carga los sonidos
        SoundManager.getInstance();
        // Sounds are set up on every resume and released only in onDestroy.
        SoundManager.initSounds(getBaseContext());
        SoundManager.loadSounds();

        // Se comprueba si se ha introducido una nueva notificación mientras se estaba trabajando con la app
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver,
                        new IntentFilter("push_notificacion_repartidor"));

        // Clears notifications when the screen returns to the foreground.
        NotificacionesUtils.limpiaNotificaciones(getDinaActivity());
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume. Both getInstance calls reach the same manager,
        // because LocalBroadcastManager keys on the application context.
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
        // Handles a notification tap while this activity already exists, with the same REP check
        // as onCreate.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("REP")) {
            new NotificacionesUtils(getDinaActivity()).compruebaNotificacion(intent, getDinaActivity());
        }
    }
}

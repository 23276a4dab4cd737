/*
 * Lets the user pick a provisional work sheet and reads package barcodes against it. It lists the
 * preassigned shipments together with the sheet's shipments, grouped by agency and delivery note,
 * and shows package counters. Codes come from the text field, where a hardware scanner or the
 * Enter key appends a newline, or from a camera scan result. All of them pass through the same
 * TextWatcher. A valid code starts LeeEnvioHojaTrabajoTask with the selected sheet id, and an
 * invalid one plays the error sound and fills the red error panel. The watcher reads hojaTrabajo
 * and listEnvHojaTrabajo, which cargaListEnvHojaTrabajo fills. The boAbreCamara flag is set by a
 * camera result and cleared by errors and resets, and it decides whether asignacionCorrecta
 * reopens the scanner. Push notifications arrive through a local broadcast receiver that is
 * registered only between onResume and onPause.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.adapters.PreAsignadosAdapter;
import com.sybero.envialianetmovil.entidades.EnvPreasignados;
import com.sybero.envialianetmovil.entidades.HojasTrabajo;
import com.sybero.envialianetmovil.entidades.HojasTrabajoEnvios;
import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.entidades.RutaDistribucion;
import com.sybero.envialianetmovil.services.Services;
import com.sybero.envialianetmovil.task.LeeEnvioHojaTrabajoTask;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;
import com.sybero.envialianetmovil.utils.SoundManager;
import com.sybero.envialianetmovil.utils.Vibrate;
import com.sybero.envialianetmovil.utils.rtspinner.RTSpinner;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Preasignados
 */
public class PreasignadosActivity extends DinaActivity {
    /**
     * Selected sheet, set only by seleccionHojaTrabajo. It stays null until a sheet is matched,
     * and when it is the blank placeholder its id is not positive.
     */
    private HojasTrabajo hojaTrabajo;
    /**
     * Spinner source, rebuilt on every cargaHojasTrabajo call. When more than one sheet exists,
     * index 0 is a blank placeholder entry.
     */
    private ArrayList<HojasTrabajo> listHojasTrabajo;
    private EditText et_lectura_trazabilidad;
    /**
     * Preassigned shipments plus those of the selected sheet. Each entry counts as one package in
     * the counters. It is null until a sheet with a positive id has been loaded, and the watcher
     * only starts the read task when it is non-empty.
     */
    private ArrayList<HojasTrabajoEnvios> listEnvHojaTrabajo;
    /**
     * True only after a successful camera scan. It makes asignacionCorrecta reopen the scanner for
     * the next package, so repeated camera reads chain until an error or a reset clears it.
     */
    private boolean boAbreCamara;

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so notifications
     * are shown only while the activity is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Base context used for the database lookups and for building toasts.
     */
    private Context context;

    /**
     * Se ejecuta cada vez que se realiza una actualización en la caja de texto
     * Realiza una comprobación para ver si se ha recibido un código de barras para asignarlo a la hoja de trabajo
     */
    private final TextWatcher tw = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Spaces are stripped, and a newline marks a finished read. The Enter key listener
            // appends it, and onActivityResult adds it to camera results.
            String cadenaTraz = s.toString().replace(" ", "");

            boolean fin = false;
            // Without a newline the text is treated as a partial read and nothing happens,
            // whatever its length.
            if (cadenaTraz.contains("\n")) {
                fin = true;
                cadenaTraz = cadenaTraz.replaceAll("\n", "");
            }

            if (!cadenaTraz.equals("")) {
                // Accepted only when finished and at most 40 characters. For example "ABC123\n"
                // becomes "ABC123" with fin true and passes, while a finished 41-character code
                // falls to the error branch below.
                if (cadenaTraz.length() <= 40 && fin) {
                    // Any character outside ASCII letters and digits rejects the code. For example
                    // "AB-12" fails because of the hyphen.
                    if (!Pattern.compile("[^A-Za-z0-9]").matcher(cadenaTraz).find()) {
                        findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);

                        // The list is only loaded when a sheet with a positive id is selected, so
                        // hojaTrabajo is set whenever this branch runs.
                        if (listEnvHojaTrabajo != null && listEnvHojaTrabajo.size() > 0) {

                            // Runs on the thread pool executor so it does not wait behind other
                            // AsyncTasks queued on the default serial executor.
                            new LeeEnvioHojaTrabajoTask(getDinaActivity(), hojaTrabajo.getiId(), cadenaTraz).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            // Tells "no sheet chosen" (null, or the placeholder with an id of 0 or
                            // less) apart from "sheet chosen but it has no shipments".
                            if (hojaTrabajo == null || hojaTrabajo.getiId() <= 0) {
                                FuncionesAndroid.mostrarMensaje(getLayoutInflater(), new Toast(context), getResources().getString(R.string.no_seleccionado_hoja_trabajo));
                            } else {
                                FuncionesAndroid.mostrarMensaje(getLayoutInflater(), new Toast(context), getResources().getString(R.string.sin_env_preasignados));
                            }
                        }

                    } else {
                        SoundManager.playSound(2, 1f);
                        // inicializaVista clears the error text, so the message has to be set
                        // after it or it would be wiped.
                        inicializaVista();
                        muestraMensajeError(getResources().getString(R.string.codigo_incorrecto, cadenaTraz).toUpperCase());
                    }
                    // Clearing the field fires afterTextChanged again with an empty string, which
                    // the outer check ignores.
                    et_lectura_trazabilidad.setText("");
                    Funciones.ocultaTeclado(PreasignadosActivity.this);
                } else {
                    // A finished code longer than 40 characters gets the same error handling.
                    // inicializaVista also empties the field here.
                    if (fin) {
                        SoundManager.playSound(2, 1f);
                        inicializaVista();
                        muestraMensajeError(getResources().getString(R.string.codigo_incorrecto, cadenaTraz).toUpperCase());
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before inicializaVista and cargaHojasTrabajo look up their views.
        // Passing 0 preselects nothing unless exactly one sheet exists.
        setContentView(R.layout.activity_preasignados);

        context = getDinaActivity().getBaseContext();
        inicializaVista();
        cargaHojasTrabajo(0);

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DinaLog.logInfo("BroadcastReceiver: " + intent.getAction());
                // Only this action is in the receiver's filter. The extras are copied into a
                // Notificacion and shown through NotificacionesUtils.
                if ("push_notificacion_repartidor".equals(intent.getAction())) {
                    Notificacion notificacion = new Notificacion();
                    notificacion.setTitulo(intent.getStringExtra("titulo"));
                    notificacion.setMensaje(intent.getStringExtra("mensaje"));
                    notificacion.setUrlImagen(intent.getStringExtra("urlImagen"));
                    notificacion.setFechaHora(intent.getStringExtra("fechaHora"));
                    notificacion.setEnlace(intent.getStringExtra("enlace"));
                    new NotificacionesUtils(getDinaActivity()).muestraNotificacion(notificacion.getTitulo(), notificacion.getMensaje(), notificacion.getUrlImagen(),
                            notificacion.getEnlace(), getDinaActivity());
                } else {
                    DinaLog.logInfo("intent.getAction()");
                }
            }
        };

        if (getIntent() != null && getIntent().getAction() != null) {
            // A "REP" action on the launching intent is handed to NotificacionesUtils for
            // checking.
            if (getIntent().getAction().equals("REP")) {
                NotificacionesUtils notificacionesUtils = new NotificacionesUtils(getDinaActivity());
                notificacionesUtils.compruebaNotificacion(getIntent(), getDinaActivity());
            }
        }
    }

    /**
     * Carga el contenido del spinner de hojas de trabajo
     * Se listan todas las hojas de trabajo que se hayan cargado en este dispositivo durante el proceso de sincronización
     */
    private void cargaHojasTrabajo(int idHojaTrabajo) {
        DinaLog.logInfo("Cargando hojas de trabajo...");
        // The counters and the list stay hidden until seleccionHojaTrabajo loads a sheet.
        findViewById(R.id.ll_contador_bultos).setVisibility(View.GONE);
        findViewById(R.id.lv_preasignados).setVisibility(View.GONE);
        listHojasTrabajo = HojasTrabajo.obtenerHojasTrabajoProvisionales(context);

        // With several sheets, a blank entry is inserted first so none is chosen by default. With
        // exactly one sheet, its id is forced so it is selected automatically. With none, the
        // spinner is left untouched.
        if (listHojasTrabajo.size() > 0) {
            if (listHojasTrabajo.size() > 1) {
                listHojasTrabajo.add(0, new HojasTrabajo());
            } else {
                idHojaTrabajo = listHojasTrabajo.get(0).getiId();
            }
            ((RTSpinner) findViewById(R.id.rtspinner_hojas_trabajo)).attachDataSource(listHojasTrabajo);
            ((RTSpinner) findViewById(R.id.rtspinner_hojas_trabajo)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Choosing an item reruns this whole method with that item's id, which rebuilds
                // the spinner data and reloads the shipments of the matching sheet.
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Ejecuta al seleccionar un nombre de hoja de trabajo
                    cargaHojasTrabajo(listHojasTrabajo.get(position).getiId());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Only the first entry whose id matches is selected. If none matches, hojaTrabajo
            // keeps its previous value while the list stays hidden.
            for (int i = 0; i < listHojasTrabajo.size(); i++) {
                if (listHojasTrabajo.get(i).getiId() == idHojaTrabajo) {
                    seleccionHojaTrabajo(i);
                    break;
                }
            }
        }
        DinaLog.logInfo("Hecho, cargado hojas de trabajo.");
    }

    private void seleccionHojaTrabajo(int index) {
        // Stores the choice before loading, because cargaListEnvHojaTrabajo reads hojaTrabajo.
        // Choosing the placeholder shows the "no sheet selected" toast.
        hojaTrabajo = listHojasTrabajo.get(index);
        cargaListEnvHojaTrabajo();
    }

    /**
     * Looks up the distribution route for the destination postcode and service type. The route
     * code and descriptions, or a "no route" text, are shown through muestraMensajeError, so they
     * appear in the red panel with the error sound. This class never calls the method itself.
     */
    public void procesaRutaDistribucion(String cpDestino, String codTipoServ) {
        RutaDistribucion rutaDistribucion = RutaDistribucion.getRutaDistribucion(context, cpDestino, codTipoServ);
        if (rutaDistribucion != null) {
            muestraMensajeError(String.format(getResources().getString(R.string.datos_ruta_distribucion_ruta),
                    rutaDistribucion.getvCod(), rutaDistribucion.getvDes(), rutaDistribucion.getVDes2()));
        } else {
            muestraMensajeError(getResources().getString(R.string.sin_ruta_distribucion));
        }
    }

    /**
     * Inicializa los valores por defecto de la vista
     */
    private void inicializaVista() {
        // Resetting the flag here means a successful read after an error or reset no longer
        // reopens the scanner.
        boAbreCamara = false;
        Funciones.ocultaTeclado(this);
        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/news-gothic-condensed.ttf");

        ((TextView) findViewById(R.id.tv_mensaje_error)).setText("");
        findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_lectura_trazabilidad)).setTypeface(tf);
        ((TextView) findViewById(R.id.tv_lectura_trazabilidad)).setText("");
        ((RTSpinner) findViewById(R.id.rtspinner_hojas_trabajo)).setTypeface(tf);
        ((TextView) findViewById(R.id.tv_hoja_trabajo)).setTypeface(tf);
        ((TextView) findViewById(R.id.tv_total_bultos_label)).setTypeface(tf);
        ((TextView) findViewById(R.id.tv_total_bultos)).setTypeface(tf);
        ((TextView) findViewById(R.id.tv_bultos_leidos_label)).setTypeface(tf);
        ((TextView) findViewById(R.id.tv_bultos_leidos)).setTypeface(tf);
        ((TextView) findViewById(R.id.tv_bultos_pendientes_label)).setTypeface(tf);
        ((TextView) findViewById(R.id.tv_bultos_pendientes)).setTypeface(tf);

        et_lectura_trazabilidad = (EditText) findViewById(R.id.et_lectura_trazabilidad);
        et_lectura_trazabilidad.setTypeface(tf);
        et_lectura_trazabilidad.setText("");
        // inicializaVista runs on every invalid code; each run removes the watcher before adding it
        // again, so the field keeps one copy, and sets a new key listener.
        et_lectura_trazabilidad.removeTextChangedListener(tw);
        et_lectura_trazabilidad.addTextChangedListener(tw);
        et_lectura_trazabilidad.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On key down, Enter appends a newline and setText fires the watcher, which
                // finishes the read. Returning false lets the key continue to its default
                // handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        // Al pulsar Enter se añade un salto de línea para marcar el fin de la lectura
                        String cadena = et_lectura_trazabilidad.getText().toString();
                        cadena += "\n";
                        et_lectura_trazabilidad.setText(cadena);
                    }
                }
                return false;
            }
        });

        // The field keeps focus so a hardware scanner types into it, while the soft keyboard stays
        // hidden.
        et_lectura_trazabilidad.requestFocus();
        Funciones.ocultaTeclado(this);

        findViewById(R.id.ic_accion_trazabilidad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                // Starts the camera scanner. Its result comes back through onActivityResult with
                // request code Constantes.RESULT_SCAN.
                Funciones.scan(getDinaActivity());
            }
        });

        findViewById(R.id.ic_accion_sincronizar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                // Manual synchronisation through the Services singleton. The true argument is
                // passed through as is.
                Services.getInstance(context, getDinaActivity()).sincronizaManual(true);
            }
        });
    }

    /**
     * Carga en la lista (listView) los envíos preasignados y los de la hoja de trabajo seleccionada,
     * agrupados por agencia y albarán, y actualiza los contadores de bultos
     */
    public void cargaListEnvHojaTrabajo() {
        // Does nothing while no sheet is selected. A selected sheet with an id of 0 or less only
        // shows a toast.
        if (hojaTrabajo != null) {
            if (hojaTrabajo.getiId() > 0) {
                int totalLeidos = 0;
                int totalPendientes = 0;
                findViewById(R.id.ll_contador_bultos).setVisibility(View.VISIBLE);
                findViewById(R.id.lv_preasignados).setVisibility(View.VISIBLE);

                listEnvHojaTrabajo = EnvPreasignados.obtenerEnvPreasignados(context);
                // Preassigned shipments come first and the sheet's shipments are appended to the
                // same list.
                listEnvHojaTrabajo.addAll(HojasTrabajoEnvios.obtenerEnviosHojaTrabajo(context, hojaTrabajo.getiId()));

                // Holds one row per pair of agency code and delivery note. The first shipment seen
                // for a pair becomes its row, and that same object (also held in
                // listEnvHojaTrabajo) gets its read and pending counters overwritten. Example:
                // three shipments with agency A and note 1, the first read and the others pending,
                // give one row with 1 read and 2 pending.
                ArrayList<HojasTrabajoEnvios> listEnviosPorAgencia = new ArrayList<>();
                for (HojasTrabajoEnvios env : listEnvHojaTrabajo) {
                    int totalLeidosAlbaran = 0;
                    int totalPendientesAlbaran = 0;
                    boolean esta = false;
                    // The global counters count every package, whichever row it falls into.
                    if (env.isbLeidoRep()) {
                        totalLeidos++;
                    } else {
                        totalPendientes++;
                    }

                    for (int i = 0; i < listEnviosPorAgencia.size(); i++) {
                        // Both the agency code and the delivery note must be equal for the package
                        // to join an existing row.
                        if (listEnviosPorAgencia.get(i).getvCodAgeCargo().equals(env.getvCodAgeCargo()) && listEnviosPorAgencia.get(i).getvAlbaran().equals(env.getvAlbaran())) {
                            totalLeidosAlbaran = listEnviosPorAgencia.get(i).getiBulLeidos();
                            totalPendientesAlbaran = listEnviosPorAgencia.get(i).getiBulPend();
                            if (env.isbLeidoRep()) {
                                totalLeidosAlbaran += 1;
                            } else {
                                totalPendientesAlbaran += 1;
                            }

                            listEnviosPorAgencia.get(i).setiBulLeidos(totalLeidosAlbaran);
                            listEnviosPorAgencia.get(i).setiBulPend(totalPendientesAlbaran);

                            esta = true;
                            break;
                        }
                    }

                    // A new row starts at 1 read or 1 pending, depending on this package's own
                    // state.
                    if (!esta) {
                        if (env.isbLeidoRep()) {
                            totalLeidosAlbaran += 1;
                        } else {
                            totalPendientesAlbaran += 1;
                        }

                        env.setiBulLeidos(totalLeidosAlbaran);
                        env.setiBulPend(totalPendientesAlbaran);

                        listEnviosPorAgencia.add(env);
                    }
                }

                // Rows with no pending packages are dropped. Decrementing i after a removal
                // rechecks the same index, which now holds the next row. For example, with rows
                // [p0, p2] where the first has 0 pending, removing it sets i to -1, and the loop
                // then checks p2 at index 0.
                if (listEnviosPorAgencia.size() > 0) {
                    for (int i = 0; i < listEnviosPorAgencia.size(); i++) {
                        if (listEnviosPorAgencia.get(i).getiBulPend() == 0) {
                            listEnviosPorAgencia.remove(listEnviosPorAgencia.get(i));
                            i--;
                        }
                    }
                }

                PreAsignadosAdapter preAsignadosAdapter = new PreAsignadosAdapter(PreasignadosActivity.this, listEnviosPorAgencia);
                ((ListView) findViewById(R.id.lv_preasignados)).setAdapter(preAsignadosAdapter);

                // The toast shows only when both sources are empty. The counters below are still
                // set, to 0.
                if (listEnvHojaTrabajo.size() == 0) {
                    FuncionesAndroid.mostrarMensaje(getLayoutInflater(), new Toast(context), getResources().getString(R.string.sin_env_preasignados));
                }

                ((TextView) findViewById(R.id.tv_total_bultos)).setText(String.valueOf(listEnvHojaTrabajo.size()));
                ((TextView) findViewById(R.id.tv_bultos_leidos)).setText(String.valueOf(totalLeidos));
                ((TextView) findViewById(R.id.tv_bultos_pendientes)).setText(String.valueOf(totalPendientes));
            } else {
                FuncionesAndroid.mostrarMensaje(getLayoutInflater(), new Toast(context), getResources().getString(R.string.no_seleccionado_hoja_trabajo));
            }
        }
    }

    /**
     * Plays the success sound and optionally toasts the code with the selected sheet's code. It
     * then reloads the list and counters. If the last read came from the camera and the shipment
     * list is still non-empty, it reopens the scanner. This class never calls it itself, and
     * hojaTrabajo must already be set.
     */
    public void asignacionCorrecta(String codBulto, boolean showMsgOk) {
        SoundManager.playSound(1, 1f);
        if (showMsgOk) {
            FuncionesAndroid.mostrarMensaje(getLayoutInflater(), new Toast(context), String.format(Locale.getDefault(), getResources().getString(R.string.bulto_add_hoja_trabajo), codBulto, hojaTrabajo.getvCod()), Toast.LENGTH_LONG);
        }

        cargaListEnvHojaTrabajo();

        if (boAbreCamara) {
            // The check uses the full shipment list, read packages included, not just the pending
            // ones.
            if (listEnvHojaTrabajo.size() > 0) {
                Funciones.scan(getDinaActivity());
            }
        }
    }

    /**
     * Plays the error sound, stops the camera chain and shows the message in white on a red
     * border. The text is centred only when it equals the envio_no_asignable resource exactly.
     * This class also uses it for route information.
     */
    public void muestraMensajeError(String mensaje) {
        SoundManager.playSound(2, 1f);
        boAbreCamara = false;
        ((TextView) findViewById(R.id.tv_mensaje_error)).setText(mensaje);
        if (mensaje.equals(getResources().getString(R.string.envio_no_asignable))) {
            ((TextView) findViewById(R.id.tv_mensaje_error)).setGravity(Gravity.CENTER);
        } else {
            ((TextView) findViewById(R.id.tv_mensaje_error)).setGravity(Gravity.START);
        }

        ((TextView) findViewById(R.id.tv_mensaje_error)).setTextColor(getResources().getColor(R.color.blanco));
        findViewById(R.id.tv_mensaje_error).setBackground(getResources().getDrawable(R.drawable.border_rojo));
        findViewById(R.id.tv_mensaje_error).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 5: código de petición del escáner
        if (requestCode == Constantes.RESULT_SCAN) {
            // Cancelled scans are ignored. A successful scan is fed to the watcher with a newline
            // added, so it passes through the same checks as typed input. An empty result becomes
            // just "\n", which the watcher strips and ignores.
            if (resultCode == RESULT_OK) {
                boAbreCamara = true;
                String barCode = Funciones.isNull(intent.getStringExtra("SCAN_RESULT"), "");
                // Calling afterTextChanged directly bypasses the EditText, so the scanned code
                // never appears in the field.
                tw.afterTextChanged(new SpannableStringBuilder(barCode + "\n"));
            }
        }
    }

    /**
     * Se ejecuta cuando se abre la actividad ( al pasar a primer plano )
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Sounds are set up on every resume but released only in onDestroy.
        SoundManager.getInstance();
        SoundManager.initSounds(getBaseContext());
        SoundManager.loadSounds();

        // LocalBroadcastManager.getInstance returns one application-wide instance, so registering
        // here and unregistering in onPause with different contexts both act on the same manager.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("push_notificacion_repartidor"));
        NotificacionesUtils.limpiaNotificaciones(getDinaActivity());
    }

    /**
     * Se ejecuta cuando la actividad pasa a segundo plano.
     */
    @Override
    protected void onPause() {
        // Unregistering before super.onPause ends delivery of pushes while the activity is not in
        // the foreground.
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the sounds loaded in onResume.
        SoundManager.cleanup();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Handles "REP" intents delivered to an already open instance in the same way as onCreate.
        // getIntent() is not updated, so it still returns the intent that first started the
        // activity.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("REP")) {
                NotificacionesUtils notificacionesUtils = new NotificacionesUtils(getDinaActivity());
                notificacionesUtils.compruebaNotificacion(intent, getDinaActivity());
            }
        }
    }

}

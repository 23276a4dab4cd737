/*
 * Screen for reading 28-character parcel labels during distribution. Input arrives either from the
 * text field, where a newline ends a read, or from the scanner result in onActivityResult, and
 * both go through the same TextWatcher. The watcher validates the label, plays a sound by service
 * priority and takes the destination from the last six characters. It then calls
 * procesaRutaDistribucion directly, or starts ConsultaCpDestinoTask when the label carries no
 * postal code. procesaRutaDistribucion shows route information and writes sync rows into the local
 * database. A local push receiver is registered in onResume and unregistered in onPause.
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
import com.sybero.envialianetmovil.entidades.RutaDisAge;
import com.sybero.envialianetmovil.entidades.RutaDistribucion;
import com.sybero.envialianetmovil.entidades.SincGrabaTrazaEnvio;
import com.sybero.envialianetmovil.entidades.SincPreAsignaRepEnvio;
import com.sybero.envialianetmovil.entidades.TipoServ;
import com.sybero.envialianetmovil.services.Services;
import com.sybero.envialianetmovil.task.ConsultaCpDestinoTask;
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
import java.util.regex.Pattern;

public class DistribucionActivity extends DinaActivity {

    private EditText et_lectura_trazabilidad;

    private Configuracion cfg;
    private Context context;

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so push messages
     * are shown only while this screen is in front.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribucion);

        // guarda el contexto
        cfg = getConfiguracion();
        context = getDinaActivity().getBaseContext();

        // inicializa la vista
        inicializaVista();

        // Crea el receiver local de notificaciones push
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DinaLog.logInfo("BroadcastReceiver: " + intent.getAction());
                // Only this action renders a notification; the filter registered in onResume uses
                // the same action string.
                if ("push_notificacion_repartidor".equals(intent.getAction())) {
                    //Cargamos los datos recibidos en la notificación y los metemos en el objeto Notificacion
                    Notificacion notificacion = new Notificacion();
                    notificacion.setTitulo(intent.getStringExtra("titulo"));
                    notificacion.setMensaje(intent.getStringExtra("mensaje"));
                    notificacion.setUrlImagen(intent.getStringExtra("urlImagen"));
                    notificacion.setFechaHora(intent.getStringExtra("fechaHora"));
                    notificacion.setEnlace(intent.getStringExtra("enlace"));
                    //Mostramos la notificación
                    NotificacionesUtils notificacionesUtils = new NotificacionesUtils(DistribucionActivity.this.getDinaActivity());
                    notificacionesUtils.muestraNotificacion(notificacion.getTitulo(), notificacion.getMensaje(), notificacion.getUrlImagen(), notificacion.getEnlace(), getDinaActivity());
                } else {
                    DinaLog.logInfo("intent.getAction()");
                }
            }
        };


        // Comprueba si ha llegado algún intent (notificación)
        if (this.getIntent() != null && this.getIntent().getAction() != null
                && this.getIntent().getAction().equals("REP")) {
            NotificacionesUtils notificacionesUtils = new NotificacionesUtils(this.getDinaActivity());
            notificacionesUtils.compruebaNotificacion(this.getIntent(), this.getDinaActivity());
        }
    }

    /**
     * albaran is the full 28-character label. It takes the arrival branch when codAgeDestino equals
     * the device's own agency; otherwise it takes the transfer branch.
     */
    public void procesaRutaDistribucion(String albaran, String codAgeDestino, String cpDestino, String tipoServ) {

        // The label layout used here is: characters 0–6 cargo agency, 6–16 albaran, 16–19 bulto.
        // The substring calls throw if the code is shorter than 19 characters. Both branches below
        // set codPuntoLectura, and the trace is written afterwards in either case.
        String codigo = albaran;
        String codAgencia;
        String codPuntoLectura;

        // Arrival branch, taken when the destination agency is the device's own agency.
        if (codAgeDestino.equals(cfg.getAgencia())) {

            String guid;

            // Se busca la ruta de distribución para el CP
            RutaDistribucion rutaDis = RutaDistribucion.getRutaDistribucion(context, cpDestino, tipoServ);
            // When a route is found, the route is shown and a pre-assignment row is queued for
            // sync. When none is found, only an error is shown, but the arrival trace is still
            // recorded below.
            if (rutaDis != null) {
                muestraMensaje((!rutaDis.getvDesGrupoRutaDis().equals("")) ? String.format(getResources().getString(R.string.datos_ruta_distribucion_grupo), rutaDis.getvDesGrupoRutaDis()) : "",
                        String.format(getResources().getString(R.string.datos_ruta_distribucion_ruta), rutaDis.getvCod(), rutaDis.getvDes(), rutaDis.getVDes2()), tipoServ);

                try{
                    // Preasignamos a la ruta en sincro
                    guid = UUID.randomUUID().toString().toUpperCase(Locale.getDefault());
                    PDACliente.getInstanceDBAdapter(context).open(true);
                    ContentValues cv = new ContentValues();
                    cv.put(SincPreAsignaRepEnvio.U_GUID, guid);
                    cv.put("V_COD_AGE_CARGO", codigo.substring(0, 6));	// Agencia origen
                    cv.put("V_ALBARAN", codigo.substring(6, 16));			// Albarán
                    cv.put("V_BUL", codigo.substring(16, 19));				// Nº bulto
                    cv.put("V_COD_RUTA_DIS", rutaDis.getvCod());			// Código ruta reparto
                    // The device clock is shifted by the stored app-to-server offset and formatted
                    // as dd/MM/yyyy HH:mm:ss, so sync rows carry server-aligned times.
                    cv.put("D_FEC_HORA_ALTA", Funciones.dateToString(new Date(System.currentTimeMillis()+cfg.getDiferenciaTiempoAppYServer()),"dd/MM/yyyy HH:mm:ss"));	// Fecha hora

                    long reg = PDACliente.getInstanceDBAdapter(context).insert("SINC_PRE_ASIGNA_REP_ENVIO", null, cv);


                    PDACliente.getInstanceDBAdapter(context).close();
                    // An insert result of -1 is only logged; the message shown to the user is
                    // unaffected and the trace step still runs.
                    if(reg==-1){
                        DinaLog.logInfo("No se ha podido grabar la preasignación del bulto " + codigo);
                    }
                } catch(Exception e){
                    // Exceptions are logged and swallowed, so a database failure never interrupts
                    // the scan flow.
                    DinaLog.logError("Error al grabar la preasignación del bulto " + codigo + ". " + e.getMessage());
                }

            } else {
                muestraMensajeError(getResources().getString(R.string.sin_ruta_distribucion));
            }

            // Llegada
            DinaLog.logInfo("Se graba la traza de llegada del bulto " + codigo);
            // Arrival traces use the arrival reading point held in the configuration.
            codPuntoLectura = cfg.getPuntoLecLlegada();

        } else {

            // Trameo
            // Se busca la ruta de trameo desde la agencia actual al CP de destino
            RutaDisAge rutaDisAge = RutaDisAge.getRutaDisAgencia(context, codAgeDestino, cpDestino, tipoServ);
            if (rutaDisAge != null) {
                muestraMensaje(
                        (!rutaDisAge.getvDesGrupoRutaDis().equals("")) ? String.format(getResources().getString(R.string.datos_ruta_distribucion_grupo), rutaDisAge.getvDesGrupoRutaDis()) : "",
                        String.format(getResources().getString(R.string.datos_ruta_distribucion_ruta), rutaDisAge.getvCod(), rutaDisAge.getvDes(), rutaDisAge.getVDes2()), tipoServ);
            } else {
                // Se buscan los datos de la agencia directamente
                String[] agencia = Agencia.buscaDatosAgencia(context, codAgeDestino);
                if (agencia != null && !agencia[0].equals("")) {
                    String cadMensaje = String.format(getResources().getString(R.string.datos_agencia_destino), agencia[0], agencia[1]);
                    if (!agencia[3].equals("")) {
                        cadMensaje = String.format(getResources().getString(R.string.datos_agencia_destino_zona), agencia[0], agencia[1], agencia[3]);
                    }
                    muestraMensaje(cadMensaje, String.format(getResources().getString(R.string.datos_agencia_destino_ruta), agencia[2]), tipoServ);
                } else {
                    // Mostrar mensaje de error de agencia de destino
                    muestraMensajeError(getResources().getString(R.string.sin_agencia_destino));
                }
            }

            // Trameo
            DinaLog.logInfo("Se graba la traza de trameo del bulto " + codigo);
            // The transfer reading point is "TR" plus characters 2–6 of the device's agency; for
            // example, agency "ABCDEF" gives "TRCDEF". This requires an agency code of at least 6
            // characters.
            codAgencia = "TR".concat(cfg.getAgencia().substring(2, 6));
            codPuntoLectura = codAgencia;
        }

        // Graba la traza
        try{
            // The trace row is written only if the reading point exists locally; otherwise the
            // read is just logged and no trace is queued.
            if(PuntoLec.isExistePuntoLect(getBaseContext(), codPuntoLectura)){

                String guid = UUID.randomUUID().toString().toUpperCase(Locale.getDefault());
                PDACliente.getInstanceDBAdapter(context).open(true);
                ContentValues cv = new ContentValues();
                cv.put(SincGrabaTrazaEnvio.U_GUID, guid);
                // Unlike the pre-assignment row, the trace stores the full 28-character label.
                cv.put("V_ENVIO", codigo);									// Código bulto completo
                cv.put("V_COD_PUN_LEC", codPuntoLectura);						// Punto de lectura
                cv.put("D_FECHA_HORA", Funciones.dateToString(new Date(System.currentTimeMillis()+cfg.getDiferenciaTiempoAppYServer()),"dd/MM/yyyy HH:mm:ss"));	// Fecha hora actual

                long reg = PDACliente.getInstanceDBAdapter(context).insert("SINC_GRABA_TRAZA_ENVIO", null, cv);


                PDACliente.getInstanceDBAdapter(context).close();
                if(reg==-1){
                    DinaLog.logInfo("No se ha podido grabar la traza del bulto " + codigo);
                }

            } else {
                DinaLog.logInfo("No encontrado el punto de lectura para grabar la traza del bulto " + codigo);
            }
        } catch(Exception e){
            DinaLog.logError("Error al grabar la traza del bulto " + codigo + ". " + e.getMessage());
        }

    }

    private void inicializaVista() {

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");

        // Resets both message lines; inicializaVista is also called after an invalid read, so this
        // clears any previous result.
        findViewById(R.id.tv_mensaje).setBackground(getResources().getDrawable(R.drawable.border_blanco));
        ((TextView) findViewById(R.id.tv_mensaje)).setGravity(Gravity.START);
        ((TextView) findViewById(R.id.tv_mensaje)).setText("");

        ((TextView) findViewById(R.id.tv_mensaje_secundario)).setText("");
        findViewById(R.id.tv_mensaje_secundario).setVisibility(View.GONE);


        ((TextView) findViewById(R.id.tv_lectura_trazabilidad)).setTypeface(tf);
        ((TextView) findViewById(R.id.tv_lectura_trazabilidad)).setText("");
        this.et_lectura_trazabilidad = ((EditText) findViewById(R.id.et_lectura_trazabilidad));
        this.et_lectura_trazabilidad.setTypeface(tf);
        this.et_lectura_trazabilidad.setText("");

        // Removing before adding keeps repeated inicializaVista calls from attaching the same
        // watcher more than once.
        this.et_lectura_trazabilidad.removeTextChangedListener(tw);
        this.et_lectura_trazabilidad.addTextChangedListener(tw);
        this.et_lectura_trazabilidad.requestFocus();
        // On Enter, a newline is appended to the field, which is the terminator the watcher waits
        // for. Returning false leaves the key event to normal handling.
        this.et_lectura_trazabilidad.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String myStr = et_lectura_trazabilidad.getText().toString();
                    et_lectura_trazabilidad.setText(myStr.concat("\n"));
                }
                return false;
            }
        });

        //Oculta el teclado
        Funciones.ocultaTeclado(DistribucionActivity.this);

        //Añadir el Listener al botón de scan
        findViewById(R.id.ic_accion_trazabilidad).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Vibrate.execute();
                // Starts a scan; onActivityResult handles the reply under the RESULT_SCAN request
                // code.
                Funciones.scan(getDinaActivity());
            }
        });

        //Añadir el Listener al botón de sincronizar
        findViewById(R.id.ic_accion_sincronizar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Vibrate.execute();
                // Starts a manual synchronisation of the queued sync rows through the shared
                // Services instance.
                Services.getInstance(context, getDinaActivity()).sincronizaManual(true);
            }
        });

    }


    /**
     * An empty msg hides the main line. A non-empty msg2 is styled by service: "RED" or "CC" get a
     * blue border and a suffix, "10" gets the primary border and a suffix, and anything else gets
     * a black border. The container is made visible only by a non-empty message; with both empty
     * it stays as the watcher left it, hidden.
     */
    private void muestraMensaje(String msg, String msg2, String tipoServ) {

        if (!msg.equals("")) {
            ((TextView) findViewById(R.id.tv_mensaje)).setText(msg);
            findViewById(R.id.tv_mensaje).setBackground(getResources().getDrawable(R.drawable.border_blanco));
            ((TextView) findViewById(R.id.tv_mensaje)).setGravity(Gravity.START);
            findViewById(R.id.tv_mensaje).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_mensaje).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_mensaje).setVisibility(View.GONE);
        }
        if (!msg2.equals("")) {
            if (tipoServ.equals("RED") || tipoServ.equals("CC")) {
                findViewById(R.id.tv_mensaje_secundario).setBackground(getResources().getDrawable(R.drawable.border_azul));
                ((TextView) findViewById(R.id.tv_mensaje_secundario)).setText(msg2.concat("\n" + "SERVICIO RED/CC"));
            } else if (tipoServ.equals("10")) {
                findViewById(R.id.tv_mensaje_secundario).setBackground(getResources().getDrawable(R.drawable.border_primary));
                ((TextView) findViewById(R.id.tv_mensaje_secundario)).setText(msg2.concat("\n" + "SERVICIO 10"));
            } else {
                ((TextView) findViewById(R.id.tv_mensaje_secundario)).setText(msg2);
                findViewById(R.id.tv_mensaje_secundario).setBackground(getResources().getDrawable(R.drawable.border_negro));
            }
            findViewById(R.id.tv_mensaje_secundario).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_mensaje).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_mensaje_secundario).setVisibility(View.GONE);
        }
    }

    /**
     * Errors use a red, centred main line and hide the secondary line, so stale route data is not
     * shown beside the error.
     */
    public void muestraMensajeError(String msg) {

        ((TextView) findViewById(R.id.tv_mensaje)).setText(msg);
        findViewById(R.id.tv_mensaje).setBackground(getResources().getDrawable(R.drawable.border_rojo));
        ((TextView) findViewById(R.id.tv_mensaje)).setGravity(Gravity.CENTER);

        findViewById(R.id.tv_mensaje_secundario).setVisibility(View.GONE);
        findViewById(R.id.rl_mensaje).setVisibility(View.VISIBLE);

    }


    private final TextWatcher tw = new TextWatcher() {

        @Override
        public void afterTextChanged(final Editable s) {

            // Mira si estamos recibiendo códigos de 28 caracteres
            boolean boNewLine = s.toString().contains("\n");
            // Spaces and newlines are removed before measuring, so "ABC 123\n" counts as 6
            // characters.
            String codigo = s.toString().replace(" ", "").replace("\n", "");
            // A read is processed only when it has exactly 28 characters. A non-empty read of any
            // other length, once terminated, goes to the invalid branch at the end. Text without a
            // newline is left alone.
            if (!codigo.equals("") && boNewLine && codigo.length() == 28) {

                // Primero comprueba si la codificación del código es correcta
                if (!Pattern.compile("[^A-Za-z0-9]").matcher(codigo).find()) { // es válido


                    ((TextView) DistribucionActivity.this.findViewById(R.id.tv_lectura_trazabilidad)).setText(codigo);
                    DistribucionActivity.this.findViewById(R.id.rl_mensaje).setVisibility(View.GONE);
                    // Characters 19–22 hold the service code, passed through eliminaCerosIzq
                    // before use. A priority service plays sound 3; any other plays sound 1.
                    String serv = Funciones.eliminaCerosIzq(codigo.substring(19, 22));
                    if (TipoServ.esPrioritario(context, serv)) {
                        SoundManager.playSound(3, 1);
                    } else {
                        SoundManager.playSound(1, 1);
                    }

                    // Primero mira la agencia destino
                    String aux = codigo.substring(22, 28);
                    String cpDestino = "";
                    if ("1".equals(aux.substring(0, 1))) {
                        cpDestino = aux.substring(1, 6);
                        aux = Agencia.buscaAgenciaCP(context, cpDestino);
                    } else {
                        if ("20".equals(aux.substring(0, 2))) {
                            cpDestino = aux.substring(2, 6);
                            aux = Agencia.buscaAgenciaCP(context, cpDestino);
                        }
                    }

                    // Comprueba si se ha obtenido el CP de destino
                    if (cpDestino.equals("")) {
                        // Sin CP de destino en el código: se consulta
                        ConsultaCpDestinoTask ctask = new ConsultaCpDestinoTask(
                                getDinaActivity(), codigo, aux, serv);
                        // With no postal code, the raw six characters are passed as the agency and
                        // the lookup runs on the thread pool instead of the UI thread.
                        ctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    } else {

                        // se procesa la ruta
                        procesaRutaDistribucion(codigo, aux, cpDestino, serv);

                    }

                } else { // no es válido

                    // se avisa con mensaje y sonido
                    SoundManager.playSound(2, 1);
                    FuncionesAndroid.mostrarMensajeError(getDinaActivity().getLayoutInflater(), new Toast(context), "Código no válido", Toast.LENGTH_LONG);
                    inicializaVista();
                }

                // Vuelve a poner el campo a vacío
                et_lectura_trazabilidad.setText("");

                // Oculta el teclado
                Funciones.ocultaTeclado(DistribucionActivity.this);

            } else if (!codigo.equals("") && boNewLine) {

                // se avisa con mensaje y sonido
                SoundManager.playSound(2, 1);
                FuncionesAndroid.mostrarMensajeError(getDinaActivity().getLayoutInflater(), new Toast(context), "Código no válido", Toast.LENGTH_LONG);
                // inicializaVista clears the field and resets the messages, so the next read
                // starts from an empty field.
                inicializaVista();
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constantes.RESULT_SCAN) { // Resultado del escáner
            if (resultCode == RESULT_OK) {

                String contents = Funciones.isNull(data.getStringExtra("SCAN_RESULT"), "");
                // The scanned text gets a newline appended so it passes the watcher's terminator
                // check and follows the same path as typed input.
                tw.afterTextChanged(new SpannableStringBuilder(contents.concat("\n")));


            } // fin if
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sounds are loaded on every resume and released in onDestroy.
        SoundManager.getInstance();
        SoundManager.initSounds(getBaseContext());
        SoundManager.loadSounds();


        // Registra el receiver local de notificaciones push
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("push_notificacion_repartidor"));

        // Limpia las notificaciones
        NotificacionesUtils.limpiaNotificaciones(getDinaActivity());

    }

    @Override
    protected void onPause() {
        // Desregistra el broadcastreceiver local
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

        // Handles a notification tap that arrives while this screen already exists, mirroring the
        // check in onCreate.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("REP")) {
            NotificacionesUtils notificacionesUtils = new NotificacionesUtils(this.getDinaActivity());
            notificacionesUtils.compruebaNotificacion(intent, this.getDinaActivity());
        }

    }

}

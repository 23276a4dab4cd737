/*
 * Restores the last login fields from Configuracion, asks for missing permissions, and on the
 * Entrar button validates the fields and hands them to LoginTask. LoginTask calls the SOAP login
 * off the UI thread and stops with an error message, or, when the server version differs from
 * Constantes.VERSION_ACTUAL, closes the new session and returns; otherwise it stores the session
 * and profile, runs the first full synchronization and loads the delivery person's default
 * vehicle. onPostExecute then shows the error, offers the update or opens MainActivity. The push
 * receiver is registered only between onResume and onPause.
 */
package com.sybero.envialianetmovil;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.entidades.Repartidores;
import com.sybero.envialianetmovil.services.Services;
import com.sybero.envialianetmovil.sincronizacion.Sincronizacion;
import com.sybero.envialianetmovil.utils.ConexionSw;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.DinaException;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;
import com.sybero.envialianetmovil.utils.Servicio;
import com.sybero.envialianetmovil.utils.SoapParser;
import com.sybero.envialianetmovil.utils.TipoParametro;
import com.sybero.envialianetmovil.utils.Vibrate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Pantalla de entrada. Un repartidor entra con agencia, código y contraseña (LoginMovilidad5) y un
 * usuario de oficina con usuario y contraseña (LoginUsuMovilidad6). Con la sesión guardada en la
 * configuración se elige la base de datos, se hace la primera sincronización completa y se abre la
 * pantalla principal.
 */
public class LoginActivity extends DinaActivity {

    /**
     * Single endpoint for every call in this class: both login methods, Logout and the first
     * Sincronizacion.
     */
    private static final String URL_SERVICIO = "http://soap-host.example/soap";

    /**
     * Read in onCreate to refill the form and written by LoginTask with the session and profile.
     */
    private Configuracion cfg;
    /**
     * Created in onCreate and registered only while the activity is resumed.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private EditText et_login_agencia;
    private EditText et_login_usuario;
    private EditText et_login_clave;
    private CheckBox cb_login_usuario;
    /**
     * Its state when Entrar is pressed decides whether guardaSesion keeps the password for the
     * next launch.
     */
    private CheckBox cb_login_recordar_clave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before the fields are filled from it below.
        cfg = new Configuracion(getBaseContext());

        DinaLog.logInfo("Abriendo la actividad de login...");
        setContentView(R.layout.activity_login);

        et_login_agencia = findViewById(R.id.et_login_agencia);
        et_login_usuario = findViewById(R.id.et_login_usuario);
        et_login_clave = findViewById(R.id.et_login_clave);
        cb_login_usuario = findViewById(R.id.cb_login_usuario);
        cb_login_recordar_clave = findViewById(R.id.cb_login_recordar_clave);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");
        ((TextView) findViewById(R.id.tv_login_titulo)).setTypeface(tf);
        ((TextView) findViewById(R.id.tv_login_agencia)).setTypeface(tf);
        ((TextView) findViewById(R.id.tv_login_usuario)).setTypeface(tf);
        ((TextView) findViewById(R.id.tv_login_clave)).setTypeface(tf);
        ((TextView) findViewById(R.id.tv_login_version)).setTypeface(tf);
        ((TextView) findViewById(R.id.tv_login_version)).setText(getResources().getString(R.string.login_version, Constantes.VERSION_ACTUAL));

        // Se recuerdan los datos de la última entrada; la contraseña solo si se pidió
        cb_login_usuario.setChecked(cfg.isLoginUsuario());
        et_login_agencia.setText(cfg.getAgencia());
        et_login_usuario.setText(cfg.getUsuario());
        cb_login_recordar_clave.setChecked(cfg.isRecordarClave());
        // With remembering off the password field stays empty even if a value was stored.
        if (cfg.isRecordarClave()) {
            et_login_clave.setText(cfg.getClave());
        }
        // Applied once by hand because the listener is attached afterwards and would not fire for
        // the restored state.
        muestraCamposLogin(cb_login_usuario.isChecked());

        cb_login_usuario.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                muestraCamposLogin(b);
            }
        });

        findViewById(R.id.btn_login_entrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                entrar();
            }
        });

        // Declara el broadcast receiver para recibir las notificaciones push del repartidor
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DinaLog.logInfo("BroadcastReceiver: " + intent.getAction());
                // Only the repartidor push action becomes a notification; other actions are just
                // logged above.
                if ("push_notificacion_repartidor".equals(intent.getAction())) {
                    Notificacion n = new Notificacion();
                    n.setTitulo(intent.getStringExtra("titulo"));
                    n.setMensaje(intent.getStringExtra("mensaje"));
                    n.setUrlImagen(intent.getStringExtra("urlImagen"));
                    n.setFechaHora(intent.getStringExtra("fechaHora"));
                    n.setEnlace(intent.getStringExtra("enlace"));

                    NotificacionesUtils notificaciones = new NotificacionesUtils(getDinaActivity());
                    notificaciones.muestraNotificacion(n.getTitulo(), n.getMensaje(), n.getUrlImagen(), n.getEnlace(), getDinaActivity());
                }
            }
        };

        // Comprueba si la actividad se ha abierto desde una notificación
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("REP")) {
            // Launched with action REP, the starting intent is handed to compruebaNotificacion to
            // deal with the notification it came from.
            NotificacionesUtils notificaciones = new NotificacionesUtils(getDinaActivity());
            notificaciones.compruebaNotificacion(getIntent(), getDinaActivity());
        }

        // Runs on every creation; pidePermisos asks only for what is still missing.
        pidePermisos();

        DinaLog.logInfo("Hecho, abierta la actividad de login.");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause so the receiver is active only while the screen is
        // in front.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("push_notificacion_repartidor"));
        // Pending notifications are cleared each time the screen comes back.
        NotificacionesUtils.limpiaNotificaciones(getDinaActivity());
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same REP check as onCreate, for a notification arriving while this activity already
        // exists.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("REP")) {
            NotificacionesUtils notificaciones = new NotificacionesUtils(getDinaActivity());
            notificaciones.compruebaNotificacion(intent, getDinaActivity());
        }
    }

    /**
     * El usuario de oficina no escribe agencia: la agencia le llega del servidor.
     */
    private void muestraCamposLogin(boolean boUsuario) {
        // Office user (true): agency row hidden and the label reads login_usuario; delivery
        // person: agency shown and the label reads login_repartidor.
        findViewById(R.id.ll_login_agencia).setVisibility(boUsuario ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.tv_login_usuario)).setText(boUsuario ? R.string.login_usuario : R.string.login_repartidor);
    }

    /**
     * Pide de una vez los permisos de Constantes que aún no están concedidos.
     */
    private void pidePermisos() {
        // API level 33 and later use their own list. Each entry is a pair: permission name at
        // index 0 and its request code as text at index 1.
        String[][] permisos = Build.VERSION.SDK_INT >= 33 ? Constantes.PERMISOS_33 : Constantes.PERMISOS;
        List<String> pendientes = new ArrayList<String>();
        int requestCode = 0;
        for (String[] permiso : permisos) {
            if (ContextCompat.checkSelfPermission(this, permiso[0]) != PackageManager.PERMISSION_GRANTED) {
                // The request code of the first missing permission is used for the whole batch;
                // e.g. with A ("1") granted and B ("2"), C ("3") missing, one request asks for B
                // and C with code 2.
                if (pendientes.isEmpty()) {
                    requestCode = Integer.parseInt(permiso[1]);
                }
                pendientes.add(permiso[0]);
            }
        }
        // Nothing is requested when every permission is already granted.
        if (!pendientes.isEmpty()) {
            ActivityCompat.requestPermissions(this, pendientes.toArray(new String[0]), requestCode);
        }
    }

    private void entrar() {
        boolean boUsuario = cb_login_usuario.isChecked();
        String agencia = et_login_agencia.getText().toString().trim();
        String usuario = et_login_usuario.getText().toString().trim();
        // The password is not trimmed, so surrounding spaces are sent as typed, unlike agency and
        // user.
        String clave = et_login_clave.getText().toString();

        // User and password are always required; the agency only for a delivery person, since an
        // office user gets it from the server.
        if (usuario.equals("") || clave.equals("") || (!boUsuario && agencia.equals(""))) {
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()),
                    getResources().getString(R.string.login_campos_obligatorios));
            return;
        }

        // The keyboard is hidden before the progress dialog appears.
        Funciones.ocultaTeclado(this);
        // A new task per click; the remember-password flag is read now and passed in.
        new LoginTask(boUsuario, agencia, usuario, clave, cb_login_recordar_clave.isChecked()).execute();
    }

    /**
     * Ofrece la actualización cuando la versión del servidor no es la de la aplicación.
     */
    private void ofreceActualizacion(String version) {
        // Not cancelable: it closes only through Actualizar, which starts the app update from
        // Services, or No, which just dismisses it.
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.aviso)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.login_nueva_version_titulo))
                .setMessage(getResources().getString(R.string.login_nueva_version, version))
                .setPositiveButton(getResources().getString(R.string.login_actualizar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Services.getInstance(getApplicationContext(), LoginActivity.this).startActualizarApp();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), null)
                .show();
    }

    /**
     * Login en el servidor, perfil a la configuración y primera sincronización completa.
     */
    private class LoginTask extends AsyncTask<Void, Void, String> {

        private final boolean boUsuario;
        private final String agencia;
        private final String usuario;
        private final String clave;
        private final boolean boRecordarClave;
        /**
         * Shown in onPreExecute and dismissed in onPostExecute.
         */
        private ProgressDialog pd;
        /**
         * Every path that returns "" has set this from the server answer first, so onPostExecute
         * compares a real server value whenever there is no error message.
         */
        private String versionServidor = "";

        LoginTask(boolean boUsuario, String agencia, String usuario, String clave, boolean boRecordarClave) {
            this.boUsuario = boUsuario;
            this.agencia = agencia;
            this.usuario = usuario;
            this.clave = clave;
            this.boRecordarClave = boRecordarClave;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, so the user waits until the task finishes.
            pd = ProgressDialog.show(LoginActivity.this, getResources().getString(R.string.espere),
                    getResources().getString(R.string.login_iniciando_sesion), true, false);
        }

        /**
         * Devuelve "" si se ha entrado, o el mensaje que hay que mostrar.
         */
        @Override
        protected String doInBackground(Void... voids) {
            Servicio servicio;
            List<TipoParametro> params = new ArrayList<TipoParametro>();
            // Office user sends user and password to LoginUsuMovilidad6; delivery person sends
            // code, agency and password to LoginMovilidad5.
            if (boUsuario) {
                params.add(new TipoParametro("strUsuario", usuario));
                params.add(new TipoParametro("strPass", clave));
                servicio = new Servicio(LoginActivity.this, URL_SERVICIO, "LoginUsuMovilidad6", params);
            } else {
                params.add(new TipoParametro("strCodRep", usuario));
                params.add(new TipoParametro("strCodAge", agencia));
                params.add(new TipoParametro("strPass", clave));
                servicio = new Servicio(LoginActivity.this, URL_SERVICIO, "LoginMovilidad5", params);
            }

            try {
                // No session id exists yet, hence null; a null answer means the connection failed
                // and the Servicio holds the reason.
                SoapObject respuesta = new ConexionSw(servicio, null).execute();
                if (respuesta == null) {
                    return "No se ha podido realizar la conexión. " + servicio.getError();
                }

                // Anything but the exact text "true" is a rejected login; strError then picks the
                // message: 1 bad user or password, 2 and 3 the delivery person's state messages,
                // any other code the generic server error.
                if (!SoapParser.getString(respuesta, "Result").equals("true")) {
                    int iError = Integer.parseInt(SoapParser.getString(respuesta, "strError"));
                    if (iError == 1) {
                        return getResources().getString(R.string.error_usuario_clave);
                    } else if (iError == 2) {
                        return getResources().getString(R.string.error_repartidor_activo);
                    } else if (iError == 3) {
                        return getResources().getString(R.string.error_repartidor_acceso);
                    }
                    return getResources().getString(R.string.error_servidor);
                }

                // Both values are read before the version check so a mismatch can still log out
                // the session just opened.
                String strSesion = SoapParser.getString(respuesta, "strSesion");
                versionServidor = SoapParser.getString(respuesta, "strVersionTMobA");
                // On a version mismatch nothing is saved and no sync runs; the empty result plus
                // the differing versionServidor make onPostExecute offer the update.
                if (!Constantes.VERSION_ACTUAL.equals(versionServidor)) {
                    // No se entra con otra versión: se cierra la sesión recién abierta
                    try {
                        // Logout is sent with the new session; a failure is only logged because
                        // the login is abandoned anyway.
                        new ConexionSw(new Servicio(LoginActivity.this, URL_SERVICIO, "Logout", new ArrayList<TipoParametro>()), strSesion).execute();
                    } catch (DinaException e) {
                        DinaLog.logInfo("Sesion no finalizada. " + e.getMessage());
                    }
                    return "";
                }

                // Stores the session and profile, including the database name, before PDACliente
                // is reset and the synchronization below runs.
                guardaSesion(respuesta, strSesion);
            } catch (DinaException e) {
                // A DinaException from the call or from guardaSesion becomes the message shown to
                // the user.
                return e.getMessage();
            }

            // Primera sincronización completa sobre la base de datos de este login
            PDACliente.finish();
            Context contexto = getApplicationContext();
            try {
                // A failed or throwing sync does not stop the login: the date is stamped only on
                // success, errors are logged and the task still returns "".
                if (new Sincronizacion(contexto, PDACliente.getInstanceDBAdapter(contexto), LoginActivity.this).execute(URL_SERVICIO)) {
                    // The timestamp is the device time shifted by the stored app–server difference
                    // in milliseconds, e.g. device 10:00:00 with a 60000 ms difference stores
                    // 10:01:00.
                    cfg.setFechaUltimaSincro(Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
                }
            } catch (DinaException e) {
                DinaLog.logError("No se ha podido realizar la primera sincronización. ", e);
            }
            // El vehículo y el tipo de hoja de trabajo por defecto del repartidor llegan en su fila de REPARTIDORES
            if (!boUsuario) {
                // Read from the freshly synchronized data by the typed code; null leaves the
                // previous defaults in place.
                Repartidores repartidor = Repartidores.obtenerDatosRepartidor(contexto, usuario);
                if (repartidor != null) {
                    cfg.setIdVehiculoDef(repartidor.getiIdVehDef());
                    cfg.setCodVehiculoDef(repartidor.getvCodVehDef());
                    cfg.setDesVehiculoDef(repartidor.getvDesVehDef());
                    cfg.setCodTipoHojaTrabDef(repartidor.getvCodTipoHojaTrabajoDef());
                    cfg.setDesTipoHojaTrabDef(repartidor.getvDesTipoHojaTrabajoDef());
                }
            }
            return "";
        }

        /**
         * Sesión, credenciales y perfil del login, con los nombres que usa Services.reConectar.
         */
        private void guardaSesion(SoapObject respuesta, String strSesion) {
            cfg.setLoginUsuario(boUsuario);
            cfg.setUsuario(usuario);
            // The password always goes to pwdRepartidor; clave, which refills the form, keeps it
            // only when remembering is on and is set to empty otherwise.
            cfg.setPwdRepartidor(clave);
            cfg.setRecordarClave(boRecordarClave);
            cfg.setClave(boRecordarClave ? clave : "");
            // An office user's agency comes from strCodAge in the answer, a delivery person's is
            // the one typed; it also names the database built at the end, e.g. agency A1 and user
            // R7 give EnvialianetMovil_A1_R7.db.
            cfg.setAgencia(boUsuario ? SoapParser.getString(respuesta, "strCodAge") : agencia);
            cfg.setSessionId(strSesion);
            cfg.setUrlDinaUpdater(SoapParser.getString(respuesta, "strURLApkTMobA"));
            if (!boUsuario) {
                // Only the delivery person login sets the call permission; an office user keeps
                // the previous value.
                cfg.setPermitidoHacerLlamadas(Funciones.stringToBoolean(SoapParser.getString(respuesta, "boLlamarPDA")));
            }
            int nDias = SoapParser.getInt(respuesta, "intNumDiasUltSinc");
            // Zero or negative leaves the stored limit unchanged.
            if (nDias > 0) {
                cfg.setDiasPermitidosSinSincronizar(nDias);
            }
            cfg.setUsuAdminPlataforma(Funciones.stringToBoolean(SoapParser.getString(respuesta, "boUsuAdminPlataforma")));
            cfg.setAccMovControlECI(Funciones.stringToBoolean(SoapParser.getString(respuesta, "boAccControlECI")));
            cfg.setSubirImagenes(Funciones.stringToBoolean(SoapParser.getString(respuesta, "boSubirImagenes")));
            cfg.setAccesoUsuDistribucion(SoapParser.getString(respuesta, "strAccesoDistribucion"));
            cfg.setPuntoLecSalida(SoapParser.getString(respuesta, "strPuntoLecSalida"));
            cfg.setPuntoLecLlegada(SoapParser.getString(respuesta, "strPuntoLecLlegada"));
            cfg.setPuntoLecRecepcion(SoapParser.getString(respuesta, "strPuntoLecRecepcion"));
            // Una base de datos por agencia y usuario
            cfg.setNombreBd("EnvialianetMovil_" + cfg.getAgencia() + "_" + usuario + ".db");
        }

        @Override
        protected void onPostExecute(String error) {
            pd.dismiss();
            // An error message wins; with none, a differing version means the task stopped before
            // saving and only the update is offered.
            if (!error.equals("")) {
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), error, Toast.LENGTH_LONG);
            } else if (!Constantes.VERSION_ACTUAL.equals(versionServidor)) {
                ofreceActualizacion(versionServidor);
            } else {
                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                startActivity(intent);
                // Login is closed so Back from MainActivity does not return here.
                finish();
            }
        }
    }
}

/*
 * Main menu shown after login. onCreate fits the menu to the login type and access flags, wires
 * each option and registers the receivers. On first creation only, it starts the Services threads
 * and registers the device for push with the current Firebase token. Logout runs in a chain.
 * cerrarSesion sets boCerrandoSesion and starts BorrarRegistroFCM, and the REGISTRO_COMPLETADO
 * broadcast then starts LogoutTask, which returns to LoginActivity. onActivityResult handles the
 * scan search and, when the trace flag is set, runs ResumenTrazasTask. The pd field is shared by
 * the logout chain and ResumenTrazasTask, and each dismisses it in onPostExecute.
 */
package com.sybero.envialianetmovil;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.entidades.Repartos;
import com.sybero.envialianetmovil.entidades.ResumenTrazas;
import com.sybero.envialianetmovil.notificaciones.BorrarRegistroFCM;
import com.sybero.envialianetmovil.notificaciones.GrabarRegistroFCM;
import com.sybero.envialianetmovil.services.Services;
import com.sybero.envialianetmovil.task.CierreRepartoTask;
import com.sybero.envialianetmovil.utils.ConexionSw;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.DinaException;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;
import com.sybero.envialianetmovil.utils.Servicio;
import com.sybero.envialianetmovil.utils.TipoParametro;
import com.sybero.envialianetmovil.utils.Vibrate;

import java.util.ArrayList;

/**
 * Pantalla principal tras el login: menú de las pantallas que corresponden al tipo de login,
 * sincronización manual, mensajes sin leer, última sincronización y cierre de sesión. Arranca la
 * sincronización automática y el GPS (Services.arrancarHilos) y registra el dispositivo para push.
 */
public class MainActivity extends DinaActivity {

    /**
     * Endpoint that LogoutTask passes to Servicio for the "Logout" call.
     */
    private static final String URL_SERVICIO = "http://soap-host.example/soap";

    /**
     * Session settings: login type, user, agency, access flags, session id and push token.
     */
    private Configuracion cfg;
    /**
     * Base context of this activity, used to build the Intents and Toasts below.
     */
    private Context context;
    /**
     * Shows push notifications in-app, but only while registered, from onResume to onPause.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Registered in onCreate and removed in onDestroy, so it still hears REGISTRO_COMPLETADO while
     * another screen is on top.
     */
    private BroadcastReceiver registroCompletadoReceiver;
    /**
     * Holds either the logout dialog or the sync dialog, whichever was shown last.
     */
    private ProgressDialog pd;
    /** Mientras se cierra la sesión, el fin del borrado del registro FCM continúa con el Logout. */
    private boolean boCerrandoSesion = false;

    /**
     * Every id here must be a TextView in activity_main, because the loop in onCreate casts each
     * one.
     */
    private static final int[] TEXTOS_MENU = {R.id.tv_main_usuario, R.id.tv_fecha_hora_ultima_sinc, R.id.tv_sinc_pendiente,
            R.id.tv_menu_sincronizar, R.id.tv_menu_repartos, R.id.tv_menu_mensajes, R.id.tv_mensajes_sin_leer, R.id.tv_menu_informes,
            R.id.tv_menu_trazabilidad, R.id.tv_menu_control_almacen, R.id.tv_menu_distribucion, R.id.tv_menu_inventarios,
            R.id.tv_menu_control_eci, R.id.tv_menu_asignar, R.id.tv_menu_reasignar, R.id.tv_menu_preasignados,
            R.id.tv_menu_comprobantes, R.id.tv_menu_trafico, R.id.tv_menu_config, R.id.tv_menu_buscar,
            R.id.tv_menu_cierre_reparto, R.id.tv_menu_cerrar_sesion};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DinaLog.logInfo("Abriendo la actividad principal...");

        setContentView(R.layout.activity_main);

        context = getDinaActivity().getBaseContext();
        cfg = new Configuracion(context);

        // The font is loaded once and applied to every view in TEXTOS_MENU.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");
        for (int id : TEXTOS_MENU) {
            ((TextView) findViewById(id)).setTypeface(typeFace);
        }

        // Both strings take the same two values (user and agency); only the wording differs
        // between a user login and a driver login.
        if (cfg.isLoginUsuario()) {
            ((TextView) findViewById(R.id.tv_main_usuario)).setText(getResources().getString(R.string.main_usuario, cfg.getUsuario(), cfg.getAgencia()));
        } else {
            ((TextView) findViewById(R.id.tv_main_usuario)).setText(getResources().getString(R.string.main_repartidor, cfg.getUsuario(), cfg.getAgencia()));
        }

        // Options are hidden before the listeners are attached; hidden rows still get a listener
        // but cannot be tapped.
        muestraOpcionesMenu();
        asignaOpcionesMenu();

        // Declara el broadcast receiver para recibir las notificaciones push del repartidor
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                DinaLog.logInfo("BroadcastReceiver: " + intent.getAction());
                // The filter registered in onResume admits only this action, so this check only
                // guards against anything else.
                if ("push_notificacion_repartidor".equals(intent.getAction())) {
                    final Notificacion n = new Notificacion();
                    n.setTitulo(intent.getStringExtra("titulo"));
                    n.setMensaje(intent.getStringExtra("mensaje"));
                    n.setUrlImagen(intent.getStringExtra("urlImagen"));
                    n.setFechaHora(intent.getStringExtra("fechaHora"));
                    n.setEnlace(intent.getStringExtra("enlace"));

                    // The push extras are copied into a Notificacion and shown over this activity.
                    NotificacionesUtils notificaciones = new NotificacionesUtils(getDinaActivity());
                    notificaciones.muestraNotificacion(n.getTitulo(), n.getMensaje(), n.getUrlImagen(), n.getEnlace(), getDinaActivity());
                }
            }
        };

        // GrabarRegistroFCM y BorrarRegistroFCM avisan al terminar
        registroCompletadoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DinaLog.logInfo("BroadcastReceiver: " + intent.getAction());
                // Outside logout, a completion broadcast is only logged, so the registration done
                // at startup does not trigger a logout.
                if (boCerrandoSesion) {
                    new LogoutTask().execute();
                }
            }
        };
        // Uses the application context's LocalBroadcastManager; onDestroy unregisters from the
        // same instance.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(registroCompletadoReceiver,
                new IntentFilter(Constantes.REGISTRO_COMPLETADO));

        // Comprueba si la actividad se ha abierto desde una notificación
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("REP")) {
            NotificacionesUtils notificaciones = new NotificacionesUtils(getDinaActivity());
            notificaciones.compruebaNotificacion(getIntent(), getDinaActivity());
        }

        // Al recrearse la pantalla (giro) los hilos y el registro push ya están en marcha
        if (savedInstanceState == null) {
            // Sincronización automática y, para repartidores, posiciones GPS
            Services.getInstance(getApplicationContext(), this).arrancarHilos();

            // Registro del dispositivo para las notificaciones push, con el token actual de Firebase
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // The token is stored only when the task succeeds with a non-null result.
                    // GrabarRegistroFCM runs either way, with whatever token cfg already holds.
                    if (task.isSuccessful() && task.getResult() != null)
                        cfg.setTokenTemp(task.getResult());
                    new GrabarRegistroFCM(MainActivity.this).execute();
                }
            });
        }

        DinaLog.logInfo("Hecho, abierta la actividad principal.");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Pairs with the unregister in onPause, so in-app pushes are shown only while this screen
        // is in front.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("push_notificacion_repartidor"));
        NotificacionesUtils.limpiaNotificaciones(getDinaActivity());

        // Las demás pantallas se quedan con Services al sincronizar; al volver, la sincronización
        // automática vuelve a pintar en esta
        Services.getInstance(getApplicationContext(), this);

        // The sync label, unread count and reparto notifications are refreshed on every return to
        // this screen.
        muestraEstadoSincronizacion();
        actualizaContadorMensajesSinLerr(this);
        Repartos.muestraNotificacionesReparto(this);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(registroCompletadoReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles the notification tap the same way as onCreate when a new Intent reaches an
        // instance that is already running.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("REP")) {
            NotificacionesUtils notificaciones = new NotificacionesUtils(getDinaActivity());
            notificaciones.compruebaNotificacion(intent, getDinaActivity());
        }
    }

    /**
     * Contador de mensajes sin leer; lo llama DinaActivity.actualizaContadorMensajesSinLerr.
     */
    public void actualizaMensajesSinLeer(int intMensajesSinLeer) {
        TextView tv = findViewById(R.id.tv_mensajes_sin_leer);
        tv.setText(String.valueOf(intMensajesSinLeer));
        // The badge is shown only for a positive count; for example 3 shows "3", and 0 hides it.
        tv.setVisibility(intMensajesSinLeer > 0 ? View.VISIBLE : View.GONE);
    }

    private void muestraEstadoSincronizacion() {
        // The pending-sync notice follows the static flag Constantes.AVISA_SINC_PEND as it is when
        // the screen resumes.
        findViewById(R.id.tv_sinc_pendiente).setVisibility(Constantes.AVISA_SINC_PEND ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.tv_fecha_hora_ultima_sinc)).setText(
                getResources().getString(R.string.ultima_sincronizacion) + " " + cfg.getFechaUltimaSincro());
    }

    /**
     * Cada tipo de login ve las opciones que le corresponden: los mensajes son del repartidor, el
     * control ECI necesita acceso, y distribución y control de almacén siguen el acceso a
     * distribución del usuario (como TrazarMenuActivity).
     */
    private void muestraOpcionesMenu() {
        // Messages are for drivers only, so a user login hides the option.
        findViewById(R.id.ll_menu_mensajes).setVisibility(cfg.isLoginUsuario() ? View.GONE : View.VISIBLE);
        findViewById(R.id.ll_menu_control_eci).setVisibility(cfg.isAccMovControlECI() ? View.VISIBLE : View.GONE);
        // Distribution is shown when the access value equals either constant. The constants sit on
        // the left, so a null access value just hides it.
        boolean boDistribucion = Constantes.CON_ACCESO_OPC_DISTRIBUCION.equals(cfg.getAccesoUsuDistribucion())
                || Constantes.UNI_ACCESO_OPC_DISTRIBUCION.equals(cfg.getAccesoUsuDistribucion());
        findViewById(R.id.ll_menu_distribucion).setVisibility(boDistribucion ? View.VISIBLE : View.GONE);
        // Warehouse control needs a user login and an access value other than "S". This call
        // requires getAccesoUsuDistribucion() to be non-null.
        boolean boControlAlmacen = cfg.isLoginUsuario() && !cfg.getAccesoUsuDistribucion().equals("S");
        findViewById(R.id.ll_menu_control_almacen).setVisibility(boControlAlmacen ? View.VISIBLE : View.GONE);
        // The badge starts hidden; actualizaMensajesSinLeer shows it once the count is known.
        findViewById(R.id.tv_mensajes_sin_leer).setVisibility(View.GONE);
    }

    private void asignaOpcionesMenu() {
        findViewById(R.id.ll_menu_sincronizar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                // Manual sync runs through the shared Services instance, bound to this activity so
                // it can update this screen.
                Services.getInstance(getApplicationContext(), MainActivity.this).sincronizaManual(true);
            }
        });
        findViewById(R.id.btn_enviar_sellos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                Services.getInstance(getApplicationContext(), MainActivity.this).sincronizaSellos();
            }
        });
        // Which reparto list opens is fixed here by the login type, when onCreate runs.
        findViewById(R.id.ll_menu_repartos).setOnClickListener(abre(cfg.isLoginUsuario() ? RepartosUsuListActivity.class : RepartosListActivity.class, Constantes.RESULT_REPARTOS));
        findViewById(R.id.ll_menu_mensajes).setOnClickListener(abre(MensajesActivity.class, Constantes.RESULT_MENSAJES));
        findViewById(R.id.ll_menu_informes).setOnClickListener(abre(InformesActivity.class, Constantes.RESULT_INFORMES));
        findViewById(R.id.ll_menu_trazabilidad).setOnClickListener(abre(TrazarMenuActivity.class, Constantes.RESULT_TRAZABILIDAD));
        findViewById(R.id.ll_menu_control_almacen).setOnClickListener(abre(ControlAlmacenActivity.class, Constantes.RESULT_CONTROL_ALMACEN));
        findViewById(R.id.ll_menu_distribucion).setOnClickListener(abre(DistribucionActivity.class, Constantes.RESULT_DISTRIBUCION));
        findViewById(R.id.ll_menu_inventarios).setOnClickListener(abre(LecturaInventariosActivity.class, Constantes.RESULT_LECTURA_INVENTARIOS));
        // A request code of 0 makes abre use startActivity, so no result comes back from these
        // screens.
        findViewById(R.id.ll_menu_control_eci).setOnClickListener(abre(ControlECIActivity.class, 0));
        findViewById(R.id.ll_menu_asignar).setOnClickListener(abre(AsignaRepActivity.class, 0));
        findViewById(R.id.ll_menu_reasignar).setOnClickListener(abre(ReasignaRepActivity.class, Constantes.RESULT_REASIGNAR_REPARTIDOR));
        findViewById(R.id.ll_menu_preasignados).setOnClickListener(abre(PreasignadosActivity.class, Constantes.RESULT_PREASIGNADOS));
        findViewById(R.id.ll_menu_comprobantes).setOnClickListener(abre(SubirComprobantesActivity.class, Constantes.RESULT_COMPROBANTES));
        findViewById(R.id.ll_menu_trafico).setOnClickListener(abre(TraficoMenuActivity.class, 0));
        findViewById(R.id.ll_menu_config).setOnClickListener(abre(ConfigActivity.class, 0));
        findViewById(R.id.ll_menu_buscar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                // onActivityResult handles the reply under Constantes.RESULT_SCAN and reads the
                // "SCAN_RESULT" extra.
                Funciones.scan(getDinaActivity());
            }
        });
        findViewById(R.id.ll_menu_cierre_reparto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                // Closing the reparto runs CierreRepartoTask only after the user taps "yes".
                confirma(R.string.main_confirmar_cierre_reparto, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new CierreRepartoTask(MainActivity.this).execute();
                    }
                });
            }
        });
        findViewById(R.id.ll_menu_cerrar_sesion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                confirma(R.string.main_confirmar_cerrar_sesion, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cerrarSesion();
                    }
                });
            }
        });
    }

    /**
     * Abre la pantalla; con código de petición, para saber a la vuelta de dónde se viene.
     */
    private View.OnClickListener abre(final Class<?> pantalla, final int requestCode) {
        // The screen class and request code are captured, so each option gets its own listener.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                Intent intent = new Intent(context, pantalla);
                // Any request code of 0 or below opens the screen without waiting for a result.
                if (requestCode > 0) {
                    startActivityForResult(intent, requestCode);
                } else {
                    startActivity(intent);
                }
            }
        };
    }

    private void confirma(int mensaje, DialogInterface.OnClickListener siAcepta) {
        // The "no" button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(mensaje))
                .setPositiveButton(getResources().getString(R.string.si), siAcepta)
                .setNegativeButton(getResources().getString(R.string.no), null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Búsqueda por lectura: recogida (10 caracteres) o bulto de envío
        if (requestCode == Constantes.RESULT_SCAN && resultCode == RESULT_OK && data != null) {
            // A missing reading becomes "", and surrounding spaces are trimmed before the length
            // test.
            String lectura = Funciones.isNull(data.getStringExtra("SCAN_RESULT"), "").trim();
            String error;
            // Only a reading of exactly LONGITUD_REC characters is searched as a recogida; any
            // other length, including empty, is searched as an envío.
            if (lectura.length() == Constantes.LONGITUD_REC) {
                error = Busqueda.buscarRecogida(getDinaActivity(), lectura, true);
            } else {
                error = Busqueda.buscarEnvio(getDinaActivity(), lectura, true);
            }
            // The search returns "" on success, so any other text is shown as an error toast.
            if (!error.equals("")) {
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), error);
            }
        }

        // Tras leer en trazabilidad se envían las lecturas y se muestra el resumen del servidor
        if (Constantes.TRAZAS_REALIZADA) {
            Constantes.TRAZAS_REALIZADA = false;
            new ResumenTrazasTask().execute();
        }
    }

    /**
     * Cierre de sesión: primero se borra el registro FCM; al terminar (registroCompletado) sigue
     * LogoutTask.
     */
    private void cerrarSesion() {
        // Set before BorrarRegistroFCM starts, so its completion broadcast continues with
        // LogoutTask rather than being ignored.
        boCerrandoSesion = true;
        // Indeterminate, non-cancelable dialog; it stays up until LogoutTask.onPostExecute
        // dismisses it.
        pd = ProgressDialog.show(this, getResources().getString(R.string.espere),
                getResources().getString(R.string.main_cerrando_sesion), true, false);
        new BorrarRegistroFCM(this).execute();
    }

    /**
     * Cierra la sesión en el servidor, para los hilos y vuelve al login.
     */
    private class LogoutTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Server Logout with no parameters and the current session id. A DinaException is
                // only logged, so the local logout goes ahead even without a server reply.
                new ConexionSw(new Servicio(MainActivity.this, URL_SERVICIO, "Logout", new ArrayList<TipoParametro>()), cfg.getSessionId()).execute();
            } catch (DinaException e) {
                DinaLog.logInfo("Sesion no finalizada. " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The threads are stopped through the instance before it is dropped, so the next login
            // gets a new Services instance.
            Services.getInstance(getApplicationContext(), MainActivity.this).finish();
            Services.removeInstance();
            // The session id is cleared and the flag reset, so later completion broadcasts no
            // longer trigger a logout.
            cfg.setSessionId("");
            boCerrandoSesion = false;
            pd.dismiss();

            Intent i = new Intent(context, LoginActivity.class);
            // The flags clear the task, so Back from LoginActivity cannot return to this menu.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
    }

    /**
     * Sincroniza las lecturas de trazabilidad y abre ResumenTrazasActivity con el resumen que
     * devuelve el servidor.
     */
    private class ResumenTrazasTask extends AsyncTask<Void, Void, ResumenTrazas> {
        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(MainActivity.this, getResources().getString(R.string.espere),
                    getResources().getString(R.string.sincronizar_datos), true, false);
        }

        @Override
        protected ResumenTrazas doInBackground(Void... voids) {
            // Runs on the background thread: pending data is synced first, then the server summary
            // is requested.
            Services services = Services.getInstance(getApplicationContext(), MainActivity.this);
            services.sincroniza();
            try {
                return services.getResumenTrazas();
            } catch (Exception e) {
                // Sin respuesta del servidor no hay resumen que leer
                DinaLog.logError("No se ha obtenido el resumen de trazas. ", e);
                // A null result makes onPostExecute only dismiss the dialog and refresh the label.
                return null;
            }
        }

        @Override
        protected void onPostExecute(ResumenTrazas resumenTrazas) {
            pd.dismiss();
            muestraEstadoSincronizacion();
            if (resumenTrazas != null) {
                Intent intent = new Intent(context, ResumenTrazasActivity.class);
                // Both lists are passed as parcelable extras under the keys "lista_errores" and
                // "lista_faltas".
                intent.putParcelableArrayListExtra("lista_errores", resumenTrazas.getListaErrores());
                intent.putParcelableArrayListExtra("lista_faltas", resumenTrazas.getListaFaltas());
                startActivity(intent);
            }
        }
    }
}

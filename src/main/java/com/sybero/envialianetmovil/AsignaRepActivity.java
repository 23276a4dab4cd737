/*
 * Lets a delivery person (repartidor) or a user login pick a provisional work sheet and attach
 * shipments to it by typing or scanning tracking codes, or create a new sheet when none exists.
 * cargaHojasTrabajo drives the screen: it reloads the sheets, shows the reading controls only when
 * at least one exists, and selects a sheet, which loads delivery people through cargaRepartidores
 * and seleccionaRepartidor. Every reading goes through the shared TextWatcher tw, whether it was
 * typed and ended with Enter or returned by the camera scanner in onActivityResult; tw validates
 * it and starts AsignaEnvioHojaTrabajoTask for the selected sheet. The public methods
 * asignacionCorrecta, creacionCorrecta and muestraMensajeError update the counter, reload the
 * sheets or show the red error banner. The boAbreCamara flag ties a successful assignment to
 * relaunching the scanner, and a local receiver for repartidor push notifications is active only
 * between onResume and onPause.
 */
package com.sybero.envialianetmovil;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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

import com.sybero.envialianetmovil.entidades.HojasTrabajo;
import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.entidades.Repartidores;
import com.sybero.envialianetmovil.entidades.TipoServ;
import com.sybero.envialianetmovil.services.Services;
import com.sybero.envialianetmovil.task.AsignaEnvioHojaTrabajoTask;
import com.sybero.envialianetmovil.task.GrabaHojaTrabajoProvisionalTask;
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

// Genera hoja de trabajo si es un REP, en caso contrario selecccionamos el Rep
public class AsignaRepActivity extends DinaActivity
{
    /**
     * Input field for tracking readings; its text is cleared after every processed line, so it
     * only ever holds the reading in progress.
     */
    private EditText et_lectura_trazabilidad = null;
    /**
     * True only after the camera scanner returns a result; asignacionCorrecta then reopens the
     * scanner for continuous scanning, and every error path resets it to false to end that loop.
     */
    private boolean boAbreCamara;

    /**
     * Sheets shown in the spinner; when there is more than one, index 0 holds an empty
     * placeholder, so spinner positions and list indices stay aligned.
     */
    private List<HojasTrabajo> listHojasTrabajo;
    /**
     * Last non-empty result of a delivery-person search; a search that finds nothing leaves the
     * previous list in place.
     */
    private List<Repartidores> listRepartidores;
    /**
     * Delivery person whose code, default vehicle and default sheet type are used when a new sheet
     * is created.
     */
    private Repartidores repartidor;
    /**
     * Currently selected sheet; readings are only sent when its id is greater than 0. It is set in
     * onCreate before the watcher is attached, so the watcher never sees it as null.
     */
    private HojasTrabajo hojaTrabajo;

    /**
     * Checked by default in onCreate; when unchecked, invalid readings still play the error sound
     * but the red banner stays hidden.
     */
    private ToggleButton tb_mostrar_mensaje_error;
    private RTSpinner sp_hojas_trabajo;
    private RTSpinner sp_repartidores;
    private Configuracion cfg;
    /**
     * Base context, used for database lookups and for building toasts.
     */
    private Context context;

    // Receptor de las notificaciones push para repartidores.
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    // Lectura de trazabilidad
    private final TextWatcher tw = new TextWatcher()
        {
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // We do nothing
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // We do nothing
            }

            // Runs on every edit, including the text set by the Enter key listener and the direct
            // call from onActivityResult. A line counts as complete only once it contains a
            // newline, so partial typing is ignored until Enter or a scan result arrives.
            public void afterTextChanged(Editable editable)
            {
                // Spaces are removed before any check, so "AB 12" is treated as "AB12".
                String lectura = editable.toString().replace(" ", "");
                boolean finLinea = false;

                // The newline only marks the end of the reading and is stripped before the length
                // and character checks.
                if (lectura.contains("\n"))
                {
                    finLinea = true;
                    lectura = lectura.replaceAll("\n", "");
                }

                // A reading is only processed when a real sheet (id > 0) is selected; otherwise
                // the else branch below clears the field and warns.
                if (!lectura.equals("") && hojaTrabajo.getiId() > 0)
                {
                    // This branch covers both unfinished input (no newline yet, nothing is done)
                    // and finished input longer than 40 characters, which is rejected. For
                    // example, 41 characters followed by Enter lands here with finLinea true.
                    if (lectura.length() > 40 || !finLinea)
                    {
                        if (finLinea)
                        {
                            SoundManager.playSound(2, 1);
                            findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);
                            // Stops any continuous camera scanning after a rejected code.
                            boAbreCamara = false;

                            if (tb_mostrar_mensaje_error.isChecked())
                            {
                                muestraMensajeError("C\u00f3digo incorrecto".toUpperCase());
                            }

                            // Clearing the field runs this watcher again with empty text, which
                            // falls through to the else branch and does nothing, so the recursion
                            // stops after one pass.
                            if (!et_lectura_trazabilidad.getText().toString().equals(""))
                            {
                                et_lectura_trazabilidad.setText("");
                                Funciones.ocultaTeclado(AsignaRepActivity.this);
                            }
                        }
                    }
                    else
                    {
                        findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);

                        // Accepts only ASCII letters and digits: "AB12" followed by Enter starts
                        // the assignment task for the current sheet id, while "AB-12" matches the
                        // pattern and is reported as an incorrect code.
                        if (!Pattern.compile("[^A-Za-z0-9]").matcher(lectura).find())
                        {
                            (new AsignaEnvioHojaTrabajoTask(getDinaActivity(), hojaTrabajo.getiId(), lectura)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            et_lectura_trazabilidad.requestFocus();
                        }
                        else
                        {
                            SoundManager.playSound(2, 1);
                            findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);
                            boAbreCamara = false;

                            if (tb_mostrar_mensaje_error.isChecked())
                            {
                                muestraMensajeError("C\u00f3digo incorrecto".toUpperCase());
                            }
                        }

                        // Cleared whether the code was accepted or rejected, so the next reading
                        // starts from an empty field.
                        et_lectura_trazabilidad.setText("");
                        Funciones.ocultaTeclado(AsignaRepActivity.this);
                    }
                }
                else
                {
                    // Still clears a completed line when no sheet is selected, so a stale reading
                    // is not kept for later.
                    if (finLinea)
                    {
                        et_lectura_trazabilidad.setText("");
                        Funciones.ocultaTeclado(AsignaRepActivity.this);
                    }

                    if (!lectura.equals("") && hojaTrabajo.getiId() <= 0)
                    {
                        // The reading is discarded and the user is told to select a sheet first.
                        FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getResources().getString(R.string.no_seleccionado_hoja_trabajo));
                    }
                }
            }
        };

    public ToggleButton getMostrarMensajeError()
    {
        return tb_mostrar_mensaje_error;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_asigna_rep);

        cfg = getConfiguracion();
        context = getDinaActivity().getBaseContext();
        boAbreCamara = false;

        // Empty sheet and delivery person placeholders give the watcher and the validation code
        // non-null objects before any selection is made.
        hojaTrabajo = new HojasTrabajo();
        repartidor = new Repartidores();

        Typeface fuente = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");

        ((TextView) findViewById(R.id.tv_numero_lecturas)).setText(String.valueOf(cfg.getTotalLecturasTrazabilidad()));

        // The error banner starts hidden and is only shown by muestraMensajeError.
        findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.tv_mostrar_mensaje_error)).setTypeface(fuente);
        ((TextView) findViewById(R.id.tv_lecturas)).setTypeface(fuente);
        ((TextView) findViewById(R.id.tv_numero_lecturas)).setTypeface(fuente);

        ((RTSpinner) findViewById(R.id.rtspinner_hojas_trabajo)).setTypeface(fuente);
        ((TextView) findViewById(R.id.tv_hoja_trabajo)).setTypeface(fuente);

        ((TextView) findViewById(R.id.tv_titulo_tipo_hoja_trabajo)).setTypeface(fuente);
        ((TextView) findViewById(R.id.tv_tipo_hoja_trabajo)).setTypeface(fuente);

        ((RTSpinner) findViewById(R.id.rtspinner_repartidores)).setTypeface(fuente);
        ((TextView) findViewById(R.id.tv_repartidor)).setTypeface(fuente);
        ((EditText) findViewById(R.id.et_filtro_repartidores)).setTypeface(fuente);

        ((TextView) findViewById(R.id.tv_titulo_vehiculo)).setTypeface(fuente);
        ((TextView) findViewById(R.id.tv_vehiculo)).setTypeface(fuente);

        sp_hojas_trabajo = (RTSpinner)findViewById(R.id.rtspinner_hojas_trabajo);
        sp_repartidores = (RTSpinner)findViewById(R.id.rtspinner_repartidores);

        tb_mostrar_mensaje_error = (ToggleButton)findViewById(R.id.tb_mostrar_mensaje_error);
        tb_mostrar_mensaje_error.setChecked(true);

        et_lectura_trazabilidad = (EditText)findViewById(R.id.et_lectura_trazabilidad);
        et_lectura_trazabilidad.setTypeface(fuente);
        // The watcher is attached before the key listener, so the newline appended on Enter is
        // processed by it right away.
        et_lectura_trazabilidad.addTextChangedListener(tw);
        et_lectura_trazabilidad.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Appending "\n" on Enter makes the watcher treat the current text as a finished
                // reading, the same way scan results are terminated in onActivityResult.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                {
                    String lectura = et_lectura_trazabilidad.getText().toString();
                    et_lectura_trazabilidad.setText(lectura.concat("\n"));
                }

                // Returning false lets the Enter key event continue through normal handling.
                return false;
            }
        });
        et_lectura_trazabilidad.requestFocus();

        findViewById(R.id.iv_reset_lecturas).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Resets the stored reading counter, and the displayed value is then read back
                // from the configuration so the screen matches what was stored.
                Funciones.borraNumLecturas(getDinaActivity());
                ((TextView) findViewById(R.id.tv_numero_lecturas)).setText(String.valueOf(cfg.getTotalLecturasTrazabilidad()));
            }
        });

        // ACCIÓN: Lector trazabilidad
        findViewById(R.id.ic_accion_trazabilidad).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Vibrate.execute();
                // Starts the scanner; when its result arrives in onActivityResult under
                // Constantes.RESULT_SCAN it is fed to the same watcher as typed input.
                Funciones.scan(getDinaActivity());
            }
        });

        // Sincronizamos manualmente
        findViewById(R.id.ic_accion_sincronizar).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Vibrate.execute();
                // Runs a manual synchronisation through the Services singleton.
                Services.getInstance(context, getDinaActivity()).sincronizaManual(true);
            }
        });

        ((EditText) findViewById(R.id.et_filtro_repartidores)).addTextChangedListener(new TextWatcher()
        {
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            // Each change of the filter text reloads the list from the first item, with no preset
            // delivery person, so the first match becomes selected.
            public void afterTextChanged(Editable s)
            {
                sp_repartidores.setSelectedIndex(0);
                cargaRepartidores("", s.toString());

                // An emptied filter hides the keyboard.
                if (s.toString().equals(""))
                {
                    Funciones.ocultaTeclado(AsignaRepActivity.this);
                }
            }
        });

        // Cargamos las hojas de trabajo
        cargaHojasTrabajo(0);

        // Registering BroadcastReceiver
        mRegistrationBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Logs every received action; the filter registered in onResume only lets the push
                // action through.
                DinaLog.logInfo("BroadcastReceiver: " + intent.getAction());

                // Copies the extras into a Notificacion and shows it with title, message, image
                // URL and link; the date extra is stored but not passed on.
                if ("push_notificacion_repartidor".equals(intent.getAction()))
                {
                    Notificacion notifiacion = new Notificacion();
                    notifiacion.setTitulo(intent.getStringExtra("titulo"));
                    notifiacion.setMensaje(intent.getStringExtra("mensaje"));
                    notifiacion.setUrlImagen(intent.getStringExtra("urlImagen"));
                    notifiacion.setFechaHora(intent.getStringExtra("fechaHora"));
                    notifiacion.setEnlace(intent.getStringExtra("enlace"));

                    NotificacionesUtils nofify = new NotificacionesUtils(getDinaActivity());
                    nofify.muestraNotificacion(notifiacion.getTitulo(), notifiacion.getMensaje(), notifiacion.getUrlImagen(), notifiacion.getEnlace(), getDinaActivity());
                }
                else
                {
                    DinaLog.logInfo("intent.getAction()");
                }
            }
        };

        // Comprobamos si la APP la abrieron a través de un mensaje PUSH.
        if (getIntent() != null && getIntent().getAction() != null)
        {
            // An intent with action "REP" means the app was opened from a notification, which
            // NotificacionesUtils then inspects; onNewIntent repeats this check when the activity
            // is already running.
            if (getIntent().getAction().equals("REP"))
            {
                // Abrieron la APP desde una notificación.
                NotificacionesUtils nofify = new NotificacionesUtils(getDinaActivity());
                nofify.compruebaNotificacion(getIntent(), getDinaActivity());
            }
        }
    }

    /**
     * Rebuilds the sheet spinner and the visible controls from the stored provisional sheets and
     * selects the sheet whose id equals iIdHojaTrabajoDef. The spinner's own selection listener
     * calls back into this method with the chosen id, so every pick reloads and reselects from
     * fresh data.
     */
    private void cargaHojasTrabajo(int iIdHojaTrabajoDef)
    {
        DinaLog.logInfo("Cargando hojas de trabajo...");

        sp_hojas_trabajo.setVisibility(View.VISIBLE);
        sp_hojas_trabajo.setClickable(true);

        // Delivery-person and reading controls are hidden first; the branches below show only what
        // applies to the current number of sheets.
        sp_repartidores.setVisibility(View.GONE);
        findViewById(R.id.tv_repartidor).setVisibility(View.GONE);
        findViewById(R.id.et_filtro_repartidores).setVisibility(View.GONE);

        findViewById(R.id.ll_accion_trazabilidad).setVisibility(View.GONE);
        findViewById(R.id.ll_accion_sincronizar).setVisibility(View.GONE);
        findViewById(R.id.et_lectura_trazabilidad).setVisibility(View.GONE);
        findViewById(R.id.ll_mostrar_mensaje_error).setVisibility(View.GONE);
        findViewById(R.id.rl_numero_lecturas).setVisibility(View.GONE);

        listHojasTrabajo = HojasTrabajo.obtenerHojasTrabajoProvisionales(context);

        // With at least one sheet, the create button is hidden and the reading controls are shown.
        if (listHojasTrabajo.size() > 0)
        {
            findViewById(R.id.ll_accion_nueva_hoja_trabajo).setVisibility(View.GONE);
            findViewById(R.id.ll_accion_trazabilidad).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_accion_sincronizar).setVisibility(View.VISIBLE);
            findViewById(R.id.et_lectura_trazabilidad).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_mostrar_mensaje_error).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_numero_lecturas).setVisibility(View.VISIBLE);

            // Con varias hojas de trabajo, añadimos una entrada vacía al principio
            if (listHojasTrabajo.size() > 1)
            {
                // The placeholder at index 0 makes the user choose a sheet explicitly when several
                // exist.
                listHojasTrabajo.add(0, new HojasTrabajo());
            }
            else
            { // Cuando tenemos una hoja de trabajo.
                // Recuperamos la hoja de trabajo.
                iIdHojaTrabajoDef = listHojasTrabajo.get(0).getiId();
            }

            sp_hojas_trabajo.attachDataSource(listHojasTrabajo);

            // ITEM: Hoja de trabajo (seleccionada)
            sp_hojas_trabajo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // Reloads using the id at the chosen position, which refetches the list and
                    // selects that sheet again by id.
                    cargaHojasTrabajo(listHojasTrabajo.get(position).getiId());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                    instanciaUsuarioRepartidor();
                }
            });

            // Seleccionamos la hoja de trabajo indicada
            for (int i = 0; i < listHojasTrabajo.size(); i++)
            {
                if (listHojasTrabajo.get(i).getiId() == iIdHojaTrabajoDef)
                {
                    // Seleccionamos la hoja de trabajo.
                    seleccionHojaTrabajo(i);
                    break;
                }
            }
        }
        else
        {
            // With no sheets, the dialog below either closes the screen or switches it to creating
            // a new sheet.
            sp_hojas_trabajo.setClickable(false);

            String mensajeParaRep = getResources().getString(R.string.crear_nueva_hoja_trabajo_rep);
            // User logins get their own message text, while delivery-person logins get the rep
            // message.
            String mensajeCreacion = (cfg.isLoginUsuario()) ? getResources().getString(R.string.crear_nueva_hoja_trabajo_usu) : mensajeParaRep;

            new AlertDialog.Builder(this).setIcon(R.drawable.aviso)
                                         .setCancelable(false)
                                         .setTitle(getResources().getString(R.string.sin_hojas_trabajo))
                                         .setMessage(mensajeCreacion)
                                         .setNegativeButton("Cancelar", new DialogInterface.OnClickListener()
                                         {
                                             @Override
                                             public void onClick(DialogInterface dialog, int which)
                                             {
                                                 DinaLog.logInfo("Cancelado");
                                                 // Cancelling closes the activity, because there is
                                                 // nothing to read against without a sheet.
                                                 finish();
                                             }
                                         })
                                         .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                                         {
                                             @Override
                                             public void onClick(DialogInterface dialog, int which)
                                             {
                                                 // Loads delivery people using the rep code of the
                                                 // current empty sheet, then enables the spinner so
                                                 // one can be picked for the new sheet.
                                                 cargaRepartidores(hojaTrabajo.getvCodRep(), "");
                                                 sp_repartidores.setClickable(true);

                                                 findViewById(R.id.ll_accion_nueva_hoja_trabajo).setVisibility(View.VISIBLE);
                                                 findViewById(R.id.ic_accion_nueva_hoja_trabajo).setOnClickListener(new View.OnClickListener()
                                                 {
                                                     @Override
                                                     public void onClick(View v)
                                                     {
                                                         // The new sheet is only saved when the selected
                                                         // delivery person passes every check in
                                                         // validaNuevaHojaTrabajo; it is created with that
                                                         // person's code, default vehicle and default sheet
                                                         // type.
                                                         if (validaNuevaHojaTrabajo())
                                                         {
                                                             (new GrabaHojaTrabajoProvisionalTask(getDinaActivity(),
                                                                                                  repartidor.getvCod(),
                                                                                                  repartidor.getiIdVehDef(),
                                                                                                  repartidor.getvCodTipoHojaTrabajoDef())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                         }
                                                     }
                                                 });
                                             }
                                        })
                                        .show();
        }

        DinaLog.logInfo("Hecho, cargado hojas de trabajo.");
    }

    /**
     * Called when the sheet spinner reports that nothing is selected; it starts from an empty
     * sheet, and for a delivery-person login it fills in the rep code and vehicle from the
     * configuration.
     */
    private void instanciaUsuarioRepartidor()
    {
        hojaTrabajo = new HojasTrabajo();

        if (!cfg.isLoginUsuario())
        {
            hojaTrabajo.setvCodRep(cfg.getCodUsu());
            hojaTrabajo.setiIdVeh(cfg.getIdVehiculoDef());
        }

        seleccionHojaTrabajo(hojaTrabajo.getiId());
    }

    /**
     * Takes a list index, makes that entry the current sheet and moves the spinner to it. Only a
     * real sheet (id > 0) loads its delivery person, and the delivery-person spinner is then
     * locked because the sheet already fixes who it belongs to.
     */
    private void seleccionHojaTrabajo(int i)
    {
        hojaTrabajo = listHojasTrabajo.get(i);
        sp_hojas_trabajo.setSelectedIndex(i);

        if (hojaTrabajo.getiId() > 0)
        {
            cargaRepartidores(hojaTrabajo.getvCodRep(), "");
            sp_repartidores.setClickable(false);
        }

        // Focus returns to the reading field so the next scan or typed code goes there.
        et_lectura_trazabilidad.requestFocus();
    }

    /**
     * vCodRep preselects a delivery person by code, and vFiltro narrows the list. Only user logins
     * see and search the list; a delivery-person login always uses its own data from the
     * configuration.
     */
    private void cargaRepartidores(String vCodRep, String vFiltro)
    {
        DinaLog.logInfo("Cargando repartidores...");

        if (cfg.isLoginUsuario()) // Para usuarios
        {
            sp_repartidores.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_repartidor).setVisibility(View.VISIBLE);
            findViewById(R.id.et_filtro_repartidores).setVisibility(View.VISIBLE);

            List<Repartidores> listFiltrada = Repartidores.getRepartidores(context, vFiltro);

            // An empty search result only shows a toast; the spinner, listener and current
            // delivery person are left as they were.
            if (listFiltrada.size() > 0)
            {
                listRepartidores = listFiltrada;
                sp_repartidores.attachDataSource(listRepartidores);

                // ITEM: Repartidor (seleccionado)
                sp_repartidores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        seleccionaRepartidor(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {
                        repartidor = new Repartidores();
                    }
                });

                // Si nos indican un repartidor, lo seleccionamos.
                if (!(vCodRep).equals("") && listRepartidores.size() > 0)
                {
                    // Seleccionamos el repartidor en el spinner.
                    for (int i = 0; i < listRepartidores.size(); i++)
                    {
                        if (listRepartidores.get(i).getvCod().equals(vCodRep))
                        {
                            seleccionaRepartidor(i);
                            break;
                        }
                    }
                }
                else
                {
                    // Nueva hoja de trabajo
                    seleccionaRepartidor(0);
                }
            }
            else
            {
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se encuentra repartidores.");
            }

            DinaLog.logInfo("Hecho, cargado repartidores.");
        }
        else // Para repartidores
        {
            sp_repartidores.setVisibility(View.GONE);
            findViewById(R.id.tv_repartidor).setVisibility(View.GONE);
            findViewById(R.id.et_filtro_repartidores).setVisibility(View.GONE);

            seleccionaRepartidor(-1);
        }
    }

    /**
     * Index -1 builds the delivery person from the logged-in user's configuration; any other index
     * takes that list entry and moves the spinner to it. The vehicle and sheet type labels are
     * then refreshed from the chosen delivery person.
     */
    private void seleccionaRepartidor(int i)
    {
        // Seleccionamos vehículo del usuario.
        if (i == -1)
        {
            repartidor = new Repartidores(cfg.getCodUsu(), "", "", cfg.getIdVehiculoDef(),
                                          cfg.getCodVehiculoDef(), cfg.getDesVehiculoDef(),
                                          cfg.getCodTipoHojaTrabDef(), cfg.getDesTipoHojaTrabDef());
        }
        else
        {
            repartidor = listRepartidores.get(i);
            sp_repartidores.setSelectedIndex(i);
        }

        // Con hoja de trabajo ya creada ocultamos el filtro
        if (hojaTrabajo.getiId() > 0)
        {
            // Once a sheet exists the delivery person cannot change, so the search filter is
            // hidden.
            findViewById(R.id.et_filtro_repartidores).setVisibility(View.GONE);
        }

        // Mostramos el vehículo del repartidor (asociado)
        if ((repartidor.getvCodVehDef().equals("")))
        {
            ((TextView) findViewById(R.id.tv_vehiculo)).setText(getResources().getString(R.string.no_definido_vehiculo));
        }
        else
        {
            ((TextView) findViewById(R.id.tv_vehiculo)).setText(repartidor.getvCodVehDef().concat(" - ").concat(repartidor.getvDesVehDef()));
        }

        // Mostramos el tipo hoja de trabajo del repartidor (asociado)
        if ((repartidor.getvCodTipoHojaTrabajoDef()).equals(""))
        {
            ((TextView)findViewById(R.id.tv_tipo_hoja_trabajo)).setText(getResources().getString(R.string.no_definido_tipo_hoja_trabajo));
        }
        else
        {
            ((TextView)findViewById(R.id.tv_tipo_hoja_trabajo)).setText(repartidor.getvCodTipoHojaTrabajoDef().concat(" - ").concat(repartidor.getvDesTipoHojaTrabajoDef()));
        }
    }

    /**
     * Checks in order: default vehicle id (-1 or 0 counts as missing), delivery person code, then
     * default sheet type. Only the first failure is shown, so a delivery person with no vehicle
     * and no type only reports the vehicle.
     */
    private boolean validaNuevaHojaTrabajo()
    {
        if (repartidor.getiIdVehDef() == -1 || repartidor.getiIdVehDef() == 0)
        {
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getResources().getString(R.string.rep_no_definido_vehiculo));
            return false;
        }

        if ((repartidor.getvCod()).equals(""))
        {
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getResources().getString(R.string.no_seleccionado_repartidor));
            return false;
        }

        if ((repartidor.getvCodTipoHojaTrabajoDef()).equals(""))
        {
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getResources().getString(R.string.rep_no_definido_tipo_hoja_trabajo));
            return false;
        }

        return true;
    }

    // Unimos un envío a la hoja de trabajo
    public void asignacionCorrecta(String vCod, String vCodTipoServ)
    {
        // Priority service types play a different sound from normal ones, so the operator can tell
        // them apart without looking.
        if (TipoServ.esPrioritario(context, vCodTipoServ))
        {
            SoundManager.playSound(3, 1);
        }
        else
        {
            SoundManager.playSound(1, 1);
        }

        // Actualizamos el contador.
        cfg.setTotalLecturasTrazabilidad((cfg.getTotalLecturasTrazabilidad() + 1));
        ((TextView)findViewById(R.id.tv_numero_lecturas)).setText(String.valueOf(cfg.getTotalLecturasTrazabilidad()));

        // Limpiamos el campo de texto.
        et_lectura_trazabilidad.setText("");
        // The field was cleared above, so the watcher runs on empty text and does nothing more.
        Funciones.ocultaTeclado(AsignaRepActivity.this);

        // Tracking codigo de lectura.
        ((TextView) findViewById(R.id.tv_lectura_trazabilidad)).setText(vCod);

        // Scaneo multiple
        if (boAbreCamara)
        {
            // Only a reading that came from the camera reopens the scanner, giving continuous
            // scanning until an error clears boAbreCamara.
            Funciones.scan(getDinaActivity());
        }
    }

    // Se ha creado una hoja de trabajo para el Rep.
    public void creacionCorrecta(int iIdHojaTrabajoDef)
    {
        // Reloading with the new sheet's id makes it the selected sheet, and the reading controls
        // appear because the list is no longer empty.
        SoundManager.playSound(1, 1);
        Funciones.ocultaTeclado(AsignaRepActivity.this);

        // Mostramos un mensaje indicando que se ha creado la hoja de trabajo.
        FuncionesAndroid.mostrarMensaje(getLayoutInflater(), new Toast(this), getResources().getString(R.string.creada_nueva_hoja_trabajo));

        cargaHojasTrabajo(iIdHojaTrabajoDef);
    }

    /**
     * Plays the error sound, stops continuous scanning, and shows the message as a centred
     * white-on-red banner, which stays visible until the next reading hides it.
     */
    public void muestraMensajeError(String vError)
    {
        SoundManager.playSound(2, 1);
        boAbreCamara = false;

        ((TextView) findViewById(R.id.tv_mensaje_error)).setText(vError);
        ((TextView) findViewById(R.id.tv_mensaje_error)).setGravity(Gravity.CENTER);
        ((TextView) findViewById(R.id.tv_mensaje_error)).setTextColor(getResources().getColor(R.color.blanco));

        findViewById(R.id.tv_mensaje_error).setBackground(getResources().getDrawable(R.drawable.border_rojo));

        findViewById(R.id.tv_mensaje_error).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Constantes.RESULT_SCAN)
        {
            if (resultCode == RESULT_OK)
            {
                // Set before the watcher runs, so that a valid code reaches asignacionCorrecta
                // with scanning still active.
                boAbreCamara = true;
                String lectura = data.getStringExtra("SCAN_RESULT");
                // A missing scan result becomes "", which the watcher ignores apart from clearing
                // the field.
                lectura = Funciones.isNull(lectura, "");

                // Calls the watcher directly with a newline appended, so a scan takes the same
                // validation path as a typed line ended with Enter, without going through the
                // field's text.
                tw.afterTextChanged(new SpannableStringBuilder(lectura.concat("\n")));
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Preparamos sonidos
        SoundManager.getInstance();
        // The sound setup is repeated on every resume, because onPause does not keep it ready and
        // cleanup only happens in onDestroy.
        SoundManager.initSounds(getBaseContext());
        SoundManager.loadSounds();

        // Paired with the unregister in onPause, so push broadcasts are handled only while this
        // screen is in the foreground.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("push_notificacion_repartidor"));

        // limpiamos las notificaciones
        NotificacionesUtils.limpiaNotificaciones(getDinaActivity());
    }

    @Override
    protected void onPause()
    {
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        SoundManager.cleanup();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Comprobamos si la APP la abrieron a través de un mensaje PUSH.
        if ((intent == null || intent.getAction() == null))
        {
            return;
        }
        else
        {
            // Handles a notification tap that reaches an already running activity, matching the
            // check done in onCreate.
            if (intent.getAction().equals("REP"))
            {
                // Abrieron la APP desde una notificación.
                new NotificacionesUtils(getDinaActivity()).compruebaNotificacion(intent, getDinaActivity());
            }
        }
    }
}

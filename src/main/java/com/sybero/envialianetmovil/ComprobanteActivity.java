/*
 * Shows the client-conformity screen for one delivery service, which arrives as a parcelable
 * extra. Up to ten article slots of the service's vehicle are filled with stored unit counts, and
 * the customer signs on a drawing view. Saving units inserts or updates rows in
 * SINC_SERV_ARTI_CONFORME_CLI, matched by service and article code. Saving the signature first
 * inserts the scaled stroke text into SINC_FIRMAS_SERVICIOS; only if that insert succeeds are the
 * signer's DNI and name inserted into SINC_SERV_COMPROBANTES, after which pending sync is flagged
 * and the screen closes with RESULT_OK. A service that already has a signer name shows its stored
 * signature image in a web view instead.
 */
package com.sybero.envialianetmovil;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.entidades.ServArtiConformeCliUnidades;
import com.sybero.envialianetmovil.entidades.ServUrbanos;
import com.sybero.envialianetmovil.entidades.SincFirmasServicios;
import com.sybero.envialianetmovil.entidades.SincServArtiConformeCli;
import com.sybero.envialianetmovil.entidades.SincServComprobantes;
import com.sybero.envialianetmovil.entidades.Vehiculos;
import com.sybero.envialianetmovil.firma.SignatureView;
import com.sybero.envialianetmovil.firma.brush.Coordenadas;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.DinaException;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;
import com.sybero.envialianetmovil.utils.Vibrate;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Each numbered slot from 1 to 10 is handled by its own EditText, label and units object; the
 * numbers match the vehicle's article codes 1 to 10, so any change to one slot must be repeated in
 * every branch.
 */
public class ComprobanteActivity extends DinaActivity {
    /**
     * Base context of the activity, used for every database adapter lookup and for the toasts; it
     * must be set before cargaArticulos runs because that method already queries the database.
     */
    private Context context;
    private ServUrbanos servicio;
    private EditText et_dni;
    private EditText et_nombre;
    private SignatureView signatureView;
    private ImageButton btnGuardarFirma;
    private ImageButton btnBorrarFirma;
    private WebView wvFirma;
    private EditText et_arti_conforme_cli_1, et_arti_conforme_cli_2, et_arti_conforme_cli_3, et_arti_conforme_cli_4, et_arti_conforme_cli_5, et_arti_conforme_cli_6, et_arti_conforme_cli_7, et_arti_conforme_cli_8, et_arti_conforme_cli_9, et_arti_conforme_cli_10;
    private TextView tv_arti_conforme_cli_1, tv_arti_conforme_cli_2, tv_arti_conforme_cli_3, tv_arti_conforme_cli_4, tv_arti_conforme_cli_5, tv_arti_conforme_cli_6, tv_arti_conforme_cli_7, tv_arti_conforme_cli_8, tv_arti_conforme_cli_9, tv_arti_conforme_cli_10;
    private TextView tv_firma;
    /**
     * Each units object stays null when the vehicle has no code for that slot, or when no vehicle
     * was found; the save listener relies on that null to skip the slot.
     */
    private ServArtiConformeCliUnidades artiUnidades1, artiUnidades2, artiUnidades3, artiUnidades4, artiUnidades5, artiUnidades6, artiUnidades7, artiUnidades8, artiUnidades9, artiUnidades10;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Screen-dependent scale factors set once by calculaDivisor; each stored signature coordinate
     * is divided by them so that points are written on a smaller grid whatever the device
     * resolution.
     */
    private float divisorWidth, divisorHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DinaLog.logInfo("Abriendo la actividad de comprobante...");

        // The activity cannot start without a "servicio" parcelable in the extras: a missing
        // extras bundle or value fails here or on the next line.
        servicio = getIntent().getExtras().getParcelable("servicio");

        DinaLog.logInfo("Codigo " + servicio.getNumServicio() + " - " + servicio.getuGuid() + " - " + servicio.getuGuidServ() + ".");

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(servicio.getNumServicio() + " cliente conforme");

        // Context is captured before setContentView and before cargaArticulos, which needs it for
        // Vehiculos.getVehiculo and the database adapter.
        context = this.getDinaActivity().getBaseContext();

        // The layout must be inflated before any findViewById call below, or every view reference
        // would be null.
        setContentView(R.layout.activity_comprobante);

        et_nombre = findViewById(R.id.et_comprobante_nombre);
        et_dni = findViewById(R.id.et_comprobante_dni);
        TextView tv_nombre = findViewById(R.id.tv_comprobante_nombre);
        TextView tv_dni = findViewById(R.id.tv_comprobante_dni);
        signatureView = findViewById(R.id.signatureView);
        ImageButton btnGuardarArticulos = findViewById(R.id.accion_guardar_articulos);
        btnGuardarFirma = findViewById(R.id.accion_guardar_firma);
        btnBorrarFirma = findViewById(R.id.accion_borrar_firma);

        wvFirma = findViewById(R.id.wv_firma_servicio);

        et_arti_conforme_cli_1 = findViewById(R.id.et_arti_conforme_cli_1);
        et_arti_conforme_cli_2 = findViewById(R.id.et_arti_conforme_cli_2);
        et_arti_conforme_cli_3 = findViewById(R.id.et_arti_conforme_cli_3);
        et_arti_conforme_cli_4 = findViewById(R.id.et_arti_conforme_cli_4);
        et_arti_conforme_cli_5 = findViewById(R.id.et_arti_conforme_cli_5);
        et_arti_conforme_cli_6 = findViewById(R.id.et_arti_conforme_cli_6);
        et_arti_conforme_cli_7 = findViewById(R.id.et_arti_conforme_cli_7);
        et_arti_conforme_cli_8 = findViewById(R.id.et_arti_conforme_cli_8);
        et_arti_conforme_cli_9 = findViewById(R.id.et_arti_conforme_cli_9);
        et_arti_conforme_cli_10 = findViewById(R.id.et_arti_conforme_cli_10);

        tv_arti_conforme_cli_1 = findViewById(R.id.tv_arti_conforme_cli_1);
        tv_arti_conforme_cli_2 = findViewById(R.id.tv_arti_conforme_cli_2);
        tv_arti_conforme_cli_3 = findViewById(R.id.tv_arti_conforme_cli_3);
        tv_arti_conforme_cli_4 = findViewById(R.id.tv_arti_conforme_cli_4);
        tv_arti_conforme_cli_5 = findViewById(R.id.tv_arti_conforme_cli_5);
        tv_arti_conforme_cli_6 = findViewById(R.id.tv_arti_conforme_cli_6);
        tv_arti_conforme_cli_7 = findViewById(R.id.tv_arti_conforme_cli_7);
        tv_arti_conforme_cli_8 = findViewById(R.id.tv_arti_conforme_cli_8);
        tv_arti_conforme_cli_9 = findViewById(R.id.tv_arti_conforme_cli_9);
        tv_arti_conforme_cli_10 = findViewById(R.id.tv_arti_conforme_cli_10);

        tv_firma = findViewById(R.id.tv_firma);

        et_nombre.setFilters(Funciones.getFiltroKeyboard());
        et_dni.setFilters(Funciones.getFiltroKeyboard());
        et_arti_conforme_cli_1.setFilters(Funciones.getFiltroKeyboard());
        et_arti_conforme_cli_2.setFilters(Funciones.getFiltroKeyboard());
        et_arti_conforme_cli_3.setFilters(Funciones.getFiltroKeyboard());
        et_arti_conforme_cli_4.setFilters(Funciones.getFiltroKeyboard());
        et_arti_conforme_cli_5.setFilters(Funciones.getFiltroKeyboard());
        et_arti_conforme_cli_6.setFilters(Funciones.getFiltroKeyboard());
        et_arti_conforme_cli_7.setFilters(Funciones.getFiltroKeyboard());
        et_arti_conforme_cli_8.setFilters(Funciones.getFiltroKeyboard());
        et_arti_conforme_cli_9.setFilters(Funciones.getFiltroKeyboard());
        et_arti_conforme_cli_10.setFilters(Funciones.getFiltroKeyboard());

        // Articles are loaded before compruebaFirma so the slot fields are filled whether or not
        // the capture controls are hidden afterwards.
        cargaArticulos();

        compruebaFirma();

        Typeface newsGothicCondensed = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");
        et_nombre.setTypeface(newsGothicCondensed);
        et_dni.setTypeface(newsGothicCondensed);
        tv_nombre.setTypeface(newsGothicCondensed);
        tv_dni.setTypeface(newsGothicCondensed);
        tv_arti_conforme_cli_1.setTypeface(newsGothicCondensed);
        tv_arti_conforme_cli_2.setTypeface(newsGothicCondensed);
        tv_arti_conforme_cli_3.setTypeface(newsGothicCondensed);
        tv_arti_conforme_cli_4.setTypeface(newsGothicCondensed);
        tv_arti_conforme_cli_5.setTypeface(newsGothicCondensed);
        tv_arti_conforme_cli_6.setTypeface(newsGothicCondensed);
        tv_arti_conforme_cli_7.setTypeface(newsGothicCondensed);
        tv_arti_conforme_cli_8.setTypeface(newsGothicCondensed);
        tv_arti_conforme_cli_9.setTypeface(newsGothicCondensed);
        tv_arti_conforme_cli_10.setTypeface(newsGothicCondensed);

        btnGuardarArticulos.setOnClickListener(guardarArticulos());
        btnGuardarFirma.setOnClickListener(guardaFirma());
        btnBorrarFirma.setOnClickListener(borrarFirma());
        // The listener forwards each touch to the signature view itself and returns false, so the
        // view still gets its normal touch handling and the event is not consumed here.
        signatureView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                signatureView.onTouchEvent(e);
                return false;
            }
        });

        // The divisors must be set before the save-signature button can be used, since guardaFirma
        // divides every coordinate by them.
        calculaDivisor();

        // Built here but registered only in onResume and unregistered in onPause, so notifications
        // are shown only while this screen is in the foreground.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DinaLog.logInfo("BroadcastReceiver: " + intent.getAction());

                // Runs for every received intent, before the action is checked.
                getConfiguracion();

                // Comprobamos si la activiad recibe una Notificacion en tiempo de ejecucion
                if ("push_notificacion_repartidor".equals(intent.getAction())) {
                    Notificacion notificacion = new Notificacion();
                    notificacion.setTitulo(intent.getStringExtra("titulo"));
                    notificacion.setMensaje(intent.getStringExtra("mensaje"));
                    notificacion.setUrlImagen(intent.getStringExtra("urlImagen"));
                    notificacion.setFechaHora(intent.getStringExtra("fechaHora"));
                    notificacion.setEnlace(intent.getStringExtra("enlace"));

                    // si notificacion recibida muestro la notificacion
                    NotificacionesUtils nu = new NotificacionesUtils(getDinaActivity());
                    nu.muestraNotificacion(notificacion.getTitulo(), notificacion.getMensaje(), notificacion.getUrlImagen(), notificacion.getEnlace(), getDinaActivity());
                } else {
                    DinaLog.logInfo("intent.getAction()");
                }
            }
        };

        // A launch whose action is "REP" hands the intent to NotificacionesUtils; onNewIntent
        // repeats the same check for intents delivered while the activity already exists.
        if (this.getIntent()!=null && this.getIntent().getAction()!=null && this.getIntent().getAction().equals("REP")) {
            NotificacionesUtils nu = new NotificacionesUtils(getDinaActivity());
            nu.compruebaNotificacion(this.getIntent(), getDinaActivity());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registramos el BroadcastReceiver para recibir push notificaciones
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("push_notificacion_repartidor"));

        // Clears shown notifications each time the screen returns to the foreground, after the
        // receiver is registered.
        NotificacionesUtils.limpiaNotificaciones(getDinaActivity());
    }

    @Override
    protected void onPause() {
        // Dejamos de escuchar las push notificaciones
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Comprueba si la firma del servicio ya se habia guardado en la base de datos
     */
    private void compruebaFirma() {
        // A non-blank signer name on the service means the conformity was already saved, so this
        // switches to read-only mode: stored image shown, name row, save and clear buttons and
        // drawing view hidden. A name of only spaces counts as blank and leaves capture enabled.
        if (servicio.getvNomComprServ() != null && !servicio.getvNomComprServ().trim().equals("")) {
            cargaFirma(servicio.getuGuidServ());

            findViewById(R.id.ll_fila_firmante).setVisibility(View.GONE);

            tv_firma.setVisibility(View.VISIBLE);
            // Example: DNI "123" and name "ANA" give "DNI: 123     Nombre: ANA" with five spaces
            // between the parts.
            tv_firma.setText("DNI: " + servicio.getvDniComprServ() + "     " + "Nombre: " + servicio.getvNomComprServ());

            btnGuardarFirma.setVisibility(View.GONE);
            btnBorrarFirma.setVisibility(View.GONE);
            signatureView.setVisibility(View.GONE);
            wvFirma.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Carga los datos de los articulos del vehiculo
     */
    private void cargaArticulos() {
        // The vehicle is found from the service code; when it returns null nothing below runs, so
        // all ten fields stay enabled with no units object and the save listener skips every one
        // of them.
        Vehiculos vehiculo = Vehiculos.getVehiculo(context, servicio.getvCodServ());
        if (vehiculo != null) {

            // A slot is active only when the vehicle's article code is non-null and not blank
            // after trimming; otherwise its field and label are disabled.
            if (vehiculo.getvCodArti1() != null && !vehiculo.getvCodArti1().trim().equals("")) {
                // Units come from the pending-sync table first, then the service table, else 0, as
                // worked out in obtieneUnidades.
                artiUnidades1 = obtieneUnidades(vehiculo.getvCodArti1(), vehiculo.getDesArticulo(this, 1));
                et_arti_conforme_cli_1.setText(String.valueOf(artiUnidades1.getfUnidades()));
                tv_arti_conforme_cli_1.setHint(artiUnidades1.getvDesArti());

                // Puts the cursor after the loaded number so typing appends to it.
                et_arti_conforme_cli_1.setSelection(et_arti_conforme_cli_1.getText().length());

                // Focus changes fire both when gaining and when losing focus; either way a field
                // holding exactly "0" is emptied, so the user does not have to delete the default
                // before typing. A value such as "00" or " 0" is left as is.
                et_arti_conforme_cli_1.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (et_arti_conforme_cli_1.getText().toString().equals("0")) {
                            et_arti_conforme_cli_1.setText("");
                        }
                    }
                });
            } else {
                et_arti_conforme_cli_1.setEnabled(false);
                tv_arti_conforme_cli_1.setEnabled(false);
            }

            if (vehiculo.getvCodArti2() != null && !vehiculo.getvCodArti2().trim().equals("")) {
                artiUnidades2 = obtieneUnidades(vehiculo.getvCodArti2(), vehiculo.getDesArticulo(this, 2));
                et_arti_conforme_cli_2.setText(String.valueOf(artiUnidades2.getfUnidades()));
                tv_arti_conforme_cli_2.setHint(artiUnidades2.getvDesArti());

                et_arti_conforme_cli_2.setSelection(et_arti_conforme_cli_2.getText().length());

                et_arti_conforme_cli_2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (et_arti_conforme_cli_2.getText().toString().equals("0")) {
                            et_arti_conforme_cli_2.setText("");
                        }
                    }
                });
            } else {
                et_arti_conforme_cli_2.setEnabled(false);
                tv_arti_conforme_cli_2.setEnabled(false);
            }

            if (vehiculo.getvCodArti3() != null && !vehiculo.getvCodArti3().trim().equals("")) {
                artiUnidades3 = obtieneUnidades(vehiculo.getvCodArti3(), vehiculo.getDesArticulo(this, 3));
                et_arti_conforme_cli_3.setText(String.valueOf(artiUnidades3.getfUnidades()));
                tv_arti_conforme_cli_3.setHint(artiUnidades3.getvDesArti());

                et_arti_conforme_cli_3.setSelection(et_arti_conforme_cli_3.getText().length());

                et_arti_conforme_cli_3.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (et_arti_conforme_cli_3.getText().toString().equals("0")) {
                            et_arti_conforme_cli_3.setText("");
                        }
                    }
                });
            } else {
                et_arti_conforme_cli_3.setEnabled(false);
                tv_arti_conforme_cli_3.setEnabled(false);
            }

            if (vehiculo.getvCodArti4() != null && !vehiculo.getvCodArti4().trim().equals("")) {
                artiUnidades4 = obtieneUnidades(vehiculo.getvCodArti4(), vehiculo.getDesArticulo(this, 4));
                et_arti_conforme_cli_4.setText(String.valueOf(artiUnidades4.getfUnidades()));
                tv_arti_conforme_cli_4.setHint(artiUnidades4.getvDesArti());

                et_arti_conforme_cli_4.setSelection(et_arti_conforme_cli_4.getText().length());

                et_arti_conforme_cli_4.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (et_arti_conforme_cli_4.getText().toString().equals("0")) {
                            et_arti_conforme_cli_4.setText("");
                        }
                    }
                });
            } else {
                et_arti_conforme_cli_4.setEnabled(false);
                tv_arti_conforme_cli_4.setEnabled(false);
            }

            if (vehiculo.getvCodArti5() != null && !vehiculo.getvCodArti5().trim().equals("")) {
                artiUnidades5 = obtieneUnidades(vehiculo.getvCodArti5(), vehiculo.getDesArticulo(this, 5));
                et_arti_conforme_cli_5.setText(String.valueOf(artiUnidades5.getfUnidades()));
                tv_arti_conforme_cli_5.setHint(artiUnidades5.getvDesArti());

                et_arti_conforme_cli_5.setSelection(et_arti_conforme_cli_5.getText().length());

                et_arti_conforme_cli_5.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (et_arti_conforme_cli_5.getText().toString().equals("0")) {
                            et_arti_conforme_cli_5.setText("");
                        }
                    }
                });
            } else {
                et_arti_conforme_cli_5.setEnabled(false);
                tv_arti_conforme_cli_5.setEnabled(false);
            }

            if (vehiculo.getvCodArti6() != null && !vehiculo.getvCodArti6().trim().equals("")) {
                artiUnidades6 = obtieneUnidades(vehiculo.getvCodArti6(), vehiculo.getDesArticulo(this, 6));
                et_arti_conforme_cli_6.setText(String.valueOf(artiUnidades6.getfUnidades()));
                tv_arti_conforme_cli_6.setHint(artiUnidades6.getvDesArti());

                et_arti_conforme_cli_6.setSelection(et_arti_conforme_cli_6.getText().length());

                et_arti_conforme_cli_6.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (et_arti_conforme_cli_6.getText().toString().equals("0")) {
                            et_arti_conforme_cli_6.setText("");
                        }
                    }
                });
            } else {
                et_arti_conforme_cli_6.setEnabled(false);
                tv_arti_conforme_cli_6.setEnabled(false);
            }

            if (vehiculo.getvCodArti7() != null && !vehiculo.getvCodArti7().trim().equals("")) {
                artiUnidades7 = obtieneUnidades(vehiculo.getvCodArti7(), vehiculo.getDesArticulo(this, 7));
                et_arti_conforme_cli_7.setText(String.valueOf(artiUnidades7.getfUnidades()));
                tv_arti_conforme_cli_7.setHint(artiUnidades7.getvDesArti());

                et_arti_conforme_cli_7.setSelection(et_arti_conforme_cli_7.getText().length());

                et_arti_conforme_cli_7.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (et_arti_conforme_cli_7.getText().toString().equals("0")) {
                            et_arti_conforme_cli_7.setText("");
                        }
                    }
                });
            } else {
                et_arti_conforme_cli_7.setEnabled(false);
                tv_arti_conforme_cli_7.setEnabled(false);
            }

            if (vehiculo.getvCodArti8() != null && !vehiculo.getvCodArti8().trim().equals("")) {
                artiUnidades8 = obtieneUnidades(vehiculo.getvCodArti8(), vehiculo.getDesArticulo(this, 8));
                et_arti_conforme_cli_8.setText(String.valueOf(artiUnidades8.getfUnidades()));
                tv_arti_conforme_cli_8.setHint(artiUnidades8.getvDesArti());

                et_arti_conforme_cli_8.setSelection(et_arti_conforme_cli_8.getText().length());

                et_arti_conforme_cli_8.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (et_arti_conforme_cli_8.getText().toString().equals("0")) {
                            et_arti_conforme_cli_8.setText("");
                        }
                    }
                });
            } else {
                et_arti_conforme_cli_8.setEnabled(false);
                tv_arti_conforme_cli_8.setEnabled(false);
            }

            if (vehiculo.getvCodArti9() != null && !vehiculo.getvCodArti9().trim().equals("")) {
                artiUnidades9 = obtieneUnidades(vehiculo.getvCodArti9(), vehiculo.getDesArticulo(this, 9));
                et_arti_conforme_cli_9.setText(String.valueOf(artiUnidades9.getfUnidades()));
                tv_arti_conforme_cli_9.setHint(artiUnidades9.getvDesArti());

                et_arti_conforme_cli_9.setSelection(et_arti_conforme_cli_9.getText().length());

                et_arti_conforme_cli_9.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (et_arti_conforme_cli_9.getText().toString().equals("0")) {
                            et_arti_conforme_cli_9.setText("");
                        }
                    }
                });
            } else {
                et_arti_conforme_cli_9.setEnabled(false);
                tv_arti_conforme_cli_9.setEnabled(false);
            }

            if (vehiculo.getvCodArti10() != null && !vehiculo.getvCodArti10().trim().equals("")) {
                artiUnidades10 = obtieneUnidades(vehiculo.getvCodArti10(), vehiculo.getDesArticulo(this, 10));
                et_arti_conforme_cli_10.setText(String.valueOf(artiUnidades10.getfUnidades()));
                tv_arti_conforme_cli_10.setHint(artiUnidades10.getvDesArti());

                et_arti_conforme_cli_10.setSelection(et_arti_conforme_cli_10.getText().length());

                et_arti_conforme_cli_10.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (et_arti_conforme_cli_10.getText().toString().equals("0")) {
                            et_arti_conforme_cli_10.setText("");
                        }
                    }
                });
            } else {
                et_arti_conforme_cli_10.setEnabled(false);
                tv_arti_conforme_cli_10.setEnabled(false);
            }
        }
    }

    /**
     * Pulsar en el boton guardar articulos
     */
    private android.view.View.OnClickListener guardarArticulos() {
        // Each slot with a units object and a service code is saved in order from 1 to 10, using
        // the typed text converted by Funciones.stringToInt. The first failure stops the loop:
        // earlier slots stay saved, later ones are not written, and only the error toast is shown.
        return new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (artiUnidades1 != null && artiUnidades1.getvCodServ() != null) {
                        guardaArticulo(Funciones.stringToInt(et_arti_conforme_cli_1.getText().toString()), artiUnidades1.getvCodServ(), artiUnidades1.getvCodArti(), artiUnidades1.getuGuid());
                    }
                    if (artiUnidades2 != null && artiUnidades2.getvCodServ() != null) {
                        guardaArticulo(Funciones.stringToInt(et_arti_conforme_cli_2.getText().toString()), artiUnidades2.getvCodServ(), artiUnidades2.getvCodArti(), artiUnidades2.getuGuid());
                    }
                    if (artiUnidades3 != null && artiUnidades3.getvCodServ() != null) {
                        guardaArticulo(Funciones.stringToInt(et_arti_conforme_cli_3.getText().toString()), artiUnidades3.getvCodServ(), artiUnidades3.getvCodArti(), artiUnidades3.getuGuid());
                    }
                    if (artiUnidades4 != null && artiUnidades4.getvCodServ() != null) {
                        guardaArticulo(Funciones.stringToInt(et_arti_conforme_cli_4.getText().toString()), artiUnidades4.getvCodServ(), artiUnidades4.getvCodArti(), artiUnidades4.getuGuid());
                    }
                    if (artiUnidades5 != null && artiUnidades5.getvCodServ() != null) {
                        guardaArticulo(Funciones.stringToInt(et_arti_conforme_cli_5.getText().toString()), artiUnidades5.getvCodServ(), artiUnidades5.getvCodArti(), artiUnidades5.getuGuid());
                    }
                    if (artiUnidades6 != null && artiUnidades6.getvCodServ() != null) {
                        guardaArticulo(Funciones.stringToInt(et_arti_conforme_cli_6.getText().toString()), artiUnidades6.getvCodServ(), artiUnidades6.getvCodArti(), artiUnidades6.getuGuid());
                    }
                    if (artiUnidades7 != null && artiUnidades7.getvCodServ() != null) {
                        guardaArticulo(Funciones.stringToInt(et_arti_conforme_cli_7.getText().toString()), artiUnidades7.getvCodServ(), artiUnidades7.getvCodArti(), artiUnidades7.getuGuid());
                    }
                    if (artiUnidades8 != null && artiUnidades8.getvCodServ() != null) {
                        guardaArticulo(Funciones.stringToInt(et_arti_conforme_cli_8.getText().toString()), artiUnidades8.getvCodServ(), artiUnidades8.getvCodArti(), artiUnidades8.getuGuid());
                    }
                    if (artiUnidades9 != null && artiUnidades9.getvCodServ() != null) {
                        guardaArticulo(Funciones.stringToInt(et_arti_conforme_cli_9.getText().toString()), artiUnidades9.getvCodServ(), artiUnidades9.getvCodArti(), artiUnidades9.getuGuid());
                    }
                    if (artiUnidades10 != null && artiUnidades10.getvCodServ() != null) {
                        guardaArticulo(Funciones.stringToInt(et_arti_conforme_cli_10.getText().toString()), artiUnidades10.getvCodServ(), artiUnidades10.getvCodArti(), artiUnidades10.getuGuid());
                    }

                    // Shown only after every active slot has been written without an exception.
                    FuncionesAndroid.mostrarMensaje(getLayoutInflater(), new Toast(context), "Unidades guardadas");

                } catch (DinaException de) {
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), de.getMessage());
                }
            }
        };
    }

    /**
     * Guarda las unidades del articulo
     *
     * @param fUnidades Unidades
     * @param vCodServ  codigo del servicio
     * @param vCodArti  codigo del articulo
     * @param uGuidAArticulo uGuid del articulo en el servicio
     */
    private void guardaArticulo(int fUnidades, String vCodServ, String vCodArti, String uGuidAArticulo) throws DinaException {

        try {
            DinaLog.logInfo("Guardando art\u00edculo...");

            // Opened writable because this method may update or insert.
            PDACliente.getInstanceDBAdapter(context).open(true);

            // Creo el content value
            ContentValues cv = new ContentValues();
            // A fresh upper-case random UUID is generated on every save; since the update below
            // uses the same values, an existing row's U_GUID is replaced each time its units are
            // saved.
            cv.put(SincServArtiConformeCli.U_GUID, UUID.randomUUID().toString().toUpperCase(Locale.getDefault()));
            cv.put("V_COD_SERV", vCodServ);
            cv.put("V_COD_ARTI", vCodArti);
            cv.put("F_UNIDADES", fUnidades);

            // Existence is decided by article and service codes, and the update below matches the
            // row by the same codes.
            Cursor c = PDACliente.getInstanceDBAdapter(this.context).query("SELECT * FROM SINC_SERV_ARTI_CONFORME_CLI WHERE V_COD_ARTI = " + literalSql(vCodArti) + " AND V_COD_SERV = " + literalSql(vCodServ));
            // A cursor with at least one row means the article was already saved for this service,
            // so the row is updated; no row means a new one is inserted.
            if (c != null && c.getCount() > 0) {
                // The -1 check only logs; an update result other than -1, including zero rows
                // changed, is logged as success.
                if (PDACliente.getInstanceDBAdapter(context).update("SINC_SERV_ARTI_CONFORME_CLI", cv, "V_COD_ARTI = " + literalSql(vCodArti) + " AND V_COD_SERV = " + literalSql(vCodServ) + " ", null) != -1) {
                    DinaLog.logInfo("Se ha actualizado el articulo " + uGuidAArticulo + ", " + vCodArti + ".");
                } else {
                    DinaLog.logInfo("No se ha podido actualizar el articulo " + uGuidAArticulo + ", " + vCodArti + ".");
                }
            } else {
                if (PDACliente.getInstanceDBAdapter(context).insert("SINC_SERV_ARTI_CONFORME_CLI", null, cv) != -1) {
                    DinaLog.logInfo("Guardado el articulo " + uGuidAArticulo + ", " + vCodArti);
                } else {
                    DinaLog.logInfo("No se ha podido guardar las unidades " + uGuidAArticulo + ", " + vCodArti + ".");
                    // This exception is caught by the catch below like any other failure, so the
                    // caller always receives the generic "Error guardando" message rather than
                    // this one.
                    throw new DinaException("No se ha podido guardar las unidades del art\u00edculo " + vCodArti);
                }
            }
            if (c != null)
                c.close();

        } catch (Exception e) {
            DinaLog.logInfo("No se ha podido guardar las unidades " + uGuidAArticulo + ", " + vCodArti + ". ", e);
            // Every failure is wrapped in DinaException, which is what the save listener catches
            // to show its error toast.
            throw new DinaException("Error guardando las unidades del art\u00edculo " + vCodArti);
        }
    }

    /**
     * Obtiene las unidades del articulo
     *
     * @param vCodArti codigo del articulo
     * @param desArti  descripcion del articulo
     */
    private ServArtiConformeCliUnidades obtieneUnidades(String vCodArti, String desArti) {

        // obtengo las unidades guardadas en la base de datos, SINC_ si existen sino del servicio, si no existe el movil escribe
        PDACliente.getInstanceDBAdapter(context).open(false);
        String codServ = literalSql(servicio.getvCodServ());
        String codArti = literalSql(vCodArti);
        // The first SELECT returns the pending-sync row; the second returns the row from
        // SERV_ARTI_CONFORME_CLI only when no pending-sync row exists, so an edited value always
        // wins over the value that came with the service. With no row in either table the count is
        // 0.
        Cursor c = PDACliente.getInstanceDBAdapter(context).query("Select F_UNIDADES from SINC_SERV_ARTI_CONFORME_CLI where V_COD_SERV = " + codServ + " and V_COD_ARTI = " + codArti + " union all Select F_UNIDADES from SERV_ARTI_CONFORME_CLI where V_COD_SERV = " + codServ + " and V_COD_ARTI = " + codArti + "  and not exists (select V_COD_ARTI from SINC_SERV_ARTI_CONFORME_CLI where V_COD_SERV = " + codServ + " and V_COD_ARTI = " + codArti + ") ");

        if (c != null && c.getCount() > 0) {
            // Only the first row is read; if several rows match, the others are ignored.
            c.moveToFirst();
            return new ServArtiConformeCliUnidades(vCodArti, desArti, servicio.getvCodServ(), c.getInt(c.getColumnIndex("F_UNIDADES")));
        } else {
            // No stored units gives 0, which the focus listener later clears from the field.
            return new ServArtiConformeCliUnidades(vCodArti, desArti, servicio.getvCodServ(), 0);
        }
    }

    /**
     * Quotes a value as an SQL string literal via sqlEscapeString, doubling inner single quotes:
     * O'Neil becomes 'O''Neil'. String.valueOf turns a null value into the four letters null,
     * which are then quoted like any text.
     */
    private static String literalSql(String valor) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(valor));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Empties the signer fields when the activity is destroyed.
        et_dni.setText("");
        et_nombre.setText("");
    }

    /**
     * CALCULA EL DIVISOR DEPENDIENDO DE LA RESOLUSION DE LA PANTALLA DEL DISPOSITIVO
     */
    private void calculaDivisor() {
        // Integer division comes before the 0.7 is added. A 1280 by 800 screen gives 1280 / 320 =
        // 4, so divisorHeight is 4.7, and 800 / 240 = 3, so divisorWidth is 3.7. A height up to
        // 320 or a width up to 240 keeps the divisor at 1.
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;

        this.divisorHeight = 1;
        this.divisorWidth = 1;

        if (screenHeight > 320) {
            // 321 to 639 pixels all give 1.7, since 639 / 320 is still 1 in integer arithmetic.
            this.divisorHeight = (float) (screenHeight / 320 + 0.7);
        }
        if (screenWidth > 240) {
            this.divisorWidth = (float) (screenWidth / 240 + 0.7);
        }

    }

    /**
     * Builds the image address of an already saved signature from the URLImgFirmaServ template in
     * VAR_GEN, held in the GPS-positions database, and loads it into the web view.
     */
    private void cargaFirma(String uGuid) {
        String url = "";
        try {
            // posiciones gps
            PDACliente.getInstanceDBAdapterPosicionesGPS(this.context).openForThread(false);
            Cursor c = PDACliente.getInstanceDBAdapterPosicionesGPS(this.context).query(true, "VAR_GEN", new String[]{"V_VALOR"}, "V_NOM = 'URLImgFirmaServ'", null, null, null, null, null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                // The template value is read from the first matching row; without a row the
                // address stays empty.
                url = c.getString(c.getColumnIndex("V_VALOR"));
                c.close();
            }
            // Braces are stripped from the service GUID before substitution: "{AB-12}" gives
            // "AB-12" in place of {GUID}.
            url = url.replace("{GUID}", uGuid.replace("{", "").replace("}", ""));

            DinaLog.logInfo("Abriendo firma " + url + " del servicio " + servicio.getNumServicio() + " - " + servicio.getuGuid() + " - " + servicio.getuGuidServ() + "...");

            wvFirma.loadUrl(url);

            DinaLog.logInfo("Hecho, abierta firma " + url + " del servicio " + servicio.getNumServicio() + " - " + servicio.getuGuid() + " - " + servicio.getuGuidServ() + ".");
        } catch (Exception e) {
        } finally {
            // Runs on every path, so the adapter opened for this lookup is closed even when
            // loading fails.
            PDACliente.getInstanceDBAdapterPosicionesGPS(this.context).close();
        }
    }

    private View.OnClickListener borrarFirma() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DinaLog.logInfo("Borrando firma comprobante...");

                Vibrate.execute();
                // Clears the drawn strokes so the customer can sign again; nothing in the database
                // changes.
                signatureView.reset();

                DinaLog.logInfo("Hecho, borrada firma comprobante.");
            }
        };
    }

    private View.OnClickListener guardaFirma() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DinaLog.logInfo("Guardando firma...");

                Vibrate.execute();
                // With no points drawn, the else branch at the end shows an error and nothing is
                // stored.
                List<Coordenadas> coordenadas = signatureView.getCoordenadas();
                if (coordenadas != null && coordenadas.size() > 0) {

                    boolean tieneFirma = false;
                    StringBuilder firma = new StringBuilder();

                    // Cada linea es un segmento "x1 y1 x2 y2" escalado; una coordenada -1 corta el trazo
                    for (int i = 0; i < coordenadas.size(); i++) {
                        // Each point from index 1 onward forms a segment with the point before it.
                        // Example with divisors 3.7 and 4.7: points (370, 47) then (740, 94) give
                        // the line "100 10 200 20".
                        if (i != 0) {
                            // When point i is the -1 marker, the extra increment plus the loop's
                            // own one moves on to i+2, which is paired with i+1, the first point
                            // of the next stroke; the marker is therefore never an end point of a
                            // segment and strokes are not joined.
                            if (Math.round(coordenadas.get(i).getX()) == -1 || Math.round(coordenadas.get(i).getY()) == -1) {
                                i++;
                            } else {
                                firma.append(Math.round(coordenadas.get(i - 1).getX() / divisorWidth)).append(" ").append(Math.round(coordenadas.get(i - 1).getY() / divisorHeight)).append(" ").append(Math.round(coordenadas.get(i).getX() / divisorWidth)).append(" ").append(Math.round(coordenadas.get(i).getY() / divisorHeight)).append("\n");
                            }
                        }
                    }
                    // Comprobamos si el servicio ya tiene firma
                    try {
                        // Any matching row in SINC_FIRMAS_SERVICIOS for this service GUID sets
                        // tieneFirma; if the check throws, tieneFirma stays false and the insert
                        // is still attempted.
                        PDACliente.getInstanceDBAdapter(context).open(false);

                        Cursor c = PDACliente.getInstanceDBAdapter(context).query("SELECT * FROM SINC_FIRMAS_SERVICIOS WHERE " + SincFirmasServicios.U_GUID + " = " + literalSql(servicio.getuGuidServ()));

                        if (c != null) {
                            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                                tieneFirma = true;
                            }
                        }
                    } catch (Exception e) {
                        DinaLog.logError("No se ha podido comprobar si el servicio " + servicio.getNumServicio() + " - " + servicio.getuGuid() + " - " + servicio.getuGuidServ() + " tiene firma.");
                    }

                    // Only the first signature per service is stored; when one already exists the
                    // database is just closed and no message is shown.
                    if (!tieneFirma) {
                        try {
                            ContentValues cv = new ContentValues();
                            cv.put(SincFirmasServicios.U_GUID, servicio.getuGuidServ());
                            cv.put("T_FIRMA", firma.toString());

                            // The database is closed right after the insert, before the result is
                            // checked, because guardaComprobante opens it again itself.
                            long lr = PDACliente.getInstanceDBAdapter(context).insert("SINC_FIRMAS_SERVICIOS", null, cv);
                            try {
                                PDACliente.getInstanceDBAdapter(context).close();
                            } catch (Exception excp) {
                                DinaLog.logError("No se ha podido cerrar la instancia de la base de datos.");
                            }
                            if (lr == -1) {
                                DinaLog.logInfo("No se ha podido guardar la firma del servicio " + servicio.getNumServicio() + " - " + servicio.getuGuid() + " - " + servicio.getuGuidServ() + ".");
                                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se ha podido guardar la firma");
                            } else {
                                // The receipt is saved only after the signature row is stored, so
                                // a receipt never exists without a signature from this screen.
                                guardaComprobante();
                            }
                        } catch (Exception e) {
                            DinaLog.logError("No se ha podido guardar la firma del servicio " + servicio.getNumServicio() + " - " + servicio.getuGuid() + " - " + servicio.getuGuidServ() + ". ", e);
                            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "Se ha producido un error al guardar la firma del servicio " + servicio.getNumServicio() + " - " + servicio.getuGuid() + " - " + servicio.getuGuidServ());
                        }

                    } else {
                        try {
                            PDACliente.getInstanceDBAdapter(context).close();
                        } catch (Exception excp) {
                            DinaLog.logError("No se ha podido cerrar la instancia de la base de datos.");
                        }
                    }
                } else {
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se ha realizado la firma");
                    DinaLog.logInfo("No se ha realizado la firma del servicio " + servicio.getNumServicio() + " - " + servicio.getuGuid() + " - " + servicio.getuGuidServ() + ".");
                }
            }
        };
    }

    /**
     * Checks for an existing receipt with a read-only connection, closes it, then reopens writable
     * to insert the DNI and name. On success it sets the pending-sync flag and closes the screen
     * with RESULT_OK; on failure the screen stays open with an error toast.
     */
    private void guardaComprobante() {

        DinaLog.logInfo("Guardando comprobante del servicio " + servicio.getNumServicio() + " - " + servicio.getuGuid() + " - " + servicio.getuGuidServ() + "...");

        boolean tieneComprobante = false;
        try {
            // Opened read-only just for the existence check; the finally block closes it before
            // the writable open below.
            PDACliente.getInstanceDBAdapter(context).open(false);

            Cursor c = PDACliente.getInstanceDBAdapter(context).query("SELECT * FROM SINC_SERV_COMPROBANTES WHERE " + SincServComprobantes.U_GUID + " = " + literalSql(servicio.getuGuidServ()));

            if (c != null) {
                // Any row for this service GUID means a receipt already exists, and the method
                // then only logs a warning.
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    tieneComprobante = true;
                }
            }
        } catch (Exception e) {
            DinaLog.logError("No se ha podido comprobar si servicio " + servicio.getNumServicio() + " - " + servicio.getuGuid() + " - " + servicio.getuGuidServ() + " tiene comprobantes.");
        } finally {
            try {
                PDACliente.getInstanceDBAdapter(context).close();
            } catch (Exception e2) {
                DinaLog.logError("", e2);
            }
        }

        if (!tieneComprobante) {
            try {
                PDACliente.getInstanceDBAdapter(context).open(true);

                ContentValues cv = new ContentValues();
                cv.put(SincServComprobantes.U_GUID, servicio.getuGuidServ());
                // Both fields are read into the content values before the next lines clear them,
                // so the cleared text does not affect what is stored.
                cv.put("V_DNI", Funciones.getFormatString(et_dni.getText().toString()));
                cv.put("V_NOM", Funciones.getFormatString(et_nombre.getText().toString()));

                // resetear los campos para la proxima firma
                et_dni.setText("");
                et_nombre.setText("");

                // When this insert fails, the signature row already stored stays in
                // SINC_FIRMAS_SERVICIOS, while the fields have already been emptied.
                long lr = PDACliente.getInstanceDBAdapter(context).insert("SINC_SERV_COMPROBANTES", null, cv);

                PDACliente.getInstanceDBAdapter(context).close();

                if (lr != -1) {
                    DinaLog.logDebug("Se ha a\u00f1adido el comprobante al servicio " + servicio.getNumServicio() + " - " + servicio.getuGuid() + " - " + servicio.getuGuidServ() + ".");

                    // Shared flag telling other screens that there is data waiting to be
                    // synchronised.
                    Constantes.AVISA_SINC_PEND = true;

                    // RESULT_OK tells the caller the conformity was saved, and finish closes this
                    // screen.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    DinaLog.logError("No se ha podido a\u00f1adir el comprobante del servicio " + servicio.getuGuidServ() + ".");
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "No se ha podido guardar el comprobante");
                }
            } catch (Exception e) {
                DinaLog.logError("No se ha podido marcar como realizado el servicio urbano " + servicio.getNumServicio() + " - " + servicio.getuGuid() + " - " + servicio.getuGuidServ() + ". ", e);
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "Se ha producido un error al guardar el comprobante  " + servicio.getNumServicio() + " - " + servicio.getuGuid() + " - " + servicio.getuGuidServ());
            }
        } else {
            DinaLog.logWarning("El servicio " + servicio.getNumServicio() + " - " + servicio.getuGuid() + " - " + servicio.getuGuidServ() + " ya tiene un comprobante.");
        }
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Handles notification intents with action "REP" delivered while the activity already
        // exists, in the same way as onCreate does for the launching intent.
        if (intent!=null && intent.getAction()!=null && intent.getAction().equals("REP")) {
            NotificacionesUtils nu = new NotificacionesUtils(getDinaActivity());
            nu.compruebaNotificacion(intent, getDinaActivity());
        }
    }
}

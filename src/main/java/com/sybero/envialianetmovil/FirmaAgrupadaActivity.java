/*
 * Collects one handwritten signature, plus the receiver's DNI, name and notes, and applies it to
 * every delivery or pickup passed in the "repartos" extra. onCreate builds the item list and
 * total, and the save button works in two taps: the first shows the acceptance panel, the second
 * saves. Saving runs guardar directly, or first opens a full-screen dialog of document images when
 * any exist. guardar turns the traced strokes into scaled line segments, checks DNIs where
 * required, and calls firmaEnvio or firmaRecogida per item; each inserts a signature row and then
 * a delivered or collected row, deleting the signature if the second insert fails. All three share
 * boHayError and strErrores, which decide whether the screen closes with RESULT_OK or stays open
 * showing the errors.
 */
package com.sybero.envialianetmovil;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.sybero.envialianetmovil.adapters.GestionDocFirmasAdapter;
import com.sybero.envialianetmovil.entidades.EnvBultos;
import com.sybero.envialianetmovil.entidades.EnvImagenes;
import com.sybero.envialianetmovil.entidades.Envios;
import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.entidades.Repartos;
import com.sybero.envialianetmovil.entidades.SincEntregaEnvios;
import com.sybero.envialianetmovil.entidades.SincFirmas;
import com.sybero.envialianetmovil.entidades.SincFirmasRec;
import com.sybero.envialianetmovil.entidades.SincGestionDocFirmas;
import com.sybero.envialianetmovil.entidades.SincRecogidasRealizadas;
import com.sybero.envialianetmovil.firma.SignatureView;
import com.sybero.envialianetmovil.firma.brush.Coordenadas;
import com.sybero.envialianetmovil.listeners.CoordenadasListener;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.Image2Base64;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;
import com.sybero.envialianetmovil.utils.Vibrate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Activity that also handles touches on the signature pad, so every stroke on that view reaches
 * SignatureView through onTouch.
 */
public class FirmaAgrupadaActivity extends DinaActivity implements View.OnTouchListener {

    private SignatureView signatureView;
    private TextView tv_mensaje;
    /**
     * Items to sign, read once from the intent extras in onCreate; each entry is either a shipment
     * (TIPO_ENVIO) or a pickup (TIPO_RECOGIDA), and the same signature and form fields are applied
     * to all of them.
     */
    private ArrayList<Repartos> repartos;
    private ImageButton ib_guardar_firma,ib_borrar_firma,ib_ver_firma;
    /**
     * strErrores gathers one line per failed item during a save, and strTabla names the delivery
     * table chosen in guardar, which firmaEnvio then reads, so firmaEnvio must only run after
     * guardar has set it.
     */
    private String strErrores, strTabla;
    /**
     * Scale factors applied to every stroke coordinate before it is stored; both stay at 1 on
     * small screens and are derived from the display size in onCreate.
     */
    private float divisorHeight, divisorWidth;
    private Context context;
    private Configuracion cfg;
    private EditText et_dni, et_receptor, et_observaciones;
    /**
     * Error flag shared by guardar, firmaEnvio and firmaRecogida; guardar clears it at the start
     * of each attempt, and any method may set it, which keeps the screen open instead of
     * finishing.
     */
    private boolean boHayError;
    /**
     * Document images linked to the items, loaded once in onCreate; a non-empty list makes the
     * save go through the image dialog, and guardar stamps the signature image onto every entry.
     */
    private ArrayList<SincGestionDocFirmas> listGestionDocFirmas;
    private Dialog popUpGestionDocumentalFirmas;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Sum of the amounts pending collection over all items, shown as the total in euros.
     */
    private float fPendCobrar;
    /**
     * Last location read in firmaEnvio, kept as text so it can go straight into the delivery row.
     */
    private String strLatitud, strLongitud;
    /**
     * Each flag is set when at least one item needs a return, an acknowledgement of receipt, or
     * destination handling, and each adds a reminder line after a successful save.
     */
    private boolean boRetorno, boAcuse, boGestDes;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        DinaLog.logInfo("Abriendo la actividad de firmar repartos...");
        setContentView(R.layout.activity_firma_agrupada);

        // The extras bundle is used without a null check, so the starting intent must carry the
        // "repartos" list.
        Bundle extras = getIntent().getExtras();
        repartos = extras.getParcelableArrayList("repartos");
        fPendCobrar = 0;
        boRetorno = false;
        boAcuse = false;
        boGestDes = false;

        String strTexto;
        if (repartos != null && repartos.size() > 0) {

            // Builds a header followed by one item code per line, and in the same pass sums the
            // pending amounts and raises the reminder flags if any single item needs them.
            strTexto = "Se van a marcar como entregado los siguientes repartos: \n";
            for (int i = 0; i < repartos.size(); i++) {
                strTexto += repartos.get(i).getCodigo() + "\n";
                fPendCobrar += repartos.get(i).getfPendCobrar();
                if (repartos.get(i).isbRetorno()) boRetorno = true;
                if (repartos.get(i).isbAcuse()) boAcuse = true;
                if (repartos.get(i).isbGestDes()) boGestDes = true;
            }
        } else {
            // With no items the text says so, the total stays at 0, and the save button below gets
            // no listener, so only clearing the pad still reacts.
            strTexto = "No hay repartos por firmar";
        }

        ((TextView) findViewById(R.id.tv_entrega_agrupada_total)).setText("Total: " + fPendCobrar + " €");

        // Asignamos las propiedades del documento de firma:
        cfg = getConfiguracion();
        // Context kept for database, toast and image-list calls made later from listeners and the
        // save methods.
        context = getDinaActivity().getBaseContext();
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");

        signatureView = (SignatureView) findViewById(R.id.signatureView);
        signatureView.setOnTouchListener(this);

        ib_guardar_firma = (ImageButton) findViewById(R.id.ic_accion_guardar_firma);
        ib_borrar_firma = (ImageButton) findViewById(R.id.ic_accion_borrar_firma);
        ib_ver_firma = (ImageButton) findViewById(R.id.ic_accion_ver_firma);

        // Puts the buttons into their starting state: acceptance panel and view button hidden,
        // clear button shown, and the save button wired to the first of its two steps.
        if (repartos != null && repartos.size() > 0) {

            ib_guardar_firma.setOnClickListener(clickListenerAceptarFirma());
            findViewById(R.id.rl_acepta_firma).setVisibility(View.GONE);
            findViewById(R.id.ic_accion_ver_firma).setVisibility(View.GONE);
            findViewById(R.id.ic_accion_borrar_firma).setVisibility(View.VISIBLE);
        }
        ib_borrar_firma.setOnClickListener(clickListenerBorrarFirma());
        ib_ver_firma.setOnClickListener(clickListenerVerFirma());

        tv_mensaje = (TextView) findViewById(R.id.tv_mensaje);
        tv_mensaje.setText(strTexto);
        tv_mensaje.setTypeface(face);

        et_dni = (EditText) findViewById(R.id.et_dni);
        et_receptor = (EditText) findViewById(R.id.et_receptor);
        et_observaciones = (EditText) findViewById(R.id.et_observaciones);

        et_dni.setTypeface(face);
        et_receptor.setTypeface(face);
        et_observaciones.setTypeface(face);

        et_dni.setFilters(Funciones.getFiltroKeyboard());
        et_receptor.setFilters(Funciones.getFiltroKeyboard());
        et_observaciones.setFilters(Funciones.getFiltroKeyboard());


        // The scale factors use integer division before adding 0.7: a 1920x1080 screen gives
        // 1920/320 = 6, so 6.7 vertically, and 1080/240 = 4, so 4.7 horizontally; a 480-pixel
        // height gives 1/1.7.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        divisorHeight = 1;
        divisorWidth = 1;
        // Heights of 320 or less and widths of 240 or less keep the divisor at 1, so the
        // coordinates are stored unscaled.
        if (height > 320) {
            divisorHeight = (float) (((float) (height / 320)) + 0.7);
        }
        if (width > 240) {
            divisorWidth = (float) (((float) (width / 240)) + 0.7);
        }

        // Receiver for push messages aimed at the delivery driver; it copies the extras into a
        // Notificacion and displays it, and only logs any other action.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                DinaLog.logInfo("BroadcastReceiver: " + intent.getAction());
                if ("push_notificacion_repartidor".equals(intent.getAction())) {

                    Notificacion noti = new Notificacion();
                    noti.setTitulo(intent.getStringExtra("titulo"));
                    noti.setMensaje(intent.getStringExtra("mensaje"));
                    noti.setUrlImagen(intent.getStringExtra("urlImagen"));
                    noti.setFechaHora(intent.getStringExtra("fechaHora"));
                    noti.setEnlace(intent.getStringExtra("enlace"));

                    NotificacionesUtils notificacionesUtils = new NotificacionesUtils(getDinaActivity());
                    notificacionesUtils.muestraNotificacion(noti.getTitulo(), noti.getMensaje(),
                            noti.getUrlImagen(), noti.getEnlace(), getDinaActivity());

                } else {
                    DinaLog.logInfo("intent.getAction()");
                }
            }
        };

        // An intent with the action "REP" comes from a tapped notification, which is handled here
        // at creation and in onNewIntent when the activity is reused.
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("REP")) {
            NotificacionesUtils notificacionesUtils = new NotificacionesUtils(getDinaActivity());
            notificacionesUtils.compruebaNotificacion(getIntent(), getDinaActivity());
        }

        // Loads the document-signature entries for these items now, so the first save tap can
        // choose between the dialog and a direct save.
        listGestionDocFirmas = EnvImagenes.obtenerEnvImagenesFirmas(context, repartos);
        boHayError = false;
        DinaLog.logInfo("Hecho, abierta la actividad de firmar repartos.");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on resume and removed on pause, so push messages are only handled while this
        // screen is in the foreground.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("push_notificacion_repartidor"));

        // Clears the app's shown notifications each time the screen returns to the foreground.
        NotificacionesUtils.limpiaNotificaciones(getDinaActivity());
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * The view button returns from the acceptance panel to drawing mode and re-arms the save
     * button at its first step, so the next tap shows the panel again instead of saving.
     */
    private View.OnClickListener clickListenerVerFirma() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.rl_acepta_firma).setVisibility(View.GONE);
                findViewById(R.id.ic_accion_ver_firma).setVisibility(View.GONE);
                findViewById(R.id.ic_accion_borrar_firma).setVisibility(View.VISIBLE);
                ib_guardar_firma.setOnClickListener(clickListenerAceptarFirma());
            }
        };
    }

    /**
     * Clears the pad and restores the drawing layout; it does not touch the save button's
     * listener, which is already at its first step whenever this button is visible.
     */
    private View.OnClickListener clickListenerBorrarFirma() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DinaLog.logInfo("Borrando firma agrupada...");
                Vibrate.execute();
                signatureView.reset();
                findViewById(R.id.rl_acepta_firma).setVisibility(View.GONE);
                findViewById(R.id.ic_accion_ver_firma).setVisibility(View.GONE);
                findViewById(R.id.ic_accion_borrar_firma).setVisibility(View.VISIBLE);
                DinaLog.logInfo("Hecho, borrada firma agrupada.");
            }
        };
    }

    /**
     * Every touch on the pad is passed to SignatureView, and returning true consumes the event so
     * no other handler sees it.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        signatureView.onTouchEvent(motionEvent);
        return true;
    }

    /**
     * First save step: shows the acceptance panel and the view button, hides the clear button, and
     * swaps the save listener so that the next tap really saves.
     */
    private View.OnClickListener clickListenerAceptarFirma() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.rl_acepta_firma).setVisibility(View.VISIBLE);
                findViewById(R.id.ic_accion_ver_firma).setVisibility(View.VISIBLE);
                findViewById(R.id.ic_accion_borrar_firma).setVisibility(View.GONE);
                ib_guardar_firma.setOnClickListener(clickListenerGuardarFirma());
            }
        };
    }

    /**
     * Second save step: when document images exist, the save runs from the dialog's accept button;
     * otherwise it runs at once.
     */
    private View.OnClickListener clickListenerGuardarFirma() {
        DinaLog.logInfo("Guardando la firma de los repartos...");
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                if (listGestionDocFirmas.size() > 0) {
                    muestraPopUpGestionDocFirmas();
                } else {
                    guardar();
                }
                DinaLog.logInfo("Hecho, guardada la firma de los repartos.");
            }
        };
    }

    private void guardar() {

        boHayError = false;
        // Points of the drawn strokes in screen pixels; a point whose rounded X and Y are both -1
        // separates one stroke from the next.
        List<Coordenadas> coordenadas;
        coordenadas = signatureView.getCoordenadas();
        String strDatosFirma = "";
        int i, j;

        if (coordenadas != null && coordenadas.size() > 0) {

            // Each kept point becomes one line "x1 y1 x2 y2" joining it to the previous point,
            // both divided by the scale factors; for example (670,134) then (737,201) with
            // divisors 6.7 and 4.7 gives "143 20 157 30", built from previous x, previous y,
            // current x, current y.
            for (i = 0; i < coordenadas.size(); i++) {
                // Index 0 has no previous point, so segments start at the second point.
                if (i == 0) continue;

                if (Math.round(coordenadas.get(i).getX()) != -1 && Math.round(coordenadas.get(i).getY()) != -1) {

                    strDatosFirma += Math.round(coordenadas.get(i - 1).getX() / divisorWidth) + " " + Math.round(coordenadas.get(i - 1).getY() / divisorHeight) + " " +
                            Math.round(coordenadas.get(i).getX() / divisorWidth) + " " + Math.round(coordenadas.get(i).getY() / divisorHeight) + "\n";
                } else {
                    // On a separator the extra increment also skips the point after it, so no
                    // segment links the end of one stroke to the start of the next; that skipped
                    // point still serves as the start of the following segment.
                    i++;
                }
            }
            strErrores = "";

            if (repartos != null && repartos.size() > 0 && (strDatosFirma != null || strDatosFirma.trim().equals(""))) {

                // The delivery rows go to the user-specific table when login by user is
                // configured; firmaEnvio reads this field for its insert.
                strTabla = "SINC_ENTREGA_ENVIOS";
                if (cfg.isLoginUsuario()) {
                    strTabla = "SINC_ENTREGA_ENVIOS_USU";
                }

                // The DNI check runs over all items before anything is written, so one invalid DNI
                // adds a message for every shipment that needs it and saves nothing.
                for (j = 0; j < repartos.size(); j++) {
                    if (repartos.get(j).getTipo() == Repartos.TIPO_ENVIO && repartos.get(j).isBoDniOblig()) {

                        if (!Funciones.validaDni(et_dni.getText().toString())) {
                            boHayError = true;
                            strErrores += "No ha indicado un dni válido para el envio " + repartos.get(j).getCodigo() + "\n";
                        }
                    }
                }

                if (!boHayError) {
                    Repartos repartoActual;
                    for (i = 0; i < repartos.size(); i++) {
                        repartoActual = repartos.get(i);

                        if (repartoActual.getTipo() == Repartos.TIPO_ENVIO) {

                            // The pad is captured as a Base64 image for each shipment, and the
                            // same image string is written onto every document entry, even those
                            // that belong to other items.
                            Bitmap b = SignatureView.getBitmapFromView(signatureView);
                            String strImage = Image2Base64.bitmapToBase64String(b);

                            for (j = 0; j < listGestionDocFirmas.size(); j++) {
                                listGestionDocFirmas.get(j).settImagen(strImage);
                            }

                            if (repartoActual.isBoDniOblig()) {
                                firmaEnvio(repartoActual, strDatosFirma);
                            } else {
                                firmaEnvio(repartoActual, strDatosFirma);
                            }

                        } else if (repartoActual.getTipo() == Repartos.TIPO_RECOGIDA) {
                            // Items of any other type are skipped without a message.
                            firmaRecogida(repartoActual, strDatosFirma);
                        }
                    }
                }
            }

            // On error the messages replace the item list text and the image dialog closes, so the
            // user can correct the fields and save again; items already stored during this attempt
            // are not undone here.
            if (boHayError) {
                tv_mensaje.setText(strErrores);
                if (popUpGestionDocumentalFirmas != null && popUpGestionDocumentalFirmas.isShowing()) {
                    popUpGestionDocumentalFirmas.dismiss();
                }
            } else {

                String info = "";

                // Reminders come from the flags gathered in onCreate; with none, the activity
                // returns RESULT_OK straight away, otherwise only after the non-cancelable dialog
                // is confirmed.
                if (boAcuse) info += "Recuerde recoger el acuse de recibo.\n";
                if (boRetorno) info += "Recuerde recoger retorno.\n";
                if (boGestDes) info += "Recuerde gestionar en destino.\n";

                if (!info.equals("")) {

                    AlertDialog dialog;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    dialog = builder.setIcon(R.drawable.aviso).setCancelable(false).
                            setTitle("Recordatorio").
                            setMessage(info).
                            setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogo, int id) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }).show();

                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }

        } else {
            // No points means nothing was drawn, so only a message is shown and no item is
            // processed.
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se ha realizado la firma");
            DinaLog.logInfo("No se ha realizado la firma de los envios.");
        }

    }

    /**
     * Stores the signature for one pickup in SINC_FIRMAS_REC and marks it as collected in
     * SINC_RECOGIDAS_REALIZADAS, adding to strErrores and setting boHayError on failure.
     */
    private void firmaRecogida(Repartos repartoActual, String strDatosFirma) {

        boolean boRepoExiste = false;
        try {
            PDACliente.getInstanceDBAdapter(context).open(false);
            // The GUID is escaped into the query text; any returned row means the pickup already
            // has a signature.
            Cursor c = PDACliente.getInstanceDBAdapter(context).query("SELECT * FROM SINC_FIRMAS_REC WHERE " + SincFirmasRec.U_GUID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(repartoActual.getGuid())));
            if (c != null) {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    boRepoExiste = true;
                }
            }
        } catch (Exception e) {
            // A failed check is only logged, and the insert is then attempted as if no signature
            // existed.
            DinaLog.logError("No se ha podido comprobar si la recogida " + repartoActual.getCodigo() + " - " + repartoActual.getGuid() + " tiene firma.");
        }

        // A pickup that already has a signature is left as it is without an error, so it counts as
        // done in guardar.
        if (!boRepoExiste) {

            try {
                ContentValues initialValues = new ContentValues();
                initialValues.put(SincFirmasRec.U_GUID, repartoActual.getGuid());
                initialValues.put("T_FIRMA", strDatosFirma);
                // insert returns -1 when the row cannot be written; the database is closed right
                // after, whatever the result.
                long lres = PDACliente.getInstanceDBAdapter(context).insert("SINC_FIRMAS_REC", null, initialValues);
                try {
                    PDACliente.getInstanceDBAdapter(context).close();
                } catch (Exception ex) {
                    DinaLog.logError("No se ha podido cerrar la instancia de la base de datos.");
                }

                if (lres == -1) {
                    DinaLog.logInfo("No se ha podido guardar la firma de la recogida " + repartoActual.getCodigo() + " - " + repartoActual.getGuid() + ".");
                    strErrores += "No se ha podido guardar la firma de la recogida" + repartoActual.getCodigo() + "\n";
                    boHayError = true;
                } else {

                    PDACliente.getInstanceDBAdapter(context).open(true);
                    ContentValues valores = new ContentValues();
                    valores.put(SincRecogidasRealizadas.U_GUID, repartoActual.getGuid());
                    // The stored time is the device time plus the configured app-to-server
                    // difference, in "dd/MM/yyyy HH:mm:ss".
                    valores.put("D_FEC", Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
                    valores.put("V_DNI", Funciones.getFormatString(et_dni.getText().toString()));
                    valores.put("V_NOM", Funciones.getFormatString(et_receptor.getText().toString()));
                    valores.put("V_OBS", Funciones.getFormatString(et_observaciones.getText().toString()));
                    valores.put("I_BUL", Funciones.getFormatString(Integer.toString(repartoActual.getBultos())));
                    // The last argument is 1 here and 0 for shipments in firmaEnvio.
                    valores.put("B_RETRASO", Funciones.compruebaRetrasoPlanificacion(context, repartoActual.getGuid(), 1));
                    valores.put("F_PESO", Funciones.getFormatString(Float.toString(repartoActual.getfPeso())));

                    long lResultadoInsert = PDACliente.getInstanceDBAdapter(context).insert("SINC_RECOGIDAS_REALIZADAS", null, valores);

                    if (lResultadoInsert == -1) {
                        DinaLog.logError("Se ha guardado la firma de la recogida " + repartoActual.getCodigo() + " - " + repartoActual.getGuid() + " pero no se ha podido marcar como entregada");
                        strErrores += "Se ha guardado la firma de la recogida " + repartoActual.getCodigo() + " -  pero no se ha podido marcar como entregada\n";
                        boHayError = true;

                        // When the pickup cannot be marked as collected, the signature just
                        // inserted is deleted again, so a retry starts from scratch; a delete of
                        // zero rows only shows a message.
                        PDACliente.getInstanceDBAdapter(this).open(true);

                        DinaLog.logInfo("Borrando la firma del reparto " + repartoActual.getCodigo() + " - " + repartoActual.getGuid() + "...");
                        long lNumReg = PDACliente.getInstanceDBAdapter(this).delete("SINC_FIRMAS_REC", SincFirmasRec.getWhereDelete(repartoActual.getGuid()), null);
                        if (lNumReg == 0) {
                            DinaLog.logInfo("No se ha podido eliminar la firma del reparto " + repartoActual.getCodigo() + " - " + repartoActual.getGuid() + ".");
                            FuncionesAndroid.mostrarMensajeError(this.getLayoutInflater(), new Toast(this), "No se ha podido eliminar la firma");
                        } else {
                            DinaLog.logInfo("Borrada la firma del reparto " + repartoActual.getCodigo() + " - " + repartoActual.getGuid() + ".");
                        }

                        PDACliente.getInstanceDBAdapter(this).close();

                    } else {
                        // A successful pickup raises the global flag of pending synchronisation.
                        Constantes.AVISA_SINC_PEND = true;
                        DinaLog.logInfo("Se ha guardado la firma de la recogida " + repartoActual.getCodigo() + " - " + repartoActual.getGuid() + " correctamente.");
                    }
                }
            } catch (Exception e) {
                DinaLog.logError("No se ha podido guardar la firma de la recogida " + repartoActual.getCodigo() + " - " + repartoActual.getGuid() + ". ", e);
                strErrores += "No se ha podido guardar la firma de la recogida " + repartoActual.getCodigo() + "\n";
                boHayError = true;
            }
        } else {
            try {
                PDACliente.getInstanceDBAdapter(context).close();
            } catch (Exception ex) {
                DinaLog.logError("No se ha podido cerrar la instancia de la base de datos.");
            }
        }

    }

    /**
     * Stores the signature for one shipment in SINC_FIRMAS keyed by GUID and package list, then
     * writes the delivery row into strTabla, and finally saves the matching document signatures.
     */
    private void firmaEnvio(Repartos repartoActual,String strDatosFirma) {

        // Obtenemos la cadena de bultos:
        StringBuilder uiBultos = new StringBuilder();
        // Builds the package codes in their returned order joined by ";", such as "B1;B2;B3"; with
        // no packages the string is empty.
        ArrayList<EnvBultos> listBultosSeleccionados = EnvBultos.getBultosEnvio(this, new Envios(repartoActual.getGuid()), "ESTADO_BULTOS_REPARTO", cfg.isLoginUsuario());
        for(int i = 0; i < listBultosSeleccionados.size(); i++) {
            if (!uiBultos.toString().equals("")) {
                uiBultos.append(";");
                uiBultos.append(listBultosSeleccionados.get(i).getvBul());
            } else {
                uiBultos.append(listBultosSeleccionados.get(i).getvBul());
            }
        }

        // Vemos en la tabla de firmas si el envio tiene ya una firma:
        boolean boRepoExiste = false;
        try {
            PDACliente.getInstanceDBAdapter(context).open(false);
            // A shipment counts as already signed only when both the GUID and this exact package
            // string match, so the same shipment with a different package set gets a new row.
            Cursor c = PDACliente.getInstanceDBAdapter(context).query("SELECT * FROM SINC_FIRMAS WHERE " + SincFirmas.U_GUID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(repartoActual.getGuid())) + " AND V_BULTOS = " + DatabaseUtils.sqlEscapeString(uiBultos.toString()));
            if (c != null) {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    boRepoExiste = true;
                }
            }

        } catch (Exception e) {
            DinaLog.logError("No se ha podido comprobar si el envio " + repartoActual.getCodigo() + " - " + repartoActual.getGuid() + " tiene firma.");
            // A failed check sets boHayError, so guardar keeps the screen open even when the
            // inserts below succeed.
            boHayError = true;
        }

        if (!boRepoExiste) {

            try {
                ContentValues initialValues = new ContentValues();
                initialValues.put(SincFirmas.U_GUID, repartoActual.getGuid());
                initialValues.put("V_BULTOS", String.valueOf(uiBultos));
                initialValues.put("D_FEC_HORA_ALTA", Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
                initialValues.put("T_FIRMA", strDatosFirma);
                // The database is closed right after this insert, whatever it returns, and
                // reopened below for the delivery row.
                long lres = PDACliente.getInstanceDBAdapter(context).insert("SINC_FIRMAS", null, initialValues);

                try {
                    PDACliente.getInstanceDBAdapter(context).close();
                } catch (Exception ex) {
                    DinaLog.logError("No se ha podido cerrar la instancia de la base de datos.");
                }

                if (lres == -1) {
                    DinaLog.logInfo("No se ha podido guardar la firma del envio " + repartoActual.getCodigo() + " - " + repartoActual.getGuid() + ".");
                    strErrores += "No se ha podido guardar la firma del envio " + repartoActual.getCodigo() + "\n";
                    boHayError = true;
                } else {

                    // The location comes from the shared listener and is written as decimal-degree
                    // text.
                    Location l = CoordenadasListener.getInstance(this).getLocalizacion();
                    if (l != null) {
                        strLatitud = Double.toString(l.getLatitude());
                        strLongitud = Double.toString(l.getLongitude());
                    }
                    PDACliente.getInstanceDBAdapter(context).open(true);
                    ContentValues valores = new ContentValues();
                    valores.put(SincEntregaEnvios.U_GUID, repartoActual.getGuid());
                    valores.put("D_FEC", Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
                    valores.put("V_DNI", Funciones.getFormatString(et_dni.getText().toString()));
                    valores.put("V_NOM", Funciones.getFormatString(et_receptor.getText().toString()));
                    valores.put("V_OBS", Funciones.getFormatString(et_observaciones.getText().toString()));
                    // The delivery type is always "F" for deliveries made from this screen.
                    valores.put("V_TIPO_ENTR", Funciones.getFormatString("F"));
                    valores.put("F_PESO", Funciones.getFormatString(Float.toString(repartoActual.getfPeso())));
                    valores.put("V_LATITUD", strLatitud);
                    valores.put("V_LONGITUD", strLongitud);
                    valores.put("V_BULTOS", String.valueOf(uiBultos));
                    // The delay flag is only added for the general table, not the user-specific
                    // one.
                    if (strTabla.equals("SINC_ENTREGA_ENVIOS")) {
                        valores.put("B_RETRASO", Funciones.compruebaRetrasoPlanificacion(context, repartoActual.getGuid(), 0));
                    }

                    long lResultadoInsert = PDACliente.getInstanceDBAdapter(context).insert(strTabla, null, valores);

                    if (lResultadoInsert == -1) {
                        DinaLog.logError("Se ha guardado la firma del envio " + repartoActual.getCodigo() + " - " + repartoActual.getGuid() + " pero no se ha podido marcar como entregado.");
                        strErrores += "Se ha guardado la firma del envio " + repartoActual.getCodigo() + " pero no se ha podido marcar como entregado\n";
                        boHayError = true;

                        // When the delivery row fails, the signature row with the same GUID and
                        // package string is deleted so a retry can insert it again; if nothing is
                        // deleted, another error line is added.
                        PDACliente.getInstanceDBAdapter(this).open(true);

                        DinaLog.logInfo("Borrando la firma del envio " + repartoActual.getCodigo() + " - " + repartoActual.getGuid() + "...");
                        long lNumReg = PDACliente.getInstanceDBAdapter(this).delete("SINC_FIRMAS", SincFirmas.getWhereDelete(repartoActual.getGuid(), String.valueOf(uiBultos)), null);
                        if (lNumReg == 0) {
                            strErrores += "Se ha guardado la firma del envio " + repartoActual.getCodigo() + " pero no se ha podido marcar como entregado\n";
                            boHayError = true;
                        } else {
                            DinaLog.logInfo("Borrada la firma del envio " + repartoActual.getCodigo() + " - " + repartoActual.getGuid() + ".");
                        }

                        PDACliente.getInstanceDBAdapter(this).close();

                    } else {
                        // After a successful delivery, pending synchronisation is flagged and each
                        // document entry whose agency code plus delivery-note number equals the
                        // shipment code, for example "001" and "12345" matching "00112345", gets
                        // the shipment GUID and is stored.
                        Constantes.AVISA_SINC_PEND = true;
                        DinaLog.logInfo("Se ha guardado la firma del envio " + repartoActual.getCodigo() + " - " + repartoActual.getGuid() + " correctamente.");

                        for (int j = 0; j < listGestionDocFirmas.size(); j++) {
                            String strEnvio = listGestionDocFirmas.get(j).getvCodAgeCargo().concat(listGestionDocFirmas.get(j).getvAlbaran());
                            if (repartoActual.getCodigo().equals(strEnvio)) {
                                listGestionDocFirmas.get(j).setuGuidEnv(repartoActual.getGuid());
                                SincGestionDocFirmas.grabaFirmaDocumento(context, listGestionDocFirmas.get(j));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Like the other failures in this method, this path sets boHayError, so guardar
                // keeps the screen open.
                DinaLog.logError("No se ha podido guardar la firma del envio " + repartoActual.getCodigo() + " - " + repartoActual.getGuid() + ". ", e);
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "Se ha producido un error al guardar la firma del envio " + repartoActual.getCodigo() + " - " + repartoActual.getGuid());
                strErrores += "No se ha podido guardar la firma del envio " + repartoActual.getCodigo() + "\n";
                boHayError = true;
            }

        } else {
            // A shipment already signed with the same packages is skipped without an error; only
            // the database is closed.
            try {
                PDACliente.getInstanceDBAdapter(context).close();
            } catch (Exception ex) {
                DinaLog.logError("No se ha podido cerrar la instancia de la base de datos.");
            }
        }
    }

    /**
     * Adds nothing to the base behaviour; the push receiver is already removed in onPause.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same "REP" handling as in onCreate, for when a notification reaches an activity that is
        // already running.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("REP")) {
            NotificacionesUtils notificacionesUtils = new NotificacionesUtils(getDinaActivity());
            notificacionesUtils.compruebaNotificacion(intent, getDinaActivity());
        }
    }

    /**
     * Full-screen dialog that the user cannot dismiss by the back key or by touching outside; its
     * accept button runs guardar, which closes the activity on success or dismisses this dialog on
     * error.
     */
    private void muestraPopUpGestionDocFirmas() {

        popUpGestionDocumentalFirmas = new Dialog(this,
                android.R.style.Theme_NoTitleBar_Fullscreen);
        popUpGestionDocumentalFirmas.setCanceledOnTouchOutside(false);
        popUpGestionDocumentalFirmas.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popUpGestionDocumentalFirmas.setContentView(R.layout.pop_up_gestion_doc_firmas);
        popUpGestionDocumentalFirmas.setCancelable(false);
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");

        // Only touchable children of the list area get the custom font.
        ArrayList<View> views = popUpGestionDocumentalFirmas.findViewById(R.id.rl_list_fotos_doc).getTouchables();
        for (View vista : views) {
            if (vista instanceof TextView) {
                ((TextView) vista).setTypeface(face);
            }
        }

        popUpGestionDocumentalFirmas.findViewById(R.id.ib_acepta_gestion_doc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                guardar();
            }
        });

        // The contents and the exit button are set up before the dialog is shown.
        cargaPopUpGestionDocFirmas();
        popUpGestionDocumentalFirmas.show();
    }

    /**
     * Puts the dialog in list mode: the list and accept button are visible and the single image is
     * hidden. It also re-wires the exit button to this mode, since showing an image replaces that
     * listener.
     */
    private void cargaPopUpGestionDocFirmas() {

        popUpGestionDocumentalFirmas.findViewById(R.id.rl_list_fotos_doc).setVisibility(View.VISIBLE);
        popUpGestionDocumentalFirmas.findViewById(R.id.rl_foto_doc).setVisibility(View.GONE);
        popUpGestionDocumentalFirmas.findViewById(R.id.ib_acepta_gestion_doc).setVisibility(View.VISIBLE);

        ((ListView) popUpGestionDocumentalFirmas.findViewById(R.id.lv_fotos_doc)).setAdapter(new GestionDocFirmasAdapter(this, listGestionDocFirmas));

        ((ListView) popUpGestionDocumentalFirmas.findViewById(R.id.lv_fotos_doc)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int posicion, long l) {

                Vibrate.execute();
                cargaImagenGestionDocFirmas(posicion);
            }
        });

        popUpGestionDocumentalFirmas.findViewById(R.id.ib_salir_gestion_doc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                // In list mode the exit button closes the dialog; in image mode it returns to the
                // list.
                if (popUpGestionDocumentalFirmas.findViewById(R.id.rl_list_fotos_doc).getVisibility() == View.VISIBLE) {
                    popUpGestionDocumentalFirmas.dismiss();
                } else {
                    cargaPopUpGestionDocFirmas();
                }
            }
        });
    }

    /**
     * Shows one entry's image full size with zoom up to 10x and sets the exit button to return to
     * the list; the position must be a valid index into listGestionDocFirmas.
     */
    public void cargaImagenGestionDocFirmas(int posicion) {

        if (!listGestionDocFirmas.get(posicion).gettImagen().equals("")) {

            popUpGestionDocumentalFirmas.findViewById(R.id.rl_list_fotos_doc).setVisibility(View.GONE);
            popUpGestionDocumentalFirmas.findViewById(R.id.rl_foto_doc).setVisibility(View.VISIBLE);
            popUpGestionDocumentalFirmas.findViewById(R.id.ib_acepta_gestion_doc).setVisibility(View.GONE);

            try {
                // A decoding or display error is logged, shown as a message, and sends the dialog
                // back to list mode.
                Bitmap im = Image2Base64.stringBase64ToBitmap(listGestionDocFirmas.get(posicion).gettImagen());
                ((SubsamplingScaleImageView) popUpGestionDocumentalFirmas.findViewById(R.id.iv_foto_doc)).setImage(ImageSource.bitmap(im));
                ((SubsamplingScaleImageView) popUpGestionDocumentalFirmas.findViewById(R.id.iv_foto_doc)).setZoomEnabled(true);
                ((SubsamplingScaleImageView) popUpGestionDocumentalFirmas.findViewById(R.id.iv_foto_doc)).setMaxScale(10);

                popUpGestionDocumentalFirmas.findViewById(R.id.ib_salir_gestion_doc).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Vibrate.execute();
                        cargaPopUpGestionDocFirmas();
                    }
                });

            } catch (Exception e) {
                DinaLog.logError("Error al convertir la imagen acuse del en: " + e.getMessage(), e);
                FuncionesAndroid.mostrarMensajeError(this.getLayoutInflater(), new Toast(context), "No es posible mostrar la imagen");
                cargaPopUpGestionDocFirmas();
            }

        } else {
            DinaLog.logError("La imagen del envio viene en blanco");
            FuncionesAndroid.mostrarMensajeError(this.getLayoutInflater(), new Toast(context), "No es posible mostrar la imagen");
        }
    }

}

/*
 * Lets the user mark several deliveries as delivered at once, using one stamp photo and one shared
 * ID, recipient name and remarks. The capture button takes a photo into imagenTemp, and
 * onActivityResult previews it. The save button works in steps: the first press opens a
 * confirmation pane and rebinds the button to the saving listener. The next press either opens the
 * document-signature popup, whose accept button calls guardar, or calls guardar directly. guardar
 * checks the ID, then calls entregaEnvio for each delivery; entregaEnvio stores the stamp through
 * guardaSello and inserts a delivery row into the table named in strTabla. guardar resets and then
 * reads boHayError and strErrores, and entregaEnvio fills them in between.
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
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.sybero.envialianetmovil.adapters.GestionDocFirmasAdapter;
import com.sybero.envialianetmovil.entidades.EnvBultos;
import com.sybero.envialianetmovil.entidades.EnvImagenes;
import com.sybero.envialianetmovil.entidades.Envios;
import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.entidades.Repartos;
import com.sybero.envialianetmovil.entidades.SincDocCap;
import com.sybero.envialianetmovil.entidades.SincEntregaEnvios;
import com.sybero.envialianetmovil.entidades.SincGestionDocFirmas;
import com.sybero.envialianetmovil.entidades.SincGestionDocFotos;
import com.sybero.envialianetmovil.listeners.CoordenadasListener;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.Image2Base64;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;
import com.sybero.envialianetmovil.utils.Vibrate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The caller must put a parcelable list under the extra "repartos". onCreate reads that list and
 * iterates it directly, so the extra is a precondition for opening this screen.
 */
public class EntregaMasivaActivity extends DinaActivity {

    /**
     * Deliveries passed in by the caller. guardar checks and then delivers every one of them, in
     * list order.
     */
    private ArrayList<Repartos> repartos;

    /**
     * Stamp photo on disk, shared by capture, preview, save and cleanup. Null means no photo is
     * pending. The file is deleted on a cancelled capture, when the user leaves with back, and in
     * onDestroy.
     */
    private File imagenTemp;
    /**
     * Random upper-case UUID, created once per activity instance. It is the prefix of each temp
     * photo file and appears in the "capture not found" messages.
     */
    private String strGuidSello;
    private TextView tv_mensaje;
    private EditText et_dni;
    private EditText et_receptor;
    private EditText et_observaciones;
    /**
     * Reset by guardar and set by guardar or entregaEnvio. When it is true after the delivery
     * loop, guardar shows strErrores and keeps the screen open instead of finishing.
     */
    private boolean boHayError;
    /**
     * This flag and the next two are true when at least one delivery in the list carries that
     * mark. They only decide which reminder lines guardar shows after a successful save.
     */
    private boolean boRetorno;
    private boolean boAcuse;
    private boolean boGestDes;
    /**
     * Configuration from the base activity. Its user-login setting chooses the target table and
     * the package lookup. Its app-to-server time difference is added to every stored timestamp.
     */
    private Configuracion cfg;
    private Context context;
    /**
     * Table that receives delivery rows. guardar sets it before the first entregaEnvio call, and
     * entregaEnvio also compares it to decide whether to store the delay flag.
     */
    private String strTabla;
    /**
     * One line is added per problem found in a save round. guardar shows the whole text in the
     * message view when boHayError is set.
     */
    private String strErrores;
    /**
     * Last coordinates reported by the location listener. They are written only when a fix is
     * available, so a delivery without a fix reuses the previous delivery's values, or null if
     * there never was one.
     */
    private String strLatitud;
    private String strLongitud;

    /**
     * Full-screen popup, built only when there are signature documents to confirm. guardar
     * dismisses it when a save round ends with errors.
     */
    private Dialog popUpGestionDocumentalFirmas;
    /**
     * Signature-document entries loaded for these deliveries in onCreate. A non-empty list sends
     * saving through the popup. Before entregaEnvio runs, guardar sets the compressed stamp as the
     * image of every entry.
     */
    private ArrayList<SincGestionDocFirmas> listGestionDocFirmas;

    /* BroadcastReceiver */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Almacena el recurso view asociado
        DinaLog.logInfo("Abriendo la actividad de entrega masiva...");
        setContentView(R.layout.activity_entrega_masiva);

        // The extras bundle must exist and hold the list, because the loop below calls size() on
        // it.
        Bundle b = getIntent().getExtras();
        repartos = b.getParcelableArrayList("repartos");
        boRetorno = false;
        boAcuse = false;
        boGestDes = false;
        imagenTemp = null;
        // Uppercasing with the default locale keeps the hexadecimal UUID readable in file names
        // and messages.
        strGuidSello = UUID.randomUUID().toString().toUpperCase(Locale.getDefault());
        this.cfg = getConfiguracion();
        this.context = getDinaActivity().getBaseContext();
        // The font is loaded from assets and applied to the message view and the three input
        // fields below.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");
        // The save icon starts bound to the confirmation listener. The capture-state visibility
        // set here must match that binding, so the pane stays hidden until a photo is accepted.
        findViewById(R.id.ic_accion_captura_sello).setOnClickListener(clickListenerCapturarSello());
        findViewById(R.id.ic_accion_ver_sello).setOnClickListener(clickListenerVerSello());
        findViewById(R.id.ic_accion_guardar_sello).setOnClickListener(clickListenerAceptarSello());
        findViewById(R.id.rl_acepta_sello).setVisibility(View.GONE);
        findViewById(R.id.ic_accion_ver_sello).setVisibility(View.GONE);
        findViewById(R.id.ic_accion_captura_sello).setVisibility(View.VISIBLE);

        this.tv_mensaje = (TextView) findViewById(R.id.tv_mensaje);
        this.et_dni = (EditText) findViewById(R.id.et_dni);
        this.et_receptor = (EditText) findViewById(R.id.et_receptor);
        this.et_observaciones = (EditText) findViewById(R.id.et_observaciones);

        tv_mensaje.setTypeface(typeFace);
        et_dni.setTypeface(typeFace);
        et_receptor.setTypeface(typeFace);
        et_observaciones.setTypeface(typeFace);

        // Each input field gets the project's shared keyboard filter, which keeps the ID, name and
        // remarks restricted the same way as elsewhere.
        et_dni.setFilters(Funciones.getFiltroKeyboard());
        et_receptor.setFilters(Funciones.getFiltroKeyboard());
        et_observaciones.setFilters(Funciones.getFiltroKeyboard());

        // One pass builds the list of delivery codes, adds up the amounts still to be collected,
        // and raises each reminder flag if any delivery needs it. For example, two deliveries
        // owing 12.5 and 7.5 display "Total: 20.0 €".
        float totalEnvioAgrupado = 0;
        String mensaje = "Se van a marcar como entregado los siguientes repartos: \n";
        for (int j = 0; j < repartos.size(); j++) {
            mensaje += repartos.get(j).getCodigo() + "\n";
            totalEnvioAgrupado += repartos.get(j).getfPendCobrar();
            if(repartos.get(j).isbRetorno())
                boRetorno = true;
            if(repartos.get(j).isbAcuse())
                boAcuse = true;
            if(repartos.get(j).isbGestDes())
                boGestDes = true;
        }
        tv_mensaje.setText(mensaje);
        TextView tv_entrega_agrupada_total = (TextView) findViewById(R.id.tv_entrega_agrupada_total);
        tv_entrega_agrupada_total.setText("Total: "+totalEnvioAgrupado+" €");

        // Broadcast receiver notificaciones push
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DinaLog.logInfo("BroadcastReceiver: " + intent.getAction());

                if ("push_notificacion_repartidor".equals(intent.getAction())) {
                    // new push notification is received
                    Notificacion item = new Notificacion();
                    item.setTitulo(intent.getStringExtra("titulo"));
                    item.setMensaje(intent.getStringExtra("mensaje"));
                    item.setUrlImagen(intent.getStringExtra("urlImagen"));
                    item.setFechaHora(intent.getStringExtra("fechaHora"));
                    item.setEnlace(intent.getStringExtra("enlace"));
                    new NotificacionesUtils(getDinaActivity()).muestraNotificacion(item.getTitulo(), item.getMensaje(), item.getUrlImagen(), item.getEnlace(),getDinaActivity());
                } else {
                    DinaLog.logInfo("intent.getAction()");
                }
            }
        };

        // Codigo de envio
        if (getIntent() != null && getIntent().getAction() != null){
            if (getIntent().getAction().equals("REP")) {
                new NotificacionesUtils(getDinaActivity()).compruebaNotificacion(getIntent(), getDinaActivity());
            }
        }

        // Gestión documental de firmas
        listGestionDocFirmas = EnvImagenes.obtenerEnvImagenesFirmas(context, repartos);

        // The error flag starts cleared. guardar resets it again at the start of every save
        // attempt.
        boHayError = false;
        DinaLog.logInfo("Hecho, abierta la actividad de entrega masiva.");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registramos el BroadcastReceiver
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(mRegistrationBroadcastReceiver,new IntentFilter("push_notificacion_repartidor"));
        // Borramos las notificaciones del repartidor
        NotificacionesUtils.limpiaNotificaciones(getDinaActivity());
    }

    @Override
    protected void onPause() {
        // Quitamos el registro del BroadcastReceiver
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // While the confirmation pane is visible, back returns to the capture state through the
        // same listener as the view icon. Back only leaves the screen from the capture state.
        if(findViewById(R.id.rl_acepta_sello).getVisibility() == View.VISIBLE){
           clickListenerVerSello().onClick(null);
        }else {
            // When the user leaves with back, the pending photo is discarded. No delivery row is
            // written unless guardar ran first.
            super.onBackPressed();
            if (imagenTemp != null) {
                if (imagenTemp.exists()) {
                    imagenTemp.delete();
                }
            }
        }
    }

    /*
    onClick
    Se utilizan para asignar evento a los controles de la vista.
    */
    private View.OnClickListener clickListenerVerSello() {
        // Hides the confirmation pane and rebinds the save icon to the confirmation listener, so
        // the next press has to confirm the photo again before anything is saved.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.rl_acepta_sello).setVisibility(View.GONE);
                findViewById(R.id.ic_accion_ver_sello).setVisibility(View.GONE);
                findViewById(R.id.ic_accion_captura_sello).setVisibility(View.VISIBLE);
                findViewById(R.id.ic_accion_guardar_sello).setOnClickListener(clickListenerAceptarSello());
            }
        };
    }

    private View.OnClickListener clickListenerCapturarSello() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no app can handle the camera intent, pressing the button does nothing.
                Intent intentFoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (intentFoto.resolveActivity(getPackageManager()) != null) {
                    // Ocultamos la imagen del sello
                    findViewById(R.id.iv_sello).setVisibility(View.GONE);
                    // The previous photo is deleted first, so each activity keeps at most one
                    // pending temp file.
                    if (imagenTemp != null) {
                        if (imagenTemp.exists()) {
                            imagenTemp.delete();
                        }
                    }
                    File dirImagenes = SincGestionDocFotos.getDirImagenes();
                    dirImagenes.mkdirs();

                    try {
                        // createTempFile puts a generated part between the UUID prefix and
                        // ".jpeg". If it throws, the exception is only printed.
                        imagenTemp = File.createTempFile(strGuidSello, ".jpeg", dirImagenes);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (imagenTemp != null) {
                        try {
                            // FileProvider needs this authority to match the provider declared for
                            // the app. The resulting content URI lets the camera app write
                            // straight into imagenTemp.
                            Uri photoURI = FileProvider.getUriForFile(getBaseContext(),"com.sybero.envialianetmovil.provider",imagenTemp);
                            intentFoto.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            startActivityForResult(intentFoto, Constantes.RESULT_CAPTURAR_IMAGEN);
                        }catch(Exception e){
                            // Sin fichero de salida, la camara devuelve la miniatura en el intent
                            imagenTemp = null;
                            Intent intentFotoAux = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(intentFotoAux,
                                    Constantes.RESULT_CAPTURAR_IMAGEN);
                        }
                    }

                }
            }
        };
    }

    private View.OnClickListener clickListenerAceptarSello() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Comprobamos que ha devuelto la camara
                if (imagenTemp != null) {
                    if (imagenTemp.exists()) {
                        findViewById(R.id.rl_acepta_sello).setVisibility(View.VISIBLE);
                        findViewById(R.id.ic_accion_ver_sello).setVisibility(View.VISIBLE);
                        findViewById(R.id.ic_accion_captura_sello).setVisibility(View.GONE);
                        // The save icon is rebound to the saving listener, so the next press
                        // stores the deliveries instead of confirming again.
                        findViewById(R.id.ic_accion_guardar_sello).setOnClickListener(clickListenerGuardarSello());
                    } else {
                        FuncionesAndroid.mostrarMensajeError(
                                getLayoutInflater(), new Toast(context),
                                "No se ha realizado el sello");
                        DinaLog.logInfo("No se ha realizado el sello de los envios.");
                    }
                }else {
                    FuncionesAndroid.mostrarMensajeError(
                            getLayoutInflater(), new Toast(context),
                            "No se ha realizado el sello");
                    DinaLog.logInfo("No se ha realizado el sello de los envios.");
                }
            }
        };
    }

    /*
    Evento onClick.
    Utilizado para aceptar el sello.
    Almacena las imagene en la carpeta imagenes con el formato GUID + bultos + .jpeg
    */
    private View.OnClickListener clickListenerGuardarSello() {
        // This runs when the listener is built during the rebinding in the confirmation step, so
        // it is logged before any save has happened.
        DinaLog.logInfo("Guardando el sello de los repartos...");
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Vibrate.execute();
                // When there are signature documents, saving waits for the popup's accept button.
                // The popup calls guardar itself.
                if(listGestionDocFirmas.size() > 0) {
                    muestraPopUpGestionDocFirmas();
                }else {
                    guardar();
                }
                // Logged as soon as guardar returns or the popup opens, whatever the outcome.
                DinaLog.logInfo("Hecho, guardado el sello de los repartos.");
            }
        };
    }

    private void guardar(){
        // Both error holders are cleared so that messages from an earlier failed attempt do not
        // carry over.
        boHayError = false;
        strErrores = "";
        if (repartos != null && repartos.size() > 0) {
            strTabla = "SINC_ENTREGA_ENVIOS";
            // With user login enabled, delivery rows go to the per-user table instead.
            if (cfg.isLoginUsuario()) {
                strTabla = "SINC_ENTREGA_ENVIOS_USU";
            }
            // The ID is checked only for shipment-type deliveries that require it. All deliveries
            // share the single ID field, so an invalid ID adds one error line per such delivery;
            // two of them give two lines.
            for (int j = 0; j < repartos.size(); j++) {
                // Compruebo que el repartidor informo de un dni valido
                if (repartos.get(j).getTipo() == Repartos.TIPO_ENVIO && repartos.get(j).isBoDniOblig()) {
                    if (!Funciones
                            .validaDni(this.et_dni.getText().toString())) {
                        boHayError = true;
                        strErrores += "No ha indicado un dni válido para el envio " + repartos.get(j).getCodigo() + "\n";
                    }
                }
            }
            // Nothing is written unless every required ID check passed. One failure blocks the
            // whole group.
            if (!boHayError) {
                for (int j = 0; j < repartos.size(); j++) {
                    try {
                        // Comprimimos la imagen a base 64
                        Bitmap bp = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(Uri.fromFile(imagenTemp)));
                        bp = Bitmap.createScaledBitmap(bp, 480, 320, true);
                        String imagenComprimida = Image2Base64.bitmapToBase64String(bp);

                        // Guardamos la imagen en los documentos
                        for(int e = 0; e < listGestionDocFirmas.size(); e++){
                            listGestionDocFirmas.get(e).settImagen(imagenComprimida);
                        }
                    }catch (FileNotFoundException e){
                        e.printStackTrace();
                    }
                    entregaEnvio(repartos.get(j));
                }
            }
        }
        // On error the screen stays open and shows the collected errors. The popup is closed so
        // the user can correct the fields and save again.
        if (boHayError) {
            tv_mensaje.setText(strErrores);
            if (popUpGestionDocumentalFirmas != null) {
                if (popUpGestionDocumentalFirmas.isShowing()) {
                    popUpGestionDocumentalFirmas.dismiss();
                }
            }
        } else {
            // The reminders add up. For example, a group with acknowledgement and return flags
            // shows two lines in one dialog.
            String aviso = "";
            if (boAcuse) {
                aviso += "Recuerde recoger el acuse de recibo.\n";
            }
            if (boRetorno) {
                aviso += "Recuerde recoger retorno.\n";
            }
            if (boGestDes) {
                aviso += "Recuerde gestionar en destino.\n";
            }
            // With reminders, the result is sent and the screen closes only after OK is pressed.
            // Without reminders, it closes at once.
            if (!aviso.equals("")) {
                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.aviso)
                        .setCancelable(false)
                        .setTitle("Recordatorio")
                        .setMessage(aviso)
                        .setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        setResult(RESULT_OK);
                                        finish();
                                    }

                                }).show();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /*
    Guarda la imagen del sello en la carpeta imagenes,
    comprime y modifica su resloución.
    Retorna true si se ha guardado correctamente,
    si no retorna false
    */
    private boolean guardaSello(Repartos reparto, String bultos) {
        // Writes a scaled copy of the stamp under the delivery's guid and package list, then
        // records it in SINC_DOC_CAP. It returns false when the insert fails or any exception
        // occurs, and shows an error message in both cases.
        DinaLog.logInfo("Guardando la captura de sello " + reparto.getCodigo() + " - " + reparto.getGuid() + "...");

        boolean bRet = true;
        try {
            String path = imagenTemp.getAbsolutePath();
            int imagenAnchoEdit = 480;
            int imagenAltoEdit = 320;

            //Rebajamos las resoluciones
            Bitmap bp = FuncionesAndroid.getBitmapDesdeUrl(path,
                    480,
                    320);
            // Keeps orientation: portrait captures become 320 wide by 480 high, landscape ones 480
            // wide by 320 high.
            if (bp.getHeight() > bp.getWidth()) {
                imagenAnchoEdit = 320;
                imagenAltoEdit = 480;
            } else {
                imagenAnchoEdit = 480;
                imagenAltoEdit = 320;
            }

            // Stamp copies go to the SincDocCap image directory, while capture temp files use the
            // SincGestionDocFotos directory.
            File dirImagenes = SincDocCap.getDirImagenes();
            dirImagenes.mkdirs();
            //Cargamos la nueva imagen con el nuevo nombre
            File filenew = new File(dirImagenes, reparto.getGuid() + bultos + ".jpeg");
            Bitmap bp2 = Bitmap.createScaledBitmap(bp, imagenAnchoEdit, imagenAltoEdit, true);
            FileOutputStream imagenNew = null;
            try {
                imagenNew = new FileOutputStream(filenew);
                // JPEG quality 100 means the size reduction comes only from the resize, not from
                // the compression.
                bp2.compress(Bitmap.CompressFormat.JPEG, 100, imagenNew);
                imagenNew.close();
            } catch (FileNotFoundException e) {
                DinaLog.logInfo("Error al comprimir la imagen del reparto " + reparto.getCodigo() + " - " + reparto.getGuid() + ", no se ha encontrado la imagen.", e);
            } catch (IOException e) {
                DinaLog.logInfo("Error al comprimir la imagen del reparto " + reparto.getCodigo() + " - " + reparto.getGuid(), e);
            }

            //GUARDAMOS EN LA BBDD
            PDACliente.getInstanceDBAdapter(context).open(true);
            ContentValues cv = new ContentValues();

            cv.put(SincDocCap.U_GUID, reparto.getGuid());
            cv.put("V_BULTOS", String.valueOf(bultos));
            // The timestamp is device time plus the configured app-to-server difference. For
            // example, a difference of 60000 ms stores a time one minute ahead of the device
            // clock.
            cv.put("D_FEC_HORA_ALTA", Funciones.dateToString(new Date(System.currentTimeMillis()
                            + cfg.getDiferenciaTiempoAppYServer()),
                    "dd/MM/yyyy HH:mm:ss"));
            long insertId = PDACliente.getInstanceDBAdapter(context).insert(
                    "SINC_DOC_CAP", null, cv);

            // This code treats an insert result of -1 as failure.
            if (insertId == -1) {
                DinaLog.logInfo("No se ha podido guardar la captura de sello del reparto " + reparto.getCodigo() + " - " + reparto.getGuid());
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(),
                        new Toast(context),
                        "No se ha podido guardar la captura de sello");
                bRet = false;
            } else {
                bRet = true;
                DinaLog.logInfo("Guardada la captura de sello del reparto " + reparto.getCodigo() + " - " + reparto.getGuid());
            }
        } catch (Exception e) {
            DinaLog.logError("No se ha podido guardar la captura de sello del reparto " + reparto.getCodigo() + " - " + reparto.getGuid(), e);
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(),
                    new Toast(getBaseContext()),
                    "Se ha producido un error al guardar la captura de sello del reparto " + reparto.getCodigo() + " - " + reparto.getGuid());
            bRet = false;
        } finally {
            try {
                PDACliente.getInstanceDBAdapter(context).close();
            } catch (Exception ex) {
                DinaLog.logError("", ex);
            }
        }
        return bRet;
    }

    /**
     * Saves the stamp and the delivery row for one delivery, unless a stamp already exists for the
     * same guid and package list. If the delivery insert fails, the stamp row it just added is
     * removed.
     */
    private void entregaEnvio(Repartos item) {
        boolean haySello = false;
        String bultos = "";
        // Package codes in the delivery's reparto state are joined with ";", with no leading
        // separator. For example, "001" and "002" give "001;002".
        ArrayList<EnvBultos> listBultos = EnvBultos.getBultosEnvio(this, new Envios(item.getGuid()), "ESTADO_BULTOS_REPARTO", this.cfg.isLoginUsuario());
        for (int i = 0; i < listBultos.size(); i++) {
            if (!bultos.toString().equals("")) {
                bultos+= ";";
                bultos+= listBultos.get(i).getvBul();
            } else {
                bultos+= listBultos.get(i).getvBul();
            }
        }
        try {
            PDACliente.getInstanceDBAdapter(context).open(false);
            // Both values are escaped with sqlEscapeString before they go into the query.
            Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(
                    "SELECT * FROM SINC_DOC_CAP WHERE " + SincDocCap.U_GUID + " = "
                            + DatabaseUtils.sqlEscapeString(String.valueOf(item.getGuid())) + " AND "
                            + "V_BULTOS" + " = " + DatabaseUtils.sqlEscapeString(bultos));
            if (cursor != null) {
                cursor.moveToFirst();
                /* Sacamos por sistema la fila actual y avanzamos */
                while (cursor.isAfterLast() == false) {
                    /*SINC_DOC_CAP*/
                    haySello = true;
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            DinaLog.logError("No se ha podido comprobar si el envio " + item.getCodigo() + " - " + item.getGuid() + " tiene sello.");
            this.boHayError = true;
        }
        // Si no tiene sello
        if (haySello == false) {
            try {
                if (!guardaSello(item, String.valueOf(bultos))) {
                    return;
                }

                // Coordinates come from the shared location listener instance. A null fix leaves
                // the earlier values in place.
                Location loc = CoordenadasListener.getInstance(this).getLocalizacion();
                if (loc != null){
                    strLatitud = Double.toString(loc.getLatitude());
                    strLongitud = Double.toString(loc.getLongitude());
                }

                PDACliente.getInstanceDBAdapter(context).open(true);
                ContentValues cv = new ContentValues();
                cv.put(SincEntregaEnvios.U_GUID, item.getGuid());
                cv.put("D_FEC",
                        Funciones.dateToString(new Date(System.currentTimeMillis()+ this.cfg.getDiferenciaTiempoAppYServer()),
                        "dd/MM/yyyy HH:mm:ss"));
                cv.put("V_DNI",
                        Funciones.getFormatString(this.et_dni.getText().toString()));
                cv.put("V_NOM",
                        Funciones.getFormatString(this.et_receptor.getText().toString()));
                cv.put("V_OBS",
                        Funciones.getFormatString(this.et_observaciones.getText().toString()));
                // This batch screen always stores delivery type "S".
                cv.put("V_TIPO_ENTR", Funciones.getFormatString("S"));
                cv.put("F_PESO",
                        Funciones.getFormatString(Float.toString(item.getfPeso())));
                cv.put("V_LATITUD", strLatitud);
                cv.put("V_LONGITUD", strLongitud);
                cv.put("V_BULTOS", String.valueOf(bultos));

                // The delay flag is computed and stored only for the non-user table.
                if (strTabla.equals("SINC_ENTREGA_ENVIOS")) {
                    cv.put("B_RETRASO",
                            Funciones.compruebaRetrasoPlanificacion(this.context, item.getGuid(), 0));
                }
                long insertId = PDACliente.getInstanceDBAdapter(context)
                        .insert(strTabla, null, cv);
                if (insertId != -1) {
                    // A successful insert raises the global flag that signals pending data to
                    // synchronise.
                    Constantes.AVISA_SINC_PEND = true;
                    DinaLog.logInfo("Se ha guardado el sello del envio " + item.getCodigo() + " - " + item.getGuid() + " correctamente.");

                    // Guardamos la firma del documento
                    for(int i = 0; i < listGestionDocFirmas.size(); i++){
                        String strIdenEnvio = listGestionDocFirmas.get(i).getvCodAgeCargo().concat(listGestionDocFirmas.get(i).getvAlbaran());

                        if(item.getCodigo().equals(strIdenEnvio)){
                            listGestionDocFirmas.get(i).setuGuidEnv(item.getGuid());
                            SincGestionDocFirmas.grabaFirmaDocumento(context, listGestionDocFirmas.get(i));
                        }
                    }

                } else {
                    DinaLog.logError("Se ha guardado el sello del envio " + item.getCodigo() + " - " + item.getGuid() + " pero no se ha podido marcar como entregado.");
                    strErrores+= "Se ha guardado el sello del envio " + item.getCodigo() + " pero no se ha podido marcar como entregado\n";
                    this.boHayError = true;

                    // Borramos
                    PDACliente.getInstanceDBAdapter(this).open(true);
                    DinaLog.logInfo("Borrando el sello del envio " + item.getCodigo() + " - " + item.getGuid() + "...");
                    // A delete that removes no rows is also reported as an error.
                    if (PDACliente.getInstanceDBAdapter(this).delete(
                            "SINC_DOC_CAP",
                            SincDocCap.getWhereDelete(item.getGuid(), String.valueOf(bultos)), null) == 0) {
                        strErrores+= "Se ha guardado el sello del envio " + item.getCodigo() + " pero no se ha podido marcar como entregado\n";
                        this.boHayError = true;
                    } else {
                        DinaLog.logInfo("Borrada el sello del envio " + item.getCodigo() + " - " + item.getGuid() + ".");
                    }
                    PDACliente.getInstanceDBAdapter(this).close();
                }
            } catch (Exception ex) {
                DinaLog.logError("No se ha podido guardar el sello del envio " + item.getCodigo() + " - " + item.getGuid() + ". ", ex);
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()),
                        "Se ha producido un error al guardar el sello del envio " + item.getCodigo() + " - " + item.getGuid());
                strErrores += "No se ha podido guardar el sello del envio " + item.getCodigo() + "\n";
            }
        } else {
            // When a stamp already exists, no delivery row is written for this delivery; only the
            // database is closed.
            try {
                PDACliente.getInstanceDBAdapter(context).close();
            } catch (Exception e) {
                DinaLog.logError("No se ha podido cerrar la instancia de la base de datos.");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending photo is removed when the activity is destroyed. Stamp copies in the
        // SincDocCap directory are not affected.
        if (imagenTemp != null) {
            if (imagenTemp.exists()) {
                imagenTemp.delete();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Codigo de envio
        if (intent != null && intent.getAction() != null){
            if (intent.getAction().equals("REP")) {
                new NotificacionesUtils(getDinaActivity()).compruebaNotificacion(intent, getDinaActivity());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with any other request code is ignored.
        if (requestCode == Constantes.RESULT_CAPTURAR_IMAGEN) {
            if (resultCode == RESULT_OK) {
                // A null imagenTemp here means the fallback capture without an output file was
                // used. The thumbnail from the extras is written to the SincDocCap directory as a
                // JPEG, named in yyyyMMddHHmmss format.
                if (imagenTemp == null) {
                    Bitmap bp = (Bitmap) data.getExtras().get("data");
                    File dirImagenes = SincDocCap.getDirImagenes();
                    dirImagenes.mkdirs();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    imagenTemp = new File(dirImagenes, sdf.format(new Date())
                            + ".jpeg");
                    try {
                        FileOutputStream stream = new FileOutputStream(
                                imagenTemp);
                        /*
                         * Write bitmap to file using JPEG and 100% quality hint
                         * for JPEG.
                         */
                        bp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        stream.flush();
                        stream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The photo is shown in the zoomable view, with zoom up to ten times. The view
                // becomes visible again after the capture click had hidden it.
                if (imagenTemp.exists()) {
                    Bitmap bitmap = FuncionesAndroid.getBitmapDesdeUrl(imagenTemp.getAbsolutePath(), -1, -1);
                    ((SubsamplingScaleImageView)findViewById(R.id.iv_sello)).setImage(ImageSource.bitmap(bitmap));
                    ((SubsamplingScaleImageView)findViewById(R.id.iv_sello)).setZoomEnabled(true);
                    ((SubsamplingScaleImageView)findViewById(R.id.iv_sello)).setMaxScale(10f);
                    findViewById(R.id.iv_sello).setVisibility(View.VISIBLE);
                } else {
                    DinaLog.logInfo("No se ha encontrado la captura " + strGuidSello + ".");
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(),
                            new Toast(context), "No se ha encontrado la captura " + strGuidSello);
                }
            } else {
                // On a cancelled or failed capture, the file is deleted and the reference cleared,
                // so accepting afterwards shows "No se ha realizado el sello".
                if (imagenTemp != null) {
                    if (imagenTemp.exists()) {
                        imagenTemp.delete();
                    }
                }
                imagenTemp = null;
            }

        }
    }

    /*
    muestraPopUpGestionDocFirmas.
    Muestra el pop up de gestión documental
     */
    private void muestraPopUpGestionDocFirmas(){
        // The popup is full screen and cannot be cancelled by back or by touching outside. It
        // closes only through its exit button or through guardar on error.
        popUpGestionDocumentalFirmas = new Dialog(this, android.R.style.Theme_NoTitleBar_Fullscreen);
        popUpGestionDocumentalFirmas.setCanceledOnTouchOutside(false);
        popUpGestionDocumentalFirmas.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popUpGestionDocumentalFirmas.setContentView(R.layout.pop_up_gestion_doc_firmas);
        popUpGestionDocumentalFirmas.setCancelable(false);

        Typeface typefaceGNC = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");

        // Only the touchable views inside the list area get the font.
        ArrayList<View> allViews = popUpGestionDocumentalFirmas.findViewById(R.id.rl_list_fotos_doc).getTouchables();

        for(int i = 0; i < allViews.size(); i++){
            if (allViews.get(i) instanceof TextView) {
                ((TextView) allViews.get(i)).setTypeface(typefaceGNC);
            }
        }

        // Accepting in the popup runs the same guardar as the screen without documents.
        popUpGestionDocumentalFirmas.findViewById(R.id.ib_acepta_gestion_doc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                guardar();
            }
        });
        // The list is loaded before the popup is shown, so it opens in list mode.
        cargaPopUpGestionDocFirmas();
        popUpGestionDocumentalFirmas.show();
   }

    /*
    cargaPopUpGestionDocFirmas.
    Muestra la lista de imagenes de la firma
    */
    private void cargaPopUpGestionDocFirmas(){
        // List mode: shows the list and the accept button, and hides the single-photo area. The
        // exit handler is rebound every time this runs.
        popUpGestionDocumentalFirmas.findViewById(R.id.rl_list_fotos_doc).setVisibility(View.VISIBLE);
        popUpGestionDocumentalFirmas.findViewById(R.id.rl_foto_doc).setVisibility(View.GONE);
        popUpGestionDocumentalFirmas.findViewById(R.id.ib_acepta_gestion_doc).setVisibility(View.VISIBLE);
        ((ListView) popUpGestionDocumentalFirmas.findViewById(R.id.lv_fotos_doc)).setAdapter(
                new GestionDocFirmasAdapter(this, listGestionDocFirmas));
        ((ListView)popUpGestionDocumentalFirmas.findViewById(R.id.lv_fotos_doc)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Tapping an entry opens that entry's image in photo mode.
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                Vibrate.execute();
                cargaImagenGestionDocFirmas(position);
            }
        });
        popUpGestionDocumentalFirmas.findViewById(R.id.ib_salir_gestion_doc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                // In list mode, exit closes the popup without saving. In photo mode, it goes back
                // to the list.
                if(popUpGestionDocumentalFirmas.findViewById(R.id.rl_list_fotos_doc).getVisibility() == View.VISIBLE){
                    popUpGestionDocumentalFirmas.dismiss();
                }else {
                    cargaPopUpGestionDocFirmas();
                }
            }
        });
    }

    /*
    cargaImagenGestionDocFirmas.
    Muestra la imagen del acuse seleccionado
     */
    public void cargaImagenGestionDocFirmas(int position){
        // An entry whose image is an empty string cannot be shown, and the popup stays in list
        // mode.
        if (!listGestionDocFirmas.get(position).gettImagen().equals("")) {
            popUpGestionDocumentalFirmas.findViewById(R.id.rl_list_fotos_doc).setVisibility(View.GONE);
            popUpGestionDocumentalFirmas.findViewById(R.id.rl_foto_doc).setVisibility(View.VISIBLE);
            popUpGestionDocumentalFirmas.findViewById(R.id.ib_acepta_gestion_doc).setVisibility(View.GONE);

            try{
                // The base64 image is decoded and shown in the zoomable view. After guardar has
                // run, this is the stamp that guardar stored in every entry.
                Bitmap bitmap = Image2Base64.stringBase64ToBitmap(listGestionDocFirmas.get(position).gettImagen());
                ((SubsamplingScaleImageView)popUpGestionDocumentalFirmas.findViewById(R.id.iv_foto_doc))
                        .setImage(ImageSource.bitmap(bitmap));
                ((SubsamplingScaleImageView)popUpGestionDocumentalFirmas.findViewById(R.id.iv_foto_doc)).setZoomEnabled(true);
                ((SubsamplingScaleImageView)popUpGestionDocumentalFirmas.findViewById(R.id.iv_foto_doc)).setMaxScale(10f);

                // In photo mode, exit is rebound to go back to the list instead of closing the
                // popup.
                popUpGestionDocumentalFirmas.findViewById(R.id.ib_salir_gestion_doc).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Vibrate.execute();
                        cargaPopUpGestionDocFirmas();
                    }
                });
            }catch(Exception e){
                DinaLog.logError("Error al convertir la imagen acuse del en: " + e.getMessage(), e);
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(),
                        new Toast(context), "No es posible mostrar la imagen");
                cargaPopUpGestionDocFirmas();
            }

        }else {
            DinaLog.logError("La imagen del envio viene en blanco");
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(),
                    new Toast(context), "No es posible mostrar la imagen");
        }
    }
}

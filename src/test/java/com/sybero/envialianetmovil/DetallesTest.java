/*
 * Runs the shipment, pickup and urban-service detail screens under Robolectric, against the test
 * server, after logging in as a driver. Each test drives the real activities through clicks, typed
 * text, camera frames and results sent back from child screens. It then checks two things: the
 * rows the app wrote to the local SQLite tables, read with filas/fila, and the nodes the test
 * server received after sincronizar, read with ultimo. The helpers at the end launch detail
 * screens with the intent extras their callers use, chain parent and child activities through
 * abrirDesde and volverA, sign on the signature pad and build synthetic NV21 camera frames.
 * AlmacenTest also uses these package-visible helpers.
 */
package com.sybero.envialianetmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.sybero.envialianetmovil.entidades.SincDocCap;
import com.sybero.envialianetmovil.entidades.SincEnviosIncidencia;
import com.sybero.envialianetmovil.entidades.SincGestionDocFotos;
import com.sybero.envialianetmovil.firma.SignatureView;
import com.sybero.envialianetmovil.layouts.MyJavaCameraView;
import com.sybero.envialianetmovil.services.Services;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pantallas de detalle de envío, recogida y servicio urbano, y lo que se hace desde ellas: entregar,
 * realizar, incidentar, volver a reparto, ver fotos, contra el servidor de pruebas tras entrar como
 * repartidor.
 */
@RunWith(RobolectricTestRunner.class)
public class DetallesTest {

    // Job 1: detalle de envío, recogida y servicio, y el detalle ampliado configurado por el servidor
    @Test
    public void losDetallesMuestranElRepartoYElDetalleAmpliado() {
        MainActivity main = Pruebas.entrarRepartidor();
        // Picks the first bundle that has a non-empty client barcode, so the search below has a
        // barcode to look up.
        Map<String, String> bulto = fila("ENV_BULTOS", "V_COD_BARRAS_CLI <> ?", "");
        // Loads the shipment that owns that bundle. The later destination and bundle-count checks
        // compare against it.
        Map<String, String> env = fila("ENVIOS", "V_ALBARAN = ?", bulto.get("V_ALBARAN"));
        // La búsqueda por lectura abre el detalle con el código largo (agencia cargo + origen + albarán + bulto)
        assertEquals("", Busqueda.buscarEnvio(main, bulto.get("V_COD_BARRAS_CLI"), true));
        // iniciada drops every started-for-result entry until it finds one aimed at
        // DetalleEnvioActivity, so other screens opened by the search are ignored.
        Intent i = iniciada(main, DetalleEnvioActivity.class).intent;
        // The search turns the client barcode into the 25-character long code described in the
        // comment above, not into the raw barcode.
        assertEquals(25, i.getStringExtra("envio").length());
        // setup() runs create, start and resume. Pruebas.esperar then lets queued main-thread work
        // finish before the views are read.
        DetalleEnvioActivity detalle = Robolectric.buildActivity(DetalleEnvioActivity.class, i).setup().get();
        Pruebas.esperar();
        assertTrue(Pruebas.texto(detalle, R.id.tv_detalle_envio_destinatario).contains(env.get("V_NOM_DES")));
        // The bundles counter is shown as "loaded/total". For example, one ENV_BULTOS row for a
        // shipment with I_BUL 1 gives "1/1".
        assertEquals(filas("ENV_BULTOS", "V_ALBARAN = ?", env.get("V_ALBARAN")).size() + "/" + env.get("I_BUL"),
                Pruebas.texto(detalle, R.id.tv_detalle_envio_bultos));
        // Opening the extended detail must add one child view per field flagged visible in
        // VAR_GEN_DET_AMPL_ENVIOS.
        detalle.findViewById(R.id.btn_detalle_envio_ampliado).performClick();
        assertTrue(Pruebas.visible(detalle, R.id.fl_detalle_envio_ampliado));
        int ampliados = filas("VAR_GEN_DET_AMPL_ENVIOS", "B_VISIBLE = ?", "True").size();
        // Guards against a trivial pass: if no fields were configured, both counts would be 0.
        assertTrue(ampliados > 0);
        assertEquals(ampliados, ((ViewGroup) detalle.findViewById(R.id.ll_detalle_ampliado_envio)).getChildCount());

        // Un envío preasignado aún no está en ENVIOS: se lee de la preasignación (PreAsignadosAdapter)
        Map<String, String> pre = fila("ENV_PREASIGNACIONES", null);
        // The extras match those set for a pre-assigned shipment: the code is agency plus albarán
        // taken from ENV_PREASIGNACIONES, and the flag boPreAsig is set.
        Intent ip = new Intent(RuntimeEnvironment.getApplication(), DetalleEnvioActivity.class)
                .putExtra("envio", pre.get("V_COD_AGE_CARGO") + pre.get("V_ALBARAN"))
                .putExtra("estadoBultosEnvio", "ESTADO_BULTOS_PREASIGNADO").putExtra("boPreAsig", true);
        DetalleEnvioActivity dp = Robolectric.buildActivity(DetalleEnvioActivity.class, ip).setup().get();
        assertTrue(Pruebas.texto(dp, R.id.tv_detalle_envio_destinatario).contains(pre.get("V_NOM_DES")));
        // A pre-assigned shipment cannot be delivered from its detail, so the deliver button must
        // be hidden.
        assertFalse(Pruebas.visible(dp, R.id.btn_detalle_envio_entregar));

        // Only pickups with at least one destination are chosen, because the extended detail and
        // the destinations list need them.
        Map<String, String> rec = fila("RECOGIDAS", "I_NUM_DES > ?", "0");
        DetalleRecogidaActivity dr = abrirRecogida(rec.get("V_COD"));
        assertTrue(Pruebas.texto(dr, R.id.tv_detalle_recogida_remitente).contains(rec.get("V_NOM_ORI")));
        // The same rule applies to pickups: one child view per visible field in
        // VAR_GEN_DET_AMPL_RECOGIDAS.
        assertEquals(filas("VAR_GEN_DET_AMPL_RECOGIDAS", "B_VISIBLE = ?", "True").size(),
                ((ViewGroup) dr.findViewById(R.id.ll_detalle_ampliado_recogida)).getChildCount());

        Map<String, String> su = fila("SERV_URB", null);
        DetalleServicioUrbanoActivity ds = abrirServicio(su.get("U_GUID"));
        assertTrue(Pruebas.texto(ds, R.id.tv_detalle_serv_urbano_direccion).contains(su.get("V_DIR")));
        // The reassign button shows because abrirServicio sets verBtnReasignarRepartidor.
        assertTrue(Pruebas.visible(ds, R.id.btn_detalle_serv_urbano_reasignar));
    }

    // Job 2: entrega con nombre, DNI y firma; la siguiente sincronización la envía y el servidor la guarda
    @Test
    public void laEntregaConFirmaSeGuardaYLlegaAlServidor() throws Exception {
        // main is kept so the sync near the end runs from the main screen.
        MainActivity main = Pruebas.entrarRepartidor();
        // Chooses a single-bundle shipment with no PIN, no DNI validation and state code AR. Such
        // a shipment goes through a plain delivery form with no PIN or DNI check.
        Map<String, String> env = fila("ENVIOS", "I_BUL = ? and (V_PIN is null or V_PIN = ?) and B_VALIDA_DNI = ? and V_COD_TIPO_EST = ?", "1", "", "0", "AR");
        DetalleEnvioActivity detalle = abrirEnvio(env.get("V_COD_AGE_CARGO") + env.get("V_ALBARAN"));
        // 311 is the request code the detail is expected to use when it opens the delivery screen.
        EntregaRepartoActivity entrega = (EntregaRepartoActivity) abrirDesde(detalle, R.id.btn_detalle_envio_entregar, 311);
        assertTrue(Pruebas.visible(entrega, R.id.accion_gestion_doc));
        // Foto documental con la cámara
        Pruebas.instalarCamara();
        entrega.findViewById(R.id.accion_gestion_doc).performClick();
        Dialog fotos = ShadowDialog.getLatestDialog();
        fotos.findViewById(R.id.ib_foto_gestion_doc).performClick();
        ((ListView) fotos.findViewById(R.id.lv_tipos_imagen)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult foto = shadowOf(entrega).getNextStartedActivityForResult();
        // The camera is expected to write into a file the app created in the photos folder. The
        // test fills every file there with a real 480x320 JPEG so the saved photo can be decoded.
        for (File f : SincGestionDocFotos.getDirImagenes().listFiles()) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // A null data intent simulates a camera that wrote to the given file and returned no
        // thumbnail.
        shadowOf(entrega).receiveResult(foto.intent, Activity.RESULT_OK, null);
        fotos.findViewById(R.id.ib_acepta_gestion_doc).performClick();
        // The photo is accepted before leaving the dialog, so the SINC_GESTION_DOC_FOTOS row
        // exists before the delivery is saved.
        fotos.findViewById(R.id.ib_salir_gestion_doc).performClick();
        Pruebas.escribir(entrega, R.id.et_entregar_reparto_receptor, "Ana Pérez");
        Pruebas.escribir(entrega, R.id.et_entregar_reparto_dni, "12345678Z");
        // The signature is drawn after the name and DNI are typed, just before the deliver action,
        // which needs a signature or stamp.
        firmar(entrega);
        entrega.findViewById(R.id.accion_entregar_reparto).performClick();
        Pruebas.esperar();
        // Forwarding the delivery result must make the detail finish as well.
        volverA(detalle, entrega);
        assertTrue(detalle.isFinishing());
        // The delivery is stored locally under the shipment's U_GUID until it is synchronized.
        assertEquals("Ana Pérez", fila("SINC_ENTREGA_ENVIOS", "U_GUID = ?", env.get("U_GUID")).get("V_NOM"));

        // La foto, guardada en la carpeta pública como la dejaba una versión anterior, también se envía
        String nombre = fila("SINC_GESTION_DOC_FOTOS", null).get("U_GUID") + ".jpeg";
        // The test moves the photo file out of the app folder into the public external folder
        // "EnvialianetMovil/gestionDoc". It asserts that both mkdirs and the rename succeed.
        File publica = new File(Environment.getExternalStoragePublicDirectory("EnvialianetMovil"), "gestionDoc");
        assertTrue(publica.mkdirs() && new File(SincGestionDocFotos.getDirImagenes(), nombre).renameTo(new File(publica, nombre)));
        // After the sync the server must have the DNI, and the photo must arrive as T_IMAGEN with
        // more than 100 characters, which shows the moved file was found and read. The local
        // delivery table must be emptied.
        sincronizar(main);
        assertEquals("12345678Z", ultimo("SINC_ENTREGA_ENVIOS").get("V_DNI"));
        assertTrue(ultimo("SINC_GESTION_DOC_FOTOS").get("T_IMAGEN").length() > 100);
        assertTrue(filas("SINC_ENTREGA_ENVIOS", null).isEmpty());
    }

    @Test
    public void laEntregaSinFirmaOConPinErroneoSeRechaza() {
        Pruebas.entrarRepartidor();
        // Any shipment with a non-empty PIN. Its delivery screen asks for the PIN.
        Map<String, String> env = fila("ENVIOS", "V_PIN <> ?", "");
        EntregaRepartoActivity entrega = (EntregaRepartoActivity) abrirDesde(
                abrirEnvio(env.get("V_COD_AGE_CARGO") + env.get("V_ALBARAN")), R.id.btn_detalle_envio_entregar, 311);
        // Pressing deliver with no signature and no PIN is rejected with the notice below.
        entrega.findViewById(R.id.accion_entregar_reparto).performClick();
        assertEquals("Debe realizar un sello o firma", Pruebas.ultimoAviso());
        // A wrong PIN is reported as soon as it is typed: no deliver press is needed. The
        // correct-PIN indicator stays hidden.
        Pruebas.escribir(entrega, R.id.et_entregar_reparto_pin, "0000");
        assertEquals("Pin 0000 incorrecto", Pruebas.ultimoAviso());
        assertFalse(Pruebas.visible(entrega, R.id.tv_pin_correcto));
        // No delivery row may have been written by either failed attempt.
        assertTrue(filas("SINC_ENTREGA_ENVIOS", null).isEmpty());
    }

    // Job 2: entrega segura con el PIN del envío, sin firma
    @Test
    public void laEntregaSeguraConPinSeGuardaSinFirma() {
        Pruebas.entrarRepartidor();
        Map<String, String> env = fila("ENVIOS", "V_PIN <> ?", "");
        EntregaRepartoActivity entrega = (EntregaRepartoActivity) abrirDesde(
                abrirEnvio(env.get("V_COD_AGE_CARGO") + env.get("V_ALBARAN")), R.id.btn_detalle_envio_entregar, 311);
        // Typing the shipment's own PIN shows the correct-PIN indicator and allows delivery
        // without a signature.
        Pruebas.escribir(entrega, R.id.et_entregar_reparto_pin, env.get("V_PIN"));
        assertTrue(Pruebas.visible(entrega, R.id.tv_pin_correcto));
        entrega.findViewById(R.id.accion_entregar_reparto).performClick();
        Pruebas.esperar();
        // A secure delivery goes to SINC_ENTREGA_PIN and then closes the delivery screen.
        assertFalse(filas("SINC_ENTREGA_PIN", null).isEmpty());
        assertTrue(entrega.isFinishing());
    }

    // Job 3: captura de sello con la cámara (OpenCV); el repartidor pulsa Guardar al encontrarse el sello
    @Test
    @Config(qualifiers = "w700dp-h700dp-mdpi")
    public void elSelloCapturadoConLaCamaraSeGuardaConLaEntrega() throws Exception {
        // This test runs on a 700x700 dp mdpi screen, as set by the @Config qualifier above it.
        Pruebas.entrarRepartidor();
        Map<String, String> env = fila("ENVIOS", "I_BUL = ? and (V_PIN is null or V_PIN = ?) and B_VALIDA_DNI = ? and V_COD_TIPO_EST = ?", "1", "", "0", "AR");
        String codigo = env.get("V_COD_AGE_CARGO") + env.get("V_ALBARAN");
        DetalleEnvioActivity detalle = abrirEnvio(codigo);
        // The stamp button on the detail opens the same delivery screen with request code 311. The
        // stamp action inside it then opens CapturaSelloActivity with 10000.
        EntregaRepartoActivity entrega = (EntregaRepartoActivity) abrirDesde(detalle, R.id.btn_detalle_envio_sello, 311);
        CapturaSelloActivity captura = (CapturaSelloActivity) abrirDesde(entrega, R.id.accion_entregar_reparto_sello_marcas, 10000);
        captura.findViewById(R.id.entendido).performClick();
        SurfaceView camara = captura.findViewById(R.id.captura_sello_activity_jsv);
        // Emitting a 640x480 surface change on the fake holder is what lets the camera view start
        // the preview, so getCamera can return a camera afterwards.
        shadowOf(camara).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 640, 480);
        Pruebas.esperar();
        Camera cam = ((MyJavaCameraView) camara).getCamera();
        Camera.Size tam = cam.getParameters().getPreviewSize();
        // The frame is built for the preview size the camera actually chose, so the NV21 buffer
        // length matches what the preview callback expects.
        byte[] cuadro = etiqueta(codigo, tam.width, tam.height);
        // Up to 20 identical frames are fed, stopping as soon as the save icon appears. The
        // assertion message reports failure if the stamp is never detected.
        for (int i = 0; i < 20 && !Pruebas.visible(captura, R.id.iv_guardar_sello); i++) {
            shadowOf(cam).invokePreviewCallback(cuadro);
            Pruebas.esperar();
        }
        assertTrue("No se ha encontrado el sello", Pruebas.visible(captura, R.id.iv_guardar_sello));
        captura.findViewById(R.id.iv_guardar_sello).performClick();
        // Saving closes the capture screen, and its result returns to the delivery screen.
        volverA(entrega, captura);
        Pruebas.escribir(entrega, R.id.et_entregar_reparto_receptor, "Sello");
        entrega.findViewById(R.id.accion_entregar_reparto).performClick();
        Pruebas.esperar();
        // A stamped delivery is stored with V_TIPO_ENTR "S", and exactly one captured-document row
        // must hold the shipment's guid inside its U_GUID.
        assertEquals("S", fila("SINC_ENTREGA_ENVIOS", "U_GUID = ?", env.get("U_GUID")).get("V_TIPO_ENTR"));
        assertEquals(1, filas("SINC_DOC_CAP", "U_GUID like ?", "%" + env.get("U_GUID") + "%").size());
    }

    // Job 3: etiqueta sin marcas: el escáner lee la etiqueta (petición 511) y la entrega lleva su foto
    @Test
    public void laEtiquetaSinMarcasSeLeeConElEscanerYSeEntregaConSuFoto() throws Exception {
        Pruebas.entrarRepartidor();
        Map<String, String> env = fila("ENVIOS", "I_BUL = ? and (V_PIN is null or V_PIN = ?) and B_VALIDA_DNI = ? and V_COD_TIPO_EST = ?", "1", "", "0", "AR");
        String codigo = env.get("V_COD_AGE_CARGO") + env.get("V_ALBARAN");
        EntregaRepartoActivity entrega = (EntregaRepartoActivity) abrirDesde(abrirEnvio(codigo), R.id.btn_detalle_envio_entregar, 311);
        CapturaSelloActivity captura = (CapturaSelloActivity) abrirDesde(entrega, R.id.accion_entregar_reparto_sello_marcas, 10000);
        // The irregular-stamp button closes capture without a stamp. The delivery screen then
        // starts the barcode scanner for a result.
        captura.findViewById(R.id.iv_sello_irregular).performClick();
        volverA(entrega, captura);
        ShadowActivity.IntentForResult escaner = null;
        // Drains every pending for-result start and keeps the last one with request code 511.
        // Starts with other codes are skipped.
        for (ShadowActivity.IntentForResult n; (n = shadowOf(entrega).getNextStartedActivityForResult()) != null; ) {
            escaner = n.requestCode == 511 ? n : escaner;
        }
        assertNotNull(escaner);
        // El escáner deja la foto de la etiqueta en docCap con el guid del envío y devuelve lo leído
        File dir = SincDocCap.getDirImagenes();
        dir.mkdirs();
        // The image is named after the "guid" extra the app put on the scanner intent, so the app
        // finds it under that name.
        try (FileOutputStream os = new FileOutputStream(new File(dir, escaner.intent.getStringExtra("guid") + ".jpeg"))) {
            Bitmap.createBitmap(48, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // SCAN_RESULT carries the shipment code, as a scanner would return it.
        shadowOf(entrega).receiveResult(escaner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", codigo));
        entrega.findViewById(R.id.accion_entregar_reparto).performClick();
        Pruebas.esperar();
        // The same outcome as the camera stamp: delivery type "S" and one captured-document row.
        assertEquals("S", fila("SINC_ENTREGA_ENVIOS", "U_GUID = ?", env.get("U_GUID")).get("V_TIPO_ENTR"));
        assertEquals(1, filas("SINC_DOC_CAP", "U_GUID like ?", "%" + env.get("U_GUID") + "%").size());
    }

    // Job 4: realizar una recogida y ver sus destinos
    @Test
    public void laRecogidaSeRealizaYMuestraSusDestinos() {
        Pruebas.entrarRepartidor();
        // Pickups with destinations, so the destinations list is not empty.
        Map<String, String> rec = fila("RECOGIDAS", "I_NUM_DES > ?", "0");
        DetalleRecogidaActivity detalle = abrirRecogida(rec.get("V_COD"));
        // -1 means the destinations screen is opened without a result; abrirDesde then takes the
        // last plain start.
        RecDestinosListActivity destinos = (RecDestinosListActivity) abrirDesde(detalle, R.id.btn_detalle_recogida_destinos, -1);
        ListView lv = destinos.findViewById(R.id.lv_destinos);
        // The adapter must list every REC_DESTINOS row of this pickup.
        assertEquals(filas("REC_DESTINOS", "V_COD_REC = ?", rec.get("V_COD")).size(), lv.getAdapter().getCount());

        // Completing a pickup reuses the delivery screen, reached from the pickup detail with
        // request code 411.
        EntregaRepartoActivity entrega = (EntregaRepartoActivity) abrirDesde(detalle, R.id.btn_detalle_recogida_realizar, 411);
        Pruebas.escribir(entrega, R.id.et_entregar_reparto_receptor, "Recoge Juan");
        firmar(entrega);
        entrega.findViewById(R.id.accion_entregar_reparto).performClick();
        Pruebas.esperar();
        volverA(detalle, entrega);
        assertTrue(detalle.isFinishing());
        // The completed pickup is stored under the pickup's U_GUID, with the receiver name typed
        // on the form.
        assertEquals("Recoge Juan", fila("SINC_RECOGIDAS_REALIZADAS", "U_GUID = ?", rec.get("U_GUID")).get("V_NOM"));
    }

    // Job 5: servicio urbano: aceptar, entregar, incidencia y reasignar a otro repartidor
    @Test
    public void elServicioUrbanoSeAceptaEntregaIncidentaYReasigna() {
        MainActivity main = Pruebas.entrarRepartidor();
        // El servicio nuevo queda aceptado al sincronizar; ya no se ofrece el botón Aceptar
        String guid = fila("SINC_ACEPTA_SERV_URB", null).get("U_GUID");
        DetalleServicioUrbanoActivity detalle = abrirServicio(guid);
        assertEquals("ACEPTADO", Pruebas.texto(detalle, R.id.tv_detalle_serv_urbano_estado));
        assertFalse(Pruebas.visible(detalle, R.id.btn_detalle_serv_urbano_aceptar));
        // Urban-service delivery uses request code 911. The receiver name ends up in V_NOM_ENTR.
        EntregaRepartoActivity entrega = (EntregaRepartoActivity) abrirDesde(detalle, R.id.btn_detalle_serv_urbano_entregar, 911);
        Pruebas.escribir(entrega, R.id.et_entregar_reparto_receptor, "Marta");
        firmar(entrega);
        entrega.findViewById(R.id.accion_entregar_reparto).performClick();
        Pruebas.esperar();
        volverA(detalle, entrega);
        assertEquals("Marta", fila("SINC_ENTREGA_SERV_URB", "U_GUID = ?", guid).get("V_NOM_ENTR"));

        // A second service, different from the one just delivered, receives the incidence and the
        // reassignment.
        String otro = fila("SERV_URB", "U_GUID <> ?", guid).get("U_GUID");
        detalle = abrirServicio(otro);
        detalle.findViewById(R.id.btn_detalle_serv_urbano_incidencia).performClick();
        // An incidence with no observations is refused with the notice below. It is saved only
        // after text is typed.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.detalle_serv_urbano_falta_obs_inc), Pruebas.ultimoAviso());
        Pruebas.escribir(detalle, R.id.et_detalle_serv_urbano_obs_inc, "Cliente ausente");
        detalle.findViewById(R.id.btn_detalle_serv_urbano_incidencia).performClick();
        assertEquals("Cliente ausente", fila("SINC_SERV_URB_INCIDENCIA", "U_GUID = ?", otro).get("V_OBS_INCI"));

        // The detail is reopened because recording the incidence may have changed or closed the
        // previous instance.
        detalle = abrirServicio(otro);
        RepartidoresListActivity repartidores = (RepartidoresListActivity) abrirDesde(detalle, R.id.btn_detalle_serv_urbano_reasignar, 7);
        ListView lv = repartidores.findViewById(R.id.lv_repartidores);
        // populateItems makes the ListView create its child views, so the first row can be
        // clicked.
        shadowOf(lv).populateItems();
        lv.getChildAt(0).findViewById(R.id.rl_repartidor).performClick();
        // Confirming the dialog reassigns the service to the first listed driver and closes the
        // list. The detail then closes too.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Pruebas.esperar();
        assertTrue(repartidores.isFinishing());
        volverA(detalle, repartidores);
        assertTrue(detalle.isFinishing());
        String nuevoRep = fila("SINC_REASIGNA_REP_SERV_URB", "U_GUID = ?", otro).get("V_COD_REP");

        sincronizar(main);
        assertEquals(nuevoRep, ultimo("SINC_REASIGNA_REP_SERV_URB").get("V_COD_REP"));
        // The received acceptance guid only has to appear inside the local guid, not equal it.
        assertTrue(guid.contains(ultimo("SINC_ACEPTA_SERV_URB").get("U_GUID")));
        // All four kinds of change made above must have reached the server after one manual sync.
        assertFalse(Pruebas.servidorActual().recibidos("SINC_ENTREGA_SERV_URB").isEmpty());
        assertFalse(Pruebas.servidorActual().recibidos("SINC_SERV_URB_INCIDENCIA").isEmpty());
    }

    // Job 5: comprobante del cliente y nueva dirección desde el detalle del servicio
    @Test
    public void elServicioUrbanoAbreComprobanteYNuevaDireccion() {
        Pruebas.entrarRepartidor();
        Map<String, String> su = fila("SERV_URB", null);
        DetalleServicioUrbanoActivity detalle = abrirServicio(su.get("U_GUID"));
        // 114 is the request code expected for the comprobante screen.
        Activity comprobante = abrirDesde(detalle, R.id.btn_detalle_serv_urbano_comprobante, 114);
        assertTrue(comprobante instanceof ComprobanteActivity);
        Pruebas.escribir(comprobante, R.id.et_comprobante_nombre, "Ana Ruiz");
        Pruebas.escribir(comprobante, R.id.et_comprobante_dni, "12345678Z");
        // Las unidades del artículo guardadas dos veces: queda la última
        Pruebas.escribir(comprobante, R.id.et_arti_conforme_cli_1, "3");
        comprobante.findViewById(R.id.accion_guardar_articulos).performClick();
        Pruebas.escribir(comprobante, R.id.et_arti_conforme_cli_1, "4");
        comprobante.findViewById(R.id.accion_guardar_articulos).performClick();
        assertEquals("4", fila("SINC_SERV_ARTI_CONFORME_CLI", null).get("F_UNIDADES"));
        firmar(comprobante);
        // The signature is saved from the comprobante screen itself. That screen is finished and
        // its result is passed back to the detail.
        comprobante.findViewById(R.id.accion_guardar_firma).performClick();
        volverA(detalle, comprobante);

        NuevaDireccionActivity nueva = (NuevaDireccionActivity) abrirDesde(detalle, R.id.btn_detalle_serv_urbano_nueva_direccion, 13);
        Pruebas.escribir(nueva, R.id.et_direccion_nueva_direccion, "Calle Nueva 5");
        // The accept handler is called directly with a null view.
        nueva.aceptaNuevaEntrega(null);
        Pruebas.esperar();
        assertTrue(nueva.isFinishing());
        // The new address produces a SINC_NUEVO_SERV_URB node for the same service code and a
        // local SERV_URB row with the new address.
        assertEquals(su.get("V_COD_SERV"), ultimo("SINC_NUEVO_SERV_URB").get("V_COD_SERV"));
        assertEquals("Calle Nueva 5", fila("SERV_URB", "V_DIR = ?", "Calle Nueva 5").get("V_DIR"));

        // El comprobante y su firma llegan al servidor con el guid del servicio, que llevan sus dos paradas
        sincronizar(detalle);
        // U_GUID_SERV groups the stops of one service. The received signature guid must appear
        // inside it.
        String guidServ = su.get("U_GUID_SERV");
        assertTrue(guidServ.contains(ultimo("SINC_FIRMAS_SERVICIOS").get("U_GUID")));
        // Both stops of the service must hold the comprobante name and DNI after the sync.
        assertEquals(2, filas("SERV_URB", "U_GUID_SERV = ? and V_NOM_COMPR_SERV = ? and V_DNI_COMPR_SERV = ?", guidServ, "Ana Ruiz", "12345678Z").size());

        // Reabierto, el comprobante carga la firma de ese servicio
        comprobante = abrirDesde(abrirServicio(su.get("U_GUID")), R.id.btn_detalle_serv_urbano_comprobante, 114);
        // The signature URL ends with the service guid with its braces removed by replaceAll.
        assertEquals("https://pda.servidor.example/firmas/" + guidServ.replaceAll("[{}]", ""),
                shadowOf((WebView) comprobante.findViewById(R.id.wv_firma_servicio)).getLastLoadedUrl());
    }

    // Job 6: un envío incidentado vuelve a reparto si su hoja de trabajo sigue abierta
    @Test
    public void elEnvioIncidentadoVuelveARepartoSoloConLaHojaAbierta() {
        MainActivity main = Pruebas.entrarRepartidor();
        // The subquery keeps only incidented (IN) shipments whose work sheet still exists in
        // HOJAS_TRABAJO, so returning to delivery can succeed the first time.
        Map<String, String> env = fila("ENVIOS", "V_COD_TIPO_EST = ? and I_ID_HOJA_TRABAJO in (select I_ID from HOJAS_TRABAJO)", "IN");
        DetalleEnvioActivity detalle = abrirIncidencia(env.get("V_COD_AGE_CARGO") + env.get("V_ALBARAN"));
        detalle.findViewById(R.id.btn_detalle_envio_volver_reparto).performClick();
        Pruebas.esperar();
        assertTrue(detalle.isFinishing());
        // The return to delivery is stored with the shipment's guid in U_GUID_ENV, and the detail
        // closes.
        assertEquals(env.get("U_GUID"), fila("SINC_ENVIOS_REPARTO", null).get("U_GUID_ENV"));

        // El repartidor cierra el reparto desde el menú principal: la hoja ya no está abierta
        main.findViewById(R.id.ll_menu_cierre_reparto).performClick();
        // Confirming closes the delivery round. From then on the shipment's sheet counts as
        // closed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Pruebas.esperar();
        detalle = abrirIncidencia(env.get("V_COD_AGE_CARGO") + env.get("V_ALBARAN"));
        detalle.findViewById(R.id.btn_detalle_envio_volver_reparto).performClick();
        Pruebas.esperar();
        // With the sheet closed, the detail shows the closed-sheet notice and stays open.
        assertEquals(detalle.getString(R.string.hoja_trabajo_cerrada), Pruebas.ultimoAviso());
        assertFalse(detalle.isFinishing());
        // There is still only the first row; the refused attempt added none.
        assertEquals(1, filas("SINC_ENVIOS_REPARTO", null).size());
    }

    // Job 7: fotos de la incidencia de un envío y una a pantalla completa
    @Test
    public void lasFotosDeLaIncidenciaSeVenYSeAmplian() throws Exception {
        Pruebas.entrarRepartidor();
        Map<String, String> env = fila("ENVIOS", null);
        // The photo is written to the incident images folder, where the gallery looks for
        // V_NOM_FIC.
        File dir = SincEnviosIncidencia.getDirImagenes();
        dir.mkdirs();
        try (FileOutputStream os = new FileOutputStream(new File(dir, "inc1.jpeg"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // The incident-detail row is inserted straight into the local database. It links the file
        // name to the shipment through U_GUID_ENVREC and V_TABLA ENVIOS.
        ContentValues cv = new ContentValues();
        cv.put("U_GUID_INCI", "INC-1");
        cv.put("U_GUID_ENVREC", env.get("U_GUID"));
        cv.put("V_NOM_FIC", "inc1.jpeg");
        cv.put("V_TABLA", "ENVIOS");
        // The database adapter is opened for the insert and closed right after, as filas does, so
        // the app's own use of it is unaffected.
        PDACliente.getInstanceDBAdapter(RuntimeEnvironment.getApplication()).open(true);
        PDACliente.getInstanceDBAdapter(RuntimeEnvironment.getApplication()).insert("DETALLE_INCIDENCIAS", null, cv);
        PDACliente.getInstanceDBAdapter(RuntimeEnvironment.getApplication()).close();

        FotosIncidenciasActivity fotos = (FotosIncidenciasActivity) abrirDesde(
                abrirIncidencia(env.get("V_COD_AGE_CARGO") + env.get("V_ALBARAN")), R.id.btn_detalle_envio_fotos, -1);
        ViewGroup galeria = fotos.findViewById(R.id.ll_galeria_incidencias);
        // One inserted row must give exactly one gallery entry.
        assertEquals(1, galeria.getChildCount());
        // The image is the first child of the first gallery entry. tocar waits long enough for a
        // single tap to be confirmed.
        tocar(((ViewGroup) galeria.getChildAt(0)).getChildAt(0));
        Intent full = shadowOf(fotos).getNextStartedActivity();
        assertEquals(ImagenFullScreenActivity.class.getName(), full.getComponent().getClassName());
        assertTrue(full.getStringExtra("imagen").endsWith("inc1.jpeg"));
        // The full-screen activity must build from that intent without failing.
        assertNotNull(Robolectric.buildActivity(ImagenFullScreenActivity.class, full).setup().get());
    }

    // ----------------------------------------------------------------------------------------

    /**
     * Cuadro NV21 de la cámara con una etiqueta: fondo gris, etiqueta blanca con cuatro marcas negras
     * en las esquinas (proporción 2,1) y el código de barras Code128 del envío en la mitad izquierda,
     * dentro de la franja central que analiza CapturaSelloActivity. Medidas para 640 px de ancho.
     */
    private static byte[] etiqueta(String codigo, int ancho, int alto) {
        // NV21 is a full-size luma plane followed by an interleaved chroma plane a quarter of its
        // size, so 640x480 gives 460800 bytes. Filling with 128 makes mid-grey luma and neutral
        // chroma. Every later write touches luma only.
        byte[] nv21 = new byte[ancho * alto * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        // franja is the top row of the centred band whose height is 0.45 of the width. For 640x480
        // it is (480 - 288) / 2 = 96, so label row 0 is image row 96.
        int franja = (alto - (int) (ancho * 0.45)) / 2;
        // k scales the layout coordinates, drawn for a 640-pixel width, to the real width; at 640
        // it is 1.0.
        double k = ancho / 640.0;
        // White label from x 20 to 600 and band rows 0 to 260, which are image rows 96 to 356 at
        // 640x480.
        rect(nv21, ancho, franja, k, 20, 0, 600, 260, 255);
        // Four black 24x24 squares near the label corners, at x 60 and 536 and band rows 8 and
        // 220.
        for (int[] m : new int[][]{{60, 8}, {536, 8}, {60, 220}, {536, 220}}) {
            rect(nv21, ancho, franja, k, m[0], m[1], m[0] + 24, m[1] + 24, 0);
        }
        // Code128Writer.encode returns one boolean per module, true for a bar.
        boolean[] barras = new com.google.zxing.oned.Code128Writer().encode(codigo);
        int modulo = 2;
        // Each module is 2 pixels wide, and the code ends at x = 300 * k. For example, 100 modules
        // start at x0 = 300 - 200 = 100, in the left half of the label.
        int x0 = (int) (300 * k) - barras.length * modulo;
        for (int i = 0; i < barras.length * modulo; i++) {
            // i / modulo maps each pixel column back to its module, so every bar module paints two
            // adjacent columns black from band row 40 to 200.
            if (barras[i / modulo]) {
                for (int y = (int) (40 * k); y < (int) (200 * k); y++) {
                    nv21[(franja + y) * ancho + x0 + i] = 0;
                }
            }
        }
        return nv21;
    }

    /**
     * Fills the scaled rectangle, with end coordinates exclusive, in the luma plane, shifted down
     * by franja rows. With k = 1 and franja 96, y1 = 8 paints image row 104 first.
     */
    private static void rect(byte[] nv21, int ancho, int franja, double k, int x1, int y1, int x2, int y2, int gris) {
        for (int y = (int) (y1 * k); y < (int) (y2 * k); y++) {
            for (int x = (int) (x1 * k); x < (int) (x2 * k); x++) {
                nv21[(franja + y) * ancho + x] = (byte) gris;
            }
        }
    }

    /** Abre el detalle del envío con los extras que pone el listado de repartos (RepartosAdapter). */
    private static DetalleEnvioActivity abrirEnvio(String codigo) {
        // The extras match those set by the delivery list: deliver, extended detail, incidence,
        // stamp and sign are shown; incidence photos and return to delivery are hidden.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetalleEnvioActivity.class);
        i.putExtra("envio", codigo);
        i.putExtra("verBtnEntregar", true);
        i.putExtra("verBtnDetalleAmp", true);
        i.putExtra("verBtnCrearIncidencia", true);
        i.putExtra("verBtnCapturarSello", true);
        i.putExtra("verBtnVerFotosIncidencias", false);
        i.putExtra("verBtnPermiteIncidenciaVolverAReparto", false);
        i.putExtra("verBtnFirmar", true);
        i.putExtra("estadoBultosEnvio", "ESTADO_BULTOS_REPARTO");
        DetalleEnvioActivity a = Robolectric.buildActivity(DetalleEnvioActivity.class, i).setup().get();
        // Waits for the detail's queued work, so callers can read its views or click its buttons
        // at once.
        Pruebas.esperar();
        return a;
    }

    /** Abre el detalle del envío como lo hace el informe de incidencias. */
    private static DetalleEnvioActivity abrirIncidencia(String codigo) {
        // This is the reverse combination of buttons: only the extended detail, incidence photos
        // and return to delivery stay enabled, with the incidence bundle state.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetalleEnvioActivity.class);
        i.putExtra("envio", codigo);
        i.putExtra("verBtnEntregar", false);
        i.putExtra("verBtnCrearIncidencia", false);
        i.putExtra("verBtnDetalleAmp", true);
        i.putExtra("verBtnCapturarSello", false);
        i.putExtra("verBtnVerFotosIncidencias", true);
        i.putExtra("verBtnPermiteIncidenciaVolverAReparto", true);
        i.putExtra("verBtnFirmar", false);
        i.putExtra("estadoBultosEnvio", "ESTADO_BULTOS_INCIDENCIA");
        DetalleEnvioActivity a = Robolectric.buildActivity(DetalleEnvioActivity.class, i).setup().get();
        Pruebas.esperar();
        return a;
    }

    /**
     * Opens a pickup detail with deliver, incidence, extended detail and destinations shown, and
     * photos and return to delivery hidden.
     */
    private static DetalleRecogidaActivity abrirRecogida(String codigo) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetalleRecogidaActivity.class);
        i.putExtra("recogida", codigo);
        i.putExtra("verBtnEntregar", true);
        i.putExtra("verBtnCrearIncidencia", true);
        i.putExtra("verBtnDetalleAmp", true);
        i.putExtra("verBtnVerFotosIncidencias", false);
        i.putExtra("verbtnVerDestinos", true);
        i.putExtra("verBtnPermiteIncidenciaVolverAReparto", false);
        DetalleRecogidaActivity a = Robolectric.buildActivity(DetalleRecogidaActivity.class, i).setup().get();
        Pruebas.esperar();
        return a;
    }

    /**
     * The service label is fixed, and every action button is enabled so the tests can reach
     * accept, deliver, incidence, reassign and comprobante.
     */
    private static DetalleServicioUrbanoActivity abrirServicio(String guid) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetalleServicioUrbanoActivity.class);
        i.putExtra("guid", guid);
        i.putExtra("servicio", "SERVICIO-01/01");
        i.putExtra("verBtnEntregar", true);
        i.putExtra("verBtnAceptar", true);
        i.putExtra("verBtnCrearIncidencia", true);
        i.putExtra("verBtnFirmar", true);
        i.putExtra("verBtnReasignarRepartidor", true);
        i.putExtra("verBtnComprobante", true);
        DetalleServicioUrbanoActivity a = Robolectric.buildActivity(DetalleServicioUrbanoActivity.class, i).setup().get();
        Pruebas.esperar();
        return a;
    }

    /** Pulsa el botón y abre la pantalla que inicia, comprobando el código de petición (-1: sin resultado). */
    static Activity abrirDesde(Activity origen, int boton, int peticion) {
        // The click must start the child synchronously. Only starts already recorded on the
        // origin's shadow are seen.
        origen.findViewById(boton).performClick();
        Intent i = null;
        // With -1, all plain starts are drained and the last one wins. Otherwise all for-result
        // starts are drained and the last one with the given request code wins. Either way the
        // queue is emptied, so later calls see only newer starts.
        if (peticion == -1) {
            for (Intent n; (n = shadowOf(origen).getNextStartedActivity()) != null; ) {
                i = n;
            }
        } else {
            for (ShadowActivity.IntentForResult n; (n = shadowOf(origen).getNextStartedActivityForResult()) != null; ) {
                i = n.requestCode == peticion ? n.intent : i;
            }
        }
        assertNotNull("No se abrió ninguna pantalla con la petición " + peticion, i);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(clase, i).setup().get();
            Pruebas.esperar();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Siguiente pantalla de esa clase que se abrió esperando resultado desde origen. */
    static ShadowActivity.IntentForResult iniciada(Activity origen, Class<?> clase) {
        // Consumes for-result starts in order. Entries for other classes and intents with no
        // component are dropped, so a later call cannot see them.
        ShadowActivity.IntentForResult r;
        while ((r = shadowOf(origen).getNextStartedActivityForResult()) != null) {
            if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(clase.getName())) {
                return r;
            }
        }
        throw new AssertionError("No se abrió " + clase.getSimpleName());
    }

    /** Devuelve a la pantalla de origen el resultado con el que se cerró la hija. */
    static void volverA(Activity origen, Activity hija) {
        // The child must already be finishing, otherwise its result code and intent are not final.
        assertTrue(hija.isFinishing());
        // The child's own intent is passed as the request intent. Robolectric matches it to the
        // earlier startActivityForResult to recover the request code, and the origin's
        // onActivityResult receives the child's result.
        shadowOf(origen).receiveResult(hija.getIntent(), shadowOf(hija).getResultCode(), shadowOf(hija).getResultIntent());
        Pruebas.esperar();
    }

    /** Firma en el panel de la entrega con un trazo de más de 300 puntos. */
    static void firmar(Activity entrega) {
        // The stroke is one down event, 320 moves and one up: 322 events in all. x grows by half a
        // pixel per move, from 10 to 169.5, while y repeats 10 to 49 every 40 moves, giving a
        // zigzag.
        SignatureView firma = entrega.findViewById(R.id.signatureView);
        firma.dispatchTouchEvent(evento(MotionEvent.ACTION_DOWN, 10, 10));
        for (int i = 0; i < 320; i++) {
            firma.dispatchTouchEvent(evento(MotionEvent.ACTION_MOVE, 10 + i / 2f, 10 + (i % 40)));
        }
        firma.dispatchTouchEvent(evento(MotionEvent.ACTION_UP, 170, 30));
    }

    private static MotionEvent evento(int accion, float x, float y) {
        // Down time and event time are the same timestamp, and meta state is 0.
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, accion, x, y, 0);
    }

    /** Toque simple sobre la foto (la galería abre la imagen al confirmar el toque). */
    private static void tocar(View v) {
        v.dispatchTouchEvent(evento(MotionEvent.ACTION_DOWN, 5, 5));
        v.dispatchTouchEvent(evento(MotionEvent.ACTION_UP, 5, 5));
        // Idling the main looper for one second lets delayed tap handling run, such as a single
        // tap that is confirmed only after the double-tap timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void sincronizar(Activity activity) {
        // Runs the app's manual sync with argument false, then waits so the server calls and local
        // cleanup have finished before the assertions.
        Services.getInstance(activity.getBaseContext(), activity).sincronizaManual(false);
        Pruebas.esperar();
    }

    /** Último nodo recibido por el servidor con ese nombre. */
    static Map<String, String> ultimo(String nodo) {
        // The list holds every node of that name the current test server received, in arrival
        // order. An empty list fails with the node name.
        List<Map<String, String>> r = Pruebas.servidorActual().recibidos(nodo);
        assertFalse("El servidor no recibió " + nodo, r.isEmpty());
        return r.get(r.size() - 1);
    }

    static Map<String, String> fila(String tabla, String where, String... args) {
        // Returns the first row of the query and fails with the table and filter if none match, so
        // callers can read columns without null checks.
        List<Map<String, String>> r = filas(tabla, where, args);
        assertFalse("Sin filas en " + tabla + " where " + where, r.isEmpty());
        return r.get(0);
    }

    static List<Map<String, String>> filas(String tabla, String where, String... args) {
        List<Map<String, String>> r = new ArrayList<Map<String, String>>();
        // The adapter is opened per query and closed afterwards, so nothing stays open between the
        // app's actions and the test's reads.
        PDACliente.getInstanceDBAdapter(RuntimeEnvironment.getApplication()).open(false);
        // A null where returns the whole table. With no args, null is passed as the selection
        // arguments instead of an empty array.
        Cursor c = PDACliente.getInstanceDBAdapter(RuntimeEnvironment.getApplication())
                .query(false, tabla, null, where, args.length == 0 ? null : args, null, null, null, null);
        // Each row becomes a map from column name to getString value. Null columns map to null,
        // and numbers come back as text such as "1".
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            Map<String, String> m = new HashMap<String, String>();
            for (int i = 0; i < c.getColumnCount(); i++) {
                m.put(c.getColumnName(i), c.getString(i));
            }
            r.add(m);
        }
        // The cursor is closed before the adapter so the adapter can release the database.
        c.close();
        PDACliente.getInstanceDBAdapter(RuntimeEnvironment.getApplication()).close();
        return r;
    }
}

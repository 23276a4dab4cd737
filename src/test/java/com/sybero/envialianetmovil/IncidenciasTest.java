/*
 * End-to-end Robolectric tests of the incidence screen for shipments and pickups. Each test first
 * logs in as the delivery driver through `Pruebas.entrarRepartidor`. It then takes a row from the
 * local database with `DetallesTest.fila`, opens a detail screen and moves to
 * `IncidenciasActivity` through a button and request code, then drives the UI. The assertions
 * check the local pending tables (`SINC_*`, `DETALLE_INCIDENCIAS`) and, after
 * `DetallesTest.sincronizar`, the test server's rows and that the pending tables were emptied.
 * Private helpers at the end build detail intents, pick a type by code, simulate the camera and
 * find a server row by guid.
 */
package com.sybero.envialianetmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.sybero.envialianetmovil.entidades.SincEnviosIncidencia;
import com.sybero.envialianetmovil.entidades.TipoIncidencias;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Pantalla de incidencias (IncidenciasActivity) de envíos y recogidas: tipo, bultos, observaciones,
 * fotos y entrega en punto de conveniencia, contra el servidor de pruebas tras entrar como repartidor.
 * Usa los apoyos de DetallesTest para abrir pantallas, sincronizar y leer la base de datos local.
 */
@RunWith(RobolectricTestRunner.class)
public class IncidenciasTest {

    // Job 1: un tipo que requiere observaciones se rechaza sin ellas; la incidencia se graba y llega al servidor
    @Test
    public void laIncidenciaDeEnvioExigeObservacionesSeGuardaYLlegaAlServidor() {
        // The main activity is kept so the same session can be synchronised at the end.
        MainActivity main = Pruebas.entrarRepartidor();
        // A shipment with more than one package; the saved package list asserted below is
        // "001;002;003", so this row is expected to have three.
        Map<String, String> env = DetallesTest.fila("ENVIOS", "I_BUL > ?", "1");
        IncidenciasActivity inc = desdeDetalleEnvio(env);
        // The type list offers only active mobile types whose `V_APLICABLE` is "E" or "A", counted
        // straight from `TIPO_INCIDENCIAS`.
        assertEquals(DetallesTest.filas("TIPO_INCIDENCIAS", "V_APLICABLE in (?, ?) and B_ACTIVA = ? and B_MOVILIDAD = ?", "E", "A", "1", "1").size(),
                ((ListView) inc.findViewById(R.id.lv_tipos_incidencias)).getAdapter().getCount());
        elegirTipo(inc, "DIR");
        inc.findViewById(R.id.btn_incidencias_grabar).performClick();
        assertEquals(inc.getString(R.string.incidencias_requiere_obs), Pruebas.ultimoAviso());
        // A `null` filter reads every row, so an empty result proves the refused save wrote
        // nothing.
        assertTrue(DetallesTest.filas("SINC_ENVIOS_INCIDENCIA", null).isEmpty());

        Pruebas.escribir(inc, R.id.et_incidencias_observaciones, "Portal sin número");
        inc.findViewById(R.id.btn_incidencias_grabar).performClick();
        assertTrue(inc.isFinishing());
        // The detail screen that started this one with request 111 gets `RESULT_OK` back.
        assertEquals(Activity.RESULT_OK, shadowOf(inc).getResultCode());
        Map<String, String> fila = DetallesTest.fila("SINC_ENVIOS_INCIDENCIA", "U_GUID_ENV = ?", env.get("U_GUID"));
        assertEquals("DIR", fila.get("V_COD"));
        // No package was selected for this type, so the incidence covers every package of the
        // shipment.
        assertEquals("001;002;003", fila.get("V_BULTOS"));

        // After sync, the observation appears in the record returned by `DetallesTest.ultimo`, the
        // pending table is emptied, and the server shipment moves to state IN.
        DetallesTest.sincronizar(main);
        assertEquals("Portal sin número", DetallesTest.ultimo("SINC_ENVIOS_INCIDENCIA").get("V_OBS"));
        assertTrue(DetallesTest.filas("SINC_ENVIOS_INCIDENCIA", null).isEmpty());
        assertEquals("IN", servidor("ENVIOS", env.get("U_GUID")).get("V_COD_TIPO_EST"));
    }

    // Job 1: incidencia de recogida con el motivo de recogida fallida como observación
    @Test
    public void laIncidenciaDeRecogidaTomaElMotivoYLlegaAlServidor() {
        MainActivity main = Pruebas.entrarRepartidor();
        Map<String, String> rec = DetallesTest.fila("RECOGIDAS", null);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetalleRecogidaActivity.class);
        i.putExtra("recogida", rec.get("V_COD"));
        // Without this extra the detail screen would not offer the create-incidence button clicked
        // next.
        i.putExtra("verBtnCrearIncidencia", true);
        DetalleRecogidaActivity detalle = Robolectric.buildActivity(DetalleRecogidaActivity.class, i).setup().get();
        // 211 is the request code passed to `abrirDesde` for the pickup detail's incidence button.
        IncidenciasActivity inc = (IncidenciasActivity) DetallesTest.abrirDesde(detalle, R.id.btn_detalle_recogida_incidencia, 211);
        assertEquals(DetallesTest.filas("TIPO_INCIDENCIAS", "V_APLICABLE in (?, ?) and B_ACTIVA = ? and B_MOVILIDAD = ?", "R", "A", "1", "1").size(),
                ((ListView) inc.findViewById(R.id.lv_tipos_incidencias)).getAdapter().getCount());
        elegirTipo(inc, "NPR");
        ListView motivos = inc.findViewById(R.id.lv_motivos_incidencias);
        // `populateItems` lays out the rows so `getChildAt` has views to click.
        shadowOf(motivos).populateItems();
        motivos.performItemClick(motivos.getChildAt(1), 1, 1);
        inc.findViewById(R.id.btn_incidencias_grabar).performClick();
        assertTrue(inc.isFinishing());
        String motivo = DetallesTest.filas("VAR_GEN_MOT_INC_REC_FALLIDA", "I_ID = ?", "2").get(0).get("V_MOTIVO");
        assertEquals(motivo, DetallesTest.fila("SINC_RECOGIDAS_INCIDENCIA", "U_GUID_REC = ?", rec.get("U_GUID")).get("V_OBS"));

        DetallesTest.sincronizar(main);
        assertEquals("NPR", DetallesTest.ultimo("SINC_RECOGIDAS_INCIDENCIA").get("V_COD"));
        // The pickup's state on the server becomes INR once the incidence is synchronised.
        assertEquals("INR", servidor("RECOGIDAS", rec.get("U_GUID")).get("V_COD_TIPO_EST"));
    }

    // Job 2: las fotos de la cámara (petición 1011) van a DETALLE_INCIDENCIAS y a su carpeta, y se envían
    @Test
    public void lasFotosDeLaIncidenciaSeGuardanYSeEnvian() {
        MainActivity main = Pruebas.entrarRepartidor();
        // A single-package shipment in state AR.
        Map<String, String> env = DetallesTest.fila("ENVIOS", "I_BUL = ? and V_COD_TIPO_EST = ?", "1", "AR");
        IncidenciasActivity inc = desdeDetalleEnvio(env);
        elegirTipo(inc, "AUS");
        hacerFoto(inc);
        hacerFoto(inc);
        // The photo counter text is the `incidencias_fotos` string formatted with the number
        // taken, here 2.
        assertEquals(inc.getString(R.string.incidencias_fotos, 2), Pruebas.texto(inc, R.id.tv_incidencias_fotos));
        inc.findViewById(R.id.btn_incidencias_grabar).performClick();
        // Each photo becomes its own `DETALLE_INCIDENCIAS` row, linked to the shipment guid and to
        // the guid of the saved incidence, with a non-empty file in the image folder.
        List<Map<String, String>> fotos = DetallesTest.filas("DETALLE_INCIDENCIAS", "U_GUID_ENVREC = ?", env.get("U_GUID"));
        assertEquals(2, fotos.size());
        Map<String, String> foto = fotos.get(0);
        assertEquals("ENVIOS", foto.get("V_TABLA"));
        assertEquals(DetallesTest.fila("SINC_ENVIOS_INCIDENCIA", null).get("U_GUID"), foto.get("U_GUID_INCI"));
        assertTrue(new File(SincEnviosIncidencia.getDirImagenes(), foto.get("V_NOM_FIC")).length() > 0);

        // Las dos fotos quedan en el servidor, cada una con su fichero
        DetallesTest.sincronizar(main);
        List<String> recibidas = new ArrayList<>();
        // Uploaded photos appear on the server as `IMAGENES` rows keyed by file name.
        for (Map<String, String> imagen : Pruebas.servidorActual().filas("IMAGENES"))
            recibidas.add(imagen.get("V_NOM_FIC"));
        assertTrue(recibidas.contains(fotos.get(0).get("V_NOM_FIC")) && recibidas.contains(fotos.get(1).get("V_NOM_FIC")));
        // Sync clears the local photo rows.
        assertTrue(DetallesTest.filas("DETALLE_INCIDENCIAS", null).isEmpty());
    }

    // Job 3: entrega en punto de conveniencia: consulta, mapa, GrabaIncidencia en línea y después las fotos
    @Test
    public void laEntregaEnPuntoDeConvenienciaSeGrabaEnLinea() {
        MainActivity main = Pruebas.entrarRepartidor();
        // Envío con un intento previo de "ausente": vuelve a reparto y el segundo intento permite el punto
        Map<String, String> env = DetallesTest.fila("ENVIOS", "V_COD_TIPO_EST = ? and I_ID_HOJA_TRABAJO in (select I_ID from HOJAS_TRABAJO)", "IN");
        // Opened as from the incidence report (`false`), which shows the back-to-delivery button.
        DetalleEnvioActivity informe = detalleEnvio(env, false);
        informe.findViewById(R.id.btn_detalle_envio_volver_reparto).performClick();
        // `Pruebas.esperar` lets background work finish before the screen's state is checked.
        Pruebas.esperar();
        assertTrue(informe.isFinishing());
        // This sync carries the back-to-delivery change to the server before the second attempt is
        // opened.
        DetallesTest.sincronizar(main);
        IncidenciasActivity inc = desdeDetalleEnvio(env);
        elegirTipo(inc, "REH");
        // The convenience-point button depends on the type: hidden for REH, shown for AUS.
        assertFalse(Pruebas.visible(inc, R.id.btn_incidencias_punto_conveniencia));
        elegirTipo(inc, "AUS");
        assertTrue(Pruebas.visible(inc, R.id.btn_incidencias_punto_conveniencia));
        hacerFoto(inc);

        inc.findViewById(R.id.btn_incidencias_punto_conveniencia).performClick();
        Pruebas.esperar();
        ShadowActivity.IntentForResult r = shadowOf(inc).getNextStartedActivityForResult();
        // Request 14 is the map of convenience points.
        assertEquals(14, r.requestCode);
        // Se consultan los puntos de la dirección de destino del envío, y se muestran aunque no haya permiso de localización
        List<Map<String, String>> puntos = new ArrayList<>();
        for (Map<String, String> punto : Pruebas.servidorActual().filas("PUNTOS_CONV"))
            if (punto.get("V_CP").equals(env.get("V_CP_DES")))
                puntos.add(punto);
        // Permissions are denied before the map activity is built, to prove the markers appear
        // without location access.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PuntosConvenienciaActivity mapa = Robolectric.buildActivity(PuntosConvenienciaActivity.class, r.intent).setup().get();
        Pruebas.esperar();
        GoogleMap map = ((SupportMapFragment) mapa.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(puntos.size(), map.getMarkers().size());
        Marker marca = map.getMarkers().get(1);
        // Tapping the marker and then its info window chooses that point.
        map.clickMarker(marca);
        map.clickInfoWindow(marca);
        // `volverA` hands the map's result back to the incidence screen, which then saves online
        // and finishes.
        DetallesTest.volverA(inc, mapa);
        assertTrue(inc.isFinishing());

        // The online call `GrabaIncidencia` carried type AUS and the chosen point's ID, and the
        // server state is already PC before any sync.
        Map<String, String> graba = DetallesTest.ultimo("GrabaIncidencia");
        assertEquals("AUS", graba.get("strCodInc"));
        assertEquals(puntos.get(1).get("ID"), graba.get("strCodPuntoConv"));
        assertEquals("PC", servidor("ENVIOS", env.get("U_GUID")).get("V_COD_TIPO_EST"));
        DetallesTest.sincronizar(main);
        // The later sync uploads the incidence with the same guid that the online call used.
        assertEquals(graba.get("strGuid"), DetallesTest.ultimo("SINC_ENV_INCIDENCIAS").get("U_GUID"));
    }

    // Job 4: tras una entrega parcial, los bultos no entregados reciben su incidencia
    @Test
    public void losBultosNoEntregadosDeUnaEntregaParcialRecibenSuIncidencia() {
        Pruebas.entrarRepartidor();
        Map<String, String> env = DetallesTest.fila("ENVIOS", "I_BUL > ?", "1");
        EntregaRepartoActivity entrega = (EntregaRepartoActivity) DetallesTest.abrirDesde(
                detalleEnvio(env, true), R.id.btn_detalle_envio_entregar, 311);
        Pruebas.escribir(entrega, R.id.et_entregar_reparto_receptor, "Pedro Sanz");
        Pruebas.escribir(entrega, R.id.et_entregar_reparto_dni, "12345678Z");
        DetallesTest.firmar(entrega);
        DetallesTest.firmar(entrega);
        // In the partial-delivery dialog only the first package (001) is ticked, so 002 and 003
        // remain undelivered.
        entrega.findViewById(R.id.accion_entregar_reparto_parcial).performClick();
        android.app.Dialog popup = ShadowDialog.getLatestDialog();
        ListView bultos = popup.findViewById(R.id.lv_bultos_envio);
        shadowOf(bultos).populateItems();
        bultos.getChildAt(0).findViewById(R.id.ch_bulto).performClick();
        popup.findViewById(R.id.ic_accion_bultos_envio).performClick();
        // El envío lleva retirada de aparato (RAEE): el destinatario no lo entrega
        android.app.Dialog raee = ShadowDialog.getLatestDialog();
        raee.findViewById(R.id.ctv_no_recoge_raes).performClick();
        raee.findViewById(R.id.ib_acepta_formulario_serv_comp).performClick();
        Pruebas.esperar();
        ShadowActivity.IntentForResult r = shadowOf(entrega).getNextStartedActivityForResult();
        // Other activities may have been started first, so results are skipped until the one with
        // request 111.
        while (r != null && r.requestCode != 111) {
            r = shadowOf(entrega).getNextStartedActivityForResult();
        }
        assertEquals(IncidenciasActivity.class.getName(), r.intent.getComponent().getClassName());
        IncidenciasActivity inc = Robolectric.buildActivity(IncidenciasActivity.class, r.intent).setup().get();
        // The incidence screen opens already limited to the undelivered packages.
        assertEquals(inc.getString(R.string.incidencias_bultos, "002;003"), Pruebas.texto(inc, R.id.tv_incidencias_bultos));
        // Solo se ofrecen los tipos aplicables a bultos
        assertEquals(DetallesTest.filas("TIPO_INCIDENCIAS", "V_APLICABLE in (?, ?) and B_ACTIVA = ? and B_MOVILIDAD = ? and B_APLICABLE_BUL = ?", "E", "A", "1", "1", "1").size(),
                ((ListView) inc.findViewById(R.id.lv_tipos_incidencias)).getAdapter().getCount());
        elegirTipo(inc, "REH");
        inc.findViewById(R.id.btn_incidencias_grabar).performClick();
        // Returning the incidence result lets the delivery screen finish with `RESULT_OK`.
        DetallesTest.volverA(entrega, inc);
        assertTrue(entrega.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(entrega).getResultCode());
        // Delivered and undelivered packages are split between the delivery row and the incidence
        // row.
        assertEquals("001", DetallesTest.fila("SINC_ENTREGA_ENVIOS", "U_GUID = ?", env.get("U_GUID")).get("V_BULTOS"));
        assertEquals("002;003", DetallesTest.fila("SINC_ENVIOS_INCIDENCIA", "U_GUID_ENV = ?", env.get("U_GUID")).get("V_BULTOS"));
    }

    // Reglas: sin tipo no se graba; un tipo aplicable a bultos pide elegirlos y sin ninguno no se graba
    @Test
    public void sinTipoOSinBultosNoSeGrabaYElTipoPorBultoLosPideElegir() {
        Pruebas.entrarRepartidor();
        Map<String, String> env = DetallesTest.fila("ENVIOS", "I_BUL > ?", "1");
        IncidenciasActivity inc = desdeDetalleEnvio(env);
        inc.findViewById(R.id.btn_incidencias_grabar).performClick();
        // Saving without a chosen type is refused with the `incidencias_sin_tipo` message.
        assertEquals(inc.getString(R.string.incidencias_sin_tipo), Pruebas.ultimoAviso());

        // REH applies per package, so choosing it opens the package dialog, and confirming with
        // nothing ticked is refused.
        elegirTipo(inc, "REH");
        android.app.Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.ic_accion_bultos_envio).performClick();
        assertEquals(inc.getString(R.string.sin_bultos_envio_seleccionado), Pruebas.ultimoAviso());
        // Cancelling the dialog leaves no packages, so saving is still refused and the screen
        // stays open.
        popup.cancel();
        inc.findViewById(R.id.btn_incidencias_grabar).performClick();
        assertEquals(inc.getString(R.string.sin_bultos_envio_seleccionado), Pruebas.ultimoAviso());
        assertFalse(inc.isFinishing());

        elegirTipo(inc, "REH");
        popup = ShadowDialog.getLatestDialog();
        ListView bultos = popup.findViewById(R.id.lv_bultos_envio);
        shadowOf(bultos).populateItems();
        // Ticking the second row selects package 002, and confirming closes the dialog.
        bultos.getChildAt(1).findViewById(R.id.ch_bulto).performClick();
        popup.findViewById(R.id.ic_accion_bultos_envio).performClick();
        assertFalse(popup.isShowing());
        inc.findViewById(R.id.btn_incidencias_grabar).performClick();
        assertTrue(inc.isFinishing());
        assertEquals("002", DetallesTest.fila("SINC_ENVIOS_INCIDENCIA", "U_GUID_ENV = ?", env.get("U_GUID")).get("V_BULTOS"));
    }

    // ----------------------------------------------------------------------------------------

    /** Detalle del envío como lo abre el listado de repartos (true) o el informe de incidencias (false). */
    private static DetalleEnvioActivity detalleEnvio(Map<String, String> env, boolean reparto) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetalleEnvioActivity.class);
        // The shipment key is the agency code and the delivery note number joined without a
        // separator.
        i.putExtra("envio", env.get("V_COD_AGE_CARGO") + env.get("V_ALBARAN"));
        // `reparto` true shows the deliver and create-incidence buttons, and false shows
        // back-to-delivery; the package state list name follows the same choice.
        i.putExtra("verBtnEntregar", reparto);
        i.putExtra("verBtnCrearIncidencia", reparto);
        i.putExtra("verBtnPermiteIncidenciaVolverAReparto", !reparto);
        i.putExtra("estadoBultosEnvio", reparto ? "ESTADO_BULTOS_REPARTO" : "ESTADO_BULTOS_INCIDENCIA");
        DetalleEnvioActivity a = Robolectric.buildActivity(DetalleEnvioActivity.class, i).setup().get();
        // Waits for the screen's background loading before it is used.
        Pruebas.esperar();
        return a;
    }

    /** Pantalla de incidencias abierta con el botón "Crear incidencia" del detalle del envío (petición 111). */
    private static IncidenciasActivity desdeDetalleEnvio(Map<String, String> env) {
        return (IncidenciasActivity) DetallesTest.abrirDesde(detalleEnvio(env, true), R.id.btn_detalle_envio_incidencia, 111);
    }

    /**
     * Finds the type by `getvCod`, clicks its row, and fails the test if the code is not offered;
     * the adapter index is used as child index, which needs every row laid out by `populateItems`.
     */
    private static void elegirTipo(IncidenciasActivity inc, String codigo) {
        ListView tipos = inc.findViewById(R.id.lv_tipos_incidencias);
        shadowOf(tipos).populateItems();
        for (int i = 0; i < tipos.getAdapter().getCount(); i++) {
            if (((TipoIncidencias) tipos.getAdapter().getItem(i)).getvCod().equals(codigo)) {
                tipos.performItemClick(tipos.getChildAt(i), i, i);
                return;
            }
        }
        fail("No se ofrece el tipo de incidencia " + codigo);
    }

    /** Pulsa "Hacer foto" y la cámara devuelve su miniatura (petición 1011). */
    private static void hacerFoto(IncidenciasActivity inc) {
        Pruebas.instalarCamara();
        inc.findViewById(R.id.btn_incidencias_foto).performClick();
        ShadowActivity.IntentForResult r = shadowOf(inc).getNextStartedActivityForResult();
        assertEquals(1011, r.requestCode);
        // The camera result is delivered as a 64×48 bitmap in the `data` extra, the way a
        // thumbnail is returned.
        shadowOf(inc).receiveResult(r.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
    }

    /** Fila del servidor de pruebas con ese guid. */
    private static Map<String, String> servidor(String tabla, String guid) {
        // Linear search of the server table; a missing guid raises an `AssertionError` so the test
        // fails with the table and guid named.
        for (Map<String, String> f : Pruebas.servidorActual().filas(tabla)) {
            if (guid.equals(f.get("U_GUID"))) {
                return f;
            }
        }
        throw new AssertionError("El servidor no tiene " + guid + " en " + tabla);
    }
}

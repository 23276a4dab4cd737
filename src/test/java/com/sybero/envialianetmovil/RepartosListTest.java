/*
 * Drives the courier's and the office user's delivery lists under Robolectric, from the main menu
 * into RepartosListActivity or RepartosUsuListActivity, and checks the rows, the work-sheet
 * filter, drag reordering, route planning, mass delivery, grouped signature and lookup by a
 * scanned code. Each test logs in through Pruebas, opens the list with abrirListado, and acts on
 * views by clicking or by dispatching key and touch events. It calls Pruebas.esperar before
 * asserting, then checks the screen through codigos and fila, and checks what the server recorded
 * or what the local database holds. Every screen is started for result, so abierta pops the next
 * launched intent, and receiveResult hands each result back to its opener by hand.
 */
package com.sybero.envialianetmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.sybero.envialianetmovil.entidades.Repartos;
import com.sybero.envialianetmovil.entidades.SincGestionDocFotos;
import com.sybero.envialianetmovil.entidades.TipoIncidencias;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Listados de repartos del repartidor y del usuario de oficina, tras entrar y sincronizar con el
 * servidor de pruebas: lo que muestran, el filtro por hojas, el orden arrastrado, la planificación
 * de ruta, la entrega masiva, la firma agrupada y la búsqueda por lectura.
 */
@RunWith(RobolectricTestRunner.class)
public class RepartosListTest {

    /**
     * Codes of the three shipments that head the courier's list in its default order.
     */
    private static final String E101 = "0000010000000101", E102 = "0000010000000102", E103 = "0000010000000103";
    /**
     * U_GUID of E101, with braces, as looked up in ORDEN_REPARTO; the server payloads are matched
     * on the same value without braces.
     */
    private static final String GUID_E101 = "{E0000000-0000-0000-0000-000000000101}";

    @Test
    public void elListadoMuestraLosRepartosPendientesConSusMarcasYSeFiltraPorHoja() {
        RepartosListActivity lista = abrirListado(Pruebas.entrarRepartidor());

        // Envíos en reparto, recogidas asignadas y paradas del servicio urbano; no los entregados ni incidentados
        assertEquals(Arrays.asList(E101, E102, E103, "REC0000001", "REC0000002", "SU0001", "SU0001"), codigos(lista));
        // The count covers every row, so both SU0001 stops add to it.
        assertEquals("7 repartos", Pruebas.texto(lista, R.id.tv_num_repartos));
        // El urgente se pinta de rojo, el de horario de amarillo; la parada muestra su número
        assertEquals(color(R.color.rojo_100), fondo(fila(lista, 1)));
        // Colours are compared as resolved ints through fondo and color, so each row background
        // must be a ColorDrawable; row 1 is E102 and row 0 is E101.
        assertEquals(color(R.color.amarillo_100), fondo(fila(lista, 0)));
        assertEquals("3 bultos", ((TextView) fila(lista, 1).findViewById(R.id.bultos)).getText().toString());
        // codigos reads only the plain code, so both stops appear as "SU0001" there, while the
        // row's own label carries the stop number, here the second of two.
        assertEquals("SU0001-02/02", ((TextView) fila(lista, 6).findViewById(R.id.codigo_reparto)).getText().toString());
        // Solo los envíos se pueden marcar
        assertEquals(View.VISIBLE, fila(lista, 0).findViewById(R.id.ch_reparto).getVisibility());
        // Row 3 is the first pickup, REC0000001.
        assertEquals(View.GONE, fila(lista, 3).findViewById(R.id.ch_reparto).getVisibility());

        // Al desmarcar la única hoja (HT00000101) no queda nada; al volver a marcarla vuelve todo
        lista.findViewById(R.id.tv_hojas_trabajo).performClick();
        // The sheet list is filled by the click on tv_hojas_trabajo just above.
        ListView hojas = lista.findViewById(R.id.list_hojas_trabajo);
        assertEquals(1, hojas.getAdapter().getCount());
        ((CheckBox) hojas.getAdapter().getView(0, null, hojas).findViewById(R.id.cb_checked)).setChecked(false);
        assertTrue(codigos(lista).isEmpty());
        assertTrue(Pruebas.visible(lista, R.id.tv_sin_repartos));
        ((CheckBox) hojas.getAdapter().getView(0, null, hojas).findViewById(R.id.cb_checked)).setChecked(true);
        // Re-checking restores all seven rows with no esperar call, so the filter is applied
        // synchronously on the checkbox change.
        assertEquals(7, codigos(lista).size());
    }

    @Test
    public void elListadoSeActualizaTrasSincronizarYAbreElDetalle() {
        MainActivity main = Pruebas.entrarRepartidor();
        // El repartidor pasa a su hoja el envío 107 de otra hoja, leyéndolo en "Reasignar"
        main.findViewById(R.id.ll_menu_reasignar).performClick();
        // ReasignaRepActivity is built from the intent that the menu click launched, so it gets
        // the same extras the app passes.
        ReasignaRepActivity reasigna = Robolectric.buildActivity(ReasignaRepActivity.class, abierta(main).intent).setup().get();
        Pruebas.escribir(reasigna, R.id.et_lectura_trazabilidad, "0000010000020000000107001");
        // ENTER on the reading field submits it; the reassignment goes to the server before the
        // list is opened.
        reasigna.findViewById(R.id.et_lectura_trazabilidad).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Pruebas.esperar();
        // The reassignment is checked on the server's rows, which the client has not yet pulled
        // down.
        for (Map<String, String> envio : Pruebas.servidorActual().filas("ENVIOS"))
            if (envio.get("V_ALBARAN").equals("0000000107"))
                assertEquals("101", envio.get("I_ID_HOJA_TRABAJO"));

        RepartosListActivity lista = abrirListado(main);
        // The list reads local data, which still lacks shipment 107 until a sync brings it in.
        assertFalse(codigos(lista).contains("0000010000000107"));
        lista.findViewById(R.id.ic_accion_sincronizar).performClick();
        Pruebas.esperar();
        assertTrue(codigos(lista).contains("0000010000000107"));
        // Seven rows plus the reassigned shipment.
        assertEquals("8 repartos", Pruebas.texto(lista, R.id.tv_num_repartos));

        // La fila abre el detalle del envío con la petición 11
        fila(lista, 0).findViewById(R.id.reparto).performClick();
        // Request code 11 is the one used for the shipment detail, in both this list and the
        // office list.
        ShadowActivity.IntentForResult detalle = abierta(lista);
        assertEquals(11, detalle.requestCode);
        assertEquals(DetalleEnvioActivity.class.getName(), detalle.intent.getComponent().getClassName());
        assertEquals(E101, detalle.intent.getStringExtra("envio"));
    }

    /**
     * A tall screen keeps all seven rows laid out as children, which arrastra needs because it
     * finds rows with getChildAt.
     */
    @Test
    @Config(qualifiers = "w480dp-h2000dp-mdpi")
    public void arrastrarUnRepartoGuardaElOrdenYSeConservaAlVolverAAbrir() {
        MainActivity main = Pruebas.entrarRepartidor();
        RepartosListActivity lista = abrirListado(main);

        // Drags the first row onto the third; the rows after it move up one place.
        arrastra(lista.findViewById(R.id.list_repartos), 0, 2);

        List<String> esperado = Arrays.asList(E102, E103, E101, "REC0000001", "REC0000002", "SU0001", "SU0001");
        assertEquals(esperado, codigos(lista));
        // The new position is stored per shipment GUID in the local ORDEN_REPARTO table.
        Cursor c = PDACliente.getInstanceDBAdapter(lista).open(false).query(false, "ORDEN_REPARTO", new String[]{"I_ORDEN"}, "U_GUID = ?", new String[]{GUID_E101}, null, null, null, null);
        assertTrue(c.moveToFirst());
        // I_ORDEN is 1-based, so screen position 2 is stored as 3.
        assertEquals(3, c.getInt(0));
        c.close();
        // The shared adapter is closed again after the query, as cuenta also does.
        PDACliente.getInstanceDBAdapter(lista).close();

        // Otra vez desde el menú, y tras sincronizar, el orden es el mismo
        lista.findViewById(R.id.ic_accion_sincronizar).performClick();
        Pruebas.esperar();
        // A fresh list opened from the menu after a sync must show the dragged order, so the sync
        // does not overwrite ORDEN_REPARTO.
        assertEquals(esperado, codigos(abrirListado(main)));
    }

    @Test
    public void planificarLaRutaDeLosMarcadosLaGuardaYLaMuestraEnElMapa() {
        RepartosListActivity lista = abrirListado(Pruebas.entrarRepartidor());
        // Rows 0, 2 and 3 are E101, E103 and REC0000001.
        marcar(lista, 0);
        marcar(lista, 2);
        marcar(lista, 3);

        lista.findViewById(R.id.ic_accion_planificar).performClick();
        Pruebas.esperar();

        // El servidor recibe los dos envíos y la recogida marcados y su plan queda guardado
        String xml = Pruebas.servidorActual().recibidos("PlanificacionRuta").get(0).get("strXml");
        // Only the marked shipments go into the plan request; E102 sits unmarked between them.
        assertTrue(xml.contains("E0000000-0000-0000-0000-000000000101") && xml.contains("E0000000-0000-0000-0000-000000000103"));
        assertFalse(xml.contains("E0000000-0000-0000-0000-000000000102"));
        // One saved plan row for each marked stop, the two shipments and the pickup.
        assertEquals(3, cuenta(lista, "REP_PLAN_RUTA"));
        // El listado toma el orden del plan con la hora prevista, y se abre el mapa
        ArrayList<Repartos> plan = RepartosListActivity.getListServPlanificados();
        // getListServPlanificados is static, so it holds the last plan across activity instances.
        assertEquals(3, plan.size());
        // The three planned stops move to the top in plan order, and the unplanned rows follow
        // them.
        assertEquals(Arrays.asList(plan.get(0).getCodigo(), plan.get(1).getCodigo(), plan.get(2).getCodigo()), codigos(lista).subList(0, 3));
        // Only the prefix is checked here; prevision below also requires the hh:mm time.
        assertTrue(((TextView) fila(lista, 0).findViewById(R.id.prevision)).getText().toString().startsWith("Previsión: "));
        // Planning also launches the map screen, which is checked after the list.
        Intent mapa = abierta(lista).intent;
        assertEquals(PlanificacionActivity.class.getName(), mapa.getComponent().getClassName());

        // Sin permiso de localización el mapa muestra igualmente las paradas y la ruta
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Permissions are denied before the map activity is created, so it starts with no location
        // access.
        PlanificacionActivity planificacion = Robolectric.buildActivity(PlanificacionActivity.class, mapa).setup().get();
        Pruebas.esperar();
        GoogleMap map = ((SupportMapFragment) planificacion.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // One marker for each planned stop.
        assertEquals(3, map.getMarkers().size());
        // La primera parada es la que queda encima
        Marker primera = map.getMarkers().get(2);
        // The marker for the first stop is the last one in the map's list and must carry a higher
        // z-index than the first one added.
        assertTrue(primera.getZIndex() > map.getMarkers().get(0).getZIndex());
        // Plan latitudes are strings, so they are parsed before the comparison, with a tolerance
        // of 0.0001 degrees.
        assertEquals(Double.parseDouble(plan.get(0).getvLatitud()), primera.getPosition().latitude, 0.0001);
        // The route line has one point for each saved row of REP_PLAN_RUTA_COOR.
        assertEquals(cuenta(lista, "REP_PLAN_RUTA_COOR"), map.getPolylines().get(0).getPoints().size());

        // El detalle del envío y el de la recogida muestran la misma previsión que el listado
        fila(lista, codigos(lista).indexOf(E101)).findViewById(R.id.reparto).performClick();
        // Rows are found by code, because planning has changed their positions.
        DetalleEnvioActivity envio = Robolectric.buildActivity(DetalleEnvioActivity.class, abierta(lista).intent).setup().get();
        // The detail label holds only the time, so the prefix is added before comparing it with
        // the list row's text.
        assertEquals(prevision(lista, E101), "Previsión: " + Pruebas.texto(envio, R.id.tv_detalle_envio_prevision));
        fila(lista, codigos(lista).indexOf("REC0000001")).findViewById(R.id.reparto).performClick();
        DetalleRecogidaActivity recogida = Robolectric.buildActivity(DetalleRecogidaActivity.class, abierta(lista).intent).setup().get();
        assertEquals(prevision(lista, "REC0000001"), "Previsión: " + Pruebas.texto(recogida, R.id.tv_detalle_recogida_prevision));
    }

    @Test
    public void laEntregaMasivaDeLosMarcadosSeEnviaEnLaSiguienteSincronizacion() throws Exception {
        RepartosListActivity lista = abrirListado(Pruebas.entrarRepartidor());
        // Only E101 is marked, so the intent must carry a single Repartos.
        marcar(lista, 0);
        lista.findViewById(R.id.ic_accion_entrega_masiva).performClick();
        Intent intent = abierta(lista).intent;
        // The marked rows travel to the mass delivery screen as a parcelable list under
        // "repartos".
        assertEquals(1, intent.<Repartos>getParcelableArrayListExtra("repartos").size());
        EntregaMasivaActivity masiva = Robolectric.buildActivity(EntregaMasivaActivity.class, intent).setup().get();

        // Foto del sello con la cámara
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(new ComponentName("camara", "camara.Foto"));
        // The capture intent must resolve to an activity, so a dummy camera component is
        // registered with an ACTION_IMAGE_CAPTURE filter in the DEFAULT category.
        IntentFilter filtro = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(new ComponentName("camara", "camara.Foto"), filtro);
        masiva.findViewById(R.id.ic_accion_captura_sello).performClick();
        Intent camara = abierta(masiva).intent;
        // No camera writes the photo, so each file already in the images directory is overwritten
        // with a real 480x320 JPEG at quality 90 before the result is delivered.
        for (File f : SincGestionDocFotos.getDirImagenes().listFiles()) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // RESULT_OK with an empty intent, so the activity must read the photo from its file and
        // not from the result data.
        shadowOf(masiva).receiveResult(camara, Activity.RESULT_OK, new Intent());
        Pruebas.escribir(masiva, R.id.et_receptor, "Carmen López");
        masiva.findViewById(R.id.ic_accion_guardar_sello).performClick();
        masiva.findViewById(R.id.ic_accion_guardar_sello).performClick();
        Pruebas.esperar();
        assertTrue(masiva.isFinishing());

        // The mass delivery's own result code is forwarded to the list with the intent that
        // started it, and with no data.
        shadowOf(lista).receiveResult(intent, shadowOf(masiva).getResultCode(), null);
        // The delivered shipment leaves the list at once, before any sync.
        assertFalse(codigos(lista).contains(E101));
        lista.findViewById(R.id.ic_accion_sincronizar).performClick();
        Pruebas.esperar();
        // The delivery is sent only on the next sync, as one SINC_ENTREGA_ENVIOS node.
        Map<String, String> enviada = Pruebas.servidorActual().recibidos("SINC_ENTREGA_ENVIOS").get(0);
        assertTrue(enviada.get("U_GUID").contains("E0000000-0000-0000-0000-000000000101"));
        // The delivery type is "S" for this stamp delivery, against "F" for the signed delivery in
        // the next test.
        assertEquals("S", enviada.get("V_TIPO_ENTR"));
        // The stamp photo is also uploaded, as at least one SINC_DOC_CAP node.
        assertFalse(Pruebas.servidorActual().recibidos("SINC_DOC_CAP").isEmpty());
    }

    @Test
    public void laFirmaAgrupadaDeLosMarcadosSeEnviaEnLaSiguienteSincronizacion() {
        RepartosListActivity lista = abrirListado(Pruebas.entrarRepartidor());
        // Rows 0 and 2 are E101 and E103.
        marcar(lista, 0);
        marcar(lista, 2);
        lista.findViewById(R.id.ic_accion_firma_agrupada).performClick();
        Intent intent = abierta(lista).intent;
        FirmaAgrupadaActivity firma = Robolectric.buildActivity(FirmaAgrupadaActivity.class, intent).setup().get();

        View panel = firma.findViewById(R.id.signatureView);
        // A short stroke inside the signature panel: press, two moves and release, so the panel
        // holds a drawn signature.
        panel.dispatchTouchEvent(evento(MotionEvent.ACTION_DOWN, 10, 10));
        panel.dispatchTouchEvent(evento(MotionEvent.ACTION_MOVE, 60, 40));
        panel.dispatchTouchEvent(evento(MotionEvent.ACTION_MOVE, 120, 20));
        panel.dispatchTouchEvent(evento(MotionEvent.ACTION_UP, 120, 20));
        Pruebas.escribir(firma, R.id.et_receptor, "Portería");
        firma.findViewById(R.id.ic_accion_guardar_firma).performClick();
        firma.findViewById(R.id.ic_accion_guardar_firma).performClick();
        Pruebas.esperar();
        assertTrue(firma.isFinishing());

        // The signature screen's result is handed back by hand to the list, which then drops both
        // signed shipments.
        shadowOf(lista).receiveResult(intent, shadowOf(firma).getResultCode(), null);
        // Both signed shipments are gone, and the remaining rows keep their order.
        assertEquals(Arrays.asList(E102, "REC0000001", "REC0000002", "SU0001", "SU0001"), codigos(lista));
        lista.findViewById(R.id.ic_accion_sincronizar).performClick();
        Pruebas.esperar();
        List<Map<String, String>> entregas = Pruebas.servidorActual().recibidos("SINC_ENTREGA_ENVIOS");
        // One delivery node for each signed shipment, each followed by a SINC_FIRMAS node.
        assertEquals(2, entregas.size());
        assertEquals("F", entregas.get(0).get("V_TIPO_ENTR"));
        assertEquals(2, Pruebas.servidorActual().recibidos("SINC_FIRMAS").size());
    }

    @Test
    public void buscarPorLecturaAbreElDetalleDelEnvioODeLaRecogida() {
        MainActivity main = Pruebas.entrarRepartidor();

        // leer scans from the main menu without opening the list.
        Intent detalle = leer(main, "0000010000020000000102002");
        assertEquals(DetalleEnvioActivity.class.getName(), detalle.getComponent().getClassName());
        // The extra carries the whole scanned reading unchanged, not the 16-character code that a
        // list row passes.
        assertEquals("0000010000020000000102002", detalle.getStringExtra("envio"));
        // The default false makes this pass only if the extra is present and true.
        assertTrue(detalle.getBooleanExtra("verBtnEntregar", false));
        assertEquals("ESTADO_BULTOS_REPARTO", detalle.getStringExtra("estadoBultosEnvio"));

        detalle = leer(main, "REC0000001");
        assertEquals(DetalleRecogidaActivity.class.getName(), detalle.getComponent().getClassName());
        assertEquals("REC0000001", detalle.getStringExtra("recogida"));
        // A pending pickup opens with its deliver button.
        assertTrue(detalle.getBooleanExtra("verBtnEntregar", false));

        // Una recogida realizada se abre solo para consulta
        detalle = leer(main, "REC0000003");
        // With a default of true, these pass only if the extra is present and set to false.
        assertFalse(detalle.getBooleanExtra("verBtnEntregar", true));
        assertFalse(detalle.getBooleanExtra("verBtnVerFotosIncidencias", true));
    }

    @Test
    public void unaRecogidaConIncidenciaSinEnviarSaleDelListadoYLaLecturaLaAbreComoIncidentada() {
        MainActivity main = Pruebas.entrarRepartidor();
        RepartosListActivity lista = abrirListado(main);

        // Desde su detalle se graba una incidencia de la recogida (aún sin enviar al servidor)
        fila(lista, 3).findViewById(R.id.reparto).performClick();
        // Row 3 is the first pickup, checked on the next line.
        Intent intentDetalle = abierta(lista).intent;
        assertEquals("REC0000001", intentDetalle.getStringExtra("recogida"));
        DetalleRecogidaActivity detalle = Robolectric.buildActivity(DetalleRecogidaActivity.class, intentDetalle).setup().get();
        // Opens the incident screen from the pickup detail's incident button through the shared
        // helper in DetallesTest.
        IncidenciasActivity inc = (IncidenciasActivity) DetallesTest.abrirDesde(detalle, R.id.btn_detalle_recogida_incidencia, 211);
        ListView tipos = inc.findViewById(R.id.lv_tipos_incidencias);
        // populateItems lays out the list's child views, so getChildAt returns rows for
        // performItemClick.
        shadowOf(tipos).populateItems();
        // The incident type is picked by its code "NPR", whatever its position in the list.
        for (int i = 0; i < tipos.getAdapter().getCount(); i++)
            if (((TipoIncidencias) tipos.getAdapter().getItem(i)).getvCod().equals("NPR"))
                tipos.performItemClick(tipos.getChildAt(i), i, i);
        ListView motivos = inc.findViewById(R.id.lv_motivos_incidencias);
        shadowOf(motivos).populateItems();
        // Picks the second reason in the list.
        motivos.performItemClick(motivos.getChildAt(1), 1, 1);
        inc.findViewById(R.id.btn_incidencias_grabar).performClick();
        // The incident's result goes back to the detail, which finishes after saving it.
        shadowOf(detalle).receiveResult(inc.getIntent(), shadowOf(inc).getResultCode(), null);
        assertTrue(detalle.isFinishing());

        // A la vuelta del detalle el listado se vuelve a leer y la recogida ya no está pendiente
        shadowOf(lista).receiveResult(intentDetalle, shadowOf(detalle).getResultCode(), null);
        // The incident is stored locally, so the pickup leaves the pending list before any sync.
        assertFalse(codigos(lista).contains("REC0000001"));

        // Leída desde el menú se abre como incidentada: fotos y vuelta a reparto, sin realizar
        Intent leida = leer(main, "REC0000001");
        // A scan still finds the incident pickup and opens it read-only, with photo and
        // back-to-delivery options.
        assertEquals("REC0000001", leida.getStringExtra("recogida"));
        assertFalse(leida.getBooleanExtra("verBtnEntregar", true));
        assertTrue(leida.getBooleanExtra("verBtnVerFotosIncidencias", false));
        assertTrue(leida.getBooleanExtra("verBtnPermiteIncidenciaVolverAReparto", false));
    }

    @Test
    public void elUsuarioDeOficinaVeSusEnviosYAbreSuDetalle() {
        // Logs in as an office user, so the same menu entry opens the office list.
        MainActivity main = Pruebas.entrarUsuario();
        main.findViewById(R.id.ll_menu_repartos).performClick();
        Intent intent = abierta(main).intent;
        assertEquals(RepartosUsuListActivity.class.getName(), intent.getComponent().getClassName());
        RepartosUsuListActivity lista = Robolectric.buildActivity(RepartosUsuListActivity.class, intent).setup().get();
        Pruebas.esperar();

        // The office list shows only that user's two shipments.
        assertEquals(Arrays.asList("0000010000000201", "0000010000000202"), codigos(lista));
        assertEquals("2 bultos", ((TextView) fila(lista, 1).findViewById(R.id.bultos)).getText().toString());

        fila(lista, 1).findViewById(R.id.reparto).performClick();
        ShadowActivity.IntentForResult detalle = abierta(lista);
        assertEquals(11, detalle.requestCode);
        assertEquals(DetalleEnvioActivity.class.getName(), detalle.intent.getComponent().getClassName());
        assertEquals("0000010000000202", detalle.intent.getStringExtra("envio"));
    }

    // ---------------------------------------------------------------------------------------

    private static RepartosListActivity abrirListado(MainActivity main) {
        main.findViewById(R.id.ll_menu_repartos).performClick();
        Intent intent = abierta(main).intent;
        assertEquals(RepartosListActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, which starts loading the
        // list; esperar lets that load finish before rows are read.
        RepartosListActivity lista = Robolectric.buildActivity(RepartosListActivity.class, intent).setup().get();
        Pruebas.esperar();
        return lista;
    }

    /** Códigos de las filas del listado, en el orden de la pantalla. */
    private static List<String> codigos(Activity lista) {
        // Rows are read from the adapter's items, so rows outside the visible area are included.
        ListView lv = lista.findViewById(R.id.list_repartos);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            l.add(((Repartos) lv.getAdapter().getItem(i)).getCodigo());
        return l;
    }

    private static View fila(Activity lista, int posicion) {
        ListView lv = lista.findViewById(R.id.list_repartos);
        // getView with no view to recycle builds a fresh, detached row, so clicks on it run its
        // own listeners without any layout pass.
        return lv.getAdapter().getView(posicion, null, lv);
    }

    /** Texto de previsión de la fila de ese código, con su hora hh:mm. */
    private static String prevision(Activity lista, String codigo) {
        // Looks the row up by code, so it works after planning has reordered the list.
        String prevision = ((TextView) fila(lista, codigos(lista).indexOf(codigo)).findViewById(R.id.prevision)).getText().toString();
        assertTrue(prevision.matches("Previsión: \\d\\d:\\d\\d"));
        return prevision;
    }

    /** Pulsa la marca de la fila. */
    private static void marcar(Activity lista, int posicion) {
        fila(lista, posicion).findViewById(R.id.ch_reparto).performClick();
    }

    /**
     * Reads the colour of the row's inner layout, which must have a ColorDrawable background.
     */
    private static int fondo(View fila) {
        return ((ColorDrawable) fila.findViewById(R.id.cll_item_reparto).getBackground()).getColor();
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    private static int cuenta(Activity activity, String tabla) {
        // Opens the app's local database, counts the table's rows, and closes both the cursor and
        // the adapter before returning.
        Cursor c = PDACliente.getInstanceDBAdapter(activity).open(false).query("select count(*) from " + tabla);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        PDACliente.getInstanceDBAdapter(activity).close();
        return n;
    }

    /** Siguiente pantalla abierta (todas se abren esperando resultado). */
    private static ShadowActivity.IntentForResult abierta(Activity activity) {
        // Robolectric records a launch for result in both the plain and the for-result queues, so
        // the plain one is popped too to keep the two in step for the next call.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Lectura con la cámara desde el menú principal; devuelve el detalle que se abre. */
    private static Intent leer(MainActivity main, String codigo) {
        main.findViewById(R.id.ll_menu_buscar).performClick();
        Intent scan = abierta(main).intent;
        // The lookup screen's answer is faked as a scanner result, with the code in the
        // SCAN_RESULT extra.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", codigo));
        // The scan result makes the main screen launch the matching detail, which is popped from
        // the queue here.
        Intent detalle = abierta(main).intent;
        assertNotNull(detalle);
        return detalle;
    }

    /** Pulsación larga sobre la fila desde, se mueve y se suelta sobre la fila hasta. */
    private static void arrastra(ListView lista, int desde, int hasta) {
        // getChildAt counts from the first visible row, so its indexes match adapter positions
        // only while the list is scrolled to the top.
        View origen = lista.getChildAt(desde);
        View destino = lista.getChildAt(hasta);
        // Aims at the vertical middle of each row; with rows 100 px high from the top, that is y
        // 50 for row 0 and y 250 for row 2.
        float yOrigen = origen.getTop() + origen.getHeight() / 2f;
        float yDestino = destino.getTop() + destino.getHeight() / 2f;
        lista.dispatchTouchEvent(evento(MotionEvent.ACTION_DOWN, 20, yOrigen));
        // One idle second on the main looper lets the long-press timeout fire, so the list enters
        // drag mode before the moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A move halfway between the two rows, then onto the target, so the drag passes through
        // the middle.
        lista.dispatchTouchEvent(evento(MotionEvent.ACTION_MOVE, 20, (yOrigen + yDestino) / 2));
        lista.dispatchTouchEvent(evento(MotionEvent.ACTION_MOVE, 20, yDestino));
        lista.dispatchTouchEvent(evento(MotionEvent.ACTION_UP, 20, yDestino));
        Pruebas.esperar();
    }

    private static MotionEvent evento(int accion, float x, float y) {
        // Down time and event time are the same current uptime, with no modifier keys.
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, accion, x, y, 0);
    }
}

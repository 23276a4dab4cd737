/*
 * Robolectric tests that log in as a courier and then drive the chat screen and the two report
 * screens (completed deliveries and incidents) with the same taps, dialogs and menus a user would
 * use. Each test checks the rows shown, the local tables and, after a sync, what the test SOAP
 * server received. Started activities are never launched by Robolectric, so each screen is built
 * from the intent taken from the previous screen's shadow. The helpers at the end find rows inside
 * ll_rejilla_body, pick options by their visible title and send real touch events. Every test
 * begins with its own Pruebas login, so tests share no data.
 */
package com.sybero.envialianetmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybero.envialianetmovil.notificaciones.Notificaciones;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Chat del repartidor y los informes de repartos realizados y con incidencias, tras entrar y
 * sincronizar con el servidor de pruebas.
 */
@RunWith(RobolectricTestRunner.class)
public class InformesMensajesTest {

    /**
     * GUID the test expects the app to report as read, both in the sync table sent to the server
     * and in the server's chat table.
     */
    private static final String GUID_MENSAJE_CENTRAL = "{C0000000-0000-0000-0000-000000000001}";

    @Test
    public void elChatMarcaLeidoLoRecibidoSeRecargaConElAvisoYEnviaElMensajeEscrito() {
        MainActivity main = Pruebas.entrarRepartidor();
        main.findViewById(R.id.ll_menu_mensajes).performClick();
        // The chat screen is built from the intent MainActivity asked to start, because
        // Robolectric records that intent but does not open the activity.
        MensajesActivity mensajes = Robolectric.buildActivity(MensajesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // Rows are read in layout order: index 0 is the received message and index 1 is the reply.
        List<TextView> filas = textos(mensajes, R.id.tv_reg_mensaje);
        assertEquals("Hay una recogida urgente en Alcalá 200", filas.get(0).getText().toString());
        assertEquals("Recibido, voy para allá", filas.get(1).getText().toString());
        // Se ve en negrita la primera vez y queda marcado como leído
        assertTrue(negrita(filas.get(0)));
        // Showing the unread message once queues exactly one read mark.
        assertEquals(1, cuenta(mensajes, "SINC_MENSAJES_LEIDOS"));

        // Aviso push de mensaje nuevo con el chat en primer plano: la lista se recarga
        Notificaciones notificaciones = new Notificaciones(mensajes);
        // A new-message notification while the chat is in the foreground makes the screen reload
        // its list.
        notificaciones.notifica(notificaciones.new MensajeNotificacion(1, Notificaciones.KEY_GRUPO_MENSAJE_NUEVO, "Mensaje nuevo"));
        // Runs the reload that the notification posted to the main thread, so the checks below see
        // the new rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(negrita(textos(mensajes, R.id.tv_reg_mensaje).get(0)));
        // Still 1 after the reload, so a message already marked read is not queued a second time.
        assertEquals(1, cuenta(mensajes, "SINC_MENSAJES_LEIDOS"));

        // Mensaje a partir de uno predefinido
        mensajes.findViewById(R.id.bt_mensajes_predefinidos).performClick();
        // Item 1 of the predefined-message dialog is the one that fills the text "Reparto
        // terminado".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The intent is kept so the editor's result can be handed back to the same request below.
        ShadowActivity.IntentForResult escribir = shadowOf(mensajes).getNextStartedActivityForResult();
        EnviarMensajesActivity enviar = Robolectric.buildActivity(EnviarMensajesActivity.class, escribir.intent).setup().get();
        assertEquals("Reparto terminado", Pruebas.texto(enviar, R.id.et_mensaje));
        tocar(enviar.findViewById(R.id.ib_enviar_mensaje));
        assertTrue(enviar.isFinishing());
        // Delivers the editor's result code to MensajesActivity as onActivityResult would, with no
        // data intent.
        shadowOf(mensajes).receiveResult(escribir.intent, shadowOf(enviar).getResultCode(), null);
        // Pendiente de enviar: último de la lista, con la fecha de hoy
        String hoy = new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(new Date());
        // Index 2: the new message is placed after the two messages already in the chat.
        assertEquals("Reparto terminado", textos(mensajes, R.id.tv_reg_mensaje).get(2).getText().toString());
        assertTrue(textos(mensajes, R.id.tv_reg_mensaje_fecha_hora).get(2).getText().toString().startsWith(hoy + " "));

        main.findViewById(R.id.ll_menu_sincronizar).performClick();
        // Sync runs in background threads. Without waiting, the server would not have received
        // anything yet.
        Pruebas.esperar();
        standin.ServidorSoap servidor = Pruebas.servidorActual();
        assertEquals(GUID_MENSAJE_CENTRAL, servidor.recibidos("SINC_MENSAJES_LEIDOS").get(0).get("U_GUID"));
        assertEquals("Reparto terminado", servidor.recibidos("SINC_MENSAJES").get(0).get("V_MENSAJE"));
        assertTrue(servidor.recibidos("SINC_MENSAJES").get(0).get("D_FEC").startsWith(hoy + " "));
        List<Map<String, String>> chat = servidor.filas("REP_MENSAJES_CHAT");
        assertTrue(chat.stream().anyMatch(fila -> GUID_MENSAJE_CENTRAL.equals(fila.get("U_GUID")) && "1".equals(fila.get("B_LEIDO"))));
        // On the server, the sent message shows V_SENT "2" and the received one shows B_LEIDO "1".
        assertTrue(chat.stream().anyMatch(fila -> "Reparto terminado".equals(fila.get("V_MENSAJE")) && "2".equals(fila.get("V_SENT"))));
    }

    @Test
    public void elInformeDeRealizadosMuestraLoHechoHoyPorTipoYHojaYAbreSuDetalle() {
        MainActivity main = Pruebas.entrarRepartidor();
        // Envío 102 (tres bultos, un destino) entregado en el dispositivo, pendiente de enviar
        ContentValues entrega = new ContentValues();
        // A local delivery row for shipment 102, with three parcel codes, which the report must
        // merge with the server data.
        entrega.put("U_GUID", "{E0000000-0000-0000-0000-000000000102}");
        entrega.put("V_BULTOS", "001,002,003");
        PDACliente.getInstanceDBAdapter(main).open(true).insert("SINC_ENTREGA_ENVIOS", null, entrega);
        // The adapter is closed after the insert, as cuenta also does after its query.
        PDACliente.getInstanceDBAdapter(main).close();

        InformeRepartosRealizadosActivity informe = abrirInforme(main, R.id.ll_menu_informes_realizados, InformeRepartosRealizadosActivity.class);
        assertEquals(List.of("0000010000000102", "0000010000000105", "REC0000003"), textos(informe));
        View e102 = filas(informe).get(0);
        // The three codes in V_BULTOS give "3 bultos".
        assertEquals("3 bultos", ((TextView) e102.findViewById(R.id.tv_reg_bul)).getText().toString());
        assertEquals("1 destino", ((TextView) e102.findViewById(R.id.tv_reg_num_destino)).getText().toString());
        // Servicio prioritario: fila en rojo y solo esa leyenda
        assertEquals(informe.getResources().getColor(R.color.rojo_100),
                ((ColorDrawable) e102.findViewById(R.id.cll_item_reparto).getBackground()).getColor());
        // Only the priority legend is shown because only a priority row is present. The
        // scheduled-time legend stays hidden.
        assertTrue(Pruebas.visible(informe, R.id.tv_ley_prioritario));
        assertFalse(Pruebas.visible(informe, R.id.tv_ley_hora_conc));

        opcion(informe, "Solo recogidas");
        assertEquals(List.of("REC0000003"), textos(informe));
        opcion(informe, "Todos");
        assertEquals(3, filas(informe).size());

        // Al desmarcar la hoja HT00000101, en la que está todo, no queda nada
        assertEquals("Hojas de trabajo (1)", Pruebas.texto(informe, R.id.tv_hojas_trabajo));
        // Every row belongs to the single work sheet, so unchecking it empties the grid and shows
        // the no-results text.
        marcarHoja(informe, false);
        assertTrue(Pruebas.visible(informe, R.id.tv_sin_resultado));
        assertEquals("No hay repartos realizados", Pruebas.texto(informe, R.id.tv_sin_resultado));
        marcarHoja(informe, true);

        // Row 2 is the pickup REC0000003, which opens the pickup detail rather than the shipment
        // detail.
        filas(informe).get(2).performClick();
        ShadowActivity.IntentForResult detalle = shadowOf(informe).getNextStartedActivityForResult();
        // Request code 41 is for detail opened from the completed report. The incidents report
        // below uses 42.
        assertEquals(41, detalle.requestCode);
        assertEquals(DetalleRecogidaActivity.class.getName(), detalle.intent.getComponent().getClassName());
        assertEquals("REC0000003", detalle.intent.getStringExtra("recogida"));
        // The default is true, so the check fails if the extra is missing instead of passing by
        // accident.
        assertFalse(detalle.intent.getBooleanExtra("verBtnEntregar", true));
        shadowOf(informe).receiveResult(detalle.intent, Activity.RESULT_CANCELED, null);
        // Coming back with RESULT_CANCELED leaves the three rows in place.
        assertEquals(3, filas(informe).size());

        // Ordenado por código; un toque en el icono de dirección lo invierte
        opcion(informe, "Ordenar");
        // "Ordenar" inserts an overlay as the first child of ll_rejilla_body. Its child 0 is the
        // direction icon and child 1 holds the field list.
        ViewGroup capa = (ViewGroup) ((ViewGroup) informe.findViewById(R.id.ll_rejilla_body)).getChildAt(0);
        ExpandableListView campos = (ExpandableListView) ((ViewGroup) capa.getChildAt(1)).getChildAt(0);
        campos.expandGroup(0);
        // With group 0 expanded, flat position 0 is the group header, so position 1 is the group's
        // first field (the code).
        campos.performItemClick(null, 1, 0);
        // An ascending sort by code gives the same order as the default listing.
        assertEquals(List.of("0000010000000102", "0000010000000105", "REC0000003"), textos(informe));
        tocar(capa.getChildAt(0));
        assertEquals(List.of("REC0000003", "0000010000000105", "0000010000000102"), textos(informe));
    }

    @Test
    public void elFiltroGuardadoSeAplicaAlVolverAAbrirElInformeHastaQueSeBorra() {
        MainActivity main = Pruebas.entrarRepartidor();
        InformeRepartosRealizadosActivity informe = abrirInforme(main, R.id.ll_menu_informes_realizados, InformeRepartosRealizadosActivity.class);
        opcion(informe, "Filtrar");
        ViewGroup capa = (ViewGroup) ((ViewGroup) informe.findViewById(R.id.ll_rejilla_body)).getChildAt(0);
        // In the filter overlay, child 0 holds the field list and child 1 holds the text box.
        ExpandableListView campos = (ExpandableListView) ((ViewGroup) capa.getChildAt(0)).getChildAt(0);
        campos.expandGroup(0);
        // Segundo campo del grupo: nombre del destinatario
        campos.performItemClick(null, 2, 0);
        EditText texto = (EditText) ((ViewGroup) capa.getChildAt(1)).getChildAt(0);
        // Filtering follows the text as it changes, with no confirm step, so the next check runs
        // straight after setText.
        texto.setText("Rosa");
        assertEquals(List.of("0000010000000105"), textos(informe));
        assertEquals("F: Nombre del destinatario,Rosa", informe.getTitle().toString());
        opcion(informe, "Guardar filtro");

        // The report is opened again through the main and Informes screens, as a new activity, to
        // show that the saved filter persists.
        informe = abrirInforme(main, R.id.ll_menu_informes_realizados, InformeRepartosRealizadosActivity.class);
        assertEquals(List.of("0000010000000105"), textos(informe));
        opcion(informe, "Borrar filtro");
        opcion(informe, "Todos");
        // Only two rows here, because this test does not insert the local delivery of 102.
        assertEquals(List.of("0000010000000105", "REC0000003"), textos(informe));
        informe = abrirInforme(main, R.id.ll_menu_informes_realizados, InformeRepartosRealizadosActivity.class);
        // After "Borrar filtro", reopening shows both rows, so no filter was kept.
        assertEquals(2, filas(informe).size());

        // El campo Incidencia del menú también filtra: lo realizado no tiene incidencia
        opcion(informe, "Filtrar");
        capa = (ViewGroup) ((ViewGroup) informe.findViewById(R.id.ll_rejilla_body)).getChildAt(0);
        campos = (ExpandableListView) ((ViewGroup) capa.getChildAt(0)).getChildAt(0);
        campos.expandGroup(0);
        // Flat position 9 is the ninth field of group 0 (position 0 is the header), which is
        // Incidencia.
        campos.performItemClick(null, 9, 0);
        texto = (EditText) ((ViewGroup) capa.getChildAt(1)).getChildAt(0);
        texto.setText("Ausente");
        assertEquals("F: Incidencia,Ausente", informe.getTitle().toString());
        assertEquals("No hay repartos realizados", Pruebas.texto(informe, R.id.tv_sin_resultado));
        // An empty text removes the filter condition and brings back both rows.
        texto.setText("");
        assertEquals(2, filas(informe).size());
    }

    @Test
    public void elInformeDeIncidenciasMuestraLasIncidenciasConSuMenuYAbreSuDetalle() {
        MainActivity main = Pruebas.entrarRepartidor();
        InformeRepartosIncidenciasActivity informe = abrirInforme(main, R.id.ll_menu_informes_incidencias, InformeRepartosIncidenciasActivity.class);

        assertEquals(List.of("0000010000000104"), textos(informe));
        View e104 = filas(informe).get(0);
        // In the incidents report, the time column shows the incident description instead.
        assertEquals("Destinatario ausente", ((TextView) e104.findViewById(R.id.tv_reg_hor)).getText().toString());
        assertTrue(Pruebas.visible(informe, R.id.tv_ley_hora_conc));
        assertFalse(Pruebas.visible(informe, R.id.tv_ley_prioritario));

        opcion(informe, "Solo recogidas");
        assertTrue(textos(informe).isEmpty());
        assertEquals("No hay incidencias", Pruebas.texto(informe, R.id.tv_sin_resultado));
        opcion(informe, "Todos");

        filas(informe).get(0).performClick();
        ShadowActivity.IntentForResult detalle = shadowOf(informe).getNextStartedActivityForResult();
        // Request code 42 identifies detail opened from the incidents report.
        assertEquals(42, detalle.requestCode);
        assertEquals(DetalleEnvioActivity.class.getName(), detalle.intent.getComponent().getClassName());
        assertEquals("0000010000000104", detalle.intent.getStringExtra("envio"));
        assertEquals("{1E000000-0000-0000-0000-000000000104}", detalle.intent.getStringExtra("guidEnvInc"));
        // Besides the shipment code, the detail receives the incident GUID and the incident parcel
        // state.
        assertEquals("ESTADO_BULTOS_INCIDENCIA", detalle.intent.getStringExtra("estadoBultosEnvio"));
    }

    /** Abre Informes desde la pantalla principal y, con un toque en su opción, el informe. */
    private static <T extends Activity> T abrirInforme(MainActivity main, int opcion, Class<T> clase) {
        main.findViewById(R.id.ll_menu_informes).performClick();
        InformesActivity informes = Robolectric.buildActivity(InformesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The options in Informes react to touch events, so performClick is replaced by tocar.
        tocar(informes.findViewById(opcion));
        Intent intent = shadowOf(informes).getNextStartedActivity();
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        T informe = Robolectric.buildActivity(clase, intent).setup().get();
        // The report loads its rows in the background. The wait makes sure the rows exist before
        // the caller reads them.
        Pruebas.esperar();
        return informe;
    }

    /** Elige una opción del menú contextual de la rejilla, abierto con el botón Opciones. */
    private static void opcion(Activity informe, String titulo) {
        informe.findViewById(R.id.bt_informe_opciones).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            // Matching by visible title keeps the tests independent of the order of menu items.
            if (titulo.equals(menu.getListView().getAdapter().getItem(i).toString())) {
                shadowOf(menu).clickOnItem(i);
                // Runs what the chosen option posted to the main thread before the caller checks
                // the grid.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails loudly when the title is missing, instead of leaving the grid unchanged with no
        // error.
        throw new AssertionError("El menú no tiene la opción " + titulo);
    }

    /** Filas visibles de la rejilla (las capas de filtro y orden no cuentan). */
    private static List<View> filas(Activity activity) {
        List<View> l = new ArrayList<>();
        // When the grid's scroll view is hidden (the no-results case), zero rows are reported even
        // if old children remain.
        if (!Pruebas.visible(activity, R.id.sv_rejilla)) {
            return l;
        }
        ViewGroup rejilla = activity.findViewById(R.id.ll_rejilla_body);
        for (int i = 0; i < rejilla.getChildCount(); i++) {
            // Only children with the row id count, which skips the filter and sort overlays that
            // are also inserted in the body.
            if (rejilla.getChildAt(i).getId() == R.id.cll_item_reparto) {
                l.add(rejilla.getChildAt(i));
            }
        }
        return l;
    }

    /** Código de cada fila del informe. */
    private static List<String> textos(Activity informe) {
        List<String> l = new ArrayList<>();
        for (View fila : filas(informe)) {
            l.add(((TextView) fila.findViewById(R.id.tv_reg_cod)).getText().toString());
        }
        return l;
    }

    /**
     * Unlike filas, this takes every child of the body, with no visibility or id check. The chat
     * uses it to read message and date views by index.
     */
    private static List<TextView> textos(Activity activity, int id) {
        List<TextView> l = new ArrayList<>();
        ViewGroup rejilla = activity.findViewById(R.id.ll_rejilla_body);
        for (int i = 0; i < rejilla.getChildCount(); i++) {
            l.add(rejilla.getChildAt(i).findViewById(id));
        }
        return l;
    }

    private static boolean negrita(TextView tv) {
        // Bold counts whether it comes from the paint's fake-bold flag or from the typeface style.
        return tv.getPaint().isFakeBoldText() || (tv.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    private static void marcarHoja(Activity informe, boolean marcada) {
        informe.findViewById(R.id.tv_hojas_trabajo).performClick();
        // The first sheet's checkbox is reached through a view the adapter builds for position 0,
        // and its listener is what refilters the report.
        ListView hojas = informe.findViewById(R.id.list_hojas_trabajo);
        ((CheckBox) hojas.getAdapter().getView(0, null, hojas).findViewById(R.id.cb_checked)).setChecked(marcada);
    }

    private static int cuenta(Activity activity, String tabla) {
        // A read-only connection runs a count query. The table name is concatenated, so callers
        // pass only fixed table names.
        Cursor c = PDACliente.getInstanceDBAdapter(activity).open(false).query("Select count(*) from " + tabla);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        // Both the cursor and the adapter are closed, so a later open in the test starts from a
        // closed adapter.
        PDACliente.getInstanceDBAdapter(activity).close();
        return n;
    }

    /** Toque simple: las opciones de estas pantallas actúan al confirmarse el toque. */
    private static void tocar(View v) {
        // A down and an up at (5,5), 50 ms apart, form a plain tap rather than a long press.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Advancing the main looper by one second runs the tap confirmation that the view posts
        // with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}

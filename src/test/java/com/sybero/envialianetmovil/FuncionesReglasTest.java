/*
 * Robolectric tests that drive the delivery screen and the courier notification registration
 * against the local database named in Configuracion before each test. The delivery test inserts a
 * route plan row for the shipment, signs, gets an invalid DNI rejected and a NIE accepted, and
 * then reads the sync node built by SincroEntregaEnvios. The second test changes the last sync
 * timestamp to decide whether a notification row is stored. Helpers count notification rows, read
 * the latest toast text and draw a signature.
 */
package com.sybero.envialianetmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.Envios;
import com.sybero.envialianetmovil.entidades.Repartos;
import com.sybero.envialianetmovil.firma.SignatureView;
import com.sybero.envialianetmovil.sincronizacion.SincroEntregaEnvios;
import com.sybero.envialianetmovil.utils.Configuracion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reglas de utils.Funciones en las que se apoyan la entrega y la sincronización, vistas a través
 * del código que las usa.
 */
@RunWith(RobolectricTestRunner.class)
public class FuncionesReglasTest {

    /**
     * Braced GUID used as the shipment key; the sync node is expected to carry it without the
     * braces.
     */
    private static final String GUID = "{6F9619FF-8B86-D011-B42D-00C04FC964F1}";

    /**
     * Base de datos del repartidor, como la deja el login, y ninguna pantalla abierta todavía.
     */
    @Before
    public void baseDeDatos() {
        Pruebas.servidor(); // deja a cero el estado estático (configuración, base de datos) de otras pruebas
        // The tests then open, write and query this database file through PDACliente's shared
        // adapter.
        new Configuracion(RuntimeEnvironment.getApplication()).setNombreBd("EnvialianetMovil_001_R01.db");
    }

    @Test
    public void laEntregaConDniObligatorioRechazaUnDniMalYElNodoSaleEscapadoSinLlavesYConRetraso() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Planificación de ruta del envío que acabó ayer: la entrega llega con retraso
        DBAdapter db = PDACliente.getInstanceDBAdapter(ctx).open(true);
        ContentValues plan = new ContentValues();
        plan.put("U_GUID_SERV", GUID);
        plan.put("V_TIPO_SERV", "E");
        plan.put("I_ORDEN", 1);
        // D_FEC_HORA_FIN uses month-first format and lies 24 hours before now, so the planned end
        // has passed by delivery time, which the test expects to produce B_RETRASO='true'.
        plan.put("D_FEC_HORA_FIN", new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - 86400000L)));
        db.insert("REP_PLAN_RUTA", null, plan);
        db.close();

        Envios envio = new Envios();
        envio.setuGuid(GUID);
        envio.setvCodAgeCargo("280001");
        envio.setvAlbaran("0000012345");
        // The mandatory-DNI flag makes the delivery button check the DNI before the screen
        // finishes.
        envio.setbDniOblig(true);
        Intent intent = new Intent(ctx, EntregaRepartoActivity.class).putExtra("tipo", "E").putExtra("reparto", envio);
        EntregaRepartoActivity activity = Robolectric.buildActivity(EntregaRepartoActivity.class, intent).setup().get();

        firma(activity.findViewById(R.id.signatureView));
        ((EditText) activity.findViewById(R.id.et_entregar_reparto_receptor)).setText("Peña & Hijos");
        EditText dni = activity.findViewById(R.id.et_entregar_reparto_dni);
        dni.setText("12345678A");
        // With "12345678A" the screen shows a toast and stays open.
        activity.findViewById(R.id.accion_entregar_reparto).performClick();
        assertEquals("Dni no válido.", textoUltimoAviso());
        assertFalse(activity.isFinishing());

        // NIE: X cuenta como 0 y la letra de 01234567 es L
        dni.setText("x1234567l");
        activity.findViewById(R.id.accion_entregar_reparto).performClick();
        assertTrue(activity.isFinishing());

        // The node is read only after the activity has finished. It must hold the GUID without
        // braces, the receiver with & escaped as &amp;, today's date in day-first format and the
        // delay flag.
        String nodo = new SincroEntregaEnvios(PDACliente.getInstanceDBAdapter(ctx)).getSincro();
        assertTrue(nodo, nodo.contains(" U_GUID='6F9619FF-8B86-D011-B42D-00C04FC964F1'"));
        assertTrue(nodo, nodo.contains(" V_NOM='Peña &amp; Hijos'"));
        // The closing quote is left off, so anything after the date inside the attribute is not
        // checked.
        assertTrue(nodo, nodo.contains(" D_FEC='" + new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
        assertTrue(nodo, nodo.contains(" B_RETRASO='true'"));
    }

    @Test
    public void laPrimeraSincronizacionDelDiaNoAvisaAlRepartidorDeLosEnviosNuevos() {
        Context ctx = RuntimeEnvironment.getApplication();
        Configuracion cfg = new Configuracion(ctx);
        Envios envio = new Envios(GUID);
        envio.setvCodHojaTrabajo("HT-7");

        // With the last sync set to yesterday, the registration counts as the day's first sync and
        // must store no row.
        cfg.setFechaUltimaSincro(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - 86400000L)));
        Repartos.registraNotificacionReparto(ctx, envio, "EN");
        assertEquals(0, avisosReparto(ctx));

        // Once the last sync is today, the same call stores exactly one row for work sheet HT-7.
        cfg.setFechaUltimaSincro(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()));
        Repartos.registraNotificacionReparto(ctx, envio, "EN");
        assertEquals(1, avisosReparto(ctx));
    }

    private static int avisosReparto(Context ctx) {
        // Counts the rows whose code matches the work sheet code set on the shipment.
        Cursor c = PDACliente.getInstanceDBAdapter(ctx).open(false).query(false, Repartos.TABLE_NOTIFICACIONES_REPARTO,
                new String[]{Repartos.TABLE_NOTIFICACIONES_V_CODIGO}, Repartos.TABLE_NOTIFICACIONES_V_CODIGO + " = ?",
                new String[]{"HT-7"}, null, null, null, null);
        int total = c.getCount();
        c.close();
        // The shared adapter is closed after each count, so the next step finds it closed.
        PDACliente.getInstanceDBAdapter(ctx).close();
        return total;
    }

    private static String textoUltimoAviso() {
        // Reads tv_toast_mensaje inside the toast's custom view, so this works only for toasts
        // built with that layout.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_mensaje)).getText().toString();
    }

    /**
     * Un trazo de 320 puntos: la entrega exige al menos 300.
     */
    private static void firma(SignatureView vista) {
        // All events share the down time t, and each move adds 1 ms. x cycles through 5..104 while
        // y climbs from 5 to 85 (5 + 320/4), and the up event ends at (50, 85).
        long t = SystemClock.uptimeMillis();
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        for (int i = 1; i <= 320; i++) {
            vista.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 5 + i % 100, 5 + i / 4, 0));
        }
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t + 321, MotionEvent.ACTION_UP, 50, 85, 0));
    }
}

package com.sybero.envialianetmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.ServidorSoap;

/**
 * Lecturas de trazabilidad en los puntos de llegada, salida, cliente, distribución y recepción:
 * se guardan para la siguiente sincronización, se cuentan y, en recepción, se consulta el estado
 * del envío en el servidor.
 */
@RunWith(RobolectricTestRunner.class)
public class TrazabilidadTest {

    /** Bultos de 25 caracteres: cargo + origen + albarán + bulto. */
    static final String B101 = "0000010000020000000101001", B102 = "0000010000020000000102001",
            B103 = "0000010000020000000103001";

    /** Etiqueta de 28 caracteres: cargo + albarán + bulto + servicio + "1" y CP de destino. */
    static String etiqueta(String albaran, String cp) {
        // 6 + 10 + 3 + 3 + 1 + 5 = 28 characters, so cp must be exactly five digits.
        return "000001" + albaran + "001" + "001" + "1" + cp;
    }

    @Test
    public void cadaPuntoDeLecturaGuardaSusLecturasYLaSincronizacionLasEnvia() {
        MainActivity main = Pruebas.entrarUsuario();
        // The trazabilidad menu and each reading screen are started with request code 6.
        Activity menu = abrir(main, R.id.ll_menu_trazabilidad, 6);

        // Llegadas: lectura tecleada por el lector (texto y Enter)
        Activity traza = abrir(menu, R.id.ll_menu_trazar_llegadas, 6);
        leer(traza, B101);
        assertEquals("1", Pruebas.texto(traza, R.id.tv_numero_lecturas));
        assertEquals(B101, Pruebas.texto(traza, R.id.tv_lectura_trazabilidad));

        // Salidas: la etiqueta muestra la agencia de destino por su código postal
        traza = abrir(menu, R.id.ll_menu_trazar_salidas, 6);
        String e106 = etiqueta("0000000106", "28013");
        leer(traza, e106);
        // The destination agency and zone come from postcode 28013 in the etiqueta.
        assertEquals("Agencia destino: 000001 - Agencia Centro\nZona: CENTRO", Pruebas.texto(traza, R.id.tv_mensaje));

        // Clientes: el primer punto de la lista; la lectura de la cámara vuelve a abrir la cámara
        traza = abrir(menu, R.id.ll_menu_trazar_clientes, 6);
        assertEquals("SAL - Salida a reparto", Pruebas.texto(traza, R.id.rtspinner_puntos_trazabilidad));
        escanear(traza, B102);
        // After a camera reading the screen starts the scanner again at once, so the next started
        // activity is the SCAN intent.
        assertEquals("com.google.zxing.client.android.SCAN", shadowOf(traza).getNextStartedActivityForResult().intent.getAction());

        // Distribución: solo puntos CD
        traza = abrir(menu, R.id.ll_menu_trazar_distribucion, 6);
        assertEquals("CD1 - Centro de distribución", Pruebas.texto(traza, R.id.rtspinner_puntos_trazabilidad));
        leer(traza, B103);
        // The counter counts every reading stored so far, from all points, not only this screen.
        // There are four readings in all.
        assertEquals("4", Pruebas.texto(traza, R.id.tv_numero_lecturas));

        // Readings are keyed by code. Each code is read once here, so no reading is hidden by a
        // later one with the same code.
        Map<String, String> puntos = new HashMap<String, String>();
        for (Map<String, String> f : DetallesTest.filas("SINC_GRABA_TRAZA_ENVIO", null)) {
            puntos.put(f.get("V_ENVIO"), f.get("V_COD_PUN_LEC"));
        }
        Map<String, String> esperado = new HashMap<String, String>();
        esperado.put(B101, "LLE");
        esperado.put(e106, "SAL");
        esperado.put(B102, "SAL");
        esperado.put(B103, "CD1");
        assertEquals(esperado, puntos);

        // La sincronización desde la pantalla las envía y las borra
        traza.findViewById(R.id.ic_accion_sincronizar).performClick();
        Pruebas.esperar();
        ServidorSoap servidor = Pruebas.servidorActual();
        // All four readings reach the server as four trace rows, and the local pending table is
        // emptied.
        assertEquals(4, servidor.recibidos("SINC_GRABA_TRAZA_ENVIO").size());
        assertEquals(4, servidor.filas("TRAZAS").size());
        assertTrue(DetallesTest.filas("SINC_GRABA_TRAZA_ENVIO", null).isEmpty());
    }

    @Test
    public void laRecepcionConsultaElEstadoDelEnvio() {
        MainActivity main = Pruebas.entrarRepartidor();
        // The traffic menu is not started for a result, so -1 is passed.
        Activity trafico = abrir(main, R.id.ll_menu_trafico, -1);
        Activity traza = abrir(trafico, R.id.ll_menu_trafico_trazar, 6);

        // 104, con incidencia y sin bloqueo: se puede recibir
        leer(traza, etiqueta("0000000104", "28012"));
        Pruebas.esperar();
        List<Map<String, String>> consultas = Pruebas.servidorActual().recibidos("ConsultaEstadoEnvio");
        // The queried code is the first 16 characters of the etiqueta, cargo plus albarán:
        // "000001" + "0000000104".
        assertEquals("0000010000000104", consultas.get(0).get("strCodEnv"));
        assertFalse(Pruebas.visible(traza, R.id.tv_mensaje_error));

        // 106, recibido en delegación: se remite a tráfico
        leer(traza, etiqueta("0000000106", "28013"));
        Pruebas.esperar();
        assertEquals(traza.getString(R.string.consulta_dpto_trafico), Pruebas.texto(traza, R.id.tv_mensaje_error));
        assertTrue(Pruebas.visible(traza, R.id.tv_mensaje_error));
        // Both receptions are stored as LLE readings, including the one sent to traffic.
        assertEquals(2, DetallesTest.filas("SINC_GRABA_TRAZA_ENVIO", "V_COD_PUN_LEC = ?", "LLE").size());
    }

    /** Pulsa la opción y abre la pantalla que inicia con ese código de petición (-1: sin resultado). */
    static Activity abrir(Activity origen, int boton, int peticion) {
        // Earlier starts are cleared so that the next started activity is the one opened by this
        // click.
        shadowOf(origen).clearNextStartedActivities();
        return DetallesTest.abrirDesde(origen, boton, peticion);
    }

    /** Lectura del lector de mano: el código en el campo y la tecla Enter. */
    static void leer(Activity a, String codigo) {
        Pruebas.escribir(a, R.id.et_lectura_trazabilidad, codigo);
        // Only the key-down of Enter is sent, and that alone must trigger the reading.
        a.findViewById(R.id.et_lectura_trazabilidad).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Pruebas.esperar();
    }

    /** Lectura con la cámara: el botón abre el lector (petición 5) y este devuelve SCAN_RESULT. */
    static void escanear(Activity a, String codigo) {
        a.findViewById(R.id.ic_accion_trazabilidad).performClick();
        ShadowActivity.IntentForResult lector = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(5, lector.requestCode);
        // The scanner result is returned as RESULT_OK with the code in SCAN_RESULT, on request
        // code 5.
        shadowOf(a).receiveResult(lector.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", codigo));
        Pruebas.esperar();
    }
}

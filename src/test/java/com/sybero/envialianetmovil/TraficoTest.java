/*
 * Logs in as a courier, opens the traffic menu and picks courier R01 by typing his code in the
 * filter dialog. The menu then starts the courier summary for a result with request code 9, and
 * that summary shows counts and amounts for his only work sheet. The test confirms sending the
 * pending items, checks the row the server stored and that the screen finishes. Finally it hands
 * RESULT_OK back to the menu, which must ask for the same courier's summary again.
 */
package com.sybero.envialianetmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * Menú de tráfico: resumen de un repartidor pedido al servidor y comunicación de sus pendientes.
 */
@RunWith(RobolectricTestRunner.class)
public class TraficoTest {

    @Test
    public void elResumenDelRepartidorSumaSusHojasYComunicarPendientesLoVuelveAPedir() {
        MainActivity main = Pruebas.entrarRepartidor();
        main.findViewById(R.id.ll_menu_trafico).performClick();
        // Robolectric only records started intents, so the recorded intent is replayed into a real
        // TraficoMenuActivity.
        TraficoMenuActivity trafico = Robolectric.buildActivity(TraficoMenuActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // Elegir el repartidor R01 en el diálogo, escribiendo su código en el filtro
        trafico.findViewById(R.id.ll_menu_trafico_resumen).performClick();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.et_filtro)).setText("R01");
        dialogo.findViewById(R.id.tv_aceptar).performClick();
        // The summary request is read only after this wait.
        Pruebas.esperar();

        // This takes the recorded request off the queue, so the call at 73 sees only the request
        // started after the result comes back.
        ShadowActivity.IntentForResult pedido = shadowOf(trafico).getNextStartedActivityForResult();
        assertEquals(9, pedido.requestCode);
        ResumenRepartidorActivity resumen = Robolectric.buildActivity(ResumenRepartidorActivity.class, pedido.intent).setup().get();
        // Hoja HT00000101: envíos 101-103 asignados, 104 con incidencia, 105 entregado con 12 € de reembolso;
        // recogidas 1 y 2 asignadas, la 3 realizada con 5 € de anticipo
        assertEquals("R01 - LUIS PÉREZ", Pruebas.texto(resumen, R.id.tv_repartidor));
        assertEquals("Hojas de trabajo (1)", Pruebas.texto(resumen, R.id.tv_hojas_trabajo));
        // Of sheet HT00000101's five deliveries, 101 to 103 count here; 104 goes to incidences and
        // 105 to delivered.
        assertEquals("3", Pruebas.texto(resumen, R.id.tv_env_pendientes));
        assertEquals("1", Pruebas.texto(resumen, R.id.tv_env_incidencias));
        assertEquals("1", Pruebas.texto(resumen, R.id.tv_env_entregados));
        // Amounts are shown with two decimals and the euro sign, with no space: 12 gives "12.00€"
        // and 5 gives "5.00€".
        assertEquals("12.00€", Pruebas.texto(resumen, R.id.tv_env_cobrado));
        assertEquals("2", Pruebas.texto(resumen, R.id.tv_rec_pendientes));
        assertEquals("1", Pruebas.texto(resumen, R.id.tv_rec_realizadas));
        assertEquals("5.00€", Pruebas.texto(resumen, R.id.tv_rec_cobrado));

        // Comunicar pendientes, confirmando
        resumen.findViewById(R.id.iv_comunica_pendientes).performClick();
        // The cast is needed for getButton, which only AlertDialog has.
        AlertDialog confirmacion = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirmacion.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pruebas.esperar();
        assertEquals("Pendientes comunicados correctamente", Pruebas.ultimoAviso());
        // The summary finishes itself after a successful send, before any result reaches the menu.
        assertTrue(resumen.isFinishing());
        // Rows come back as text, so the count is compared as the string "4".
        Map<String, String> comunicado = Pruebas.servidorActual().filas("PENDIENTES_COMUNICADOS").get(0);
        assertEquals("R01", comunicado.get("V_COD_REP"));
        assertEquals("4", comunicado.get("I_PENDIENTES"));

        // Al volver con RESULT_OK el menú pide otra vez el resumen del mismo repartidor
        shadowOf(trafico).receiveResult(pedido.intent, shadowOf(resumen).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(resumen).getResultCode());
        Pruebas.esperar();
        ShadowActivity.IntentForResult otraVez = shadowOf(trafico).getNextStartedActivityForResult();
        assertEquals(9, otraVez.requestCode);
        // The courier code travels in the "repartidor" extra, so the menu has kept the R01 chosen
        // in the dialog.
        assertEquals("R01", otraVez.intent.getStringExtra("repartidor"));
    }
}

package com.sybero.envialianetmovil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Resumen de repartos de Informes: bultos y recogidas por tipo de servicio contados en la base de
 * datos local, para el repartidor y para el usuario de oficina.
 */
@RunWith(RobolectricTestRunner.class)
public class ResumenRepartosTest {

    /**
     * The local delivery below adds to the counts of envío 102, which the test fixture seeds.
     */
    @Test
    public void elResumenDelRepartidorCuentaPorTipoDeServicioLoQueHayEnElDispositivo() {
        MainActivity main = Pruebas.entrarRepartidor();
        // El envío 102 (urgente, tres bultos) entregado en el dispositivo y aún sin enviar
        ContentValues entrega = new ContentValues();
        // The GUID ending in 102 ties this delivery to envío 102.
        entrega.put("U_GUID", "{E0000000-0000-0000-0000-000000000102}");
        // The three comma-separated bultos are what move Urgente 10h to three realised and none
        // pending.
        entrega.put("V_BULTOS", "001,002,003");
        // The table is opened for writing before the insert and closed right after, so nothing
        // holds the adapter open while the screen reads it.
        PDACliente.getInstanceDBAdapter(main).open(true).insert("SINC_ENTREGA_ENVIOS", null, entrega);
        PDACliente.getInstanceDBAdapter(main).close();

        Activity resumen = abrirResumen(main, ResumenRepartosActivity.class);
        assertEquals("Hojas de trabajo (1)", Pruebas.texto(resumen, R.id.tv_hojas_trabajo));
        // Columnas: tipo; envíos pendientes, realizados, incidencias, total; recogidas pendientes,
        // realizadas, incidencias, total; total
        List<List<String>> columnas = columnas(resumen);
        // Each row and column adds up. Estándar has 2+1+1 = 4 envíos and 1+1+0 = 2 recogidas, so 6
        // in all. TOTAL adds the service columns: 6+4 = 10.
        assertEquals(List.of(
                List.of("Estándar", "2", "1", "1", "4", "1", "1", "0", "2", "6"),
                List.of("Urgente 10h", "0", "3", "0", "3", "1", "0", "0", "1", "4"),
                List.of("TOTAL", "2", "4", "1", "7", "2", "1", "0", "3", "10")), columnas);
    }

    @Test
    public void elResumenDelUsuarioDeOficinaCuentaSusBultosPorTipoDeServicio() {
        MainActivity main = Pruebas.entrarUsuario();
        // Envío 202 (dos bultos) entregado en el mostrador, aún sin enviar
        ContentValues entrega = new ContentValues();
        entrega.put("U_GUID", "{E0000000-0000-0000-0000-000000000202}");
        entrega.put("V_BULTOS", "001,002");
        PDACliente.getInstanceDBAdapter(main).open(true).insert("SINC_ENTREGA_ENVIOS_USU", null, entrega);
        PDACliente.getInstanceDBAdapter(main).close();

        // The same Informes option opens a different screen for the office user.
        Activity resumen = abrirResumen(main, ResumenRepartosUsuActivity.class);
        // Columnas: tipo; bultos pendientes, entregados, total de envíos; total
        assertEquals(List.of(
                List.of("Estándar", "1", "2", "3", "3"),
                List.of("TOTAL", "1", "2", "3", "3")), columnas(resumen));
    }

    /** Informes desde la pantalla principal y, con un toque en Resumen de repartos, el resumen. */
    private static Activity abrirResumen(MainActivity main, Class<? extends Activity> clase) {
        // Informes reacts to a touch, not a click. A down and an up are sent at (5, 5) inside the
        // view, 50 ms apart.
        main.findViewById(R.id.ll_menu_informes).performClick();
        InformesActivity informes = Robolectric.buildActivity(InformesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View opcion = informes.findViewById(R.id.ll_menu_informes_resumen_repartos);
        long t = SystemClock.uptimeMillis();
        opcion.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        opcion.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // The looper runs for one second so that any delayed start of the summary screen takes
        // place before the intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(informes).getNextStartedActivity();
        // This fails if the option opened the other role's summary.
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /** Textos de la rejilla en vertical: una columna por tipo de servicio y la de totales. */
    private static List<List<String>> columnas(Activity resumen) {
        List<List<String>> columnas = new ArrayList<>();
        // Cells are read in child order, and the text is the first child of each cell. A cell
        // whose first child is not a TextView throws ClassCastException.
        ViewGroup servicios = resumen.findViewById(R.id.ll_resumen_servicios);
        for (int i = 0; i < servicios.getChildCount(); i++) {
            ViewGroup columna = (ViewGroup) servicios.getChildAt(i);
            List<String> textos = new ArrayList<>();
            for (int j = 0; j < columna.getChildCount(); j++) {
                textos.add(((TextView) ((ViewGroup) columna.getChildAt(j)).getChildAt(0)).getText().toString());
            }
            columnas.add(textos);
        }
        return columnas;
    }
}

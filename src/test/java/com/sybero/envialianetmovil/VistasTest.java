package com.sybero.envialianetmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sybero.envialianetmovil.entidades.ErroresTrazas;
import com.sybero.envialianetmovil.entidades.FaltasTrazas;
import com.sybero.envialianetmovil.entidades.Repartidores;
import com.sybero.envialianetmovil.entidades.Repartos;
import com.sybero.envialianetmovil.entidades.ServUrbanos;
import com.sybero.envialianetmovil.firma.SignatureView;
import com.sybero.envialianetmovil.floatingExpandableListView.FloatingGroupExpandableListView;
import com.sybero.envialianetmovil.utils.Configuracion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Vistas propias: panel de firma y lista de grupos con cabecera flotante, a traves de las
 * pantallas que las usan.
 */
@RunWith(RobolectricTestRunner.class)
public class VistasTest {

    // Pantalla de 240x320 px: ComprobanteActivity no escala las coordenadas (divisores 1)
    @Test
    @Config(qualifiers = "w240dp-h320dp-mdpi")
    public void laFirmaDelComprobanteSeGuardaPorTrazosSinUnirlos() {
        // La base de datos del repartidor, como la deja el login
        PDACliente.finish();
        new Configuracion(RuntimeEnvironment.getApplication()).setNombreBd("EnvialianetMovil_001_R01.db");
        ServUrbanos servicio = new ServUrbanos();
        servicio.setuGuidServ("5d0f6a0e-2b1c-4c11-9e0b-0000000000a1");
        servicio.setvCodServ("SU1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComprobanteActivity.class)
                .putExtra("servicio", servicio);
        ComprobanteActivity activity = Robolectric.buildActivity(ComprobanteActivity.class, intent).setup().get();

        SignatureView firma = activity.findViewById(R.id.signatureView);
        assertFalse(firma.isFirmaRealizada());
        // La pantalla pasa cada toque a la vista y devuelve false, asi que la vista lo recibe dos veces
        trazo(firma, 10, 10, 20, 10, 30, 10);
        trazo(firma, 10, 50, 20, 50, 30, 50);
        assertTrue(firma.isFirmaRealizada());
        assertTrue(firma.isEventActionUp());
        assertEquals(8, firma.getCoordenadas().size());

        activity.findViewById(R.id.accion_guardar_firma).performClick();

        Cursor c = PDACliente.getInstanceDBAdapter(activity).open(false).query(false, "SINC_FIRMAS_SERVICIOS",
                new String[]{"T_FIRMA"}, "U_GUID = ?", new String[]{servicio.getuGuidServ()}, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("10 10 20 10\n20 10 30 10\n10 50 20 50\n20 50 30 50\n", c.getString(0));
        c.close();
        PDACliente.getInstanceDBAdapter(activity).close();
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp-mdpi")
    public void elResumenDeTrazasDejaFijaLaCabeceraDelGrupoAlDesplazar() {
        ArrayList<ErroresTrazas> errores = new ArrayList<ErroresTrazas>();
        for (int i = 0; i < 20; i++) {
            errores.add(new ErroresTrazas("LECTURA" + i, 1));
        }
        ArrayList<FaltasTrazas> faltas = new ArrayList<FaltasTrazas>();
        faltas.add(new FaltasTrazas("ENVIO1", 1, 3));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResumenTrazasActivity.class)
                .putParcelableArrayListExtra("lista_errores", errores)
                .putParcelableArrayListExtra("lista_faltas", faltas);
        ResumenTrazasActivity activity = Robolectric.buildActivity(ResumenTrazasActivity.class, intent).setup().get();
        FloatingGroupExpandableListView lista = activity.findViewById(R.id.resumen_trazas_activity_list);
        assertTrue(lista.isGroupExpanded(0) && lista.isGroupExpanded(1));

        final View[] cabecera = {null};
        lista.setOnScrollFloatingGroupListener(new FloatingGroupExpandableListView.OnScrollFloatingGroupListener() {
            @Override
            public void onScrollFloatingGroupListener(View floatingGroupView, int scrollY) {
                cabecera[0] = floatingGroupView;
            }
        });
        lista.setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        lista.draw(new Canvas(Bitmap.createBitmap(lista.getWidth(), lista.getHeight(), Bitmap.Config.ARGB_8888)));

        assertNotNull(cabecera[0]);
        assertEquals("ERRORES", ((TextView) cabecera[0].findViewById(R.id.resumen_trazas_list_group_item_text)).getText().toString());
    }

    private static void trazo(SignatureView vista, float... xy) {
        vista.dispatchTouchEvent(evento(MotionEvent.ACTION_DOWN, xy[0], xy[1]));
        for (int i = 2; i < xy.length; i += 2) {
            vista.dispatchTouchEvent(evento(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]));
        }
        vista.dispatchTouchEvent(evento(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]));
    }

    private static void arrastra(ListView lista, int desde, int hasta, boolean pulsacionLarga) {
        View origen = lista.getChildAt(desde);
        View destino = lista.getChildAt(hasta);
        float yOrigen = origen.getTop() + origen.getHeight() / 2f;
        float yDestino = destino.getTop() + destino.getHeight() / 2f;
        lista.dispatchTouchEvent(evento(MotionEvent.ACTION_DOWN, 20, yOrigen));
        if (pulsacionLarga) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        lista.dispatchTouchEvent(evento(MotionEvent.ACTION_MOVE, 20, (yOrigen + yDestino) / 2));
        lista.dispatchTouchEvent(evento(MotionEvent.ACTION_MOVE, 20, yDestino));
        lista.dispatchTouchEvent(evento(MotionEvent.ACTION_UP, 20, yDestino));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MotionEvent evento(int accion, float x, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, accion, x, y, 0);
    }

    private static Repartos reparto(int orden, String codigo) {
        return new Repartos(orden, 0, 1, 1, codigo, "E", "Nombre " + codigo, "Calle Mayor", "1", "Madrid", "28001", 1,
                "01/01/2026 10:00:00", "", 0f, 1, "guid-" + codigo, false, false, 0f, false, false, false, false, false,
                "", "40.4", "-3.7", 1f, "", 0, "", "", false, false);
    }

    private static Repartidores repartidor(String codigo, String nombre) {
        Repartidores r = new Repartidores();
        r.setvCod(codigo);
        r.setvNom(nombre);
        return r;
    }

}

/*
 * Drives a ComprobanteActivity on a 240x320 mdpi screen and draws two horizontal strokes on its
 * SignatureView with raw touch events. After saving, it reads T_FIRMA from SINC_FIRMAS_SERVICIOS
 * by the service GUID. Each move becomes one "x1 y1 x2 y2" line, and no line joins the end of one
 * stroke to the start of the next.
 */
package com.sybero.envialianetmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.sybero.envialianetmovil.entidades.ServUrbanos;
import com.sybero.envialianetmovil.firma.SignatureView;
import com.sybero.envialianetmovil.utils.Configuracion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Vista propia de firma, a traves de la pantalla que la usa.
 */
@RunWith(RobolectricTestRunner.class)
public class VistasTest {

    // Pantalla de 240x320 px: ComprobanteActivity no escala las coordenadas (divisores 1)
    @Test
    @Config(qualifiers = "w240dp-h320dp-mdpi")
    public void laFirmaDelComprobanteSeGuardaPorTrazosSinUnirlos() {
        // La base de datos del repartidor, como la deja el login
        PDACliente.finish();
        // The courier database name is set before the screen is built, as login would leave it.
        new Configuracion(RuntimeEnvironment.getApplication()).setNombreBd("EnvialianetMovil_001_R01.db");
        ServUrbanos servicio = new ServUrbanos();
        // This GUID is the key the query at 259 looks up.
        servicio.setuGuidServ("5d0f6a0e-2b1c-4c11-9e0b-0000000000a1");
        servicio.setvCodServ("SU1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComprobanteActivity.class)
                .putExtra("servicio", servicio);
        ComprobanteActivity activity = Robolectric.buildActivity(ComprobanteActivity.class, intent).setup().get();

        SignatureView firma = activity.findViewById(R.id.signatureView);
        // La pantalla pasa cada toque a la vista y devuelve false, asi que la vista lo recibe dos veces
        trazo(firma, 10, 10, 20, 10, 30, 10);
        // The first stroke gives "10 10 20 10" and "20 10 30 10". Because this stroke starts with
        // a new DOWN at (10,50), no "30 10 10 50" segment is stored.
        trazo(firma, 10, 50, 20, 50, 30, 50);

        activity.findViewById(R.id.accion_guardar_firma).performClick();

        Cursor c = PDACliente.getInstanceDBAdapter(activity).open(false).query(false, "SINC_FIRMAS_SERVICIOS",
                new String[]{"T_FIRMA"}, "U_GUID = ?", new String[]{servicio.getuGuidServ()}, null, null, null, null);
        assertTrue(c.moveToFirst());
        // Every segment line, the last one included, ends in "\n".
        assertEquals("10 10 20 10\n20 10 30 10\n10 50 20 50\n20 50 30 50\n", c.getString(0));
        c.close();
        PDACliente.getInstanceDBAdapter(activity).close();
    }

    /**
     * xy holds x,y pairs: the first pair is the DOWN, each further pair a MOVE, and UP repeats the
     * last pair. For 10,10,20,10,30,10 this gives DOWN(10,10), MOVE(20,10), MOVE(30,10),
     * UP(30,10). An odd length would read past the end at xy[i + 1].
     */
    private static void trazo(SignatureView vista, float... xy) {
        vista.dispatchTouchEvent(evento(MotionEvent.ACTION_DOWN, xy[0], xy[1]));
        for (int i = 2; i < xy.length; i += 2) {
            vista.dispatchTouchEvent(evento(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]));
        }
        vista.dispatchTouchEvent(evento(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]));
    }

    private static MotionEvent evento(int accion, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta keys held.
        return MotionEvent.obtain(t, t, accion, x, y, 0);
    }
}

/*
 * Checks that a delivery driver's GPS position is stored and then sent. The test logs in through
 * Pruebas, gives the shadow LocationManager a fix and moves the main looper's clock past one
 * capture period. That leaves one row in SINC_POSICION_GPS and the latitude in the configuration.
 * Tapping synchronize then sends the row to the test server and empties the table.
 */
package com.sybero.envialianetmovil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

/**
 * Posiciones del repartidor: con la sesión abierta se toma la del GPS cada FrecLocGPS, se guarda en
 * SINC_POSICION_GPS y sale con la siguiente sincronización.
 */
@RunWith(RobolectricTestRunner.class)
public class PosicionesGpsTest {

    @Test
    public void laPosicionDelGpsSeGuardaCadaMinutoYSeEnviaAlSincronizar() {
        MainActivity main = Pruebas.entrarRepartidor();
        LocationManager gps = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location posicion = new Location(LocationManager.GPS_PROVIDER);
        posicion.setLatitude(40.4168);
        posicion.setLongitude(-3.7038);
        posicion.setTime(System.currentTimeMillis());
        // Robolectric records this as the last known fix and passes it to any registered
        // listeners, so the timed capture has a position to store.
        shadowOf(gps).simulateLocation(posicion);

        // FrecLocGPS = 60000 ms en VAR_GEN
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // 61 s covers one 60 s period, so exactly one row is expected.
        assertEquals(1, posicionesGuardadas(main));
        assertEquals("40.4168", main.getConfiguracion().getUltLatitudRep());

        main.findViewById(R.id.ll_menu_sincronizar).performClick();
        // esperar does not move the clock, so no second capture is added while the sync threads
        // finish.
        Pruebas.esperar();
        Map<String, String> enviada = Pruebas.servidorActual().recibidos("SINC_POSICION_GPS").get(0);
        assertEquals("40.4168", enviada.get("V_LATITUD"));
        assertEquals("-3.7038", enviada.get("V_LONGITUD"));
        // Zero after sending: the synchronization removes the row it sent.
        assertEquals(0, posicionesGuardadas(main));
    }

    private static int posicionesGuardadas(MainActivity main) {
        // The shared adapter is closed right after counting, so the app's next use opens it
        // afresh.
        Cursor c = PDACliente.getInstanceDBAdapter(main).open(false).query("select V_LATITUD from SINC_POSICION_GPS");
        int n = c.getCount();
        c.close();
        PDACliente.getInstanceDBAdapter(main).close();
        return n;
    }
}

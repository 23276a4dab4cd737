package com.sybero.envialianetmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.sybero.envialianetmovil.services.Services;
import com.sybero.envialianetmovil.utils.Configuracion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.ServidorSoap;

/**
 * Sincronización del repartidor contra el servidor de pruebas con el código de la aplicación
 * (Services.reConectar, Sincronizacion): bajan sus envíos a la base de datos local, y una entrega
 * grabada en local llega al servidor y vuelve con su nuevo estado.
 */
@RunWith(RobolectricTestRunner.class)
public class ServidorSyncTest {

    /**
     * All helpers share one application context, so they use the same local database adapter.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Valores de una columna de la base de datos local, en el orden pedido; la condición toma sus valores como parámetros. */
    private List<String> local(String columna, String tabla, String where, String orden, String... args) {
        // The adapter is opened without writing and closed before returning, so each query leaves
        // it closed.
        PDACliente.getInstanceDBAdapter(app).open(false);
        // The args fill the "?" placeholders in order. A null orden means no ORDER BY, so order is
        // not guaranteed.
        Cursor c = PDACliente.getInstanceDBAdapter(app).query(false, tabla, new String[]{columna}, where, args, null, null, orden, null);
        List<String> valores = new ArrayList<>();
        // An empty cursor gives an empty list, because moveToFirst fails and isAfterLast is
        // already true.
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            valores.add(c.getString(0));
        }
        c.close();
        PDACliente.getInstanceDBAdapter(app).close();
        return valores;
    }

    /**
     * Returns the first row with that U_GUID. A missing row fails the test with its GUID and table
     * instead of a null value later on.
     */
    private Map<String, String> filaServidor(ServidorSoap servidor, String tabla, String guid) {
        for (Map<String, String> fila : servidor.filas(tabla)) {
            if (fila.get("U_GUID").equals(guid)) {
                return fila;
            }
        }
        throw new AssertionError("No está " + guid + " en " + tabla);
    }

    @Test
    public void sincronizaLosEnviosDelRepartidorYDevuelveLaEntregaConSuNuevoEstado() throws Exception {
        ServidorSoap servidor = Pruebas.servidor();
        // Lo que el login deja en la configuración; reConectar entra con ella y sincroniza.
        Configuracion cfg = new Configuracion(app);
        // These fields must all be set before reConectar, which reads them to log in and pick the
        // local database file.
        cfg.setLoginUsuario(false);
        cfg.setAgencia("000001");
        cfg.setUsuario("R01");
        cfg.setPwdRepartidor("1234");
        cfg.setNombreBd("EnvialianetMovil_001_R01.db");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Services.getInstance(app, activity).reConectar();

        // Bajan los envíos de la hoja de trabajo de R01, no los de otra hoja ni los que no tienen hoja
        assertEquals(List.of("0000000101", "0000000102", "0000000103", "0000000104", "0000000105"),
                local("V_ALBARAN", "ENVIOS", null, "V_ALBARAN"));
        // Before the delivery, all three bultos of 102 are AR.
        assertEquals(List.of("AR", "AR", "AR"),
                local("V_COD_TIPO_EST", "ENV_BULTOS", "V_ALBARAN = ?", "V_BUL", "0000000102"));
        assertEquals(List.of("4321"), local("V_PIN", "ENVIOS", "V_ALBARAN = ?", null, "0000000103"));

        // Entrega de dos de los tres bultos del envío 102, grabada como la graba la pantalla de entrega
        String guid = "{E0000000-0000-0000-0000-000000000102}";
        ContentValues cv = new ContentValues();
        cv.put("U_GUID", guid);
        // The date is written day first. The server row at the end shows it month first, with day
        // and month swapped.
        cv.put("D_FEC", "14/12/2026 11:30:00");
        cv.put("V_DNI", "12345678Z");
        cv.put("V_NOM", "PEDRO SANZ");
        cv.put("V_OBS", "");
        cv.put("V_TIPO_ENTR", "F");
        cv.put("I_BUL", "2");
        cv.put("F_PESO", "12.0");
        // Only bultos 001 and 002 of the three are delivered, so 003 keeps its state afterwards.
        cv.put("V_BULTOS", "001;002");
        cv.put("V_LATITUD", "40.4065");
        cv.put("V_LONGITUD", "-3.6850");
        cv.put("B_RETRASO", false);
        PDACliente.getInstanceDBAdapter(app).open(true);
        PDACliente.getInstanceDBAdapter(app).insert("SINC_ENTREGA_ENVIOS", null, cv);
        PDACliente.getInstanceDBAdapter(app).close();

        // execute returns true only if this sync pass ends successfully. The assertions below
        // depend on it.
        assertTrue(PDACliente.getInstanceSincronizacion(app, activity).execute("http://soap-host.example/soap"));

        // El servidor recibió la entrega y la aplicó a sus filas
        List<Map<String, String>> entregas = servidor.recibidos("SINC_ENTREGA_ENVIOS");
        // Exactly one entry arrives, so the pending row is sent only once.
        assertEquals(1, entregas.size());
        assertEquals("PEDRO SANZ", entregas.get(0).get("V_NOM"));
        assertEquals("001;002", entregas.get(0).get("V_BULTOS"));
        assertEquals("EP", filaServidor(servidor, "ENVIOS", guid).get("V_COD_TIPO_EST"));
        assertEquals("12/14/2026 11:30:00", filaServidor(servidor, "ENVIOS", guid).get("D_FEC_ENTR"));

        // y vuelve a la base de datos local con su nuevo estado; el acuse borra la entrega pendiente
        assertEquals(List.of("ER", "ER", "AR"),
                local("V_COD_TIPO_EST", "ENV_BULTOS", "V_ALBARAN = ?", "V_BUL", "0000000102"));
        assertEquals(List.of("EP"), local("V_COD_TIPO_EST", "ENVIOS", "V_ALBARAN = ?", null, "0000000102"));
        // The server's acknowledgement empties the local pending table.
        assertEquals(List.of(), local("U_GUID", "SINC_ENTREGA_ENVIOS", null, null));
    }
}

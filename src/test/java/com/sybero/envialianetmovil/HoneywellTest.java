/*
 * Robolectric tests for two helpers from the scanner vendor's SDK. The first wires the shadow
 * package manager and application so that the counter reader's service bind reaches an in-process
 * `SystemOperationService`. It then checks the ready message, one counter value and the unbind.
 * The second checks that each `DeviceSettings` call becomes one broadcast with the expected
 * action, `type` and extras.
 */
package com.sybero.envialianetmovil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.honeywell.devicesettings.DeviceSettings;
import com.honeywell.sdk.counterreader.CountConst;
import com.honeywell.sdk.counterreader.CounterReader;
import com.honeywell.tools.honsystemservice.SystemOperationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Ayudas para el terminal del fabricante del lector, que la aplicación no llama: lectura de
 * contadores por el servicio del sistema y cambio de fecha y hora por difusión.
 */
@RunWith(RobolectricTestRunner.class)
public class HoneywellTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void elLectorDeContadoresSeConectaAlServicioDelSistemaYLeeSusContadores() throws Exception {
        // El servicio del sistema del terminal responde a la acción "android.intent.action.readcounter"
        Intent accion = new Intent("android.intent.action.readcounter");
        // `setupService` creates the service in-process, so its `onBind` binder can be handed to
        // the shadow application below.
        SystemOperationService servicio = Robolectric.setupService(SystemOperationService.class);
        ComponentName componente = new ComponentName(app, SystemOperationService.class);
        // The package manager has to know the component and the action's filter before the reader
        // binds, so that an intent with that action resolves to this service.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(componente);
        shadowOf(app.getPackageManager()).addIntentFilterForService(componente, new IntentFilter(accion.getAction()));
        // From here on, any bind to this component is connected with this binder instead of
        // starting a real service.
        shadowOf(app).setComponentNameAndServiceForBindService(componente, servicio.onBind(accion));
        // The counter is set before the reader exists because the reader refreshes its counters as
        // soon as it connects.
        SystemOperationService.setCounter(CountConst.SPT_COUNTER_1D_READS, 42);

        List<Integer> avisos = new ArrayList<>();
        CounterReader lector = new CounterReader(app, new Handler(Looper.getMainLooper(), m -> avisos.add(m.what)));
        // Connection callbacks and handler messages are only delivered when the main looper runs;
        // without this idle `avisos` would stay empty and both assertions would fail.
        shadowOf(Looper.getMainLooper()).idle();

        // Al conectarse refresca los contadores y avisa de que están listos
        assertEquals(List.of(CountConst.MESSAGE_COUNTER_READY), avisos);
        assertEquals(42, lector.readCounter(CountConst.SPT_COUNTER_1D_READS));

        // Quien lo creó suelta la conexión al terminar
        lector.unbindDecoderService();
        // One released connection means the reader bound exactly once and let go of that binding.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void losAjustesDelTerminalSeEnvianPorDifusion() {
        DeviceSettings ajustes = new DeviceSettings(app);
        ajustes.setDate(2026, 12, 14);
        ajustes.setTime(10, 45);
        ajustes.set24Hour(true);

        // Broadcasts are recorded in the order sent, so indices 0, 1 and 2 match the `setDate`,
        // `setTime` and `set24Hour` calls.
        List<Intent> enviados = shadowOf(app).getBroadcastIntents();
        assertEquals(3, enviados.size());
        for (Intent i : enviados) {
            assertEquals("com.honeywell.intent.action.devicesettings", i.getAction());
        }
        assertEquals("setDate", enviados.get(0).getStringExtra("type"));
        assertEquals(2026, enviados.get(0).getIntExtra("year", 0));
        assertEquals(12, enviados.get(0).getIntExtra("month", 0));
        assertEquals(14, enviados.get(0).getIntExtra("day", 0));
        assertEquals("setTime", enviados.get(1).getStringExtra("type"));
        assertEquals(10, enviados.get(1).getIntExtra("hourOfDay", 0));
        assertEquals(45, enviados.get(1).getIntExtra("minute", 0));
        assertEquals("set24Hour", enviados.get(2).getStringExtra("type"));
        assertEquals(true, enviados.get(2).getBooleanExtra("is24Hour", false));
    }
}

package com.sybero.envialianetmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Recursos de la aplicación: las pantallas que se abren sin datos encuentran sus vistas con los
 * tipos que espera el código, cada layout se infla y existen los recursos que se buscan por nombre.
 */
@RunWith(RobolectricTestRunner.class)
public class RecursosTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void elInterruptorDeLaConfiguracionActivaElLog() {
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        activity.getConfiguracion().setLogActivado(false);

        ToggleButton tbLog = activity.findViewById(R.id.tb_log);
        tbLog.setChecked(false);
        assertEquals("Log activado", ((TextView) activity.findViewById(R.id.tv_log_activado)).getText().toString());

        // android:onClick="activaLog" del layout
        tbLog.performClick();
        assertTrue(tbLog.isChecked());
        assertTrue(activity.getConfiguracion().isLogActivado());
    }

    @Test
    public void losMenusMuestranSusOpcionesSegunElLogin() {
        new Configuracion(context).setLoginUsuario(false);
        TrazarMenuActivity trazar = Robolectric.buildActivity(TrazarMenuActivity.class).setup().get();
        assertEquals(View.GONE, trazar.findViewById(R.id.ll_salidas).getVisibility());
        assertEquals(View.GONE, trazar.findViewById(R.id.ll_control_almacen).getVisibility());
        assertEquals(1.0f, ((LinearLayout.LayoutParams) trazar.findViewById(R.id.ll_llegadas).getLayoutParams()).weight, 0f);
        assertEquals("Llegadas", ((TextView) trazar.findViewById(R.id.tv_menu_trazar_llegadas)).getText().toString());
        InformesActivity informes = Robolectric.buildActivity(InformesActivity.class).setup().get();
        assertEquals(View.VISIBLE, informes.findViewById(R.id.ll_menu_informes_incidencias).getVisibility());
        TraficoMenuActivity trafico = Robolectric.buildActivity(TraficoMenuActivity.class).setup().get();
        assertEquals("Trazar recepción", ((TextView) trafico.findViewById(R.id.tv_menu_trafico_trazar)).getText().toString());

        new Configuracion(context).setLoginUsuario(true);
        trazar = Robolectric.buildActivity(TrazarMenuActivity.class).setup().get();
        assertEquals(View.VISIBLE, trazar.findViewById(R.id.ll_salidas).getVisibility());
        assertEquals(View.VISIBLE, trazar.findViewById(R.id.ll_control_almacen).getVisibility());
        informes = Robolectric.buildActivity(InformesActivity.class).setup().get();
        assertEquals(View.GONE, informes.findViewById(R.id.ll_menu_informes_incidencias).getVisibility());
        assertEquals(View.GONE, informes.findViewById(R.id.tv_menu_informes_incidencias).getVisibility());
    }

    @Test
    public void cadaLayoutSeInflaYLosRecursosPorNombreExisten() throws Exception {
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        // Los layouts de la aplicación (R.layout también lleva los de las bibliotecas)
        String[] ficheros = new File("src/main/res/layout").list();
        assertTrue(ficheros.length >= 60);
        for (String fichero : ficheros) {
            String nombre = fichero.replace(".xml", "");
            if (nombre.equals("activity_planificacion")) {
                continue; // su SupportMapFragment solo se infla dentro de las pantallas de mapa
            }
            int id = R.layout.class.getField(nombre).getInt(null);
            assertNotNull(nombre, inflater.inflate(id, new FrameLayout(activity), false));
        }

        Resources res = activity.getResources();
        assertNotEquals(0, res.getIdentifier("com.sybero.envialianetmovil:drawable/ic_format_list_numbered_rev_black_48dp", null, null));
        assertNotEquals(0, res.getIdentifier("notification", "raw", activity.getPackageName()));
        assertNotNull(new NotificacionesUtils(activity).getSSLSocketFactory());
    }
}

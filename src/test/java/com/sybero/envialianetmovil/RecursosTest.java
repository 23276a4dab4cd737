/*
 * Builds screens and layouts that need no server data and checks that resources match what the
 * code looks up. It covers the configuration screen's log switch and save button, menus that show
 * or hide options by login type, and layouts and named resources that no other test reaches. Only
 * the first test clears static state, through Pruebas.servidor(). The menu test sets the login
 * flag itself before each group of activities is built.
 */
package com.sybero.envialianetmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/**
 * Recursos de la aplicación: las pantallas que se abren sin datos encuentran sus vistas con los
 * tipos que espera el código, cada layout se infla y existen los recursos que se buscan por nombre.
 */
@RunWith(RobolectricTestRunner.class)
public class RecursosTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void elInterruptorDeLaConfiguracionActivaElLog() throws Exception {
        Pruebas.servidor(); // deja a cero la configuración que otras pruebas dejaron en estáticos
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        // DinaLog writes to a file named with today's date as dd_MM_yyyy plus a fixed suffix, so
        // this is the file the messages below go to.
        File log = new File(DinaLog.getDirLog(), new SimpleDateFormat("dd_MM_yyyy").format(new Date()) + "_AlinaMovil.log");

        // Al arrancar, la aplicación sigue lo guardado: sin log
        activity.getConfiguracion().setLogActivado(false);
        ((EnvialianetApplication) RuntimeEnvironment.getApplication()).onCreate();
        // onCreate has just reloaded the stored setting with logging off, so this message must be
        // missing from the file.
        DinaLog.logInfo("Arranque sin log");

        ToggleButton tbLog = activity.findViewById(R.id.tb_log);
        // The switch is forced off so that the first click below turns it on. The caption is the
        // same in either state.
        tbLog.setChecked(false);
        assertEquals("Log activado", ((TextView) activity.findViewById(R.id.tv_log_activado)).getText().toString());

        // android:onClick="activaLog" del layout: el cambio vale desde ya
        tbLog.performClick();
        // The click both flips the switch and stores the new flag in Configuracion, so logging
        // changes at once.
        assertTrue(tbLog.isChecked());
        assertTrue(activity.getConfiguracion().isLogActivado());
        DinaLog.logInfo("Log encendido desde la configuración");
        // The second click turns logging off again, so only the message between the two clicks
        // should reach the file.
        tbLog.performClick();
        DinaLog.logInfo("Log apagado desde la configuración");

        // A missing file counts as empty text, so only the check for the "encendido" message fails
        // in that case.
        String escrito = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
        assertFalse(escrito.contains("Arranque sin log"));
        assertTrue(escrito.contains("Log encendido desde la configuración"));
        assertFalse(escrito.contains("Log apagado desde la configuración"));

        // Guardar la configuración con un toque
        View guardar = activity.findViewById(R.id.ib_guardar_conf);
        // A real down and up pair, 50 ms apart, goes through the view's touch handling. The view
        // posts its click on the up event, so the looper must run before the toast exists.
        long t = SystemClock.uptimeMillis();
        guardar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        guardar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Datos guardados", Pruebas.ultimoAviso());
    }

    @Test
    public void losMenusMuestranSusOpcionesSegunElLogin() {
        // The login flag is set before each activity is built because the screens read it when
        // they are created.
        new Configuracion(context).setLoginUsuario(false);
        TrazarMenuActivity trazar = Robolectric.buildActivity(TrazarMenuActivity.class).setup().get();
        assertEquals(View.GONE, trazar.findViewById(R.id.ll_salidas).getVisibility());
        assertEquals(View.GONE, trazar.findViewById(R.id.ll_control_almacen).getVisibility());
        // With the other two rows gone, ll_llegadas must have weight exactly 1.0, with a tolerance
        // of 0.
        assertEquals(1.0f, ((LinearLayout.LayoutParams) trazar.findViewById(R.id.ll_llegadas).getLayoutParams()).weight, 0f);
        assertEquals("Llegadas", ((TextView) trazar.findViewById(R.id.tv_menu_trazar_llegadas)).getText().toString());
        InformesActivity informes = Robolectric.buildActivity(InformesActivity.class).setup().get();
        assertEquals(View.VISIBLE, informes.findViewById(R.id.ll_menu_informes_incidencias).getVisibility());
        TraficoMenuActivity trafico = Robolectric.buildActivity(TraficoMenuActivity.class).setup().get();
        assertEquals("Trazar recepción", ((TextView) trafico.findViewById(R.id.tv_menu_trafico_trazar)).getText().toString());

        // A user login shows the two hidden menu rows and hides the incidents option, both its row
        // and its label.
        new Configuracion(context).setLoginUsuario(true);
        trazar = Robolectric.buildActivity(TrazarMenuActivity.class).setup().get();
        assertEquals(View.VISIBLE, trazar.findViewById(R.id.ll_salidas).getVisibility());
        assertEquals(View.VISIBLE, trazar.findViewById(R.id.ll_control_almacen).getVisibility());
        informes = Robolectric.buildActivity(InformesActivity.class).setup().get();
        assertEquals(View.GONE, informes.findViewById(R.id.ll_menu_informes_incidencias).getVisibility());
        assertEquals(View.GONE, informes.findViewById(R.id.tv_menu_informes_incidencias).getVisibility());
    }

    @Test
    public void losLayoutsQueNingunTrabajoDibujaSeInflanYLosRecursosPorNombreExisten() throws Exception {
        // ConfigActivity only supplies a themed inflater. Each layout is inflated into a throwaway
        // FrameLayout with attach set to false, so layout params resolve without keeping the
        // views.
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        // Filas, ventanas emergentes y el resumen de trazas que las pruebas de los trabajos no llegan a dibujar
        int[] layouts = {R.layout.filtros_submenus, R.layout.list_item_arti_conforme_cli, R.layout.list_item_gestion_documental,
                R.layout.list_item_rec_destinos, R.layout.list_item_serv_comp_reciclaje, R.layout.list_item_tipos_imagenes,
                R.layout.pop_up_gestion_doc_firmas, R.layout.pop_up_gestion_doc_fotos, R.layout.popup_signature_view,
                R.layout.resumen_trazas_activity, R.layout.resumen_trazas_list_child_item, R.layout.resumen_trazas_list_group_item};
        for (int id : layouts) {
            // The resource entry name is the failure message, so a failure shows which layout
            // returned nothing.
            assertNotNull(activity.getResources().getResourceEntryName(id), inflater.inflate(id, new FrameLayout(activity), false));
        }

        Resources res = activity.getResources();
        // A fully qualified "package:type/name" string is given with null type and package. A
        // result of 0 means the resource does not exist.
        assertNotEquals(0, res.getIdentifier("com.sybero.envialianetmovil:drawable/ic_format_list_numbered_rev_black_48dp", null, null));
        assertNotEquals(0, res.getIdentifier("notification", "raw", activity.getPackageName()));
        // Only a non-null factory is checked.
        assertNotNull(new NotificacionesUtils(activity).getSSLSocketFactory());
    }
}

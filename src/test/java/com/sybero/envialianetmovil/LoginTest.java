/*
 * Robolectric tests that log in against the in-process SOAP test server, then check the requests
 * it recorded, the stored configuration and what the screens show. Most tests enter through
 * Pruebas.entrarRepartidor or entrarUsuario, take the live server from Pruebas.servidorActual, and
 * read its log with recibidos(method) or its tables with filas(table). cuentaLocal opens and
 * closes the shared database adapter around every count. versionDelServidor reaches into the
 * server's private data by reflection to change the version it announces.
 */
package com.sybero.envialianetmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.FirebaseMessaging;
import com.sybero.envialianetmovil.entidades.SincDocCapNoAsoc;
import com.sybero.envialianetmovil.notificaciones.SyberoFirebaseMessagingService;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.Constantes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import standin.ServidorSoap;

/**
 * Login y pantalla principal contra el servidor de pruebas: entrada de repartidor y de usuario,
 * errores del login, menú, sincronización manual y automática con GPS, resumen de trazabilidad,
 * registro push y cierre de sesión, y sesión caducada.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A new Configuracion on every call, so each check reads what the app has stored by that step.
     */
    private Configuracion cfg() {
        return new Configuracion(app);
    }

    /** Filas de una tabla de la base de datos local. */
    private int cuentaLocal(String tabla) {
        // The shared adapter is opened before the raw query and closed afterwards.
        PDACliente.getInstanceDBAdapter(app).open(false);
        Cursor c = PDACliente.getInstanceDBAdapter(app).query("select * from " + tabla);
        int n = c.getCount();
        c.close();
        PDACliente.getInstanceDBAdapter(app).close();
        return n;
    }

    @Test
    public void repartidorEntraConAgenciaCodigoYClaveYSincroniza() {
        MainActivity main = Pruebas.entrarRepartidor();
        ServidorSoap servidor = Pruebas.servidorActual();

        // The first LoginMovilidad5 request the server recorded; its parameters carry the form
        // fields.
        Map<String, String> login = servidor.recibidos("LoginMovilidad5").get(0);
        assertEquals("R01", login.get("strCodRep"));
        assertEquals("000001", login.get("strCodAge"));
        assertFalse(cfg().isLoginUsuario());
        assertEquals("000001", cfg().getAgencia());
        assertEquals("R01", cfg().getUsuario());
        assertFalse(cfg().getSessionId().isEmpty());
        // The database name joins the agency and courier code, so 000001 and R01 give
        // EnvialianetMovil_000001_R01.db.
        assertEquals("EnvialianetMovil_000001_R01.db", cfg().getNombreBd());
        // The shared adapter must point at the same file as the stored name.
        assertEquals("EnvialianetMovil_000001_R01.db", PDACliente.getInstanceDBAdapter(app).getDatabaseName());

        // La primera sincronización ha traído los envíos del repartidor y la fecha se ve en pantalla
        assertEquals(1, servidor.recibidos("SincFechaHora").size());
        // Both tables are only filled by the first sync after login.
        assertTrue(cuentaLocal("ENVIOS") > 0);
        assertTrue(cuentaLocal("TIPO_ESTADOS") > 0);
        assertFalse(cfg().getFechaUltimaSincro().isEmpty());
        // The label is the resource string, one space, then the stored timestamp.
        assertEquals(app.getString(R.string.ultima_sincronizacion) + " " + cfg().getFechaUltimaSincro(),
                Pruebas.texto(main, R.id.tv_fecha_hora_ultima_sinc));
        assertTrue(Pruebas.texto(main, R.id.tv_main_usuario).contains("R01"));
    }

    @Test
    public void usuarioDeOficinaEntraConUsuarioYClave() {
        LoginActivity login = Pruebas.abrirLogin();
        // Ticking the user checkbox hides the agency row and relabels the user field.
        login.findViewById(R.id.cb_login_usuario).performClick();
        assertFalse(Pruebas.visible(login, R.id.ll_login_agencia));
        assertEquals(app.getString(R.string.login_usuario), Pruebas.texto(login, R.id.tv_login_usuario));
        Pruebas.escribir(login, R.id.et_login_usuario, "oficina");
        Pruebas.escribir(login, R.id.et_login_clave, "1234");
        MainActivity main = Pruebas.pulsarEntrar(login);
        ServidorSoap servidor = Pruebas.servidorActual();

        // Office login uses LoginUsuMovilidad6 only; the courier login method is never called.
        assertEquals("oficina", servidor.recibidos("LoginUsuMovilidad6").get(0).get("strUsuario"));
        assertTrue(servidor.recibidos("LoginMovilidad5").isEmpty());
        assertTrue(cfg().isLoginUsuario());
        assertEquals("oficina", cfg().getUsuario());
        assertEquals(1, servidor.recibidos("SincFechaHora").size());
        assertTrue(Pruebas.texto(main, R.id.tv_main_usuario).contains("oficina"));
    }

    @Test
    public void erroresDelLoginMuestranSuMensajeYNoEntran() {
        LoginActivity login = Pruebas.abrirLogin();
        ServidorSoap servidor = Pruebas.servidorActual();

        // Campos vacíos: se rechaza sin llamar al servidor
        Pruebas.escribir(login, R.id.et_login_agencia, "000001");
        Pruebas.escribir(login, R.id.et_login_usuario, "R01");
        login.findViewById(R.id.btn_login_entrar).performClick();
        Pruebas.esperar();
        assertEquals(app.getString(R.string.login_campos_obligatorios), Pruebas.ultimoAviso());
        assertTrue(servidor.recibidos("LoginMovilidad5").isEmpty());

        // Each row gives a user, a password and the message the login must show for the server's
        // answer: a wrong password for R01, then R02 and R03 with the right one.
        String[][] casos = {{"R01", "mala", app.getString(R.string.error_usuario_clave)},
                {"R02", "1234", app.getString(R.string.error_repartidor_activo)},
                {"R03", "1234", app.getString(R.string.error_repartidor_acceso)}};
        // The agency typed in the first step stays in its field for all three attempts.
        for (String[] caso : casos) {
            Pruebas.escribir(login, R.id.et_login_usuario, caso[0]);
            Pruebas.escribir(login, R.id.et_login_clave, caso[1]);
            login.findViewById(R.id.btn_login_entrar).performClick();
            Pruebas.esperar();
            assertEquals(caso[2], Pruebas.ultimoAviso());
        }
        // Three requests, not four, because the empty-field attempt sent none.
        assertEquals(3, servidor.recibidos("LoginMovilidad5").size());
        assertNull(shadowOf(login).getNextStartedActivity());
        // Failed logins leave no session id and start no sync.
        assertEquals("", cfg().getSessionId());
        assertTrue(servidor.recibidos("SincFechaHora").isEmpty());
    }

    @Test
    public void otraVersionEnElServidorOfreceLaActualizacion() throws Exception {
        LoginActivity login = Pruebas.abrirLogin();
        ServidorSoap servidor = Pruebas.servidorActual();
        // The server now announces a version other than the app's, so the login ends in an update
        // offer instead of entering.
        versionDelServidor(servidor, "0.00.54");

        Pruebas.escribir(login, R.id.et_login_agencia, "000001");
        Pruebas.escribir(login, R.id.et_login_usuario, "R01");
        Pruebas.escribir(login, R.id.et_login_clave, "1234");
        login.findViewById(R.id.btn_login_entrar).performClick();
        Pruebas.esperar();

        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogo.isShowing());
        assertTrue(shadowOf(dialogo).getMessage().toString().contains("0.00.54"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(servidor.recibidos("SincFechaHora").isEmpty());
        // The session opened by that login is closed again with a single Logout.
        assertEquals(1, servidor.recibidos("Logout").size());

        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click handler start the activity before the intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent tienda = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tienda.getAction());
        // The positive button opens the store listing for this app's package.
        assertEquals("market://details?id=" + app.getPackageName(), tienda.getData().toString());
    }

    @Test
    public void menuDelRepartidorAbreSusPantallas() {
        MainActivity main = Pruebas.entrarRepartidor();
        ServidorSoap servidor = Pruebas.servidorActual();

        // Each row pairs a menu item id with the activity class its click must start.
        Object[][] opciones = {{R.id.ll_menu_repartos, RepartosListActivity.class},
                {R.id.ll_menu_mensajes, MensajesActivity.class},
                {R.id.ll_menu_informes, InformesActivity.class},
                {R.id.ll_menu_trazabilidad, TrazarMenuActivity.class},
                {R.id.ll_menu_inventarios, LecturaInventariosActivity.class},
                {R.id.ll_menu_asignar, AsignaRepActivity.class},
                {R.id.ll_menu_reasignar, ReasignaRepActivity.class},
                {R.id.ll_menu_preasignados, PreasignadosActivity.class},
                {R.id.ll_menu_comprobantes, SubirComprobantesActivity.class},
                {R.id.ll_menu_trafico, TraficoMenuActivity.class},
                {R.id.ll_menu_config, ConfigActivity.class}};
        for (Object[] opcion : opciones) {
            main.findViewById((Integer) opcion[0]).performClick();
            // getNextStartedActivity consumes the intent, so each loop pass sees only the intent
            // from its own click.
            Intent abierta = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) opcion[1]).getName(), abierta.getComponent().getClassName());
        }
        // Sin acceso a control ECI ni a distribución, y el control de almacén es de oficina
        assertFalse(Pruebas.visible(main, R.id.ll_menu_control_eci));
        assertFalse(Pruebas.visible(main, R.id.ll_menu_distribucion));
        assertFalse(Pruebas.visible(main, R.id.ll_menu_control_almacen));

        // Contador de mensajes sin leer: los del repartidor enviados por tráfico y no leídos
        int sinLeer = 0;
        // The expected unread count is recomputed from the server table: rows for R01 with V_SENT
        // "3" and B_LEIDO "0". The badge shows that number and is visible only when it is above
        // zero.
        for (Map<String, String> m : servidor.filas("REP_MENSAJES_CHAT")) {
            if ("R01".equals(m.get("V_COD_REP")) && "3".equals(m.get("V_SENT")) && "0".equals(m.get("B_LEIDO"))) {
                sinLeer++;
            }
        }
        assertEquals(String.valueOf(sinLeer), Pruebas.texto(main, R.id.tv_mensajes_sin_leer));
        assertEquals(sinLeer > 0, Pruebas.visible(main, R.id.tv_mensajes_sin_leer));

        // Buscar por lectura: la etiqueta de 28 caracteres de un bulto del repartidor abre su detalle
        main.findViewById(R.id.ll_menu_buscar).performClick();
        Intent lector = shadowOf(main).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", lector.getAction());
        Map<String, String> bulto = servidor.filas("ENV_BULTOS").get(0);
        // The label is built from the first server bundle's agency, albaran and bundle fields plus
        // fixed suffixes, in the same layout as the 28-character label in the traceability test.
        String etiqueta = bulto.get("V_COD_AGE_CARGO") + bulto.get("V_ALBARAN") + bulto.get("V_BUL") + "001" + "128012";
        Intent lectura = new Intent().putExtra("SCAN_RESULT", etiqueta);
        // Delivers the scan as if the scanner activity had returned OK with SCAN_RESULT.
        shadowOf(main).receiveResult(lector, Activity.RESULT_OK, lectura);
        Pruebas.esperar();
        assertEquals(DetalleEnvioActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Cierre del reparto, tras confirmar
        main.findViewById(R.id.ll_menu_cierre_reparto).performClick();
        // CierraReparto is sent only after the confirmation dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pruebas.esperar();
        assertEquals(1, servidor.recibidos("CierraReparto").size());
        assertEquals(app.getString(R.string.cerrado_reparto), Pruebas.ultimoAviso());
    }

    @Test
    public void menuDelUsuarioDeOficina() {
        // El usuario "oficina" tiene acceso a control ECI y a distribución
        MainActivity main = Pruebas.entrarUsuario();
        assertTrue(cfg().isAccMovControlECI());
        // The office user has no messages item.
        assertFalse(Pruebas.visible(main, R.id.ll_menu_mensajes));

        // Each of these items must be visible for the office user before it is clicked.
        Object[][] opciones = {{R.id.ll_menu_repartos, RepartosUsuListActivity.class},
                {R.id.ll_menu_control_eci, ControlECIActivity.class},
                {R.id.ll_menu_control_almacen, ControlAlmacenActivity.class},
                {R.id.ll_menu_distribucion, DistribucionActivity.class}};
        for (Object[] opcion : opciones) {
            assertTrue(Pruebas.visible(main, (Integer) opcion[0]));
            main.findViewById((Integer) opcion[0]).performClick();
            assertEquals(((Class<?>) opcion[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void sincronizacionManualYAutomaticaConPosicionesGps() {
        // Permissions, an enabled GPS provider and a simulated fix are set before login, so the
        // app's location requests receive this position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location posicion = new Location(LocationManager.GPS_PROVIDER);
        posicion.setLatitude(40.4168);
        posicion.setLongitude(-3.7038);
        shadowOf(lm).simulateLocation(posicion);

        MainActivity main = Pruebas.entrarRepartidor();
        ServidorSoap servidor = Pruebas.servidorActual();

        // Manual
        main.findViewById(R.id.ll_menu_sincronizar).performClick();
        Pruebas.esperar();
        // Two requests: the one after login and the manual one.
        assertEquals(2, servidor.recibidos("SincFechaHora").size());
        // The progress dialog must be closed once the manual sync is done.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.ultima_sincronizacion) + " " + cfg().getFechaUltimaSincro(),
                Pruebas.texto(main, R.id.tv_fecha_hora_ultima_sinc));

        // Automática a los TSincrAuto ms; el GPS guarda una posición cada FrecLocGPS ms y se envía
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000));
        // After 60 s of simulated main-looper time, exactly one position row is stored locally.
        assertEquals(1, cuentaLocal("SINC_POSICION_GPS"));
        // A further 240 s (300 s in all) reaches the automatic sync; the progress bar shows until
        // it ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(240000));
        assertTrue(Pruebas.visible(main, R.id.pb));
        Pruebas.esperar();
        // Third request: login, manual, then automatic.
        assertEquals(3, servidor.recibidos("SincFechaHora").size());
        assertFalse(Pruebas.visible(main, R.id.pb));
        assertFalse(Pruebas.visible(main, R.id.tv_sinc_pendiente));
        assertFalse(servidor.recibidos("SINC_POSICION_GPS").isEmpty());
        // The latitude is sent as the same four-decimal string set on the simulated Location.
        assertEquals("40.4168", servidor.recibidos("SINC_POSICION_GPS").get(0).get("V_LATITUD"));
    }

    @Test
    public void enviarSellosMandaSoloLasCapturasSinRegistro() throws Exception {
        MainActivity main = Pruebas.entrarRepartidor();
        // Sin carpeta de sellos no hay nada que mandar y el diálogo se cierra
        main.findViewById(R.id.btn_enviar_sellos).performClick();
        Pruebas.esperar();
        // With no stamp folder, the dialog closes and no image reaches the server.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Pruebas.servidorActual().filas("IMAGENES").isEmpty());
        // Un sello capturado que ninguna entrega guarda
        File dir = SincDocCapNoAsoc.getDirImagenes();
        dir.mkdirs();
        // The file name is a GUID plus .jpeg. The server row must carry that GUID without the
        // extension, under node SINC_DOC_CAP_NO_ASOC.
        try (FileOutputStream os = new FileOutputStream(new File(dir, "5E110000-0000-0000-0000-000000000001.jpeg"))) {
            // A small 40x20 JPEG, so the file holds a real image.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }

        main.findViewById(R.id.btn_enviar_sellos).performClick();
        // The dialog is already showing right after the click, before the upload finishes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Pruebas.esperar();
        List<Map<String, String>> imagenes = Pruebas.servidorActual().filas("IMAGENES");
        assertEquals(1, imagenes.size());
        assertEquals("SINC_DOC_CAP_NO_ASOC", imagenes.get(0).get("V_NODO"));
        assertEquals("5E110000-0000-0000-0000-000000000001", imagenes.get(0).get("U_GUID"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void trasLeerEnTrazabilidadSeMuestraElResumenDelServidor() {
        MainActivity main = Pruebas.entrarRepartidor();
        ServidorSoap servidor = Pruebas.servidorActual();

        main.findViewById(R.id.ll_menu_trazabilidad).performClick();
        // The menu intent is kept so that a result can be returned for it later.
        Intent aMenu = shadowOf(main).getNextStartedActivity();
        TrazarMenuActivity menu = Robolectric.buildActivity(TrazarMenuActivity.class, aMenu).setup().get();
        menu.findViewById(R.id.ll_menu_trazar_clientes).performClick();
        // The traceability screen is built from the intent the clients item queued.
        TrazabilidadActivity traza = Robolectric.buildActivity(TrazabilidadActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        // Etiqueta de 28 caracteres de un envío que el servidor no conoce
        String etiqueta = "999999" + "9999999999" + "001" + "001" + "128001";
        // The trailing newline submits the reading, and the static TRAZAS_REALIZADA flag records
        // that a reading took place.
        Pruebas.escribir(traza, R.id.et_lectura_trazabilidad, etiqueta + "\n");
        assertTrue(Constantes.TRAZAS_REALIZADA);
        traza.finish();
        menu.finish();

        // Returning a canceled result for the menu makes the main screen send the traces and open
        // the summary.
        shadowOf(main).receiveResult(aMenu, Activity.RESULT_CANCELED, null);
        Pruebas.esperar();
        assertEquals(etiqueta, servidor.recibidos("SINC_GRABA_TRAZA_ENVIO").get(0).get("V_ENVIO"));
        Intent resumen = shadowOf(main).getNextStartedActivity();
        assertEquals(ResumenTrazasActivity.class.getName(), resumen.getComponent().getClassName());
        // The summary receives the unknown label as its only error.
        List<com.sybero.envialianetmovil.entidades.ErroresTrazas> errores = resumen.getParcelableArrayListExtra("lista_errores");
        assertEquals(1, errores.size());
        assertEquals(etiqueta, errores.get(0).getStrLectura());
    }

    @Test
    public void registroPushAlEntrarYBorradoAlCerrarSesionYAlVolverAEntrar() {
        // Firebase entrega el token del dispositivo antes del login
        Pruebas.servidor();
        // The device token from FirebaseMessaging is handed to onNewToken while no session exists
        // yet.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        Robolectric.setupService(SyberoFirebaseMessagingService.class).onNewToken(token);
        MainActivity main = Pruebas.entrarRepartidor();
        ServidorSoap servidor = Pruebas.servidorActual();

        Map<String, String> registro = servidor.recibidos("RegistraIdFCM").get(0);
        assertEquals(token, registro.get("strIdRegistroFCM"));
        // Topics are built from courier and agency: R01 and 000001 give REP_R01_000001 and
        // AGE_000001.
        assertEquals("REP_R01_000001", registro.get("strTopic"));
        assertEquals("AGE_000001", registro.get("strTopicAge"));
        assertEquals(token, cfg().getIdRegistroFCM());
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("REP_R01_000001"));

        main.findViewById(R.id.ll_menu_cerrar_sesion).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pruebas.esperar();

        // Closing the session unregisters the same token, logs out and leaves no topics, session
        // id or stored token.
        assertEquals(token, servidor.recibidos("BorraIdFCM").get(0).get("strIdRegistroFCM"));
        assertEquals(1, servidor.recibidos("Logout").size());
        assertTrue(FirebaseMessaging.getInstance().getTopics().isEmpty());
        assertEquals("", cfg().getSessionId());
        assertEquals("", cfg().getIdRegistroFCM());
        Intent alLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), alLogin.getComponent().getClassName());
        // The login intent clears the task, and the main screen finishes.
        assertTrue((alLogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(main.isFinishing());
        // Como en el dispositivo, la pantalla que se cierra se destruye y deja de recibir avisos
        Instrumentation instrumentacion = InstrumentationRegistry.getInstrumentation();
        // Pause, stop and destroy are called in lifecycle order on the finished screen.
        instrumentacion.callActivityOnPause(main);
        instrumentacion.callActivityOnStop(main);
        instrumentacion.callActivityOnDestroy(main);

        // Al volver a entrar se registra otra vez el mismo token, sin que Firebase lo entregue de nuevo
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, alLogin).setup().get();
        Pruebas.escribir(login, R.id.et_login_agencia, "000001");
        Pruebas.escribir(login, R.id.et_login_usuario, "R01");
        Pruebas.escribir(login, R.id.et_login_clave, "1234");
        Pruebas.pulsarEntrar(login);
        // The second RegistraIdFCM request, index 1, carries the same token.
        assertEquals(token, servidor.recibidos("RegistraIdFCM").get(1).get("strIdRegistroFCM"));
    }

    @Test
    public void sesionCaducadaVuelveAEntrarYLaSincronizacionSigue() {
        MainActivity main = Pruebas.entrarRepartidor();
        ServidorSoap servidor = Pruebas.servidorActual();
        String sesionAnterior = cfg().getSessionId();

        // Expires every session on the server, so the next sync meets an expired session.
        servidor.caducarSesiones();
        main.findViewById(R.id.ll_menu_sincronizar).performClick();
        Pruebas.esperar();

        // Nuevo login con las credenciales guardadas y sincronización completa con la sesión nueva
        assertEquals(2, servidor.recibidos("LoginMovilidad5").size());
        // The second login sends the saved password without the form being filled again.
        assertEquals("1234", servidor.recibidos("LoginMovilidad5").get(1).get("strPass"));
        assertNotEquals(sesionAnterior, cfg().getSessionId());
        assertFalse(servidor.recibidos("SincPDA2").isEmpty());
        // After the re-login, the sync runs to completion with SincPDA2 and SincFechaHora
        // requests.
        assertEquals(3, servidor.recibidos("SincFechaHora").size());
        Dialog progreso = ShadowDialog.getLatestDialog();
        assertNotNull(progreso);
        // The progress dialog exists and must end closed.
        assertFalse(progreso.isShowing());
    }

    /** Cambia la versión de la aplicación que anuncia el servidor (tabla APLICACION). */
    private static void versionDelServidor(ServidorSoap servidor, String version) throws Exception {
        // Reads the server's private datos field; renaming that field, buscar or put breaks this
        // helper.
        Field campoDatos = ServidorSoap.class.getDeclaredField("datos");
        campoDatos.setAccessible(true);
        Object datos = campoDatos.get(servidor);
        Method buscar = datos.getClass().getDeclaredMethod("buscar", String.class, String[].class);
        buscar.setAccessible(true);
        // buscar with the APLICACION table and an empty key array returns the row whose V_VERSION
        // is then overwritten.
        Object fila = buscar.invoke(datos, "APLICACION", new String[0]);
        Method put = fila.getClass().getDeclaredMethod("put", String.class, String.class);
        put.setAccessible(true);
        put.invoke(fila, "V_VERSION", version);
    }
}

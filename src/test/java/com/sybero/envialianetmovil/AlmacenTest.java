package com.sybero.envialianetmovil;

import static com.sybero.envialianetmovil.TrazabilidadTest.B101;
import static com.sybero.envialianetmovil.TrazabilidadTest.B102;
import static com.sybero.envialianetmovil.TrazabilidadTest.abrir;
import static com.sybero.envialianetmovil.TrazabilidadTest.escanear;
import static com.sybero.envialianetmovil.TrazabilidadTest.etiqueta;
import static com.sybero.envialianetmovil.TrazabilidadTest.leer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListPopupWindow;

import com.sybero.envialianetmovil.entidades.SincComprobantes;
import com.sybero.envialianetmovil.utils.rtspinner.RTSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import standin.ServidorSoap;

/**
 * Pantallas de almacén: control de almacén, distribución, lectura de inventarios, control ECI,
 * asignación y reasignación a hojas de trabajo, preasignados y subida de comprobantes, desde el
 * menú principal y con el servidor de pruebas.
 */
@RunWith(RobolectricTestRunner.class)
public class AlmacenTest {

    private static final String B106 = "0000010000020000000106001", B107 = "0000010000020000000107001",
            B108 = "0000010000020000000108001", B109 = "0000010000020000000109001";

    @Test
    public void controlDeAlmacenLeeLaRutaYDaElVeredictoDeCadaEtiqueta() {
        Activity control = abrir(Pruebas.entrarUsuario(), R.id.ll_menu_control_almacen, 8);
        ServidorSoap servidor = Pruebas.servidorActual();
        escanear(control, "RD2");
        assertEquals("Ruta de distribución: RD2", Pruebas.texto(control, R.id.tv_ruta_dis));

        // 104, con incidencia: se puede repartir, sin aviso
        leer(control, etiqueta("0000000104", "28012"));
        assertFalse(Pruebas.visible(control, R.id.tv_mensaje_error));
        // La ruta se leyó con la cámara, pero esta lectura fue tecleada: la cámara no se vuelve a abrir
        assertNull(shadowOf(control).getNextStartedActivityForResult());
        // Un código erróneo avisa y no graba nada
        leer(control, "12345");
        assertEquals("Código no válido", Pruebas.ultimoAviso());
        assertEquals(1, DetallesTest.filas("SINC_GRABA_TRAZA_ENVIO", null).size());
        // 106, leído con la cámara: pendiente de devolución
        escanear(control, etiqueta("0000000106", "28013"));
        assertEquals(control.getString(R.string.pendiente_devolucion), Pruebas.texto(control, R.id.tv_mensaje_error));
        // 101, etiqueta sin código postal: se consulta al servidor; está en reparto
        leer(control, "000001" + "0000000101" + "001" + "001" + "000001");
        assertEquals("0000010000000101", servidor.recibidos("ConsultaCpDestino").get(0).get("strCodEnv"));
        assertEquals(control.getString(R.string.consulta_dpto_trafico), Pruebas.texto(control, R.id.tv_mensaje_error));

        // Una traza y una consulta por etiqueta, en el punto de lectura de la ruta
        assertEquals(3, DetallesTest.filas("SINC_GRABA_TRAZA_ENVIO", "V_COD_PUN_LEC = ?", "ALM").size());
        assertEquals(3, servidor.recibidos("ConsultaEstadoEnvio").size());
        // La consulta lleva la sesión cifrada
        assertFalse(servidor.recibidoEnClaro("ConsultaEstadoEnvio"));
    }

    @Test
    public void distribucionPreasignaLosDeLaAgenciaYMuestraLaAgenciaDeLosDemas() {
        Activity dist = abrir(Pruebas.entrarUsuario(), R.id.ll_menu_distribucion, 115);
        leer(dist, "X");
        assertEquals("Código no válido", Pruebas.ultimoAviso());

        // De la agencia (28013): ruta de reparto, preasignación y traza de llegada
        String e108 = etiqueta("0000000108", "28013");
        leer(dist, e108);
        assertEquals("Grupo: Madrid capital", Pruebas.texto(dist, R.id.tv_mensaje));
        assertEquals("Ruta: RD2 - Ruta Almacén Muelle 2", Pruebas.texto(dist, R.id.tv_mensaje_secundario));
        List<Map<String, String>> pre = DetallesTest.filas("SINC_PRE_ASIGNA_REP_ENVIO", null);
        assertEquals(1, pre.size());
        assertEquals("0000000108", pre.get(0).get("V_ALBARAN"));
        assertEquals("RD2", pre.get(0).get("V_COD_RUTA_DIS"));
        assertEquals(1, DetallesTest.filas("SINC_GRABA_TRAZA_ENVIO", "V_ENVIO = ? and V_COD_PUN_LEC = ?", e108, "LLE").size());

        // Etiqueta con la agencia 000002 en lugar del código postal: se consulta el CP al servidor,
        // y al ser de otra agencia se muestra esa agencia y se graba la traza de trameo
        String otra = "000001" + "0000000101" + "001" + "001" + "000002";
        leer(dist, otra);
        assertEquals("0000010000000101", DetallesTest.ultimo("ConsultaCpDestino").get("strCodEnv"));
        assertEquals("Agencia destino: 000002 - Agencia Norte", Pruebas.texto(dist, R.id.tv_mensaje));
        assertEquals(1, DetallesTest.filas("SINC_GRABA_TRAZA_ENVIO", "V_ENVIO = ? and V_COD_PUN_LEC = ?", otra, "TR0001").size());

        DetallesTest.sincronizar(dist);
        assertEquals("RD2", DetallesTest.ultimo("SINC_PRE_ASIGNA_REP_ENVIO").get("V_COD_RUTA_DIS"));

        // Servicio 10 de la agencia: la ruta lleva la línea del servicio
        leer(dist, "000001" + "0000000110" + "001" + "010" + "128013");
        assertEquals("Ruta: RD2 - Ruta Almacén Muelle 2\nSERVICIO 10", Pruebas.texto(dist, R.id.tv_mensaje_secundario));
    }

    @Test
    public void lecturaDeInventarioEnviaCadaBultoConInventarioPuntoYRuta() {
        Activity inv = abrir(Pruebas.entrarRepartidor(), R.id.ll_menu_inventarios, 12);
        leer(inv, B101);
        Map<String, String> lectura = DetallesTest.ultimo("LeeBultoInventario");
        assertEquals("INV01", lectura.get("strCodInv"));
        assertEquals("ALM", lectura.get("strCodPuntoLect"));
        assertEquals("RD1", lectura.get("strCodRutDis"));
        assertEquals(B101, lectura.get("strCodigoBarras"));
        assertEquals("1", Pruebas.texto(inv, R.id.tv_numero_lecturas));
        assertEquals(1, Pruebas.servidorActual().filas("LECTURAS_INVENTARIO").size());

        // Otra vez con la cámara: el servidor ya lo tiene leído
        escanear(inv, B101);
        assertEquals("El bulto ya se ha leído en este inventario.", Pruebas.texto(inv, R.id.tv_mensaje_error));
        assertEquals("1", Pruebas.texto(inv, R.id.tv_numero_lecturas));
    }

    @Test
    public void controlEciMuestraDevolverNoDevolverOClienteDistinto() {
        Activity eci = abrir(Pruebas.entrarUsuario(), R.id.ll_menu_control_eci, -1);
        leer(eci, B106);
        assertEquals(eci.getString(R.string.devolver_eci), Pruebas.texto(eci, R.id.tv_mensaje_error));
        assertEquals("R01", DetallesTest.ultimo("ControlECI").get("strCodRep"));
        escanear(eci, B109);
        assertEquals(eci.getString(R.string.no_devolver_eci), Pruebas.texto(eci, R.id.tv_mensaje_error));
        leer(eci, B101);
        assertEquals(eci.getString(R.string.cliente_distinto_eci), Pruebas.texto(eci, R.id.tv_mensaje_error));
    }

    @Test
    public void asignarCreaUnaHojaProvisionalYLeAsignaLasLecturas() {
        // Usuario de oficina sin hojas de trabajo
        LoginActivity login = Pruebas.abrirLogin();
        ((CheckBox) login.findViewById(R.id.cb_login_usuario)).setChecked(true);
        Pruebas.escribir(login, R.id.et_login_usuario, "muelle");
        Pruebas.escribir(login, R.id.et_login_clave, "1234");
        Activity asigna = abrir(Pruebas.pulsarEntrar(login), R.id.ll_menu_asignar, -1);
        ServidorSoap servidor = Pruebas.servidorActual();

        // Sin hojas se ofrece crear una para el repartidor elegido (el primero, con su vehículo)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pruebas.esperar();
        // Un filtro sin repartidores deja la lista como estaba, y en ella se elige el segundo
        Pruebas.escribir(asigna, R.id.et_filtro_repartidores, "ZZZ");
        RTSpinner repartidores = asigna.findViewById(R.id.rtspinner_repartidores);
        repartidores.performClick();
        ((ListPopupWindow) ReflectionHelpers.getField(repartidores, "popupWindow")).performItemClick(0);
        assertEquals("V02 - Moto 5678DEF", Pruebas.texto(asigna, R.id.tv_vehiculo));
        Pruebas.escribir(asigna, R.id.et_filtro_repartidores, "");
        assertEquals("V01 - Furgoneta 1234ABC", Pruebas.texto(asigna, R.id.tv_vehiculo));
        asigna.findViewById(R.id.ic_accion_nueva_hoja_trabajo).performClick();
        Pruebas.esperar();
        Map<String, String> graba = DetallesTest.ultimo("GrabaHojaTrabajoProvisional");
        assertEquals("R01", graba.get("strCodRep"));
        assertEquals("1", graba.get("intIdVeh"));
        String idHoja = DetallesTest.fila("HOJAS_TRABAJO_USU", "V_COD_REP = ?", "R01").get("I_ID");
        assertTrue(Pruebas.visible(asigna, R.id.et_lectura_trazabilidad));

        leer(asigna, B106);
        assertEquals(idHoja, DetallesTest.ultimo("AsignaEnvioHojaTrabajo").get("intIdHojaTrabajo"));
        assertEquals(B106, Pruebas.texto(asigna, R.id.tv_lectura_trazabilidad));
        assertEquals("1", Pruebas.texto(asigna, R.id.tv_numero_lecturas));
        for (Map<String, String> env : servidor.filas("ENVIOS")) {
            if (env.get("V_ALBARAN").equals("0000000106")) {
                assertEquals(idHoja, env.get("I_ID_HOJA_TRABAJO"));
            }
        }
    }

    @Test
    public void trasCerrarElRepartoElRepartidorCreaLaProvisionalConSuVehiculoPorDefecto() {
        // Al cerrar el reparto la hoja HT00000101 se cierra y la sincronización la quita del dispositivo
        MainActivity main = Pruebas.entrarRepartidor();
        main.findViewById(R.id.ll_menu_cierre_reparto).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pruebas.esperar();
        DetallesTest.sincronizar(main);
        assertTrue(DetallesTest.filas("HOJAS_TRABAJO", "V_COD = ?", "HT00000101").isEmpty());
        Activity asigna = abrir(main, R.id.ll_menu_asignar, -1);

        // Sin hoja abierta se ofrece una nueva con el vehículo por defecto de su fila de REPARTIDORES
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pruebas.esperar();
        assertEquals("V01 - Furgoneta 1234ABC", Pruebas.texto(asigna, R.id.tv_vehiculo));
        assertEquals("REP - Reparto", Pruebas.texto(asigna, R.id.tv_tipo_hoja_trabajo));
        asigna.findViewById(R.id.ic_accion_nueva_hoja_trabajo).performClick();
        Pruebas.esperar();
        Map<String, String> graba = DetallesTest.ultimo("GrabaHojaTrabajoProvisional");
        assertEquals("R01", graba.get("strCodRep"));
        assertEquals("1", graba.get("intIdVeh"));
        assertEquals("1", DetallesTest.fila("HOJAS_TRABAJO", "V_COD_REP = ?", "R01").get("I_ID_VEH"));
        assertTrue(Pruebas.visible(asigna, R.id.et_lectura_trazabilidad));
    }

    @Test
    public void reasignarPasaElBultoALaHojaDelRepartidor() {
        Activity reasigna = abrir(Pruebas.entrarRepartidor(), R.id.ll_menu_reasignar, 7);
        escanear(reasigna, B107);
        assertEquals(B107, Pruebas.texto(reasigna, R.id.tv_lectura_trazabilidad));
        assertEquals(B107, DetallesTest.ultimo("ReasignaHojaTrabajo").get("strCodigoBarras"));
        // Un bulto que el servidor no conoce muestra su error
        leer(reasigna, "0000010000020000000199001");
        assertEquals("No se ha encontrado el bulto indicado.", Pruebas.texto(reasigna, R.id.tv_mensaje_error));
    }

    @Test
    public void preasignadosMarcaLeidosLosBultosDeLaHoja() {
        Activity pre = abrir(Pruebas.entrarRepartidor(), R.id.ll_menu_preasignados, 116);
        // El preasignado a la ruta y el bulto de la hoja 101
        assertEquals("2", Pruebas.texto(pre, R.id.tv_total_bultos));
        assertEquals("2", Pruebas.texto(pre, R.id.tv_bultos_pendientes));

        leer(pre, "AB-12");
        assertEquals("CÓDIGO INCORRECTO: AB-12", Pruebas.texto(pre, R.id.tv_mensaje_error));

        // El preasignado pasa a la hoja, ya leído
        leer(pre, B108);
        assertEquals(pre.getString(R.string.bulto_add_hoja_trabajo, "0000010000020000000108001", "HT00000101"), Pruebas.ultimoAviso());
        assertTrue(DetallesTest.filas("ENV_PREASIGNACIONES", null).isEmpty());
        assertEquals("1", DetallesTest.fila("HOJAS_TRABAJO_ENVIOS", "V_ALBARAN = ?", "0000000108").get("B_LEIDO_REP"));
        leer(pre, B101);
        assertEquals("1", DetallesTest.fila("HOJAS_TRABAJO_ENVIOS", "V_ALBARAN = ?", "0000000101").get("B_LEIDO_REP"));
        assertEquals("2", Pruebas.texto(pre, R.id.tv_bultos_leidos));
        assertEquals("0", Pruebas.texto(pre, R.id.tv_bultos_pendientes));
        assertEquals(2, Pruebas.servidorActual().recibidos("LeeEnvioHojaTrabajo").size());
    }

    @Test
    public void subirComprobanteGuardaLaFotoDelBultoYLaSincronizacionLaEnvia() throws IOException {
        Activity comp = abrir(Pruebas.entrarRepartidor(), R.id.ll_menu_comprobantes, 114);
        Pruebas.escribir(comp, R.id.et_codigo, B101);
        comp.findViewById(R.id.et_codigo).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Pruebas.esperar();
        assertEquals(B101, Pruebas.texto(comp, R.id.tv_envio_lectura));

        // Lectura de la etiqueta con foto: el lector deja la imagen en docCap/<guid del bulto>.jpeg
        comp.findViewById(R.id.ic_accion_captura_marcas).performClick();
        ShadowActivity.IntentForResult lector = shadowOf(comp).getNextStartedActivityForResult();
        assertEquals(511, lector.requestCode);
        String guidBul = lector.intent.getStringExtra("guid");
        assertEquals("{B0000000-0000-0000-0000-000000101001}", guidBul);
        File dir = SincComprobantes.getDirImagenes();
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, guidBul + ".jpeg"))) {
            Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(comp).receiveResult(lector.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", B101));
        assertTrue(Pruebas.visible(comp, R.id.ic_accion_aceptar));

        comp.findViewById(R.id.ic_accion_aceptar).performClick();
        assertEquals("Comprobante grabado correctamente", Pruebas.ultimoAviso());
        Map<String, String> fila = DetallesTest.fila("SINC_COMPROBANTES", "U_GUID_BUL = ?", guidBul);
        assertEquals("{E0000000-0000-0000-0000-000000000101}", fila.get("U_GUID"));

        // Bulto leído con la cámara y foto libre: la cámara escribe en el fichero temporal que se le da
        comp.findViewById(R.id.ib_camara).performClick();
        ShadowActivity.IntentForResult camaraLector = shadowOf(comp).getNextStartedActivityForResult();
        shadowOf(comp).receiveResult(camaraLector.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", B102));
        Pruebas.esperar();
        assertEquals(B102, Pruebas.texto(comp, R.id.tv_envio_lectura));
        Pruebas.instalarCamara();
        comp.findViewById(R.id.ic_accion_captura_libre).performClick();
        ShadowActivity.IntentForResult foto = shadowOf(comp).getNextStartedActivityForResult();
        assertEquals(711, foto.requestCode);
        for (File f : dir.listFiles()) {
            if (f.length() == 0) {
                try (FileOutputStream out = new FileOutputStream(f)) {
                    Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            }
        }
        // Sin fichero (FileProvider sin raíz) la cámara devuelve la miniatura
        shadowOf(comp).receiveResult(foto.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        assertTrue(new File(dir, "{B0000000-0000-0000-0000-000000102001}.jpeg").exists());
        comp.findViewById(R.id.ic_accion_aceptar).performClick();
        assertEquals(2, DetallesTest.filas("SINC_COMPROBANTES", null).size());

        DetallesTest.sincronizar(comp);
        assertEquals(2, Pruebas.servidorActual().recibidos("SINC_COMPROBANTES").size());
        assertTrue(DetallesTest.filas("SINC_COMPROBANTES", null).isEmpty());
    }
}

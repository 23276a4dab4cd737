/*
 * Starts a JDK HttpServer whose one handler records the path, the SessionID header and the body of
 * each request into fields. It answers with the status, content type and body that the last
 * responder call set. Each test points a Servicio at that server and runs ConexionSw over it. The
 * test checks what was sent and how each reply became a SoapObject, a null result or a
 * DinaException message. Each execute returns before the test reads the fields, so the assertions
 * always see the latest exchange.
 */
package com.sybero.envialianetmovil.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.sybero.envialianetmovil.DinaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * ConexionSw contra un servidor HTTP local: la petición SOAP 1.2 que envía, la respuesta leída con
 * SoapParser y los errores que traduce (sesión caducada, error del servidor, servicio sin respuesta).
 * El nombre del servidor se resuelve con el fichero hosts de las pruebas.
 */
@RunWith(RobolectricTestRunner.class)
public class ConexionSwTest {

    private DinaActivity actividad;
    private HttpServer servidor;
    private String url;
    /**
     * Each request overwrites this field and the next two, so only the last call can be checked.
     */
    private String peticion;
    private String ruta;
    private String cabeceraSesion;
    private int estado;
    private String tipo;
    private String respuesta;

    @Before
    public void arrancar() throws Exception {
        // Como en la app, hay una pantalla abierta: el registro de errores escribe en su carpeta.
        actividad = Robolectric.buildActivity(DinaActivity.class).create().get();
        // Port 0 lets the system pick a free port, read back at 342; a backlog of 0 means the
        // system default.
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getByName("soap-host.example"), 0), 0);
        servidor.createContext("/", intercambio -> {
            ruta = intercambio.getRequestURI().toString();
            cabeceraSesion = intercambio.getRequestHeaders().getFirst("SessionID");
            peticion = new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] cuerpo = respuesta.getBytes(StandardCharsets.UTF_8);
            intercambio.getResponseHeaders().set("Content-Type", tipo);
            // The body length is sent as a fixed content length, so a 500 reply still carries its
            // body.
            intercambio.sendResponseHeaders(estado, cuerpo.length);
            try (OutputStream os = intercambio.getResponseBody()) {
                os.write(cuerpo);
            }
        });
        servidor.start();
        url = "http://soap-host.example:" + servidor.getAddress().getPort() + "/soap";
    }

    @After
    public void parar() {
        servidor.stop(0);
    }

    private void responder(int estado, String respuesta) {
        this.estado = estado;
        this.tipo = "application/soap+xml; charset=utf-8";
        // The XML declaration is prepended to every body, enveloped or not.
        this.respuesta = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + respuesta;
    }

    /**
     * The envelope uses the SOAP 1.2 namespace.
     */
    private static String sobre(String cuerpo) {
        return "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>" + cuerpo
                + "</soap:Body></soap:Envelope>";
    }

    @Test
    public void respuestaLeidaConSoapParser() throws Exception {
        // The empty strErrorOut must read as "", and "&amp;" must come back unescaped as "A&B" at
        // 376.
        responder(200, sobre("<GrabaHojaTrabajoProvisionalResponse xmlns=\"http://tempuri.org/\">\n"
                + "  <strErrorOut/>\n  <intIdHojaTrabajoOut>42</intIdHojaTrabajoOut>\n"
                + "  <strCodOut>A&amp;B</strCodOut>\n</GrabaHojaTrabajoProvisionalResponse>"));
        List<TipoParametro> parametros = new ArrayList<>();
        parametros.add(new TipoParametro("strCodRep", "R<1>"));
        parametros.add(new TipoParametro("intNum", 7));

        SoapObject resultado = new ConexionSw(new Servicio(actividad, url, "GrabaHojaTrabajoProvisional", parametros), "SES-1").execute();

        assertEquals("/soap?service=MovilidadService", ruta);
        assertEquals("SES-1", cabeceraSesion);
        assertEquals("", SoapParser.getString(resultado, "strErrorOut"));
        assertEquals(42, SoapParser.getInt(resultado, "intIdHojaTrabajoOut"));
        assertEquals("A&B", SoapParser.getString(resultado, "strCodOut"));
        // A name missing from the reply throws instead of giving null.
        assertThrows(RuntimeException.class, () -> SoapParser.getString(resultado, "strGuidOut"));

        // El login va al servicio de login y sin sesión; Logout no devuelve resultado.
        responder(200, sobre("<LoginMovilidad5Response xmlns=\"http://tempuri.org/\"><Result>true</Result></LoginMovilidad5Response>"));
        // The URL ends in "?", yet the route at 382 is still "/soap?service=LoginService", with no
        // doubled separator.
        SoapObject login = new ConexionSw(new Servicio(actividad, url + "?", ConexionSw.METODO_LOGIN), "").execute();
        assertEquals("/soap?service=LoginService", ruta);
        // With an empty session no SessionID header is sent, so getFirst gives null.
        assertNull(cabeceraSesion);
        assertFalse(peticion, peticion.contains("ROClientIDHeader"));
        assertEquals("true", SoapParser.getString(login, "Result"));
        // The server still answers with the login reply, yet Logout gives null.
        assertNull(new ConexionSw(new Servicio(actividad, url, ConexionSw.METODO_LOGOUT), "SES-1").execute());
    }

    @Test
    public void erroresQueTraduceConexionSw() {
        responder(500, "<EROSessionNotFound>Session not found</EROSessionNotFound>");
        Servicio servicio = new Servicio(actividad, url, "CierraReparto");
        assertEquals("La sesion ha expirado.", assertThrows(DinaException.class, () -> new ConexionSw(servicio, "SES-1").execute()).getMessage());
        // The expired-session message is thrown but not stored in the Servicio, whose error stays
        // "". At 398 the same Servicio does keep the server error.
        assertEquals("", servicio.getError());

        responder(500, "<EROServerError>Access violation</EROServerError>");
        assertEquals("Se ha producido un error en el servidor.", assertThrows(DinaException.class, () -> new ConexionSw(servicio, "SES-1").execute()).getMessage());
        assertEquals("Se ha producido un error en el servidor.", servicio.getError());

        // Un Fault SOAP bien formado no es un SoapObject: error no esperado.
        responder(500, "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body><soap:Fault>"
                + "<soap:Code><soap:Value>soap:Receiver</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"es\">Fallo</soap:Text></soap:Reason>"
                + "</soap:Fault></soap:Body></soap:Envelope>");
        // The Fault is a valid SOAP 1.2 envelope, yet it ends in the generic unexpected-error
        // message.
        assertEquals("El servicio tuvo un error no esperado.", assertThrows(DinaException.class, () -> new ConexionSw(servicio, "SES-1").execute()).getMessage());

        servidor.stop(0);
        // With the server stopped, the connection fails and gives the no-response message.
        assertEquals("El servicio no responde.", assertThrows(DinaException.class, () -> new ConexionSw(servicio, "SES-1").execute()).getMessage());
        // A blank URL gets its own message even with no server running, so the URL is checked
        // before any connection is tried.
        assertEquals("No está configurada la conexión.", assertThrows(DinaException.class, () -> new ConexionSw(new Servicio(actividad, " ", "CierraReparto"), "SES-1").execute()).getMessage());
    }
}

/*
 * Stand-in (test code, not part of the app): the company's SOAP server, which the app calls through
 * utils/ConexionSw (ksoap2, SOAP 1.2, dotNet style) on the host names of its code. It replaces the
 * real LoginService and MovilidadService with a JDK-only server (com.sun.net.httpserver) that keeps
 * the server's rows in memory (standin.Datos), checks logins, keeps sessions and applies what the
 * client sends.
 *
 * Running it: the JVM must get -Djdk.net.hosts.file=stubs/hosts (the code's host names -> a
 * loopback address), -Djavax.net.ssl.trustStore=stubs/standin.p12 and
 * -Djavax.net.ssl.trustStorePassword=standin (the pom's surefire argLine passes them). The server
 * listens on ports 80 and 443 (key store stubs/standin.p12, password "standin", whose certificate
 * names every host) of the address that "soap-host.example" resolves to in this JVM, so another
 * hosts file moves it to another loopback address. Files are looked up in the directory "stubs"
 * of the working directory, or in -Dstandin.stubs=DIR. Alone, for manual runs:
 *   java -Djdk.net.hosts.file=stubs/hosts -cp target/test-classes standin.ServidorSoap
 *
 * API for tests:
 *   ServidorSoap.arrancar()   starts the server once per JVM, and on every call reloads
 *                             stubs/datos-servidor.xml and closes all sessions (fresh data).
 *   caducarSesiones()         every open session becomes expired: the next call with it gets the
 *                             EROSession answer (the client logs in again through Services.reConectar).
 *   filas(tabla)              current rows of a table as attribute maps (copies).
 *   recibidos(nodo)           what the client sent, in arrival order: each SincPDA2 node by its
 *                             element name (e.g. "SINC_ENTREGA_ENVIOS"; image nodes by their own name,
 *                             not SINC_IMAGENES), and each other call by its method name (its
 *                             parameters, e.g. "GrabaIncidencia", "LoginMovilidad5").
 *   recibidoEnClaro(metodo)   whether a call of that method came over plain http (port 80).
 *
 * Tables kept (in the sync row format; those marked * are sent to the client by SincPDA2):
 *   *ENVIOS *ENV_BULTOS *ENV_BULTOS_CONTADOR_INC *ENV_IMAGENES *ENV_SERV_COMPLEMENTARIOS (courier
 *   shipments: those of the courier's work sheets, by I_ID_HOJA_TRABAJO; I_ID_HOJA_TRABAJO 0 = in
 *   the agency, on no sheet), *ENVIOS_USU *ENV_BULTOS_USU *ENV_IMAGENES_USU
 *   *ENV_SERV_COMPLEMENTARIOS_USU (office shipments, by V_COD_AGE_DES), *ENV_PREASIGNACIONES,
 *   *HOJAS_TRABAJO (V_ESTADO 'D' open, 'C' closed), *HOJAS_TRABAJO_USU, *HOJAS_TRABAJO_ENVIOS,
 *   *RECOGIDAS *REC_DESTINOS, *SERV_URB *SERV_ARTI_CONFORME_CLI, *REP_MENSAJES_CHAT (V_COD_REP),
 *   *MSG_PRED, *TIPO_INCIDENCIAS, *TIPO_ESTADOS, *VAR_GEN (state codes Est*, timers, CliECI = the
 *   customer of ECI packages), *VAR_GEN_DET_AMPL_ENVIOS, *VAR_GEN_DET_AMPL_RECOGIDAS,
 *   *VAR_GEN_TIPO_ACTU_TIPO_INCI, *VAR_GEN_PUNTOS_CONV_TIPO_SERV_REP, *VAR_GEN_MOT_INC_REC_FALLIDA,
 *   *PUNTO_LECT, *REPARTIDORES, *VEHICULOS, *AGENCIAS, *AGE_ZONAS_DISTRIBUCION, *TIPO_SERV,
 *   *SERVICIOS_COMPLEMENTARIOS, *TIPO_IMAGENES, *RUTAS_DISTRIBUCION *RUTAS_DIS_CP
 *   *RUTAS_DIS_TIPO_SERV, *RUTAS_DIS_AGE *RUTAS_DIS_AGE_CP *RUTAS_DIS_AGE_TIPO_SERV, *INVENTARIOS,
 *   *POBLA_TRACKING, *ENVIOS_RUTA_DIS_NO_ASIGNABLES;
 *   server only: ACCESOS (credentials: V_TIPO 'R' courier / 'U' office user, V_COD, V_COD_AGE,
 *   V_PASS, B_ACCESO, B_LLAMAR; login profile answered at login: B_ADMIN_PLATAFORMA,
 *   B_ACC_CONTROL_ECI, B_SUBIR_IMAGENES, V_ACCESO_DISTRIBUCION, V_PUNTO_LEC_SALIDA/LLEGADA/RECEPCION),
 *   APLICACION (V_VERSION, V_URL_APK, I_NUM_DIAS_ULT_SINC),
 *   PUNTOS_CONV (convenience points), and the tables the calls fill: TRAZAS, LECTURAS_INVENTARIO,
 *   POSICIONES_GPS, IMAGENES, REGISTROS_FCM, PENDIENTES_COMUNICADOS.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

public class ServidorSoap {

    /** System property holding the two listening servers, so they are bound once per JVM. */
    private static final String SERVIDORES = "standin.servidores";
    private static ServidorSoap instancia;

    Datos datos;
    private final Map<String, Sesion> sesiones = new HashMap<>();
    private final Map<String, List<Map<String, String>>> recibidos = new HashMap<>();
    private final Set<String> enClaro = new HashSet<>();

    /** Thrown for a call without a valid session; answered with the EROSession form. */
    static final class ErrorSesion extends Exception {
        ErrorSesion() {
            super("EROSessionNotFound");
        }
    }

    public static synchronized ServidorSoap arrancar() {
        if (instancia == null)
            instancia = new ServidorSoap();
        try {
            instancia.cargar();
            instancia.escuchar();
        } catch (Exception e) {
            throw new IllegalStateException("No se ha podido arrancar el servidor: " + e, e);
        }
        return instancia;
    }

    public static void main(String[] args) throws Exception {
        arrancar();
        System.out.println("Servidor escuchando en " + InetAddress.getByName("soap-host.example").getHostAddress()
                + ":80 y :443");
    }

    public synchronized void caducarSesiones() {
        for (Sesion s : sesiones.values())
            s.caducada = true;
    }

    public synchronized List<Map<String, String>> filas(String tabla) {
        List<Map<String, String>> l = new ArrayList<>();
        for (Datos.Fila f : datos.filas(tabla))
            l.add(new LinkedHashMap<>(f.a));
        return l;
    }

    public synchronized List<Map<String, String>> recibidos(String nodo) {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> m : recibidos.getOrDefault(nodo, List.of()))
            l.add(new LinkedHashMap<>(m));
        return l;
    }

    public synchronized boolean recibidoEnClaro(String metodo) {
        return enClaro.contains(metodo);
    }

    synchronized void registrar(String nodo, Map<String, String> valores) {
        recibidos.computeIfAbsent(nodo, k -> new ArrayList<>()).add(new LinkedHashMap<>(valores));
    }

    static File fichero(String nombre) {
        return new File(System.getProperty("standin.stubs", "stubs"), nombre);
    }

    private synchronized void cargar() throws Exception {
        Datos nuevos = new Datos();
        nuevos.cargar(fichero("datos-servidor.xml"));
        datos = nuevos;
        sesiones.clear();
        recibidos.clear();
    }

    private void escuchar() throws Exception {
        Object[] servidores = (Object[]) System.getProperties().get(SERVIDORES);
        if (servidores == null) {
            InetAddress direccion = InetAddress.getByName("soap-host.example");
            HttpServer http = HttpServer.create(new InetSocketAddress(direccion, 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(direccion, 443), 0);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(fichero("standin.p12"))) {
                ks.load(in, "standin".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "standin".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            servidores = new Object[] { http, https };
            for (Object s : servidores) {
                ((HttpServer) s).createContext("/", ex -> { });
                ((HttpServer) s).start();
            }
            System.getProperties().put(SERVIDORES, servidores);
        }
        // A test runner may load this class again in another class loader: the servers stay, the
        // handler becomes this instance's.
        for (Object s : servidores) {
            ((HttpServer) s).removeContext("/");
            ((HttpServer) s).createContext("/", this::atender);
        }
    }

    private void atender(HttpExchange ex) throws IOException {
        String respuesta;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element sobre = f.newDocumentBuilder().parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()))
                    .getDocumentElement();
            Element operacion = primerHijo(hijo(sobre, "Body"), null);
            Map<String, String> params = new LinkedHashMap<>();
            for (Node n = operacion.getFirstChild(); n != null; n = n.getNextSibling())
                if (n.getNodeType() == Node.ELEMENT_NODE)
                    params.put(n.getLocalName(), n.getTextContent());
            Element cabecera = hijo(sobre, "Header");
            Element idCabecera = cabecera == null ? null : primerHijo(hijo(cabecera, "ROClientIDHeader"), "ID");
            String sesion = idCabecera != null ? idCabecera.getTextContent() : ex.getRequestHeaders().getFirst("SessionID");
            String metodo = operacion.getLocalName();
            String servicio = ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery();
            synchronized (this) {
                if (!(ex instanceof HttpsExchange))
                    enClaro.add(metodo);
                respuesta = sobre(metodo, responder(servicio, metodo, params, sesion));
            }
        } catch (ErrorSesion e) {
            respuesta = "<?xml version=\"1.0\" encoding=\"utf-8\"?><EROSessionNotFound>Session not found</EROSessionNotFound>";
        } catch (Exception e) {
            e.printStackTrace();
            respuesta = "<?xml version=\"1.0\" encoding=\"utf-8\"?><EROServerError>" + Datos.escapar(String.valueOf(e))
                    + "</EROServerError>";
        }
        byte[] bytes = respuesta.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Element hijo(Element padre, String nombre) {
        for (Node n = padre == null ? null : padre.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE && nombre.equals(n.getLocalName()))
                return (Element) n;
        return null;
    }

    private static Element primerHijo(Element padre, String nombre) {
        if (nombre != null)
            return hijo(padre, nombre);
        for (Node n = padre == null ? null : padre.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE)
                return (Element) n;
        throw new IllegalArgumentException("Sobre SOAP sin operación");
    }

    /** SOAP 1.2 answer: one response element whose children are the properties, without types. */
    private static String sobre(String metodo, Map<String, String> propiedades) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body><")
                .append(metodo).append("Response xmlns=\"http://tempuri.org/\">");
        for (Map.Entry<String, String> e : propiedades.entrySet()) {
            String v = e.getValue() == null ? "" : e.getValue();
            sb.append('<').append(e.getKey()).append('>').append(Datos.escapar(v)).append("</").append(e.getKey())
                    .append('>');
        }
        return sb.append("</").append(metodo).append("Response></soap:Body></soap:Envelope>").toString();
    }

    private Map<String, String> responder(String servicio, String metodo, Map<String, String> p, String idSesion)
            throws Exception {
        registrar(metodo, p);
        boolean login = metodo.equals("LoginMovilidad5") || metodo.equals("LoginUsuMovilidad6");
        if (login != servicio.contains("service=LoginService"))
            throw new IllegalArgumentException(metodo + " no pertenece a " + servicio);
        if (metodo.equals("LoginMovilidad5"))
            return login(false, p.get("strCodRep"), p.get("strCodAge"), p.get("strPass"));
        if (metodo.equals("LoginUsuMovilidad6"))
            return login(true, p.get("strUsuario"), null, p.get("strPass"));
        Sesion s = idSesion == null ? null : sesiones.get(idSesion);
        if (metodo.equals("Logout")) {
            if (s != null)
                sesiones.remove(s.id);
            return new LinkedHashMap<>();
        }
        if (s == null || s.caducada)
            throw new ErrorSesion();
        Datos.Foto foto = datos.foto();
        if (metodo.equals("SincPDA2")) {
            // The rows the request changes must carry their new versions before the answer is built.
            Sincronizador sincronizador = new Sincronizador(this, s);
            try {
                sincronizador.aplicar(p.get("strPDA"));
            } finally {
                datos.confirmar(foto);
            }
            Map<String, String> r = new LinkedHashMap<>();
            r.put("strServ", sincronizador.respuesta());
            return r;
        }
        try {
            return new Operaciones(this, s).ejecutar(metodo, p);
        } finally {
            datos.confirmar(foto);
        }
    }

    private Map<String, String> login(boolean usuario, String codigo, String agencia, String clave) {
        Datos.Fila acceso = usuario ? datos.buscar("ACCESOS", "V_TIPO", "U", "V_COD", codigo)
                : datos.buscar("ACCESOS", "V_TIPO", "R", "V_COD", codigo, "V_COD_AGE", agencia);
        Datos.Fila repartidor = usuario ? null : datos.buscar("REPARTIDORES", "V_COD", codigo);
        String error = "0";
        if (acceso == null || !acceso.get("V_PASS").equals(clave))
            error = "1";
        else if (!usuario && (repartidor == null || !repartidor.get("B_ACTIVO").equals("1")))
            error = "2";
        else if (!acceso.get("B_ACCESO").equals("1"))
            error = "3";
        Map<String, String> r = new LinkedHashMap<>();
        Datos.Fila app = datos.buscar("APLICACION");
        boolean ok = error.equals("0");
        r.put("Result", ok ? "true" : "false");
        r.put("strSesion", "");
        r.put("strURLApkTMobA", ok ? app.get("V_URL_APK") : "");
        r.put("strVersionTMobA", ok ? app.get("V_VERSION") : "");
        r.put("boLlamarPDA", ok && acceso.get("B_LLAMAR").equals("1") ? "true" : "false");
        r.put("intNumDiasUltSinc", ok ? app.get("I_NUM_DIAS_ULT_SINC") : "0");
        r.put("strError", error);
        // Login profile read by LoginActivity (columns of ACCESOS; "" / false when absent)
        r.put("strCodAge", ok ? acceso.get("V_COD_AGE") : "");
        r.put("boUsuAdminPlataforma", ok && acceso.get("B_ADMIN_PLATAFORMA").equals("1") ? "true" : "false");
        r.put("boAccControlECI", ok && acceso.get("B_ACC_CONTROL_ECI").equals("1") ? "true" : "false");
        r.put("boSubirImagenes", ok && acceso.get("B_SUBIR_IMAGENES").equals("1") ? "true" : "false");
        r.put("strAccesoDistribucion", ok ? acceso.get("V_ACCESO_DISTRIBUCION") : "");
        r.put("strPuntoLecSalida", ok ? acceso.get("V_PUNTO_LEC_SALIDA") : "");
        r.put("strPuntoLecLlegada", ok ? acceso.get("V_PUNTO_LEC_LLEGADA") : "");
        r.put("strPuntoLecRecepcion", ok ? acceso.get("V_PUNTO_LEC_RECEPCION") : "");
        if (ok) {
            Sesion s = new Sesion(Datos.guid(), acceso.get("V_COD"), acceso.get("V_COD_AGE"), usuario);
            sesiones.put(s.id, s);
            r.put("strSesion", s.id);
        }
        return r;
    }

    static String horaServidor() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(new Date());
    }
}

/*
 * Stand-in (test code, not part of the app): the SincPDA2 call of the company's SOAP server
 * stand-in (standin.ServidorSoap). It replaces the server's synchronisation: it applies the client's
 * SINC_* nodes (strPDA, <SINCRONIZACION><MOD>...</MOD><CONS>...</CONS></SINCRONIZACION>) to the
 * server rows, and answers strServ with BORRADOS (an acknowledgement per node, and the tombstones
 * newer than the client's versions), MOD (the rows of the session's courier or office newer than
 * the client's versions, then one SIS_VERSION row per family) and RESUMEN_TRAZAS (trace errors).
 */
package standin;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

class Sincronizador {

    private final ServidorSoap servidor;
    private final Datos d;
    private final Sesion s;
    private final Map<String, Long> versiones = new HashMap<>();
    private final StringBuilder acuses = new StringBuilder();
    private final StringBuilder errores = new StringBuilder();
    /** Shipment (cargo+origin+albarán) and reading point of each correct trace of this request. */
    private final Set<String> leidos = new LinkedHashSet<>();

    Sincronizador(ServidorSoap servidor, Sesion s) {
        this.servidor = servidor;
        this.d = servidor.datos;
        this.s = s;
    }

    void aplicar(String strPDA) throws Exception {
        Element raiz = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(strPDA))).getDocumentElement();
        for (Element cons : hijos(raiz, "CONS"))
            for (Element v : hijos(cons, "SIS_VERSION")) {
                long min = Long.MAX_VALUE;
                for (Map.Entry<String, String> e : Datos.atributos(v).entrySet())
                    if (e.getKey().startsWith("RV_"))
                        min = Math.min(min, numero(e.getValue()));
                versiones.put(v.getAttribute("V_NOM_TABLA").trim(), min == Long.MAX_VALUE ? 0 : min);
            }
        for (Element mod : hijos(raiz, "MOD"))
            for (Element n : hijos(mod, null)) {
                if (n.getTagName().equals("SINC_IMAGENES"))
                    for (Element imagen : hijos(n, null))
                        nodo(imagen);
                else
                    nodo(n);
            }
        for (String leido : leidos)
            falta(leido.split("\\|")[0], leido.split("\\|")[1]);
    }

    private static List<Element> hijos(Element padre, String nombre) {
        List<Element> l = new ArrayList<>();
        for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE && (nombre == null || n.getNodeName().equals(nombre)))
                l.add((Element) n);
        return l;
    }

    private static long numero(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Attribute value with the client's "null" (a null column) read as empty. */
    private static String v(Map<String, String> a, String k) {
        String x = a.get(k);
        return x == null || x.equals("null") ? "" : x.trim();
    }

    private static boolean si(String s) {
        return s.equalsIgnoreCase("true") || s.equals("1");
    }

    private void nodo(Element e) {
        String n = e.getTagName();
        Map<String, String> a = Datos.atributos(e);
        servidor.registrar(n, a);
        String clave = n.equals("SINC_ENVIOS_INCIDENCIA") ? "INC|" + Datos.norm(a.get("U_GUID"))
                : n.equals("SINC_MENSAJES") ? n + "|" + a.get("D_FEC") + "|" + a.get("V_MENSAJE")
                : n.equals("SINC_POSICION_GPS") ? n + "|" + a.get("D_FEC") + "|" + a.get("V_LATITUD") + "|" + a.get("V_LONGITUD")
                : n + "|" + Datos.norm(a.get("U_GUID")) + "|" + v(a, "V_BULTOS") + "|" + v(a, "V_NOM_FIC");
        if (d.procesados.add(clave))
            aplicarNodo(n, a);
        acuse(n, a);
    }

    private void aplicarNodo(String n, Map<String, String> a) {
        switch (n) {
        case "SINC_ENTREGA_ENVIOS": case "SINC_ENTREGA_ENVIOS_PARCIAL": case "SINC_ENTREGA_PIN":
        case "SINC_ENTREGA_ENVIOS_USU": case "SINC_ENTREGA_PIN_USU":
            entregar(n, a);
            break;
        case "SINC_ENVIOS_INCIDENCIA":
            incidencia(d, a.get("U_GUID"), a.get("U_GUID_ENV"), v(a, "V_COD"), v(a, "D_FEC"), v(a, "V_BULTOS"), "");
            break;
        case "SINC_ENVIOS_REPARTO": {
            Datos.Fila env = d.porGuid("ENVIOS", a.get("U_GUID_ENV"));
            if (env != null) {
                for (Datos.Fila b : bultos(d, env, v(a, "V_BULTOS")))
                    estado(b, d.varGen("EstAsigRep"), "", "");
                estado(env, d.varGen("EstAsigRep"), "", "");
            }
            break;
        }
        case "SINC_RECOGIDAS_INCIDENCIA": {
            Datos.Fila rec = d.porGuid("RECOGIDAS", a.get("U_GUID_REC"));
            if (rec != null) {
                rec.put("V_COD_TIPO_EST", d.varGen("EstCrearInciR"));
                rec.put("V_COD_TIPO_INC", v(a, "V_COD"));
                rec.put("U_GUID_REC_INC", "{" + Datos.norm(a.get("U_GUID")) + "}");
            }
            break;
        }
        case "SINC_RECOGIDAS_REPARTO": {
            Datos.Fila rec = d.porGuid("RECOGIDAS", a.get("U_GUID_REC"));
            if (rec != null) {
                rec.put("V_COD_TIPO_EST", d.varGen("EstAsigRepR"));
                rec.put("V_COD_TIPO_INC", "");
                rec.put("U_GUID_REC_INC", "");
            }
            break;
        }
        case "SINC_RECOGIDAS_REALIZADAS": {
            Datos.Fila rec = d.porGuid("RECOGIDAS", a.get("U_GUID"));
            if (rec != null) {
                rec.put("V_COD_TIPO_EST", d.varGen("EstReaRep"));
                rec.put("D_FEC_REC", Datos.fecha(a.get("D_FEC")));
                if (numero(v(a, "I_BUL")) > 0)
                    rec.put("I_BUL", v(a, "I_BUL"));
                rec.put("F_PESO", v(a, "F_PESO").isEmpty() ? rec.get("F_PESO") : v(a, "F_PESO"));
                rec.put("V_NOM_ENTR", v(a, "V_NOM"));
                rec.put("V_DNI_ENTR", v(a, "V_DNI"));
            }
            break;
        }
        case "SINC_MENSAJES_LEIDOS": {
            Datos.Fila m = d.porGuid("REP_MENSAJES_CHAT", a.get("U_GUID"));
            if (m != null)
                m.put("B_LEIDO", "1");
            break;
        }
        case "SINC_MENSAJES": {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("U_GUID", Datos.guid());
            m.put("V_MENSAJE", v(a, "V_MENSAJE"));
            m.put("B_LEIDO", "1");
            m.put("D_FEC_HORA_ALTA", Datos.fecha(a.get("D_FEC")));
            m.put("V_SENT", "2");
            m.put("V_COD_REP", s.codigo);
            d.nueva("REP_MENSAJES_CHAT", m);
            break;
        }
        case "SINC_POSICION_GPS": {
            Map<String, String> p = new LinkedHashMap<>(a);
            p.put("V_COD_REP", s.codigo);
            d.nueva("POSICIONES_GPS", p);
            break;
        }
        case "SINC_GRABA_TRAZA_ENVIO":
            traza(a);
            break;
        case "SINC_ACEPTA_SERV_URB": case "SINC_REASIGNA_REP_SERV_URB": case "SINC_SERV_URB_INCIDENCIA":
        case "SINC_ENTREGA_SERV_URB":
            servicioUrbano(n, a);
            break;
        case "SINC_SERV_COMPROBANTES": {
            // The receipt is keyed by the service's GUID, which all its stops carry
            String servicio = Datos.norm(a.get("U_GUID"));
            for (Datos.Fila parada : d.filas("SERV_URB"))
                if (!servicio.isEmpty() && Datos.norm(parada.get("U_GUID_SERV")).equals(servicio)) {
                    parada.put("V_NOM_COMPR_SERV", v(a, "V_NOM"));
                    parada.put("V_DNI_COMPR_SERV", v(a, "V_DNI"));
                }
            break;
        }
        case "SINC_NUEVO_SERV_URB":
            nuevoServicioUrbano(a);
            break;
        case "SINC_ASIGNA_REP_ENVIO": {
            Datos.Fila hoja = Operaciones.hojaAbierta(d, v(a, "V_COD_REP"));
            if (hoja != null)
                Operaciones.asignar(d, v(a, "V_ENVIO"), hoja);
            break;
        }
        case "SINC_PRE_ASIGNA_REP_ENVIO":
            preasignar(a);
            break;
        case "SINC_SERV_ARTI_CONFORME_CLI": {
            Datos.Fila art = d.buscar("SERV_ARTI_CONFORME_CLI", "V_COD_SERV", v(a, "V_COD_SERV"), "V_COD_ARTI",
                    v(a, "V_COD_ARTI"));
            if (art == null) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("U_GUID", "{" + Datos.norm(a.get("U_GUID")) + "}");
                m.put("V_COD_AGE", s.agencia);
                m.put("V_COD_ARTI", v(a, "V_COD_ARTI"));
                m.put("V_COD_SERV", v(a, "V_COD_SERV"));
                art = d.nueva("SERV_ARTI_CONFORME_CLI", m);
            }
            art.put("F_UNIDADES", v(a, "F_UNIDADES"));
            break;
        }
        default:
            if (a.containsKey("T_IMAGEN") || a.containsKey("T_FIRMA"))
                imagen(n, a);
        }
    }

    /** Deliveries: the packages listed (all if none) and the shipment take the delivered state. */
    private void entregar(String n, Map<String, String> a) {
        boolean usu = n.endsWith("_USU");
        Datos.Fila env = d.porGuid(usu ? "ENVIOS_USU" : "ENVIOS", a.get("U_GUID"));
        if (env == null)
            return;
        // A PIN delivery with a PIN other than the recipient's is not a delivery.
        if (n.startsWith("SINC_ENTREGA_PIN") && !v(a, "V_PIN").equals(env.get("V_PIN")))
            return;
        boolean parcial = n.equals("SINC_ENTREGA_ENVIOS_PARCIAL") || si(v(a, "B_ENTR_PARCIAL"));
        String entregado = d.varGen(usu ? "EstEntregado" : "EstEntrRep");
        String fecha = Datos.fecha(a.get("D_FEC"));
        for (Datos.Fila b : bultos(d, env, v(a, "V_BULTOS"))) {
            estado(b, parcial ? d.varGen("EstEntrRepPar") : entregado, "", "");
            if (usu) {
                b.put("D_FEC_ENTR", fecha);
                b.put("D_FEC_HORA_ENTR", fecha);
            }
        }
        boolean todos = true;
        for (Datos.Fila b : d.bultos(env))
            todos &= b.get("V_COD_TIPO_EST").equals(entregado);
        estado(env, todos ? entregado : d.varGen("EstEntrRepPar"), "", "");
        env.put("D_FEC_ENTR", fecha);
        env.put("V_NOM_ENTR", v(a, "V_NOM"));
        env.put("V_DNI_ENTR", v(a, "V_DNI"));
        env.put("V_TIPO_ENTR", v(a, "V_TIPO_ENTR"));
    }

    private static void estado(Datos.Fila f, String estado, String incidencia, String guidIncidencia) {
        f.put("V_COD_TIPO_EST", estado);
        f.put("V_COD_TIPO_INC", incidencia);
        f.put("U_GUID_ENV_INC", guidIncidencia);
    }

    /** Packages of the shipment in the ";"-separated list, or all of them if the list is empty. */
    private static List<Datos.Fila> bultos(Datos d, Datos.Fila env, String lista) {
        List<String> nums = new ArrayList<>();
        for (String b : lista.split(";"))
            if (!b.trim().isEmpty())
                nums.add(b.trim());
        List<Datos.Fila> l = new ArrayList<>();
        for (Datos.Fila b : d.bultos(env))
            if (nums.isEmpty() || nums.contains(b.get("V_BUL")))
                l.add(b);
        return l;
    }

    /**
     * Incident on a courier's shipment (SINC_ENVIOS_INCIDENCIA and GrabaIncidencia): the packages
     * take the incident state, or the convenience-point state when a point is given, and the
     * package's attempt counter for that incident type goes up. False if the shipment is unknown.
     */
    static boolean incidencia(Datos d, String guidInc, String guidEnv, String tipo, String fec, String lista,
            String puntoConv) {
        Datos.Fila env = d.porGuid("ENVIOS", guidEnv);
        if (env == null)
            return false;
        String estado = d.varGen(puntoConv.isEmpty() ? "EstCrearInci" : "EstDepoPtoConv");
        String guid = "{" + Datos.norm(guidInc) + "}";
        for (Datos.Fila b : bultos(d, env, lista)) {
            estado(b, estado, tipo, guid);
            Datos.Fila cont = d.buscar("ENV_BULTOS_CONTADOR_INC", "V_COD_AGE_CARGO", b.get("V_COD_AGE_CARGO"),
                    "V_COD_AGE_ORI", b.get("V_COD_AGE_ORI"), "V_ALBARAN", b.get("V_ALBARAN"), "V_BUL", b.get("V_BUL"),
                    "V_COD_TIPO_INC", tipo);
            if (cont == null) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("U_GUID", Datos.guid());
                for (String k : new String[] { "V_COD_AGE_CARGO", "V_COD_AGE_ORI", "V_ALBARAN", "V_BUL" })
                    m.put(k, b.get(k));
                m.put("V_COD_TIPO_INC", tipo);
                m.put("I_INTENTOS", "0");
                cont = d.nueva("ENV_BULTOS_CONTADOR_INC", m);
            }
            cont.put("I_INTENTOS", String.valueOf(numero(cont.get("I_INTENTOS")) + 1));
        }
        estado(env, estado, tipo, guid);
        env.put("D_FEC_INC", Datos.fecha(fec));
        if (!puntoConv.isEmpty()) {
            Datos.Fila punto = d.buscar("PUNTOS_CONV", "ID", puntoConv);
            env.put("B_DERIVADO_PUNTO_CONV", "1");
            env.put("V_NOM_PUNTO_CONV", punto == null ? puntoConv : punto.get("NOMBRE"));
        }
        return true;
    }

    private void servicioUrbano(String n, Map<String, String> a) {
        Datos.Fila su = d.porGuid("SERV_URB", a.get("U_GUID"));
        if (su == null)
            return;
        switch (n) {
        case "SINC_ACEPTA_SERV_URB":
            su.put("B_ACEPTADO_REP", "1");
            break;
        case "SINC_REASIGNA_REP_SERV_URB":
            su.put("V_COD_REP", v(a, "V_COD_REP"));
            su.put("B_ACEPTADO_REP", "0");
            break;
        case "SINC_SERV_URB_INCIDENCIA":
            su.put("V_OBS_INCI", v(a, "V_OBS_INCI"));
            break;
        case "SINC_ENTREGA_SERV_URB":
            su.put("V_NOM_ENTR", v(a, "V_NOM_ENTR"));
            su.put("V_DNI_ENTR", v(a, "V_DNI_ENTR"));
            su.put("V_OBS_ENTR", v(a, "V_OBS_ENTR"));
            su.put("D_FEC_HORA_ENTR", Datos.fecha(a.get("D_FEC_HORA_ENTR")));
        }
    }

    /** An urban-service stop created by the courier: the server keeps it with the client's GUID. */
    private void nuevoServicioUrbano(Map<String, String> a) {
        if (d.porGuid("SERV_URB", a.get("U_GUID")) != null)
            return;
        int id = 0;
        for (Datos.Fila f : d.todas("SERV_URB", "V_COD_AGE", v(a, "V_COD_AGE"), "V_COD_SERV", v(a, "V_COD_SERV")))
            id = Math.max(id, (int) numero(f.get("I_ID")));
        Map<String, String> m = new LinkedHashMap<>();
        m.put("U_GUID", "{" + Datos.norm(a.get("U_GUID")) + "}");
        for (String k : new String[] { "V_COD_AGE", "V_COD_SERV", "V_CP", "V_DIR", "V_EMPRESA", "V_PERS_CONTACTO", "V_POB",
                "V_TIPO_VIA", "V_NUM", "V_PISO", "V_OBS", "F_KMS", "V_TLF" })
            m.put(k, v(a, k));
        m.put("I_ID", String.valueOf(id + 1));
        m.put("D_FEC_HORA_ALTA", Datos.fecha(a.get("D_FEC_HORA_ALTA")));
        m.put("V_COD_USU_ALTA", v(a, "V_COD_REP_ALTA"));
        m.put("V_COD_REP", v(a, "V_COD_REP_ALTA"));
        m.put("B_ACEPTADO_REP", "1");
        d.nueva("SERV_URB", m);
        for (Datos.Fila f : d.todas("SERV_URB", "V_COD_AGE", v(a, "V_COD_AGE"), "V_COD_SERV", v(a, "V_COD_SERV")))
            f.put("I_TOTAL", String.valueOf(id + 1));
    }

    /** Pre-assignment of a package to a distribution route (ENV_PREASIGNACIONES). */
    private void preasignar(Map<String, String> a) {
        Datos.Fila pre = d.buscar("ENV_PREASIGNACIONES", "V_COD_AGE_CARGO", v(a, "V_COD_AGE_CARGO"), "V_ALBARAN",
                v(a, "V_ALBARAN"), "V_BUL", v(a, "V_BUL"));
        if (pre == null) {
            Datos.Fila bulto = d.bulto(v(a, "V_COD_AGE_CARGO") + v(a, "V_ALBARAN") + v(a, "V_BUL"));
            Datos.Fila env = bulto == null ? null : d.envioDe(bulto.tabla.endsWith("_USU") ? "ENVIOS_USU" : "ENVIOS", bulto);
            if (env == null)
                return;
            Map<String, String> m = new LinkedHashMap<>();
            for (String k : Datos.COLUMNAS.get("ENV_PREASIGNACIONES"))
                if (env.a.containsKey(k))
                    m.put(k, env.get(k));
            m.put("U_GUID", "{" + Datos.norm(a.get("U_GUID")) + "}");
            m.put("V_BUL", bulto.get("V_BUL"));
            m.put("V_COD_TIPO_EST", bulto.get("V_COD_TIPO_EST"));
            pre = d.nueva("ENV_PREASIGNACIONES", m);
        }
        pre.put("V_COD_RUTA_DIS", v(a, "V_COD_RUTA_DIS"));
    }

    /**
     * A reading of a package at a reading point. Wrong readings go to RESUMEN_TRAZAS as ERROR
     * (codes of entidades/ResumenTrazas: 1 no point, 2 point unknown or inactive, 4 shipment
     * unknown, 7 package number not 3 digits, 9 package unknown, 12 package already read there).
     */
    private void traza(Map<String, String> a) {
        String cod = v(a, "V_ENVIO");
        String pun = v(a, "V_COD_PUN_LEC");
        Datos.Fila punto = d.buscar("PUNTO_LECT", "V_COD", pun);
        Datos.Fila bulto = d.bulto(cod);
        int error = 0;
        if (pun.isEmpty())
            error = 1;
        else if (punto == null || !punto.get("B_ACTIVO").equals("1"))
            error = 2;
        else if (bulto == null) {
            String num = cod.length() == 25 ? cod.substring(22) : cod.length() >= 19 ? cod.substring(16, 19) : "";
            error = cod.length() >= 19 && !num.matches("\\d{3}") ? 7 : d.envioPorCodigo(cod) != null ? 9 : 4;
        } else if (d.buscar("TRAZAS", "V_COD_PUN_LEC", pun, "V_BULTO", clave(bulto) + bulto.get("V_BUL")) != null)
            error = 12;
        if (error != 0) {
            Map<String, String> e = new LinkedHashMap<>();
            e.put("LECTURA", cod);
            e.put("COD_ERROR", String.valueOf(error));
            errores.append(Datos.xml("ERROR", e));
            return;
        }
        Map<String, String> t = new LinkedHashMap<>();
        t.put("U_GUID", v(a, "U_GUID"));
        t.put("V_BULTO", clave(bulto) + bulto.get("V_BUL"));
        t.put("V_COD_PUN_LEC", pun);
        t.put("D_FECHA_HORA", Datos.fecha(a.get("D_FECHA_HORA")));
        t.put("V_COD_USU", s.codigo);
        d.nueva("TRAZAS", t);
        leidos.add(clave(bulto) + "|" + pun);
    }

    private static String clave(Datos.Fila f) {
        return f.get("V_COD_AGE_CARGO") + f.get("V_COD_AGE_ORI") + f.get("V_ALBARAN");
    }

    /** FALTA row for a shipment read at a point with fewer packages than it has. */
    private void falta(String envio, String punto) {
        int total = 0, leidosEnvio = 0;
        for (String t : new String[] { "ENV_BULTOS", "ENV_BULTOS_USU", "ENV_PREASIGNACIONES" })
            for (Datos.Fila b : d.filas(t))
                if (clave(b).equals(envio)) {
                    total++;
                    if (d.buscar("TRAZAS", "V_COD_PUN_LEC", punto, "V_BULTO", envio + b.get("V_BUL")) != null)
                        leidosEnvio++;
                }
        if (leidosEnvio < total) {
            Map<String, String> f = new LinkedHashMap<>();
            f.put("ENVIO", envio);
            f.put("LEIDOS", String.valueOf(leidosEnvio));
            f.put("TOTAL", String.valueOf(total));
            errores.append(Datos.xml("FALTA", f));
        }
    }

    /** Images and signatures are kept with the size of their content (bytes, or strokes). */
    private void imagen(String n, Map<String, String> a) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("V_NODO", n);
        for (Map.Entry<String, String> e : a.entrySet())
            if (!e.getKey().startsWith("T_"))
                m.put(e.getKey(), e.getValue());
        String contenido = a.containsKey("T_IMAGEN") ? v(a, "T_IMAGEN") : v(a, "T_FIRMA");
        if (n.startsWith("SINC_FIRMAS")) {
            String[] numeros = contenido.trim().isEmpty() ? new String[0] : contenido.trim().split("\\s+");
            m.put("I_TRAZOS", String.valueOf(numeros.length / 4));
        } else {
            try {
                m.put("I_BYTES", String.valueOf(Base64.getDecoder().decode(contenido.replaceAll("\\s", "")).length));
            } catch (IllegalArgumentException e) {
                m.put("I_BYTES", "-1");
            }
        }
        m.put("V_COD_USU", s.codigo);
        d.nueva("IMAGENES", m);
    }

    /** Acknowledgement in BORRADOS, with the values as the client sent them (server-protocol notes, section 7.4). */
    private void acuse(String n, Map<String, String> a) {
        if (n.equals("SINC_MENSAJES") || n.equals("SINC_POSICION_GPS") || n.equals("SINC_SERV_URB_INCIDENCIA"))
            return;
        Map<String, String> m = new LinkedHashMap<>();
        m.put("U_GUID", n.equals("SINC_COMPROBANTES") ? a.get("U_GUID_BUL") : a.get("U_GUID"));
        if (n.equals("SINC_FIRMAS") || n.equals("SINC_DOC_CAP"))
            m.put("V_BULTOS", a.get("V_BULTOS"));
        if (n.equals("SINC_ENV_INCIDENCIAS") || n.equals("SINC_REC_INCIDENCIAS")) {
            m.put("V_NOM_FIC", a.get("V_NOM_FIC"));
            String k = n.equals("SINC_ENV_INCIDENCIAS") ? "U_GUID_ENV" : "U_GUID_REC";
            m.put(k, a.get(k));
        }
        acuses.append(Datos.xml(n, m));
    }

    private long version(String tabla) {
        return versiones.getOrDefault(Datos.FAMILIA.get(tabla), 0L);
    }

    /** strServ: acknowledgements and tombstones, then rows and versions, then the trace summary. */
    String respuesta() {
        StringBuilder sb = new StringBuilder("<SINCRONIZACION><BORRADOS>").append(acuses);
        for (Datos.Borrado b : d.borrados)
            if (Datos.COLUMNAS.containsKey(b.tabla) && b.rv > version(b.tabla) && Datos.visible(s, b.dueno))
                sb.append(Datos.xml(b.tabla, b.a));
        sb.append("</BORRADOS><MOD>");
        for (String t : Datos.COLUMNAS.keySet())
            for (Datos.Fila f : d.filas(t))
                if (f.rv > version(t) && Datos.visible(s, d.dueno(f)))
                    sb.append(Datos.xml(t, f.a));
        for (Map.Entry<String, String[]> fam : Datos.CONTADORES.entrySet()) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("V_NOM_TABLA", fam.getKey());
            m.put("U_GUID", "{" + UUID.nameUUIDFromBytes(fam.getKey().getBytes()).toString().toUpperCase() + "}");
            for (String c : fam.getValue())
                m.put(c, String.valueOf(d.rv));
            sb.append(Datos.xml("SIS_VERSION", m));
        }
        sb.append("</MOD>");
        if (errores.length() > 0)
            sb.append("<RESUMEN_TRAZAS>").append(errores).append("</RESUMEN_TRAZAS>");
        return sb.append("</SINCRONIZACION>").toString();
    }
}

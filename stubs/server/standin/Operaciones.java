/*
 * Stand-in (test code, not part of the app): the MovilidadService calls other than SincPDA2 and
 * Logout of the company's SOAP server stand-in (standin.ServidorSoap). Each reads or changes the
 * server rows (standin.Datos) and answers every property the app's task reads.
 */
package standin;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

class Operaciones {

    private static final String NO_BULTO = "No se ha encontrado el bulto indicado.";

    private final Datos d;
    private final Sesion s;

    Operaciones(ServidorSoap servidor, Sesion s) {
        this.d = servidor.datos;
        this.s = s;
    }

    Map<String, String> ejecutar(String metodo, Map<String, String> p) throws Exception {
        Map<String, String> r = new LinkedHashMap<>();
        switch (metodo) {
        case "SincFechaHora":
            r.put("Result", ServidorSoap.horaServidor());
            break;
        case "ConsultaResumenRep":
            r.put("strXmlOut", resumen(p(p, "strCodRep")));
            break;
        case "ControlECI":
            r.put("strMensajeOut", controlEci(p(p, "strCodigoBarras"), p(p, "strCodRep")));
            break;
        case "LeeBultoInventario":
            r.put("strErrorOut", leeInventario(p(p, "strCodInv"), p(p, "strCodPuntoLect"), p(p, "strCodigoBarras"),
                    p(p, "strCodRutDis")));
            break;
        case "ConsultaPuntosConveniencia":
            r.put("strJsonOut", puntosConveniencia(p(p, "strPob"), p(p, "strCP")));
            break;
        case "ConsultaCpDestino": {
            Datos.Fila env = d.envioPorCodigo(p(p, "strCodEnv"));
            r.put("strCpDes", env == null ? "" : env.get("V_CP_DES"));
            break;
        }
        case "PlanificacionRuta":
            r.put("strXmlOut", planificar(p(p, "strXml")));
            break;
        case "LeeEnvioHojaTrabajo":
            leeEnvioHoja(p(p, "strCodigoBarras"), p(p, "intIdHojaTrabajo"), r);
            break;
        case "AsignaEnvioHojaTrabajo": {
            Datos.Fila hoja = hoja(p(p, "intIdHojaTrabajo"));
            String error = hoja == null ? "La hoja de trabajo no existe."
                    : !hoja.get("V_ESTADO").equals("D") ? "La hoja de trabajo está cerrada."
                    : asignar(d, p(p, "strCodigoBarras"), hoja);
            Datos.Fila bulto = d.bulto(p(p, "strCodigoBarras"));
            Datos.Fila env = error.isEmpty() ? envioDe(bulto) : null;
            r.put("strCodTipoServOut", env == null ? "" : env.get("V_COD_TIPO_SERV"));
            r.put("strErrorOut", error);
            break;
        }
        case "ReasignaHojaTrabajo":
            r.put("strErrorOut", reasignar(p(p, "strCodigoBarras")));
            break;
        case "EstadoHojaTrabajo": {
            Datos.Fila hoja = hoja(p(p, "intIdHojaTrabajo"));
            r.put("strEstado", hoja == null ? "" : hoja.get("V_ESTADO"));
            break;
        }
        case "GrabaHojaTrabajoProvisional":
            grabaHoja(p(p, "strCodRep"), p(p, "intIdVeh"), p(p, "intIdVehRemolque"), p(p, "strCodTipoHojaTrabajo"), r);
            break;
        case "CierraReparto": {
            List<Datos.Fila> abiertas = d.todas("HOJAS_TRABAJO", "V_COD_REP", s.codigo, "V_ESTADO", "D");
            for (Datos.Fila h : abiertas)
                h.put("V_ESTADO", "C");
            r.put("strError", abiertas.isEmpty() ? "No hay ningún reparto abierto." : "");
            break;
        }
        case "GrabaIncidencia":
            r.put("strErrorOut", grabaIncidencia(p));
            break;
        case "RegistraIdFCM": {
            d.filas("REGISTROS_FCM").removeAll(d.todas("REGISTROS_FCM", "strIdRegistroFCM", p(p, "strIdRegistroFCM")));
            Map<String, String> m = new LinkedHashMap<>(p);
            m.put("V_COD_USU", s.codigo);
            d.nueva("REGISTROS_FCM", m);
            break;
        }
        case "BorraIdFCM":
            d.filas("REGISTROS_FCM").removeAll(d.todas("REGISTROS_FCM", "strIdRegistroFCM", p(p, "strIdRegistroFCM")));
            break;
        case "ComunicaEnvPendientes": {
            int pendientes = 0;
            for (Datos.Fila env : d.filas("ENVIOS"))
                if (d.dueno(env).equals("R:" + p(p, "strCodRep"))
                        && (env.get("V_COD_TIPO_EST").equals(d.varGen("EstAsigRep"))
                                || env.get("V_COD_TIPO_EST").equals(d.varGen("EstCrearInci"))))
                    pendientes++;
            Map<String, String> m = new LinkedHashMap<>();
            m.put("V_COD_REP", p(p, "strCodRep"));
            m.put("I_PENDIENTES", String.valueOf(pendientes));
            m.put("D_FEC", Datos.ahora());
            d.nueva("PENDIENTES_COMUNICADOS", m);
            break;
        }
        case "ConsultaEnvBulto":
            consultaEnvBulto(p(p, "strCodigoBarras"), r);
            break;
        case "SubirComprobante": {
            Datos.Fila bulto = d.bulto(p(p, "strCodigoBarras"));
            Datos.Fila env = bulto == null || bulto.tabla.equals("ENV_PREASIGNACIONES") ? null : envioDe(bulto);
            r.put("strGuidEnv", env == null ? "" : env.get("U_GUID"));
            r.put("strGuidBul", env == null ? "" : "{" + Datos.norm(bulto.get("U_GUID")) + "}");
            break;
        }
        case "ConsultaEstadoEnvio": {
            Datos.Fila env = d.envioPorCodigo(p(p, "strCodEnv"));
            r.put("strCodEstEnv", env == null ? "" : env.get("V_COD_TIPO_EST"));
            r.put("strTipoBloqueoOut", env == null ? "" : env.get("V_TIPO_BLOQUEO"));
            break;
        }
        default:
            throw new IllegalArgumentException("Método desconocido: " + metodo);
        }
        return r;
    }

    private static String p(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    private Datos.Fila hoja(String id) {
        Datos.Fila h = d.buscar("HOJAS_TRABAJO", "I_ID", id);
        return h != null ? h : d.buscar("HOJAS_TRABAJO_USU", "I_ID", id);
    }

    /** The courier's open work sheet (the last one), or null. */
    static Datos.Fila hojaAbierta(Datos d, String repartidor) {
        List<Datos.Fila> l = d.todas("HOJAS_TRABAJO", "V_COD_REP", repartidor, "V_ESTADO", "D");
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** Shipment of a package row (a pre-assignment row is its own shipment). */
    private Datos.Fila envioDe(Datos.Fila bulto) {
        if (bulto == null || bulto.tabla.equals("ENV_PREASIGNACIONES"))
            return bulto;
        return d.envioDe(bulto.tabla.equals("ENV_BULTOS_USU") ? "ENVIOS_USU" : "ENVIOS", bulto);
    }

    /**
     * Puts the shipment of the scanned package on the work sheet (and so on its courier): the
     * shipment and its packages take the assigned state. A shipment known only as pre-assigned
     * packages becomes a shipment with those packages. Returns the error text, "" if done.
     */
    static String asignar(Datos d, String codigo, Datos.Fila hoja) {
        Datos.Fila bulto = d.bulto(codigo);
        if (bulto == null)
            return NO_BULTO;
        if (bulto.tabla.equals("ENV_BULTOS_USU"))
            return "El bulto pertenece a un envío de oficina.";
        Datos.Fila env = d.envioDe("ENVIOS", bulto);
        if (env == null) {
            Map<String, String> m = new LinkedHashMap<>(bulto.a);
            m.remove("V_BUL");
            m.remove("V_COD_RUTA_DIS");
            m.put("U_GUID", Datos.guid());
            env = d.nueva("ENVIOS", m);
            for (Datos.Fila pre : d.todas("ENV_PREASIGNACIONES", "V_COD_AGE_CARGO", bulto.get("V_COD_AGE_CARGO"),
                    "V_COD_AGE_ORI", bulto.get("V_COD_AGE_ORI"), "V_ALBARAN", bulto.get("V_ALBARAN"))) {
                Map<String, String> b = new LinkedHashMap<>();
                b.put("U_GUID", Datos.guid());
                for (String k : new String[] { "V_COD_AGE_CARGO", "V_COD_AGE_ORI", "V_ALBARAN", "V_BUL" })
                    b.put(k, pre.get(k));
                d.nueva("ENV_BULTOS", b);
                d.filas("ENV_PREASIGNACIONES").remove(pre);
            }
        }
        String ahora = Datos.ahora();
        String asignado = d.varGen("EstAsigRep");
        env.put("I_ID_HOJA_TRABAJO", hoja.get("I_ID"));
        env.put("V_COD_HOJA_TRABAJO", hoja.get("V_COD"));
        env.put("D_FEC_HORA_HOJA_TRABAJO", hoja.get("D_FEC_HORA_PROVISIONAL"));
        env.put("D_FEC_HORA_ASIG_REP", ahora);
        for (Datos.Fila f : concat(List.of(env), d.bultos(env))) {
            f.put("V_COD_TIPO_EST", asignado);
            f.put("V_COD_TIPO_INC", "");
            f.put("U_GUID_ENV_INC", "");
            f.put("D_FEC_HORA_ASIG_REP", ahora);
        }
        for (Datos.Fila hte : d.todas("HOJAS_TRABAJO_ENVIOS", "V_COD_AGE_CARGO", env.get("V_COD_AGE_CARGO"),
                "V_COD_AGE_ORI", env.get("V_COD_AGE_ORI"), "V_ALBARAN", env.get("V_ALBARAN")))
            hte.put("I_ID_HOJA_TRABAJO", hoja.get("I_ID"));
        return "";
    }

    private static List<Datos.Fila> concat(List<Datos.Fila> a, List<Datos.Fila> b) {
        List<Datos.Fila> l = new ArrayList<>(a);
        l.addAll(b);
        return l;
    }

    /** Moves a package's shipment from another courier's sheet to the session courier's open sheet. */
    private String reasignar(String codigo) {
        Datos.Fila hoja = s.usuario ? null : hojaAbierta(d, s.codigo);
        if (hoja == null)
            return "No tiene ninguna hoja de trabajo abierta.";
        Datos.Fila bulto = d.bulto(codigo);
        Datos.Fila env = bulto == null || !bulto.tabla.equals("ENV_BULTOS") ? null : envioDe(bulto);
        if (env == null)
            return NO_BULTO;
        if (d.dueno(env).equals("-"))
            return "El bulto no está asignado a ninguna hoja de trabajo.";
        if (env.get("I_ID_HOJA_TRABAJO").equals(hoja.get("I_ID")))
            return "El bulto ya está en su hoja de trabajo.";
        return asignar(d, codigo, hoja);
    }

    private void leeEnvioHoja(String codigo, String idHoja, Map<String, String> r) {
        Datos.Fila hoja = hoja(idHoja);
        Datos.Fila bulto = d.bulto(codigo);
        String error = "";
        boolean preasignado = false;
        Datos.Fila hte = null;
        if (hoja == null)
            error = "La hoja de trabajo no existe.";
        else if (!hoja.get("V_ESTADO").equals("D"))
            error = "La hoja de trabajo está cerrada.";
        else if (bulto == null)
            error = NO_BULTO;
        else {
            hte = d.buscar("HOJAS_TRABAJO_ENVIOS", "V_COD_AGE_CARGO", bulto.get("V_COD_AGE_CARGO"), "V_COD_AGE_ORI",
                    bulto.get("V_COD_AGE_ORI"), "V_ALBARAN", bulto.get("V_ALBARAN"), "V_BUL", bulto.get("V_BUL"),
                    "I_ID_HOJA_TRABAJO", idHoja);
            if (hte == null && bulto.tabla.equals("ENV_PREASIGNACIONES")) {
                Map<String, String> m = new LinkedHashMap<>(bulto.a);
                m.put("U_GUID", Datos.guid());
                m.put("I_ID_HOJA_TRABAJO", idHoja);
                hte = d.nueva("HOJAS_TRABAJO_ENVIOS", m);
                d.filas("ENV_PREASIGNACIONES").remove(bulto);
                preasignado = true;
            }
            if (hte == null)
                error = "El bulto no está asignado a la hoja de trabajo.";
            else
                hte.put("B_LEIDO_REP", "1");
        }
        r.put("boPreasignadoOut", preasignado ? "true" : "false");
        r.put("strGuidHojaTrabajoEnvioOut", hte == null ? "" : hte.get("U_GUID"));
        r.put("strErrorOut", error);
        r.put("strCodAgeCargoOut", hte == null ? "" : hte.get("V_COD_AGE_CARGO"));
        r.put("strCodAgeOriOut", hte == null ? "" : hte.get("V_COD_AGE_ORI"));
        r.put("strAlbaranOut", hte == null ? "" : hte.get("V_ALBARAN"));
        r.put("strBultoOut", hte == null ? "" : hte.get("V_BUL"));
    }

    private void grabaHoja(String rep, String idVeh, String idRemolque, String tipo, Map<String, String> r) {
        Datos.Fila repartidor = d.buscar("REPARTIDORES", "V_COD", rep);
        String error = "";
        if (repartidor == null || !repartidor.get("B_ACTIVO").equals("1"))
            error = "El repartidor no existe o no está activo.";
        else if (d.buscar("VEHICULOS", "I_ID", idVeh) == null)
            error = "El vehículo no existe.";
        r.put("strErrorOut", error);
        r.put("intIdHojaTrabajoOut", "0");
        r.put("strCodOut", "");
        r.put("strGuidOut", "");
        if (!error.isEmpty())
            return;
        long id = 0;
        for (String t : new String[] { "HOJAS_TRABAJO", "HOJAS_TRABAJO_USU" })
            for (Datos.Fila h : d.filas(t))
                id = Math.max(id, Long.parseLong(h.get("I_ID")));
        id++;
        Map<String, String> m = new LinkedHashMap<>();
        m.put("U_GUID", Datos.guid());
        m.put("I_ID", String.valueOf(id));
        m.put("V_COD", String.format("HT%08d", id));
        m.put("V_COD_REP", rep);
        m.put("I_ID_VEH", idVeh);
        m.put("I_ID_VEH_REMOLQUE", idRemolque);
        m.put("V_COD_TIPO_HOJA_TRABAJO", tipo);
        m.put("D_FEC_HORA_PROVISIONAL", Datos.ahora());
        m.put("B_REASIGNACION", "0");
        m.put("V_ESTADO", "D");
        m.put("V_COD_AGE", s.agencia);
        // The sheet is the courier's (his shipments hang from it); an office also keeps it in its own list.
        d.nueva("HOJAS_TRABAJO", m);
        if (s.usuario)
            d.nueva("HOJAS_TRABAJO_USU", m);
        r.put("intIdHojaTrabajoOut", m.get("I_ID"));
        r.put("strCodOut", m.get("V_COD"));
        r.put("strGuidOut", m.get("U_GUID"));
    }

    private String grabaIncidencia(Map<String, String> p) {
        if (d.buscar("TIPO_INCIDENCIAS", "V_COD", p(p, "strCodInc")) == null)
            return "El tipo de incidencia no existe.";
        String clave = "INC|" + Datos.norm(p(p, "strGuid"));
        if (d.procesados.contains(clave))
            return "";
        if (!Sincronizador.incidencia(d, p(p, "strGuid"), p(p, "strGuidEnv"), p(p, "strCodInc"), p(p, "strFecHoraAlta"),
                p(p, "strBultos"), p(p, "strCodPuntoConv")))
            return "No se ha encontrado el envío indicado.";
        d.procesados.add(clave);
        return "";
    }

    private void consultaEnvBulto(String codigo, Map<String, String> r) {
        Datos.Fila bulto = d.bulto(codigo);
        Datos.Fila env = envioDe(bulto);
        r.put("strCodAgeCargoOut", env == null ? "" : bulto.get("V_COD_AGE_CARGO"));
        r.put("strAlbaranOut", env == null ? "" : bulto.get("V_ALBARAN"));
        r.put("strBultoOut", env == null ? "" : bulto.get("V_BUL"));
        r.put("strCodAgeDesOut", env == null ? "" : env.get("V_COD_AGE_DES"));
        r.put("strCpDesOut", env == null ? "" : env.get("V_CP_DES"));
        r.put("strCodTipoServOut", env == null ? "" : env.get("V_COD_TIPO_SERV"));
        r.put("strCodEstOut", env == null ? "" : bulto.get("V_COD_TIPO_EST"));
        r.put("strTipoBloqueoOut", env == null ? "" : env.get("V_TIPO_BLOQUEO"));
        r.put("strErrorOut", env == null ? NO_BULTO : "");
    }

    /** ECI packages: answers with the app's texts cliente_distinto_eci, devolver_eci, no_devolver_eci. */
    private String controlEci(String codigo, String rep) {
        if (!rep.isEmpty() && d.buscar("REPARTIDORES", "V_COD", rep) == null)
            return "El repartidor no existe.";
        Datos.Fila env = envioDe(d.bulto(codigo));
        if (env == null)
            return NO_BULTO;
        if (!env.get("V_COD_CLI").equals(d.varGen("CliECI")))
            return "CLIENTE DISTINTO";
        return env.get("B_RETORNO").equals("1") ? "DEVOLVER" : "NO DEVOLVER";
    }

    private String leeInventario(String inv, String punto, String codigo, String ruta) {
        Datos.Fila pl = d.buscar("PUNTO_LECT", "V_COD", punto);
        Datos.Fila bulto = d.bulto(codigo);
        if (d.buscar("INVENTARIOS", "V_COD", inv) == null)
            return "El inventario no existe.";
        if (pl == null || !pl.get("B_ACTIVO").equals("1"))
            return "El punto de lectura no existe o no está activo.";
        if (!ruta.isEmpty() && d.buscar("RUTAS_DISTRIBUCION", "V_COD", ruta) == null)
            return "La ruta de distribución no existe.";
        if (bulto == null)
            return NO_BULTO;
        String clave = bulto.get("V_COD_AGE_CARGO") + bulto.get("V_COD_AGE_ORI") + bulto.get("V_ALBARAN") + bulto.get("V_BUL");
        if (d.buscar("LECTURAS_INVENTARIO", "V_COD_INV", inv, "V_BULTO", clave) != null)
            return "El bulto ya se ha leído en este inventario.";
        Map<String, String> m = new LinkedHashMap<>();
        m.put("V_COD_INV", inv);
        m.put("V_COD_PUN_LEC", punto);
        m.put("V_BULTO", clave);
        m.put("V_COD_RUT_DIS", ruta);
        m.put("V_COD_USU", s.codigo);
        m.put("D_FECHA_HORA", Datos.ahora());
        d.nueva("LECTURAS_INVENTARIO", m);
        return "";
    }

    /** JSON array of the convenience points of the town (or postcode), "" if there are none. */
    private String puntosConveniencia(String poblacion, String cp) {
        StringBuilder sb = new StringBuilder();
        for (Datos.Fila f : d.filas("PUNTOS_CONV")) {
            if (!(cp.isEmpty() ? f.get("V_POB").equalsIgnoreCase(poblacion) : f.get("V_CP").equals(cp)))
                continue;
            sb.append(sb.length() == 0 ? "[" : ",").append('{');
            String sep = "";
            for (String k : new String[] { "ID", "NOMBRE", "ID_PROVEEDOR", "DIRECCION", "TELEFONO", "LATITUD", "LONGITUD" }) {
                sb.append(sep).append('"').append(k).append("\":\"")
                        .append(f.get(k).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
                sep = ",";
            }
            sb.append('}');
        }
        return sb.length() == 0 ? "" : sb.append(']').toString();
    }

    /** HTR rows: per work sheet of the courier, its shipments and pickups counted by state. */
    private String resumen(String rep) {
        StringBuilder sb = new StringBuilder("<SINCRONIZACION><MOD>");
        for (Datos.Fila h : d.todas("HOJAS_TRABAJO", "V_COD_REP", rep)) {
            int tep = 0, tei = 0, tee = 0, teear = 0, trp = 0, tri = 0, trr = 0;
            double iteee = 0, itarr = 0;
            for (Datos.Fila e : d.todas("ENVIOS", "I_ID_HOJA_TRABAJO", h.get("I_ID"))) {
                String est = e.get("V_COD_TIPO_EST");
                if (est.equals(d.varGen("EstAsigRep")))
                    tep++;
                else if (est.equals(d.varGen("EstCrearInci")))
                    tei++;
                else if (est.equals(d.varGen("EstEntrRep")) || est.equals(d.varGen("EstEntrRepPar"))) {
                    tee++;
                    iteee += numero(e.get("F_REEMBOLSO"));
                    if (e.get("B_ACUSE").equals("1"))
                        teear++;
                }
            }
            for (Datos.Fila rc : d.todas("RECOGIDAS", "I_ID_HOJA_TRABAJO", h.get("I_ID"))) {
                String est = rc.get("V_COD_TIPO_EST");
                if (est.equals(d.varGen("EstAsigRepR")))
                    trp++;
                else if (est.equals(d.varGen("EstCrearInciR")))
                    tri++;
                else if (est.equals(d.varGen("EstReaRep"))) {
                    trr++;
                    itarr += numero(rc.get("F_ANTICIPO"));
                }
            }
            Map<String, String> m = new LinkedHashMap<>();
            m.put("U_GUID", h.get("U_GUID"));
            m.put("ID", h.get("I_ID"));
            m.put("COD", h.get("V_COD"));
            m.put("CR", h.get("V_COD_REP"));
            m.put("FHD", h.get("D_FEC_HORA_PROVISIONAL"));
            m.put("TEP", String.valueOf(tep));
            m.put("TEI", String.valueOf(tei));
            m.put("TEE", String.valueOf(tee));
            m.put("TEEAR", String.valueOf(teear));
            m.put("ITEEE", String.valueOf(iteee));
            m.put("TRP", String.valueOf(trp));
            m.put("TRI", String.valueOf(tri));
            m.put("TRR", String.valueOf(trr));
            m.put("ITARR", String.valueOf(itarr));
            sb.append(Datos.xml("HTR", m));
        }
        return sb.append("</MOD></SINCRONIZACION>").toString();
    }

    /**
     * Orders the services by nearest neighbour from the courier's position, ten minutes per stop
     * plus two per kilometre. Services sent without coordinates take those of the server row
     * (V_LATITUD, V_LONGITUD).
     */
    private String planificar(String xml) throws Exception {
        Element raiz = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        Element gps = (Element) raiz.getElementsByTagName("COOR_GPS_REP").item(0);
        double lat = numero(gps == null ? "" : gps.getAttribute("V_LATITUD"));
        double lon = numero(gps == null ? "" : gps.getAttribute("V_LONGITUD"));
        List<String[]> pendientes = new ArrayList<>();
        NodeList servicios = raiz.getElementsByTagName("SERVICIO");
        for (int i = 0; i < servicios.getLength(); i++) {
            Element e = (Element) servicios.item(i);
            String tipo = e.getAttribute("V_TIPO_SERV");
            Datos.Fila fila = d.porGuid(tipo.equals("R") ? "RECOGIDAS" : "ENVIOS", e.getAttribute("U_GUID"));
            String la = e.getAttribute("V_LATITUD"), lo = e.getAttribute("V_LONGITUD");
            if (numero(la) == 0 && numero(lo) == 0 && fila != null) {
                la = fila.get("V_LATITUD");
                lo = fila.get("V_LONGITUD");
            }
            String guid = fila != null ? fila.get("U_GUID") : "{" + Datos.norm(e.getAttribute("U_GUID")) + "}";
            pendientes.add(new String[] { guid, tipo, la, lo });
        }
        if (lat == 0 && lon == 0 && !pendientes.isEmpty()) {
            lat = numero(pendientes.get(0)[2]);
            lon = numero(pendientes.get(0)[3]);
        }
        StringBuilder sb = new StringBuilder("<SINCRONIZACION><MOD>");
        SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ROOT);
        long hora = System.currentTimeMillis();
        for (int orden = 1; !pendientes.isEmpty(); orden++) {
            String[] mejor = null;
            double dist = Double.MAX_VALUE;
            for (String[] sv : pendientes) {
                double km = Math.hypot((numero(sv[2]) - lat) * 111, (numero(sv[3]) - lon) * 85);
                if (km < dist) {
                    dist = km;
                    mejor = sv;
                }
            }
            pendientes.remove(mejor);
            hora += (long) (dist * 2 * 60000);
            Map<String, String> m = new LinkedHashMap<>();
            m.put("U_GUID_SERV", mejor[0]);
            m.put("V_TIPO_SERV", mejor[1]);
            m.put("I_ORDEN", String.valueOf(orden));
            m.put("V_LATITUD", mejor[2]);
            m.put("V_LONGITUD", mejor[3]);
            m.put("D_FEC_HORA_INI", fmt.format(new Date(hora)));
            hora += 10 * 60000;
            m.put("D_FEC_HORA_FIN", fmt.format(new Date(hora)));
            sb.append(Datos.xml("REP_PLAN_RUTA", m));
            String[][] tramo = { { String.valueOf(lat), String.valueOf(lon) }, { mejor[2], mejor[3] } };
            for (int i = 0; i < tramo.length; i++) {
                Map<String, String> c = new LinkedHashMap<>();
                c.put("I_ORDEN_RPR", String.valueOf(orden));
                c.put("I_ORDEN", String.valueOf(i + 1));
                c.put("V_LATITUD", tramo[i][0]);
                c.put("V_LONGITUD", tramo[i][1]);
                sb.append(Datos.xml("REP_PLAN_RUTA_COOR", c));
            }
            lat = numero(mejor[2]);
            lon = numero(mejor[3]);
        }
        return sb.append("</MOD></SINCRONIZACION>").toString();
    }

    private static double numero(String s) {
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}

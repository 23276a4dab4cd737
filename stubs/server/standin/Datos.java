/*
 * Stand-in (test code, not part of the app): the data store of the company's SOAP server stand-in
 * (standin.ServidorSoap). It replaces the server's database: every table is a list of rows in the
 * sync row format (attribute maps), loaded from stubs/datos-servidor.xml; each change gets a
 * version number from one counter, and rows that are deleted or leave a courier's scope leave a
 * tombstone, so SincPDA2 can answer a client with what changed after its versions.
 */
package standin;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class Datos {

    /** One row: its table, its attributes and the version of its last change. */
    static final class Fila {
        final String tabla;
        final LinkedHashMap<String, String> a;
        long rv;

        Fila(String tabla, Map<String, String> a) {
            this.tabla = tabla;
            this.a = new LinkedHashMap<>(a);
        }

        String get(String k) {
            String v = a.get(k);
            return v == null ? "" : v;
        }

        void put(String k, String v) {
            a.put(k, v == null ? "" : v);
        }
    }

    /** A deleted row (or a row that left its owner's scope), sent in BORRADOS. */
    static final class Borrado {
        final String tabla;
        final Map<String, String> a;
        final String dueno;
        final long rv;

        Borrado(String tabla, Map<String, String> a, String dueno, long rv) {
            this.tabla = tabla;
            this.a = a;
            this.dueno = dueno;
            this.rv = rv;
        }
    }

    /**
     * Attributes the client reads for every table sent in a sync (utils/XMLHandler). Rows are sent
     * with all of them (a missing one gets a neutral value) plus any other attribute they carry.
     * Only these tables travel in a sync; the others (ACCESOS, APLICACION, PUNTOS_CONV, ...) stay on
     * the server.
     */
    static final Map<String, String[]> COLUMNAS = new LinkedHashMap<>();
    /** Family (SIS_VERSION.V_NOM_TABLA) of each synced table. */
    static final Map<String, String> FAMILIA = new LinkedHashMap<>();
    /** Version counters of each family, as the client stores and sends them. */
    static final Map<String, String[]> CONTADORES = new LinkedHashMap<>();

    private static final String ENV = "B_ACUSE B_GEST_DES B_RETORNO B_SABADO D_FEC_ENTR D_FECHA F_ANTICIPO F_COB_CLI"
            + " F_PESO F_PORTE_DEB F_REEMBOLSO I_BUL U_GUID_ENV_INC V_COD_AGE_DES V_COD_CLI V_COD_CLI_DEP V_COD_SAL_RUTA"
            + " V_COD_TIPO_EST V_COD_TIPO_INC V_COD_TIPO_SERV V_CP_DES V_CP_ORI V_DES_SAL_RUTA V_DES_TIPO_SERV V_DIR_DES"
            + " V_DIR_ORI V_NOM_CLI V_NOM_CLI_DEP V_NOM_DES V_NOM_ORI V_NUM_DES V_NUM_ORI V_OBS V_PERS_CONTACTO V_PISO_DES"
            + " V_PISO_ORI V_POB_DES V_POB_ORI V_TIPO_VIA_DES V_TIPO_VIA_ORI V_TLF_DES V_TLF_ORI V_HORARIO V_CAMPO_3 V_REF"
            + " V_CIF_ORI";
    private static final String ENVIOS = "U_GUID V_COD_AGE_CARGO V_COD_AGE_ORI V_ALBARAN D_FEC_HORA_ASIG_REP " + ENV
            + " V_MENS_ENTR_PDA B_FIRMA_OBLIG B_DNI_OBLIG B_PERMITE_INCI_REP B_VALIDA_DNI V_MENS_ENTR_MOV B_ENTR_BUZON_CLI"
            + " B_ENTR_BUZON_CLI_DEP B_TODOS_BULTOS_LEIDOS V_PIN I_ID_HOJA_TRABAJO V_COD_HOJA_TRABAJO"
            + " D_FEC_HORA_HOJA_TRABAJO B_DERIVADO_PUNTO_CONV V_NOM_PUNTO_CONV";

    static {
        col("ENVIOS", ENVIOS + " B_DIR_DES_MOD_DES");
        col("ENV_BULTOS", "U_GUID V_COD_AGE_CARGO V_COD_AGE_ORI V_ALBARAN V_BUL V_COD_TIPO_EST V_COD_TIPO_INC U_GUID_ENV_INC"
                + " D_FEC_HORA_ASIG_REP V_COD_BARRAS_CLI B_PERMITE_INCI_REP");
        col("ENV_BULTOS_CONTADOR_INC", "U_GUID V_COD_AGE_CARGO V_COD_AGE_ORI V_ALBARAN V_BUL V_COD_TIPO_INC I_INTENTOS");
        col("ENV_IMAGENES", "U_GUID V_COD_AGE_CARGO V_COD_AGE_ORI V_ALBARAN I_ID V_COD_TIPO_IMAGEN V_NOM_FIC V_TIPO_FIC"
                + " D_FEC_HORA_ASIG_REP B_BAJA T_IMAGEN");
        col("ENV_SERV_COMPLEMENTARIOS", "U_GUID V_COD_AGE_CARGO V_COD_AGE_ORI V_ALBARAN I_ID V_COD_SERV_COMP"
                + " D_FEC_HORA_ASIG_REP U_GUID_ENV_IMAGEN");
        col("ENVIOS_USU", ENVIOS);
        col("ENV_BULTOS_USU", "U_GUID V_COD_AGE_CARGO V_COD_AGE_ORI V_ALBARAN V_BUL V_COD_TIPO_EST V_COD_TIPO_INC"
                + " U_GUID_ENV_INC D_FEC_ENTR D_FEC_HORA_ENTR V_COD_BARRAS_CLI");
        col("ENV_IMAGENES_USU", "U_GUID V_COD_AGE_CARGO V_COD_AGE_ORI V_ALBARAN I_ID V_COD_TIPO_IMAGEN V_NOM_FIC V_TIPO_FIC"
                + " D_FEC_ENTR B_BAJA T_IMAGEN");
        col("ENV_SERV_COMPLEMENTARIOS_USU", "U_GUID V_COD_AGE_CARGO V_COD_AGE_ORI V_ALBARAN I_ID V_COD_SERV_COMP D_FEC_ENTR"
                + " U_GUID_ENV_IMAGEN");
        col("ENV_PREASIGNACIONES", "U_GUID V_COD_AGE_CARGO V_COD_AGE_ORI V_ALBARAN V_BUL V_COD_RUTA_DIS " + ENV);
        col("HOJAS_TRABAJO", "U_GUID I_ID V_COD V_COD_REP I_ID_VEH I_ID_VEH_REMOLQUE V_COD_TIPO_HOJA_TRABAJO"
                + " D_FEC_HORA_PROVISIONAL B_REASIGNACION");
        col("HOJAS_TRABAJO_USU", "U_GUID I_ID V_COD V_COD_REP I_ID_VEH I_ID_VEH_REMOLQUE V_COD_TIPO_HOJA_TRABAJO"
                + " D_FEC_HORA_PROVISIONAL B_REASIGNACION");
        col("HOJAS_TRABAJO_ENVIOS", "U_GUID V_COD_AGE_CARGO V_COD_AGE_ORI V_ALBARAN V_BUL I_ID_HOJA_TRABAJO B_LEIDO_REP"
                + " V_COD_RUTA_DIS " + ENV);
        col("RECOGIDAS", "U_GUID B_AUT_KM B_SABADO D_FEC_HORA_ALTA D_FEC_REC D_FEC_HORA_ASIG_REP F_ANTICIPO F_PESO F_VALOR"
                + " I_BUL U_GUID_REC_INC V_COD V_COD_AGE_CARGO V_COD_AGE_DES V_COD_AGE_ORI V_COD_AGE_SOL V_COD_CLI V_COD_REP"
                + " V_COD_TIPO_EST V_COD_TIPO_INC V_COD_TIPO_SERV V_COD_VEH V_CP_DES V_CP_ORI V_DES_TIPO_SERV V_DES_VEH"
                + " V_DIR_DES V_DIR_ORI V_NOM_CLI V_NOM_DES V_NOM_ORI V_NOM_REP V_NUM_DES V_NUM_ORI V_OBS V_PERS_CONTACTO"
                + " V_PISO_DES V_PISO_ORI V_POB_DES V_POB_ORI V_TIPO_VIA_DES V_TIPO_VIA_ORI V_TLF_DES V_TLF_ORI V_HORARIO"
                + " I_NUM_DES V_REF B_PERMITE_INCI_REP I_ID_HOJA_TRABAJO V_COD_HOJA_TRABAJO D_FEC_HORA_HOJA_TRABAJO");
        col("REC_DESTINOS", "U_GUID V_COD_REC I_ID V_COD_TIPO_SERV V_DIR V_NOM V_NUM V_PISO V_POB V_TIPO_VIA V_TLF V_REF"
                + " I_BUL F_PESO V_OBS");
        col("SERV_URB", "U_GUID V_COD_AGE V_COD_SERV I_ID I_TOTAL V_EMPRESA V_DIR V_TIPO_VIA V_NUM V_PISO V_POB"
                + " V_PERS_CONTACTO V_TLF F_KMS D_FEC_HORA_ALTA V_COD_USU_ALTA V_COD_CLI_ALTA V_COD_CLI_DEP_ALTA V_COD_REP"
                + " V_OBS V_CP V_OBS_INCI V_NOM_ENTR V_DNI_ENTR D_FEC_HORA_ENTR V_OBS_ENTR B_ACEPTADO_REP V_COD_PRIOR"
                + " V_DES_PRIOR V_COD_CLI V_COD_CLI_DEP V_NOM_CLI V_NOM_CLI_DEP U_GUID_SERV V_NOM_COMPR_SERV"
                + " V_DNI_COMPR_SERV V_COD_VEH");
        col("SERV_ARTI_CONFORME_CLI", "U_GUID V_COD_AGE V_COD_ARTI V_COD_SERV F_UNIDADES");
        col("REP_MENSAJES_CHAT", "U_GUID V_MENSAJE B_LEIDO D_FEC_HORA_ALTA V_SENT");
        col("MSG_PRED", "U_GUID V_COD V_DES");
        col("TIPO_INCIDENCIAS", "U_GUID V_APLICABLE V_COD V_DES B_ACTIVA B_MOVILIDAD B_REQUIERE_OBS B_SOLO_ADMI_PLAT"
                + " B_APLICABLE_BUL");
        col("TIPO_ESTADOS", "U_GUID V_COD V_DES");
        col("VAR_GEN", "U_GUID V_NOM V_VALOR");
        col("VAR_GEN_DET_AMPL_ENVIOS", "U_GUID B_VISIBLE V_CAMPO V_DES");
        col("VAR_GEN_DET_AMPL_RECOGIDAS", "U_GUID B_VISIBLE V_CAMPO V_DES");
        col("VAR_GEN_TIPO_ACTU_TIPO_INCI", "U_GUID B_NO_ENTREGAR V_COD_TIPO_ACTU V_COD_TIPO_INC");
        col("VAR_GEN_PUNTOS_CONV_TIPO_SERV_REP", "U_GUID V_COD_TIPO_SERV V_COD_TIPO_INC I_NUM_INTENTOS");
        col("VAR_GEN_MOT_INC_REC_FALLIDA", "U_GUID I_ID V_MOTIVO");
        col("PUNTO_LECT", "U_GUID V_COD V_DES B_ACTIVO B_SOLO_ADMIN B_TRACKING B_MOVILIDAD V_TIPO");
        col("REPARTIDORES", "U_GUID I_ID_VEH_DEF V_COD V_NOM B_ACTIVO V_TLFS V_COD_VEH_DEF V_DES_VEH_DEF"
                + " V_COD_TIPO_HOJA_TRABAJO_DEF V_DES_TIPO_HOJA_TRABAJO_DEF");
        col("VEHICULOS", "U_GUID V_COD V_DES V_COD_ARTI_1 V_COD_ARTI_2 V_COD_ARTI_3 V_COD_ARTI_4 V_COD_ARTI_5"
                + " V_COD_ARTI_6 V_COD_ARTI_7 V_COD_ARTI_8 V_COD_ARTI_9 V_COD_ARTI_10");
        col("AGENCIAS", "U_GUID V_COD V_NOM V_RUTA_ENC V_DIR V_POB V_CP V_PRO");
        col("AGE_ZONAS_DISTRIBUCION", "U_GUID V_COD_AGE_DES V_ZONA");
        col("TIPO_SERV", "U_GUID V_COD V_DES B_PRIORITARIO");
        col("SERVICIOS_COMPLEMENTARIOS", "U_GUID V_COD V_DES B_ACTIVO B_AVI_MOV V_MENS_MOV B_RAES"
                + " V_COD_TIPO_IMAGEN_FIRMA_RAES");
        col("TIPO_IMAGENES", "U_GUID V_COD V_DES B_ACTIVO B_MOVILIDAD B_FIRMA_MOV");
        col("RUTAS_DISTRIBUCION", "U_GUID V_COD V_DES V_DES_2 V_COD_GRUPO_RUTA_DIS V_DES_GRUPO_RUTA_DIS V_COD_PUN_LEC"
                + " B_ZONA_UBIC_ALM");
        col("RUTAS_DIS_CP", "U_GUID V_COD_RUT_DIS V_CP_INI V_CP_FIN");
        col("RUTAS_DIS_TIPO_SERV", "U_GUID V_COD_RUT_DIS V_COD_TIPO_SERV");
        col("RUTAS_DIS_AGE", "U_GUID V_COD_AGE V_COD V_DES V_DES_2 V_COD_GRUPO_RUTA_DIS V_DES_GRUPO_RUTA_DIS"
                + " V_COD_PUN_LEC B_ZONA_UBIC_ALM");
        col("RUTAS_DIS_AGE_CP", "U_GUID V_COD_AGE V_COD_RUT_DIS V_CP_INI V_CP_FIN");
        col("RUTAS_DIS_AGE_TIPO_SERV", "U_GUID V_COD_AGE V_COD_RUT_DIS V_COD_TIPO_SERV");
        col("ENVIOS_RUTA_DIS_NO_ASIGNABLES", "V_COD_AGE_CARGO V_ALBARAN");
        col("INVENTARIOS", "U_GUID V_COD D_FEC_HORA_ALTA");
        col("POBLA_TRACKING", "V_CP V_COD_AGE B_BORRADO");

        String envios = "RV_VERSION_ENV RV_VERSION_ENV_EST RV_VERSION_ENV_INC RV_VERSION_ENV_SEG_DIR RV_VERSION_ENV_HT";
        cont("ENVIOS", envios);
        cont("ENVIOS_USU", envios);
        cont("ENV_BULTOS_CONTADOR_INC", envios);
        String bultos = "RV_VERSION_ENV_BUL RV_VERSION_ENV_BUL_EST RV_VERSION_ENV RV_VERSION_ENV_BUL_INC RV_VERSION_ENV_INC"
                + " RV_VERSION_ENV_HT";
        cont("ENV_BULTOS", bultos);
        cont("ENV_BULTOS_USU", bultos);
        cont("ENV_IMAGENES", "RV_VERSION_ENV_IMAGENES RV_VERSION_ENV RV_VERSION_ENV_HT");
        cont("ENV_IMAGENES_USU", "RV_VERSION_ENV_IMAGENES RV_VERSION_ENV RV_VERSION_ENV_HT");
        cont("ENV_SERV_COMPLEMENTARIOS", "RV_VERSION_ENV_SERV_COMP RV_VERSION_ENV RV_VERSION_ENV_HT");
        cont("ENV_SERV_COMPLEMENTARIOS_USU", "RV_VERSION_ENV_SERV_COMP RV_VERSION_ENV RV_VERSION_ENV_HT");
        cont("ENV_PREASIGNACIONES", "RV_VERSION_ENV_PRE_ASIG RV_VERSION_ENV");
        cont("HOJAS_TRABAJO_ENVIOS", "RV_VERSION_HT_ENV RV_VERSION_HT RV_VERSION_ENV");
        cont("RECOGIDAS", "RV_VERSION_REC RV_VERSION_REC_EST RV_VERSION_REC_INC RV_VERSION_REC_SEG_DIR RV_VERSION_REC_HT");
        cont("REC_DESTINOS", "RV_VERSION_REC RV_VERSION_REC_DES RV_VERSION_REC_HT");
        cont("RUTAS_DISTRIBUCION", "RV_VERSION_RUTA_DIS RV_VERSION_RUTA_DIS_GRUPO");
        cont("RUTAS_DIS_AGE", "RV_VERSION_RUTA_DIS_AGE RV_VERSION_RUTA_DIS RV_VERSION_RUTA_DIS_GRUPO");
        for (String t : COLUMNAS.keySet()) {
            String f = t.startsWith("RUTAS_DIS_AGE") ? "RUTAS_DIS_AGE"
                    : t.startsWith("RUTAS_DIS") ? "RUTAS_DISTRIBUCION" : t;
            FAMILIA.put(t, f);
            if (!CONTADORES.containsKey(f))
                cont(f, "RV_VERSION");
        }
    }

    private static void col(String tabla, String nombres) {
        COLUMNAS.put(tabla, nombres.split(" "));
    }

    private static void cont(String familia, String nombres) {
        CONTADORES.put(familia, nombres.split(" "));
    }

    final Map<String, List<Fila>> tablas = new LinkedHashMap<>();
    final List<Borrado> borrados = new ArrayList<>();
    /** Keys of the client's nodes already applied, so a node sent again changes nothing. */
    final Set<String> procesados = new HashSet<>();
    long rv;

    /**
     * Loads the data file: one child element of the root per row, named after its table. "{HOY}"
     * in a value is today's date (MM/dd/yyyy), since the client drops some rows of past days.
     */
    void cargar(File fichero) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        Element raiz = f.newDocumentBuilder().parse(fichero).getDocumentElement();
        String hoy = new SimpleDateFormat("MM/dd/yyyy", Locale.ROOT).format(new Date());
        for (Node n = raiz.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE)
                continue;
            Map<String, String> a = atributos((Element) n);
            a.replaceAll((k, v) -> v.replace("{HOY}", hoy));
            Fila fila = new Fila(n.getNodeName(), a);
            fila.rv = ++rv;
            filas(fila.tabla).add(fila);
        }
    }

    static Map<String, String> atributos(Element e) {
        Map<String, String> m = new LinkedHashMap<>();
        NamedNodeMap at = e.getAttributes();
        for (int i = 0; i < at.getLength(); i++)
            m.put(at.item(i).getNodeName(), at.item(i).getNodeValue());
        return m;
    }

    List<Fila> filas(String tabla) {
        return tablas.computeIfAbsent(tabla, k -> new ArrayList<>());
    }

    Fila nueva(String tabla, Map<String, String> a) {
        Fila f = new Fila(tabla, a);
        filas(tabla).add(f);
        return f;
    }

    /** First row of the table whose attributes have the given values (pairs name, value). */
    Fila buscar(String tabla, String... pares) {
        List<Fila> l = todas(tabla, pares);
        return l.isEmpty() ? null : l.get(0);
    }

    List<Fila> todas(String tabla, String... pares) {
        List<Fila> l = new ArrayList<>();
        for (Fila f : filas(tabla)) {
            boolean ok = true;
            for (int i = 0; i < pares.length; i += 2)
                ok &= f.get(pares[i]).equalsIgnoreCase(pares[i + 1]);
            if (ok)
                l.add(f);
        }
        return l;
    }

    Fila porGuid(String tabla, String guid) {
        if (guid == null || norm(guid).isEmpty())
            return null;
        for (Fila f : filas(tabla))
            if (norm(f.get("U_GUID")).equals(norm(guid)))
                return f;
        return null;
    }

    /** Packages (ENV_BULTOS or ENV_BULTOS_USU) of the shipment row. */
    List<Fila> bultos(Fila envio) {
        String t = envio.tabla.endsWith("_USU") ? "ENV_BULTOS_USU" : "ENV_BULTOS";
        return todas(t, "V_COD_AGE_CARGO", envio.get("V_COD_AGE_CARGO"), "V_COD_AGE_ORI", envio.get("V_COD_AGE_ORI"),
                "V_ALBARAN", envio.get("V_ALBARAN"));
    }

    Fila envioDe(String tabla, Fila hija) {
        return buscar(tabla, "V_COD_AGE_CARGO", hija.get("V_COD_AGE_CARGO"), "V_COD_AGE_ORI", hija.get("V_COD_AGE_ORI"),
                "V_ALBARAN", hija.get("V_ALBARAN"));
    }

    String varGen(String nombre) {
        Fila f = buscar("VAR_GEN", "V_NOM", nombre);
        return f == null ? "" : f.get("V_VALOR");
    }

    /**
     * Finds a package from a scan: the 25-character internal code (cargo, origin, albarán,
     * package), the 28-character label (cargo, albarán, package, service, destination) or the
     * customer's own barcode. Looks in the packages of couriers and offices, then in the
     * pre-assignments.
     */
    Fila bulto(String codigo) {
        String c = codigo == null ? "" : codigo.trim();
        for (String t : new String[] { "ENV_BULTOS", "ENV_BULTOS_USU", "ENV_PREASIGNACIONES" }) {
            for (Fila f : filas(t)) {
                String cargo = f.get("V_COD_AGE_CARGO"), alb = f.get("V_ALBARAN"), bul = f.get("V_BUL");
                if (c.equalsIgnoreCase(cargo + f.get("V_COD_AGE_ORI") + alb + bul)
                        || (c.length() >= 19 && c.length() != 25 && c.substring(0, 19).equalsIgnoreCase(cargo + alb + bul))
                        || (!f.get("V_COD_BARRAS_CLI").isEmpty() && c.equalsIgnoreCase(f.get("V_COD_BARRAS_CLI"))))
                    return f;
            }
        }
        return null;
    }

    /** Shipment from the first 16 characters of a label (cargo agency and albarán). */
    Fila envioPorCodigo(String codigo) {
        if (codigo == null || codigo.length() < 16)
            return null;
        for (String t : new String[] { "ENVIOS", "ENVIOS_USU", "ENV_PREASIGNACIONES" }) {
            Fila f = buscar(t, "V_COD_AGE_CARGO", codigo.substring(0, 6), "V_ALBARAN", codigo.substring(6, 16));
            if (f != null)
                return f;
        }
        return null;
    }

    /**
     * Whose the row is: "R:courier" (shipments on his work sheets and their packages, pickups,
     * urban services, chat), "U:agency" (office shipments of that agency), "A:agency" (rows of
     * one agency), "" (everybody) or "-" (nobody, e.g. shipments on no work sheet).
     */
    String dueno(Fila f) {
        switch (f.tabla) {
        case "ENVIOS":
            Fila hoja = buscar("HOJAS_TRABAJO", "I_ID", f.get("I_ID_HOJA_TRABAJO"));
            return hoja == null ? "-" : "R:" + hoja.get("V_COD_REP");
        case "ENV_BULTOS": case "ENV_IMAGENES": case "ENV_SERV_COMPLEMENTARIOS": case "ENV_BULTOS_CONTADOR_INC":
            Fila env = envioDe("ENVIOS", f);
            return env == null ? "-" : dueno(env);
        case "ENVIOS_USU":
            return "U:" + f.get("V_COD_AGE_DES");
        case "ENV_BULTOS_USU": case "ENV_IMAGENES_USU": case "ENV_SERV_COMPLEMENTARIOS_USU":
            Fila envUsu = envioDe("ENVIOS_USU", f);
            return envUsu == null ? "-" : dueno(envUsu);
        case "HOJAS_TRABAJO_USU":
            return "U:" + f.get("V_COD_AGE");
        case "HOJAS_TRABAJO_ENVIOS":
            Fila h = buscar("HOJAS_TRABAJO", "I_ID", f.get("I_ID_HOJA_TRABAJO"));
            return h == null ? "-" : "R:" + h.get("V_COD_REP");
        case "HOJAS_TRABAJO":
            // A closed sheet leaves its courier's device
            return f.get("V_ESTADO").equals("C") ? "-" : "R:" + f.get("V_COD_REP");
        case "RECOGIDAS": case "SERV_URB": case "REP_MENSAJES_CHAT":
            return "R:" + f.get("V_COD_REP");
        case "REC_DESTINOS":
            Fila rec = buscar("RECOGIDAS", "V_COD", f.get("V_COD_REC"));
            return rec == null ? "-" : dueno(rec);
        default:
            return f.a.containsKey("V_COD_AGE") ? "A:" + f.get("V_COD_AGE") : "";
        }
    }

    static boolean visible(Sesion s, String dueno) {
        return dueno.isEmpty() || dueno.equals("A:" + s.agencia)
                || (s.usuario ? dueno.equals("U:" + s.agencia) : dueno.equals("R:" + s.codigo));
    }

    /** Copy of every row (attributes and owner) taken before a request changes anything. */
    static final class Foto {
        final Map<Fila, Map<String, String>> atributos = new IdentityHashMap<>();
        final Map<Fila, String> duenos = new IdentityHashMap<>();
    }

    Foto foto() {
        Foto foto = new Foto();
        for (List<Fila> l : tablas.values())
            for (Fila f : l) {
                foto.atributos.put(f, new LinkedHashMap<>(f.a));
                foto.duenos.put(f, dueno(f));
            }
        return foto;
    }

    /**
     * Gives a new version to every row that a request created or changed, and a tombstone to
     * every row it deleted or moved to another owner.
     */
    void confirmar(Foto antes) {
        long nueva = rv + 1;
        boolean hay = false;
        Map<Fila, Boolean> vivas = new IdentityHashMap<>();
        for (List<Fila> l : tablas.values())
            for (Fila f : l) {
                vivas.put(f, true);
                Map<String, String> previo = antes.atributos.get(f);
                String dueno = dueno(f);
                if (previo == null || !previo.equals(f.a) || !antes.duenos.get(f).equals(dueno)) {
                    f.rv = nueva;
                    hay = true;
                }
                if (previo != null && !antes.duenos.get(f).equals(dueno)) {
                    borrados.add(new Borrado(f.tabla, previo, antes.duenos.get(f), nueva));
                }
            }
        for (Map.Entry<Fila, Map<String, String>> e : antes.atributos.entrySet())
            if (!vivas.containsKey(e.getKey())) {
                borrados.add(new Borrado(e.getKey().tabla, e.getValue(), antes.duenos.get(e.getKey()), nueva));
                hay = true;
            }
        if (hay)
            rv = nueva;
    }

    /** The row as the client reads it: every column it reads, then the row's other attributes. */
    static String xml(String tabla, Map<String, String> a) {
        StringBuilder sb = new StringBuilder("<").append(tabla);
        String[] cols = COLUMNAS.get(tabla);
        List<String> nombres = new ArrayList<>(cols == null ? List.of() : Arrays.asList(cols));
        for (String k : a.keySet())
            if (!nombres.contains(k))
                nombres.add(k);
        for (String k : nombres) {
            String v = a.get(k);
            sb.append(' ').append(k).append("='").append(escapar(v == null ? neutro(k) : v)).append('\'');
        }
        return sb.append("/>").toString();
    }

    static String neutro(String columna) {
        if (columna.startsWith("B_") || columna.startsWith("I_") || columna.startsWith("F_") || columna.startsWith("RV_"))
            return "0";
        if (columna.startsWith("D_"))
            return "01/01/1900 00:00:00";
        return "";
    }

    static String escapar(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;")
                .replace("\"", "&quot;");
    }

    static String norm(String guid) {
        return guid == null ? "" : guid.replace("{", "").replace("}", "").trim().toUpperCase(Locale.ROOT);
    }

    static String guid() {
        return "{" + UUID.randomUUID().toString().toUpperCase(Locale.ROOT) + "}";
    }

    /** Server date format of the rows: MM/dd/yyyy HH:mm:ss. */
    static String ahora() {
        return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /** A client date (dd/MM/yyyy HH:mm:ss) in the server's row format (MM/dd/yyyy HH:mm:ss). */
    static String fecha(String delCliente) {
        if (delCliente == null || !delCliente.matches("\\d\\d/\\d\\d/\\d{4}.*"))
            return ahora();
        return delCliente.substring(3, 5) + "/" + delCliente.substring(0, 2) + delCliente.substring(5);
    }
}

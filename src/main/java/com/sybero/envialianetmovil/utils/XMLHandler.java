/*
 * Reads the synchronisation XML as a SAX event stream. Each recognised element becomes an Entidad
 * subclass filled from that element's attributes, and the entity is sorted into a list of rows to
 * delete or a list of rows to insert or update. startDocument resets the mode and the trace
 * summary. startElement switches on the tag name to change mode, build the current entity, raise
 * the highest row version seen, or record trace errors and shortfalls, and endElement files the
 * current entity according to the mode in force. POBLA_TRACKING elements become SQL text kept in
 * two separate fields rather than in the entity lists. Callers read the lists, the SQL, the trace
 * summary and the highest version through the getters after parsing.
 */
package com.sybero.envialianetmovil.utils;

import com.sybero.envialianetmovil.entidades.AgeZonaDistribucion;
import com.sybero.envialianetmovil.entidades.Agencia;
import com.sybero.envialianetmovil.entidades.DetalleIncidencias;
import com.sybero.envialianetmovil.entidades.Entidad;
import com.sybero.envialianetmovil.entidades.EnvBultos;
import com.sybero.envialianetmovil.entidades.EnvBultosContadorInc;
import com.sybero.envialianetmovil.entidades.EnvBultosUsu;
import com.sybero.envialianetmovil.entidades.EnvImagenes;
import com.sybero.envialianetmovil.entidades.EnvImagenesUsu;
import com.sybero.envialianetmovil.entidades.EnvPreasignados;
import com.sybero.envialianetmovil.entidades.EnvServComplementarios;
import com.sybero.envialianetmovil.entidades.EnvServComplementariosUsu;
import com.sybero.envialianetmovil.entidades.Envios;
import com.sybero.envialianetmovil.entidades.EnviosUsu;
import com.sybero.envialianetmovil.entidades.ErroresTrazas;
import com.sybero.envialianetmovil.entidades.FaltasTrazas;
import com.sybero.envialianetmovil.entidades.HojasTrabajo;
import com.sybero.envialianetmovil.entidades.HojasTrabajoEnvios;
import com.sybero.envialianetmovil.entidades.HojasTrabajoResumen;
import com.sybero.envialianetmovil.entidades.HojasTrabajoUsu;
import com.sybero.envialianetmovil.entidades.Inventarios;
import com.sybero.envialianetmovil.entidades.MsgPred;
import com.sybero.envialianetmovil.entidades.PuntoLec;
import com.sybero.envialianetmovil.entidades.RecDestinos;
import com.sybero.envialianetmovil.entidades.Recogidas;
import com.sybero.envialianetmovil.entidades.RepMensajesChat;
import com.sybero.envialianetmovil.entidades.RepPlanRuta;
import com.sybero.envialianetmovil.entidades.RepPlanRutaCoor;
import com.sybero.envialianetmovil.entidades.RepPlanRutaSin;
import com.sybero.envialianetmovil.entidades.Repartidores;
import com.sybero.envialianetmovil.entidades.ResumenTrazas;
import com.sybero.envialianetmovil.entidades.RutaDisAge;
import com.sybero.envialianetmovil.entidades.RutaDisAgeCp;
import com.sybero.envialianetmovil.entidades.RutaDisAgeTipoServ;
import com.sybero.envialianetmovil.entidades.RutaDisCp;
import com.sybero.envialianetmovil.entidades.RutaDisEnvNoAsig;
import com.sybero.envialianetmovil.entidades.RutaDisTipoServ;
import com.sybero.envialianetmovil.entidades.RutaDistribucion;
import com.sybero.envialianetmovil.entidades.ServArtiConformeCli;
import com.sybero.envialianetmovil.entidades.ServUrbanos;
import com.sybero.envialianetmovil.entidades.SincAceptaServUrb;
import com.sybero.envialianetmovil.entidades.SincAsignaRepEnvio;
import com.sybero.envialianetmovil.entidades.SincComprobantes;
import com.sybero.envialianetmovil.entidades.SincDocCap;
import com.sybero.envialianetmovil.entidades.SincDocCapNoAsoc;
import com.sybero.envialianetmovil.entidades.SincDocCapRec;
import com.sybero.envialianetmovil.entidades.SincEntregaEnvios;
import com.sybero.envialianetmovil.entidades.SincEntregaEnviosParcial;
import com.sybero.envialianetmovil.entidades.SincEntregaEnviosUsu;
import com.sybero.envialianetmovil.entidades.SincEntregaPin;
import com.sybero.envialianetmovil.entidades.SincEntregaPinUsu;
import com.sybero.envialianetmovil.entidades.SincEntregaServUrb;
import com.sybero.envialianetmovil.entidades.SincEnviosIncidencia;
import com.sybero.envialianetmovil.entidades.SincEnviosReparto;
import com.sybero.envialianetmovil.entidades.SincFirmas;
import com.sybero.envialianetmovil.entidades.SincFirmasRec;
import com.sybero.envialianetmovil.entidades.SincFirmasServUrb;
import com.sybero.envialianetmovil.entidades.SincFirmasServicios;
import com.sybero.envialianetmovil.entidades.SincFormServCompRAES;
import com.sybero.envialianetmovil.entidades.SincGestionDocFirmas;
import com.sybero.envialianetmovil.entidades.SincGestionDocFotos;
import com.sybero.envialianetmovil.entidades.SincGrabaTrazaEnvio;
import com.sybero.envialianetmovil.entidades.SincMensajesLeidos;
import com.sybero.envialianetmovil.entidades.SincNuevoServUrb;
import com.sybero.envialianetmovil.entidades.SincPreAsignaRepEnvio;
import com.sybero.envialianetmovil.entidades.SincReasignaRepServUrb;
import com.sybero.envialianetmovil.entidades.SincRecogidasIncidencia;
import com.sybero.envialianetmovil.entidades.SincRecogidasRealizadas;
import com.sybero.envialianetmovil.entidades.SincRecogidasReparto;
import com.sybero.envialianetmovil.entidades.SincServArtiConformeCli;
import com.sybero.envialianetmovil.entidades.SincServComprobantes;
import com.sybero.envialianetmovil.entidades.SisVersion;
import com.sybero.envialianetmovil.entidades.SisVersionEnvBultos;
import com.sybero.envialianetmovil.entidades.SisVersionEnvImagenes;
import com.sybero.envialianetmovil.entidades.SisVersionEnvPreasignados;
import com.sybero.envialianetmovil.entidades.SisVersionEnvServComplementarios;
import com.sybero.envialianetmovil.entidades.SisVersionEnvios;
import com.sybero.envialianetmovil.entidades.SisVersionHojasTrabajoEnv;
import com.sybero.envialianetmovil.entidades.SisVersionRecDestinos;
import com.sybero.envialianetmovil.entidades.SisVersionRecogidas;
import com.sybero.envialianetmovil.entidades.SisVersionRutaDisAge;
import com.sybero.envialianetmovil.entidades.SisVersionRutaDistribucion;
import com.sybero.envialianetmovil.entidades.TipoEstados;
import com.sybero.envialianetmovil.entidades.TipoImagenes;
import com.sybero.envialianetmovil.entidades.TipoIncidencias;
import com.sybero.envialianetmovil.entidades.TipoServ;
import com.sybero.envialianetmovil.entidades.TipoServComplementarios;
import com.sybero.envialianetmovil.entidades.VarGen;
import com.sybero.envialianetmovil.entidades.VarGenDetAmplEnvios;
import com.sybero.envialianetmovil.entidades.VarGenDetAmplRecogidas;
import com.sybero.envialianetmovil.entidades.VarGenMotIncRecFallida;
import com.sybero.envialianetmovil.entidades.VarGenPuntosConvTipoServRep;
import com.sybero.envialianetmovil.entidades.VarGenTipoActuTipoInci;
import com.sybero.envialianetmovil.entidades.Vehiculos;

import java.math.BigInteger;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
    Contiene toda la logica necesaria para poder procesar y obtener la informacion
    facilitada en el XML de sincronizacion
*/
public class XMLHandler extends DefaultHandler {

    //Vamos a controlar si estamo en una parte borrados o en modificacion.
    static private final int MODO_DEFECTO = 0;
    /**
     * Mode values held in modo. The default (0) makes endElement drop the current entity, deletion
     * (1) sends it to registrosPendientesBorrar, and update (2) sends it to
     * registrosPendientesCambios. No other value is ever assigned.
     */
    static private final int MODO_BORRADO = 1;
    /**
     * Set when a MOD tag opens. Several catalogue branches in startElement read attributes beyond
     * the GUID only while this mode is active, because a deletion needs nothing more than the
     * GUID.
     */
    static private final int MODO_ACTUALIZACION = 2;
    /**
     * startDocument sets the default mode, and only the BORRADOS and MOD start tags change it; no
     * end tag resets it. Closing BORRADOS therefore leaves deletion mode active until a MOD tag
     * opens. Elements that appear before either tag are discarded by endElement.
     */
    private int modo;

    /**
     * True from a start tag until the first characters callback or the next end tag. It lets
     * characters keep only the first text chunk after a start tag, even when the parser splits the
     * text into several callbacks.
     */
    private Boolean currentElement = false;
    /**
     * Receives that first text chunk from characters. It stays null until some element with text
     * has been read.
     */
    private String currentValue = null;

    /**
     * Summary of the trace result, filled by ERROR and FALTA tags. startDocument replaces it with
     * a new instance, so the rows of one parse never mix with those of a previous one.
     */
    private ResumenTrazas resumenTrazas;

    /**
     * Returns the summary built during the most recent parse. A value handed to the setter before
     * parsing is replaced as soon as startDocument runs.
     */
    public ResumenTrazas getResumenTrazas() {
        return resumenTrazas;
    }

    /**
     * Any summary stored here is overwritten at the next startDocument. If it is set to null while
     * a parse is running, the null checks in the ERROR and FALTA branches make those tags be
     * ignored from then on.
     */
    public void setResumenTrazas(ResumenTrazas resumenTrazas) {
        this.resumenTrazas = resumenTrazas;
    }

    //Entidad que se parsea en este instante
    private Entidad entidad;

    //Array con los registros en estado borrado que hay que eliminar de la base de datos
    private ArrayList<Entidad> registrosPendientesBorrar = new ArrayList<>();

    //Array con los registros que hay que insertar o cambiar de la base de datos
    private ArrayList<Entidad> registrosPendientesCambios = new ArrayList<>();

    /**
     * Returns the handler's own list, not a copy, so the caller can change it. A SINCRONIZACION
     * tag assigns a brand new list, so a reference obtained before that tag keeps the old entries
     * and will not see the new ones.
     */
    public ArrayList<Entidad> getRegistrosPendientesBorrar() {
        return registrosPendientesBorrar;
    }

    /**
     * A list injected here lasts only until the next SINCRONIZACION start tag, which replaces it
     * with an empty one.
     */
    public void setRegistrosPendientesBorrar(ArrayList<Entidad> registrosPendientesBorrar) {
        this.registrosPendientesBorrar = registrosPendientesBorrar;
    }

    /**
     * Same ownership rules as the delete list. This is the live list of entities that were closed
     * while update mode was active.
     */
    public ArrayList<Entidad> getRegistrosPendientesCambios() {
        return registrosPendientesCambios;
    }

    /**
     * As with the delete list, the next SINCRONIZACION start tag discards the injected list in
     * favour of a new empty one.
     */
    public void setRegistrosPendientesCambios(ArrayList<Entidad> registrosPendientesCambios) {
        this.registrosPendientesCambios = registrosPendientesCambios;
    }

    //Versión máxima obtenida en la sincronización.
    private BigInteger intMaxrvVersionSincro = new BigInteger("0");

    /**
     * Highest row version found in SIS_VERSION elements, starting at zero. Neither startDocument
     * nor SINCRONIZACION resets it, so a handler reused for several documents reports the maximum
     * over all of them.
     */
    public BigInteger getMaxrvVersionSincronizado(){
        return intMaxrvVersionSincro;
    }

    /**
     * Called by endElement in deletion mode. The entity is added without looking for a repeated
     * GUID, so a record sent twice appears twice in the list.
     */
    public void addRegBorrar(Entidad ent){
        registrosPendientesBorrar.add(ent);
    }

    /**
     * Called by endElement in update mode. Like the delete list, it takes repeated GUIDs as
     * separate entries and keeps arrival order.
     */
    public void addRegModificar(Entidad ent){
        registrosPendientesCambios.add(ent);
    }

    /**
     * Invoked once by the parser before the first element. It prepares the per-document state that
     * the element callbacks rely on.
     */
    @Override
    public void startDocument() throws SAXException {
        DinaLog.logDebug("Comenzamos a leer el xml...");
        // Resetting to the default mode means any entity element seen before a BORRADOS or MOD tag
        // is created but then thrown away in endElement.
        modo = MODO_DEFECTO;
        // A fresh summary for this document. Without it the ERROR and FALTA branches would skip
        // their rows on the first parse, because they check this field for null.
        this.resumenTrazas = new ResumenTrazas();
        super.startDocument();
    }

    /**
     * Dispatches on localName only. With a SAX parser that is not namespace aware, localName may
     * be empty, and then no branch matches. The branches are tested in order and the first match
     * wins. entidad is replaced only by branches that build an entity, so structural tags, trace
     * tags and unknown tags leave it as it was.
     */
    @Override
    public void startElement(String uri, String localName,String qName, Attributes attributes) throws SAXException {
        // Lets characters capture the first text chunk that follows this start tag, whatever the
        // tag is.
        currentElement = true;
        // The root tag starts a new batch. Both pending lists are replaced by empty ones,
        // discarding whatever this handler had gathered before, including lists injected through
        // the setters.
        if (localName.equals("SINCRONIZACION")){
            registrosPendientesBorrar= new ArrayList<>();
            registrosPendientesCambios= new ArrayList<>();
        }
        else if (localName.equals("BORRADOS")){
            // From here on, entities closed by endElement go to the delete list.
            modo = MODO_BORRADO;
        } else if (localName.equals("MOD")) {
            // From here on, entities go to the change list, and the catalogue branches guarded by
            // this mode read their full attribute set.
            modo = MODO_ACTUALIZACION;
        } else if (localName.equals("REP_MENSAJES_CHAT")) {
            // A chat message carries only its GUID when it is being deleted. Text, read flag,
            // creation time and sent value are read only in update mode.
            entidad = new RepMensajesChat();
            // The attribute name comes from the entity class's own constant, so the key used here
            // matches the one the entity defines for its GUID.
            entidad.setuGuid(attributes.getValue(RepMensajesChat.U_GUID));
            // Guarded read. In deletion mode the entity keeps only its GUID, which is enough for
            // endElement to queue it for removal.
            if (modo == MODO_ACTUALIZACION){
                ((RepMensajesChat) entidad).setvMensaje(attributes.getValue("V_MENSAJE"));
                ((RepMensajesChat) entidad).setbLeido(Funciones.stringToBoolean(attributes.getValue("B_LEIDO")));
                ((RepMensajesChat) entidad).setdFecHoraAlta(attributes.getValue("D_FEC_HORA_ALTA"));
                ((RepMensajesChat) entidad).setvSent(attributes.getValue("V_SENT"));
            }
        } else if (localName.equals("TIPO_INCIDENCIAS")) {
            // An incident type is read the same way: GUID always, descriptive fields and flags
            // only in update mode.
            entidad = new TipoIncidencias();
            entidad.setuGuid(attributes.getValue(TipoIncidencias.U_GUID));
            // The flags here are passed as "" + value. Java turns a missing attribute (null) into
            // the text "null" before Funciones.stringToBoolean sees it. B_LEIDO in the chat branch
            // above has no such prefix, so a missing value reaches the converter as null.
            if (modo == MODO_ACTUALIZACION){
                ((TipoIncidencias) entidad).setvAplicable(attributes.getValue("V_APLICABLE"));
                ((TipoIncidencias) entidad).setvCod(attributes.getValue("V_COD"));
                ((TipoIncidencias) entidad).setvDes(attributes.getValue("V_DES"));
                ((TipoIncidencias) entidad).setbActiva(Funciones.stringToBoolean(""+attributes.getValue("B_ACTIVA")));
                ((TipoIncidencias) entidad).setbMovilidad(Funciones.stringToBoolean(""+attributes.getValue("B_MOVILIDAD")));
                ((TipoIncidencias) entidad).setbRequiereObs(Funciones.stringToBoolean(""+attributes.getValue("B_REQUIERE_OBS")));
                ((TipoIncidencias) entidad).setbSoloAdmiPlat(Funciones.stringToBoolean(""+attributes.getValue("B_SOLO_ADMI_PLAT")));
                ((TipoIncidencias) entidad).setbAplicableBul(Funciones.stringToBoolean(""+attributes.getValue("B_APLICABLE_BUL")));

            }
        } else if (localName.equals("TIPO_ESTADOS")) {
            // A state type needs only its code and description besides the GUID, and reads them in
            // update mode only.
            entidad = new TipoEstados();
            entidad.setuGuid(attributes.getValue(TipoEstados.U_GUID));
            if (modo == MODO_ACTUALIZACION){
                ((TipoEstados) entidad).setvCod(attributes.getValue("V_COD"));
                ((TipoEstados) entidad).setvDes(attributes.getValue("V_DES"));
            }
        } else if (localName.equals("VAR_GEN_DET_AMPL_ENVIOS")) {
            // Unlike the guarded catalogues, this row reads its fields in both modes. B_VISIBLE is
            // stored as text, with no boolean conversion.
            entidad = new VarGenDetAmplEnvios();
            entidad.setuGuid(attributes.getValue(VarGenDetAmplEnvios.U_GUID));
            ((VarGenDetAmplEnvios) entidad).setbVisible(attributes.getValue("B_VISIBLE"));
            ((VarGenDetAmplEnvios) entidad).setvCampo(attributes.getValue("V_CAMPO"));
            ((VarGenDetAmplEnvios) entidad).setvDes(attributes.getValue("V_DES"));
        } else if (localName.equals("VAR_GEN_DET_AMPL_RECOGIDAS")) {
            // Same shape as the shipment variant just above: visibility kept as text, plus field
            // name and description, read whatever the mode.
            entidad = new VarGenDetAmplRecogidas();
            entidad.setuGuid(attributes.getValue(VarGenDetAmplRecogidas.U_GUID));
            ((VarGenDetAmplRecogidas) entidad).setbVisible(attributes.getValue("B_VISIBLE"));
            ((VarGenDetAmplRecogidas) entidad).setvCampo(attributes.getValue("V_CAMPO"));
            ((VarGenDetAmplRecogidas) entidad).setvDes(attributes.getValue("V_DES"));
        } else if (localName.equals("VAR_GEN")) {
            // A general setting is a name and value pair stored as text. It is read in both modes,
            // so a deleted setting also carries its name and value.
            entidad = new VarGen();
            entidad.setuGuid(attributes.getValue(VarGen.U_GUID));
            ((VarGen) entidad).setvNom(attributes.getValue("V_NOM"));
            ((VarGen) entidad).setvValor(attributes.getValue("V_VALOR"));
        } else if (localName.equals("MSG_PRED")) {
            // A predefined message: code and description alongside the GUID, with no mode check.
            entidad = new MsgPred();
            entidad.setuGuid(attributes.getValue(MsgPred.U_GUID));
            ((MsgPred) entidad).setvCod(attributes.getValue("V_COD"));
            ((MsgPred) entidad).setvDes(attributes.getValue("V_DES"));
        } else if (localName.equals("SIS_VERSION")) {
            // SIS_VERSION is routed by V_NOM_TABLA. Each table group raises intMaxrvVersionSincro
            // with its own version attributes and builds the matching SisVersion variant. The
            // attribute is required: if it is absent, getValue returns null and the equals call
            // throws a NullPointerException that aborts the parse.
            if (attributes.getValue("V_NOM_TABLA").equals("ENVIOS")
                    || attributes.getValue("V_NOM_TABLA").equals("ENVIOS_USU")
                        || attributes.getValue("V_NOM_TABLA").equals("ENV_BULTOS_CONTADOR_INC"))
                {
                    // BigInteger.compareTo returns -1, 0 or 1, so == 1 means strictly greater. For
                    // example, with the maximum at 0, RV_VERSION_ENV 120 raises it to 120,
                    // RV_VERSION_ENV_EST 150 raises it to 150, and RV_VERSION_ENV_INC 90 leaves it
                    // at 150.
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV"))
                            .compareTo(intMaxrvVersionSincro) == 1) {
                        //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                        intMaxrvVersionSincro = Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV"));
                    }
                    // Each version attribute is checked against the running maximum in turn, so
                    // the order of these checks does not change the final value, only the
                    // intermediate steps.
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV_EST"))
                            .compareTo(intMaxrvVersionSincro)==1)
                    {
                        //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                        intMaxrvVersionSincro =
                                Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV_EST"));
                    }
                    // Incident version of the shipment tables. It competes with the other shipment
                    // versions for the overall maximum.
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV_INC"))
                            .compareTo(intMaxrvVersionSincro)==1)
                    {
                        //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                        intMaxrvVersionSincro =
                                Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV_INC"));
                    }
                    // Secondary-address version of the same shipment tables. It is compared in the
                    // same way.
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV_SEG_DIR"))
                            .compareTo(intMaxrvVersionSincro)==1)
                    {
                        //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                        intMaxrvVersionSincro =
                                Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV_SEG_DIR"));
                    }
                    // Worksheet version. This is the last attribute of the shipment group to take
                    // part in the maximum.
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV_HT"))
                            .compareTo(intMaxrvVersionSincro)==1)
                    {
                        //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                        intMaxrvVersionSincro =
                                Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV_HT"));
                    }
                    // The entity keeps every version as the original text and stamps today's date
                    // with a two-digit year (dd/MM/yy). Unlike the generic SisVersion at the end
                    // of this chain, these variants get no GUID.
                    entidad = new SisVersionEnvios();
                    ((SisVersionEnvios) entidad).setvNomTabla(attributes.getValue("V_NOM_TABLA"));
                    ((SisVersionEnvios) entidad).setRvVersionEnv(attributes.getValue("RV_VERSION_ENV"));
                    ((SisVersionEnvios) entidad).setRvVersionEnvEst(attributes.getValue("RV_VERSION_ENV_EST"));
                    ((SisVersionEnvios) entidad).setRvVersionEnvInc(attributes.getValue("RV_VERSION_ENV_INC"));
                    ((SisVersionEnvios) entidad).setRvVersionEnvSegDir(attributes.getValue("RV_VERSION_ENV_SEG_DIR"));
                    ((SisVersionEnvios) entidad).setRvVersionEnvHT(attributes.getValue("RV_VERSION_ENV_HT"));
                    ((SisVersionEnvios) entidad).setvFecha(Funciones.dateToString(Funciones.getFechaHoy(),"dd/MM/yy"));
               } else if (attributes.getValue("V_NOM_TABLA").equals("ENV_BULTOS")
                    || attributes.getValue("V_NOM_TABLA").equals("ENV_BULTOS_USU")
                        )
                {
                    // Package tables have their own version set. RV_VERSION_ENV is stored on the
                    // entity further down but does not take part in the maximum here, while the
                    // package, package state, package incident, shipment incident and worksheet
                    // versions do.
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV_BUL"))
                            .compareTo(intMaxrvVersionSincro) == 1) {
                        //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                        intMaxrvVersionSincro = Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV_BUL"));
                    }
                    // Package state version. It is compared after the package version and can only
                    // raise the maximum.
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV_BUL_EST"))
                            .compareTo(intMaxrvVersionSincro)==1)
                    {
                        //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                        intMaxrvVersionSincro =
                                Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV_BUL_EST"));
                    }
                    // Package incident version, compared in the same way as the others.
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV_BUL_INC"))
                            .compareTo(intMaxrvVersionSincro)==1)
                    {
                        //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                        intMaxrvVersionSincro =
                                Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV_BUL_INC"));
                    }
                    // Shipment incident version. The package group includes it in the maximum
                    // alongside its own versions.
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV_INC"))
                            .compareTo(intMaxrvVersionSincro)==1)
                    {
                        //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                        intMaxrvVersionSincro =
                                Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV_INC"));
                    }
                    // Worksheet version, the last of the five package-group values compared.
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV_HT"))
                            .compareTo(intMaxrvVersionSincro)==1)
                    {
                        //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                        intMaxrvVersionSincro =
                                Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV_HT"));
                    }
                    // Stores all six version texts plus today's date with a two-digit year.
                    // RV_VERSION_ENV is kept only as data on the entity.
                    entidad = new SisVersionEnvBultos();
                    ((SisVersionEnvBultos) entidad).setvNomTabla(attributes.getValue("V_NOM_TABLA"));
                    ((SisVersionEnvBultos) entidad).setRvVersionEnvBul(attributes.getValue("RV_VERSION_ENV_BUL"));
                    ((SisVersionEnvBultos) entidad).setRvVersionEnvBulEst(attributes.getValue("RV_VERSION_ENV_BUL_EST"));
                    ((SisVersionEnvBultos) entidad).setRvVersionEnvBulInc(attributes.getValue("RV_VERSION_ENV_BUL_INC"));
                    ((SisVersionEnvBultos) entidad).setRvVersionEnv(attributes.getValue("RV_VERSION_ENV"));
                    ((SisVersionEnvBultos) entidad).setRvVersionEnvInc(attributes.getValue("RV_VERSION_ENV_INC"));
                    ((SisVersionEnvBultos) entidad).setRvVersionEnvHT(attributes.getValue("RV_VERSION_ENV_HT"));
                    ((SisVersionEnvBultos) entidad).setvFecha(Funciones.dateToString(Funciones.getFechaHoy(),"dd/MM/yy"));
                } else if (attributes.getValue("V_NOM_TABLA").equals("ENV_SERV_COMPLEMENTARIOS")
                    || attributes.getValue("V_NOM_TABLA").equals("ENV_SERV_COMPLEMENTARIOS_USU")
                        )
                {
                    // Only the complementary-service version feeds the maximum. RV_VERSION_ENV and
                    // RV_VERSION_ENV_HT are stored on the entity without being compared.
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV_SERV_COMP"))
                            .compareTo(intMaxrvVersionSincro) == 1) {
                        //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                        intMaxrvVersionSincro = Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV_SERV_COMP"));
                    }
                    // Built after the comparison, the same as every other SisVersion branch. This
                    // entity gets no GUID, only the table name, versions and date.
                    entidad = new SisVersionEnvServComplementarios();
                    ((SisVersionEnvServComplementarios) entidad).setvNomTabla(attributes.getValue("V_NOM_TABLA"));
                    ((SisVersionEnvServComplementarios) entidad)
                            .setRvVersionEnvServComp(attributes.getValue("RV_VERSION_ENV_SERV_COMP"));
                    ((SisVersionEnvServComplementarios) entidad).setRvVersionEnv(attributes.getValue("RV_VERSION_ENV"));
                    ((SisVersionEnvServComplementarios) entidad).setRvVersionEnvHT(attributes.getValue("RV_VERSION_ENV_HT"));
                    ((SisVersionEnvServComplementarios) entidad).setvFecha(Funciones.dateToString(Funciones.getFechaHoy(),"dd/MM/yy"));

                } else if (attributes.getValue("V_NOM_TABLA").equals("ENV_IMAGENES")
                    || attributes.getValue("V_NOM_TABLA").equals("ENV_IMAGENES_USU")
                )
                {
                    // Image tables contribute a single version to the maximum. The shipment and
                    // worksheet versions are only stored.
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV_IMAGENES"))
                            .compareTo(intMaxrvVersionSincro) == 1) {
                        //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                        intMaxrvVersionSincro = Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV_IMAGENES"));
                    }

                    // Image version entity: table name, three version texts and today's date.
                    entidad = new SisVersionEnvImagenes();
                    ((SisVersionEnvImagenes) entidad).setvNomTabla(attributes.getValue("V_NOM_TABLA"));
                    ((SisVersionEnvImagenes) entidad)
                            .setRvVersionEnvImagenes(attributes.getValue("RV_VERSION_ENV_IMAGENES"));
                    ((SisVersionEnvImagenes) entidad).setRvVersionEnv(attributes.getValue("RV_VERSION_ENV"));
                    ((SisVersionEnvImagenes) entidad).setRvVersionEnvHT(attributes.getValue("RV_VERSION_ENV_HT"));
                    ((SisVersionEnvImagenes) entidad).setvFecha(Funciones.dateToString(Funciones.getFechaHoy(),"dd/MM/yy"));

                } else if (attributes.getValue("V_NOM_TABLA").equals("RECOGIDAS")) {
                    //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_REC"))
                            .compareTo(intMaxrvVersionSincro) == 1) {
                        // Pickups contribute five versions to the maximum: base, state, incident,
                        // secondary address and worksheet.
                        intMaxrvVersionSincro = Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_REC"));
                    }
                    // Pickup state version, compared against the running maximum.
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_REC_EST"))
                            .compareTo(intMaxrvVersionSincro)==1)
                    {
                        //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                        intMaxrvVersionSincro =
                                Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_REC_EST"));
                    }
                    // Pickup incident version, compared in the same way.
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_REC_INC"))
                            .compareTo(intMaxrvVersionSincro)==1)
                    {
                        //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                        intMaxrvVersionSincro =
                                Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_REC_INC"));
                    }
                    // Pickup secondary-address version, compared in the same way.
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_REC_SEG_DIR"))
                            .compareTo(intMaxrvVersionSincro)==1)
                    {
                        //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                        intMaxrvVersionSincro =
                                Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_REC_SEG_DIR"));
                    }
                    // Pickup worksheet version, the last one compared in this group.
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_REC_HT"))
                            .compareTo(intMaxrvVersionSincro)==1)
                    {
                        //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                        intMaxrvVersionSincro =
                                Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_REC_HT"));
                    }
                    // Stores the five pickup version texts and today's date with a two-digit year.
                    entidad = new SisVersionRecogidas();
                    ((SisVersionRecogidas) entidad).setvNomTabla(attributes.getValue("V_NOM_TABLA"));
                    ((SisVersionRecogidas) entidad).setRvVersionRec(attributes.getValue("RV_VERSION_REC"));
                    ((SisVersionRecogidas) entidad).setRvVersionRecEst(attributes.getValue("RV_VERSION_REC_EST"));
                    ((SisVersionRecogidas) entidad).setRvVersionRecInc(attributes.getValue("RV_VERSION_REC_INC"));
                    ((SisVersionRecogidas) entidad).setRvVersionRecSegDir(attributes.getValue("RV_VERSION_REC_SEG_DIR"));
                    ((SisVersionRecogidas) entidad).setRvVersionRecHT(attributes.getValue("RV_VERSION_REC_HT"));
                    ((SisVersionRecogidas) entidad).setvFecha(Funciones.dateToString(Funciones.getFechaHoy(),"dd/MM/yy"));
                } else if (attributes.getValue("V_NOM_TABLA").equals("REC_DESTINOS")) {
                    //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_REC"))
                            .compareTo(intMaxrvVersionSincro) == 1) {
                        // Pickup destinations reuse the pickup version and worksheet version, and
                        // add their own destination version. All three raise the maximum.
                        intMaxrvVersionSincro = Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_REC"));
                    }
                    // Destination version of the pickup tables, compared between the base and
                    // worksheet versions.
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_REC_DES"))
                            .compareTo(intMaxrvVersionSincro)==1)
                    {
                        //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                        intMaxrvVersionSincro =
                                Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_REC_DES"));
                    }
                    // Worksheet version for pickup destinations.
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_REC_HT"))
                            .compareTo(intMaxrvVersionSincro)==1)
                    {
                        //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                        intMaxrvVersionSincro =
                                Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_REC_HT"));
                    }
                    // Keeps the three version texts and today's date.
                    entidad = new SisVersionRecDestinos();
                    ((SisVersionRecDestinos) entidad).setvNomTabla(attributes.getValue("V_NOM_TABLA"));
                    ((SisVersionRecDestinos) entidad).setRvVersionRec(attributes.getValue("RV_VERSION_REC"));
                    ((SisVersionRecDestinos) entidad).setRvVersionRecDes(attributes.getValue("RV_VERSION_REC_DES"));
                    ((SisVersionRecDestinos) entidad).setRvVersionRecHT(attributes.getValue("RV_VERSION_REC_HT"));
                    ((SisVersionRecDestinos) entidad).setvFecha(Funciones.dateToString(Funciones.getFechaHoy(),"dd/MM/yy"));
                } else if (attributes.getValue("V_NOM_TABLA").equals("RUTAS_DISTRIBUCION")) {
                    //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_RUTA_DIS"))
                            .compareTo(intMaxrvVersionSincro) == 1) {
                        // Distribution routes compare the route version and the route group
                        // version.
                        intMaxrvVersionSincro = Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_RUTA_DIS"));
                    }
                    // Route group version. A change in the grouping alone is enough to move the
                    // maximum.
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_RUTA_DIS_GRUPO"))
                            .compareTo(intMaxrvVersionSincro)==1)
                    {
                        //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                        intMaxrvVersionSincro =
                                Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_RUTA_DIS_GRUPO"));
                    }
                    // Route version entity: table name, both versions and the current date.
                    entidad = new SisVersionRutaDistribucion();
                    ((SisVersionRutaDistribucion) entidad).setvNomTabla(attributes.getValue("V_NOM_TABLA"));
                    ((SisVersionRutaDistribucion) entidad).setRvVersionRutaDis(attributes.getValue("RV_VERSION_RUTA_DIS"));
                    ((SisVersionRutaDistribucion) entidad).setRvVersionRutaDisGrupo(attributes.getValue("RV_VERSION_RUTA_DIS_GRUPO"));
                    ((SisVersionRutaDistribucion) entidad).setvFecha(Funciones.dateToString(Funciones.getFechaHoy(),"dd/MM/yy"));
                } else if (attributes.getValue("V_NOM_TABLA").equals("RUTAS_DIS_AGE")) {
                    //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_RUTA_DIS_AGE"))
                            .compareTo(intMaxrvVersionSincro) == 1) {
                        // Per-agency routes raise the maximum with their own version and with both
                        // the route and route group versions.
                        intMaxrvVersionSincro = Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_RUTA_DIS_AGE"));
                    }
                    // Route version also drives the per-agency route table.
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_RUTA_DIS"))
                            .compareTo(intMaxrvVersionSincro)==1)
                    {
                        //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                        intMaxrvVersionSincro =
                                Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_RUTA_DIS"));
                    }
                    // Route group version is compared here too.
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_RUTA_DIS_GRUPO"))
                            .compareTo(intMaxrvVersionSincro)==1)
                    {
                        //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                        intMaxrvVersionSincro =
                                Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_RUTA_DIS_GRUPO"));
                    }
                    // Stores the agency route, route and group versions plus today's date.
                    entidad = new SisVersionRutaDisAge();
                    ((SisVersionRutaDisAge) entidad).setvNomTabla(attributes.getValue("V_NOM_TABLA"));
                    ((SisVersionRutaDisAge) entidad).setRvVersionRutaDisAge(attributes.getValue("RV_VERSION_RUTA_DIS_AGE"));
                    ((SisVersionRutaDisAge) entidad).setRvVersionRutaDis(attributes.getValue("RV_VERSION_RUTA_DIS"));
                    ((SisVersionRutaDisAge) entidad).setRvVersionRutaDisGrupo(attributes.getValue("RV_VERSION_RUTA_DIS_GRUPO"));
                    ((SisVersionRutaDisAge) entidad).setvFecha(Funciones.dateToString(Funciones.getFechaHoy(),"dd/MM/yy"));
                } else if (attributes.getValue("V_NOM_TABLA").equals("HOJAS_TRABAJO_ENVIOS")) {
                    // Worksheet shipments compare three versions: worksheet shipment, worksheet
                    // and shipment.
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_HT_ENV"))
                            .compareTo(intMaxrvVersionSincro) == 1) {
                        //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                        intMaxrvVersionSincro = Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_HT_ENV"));
                    }
                    // Worksheet version within the worksheet shipment group.
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_HT"))
                            .compareTo(intMaxrvVersionSincro)==1)
                    {
                        //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                        intMaxrvVersionSincro =
                                Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_HT"));
                    }
                    // Shipment version. Here, unlike the package group, it does feed the maximum.
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV"))
                            .compareTo(intMaxrvVersionSincro)==1)
                    {
                        //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                        intMaxrvVersionSincro =
                                Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV"));
                    }
                    // Keeps the three version texts and today's date.
                    entidad = new SisVersionHojasTrabajoEnv();
                    ((SisVersionHojasTrabajoEnv) entidad).setvNomTabla(attributes.getValue("V_NOM_TABLA"));
                    ((SisVersionHojasTrabajoEnv) entidad)
                            .setRvVersionHtEnv(attributes.getValue("RV_VERSION_HT_ENV"));
                    ((SisVersionHojasTrabajoEnv) entidad).setRvVersionHt(attributes.getValue("RV_VERSION_HT"));
                    ((SisVersionHojasTrabajoEnv) entidad).setRvVersionEnv(attributes.getValue("RV_VERSION_ENV"));
                    ((SisVersionHojasTrabajoEnv) entidad).setvFecha(Funciones.dateToString(Funciones.getFechaHoy(),"dd/MM/yy"));
                } else if (attributes.getValue("V_NOM_TABLA").equals("ENV_PREASIGNACIONES")) {
                    // Pre-assignments compare their own version and the shipment version.
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV_PRE_ASIG"))
                            .compareTo(intMaxrvVersionSincro) == 1) {
                        //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                        intMaxrvVersionSincro = Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV_PRE_ASIG"));
                    }
                    // The shipment version raises the maximum for this table as well.
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV"))
                            .compareTo(intMaxrvVersionSincro)==1)
                    {
                        //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                        intMaxrvVersionSincro =
                                Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV"));
                    }
                    // Pre-assignment version entity with today's date.
                    entidad = new SisVersionEnvPreasignados();
                    ((SisVersionEnvPreasignados) entidad).setvNomTabla(attributes.getValue("V_NOM_TABLA"));
                    ((SisVersionEnvPreasignados) entidad)
                            .setRvVersionEnvPreAsig(attributes.getValue("RV_VERSION_ENV_PRE_ASIG"));
                    ((SisVersionEnvPreasignados) entidad).setRvVersionEnv(attributes.getValue("RV_VERSION_ENV"));
                    ((SisVersionEnvPreasignados) entidad).setvFecha(Funciones.dateToString(Funciones.getFechaHoy(),"dd/MM/yy"));
                } else {
                    // Any other table falls back to the generic SisVersion. Only REP_MENSAJES_CHAT
                    // lets RV_VERSION raise the maximum; other tables are recorded without
                    // affecting it.
                    if (attributes.getValue("V_NOM_TABLA").equals("REP_MENSAJES_CHAT")) {
                        //El "1" significa que la version leida es mayor que intMaxrvVersionSincro.
                        if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION"))
                                .compareTo(intMaxrvVersionSincro) == 1) {
                            intMaxrvVersionSincro = Funciones.stringToBigInteger(attributes.getValue("RV_VERSION"));
                        }
                    }
                    // Generic version row. Unlike the specialised variants it receives a GUID and
                    // an empty date text instead of today's date.
                    entidad = new SisVersion();
                    ((SisVersion) entidad).setvNomTabla(attributes.getValue("V_NOM_TABLA"));
                    entidad.setuGuid(attributes.getValue(SisVersion.U_GUID));
                    ((SisVersion) entidad).setRvVersion(attributes.getValue("RV_VERSION"));
                    ((SisVersion) entidad).setvFecha("");
                }
            }
        else if (localName.equals("ENVIOS")) {
            // Shipments read every attribute in both modes, so a deleted shipment still carries
            // its full data. Numeric and boolean fields go through the "" + value prefix, so a
            // missing attribute arrives at the converters as the text "null". The GUID is set in
            // the middle of the field list, not first.
            entidad = new Envios();
            ((Envios) entidad).setbAcuse(Funciones.stringToBoolean(""+attributes.getValue("B_ACUSE")));
            ((Envios) entidad).setbGestDes(Funciones.stringToBoolean(""+attributes.getValue("B_GEST_DES")));
            ((Envios) entidad).setbRetorno(Funciones.stringToBoolean(""+attributes.getValue("B_RETORNO")));
            ((Envios) entidad).setbSabado(Funciones.stringToBoolean(""+attributes.getValue("B_SABADO")));
            ((Envios) entidad).setdFecEntr(attributes.getValue("D_FEC_ENTR"));
            ((Envios) entidad).setdFecHoraAsigRep(attributes.getValue("D_FEC_HORA_ASIG_REP"));
            ((Envios) entidad).setdFecha(attributes.getValue("D_FECHA"));
            ((Envios) entidad).setfAnticipo(Funciones.stringToFloat(""+attributes.getValue("F_ANTICIPO")));
            ((Envios) entidad).setfCobCli(Funciones.stringToFloat(""+attributes.getValue("F_COB_CLI")));
            ((Envios) entidad).setfPeso(Funciones.stringToFloat(""+attributes.getValue("F_PESO")));
            ((Envios) entidad).setfPorteDeb(Funciones.stringToFloat(""+attributes.getValue("F_PORTE_DEB")));
            ((Envios) entidad).setfReembolso(Funciones.stringToFloat(""+attributes.getValue("F_REEMBOLSO")));
            ((Envios) entidad).setiBul(Funciones.stringToInt(""+attributes.getValue("I_BUL")));
            ((Envios) entidad).setuGuid(attributes.getValue(Envios.U_GUID));
            ((Envios) entidad).setuGuidEnvInc(attributes.getValue("U_GUID_ENV_INC"));
            ((Envios) entidad).setvAlbaran(attributes.getValue("V_ALBARAN"));
            ((Envios) entidad).setvCodAgeCargo(attributes.getValue("V_COD_AGE_CARGO"));
            ((Envios) entidad).setvCodAgeDes(attributes.getValue("V_COD_AGE_DES"));
            ((Envios) entidad).setvCodAgeOri(attributes.getValue("V_COD_AGE_ORI"));
            ((Envios) entidad).setvCodCli(attributes.getValue("V_COD_CLI"));
            ((Envios) entidad).setvCodCliDep(attributes.getValue("V_COD_CLI_DEP"));
            ((Envios) entidad).setvCodSalRuta(attributes.getValue("V_COD_SAL_RUTA"));
            ((Envios) entidad).setvCodTipoEst(attributes.getValue("V_COD_TIPO_EST"));
            ((Envios) entidad).setvCodTipoInc(attributes.getValue("V_COD_TIPO_INC"));
            ((Envios) entidad).setvCodTipoServ(attributes.getValue("V_COD_TIPO_SERV"));
            ((Envios) entidad).setvCpDes(attributes.getValue("V_CP_DES"));
            ((Envios) entidad).setvCpOri(attributes.getValue("V_CP_ORI"));
            ((Envios) entidad).setvDesSalRuta(attributes.getValue("V_DES_SAL_RUTA"));
            ((Envios) entidad).setvDesTipoServ(attributes.getValue("V_DES_TIPO_SERV"));
            ((Envios) entidad).setvDirDes(attributes.getValue("V_DIR_DES"));
            ((Envios) entidad).setvDirOri(attributes.getValue("V_DIR_ORI"));
            ((Envios) entidad).setvNomCli(attributes.getValue("V_NOM_CLI"));
            ((Envios) entidad).setvNomCliDep(attributes.getValue("V_NOM_CLI_DEP"));
            ((Envios) entidad).setvNomDes(attributes.getValue("V_NOM_DES"));
            ((Envios) entidad).setvNomOri(attributes.getValue("V_NOM_ORI"));
            ((Envios) entidad).setvNumDes(attributes.getValue("V_NUM_DES"));
            ((Envios) entidad).setvNumOri(attributes.getValue("V_NUM_ORI"));
            ((Envios) entidad).setvObs(attributes.getValue("V_OBS"));
            ((Envios) entidad).setvPersContacto(attributes.getValue("V_PERS_CONTACTO"));
            ((Envios) entidad).setvPisoDes(attributes.getValue("V_PISO_DES"));
            ((Envios) entidad).setvPisoOri(attributes.getValue("V_PISO_ORI"));
            ((Envios) entidad).setvPobDes(attributes.getValue("V_POB_DES"));
            ((Envios) entidad).setvPobOri(attributes.getValue("V_POB_ORI"));
            ((Envios) entidad).setvTipoViaDes(attributes.getValue("V_TIPO_VIA_DES"));
            ((Envios) entidad).setvTipoViaOri(attributes.getValue("V_TIPO_VIA_ORI"));
            ((Envios) entidad).setvTlfDes(attributes.getValue("V_TLF_DES"));
            ((Envios) entidad).setvTlfOri(attributes.getValue("V_TLF_ORI"));
            ((Envios) entidad).setvMensEntrPda(attributes.getValue("V_MENS_ENTR_PDA"));
            ((Envios) entidad).setvHorario(attributes.getValue("V_HORARIO"));
            ((Envios) entidad).setbFirmaOblig(Funciones.stringToBoolean("" + attributes.getValue("B_FIRMA_OBLIG")));
            ((Envios) entidad).setbDniOblig(Funciones.stringToBoolean("" + attributes.getValue("B_DNI_OBLIG")));
            ((Envios) entidad).setbPermiteInciRep(Funciones.stringToBoolean("" + attributes.getValue("B_PERMITE_INCI_REP")));
            ((Envios) entidad).setbValidaDni(Funciones.stringToBoolean("" + attributes.getValue("B_VALIDA_DNI")));
            ((Envios) entidad).setvCampo3(attributes.getValue("V_CAMPO_3"));
            ((Envios) entidad).setvMensEntrMov(attributes.getValue("V_MENS_ENTR_MOV"));
            ((Envios) entidad).setbEntrBuzonCli(Funciones.stringToBoolean("" + attributes.getValue("B_ENTR_BUZON_CLI")));
            ((Envios) entidad).setbEntrBuzonCliDep(Funciones.stringToBoolean("" + attributes.getValue("B_ENTR_BUZON_CLI_DEP")));
            ((Envios) entidad).setbDirDesModDes(Funciones.stringToBoolean("" + attributes.getValue("B_DIR_DES_MOD_DES")));
            ((Envios) entidad).setbTodosBultosLeidos(Funciones.stringToBoolean("" + attributes.getValue("B_TODOS_BULTOS_LEIDOS")));
            ((Envios) entidad).setvPin(attributes.getValue("V_PIN"));
            ((Envios) entidad).setvRef(attributes.getValue("V_REF"));
            ((Envios) entidad).setvCifOri(attributes.getValue("V_CIF_ORI"));
            ((Envios) entidad).setiIdHojaTrabajo(Funciones.stringToInt("" + attributes.getValue("I_ID_HOJA_TRABAJO")));
            ((Envios) entidad).setvCodHojaTrabajo(attributes.getValue("V_COD_HOJA_TRABAJO"));
            ((Envios) entidad).setdFecHoraHojaTrabajo(attributes.getValue("D_FEC_HORA_HOJA_TRABAJO"));
            ((Envios) entidad)
                    .setbDerivadoPuntoConv(Funciones.stringToBoolean("" + attributes.getValue("B_DERIVADO_PUNTO_CONV")));
            ((Envios) entidad).setvNomPuntoConv(attributes.getValue("V_NOM_PUNTO_CONV"));

        } else if (localName.equals("ENVIOS_USU")) {
            // Same attribute set as ENVIOS, with one difference: B_DIR_DES_MOD_DES is not read
            // here. A change made to one branch usually needs the same change in the other.
            entidad = new EnviosUsu();
            ((EnviosUsu) entidad).setbAcuse(Funciones.stringToBoolean(""+attributes.getValue("B_ACUSE")));
            ((EnviosUsu) entidad).setbGestDes(Funciones.stringToBoolean(""+attributes.getValue("B_GEST_DES")));
            ((EnviosUsu) entidad).setbRetorno(Funciones.stringToBoolean(""+attributes.getValue("B_RETORNO")));
            ((EnviosUsu) entidad).setbSabado(Funciones.stringToBoolean(""+attributes.getValue("B_SABADO")));
            ((EnviosUsu) entidad).setdFecEntr(attributes.getValue("D_FEC_ENTR"));
            ((EnviosUsu) entidad).setdFecHoraAsigRep(attributes.getValue("D_FEC_HORA_ASIG_REP"));
            ((EnviosUsu) entidad).setdFecha(attributes.getValue("D_FECHA"));
            ((EnviosUsu) entidad).setfAnticipo(Funciones.stringToFloat(""+attributes.getValue("F_ANTICIPO")));
            ((EnviosUsu) entidad).setfCobCli(Funciones.stringToFloat(""+attributes.getValue("F_COB_CLI")));
            ((EnviosUsu) entidad).setfPeso(Funciones.stringToFloat(""+attributes.getValue("F_PESO")));
            ((EnviosUsu) entidad).setfPorteDeb(Funciones.stringToFloat(""+attributes.getValue("F_PORTE_DEB")));
            ((EnviosUsu) entidad).setfReembolso(Funciones.stringToFloat(""+attributes.getValue("F_REEMBOLSO")));
            ((EnviosUsu) entidad).setiBul(Funciones.stringToInt(""+attributes.getValue("I_BUL")));
            ((EnviosUsu) entidad).setuGuid(attributes.getValue(EnviosUsu.U_GUID));
            ((EnviosUsu) entidad).setuGuidEnvInc(attributes.getValue("U_GUID_ENV_INC"));
            ((EnviosUsu) entidad).setvAlbaran(attributes.getValue("V_ALBARAN"));
            ((EnviosUsu) entidad).setvCodAgeCargo(attributes.getValue("V_COD_AGE_CARGO"));
            ((EnviosUsu) entidad).setvCodAgeDes(attributes.getValue("V_COD_AGE_DES"));
            ((EnviosUsu) entidad).setvCodAgeOri(attributes.getValue("V_COD_AGE_ORI"));
            ((EnviosUsu) entidad).setvCodCli(attributes.getValue("V_COD_CLI"));
            ((EnviosUsu) entidad).setvCodCliDep(attributes.getValue("V_COD_CLI_DEP"));
            ((EnviosUsu) entidad).setvCodSalRuta(attributes.getValue("V_COD_SAL_RUTA"));
            ((EnviosUsu) entidad).setvCodTipoEst(attributes.getValue("V_COD_TIPO_EST"));
            ((EnviosUsu) entidad).setvCodTipoInc(attributes.getValue("V_COD_TIPO_INC"));
            ((EnviosUsu) entidad).setvCodTipoServ(attributes.getValue("V_COD_TIPO_SERV"));
            ((EnviosUsu) entidad).setvCpDes(attributes.getValue("V_CP_DES"));
            ((EnviosUsu) entidad).setvCpOri(attributes.getValue("V_CP_ORI"));
            ((EnviosUsu) entidad).setvDesSalRuta(attributes.getValue("V_DES_SAL_RUTA"));
            ((EnviosUsu) entidad).setvDesTipoServ(attributes.getValue("V_DES_TIPO_SERV"));
            ((EnviosUsu) entidad).setvDirDes(attributes.getValue("V_DIR_DES"));
            ((EnviosUsu) entidad).setvDirOri(attributes.getValue("V_DIR_ORI"));
            ((EnviosUsu) entidad).setvNomCli(attributes.getValue("V_NOM_CLI"));
            ((EnviosUsu) entidad).setvNomCliDep(attributes.getValue("V_NOM_CLI_DEP"));
            ((EnviosUsu) entidad).setvNomDes(attributes.getValue("V_NOM_DES"));
            ((EnviosUsu) entidad).setvNomOri(attributes.getValue("V_NOM_ORI"));
            ((EnviosUsu) entidad).setvNumDes(attributes.getValue("V_NUM_DES"));
            ((EnviosUsu) entidad).setvNumOri(attributes.getValue("V_NUM_ORI"));
            ((EnviosUsu) entidad).setvObs(attributes.getValue("V_OBS"));
            ((EnviosUsu) entidad).setvPersContacto(attributes.getValue("V_PERS_CONTACTO"));
            ((EnviosUsu) entidad).setvPisoDes(attributes.getValue("V_PISO_DES"));
            ((EnviosUsu) entidad).setvPisoOri(attributes.getValue("V_PISO_ORI"));
            ((EnviosUsu) entidad).setvPobDes(attributes.getValue("V_POB_DES"));
            ((EnviosUsu) entidad).setvPobOri(attributes.getValue("V_POB_ORI"));
            ((EnviosUsu) entidad).setvTipoViaDes(attributes.getValue("V_TIPO_VIA_DES"));
            ((EnviosUsu) entidad).setvTipoViaOri(attributes.getValue("V_TIPO_VIA_ORI"));
            ((EnviosUsu) entidad).setvTlfDes(attributes.getValue("V_TLF_DES"));
            ((EnviosUsu) entidad).setvTlfOri(attributes.getValue("V_TLF_ORI"));
            ((EnviosUsu) entidad).setvMensEntrPda(attributes.getValue("V_MENS_ENTR_PDA"));
            ((EnviosUsu) entidad).setvHorario(attributes.getValue("V_HORARIO"));
            ((EnviosUsu) entidad).setbFirmaOblig(Funciones.stringToBoolean("" + attributes.getValue("B_FIRMA_OBLIG")));
            ((EnviosUsu) entidad).setbDniOblig(Funciones.stringToBoolean("" + attributes.getValue("B_DNI_OBLIG")));
            ((EnviosUsu) entidad).setbPermiteInciRep(Funciones.stringToBoolean("" + attributes.getValue("B_PERMITE_INCI_REP")));
            ((EnviosUsu) entidad).setbValidaDni(Funciones.stringToBoolean("" + attributes.getValue("B_VALIDA_DNI")));
            ((EnviosUsu) entidad).setvCampo3(attributes.getValue("V_CAMPO_3"));
            ((EnviosUsu) entidad).setvMensEntrMov(attributes.getValue("V_MENS_ENTR_MOV"));
            ((EnviosUsu) entidad).setbEntrBuzonCli(Funciones.stringToBoolean("" + attributes.getValue("B_ENTR_BUZON_CLI")));
            ((EnviosUsu) entidad).setbEntrBuzonCliDep(Funciones.stringToBoolean("" + attributes.getValue("B_ENTR_BUZON_CLI_DEP")));
            ((EnviosUsu) entidad).setbTodosBultosLeidos(Funciones.stringToBoolean("" + attributes.getValue("B_TODOS_BULTOS_LEIDOS")));
            ((EnviosUsu) entidad).setvPin(attributes.getValue("V_PIN"));
            ((EnviosUsu) entidad).setvRef(attributes.getValue("V_REF"));
            ((EnviosUsu) entidad).setvCifOri(attributes.getValue("V_CIF_ORI"));
            ((EnviosUsu) entidad).setiIdHojaTrabajo(Funciones.stringToInt("" + attributes.getValue("I_ID_HOJA_TRABAJO")));
            ((EnviosUsu) entidad).setvCodHojaTrabajo(attributes.getValue("V_COD_HOJA_TRABAJO"));
            ((EnviosUsu) entidad).setdFecHoraHojaTrabajo(attributes.getValue("D_FEC_HORA_HOJA_TRABAJO"));
            ((EnviosUsu) entidad)
                    .setbDerivadoPuntoConv(Funciones.stringToBoolean("" + attributes.getValue("B_DERIVADO_PUNTO_CONV")));
            ((EnviosUsu) entidad).setvNomPuntoConv(attributes.getValue("V_NOM_PUNTO_CONV"));
        } else if (localName.equals("ENV_BULTOS")){
            // A package row: shipment keys, package code, state, incident, assignment time, client
            // barcode and incident permission, read in both modes.
            entidad = new EnvBultos();
            entidad.setuGuid(attributes.getValue(EnvBultos.U_GUID));
            ((EnvBultos) entidad).setvCodAgeCargo(attributes.getValue("V_COD_AGE_CARGO"));
            ((EnvBultos) entidad).setvCodAgeOri(attributes.getValue("V_COD_AGE_ORI"));
            ((EnvBultos) entidad).setvAlbaran(attributes.getValue("V_ALBARAN"));
            ((EnvBultos) entidad).setvBul(attributes.getValue("V_BUL"));
            ((EnvBultos) entidad).setvCodTipoEst(attributes.getValue("V_COD_TIPO_EST"));
            ((EnvBultos) entidad).setvCodTipoInc(attributes.getValue("V_COD_TIPO_INC"));
            ((EnvBultos) entidad).setuGuidEnvInc(attributes.getValue("U_GUID_ENV_INC"));
            ((EnvBultos) entidad).setdFecHoraAsigRep(attributes.getValue("D_FEC_HORA_ASIG_REP"));
            ((EnvBultos) entidad).setvCodBarrasCli(attributes.getValue("V_COD_BARRAS_CLI"));
            ((EnvBultos) entidad).setbPermiteInciRep(Funciones.stringToBoolean("" + attributes.getValue("B_PERMITE_INCI_REP")));
        } else if (localName.equals("ENV_BULTOS_USU")){
            // The user variant of the package reads delivery date and delivery time instead of the
            // assignment time, and has no incident-permission flag.
            entidad = new EnvBultosUsu();
            entidad.setuGuid(attributes.getValue(EnvBultosUsu.U_GUID));
            ((EnvBultosUsu) entidad).setvCodAgeCargo(attributes.getValue("V_COD_AGE_CARGO"));
            ((EnvBultosUsu) entidad).setvCodAgeOri(attributes.getValue("V_COD_AGE_ORI"));
            ((EnvBultosUsu) entidad).setvAlbaran(attributes.getValue("V_ALBARAN"));
            ((EnvBultosUsu) entidad).setvBul(attributes.getValue("V_BUL"));
            ((EnvBultosUsu) entidad).setvCodTipoEst(attributes.getValue("V_COD_TIPO_EST"));
            ((EnvBultosUsu) entidad).setvCodTipoInc(attributes.getValue("V_COD_TIPO_INC"));
            ((EnvBultosUsu) entidad).setuGuidEnvInc(attributes.getValue("U_GUID_ENV_INC"));
            ((EnvBultosUsu) entidad).setdFecEntr(attributes.getValue("D_FEC_ENTR"));
            ((EnvBultosUsu) entidad).setdFecHoraEntr(attributes.getValue("D_FEC_HORA_ENTR"));
            ((EnvBultosUsu) entidad).setvCodBarrasCli(attributes.getValue("V_COD_BARRAS_CLI"));
        } else if (localName.equals("ENV_SERV_COMPLEMENTARIOS")){
            // Complementary service attached to a shipment. I_ID is converted to an int after the
            // "" + prefix. The image GUID links it to an image row.
            entidad = new EnvServComplementarios();
            entidad.setuGuid(attributes.getValue(EnvServComplementarios.U_GUID));
            ((EnvServComplementarios) entidad).setvCodAgeCargo(attributes.getValue("V_COD_AGE_CARGO"));
            ((EnvServComplementarios) entidad).setvCodAgeOri(attributes.getValue("V_COD_AGE_ORI"));
            ((EnvServComplementarios) entidad).setvAlbaran(attributes.getValue("V_ALBARAN"));
            ((EnvServComplementarios) entidad).setiId(Funciones.stringToInt("" + attributes.getValue("I_ID")));
            ((EnvServComplementarios) entidad).setvCodServComp(attributes.getValue("V_COD_SERV_COMP"));
            ((EnvServComplementarios) entidad).setdFecHoraAsigRep(attributes.getValue("D_FEC_HORA_ASIG_REP"));
            ((EnvServComplementarios) entidad).setuGuidEnvImagen(attributes.getValue("U_GUID_ENV_IMAGEN"));

        } else if (localName.equals("ENV_SERV_COMPLEMENTARIOS_USU")){
            // The user variant reads the delivery date in place of the rider assignment time.
            // Otherwise it matches the branch above.
            entidad = new EnvServComplementariosUsu();
            entidad.setuGuid(attributes.getValue(EnvServComplementariosUsu.U_GUID));
            ((EnvServComplementariosUsu) entidad).setvCodAgeCargo(attributes.getValue("V_COD_AGE_CARGO"));
            ((EnvServComplementariosUsu) entidad).setvCodAgeOri(attributes.getValue("V_COD_AGE_ORI"));
            ((EnvServComplementariosUsu) entidad).setvAlbaran(attributes.getValue("V_ALBARAN"));
            ((EnvServComplementariosUsu) entidad).setiId(Funciones.stringToInt("" + attributes.getValue("I_ID")));
            ((EnvServComplementariosUsu) entidad).setvCodServComp(attributes.getValue("V_COD_SERV_COMP"));
            ((EnvServComplementariosUsu) entidad).setdFecEntr(attributes.getValue("D_FEC_ENTR"));
            ((EnvServComplementariosUsu) entidad).setuGuidEnvImagen(attributes.getValue("U_GUID_ENV_IMAGEN"));

        } else if (localName.equals("ENV_IMAGENES")){
            // Image row. T_IMAGEN is stored as the attribute text, with no decoding done here. The
            // B_BAJA flag goes through the boolean converter.
            entidad = new EnvImagenes();
            entidad.setuGuid(attributes.getValue(EnvImagenes.U_GUID));
            ((EnvImagenes) entidad).setvCodAgeCargo(attributes.getValue("V_COD_AGE_CARGO"));
            ((EnvImagenes) entidad).setvCodAgeOri(attributes.getValue("V_COD_AGE_ORI"));
            ((EnvImagenes) entidad).setvAlbaran(attributes.getValue("V_ALBARAN"));
            ((EnvImagenes) entidad).setiId(Funciones.stringToInt("" + attributes.getValue("I_ID")));
            ((EnvImagenes) entidad).setvCodTipoImagen(attributes.getValue("V_COD_TIPO_IMAGEN"));
            ((EnvImagenes) entidad).setvNomFic(attributes.getValue("V_NOM_FIC"));
            ((EnvImagenes) entidad).setvTipoFic(attributes.getValue("V_TIPO_FIC"));
            ((EnvImagenes) entidad).setdFecHoraAsigRep(attributes.getValue("D_FEC_HORA_ASIG_REP"));
            ((EnvImagenes) entidad).setbBaja(Funciones.stringToBoolean("" + attributes.getValue("B_BAJA")));
            ((EnvImagenes) entidad).settImagen(attributes.getValue("T_IMAGEN"));
        } else if (localName.equals("ENV_IMAGENES_USU")){
            // The user variant of the image carries a delivery date instead of the assignment
            // time.
            entidad = new EnvImagenesUsu();
            entidad.setuGuid(attributes.getValue(EnvImagenesUsu.U_GUID));
            ((EnvImagenesUsu) entidad).setvCodAgeCargo(attributes.getValue("V_COD_AGE_CARGO"));
            ((EnvImagenesUsu) entidad).setvCodAgeOri(attributes.getValue("V_COD_AGE_ORI"));
            ((EnvImagenesUsu) entidad).setvAlbaran(attributes.getValue("V_ALBARAN"));
            ((EnvImagenesUsu) entidad).setiId(Funciones.stringToInt("" + attributes.getValue("I_ID")));
            ((EnvImagenesUsu) entidad).setvCodTipoImagen(attributes.getValue("V_COD_TIPO_IMAGEN"));
            ((EnvImagenesUsu) entidad).setvNomFic(attributes.getValue("V_NOM_FIC"));
            ((EnvImagenesUsu) entidad).setvTipoFic(attributes.getValue("V_TIPO_FIC"));
            ((EnvImagenesUsu) entidad).setdFecEntr(attributes.getValue("D_FEC_ENTR"));
            ((EnvImagenesUsu) entidad).setbBaja(Funciones.stringToBoolean("" + attributes.getValue("B_BAJA")));
            ((EnvImagenesUsu) entidad).settImagen(attributes.getValue("T_IMAGEN"));
        } else if (localName.equals("ENV_PREASIGNACIONES")){
            // A pre-assigned shipment adds the package code and distribution route to the usual
            // shipment fields. I_BUL is stored through setiBultos.
            entidad = new EnvPreasignados();
            ((EnvPreasignados) entidad).setvCodAgeCargo(attributes.getValue("V_COD_AGE_CARGO"));
            ((EnvPreasignados) entidad).setvCodAgeOri(attributes.getValue("V_COD_AGE_ORI"));
            ((EnvPreasignados) entidad).setvAlbaran(attributes.getValue("V_ALBARAN"));
            ((EnvPreasignados) entidad).setvBul(attributes.getValue("V_BUL"));
            ((EnvPreasignados) entidad).setvCodRutaDis(attributes.getValue("V_COD_RUTA_DIS"));
            ((EnvPreasignados) entidad).setbAcuse(Funciones.stringToBoolean(""+attributes.getValue("B_ACUSE")));
            ((EnvPreasignados) entidad).setbGestDes(Funciones.stringToBoolean(""+attributes.getValue("B_GEST_DES")));
            ((EnvPreasignados) entidad).setbRetorno(Funciones.stringToBoolean(""+attributes.getValue("B_RETORNO")));
            ((EnvPreasignados) entidad).setbSabado(Funciones.stringToBoolean(""+attributes.getValue("B_SABADO")));
            ((EnvPreasignados) entidad).setdFecEntr(attributes.getValue("D_FEC_ENTR"));
            ((EnvPreasignados) entidad).setdFecha(attributes.getValue("D_FECHA"));
            ((EnvPreasignados) entidad).setfAnticipo(Funciones.stringToFloat(""+attributes.getValue("F_ANTICIPO")));
            ((EnvPreasignados) entidad).setfCobCli(Funciones.stringToFloat(""+attributes.getValue("F_COB_CLI")));
            ((EnvPreasignados) entidad).setfPeso(Funciones.stringToFloat(""+attributes.getValue("F_PESO")));
            ((EnvPreasignados) entidad).setfPorteDeb(Funciones.stringToFloat(""+attributes.getValue("F_PORTE_DEB")));
            ((EnvPreasignados) entidad).setfReembolso(Funciones.stringToFloat(""+attributes.getValue("F_REEMBOLSO")));
            ((EnvPreasignados) entidad).setiBultos(Funciones.stringToInt(""+attributes.getValue("I_BUL")));
            ((EnvPreasignados) entidad).setuGuid(attributes.getValue(EnvPreasignados.U_GUID));
            ((EnvPreasignados) entidad).setuGuidEnvInc(attributes.getValue("U_GUID_ENV_INC"));
            ((EnvPreasignados) entidad).setvCodAgeDes(attributes.getValue("V_COD_AGE_DES"));
            ((EnvPreasignados) entidad).setvCodCli(attributes.getValue("V_COD_CLI"));
            ((EnvPreasignados) entidad).setvCodCliDep(attributes.getValue("V_COD_CLI_DEP"));
            ((EnvPreasignados) entidad).setvCodSalRuta(attributes.getValue("V_COD_SAL_RUTA"));
            ((EnvPreasignados) entidad).setvCodTipoEst(attributes.getValue("V_COD_TIPO_EST"));
            ((EnvPreasignados) entidad).setvCodTipoInc(attributes.getValue("V_COD_TIPO_INC"));
            ((EnvPreasignados) entidad).setvCodTipoServ(attributes.getValue("V_COD_TIPO_SERV"));
            ((EnvPreasignados) entidad).setvCpDes(attributes.getValue("V_CP_DES"));
            ((EnvPreasignados) entidad).setvCpOri(attributes.getValue("V_CP_ORI"));
            ((EnvPreasignados) entidad).setvDesSalRuta(attributes.getValue("V_DES_SAL_RUTA"));
            ((EnvPreasignados) entidad).setvDesTipoServ(attributes.getValue("V_DES_TIPO_SERV"));
            ((EnvPreasignados) entidad).setvDirDes(attributes.getValue("V_DIR_DES"));
            ((EnvPreasignados) entidad).setvDirOri(attributes.getValue("V_DIR_ORI"));
            ((EnvPreasignados) entidad).setvNomCli(attributes.getValue("V_NOM_CLI"));
            ((EnvPreasignados) entidad).setvNomCliDep(attributes.getValue("V_NOM_CLI_DEP"));
            ((EnvPreasignados) entidad).setvNomDes(attributes.getValue("V_NOM_DES"));
            ((EnvPreasignados) entidad).setvNomOri(attributes.getValue("V_NOM_ORI"));
            ((EnvPreasignados) entidad).setvNumDes(attributes.getValue("V_NUM_DES"));
            ((EnvPreasignados) entidad).setvNumOri(attributes.getValue("V_NUM_ORI"));
            ((EnvPreasignados) entidad).setvObs(attributes.getValue("V_OBS"));
            ((EnvPreasignados) entidad).setvPersContacto(attributes.getValue("V_PERS_CONTACTO"));
            ((EnvPreasignados) entidad).setvPisoDes(attributes.getValue("V_PISO_DES"));
            ((EnvPreasignados) entidad).setvPisoOri(attributes.getValue("V_PISO_ORI"));
            ((EnvPreasignados) entidad).setvPobDes(attributes.getValue("V_POB_DES"));
            ((EnvPreasignados) entidad).setvPobOri(attributes.getValue("V_POB_ORI"));
            ((EnvPreasignados) entidad).setvTipoViaDes(attributes.getValue("V_TIPO_VIA_DES"));
            ((EnvPreasignados) entidad).setvTipoViaOri(attributes.getValue("V_TIPO_VIA_ORI"));
            ((EnvPreasignados) entidad).setvTlfDes(attributes.getValue("V_TLF_DES"));
            ((EnvPreasignados) entidad).setvTlfOri(attributes.getValue("V_TLF_ORI"));
            ((EnvPreasignados) entidad).setvHorario(attributes.getValue("V_HORARIO"));
            ((EnvPreasignados) entidad).setvCampo3(attributes.getValue("V_CAMPO_3"));
            ((EnvPreasignados) entidad).setvRef(attributes.getValue("V_REF"));
            ((EnvPreasignados) entidad).setvCifOri(attributes.getValue("V_CIF_ORI"));
        } else if (localName.equals("ENV_BULTOS_CONTADOR_INC")){
            // I_INTENTOS is passed without the "" + prefix, so a missing attribute reaches
            // Funciones.stringToInt as null rather than as "null".
            entidad = new EnvBultosContadorInc();
            entidad.setuGuid(attributes.getValue(EnvBultosContadorInc.U_GUID));
            ((EnvBultosContadorInc) entidad).setvCodAgeCargo(attributes.getValue("V_COD_AGE_CARGO"));
            ((EnvBultosContadorInc) entidad).setvCodAgeOri(attributes.getValue("V_COD_AGE_ORI"));
            ((EnvBultosContadorInc) entidad).setvAlbaran(attributes.getValue("V_ALBARAN"));
            ((EnvBultosContadorInc) entidad).setvBul(attributes.getValue("V_BUL"));
            ((EnvBultosContadorInc) entidad).setvCodTipoInc(attributes.getValue("V_COD_TIPO_INC"));
            ((EnvBultosContadorInc) entidad).setiIntentos(Funciones.stringToInt(attributes.getValue("I_INTENTOS")));
        } else if (localName.equals("HOJAS_TRABAJO_ENVIOS")){
            // A worksheet shipment combines the worksheet id, read-by-rider flag and route with a
            // full copy of the shipment fields. Like ENVIOS, it is read in both modes.
            entidad = new HojasTrabajoEnvios();
            entidad.setuGuid(attributes.getValue(HojasTrabajoEnvios.U_GUID));
            ((HojasTrabajoEnvios) entidad).setvCodAgeCargo(attributes.getValue("V_COD_AGE_CARGO"));
            ((HojasTrabajoEnvios) entidad).setvCodAgeOri(attributes.getValue("V_COD_AGE_ORI"));
            ((HojasTrabajoEnvios) entidad).setvAlbaran(attributes.getValue("V_ALBARAN"));
            ((HojasTrabajoEnvios) entidad).setvBul(attributes.getValue("V_BUL"));
            ((HojasTrabajoEnvios) entidad).setiIdHojaTrabajo(Funciones.stringToInt(""+attributes.getValue("I_ID_HOJA_TRABAJO")));
            ((HojasTrabajoEnvios) entidad).setbLeidoRep(Funciones.stringToBoolean(""+attributes.getValue("B_LEIDO_REP")));
            ((HojasTrabajoEnvios) entidad).setvCodRutaDis(attributes.getValue("V_COD_RUTA_DIS"));
            ((HojasTrabajoEnvios) entidad).setbAcuse(Funciones.stringToBoolean(""+attributes.getValue("B_ACUSE")));
            ((HojasTrabajoEnvios) entidad).setbGestDes(Funciones.stringToBoolean(""+attributes.getValue("B_GEST_DES")));
            ((HojasTrabajoEnvios) entidad).setbRetorno(Funciones.stringToBoolean(""+attributes.getValue("B_RETORNO")));
            ((HojasTrabajoEnvios) entidad).setbSabado(Funciones.stringToBoolean(""+attributes.getValue("B_SABADO")));
            ((HojasTrabajoEnvios) entidad).setdFecEntr(attributes.getValue("D_FEC_ENTR"));
            ((HojasTrabajoEnvios) entidad).setdFecha(attributes.getValue("D_FECHA"));
            ((HojasTrabajoEnvios) entidad).setfAnticipo(Funciones.stringToFloat(""+attributes.getValue("F_ANTICIPO")));
            ((HojasTrabajoEnvios) entidad).setfCobCli(Funciones.stringToFloat(""+attributes.getValue("F_COB_CLI")));
            ((HojasTrabajoEnvios) entidad).setfPeso(Funciones.stringToFloat(""+attributes.getValue("F_PESO")));
            ((HojasTrabajoEnvios) entidad).setfPorteDeb(Funciones.stringToFloat(""+attributes.getValue("F_PORTE_DEB")));
            ((HojasTrabajoEnvios) entidad).setfReembolso(Funciones.stringToFloat(""+attributes.getValue("F_REEMBOLSO")));
            ((HojasTrabajoEnvios) entidad).setiBultos(Funciones.stringToInt(""+attributes.getValue("I_BUL")));
            ((HojasTrabajoEnvios) entidad).setuGuidEnvInc(attributes.getValue("U_GUID_ENV_INC"));
            ((HojasTrabajoEnvios) entidad).setvCodAgeDes(attributes.getValue("V_COD_AGE_DES"));
            ((HojasTrabajoEnvios) entidad).setvCodCli(attributes.getValue("V_COD_CLI"));
            ((HojasTrabajoEnvios) entidad).setvCodCliDep(attributes.getValue("V_COD_CLI_DEP"));
            ((HojasTrabajoEnvios) entidad).setvCodSalRuta(attributes.getValue("V_COD_SAL_RUTA"));
            ((HojasTrabajoEnvios) entidad).setvCodTipoEst(attributes.getValue("V_COD_TIPO_EST"));
            ((HojasTrabajoEnvios) entidad).setvCodTipoInc(attributes.getValue("V_COD_TIPO_INC"));
            ((HojasTrabajoEnvios) entidad).setvCodTipoServ(attributes.getValue("V_COD_TIPO_SERV"));
            ((HojasTrabajoEnvios) entidad).setvCpDes(attributes.getValue("V_CP_DES"));
            ((HojasTrabajoEnvios) entidad).setvCpOri(attributes.getValue("V_CP_ORI"));
            ((HojasTrabajoEnvios) entidad).setvDesSalRuta(attributes.getValue("V_DES_SAL_RUTA"));
            ((HojasTrabajoEnvios) entidad).setvDesTipoServ(attributes.getValue("V_DES_TIPO_SERV"));
            ((HojasTrabajoEnvios) entidad).setvDirDes(attributes.getValue("V_DIR_DES"));
            ((HojasTrabajoEnvios) entidad).setvDirOri(attributes.getValue("V_DIR_ORI"));
            ((HojasTrabajoEnvios) entidad).setvNomCli(attributes.getValue("V_NOM_CLI"));
            ((HojasTrabajoEnvios) entidad).setvNomCliDep(attributes.getValue("V_NOM_CLI_DEP"));
            ((HojasTrabajoEnvios) entidad).setvNomDes(attributes.getValue("V_NOM_DES"));
            ((HojasTrabajoEnvios) entidad).setvNomOri(attributes.getValue("V_NOM_ORI"));
            ((HojasTrabajoEnvios) entidad).setvNumDes(attributes.getValue("V_NUM_DES"));
            ((HojasTrabajoEnvios) entidad).setvNumOri(attributes.getValue("V_NUM_ORI"));
            ((HojasTrabajoEnvios) entidad).setvObs(attributes.getValue("V_OBS"));
            ((HojasTrabajoEnvios) entidad).setvPersContacto(attributes.getValue("V_PERS_CONTACTO"));
            ((HojasTrabajoEnvios) entidad).setvPisoDes(attributes.getValue("V_PISO_DES"));
            ((HojasTrabajoEnvios) entidad).setvPisoOri(attributes.getValue("V_PISO_ORI"));
            ((HojasTrabajoEnvios) entidad).setvPobDes(attributes.getValue("V_POB_DES"));
            ((HojasTrabajoEnvios) entidad).setvPobOri(attributes.getValue("V_POB_ORI"));
            ((HojasTrabajoEnvios) entidad).setvTipoViaDes(attributes.getValue("V_TIPO_VIA_DES"));
            ((HojasTrabajoEnvios) entidad).setvTipoViaOri(attributes.getValue("V_TIPO_VIA_ORI"));
            ((HojasTrabajoEnvios) entidad).setvTlfDes(attributes.getValue("V_TLF_DES"));
            ((HojasTrabajoEnvios) entidad).setvTlfOri(attributes.getValue("V_TLF_ORI"));
            ((HojasTrabajoEnvios) entidad).setvHorario(attributes.getValue("V_HORARIO"));
            ((HojasTrabajoEnvios) entidad).setvCampo3(attributes.getValue("V_CAMPO_3"));
            ((HojasTrabajoEnvios) entidad).setvRef(attributes.getValue("V_REF"));
            ((HojasTrabajoEnvios) entidad).setvCifOri(attributes.getValue("V_CIF_ORI"));

            //Inicio seccion de las Recogidas.
        } else if (localName.equals("RECOGIDAS")) {
            // A pickup row is read in both modes, like shipments. The numbers and flags use the ""
            // + prefix; the worksheet id, code and time link it to a worksheet.
            entidad = new Recogidas();
            ((Recogidas) entidad).setbAutKm(Funciones.stringToBoolean(""+ attributes.getValue("B_AUT_KM")));
            ((Recogidas) entidad).setbSabado(Funciones.stringToBoolean(""+ attributes.getValue("B_SABADO")));
            ((Recogidas) entidad).setdFecHoraAlta(attributes.getValue("D_FEC_HORA_ALTA"));
            ((Recogidas) entidad).setdFecRec(attributes.getValue("D_FEC_REC"));
            ((Recogidas) entidad).setdFecHoraAsigRep(attributes.getValue("D_FEC_HORA_ASIG_REP"));
            ((Recogidas) entidad).setfAnticipo(Funciones.stringToFloat(""+ attributes.getValue("F_ANTICIPO")));
            ((Recogidas) entidad).setfPeso(Funciones.stringToFloat(""+ attributes.getValue("F_PESO")));
            ((Recogidas) entidad).setfValor(Funciones.stringToFloat(""+ attributes.getValue("F_VALOR")));
            ((Recogidas) entidad).setiBul(Funciones.stringToInt(""+ attributes.getValue("I_BUL")));
            ((Recogidas) entidad).setuGuid(attributes.getValue(Recogidas.U_GUID));
            ((Recogidas) entidad).setuGuidRecInc(attributes.getValue("U_GUID_REC_INC"));
            ((Recogidas) entidad).setvCod(attributes.getValue("V_COD"));
            ((Recogidas) entidad).setvCodAgeCargo(attributes.getValue("V_COD_AGE_CARGO"));
            ((Recogidas) entidad).setvCodAgeDes(attributes.getValue("V_COD_AGE_DES"));
            ((Recogidas) entidad).setvCodAgeOri(attributes.getValue("V_COD_AGE_ORI"));
            ((Recogidas) entidad).setvCodAgeSol(attributes.getValue("V_COD_AGE_SOL"));
            ((Recogidas) entidad).setvCodCli(attributes.getValue("V_COD_CLI"));
            ((Recogidas) entidad).setvCodRep(attributes.getValue("V_COD_REP"));
            ((Recogidas) entidad).setvCodTipoEst(attributes.getValue("V_COD_TIPO_EST"));
            ((Recogidas) entidad).setvCodTipoInc(attributes.getValue("V_COD_TIPO_INC"));
            ((Recogidas) entidad).setvCodTipoServ(attributes.getValue("V_COD_TIPO_SERV"));
            ((Recogidas) entidad).setvCodVeh(attributes.getValue("V_COD_VEH"));
            ((Recogidas) entidad).setvCpDes(attributes.getValue("V_CP_DES"));
            ((Recogidas) entidad).setvCpOri(attributes.getValue("V_CP_ORI"));
            ((Recogidas) entidad).setvDesTipoServ(attributes.getValue("V_DES_TIPO_SERV"));
            ((Recogidas) entidad).setvDesVeh(attributes.getValue("V_DES_VEH"));
            ((Recogidas) entidad).setvDirDes(attributes.getValue("V_DIR_DES"));
            ((Recogidas) entidad).setvDirOri(attributes.getValue("V_DIR_ORI"));
            ((Recogidas) entidad).setvNomCli(attributes.getValue("V_NOM_CLI"));
            ((Recogidas) entidad).setvNomDes(attributes.getValue("V_NOM_DES"));
            ((Recogidas) entidad).setvNomOri(attributes.getValue("V_NOM_ORI"));
            ((Recogidas) entidad).setvNomRep(attributes.getValue("V_NOM_REP"));
            ((Recogidas) entidad).setvNumDes(attributes.getValue("V_NUM_DES"));
            ((Recogidas) entidad).setvNumOri(attributes.getValue("V_NUM_ORI"));
            ((Recogidas) entidad).setvObs(attributes.getValue("V_OBS"));
            ((Recogidas) entidad).setvPersContacto(attributes.getValue("V_PERS_CONTACTO"));
            ((Recogidas) entidad).setvPisoDes(attributes.getValue("V_PISO_DES"));
            ((Recogidas) entidad).setvPisoOri(attributes.getValue("V_PISO_ORI"));
            ((Recogidas) entidad).setvPobDes(attributes.getValue("V_POB_DES"));
            ((Recogidas) entidad).setvPobOri(attributes.getValue("V_POB_ORI"));
            ((Recogidas) entidad).setvTipoViaDes(attributes.getValue("V_TIPO_VIA_DES"));
            ((Recogidas) entidad).setvTipoViaOri(attributes.getValue("V_TIPO_VIA_ORI"));
            ((Recogidas) entidad).setvTlfDes(attributes.getValue("V_TLF_DES"));
            ((Recogidas) entidad).setvTlfOri(attributes.getValue("V_TLF_ORI"));
            ((Recogidas) entidad).setvHorario(attributes.getValue("V_HORARIO"));
            ((Recogidas) entidad).setiNumDes(Funciones.stringToInt(""+ attributes.getValue("I_NUM_DES")));
            ((Recogidas) entidad).setvRef(attributes.getValue("V_REF"));
            ((Recogidas) entidad).setbPermiteInciRep(Funciones.stringToBoolean(""+ attributes.getValue("B_PERMITE_INCI_REP")));
            ((Recogidas) entidad).setiIdHojaTrabajo(Funciones.stringToInt(""+ attributes.getValue("I_ID_HOJA_TRABAJO")));
            ((Recogidas) entidad).setvCodHojaTrabajo(attributes.getValue("V_COD_HOJA_TRABAJO"));
            ((Recogidas) entidad).setdFecHoraHojaTrabajo(attributes.getValue("D_FEC_HORA_HOJA_TRABAJO"));

            //// FIN CARGA RECOGIDAS./
        } else if (localName.equals("SINC_ENTREGA_ENVIOS")) {
            // Sync acknowledgement. Only the GUID is read, which is all endElement needs to file
            // it.
            entidad = new SincEntregaEnvios();
            entidad.setuGuid(attributes.getValue(SincEntregaEnvios.U_GUID));
        } else if (localName.equals("SINC_ENTREGA_ENVIOS_USU")) {
            // User delivery acknowledgement: GUID only.
            entidad = new SincEntregaEnviosUsu();
            entidad.setuGuid(attributes.getValue(SincEntregaEnviosUsu.U_GUID));
        } else if (localName.equals("SINC_ENTREGA_ENVIOS_PARCIAL")) {
            // Partial delivery acknowledgement: GUID only.
            entidad = new SincEntregaEnviosParcial();
            entidad.setuGuid(attributes.getValue(SincEntregaEnviosParcial.U_GUID));
        } else if (localName.equals("SINC_ENTREGA_PIN")) {
            // PIN delivery acknowledgement: GUID only.
            entidad = new SincEntregaPin();
            entidad.setuGuid(attributes.getValue(SincEntregaPin.U_GUID));
        } else if (localName.equals("SINC_ENTREGA_PIN_USU")) {
            entidad = new SincEntregaPinUsu();
            entidad.setuGuid(attributes.getValue(SincEntregaPinUsu.U_GUID));
        } else if (localName.equals("SINC_ENVIOS_INCIDENCIA")) {
            // Shipment incident acknowledgement: GUID only.
            entidad = new SincEnviosIncidencia();
            entidad.setuGuid(attributes.getValue(SincEnviosIncidencia.U_GUID));
        } else if (localName.equals("SINC_RECOGIDAS_REALIZADAS")) {
            // Completed pickup acknowledgement: GUID only.
            entidad = new SincRecogidasRealizadas();
            entidad.setuGuid(attributes.getValue(SincRecogidasRealizadas.U_GUID));
        } else if (localName.equals("SINC_RECOGIDAS_INCIDENCIA")) {
            entidad = new SincRecogidasIncidencia();
            entidad.setuGuid(attributes.getValue(SincRecogidasIncidencia.U_GUID));
        } else if (localName.equals("SINC_DOC_CAP")) {
            // Document capture acknowledgement. V_BULTOS is stored as text alongside the GUID.
            entidad = new SincDocCap();
            entidad.setuGuid(attributes.getValue(SincDocCap.U_GUID));
            ((SincDocCap) entidad).setvBultos(attributes.getValue("V_BULTOS"));
        } else if (localName.equals("SINC_COMPROBANTES")) {
            // Receipt acknowledgement: GUID only.
            entidad = new SincComprobantes();
            entidad.setuGuid(attributes.getValue(SincComprobantes.U_GUID));
        } else if (localName.equals("SINC_DOC_CAP_REC")) {
            entidad = new SincDocCapRec();
            entidad.setuGuid(attributes.getValue(SincDocCapRec.U_GUID));
        } else if (localName.equals("SINC_FIRMAS")) {
            // Signature acknowledgement. Like SINC_DOC_CAP, it also keeps V_BULTOS as text.
            entidad = new SincFirmas();
            entidad.setuGuid(attributes.getValue(SincFirmas.U_GUID));
            ((SincFirmas) entidad).setvBultos(attributes.getValue("V_BULTOS"));
        } else if (localName.equals("SINC_FIRMAS_REC")){
            entidad = new SincFirmasRec();
            entidad.setuGuid(attributes.getValue(SincFirmasRec.U_GUID));
        } else if (localName.equals("SINC_MENSAJES_LEIDOS")) {
            // Read-message acknowledgement: GUID only.
            entidad = new SincMensajesLeidos();
            entidad.setuGuid(attributes.getValue(SincMensajesLeidos.U_GUID));
            } else if (localName.equals("SERV_URB")) {
            // Urban service row, read in both modes. I_ID, I_TOTAL and F_KMS are converted after
            // the "" + prefix, and B_ACEPTADO_REP becomes a boolean. The rest is stored as text.
            entidad = new ServUrbanos();
            entidad.setuGuid(attributes.getValue(ServUrbanos.U_GUID));
            ((ServUrbanos) entidad).setvCodAge(attributes.getValue("V_COD_AGE"));
            ((ServUrbanos) entidad).setvCodServ(attributes.getValue("V_COD_SERV"));
            ((ServUrbanos) entidad).setiId(Funciones.stringToInt("" + attributes.getValue("I_ID")));
            ((ServUrbanos) entidad).setiTotal(Funciones.stringToInt("" + attributes.getValue("I_TOTAL")));
            ((ServUrbanos) entidad).setvEmpresa(attributes.getValue("V_EMPRESA"));
            ((ServUrbanos) entidad).setvDir(attributes.getValue("V_DIR"));
            ((ServUrbanos) entidad).setvTipoVia(attributes.getValue("V_TIPO_VIA"));
            ((ServUrbanos) entidad).setvNum(attributes.getValue("V_NUM"));
            ((ServUrbanos) entidad).setvPiso(attributes.getValue("V_PISO"));
            ((ServUrbanos) entidad).setvPob(attributes.getValue("V_POB"));
            ((ServUrbanos) entidad).setvPersContacto(attributes.getValue("V_PERS_CONTACTO"));
            ((ServUrbanos) entidad).setvTlf(attributes.getValue("V_TLF"));
            ((ServUrbanos) entidad).setfKms(Funciones.stringToFloat("" + attributes.getValue("F_KMS")));
            ((ServUrbanos) entidad).setdFecHoraAlta(attributes.getValue("D_FEC_HORA_ALTA"));
            ((ServUrbanos) entidad).setvCodUsuAlta(attributes.getValue("V_COD_USU_ALTA"));
            ((ServUrbanos) entidad).setvCodCliAlta(attributes.getValue("V_COD_CLI_ALTA"));
            ((ServUrbanos) entidad).setvCodCliDepAlta(attributes.getValue("V_COD_CLI_DEP_ALTA"));
            ((ServUrbanos) entidad).setvCodRep(attributes.getValue("V_COD_REP"));
            ((ServUrbanos) entidad).setvObs(attributes.getValue("V_OBS"));
            ((ServUrbanos) entidad).setvCp(attributes.getValue("V_CP"));
            ((ServUrbanos) entidad).setvObsInci(attributes.getValue("V_OBS_INCI"));
            ((ServUrbanos) entidad).setvNomEntr(attributes.getValue("V_NOM_ENTR"));
            ((ServUrbanos) entidad).setvDniEntr(attributes.getValue("V_DNI_ENTR"));
            ((ServUrbanos) entidad).setdFecHoraEntr(attributes.getValue("D_FEC_HORA_ENTR"));
            ((ServUrbanos) entidad).setvObsEntr(attributes.getValue("V_OBS_ENTR"));
            ((ServUrbanos) entidad).setbAceptadoRep(Funciones.stringToBoolean("" + attributes.getValue("B_ACEPTADO_REP")));
            ((ServUrbanos) entidad).setvCodPrior(attributes.getValue("V_COD_PRIOR"));
            ((ServUrbanos) entidad).setvDesPrior(attributes.getValue("V_DES_PRIOR"));
            ((ServUrbanos) entidad).setvCodCli(attributes.getValue("V_COD_CLI"));
            ((ServUrbanos) entidad).setvCodCliDep(attributes.getValue("V_COD_CLI_DEP"));
            ((ServUrbanos) entidad).setvNomCli(attributes.getValue("V_NOM_CLI"));
            ((ServUrbanos) entidad).setvNomCliDep(attributes.getValue("V_NOM_CLI_DEP"));
            ((ServUrbanos) entidad).setuGuidServ(attributes.getValue("U_GUID_SERV"));
            ((ServUrbanos) entidad).setvNomComprServ(attributes.getValue("V_NOM_COMPR_SERV"));
            ((ServUrbanos) entidad).setvDniComprServ(attributes.getValue("V_DNI_COMPR_SERV"));
            ((ServUrbanos) entidad).setvCodVeh(attributes.getValue("V_COD_VEH"));
        } else if (localName.equals("SINC_ENTREGA_SERV_URB")) {
            // Urban service delivery acknowledgement: GUID only.
            entidad = new SincEntregaServUrb();
            entidad.setuGuid(attributes.getValue(SincEntregaServUrb.U_GUID));
        } else if (localName.equals("SINC_ACEPTA_SERV_URB")) {
            // This branch is reached first for SINC_ACEPTA_SERV_URB, because the chain stops at
            // the first matching name.
            entidad = new SincAceptaServUrb();
            entidad.setuGuid(attributes.getValue(SincAceptaServUrb.U_GUID));
        } else if (localName.equals("SINC_FIRMAS_SERV_URB")) {
            entidad = new SincFirmasServUrb();
            entidad.setuGuid(attributes.getValue(SincFirmasServUrb.U_GUID));
        } else if (localName.equals("PUNTO_LECT")) {
            // Reading point row, read in both modes. Its four flags are converted from text, and
            // V_TIPO is kept as text.
            entidad = new PuntoLec();
            entidad.setuGuid(attributes.getValue(PuntoLec.U_GUID));
            ((PuntoLec) entidad).setvCod(attributes.getValue("V_COD"));
            ((PuntoLec) entidad).setvDes(attributes.getValue("V_DES"));
            ((PuntoLec) entidad).setbActivo(Funciones.stringToBoolean("" + attributes.getValue("B_ACTIVO")));
            ((PuntoLec) entidad).setbSoloAdmin(Funciones.stringToBoolean("" + attributes.getValue("B_SOLO_ADMIN")));
            ((PuntoLec) entidad).setbTracking(Funciones.stringToBoolean("" + attributes.getValue("B_TRACKING")));
            ((PuntoLec) entidad).setbMovilidad(Funciones.stringToBoolean("" + attributes.getValue("B_MOVILIDAD")));
            ((PuntoLec) entidad).setvTipo(attributes.getValue("V_TIPO"));
        } else if (localName.equals("RESUMEN_TRAZAS")) {
            //LO DEJAMOS EN BLANCO PORQUE AL HACER START DOCUMENT
            //YA SE HACE LO NECESARIO.
        } else if (localName.equals("ERROR")){
            // The error is added to the summary only when one exists. No entity is built, so
            // entidad stays as the previous end tag left it, normally null, and endElement files
            // nothing for this tag.
            if (resumenTrazas != null){
                // For example, LECTURA "ABC" with COD_ERROR "7" becomes an error holding the
                // reading text and the int 7. COD_ERROR has no "" + prefix, so a missing value
                // reaches stringToInt as null.
                ErroresTrazas errorActual = new ErroresTrazas(
                        attributes.getValue("LECTURA"),
                        Funciones.stringToInt(attributes.getValue("COD_ERROR")));
                resumenTrazas.getListaErrores().add(errorActual);
            }
        } else if (localName.equals("FALTA")){
            if (this.resumenTrazas != null){
                // A shortfall records the shipment with its read and total package counts. For
                // example, ENVIO "X", LEIDOS "3" and TOTAL "5" give a row with 3 of 5 read.
                FaltasTrazas faltaActual = new FaltasTrazas(
                        attributes.getValue("ENVIO"),
                        Funciones.stringToInt(attributes.getValue("LEIDOS")),
                        Funciones.stringToInt(attributes.getValue("TOTAL")));
                resumenTrazas.getListaFaltas().add(faltaActual);
            }
        } else if (localName.equals("SINC_GRABA_TRAZA_ENVIO")) {
            // Trace-recording acknowledgement: GUID only.
            entidad = new SincGrabaTrazaEnvio();
            entidad.setuGuid(attributes.getValue(SincGrabaTrazaEnvio.U_GUID));
        } else if (localName.equals("SINC_ASIGNA_REP_ENVIO")) {
            // Rider assignment acknowledgement: GUID only.
            entidad = new SincAsignaRepEnvio();
            entidad.setuGuid(attributes.getValue(SincAsignaRepEnvio.U_GUID));
        } else if (localName.equals("REPARTIDORES")) {
            // Rider row, read in both modes. I_ID_VEH_DEF has no "" + prefix, unlike B_ACTIVO two
            // lines below.
            entidad = new Repartidores();
            entidad.setuGuid(attributes.getValue(Repartidores.U_GUID));
            ((Repartidores) entidad).setiIdVehDef(Funciones.stringToInt(attributes.getValue("I_ID_VEH_DEF")));
            ((Repartidores) entidad).setvCod(attributes.getValue("V_COD"));
            ((Repartidores) entidad).setvNom(attributes.getValue("V_NOM"));
            ((Repartidores) entidad).setbActivo(Funciones.stringToBoolean("" + attributes.getValue("B_ACTIVO")));
            ((Repartidores) entidad).setvTlfs(attributes.getValue("V_TLFS"));
            ((Repartidores) entidad).setvCodVehDef(attributes.getValue("V_COD_VEH_DEF"));
            ((Repartidores) entidad).setvDesVehDef(attributes.getValue("V_DES_VEH_DEF"));
            ((Repartidores) entidad).setvCodTipoHojaTrabajoDef(attributes.getValue("V_COD_TIPO_HOJA_TRABAJO_DEF"));
            ((Repartidores) entidad).setvDesTipoHojaTrabajoDef(attributes.getValue("V_DES_TIPO_HOJA_TRABAJO_DEF"));
        } else if (localName.equals("SINC_ACEPTA_SERV_URB")){
            entidad = new SincAceptaServUrb();
            entidad.setuGuid(attributes.getValue(SincAceptaServUrb.U_GUID));
        } else if (localName.equals("SINC_REASIGNA_REP_SERV_URB")) {
                // Urban service reassignment acknowledgement: GUID only.
                entidad = new SincReasignaRepServUrb();
                entidad.setuGuid(attributes.getValue(SincReasignaRepServUrb.U_GUID));
        } else if (localName.equals("REC_DESTINOS")) {
                // Pickup destination row. I_ID and I_BUL are converted without the "" + prefix,
                // while F_PESO uses it.
                entidad = new RecDestinos();
                entidad.setuGuid(attributes.getValue(RecDestinos.U_GUID));
                ((RecDestinos) entidad).setvCodRec(attributes.getValue("V_COD_REC"));
                ((RecDestinos) entidad).setiId(Funciones.stringToInt(attributes.getValue("I_ID")));
                ((RecDestinos) entidad).setvCodTipoServ(attributes.getValue("V_COD_TIPO_SERV"));
                ((RecDestinos) entidad).setvDir(attributes.getValue("V_DIR"));
                ((RecDestinos) entidad).setvNom(attributes.getValue("V_NOM"));
                ((RecDestinos) entidad).setvNum(attributes.getValue("V_NUM"));
                ((RecDestinos) entidad).setvPiso(attributes.getValue("V_PISO"));
                ((RecDestinos) entidad).setvPob(attributes.getValue("V_POB"));
                ((RecDestinos) entidad).setvTipoVia(attributes.getValue("V_TIPO_VIA"));
                ((RecDestinos) entidad).setvTlf(attributes.getValue("V_TLF"));
                ((RecDestinos) entidad).setvRef(attributes.getValue("V_REF"));
                ((RecDestinos) entidad).setiBul(Funciones.stringToInt(attributes.getValue("I_BUL")));
                ((RecDestinos) entidad).setfPeso(Funciones.stringToFloat(""+attributes.getValue("F_PESO")));
                ((RecDestinos) entidad).setvObs(attributes.getValue("V_OBS"));
        } else if (localName.equals("SINC_FIRMAS_SERVICIOS")) {
            // Service signature acknowledgement: GUID only.
            entidad = new SincFirmasServicios();
            entidad.setuGuid(attributes.getValue(SincFirmasServicios.U_GUID));
        } else if (localName.equals("SINC_SERV_COMPROBANTES")) {
            // Service receipt acknowledgement: GUID only.
            entidad = new SincServComprobantes();
            entidad.setuGuid(attributes.getValue(SincServComprobantes.U_GUID));
        } else if (localName.equals("SERV_ARTI_CONFORME_CLI")) {
            // Article line of an urban service: agency, article code, service code and units as a
            // float.
            entidad = new ServArtiConformeCli();
            entidad.setuGuid(attributes.getValue(ServArtiConformeCli.U_GUID));
            ((ServArtiConformeCli) entidad).setvCodAge(attributes.getValue("V_COD_AGE"));
            ((ServArtiConformeCli) entidad).setvCodArti(attributes.getValue("V_COD_ARTI"));
            ((ServArtiConformeCli) entidad).setvCodServ(attributes.getValue("V_COD_SERV"));
            ((ServArtiConformeCli) entidad).setfUnidades(Funciones.stringToFloat("" + attributes.getValue("F_UNIDADES")));
        } else if (localName.equals("SINC_SERV_ARTI_CONFORME_CLI")) {
            // Acknowledgement for those article lines: GUID only.
            entidad = new SincServArtiConformeCli();
            entidad.setuGuid(attributes.getValue(SincServArtiConformeCli.U_GUID));
        } else if (localName.equals("VEHICULOS")) {
            // Vehicle row. Up to ten article codes are stored as text in their numbered slots,
            // read in both modes.
            entidad = new Vehiculos();
            entidad.setuGuid(attributes.getValue(Vehiculos.U_GUID));
            ((Vehiculos) entidad).setvCod(attributes.getValue("V_COD"));
            ((Vehiculos) entidad).setvDes(attributes.getValue("V_DES"));
            ((Vehiculos) entidad).setvCodArti1(attributes.getValue("V_COD_ARTI_1"));
            ((Vehiculos) entidad).setvCodArti2(attributes.getValue("V_COD_ARTI_2"));
            ((Vehiculos) entidad).setvCodArti3(attributes.getValue("V_COD_ARTI_3"));
            ((Vehiculos) entidad).setvCodArti4(attributes.getValue("V_COD_ARTI_4"));
            ((Vehiculos) entidad).setvCodArti5(attributes.getValue("V_COD_ARTI_5"));
            ((Vehiculos) entidad).setvCodArti6(attributes.getValue("V_COD_ARTI_6"));
            ((Vehiculos) entidad).setvCodArti7(attributes.getValue("V_COD_ARTI_7"));
            ((Vehiculos) entidad).setvCodArti8(attributes.getValue("V_COD_ARTI_8"));
            ((Vehiculos) entidad).setvCodArti9(attributes.getValue("V_COD_ARTI_9"));
            ((Vehiculos) entidad).setvCodArti10(attributes.getValue("V_COD_ARTI_10"));
        } else if (localName.equals("SINC_NUEVO_SERV_URB")) {
            // New urban service acknowledgement: GUID only.
            entidad = new SincNuevoServUrb();
            entidad.setuGuid(attributes.getValue(SincNuevoServUrb.U_GUID));
        } else if (localName.equals("SINC_ENVIOS_REPARTO")) {
            // Shipment-in-delivery acknowledgement: GUID only.
            entidad = new SincEnviosReparto();
            entidad.setuGuid(attributes.getValue(SincEnviosReparto.U_GUID));
        } else if (localName.equals("SINC_RECOGIDAS_REPARTO")) {
            // Pickup-in-delivery acknowledgement: GUID only.
            entidad = new SincRecogidasReparto();
            entidad.setuGuid(attributes.getValue(SincRecogidasReparto.U_GUID));
        } else if (localName.equals("SINC_DOC_CAP_NO_ASOC")){
            // Acknowledgement for documents captured without an association: GUID only.
            entidad = new SincDocCapNoAsoc();
            entidad.setuGuid(attributes.getValue(SincDocCapNoAsoc.U_GUID));
        } else if (localName.equals("VAR_GEN_TIPO_ACTU_TIPO_INCI")) {
            // Links an action type to an incident type. B_NO_ENTREGAR is stored as text, not
            // converted.
            entidad = new VarGenTipoActuTipoInci();
            entidad.setuGuid(attributes.getValue(VarGenTipoActuTipoInci.U_GUID));
            ((VarGenTipoActuTipoInci) entidad).setbNoEntregar(attributes.getValue("B_NO_ENTREGAR"));
            ((VarGenTipoActuTipoInci) entidad).setvCodTipoActu(attributes.getValue("V_COD_TIPO_ACTU"));
            ((VarGenTipoActuTipoInci) entidad).setvCodTipoInc(attributes.getValue("V_COD_TIPO_INC"));
        } else if (localName.equals("VAR_GEN_PUNTOS_CONV_TIPO_SERV_REP")) {
            // For a service type and incident type it stores an attempt count. I_NUM_INTENTOS is
            // passed without the "" + prefix.
            entidad = new VarGenPuntosConvTipoServRep();
            entidad.setuGuid(attributes.getValue(VarGenPuntosConvTipoServRep.U_GUID));
            ((VarGenPuntosConvTipoServRep) entidad)
                    .setvCodTipoServ(attributes.getValue("V_COD_TIPO_SERV"));
            ((VarGenPuntosConvTipoServRep) entidad)
                    .setvCodTipoInc(attributes.getValue("V_COD_TIPO_INC"));
            ((VarGenPuntosConvTipoServRep) entidad)
                    .setiNumIntentos(Funciones.stringToInt(attributes.getValue("I_NUM_INTENTOS")));
        } else if (localName.equals("REP_PLAN_RUTA")) {
            // Route plan entries take their GUID from U_GUID_SERV instead of the U_GUID constant,
            // so the entity is keyed by the planned service. V_TIPO_SERV goes into vTipo.
            entidad = new RepPlanRuta();
            entidad.setuGuid(attributes.getValue("U_GUID_SERV"));
            ((RepPlanRuta) entidad).setiOrden(Funciones.stringToInt("" + attributes.getValue("I_ORDEN")));
            ((RepPlanRuta) entidad).setvLatitud(attributes.getValue("V_LATITUD"));
            ((RepPlanRuta) entidad).setvLongitud(attributes.getValue("V_LONGITUD"));
            ((RepPlanRuta) entidad).setdFecHoraIni(attributes.getValue("D_FEC_HORA_INI"));
            ((RepPlanRuta) entidad).setdFecHoraFin(attributes.getValue("D_FEC_HORA_FIN"));
            ((RepPlanRuta) entidad).setvTipo(attributes.getValue("V_TIPO_SERV"));
        } else if (localName.equals("REP_PLAN_RUTA_COOR")) {
            // Route coordinates carry two orders and a latitude and longitude but no GUID.
            entidad = new RepPlanRutaCoor();
            ((RepPlanRutaCoor) entidad).setiOrdenRPR(Funciones.stringToInt("" + attributes.getValue("I_ORDEN_RPR")));
            ((RepPlanRutaCoor) entidad).setiOrden(Funciones.stringToInt("" + attributes.getValue("I_ORDEN")));
            ((RepPlanRutaCoor) entidad).setvLatitud(attributes.getValue("V_LATITUD"));
            ((RepPlanRutaCoor) entidad).setvLongitud(attributes.getValue("V_LONGITUD"));
        } else if (localName.equals("REP_PLAN_RUTA_ACTU_COOR")) {
            // The U_GUID_SERV value must be at least 37 characters long, or substring throws
            // StringIndexOutOfBoundsException.
            entidad = new RepPlanRutaSin();
            // El primer caracter de U_GUID_SERV es el tipo de servicio; le sigue el GUID sin llaves
            String strGuid = "{" + attributes.getValue("U_GUID_SERV").substring(1, 37) + "}";
            // For example, a value made of a one-letter type followed by 36 GUID characters gives
            // the GUID wrapped in braces, and the letter becomes vTipoServ.
            entidad.setuGuid(strGuid);
            ((RepPlanRutaSin) entidad).setvTipoServ(attributes.getValue("U_GUID_SERV").substring(0, 1));
            ((RepPlanRutaSin) entidad).setvLatitud(attributes.getValue("V_LATITUD"));
            ((RepPlanRutaSin) entidad).setvLongitud(attributes.getValue("V_LONGITUD"));
        } else if (localName.equals("VAR_GEN_MOT_INC_REC_FALLIDA")) {
            // I_ID is passed to setiId as text, not converted to a number here.
            entidad = new VarGenMotIncRecFallida();
            entidad.setuGuid(attributes.getValue(VarGenMotIncRecFallida.U_GUID));
            ((VarGenMotIncRecFallida) entidad).setiId(attributes.getValue("I_ID"));
            ((VarGenMotIncRecFallida) entidad).setvMotivo(attributes.getValue("V_MOTIVO"));
        } else if (localName.equals("POBLA_TRACKING")) {
            // This tag produces no entity, so endElement files nothing for it. A delete statement
            // is always queued, even when the row is not deleted, and is followed by an insert
            // tuple when the row is kept.
            entidad = null;
            //Eliminar
            sqlDeleteBatchPoblaTracking.add("delete from POBLA_TRACKING where "
                    + String.format("(V_CP = '%1$s' and V_COD_AGE = '%2$s') ",
                    escaparSql(attributes.getValue("V_CP")),
                    escaparSql(attributes.getValue("V_COD_AGE"))));
            // Only rows not marked B_BORRADO get an insert tuple, so a deleted pair is removed
            // without being added back. The value is passed without the "" + prefix.
            if (!Funciones.stringToBoolean(attributes.getValue("B_BORRADO"))) {
                // For example, V_CP "12345" and V_COD_AGE "A1" append ('12345', 'A1'), to the
                // statement. A comma follows each tuple, the last one included.
                sqlInsertBatchPoblaTracking += String.format("('%1$s', '%2$s'),",
                        escaparSql(attributes.getValue("V_CP")),
                        escaparSql(attributes.getValue("V_COD_AGE")));
            }
        } else if (localName.equals("AGENCIAS")) {
            // Agency row. Only the GUID is read in deletion mode; the code, name, route, address
            // fields, postcode and province are read in update mode.
            entidad = new Agencia();
            entidad.setuGuid(attributes.getValue(Agencia.U_GUID));
            if (modo == MODO_ACTUALIZACION) {
                ((Agencia) entidad).setvCod(attributes.getValue("V_COD"));
                ((Agencia) entidad).setvNom(attributes.getValue("V_NOM"));
                ((Agencia) entidad).setvRutaEnc(attributes.getValue("V_RUTA_ENC"));
                ((Agencia) entidad).setvDir(attributes.getValue("V_DIR"));
                ((Agencia) entidad).setvPob(attributes.getValue("V_POB"));
                ((Agencia) entidad).setvCp(attributes.getValue("V_CP"));
                ((Agencia) entidad).setvPro(attributes.getValue("V_PRO"));
            }
        } else if (localName.equals("TIPO_SERV")) {
            // Service type: code, description and priority flag, read in update mode only.
            entidad = new TipoServ();
            entidad.setuGuid(attributes.getValue(TipoServ.U_GUID));
            if (modo == MODO_ACTUALIZACION) {
                ((TipoServ) entidad).setvCod(attributes.getValue("V_COD"));
                ((TipoServ) entidad).setvDes(attributes.getValue("V_DES"));
                ((TipoServ) entidad).setbPrioritario(Funciones.stringToBoolean("" + attributes.getValue("B_PRIORITARIO")));
            }
        } else if (localName.equals("RUTAS_DISTRIBUCION")) {
            // Distribution route: codes, descriptions, group, reading point and warehouse-zone
            // flag, read in update mode only.
            entidad = new RutaDistribucion();
            entidad.setuGuid(attributes.getValue(RutaDistribucion.U_GUID));
            if (modo == MODO_ACTUALIZACION) {
                ((RutaDistribucion) entidad).setvCod(attributes.getValue("V_COD"));
                ((RutaDistribucion) entidad).setvDes(attributes.getValue("V_DES"));
                ((RutaDistribucion) entidad).setVDes2(attributes.getValue("V_DES_2"));
                ((RutaDistribucion) entidad).setvCodGrupoRutaDis(attributes.getValue("V_COD_GRUPO_RUTA_DIS"));
                ((RutaDistribucion) entidad).setvDesGrupoRutaDis(attributes.getValue("V_DES_GRUPO_RUTA_DIS"));
                ((RutaDistribucion) entidad).setvCodPunLec(attributes.getValue("V_COD_PUN_LEC"));
                ((RutaDistribucion) entidad).setbZonaUbicAlm(Funciones.stringToBoolean("" + attributes.getValue("B_ZONA_UBIC_ALM")));
            }
        } else if (localName.equals("RUTAS_DIS_CP")) {
            // Postcode range of a route, given as a start and end, read in update mode only.
            entidad = new RutaDisCp();
            entidad.setuGuid(attributes.getValue(RutaDisCp.U_GUID));
            if (modo == MODO_ACTUALIZACION) {
                ((RutaDisCp) entidad).setvCodRutDis(attributes.getValue("V_COD_RUT_DIS"));
                ((RutaDisCp) entidad).setvCpIni(attributes.getValue("V_CP_INI"));
                ((RutaDisCp) entidad).setvCpFin(attributes.getValue("V_CP_FIN"));
            }
        } else if (localName.equals("RUTAS_DIS_TIPO_SERV")) {
            // Service types allowed on a route, read in update mode only.
            entidad = new RutaDisTipoServ();
            entidad.setuGuid(attributes.getValue(RutaDisTipoServ.U_GUID));
            if (modo == MODO_ACTUALIZACION) {
                ((RutaDisTipoServ) entidad).setvCodRutDis(attributes.getValue("V_COD_RUT_DIS"));
                ((RutaDisTipoServ) entidad).setvCodTipoServ(attributes.getValue("V_COD_TIPO_SERV"));
            }
        } else if (localName.equals("ENVIOS_RUTA_DIS_NO_ASIGNABLES")) {
            // No GUID is set for this row. In update mode it stores the agency and waybill with
            // today's date using a four-digit year (dd/MM/yyyy), unlike the two-digit year of the
            // SisVersion rows.
            entidad = new RutaDisEnvNoAsig();
            if (modo == MODO_ACTUALIZACION) {
                ((RutaDisEnvNoAsig) entidad).setvCodAgeCargo(attributes.getValue("V_COD_AGE_CARGO"));
                ((RutaDisEnvNoAsig) entidad).setvAlbaran(attributes.getValue("V_ALBARAN"));
                ((RutaDisEnvNoAsig) entidad)
                        .setdFecha(Funciones.dateToString(Funciones.getFechaHoy(), "dd/MM/yyyy"));
            }
        } else if (localName.equals("SINC_PRE_ASIGNA_REP_ENVIO")) {
            // Pre-assignment acknowledgement: GUID only.
            entidad = new SincPreAsignaRepEnvio();
            entidad.setuGuid(attributes.getValue(SincPreAsignaRepEnvio.U_GUID));
        } else if (localName.equals("AGE_ZONAS_DISTRIBUCION")) {
            // The GUID attribute name is taken from the Agencia constant here, not from this
            // entity's own class.
            entidad = new AgeZonaDistribucion();
            entidad.setuGuid(attributes.getValue(Agencia.U_GUID));
            if (modo == MODO_ACTUALIZACION) {
                ((AgeZonaDistribucion) entidad).setvCodAgeDes(attributes.getValue("V_COD_AGE_DES"));
                ((AgeZonaDistribucion) entidad).setvZona(attributes.getValue("V_ZONA"));
            }
        } else if (localName.equals("SERVICIOS_COMPLEMENTARIOS")) {
            // Complementary service type. In update mode it reads the flags, the mobile message
            // and the image type code used for the RAES signature.
            entidad = new TipoServComplementarios();
            entidad.setuGuid(attributes.getValue(TipoServComplementarios.U_GUID));
            if (modo == MODO_ACTUALIZACION) {
                ((TipoServComplementarios) entidad).setvCod(attributes.getValue("V_COD"));
                ((TipoServComplementarios) entidad).setvDes(attributes.getValue("V_DES"));
                ((TipoServComplementarios) entidad)
                        .setbActivo(Funciones.stringToBoolean("" + attributes.getValue("B_ACTIVO")));
                ((TipoServComplementarios) entidad)
                        .setbAviMov(Funciones.stringToBoolean("" + attributes.getValue("B_AVI_MOV")));
                ((TipoServComplementarios) entidad)
                        .setvMensMov(attributes.getValue("V_MENS_MOV"));
                ((TipoServComplementarios) entidad)
                        .setbRAES(Funciones.stringToBoolean("" + attributes.getValue("B_RAES")));
                ((TipoServComplementarios) entidad)
                        .setvCodTipoImagenFirmaRaes(
                        attributes.getValue("V_COD_TIPO_IMAGEN_FIRMA_RAES"));
            }
        } else if (localName.equals("SINC_FORM_SERV_COMP_RAES")){
            // RAES form acknowledgement: GUID only.
            entidad = new SincFormServCompRAES();
            entidad.setuGuid(attributes.getValue(SincFormServCompRAES.U_GUID));
            } else if (localName.equals("TIPO_IMAGENES")) {
                // Image type: code, description and three flags, read in update mode only.
                entidad = new TipoImagenes();
                entidad.setuGuid(attributes.getValue(TipoImagenes.U_GUID));
                if (modo == MODO_ACTUALIZACION) {
                ((TipoImagenes) entidad).setvCod(attributes.getValue("V_COD"));
                ((TipoImagenes) entidad).setvDes(attributes.getValue("V_DES"));
                ((TipoImagenes) entidad)
                        .setbActivo(Funciones.stringToBoolean("" + attributes.getValue("B_ACTIVO")));
                ((TipoImagenes) entidad)
                        .setbMovilidad(Funciones.stringToBoolean("" + attributes.getValue("B_MOVILIDAD")));
                ((TipoImagenes) entidad)
                        .setbFirmaMov(Funciones.stringToBoolean("" + attributes.getValue("B_FIRMA_MOV")));
            }
        }  else if (localName.equals("SINC_GESTION_DOC_FOTOS")){
            // Photo document acknowledgement: GUID only.
            entidad = new SincGestionDocFotos();
            entidad.setuGuid(attributes.getValue(SincGestionDocFotos.U_GUID));
        } else if (localName.equals("SINC_GESTION_DOC_FIRMAS")){
            // Signature document acknowledgement: GUID only.
            entidad = new SincGestionDocFirmas();
            entidad.setuGuid(attributes.getValue(SincGestionDocFirmas.U_GUID));
        } else if (localName.equals("HOJAS_TRABAJO")) {
            // Worksheet header, read in update mode only. The ids are converted without the "" +
            // prefix, while B_REASIGNACION uses it.
            entidad = new HojasTrabajo();
            entidad.setuGuid(attributes.getValue(HojasTrabajo.U_GUID));
            if (modo == MODO_ACTUALIZACION) {
                ((HojasTrabajo) entidad).setiId(Funciones.stringToInt(attributes.getValue("I_ID")));
                ((HojasTrabajo) entidad).setvCod(attributes.getValue("V_COD"));
                ((HojasTrabajo) entidad).setvCodRep(attributes.getValue("V_COD_REP"));
                ((HojasTrabajo) entidad).setiIdVeh(Funciones.stringToInt(attributes.getValue("I_ID_VEH")));
                ((HojasTrabajo) entidad)
                        .setiIdVehRemolque(Funciones.stringToInt(attributes.getValue("I_ID_VEH_REMOLQUE")));
                ((HojasTrabajo) entidad)
                        .setvCodTipoHojaTrabajo(attributes.getValue("V_COD_TIPO_HOJA_TRABAJO"));
                ((HojasTrabajo) entidad)
                        .setdFecHoraProvisional(attributes.getValue("D_FEC_HORA_PROVISIONAL"));
                ((HojasTrabajo) entidad)
                        .setbReasignacion(Funciones.stringToBoolean("" + attributes.getValue("B_REASIGNACION")));
            }
        } else if (localName.equals("HOJAS_TRABAJO_USU")) {
            // The user variant of the worksheet reads exactly the same attributes as
            // HOJAS_TRABAJO.
            entidad = new HojasTrabajoUsu();
            entidad.setuGuid(attributes.getValue(HojasTrabajoUsu.U_GUID));
            if (modo == MODO_ACTUALIZACION) {
                ((HojasTrabajoUsu) entidad).setiId(Funciones.stringToInt(attributes.getValue("I_ID")));
                ((HojasTrabajoUsu) entidad).setvCod(attributes.getValue("V_COD"));
                ((HojasTrabajoUsu) entidad).setvCodRep(attributes.getValue("V_COD_REP"));
                ((HojasTrabajoUsu) entidad).setiIdVeh(Funciones.stringToInt(attributes.getValue("I_ID_VEH")));
                ((HojasTrabajoUsu) entidad)
                        .setiIdVehRemolque(Funciones.stringToInt(attributes.getValue("I_ID_VEH_REMOLQUE")));
                ((HojasTrabajoUsu) entidad)
                        .setvCodTipoHojaTrabajo(attributes.getValue("V_COD_TIPO_HOJA_TRABAJO"));
                ((HojasTrabajoUsu) entidad)
                        .setdFecHoraProvisional(attributes.getValue("D_FEC_HORA_PROVISIONAL"));
                ((HojasTrabajoUsu) entidad)
                        .setbReasignacion(Funciones.stringToBoolean("" + attributes.getValue("B_REASIGNACION")));
            }
        } else if (localName.equals("INVENTARIOS")){
            //Cabecera
            entidad = new Inventarios();
            // Inventory header: GUID, code and creation time, read in both modes.
            entidad.setuGuid(attributes.getValue(Inventarios.U_GUID));
            ((Inventarios) entidad).setvCod(attributes.getValue("V_COD"));
            ((Inventarios) entidad).setdFecHoraAlta(attributes.getValue("D_FEC_HORA_ALTA"));
        }  else if (localName.equals("HTR")){
            //Cabecera
            entidad = new HojasTrabajoResumen();
            // Worksheet summary, read in both modes. The short attribute names map one to one onto
            // the setters below, and the counts and amounts are converted without the "" + prefix.
            entidad.setuGuid(attributes.getValue(HojasTrabajoResumen.U_GUID));
            ((HojasTrabajoResumen) entidad).setiId(Funciones.stringToInt(attributes.getValue("ID")));
            ((HojasTrabajoResumen) entidad).setvCod(attributes.getValue("COD"));
            ((HojasTrabajoResumen) entidad).setvCodRep(attributes.getValue("CR"));
            ((HojasTrabajoResumen) entidad).setdFecHoraDefinitiva(attributes.getValue("FHD"));
            ((HojasTrabajoResumen) entidad).setiTotalEnviosPendientes(Funciones.stringToInt(attributes.getValue("TEP")));
            ((HojasTrabajoResumen) entidad).setiTotalEnviosIncidencia(Funciones.stringToInt(attributes.getValue("TEI")));
            ((HojasTrabajoResumen) entidad).setiTotalEnviosEntregados(Funciones.stringToInt(attributes.getValue("TEE")));
            ((HojasTrabajoResumen) entidad).setiTotalEnviosEntregadosAcuseRet(Funciones.stringToInt(attributes.getValue("TEEAR")));
            ((HojasTrabajoResumen) entidad).setfImporteTotalEconomicoEnviosEntregados(Funciones.stringToFloat(attributes.getValue("ITEEE")));
            ((HojasTrabajoResumen) entidad).setiTotalRecogidasPendientes(Funciones.stringToInt(attributes.getValue("TRP")));
            ((HojasTrabajoResumen) entidad).setiTotalRecogidasIncidencia(Funciones.stringToInt(attributes.getValue("TRI")));
            ((HojasTrabajoResumen) entidad).setiTotalRecogidasRealizadas(Funciones.stringToInt(attributes.getValue("TRR")));
            ((HojasTrabajoResumen) entidad).setfImporteTotalAnticipoRecogidasRealizadas(Funciones.stringToFloat(attributes.getValue("ITARR")));
            } else if (localName.equals("RUTAS_DIS_AGE")) {
                // Per-agency distribution route. It has the same fields as RUTAS_DISTRIBUCION plus
                // the agency code, read in update mode only.
                entidad = new RutaDisAge();
                entidad.setuGuid(attributes.getValue(RutaDisAge.U_GUID));
                if (modo == MODO_ACTUALIZACION) {
                    ((RutaDisAge) entidad).setvCodAge(attributes.getValue("V_COD_AGE"));
                    ((RutaDisAge) entidad).setvCod(attributes.getValue("V_COD"));
                    ((RutaDisAge) entidad).setvDes(attributes.getValue("V_DES"));
                    ((RutaDisAge) entidad).setVDes2(attributes.getValue("V_DES_2"));
                    ((RutaDisAge) entidad).setvCodGrupoRutaDis(attributes.getValue("V_COD_GRUPO_RUTA_DIS"));
                    ((RutaDisAge) entidad).setvDesGrupoRutaDis(attributes.getValue("V_DES_GRUPO_RUTA_DIS"));
                    ((RutaDisAge) entidad).setvCodPunLec(attributes.getValue("V_COD_PUN_LEC"));
                    ((RutaDisAge) entidad).setbZonaUbicAlm(Funciones.stringToBoolean("" + attributes.getValue("B_ZONA_UBIC_ALM")));
                }
            } else if (localName.equals("RUTAS_DIS_AGE_CP")) {
                // Per-agency postcode range of a route, read in update mode only.
                entidad = new RutaDisAgeCp();
                entidad.setuGuid(attributes.getValue(RutaDisAgeCp.U_GUID));
                if (modo == MODO_ACTUALIZACION) {
                    ((RutaDisAgeCp) entidad).setvCodAge(attributes.getValue("V_COD_AGE"));
                    ((RutaDisAgeCp) entidad).setvCodRutDis(attributes.getValue("V_COD_RUT_DIS"));
                    ((RutaDisAgeCp) entidad).setvCpIni(attributes.getValue("V_CP_INI"));
                    ((RutaDisAgeCp) entidad).setvCpFin(attributes.getValue("V_CP_FIN"));
                }
        } else if (localName.equals("RUTAS_DIS_AGE_TIPO_SERV")) {
            // Per-agency service types of a route, read in update mode only.
            entidad = new RutaDisAgeTipoServ();
            entidad.setuGuid(attributes.getValue(RutaDisAgeTipoServ.U_GUID));
            if (modo == MODO_ACTUALIZACION) {
                ((RutaDisAgeTipoServ) entidad).setvCodAge(attributes.getValue("V_COD_AGE"));
                ((RutaDisAgeTipoServ) entidad).setvCodRutDis(attributes.getValue("V_COD_RUT_DIS"));
                ((RutaDisAgeTipoServ) entidad).setvCodTipoServ(attributes.getValue("V_COD_TIPO_SERV"));
            }
        } else if (localName.equals("SINC_ENV_INCIDENCIAS") || localName.equals("SINC_REC_INCIDENCIAS")){
            // One entity type serves both incident tags. The tag name itself is stored in vTipo,
            // so later code can tell whether the row refers to a shipment or a pickup.
            entidad = new DetalleIncidencias();
            entidad.setuGuid(attributes.getValue(DetalleIncidencias.U_GUID));
            ((DetalleIncidencias) entidad).setvNomFic(attributes.getValue("V_NOM_FIC"));
            ((DetalleIncidencias) entidad).setvTipo(localName);

            // The linked GUID comes from U_GUID_ENV for shipment incidents and from U_GUID_REC for
            // pickup incidents.
            if (localName.equals("SINC_ENV_INCIDENCIAS")){
                ((DetalleIncidencias) entidad).setuGuidEnvRec(attributes.getValue("U_GUID_ENV"));
            } else {
                ((DetalleIncidencias) entidad).setuGuidEnvRec(attributes.getValue("U_GUID_REC"));
            }
        }
    }

    // Duplica las comillas simples para que el valor no rompa el literal SQL
    private static String escaparSql(String valor) {
        // Doubles each single quote so the value stays inside its SQL literal; for example a'b
        // becomes a''b. A null value stays null, and String.format then writes the text null into
        // the literal.
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Insert statement that grows with one tuple per POBLA_TRACKING row that is not deleted. It is
     * initialised once with the handler and never reset, so a reused handler keeps appending to
     * the same text.
     */
    private String sqlInsertBatchPoblaTracking = "insert into POBLA_TRACKING (V_CP, V_COD_AGE) values";

    /**
     * Returns the accumulated text. If no row was kept, it is only the statement prefix with no
     * tuples.
     */
    public String getSqlInsertBatchPoblaTracking() {
        return sqlInsertBatchPoblaTracking;
    }

    /**
     * One delete statement per POBLA_TRACKING element, in document order. Like the insert text,
     * the list is never reset by startDocument or SINCRONIZACION.
     */
    private ArrayList<String> sqlDeleteBatchPoblaTracking = new ArrayList<>();

    /**
     * Returns the live list, so statements the caller removes or adds change the handler's own
     * list.
     */
    public ArrayList<String> getSqlDeleteBatchPoblaTracking() {
        return sqlDeleteBatchPoblaTracking;
    }

    /**
     * Fires for every closing tag, including containers such as MOD or BORRADOS. Because entidad
     * is cleared after it is filed, only the first end tag after an entity's start tag files it. A
     * later end tag finds null and does nothing.
     */
    @Override
    public void endElement(String uri, String localName,String qName) throws SAXException {
        // Stops characters from capturing text that appears after this end tag and before the next
        // start tag.
        currentElement = false;
        // Null after trace, structural and POBLA_TRACKING tags, and after any previous end tag. In
        // those cases nothing is filed.
        if (entidad != null) {

            // The default mode has no case, so an entity closed before any BORRADOS or MOD tag is
            // simply dropped.
            switch (modo) {
                case MODO_BORRADO:
                    // In deletion mode the entity usually carries just its GUID, since many
                    // branches fill other fields only in update mode.
                    addRegBorrar(entidad);
                    break;
                case MODO_ACTUALIZACION:
                    // Update mode queues the fully read entity for insertion or change.
                    addRegModificar(entidad);
                    break;
            }

            // Clearing prevents the same entity from being filed again by an enclosing end tag,
            // and from being filed in the wrong mode.
            entidad = null;
        }
    }

    /**
     * The parser may deliver an element's text in several calls. This method keeps only the first
     * chunk received after a start tag.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // The flag is true only between a start tag and its first text chunk or its end tag.
        if (currentElement) {
            // A new String is built because the parser can reuse the ch array after this call
            // returns.
            currentValue = new String(ch, start, length);
            // Clearing the flag makes later chunks of the same text, and whitespace between
            // elements, leave currentValue unchanged.
            currentElement = false;
        }
    }
}

/*
 * Runs a two-way synchronisation between the local SQLite store and a SOAP service. Pending local
 * rows become XML nodes, wrapped with the table versions the device already holds, and are posted
 * through ConexionSw to the SincPDA2 operation. Each reply is parsed by a fresh XMLHandler, and
 * its lists of rows to delete and rows to create or change are applied to the database, recording
 * delivery notifications along the way. execute drives the full pass in a fixed order (date check,
 * clock offset, cleanup, data, images, detail cleanup, notices) and ends by recomputing the static
 * pending-sync flag, while executeSellos sends only unattached captured documents. Each step opens
 * and closes the shared DBAdapter itself, and queued chat notifications are posted afterwards from
 * an AsyncTask.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.widget.Toast;

import com.sybero.envialianetmovil.Busqueda;
import com.sybero.envialianetmovil.DinaActivity;
import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.RepartosListActivity;
import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.DetalleIncidencias;
import com.sybero.envialianetmovil.entidades.Entidad;
import com.sybero.envialianetmovil.entidades.EnvBultos;
import com.sybero.envialianetmovil.entidades.EnvBultosContadorInc;
import com.sybero.envialianetmovil.entidades.EnvBultosUsu;
import com.sybero.envialianetmovil.entidades.EnvDesasignados;
import com.sybero.envialianetmovil.entidades.EnvImagenes;
import com.sybero.envialianetmovil.entidades.EnvImagenesUsu;
import com.sybero.envialianetmovil.entidades.EnvServComplementarios;
import com.sybero.envialianetmovil.entidades.EnvServComplementariosUsu;
import com.sybero.envialianetmovil.entidades.Envios;
import com.sybero.envialianetmovil.entidades.HojasTrabajoEnvios;
import com.sybero.envialianetmovil.entidades.Inventarios;
import com.sybero.envialianetmovil.entidades.OrdenReparto;
import com.sybero.envialianetmovil.entidades.RecDestinos;
import com.sybero.envialianetmovil.entidades.Recogidas;
import com.sybero.envialianetmovil.entidades.RepMensajesChat;
import com.sybero.envialianetmovil.entidades.RepPlanRuta;
import com.sybero.envialianetmovil.entidades.Repartos;
import com.sybero.envialianetmovil.entidades.ResumenTrazas;
import com.sybero.envialianetmovil.entidades.RutaDisEnvNoAsig;
import com.sybero.envialianetmovil.entidades.ServArtiConformeCli;
import com.sybero.envialianetmovil.entidades.ServUrbanos;
import com.sybero.envialianetmovil.entidades.SincComprobantes;
import com.sybero.envialianetmovil.entidades.SincDocCap;
import com.sybero.envialianetmovil.entidades.SincDocCapNoAsoc;
import com.sybero.envialianetmovil.entidades.SincDocCapRec;
import com.sybero.envialianetmovil.entidades.SincEntregaEnvios;
import com.sybero.envialianetmovil.entidades.SincEntregaEnviosParcial;
import com.sybero.envialianetmovil.entidades.SincEntregaPin;
import com.sybero.envialianetmovil.entidades.SincEnviosIncidencia;
import com.sybero.envialianetmovil.entidades.SincFirmas;
import com.sybero.envialianetmovil.entidades.SincFirmasRec;
import com.sybero.envialianetmovil.entidades.SincFirmasServicios;
import com.sybero.envialianetmovil.entidades.SincFormServCompRAES;
import com.sybero.envialianetmovil.entidades.SincGestionDocFirmas;
import com.sybero.envialianetmovil.entidades.SincGestionDocFotos;
import com.sybero.envialianetmovil.entidades.SincMensajesLeidos;
import com.sybero.envialianetmovil.entidades.SincNuevoServUrb;
import com.sybero.envialianetmovil.entidades.SincRecogidasIncidencia;
import com.sybero.envialianetmovil.entidades.SincRecogidasRealizadas;
import com.sybero.envialianetmovil.entidades.SincServArtiConformeCli;
import com.sybero.envialianetmovil.entidades.SincServComprobantes;
import com.sybero.envialianetmovil.entidades.SisVersion;
import com.sybero.envialianetmovil.entidades.VarGen;
import com.sybero.envialianetmovil.notificaciones.Notificaciones;
import com.sybero.envialianetmovil.services.Services;
import com.sybero.envialianetmovil.utils.ConexionSw;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.DinaException;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.Servicio;
import com.sybero.envialianetmovil.utils.SoapParser;
import com.sybero.envialianetmovil.utils.TipoParametro;
import com.sybero.envialianetmovil.utils.XMLHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Holds per-run state in fields (parsed handler, battery bucket, queued notifications) that
 * persists between calls. Only reiniciarVariables, at the start of execute, resets the
 * notification list; the handler is replaced on every parse. Public entry points are execute,
 * executeSellos, getResumenTrazas and the static borraArchivosResuadiales; everything else is a
 * step of those flows.
 */
public class Sincronizacion {

    /**
     * Used to register the battery receiver, read the device serial, build Configuracion and
     * Notificaciones instances, and pass into the static helpers that record reparto
     * notifications.
     */
    private Context context;
    /**
     * Supplies the session id for every SOAP call, the allowed days without syncing, the login
     * mode that picks the _USU tables, and the stored clock offset.
     */
    private Configuracion cfg;
    /**
     * Shared by every step. Writes open it with openForThread(true) and reads with
     * openForThread(false), and each step closes it in a finally block so the next step can reopen
     * it in the mode it needs.
     */
    private DBAdapter dbAdapter;
    /**
     * May be null. The UI error messages in execute check for it, but it is still handed to every
     * Servicio and to DinaActivity.actualizaContadorMensajesSinLerr.
     */
    private Activity activity;
    /**
     * Replaced by parseXml on every response and null until the first parse. realizarOperaciones,
     * comprobarRegistrosBorrar, comprobarRegistrosActualizar, actualizaPoblaTracking and
     * getResumenTrazas all read the lists it gathered from the latest reply.
     */
    private XMLHandler xmlHandler;
    /**
     * Battery bucket 1 to 5, or -1 when the intent lacks usable extras, written by
     * batteryLevelReceiver and sent as intNivelBateria with each request. It keeps the int default
     * of 0 until the receiver has run once.
     */
    private int iNivelBateria;
    /**
     * Filled by comprobarRegistrosActualizar when a new chat message must be announced, replaced
     * with an empty list by reiniciarVariables, and read by ForegroundCheckTask.onPostExecute to
     * post the notifications.
     */
    private List<Notificaciones.MensajeNotificacion> mensajesNotificaciones;

    /**
     * Builds its own Configuracion from the context, so settings written through cfg here are read
     * by later calls through the same object.
     */
    public Sincronizacion(Context context, DBAdapter dbAdapter, Activity activity) {
        this.context = context;
        this.dbAdapter = dbAdapter;
        this.activity = activity;
        cfg = new Configuracion(context);
    }

    /**
     * Sends each pending unattached captured document (from SincroDocCapNoAsociados) in its own
     * SincPDA2 request and stops at the first null response or DinaException, returning false in
     * that case. Nodes after the failing one are not sent in this call. Only server-ordered
     * deletions are applied after each reply, not inserts or updates. It does not call
     * setNivelBateria, so it reports whatever battery bucket the field already holds.
     */
    public boolean executeSellos(String urlServicio) throws DinaException {
        List<String> nodos= new ArrayList<>();
        nodos.addAll(new SincroDocCapNoAsociados(dbAdapter).getNodos());
        DinaLog.logInfo("Preparando xml...");
        boolean salida = true;
        String xml = "";

        int contador= 0;
        while (contador < nodos.size()) {
            try {
                xml = crearXml(nodos.get(contador));
                // Shortens the XML before logging it: it keeps everything up to 20 characters past
                // the start of the first T_IMAGEN, which is the 8-character name plus 12
                // characters of its value, adds "...", then resumes at the closing
                // "'/></SINC_IMAGENES>" marker, so the image payload is left out of the log.
                String xmlOfuscado = xml.substring(0, xml.indexOf("T_IMAGEN") + 20) + "..." + xml.substring(xml.indexOf("'/></SINC_IMAGENES>"));
                DinaLog.logInfo("XML enviado: " + xmlOfuscado);

                // Each request carries the built XML, the current battery bucket and the device
                // fields from cargarParametrosSincronizacion, and authenticates with the session
                // id held in cfg.
                SoapObject response = new ConexionSw(new Servicio(activity, urlServicio, "SincPDA2", cargarParametrosSincronizacion(xml, iNivelBateria)), cfg.getSessionId()).execute();
                if (response != null) {
                    String xmlRecibido = SoapParser.getString(response, "strServ");
                    DinaLog.logInfo("XML recibido: " + xmlRecibido);
                    // parseXml replaces xmlHandler, so comprobarRegistrosBorrar acts only on the
                    // deletions listed in this reply.
                    parseXml(xmlRecibido);
                    comprobarRegistrosBorrar();
                    DinaLog.logDebug("Hecho.");
                } else {
                    DinaLog.logWarning("El servidor no devolvió resultados.");
                    salida = false;
                    break;
                }
            } catch (DinaException error) {
                // A DinaException from the connection ends the loop with false. The full XML,
                // image data included, is logged here to help diagnose the failure.
                DinaLog.logInfo("No se ha podido sincronizar las imágenes. XML: ", error);
                DinaLog.logInfo(xml);
                salida = false;
                break;
            }
            contador++;
        }
        return salida;
    }

    /**
     * Full synchronisation pass, returning true only when both the data request and every image
     * request got a reply and were applied. The three preparation calls run before the try block,
     * so a DinaException from reading the last sync date reaches the caller directly and skips the
     * finally block. After the try block, the pending-sync flag is always recomputed and the
     * reparto list refreshed.
     */
    public boolean execute(String urlServicio) throws DinaException {
        boolean sincroDatos, sincroImagenes;
        boolean salida = false;
        // reiniciarVariables must run before any reply is applied, because
        // comprobarRegistrosActualizar appends to mensajesNotificaciones and would otherwise add
        // to the previous run's list.
        reiniciarVariables();
        setNivelBateria();
        // When the last sync is older than the configured limit, this wipes the local tables
        // before anything is sent, so stale pending rows are not uploaded.
        comprobarFechaHora(urlServicio);

        try {
            // Runs first so the stored clock offset is current before
            // actualizarFechaYHoraUltimaSincro uses it. A failure here throws, skipping both
            // uploads.
            sincronizarFechaYHora(urlServicio);
            borrarDatosAnteriores();
            sincroDatos = sincronizarDatos(urlServicio);
            // Set before the image step so that, if sincronizarImagenes throws, the result still
            // reflects the data request. For example, data true then an exception during images
            // returns true, while data false always returns false.
            salida = sincroDatos;
            sincroImagenes = sincronizarImagenes(urlServicio);
            salida = sincroDatos && sincroImagenes;
            // Detail rows (bultos, images, complementary services, destinations, incident
            // counters) are pruned only after both requests, so rows the server just changed are
            // in place before the where clauses from the entity classes are evaluated.
            borrarDatosDetalles();
            mostrarAvisos();
        } catch (Exception error) {
            // Matches the exact message text. This works for the clock step because
            // sincronizarFechaYHora rethrows a DinaException with the original message. Any other
            // text goes to the generic "service not responding" branch.
            if ("La sesion ha expirado.".equals(error.getMessage())) {
                try {
                    // Reconnects only, with no retry of the pass. salida keeps whatever was
                    // assigned before the failure, which is false when the clock step failed.
                    Services.getInstance(context, activity).reConectar();
                } catch (DinaException e) {
                    if (activity != null) {
                        // The Toast is built and shown inside runOnUiThread because execute can
                        // run off the main thread and Android view work must happen on it.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DinaLog.logInfo("La sessión ha expirado y no se ha podido volver a conectar.");
                                FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(context), "La sessión ha expirado y no se ha podido volver a conectar.", Toast.LENGTH_LONG);
                            }
                        });
                    }
                }
            } else {
                DinaLog.logError("Error al realizar la sincronización. ", error);
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DinaLog.logInfo("El servicio no responde.");
                            FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(context), "El servicio no responde.", Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        } finally {
            try {
                // Runs on success and failure alike, so Constantes.AVISA_SINC_PEND always reflects
                // the tables left after this pass. Errors here are logged and never change the
                // returned value.
                comprobarSincronizacionPendiente();
                DinaActivity.dinaActivityStatic.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Refreshes the list only when the activity stored in the static
                        // DinaActivity.dinaActivityStatic is a RepartosListActivity. Other screens
                        // are left alone.
                        if (DinaActivity.dinaActivityStatic instanceof RepartosListActivity) {
                            ((RepartosListActivity) DinaActivity.dinaActivityStatic).actualizaListado(false);
                        }
                    }
                });
            } catch (Exception e) {
                DinaLog.logError("No se ha podido comprobar si si hay datos pendientes de sincronizar. ", e);
            }
        }

        return salida;
    }

    /**
     * Starts ForegroundCheckTask and returns at once. The queued notifications are posted later,
     * on the main thread, from onPostExecute.
     */
    private void mostrarAvisos() {
        try {
            new ForegroundCheckTask().execute(context);
        } catch (Exception e){
            DinaLog.logError("No se ha podido comprobar si la app está en segundo plano. ", e);
        }
    }

    /**
     * Clears the static pending flag and starts a new notification list.
     * comprobarSincronizacionPendiente sets the flag again at the end of execute.
     */
    private void reiniciarVariables() {
        Constantes.AVISA_SINC_PEND = false;
        mensajesNotificaciones = new ArrayList<>();
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level to
     * batteryLevelReceiver without waiting for a change. The receiver unregisters itself after its
     * first delivery, so each call registers it anew.
     */
    private void setNivelBateria() {
        IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(batteryLevelReceiver, batteryLevelFilter);
    }

    /**
     * An empty or missing FecUltSinc value skips the day check entirely, so a device that has
     * never synced is not wiped. The value is parsed with the same MM/dd/yyyy HH:mm:ss pattern
     * that actualizarFechaYHoraUltimaSincro writes.
     */
    private void comprobarFechaHora(String urlServicio) throws DinaException {
        String fechaUltimaSincro = getFechaUltimaSincronizacion();
        if (fechaUltimaSincro != null && !fechaUltimaSincro.trim().equals("")) {
            comprobarDiasSinSincronizar(Funciones.stringToDate(fechaUltimaSincro, "MM/dd/yyyy HH:mm:ss"));
        }
        DinaLog.logInfo("fecha y hora comprobadas.");
    }

    /**
     * Returns the stored FecUltSinc text, or "" when VAR_GEN has no such row. Any failure while
     * opening or querying is turned into a DinaException, and execute does not catch it because
     * comprobarFechaHora runs outside its try block.
     */
    private String getFechaUltimaSincronizacion() throws DinaException {
        String res = "";
        try {
            dbAdapter.openForThread(false);
            Cursor cF = dbAdapter.query(true, "VAR_GEN", new String[]{"V_VALOR"}, "V_NOM = 'FecUltSinc'", null, null, null, null, null);
            // When several rows match, only the first value is used.
            if (cF != null && cF.getCount() > 0) {
                cF.moveToFirst();
                res = cF.getString(cF.getColumnIndex("V_VALOR"));
            }
            cF.close();
            DinaLog.logInfo("obtenida fecha de la ultima sincronización.");

        } catch (Exception error) {
            DinaLog.logError("No se ha obtenido la fecha de la ultima sincronizacion. ", error);
            throw new DinaException("No se ha obtenido la fecha de la última sincronización.");
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception error) {
                DinaLog.logError(" ", error);
            }
        }
        return res;
    }

    private void comprobarDiasSinSincronizar(Date fecUltSinc) {
        // Compared with a strict greater-than. With a limit of 3, a gap of 3 days keeps the data
        // and a gap of 4 wipes it.
        int diasSinSincronizar = Funciones.restarFechas(fecUltSinc, Funciones.getFechaHoy());
        DinaLog.logDebug(diasSinSincronizar + " dias, permitidos " + cfg.getDiasPermitidosSinSincronizar() + ".");
        if (diasSinSincronizar > cfg.getDiasPermitidosSinSincronizar()) {
            borrarTablasLocales();
        }
        DinaLog.logInfo("comprobado días sin sincronizar.");
    }

    /**
     * Deletes every row of the listed tables, including VAR_GEN, so FecUltSinc is gone as well and
     * the next run skips the day check until a sync writes it again. Table structure is untouched.
     */
    private void borrarTablasLocales() {
        DinaLog.logInfo("Borrando tablas locales...");

        // All deletes share one try block: if one of them throws, the tables after it keep their
        // rows and only a log entry records it. Nothing is thrown to the caller.
        try {
            dbAdapter.openForThread(true);
            dbAdapter.delete("DETALLE_INCIDENCIAS", null, null);
            dbAdapter.delete("ENVIOS", null, null);
            dbAdapter.delete("ENVIOS_USU", null, null);
            dbAdapter.delete("MSG_PRED", null, null);
            dbAdapter.delete("REP_MENSAJES_CHAT", null, null);
            dbAdapter.delete("RECOGIDAS", null, null);
            dbAdapter.delete("SINC_FIRMAS", null, null);
            dbAdapter.delete("SINC_FIRMAS_REC", null, null);
            dbAdapter.delete("SINC_ENTREGA_ENVIOS", null, null);
            dbAdapter.delete("SINC_ENTREGA_ENVIOS_USU", null, null);
            dbAdapter.delete("SINC_ENTREGA_ENVIOS_PARCIAL", null, null);
            dbAdapter.delete("SINC_ENTREGA_PIN", null, null);
            dbAdapter.delete("SINC_ENTREGA_PIN_USU", null, null);
            dbAdapter.delete("SINC_ENVIOS_INCIDENCIA", null, null);
            dbAdapter.delete("SINC_RECOGIDAS_INCIDENCIA", null, null);
            dbAdapter.delete("SINC_RECOGIDAS_REALIZADAS", null, null);
            dbAdapter.delete("SINC_MENSAJES", null, null);
            dbAdapter.delete("SINC_MENSAJES_LEIDOS", null, null);
            dbAdapter.delete("SINC_POSICION_GPS", null, null);
            dbAdapter.delete("SINC_DOC_CAP", null, null);
            dbAdapter.delete("SINC_DOC_CAP_REC", null, null);
            dbAdapter.delete("SINC_COMPROBANTES", null, null);
            dbAdapter.delete("SIS_VAR", null, null);
            dbAdapter.delete("SIS_VERSION", null, null);
            dbAdapter.delete("TIPO_ESTADOS", null, null);
            dbAdapter.delete("TIPO_INCIDENCIAS", null, null);
            dbAdapter.delete("VAR_GEN", null, null);
            dbAdapter.delete("SERV_URB", null, null);
            dbAdapter.delete("VEHICULOS", null, null);
            dbAdapter.delete("SINC_ACEPTA_SERV_URB", null, null);
            dbAdapter.delete("SINC_ENTREGA_SERV_URB", null, null);
            dbAdapter.delete("SINC_SERV_URB_INCIDENCIA", null, null);
            dbAdapter.delete("REC_DESTINOS", null, null);
            dbAdapter.delete("SINC_SERV_COMPROBANTES", null, null);
            dbAdapter.delete("SINC_SERV_ARTI_CONFORME_CLI", null, null);
            dbAdapter.delete("SINC_FIRMAS_SERVICIOS", null, null);
            dbAdapter.delete("SINC_NUEVO_SERV_URB", null, null);
            dbAdapter.delete("SINC_ENVIOS_REPARTO", null, null);
            dbAdapter.delete("SINC_RECOGIDAS_REPARTO", null, null);
            dbAdapter.delete("SERVICIOS_COMPLEMENTARIOS", null, null);
            dbAdapter.delete("TIPO_IMAGENES", null, null);
            dbAdapter.delete("HOJAS_TRABAJO", null, null);
            dbAdapter.delete("HOJAS_TRABAJO_USU", null, null);
            dbAdapter.delete("HOJAS_TRABAJO_ENVIOS", null, null);
        } catch (Exception e) {
            DinaLog.logError("No se ha podido borrar todas las tablas. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                DinaLog.logError(" ", e);
            }
        }
        DinaLog.logInfo("Hecho, borradas tablas locales.");
    }

    /**
     * Asks the SincFechaHora operation for the server time, then stores in cfg the millisecond
     * difference that Funciones.restarFechasMiliSegundos computes between the device clock and the
     * server time. Every failure is rethrown as a DinaException, so execute aborts the pass when
     * the clock cannot be synced.
     */
    private void sincronizarFechaYHora(String urlServicio) throws DinaException {
        DinaLog.logInfo("Sincronizando la fecha y la hora con la del servidor...");
        Servicio servicio = new Servicio(activity, urlServicio, "SincFechaHora");
        ConexionSw conexionSw = new ConexionSw(servicio, cfg.getSessionId());
        SoapObject response;
        try {
            response = conexionSw.execute();
            if (response != null) {
                String fecSer = SoapParser.getString(response, "Result");
                // The server value is expected in the form yyyy-MM-dd'T'HH:mm:ss without a zone,
                // and it is read in the device's default time zone. Any other shape raises the
                // ParseException handled below.
                Date fechaServidor = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(fecSer);
                Date fechaDispositivo = new Date(System.currentTimeMillis());
                // This offset is what actualizarFechaYHoraUltimaSincro adds to
                // System.currentTimeMillis when it stamps FecUltSinc.
                cfg.setDiferenciaTiempoAppYServer(Funciones.restarFechasMiliSegundos(fechaDispositivo, fechaServidor));
                DinaLog.logInfo("sincronizada la fecha y la hora con el servidor.");
            } else {
                throw new DinaException("No se ha obtenido respuesta al sincronizar la fecha y hora. " + servicio.getError());
            }
        } catch (ParseException e) {
            DinaLog.logError("Error parseando la fecha de sincronizacion. " + servicio.getError(), e);
            throw new DinaException("Se ha producido un error al interpretar el xml. " + servicio.getError());
        } catch (DinaException e) {
            DinaLog.logError("Error ejecutando el servicio. ", e);
            throw new DinaException(e.getMessage());
        } catch (Exception e) {
            DinaLog.logError("Error obteniendo la fecha de sincronizacion. ", e);
            throw new DinaException("No se ha podido realizar la sincronización de fecha y hora. " + servicio.getError());
        }
    }

    /**
     * Post-upload cleanup of detail tables. Each helper catches its own errors, so a failure in
     * one does not stop the rest.
     */
    private void borrarDatosDetalles() {
        borrarEnvBultos();
        borrarEnvImagenes();
        borrarEnvServComplementarios();
        borrarRecDestinos();
        borrarEnvBultosContadorInc();
    }

    /**
     * Pre-upload cleanup. Each call deletes rows matched by its entity's getWhereDelete clause in
     * its own open/close cycle, and errors are only logged, so the order matters only for logging.
     */
    private void borrarDatosAnteriores() {
        DinaLog.logInfo("Borrando datos anteriores...");
        borrarServLocales();
        borrarArticulosServicios();
        borrarMensajesRep();
        borrarOrdenReparto();
        borrarPlanRuta();
        borrarEnvNoAsig();
        borrarInventarios();
        borrarEnvBultosUsuEntregados();
        DinaLog.logInfo("Borrado de datos anteriores realizado.");
    }

    /**
     * Picks ENV_BULTOS or ENV_BULTOS_USU according to the login mode and takes the matching where
     * clause, built against the parent ENVIOS or ENVIOS_USU table. The same pattern is repeated
     * for images and complementary services below.
     */
    private void borrarEnvBultos() {
        try {
            int afectados = 0;
            String tabla = "ENV_BULTOS";
            String where = EnvBultos.getWhereDelete("ENVIOS");
            if (cfg.isLoginUsuario()) {
                tabla = "ENV_BULTOS_USU";
                where = EnvBultosUsu.getWhereDelete("ENVIOS_USU");
            }
            dbAdapter.openForThread(true);
            afectados = dbAdapter.delete(tabla, where, null);
            if (afectados > 0) {
                DinaLog.logInfo("Se han eliminado " + afectados + " env bultos.");
            }
        } catch (Exception e) {
            DinaLog.logError("No se han podido eliminar los env bultos. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                DinaLog.logError(" ", e);
            }
        }
    }

    private void borrarEnvImagenes() {
        try {
            int afectados = 0;
            String tabla = "ENV_IMAGENES";
            String where = EnvImagenes.getWhereDelete("ENVIOS");
            if (cfg.isLoginUsuario()) {
                tabla = "ENV_IMAGENES_USU";
                where = EnvImagenesUsu.getWhereDelete("ENVIOS_USU");
            }
            dbAdapter.openForThread(true);
            afectados = dbAdapter.delete(tabla, where, null);
            if (afectados > 0) {
                DinaLog.logInfo("Se han eliminado " + afectados + " env imagenes.");
            }
        } catch (Exception e) {
            DinaLog.logError("No se han podido eliminar los env imagenes. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                DinaLog.logError(" ", e);
            }
        }
    }

    private void borrarEnvServComplementarios() {
        try {
            int afectados = 0;
            String tabla = "ENV_SERV_COMPLEMENTARIOS";
            String where = EnvServComplementarios.getWhereDelete("ENVIOS");
            if (cfg.isLoginUsuario()) {
                tabla = "ENV_SERV_COMPLEMENTARIOS_USU";
                where = EnvServComplementariosUsu.getWhereDelete("ENVIOS_USU");
            }
            dbAdapter.openForThread(true);
            afectados = dbAdapter.delete(tabla, where, null);
            if (afectados > 0) {
                DinaLog.logInfo("Se han eliminado " + afectados + " env serv. complementarios.");
            }
        } catch (Exception e) {
            DinaLog.logError("No se han podido eliminar los env serv. complementarios. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                DinaLog.logError(" ", e);
            }
        }
    }

    /**
     * Has no _USU variant: the clause always refers to ENVIOS, whatever the login mode.
     */
    private void borrarEnvBultosContadorInc() {
        try {
            int afectados = 0;
            String tabla = "ENV_BULTOS_CONTADOR_INC";
            String where = EnvBultosContadorInc.getWhereDelete("ENVIOS");

            dbAdapter.openForThread(true);
            afectados = dbAdapter.delete(tabla, where, null);
            if (afectados > 0) {
                DinaLog.logInfo("Se han eliminado " + afectados + " contador incidencias de bultos.");
            }
        } catch (Exception e) {
            DinaLog.logError("No se han podido eliminar los contadores incidencias de bultos.", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                DinaLog.logError(" ", e);
            }
        }
    }

    /**
     * Uses a where clause that takes no parent table. The error message text is shared with
     * several other helpers, so the log line alone does not tell which table failed.
     */
    private void borrarRecDestinos() {
        try {
            int afectados = 0;
            String tabla = "REC_DESTINOS";
            String where = RecDestinos.getWhereDelete();
            dbAdapter.openForThread(true);
            afectados = dbAdapter.delete(tabla, where, null);

            if (afectados > 0) {
                DinaLog.logInfo("Se han eliminado " + afectados + " destinos.");
            }
        } catch (Exception e) {
            DinaLog.logError("No se han podido eliminar los envios. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                DinaLog.logError(" ", e);
            }
        }
    }

    /**
     * Removes the SERV_URB rows matched by ServUrbanos.getWhereDelete before the data request, so
     * rows the server still sends are recreated by comprobarRegistrosActualizar.
     */
    private void borrarServLocales() {
        try {
            int afectados = 0;
            String tabla = "SERV_URB";
            String where = ServUrbanos.getWhereDelete();
            dbAdapter.openForThread(true);
            afectados = dbAdapter.delete(tabla, where, null);

            if (afectados > 0) {
                DinaLog.logInfo("Se han eliminado " + afectados + " servicios locales.");
            }
        } catch (Exception e) {
            DinaLog.logError("No se han podido eliminar los envios. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                DinaLog.logError(" ", e);
            }
        }
    }

    private void borrarArticulosServicios() {
        try {
            int afectados = 0;
            String tabla = "SERV_ARTI_CONFORME_CLI";
            String where = ServArtiConformeCli.getWhereDelete();
            dbAdapter.openForThread(true);
            afectados = dbAdapter.delete(tabla, where, null);

            if (afectados > 0) {
                DinaLog.logInfo("Se han eliminado " + afectados + " servicios locales.");
            }
        } catch (Exception e) {
            DinaLog.logError("No se han podido eliminar los envios. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                DinaLog.logError(" ", e);
            }
        }
    }

    private void borrarMensajesRep() {
        try {
            int afectados = 0;
            String tabla = "REP_MENSAJES_CHAT";
            String where = RepMensajesChat.getWhereDelete();
            dbAdapter.openForThread(true);
            afectados = dbAdapter.delete(tabla, where, null);

            if (afectados > 0) {
                DinaLog.logInfo("Se han eliminado " + afectados + " mensajes.");
            }
        } catch (Exception e) {
            DinaLog.logError("No se han podido eliminar los envios. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                DinaLog.logError(" ", e);
            }
        }
    }

    private void borrarOrdenReparto() {
        try {
            int afectados = 0;
            String tabla = "ORDEN_REPARTO";
            String where = OrdenReparto.getWhereDelete();
            dbAdapter.openForThread(true);
            afectados = dbAdapter.delete(tabla, where, null);

            if (afectados > 0) {
                DinaLog.logInfo("Se han eliminado " + afectados + " ordenes de reparto.");
            }
        } catch (Exception e) {
            DinaLog.logError("No se han podido eliminar los envios. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                DinaLog.logError(" ", e);
            }
        }
    }

    private void borrarPlanRuta() {
        try {
            int afectados = 0;
            String tabla = "REP_PLAN_RUTA";
            String where = RepPlanRuta.getWhereDelete();
            dbAdapter.openForThread(true);
            afectados = dbAdapter.delete(tabla, where, null);
            if (afectados > 0) {
                DinaLog.logInfo("Se han eliminado " + afectados + " servicios de la planificación.");
            }
        } catch (Exception e) {
            DinaLog.logError("No se han podido eliminar la planificación. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                DinaLog.logError(" ", e);
            }
        }
    }

    /**
     * Clears the non-assignable route shipments matched by RutaDisEnvNoAsig.getWhereDelete.
     */
    private void borrarEnvNoAsig() {
        try {
            int afectados = 0;
            String tabla = "ENVIOS_RUTA_DIS_NO_ASIGNABLES";
            String where = RutaDisEnvNoAsig.getWhereDelete();
            dbAdapter.openForThread(true);
            afectados = dbAdapter.delete(tabla, where, null);
            if (afectados > 0) {
                DinaLog.logInfo("Se han eliminado " + afectados + " envios no asignables.");
            }
        } catch (Exception e) {
            DinaLog.logError("No se han podido eliminar los envios no asignables. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                DinaLog.logError(" ", e);
            }
        }
    }

    /**
     * The where clause is built outside the try, so an exception while building it propagates to
     * execute instead of being logged here.
     */
    private void borrarInventarios() {
        String where = Inventarios.getWhereDelete();
        try {
            int afectados = 0;
            String tabla = "INVENTARIOS";
            dbAdapter.openForThread(true);
            afectados = dbAdapter.delete(tabla, where, null);
            if (afectados > 0) {
                DinaLog.logInfo("Se han eliminado " + afectados + " inventarios.");
            }
        } catch (Exception e) {
            DinaLog.logError("No se han podido eliminar los inventarios. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                DinaLog.logError(" ", e);
            }
        }
    }

    /**
     * Runs on ENV_BULTOS_USU in both login modes, with the dedicated clause from
     * getWhereDeleteEnvBultosEntr rather than the parent-table clause used in borrarEnvBultos.
     */
    private void borrarEnvBultosUsuEntregados() {
        try {
            int afectados = 0;
            String tabla = "ENV_BULTOS_USU";
            String where = EnvBultosUsu.getWhereDeleteEnvBultosEntr();
            dbAdapter.openForThread(true);
            afectados = dbAdapter.delete(tabla, where, null);

            if (afectados > 0) {
                DinaLog.logInfo("Se han eliminado " + afectados + " env bultos usu entregados.");
            }
        } catch (Exception e) {
            DinaLog.logError("No se han podido eliminar los env bultos usu entregados. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                DinaLog.logError(" ", e);
            }
        }
    }

    /**
     * Static, so it can be called without a sync instance. It passes each capture, incident,
     * document and form image directory, plus the log directory, to
     * Funciones.borraArchivosResuadiales, which decides what to remove.
     */
    public static void borraArchivosResuadiales() {
        Funciones.borraArchivosResuadiales(SincDocCap.getDirImagenes());
        Funciones.borraArchivosResuadiales(SincDocCapRec.getDirImagenes());
        Funciones.borraArchivosResuadiales(SincEnviosIncidencia.getDirImagenes());
        Funciones.borraArchivosResuadiales(SincRecogidasIncidencia.getDirImagenes());
        Funciones.borraArchivosResuadiales(SincGestionDocFotos.getDirImagenes());
        Funciones.borraArchivosResuadiales(SincGestionDocFirmas.getDirImagenes());
        Funciones.borraArchivosResuadiales(SincFormServCompRAES.getDirImagenes());
        Funciones.borraArchivosResuadiales(DinaLog.getDirLog());
    }

    /**
     * Converts the first battery broadcast into a 1-to-5 bucket stored in iNivelBateria. The
     * receiver runs on the main thread, so the value is set some time after setNivelBateria
     * returns.
     */
    private BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            DinaLog.logDebug("Recuperando nivel de bateria...");
            // este viene con un registerReceiver, entonces hay que desregistrarlo para que no alerte todas las veces
            context.unregisterReceiver(this);
            // Both extras fall back to -1, and the guard below then leaves the bucket at -1. A
            // scale of 0 is also rejected, which avoids dividing by zero.
            int rawlevel = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);
            iNivelBateria = -1;
            if (rawlevel >= 0 && scale > 0) {
                // Integer percentage, computed before bucketing and truncated. For example, level
                // 50 on a scale of 255 gives 5000/255 = 19, so bucket 1. Level 57 on a scale of
                // 100 gives 57, so bucket 3. Exactly 80 or more is bucket 5.
                iNivelBateria = (rawlevel * 100) / scale;
                if (iNivelBateria < 20) {
                    iNivelBateria = 1;
                } else if (iNivelBateria < 40) {
                    iNivelBateria = 2;
                } else if (iNivelBateria < 60) {
                    iNivelBateria = 3;
                } else if (iNivelBateria < 80) {
                    iNivelBateria = 4;
                } else {
                    iNivelBateria = 5;
                }
            }
        }
    };

    /**
     * Sends each image node from SincroImagenes in its own request and applies the full
     * realizarOperaciones after each reply, so every accepted image is processed before the next
     * is sent. The first null response or DinaException stops the loop and returns false, leaving
     * later images pending.
     */
    private boolean sincronizarImagenes(String urlServicio) throws DinaException {
        DinaLog.logInfo("Sincronizando imagenes...");
        boolean salida = true;
        TipoSincro imagenes = new SincroImagenes(dbAdapter);
        List<String> nodos = new ArrayList<>();
        nodos.addAll(imagenes.getNodos());
        String xml = "";

        DinaLog.logDebug("Preparando xml...");
        int contador= 0;
        while (contador < nodos.size()) {
            try {
                xml = crearXml(nodos.get(contador));
                String xmlOfuscado = "";
                // Picks the markers for trimming the image payload out of the log line.
                // Signature-style nodes close with "' /></SINC_IMAGENES>" (with a space) and are
                // cut 20 characters after T_FIRMA. Capture and document nodes close without the
                // space and are cut after T_IMAGEN. Any other node is logged whole. The RAES test
                // comes first because those nodes also contain T_FIRMA.
                if(xml.indexOf("SINC_FORM_SERV_COMP_RAES")>=0){
                     xmlOfuscado = xml.substring(0, xml.indexOf("T_FIRMA") + 20) + "..." + xml.substring(xml.indexOf("' /></SINC_IMAGENES>"));
                }else if(xml.indexOf("T_FIRMA")>=0){
                    xmlOfuscado = xml.substring(0, xml.indexOf("T_FIRMA") + 20) + "..." + xml.substring(xml.indexOf("' /></SINC_IMAGENES>"));
                }else if(xml.indexOf("SINC_DOC_CAP")>=0){
                    xmlOfuscado = xml.substring(0, xml.indexOf("T_IMAGEN") + 20) + "..." + xml.substring(xml.indexOf("'/></SINC_IMAGENES>"));
                }else if(xml.indexOf("SINC_GESTION_DOC_FOTOS")>=0){
                    xmlOfuscado = xml.substring(0, xml.indexOf("T_IMAGEN") + 20) + "..." + xml.substring(xml.indexOf("'/></SINC_IMAGENES>"));
                }else if(xml.indexOf("SINC_GESTION_DOC_FIRMAS")>=0){
                    xmlOfuscado = xml.substring(0, xml.indexOf("T_IMAGEN") + 20) + "..." + xml.substring(xml.indexOf("'/></SINC_IMAGENES>"));
                }else{
                     xmlOfuscado = xml;
                }
                DinaLog.logInfo("XML enviado: " + xmlOfuscado);
                SoapObject response = new ConexionSw(new Servicio(activity, urlServicio, "SincPDA2", cargarParametrosSincronizacion(xml, iNivelBateria)), cfg.getSessionId()).execute();
                if (response != null) {
                    String xmlRecibido = SoapParser.getString(response, "strServ");
                    DinaLog.logDebug("XML recibido: " + xmlRecibido);
                    parseXml(xmlRecibido);
                    // Deletions here include the captured rows whose image file is removed in
                    // comprobarRegistrosBorrar. A DinaException from the update step lands in the
                    // catch below and ends the loop.
                    realizarOperaciones();

                    DinaLog.logDebug("Hecho.");
                } else {
                    DinaLog.logWarning("El servidor no devolvió resultados.");
                    salida = false;
                    break;
                }
            } catch (DinaException error) {
                DinaLog.logError("No se ha podido sincronizar las imágenes. XML: ", error);
                DinaLog.logError(xml);
                salida = false;
                break;
            }
            contador++;
        }
        return salida;
    }

    /**
     * Collects the nodes of every pending data type and sends them together in one request. They
     * appear inside MOD in the order of these addAll calls. A DinaException, from the call or from
     * applying the reply, is logged and turned into false instead of being thrown.
     */
    private boolean sincronizarDatos(String urlServicio) throws DinaException {
        List<String> xmlEntidades = new ArrayList<>();
        xmlEntidades.addAll(new SincroNuevoServUrb(dbAdapter).getNodos());
        xmlEntidades.addAll(new SincroPreAsignaRepEnvio(dbAdapter).getNodos());
        xmlEntidades.addAll(new SincroGrabaTrazaEnvio(dbAdapter).getNodos());
        xmlEntidades.addAll(new SincroEnviosIncidencia(dbAdapter).getNodos());
        xmlEntidades.addAll(new SincroEnviosReparto(dbAdapter).getNodos());
        xmlEntidades.addAll(new SincroEntregaEnvios(dbAdapter).getNodos());
        xmlEntidades.addAll(new SincroEntregaEnviosUsu(dbAdapter).getNodos());
        xmlEntidades.addAll(new SincroEntregaEnviosParcial(dbAdapter).getNodos());
        xmlEntidades.addAll(new SincroEntregaPin(dbAdapter).getNodos());
        xmlEntidades.addAll(new SincroEntregaPinUsu(dbAdapter).getNodos());
        xmlEntidades.addAll(new SincroRecogidasIncidencia(dbAdapter).getNodos());
        xmlEntidades.addAll(new SincroRecogidasReparto(dbAdapter).getNodos());
        xmlEntidades.addAll(new SincroRecogidasRealizadas(dbAdapter).getNodos());
        xmlEntidades.addAll(new SincroMensajesLeidos(dbAdapter).getNodos());
        xmlEntidades.addAll(new SincroMensajes(dbAdapter).getNodos());
        xmlEntidades.addAll(new SincroPosicionesGPS(dbAdapter).getNodos());
        xmlEntidades.addAll(new SincroAceptaServUrb(dbAdapter).getNodos());
        xmlEntidades.addAll(new SincroReasignaRepServUrb(dbAdapter).getNodos());
        xmlEntidades.addAll(new SincroServUrbIncidencia(dbAdapter).getNodos());
        xmlEntidades.addAll(new SincroEntregaServUrb(dbAdapter).getNodos());
        xmlEntidades.addAll(new SincroAsignaRepEnvio(dbAdapter).getNodos());
        xmlEntidades.addAll(new SincroServComprobantes(dbAdapter).getNodos());
        xmlEntidades.addAll(new SincroServArtiConformeCli(dbAdapter).getNodos());
        boolean salida;

        String xml = "";

        try {
            // With no pending rows the list is empty, and the request still goes out with an empty
            // MOD and the full CONS version list, so the server can return changes.
            xml = crearXml(xmlEntidades);
            DinaLog.logInfo("XML enviado: " + xml);
            SoapObject response = new ConexionSw(new Servicio(activity, urlServicio, "SincPDA2", cargarParametrosSincronizacion(xml, iNivelBateria)), cfg.getSessionId()).execute();
            if (response != null) {
                String xmlRecibido = SoapParser.getString(response, "strServ");
                DinaLog.logInfo("XML recibido: " + xmlRecibido);
                parseXml(xmlRecibido);
                // Applies the reply's deletions and changes, clears the sent messages and GPS
                // positions, and stamps the sync time. If comprobarRegistrosActualizar throws, the
                // steps after it are skipped for this reply.
                realizarOperaciones();
                DinaLog.logDebug("Hecho.");
                salida = true;
            } else {
                DinaLog.logWarning("El servidor no devolvió resultados.");
                salida = false;
            }
        } catch (DinaException error) {
            DinaLog.logError("No se ha podido sincronizar los datos. XML: ", error);
            DinaLog.logError(xml);
            salida = false;
        }
        return salida;
    }

    /**
     * Request parameters for SincPDA2: the XML as strPDA, the battery bucket, the fixed type
     * ANDROID, the device make, model and serial, and the FCM registration id, sent under the
     * parameter name strIdRegistroGCM.
     */
    private List<TipoParametro> cargarParametrosSincronizacion(String xml, int nBateria) {
        List<TipoParametro> parametros = new ArrayList<TipoParametro>();
        parametros.add(new TipoParametro("strPDA", xml));
        parametros.add(new TipoParametro("intNivelBateria", nBateria));
        parametros.add(new TipoParametro("strTipo", "ANDROID"));
        parametros.add(new TipoParametro("strMarca", FuncionesAndroid.getMarcaDispositivo()));
        parametros.add(new TipoParametro("strModelo", FuncionesAndroid.getModeloDispositivo()));
        parametros.add(new TipoParametro("strSerie", FuncionesAndroid.getSerialDispositivo(context)));
        parametros.add(new TipoParametro("strIdRegistroGCM", cfg.getIdRegistroFCM()));
        return parametros;
    }

    /**
     * Wraps a single node in a list so it goes through the same envelope and version list as a
     * batch.
     */
    private String crearXml(String moduloSinc) {
        List<String> datos = new ArrayList<>();
        datos.add(moduloSinc);
        return crearXml(datos);
    }

    /**
     * Builds the request body as SINCRONIZACION containing MOD (the nodes concatenated as given)
     * and CONS (one SIS_VERSION element per local version row). The string is always closed
     * properly: a database error only leaves CONS partially filled, since the catch logs and the
     * closing tags are appended after it.
     */
    private String crearXml(List<String> datos) {
        DinaLog.logDebug("Creando xml...");
        String xmlEnviar = "";
        xmlEnviar += "<SINCRONIZACION>";
        xmlEnviar += "<MOD>";
        if (datos != null && datos.size() > 0) {
            for (int i = 0; i < datos.size(); i++) {
                xmlEnviar += datos.get(i);
            }
        }
        xmlEnviar += "</MOD>";
        xmlEnviar += "<CONS>";
        // An anonymous SisVersion instance is created only to supply the table name and column
        // list for the query.
        SisVersion sisVersion = new SisVersion() {
        };
        try {
            dbAdapter.openForThread(false);
            Cursor cursor = dbAdapter.query(true,
                    sisVersion.getTable(),
                    sisVersion.getFields(),
                    null, null, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    String nombreTabla = cursor.getString(cursor.getColumnIndex("V_NOM_TABLA"));
                    // Rows with a null or blank table name produce no element.
                    if (nombreTabla != null && !nombreTabla.trim().equals("")) {
                        // Tables with several version counters send their real counters only when
                        // the row's V_FECHA, as dd/MM/yy, equals today's date. Otherwise every
                        // counter goes out as '0'. For example, an ENVIOS row stamped yesterday is
                        // sent with all five attributes '0', while a row stamped today sends its
                        // stored counters, with any null replaced by '0'.
                        if (nombreTabla.equals("ENVIOS") || nombreTabla.equals("ENVIOS_USU") || nombreTabla.equals("ENV_BULTOS_CONTADOR_INC")) {
                            String rvVersion = "0";
                            String rvEst = "0";
                            String rvInc = "0";
                            String rvSu = "0";
                            String rvHT = "0";
                            String fecha = cursor.getString(cursor.getColumnIndex("V_FECHA"));
                            if (fecha != null && fecha.equals(Funciones.dateToString(Funciones.getFechaHoy(), "dd/MM/yy"))) {
                                rvVersion = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_ENV")), "0");
                                rvInc = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_ENV_INC")), "0");
                                rvEst = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_ENV_EST")), "0");
                                rvSu = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_ENV_SEG_DIR")), "0");
                                rvHT = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_ENV_HT")), "0");
                            }
                            xmlEnviar += "<SIS_VERSION V_NOM_TABLA = '" + nombreTabla + "' RV_VERSION_ENV = '" + rvVersion + "' RV_VERSION_ENV_EST = '" + rvEst + "' RV_VERSION_ENV_INC = '" + rvInc + "' RV_VERSION_ENV_SEG_DIR = '" + rvSu + "' RV_VERSION_ENV_HT = '" + rvHT + "'/>";
                        } else if (nombreTabla.equals("HOJAS_TRABAJO_ENVIOS")) {
                            String rvVersion = "0";
                            String rvVersionHoja = "0";
                            String rvVersionEnv = "0";
                            String fecha = cursor.getString(cursor.getColumnIndex("V_FECHA"));
                            if (fecha != null && fecha.equals(Funciones.dateToString(Funciones.getFechaHoy(), "dd/MM/yy"))) {
                                rvVersion = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_HT_ENV")), "0");
                                rvVersionHoja = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_HT")), "0");
                                rvVersionEnv = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_ENV")), "0");
                            }
                            xmlEnviar += "<SIS_VERSION V_NOM_TABLA = '" + nombreTabla + "' RV_VERSION_HT_ENV = '" + rvVersion + "' RV_VERSION_HT = '" + rvVersionHoja + "' RV_VERSION_ENV = '" + rvVersionEnv + "'/>";
                        } else if (nombreTabla.equals("RECOGIDAS")) {
                            String rvVersion = "0";
                            String rvRec = "0";
                            String rvInc = "0";
                            String rvSu = "0";
                            String rvHT = "0";
                            String fecha = cursor.getString(cursor.getColumnIndex("V_FECHA"));
                            if (fecha != null && fecha.equals(Funciones.dateToString(Funciones.getFechaHoy(), "dd/MM/yy"))) {
                                rvVersion = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_REC")), "0");
                                rvInc = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_REC_INC")), "0");
                                rvRec = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_REC_EST")), "0");
                                rvSu = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_REC_SEG_DIR")), "0");
                                rvHT = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_REC_HT")), "0");
                            }
                            xmlEnviar += "<SIS_VERSION V_NOM_TABLA = '" + nombreTabla + "' RV_VERSION_REC = '" + rvVersion + "' RV_VERSION_REC_EST = '" + rvRec + "' RV_VERSION_REC_INC = '" + rvInc + "' RV_VERSION_REC_SEG_DIR = '" + rvSu + "' RV_VERSION_REC_HT = '" + rvHT + "'/>";
                        } else if (nombreTabla.equals("REC_DESTINOS")) {
                            String rvVersion = "0";
                            String rvDes = "0";
                            String rvHT = "0";
                            String fecha = cursor.getString(cursor.getColumnIndex("V_FECHA"));
                            if (fecha != null && fecha.equals(Funciones.dateToString(Funciones.getFechaHoy(), "dd/MM/yy"))) {
                                rvVersion = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_REC")), "0");
                                rvDes = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_REC_DES")), "0");
                                rvHT = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_REC_HT")), "0");
                            }
                            xmlEnviar += "<SIS_VERSION V_NOM_TABLA = '" + nombreTabla + "' RV_VERSION_REC = '" + rvVersion + "' RV_VERSION_REC_DES = '" + rvDes + "' RV_VERSION_REC_HT = '" + rvHT + "'/>";
                        } else if (nombreTabla.equals("RUTAS_DISTRIBUCION")) {
                            String rvVersion = "0";
                            String rvVersionGrupo = "0";
                            String fecha = cursor.getString(cursor.getColumnIndex("V_FECHA"));
                            if (fecha != null && fecha.equals(Funciones.dateToString(Funciones.getFechaHoy(), "dd/MM/yy"))) {
                                rvVersion = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_RUTA_DIS")), "0");
                                rvVersionGrupo = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_RUTA_DIS_GRUPO")), "0");
                            }
                            xmlEnviar += "<SIS_VERSION V_NOM_TABLA = '" + nombreTabla + "' RV_VERSION_RUTA_DIS = '" + rvVersion + "' RV_VERSION_RUTA_DIS_GRUPO = '" + rvVersionGrupo + "'/>";
                        } else if (nombreTabla.equals("RUTAS_DIS_AGE")) {
                            String rvVersion = "0";
                            String rvVersionRuta = "0";
                            String rvVersionGrupo = "0";
                            String fecha = cursor.getString(cursor.getColumnIndex("V_FECHA"));
                            if (fecha != null && fecha.equals(Funciones.dateToString(Funciones.getFechaHoy(), "dd/MM/yy"))) {
                                rvVersion = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_RUTA_DIS_AGE")), "0");
                                rvVersionRuta = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_RUTA_DIS")), "0");
                                rvVersionGrupo = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_RUTA_DIS_GRUPO")), "0");
                            }
                            xmlEnviar += "<SIS_VERSION V_NOM_TABLA = '" + nombreTabla + "' RV_VERSION_RUTA_DIS_AGE = '" + rvVersion + "' RV_VERSION_RUTA_DIS = '" + rvVersionRuta + "' RV_VERSION_RUTA_DIS_GRUPO = '" + rvVersionGrupo + "'/>";
                        } else if (nombreTabla.equals("ENV_IMAGENES") || nombreTabla.equals("ENV_IMAGENES_USU")) {
                            String rvVersionImagen = "0";
                            String rvVersionEnv = "0";
                            String rvVersionHT = "0";
                            String fecha = cursor.getString(cursor.getColumnIndex("V_FECHA"));
                            if (fecha != null && fecha.equals(Funciones.dateToString(Funciones.getFechaHoy(), "dd/MM/yy"))) {
                                rvVersionImagen = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_ENV_IMAGENES")), "0");
                                rvVersionEnv = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_ENV")), "0");
                                rvVersionHT = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_ENV_HT")), "0");
                            }
                            xmlEnviar += "<SIS_VERSION V_NOM_TABLA = '" + nombreTabla + "' RV_VERSION_ENV_IMAGENES = '" + rvVersionImagen + "' RV_VERSION_ENV = '" + rvVersionEnv + "' RV_VERSION_ENV_HT = '" + rvVersionHT + "'/>";
                        } else if (nombreTabla.equals("ENV_SERV_COMPLEMENTARIOS") || nombreTabla.equals("ENV_SERV_COMPLEMENTARIOS_USU")) {
                            String rvVersionServComp = "0";
                            String rvVersionEnv = "0";
                            String rvVersionHT = "0";
                            String fecha = cursor.getString(cursor.getColumnIndex("V_FECHA"));
                            if (fecha != null && fecha.equals(Funciones.dateToString(Funciones.getFechaHoy(), "dd/MM/yy"))) {
                                rvVersionServComp = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_ENV_SERV_COMP")), "0");
                                rvVersionEnv = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_ENV")), "0");
                                rvVersionHT = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_ENV_HT")), "0");
                            }
                            xmlEnviar += "<SIS_VERSION V_NOM_TABLA = '" + nombreTabla + "' RV_VERSION_ENV_SERV_COMP = '" + rvVersionServComp + "' RV_VERSION_ENV = '" + rvVersionEnv + "' RV_VERSION_ENV_HT = '" + rvVersionHT + "'/>";
                        } else if (nombreTabla.equals("ENV_BULTOS") || nombreTabla.equals("ENV_BULTOS_USU")) {
                            String rvVersion = "0";
                            String rvEst = "0";
                            String rvVersionBul_inc = "0";
                            String rvVersionEnv = "0";
                            String rvVersionInc = "0";
                            String rvVersionHT = "0";
                            String fecha = cursor.getString(cursor.getColumnIndex("V_FECHA"));
                            if (fecha != null && fecha.equals(Funciones.dateToString(Funciones.getFechaHoy(), "dd/MM/yy"))) {
                                rvVersion = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_ENV_BUL")), "0");
                                rvEst = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_ENV_BUL_EST")), "0");
                                rvVersionEnv = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_ENV")), "0");
                                rvVersionBul_inc = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_ENV_BUL_INC")), "0");
                                rvVersionInc = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_ENV_INC")), "0");
                                rvVersionHT = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_ENV_HT")), "0");
                            }
                            xmlEnviar += "<SIS_VERSION V_NOM_TABLA = '" + nombreTabla + "' RV_VERSION_ENV_BUL = '" + rvVersion + "' RV_VERSION_ENV_BUL_EST = '" + rvEst + "' RV_VERSION_ENV = '" + rvVersionEnv + "' RV_VERSION_ENV_BUL_INC = '" + rvVersionBul_inc + "' RV_VERSION_ENV_INC = '" + rvVersionInc + "' RV_VERSION_ENV_HT = '" + rvVersionHT + "'/>";
                        } else if (nombreTabla.equals("ENV_PREASIGNACIONES")) {
                            String rvVersionPreAsig = "0";
                            String rvVersionEnv = "0";
                            String fecha = cursor.getString(cursor.getColumnIndex("V_FECHA"));
                            if (fecha != null && fecha.equals(Funciones.dateToString(Funciones.getFechaHoy(), "dd/MM/yy"))) {
                                rvVersionPreAsig = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_ENV_PRE_ASIG")), "0");
                                rvVersionEnv = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_ENV")), "0");
                            }
                            xmlEnviar += "<SIS_VERSION V_NOM_TABLA = '" + nombreTabla + "' RV_VERSION_ENV_PRE_ASIG = '" + rvVersionPreAsig + "' RV_VERSION_ENV = '" + rvVersionEnv + "'/>";
                        } else {
                            String rvVersion = "0";
                            rvVersion = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION")), "0");
                            xmlEnviar += "<SIS_VERSION V_NOM_TABLA = '" + nombreTabla + "' RV_VERSION = '" + rvVersion + "' />";
                        }
                    }
                    cursor.moveToNext();
                }
                // The cursor is closed only when the loop completes. If a column read throws, the
                // catch below runs and the adapter is still closed in the finally block.
                cursor.close();
            }
        } catch (Exception error) {
            DinaLog.logError("Error al crear el xml. ", error);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                DinaLog.logError(" ", e);
            }
        }
        xmlEnviar += "</CONS>";
        xmlEnviar += "</SINCRONIZACION>";
        DinaLog.logDebug("Hecho, creado xml.");
        return xmlEnviar;
    }

    /**
     * Parses the reply with SAX into a new XMLHandler, which collects the rows to delete and
     * change, the tracking SQL, the trace summary and the highest version seen. Parse failures are
     * only logged, so the handler keeps whatever it collected before the error and the caller
     * applies that partial result.
     */
    private void parseXml(String xmlRecibido) {
        DinaLog.logDebug("Parseando xml...");
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // A new handler on every call keeps results from an earlier node or request out of the
            // lists applied for this reply.
            xmlHandler = new XMLHandler();
            xr.setContentHandler(xmlHandler);
            // Las entidades externas se resuelven como vacías
            xr.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // The reply string is encoded as UTF-8 bytes, so the parser decodes it as UTF-8 unless
            // the XML declaration names another encoding.
            ByteArrayInputStream inStream = new ByteArrayInputStream(xmlRecibido.getBytes("UTF-8"));
            InputSource inSource = new InputSource(inStream);
            xr.parse(inSource);
            DinaLog.logDebug("Hecho, parseado xml.");
        } catch (Exception error) {
            DinaLog.logError("No se ha podido parsear el xml. ", error);
        }
    }

    /**
     * Applies a parsed reply. Deletions run before updates, so a record listed for both is first
     * removed and then recreated by comprobarRegistrosActualizar. The local tables of sent
     * messages and GPS positions are emptied only once a reply has been received, and FecUltSinc
     * is restamped. A DinaException from the update step skips everything after it.
     */
    private void realizarOperaciones() throws DinaException {
        comprobarRegistrosBorrar();
        comprobarRegistrosActualizar();
        cfg.borraNotificacionesRecibidas();
        borrarMensajesEnviados();
        borrarPosicionesGPS();
        actualizaPoblaTracking();
        actualizarFechaYHoraUltimaSincro();
        Configuracion cf = new Configuracion(context);
        // The highest version seen in the reply is saved only when it is not "0", so a reply
        // without versions keeps the previously stored value.
        if(!xmlHandler.getMaxrvVersionSincronizado().toString().equals("0")) {
            cf.setUltimoRvVersionSincronizado(xmlHandler.getMaxrvVersionSincronizado().toString());
        }

        // Both static refreshes run after the database changes, so they see the rows just deleted
        // or inserted.
        DinaActivity.avisoEnviosDesasignados();
        DinaActivity.actualizaContadorMensajesSinLerr(activity);
    }

    /**
     * Runs the tracking deletes one by one, then the batched insert, each through the PDACliente
     * adapter, opened and closed around each statement instead of the shared dbAdapter.
     */
    private void actualizaPoblaTracking() {
        String sqlPoblaTracking = xmlHandler.getSqlInsertBatchPoblaTracking();
        ArrayList<String> resultDeletes = xmlHandler.getSqlDeleteBatchPoblaTracking();

        if(resultDeletes.size() > 0){
            for(String aDelete: resultDeletes){
               PDACliente.getInstanceDBAdapter(context).open(true);
               PDACliente.getInstanceDBAdapter(context).execSQL(aDelete);
               PDACliente.getInstanceDBAdapter(context).close();
            }
        }
        // The handler returns just the insert prefix when it has no rows, so equality with it
        // means there is nothing to insert. Otherwise each value tuple ends with a comma, and the
        // last character is dropped, turning "values (a,b),(c,d)," into "values (a,b),(c,d)".
        if(!sqlPoblaTracking.equals("insert into POBLA_TRACKING (V_CP, V_COD_AGE) values")) {
            sqlPoblaTracking = sqlPoblaTracking.substring(0, sqlPoblaTracking.length() - 1);
            PDACliente.getInstanceDBAdapter(context).open(true);

            PDACliente.getInstanceDBAdapter(context).execSQL(sqlPoblaTracking);
            PDACliente.getInstanceDBAdapter(context).close();
        }

    }
    /**
     * Returns the trace summary from the most recently parsed reply. It requires that parseXml has
     * run at least once on this instance, because xmlHandler is null before that.
     */
    public ResumenTrazas getResumenTrazas(){

        return  xmlHandler.getResumenTrazas();
    }

    /**
     * Deletes every record the reply marked for removal, each in its own open/write/close cycle,
     * so an error on one record is logged and the loop continues. Shipment parcels, pickups and
     * urban services first copy their identifying fields from the local row onto the entity, then
     * register a notification once the delete succeeds. Captured-image records lose their database
     * row only after their file is removed.
     */
    private void comprobarRegistrosBorrar() {
        List<Entidad> registrosABorrar = xmlHandler.getRegistrosPendientesBorrar();

        if (registrosABorrar != null && registrosABorrar.size() > 0) {
            DinaLog.logInfo("Hay registros a eliminar.");
            Entidad registro;
            for (int i = 0; i < registrosABorrar.size(); i++) {
                try {
                    dbAdapter.openForThread(true);
                    registro = registrosABorrar.get(i);
                    DinaLog.logWarning("Borrando " + registro.getTable() + ": " + registro.getuGuid() + ".");
                    // EnvBultosUsu is tested inside the EnvBultos branch, so it must extend
                    // EnvBultos to be handled here. The table name only changes which table the
                    // identifying columns are read from.
                    if (registro instanceof EnvBultos) {
                        String nT = "ENV_BULTOS";
                        if (registro instanceof EnvBultosUsu) {
                            nT = "ENV_BULTOS_USU";
                        }
                        // The GUID is embedded as a quoted literal with each single quote doubled,
                        // so a value like a'b is queried as 'a''b'.
                        Cursor cursor = dbAdapter.query("Select V_COD_AGE_CARGO, V_ALBARAN, V_BUL from " + nT + " where " + EnvBultos.U_GUID + " = '" + String.valueOf(registro.getuGuid()).replace("'", "''") + "' ");
                        cursor.moveToFirst();
                        while (cursor.isAfterLast() == false) {
                            ((EnvBultos) registro).setvAlbaran(cursor.getString(cursor.getColumnIndex("V_ALBARAN")));
                            ((EnvBultos) registro).setvCodAgeCargo(cursor.getString(cursor.getColumnIndex("V_COD_AGE_CARGO")));
                            ((EnvBultos) registro).setvBul(cursor.getString(cursor.getColumnIndex("V_BUL")));
                            cursor.moveToNext();
                        }
                        cursor.close();
                        // The delete uses the entity's own table and where clause. The earlier
                        // query only fills the albaran, cargo agency and parcel number that the EE
                        // notification and the shipment cleanup need.
                        if (dbAdapter.delete(registro.getTable(), registro.getWhere(), null) == 0) {
                            DinaLog.logError("No se ha eliminado el registro " + registro.getTable() + ": " + registro.getuGuid() + ".");
                        } else {
                            DinaLog.logWarning("Registro " + registro.getTable() + ": " + registro.getuGuid() + " eliminado correctamente.");
                            Repartos.registraNotificacionReparto(context,(EnvBultos) registro, "EE");
                        }
                        // Called whether or not the delete hit a row, with the login mode choosing
                        // the shipment table that Envios.borraRegistroEnvioSinBultos checks.
                        Envios.borraRegistroEnvioSinBultos(context,(EnvBultos) registro,cfg.isLoginUsuario());
                    } else if (registro instanceof Recogidas) {
                        // If several rows match, V_COD keeps the last one. With no match it stays
                        // "" and is still set on the entity before the RE notification.
                        Cursor cursor = dbAdapter.query("Select V_COD from RECOGIDAS R where R.U_GUID = '" + String.valueOf(registro.getuGuid()).replace("'", "''") + "' ");
                        cursor.moveToFirst();
                        String vCod = "";
                        while (cursor.isAfterLast() == false) {
                            vCod = cursor.getString(cursor.getColumnIndex("V_COD"));
                            cursor.moveToNext();
                        }
                        cursor.close();
                        ((Recogidas) registro).setvCod(vCod);
                        if (dbAdapter.delete(registro.getTable(), registro.getWhere(), null) == 0) {
                            DinaLog.logError("No se ha eliminado el registro " + registro.getTable() + ": " + registro.getuGuid() + ".");
                        } else {
                            DinaLog.logWarning("Registro " + registro.getTable() + ": " + registro.getuGuid() + " eliminado correctamente.");
                            Repartos.registraNotificacionReparto(context,registro, "RE");
                        }
                    } else if (registro instanceof ServUrbanos) {
                        // With no matching row, the code stays "" and both numbers stay 0 when
                        // copied onto the entity for the SE notification.
                        Cursor cursor = dbAdapter.query("Select V_COD_SERV, I_ID, I_TOTAL from SERV_URB R where R.U_GUID = '" + String.valueOf(registro.getuGuid()).replace("'", "''") + "' ");
                        cursor.moveToFirst();
                        String vCodServ = "";
                        int iId = 0;
                        int iTotal = 0;
                        while (cursor.isAfterLast() == false) {
                            vCodServ = cursor.getString(cursor.getColumnIndex("V_COD_SERV"));
                            iId = cursor.getInt(cursor.getColumnIndex("I_ID"));
                            iTotal = cursor.getInt(cursor.getColumnIndex("I_TOTAL"));
                            cursor.moveToNext();
                        }
                        cursor.close();
                        ((ServUrbanos) registro).setvCodServ(vCodServ);
                        ((ServUrbanos) registro).setiId(iId);
                        ((ServUrbanos) registro).setiTotal(iTotal);
                        if (dbAdapter.delete(registro.getTable(), registro.getWhere(), null) == 0) {
                            DinaLog.logError("No se ha eliminado el registro " + registro.getTable() + ": " + registro.getuGuid() + ".");
                        } else {
                            DinaLog.logWarning("Registro " + registro.getTable() + ": " + registro.getuGuid() + " eliminado correctamente.");
                            Repartos.registraNotificacionReparto(context,registro, "SE");
                        }
                    } else if (registro instanceof HojasTrabajoEnvios) {
                        // The unassigned record is read before the delete because its data comes
                        // from the row about to disappear. It is saved through grabaEnvDesasignado
                        // only when the delete succeeds.
                        HojasTrabajoEnvios hojasTrabajoEnvios = EnvDesasignados.obtenerBultoDesasignado(context, registro.getuGuid());
                        if (dbAdapter.delete(registro.getTable(), registro.getWhere(), null) == 0) {
                            DinaLog.logError("No se ha eliminado el registro " + registro.getTable() + ": " + registro.getuGuid() + ".");
                        } else {
                            DinaLog.logWarning("Registro " + registro.getTable() + ": " + registro.getuGuid() + " eliminado correctamente.");
                            EnvDesasignados.grabaEnvDesasignado(context, hojasTrabajoEnvios);
                        }
                    } else if (registro instanceof SincDocCap || registro instanceof SincDocCapRec || registro instanceof SincDocCapNoAsoc ||  registro instanceof SincComprobantes ||  registro instanceof SincGestionDocFotos
                            || registro instanceof SincGestionDocFirmas || registro instanceof SincFormServCompRAES || registro instanceof DetalleIncidencias) {
                        // Every failure while locating or deleting the file sets
                        // errorBorrandoImagen, and the database row is kept in that case, so the
                        // record is tried again on a later reply.
                        File dir = null;
                        String fileName = "";
                        File imagen = null;
                        boolean errorBorrandoImagen = false;
                        try {
                            // Captured-document and voucher images share the SincDocCap directory.
                            // Captured documents append their bultos value after the braced GUID,
                            // while vouchers use the braced GUID alone. Document photos use the
                            // bare GUID with a .jpeg extension, while document signatures and RAES
                            // forms use the braced GUID with .jpg.
                            if (registro instanceof SincDocCap || registro instanceof SincComprobantes) {
                                dir = SincDocCap.getDirImagenes();
                                if (registro instanceof SincDocCap) {
                                    fileName = "{" + registro.getuGuid() + "}" + ((SincDocCap) registro).getvBultos() + ".jpeg";
                                } else {
                                    fileName = "{" + registro.getuGuid() + "}.jpeg";
                                }
                            } else if (registro instanceof SincDocCapRec) {
                                dir = SincDocCapRec.getDirImagenes();
                                fileName = "{" + registro.getuGuid() + "}.jpeg";
                            } else if (registro instanceof SincGestionDocFotos) {
                                dir = SincGestionDocFotos.getDirImagenes();
                                fileName = registro.getuGuid() + ".jpeg";
                            } else if (registro instanceof SincGestionDocFirmas) {
                                dir = SincGestionDocFirmas.getDirImagenes();
                                fileName = "{" + registro.getuGuid() + "}.jpg";
                            }
                            else if (registro instanceof SincFormServCompRAES) {
                                dir = SincFormServCompRAES.getDirImagenes();
                                fileName = "{" + registro.getuGuid() + "}.jpg";
                            }
                            else if (registro instanceof DetalleIncidencias) {
                                // Incident details take their file name from the record itself and
                                // pick the shipment or pickup incident directory from the type.
                                // Any type other than SINC_ENV_INCIDENCIAS goes to the pickup
                                // directory.
                                if (((DetalleIncidencias) registro).getvTipo().equals("SINC_ENV_INCIDENCIAS")) {
                                    dir = SincEnviosIncidencia.getDirImagenes();
                                } else {
                                    dir = SincRecogidasIncidencia.getDirImagenes();
                                }
                                fileName = ((DetalleIncidencias) registro).getvNomFic();
                            }
                            // Creates the directory if it is missing so that the canonical path
                            // check below can resolve it.
                            dir.mkdirs();
                            imagen = new File(dir, fileName);
                            // Rejects names that resolve outside the directory, such as one
                            // containing "../", before any file is touched.
                            if (!estaDentroDeDirectorio(dir, imagen)) {
                                DinaLog.logError("La imagen " + fileName + " no está en el directorio " + dir.toString() + ".");
                                errorBorrandoImagen = true;
                            }
                        } catch (Exception e) {
                            DinaLog.logError("No se ha podido localizar la imagen " + fileName + ". ", e);
                            errorBorrandoImagen = true;
                        }
                        if (!errorBorrandoImagen) {
                            DinaLog.logWarning("Borrando imagen " + fileName + ". ");
                            // A missing file also keeps the database row, since the second check
                            // below deletes only when no error was flagged.
                            if (!imagen.exists()) {
                                DinaLog.logWarning("No existe la imagen " + fileName + " en " + dir.toString() + ".");
                                errorBorrandoImagen = true;
                            } else {
                                try {
                                    imagen.delete();
                                    DinaLog.logWarning("Imagen " + fileName + " borrada. ");
                                } catch (Exception e) {
                                    DinaLog.logError("Error al borrar la imagen " + fileName + " del directorio " + dir.toString() + ".");
                                    errorBorrandoImagen = true;
                                }
                            }

                        }
                        if (!errorBorrandoImagen) {
                            if (dbAdapter.delete(registro.getTable(), registro.getWhere(), null) == 0) {
                                DinaLog.logWarning("No se ha eliminado el registro.");
                            }
                        }
                    } else {
                        if (dbAdapter.delete(registro.getTable(), registro.getWhere(), null) == 0) {
                            DinaLog.logError("No se ha eliminado el registro " + registro.getTable() + ": " + registro.getuGuid() + ".");
                        } else {
                            DinaLog.logWarning("Registro " + registro.getTable() + ": " + registro.getuGuid() + " eliminado correctamente.");
                        }
                    }
                } catch (Exception error) {
                    DinaLog.logError("Se ha producido un error al eliminar el registro. ", error);
                } finally {
                    try {
                        dbAdapter.close();
                    } catch (Exception e) {
                        DinaLog.logError(" ", e);
                    }
                }
            }
        } else {
            DinaLog.logInfo("No hay registros a borrar.");
        }
    }

    /**
     * Compares canonical paths, so "." and ".." segments and symbolic links are resolved first.
     * The separator is appended to the base so a sibling with the same prefix does not match: for
     * directory /a/img, the file /a/img2/f is checked against "/a/img/" and yields false.
     */
    private static boolean estaDentroDeDirectorio(File dir, File fichero) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return fichero.getCanonicalPath().startsWith(base);
    }

    /**
     * Applies every created or changed record from the reply. A local lookup decides between
     * update and insert, and delivery notifications are registered on state changes or new
     * records. Errors in any lookup, update or insert are remembered and a single DinaException is
     * thrown only after the whole list is processed, so later records are still applied.
     */
    private void comprobarRegistrosActualizar() throws DinaException {
        List<Entidad> listaRegistroCambios = xmlHandler.getRegistrosPendientesCambios();
        Entidad objCambio;
        ContentValues updateValues;
        boolean errorActualizando = false;
        Cursor cursor;
        if (listaRegistroCambios != null && listaRegistroCambios.size() > 0) {
            DinaLog.logDebug("Hay registros que actualizar.");
            for (int i = 0; i < listaRegistroCambios.size(); i++) {
                try {
                    // Opened read-only for the existence lookup. The connection is closed again
                    // before any write or helper call that may reopen the database.
                    dbAdapter.openForThread(false);
                    objCambio = listaRegistroCambios.get(i);
                    cursor = null;
                    try {
                        DinaLog.logDebug("Tabla : " + objCambio.getTable() + ", condicion: " + objCambio.getWhere());
                        cursor = dbAdapter.query(true, objCambio.getTable(), objCambio.getFields(), objCambio.getWhere(), null, null, null, null, null);
                    } catch (Exception e) {
                        errorActualizando = true;
                        DinaLog.logError("Se ha producido un error al consultar si existe el registro para modificarlo o crear uno nuevo.", e);
                    }

                    boolean existeRegistroLocal = false;
                    // Defaults to true, so new records and tables other than ENVIOS, ENV_BULTOS
                    // and RECOGIDAS always count as changed. For an existing row, it becomes false
                    // when the incoming state code equals the local V_COD_TIPO_EST: local "X" and
                    // incoming "X" give false, so the VR and NE notifications are skipped.
                    boolean actualizarNotificacion = true;
                    if (cursor != null && !cursor.isClosed()) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            existeRegistroLocal = true;
                            if (objCambio.getTable().equals("ENVIOS")) {
                                actualizarNotificacion = !((Envios) objCambio).getvCodTipoEst().equals(cursor.getString(cursor.getColumnIndex("V_COD_TIPO_EST")));
                            } else if (objCambio.getTable().equals("ENV_BULTOS")) {
                                actualizarNotificacion = !((EnvBultos) objCambio).getvCodTipoEst().equals(cursor.getString(cursor.getColumnIndex("V_COD_TIPO_EST")));
                            } else if (objCambio.getTable().equals("RECOGIDAS")) {
                                actualizarNotificacion = !((Recogidas) objCambio).getvCodTipoEst().equals(cursor.getString(cursor.getColumnIndex("V_COD_TIPO_EST")));
                            }
                        }
                        cursor.close();
                    }
                    try {
                        dbAdapter.close(); // Se cierra conexion por si se modifica el registro
                    } catch (Exception e) {
                        DinaLog.logError(" ", e);
                    }
                    if (existeRegistroLocal) {
                        updateValues = objCambio.getValues();
                        if (updateValues != null) {
                            try {
                                DinaLog.logDebug("Actualizando " + objCambio.getTable() + ": " + objCambio.getuGuid());
                                if (objCambio.getTable().equals("ENVIOS") || objCambio.getTable().equals("RECOGIDAS")) {
                                    // Called before the update so RepPlanRuta can compare the
                                    // incoming values with the row still in the database.
                                    RepPlanRuta.compruebaCambiosServPlanRuta(context, updateValues, objCambio.getTable());
                                }
                                // Registers the VR notification before the update, and only when
                                // the parcel's state actually changed to the value held in the
                                // EstAsigRep general variable.
                                if (objCambio.getTable().equals("ENV_BULTOS") && actualizarNotificacion && ((EnvBultos) objCambio).getvCodTipoEst().equals(VarGen.getVarGenValue("EstAsigRep", context))) {
                                    Repartos.registraNotificacionReparto(context, objCambio, "VR");
                                }
                                dbAdapter.openForThread(true);
                                if (dbAdapter.update(objCambio.getTable(), updateValues, objCambio.getWhere(), null) == 0) {
                                    DinaLog.logError("No se ha actualizado el registro");
                                } else {
                                    // After a successful update of a changed parcel, NE is
                                    // registered whenever Busqueda.envioPermEstadoReparto returns
                                    // a non-empty value for its agency, albaran, parcel number and
                                    // incident GUID.
                                    if (objCambio.getTable().equals("ENV_BULTOS") && actualizarNotificacion) {
                                        String estadoPermitido = Busqueda.envioPermEstadoReparto(((EnvBultos) objCambio).getvCodAgeCargo(), ((EnvBultos) objCambio).getvAlbaran(), ((EnvBultos) objCambio).getvBul(), "", ((EnvBultos) objCambio).getuGuidEnvInc());
                                        if (!estadoPermitido.equals("")) {
                                            Repartos.registraNotificacionReparto(context, objCambio, "NE");
                                        }
                                    }
                                }
                            } catch (Exception error) {
                                DinaLog.logError("Se ha producido un error al modificar el registro .", error);
                                errorActualizando = true;
                            } finally {
                                try {
                                    dbAdapter.close();
                                } catch (Exception e) {
                                    DinaLog.logError(" ", e);
                                }
                            }
                        }

                    } else {
                        updateValues = objCambio.getValues();
                        if (updateValues != null) {
                            try {
                                DinaLog.logDebug("Creando " + objCambio.getTable() + ": " + objCambio.getuGuid() + ".");
                                long insertId = -1;
                                dbAdapter.openForThread(true);
                                if (objCambio.getTable().equals("ENVIOS_USU") || objCambio.getTable().equals("ENV_BULTOS_USU")) {
                                    insertId = dbAdapter.insert(objCambio.getTable(), null, updateValues);
                                } else {
                                    insertId = dbAdapter.insert(objCambio.getTable(), null, updateValues);
                                }
                                // insert returns -1 on failure. That is counted as an error, and
                                // no notification is registered for the record.
                                if (insertId == -1) {
                                    DinaLog.logError("Error al crear el nuevo registro. " + objCambio.getTable() + ", " + objCambio.getuGuid() + ".");
                                    errorActualizando = true;
                                } else {
                                    if (objCambio.getTable().equals("ENVIOS")) {
                                        Repartos.registraNotificacionReparto(context, objCambio, "EN");
                                    } else if (objCambio.getTable().equals("RECOGIDAS")) {
                                        Repartos.registraNotificacionReparto(context, objCambio, "RN");
                                    } else if (objCambio.getTable().equals("SERV_URB")) {
                                        // A new urban service not yet accepted by the driver is
                                        // marked accepted locally and then announced with SN. One
                                        // that arrives already accepted gets neither step.
                                        if (!((ServUrbanos) objCambio).isbAceptadoRep()) {
                                            ServUrbanos.marcaComoAceptado(context, objCambio.getuGuid());
                                            Repartos.registraNotificacionReparto(context, objCambio, "SN");
                                        }
                                    } else if (objCambio.getTable().equals("REP_MENSAJES_CHAT")) {
                                        // Only a new chat row whose V_SENT is "3" and for which
                                        // cfg.notificacionRecibida agrees is queued. The
                                        // notification is posted later by ForegroundCheckTask, not
                                        // here.
                                        if (updateValues.getAsString("V_SENT").equals("3") && cfg.notificacionRecibida(objCambio.getuGuid())) {
                                            mensajesNotificaciones.add(new Notificaciones(context).new MensajeNotificacion(1, "MN", ((RepMensajesChat) objCambio).getvMensaje()));
                                        }
                                    }

                                }
                            } catch (Exception error) {
                                DinaLog.logError("Se ha producido un error al crear el nuevo registro. ", error);
                                errorActualizando = true;
                            } finally {
                                try {
                                    dbAdapter.close();
                                } catch (Exception e) {
                                    DinaLog.logError(" ", e);
                                }
                            }
                        }
                    }
                } catch (Exception error) {
                    // Failures outside the update and insert attempts are logged and do not set
                    // errorActualizando.
                    DinaLog.logError("Se ha producido un error al modificar el registro. ", error);
                }
            }
        } else {
            DinaLog.logInfo("No hay registros para actualizar.");
        }
        // Thrown after the loop. In sincronizarDatos and sincronizarImagenes this DinaException is
        // caught and turned into false, and the rest of realizarOperaciones is skipped.
        if (errorActualizando) {
            throw new DinaException("Se ha producido un error al sincronizar los datos.");
        }
    }

    /**
     * Empties SINC_MENSAJES completely, because an empty where clause matches every row. It runs
     * only after a reply has been parsed.
     */
    private void borrarMensajesEnviados() {
        try {
            int registrosBorrados = 0;
            dbAdapter.openForThread(true);
            registrosBorrados = dbAdapter.delete("SINC_MENSAJES", "", null);
            if (registrosBorrados > 0) {
                DinaLog.logDebug("Se han eliminado " + registrosBorrados + " mensajes enviados.");
            }
        } catch (Exception error) {
            DinaLog.logError("Se ha producido un error al borrar los mensajes enviados. ", error);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                DinaLog.logError(" ", e);
            }
        }
    }

    /**
     * Recomputes Constantes.AVISA_SINC_PEND from the outgoing tables. A table with rows, or a
     * query that fails with SQLException, sets the flag. The three delivery tables are always
     * queried (each logs its count), while the later tables are queried only while the flag is
     * still false, so the first hit ends the search.
     */
    private void comprobarSincronizacionPendiente() throws DinaException {
        Constantes.AVISA_SINC_PEND = false;
        try {
            dbAdapter.openForThread(false);
            Cursor cSinc1 = dbAdapter.query(true, "SINC_ENTREGA_ENVIOS", new String[]{SincEntregaEnvios.U_GUID}, null, null, null, null, null, null);
            cSinc1.moveToFirst();
            if (cSinc1 != null && cSinc1.getCount() > 0) {
                Constantes.AVISA_SINC_PEND = true;
                DinaLog.logInfo("Hay " + cSinc1.getCount() + " SincEntregaEnvios.");
            }
            cSinc1.close();
        } catch (SQLException error) {
            Constantes.AVISA_SINC_PEND = true;
            DinaLog.logError("Error al consultar SincEntregaEnvios. ", error);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                DinaLog.logError(" ", e);
            }
        }
        try {
            dbAdapter.openForThread(false);
            Cursor cSinc2 = dbAdapter.query(true, "SINC_ENTREGA_ENVIOS_PARCIAL", new String[]{SincEntregaEnviosParcial.U_GUID}, null, null, null, null, null, null);
            cSinc2.moveToFirst();
            if (cSinc2 != null && cSinc2.getCount() > 0) {
                Constantes.AVISA_SINC_PEND = true;
                DinaLog.logInfo("Hay " + cSinc2.getCount() + " SincEntregaEnviosParcial.");
            }
            cSinc2.close();
        } catch (SQLException error) {
            Constantes.AVISA_SINC_PEND = true;
            DinaLog.logError("Error al consultar SincEntregaEnviosParcial. ", error);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                DinaLog.logError(" ", e);
            }
        }
        try {
            dbAdapter.openForThread(false);
            Cursor cSinc3 = dbAdapter.query(true, "SINC_ENTREGA_PIN", new String[]{SincEntregaPin.U_GUID}, null, null, null, null, null, null);
            cSinc3.moveToFirst();
            if (cSinc3 != null && cSinc3.getCount() > 0) {
                Constantes.AVISA_SINC_PEND = true;
                DinaLog.logInfo("Hay " + cSinc3.getCount() + " SincEntregaPin.");
            }
            cSinc3.close();
        } catch (SQLException error) {
            Constantes.AVISA_SINC_PEND = true;
            DinaLog.logError("Error al consultar SincEntregaPin. ", error);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                DinaLog.logError(" ", e);
            }
        }
        // From here on, each check is skipped once an earlier one has found pending rows.
        if (!Constantes.AVISA_SINC_PEND) {
            try {
                dbAdapter.openForThread(false);
                Cursor cSinc1 = dbAdapter.query(true, "SINC_ENVIOS_INCIDENCIA", new String[]{SincEnviosIncidencia.U_GUID}, null, null, null, null, null, null);
                cSinc1.moveToFirst();
                if (cSinc1 != null && cSinc1.getCount() > 0) {
                    Constantes.AVISA_SINC_PEND = true;
                    DinaLog.logInfo("Hay " + cSinc1.getCount() + " SincEnviosIncidencia.");
                }
                cSinc1.close();
            } catch (SQLException error) {
                Constantes.AVISA_SINC_PEND = true;
                DinaLog.logError("Error al consultar SincEnviosIncidencia. ", error);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    DinaLog.logError(" ", e);
                }
            }
        }
        if (!Constantes.AVISA_SINC_PEND) {
            try {
                dbAdapter.openForThread(false);
                Cursor cSinc2 = dbAdapter.query(true, "SINC_RECOGIDAS_INCIDENCIA", new String[]{SincRecogidasIncidencia.U_GUID}, null, null, null, null, null, null);
                cSinc2.moveToFirst();
                if (cSinc2 != null && cSinc2.getCount() > 0) {
                    Constantes.AVISA_SINC_PEND = true;
                    DinaLog.logInfo("Hay " + cSinc2.getCount() + " SincRecogidasIncidencia.");
                }
                cSinc2.close();
            } catch (SQLException error) {
                Constantes.AVISA_SINC_PEND = true;
                DinaLog.logError("Error al consultar SincRecogidasIncidencia. ", error);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    DinaLog.logError(" ", e);
                }
            }
        }
        if (!Constantes.AVISA_SINC_PEND) {
            try {
                dbAdapter.openForThread(false);
                Cursor cSinc2 = dbAdapter.query(true, "SINC_RECOGIDAS_REALIZADAS", new String[]{SincRecogidasRealizadas.U_GUID}, null, null, null, null, null, null);
                cSinc2.moveToFirst();
                if (cSinc2 != null && cSinc2.getCount() > 0) {
                    Constantes.AVISA_SINC_PEND = true;
                    DinaLog.logInfo("Hay " + cSinc2.getCount() + " recogidas realizadas pendientes de sincronizar.");
                }
                cSinc2.close();
            } catch (SQLException error) {
                Constantes.AVISA_SINC_PEND = true;
                DinaLog.logError("Error al consultar SincRecogidasRealizadas. ", error);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    DinaLog.logError(" ", e);
                }
            }
        }
        if (!Constantes.AVISA_SINC_PEND) {
            try {
                dbAdapter.openForThread(false);
                Cursor cSinc6 = dbAdapter.query(true, "SINC_DOC_CAP", new String[]{SincDocCap.U_GUID}, null, null, null, null, null, null);
                cSinc6.moveToFirst();
                if (cSinc6 != null && cSinc6.getCount() > 0) {
                    Constantes.AVISA_SINC_PEND = true;
                    DinaLog.logInfo("Hay " + cSinc6.getCount() + " SincDocCap.");
                }
                cSinc6.close();
            } catch (SQLException error) {
                Constantes.AVISA_SINC_PEND = true;
                DinaLog.logError("Error al consultar SincDocCap. ", error);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    DinaLog.logError(" ", e);
                }
            }
        }
        if (!Constantes.AVISA_SINC_PEND) {
            try {
                dbAdapter.openForThread(false);
                Cursor cSinc7 = dbAdapter.query(true, "SINC_COMPROBANTES", new String[]{SincComprobantes.U_GUID}, null, null, null, null, null, null);
                cSinc7.moveToFirst();
                if (cSinc7 != null && cSinc7.getCount() > 0) {
                    Constantes.AVISA_SINC_PEND = true;
                    DinaLog.logInfo("Hay " + cSinc7.getCount() + " SincComprobantes.");
                }
                cSinc7.close();
            } catch (SQLException error) {
                Constantes.AVISA_SINC_PEND = true;
                DinaLog.logError("Error al consultar SincComprobantes. ", error);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    DinaLog.logError(" ", e);
                }
            }
        }
        if (!Constantes.AVISA_SINC_PEND) {
            try {
                dbAdapter.openForThread(false);
                Cursor cSinc7 = dbAdapter.query(true, "SINC_DOC_CAP_REC", new String[]{SincDocCapRec.U_GUID}, null, null, null, null, null, null);
                cSinc7.moveToFirst();
                if (cSinc7 != null && cSinc7.getCount() > 0) {
                    Constantes.AVISA_SINC_PEND = true;
                    DinaLog.logInfo("Hay " + cSinc7.getCount() + " SincDocCapRec.");
                }
                cSinc7.close();
            } catch (SQLException error) {
                Constantes.AVISA_SINC_PEND = true;
                DinaLog.logError("Error al consultar SincDocCapRec. ", error);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    DinaLog.logError(" ", e);
                }
            }
        }
        if (!Constantes.AVISA_SINC_PEND) {
            dbAdapter.openForThread(false);
            try {
                Cursor cSinc8 = dbAdapter.query(true, "SINC_FIRMAS", new String[]{SincFirmas.U_GUID}, null, null, null, null, null, null);
                cSinc8.moveToFirst();
                if (cSinc8 != null && cSinc8.getCount() > 0) {
                    Constantes.AVISA_SINC_PEND = true;
                    DinaLog.logInfo("Hay " + cSinc8.getCount() + " SincFirmas.");
                }
                cSinc8.close();
            } catch (SQLException error) {
                Constantes.AVISA_SINC_PEND = true;
                DinaLog.logError("Error al consultar SincFirmas. ", error);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    DinaLog.logError(" ", e);
                }
            }
        }
        if (!Constantes.AVISA_SINC_PEND) {
            dbAdapter.openForThread(false);
            try {
                Cursor cSinc9 = dbAdapter.query(true, "SINC_FIRMAS_REC", new String[]{SincFirmasRec.U_GUID}, null, null, null, null, null, null);
                cSinc9.moveToFirst();
                if (cSinc9 != null && cSinc9.getCount() > 0) {
                    Constantes.AVISA_SINC_PEND = true;
                    DinaLog.logInfo("Hay " + cSinc9.getCount() + " SincFirmasRec.");
                }
                cSinc9.close();
            } catch (SQLException error) {
                Constantes.AVISA_SINC_PEND = true;
                DinaLog.logError("Error al consultar SincFirmasRec. ", error);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    DinaLog.logError(" ", e);
                }
            }
        }
        if (!Constantes.AVISA_SINC_PEND) {
            try {
                dbAdapter.openForThread(false);
                Cursor cSinc10 = dbAdapter.query(true, "SINC_MENSAJES", new String[]{"V_MENSAJE"}, null, null, null, null, null, null);
                cSinc10.moveToFirst();
                if (cSinc10 != null && cSinc10.getCount() > 0) {
                    Constantes.AVISA_SINC_PEND = true;
                    DinaLog.logInfo("Hay " + cSinc10.getCount() + " SincMensajes.");
                }
                cSinc10.close();
            } catch (SQLException error) {
                Constantes.AVISA_SINC_PEND = true;
                DinaLog.logError("Error al consultar SincMensajes. ", error);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    DinaLog.logError(" ", e);
                }
            }
        }
        if (!Constantes.AVISA_SINC_PEND) {
            try {
                dbAdapter.openForThread(false);
                Cursor cSinc11 = dbAdapter.query(true, "SINC_MENSAJES_LEIDOS", new String[]{SincMensajesLeidos.U_GUID}, null, null, null, null, null, null);
                cSinc11.moveToFirst();
                if (cSinc11 != null && cSinc11.getCount() > 0) {
                    Constantes.AVISA_SINC_PEND = true;
                    DinaLog.logInfo("Hay " + cSinc11.getCount() + " SincMensajesLeidos.");
                }
                cSinc11.close();
            } catch (SQLException error) {
                Constantes.AVISA_SINC_PEND = true;
                DinaLog.logError("Error al consultar SincMensajesLeidos. ", error);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    DinaLog.logError(" ", e);
                }
            }
        }
        if (!Constantes.AVISA_SINC_PEND) {
            try {
                dbAdapter.openForThread(false);
                Cursor cSinc12 = dbAdapter.query(true, "SINC_POSICION_GPS", new String[]{"V_LATITUD"}, null, null, null, null, null, null);
                cSinc12.moveToFirst();
                if (cSinc12 != null && cSinc12.getCount() > 0) {
                    Constantes.AVISA_SINC_PEND = true;
                    DinaLog.logInfo("Hay " + cSinc12.getCount() + " SincPosicionGPS.");
                }
                cSinc12.close();
            } catch (SQLException error) {
                Constantes.AVISA_SINC_PEND = true;
                DinaLog.logError("Error al consultar SincPosicionGPS. ", error);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    DinaLog.logError(" ", e);
                }
            }
        }
        if (!Constantes.AVISA_SINC_PEND) {
            try {
                dbAdapter.openForThread(false);
                Cursor cSinc13 = dbAdapter.query(true, "SINC_SERV_COMPROBANTES", new String[]{SincServComprobantes.U_GUID}, null, null, null, null, null, null);
                cSinc13.moveToFirst();
                if (cSinc13 != null && cSinc13.getCount() > 0) {
                    Constantes.AVISA_SINC_PEND = true;
                    DinaLog.logInfo("Hay " + cSinc13.getCount() + " SincServComprobantes.");
                }
                cSinc13.close();
            } catch (SQLException error) {
                Constantes.AVISA_SINC_PEND = true;
                DinaLog.logError("Error al consultar SincServComprobantes. ", error);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    DinaLog.logError(" ", e);
                }
            }
        }
        if (!Constantes.AVISA_SINC_PEND) {
            try {
                dbAdapter.openForThread(false);
                Cursor cSinc14 = dbAdapter.query(true, "SINC_FIRMAS_SERVICIOS", new String[]{SincFirmasServicios.U_GUID}, null, null, null, null, null, null);
                cSinc14.moveToFirst();
                if (cSinc14 != null && cSinc14.getCount() > 0) {
                    Constantes.AVISA_SINC_PEND = true;
                    DinaLog.logInfo("Hay " + cSinc14.getCount() + " SincFirmasServicios.");
                }
                cSinc14.close();
            } catch (SQLException error) {
                Constantes.AVISA_SINC_PEND = true;
                DinaLog.logError("Error al consultar SincFirmasServicios. ", error);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    DinaLog.logError(" ", e);
                }
            }
        }
        if (!Constantes.AVISA_SINC_PEND) {
            try {
                dbAdapter.openForThread(false);
                Cursor cSinc15 = dbAdapter.query(true, "SINC_SERV_ARTI_CONFORME_CLI", new String[]{SincServArtiConformeCli.U_GUID}, null, null, null, null, null, null);
                cSinc15.moveToFirst();
                if (cSinc15 != null && cSinc15.getCount() > 0) {
                    Constantes.AVISA_SINC_PEND = true;
                    DinaLog.logInfo("Hay " + cSinc15.getCount() + " SincServArtiConformeCli.");
                }
                cSinc15.close();
            } catch (SQLException error) {
                Constantes.AVISA_SINC_PEND = true;
                DinaLog.logError("Error al consultar SincServArtiConformeCli. ", error);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    DinaLog.logError(" ", e);
                }
            }
        }
        if (!Constantes.AVISA_SINC_PEND) {
            try {
                dbAdapter.openForThread(false);
                Cursor cSinc16 = dbAdapter.query(true, "SINC_NUEVO_SERV_URB", new String[]{SincNuevoServUrb.U_GUID}, null, null, null, null, null, null);
                cSinc16.moveToFirst();
                if (cSinc16 != null && cSinc16.getCount() > 0) {
                    Constantes.AVISA_SINC_PEND = true;
                    DinaLog.logInfo("Hay " + cSinc16.getCount() + " SincNuevoServUrb.");
                }
                cSinc16.close();
            } catch (SQLException error) {
                Constantes.AVISA_SINC_PEND = true;
                DinaLog.logError("Error al consultar SincNuevoServUrb. ", error);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    DinaLog.logError(" ", e);
                }
            }
        }
        // Only the log line depends on the result. Callers read Constantes.AVISA_SINC_PEND
        // directly.
        if (Constantes.AVISA_SINC_PEND) {
            DinaLog.logInfo("Hay datos pendientes de sincronizar.");
        } else {
            DinaLog.logInfo("No hay datos pendientes de sincronizar.");
        }
    }

    /**
     * Empties SINC_POSICION_GPS completely once a reply has been parsed, the same way
     * borrarMensajesEnviados does for messages.
     */
    private void borrarPosicionesGPS() {
        try {
            int registrosBorrados = 0;
            dbAdapter.openForThread(true);
            registrosBorrados = dbAdapter.delete("SINC_POSICION_GPS", "", null);
            if (registrosBorrados > 0) {
                DinaLog.logInfo("Se han eliminado " + registrosBorrados + " posiciones GPS.");
            }
        } catch (Exception error) {
            DinaLog.logError("Error al borrar las posiciones gps. ", error);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                DinaLog.logError(" ", e);
            }
        }
    }

    /**
     * Stamps FecUltSinc with the current time plus the stored server offset, inserting the row
     * when the lookup found none and updating it otherwise. Failures in the insert path fall back
     * to an update, and a failed update throws a DinaException that stops realizarOperaciones.
     */
    private void actualizarFechaYHoraUltimaSincro() throws DinaException {
        boolean existe = false;
        try {
            dbAdapter.openForThread(false);
            // If this lookup fails, existe stays false and the insert path is taken, and its
            // update fallback still covers an existing row.
            Cursor cF = dbAdapter.query("Select * from VAR_GEN where V_NOM = 'FecUltSinc'");
            if (cF != null && cF.getCount() > 0) {
                existe = true;
            }
            cF.close();
        } catch (Exception error) {
            DinaLog.logError("Error buscando la fecha de la ultima sincronizacion. ", error);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                DinaLog.logError(" ", e);
            }
        }
        // Uses the offset saved by sincronizarFechaYHora earlier in the same pass, or the
        // previously stored one when called from an image reply.
        Date ahora = new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer());
        if (!existe) {
            try {
                dbAdapter.openForThread(true);
                // Written as MM/dd/yyyy HH:mm:ss because comprobarFechaHora parses FecUltSinc with
                // exactly that pattern. Changing one without the other would break the
                // days-without-sync check.
                dbAdapter.execSQL("Insert into VAR_GEN (V_VALOR, V_NOM) values ('" + Funciones.dateToString(ahora, "MM/dd/yyyy HH:mm:ss") + "', 'FecUltSinc') ");
            } catch (SQLException error) {
                try {
                    dbAdapter.execSQL("Update VAR_GEN set V_VALOR = '" + Funciones.dateToString(ahora, "MM/dd/yyyy HH:mm:ss") + "' where V_NOM = 'FecUltSinc'");
                } catch (Exception e) {
                    throw new DinaException("No se ha sincronizado la fecha y hora. ");
                }
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    DinaLog.logError(" ", e);
                }
            }
        } else {
            try {
                dbAdapter.openForThread(true);
                dbAdapter.execSQL("Update VAR_GEN set V_VALOR = '" + Funciones.dateToString(ahora, "MM/dd/yyyy HH:mm:ss") + "' where V_NOM = 'FecUltSinc'");
            } catch (Exception e) {
                throw new DinaException("No se ha sincronizado la fecha y hora. ");
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    DinaLog.logError(" ", e);
                }
            }
        }
        // The copy kept in cfg uses dd/MM/yyyy HH:mm:ss, a different order from the VAR_GEN value,
        // so the two must not be parsed with the same pattern.
        cfg.setFechaUltimaSincro(Funciones.dateToString(ahora, "dd/MM/yyyy HH:mm:ss"));
        DinaLog.logInfo("Actualizada fecha y hora de la última sincronización.");
    }
    /**
     * Inner class, so it reads mensajesNotificaciones and context from the enclosing sync
     * instance. AsyncTask runs doInBackground off the main thread and onPostExecute on it.
     */
    class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {
        private boolean boPrimerPlano = false;

        @Override
        protected Boolean doInBackground(Context... params) {
            // Works with the application context, which outlives any single activity.
            final Context context = params[0].getApplicationContext();
            return isAppOnForeground(context);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Notificaciones notificaciones = new Notificaciones(context);
            if (mensajesNotificaciones != null && mensajesNotificaciones.size() > 0) {
                for (Notificaciones.MensajeNotificacion mensaje : mensajesNotificaciones) {
                    notificaciones.notifica(mensaje);
                }
            }
        }

        /**
         * Scans the running processes for one whose name equals the package name and whose
         * importance is IMPORTANCE_FOREGROUND. boPrimerPlano starts false and, once set true by
         * any match, stays true for the rest of the scan.
         */
        private boolean isAppOnForeground(Context context) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                boPrimerPlano = false;
            }
            final String packageName = context.getPackageName();
           for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // The flag is true when a process named after the package is in the foreground.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    boPrimerPlano = true;
                }
            }
            return boPrimerPlano;
        }
    }
}

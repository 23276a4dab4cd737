/*
 * Builds a SOAP 1.2 request for one Servicio, sends it and returns the response body as a
 * SoapObject. A caller constructs it with a Servicio (URL, method name, parameters) and a session
 * id, then calls execute. ejecutarServicio stores the reply in the resultado field, which execute
 * returns. Login methods go to LoginService without session headers. Every other method goes to
 * MovilidadService and sends the session id as both an HTTP header and a SOAP header. Failures are
 * logged, recorded on the Servicio through setError in most branches, and rethrown as
 * DinaException with a Spanish message.
 */
package com.sybero.envialianetmovil.utils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class ConexionSw {
	public static final String strTipoConexion = "ANDROID";

	// namespace
	public static final String NAMESPACE = "http://tempuri.org/";

	/**
	 * Values for the service query parameter appended to the URL. The method name chooses between
	 * the two.
	 */
	private static final String servicioMovilidad = "MovilidadService";
	private static final String servicioLogin = "LoginService";

	/**
	 * Constantes de Métodos.
	 */
	public static final String METODO_LOGIN = "LoginMovilidad5";
	public static final String METODO_LOGIN_USU = "LoginUsuMovilidad6";
	public static final String METODO_LOGOUT = "Logout";
	public static final String METODO_SINCROINIZAR_FECHA_HORA = "SincFechaHora";
	public static final String METODO_CONSULTA_RESUMEN_REP = "ConsultaResumenRep"; 
	public static final String METODO_SINCRONIZAR_PDA = "SincPDA2";
	public static final String METODO_CONTROL_ECI = "ControlECI";
	public static final String METODO_LEE_BULTO_INVENTARIO = "LeeBultoInventario";
	public static final String METODO_CONSULTA_PUNTOS_CONVENIENCIA = "ConsultaPuntosConveniencia";
	public static final String METODO_CONSULTA_CP_DESTINO = "ConsultaCpDestino";
	public static final String METODO_PLANIFICACION_RUTA = "PlanificacionRuta";
	public static final String METODO_LEE_ENV_HOJA_TRABAJO = "LeeEnvioHojaTrabajo";
	public static final String METODO_ASGINA_ENV_HOJA_TRABAJO = "AsignaEnvioHojaTrabajo";
	public static final String METODO_REASGINA_ENV_HOJA_TRABAJO = "ReasignaHojaTrabajo";
	public static final String METODO_ESTADO_HOJA_TRABAJO = "EstadoHojaTrabajo";
	public static final String METODO_GRABA_HOJA_TRABAJO_PROVISIONAL = "GrabaHojaTrabajoProvisional";
	public static final String METODO_CIERRE_REPARTO = "CierraReparto";
	public static final String METODO_GRABA_INCIDENCIA = "GrabaIncidencia";
	public static final String METODO_REGISTRA_ID_FCM = "RegistraIdFCM";
	public static final String METODO_BORRA_ID_FCM = "BorraIdFCM";
	public static final String METODO_COMUNICA_ENV_PENDIENTES = "ComunicaEnvPendientes";
	public static final String METODO_CONSULTA_ENV_BULTO = "ConsultaEnvBulto";
	public static final String METODO_SUBIR_COMPROBANTE = "SubirComprobante";
	public static final String METODO_CONSULTA_ESTADO_ENVIO = "ConsultaEstadoEnvio";

	private SoapObject resultado;
	private Servicio servicio;
	private String sessionId;

	public ConexionSw(Servicio servicio, String sessionId) {
		this.servicio = servicio;
		this.sessionId = sessionId;
	}

	/**
	 * Returns null for Logout and the reply body for other methods. Throws DinaException when any
	 * step fails.
	 */
	public SoapObject execute() throws DinaException {
		this.ejecutarServicio(servicio,sessionId);
		
		return resultado;
	}

	private void ejecutarServicio(Servicio servicio, String sessionId) throws DinaException {
		SoapSerializationEnvelope envelope = null;
		HttpTransportSE httpTransport = null;
		SoapObject soapObject = null;
		List<HeaderProperty> headerList = null;

		// 3,600,000 ms, one hour, passed to HttpTransportSE as its timeout.
		Integer timeOut = 3600000;

		DinaLog.logDebug("Ejecutando servicio " + servicio.getMetodo() + ".");

		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		soapObject = new SoapObject(NAMESPACE, servicio.getMetodo());

		// Clears any earlier error, so a reused Servicio carries only this call's failure.
		servicio.setError("");

		// Login calls have no session yet, so headerList stays null and no SOAP header is added.
		// Every other method sends sessionId twice: as the SessionID HTTP header and inside
		// ROClientIDHeader.
		if (!servicio.getMetodo().equals(METODO_LOGIN) && !servicio.getMetodo().equals(METODO_LOGIN_USU)) {
			headerList = new ArrayList<HeaderProperty>();
			headerList.add(new HeaderProperty("SessionID", sessionId));

			envelope.headerOut = new Element[1];
			envelope.headerOut[0] = buildAuthHeader(sessionId);
		}

		if (servicio.getParametros() != null && servicio.getParametros().size() > 0) {

			for (int i = 0; i < servicio.getParametros().size(); i++) {
				TipoParametro tipoParametro = servicio.getParametros().get(i);
				// Every value is sent as its toString text, so the server receives strings
				// whatever the parameter's type.
				soapObject.addProperty(tipoParametro.getId(), tipoParametro.getValor().toString());
			}
		}

		// Sets the ksoap2 switch for the encoding that .NET services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soapObject);

		// URL Hosting

		if (servicio.getUrl() == null || servicio.getUrl().trim().equals("")) {
			DinaLog.logError("No está configurada la conexión");
			servicio.setError("No está configurada la conexión.");
			// A null or blank URL stops the call before any network access.
			throw new DinaException("No está configurada la conexión.");
		}

		String urlParams = "";

		// Avoids a doubled separator. A base ending in ? becomes base?service=LoginService, and
		// any other base gets ? added first.
		if (servicio.getUrl().endsWith("?")) {
			urlParams = "";
		} else {
			urlParams = "?";
		}

		if (servicio.getMetodo().equals(METODO_LOGIN) || servicio.getMetodo().equals(METODO_LOGIN_USU))
			httpTransport = new HttpTransportSE(servicio.getUrl() + urlParams + "service=" + servicioLogin,
					timeOut);
		else
			httpTransport = new HttpTransportSE(servicio.getUrl() + urlParams + "service=" + servicioMovilidad,
					timeOut);

		httpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

		try {
			// The SOAPAction is NAMESPACE plus the method name, such as the tempuri namespace
			// followed by SubirComprobante.
			httpTransport.call(NAMESPACE + servicio.getMetodo(), envelope, headerList);

			if (!servicio.getMetodo().equals(METODO_LOGOUT)) {
				// The cast expects bodyIn to hold a SoapObject. Any other type raises an exception
				// that the final generic catch handles.
				resultado = (SoapObject) envelope.bodyIn;
				DinaLog.logDebug("Registro recuperado.");
			} else {
				resultado = null;
			}

		} catch (SocketTimeoutException e) {
			// SocketTimeoutException is an IOException, so this catch must stay before the
			// IOException one.
			DinaLog.logError("No se ha podido establecer la conexión. "
					+ httpTransport.getHost() + ":" + httpTransport.getPort() + httpTransport.getPath(), e);
			servicio.setError("No se ha podido establecer la conexión.");
			throw new DinaException("No se ha podido establecer la conexión.");

		} catch (IOException e) {

			DinaLog.logError(
					"El servicio no responde. " + httpTransport.getHost() + ":" + httpTransport.getPort() + httpTransport.getPath(), e);
			servicio.setError("El servicio no responde.");
			throw new DinaException("El servicio no responde.");

		} catch (XmlPullParserException e) {

			DinaLog.logError("El servicio no interpreta la petición. " + httpTransport.getHost() + ":" + httpTransport.getPort() + httpTransport.getPath(), e);

			// The kind of error is read from the parser message: EROSession marks an expired
			// session and EROServer a server error. A null message and the expired-session case
			// throw without calling setError.
			if (e.getMessage() == null) {
				throw new DinaException("Error desconocido.");
			} else if (e.getMessage().contains("EROSession")) {
				DinaLog.logError("La sesion ha expirado.", e);
				throw new DinaException("La sesion ha expirado.");
			} else if (e.getMessage().contains("EROServer")) {
				servicio.setError("Se ha producido un error en el servidor.");
				throw new DinaException("Se ha producido un error en el servidor.");
			} else {
				servicio.setError(e.getMessage() + " || " + e.getCause());
				throw new DinaException("No se ha podido establecer la conexión con el servicio.");
			}

		} catch (Exception e) {
			// Catches anything else, including runtime exceptions such as a failed cast, and
			// reports a generic message.
			DinaLog.logError("El servicio tuvo un error no esperado. " + httpTransport.getHost() + ":" + httpTransport.getPort() + httpTransport.getPath());
			servicio.setError("El servicio tuvo un error no esperado.");
			throw new DinaException("El servicio tuvo un error no esperado.");
		}
	}

	/**
	 * Builds a ROClientIDHeader element in NAMESPACE whose single ID child holds the session id as
	 * text. This is the SOAP-header form of the session.
	 */
	private Element buildAuthHeader(String sessionHeader) {
		Element h = new Element().createElement(NAMESPACE,
				"ROClientIDHeader");
		Element sn = new Element().createElement(NAMESPACE,
				"ID");
		sn.addChild(Node.TEXT, sessionHeader);
		h.addChild(Node.ELEMENT, sn);
		return h;
	}
}

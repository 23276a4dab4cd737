// Stand-in for ksoap2-android's HttpTransportSE (no registry serves ksoap2): a SOAP 1.2 client over
// HttpURLConnection (https too). It posts the envelope with the given HTTP headers and parses the response
// envelope into envelope.bodyIn. A response that is not a SOAP envelope throws XmlPullParserException whose
// message names what was found; an HTTP error whose answer is not XML throws IOException.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Offers less than ksoap2's transport: there is no two-argument call, no constructor taking a
 * proxy, and no debug flag with requestDump and responseDump, so the bytes sent and received are
 * not kept.
 */
public class HttpTransportSE {
    private final String url;
    private final int timeout;
    private String xmlVersionTag = "";

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag;
    }

    /** Under SOAP 1.2 the action travels in no header, so soapAction is not sent. Returns the response headers. */
    public List call(String soapAction, SoapEnvelope envelope, List headers)
            throws IOException, XmlPullParserException {
        ByteArrayOutputStream peticion = new ByteArrayOutputStream();
        peticion.write(xmlVersionTag.getBytes(StandardCharsets.UTF_8));
        KXmlSerializer xw = new KXmlSerializer();
        xw.setOutput(peticion, "UTF-8");
        envelope.write(xw);
        xw.flush();
        peticion.write("\r\n".getBytes(StandardCharsets.UTF_8));
        byte[] cuerpo = peticion.toByteArray();

        HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
        conexion.setConnectTimeout(timeout);
        conexion.setReadTimeout(timeout);
        conexion.setUseCaches(false);
        conexion.setDoOutput(true);
        conexion.setRequestMethod("POST");
        conexion.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
        conexion.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8");
        conexion.setRequestProperty("Connection", "close");
        conexion.setRequestProperty("Accept-Encoding", "gzip");
        if (headers != null) {
            for (Object h : headers) {
                HeaderProperty header = (HeaderProperty) h;
                conexion.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        conexion.setFixedLengthStreamingMode(cuerpo.length);
        try (OutputStream os = conexion.getOutputStream()) {
            os.write(cuerpo);
        }

        int estado = conexion.getResponseCode();
        List<HeaderProperty> respuesta = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : conexion.getHeaderFields().entrySet()) {
            for (String valor : e.getValue()) {
                respuesta.add(new HeaderProperty(e.getKey(), valor));
            }
        }
        InputStream is = estado >= 400 ? conexion.getErrorStream() : conexion.getInputStream();
        String tipo = conexion.getContentType();
        if (is == null || (estado >= 300 && (tipo == null || !tipo.contains("xml")))) {
            conexion.disconnect();
            throw new IOException("HTTP request failed, HTTP status: " + estado);
        }
        if ("gzip".equals(conexion.getContentEncoding())) {
            is = new GZIPInputStream(is);
        }
        try (InputStream in = is) {
            KXmlParser parser = new KXmlParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, null);
            envelope.parse(parser);
        } finally {
            conexion.disconnect();
        }
        return respuesta;
    }

    public String getHost() {
        return URI.create(url).getHost();
    }

    public int getPort() {
        return URI.create(url).getPort();
    }

    public String getPath() {
        return URI.create(url).getPath();
    }
}

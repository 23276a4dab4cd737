// Stand-in for ksoap2-android's SoapSerializationEnvelope (no registry serves ksoap2). It writes the outgoing
// SoapObject as the Body (every property as an xsd string, as ConexionSw only sends strings) and reads the
// response Body the way ksoap2 does: an element holding only text becomes a SoapPrimitive, an element with
// children or an empty one a SoapObject, xsi:nil="true" null, a text element with an xsd xsi:type a plain
// String; a SOAP 1.2 Fault is left in bodyIn as a SoapFault.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Writes the method element unprefixed, with its namespace as the default one, as .NET services expect. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    @Override
    protected void writeBody(XmlSerializer xw) throws IOException {
        SoapObject metodo = (SoapObject) bodyOut;
        String ns = dotNet ? metodo.namespace : "";
        if (dotNet) {
            xw.setPrefix("", metodo.namespace);
        }
        xw.startTag(metodo.namespace, metodo.name);
        for (int i = 0; i < metodo.getPropertyCount(); i++) {
            xw.startTag(ns, metodo.propertyNames.get(i));
            Object valor = metodo.getProperty(i);
            if (valor == null) {
                xw.attribute(XSI, "nil", "true");
            } else {
                xw.attribute(XSI, "type", "d:string").text(valor.toString());
            }
            xw.endTag(ns, metodo.propertyNames.get(i));
        }
        xw.endTag(metodo.namespace, metodo.name);
    }

    @Override
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace())
                && "Fault".equals(parser.getName())) {
            bodyIn = readFault(parser);
            return;
        }
        while (parser.getEventType() == XmlPullParser.START_TAG) {
            Object valor = read(parser);
            if (bodyIn == null) {
                bodyIn = valor;
            }
            parser.nextTag();
        }
    }

    /** Reads the element the parser is on, leaving the parser on its end tag. */
    private Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        String ns = parser.getNamespace();
        String name = parser.getName();
        String nil = parser.getAttributeValue(XSI, "nil");
        String type = parser.getAttributeValue(XSI, "type");
        Object result = null;
        String text = null;
        parser.next();
        if (parser.getEventType() == XmlPullParser.TEXT) {
            text = parser.getText();
            result = new SoapPrimitive(text);
            parser.next();
        }
        if (parser.getEventType() == XmlPullParser.START_TAG) {
            if (text != null && text.trim().length() > 0) {
                throw new RuntimeException("Malformed input: Mixed content");
            }
            SoapObject objeto = new SoapObject(ns, name);
            while (parser.getEventType() == XmlPullParser.START_TAG) {
                String hijo = parser.getName();
                objeto.addProperty(hijo, read(parser));
                parser.nextTag();
            }
            result = objeto;
        } else if (result == null) {
            result = new SoapObject(ns, name);
        }
        parser.require(XmlPullParser.END_TAG, ns, name);
        if ("true".equals(nil)) {
            return null;
        }
        // Any xsd type gives the bare String here; ksoap2 turns xsd:int, xsd:long and xsd:boolean
        // into Integer, Long and Boolean.
        if (type != null && text != null && type.indexOf(':') > 0
                && XSD.equals(parser.getNamespace(type.substring(0, type.indexOf(':'))))) {
            return text;
        }
        return result;
    }

    /** Reads a SOAP 1.2 Fault as ksoap2's SoapFault12 does: bare text where a child element belongs fails there. */
    private SoapFault readFault(XmlPullParser parser) throws IOException, XmlPullParserException {
        String reason = "";
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String ns = parser.getNamespace();
            String name = parser.getName();
            parser.nextTag();
            Node nodo = new Node();
            nodo.parse(parser);
            if ("Reason".equals(name)) {
                reason = text(nodo);
            }
            parser.require(XmlPullParser.END_TAG, ns, name);
        }
        parser.require(XmlPullParser.END_TAG, ENV, "Fault");
        parser.nextTag();
        return new SoapFault(reason);
    }

    private static String text(Node nodo) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nodo.getChildCount(); i++) {
            if (nodo.isText(i)) {
                sb.append(nodo.getText(i));
            } else if (nodo.getType(i) == Node.ELEMENT) {
                sb.append(text(nodo.getElement(i)));
            }
        }
        return sb.toString().trim();
    }
}

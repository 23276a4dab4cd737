// Stand-in for ksoap2-android's SoapEnvelope (no registry serves ksoap2): a SOAP 1.2 envelope with the header
// elements to send (kxml2 kdom), the body to send and the body received.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Only stores the version: the SOAP 1.2 namespaces are always used, while ksoap2 chooses them by
 * version.
 */
public class SoapEnvelope {
    public static final int VER12 = 120;
    public static final String ENV = "http://www.w3.org/2003/05/soap-envelope";
    public static final String ENC = "http://www.w3.org/2003/05/soap-encoding";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public Element[] headerOut;
    public Object bodyOut;
    public Object bodyIn;
    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public void write(XmlSerializer xw) throws IOException {
        xw.setPrefix("i", XSI);
        xw.setPrefix("d", XSD);
        xw.setPrefix("c", ENC);
        xw.setPrefix("v", ENV);
        xw.startTag(ENV, "Envelope");
        xw.startTag(ENV, "Header");
        if (headerOut != null) {
            for (Element header : headerOut) {
                header.write(xw);
            }
        }
        xw.endTag(ENV, "Header");
        xw.startTag(ENV, "Body");
        writeBody(xw);
        xw.endTag(ENV, "Body");
        xw.endTag(ENV, "Envelope");
    }

    /**
     * Writes nothing, while ksoap2's base envelope writes bodyOut as a kdom Node.
     */
    protected void writeBody(XmlSerializer xw) throws IOException {
    }

    /** Reads a response; anything but a SOAP 1.2 Envelope fails in require() with the parser's position text. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace())
                && "Header".equals(parser.getName())) {
            parser.next();
            new Node().parse(parser); // received header elements are not used
            parser.require(XmlPullParser.END_TAG, ENV, "Header");
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        parseBody(parser);
        parser.require(XmlPullParser.END_TAG, ENV, "Body");
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, ENV, "Envelope");
    }

    /**
     * Drops the parsed body and leaves bodyIn unset, while ksoap2 stores it there.
     */
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.next();
        new Node().parse(parser);
    }
}

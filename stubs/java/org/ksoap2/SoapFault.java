// Stand-in for ksoap2-android's SoapFault: what a well-formed SOAP 1.2 Fault in a response parses to. As in
// ksoap2 2.6 it is left in SoapEnvelope.bodyIn, not thrown.
package org.ksoap2;

import java.io.IOException;

/**
 * Keeps only the reason text, unlike ksoap2's faults, which also hold code and detail.
 */
public class SoapFault extends IOException {
    public SoapFault(String reason) {
        super(reason);
    }
}

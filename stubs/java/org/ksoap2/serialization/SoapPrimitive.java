// Stand-in for ksoap2-android's SoapPrimitive (no registry serves ksoap2): the text of a response element that
// holds text only and carries no xsi:type.
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}

// Stand-in for ksoap2-android's SoapObject (no registry serves ksoap2): an element of a SOAP message with its
// child elements as named properties, in document order.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace;
    final String name;
    final List<String> propertyNames = new ArrayList<>();
    final List<Object> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        properties.add(value);
        return this;
    }

    /** Value of the first property with that (local) name; an absent name throws, as in ksoap2. */
    public Object getProperty(String name) {
        int i = propertyNames.indexOf(name);
        if (i < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return properties.get(i);
    }

    public Object getProperty(int index) {
        return properties.get(index);
    }

    public int getPropertyCount() {
        return properties.size();
    }
}

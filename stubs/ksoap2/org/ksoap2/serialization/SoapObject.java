// Replacement for ksoap2 (not served by any registry here): a small working SOAP 1.1 client,
// written from the calls that SoapTask and ImageViewActivity make.
package org.ksoap2.serialization;

import java.util.ArrayList;

/**
 * An element with named properties, in order: a request to send, or a reply element that holds
 * other elements. A property's value is a String, a SoapPrimitive, a SoapObject or a List.
 */
public class SoapObject {
    private final String namespace;
    private final String name;
    private final ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        properties.add(new PropertyInfo(name, value));
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    public PropertyInfo getPropertyInfo(int index) {
        return properties.get(index);
    }
}

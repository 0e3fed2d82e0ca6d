// Replacement for ksoap2 (not served by any registry here): a small working SOAP 1.1 client,
// written from the calls that SoapTask and ImageViewActivity make.
package org.ksoap2.serialization;

/**
 * One named property of a SoapObject.
 */
public class PropertyInfo {
    private final String name;
    private final Object value;

    PropertyInfo(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}

// Replacement for ksoap2 (not served by any registry here): a small working SOAP 1.1 client,
// written from the calls that SoapTask and ImageViewActivity make.
package org.ksoap2.serialization;

/**
 * A reply element that holds only text.
 */
public class SoapPrimitive {
    private final String value;

    /**
     * Takes only the text, unlike ksoap2's SoapPrimitive, which also takes a namespace and a name.
     */
    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}

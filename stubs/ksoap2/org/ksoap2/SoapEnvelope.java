// Replacement for ksoap2 (not served by any registry here): a small working SOAP 1.1 client,
// written from the calls that SoapTask and ImageViewActivity make.
package org.ksoap2;

/**
 * A SOAP envelope of the given version; only SOAP 1.1 is written.
 */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}

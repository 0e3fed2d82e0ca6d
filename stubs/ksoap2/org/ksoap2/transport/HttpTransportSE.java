// Replacement for ksoap2 (not served by any registry here): a small working SOAP 1.1 client,
// written from the calls that SoapTask and ImageViewActivity make.
package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Posts a SOAP 1.1 request over HTTP and reads the reply into the envelope.
 */
public class HttpTransportSE {
    private final String url;
    /**
     * This flag is ignored here; in ksoap2 it keeps requestDump and responseDump, which this class
     * lacks.
     */
    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope)
            throws IOException, XmlPullParserException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        XmlSerializer writer = Xml.newSerializer();
        writer.setOutput(request, "UTF-8");
        envelope.write(writer);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setFixedLengthStreamingMode(request.size());
            OutputStream out = connection.getOutputStream();
            request.writeTo(out);
            out.close();

            int status = connection.getResponseCode();
            // A SOAP 1.1 fault comes with status 500 and is read from the error stream.
            InputStream in = status == 500 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, null);
            envelope.parse(parser);
            in.close();
        } finally {
            connection.disconnect();
        }
    }
}

// Replacement for ksoap2 (not served by any registry here): a small working SOAP 1.1 client,
// written from the calls that SoapTask and ImageViewActivity make.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes the request object as a SOAP 1.1 envelope and reads the reply body back into
 * SoapObjects (elements that hold elements) and SoapPrimitives (elements that hold text).
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Writes each property in the request's own namespace, as ASP.NET services expect. */
    public boolean dotNet;
    public Object bodyOut;
    /** The reply's body element, e.g. MethodResponse. */
    public SoapObject bodyIn;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The first element inside the reply's body element, e.g. MethodResult.
     */
    public Object getResponse() {
        // Throws when no reply has been parsed or the body element is empty, and gives only the
        // first of several elements; ksoap2 returns null for the first two.
        return bodyIn.getProperty(0);
    }

    public void write(XmlSerializer writer) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        writer.startDocument("UTF-8", null);
        writer.setPrefix("soap", ENV);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Body");
        writer.setPrefix("", request.getNamespace());
        writer.startTag(request.getNamespace(), request.getName());
        for (int i = 0; i < request.getPropertyCount(); i++) {
            PropertyInfo property = request.getPropertyInfo(i);
            writer.startTag(request.getNamespace(), property.getName());
            if (property.getValue() instanceof List) {
                for (Object item : (List<?>) property.getValue()) {
                    writer.startTag(request.getNamespace(), "string");
                    writer.text(String.valueOf(item));
                    writer.endTag(request.getNamespace(), "string");
                }
            } else if (property.getValue() != null) {
                writer.text(property.getValue().toString());
            }
            writer.endTag(request.getNamespace(), property.getName());
        }
        writer.endTag(request.getNamespace(), request.getName());
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
        writer.endDocument();
    }

    /**
     * Reads a reply envelope; a SOAP Fault is thrown as an IOException with its faultstring.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag(); // Envelope
        while (parser.nextTag() == XmlPullParser.START_TAG && !parser.getName().equals("Body")) {
            parser.require(XmlPullParser.START_TAG, ENV, "Header");
            skip(parser);
        }
        parser.nextTag();
        Object body = read(parser);
        if (parser.getName().equals("Fault")) {
            String faultString = "SOAP Fault";
            SoapObject fault = (SoapObject) body;
            for (int i = 0; i < fault.getPropertyCount(); i++) {
                if (fault.getPropertyInfo(i).getName().equals("faultstring")) {
                    faultString = fault.getProperty(i).toString();
                }
            }
            throw new IOException(faultString);
        }
        bodyIn = (SoapObject) body;
    }

    /**
     * Reads the element the parser stands on, up to and including its end tag.
     */
    private static Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject element = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                element.addProperty(name, read(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (element.getPropertyCount() == 0) {
            return new SoapPrimitive(text.toString());
        }
        return element;
    }

    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }
}

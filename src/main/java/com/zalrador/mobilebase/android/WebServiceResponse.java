package com.zalrador.mobilebase.android;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * A server reply: its ResponseType and message, its top-level fields, and the records under its
 * Data element.
 */
public class WebServiceResponse {
    public enum ResponseType {
        Success,
        ParseError,
        InternalError,
        DeviceUnknown
    }

    /**
     * Both stay null when the reply has no ResponseType or ResponseMessage element.
     */
    private ResponseType responseType;
    private String responseMessage;
    private final WebServiceResponseData fields = new WebServiceResponseData();
    private final WebServiceResponseData data = new WebServiceResponseData();

    public ResponseType getResponseType() {
        return responseType;
    }

    public void setResponseType(ResponseType responseType) {
        this.responseType = responseType;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    /**
     * A top-level field, or null when the reply has no such field.
     */
    public String getField(String name) {
        return fields.getField(name);
    }

    /**
     * Holds the reply's records as its children; it has none when the reply has no Data.
     */
    public WebServiceResponseData getData() {
        return data;
    }

    /**
     * Reads a MethodResult: ResponseType, ResponseMessage, one element per top-level field, and
     * Data with one element per record, each holding one element per field. A ResponseType that
     * is not known here gives ParseError.
     */
    public static WebServiceResponse ParseWebServiceResponse(SoapObject result) {
        WebServiceResponse response = new WebServiceResponse();
        // Elements are read in order; anything after an unknown ResponseType is never read,
        // because parsing stops there.
        for (int i = 0; i < result.getPropertyCount(); i++) {
            PropertyInfo property = result.getPropertyInfo(i);
            String name = property.getName();
            if (name.equals("ResponseType")) {
                try {
                    // Names must match the enum exactly, case included, so "success" is unknown
                    // and gives ParseError.
                    response.setResponseType(ResponseType.valueOf(property.getValue().toString()));
                } catch (IllegalArgumentException e) {
                    response.setResponseType(ResponseType.ParseError);
                    response.setResponseMessage("Unknown response type " + property.getValue());
                    return response;
                }
            } else if (name.equals("ResponseMessage")) {
                response.setResponseMessage(property.getValue().toString());
            } else if (name.equals("Data")) {
                // A Data element that is not a SoapObject adds no records.
                if (property.getValue() instanceof SoapObject) {
                    SoapObject records = (SoapObject) property.getValue();
                    for (int r = 0; r < records.getPropertyCount(); r++) {
                        // Every child becomes a record, a non-SoapObject one with no fields, so
                        // the record count matches the server's.
                        response.data.addChild(readRecord(records.getProperty(r)));
                    }
                }
            } else {
                // Any other name is a top-level field; a repeated name is stored twice, and
                // getField returns the first.
                response.fields.addField(name, property.getValue().toString());
            }
        }
        return response;
    }

    /**
     * Turns one Data child into a record, with each of its elements as a field holding its value
     * as text.
     */
    private static WebServiceResponseData readRecord(Object element) {
        WebServiceResponseData record = new WebServiceResponseData();
        if (element instanceof SoapObject) {
            SoapObject fields = (SoapObject) element;
            for (int i = 0; i < fields.getPropertyCount(); i++) {
                record.addField(fields.getPropertyInfo(i).getName(), fields.getProperty(i).toString());
            }
        }
        return record;
    }
}

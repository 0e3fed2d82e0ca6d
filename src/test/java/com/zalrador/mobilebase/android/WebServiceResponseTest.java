/*
 * Builds reply trees by hand, in the shape SoapSerializationEnvelope.read gives them, and checks
 * what ParseWebServiceResponse makes of them: the response type and message, top-level fields, and
 * the records under Data. The cases are a success with two records, an error whose Data is empty
 * text, and a type that names no enum value.
 */
package com.zalrador.mobilebase.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * How a server reply becomes a WebServiceResponse.
 */
public class WebServiceResponseTest {
    /**
     * addProperty returns the element itself, so a whole tree can be nested in one expression.
     */
    static SoapObject element(String name) {
        return new SoapObject("http://zalrador.com/Services", name);
    }

    @Test
    public void fieldsRecordsAndType() {
        SoapObject result = element("LookupStoresResult")
                .addProperty("ResponseType", new SoapPrimitive("Success"))
                .addProperty("ResponseMessage", new SoapPrimitive(""))
                .addProperty("StoreName", new SoapPrimitive("1 - Main Street"))
                .addProperty("Data", element("Data")
                        .addProperty("Record", element("Record")
                                .addProperty("Number", new SoapPrimitive("1"))
                                .addProperty("Name", new SoapPrimitive("Main Street")))
                        .addProperty("Record", element("Record")
                                .addProperty("Number", new SoapPrimitive("2"))
                                .addProperty("Name", new SoapPrimitive(""))));

        WebServiceResponse response = WebServiceResponse.ParseWebServiceResponse(result);

        assertEquals(WebServiceResponse.ResponseType.Success, response.getResponseType());
        assertEquals("", response.getResponseMessage());
        assertEquals("1 - Main Street", response.getField("StoreName"));
        // A missing field gives null, while a field sent empty gives an empty string, as Name
        // shows below.
        assertNull(response.getField("OnHand"));
        // Both properties named Record become separate children, in reply order, so the second is
        // at index 1.
        assertEquals(2, response.getData().getChildren().size());
        WebServiceResponseData second = response.getData().getChildren().get(1);
        assertEquals("2", second.getField("Number"));
        assertEquals("", second.getField("Name"));
        assertNull(second.getField("Sales"));
        // getAllData lists a record's field values in the order they were sent.
        assertEquals(Arrays.asList("1", "Main Street"), response.getData().getChildren().get(0).getAllData());
    }

    @Test
    public void anEmptyDataHasNoRecordsAndTheMessageIsKept() {
        SoapObject result = element("UnlockUserResult")
                .addProperty("ResponseType", new SoapPrimitive("InternalError"))
                .addProperty("ResponseMessage", new SoapPrimitive("No such user"))
                .addProperty("Data", new SoapPrimitive(""));

        WebServiceResponse response = WebServiceResponse.ParseWebServiceResponse(result);

        assertEquals(WebServiceResponse.ResponseType.InternalError, response.getResponseType());
        assertEquals("No such user", response.getResponseMessage());
        assertEquals(0, response.getData().getChildren().size());
    }

    @Test
    public void anUnknownTypeIsAParseError() {
        WebServiceResponse response = WebServiceResponse.ParseWebServiceResponse(
                element("AuthenticateResult").addProperty("ResponseType", new SoapPrimitive("Maintenance")));
        // An unknown type does not throw; it becomes ParseError, with the unknown name in the
        // message.
        assertEquals(WebServiceResponse.ResponseType.ParseError, response.getResponseType());
        assertEquals("Unknown response type Maintenance", response.getResponseMessage());
    }
}

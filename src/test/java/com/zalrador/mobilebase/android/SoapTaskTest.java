/*
 * Runs one web-service call through SoapTask and captures what its listener receives. The first
 * call goes to a server that rejects the method, the second to a port where the assertion expects
 * the connection to be refused.
 */
package com.zalrador.mobilebase.android;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

/**
 * A call that fails hands the listener a ParseError with the failure's message.
 */
public class SoapTaskTest extends AppHarness {
    WebServiceResponse call(String service, String method) {
        // A one-slot array lets the lambda store the reply, since lambdas can only capture
        // effectively final locals; the slot stays null if the listener is never called.
        final WebServiceResponse[] response = new WebServiceResponse[1];
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("AuthenticationID", "token-1");
        new SoapTask(service, r -> response[0] = r, params).execute(method);
        idle();
        return response[0];
    }

    @Test
    public void failuresAreParseErrors() {
        Utility.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/services-1.0");
        WebServiceResponse fault = call("Inventory", "ItemStatus");
        assertEquals(WebServiceResponse.ResponseType.ParseError, fault.getResponseType());
        assertEquals("Unknown method Inventory.ItemStatus", fault.getResponseMessage());

        Utility.setUrl("http://127.0.0.1:1/services-1.0");
        WebServiceResponse unreachable = call("Inventory", "ItemStatus");
        assertEquals(WebServiceResponse.ResponseType.ParseError, unreachable.getResponseType());
        assertEquals("Connection refused", unreachable.getResponseMessage());
    }
}

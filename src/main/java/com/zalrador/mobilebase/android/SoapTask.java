/*
 * Runs a single SOAP 1.1 call off the UI thread using ksoap2 and reports the outcome to a
 * SoapTaskCompleteListener. doInBackground resolves the service URL through Utility.serviceUrl and
 * builds the request from either the string map or the object map. If anything throws, it records
 * the message in errorMessage and returns null. onPostExecute then runs on the UI thread: it turns
 * null into a ParseError response carrying that message, and parses any other result with
 * WebServiceResponse.ParseWebServiceResponse. The caller passes the web method name as the first
 * argument to execute.
 */
package com.zalrador.mobilebase.android;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SoapTask extends AsyncTask<String, Void, SoapObject> {
	private SoapTaskCompleteListener callback;
	private String service;
	private HashMap<String, String> params;
	private HashMap<String, Object> objectParams;
	/**
	 * Chooses which map soap() reads. It stays false only with the first constructor, which means
	 * params must be non-null in that case.
	 */
	private boolean paramsAreObjects;
	
	/**
	 * Written on the background thread when an exception is caught, and read in onPostExecute to
	 * build the error response.
	 */
	private String errorMessage;
	
    private final static String tag = "SoapTask";
    private final static String NAMESPACE_PREFIX = "http://zalrador.com/Services";
	
	public SoapTask(String service, SoapTaskCompleteListener callback, HashMap<String,String> params) {
		this.service = service;
		this.callback = callback;
		this.params = params;
	}
	
	public SoapTask(String service, SoapTaskCompleteListener callback, HashMap<String,Object> params, boolean paramsAreObjects) {
		this.service = service;
		this.callback = callback;
		this.objectParams = params;
		this.paramsAreObjects = true; // the flag argument is ignored
	}
	
	@Override
	protected SoapObject doInBackground(String... method) {
		
		String url;
        try {
        	url = Utility.serviceUrl(service);
			// Only the first execute argument is used. It becomes both the request element name
			// and the suffix of the SOAP action, so Top100ItemsSoldQuery yields the namespace
			// prefix followed by /Top100ItemsSoldQuery.
			return soap(method[0], NAMESPACE_PREFIX + "/" + method[0], NAMESPACE_PREFIX, url);
		} catch (Exception e) {
			Log.d(tag, String.valueOf(e.getMessage()));
			errorMessage = e.getMessage();
		}
		// A null result is the signal onPostExecute uses to report failure.
		return null;
	}
	
	@Override
	protected void onPostExecute(SoapObject o) {
		
		// o is null means exception occurred: 
		if (o == null) {
			WebServiceResponse error = new WebServiceResponse();
			error.setResponseType(WebServiceResponse.ResponseType.ParseError);
			error.setResponseMessage(errorMessage);
			callback.onTaskComplete(error);
			return;
		}

		// not null, so begin to unpack...
		WebServiceResponse result = WebServiceResponse.ParseWebServiceResponse(o);
		
		// send it back...
		callback.onTaskComplete(result);
		
	}
	
	public SoapObject soap(String methodName, String soapAction, String namespace, String urlString) 
			throws IOException, XmlPullParserException { 
		
		SoapObject request = new SoapObject(namespace, methodName);
		
		if (this.paramsAreObjects) {
			for (String key : this.objectParams.keySet()) {
				request.addProperty(key, this.objectParams.get(key));
			}
		} else {
			for (String key : this.params.keySet()) {
				request.addProperty(key, this.params.get(key));
			}
		}
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Sets ksoap2 to encode the request in the style .NET web services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// Don't reuse connections between requests
		System.setProperty("http.keepAlive", "false");

		HttpTransportSE androidHttpTransport = new HttpTransportSE(urlString); 
		androidHttpTransport.debug = true;

		Log.d(tag, methodName + " started...");
		// This call blocks until the reply arrives. Transport and parse errors throw, and the cast
		// below throws if the body is not a SoapObject. All of these end in doInBackground's
		// catch, which produces a ParseError response.
		androidHttpTransport.call(soapAction, envelope);
		
		// Now get the results
		SoapObject r = (SoapObject)envelope.getResponse(); 
		Log.d (tag, methodName + " complete");		
		
		return r;
	}
	
}

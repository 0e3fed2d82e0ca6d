/*
 * Callback that receives SoapTask's parsed or error WebServiceResponse on the UI thread.
 */
package com.zalrador.mobilebase.android;

interface SoapTaskCompleteListener {
	void onTaskComplete(WebServiceResponse r);
}

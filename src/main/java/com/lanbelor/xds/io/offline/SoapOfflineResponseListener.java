/*
 * Receives the outcome of an offline SOAP submission: the response text and mail data on success,
 * or the error text.
 */
package com.lanbelor.xds.io.offline;

import com.lanbelor.xds.io.offline.receiver.MailData;

public interface SoapOfflineResponseListener {

	public void onSoapSuccessResponse(String soap_response, MailData mail_data);
	
	public void onSoapErrorResponse(String soap_response);
}

/*
 * XdsSourceRequest reports how each request ended to every registered listener through these
 * calls. The connection error call also hands back the unsent submission set and items.
 */
package com.lanbelor.xds.source.io;

import com.lanbelor.xds.metadata.SourceDocumentItem;

import org.w3c.dom.Document;

/**
 * Told how an XDS source request ended: a success or error response (the response text), or no
 * response at all (the request that could not be sent).
 */
public interface SoapResponseListener {

	void onSoapSuccessResponse(String response);

	void onSoapErrorResponse(Exception e, String response);

	void onSoapConnectionError(Exception e, Document submission_set, SourceDocumentItem[] items);
}

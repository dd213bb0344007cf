/*
 * Immutable bundle of the endpoint and WS-Addressing values that SoapMessageCreator reads when
 * building a request; a null action means no addressing headers are written at all.
 */
package com.lanbelor.soap.parameter;

import com.lanbelor.soap.io.SoapEndpoint;

/**
 * What a SOAP request is built from: the endpoint, the WS-Addressing action and the optional
 * addressing references (message id, relates-to, reply-to, from); null leaves one out.
 */
public class SoapParameter {
	private SoapEndpoint endpoint;
	private String action;
	private String messageID;
	private String relatesTo;
	private String replyTo;
	private String from;

	/**
	 * Arguments go by position after endpoint and action: message id, relates-to, reply-to, from.
	 * A null message id gets a generated urn:uuid value, and a null reply-to gets the anonymous
	 * address.
	 */
	public SoapParameter(SoapEndpoint endpoint, String action, String message_id, String relates_to, String reply_to, String from) {
		this.endpoint = endpoint;
		this.action = action;
		this.messageID = message_id;
		this.relatesTo = relates_to;
		this.replyTo = reply_to;
		this.from = from;
	}

	public SoapEndpoint getEndpoint() {
		return endpoint;
	}

	public String getAction() {
		return action;
	}

	public String getMessageID() {
		return messageID;
	}

	public String getRelatesTo() {
		return relatesTo;
	}

	public String getReplyTo() {
		return replyTo;
	}

	public String getFrom() {
		return from;
	}

	@Override
	public String toString() {
		// Shows only the endpoint and the action.
		return "SoapParameter[" + endpoint + ", action=" + action + "]";
	}
}

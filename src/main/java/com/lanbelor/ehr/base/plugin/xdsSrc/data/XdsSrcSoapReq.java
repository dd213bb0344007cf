/*
 * Request that carries a ready-made DOM document together with a SOAP action and an optional
 * alternative URL. The two-argument constructor leaves the alternative URL null, while the
 * three-argument constructor sets all three values.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import org.w3c.dom.Document;

public class XdsSrcSoapReq extends EhrRequestBase
{
	private static final long serialVersionUID = 3609121032971429252L;
	private Document xmlDoc = null;
	private String action = null;
	private String alternativeUrl = null;

	public XdsSrcSoapReq()
	{
	}

	public XdsSrcSoapReq(Document xmlDoc, String action, String alternativeUrl)
	{
		this.xmlDoc = xmlDoc;
		this.alternativeUrl = alternativeUrl;
		this.action = action;
	}

	public XdsSrcSoapReq(Document xmlDoc, String action)
	{
		this.xmlDoc = xmlDoc;
		this.action = action;
	}

	@Override
	public String toString()
	{
		// Prints the action and the alternative URL after the base request text, each followed by
		// a space before the newline. The XML document itself is not printed, and a missing URL
		// shows as null.
		StringBuffer sb = toStringBaseRequest(getClass());

		sb.append("action:" + action + " \n");
		sb.append("alternativeUrl:" + alternativeUrl + " \n");
		sb.append("\n");

		return sb.toString();
	}

	public String getAlternativeUrl()
	{
		return alternativeUrl;
	}

	public void setAlternativeUrl(String alternativeUrl)
	{
		this.alternativeUrl = alternativeUrl;
	}

	public Document getXmlDoc()
	{
		return xmlDoc;
	}

	public void setXmlDoc(Document xmlDoc)
	{
		this.xmlDoc = xmlDoc;
	}

	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}
}

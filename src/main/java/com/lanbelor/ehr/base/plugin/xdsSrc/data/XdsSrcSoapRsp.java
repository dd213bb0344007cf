/*
 * Response that wraps a SAAJ SOAPMessage on top of EhrResponseBase, set through the constructor or
 * setSoapRsp. toString prints only the base response text plus a newline, never the message
 * itself.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import javax.xml.soap.SOAPMessage;

public class XdsSrcSoapRsp extends EhrResponseBase
{
	private static final long serialVersionUID = 4175128927261111304L;

	private SOAPMessage soapRsp = null;

	public XdsSrcSoapRsp()
	{
	}

	public XdsSrcSoapRsp(SOAPMessage soapRsp)
	{
		this.soapRsp = soapRsp;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = toStringBaseResponse(getClass());
		sb.append("\n");

		return sb.toString();
	}

	public SOAPMessage getSoapRsp()
	{
		return soapRsp;
	}

	public void setSoapRsp(SOAPMessage soapRsp)
	{
		this.soapRsp = soapRsp;
	}

}

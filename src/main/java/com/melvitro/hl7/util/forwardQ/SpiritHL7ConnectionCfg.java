/*
 * Immutable description of a peer HL7 endpoint. All values come from the constructor and none can
 * change afterwards.
 */
package com.melvitro.hl7.util.forwardQ;

/**
 * An HL7 v2 connection (MLLP): the peer's host and port, and its receiving application and
 * facility.
 */
public class SpiritHL7ConnectionCfg
{
	private String	_name;
	private String	_host;
	/**
	 * The port is stored as given; no range check is made here.
	 */
	private int		_port;
	private String	_rcvApp;
	private String	_rcvFac;

	//---
	public SpiritHL7ConnectionCfg(String name, String host, int port, String rcvApp, String rcvFac)
	{
		_name = name;
		_host = host;
		_port = port;
		_rcvApp = rcvApp;
		_rcvFac = rcvFac;
	}

	//---
	public String getName()
	{
		return _name;
	}

	public String getHost()
	{
		return _host;
	}

	public int getPort()
	{
		return _port;
	}

	public String getRcvApp()
	{
		return _rcvApp;
	}

	public String getRcvFac()
	{
		return _rcvFac;
	}
}

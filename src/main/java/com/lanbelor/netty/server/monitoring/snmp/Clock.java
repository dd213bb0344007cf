/*
 * Records its creation time in milliseconds and reports the milliseconds elapsed since then.
 */
package com.lanbelor.netty.server.monitoring.snmp;

public class Clock
{
	private long initTime = System.currentTimeMillis();

	public Clock()
	{

	}

	public long getInitTime()
	{
		return initTime;
	}

	public long upTime()
	{
		return System.currentTimeMillis() - initTime;
	}

}

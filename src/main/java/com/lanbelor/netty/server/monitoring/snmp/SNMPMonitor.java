/*
 * Turns server lifecycle, connection, SSL and transport-error callbacks into SNMP traps. Each
 * callback builds a configuration key from its own event name and looks up a trap ID. It skips
 * sending unless the ID is above -1, and otherwise passes a string array to sndMsg. The first send
 * reads the 'overloaded' value and builds a shared SNMPTrapSender from the code map named by
 * 'snmpCfg'; later sends reuse that sender. Configuration and send failures reach the caller as
 * IllegalArgumentException.
 */
package com.lanbelor.netty.server.monitoring.snmp;

import com.lanbelor.netty.inet.NormalInetAddress;
import com.lanbelor.netty.server.SNettySrv;
import com.lanbelor.netty.server.monitoring.BaseMonitor;
import com.lanbelor.netty.server.monitoring.ConnectionMonitor;
import com.lanbelor.netty.server.monitoring.InOutBoundErrorMonitor;
import com.lanbelor.netty.server.monitoring.SSLErrorMonitor;
import com.lanbelor.netty.server.monitoring.StartStopMonitor;
import com.lanbelor.xds.codes.mapping.CMUtil;
import com.lanbelor.xds.codes.mapping.CodeMap;
import com.lanbelor.xds.codes.mapping.ProxyCodeMapper;

import java.io.StringWriter;
import java.net.SocketAddress;

import org.apache.log4j.Logger;

public class SNMPMonitor extends BaseMonitor implements StartStopMonitor, InOutBoundErrorMonitor, SSLErrorMonitor, ConnectionMonitor
{
	// ////////////////////////////////////////////////////////////////// static
	private static Logger l = Logger.getLogger(SNMPMonitor.class);
	// //////////////////////////////////////////////////////////////// instance
	private SNMPTrapSender sender = null;
	/**
	 * Parsed from the 'overloaded' key, default '-1', during the first sndMsg call; it stays -1f
	 * until then.
	 */
	private float overloaded = -1f;

	// ///////////////////////////////////////////////////////////////////////// METHODS

	@Override
	public void appStarted()
	{
		// The same string is both the suffix of the trap-ID key and the first payload element, so
		// renaming it also requires renaming the matching TrapID_ key in configuration.
		String method = "appStarted";
		int tId = getTrapID(method);
		// App events send [event name, fixed text]; the failure variants add getSb's summary of
		// the throwable as a third element.
		if (tId > -1) sndMsg(tId, new String[] { method, "WelnoTra SUCCESSFULLY started" });
	}

	@Override
	public void appStartFailed(Throwable th)
	{
		String method = "appStartFailed";
		int tId = getTrapID(method);
		if (tId > -1) sndMsg(tId, new String[] { method, "WelnoTra FAILED to start", getSb(th) });
	}

	@Override
	public void appStopped()
	{
		String method = "appStopped";
		int tId = getTrapID(method);
		if (tId > -1) sndMsg(tId, new String[] { method, "WelnoTra SUCCESSFULLY stopped" });
	}

	@Override
	public void appStopFailed(Throwable th)
	{
		String method = "appStopFailed";
		int tId = getTrapID(method);
		if (tId > -1) sndMsg(tId, new String[] { method, "WelnoTra FAILED to stop", getSb(th) });
	}

	@Override
	public void serverInit(SNettySrv sg)
	{
		String method = "serverInit";
		int tId = getTrapID(method);
		// Server events put sg.toShortString() second, so sg must be non-null here; the
		// protocol-based error events never read sg.
		if (tId > -1) sndMsg(tId, new String[] { method, sg.toShortString(), "SUCCESSFULLY initialized" });
	}

	@Override
	public void serverInitFailed(SNettySrv sg, Throwable th)
	{
		String method = "serverInitFailed";
		int tId = getTrapID(method);
		if (tId > -1) sndMsg(tId, new String[] { method, sg.toShortString(), "FAILED to initialize server", getSb(th) });
	}

	@Override
	public void serverUnbind(SNettySrv sg)
	{
		String method = "serverUnbind";
		int tId = getTrapID(method);
		if (tId > -1) sndMsg(tId, new String[] { method, sg.toShortString(), "SUCCESSFULLY unbound" });
	}

	@Override
	public void serverUnbindFailed(SNettySrv sg, Throwable th)
	{
		String method = "serverUnbindFailed";
		int tId = getTrapID(method);
		if (tId > -1) sndMsg(tId, new String[] { method, sg.toShortString(), "FAILED to unbind server", getSb(th) });
	}

	@Override
	public void serverBind(SNettySrv sg)
	{
		String method = "serverBind";
		int tId = getTrapID(method);
		if (tId > -1) sndMsg(tId, new String[] { method, sg.toShortString(), "SUCCESSFULLY bound" });
	}

	@Override
	public void serverBindFailed(SNettySrv sg, Throwable th)
	{
		String method = "serverBindFailed";
		int tId = getTrapID(method);
		if (tId > -1) sndMsg(tId, new String[] { method, sg.toShortString(), "FAILED to bind server", getSb(th) });
	}

	@Override
	public void inboundError(SNettySrv sg, String protocol, SocketAddress remote, SocketAddress local, Throwable e)
	{
		String method = "inboundError";
		int tId = getTrapID(method);
		// Error events carry the protocol second and the address text third; getSb(e) adds the
		// error message, or a fixed note when e is null.
		if (tId > -1) sndMsg(tId, new String[] { method, protocol, "inbound error FROM '" + remote + "' TO '" + local, getSb(e) });
	}

	@Override
	public void outboundError(SNettySrv sg, String protocol, SocketAddress remote, SocketAddress local, Throwable e)
	{
		String method = "outboundError";
		int tId = getTrapID(method);
		if (tId > -1) sndMsg(tId, new String[] { method, protocol, "outbound error FROM '" + local + "' TO '" + remote, getSb(e) });
	}

	@Override
	public void outboundConnectError(SNettySrv sg, String protocol, NormalInetAddress addr, SocketAddress remote, SocketAddress local, Throwable e)
	{
		String method = "outboundConnectError";
		int tId = getTrapID(method);
		// addr is not included here; only the two socket addresses go into the text.
		if (tId > -1) sndMsg(tId, new String[] { method, protocol, "connect error FROM '" + local + "' TO '" + remote, getSb(e) });
	}

	@Override
	public void readWriteTimeOut(SNettySrv sg, String protocol, NormalInetAddress addr, SocketAddress remote, SocketAddress local, String message, String timeoutType)
	{
		// The timeout text traces the chain remote, then local, then addr's inet address. The
		// caller's message is sent as the fourth element in place of getSb output.
		String method = "readWriteTimeOut";
		int tId = getTrapID(method);
		// addr is null for inbound timeouts. timeoutType is not sent.
		if (tId > -1) sndMsg(tId, new String[] { method, protocol, "timeout error in chain '" + remote + "' -> '" + local + "' -> '" + (addr != null ? addr.getInet() : null) + "'", message });
	}

	@Override
	public void outBoundHandshakeFailed(SNettySrv sg, SocketAddress remote, SocketAddress local, Throwable th)
	{
		String method = "outBoundHandshakeFailed";
		int tId = getTrapID(method);
		if (tId > -1) sndMsg(tId, new String[] { method, sg.toShortString(), "SSL outbound hanshake failed FROM '" + local + "' TO '" + remote + "'", getSb(th) });
	}

	@Override
	public void inBoundHandshakeFailed(SNettySrv sg, SocketAddress remote, SocketAddress local, Throwable th)
	{
		String method = "inBoundHandshakeFailed";
		int tId = getTrapID(method);
		if (tId > -1) sndMsg(tId, new String[] { method, sg.toShortString(), "SSL inbound handshake failed FROM '" + remote + "' TO '" + local + "'", getSb(th) });
	}

	@Override
	public void inboundChannelOpen(SNettySrv sg, SocketAddress remote, SocketAddress local)
	{
		String method = "inboundChannelOpen";
		int tId = getTrapID(method);
		// Connection events send three elements and no error text; each message names local first
		// and remote as the peer.
		if (tId > -1) sndMsg(tId, new String[] { method, sg.toShortString(), " '" + local + "' received a connection FROM '" + remote + "'" });
	}

	@Override
	public void inboundChannelClosed(SNettySrv sg, SocketAddress remote, SocketAddress local)
	{
		String method = "inboundChannelClosed";
		int tId = getTrapID(method);
		if (tId > -1) sndMsg(tId, new String[] { method, sg.toShortString(), " '" + local + "' closed connection FROM '" + remote + "'" });
	}

	@Override
	public void outboundChannelOpen(SNettySrv sg, SocketAddress remote, SocketAddress local)
	{
		String method = "outboundChannelOpen";
		int tId = getTrapID(method);
		if (tId > -1) sndMsg(tId, new String[] { method, sg.toShortString(), " '" + local + "' opened a connection TO '" + remote + "'" });
	}

	@Override
	public void outboundChannelClosed(SNettySrv sg, SocketAddress remote, SocketAddress local)
	{
		String method = "outboundChannelClosed";
		int tId = getTrapID(method);
		if (tId > -1) sndMsg(tId, new String[] { method, sg.toShortString(), " '" + local + "' closed connection TO '" + remote + "'" });
	}

	// ///////////////////////////////////////////////////////////////////////// PRIVATE
	private int getTrapID(String method)
	{
		// For event 'serverBind' the key is 'TrapID_serverBind'. A configured value of 7 returns
		// 7, and -1 is passed as the default for a missing key.
		String trapCfgKey = "TrapID_" + method;
		int trapID = -1;
		try
		{
			trapID = CMUtil.getCIValueInt(getCmCfg(), trapCfgKey, -1);
		}
		catch (Exception e)
		{
			// Lookup failures are not swallowed; they reach the monitor's caller as
			// IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
		// Trace output only; the -1 result is what makes every caller skip the send.
		if (trapID == -1 && l.isTraceEnabled()) l.trace("skip message NO TrapID found for cfgKey  '" + trapCfgKey);
		return trapID;
	}

	private void sndMsg(int trapID, String[] message)
	{
		// The configuration map is also the lock for creating the sender.
		CodeMap cfg = getCmCfg();
		// Checked outside and again inside the lock, so later calls skip locking and two racing
		// first calls do not both build a sender.
		if (sender == null)
		{
			synchronized (cfg)
			{
				if (sender == null)
				{
					try
					{
						// A non-numeric 'overloaded' value throws NumberFormatException, which is
						// wrapped below.
						overloaded = Float.parseFloat(CMUtil.getCIValue(cfg, "overloaded", "-1"));
						// 'snmpCfg' names another code map, resolved through ProxyCodeMapper, that
						// configures the sender. If this throws, sender stays null and the next
						// call tries again.
						sender = new SNMPTrapSender(ProxyCodeMapper.getCodeMapper().getCodeMapNotNull(CMUtil.getCINotNull(cfg, "snmpCfg")));
					}
					catch (Exception e)
					{
						// something went wrong
						throw new IllegalArgumentException(e);
					}
				}
			}
		}
		try
		{
			// Send errors are also rethrown as IllegalArgumentException, so a failing trap target
			// makes the monitoring callback itself throw.
			sender.trap(trapID, message);
		}
		catch (Exception e)
		{
			// something went wrong
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Reduces a throwable to one line, 'ERROR :' plus its message and a newline, with no stack
	 * trace; a null message gives 'ERROR :null'.
	 */
	public String getSb(Throwable thro)
	{
		StringWriter strWr = new StringWriter();
		if (thro == null) strWr.append("Throwable IS NULL");
		else
		{
			strWr.append("ERROR :" + thro.getMessage() + "\n");
		}
		return strWr.getBuffer() + "";
	}
}

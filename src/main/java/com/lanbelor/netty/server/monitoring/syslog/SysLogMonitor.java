/*
 * Turns server lifecycle, connection, I/O error and SSL handshake events into syslog messages.
 * Each event callback builds a text and passes it, with a default severity, to sndMsg. sndMsg may
 * replace that severity from configuration, sets up the syslog client on its first call, drops
 * messages less severe than the threshold and sends the rest. Configuration comes from the
 * monitor's code map returned by getCmCfg, plus a second code map named by its sysLogCfg entry.
 * Any failure in that path reaches the event caller as an IllegalArgumentException.
 */
package com.lanbelor.netty.server.monitoring.syslog;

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
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.productivity.java.syslog4j.Syslog;
import org.productivity.java.syslog4j.SyslogIF;

public class SysLogMonitor  extends BaseMonitor
					  	 implements StartStopMonitor, 
					 				InOutBoundErrorMonitor, 
					 				SSLErrorMonitor,
					 				ConnectionMonitor

{
private static Logger l=Logger.getLogger(SysLogMonitor.class);
	
/**
 * Created by the first successful sndMsg setup; while null, the next call re-runs the one-time
 * reading of threshold, protocol, host, port and message flags.
 */
private SyslogIF syslog=null;
private String usedProt=null;
private boolean addLevelToMsg=false;
private boolean addMethodToMsg=false;
private float overloaded=-1;
/**
 * Messages whose numeric level is greater than this one's are dropped; DEBUG (7) lets every real
 * level through unless the threshold entry overrides it.
 */
private SysLogLEVEL thresholdLevel=DEBUG;

/**
 * Maps configuration text to a level; a plain HashMap is case-sensitive, so "warn" is rejected
 * while "WARN" works.
 */
private static HashMap<String, SysLogLEVEL> levels=new HashMap<String, SysLogLEVEL>();
/**
 * Lower numbers are more severe, matching syslog severities 0 to 7; a message set to OFF (10) is
 * always skipped because every threshold value is below 10, and an OFF threshold is tested by
 * identity in sndMsg.
 */
private static SysLogLEVEL OFF=			new SysLogLEVEL(10, "OFF");
private static SysLogLEVEL DEBUG=		new SysLogLEVEL(7, 	"DEBUG");
private static SysLogLEVEL INFO=		new SysLogLEVEL(6, 	"INFO");
private static SysLogLEVEL NOTICE=		new SysLogLEVEL(5, 	"NOTICE");
private static SysLogLEVEL WARN=		new SysLogLEVEL(4, 	"WARN");
private static SysLogLEVEL ERROR=		new SysLogLEVEL(3, 	"ERROR");
private static SysLogLEVEL CRITICAL=	new SysLogLEVEL(2, 	"CRITICAL");
private static SysLogLEVEL ALERT=		new SysLogLEVEL(1, 	"ALERT");
private static SysLogLEVEL EMERGENCY=	new SysLogLEVEL(0, 	"EMERGENCY");
static
{
	levels.put("OFF", 	 			OFF);
	levels.put("DEBUG", 			DEBUG);
	levels.put("INFO",  			INFO);
	levels.put("NOTICE",			NOTICE);
	levels.put("WARN",  			WARN);
	levels.put("ERROR", 			ERROR);
	levels.put("CRITICAL", 			CRITICAL);
	levels.put("ALERT", 			ALERT);
	levels.put("EMERGENCY",			EMERGENCY);
}

public SysLogMonitor()
{}

/**
 * The method name passed to sndMsg is both the LEVEL_<name> override key and the <name> message
 * tag, so changing that string changes which configuration entry applies.
 */
public void appStarted()
{
sndMsg("appStarted", "WelnoTra SUCCESSFULLY started", INFO);
}
public void appStartFailed(Throwable th)
{
sndMsg("appStartFailed", "WelnoTra FAILED to start, "+getSb(th), EMERGENCY);
}

public void appStopped()
{
sndMsg("appStopped", "WelnoTra SUCCESSFULLY stopped", INFO);
}

public void appStopFailed(Throwable th)
{
sndMsg("appStopFailed", "WelnoTra FAILED to stop, "+getSb(th), EMERGENCY);
}


/**
 * Init, bind and unbind events default to DEBUG, so they are only sent while the threshold stays
 * at DEBUG or a LEVEL_ entry raises their severity.
 */
public void serverInit(SNettySrv sg)
{
sndMsg("serverInit", sg.toShortString()+" SUCCESSFULLY initialized", DEBUG);
}

public void serverInitFailed	(SNettySrv server, Throwable th)
{
sndMsg("serverInitFailed", server.toShortString()+" FAILED to initialize server, "+getSb(th), EMERGENCY);	
}

public void serverUnbind	(SNettySrv sg)
{
sndMsg("serverUnbind", sg.toShortString()+" SUCCESSFULLY unbound", DEBUG);
}

public void serverUnbindFailed(SNettySrv server, Throwable th)
{
sndMsg("serverUnbindFailed", server.toShortString()+" FAILED to unbind server, "+getSb(th), EMERGENCY);	
}

public void serverBind	(SNettySrv sg)
{
sndMsg("serverBind", sg.toShortString()+" SUCCESSFULLY bound", DEBUG);
}
public void serverBindFailed(SNettySrv server, Throwable th)
{
sndMsg("serverBindFailed", server.toShortString()+" FAILED to bind server, "+getSb(th), EMERGENCY);	
}

/**
 * error during inbound connection
 */
public void inboundError	(SNettySrv sg, String protocol, SocketAddress remote, SocketAddress local, Throwable e)
{
// Inbound direction: the remote peer is the source and the local address the target, the reverse
// of outboundError below.
sndMsg("inboundError", 						protocol+sg.toShortString()+" inbound error FROM '"+remote+"' TO '"+local+"' , "+getSb(e), ERROR);
}

public void outboundError	(SNettySrv sg, String protocol, SocketAddress remote, SocketAddress local, Throwable e)
{
sndMsg("outboundError", 					protocol+sg.toShortString()+" outbound error FROM '"+local+"' TO '"+remote+"' , "+getSb(e), ERROR);	
}

public void outboundConnectError(SNettySrv sg, String protocol, NormalInetAddress addr, SocketAddress remote, SocketAddress local, Throwable e)
{
sndMsg("outboundConnectError", 				protocol+sg.toShortString()+" connect error FROM '"+local+"' TO '"+remote+"' , "+getSb(e), ERROR);
}

/**
 * Reports the timeout text passed in rather than a throwable, listing remote, local and target
 * addresses in that order.
 */
public void readWriteTimeOut(SNettySrv sg, 
							 String protocol, 
							 NormalInetAddress addr, 
							 SocketAddress remote,
							 SocketAddress local,
							 String			message,
							 String			timeoutType)
{
// addr is null for inbound timeouts.
sndMsg("readWriteTimeOut", 				protocol+sg.toShortString()+" timeout error in chain '"+remote+"' -> '"+local+"' -> '"+(addr != null ? addr.getInet() : null)+"' , "+message, ERROR);	
}

/**
 * SSL handshake failures default to CRITICAL (2), more severe than the ERROR (3) used for ordinary
 * I/O errors.
 */
@Override
public void outBoundHandshakeFailed(SNettySrv sg,
									SocketAddress remote, 
									SocketAddress local,
									Throwable th)
{
sndMsg				("outBoundHandshakeFailed", 	sg.toShortString()+" SSL outbound handshake failed FROM '"+local+"' TO '"+remote+"' , "+getSb(th), 	CRITICAL);
}

public void inBoundHandshakeFailed	(SNettySrv sg,

									SocketAddress remote, 
									SocketAddress local,
									Throwable e)
{
sndMsg("inBoundHandshakeFailed",    			sg.toShortString()+" SSL inbound handshake failed FROM '"+remote+"' TO '"+local+"' , "+getSb(e), CRITICAL);
}

@Override
public void inboundChannelOpen(SNettySrv sg , SocketAddress remote, SocketAddress local)
{
sndMsg("inboundChannelOpen", 				sg.toShortString()+" '"+local+"' received a connection FROM '"+remote+"'", DEBUG);
}

public void inboundChannelClosed(SNettySrv sg , SocketAddress remote, SocketAddress local)
{
sndMsg("inboundChannelClosed",				 sg.toShortString()+" '"+local+"' closed connection FROM '"+remote+"'", DEBUG);
}

public void outboundChannelOpen(SNettySrv sg , SocketAddress remote, SocketAddress local)
{
sndMsg("outboundChannelOpen", 				 sg.toShortString()+" '"+local+"' opened a connection TO '"+remote+"'", DEBUG);
}

public void outboundChannelClosed(SNettySrv sg , SocketAddress remote, SocketAddress local)
{
sndMsg("outboundChannelClosed", 			 sg.toShortString()+" '"+local+"' closed connection TO '"+remote+"'", DEBUG);

}

/**
 * Resolves the severity, performs lazy setup, applies the threshold, decorates the text and sends
 * it; nothing is sent when any step throws.
 */
public void sndMsg(String method, String message, SysLogLEVEL defaultL)
{
try
	{				
	CodeMap 		cfg=getCmCfg();
					
	SysLogLEVEL		level=defaultL;	
	// Read on every call, so a LEVEL_<method> entry changes that event's severity without
	// re-running setup; e.g. LEVEL_inboundChannelOpen=WARN sends channel opens at 4.
	String 			levelStr =CMUtil.getCIValue(cfg, "LEVEL_"+method, null);
	if (levelStr!=null) level=levels.get(levelStr );
		
	// Reached only when an override names no known level; the exception text lists the valid
	// entries.
	if (level==null)	throw new Exception("unknown logLEVEL :"+levelStr+", use one of:\n"+levels);
	
	// If setup throws before Syslog.getInstance, syslog stays null and the next event retries;
	// after that point, threshold and the other settings read here are never read again.
	if (syslog==null)
		{
		overloaded=		Float.parseFloat(CMUtil.getCIValue									(cfg, "overloaded", "-1"));
		
		String threshold=CMUtil.getCIValue									(cfg, "threshold", null);
			   if (threshold!=null)
					{
					thresholdLevel=levels.get(threshold);
					
					if (thresholdLevel==null)	
						throw new Exception("inknown thresholdLEVEL :"+threshold+", use one of:\n"+levels);
					}
		
		// sysLogCfg must be present in the monitor configuration; its value names the code map
		// holding protocol, host, port and the two decoration flags.
		CodeMap sysLogCfg=	      		ProxyCodeMapper
											.
											getCodeMapper			()
											.
											getCodeMapNotNull		(CMUtil.getCINotNull(cfg, "sysLogCfg"));
		
		usedProt=					CMUtil.getCIValue				(sysLogCfg, "protocol", "udp");
		
		addLevelToMsg=				CMUtil.getCIValueBool			(sysLogCfg, "addLogLevelToMsg", false);
		addMethodToMsg=				CMUtil.getCIValueBool			(sysLogCfg, "addMethodToMsg", true);
		
		// Defaults when entries are absent: udp, host localhost, port 514, method tag on, level
		// prefix off.
		syslog= Syslog.getInstance	(usedProt);
		String						host=CMUtil.getCIValue			(sysLogCfg, "host", "localhost");
				
		syslog.getConfig().setHost(host);
		syslog.getConfig().setPort(CMUtil.getCIValueInt				(sysLogCfg, "port", 514));;
			
		}
	// E.g. with a WARN (4) threshold, a DEBUG (7) message gives 4 < 7 and is skipped, while an
	// ERROR (3) message passes.
	if (thresholdLevel==OFF || thresholdLevel.level<level.level)
		{
		if (l.isTraceEnabled())
			l.trace("skip message thresholdLevel :"+thresholdLevel.level+", methodLevel :"+level.level);
		return;
		}
		
	
	
	if (l.isTraceEnabled()) 	l.trace("sndMsg to :"+usedProt+"/"+syslog.getConfig().getHost()+":"+syslog.getConfig().getPort()+"/"+level.levelName+", msg :"+message);
		
	// The method tag is added first and the level prefix goes in front of it, giving "ERROR
	// <inboundError> text" when both flags are set.
	if (addMethodToMsg) message="<"+method+"> "+message;
	if (addLevelToMsg) message=""+level.levelName+" "+message;
		
	// The numeric level value is passed as the syslog severity.
	syslog.log(level.level, message);
	}
catch (Exception e)
	{
	// Unknown levels, configuration errors and syslog failures are all rethrown unchecked, so they
	// propagate out of the event callbacks.
	throw new IllegalArgumentException(e);
	}
};


/**
 * Summarises a throwable as "ERROR :" plus its message and a newline, without stack trace or
 * cause; null yields a fixed placeholder text.
 */
public StringBuffer getSb(Throwable thro)
{
StringWriter writer=new StringWriter();
if (thro==null)
		writer.append("Throwable IS NULL");
else 	writer.append("ERROR :"+thro.getMessage()+"\n");
return writer.getBuffer();
}
 
					 
}

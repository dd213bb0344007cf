/*
 * Listens for incoming SNMP messages on one configured TCP or UDP address and logs each one. The
 * constructor does all setup and starts listening, so an instance is live once built, and stop
 * closes the session. It reads 'protUrlPort' (required), 'threads' (default 10) and 'community'
 * (default 'public').
 */
package com.lanbelor.netty.server.monitoring.snmp;

import com.lanbelor.xds.codes.mapping.CMUtil;
import com.lanbelor.xds.codes.mapping.CodeMap;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcher;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.Priv3DES;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.AbstractTransportMapping;
import org.snmp4j.transport.DefaultTcpTransportMapping;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.MultiThreadedMessageDispatcher;
import org.snmp4j.util.ThreadPool;

public class SNMPReceiver
{
	// ////////////////////////////////////////////////////////////////// static
	private static Logger l = Logger.getLogger(SNMPReceiver.class);
	// //////////////////////////////////////////////////////////////// instance
	private CodeMap cm = null;
	private Snmp snmp = null;

	// /////////////////////////////////////////////////////////////////////////
	//
	// C O N S T R U C T O R
	//
	// /////////////////////////////////////////////////////////////////////////
	public SNMPReceiver(CodeMap cm) throws Exception
	{
		this.cm = cm;
		String u = CMUtil.getCINotNull(cm, "protUrlPort");
		l.info("start " + cm.getName() + ", on " + u);
		final Address addr = GenericAddress.parse(u);
		TransportMapping transport;
		// Only a TcpAddress selects a TCP transport; any other parsed result is cast to
		// UdpAddress.
		if (addr instanceof TcpAddress)
		{
			transport = new DefaultTcpTransportMapping((TcpAddress) addr);
		}
		else
		{
			transport = new DefaultUdpTransportMapping((UdpAddress) addr);
		}
		l.info("init - DispatcherThreadPool with '" + CMUtil.getCIValueInt(cm, "threads", 10) + "' threads ");
		// 'threads' sets the dispatch pool size, default 10; it is read twice, once for the log
		// line above and once here.
		ThreadPool threadPool = ThreadPool.create("DispatcherPool", CMUtil.getCIValueInt(cm, "threads", 10));
		// The multithreaded dispatcher hands incoming messages to the pool, so processPdu may run
		// on several threads at once.
		MessageDispatcher mDispathcher = new MultiThreadedMessageDispatcher(threadPool, new MessageDispatcherImpl());
		// add message processing models
		l.info("init - addMessageProcessingModel MPv1, MPv2, MPv3");
		// Registering v1, v2c and v3 models lets the dispatcher accept messages of all three SNMP
		// versions.
		mDispathcher.addMessageProcessingModel(new MPv1());
		mDispathcher.addMessageProcessingModel(new MPv2c());
		mDispathcher.addMessageProcessingModel(new MPv3());
		// add all security protocols
		l.info("init - SecurityProtocols, addDefaultProtocols,addPrivacyProtocol(Priv3DES) ");
		// SecurityProtocols is a process-wide singleton, so these additions also affect any other
		// SNMP4J use in the same JVM.
		SecurityProtocols.getInstance().addDefaultProtocols();
		SecurityProtocols.getInstance().addPrivacyProtocol(new Priv3DES());
		CommunityTarget target = new CommunityTarget();
		// community for SNMP v1 and v2
		l.info("init - setCommunity to :" + CMUtil.getCIValue(cm, "community", "public"));
		target.setCommunity(new OctetString(CMUtil.getCIValue(cm, "community", "public")));
		// create the snmp session object
		snmp = new Snmp(mDispathcher, transport);
		// Registered before listen() below, so no message arrives without a handler. The responder
		// only logs the request ID, type and bindings at INFO and the whole event at TRACE, and
		// sends no reply.
		snmp.addCommandResponder(new CommandResponder()
		{
			// this method is called on request
			@Override
			public void processPdu(CommandResponderEvent event)
			{
				l.debug("processPdu called - receiving message ...");
				PDU pdu = event.getPDU();
				System.out.println();
				// A null PDU is logged as an error, and the event is still traced below.
				if (pdu != null)
				{
					l.info("processPdu RqID = " + pdu.getRequestID());
					l.info("processPdu Type = " + pdu.getType());
					l.info("processPdu Vars = " + pdu.getVariableBindings());
				}
				else
				{
					l.error("processPdu PDU==NULL!");
				}
				if (l.isTraceEnabled()) l.trace(event);
			}
		});
		((AbstractTransportMapping) transport).listen();
		l.info("init - startReceiver -> listening on " + addr);
	}

	public void stop() throws IOException
	{
		l.info("stop " + cm.getName());
		// Closing the session releases its transport; an instance cannot be restarted, because
		// listening is set up only in the constructor.
		snmp.close();
	}
}

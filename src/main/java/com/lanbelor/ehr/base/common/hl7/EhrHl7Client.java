/*
 * Addresses an HL7 message for one named connection of the affinity domain, sends it and checks
 * the acknowledgement. The message's MSH fields are set in place. The exchange runs on a fresh
 * client of the shared context under a process-wide lock. A response without AA or CA in MSA-1
 * becomes an EhrException.
 */
package com.lanbelor.ehr.base.common.hl7;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.app.Connection;
import ca.uhn.hl7v2.llp.MinLowerLayerProtocol;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.ehr.base.plugin.affinityDomain.AffinityDomainPluginCfg;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.hl7.util.forwardQ.SpiritHL7ConnectionCfg;

/**
 * Sends an HL7 v2 query over MLLP to a connection of the affinity domain, as the sender the
 * affinity domain names, and gives the answer once it was accepted (MSA-1 AA or CA). Messages go in
 * UTF-8, as their MSH-18 says.
 */
public class EhrHl7Client
{
	/**
	 * One for the process: closing a context ends the connection hub its clients share. Its MLLP
	 * writes and reads each message in the character set of its MSH-18.
	 */
	private static final HapiContext	HAPI	= new DefaultHapiContext();
	static
	{
		HAPI.setLowerLayerProtocol(new MinLowerLayerProtocol(true));
	}

	//---
	public static Terser sendAndReceive(Message msg, AffinityDomainPluginCfg affDomCfg, String connName, Transaction t) throws Exception
	{
		SpiritHL7ConnectionCfg conn = affDomCfg.getAffDomCfgList().getHl7ConnCfgForName(connName);
		if (conn == null)
		{
			throw new EhrException(EhrExceptionCode.PLUGIN_EXEC, "no HL7 connection " + connName);
		}
		// The Terser writes into msg itself, so the caller's message leaves addressed and marked
		// UTF-8.
		Terser q = new Terser(msg);
		q.set("MSH-3-1", affDomCfg.getStringValueFor(AffinityDomainPluginCfg.STR_usedHl7SndApp));
		q.set("MSH-4-1", affDomCfg.getStringValueFor(AffinityDomainPluginCfg.STR_usedHl7SndFac));
		q.set("MSH-5-1", conn.getRcvApp());
		q.set("MSH-6-1", conn.getRcvFac());
		q.set("MSH-18", "UNICODE UTF-8");
		if (t.shouldLogFinest()) t.addFinest("EhrHl7Client.sendAndReceive: to " + connName + ": " + msg.encode());

		Message rsp;
		// The hub shares one connection among the callers to the same peer, so they take turns.
		synchronized (HAPI)
		{
			// false means no TLS; the client is closed after each exchange, even when sending
			// fails.
			Connection c = HAPI.newClient(conn.getHost(), conn.getPort(), false);
			try
			{
				rsp = c.getInitiator().sendAndReceive(msg);
			}
			finally
			{
				c.close();
			}
		}
		if (t.shouldLogFinest()) t.addFinest("EhrHl7Client.sendAndReceive: answer " + rsp.encode());

		Terser r = new Terser(rsp);
		String ack = r.get("MSA-1");
		// A missing MSA-1 gives null, which also counts as rejected; e.g. AE or AR throws with the
		// ERR-8 text.
		if (!"AA".equals(ack) && !"CA".equals(ack))
		{
			throw new EhrException(EhrExceptionCode.PLUGIN_EXEC, connName + " answered " + ack + ": " + r.get("ERR-8"));
		}
		return r;
	}
}

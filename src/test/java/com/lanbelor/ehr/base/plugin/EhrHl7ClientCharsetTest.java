package com.lanbelor.ehr.base.plugin;

import static org.junit.Assert.assertEquals;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.app.HL7Service;
import ca.uhn.hl7v2.llp.MinLowerLayerProtocol;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.v25.message.ADT_A01;
import ca.uhn.hl7v2.protocol.ReceivingApplication;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.ehr.base.EhrBaseFixture;
import com.lanbelor.ehr.base.common.hl7.EhrHl7Client;
import com.lanbelor.ehr.base.plugin.affinityDomain.AffinityDomainPluginAccess;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.StandInUser;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.log.base.Action;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * A name beyond ASCII reaches an HL7 peer that reads the character set of MSH-18 intact.
 */
public class EhrHl7ClientCharsetTest
{
	@Test
	public void umlautsReachThePeerInTheCharacterSetOfMsh18() throws Exception
	{
		EhrBaseFixture.start();
		final List<String> names = new ArrayList<String>();
		HapiContext ctx = new DefaultHapiContext();
		ctx.setLowerLayerProtocol(new MinLowerLayerProtocol(true));
		int port;
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		HL7Service peer = ctx.newServer(port, false);
		peer.registerApplication("ADT", "*", new ReceivingApplication<Message>()
		{
			public Message processMessage(Message in, Map<String, Object> meta)
			{
				try
				{
					Terser m = new Terser(in);
					names.add(m.get("MSH-18") + " " + m.get("PID-5-1-1") + "^" + m.get("PID-5-2"));
					return in.generateACK();
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}

			public boolean canProcess(Message in)
			{
				return true;
			}
		});
		peer.startAndWait();
		try
		{
			EhrBaseFixture.ldap.modify("cn=PIX_Manager,ou=connections,dc=ehr,dc=example", new Modification(ModificationType.REPLACE, "hl7Port", String.valueOf(port)));
			Transaction t = new Transaction(new Action("test"), "test", "test");
			EhrApplication.getInstance().reloadApplCfgs(t);
			ADT_A01 msg = new ADT_A01();
			msg.initQuickstart("ADT", "A04", "P");
			new Terser(msg).set("PID-5-1", "Öztürk");
			new Terser(msg).set("PID-5-2", "Jürgen");
			AffinityDomainPluginAccess aff = (AffinityDomainPluginAccess) new EhrSessionBase(new StandInUser(EhrBaseFixture.settings)).getPluginAccess("AffinityDomainPlugin");
			EhrHl7Client.sendAndReceive(msg, aff.getAffDomCfg(t).getAffinityDomainCfg(), "PIX_Manager", t);
			assertEquals("[UNICODE UTF-8 Öztürk^Jürgen]", names.toString());
		}
		finally
		{
			peer.stopAndWait();
		}
	}
}

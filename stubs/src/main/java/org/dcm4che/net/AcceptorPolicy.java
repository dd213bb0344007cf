/*
 * Stand-in for the dcm4che 1.x class org.dcm4che.net.AcceptorPolicy (the toolkit is served by no
 * registry): which called and calling AE titles an acceptor takes, with a sub-policy per called
 * AE title, and the transfer syntaxes it accepts per SOP class, in order of preference.
 */
package org.dcm4che.net;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AcceptorPolicy {

	private static final String[] NATIVE_TS = { "1.2.840.10008.1.2.1", "1.2.840.10008.1.2" };

	int maxPDULength = 16352;
	private AETFilter calledAETFilter;
	private final Set<String> calledAETs = new HashSet<String>();
	private Set<String> callingAETs;
	private final Map<String, AcceptorPolicy> policies = new HashMap<String, AcceptorPolicy>();
	private final Map<String, String[]> presContexts = new HashMap<String, String[]>();

	public void setMaxPDULength(int maxPDULength) {
		this.maxPDULength = maxPDULength;
	}

	public void setCalledAETFilter(AETFilter filter) {
		calledAETFilter = filter;
	}

	public synchronized boolean addCalledAET(String aet) {
		return calledAETs.add(aet);
	}

	public synchronized boolean addCallingAET(String aet) {
		if (callingAETs == null)
			callingAETs = new HashSet<String>();
		return callingAETs.add(aet);
	}

	/** null: any calling AE title. */
	public synchronized void setCallingAETs(String[] aets) {
		callingAETs = aets == null ? null : new HashSet<String>(Arrays.asList(aets));
	}

	public synchronized AcceptorPolicy putPolicyForCalledAET(String aet, AcceptorPolicy policy) {
		return policies.put(aet, policy);
	}

	public synchronized AcceptorPolicy getPolicyForCalledAET(String aet) {
		return policies.get(aet);
	}

	public synchronized PresContext putPresContext(String asuid, String[] tsuids) {
		presContexts.put(asuid, tsuids);
		return new PresContext(0, asuid, tsuids, PresContext.ACCEPTANCE);
	}

	private synchronized String[] tsFor(String asuid) {
		return presContexts.get(asuid);
	}

	/**
	 * The answer to rq: rejected for a called AE title the filter (or the list) refuses or a
	 * calling AE title the policy of the called one does not list; else each context accepted with
	 * the first of its own transfer syntaxes that the requestor offered. Verification is accepted
	 * in the native syntaxes wherever a service is bound for it.
	 */
	PDU negotiate(AAssociateRQ rq, DcmServiceRegistry registry) {
		boolean calledOk = calledAETFilter != null ? calledAETFilter.accept(rq.calledAET)
				: calledAETs.isEmpty() || calledAETs.contains(rq.calledAET);
		if (!calledOk)
			return new AAssociateRJ(AAssociateRJ.CALLED_AET_NOT_RECOGNIZED);
		AcceptorPolicy p = getPolicyForCalledAET(rq.calledAET);
		if (p == null)
			p = this;
		synchronized (p) {
			if (p.callingAETs != null && !p.callingAETs.contains(rq.callingAET))
				return new AAssociateRJ(AAssociateRJ.CALLING_AET_NOT_RECOGNIZED);
		}
		AAssociateAC ac = new AAssociateAC(maxPDULength);
		for (PresContext pc : rq.presContexts) {
			String[] ts = p.tsFor(pc.asuid);
			if (ts == null)
				ts = tsFor(pc.asuid);
			if (ts == null && "1.2.840.10008.1.1".equals(pc.asuid) && registry.lookup(pc.asuid) != null)
				ts = NATIVE_TS;
			String chosen = null;
			for (int i = 0; ts != null && chosen == null && i < ts.length; i++)
				if (pc.tsuids.contains(ts[i]))
					chosen = ts[i];
			int result = ts == null ? PresContext.ABSTRACT_SYNTAX_NOT_SUPPORTED
					: chosen == null ? PresContext.TRANSFER_SYNTAXES_NOT_SUPPORTED : PresContext.ACCEPTANCE;
			ac.presContexts.add(new PresContext(pc.pcid, pc.asuid, new String[] { chosen == null ? "" : chosen }, result));
		}
		return ac;
	}
}

/*
 * Stand-in for the dcm4che 1.x type org.dcm4che.net.PresContext (the toolkit is served by no
 * registry): a presentation context, as proposed (several transfer syntaxes) or as answered
 * (result and the one transfer syntax chosen).
 */
package org.dcm4che.net;

import java.util.Arrays;
import java.util.List;

public class PresContext {

	/** Results of the negotiation (PS3.8): acceptance, abstract or transfer syntax not supported. */
	static final int ACCEPTANCE = 0, ABSTRACT_SYNTAX_NOT_SUPPORTED = 3, TRANSFER_SYNTAXES_NOT_SUPPORTED = 4;

	final int pcid;
	final String asuid;
	final List<String> tsuids;
	final int result;

	PresContext(int pcid, String asuid, String[] tsuids, int result) {
		this.pcid = pcid;
		this.asuid = asuid;
		this.tsuids = Arrays.asList(tsuids);
		this.result = result;
	}

	public int pcid() {
		return pcid;
	}

	public String toString() {
		return "PresContext[pcid=" + pcid + ", as=" + asuid + ", ts=" + tsuids + ", result=" + result + "]";
	}
}

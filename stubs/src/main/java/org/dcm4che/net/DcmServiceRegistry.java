/*
 * Stand-in for the dcm4che 1.x class org.dcm4che.net.DcmServiceRegistry (the toolkit is served by
 * no registry): which service answers the requests of a SOP class.
 */
package org.dcm4che.net;

import java.util.concurrent.ConcurrentHashMap;

public class DcmServiceRegistry {

	private final ConcurrentHashMap<String, DcmServiceBase> services = new ConcurrentHashMap<String, DcmServiceBase>();

	public boolean bind(String uid, DcmServiceBase service) {
		return services.put(uid, service) == null;
	}

	public boolean unbind(String uid) {
		return services.remove(uid) != null;
	}

	DcmServiceBase lookup(String uid) {
		return uid == null ? null : services.get(uid);
	}
}

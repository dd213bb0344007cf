/*
 * Stand-in for Hermes ebMS (hk.hku.cecid.ebms.pkg), see EbxmlMessage: message IDs and ebMS time
 * stamps.
 */
package hk.hku.cecid.ebms.pkg;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class Utility {

	public Utility() {
	}

	/**
	 * A globally unique ID (RFC 2822 msg-id form) on the receiver's domain.
	 */
	public static String generateMessageId(Date date, String to, String cpaId, String service, String action) {
		String domain = to.indexOf('@') >= 0 ? to.substring(to.indexOf('@') + 1) : to;
		SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		stamp.setTimeZone(TimeZone.getTimeZone("UTC"));
		return stamp.format(date) + "-" + UUID.randomUUID() + "@" + domain;
	}

	public static String toUTCString(Date date) {
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		return utc.format(date);
	}
}

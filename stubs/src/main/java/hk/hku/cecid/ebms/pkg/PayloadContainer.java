/*
 * Stand-in for Hermes ebMS (hk.hku.cecid.ebms.pkg), see EbxmlMessage: a payload attachment and
 * its eb:Reference in the manifest.
 */
package hk.hku.cecid.ebms.pkg;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

public class PayloadContainer {
	private final Reference reference;

	PayloadContainer(Reference reference) {
		this.reference = reference;
	}

	public Reference getReference() {
		return reference;
	}

	public static class Reference {
		private final SOAPElement element;

		Reference(SOAPElement element) {
			this.element = element;
		}

		public void setRole(String role) {
			element.setAttributeNS(EbxmlMessage.XLINK_NS, "xlink:role", role);
		}

		public void addSchema(String location, String version) throws SOAPException {
			SOAPElement schema = element.addChildElement("Schema", "eb");
			schema.setAttributeNS(EbxmlMessage.EB_NS, "eb:location", location);
			schema.setAttributeNS(EbxmlMessage.EB_NS, "eb:version", version);
			// eb:Schema comes before eb:Description
			element.insertBefore(schema, element.getFirstChild());
		}
	}
}

/*
 * Holds a patient ID together with its assigning authority's universal ID. It converts between
 * that pair and the CX string "id^^^&domain&ISO" that XDS metadata uses. It can be built directly,
 * from a PIX result, or by parsing a CX string, and toString gives the CX form.
 */
package com.lanbelor.adapter.util;

import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

/**
 * A patient ID in an assigning-authority domain (an OID), in HL7 CX form
 * "id^^^&amp;domain&amp;ISO" as XDS metadata carries it.
 */
public class Hl7PatId
{
	private final String	_patId;
	private final String	_domainId;

	//---
	public Hl7PatId(String patId, String domainId)
	{
		_patId = patId;
		_domainId = domainId;
	}

	/**
	 * From a PIX result: the ID and its domain's universal ID.
	 */
	public static Hl7PatId createHl7PatIdFromPix(EhrPIDClientDto pid)
	{
		return new Hl7PatId(pid.getPatientID(), pid.getDomain() == null ? null : pid.getDomain().getAuthUniversalID());
	}

	/**
	 * From the CX form; the domain is the universal ID of the fourth component (empty when none).
	 */
	public static Hl7PatId createHl7PatIdFromXdsPatID(String xdsPatId)
	{
		// The limit -1 keeps empty components. For example, "123^^^&1.2.3&ISO" splits into "123",
		// "", "" and "&1.2.3&ISO".
		String[] cx = xdsPatId.split("\\^", -1);
		String domain = "";
		if (cx.length > 3)
		{
			String[] authority = cx[3].split("&", -1);
			// For the example above, the authority splits into "", "1.2.3" and "ISO", so the
			// domain is 1.2.3. A fourth component without '&', such as "HOSP", is used whole.
			domain = authority.length > 1 ? authority[1] : authority[0];
		}
		return new Hl7PatId(cx[0], domain);
	}

	//---
	public String createXdsPatId()
	{
		// String concatenation writes a null ID or domain as the text "null".
		return _patId + "^^^&" + _domainId + "&ISO";
	}

	public String getPatId()
	{
		return _patId;
	}

	public String getDomainId()
	{
		return _domainId;
	}

	@Override
	public String toString()
	{
		return createXdsPatId();
	}
}

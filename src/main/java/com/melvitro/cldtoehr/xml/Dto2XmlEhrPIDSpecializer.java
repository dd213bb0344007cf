/*
 * Adds a domainDisplay child element to the XML of a patient id, so the element shows which domain
 * the id belongs to. The text for the local domain is passed to the constructor, and every other
 * id takes its text from its own domain. specialize only appends to the element it is given.
 */
package com.melvitro.cldtoehr.xml;

import com.melvitro.cldto.base.xml.Dto2XmlBaseSpecializer;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import org.w3c.dom.Element;

/**
 * Adds to a patient id its domain's display name: the given name of the local working domain
 * for the local id, else the domain's namespace id or universal id.
 */
public class Dto2XmlEhrPIDSpecializer extends Dto2XmlBaseSpecializer
{
	/**
	 * Used for every local id; null here gives an empty element.
	 */
	private final String strLocalDomainDisplay;

	public Dto2XmlEhrPIDSpecializer(String strLocalDomainDisplay)
	{
		this.strLocalDomainDisplay = strLocalDomainDisplay;
	}

	@Override
	public void specialize(Element elemDto, Object objDto) throws Exception
	{
		// objDto has to be an EhrPIDClientDto; anything else ends in a ClassCastException.
		EhrPIDClientDto objPid = (EhrPIDClientDto)objDto;
		String strDisplay = null;
		// A local id never looks at its domain, so it shows this text even when it has a domain.
		if (objPid.isLocalPI()) strDisplay = strLocalDomainDisplay;
		else if (objPid.getDomain() != null)
			strDisplay = objPid.getDomain().getAuthNamespaceID() != null ? objPid.getDomain().getAuthNamespaceID() : objPid.getDomain().getAuthUniversalID();
		// Always appended, even with no text. Example: a non-local id whose domain has a null
		// namespace id and universal id "U" gives <domainDisplay>U</domainDisplay>, and an id with
		// no domain gives an empty element.
		elemDto.appendChild(elemDto.getOwnerDocument().createElement("domainDisplay")).setTextContent(strDisplay != null ? strDisplay : "");
	}
}

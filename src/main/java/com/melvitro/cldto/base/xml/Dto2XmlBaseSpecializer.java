/*
 * Implementations go into Dto2Xml's specializer array at the index of their DTO type.
 */
package com.melvitro.cldto.base.xml;

import org.w3c.dom.Element;

/**
 * Adds what is particular to one DTO type to its XML element, after Dto2Xml has written the
 * plain fields.
 */
public abstract class Dto2XmlBaseSpecializer
{
	public abstract void specialize(Element elemDto, Object objDto) throws Exception;
}

/*
 * Turns a client DTO into a DOM by reflection and writes it out indented through a Transformer.
 * createDtoXml starts a fresh document in the xmlDocument field, and createElement appends to it
 * recursively. So one Dto2Xml must not build two documents at once, and writeXml(OutputStream)
 * prints whichever document was built last. Field names come from DtoInfo by position, and the
 * optional log stream echoes each field as it is visited.
 */
package com.melvitro.cldto.base.xml;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.base.shared.DtoInfo;
import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a client DTO as XML: an element named after the DTO class with one child per field
 * (see DtoInfo, which names each slot of a values array); DTOs and lists of DTOs in fields become nested elements when recursion is on.
 * The specializer at the DTO's type index (DtoInfoFacEHR.getDtoType) then adds its part.
 */
public class Dto2Xml
{
	/**
	 * Empty by default, so no specializer runs until setSpecializerArray is called.
	 */
	private Dto2XmlBaseSpecializer[] objSpecializers = new Dto2XmlBaseSpecializer[0];
	private boolean bolNullAsEmpty;
	private PrintStream objLog;
	private boolean bolLog;
	private Document xmlDocument;

	public void setSpecializerArray(Dto2XmlBaseSpecializer[] objSpecializers) { this.objSpecializers = objSpecializers; }
	public void setTreatNullValuesAsEmptyString(boolean bolNullAsEmpty) { this.bolNullAsEmpty = bolNullAsEmpty; }
	/**
	 * Autoflush is on, so each logged line reaches the stream at once; lines are written only when
	 * log(true) was also called.
	 */
	public void setLogStream(OutputStream objOut) { this.objLog = new PrintStream(objOut, true); }
	public void log(boolean bolLog) { this.bolLog = bolLog; }

	public Document createDtoXml(ClientDtoBase objDto, boolean bolRecursive) throws Exception
	{
		// Each call replaces the document held in the field, and createElement builds into it.
		xmlDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		xmlDocument.appendChild(createElement(objDto, bolRecursive));
		return xmlDocument;
	}

	private Element createElement(Object objDto, boolean bolRecursive) throws Exception
	{
		// PatientClientDto becomes the element Patient; a class without that suffix keeps its full
		// simple name.
		Element elemDto = xmlDocument.createElement(objDto.getClass().getSimpleName().replace("ClientDto", ""));
		DtoInfo objInfo = new DtoInfo(objDto.getClass());
		// i advances in step with DtoInfo's list, since both skip static fields and expand a
		// values array slot by slot, so i always points at the matching definition.
		int i = 0;
		for (Field objField : objDto.getClass().getDeclaredFields())
		{
			if (Modifier.isStatic(objField.getModifiers())) continue;
			objField.setAccessible(true);
			// a values array holds one field per slot (see DtoInfo)
			Object[] objValues = objField.getType() == Object[].class ? (Object[])objField.get(objDto) : new Object[] { objField.get(objDto) };
			for (Object objValue : objValues)
			{
				DTOFieldDef objDef = objInfo.getFieldDef(i++);
				if (bolLog && objLog != null) objLog.println(elemDto.getNodeName() + "." + objDef.getName() + "=" + objValue);
				if (objValue instanceof ClientDtoBase || objValue instanceof Collection)
				{
					// Without recursion, nested DTOs and collections are left out entirely, not
					// even as an empty element.
					if (!bolRecursive) continue;
					Element elemField = (Element)elemDto.appendChild(xmlDocument.createElement(objDef.getName()));
					for (Object objItem : objValue instanceof Collection ? (Collection<?>)objValue : java.util.Collections.singleton(objValue))
					{
						// Items that are not client DTOs, such as strings in a list, are skipped.
						if (objItem instanceof ClientDtoBase) elemField.appendChild(createElement(objItem, true));
					}
				}
				else if (objValue != null || bolNullAsEmpty)
				{
					// A String[] is joined with spaces, so {"A","B"} gives "A B"; a null gets an
					// empty element only when null-as-empty is on.
					elemDto.appendChild(xmlDocument.createElement(objDef.getName())).setTextContent(objValue instanceof String[] ? String.join(" ", (String[])objValue) : objValue != null ? String.valueOf(objValue) : "");
				}
			}
		}
		int intType = DtoInfoFacEHR.getInstance().getDtoType(objDto.getClass());
		// The type index must lie within the array and name a filled slot; otherwise the element
		// is returned as written.
		if (intType >= 0 && intType < objSpecializers.length && objSpecializers[intType] != null) objSpecializers[intType].specialize(elemDto, objDto);
		return elemDto;
	}

	/**
	 * Writes the last created XML.
	 */
	public void writeXml(OutputStream objOut) throws Exception
	{
		writeXml(xmlDocument, objOut);
	}

	public static void writeXml(Document xmlDocument, OutputStream objOut) throws Exception
	{
		Transformer objTransformer = TransformerFactory.newInstance().newTransformer();
		objTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
		objTransformer.transform(new DOMSource(xmlDocument), new StreamResult(objOut));
	}
}

/*
 * Fills an existing PolicySet model from a DOM PolicySet element, and also builds or splits the
 * combined PolicySetId of a template instance. convertXMLToPolicySet clears the model's lists and
 * then walks the XACML children. readTarget walks Subjects, Resources and Environments, and
 * readMatches turns each match into values of an Attribute. Every lookup goes through children,
 * which skips elements outside the XACML namespace, so such elements never reach the model.
 */
package com.lanbelor.ehr.base.plugin.pap.converter;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.ehr.base.plugin.pap.data.template.Attribute;
import com.lanbelor.ehr.base.plugin.pap.data.template.Environment;
import com.lanbelor.ehr.base.plugin.pap.data.template.Policy;
import com.lanbelor.ehr.base.plugin.pap.data.template.PolicySet;
import com.lanbelor.ehr.base.plugin.pap.data.template.Resource;
import com.lanbelor.ehr.base.plugin.pap.data.template.Subject;
import com.lanbelor.ehr.base.plugin.pap.data.template.Target;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads an XACML 2.0 policy set into the PAP model. The attributes of a target part are grouped by
 * their AttributeId; a value with an element child carrying "code" is a coded value (HL7 CV), one
 * carrying "root" an instance identifier (HL7 II), any other value is plain text.
 */
public class XMLToPolicySetConverter
{
	/**
	 * PolicySetToXMLConverter writes in this namespace too; the two must match for written
	 * documents to read back.
	 */
	public static final String XACML_NS = "urn:oasis:names:tc:xacml:2.0:policy:schema:os";

	/** Separates the template name from the instance ID in the PolicySetId of a template instance. */
	public static final String TEMPLATE_SEPARATOR = "#";

	/**
	 * The PolicySetId of an instance of the named template.
	 */
	public static String createCombinedPolicySetId(String strTemplateName, String strId)
	{
		// The template name must not contain the separator, because reading splits at the first
		// one: "a#b" with ID "c" gives "a#b#c", which reads back as "a".
		return strTemplateName + TEMPLATE_SEPARATOR + strId;
	}

	/**
	 * The template name of a combined PolicySetId.
	 *
	 * @throws Exception if the ID names no template
	 */
	public static String readTemplateNameFromCombinedPolicySetId(String strPolicySetId) throws Exception
	{
		// Splits at the first separator, so the ID part may hold more separators: "consent#12#3"
		// gives "consent". A null ID also ends in the exception, with null in its message.
		int intPos = strPolicySetId != null ? strPolicySetId.indexOf(TEMPLATE_SEPARATOR) : -1;
		if(intPos < 0)
		{
			throw new Exception("PolicySetId '" + strPolicySetId + "' is no combined PolicySetId.");
		}
		return strPolicySetId.substring(0, intPos);
	}

	/**
	 * Sets ID, combining algorithm, description, target and policies of the model from the element.
	 */
	public static void convertXMLToPolicySet(PolicySet objPolicySet, Element elemPolicySet) throws Exception
	{
		if(elemPolicySet == null)
		{
			throw new Exception("No PolicySet given.");
		}
		objPolicySet.setPolicySetId(elemPolicySet.getAttribute("PolicySetId"));
		objPolicySet.setPolicyCombiningAlgId(elemPolicySet.getAttribute("PolicyCombiningAlgId"));
		// Clearing first makes the result replace the model's contents instead of adding to them.
		// Several Target children would still all be read into the one target.
		objPolicySet.getDescription().getValueList().clear();
		objPolicySet.getPolicyList().clear();
		Target objTarget = objPolicySet.getTarget();
		objTarget.getSubjectList().clear();
		objTarget.getResourceList().clear();
		objTarget.getEnvironmentList().clear();
		for(Element elemChild : children(elemPolicySet, null))
		{
			if(elemChild.getLocalName().equals("Description"))
			{
				objPolicySet.getDescription().getValueList().add(elemChild.getTextContent());
			}
			else if(elemChild.getLocalName().equals("Target"))
			{
				readTarget(objTarget, elemChild);
			}
			else if(elemChild.getLocalName().equals("Policy"))
			{
				Policy objPolicy = new Policy();
				objPolicy.setPolicyId(elemChild.getAttribute("PolicyId"));
				objPolicy.setRuleCombiningAlgId(elemChild.getAttribute("RuleCombiningAlgId"));
				for(Element elemTarget : children(elemChild, "Target"))
				{
					readTarget(objPolicy.getTarget(), elemTarget);
				}
				for(Element elemRule : children(elemChild, "Rule"))
				{
					// With several Rules, each one overwrites the effect, so the last Effect
					// stays; with no Rule the effect is not set here.
					objPolicy.setEffect(elemRule.getAttribute("Effect"));
				}
				objPolicySet.getPolicyList().add(objPolicy);
			}
		}
	}

	private static void readTarget(Target objTarget, Element elemTarget)
	{
		for(Element elemSubjects : children(elemTarget, "Subjects"))
		{
			for(Element elemPart : children(elemSubjects, "Subject"))
			{
				Subject objPart = new Subject();
				readMatches(objPart.getAttributeList(), elemPart);
				objTarget.getSubjectList().add(objPart);
			}
		}
		for(Element elemResources : children(elemTarget, "Resources"))
		{
			for(Element elemPart : children(elemResources, "Resource"))
			{
				Resource objPart = new Resource();
				readMatches(objPart.getAttributeList(), elemPart);
				objTarget.getResourceList().add(objPart);
			}
		}
		for(Element elemEnvironments : children(elemTarget, "Environments"))
		{
			for(Element elemPart : children(elemEnvironments, "Environment"))
			{
				Environment objPart = new Environment();
				readMatches(objPart.getAttributeList(), elemPart);
				objTarget.getEnvironmentList().add(objPart);
			}
		}
	}

	private static void readMatches(ArrayList<Attribute> objAttributeList, Element elemPart)
	{
		// Every XACML child of the part is taken as a match, whatever its local name.
		for(Element elemMatch : children(elemPart, null))
		{
			String strAttributeId = null;
			Element elemValue = null;
			for(Element elemChild : children(elemMatch, null))
			{
				if(elemChild.getLocalName().equals("AttributeValue"))
				{
					elemValue = elemChild;
				}
				else if(elemChild.getLocalName().endsWith("AttributeDesignator"))
				{
					strAttributeId = elemChild.getAttribute("AttributeId");
				}
			}
			if(strAttributeId == null || elemValue == null)
			{
				continue;
			}
			Attribute objAttribute = null;
			// Matches with the same AttributeId join one Attribute, so two SubjectMatch elements
			// for one ID add two values to a single attribute.
			for(Attribute objAttr : objAttributeList)
			{
				if(objAttr.getId().equals(strAttributeId))
				{
					objAttribute = objAttr;
				}
			}
			if(objAttribute == null)
			{
				objAttribute = new Attribute(strAttributeId);
				objAttributeList.add(objAttribute);
			}
			Element elemData = null;
			// Takes the last element child of the value; when there is one, the text around it is
			// ignored.
			for(Node n = elemValue.getFirstChild(); n != null; n = n.getNextSibling())
			{
				if(n.getNodeType() == Node.ELEMENT_NODE)
				{
					elemData = (Element)n;
				}
			}
			if(elemData != null && elemData.hasAttribute("code"))
			{
				objAttribute.getCodedValueList().add(new ConceptDescriptor(elemData.getAttribute("code"),
					elemData.getAttribute("displayName"), elemData.getAttribute("codeSystem"),
					elemData.getAttribute("codeSystemName")));
			}
			else if(elemData != null && elemData.hasAttribute("root"))
			{
				// An attribute holds only one instance identifier, so a later II match for the
				// same AttributeId replaces an earlier one, while coded and plain values
				// accumulate. A missing extension becomes null.
				objAttribute.setInstanceIdentifier(new Identifier(elemData.getAttribute("root"),
					elemData.hasAttribute("extension") ? elemData.getAttribute("extension") : null));
			}
			else
			{
				// Values are trimmed, so whitespace around the text in the XML does not reach the
				// model.
				objAttribute.getValueList().add(elemValue.getTextContent().trim());
			}
		}
	}

	/**
	 * The child elements of the XACML namespace, of the given local name or all when null.
	 */
	static ArrayList<Element> children(Element elemParent, String strLocalName)
	{
		ArrayList<Element> objList = new ArrayList<Element>();
		for(Node n = elemParent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			// Only element nodes whose namespace is XACML_NS pass. Text, comments and elements
			// without that namespace are skipped, and document order is kept.
			if(n.getNodeType() == Node.ELEMENT_NODE && XACML_NS.equals(n.getNamespaceURI())
				&& (strLocalName == null || strLocalName.equals(n.getLocalName())))
			{
				objList.add((Element)n);
			}
		}
		return objList;
	}
}

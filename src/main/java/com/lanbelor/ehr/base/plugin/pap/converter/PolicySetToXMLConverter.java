/*
 * Builds a new namespace-aware DOM document with a root PolicySet element that carries the model's
 * ID, combining algorithm, descriptions and Target, plus one Policy element per model policy.
 * writeTarget turns each subject, resource or environment into a part element, and writeMatches
 * writes one Match per plain value, coded value or instance identifier. appendMatch and append
 * create every element in the XACML namespace. The day count and the user are fixed at
 * construction, and the user appears only in the log line, so one converter can convert many
 * policy sets.
 */
package com.lanbelor.ehr.base.plugin.pap.converter;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.ehr.base.plugin.pap.data.template.Attribute;
import com.lanbelor.ehr.base.plugin.pap.data.template.Environment;
import com.lanbelor.ehr.base.plugin.pap.data.template.Policy;
import com.lanbelor.ehr.base.plugin.pap.data.template.PolicySet;
import com.lanbelor.ehr.base.plugin.pap.data.template.Resource;
import com.lanbelor.ehr.base.plugin.pap.data.template.Subject;
import com.lanbelor.ehr.base.plugin.pap.data.template.Target;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a policy set of the PAP model as XACML 2.0, the counterpart of XMLToPolicySetConverter.
 * With a validity period of more than 0 days the policy set applies only until that many days
 * from now (an environment match on the current date).
 */
public class PolicySetToXMLConverter
{
	private static final String XACML_NS = XMLToPolicySetConverter.XACML_NS;
	private static final String STRING_TYPE = "http://www.w3.org/2001/XMLSchema#string";
	private static final String DATE_TYPE = "http://www.w3.org/2001/XMLSchema#date";

	private int _validityPeriodInDays;
	private SpiritUserClientDto _user;

	public PolicySetToXMLConverter(int validityPeriodInDays, SpiritUserClientDto user)
	{
		_validityPeriodInDays = validityPeriodInDays;
		_user = user;
	}

	public Document convert(PolicySet objPolicySet, Transaction objTrans) throws Exception
	{
		// Logs the user's first UID, or null when there is no user or it has no UIDs.
		objTrans.addFine("convert: PolicySet '" + objPolicySet.getPolicySetId() + "' of user "
			+ (_user != null && _user.getUid() != null && _user.getUid().length > 0 ? _user.getUid()[0] : null));
		DocumentBuilderFactory objFactory = DocumentBuilderFactory.newInstance();
		objFactory.setNamespaceAware(true);
		Document xmlDoc = objFactory.newDocumentBuilder().newDocument();
		Element elemPolicySet = xmlDoc.createElementNS(XACML_NS, "PolicySet");
		xmlDoc.appendChild(elemPolicySet);
		elemPolicySet.setAttribute("PolicySetId", objPolicySet.getPolicySetId());
		elemPolicySet.setAttribute("PolicyCombiningAlgId", objPolicySet.getPolicyCombiningAlgId());
		// Each description string becomes its own Description element, in list order; an empty
		// list writes none.
		for(String strDescription : objPolicySet.getDescription().getValueList())
		{
			append(elemPolicySet, "Description").setTextContent(strDescription);
		}
		Target objTarget = objPolicySet.getTarget().clone();
		// Example: with 30 days, the match value is the date 30 days after now, formatted as
		// yyyy-MM-dd. The XACML function compares that value with the current-date environment
		// attribute, so the set matches up to and including that day. With 0 or fewer days, the
		// Target carries only the model's own environments.
		if(_validityPeriodInDays > 0)
		{
			Calendar objUntil = Calendar.getInstance();
			objUntil.add(Calendar.DAY_OF_MONTH, _validityPeriodInDays);
			// The extra Environment is built detached here, and writeTarget attaches it after the
			// model's own environments.
			Element elemEnv = xmlDoc.createElementNS(XACML_NS, "Environment");
			appendMatch(elemEnv, "Environment", "urn:oasis:names:tc:xacml:1.0:function:date-greater-than-or-equal",
				DATE_TYPE, "urn:oasis:names:tc:xacml:1.0:environment:current-date").setTextContent(
				new SimpleDateFormat("yyyy-MM-dd").format(objUntil.getTime()));
			writeTarget(elemPolicySet, objTarget, elemEnv);
		}
		else
		{
			writeTarget(elemPolicySet, objTarget, null);
		}
		for(Policy objPolicy : objPolicySet.getPolicyList())
		{
			Element elemPolicy = append(elemPolicySet, "Policy");
			elemPolicy.setAttribute("PolicyId", objPolicy.getPolicyId());
			elemPolicy.setAttribute("RuleCombiningAlgId", objPolicy.getRuleCombiningAlgId());
			writeTarget(elemPolicy, objPolicy.getTarget(), null);
			// A Rule is written only for a non-empty effect, and its RuleId is the PolicyId plus
			// ":rule", so "p1" gives "p1:rule". A policy without an effect gets no Rule element.
			if(objPolicy.getEffect() != null && !objPolicy.getEffect().equals(""))
			{
				Element elemRule = append(elemPolicy, "Rule");
				elemRule.setAttribute("RuleId", objPolicy.getPolicyId() + ":rule");
				elemRule.setAttribute("Effect", objPolicy.getEffect());
			}
		}
		return xmlDoc;
	}

	/**
	 * Always writes a Target element, even an empty one. A Subjects, Resources or Environments
	 * list is written only when it has entries, except that a given extra environment forces the
	 * Environments list to appear.
	 */
	private void writeTarget(Element elemParent, Target objTarget, Element elemExtraEnvironment)
	{
		Element elemTarget = append(elemParent, "Target");
		if(!objTarget.getSubjectList().isEmpty())
		{
			Element elemList = append(elemTarget, "Subjects");
			for(Subject objPart : objTarget.getSubjectList())
			{
				writeMatches(append(elemList, "Subject"), "Subject", objPart.getAttributeList());
			}
		}
		if(!objTarget.getResourceList().isEmpty())
		{
			Element elemList = append(elemTarget, "Resources");
			for(Resource objPart : objTarget.getResourceList())
			{
				writeMatches(append(elemList, "Resource"), "Resource", objPart.getAttributeList());
			}
		}
		if(!objTarget.getEnvironmentList().isEmpty() || elemExtraEnvironment != null)
		{
			Element elemList = append(elemTarget, "Environments");
			for(Environment objPart : objTarget.getEnvironmentList())
			{
				writeMatches(append(elemList, "Environment"), "Environment", objPart.getAttributeList());
			}
			if(elemExtraEnvironment != null)
			{
				elemList.appendChild(elemExtraEnvironment);
			}
		}
	}

	/**
	 * Writes matches in attribute order; within one attribute it writes all plain values, then all
	 * coded values, then the instance identifier. Every match of an attribute shares its
	 * AttributeId, and null value lists or a null identifier write nothing.
	 */
	private void writeMatches(Element elemPart, String strKind, ArrayList<Attribute> objAttributeList)
	{
		for(Attribute objAttribute : objAttributeList)
		{
			List<String> objValues = objAttribute.getValueList();
			if(objValues != null)
			{
				for(String strValue : objValues)
				{
					appendMatch(elemPart, strKind, "urn:oasis:names:tc:xacml:1.0:function:string-equal",
						STRING_TYPE, objAttribute.getId()).setTextContent(strValue);
				}
			}
			if(objAttribute.getCodedValueList() != null)
			{
				for(ConceptDescriptor objCode : objAttribute.getCodedValueList())
				{
					Element elemValue = appendMatch(elemPart, strKind, "urn:hl7-org:v3:function:CV-equal",
						"urn:hl7-org:v3#CV", objAttribute.getId());
					// The CodedValue and InstanceIdentifier elements are in the HL7 v3 namespace,
					// not the XACML one, and sit inside the XACML AttributeValue.
					Element elemCode = elemValue.getOwnerDocument().createElementNS("urn:hl7-org:v3", "CodedValue");
					// Null or empty fields leave the attribute out instead of writing it empty.
					setIfGiven(elemCode, "code", objCode.getCode());
					setIfGiven(elemCode, "displayName", objCode.getDisplay());
					setIfGiven(elemCode, "codeSystem", objCode.getCodeSystem());
					setIfGiven(elemCode, "codeSystemName", objCode.getCodeSystemName());
					elemValue.appendChild(elemCode);
				}
			}
			if(objAttribute.getInstanceIdentifier() != null)
			{
				Element elemValue = appendMatch(elemPart, strKind, "urn:hl7-org:v3:function:II-equal",
					"urn:hl7-org:v3#II", objAttribute.getId());
				Element elemId = elemValue.getOwnerDocument().createElementNS("urn:hl7-org:v3", "InstanceIdentifier");
				setIfGiven(elemId, "root", objAttribute.getInstanceIdentifier().getRoot());
				setIfGiven(elemId, "extension", objAttribute.getInstanceIdentifier().getExtension());
				elemValue.appendChild(elemId);
			}
		}
	}

	/**
	 * Appends a match of the kind with its designator; returns its (empty) AttributeValue.
	 */
	private Element appendMatch(Element elemPart, String strKind, String strMatchId, String strDataType, String strAttributeId)
	{
		// The element names are the kind plus "Match" (for example SubjectMatch) and the kind plus
		// "AttributeDesignator". The value is appended before the designator, the order the XACML
		// schema requires.
		Element elemMatch = append(elemPart, strKind + "Match");
		elemMatch.setAttribute("MatchId", strMatchId);
		Element elemValue = append(elemMatch, "AttributeValue");
		elemValue.setAttribute("DataType", strDataType);
		Element elemDesignator = append(elemMatch, strKind + "AttributeDesignator");
		elemDesignator.setAttribute("AttributeId", strAttributeId);
		elemDesignator.setAttribute("DataType", strDataType);
		return elemValue;
	}

	private static void setIfGiven(Element elem, String strName, String strValue)
	{
		if(strValue != null && !strValue.equals(""))
		{
			elem.setAttribute(strName, strValue);
		}
	}

	private static Element append(Element elemParent, String strLocalName)
	{
		// The document is taken from the parent, so this also works for the detached Environment
		// built in convert.
		Element elem = elemParent.getOwnerDocument().createElementNS(XACML_NS, strLocalName);
		elemParent.appendChild(elem);
		return elem;
	}
}

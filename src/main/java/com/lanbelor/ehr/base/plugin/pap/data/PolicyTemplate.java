/*
 * Pairs a template name with a PolicySet and records every instance made from it.
 * createInstanceFromTemplate deep-copies the template through PolicySet.clone, gives the copy a
 * combined ID and appends it to the created list, so the template itself stays untouched. The code
 * system fields start null until ConfigUtilities.setPolicyCodeSystem fills them.
 */
package com.lanbelor.ehr.base.plugin.pap.data;

import com.lanbelor.ehr.base.plugin.pap.converter.XMLToPolicySetConverter;
import com.lanbelor.ehr.base.plugin.pap.data.template.PolicySet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A configured policy-set template of a group and the instances made from it for the patient.
 */
public class PolicyTemplate implements Serializable
{
	private String _name;
	private PolicySet _template;
	private String _codeSystem;
	private String _codeSystemName;
	/**
	 * Grows by one per createInstanceFromTemplate call. A repeated id gives a second entry with
	 * the same PolicySetId.
	 */
	private List<PolicySet> _createdPolicySetList = new ArrayList<PolicySet>();

	public PolicyTemplate(String name, PolicySet template)
	{
		_name = name;
		_template = template;
	}

	public String getName()
	{
		return _name;
	}

	/**
	 * A copy of the template whose PolicySetId combines the template name and the given ID; it is
	 * kept in the list of created policy sets.
	 */
	public PolicySet createInstanceFromTemplate(String id)
	{
		// The clone has its own description texts, target and policies, so changes to the instance
		// do not reach the template used by later calls.
		PolicySet instance = _template.clone();
		instance.setPolicySetId(XMLToPolicySetConverter.createCombinedPolicySetId(_name, id));
		_createdPolicySetList.add(instance);
		return instance;
	}

	public List<PolicySet> getCreatedPolicySetList()
	{
		return _createdPolicySetList;
	}

	public String getCodeSystem()
	{
		return _codeSystem;
	}

	public void setCodeSystem(String codeSystem)
	{
		_codeSystem = codeSystem;
	}

	public String getCodeSystemName()
	{
		return _codeSystemName;
	}

	public void setCodeSystemName(String codeSystemName)
	{
		_codeSystemName = codeSystemName;
	}
}

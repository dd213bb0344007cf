/*
 * Looks up items in the application's code mapper and turns the entries of the patient-ID domain
 * code set into display text, a namespace or a list of EhrPidType values. Every domain method goes
 * through _domain, which turns any lookup failure into null, so callers cannot tell a failed
 * lookup from a missing domain.
 */
package com.lanbelor.ehr.base.tool;

import com.lanbelor.ehr.base.common.codemap.EhrCodeItem;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPidType;

import java.util.ArrayList;

/**
 * Reads the patient-ID domains of the code set "IDDomainCodes" (key: the domain's OID, code: its
 * namespace, display: its name, value: its ID types) and other codes of the application's code sets.
 */
public class EhrCodeMapperTool
{
	private static final String	ID_DOMAIN_CODES	= "IDDomainCodes";

	//---
	public static EhrCodeItem getCodeItem(String codeSet, String code) throws Exception
	{
		// Unlike the domain lookups, this method lets mapper failures reach the caller.
		return EhrApplication.getInstance().getCodeMapper().getCodeItem(codeSet, code, "EhrCodeMapperTool");
	}

	/**
	 * The domain's name and OID, or the OID alone for a domain the code set lacks.
	 */
	public String getDiplayStrgForDom(String dom)
	{
		EhrCodeItem ci = _domain(dom);
		// For example, display "Main" and dom "1.2.3" give "Main (1.2.3)".
		return ci != null ? ci.getDisplay() + " (" + dom + ")" : dom;
	}

	/**
	 * The domain's namespace, null for a domain the code set lacks.
	 */
	public String getNameSpaceForDom(String dom)
	{
		EhrCodeItem ci = _domain(dom);
		return ci != null ? ci.getCode() : null;
	}

	/**
	 * The kinds of ID the domain issues, null for a domain the code set lacks.
	 */
	public ArrayList<EhrPidType> getEhrIdTypeOfDomain(String dom) throws Exception
	{
		EhrCodeItem ci = _domain(dom);
		if ((ci == null) || (ci.getValue() == null))
		{
			return null;
		}
		ArrayList<EhrPidType> types = new ArrayList<EhrPidType>();
		// Splits on runs of whitespace or commas, so "PRIM_ID, HC_ID" gives [PRIM_ID, HC_ID]. A
		// blank value leaves one empty piece, which is skipped, so the result is an empty list.
		for (String type : ci.getValue().trim().split("[\\s,]+"))
		{
			if (type.length() > 0)
			{
				// valueOf needs the exact constant name, and any other text throws
				// IllegalArgumentException out of this method.
				types.add(EhrPidType.valueOf(type));
			}
		}
		return types;
	}

	//---
	private static EhrCodeItem _domain(String dom)
	{
		try
		{
			return EhrApplication.getInstance().getCodeMapper().getCodeItem(ID_DOMAIN_CODES, dom, "domain");
		}
		catch (Exception e)
		{
			return null;
		}
	}
}

/*
 * Holds where one mapping key's value sits in an HL7 message and how to treat it: an optional
 * group and repetition, the segment, and field/component/subcomponent. Optionally it also holds an
 * "only if" position and value, null fallbacks, a mandatory flag and code-mapping resources.
 * MdmToXdsMapCfg fills it through the constructor and setters, and the getters expose the values
 * to whatever reads the message.
 */
package com.lanbelor.adapter.mapping.mdmss;

/**
 * A mapping key read from an HL7 field: segment (in a group and its repetition, -1 for any), field
 * and Terser field/component/subcomponent (a, b, c). Optionally only the repetition whose "only if"
 * position (aOnlyIf, bOnlyIf, cOnlyIf) holds onlyIfValue; when nothing is found, the value of the
 * ifNullTag key, then ifNullValue; mandatory keys without a value fail. The value may then pass
 * through code mappings.
 */
public class MdmXdsMapTag
{
	private String					name;
	private String					group;
	/**
	 * -1 is the value meaning "any repetition". It stays -1 unless setGroup is called.
	 */
	private int						groupRep	= -1;
	private String					seg;
	private int						field;
	private int						a;
	/**
	 * b and c default to 1, but the constructor always overwrites them with its arguments.
	 */
	private int						b			= 1;
	private int						c			= 1;
	private String					onlyIfTag;
	private String					onlyIfValue;
	private int						aOnlyIf;
	private int						bOnlyIf		= 1;
	private int						cOnlyIf		= 1;
	private String					ifNullTag;
	private Object					ifNullValue;
	private boolean					mandatory;
	private MappingResourceTag[]	mappingResources;

	/**
	 * The field number is stored in both field and a, so both getters return the same value.
	 */
	public MdmXdsMapTag(String name, String seg, int field, int b, int c)
	{
		this.name = name;
		this.seg = seg;
		this.field = field;
		this.a = field;
		this.b = b;
		this.c = c;
	}

	public void setGroup(String group, int groupRep)
	{
		this.group = group;
		this.groupRep = groupRep;
	}

	/**
	 * Only repetitions whose position onlyIfTag ("field.component.subcomponent") holds the value.
	 */
	public void setOnlyIf(String onlyIfTag, String onlyIfValue)
	{
		this.onlyIfTag = onlyIfTag;
		this.onlyIfValue = onlyIfValue;
		// A position such as "3.4.1" gives aOnlyIf 3, bOnlyIf 4 and cOnlyIf 1. A short form "3"
		// gives 3.1.1. A non-numeric part throws NumberFormatException.
		String[] pos = onlyIfTag.split("\\.");
		aOnlyIf = Integer.parseInt(pos[0]);
		bOnlyIf = pos.length > 1 ? Integer.parseInt(pos[1]) : 1;
		cOnlyIf = pos.length > 2 ? Integer.parseInt(pos[2]) : 1;
	}

	public void setIfNull(String ifNullTag, Object ifNullValue)
	{
		this.ifNullTag = ifNullTag;
		this.ifNullValue = ifNullValue;
	}

	public void setMandatory(boolean mandatory)
	{
		this.mandatory = mandatory;
	}

	public void setMappingResources(MappingResourceTag[] mappingResources)
	{
		this.mappingResources = mappingResources;
	}

	public String getName() {return name;}
	public String getGroup() {return group;}
	public int getGroupRep() {return groupRep;}
	public String getSeg() {return seg;}
	public int getField() {return field;}
	public int getA() {return a;}
	public int getB() {return b;}
	public int getC() {return c;}
	public String getOnlyIfTag() {return onlyIfTag;}
	public String getOnlyIfValue() {return onlyIfValue;}
	public int getAOnlyIf() {return aOnlyIf;}
	public int getBOnlyIf() {return bOnlyIf;}
	public int getCOnlyIf() {return cOnlyIf;}
	public String getIfNullTag() {return ifNullTag;}
	public Object getIfNullValue() {return ifNullValue;}
	public boolean isMandatory() {return mandatory;}
	public MappingResourceTag[] getMappingResources() {return mappingResources;}

	@Override
	public String toString()
	{
		// For example, a tag xds.patientId on PID-3.1.1 in group G repetition 0, limited by
		// 3.4.1=X, prints "xds.patientId=G[0]/PID-3.1.1 if 3.4.1=X".
		return name + "=" + (group != null ? group + "[" + groupRep + "]/" : "") + seg + "-" + a + "." + b + "." + c
				+ (onlyIfTag != null ? " if " + onlyIfTag + "=" + onlyIfValue : "");
	}
}

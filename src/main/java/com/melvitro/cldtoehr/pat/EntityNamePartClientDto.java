/*
 * Declares name part kinds as enum constants that each carry a fixed string returned by
 * getDisplay; only the given-name part exists.
 */
package com.melvitro.cldtoehr.pat;

/**
 * Parts of a person name.
 */
public class EntityNamePartClientDto
{
	public enum EntityNamePartType
	{
		GIV("given");

		private final String strDisplay;

		private EntityNamePartType(String strDisplay)
		{
			this.strDisplay = strDisplay;
		}

		/** The CDA element name of the part. */
		public String getDisplay()
		{
			return strDisplay;
		}
	}
}

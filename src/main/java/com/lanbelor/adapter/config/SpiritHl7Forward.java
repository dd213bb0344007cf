/*
 * Bundles what one HL7-to-XDS forward needs: an Adapt, which pairs the XDS source connection with
 * the XUA token configuration, and the MDM-to-XDS mapping configuration. The constructor builds
 * the Adapt itself from the first two arguments, and every getter returns the values fixed at
 * construction.
 */
package com.lanbelor.adapter.config;

import com.lanbelor.adapter.mapping.mdmss.MdmToXdsMapCfg;
import com.lanbelor.adapter.xua.MXUADummyTokenCfg;

/**
 * An HL7 forward to XDS: the adapter it forwards through (its XDS source connection and XUA token)
 * and the mapping of MDM messages to XDS metadata.
 */
public class SpiritHl7Forward
{
	private final Adapt				_adapt;
	private final MdmToXdsMapCfg	_mdmXdsMappingCfg;

	//---
	public SpiritHl7Forward(BrineZaConnectionCfg xdsSourceCfg, MXUADummyTokenCfg dummyTokenCfg, MdmToXdsMapCfg mdmXdsMappingCfg)
	{
		// The Adapt is created once here, so getAdapt always returns this same instance for the
		// life of the forward.
		_adapt = new Adapt(xdsSourceCfg, dummyTokenCfg);
		_mdmXdsMappingCfg = mdmXdsMappingCfg;
	}

	//---
	public Adapt getAdapt()
	{
		return _adapt;
	}

	public MdmToXdsMapCfg getMdmXdsMappingCfg()
	{
		return _mdmXdsMappingCfg;
	}

	//---
	/**
	 * The XDS adapter of the forward.
	 */
	public static class Adapt
	{
		/**
		 * Both fields are final and set only by the constructor; a null connection or token
		 * configuration is stored without a check.
		 */
		private final BrineZaConnectionCfg	_xdsSourceCfg;
		private final MXUADummyTokenCfg		_dummyTokenCfg;

		public Adapt(BrineZaConnectionCfg xdsSourceCfg, MXUADummyTokenCfg dummyTokenCfg)
		{
			_xdsSourceCfg = xdsSourceCfg;
			_dummyTokenCfg = dummyTokenCfg;
		}

		public BrineZaConnectionCfg getXdsSourceCfg()
		{
			return _xdsSourceCfg;
		}

		public MXUADummyTokenCfg getDummyTokenCfg()
		{
			return _dummyTokenCfg;
		}
	}
}

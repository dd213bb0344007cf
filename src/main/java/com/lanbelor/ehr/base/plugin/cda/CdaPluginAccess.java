/*
 * Declares the two calls of the CDA plugin: one builds a BPPC consent document from a patient, a
 * locale and policies, and the other wraps a CDA document into an XDS submission with its
 * metadata.
 */
package com.lanbelor.ehr.base.plugin.cda;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataCreationRsp;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * Makes CDA documents (a BPPC consent) and the XDS metadata to submit them.
 */
public interface CdaPluginAccess extends EhrBasePluginAccess
{
	/**
	 * The format code in the response has the same type as the format code that
	 * CdaMetadataCreationRq takes.
	 */
	public CdaBppcCreationRsp createBPPC(CdaBppcCreationRq rq) throws EhrException;

	public CdaMetadataCreationRsp createCdaMetadata(CdaMetadataCreationRq rq) throws EhrException;
}

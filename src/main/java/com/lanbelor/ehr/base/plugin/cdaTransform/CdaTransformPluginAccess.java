/*
 * Interface that callers use to render a CDA document: the request carries the document stream and
 * class code, and the response returns the rendered stream with its MIME type.
 */
package com.lanbelor.ehr.base.plugin.cdaTransform;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.cdaTransform.data.CdaRenderRq;
import com.lanbelor.ehr.base.plugin.cdaTransform.data.CdaRenderRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.archive.log.transaction.Transaction;

/**
 * Renders CDA documents for display.
 */
public interface CdaTransformPluginAccess extends EhrBasePluginAccess
{
	public CdaRenderRsp renderCda(CdaRenderRq rq, Transaction t) throws EhrException;
}

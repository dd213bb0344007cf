/*
 * Response to the visual-compare request with no fields of its own: the transaction timer goes to
 * the base response, and toString returns only the base response text.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.archive.log.transaction.TransactionTimer;

public class EhrTriggerVisualCompareRsp
        extends EhrResponseBase {

    private static final long serialVersionUID = -4364086316358918074L;

    public EhrTriggerVisualCompareRsp() {
    }

    public EhrTriggerVisualCompareRsp(TransactionTimer rspInfo) {
        super(rspInfo);
    }

    public String toString() {
        StringBuffer sb = toStringBaseResponse(this.getClass());

        return sb.toString();
    }
}

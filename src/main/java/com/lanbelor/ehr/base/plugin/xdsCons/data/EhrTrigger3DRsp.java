/*
 * Response to the 3D trigger request with no fields of its own: it passes the transaction timer to
 * the base response and reuses the base text for toString.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.archive.log.transaction.TransactionTimer;

public class EhrTrigger3DRsp
        extends EhrResponseBase {

    private static final long serialVersionUID = -4364086316358918074L;

    public EhrTrigger3DRsp() {
    }

    public EhrTrigger3DRsp(TransactionTimer rspInfo) {
        super(rspInfo);
    }

    public String toString() {
        StringBuffer sb = toStringBaseResponse(this.getClass());
        return sb.toString();
    }
}

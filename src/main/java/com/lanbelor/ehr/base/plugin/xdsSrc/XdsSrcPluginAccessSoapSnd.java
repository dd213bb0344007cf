/*
 * Declares the two SOAP send operations, which XdsSrcEhrBasePlugin implements alongside
 * XdsSrcPluginAccess.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcSoapReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcSoapRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.archive.log.transaction.Transaction;

/**
 * Interface for the Xds Source Soap sending handler.
 */
public interface XdsSrcPluginAccessSoapSnd extends EhrBasePluginAccess{

    /**
     * Unlike preparePatForXds and uploadFile, neither method has an overload without a
     * Transaction.
     */
    public XdsSrcSoapRsp  processSoapToReg(XdsSrcSoapReq rq, Transaction t) throws EhrException;
    public XdsSrcSoapRsp  processSoapToRep(XdsSrcSoapReq rq, Transaction t) throws EhrException;

}

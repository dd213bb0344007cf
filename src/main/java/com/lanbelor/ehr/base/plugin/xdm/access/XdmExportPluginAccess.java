package com.lanbelor.ehr.base.plugin.xdm.access;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmEncryptRequest;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmExportContentRequest;
import com.lanbelor.ehr.base.plugin.xdm.response.XdmExportContentResponse;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.archive.log.transaction.Transaction;

/**
 * Plugin operations for XDM export. The certificate upload also takes a Transaction and returns
 * the same response type as the export.
 */
public interface XdmExportPluginAccess extends EhrBasePluginAccess {

    /**
     * Execute XDM export
     *
     * @param xdmExportContentRequest the document export request
     * @return export operation result
     * @throws EhrException something went wrong
     */
    XdmExportContentResponse exportPatientContent(final XdmExportContentRequest xdmExportContentRequest) throws EhrException;

    /**
     * Upload the encryption certificate
     *
     * @param xdmEncryptRequest the xdmEncryptRequest
     * @return upload operation result
     * @throws EhrException something went wrong
     */
    XdmExportContentResponse uploadCertificate(final XdmEncryptRequest xdmEncryptRequest, Transaction t) throws EhrException;
}

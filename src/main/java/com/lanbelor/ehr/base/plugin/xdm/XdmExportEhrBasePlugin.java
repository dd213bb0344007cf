/*
 * Exposes XDM patient content export and encryption certificate upload through
 * XdmExportPluginAccess, passing both calls to a handler the base plugin looks up by name.
 * Building an instance also registers two servlet executers on the session: one for downloading
 * export files and one for uploading the encryption certificate. XdmExportPluginCreator constructs
 * it for each session.
 */
package com.lanbelor.ehr.base.plugin.xdm;

import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.xdm.access.XdmExportPluginAccess;
import com.lanbelor.ehr.base.plugin.xdm.handler.XdmExportHandler;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmEncryptRequest;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmExportContentRequest;
import com.lanbelor.ehr.base.plugin.xdm.response.XdmExportContentResponse;
import com.lanbelor.ehr.base.plugin.xdm.servlet.XdmEncryptCertificateUploadServletExecuter;
import com.lanbelor.ehr.base.plugin.xdm.servlet.XdmExportFileDownloadServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.archive.log.transaction.Transaction;

final class XdmExportEhrBasePlugin extends EhrBasePlugin<XdmExportPluginCfg> implements XdmExportPluginAccess {

    public XdmExportEhrBasePlugin(final EhrSessionBase oSession) throws Exception{
        super(null, oSession);
        // The executers are registered in the constructor, so both servlet names are on the
        // session as soon as the plugin exists.
        oSession.addServletExecuter("xdmDownload", new XdmExportFileDownloadServletExecuter());
        oSession.addServletExecuter("xdmEncryptCertificateUpload", new XdmEncryptCertificateUploadServletExecuter());
    }

    /**
     * Get the display name of this plugin
     * @return the name of this plugin displayed in the application
     */
    public String getPluginName() {
        return "XdmExportPlugin";
    }

    public String getPluginVendor() {
        return "Example Vendor Inc.";
    }

    public String getPluginVersion() {
        return "1.0";
    }

    /* XdmExportPluginAccess */

    @Override
    public XdmExportContentResponse exportPatientContent(final XdmExportContentRequest xdmExportContentRequest) throws EhrException {
        return this.getXdmExportHandler().exportPatientContent(xdmExportContentRequest);
    }

    @Override
    public XdmExportContentResponse uploadCertificate(XdmEncryptRequest xdmEncryptRequest, Transaction t) throws EhrException {
        return this.getXdmExportHandler().uploadCertificate(xdmEncryptRequest);
    }

    /* Help getter */

    private XdmExportHandler getXdmExportHandler() throws EhrException {
        // The handler is fetched by the name "XdmExportHandler" and cast. If something else is
        // registered under that name, the cast throws ClassCastException.
        return (XdmExportHandler) this.getHandler("XdmExportHandler");
    }
}

/*
 * Acts as the facade of the XDS source plugin. Each public operation fetches a handler from the
 * base class by its string name and forwards the request, either to one of that handler's
 * executors via execBase or to a direct handler method. Four handler names are used: XdsSrcHandler
 * for most document operations, DSGSignHandler for signing and signature certificates,
 * DENEncryptHandler for encryption certificates, and XdsSrcSoapSndHandler for the SOAP send calls.
 * The constructor gives the base class a fresh XdsSrcPluginCfg and the session, then registers
 * three upload servlet executers on that same session. No fields are declared here.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc;

import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.EhrTrigger3DScreenshotRequest;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.EhrTrigger3DScreenshotResponse;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdrSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsCertificateUploadRequest;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsCertificateUploadResponse;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcApRpReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcApproveReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcDeleteReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcDeprecateReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcLinkReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcMoveReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcSignReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcSoapReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcSoapRsp;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcUnlinkReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcUpdateReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcUploadReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcUploadRsp;
import com.lanbelor.ehr.base.plugin.xdsSrc.handler.DENEncryptHandler;
import com.lanbelor.ehr.base.plugin.xdsSrc.handler.DSGSignHandler;
import com.lanbelor.ehr.base.plugin.xdsSrc.handler.XdsSrcHandler;
import com.lanbelor.ehr.base.plugin.xdsSrc.handler.XdsSrcSoapSndHandler;
import com.lanbelor.ehr.base.plugin.xdsSrc.worker.XdsEncryptCertificateUploadServletExecuter;
import com.lanbelor.ehr.base.plugin.xdsSrc.worker.XdsSignatureCertificateUploadServletExecuter;
import com.lanbelor.ehr.base.plugin.xdsSrc.worker.XdsSrcFileUplServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.melvitro.archive.log.transaction.Transaction;

import java.io.InputStream;

/**
 * Implements interface {@link XdsSrcPluginAccess}.
 */
 final class XdsSrcEhrBasePlugin extends EhrBasePlugin<XdsSrcPluginCfg> implements XdsSrcPluginAccess,
                                                                                           XdsSrcPluginAccessSoapSnd{


   /**
    * Java requires the super call to come first, so the config and session reach the base class
    * before any executer is registered. Each string key is the name the session stores its
    * executer under, so renaming one changes that key.
    */
   XdsSrcEhrBasePlugin(EhrSessionBase session) throws Exception{
       super(new XdsSrcPluginCfg(), session);
       session.addServletExecuter("uploadFile",                      new XdsSrcFileUplServletExecuter());
       session.addServletExecuter("xdsEncryptCertificateUpload", new XdsEncryptCertificateUploadServletExecuter());
       session.addServletExecuter("xdsSignatureCertificateUpload", new XdsSignatureCertificateUploadServletExecuter());
   }


    /**
     * This literal equals XdsSrcPluginCreator.PLUGIN_NAME and the name passed to the
     * XdsSrcPluginCfg constructor; the three agree only because each repeats it.
     */
    public String getPluginName() {return "XdsSrcPlugin";}
    public String getPluginVendor(){return "Example Vendor";}
    public String getPluginVersion(){return "1.0";}


    /**
     * The executor-based operations pass a null Transaction and return the execBase result, which
     * already has the executor's declared response type.
     */
    public XdsSrcSubmitRsp submit(XdsSrcSubmitReq rq) throws EhrException{
        return xdsSrcHandler().getSubmitExec().execBase(rq, null);
    }


    /**
     * Unlike moveDocumentToPatient, which takes an XdsSrcMoveReq and calls a handler method
     * directly, this takes the same request type as submit and runs the handler's move executor.
     */
    public XdsSrcSubmitRsp move(XdsSrcSubmitReq rq) throws EhrException{
        return xdsSrcHandler().getMoveExec().execBase(rq, null);
    }

    /**
     * append, replace, transform and transformAndReplace all take an XdsSrcApRpReq and differ only
     * in which executor of XdsSrcHandler they run.
     */
    public XdsSrcSubmitRsp append(XdsSrcApRpReq rq) throws EhrException{
        return xdsSrcHandler().getApndExec().execBase(rq, null);
    }

   public XdsSrcSubmitRsp replace(XdsSrcApRpReq rq) throws EhrException{
       return xdsSrcHandler().getRplcExec().execBase(rq, null);
   }

   public XdsSrcSubmitRsp transform(XdsSrcApRpReq rq) throws EhrException{
       return xdsSrcHandler().getXfrmExec().execBase(rq, null);
   }

    public XdsSrcSubmitRsp transformAndReplace(XdsSrcApRpReq rq) throws EhrException{
       return xdsSrcHandler().getXfrmRplcExec().execBase(rq, null);
   }

    /**
     * From here through unlink the calls go straight to named methods on XdsSrcHandler rather than
     * through an executor, so no Transaction is involved at this layer.
     */
    @Override
    public XdsSrcSubmitRsp delete(XdsSrcDeleteReq request) throws EhrException {
        return xdsSrcHandler().delete(request);
    }

    @Override
    public XdsSrcSubmitRsp approve(XdsSrcApproveReq request) throws EhrException {
        return xdsSrcHandler().approve(request);
    }

    @Override
    public XdsSrcSubmitRsp deprecate(XdsSrcDeprecateReq request) throws EhrException {
        return xdsSrcHandler().deprecate(request);
    }

    @Override
    public XdsSrcSubmitRsp update(XdsSrcUpdateReq request) throws EhrException {
        return xdsSrcHandler().update(request);
    }

    @Override
    public XdsSrcSubmitRsp moveDocumentToPatient(XdsSrcMoveReq request) throws EhrException {
        return xdsSrcHandler().moveDocumentToPatient(request);
    }

    public XdsSrcSubmitRsp link(XdsSrcLinkReq request) throws EhrException {
        return xdsSrcHandler().link(request);
    }

    public XdsSrcSubmitRsp unlink(XdsSrcUnlinkReq request) throws EhrException {
        return xdsSrcHandler().unlink(request);
    }




    /**
     * Signing is served by DSGSignHandler rather than XdsSrcHandler, yet it answers with the same
     * XdsSrcSubmitRsp type.
     */
    public XdsSrcSubmitRsp sign(XdsSrcSignReq request) throws EhrException {
        return dsgSignHandler().sign(request);
    }

    /**
     * The compiler picks this overload for an XdrSrcSubmitReq argument, and it calls a handler
     * method, while submit(XdsSrcSubmitReq) runs the submit executor. A bare null argument matches
     * both overloads and needs a cast.
     */
    @Override
    public XdsSrcSubmitRsp submit(XdrSrcSubmitReq request) throws EhrException {
        return xdsSrcHandler().submit(request);
    }



    /**
     * The one-argument form passes null where the two-argument form passes the caller's
     * Transaction; both use the same executor.
     */
    public EhrPatientRsp preparePatForXds(EhrPatientRq rq) throws EhrException{
        return xdsSrcHandler().getPrepPatExec().execBase(rq,null);
    }

    public EhrPatientRsp preparePatForXds(EhrPatientRq rq, Transaction t) throws EhrException{
        return xdsSrcHandler().getPrepPatExec().execBase(rq,t);
    }

    /**
     * uploadFile is paired the same way: this form forwards null and the next one forwards the
     * caller's Transaction.
     */
    public XdsSrcUploadRsp uploadFile(InputStream in) throws EhrException{
        return xdsSrcHandler().getUplFileExec().execBase(in, null);
    }

    public XdsSrcUploadRsp uploadFile(InputStream in, Transaction t) throws EhrException {
        return xdsSrcHandler().getUplFileExec().execBase(in, t);
    }

    public XdsSrcUploadRsp removeFile(XdsSrcUploadReq rq) throws EhrException {
        return xdsSrcHandler().getRemFileExec().execBase(rq, null);

    }


    /**
     * Both SOAP calls pass the caller's Transaction through unchanged and differ only in using
     * getProcessSoapXdsReg or getProcessSoapXdsRep.
     */
    public XdsSrcSoapRsp processSoapToReg(XdsSrcSoapReq rq, Transaction t) throws EhrException{
        return xdsSrcSoapSndHandler().getProcessSoapXdsReg().execBase(rq, t);
    }

    public XdsSrcSoapRsp processSoapToRep(XdsSrcSoapReq rq, Transaction t) throws EhrException{
        return xdsSrcSoapSndHandler().getProcessSoapXdsRep().execBase(rq, t);
    }

    /**
     * Each accessor looks the handler up again on every call and casts the result; nothing is
     * cached here. If the object stored under the key has another type, the cast throws
     * ClassCastException.
     */
    private XdsSrcHandler xdsSrcHandler() throws EhrException{
        return (XdsSrcHandler)getHandler("XdsSrcHandler");
    }

    private DSGSignHandler dsgSignHandler() throws EhrException{
        return (DSGSignHandler)getHandler("DSGSignHandler");
    }

    private DENEncryptHandler denEncryptHandler() throws EhrException{
        return (DENEncryptHandler)getHandler("DENEncryptHandler");
    }

    private XdsSrcSoapSndHandler xdsSrcSoapSndHandler()throws EhrException{
        return (XdsSrcSoapSndHandler)getHandler("XdsSrcSoapSndHandler");
    }

    /**
     * Signature and encryption certificate uploads share one request and response type but go to
     * different handlers, DSGSignHandler and DENEncryptHandler.
     */
    @Override
    public XdsCertificateUploadResponse uploadSignatureCertificate(XdsCertificateUploadRequest request) throws EhrException {
        return dsgSignHandler().uploadSignatureCertificate(request);
    }

    @Override
    public XdsCertificateUploadResponse uploadEncryptCertificate(XdsCertificateUploadRequest request) throws EhrException {
        return denEncryptHandler().uploadEncryptCertificate(request);
    }

    @Override
    public EhrTrigger3DScreenshotResponse submit3DScreenshot(EhrTrigger3DScreenshotRequest request) throws EhrException {
        return xdsSrcHandler().submit3DScreenshot(request);
    }
}

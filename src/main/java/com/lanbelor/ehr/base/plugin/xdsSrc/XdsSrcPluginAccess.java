/*
 * Declares the public operations of the XDS source plugin. They are implemented by the
 * package-private XdsSrcEhrBasePlugin, which code outside this package can only reach through
 * public interfaces such as this one. Each method takes one request object, or an InputStream for
 * uploads, returns a response object and reports failures as EhrException.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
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
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcUnlinkReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcUpdateReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcUploadReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcUploadRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.melvitro.archive.log.transaction.Transaction;

import java.io.InputStream;

/**
 * Interface for the Xds Source Plugin.
 */
 public interface XdsSrcPluginAccess extends EhrBasePluginAccess{

    /**
     * The two submit overloads take XdsSrcSubmitReq and XdrSrcSubmitReq, and the compiler chooses
     * between them by argument type, so an untyped null must be cast to pick one.
     */
    public XdsSrcSubmitRsp  submit(XdsSrcSubmitReq rq) throws EhrException;

    public XdsSrcSubmitRsp   move(XdsSrcSubmitReq rq) throws EhrException;

    /**
     * append, replace, transform and transformAndReplace share the XdsSrcApRpReq request type, so
     * only the method name selects the operation.
     */
    public XdsSrcSubmitRsp append(XdsSrcApRpReq rq) throws EhrException;

    public XdsSrcSubmitRsp  replace(XdsSrcApRpReq rq) throws EhrException;

    public XdsSrcSubmitRsp  transform(XdsSrcApRpReq rq) throws EhrException;

    public XdsSrcSubmitRsp transformAndReplace(XdsSrcApRpReq rq) throws EhrException;

    /**
     * Each of these operations, through sign, has its own request type, but all of them answer
     * with XdsSrcSubmitRsp, the same response type as submit.
     */
    public XdsSrcSubmitRsp delete(XdsSrcDeleteReq request) throws EhrException;

    public XdsSrcSubmitRsp approve(XdsSrcApproveReq request) throws EhrException;

    public XdsSrcSubmitRsp deprecate(XdsSrcDeprecateReq request) throws EhrException;

    public XdsSrcSubmitRsp update(XdsSrcUpdateReq request) throws EhrException;

    public XdsSrcSubmitRsp moveDocumentToPatient(XdsSrcMoveReq request) throws EhrException;

    public XdsSrcSubmitRsp link(XdsSrcLinkReq request) throws EhrException;

    public XdsSrcSubmitRsp unlink(XdsSrcUnlinkReq request) throws EhrException;

    public XdsSrcSubmitRsp sign(XdsSrcSignReq request) throws EhrException;

    public XdsSrcSubmitRsp submit(XdrSrcSubmitReq request) throws EhrException;

    /**
     * The one-argument forms of preparePatForXds and uploadFile run the same operations without a
     * caller Transaction; the implementation passes null in its place.
     */
    public EhrPatientRsp preparePatForXds(EhrPatientRq rq) throws EhrException;

    public EhrPatientRsp preparePatForXds(EhrPatientRq rq, Transaction t) throws EhrException;

    public XdsSrcUploadRsp uploadFile(InputStream in) throws EhrException;

    public XdsSrcUploadRsp uploadFile(InputStream in, Transaction t) throws EhrException;

    /**
     * removeFile takes an XdsSrcUploadReq and returns the same XdsSrcUploadRsp type as uploadFile.
     */
    public XdsSrcUploadRsp removeFile(XdsSrcUploadReq rq) throws EhrException;

    /**
     * Both certificate uploads use the same request and response types; which method is called
     * decides which handler receives the certificate.
     */
    public XdsCertificateUploadResponse uploadSignatureCertificate(XdsCertificateUploadRequest request) throws EhrException;

    public XdsCertificateUploadResponse uploadEncryptCertificate(XdsCertificateUploadRequest request) throws EhrException;

    public EhrTrigger3DScreenshotResponse submit3DScreenshot(EhrTrigger3DScreenshotRequest request) throws EhrException;
}

/*
 * Response to an XDS-I retrieve that holds the retrieved XdsIClientDto together with optional
 * image bytes, an encryption flag, encryption and signature method names and a store ID. The
 * constructors fill only the transaction timer and the response data. The other fields default to
 * null or false until their setters are called.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.archive.log.transaction.TransactionTimer;
import com.melvitro.cldtoehr.xdsi.XdsIClientDto;

public class EhrXdsIRetrRsp
        extends EhrResponseBase {

    private static final long serialVersionUID = -8617273670301059586L;

    private XdsIClientDto _rspData = null;
    /**
     * Kept by reference: the setter stores the caller's array and the getter returns that same
     * array, so a caller that modifies it changes this response.
     */
    private byte[] wadoImage = null;
    /**
     * False by default and set only through setEncrypted, independently of encryptionMethod.
     */
    private boolean isEncrypted = false;
    private String encryptionMethod = null;
    private String signatureMethod = null;
    /**
     * A store-ID of this kind is what EhrXdsIDecryptedRetrReq carries to ask for the decrypted
     * form of previously retrieved encrypted content.
     */
    private String storeID = null;

    public EhrXdsIRetrRsp() {
        // empty constructor for use as server entry class
    }

    /**
     * Constructor
     *
     * @param rspInfo the response-info
     */
    public EhrXdsIRetrRsp(TransactionTimer rspInfo) {
        super(rspInfo);
    }

    /**
     * Constructor An object of this class will be returned by server entry
     * class, typically called by a {@link EhrXdsIRetrReq} like this:
     *
     * <pre>
     * return new EhrXdsIRetrRsp(ti, rspData);
     * </pre>
     *
     * @param rspInfo the response-info
     * @param rspData response-data
     */
    public EhrXdsIRetrRsp(TransactionTimer rspInfo, XdsIClientDto rspData) {
        super(rspInfo);
        _rspData = rspData;
    }

    public String toString() {
        // Prints NOT_SET rather than calling toString on missing response data; the image,
        // encryption, signature and store fields are left out.
        StringBuffer sb = toStringBaseResponse(this.getClass());
        sb.append(_rspData == null ? "NOT_SET" : _rspData.toString());
        sb.append("\n");
        sb.append("\n");
        return sb.toString();
    }

    public void setResponseData(XdsIClientDto rspData) {
        _rspData = rspData;
    }

    public XdsIClientDto getResponseData() {
        return _rspData;
    }

    public void setWadoImage(byte[] wadoImage) {
        this.wadoImage = wadoImage;
    }

    public byte[] getWadoImage() {
        return wadoImage;
    }

    public boolean isEncrypted() {
        return isEncrypted;
    }

    public void setEncrypted(boolean isEncrypted) {
        this.isEncrypted = isEncrypted;
    }

    public String getEncryptionMethod() {
        return encryptionMethod;
    }

    public void setEncryptionMethod(String encryptionMethod) {
        this.encryptionMethod = encryptionMethod;
    }

    public String getSignatureMethod() {
        return signatureMethod;
    }

    public void setSignatureMethod(String signatureMethod) {
        this.signatureMethod = signatureMethod;
    }

    public String getStoreID() {
        return storeID;
    }

    public void setStoreID(String storeID) {
        this.storeID = storeID;
    }

}

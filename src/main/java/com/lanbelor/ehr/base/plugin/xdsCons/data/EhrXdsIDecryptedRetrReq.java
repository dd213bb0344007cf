package com.lanbelor.ehr.base.plugin.xdsCons.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Request for decrypted content, identified by the store-ID of a
 * previously retrieved encrypted content.
 */
public class EhrXdsIDecryptedRetrReq
        extends EhrRequestBase {

    private static final long serialVersionUID = -4169192354218302834L;

    /**
     * Identifies content that was retrieved earlier in encrypted form. This request carries no
     * other selector.
     */
    private String storeID = null;

    public EhrXdsIDecryptedRetrReq() {
    }

    /**
     * Constructor
     *
     * @param storeID the store-ID
     */
    public EhrXdsIDecryptedRetrReq(String storeID) {
        this.storeID = storeID;
    }

    public String toString() {
        StringBuffer sb = toStringBaseRequest(this.getClass());

        sb.append("storeID " + storeID.toString() + "\n");
        sb.append("\n");
        sb.append("\n");
        return sb.toString();
    }

    public void setStoreID(String storeID) {
        this.storeID = storeID;
    }

    public String getStoreID() {
        return storeID;
    }
}

/*
 * Serializable holder for an imaging retrieve: it keeps a retrieve request, the imaging response
 * and the document bytes as one storable object. Values are set through the full constructor or
 * the setters, with no checks. toString reports the request, the response and only the length of
 * the bytes.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.handler;

import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsIRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsRetrReq;

import java.io.Serializable;

public class XdsIRetrieveStoreObj implements Serializable{
    private static final long serialVersionUID = -559306662888212435L;
    /**
     * All three fields start as null, and the no-arg constructor leaves them null.
     */
    private EhrXdsRetrReq request = null;
    private EhrXdsIRetrRsp response = null;
    /**
     * The array is kept and handed out by reference, with no copy made.
     */
    private byte[] docBytes = null;

    public XdsIRetrieveStoreObj() {
        super();
    }

    public XdsIRetrieveStoreObj(EhrXdsRetrReq request, EhrXdsIRetrRsp response, byte[] docBytes){
        this.request = request;
        this.response = response;
        this.docBytes = docBytes;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("*** PreRetrieveStoreObj ***\n");
        sb.append("--> Request:\n").append(request + "\n");
        sb.append("--> Response:\n").append(response + "\n");
        // Prints the byte count, or "null" when no bytes are set, instead of the document content.
        sb.append("--> docBytes.length: ").append(((docBytes != null)? docBytes.length : "null") + "\n");
        sb.append("\n");

        return sb.toString();
    }
    // Getters and Setters

    public EhrXdsIRetrRsp getRsp() {
        return response;
    }

    public void setResponse(EhrXdsIRetrRsp response) {
        this.response = response;
    }

    public byte[] getDocBytes() {
        return docBytes;
    }

    public void setDocBytes(byte[] docBytes) {
        this.docBytes = docBytes;
    }

    public void setRequest(EhrXdsRetrReq request) {
        this.request = request;
    }

    public EhrXdsRetrReq getRequest() {
        return request;
    }
}

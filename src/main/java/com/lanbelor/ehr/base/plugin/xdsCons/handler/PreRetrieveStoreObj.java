/*
 * Serializable holder that keeps a retrieve request, its response and the document bytes together
 * as one object to store. Values come in through the full constructor or the setters, and nothing
 * is checked. toString prints the request, the response and only the byte count.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.handler;

import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsRetrRsp;

import java.io.Serializable;

/**
 * Container for the EhrXdsRetrReq, EhrXdsRetrRsp and the document byte array that is used as a store object for the
 * PreRetrieve* methods.
 *
 */
public class PreRetrieveStoreObj implements Serializable {
    private static final long serialVersionUID = -559306662888212435L;

    /**
     * All three fields stay null until set, and the no-arg constructor leaves them that way.
     */
    private EhrXdsRetrReq rq = null;
    private EhrXdsRetrRsp rsp = null;
    /**
     * The array is stored and returned as the same reference, so changes the caller makes to it
     * show up here.
     */
    private byte[] docBytes = null;


    public PreRetrieveStoreObj() {
        super();
    }

    public PreRetrieveStoreObj(EhrXdsRetrReq rq, EhrXdsRetrRsp rsp, byte[] docBytes) {
        this.rq = rq;
        this.rsp = rsp;
        this.docBytes = docBytes;
    }


    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("*** PreRetrieveStoreObj ***\n");
        sb.append("--> Request:\n").append(rq + "\n");
        sb.append("--> Response:\n").append(rsp + "\n");
        // Prints the length instead of the content, and "null" when no bytes are set, so a large
        // document never goes into the log text.
        sb.append("--> docBytes.length: ").append(((docBytes != null)? docBytes.length : "null") + "\n");
        sb.append("\n");

        return sb.toString();
    }


    public EhrXdsRetrRsp getRsp() {
        return rsp;
    }

    public void setRsp(EhrXdsRetrRsp rsp) {
        this.rsp = rsp;
    }

    public byte[] getDocBytes() {
        return docBytes;
    }

    public void setDocBytes(byte[] docBytes) {
        this.docBytes = docBytes;
    }


    public void setRq(EhrXdsRetrReq rq) {
        this.rq = rq;
    }

    public EhrXdsRetrReq getRq() {
        return rq;
    }
}

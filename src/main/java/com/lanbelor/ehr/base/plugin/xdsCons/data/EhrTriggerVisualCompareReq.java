/*
 * Request that bundles a session ID, a patient, a list of documents and a visual-control URL for a
 * visual compare. The full constructor assigns all four fields directly, the setters change them
 * one at a time, and toString lists them after the base request text.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.util.List;

public class EhrTriggerVisualCompareReq
        extends EhrRequestBase {

    private static final long serialVersionUID = 7095158904636056906L;

    private String sessionID = null;
    private EhrPatientClientDto patient = null;
    /**
     * The list is stored by reference, not copied, so later changes to the caller's list show up
     * in this request.
     */
    private List<DocumentClientDto> documents = null;
    private String visualControl = null;

    /**
     * Constructor
     */
    public EhrTriggerVisualCompareReq() {
    }

    /**
     * Constructor
     *
     * @param sessionID the session-ID
     * @param patient the patient
     * @param documents the documents
     * @param visualControl the visual-control URL
     */
    public EhrTriggerVisualCompareReq(String sessionID,
            EhrPatientClientDto patient, List<DocumentClientDto> documents,
            String visualControl) {
        this.sessionID = sessionID;
        this.patient = patient;
        this.documents = documents;
        this.visualControl = visualControl;
    }

    /**
     * Fields print in the order visualControl, sessionID, patient, documents, and null values
     * print as "null". The document list is rendered through List.toString and each DTO's own
     * toString.
     */
    public String toString() {
        StringBuffer sb = toStringBaseRequest(this.getClass());
        sb.append("visualControl :" + this.visualControl + "\n");
        sb.append("sessionID :" + this.sessionID + "\n");
        sb.append("patient :" + this.patient + "\n");
        sb.append("documents :" + this.documents + "\n");
        return sb.toString();
    }

    public EhrPatientClientDto getPatient() {
        return patient;
    }

    public void setPatient(EhrPatientClientDto patient) {
        this.patient = patient;
    }

    public List<DocumentClientDto> getDocuments() {
        return documents;
    }

    public void setDocuments(List<DocumentClientDto> documents) {
        this.documents = documents;
    }

    /**
     * The accessor pair is named VisualControlURL while the field and constructor parameter are
     * named visualControl.
     */
    public String getVisualControlURL() {
        return visualControl;
    }

    public void setVisualControlURL(String url) {
        this.visualControl = url;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }
}

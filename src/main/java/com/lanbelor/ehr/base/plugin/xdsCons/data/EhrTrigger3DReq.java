/*
 * Request carrying the strings needed to trigger a 3D view of a document for a patient in a
 * session. These are the IDs, a JSON payload, a WADO URL, a retrieve AET and a viewer URL. Either
 * the no-argument constructor plus the setters or the full constructor fills it. toString appends
 * every field to the text built by the inherited base request formatter.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class EhrTrigger3DReq
        extends EhrRequestBase {

    /**
     * Fixed serialization version: changing it makes Java deserialization reject instances written
     * with the old value.
     */
    private static final long serialVersionUID = 7095158904636056906L;

    private String sessionID;
    private String patientID;
    private String documentUniqueId;
    private String jsonData;
    private String wadoURL;
    private String retrieveAET;
    private String dicomViewerUrl;

    /**
     * Leaves every field null until the matching setter is called.
     */
    public EhrTrigger3DReq() {
    }

    /**
     * Constructor
     *
     * @param sessionID the ehr session
     * @param patientID the ehr patient-for whom the 3d-image is meant
     * @param documentUniqueId the document unique-ID
     * @param jsonData the data in json format
     * @param wadoURL the wado-url
     * @param retrieveAET the callAET
     * @param dicomViewerUrl the dicom-viewer
     */
    public EhrTrigger3DReq(
            String sessionID,
            String patientID,
            String documentUniqueId,
            String jsonData,
            String wadoURL,
            String retrieveAET,
            String dicomViewerUrl) {
        // Fields are filled through the public setters rather than by direct assignment, so a
        // subclass that overrides a setter also receives the constructor values.
        setSessionID(sessionID);
        setPatientID(patientID);
        setDocumentUniqueId(documentUniqueId);
        setJsonData(jsonData);
        setWadoURL(wadoURL);
        setRetrieveAET(retrieveAET);
        setDicomViewerUrl(dicomViewerUrl);
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getPatientID() {
        return patientID;
    }

    public void setPatientID(String patientID) {
        this.patientID = patientID;
    }

    public String getDocumentUniqueId() {
        return documentUniqueId;
    }

    public void setDocumentUniqueId(String documentUniqueId) {
        this.documentUniqueId = documentUniqueId;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getJsonData() {
        return jsonData;
    }

    public String getWadoURL() {
        return wadoURL;
    }

    public void setWadoURL(String wadoURL) {
        this.wadoURL = wadoURL;
    }

    public String getRetrieveAET() {
        return retrieveAET;
    }

    public void setRetrieveAET(String retrieveAET) {
        this.retrieveAET = retrieveAET;
    }

    public String getDicomViewerUrl() {
        return dicomViewerUrl;
    }

    public void setDicomViewerUrl(String dicomViewerUrl) {
        this.dicomViewerUrl = dicomViewerUrl;
    }

    public String toString() {
        // Starts from the buffer the base class builds for this concrete class, then adds one
        // "name :value" line per field. A null field prints as "null" through string
        // concatenation, and a final blank line ends the block.
        StringBuffer sb = toStringBaseRequest(this.getClass());

        sb.append("sessionID :" + this.getSessionID() + "\n");
        sb.append("patientID :" + this.getPatientID() + "\n");
        sb.append("documentUniqueId :" + this.getDocumentUniqueId() + "\n");
        sb.append("jsonData :" + this.getJsonData() + "\n");
        sb.append("wadoURL :" + this.getWadoURL() + "\n");
        sb.append("retrieveAET :" + this.getRetrieveAET() + "\n");
        sb.append("dicomViewerUrl :" + this.getDicomViewerUrl() + "\n");
        sb.append("\n");

        return sb.toString();
    }
}

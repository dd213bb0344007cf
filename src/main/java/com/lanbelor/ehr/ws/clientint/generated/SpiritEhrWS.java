/*
 * A JAX-WS service interface for six SOAP operations: a string greeting, a patient query, two
 * document queries, document retrieval and document submission. Each operation takes one argument
 * sent as element arg0 and gets back one element named return. The runtime places the argument in
 * a request wrapper bean and reads the result out of a response bean; SubmitDocument and
 * SubmitDocumentResponse are one such pair. Callers get an implementation as a proxy from
 * SpiritEhrWSService.getSpiritEhrWSPort, and a server-side fault reaches them as
 * Exception_Exception.
 */
package com.lanbelor.ehr.ws.clientint.generated;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.Action;
import javax.xml.ws.FaultAction;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The target namespace and name must match the port type in the server's WSDL, because the wrapper
 * element names in every message are qualified by this namespace.
 */
@WebService(targetNamespace = "http://server.ws.ehr.lanbelor.com/", name = "SpiritEhrWS")
@XmlSeeAlso({
    // Listing ObjectFactory adds the types it registers to the JAXB context built for the proxy,
    // beyond those reachable from the method signatures alone.
    ObjectFactory.class
})
public interface SpiritEhrWS {

    // The empty targetNamespace on the result and the parameter leaves the return and arg0
    // elements unqualified inside the wrapper. The @Action values give the WS-Addressing action
    // URIs for request, response and fault.
    @WebResult(name = "return", targetNamespace = "")
    @Action(input = "http://server.ws.ehr.lanbelor.com/SpiritEhrWS/sayHelloRequest", output = "http://server.ws.ehr.lanbelor.com/SpiritEhrWS/sayHelloResponse", fault = {@FaultAction(className = Exception_Exception.class, value = "http://server.ws.ehr.lanbelor.com/SpiritEhrWS/sayHello/Fault/Exception")})
    @RequestWrapper(localName = "sayHello", targetNamespace = "http://server.ws.ehr.lanbelor.com/", className = "com.lanbelor.ehr.ws.clientint.generated.SayHello")
    @WebMethod
    @ResponseWrapper(localName = "sayHelloResponse", targetNamespace = "http://server.ws.ehr.lanbelor.com/", className = "com.lanbelor.ehr.ws.clientint.generated.SayHelloResponse")
    public java.lang.String sayHello(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws Exception_Exception;

    // The EhrPatientRq is sent inside a queryPatients element, and the EhrPatientRsp is read from
    // the return child of queryPatientsResponse.
    @WebResult(name = "return", targetNamespace = "")
    @Action(input = "http://server.ws.ehr.lanbelor.com/SpiritEhrWS/queryPatientsRequest", output = "http://server.ws.ehr.lanbelor.com/SpiritEhrWS/queryPatientsResponse", fault = {@FaultAction(className = Exception_Exception.class, value = "http://server.ws.ehr.lanbelor.com/SpiritEhrWS/queryPatients/Fault/Exception")})
    @RequestWrapper(localName = "queryPatients", targetNamespace = "http://server.ws.ehr.lanbelor.com/", className = "com.lanbelor.ehr.ws.clientint.generated.QueryPatients")
    @WebMethod
    @ResponseWrapper(localName = "queryPatientsResponse", targetNamespace = "http://server.ws.ehr.lanbelor.com/", className = "com.lanbelor.ehr.ws.clientint.generated.QueryPatientsResponse")
    public com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp queryPatients(
        @WebParam(name = "arg0", targetNamespace = "")
        com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq arg0
    ) throws Exception_Exception;

    // This operation and queryDocumentsByUid both return EhrXdsQRsp and differ only in the request
    // type. The wrapper className values are loaded by name, so each must name a class in this
    // package.
    @WebResult(name = "return", targetNamespace = "")
    @Action(input = "http://server.ws.ehr.lanbelor.com/SpiritEhrWS/queryDocumentsRequest", output = "http://server.ws.ehr.lanbelor.com/SpiritEhrWS/queryDocumentsResponse", fault = {@FaultAction(className = Exception_Exception.class, value = "http://server.ws.ehr.lanbelor.com/SpiritEhrWS/queryDocuments/Fault/Exception")})
    @RequestWrapper(localName = "queryDocuments", targetNamespace = "http://server.ws.ehr.lanbelor.com/", className = "com.lanbelor.ehr.ws.clientint.generated.QueryDocuments")
    @WebMethod
    @ResponseWrapper(localName = "queryDocumentsResponse", targetNamespace = "http://server.ws.ehr.lanbelor.com/", className = "com.lanbelor.ehr.ws.clientint.generated.QueryDocumentsResponse")
    public com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQRsp queryDocuments(
        @WebParam(name = "arg0", targetNamespace = "")
        com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQDocumentRq arg0
    ) throws Exception_Exception;

    // The by-UID variant sends EhrXdsQDocumentByUidReq under its own wrapper and action URIs, so
    // the server dispatches it separately from queryDocuments.
    @WebResult(name = "return", targetNamespace = "")
    @Action(input = "http://server.ws.ehr.lanbelor.com/SpiritEhrWS/queryDocumentsByUidRequest", output = "http://server.ws.ehr.lanbelor.com/SpiritEhrWS/queryDocumentsByUidResponse", fault = {@FaultAction(className = Exception_Exception.class, value = "http://server.ws.ehr.lanbelor.com/SpiritEhrWS/queryDocumentsByUid/Fault/Exception")})
    @RequestWrapper(localName = "queryDocumentsByUid", targetNamespace = "http://server.ws.ehr.lanbelor.com/", className = "com.lanbelor.ehr.ws.clientint.generated.QueryDocumentsByUid")
    @WebMethod
    @ResponseWrapper(localName = "queryDocumentsByUidResponse", targetNamespace = "http://server.ws.ehr.lanbelor.com/", className = "com.lanbelor.ehr.ws.clientint.generated.QueryDocumentsByUidResponse")
    public com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQRsp queryDocumentsByUid(
        @WebParam(name = "arg0", targetNamespace = "")
        com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQDocumentByUidReq arg0
    ) throws Exception_Exception;

    // Returns an EhrXdsRetrRsp for the EhrXdsRetrReq sent, and uses its own fault action for
    // Exception_Exception.
    @WebResult(name = "return", targetNamespace = "")
    @Action(input = "http://server.ws.ehr.lanbelor.com/SpiritEhrWS/retrieveDocumentRequest", output = "http://server.ws.ehr.lanbelor.com/SpiritEhrWS/retrieveDocumentResponse", fault = {@FaultAction(className = Exception_Exception.class, value = "http://server.ws.ehr.lanbelor.com/SpiritEhrWS/retrieveDocument/Fault/Exception")})
    @RequestWrapper(localName = "retrieveDocument", targetNamespace = "http://server.ws.ehr.lanbelor.com/", className = "com.lanbelor.ehr.ws.clientint.generated.RetrieveDocument")
    @WebMethod
    @ResponseWrapper(localName = "retrieveDocumentResponse", targetNamespace = "http://server.ws.ehr.lanbelor.com/", className = "com.lanbelor.ehr.ws.clientint.generated.RetrieveDocumentResponse")
    public com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsRetrRsp retrieveDocument(
        @WebParam(name = "arg0", targetNamespace = "")
        com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsRetrReq arg0
    ) throws Exception_Exception;

    // The request is carried in SubmitDocument.arg0 and the result is read from
    // SubmitDocumentResponse._return, which is mapped to the element name return.
    @WebResult(name = "return", targetNamespace = "")
    @Action(input = "http://server.ws.ehr.lanbelor.com/SpiritEhrWS/submitDocumentRequest", output = "http://server.ws.ehr.lanbelor.com/SpiritEhrWS/submitDocumentResponse", fault = {@FaultAction(className = Exception_Exception.class, value = "http://server.ws.ehr.lanbelor.com/SpiritEhrWS/submitDocument/Fault/Exception")})
    @RequestWrapper(localName = "submitDocument", targetNamespace = "http://server.ws.ehr.lanbelor.com/", className = "com.lanbelor.ehr.ws.clientint.generated.SubmitDocument")
    @WebMethod
    @ResponseWrapper(localName = "submitDocumentResponse", targetNamespace = "http://server.ws.ehr.lanbelor.com/", className = "com.lanbelor.ehr.ws.clientint.generated.SubmitDocumentResponse")
    public com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcSubmitRsp submitDocument(
        @WebParam(name = "arg0", targetNamespace = "")
        com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcSubmitReq arg0
    ) throws Exception_Exception;
}

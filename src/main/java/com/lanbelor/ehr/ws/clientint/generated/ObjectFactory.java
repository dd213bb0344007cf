package com.lanbelor.ehr.ws.clientint.generated;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java element interface
 * generated in the com.lanbelor.ehr.ws.clientint.generated package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation
 * for XML content. The Java representation of XML content can consist of schema derived interfaces
 * and classes representing the binding of schema type definitions, element declarations and model
 * groups. Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

  private final static QName _QueryDocumentsResponse_QNAME = new QName("http://server.ws.ehr.lanbelor.com/",
      "queryDocumentsResponse");
  private final static QName _QueryDocumentsByUidResponse_QNAME = new QName("http://server.ws.ehr.lanbelor.com/",
      "queryDocumentsByUidResponse");
  private final static QName _QueryDocumentsByUid_QNAME = new QName("http://server.ws.ehr.lanbelor.com/",
      "queryDocumentsByUid");
  private final static QName _RetrieveDocument_QNAME = new QName("http://server.ws.ehr.lanbelor.com/",
      "retrieveDocument");
  /**
   * Unlike the other element names, this one is capitalised. It must keep that exact spelling.
   */
  private final static QName _Exception_QNAME = new QName("http://server.ws.ehr.lanbelor.com/", "Exception");
  private final static QName _SubmitDocument_QNAME = new QName("http://server.ws.ehr.lanbelor.com/",
      "submitDocument");
  private final static QName _QueryPatientsResponse_QNAME = new QName("http://server.ws.ehr.lanbelor.com/",
      "queryPatientsResponse");
  private final static QName _QueryDocuments_QNAME = new QName("http://server.ws.ehr.lanbelor.com/",
      "queryDocuments");
  private final static QName _SayHelloResponse_QNAME = new QName("http://server.ws.ehr.lanbelor.com/",
      "sayHelloResponse");
  private final static QName _RetrieveDocumentResponse_QNAME = new QName("http://server.ws.ehr.lanbelor.com/",
      "retrieveDocumentResponse");
  private final static QName _SubmitDocumentResponse_QNAME = new QName("http://server.ws.ehr.lanbelor.com/",
      "submitDocumentResponse");
  private final static QName _QueryPatients_QNAME = new QName("http://server.ws.ehr.lanbelor.com/",
      "queryPatients");
  private final static QName _SayHello_QNAME = new QName("http://server.ws.ehr.lanbelor.com/", "sayHello");

  /**
   * Create a new ObjectFactory that can be used to create new instances of schema derived classes
   * for package: com.lanbelor.ehr.ws.clientint.generated
   * 
   */
  public ObjectFactory() {}

  /**
   * Create an instance of {@link PurposeOfTransaction }
   * 
   */
  public PurposeOfTransaction createPurposeOfTransaction() {
    // JAXB finds the types of this package through this registry. A new wrapper type needs its own
    // create method here.
    return new PurposeOfTransaction();
  }

  /**
   * Create an instance of {@link AuthorMetadataClientDto }
   * 
   */
  public AuthorMetadataClientDto createAuthorMetadataClientDto() {
    // The no-argument create methods return bare objects. The one-argument overloads below return
    // the same type wrapped as a named element.
    return new AuthorMetadataClientDto();
  }

  /**
   * Create an instance of {@link SayHello }
   * 
   */
  public SayHello createSayHello() {
    return new SayHello();
  }

  /**
   * Create an instance of {@link RetrieveDocumentResponse }
   * 
   */
  public RetrieveDocumentResponse createRetrieveDocumentResponse() {
    return new RetrieveDocumentResponse();
  }

  /**
   * Create an instance of {@link SubmitDocumentResponse }
   * 
   */
  public SubmitDocumentResponse createSubmitDocumentResponse() {
    return new SubmitDocumentResponse();
  }

  /**
   * Create an instance of {@link QueryPatients }
   * 
   */
  public QueryPatients createQueryPatients() {
    return new QueryPatients();
  }

  /**
   * Create an instance of {@link QueryDocuments }
   * 
   */
  public QueryDocuments createQueryDocuments() {
    return new QueryDocuments();
  }

  /**
   * Create an instance of {@link SayHelloResponse }
   * 
   */
  public SayHelloResponse createSayHelloResponse() {
    return new SayHelloResponse();
  }

  /**
   * Create an instance of {@link QueryPatientsResponse }
   * 
   */
  public QueryPatientsResponse createQueryPatientsResponse() {
    return new QueryPatientsResponse();
  }

  /**
   * Create an instance of {@link Exception }
   * 
   */
  public Exception createException() {
    // Returns this package's fault data type, not java.lang.Exception.
    return new Exception();
  }

  /**
   * Create an instance of {@link SubmitDocument }
   * 
   */
  public SubmitDocument createSubmitDocument() {
    return new SubmitDocument();
  }

  /**
   * Create an instance of {@link RetrieveDocument }
   * 
   */
  public RetrieveDocument createRetrieveDocument() {
    return new RetrieveDocument();
  }

  /**
   * Create an instance of {@link QueryDocumentsByUidResponse }
   * 
   */
  public QueryDocumentsByUidResponse createQueryDocumentsByUidResponse() {
    return new QueryDocumentsByUidResponse();
  }

  /**
   * Create an instance of {@link QueryDocumentsByUid }
   * 
   */
  public QueryDocumentsByUid createQueryDocumentsByUid() {
    return new QueryDocumentsByUid();
  }

  /**
   * Create an instance of {@link QueryDocumentsResponse }
   * 
   */
  public QueryDocumentsResponse createQueryDocumentsResponse() {
    return new QueryDocumentsResponse();
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link QueryDocumentsResponse }{@code >}
   * 
   */
  @XmlElementDecl(namespace = "http://server.ws.ehr.lanbelor.com/", name = "queryDocumentsResponse")
  public JAXBElement<QueryDocumentsResponse> createQueryDocumentsResponse(
      QueryDocumentsResponse value) {
    // A null scope declares the element as global. A null value makes isNil() true on the returned
    // element.
    return new JAXBElement<>(_QueryDocumentsResponse_QNAME, QueryDocumentsResponse.class, null,
        value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link QueryDocumentsByUidResponse }{@code >}
   * 
   */
  @XmlElementDecl(namespace = "http://server.ws.ehr.lanbelor.com/", name = "queryDocumentsByUidResponse")
  public JAXBElement<QueryDocumentsByUidResponse> createQueryDocumentsByUidResponse(
      QueryDocumentsByUidResponse value) {
    // Named queryDocumentsByUidResponse. The value is wrapped as given and may be null.
    return new JAXBElement<>(_QueryDocumentsByUidResponse_QNAME,
        QueryDocumentsByUidResponse.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link QueryDocumentsByUid }{@code >}
   * 
   */
  @XmlElementDecl(namespace = "http://server.ws.ehr.lanbelor.com/", name = "queryDocumentsByUid")
  public JAXBElement<QueryDocumentsByUid> createQueryDocumentsByUid(QueryDocumentsByUid value) {
    // Named queryDocumentsByUid. The value is wrapped as given and may be null.
    return new JAXBElement<>(_QueryDocumentsByUid_QNAME, QueryDocumentsByUid.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link RetrieveDocument }{@code >}
   * 
   */
  @XmlElementDecl(namespace = "http://server.ws.ehr.lanbelor.com/", name = "retrieveDocument")
  public JAXBElement<RetrieveDocument> createRetrieveDocument(RetrieveDocument value) {
    // Named retrieveDocument. The value is wrapped as given and may be null.
    return new JAXBElement<>(_RetrieveDocument_QNAME, RetrieveDocument.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link Exception }{@code >}
   * 
   */
  @XmlElementDecl(namespace = "http://server.ws.ehr.lanbelor.com/", name = "Exception")
  public JAXBElement<Exception> createException(Exception value) {
    // Named "Exception" with a capital E, matching _Exception_QNAME. It wraps this package's
    // Exception type.
    return new JAXBElement<>(_Exception_QNAME, Exception.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link SubmitDocument }{@code >}
   * 
   */
  @XmlElementDecl(namespace = "http://server.ws.ehr.lanbelor.com/", name = "submitDocument")
  public JAXBElement<SubmitDocument> createSubmitDocument(SubmitDocument value) {
    // Named submitDocument. The value is wrapped as given and may be null.
    return new JAXBElement<>(_SubmitDocument_QNAME, SubmitDocument.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link QueryPatientsResponse }{@code >}
   * 
   */
  @XmlElementDecl(namespace = "http://server.ws.ehr.lanbelor.com/", name = "queryPatientsResponse")
  public JAXBElement<QueryPatientsResponse> createQueryPatientsResponse(
      QueryPatientsResponse value) {
    // Named queryPatientsResponse. The value is wrapped as given and may be null.
    return new JAXBElement<>(_QueryPatientsResponse_QNAME, QueryPatientsResponse.class, null,
        value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link QueryDocuments }{@code >}
   * 
   */
  @XmlElementDecl(namespace = "http://server.ws.ehr.lanbelor.com/", name = "queryDocuments")
  public JAXBElement<QueryDocuments> createQueryDocuments(QueryDocuments value) {
    // Named queryDocuments. The value is wrapped as given and may be null.
    return new JAXBElement<>(_QueryDocuments_QNAME, QueryDocuments.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link SayHelloResponse }{@code >}
   * 
   */
  @XmlElementDecl(namespace = "http://server.ws.ehr.lanbelor.com/", name = "sayHelloResponse")
  public JAXBElement<SayHelloResponse> createSayHelloResponse(SayHelloResponse value) {
    // Named sayHelloResponse. The value is wrapped as given and may be null.
    return new JAXBElement<>(_SayHelloResponse_QNAME, SayHelloResponse.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link RetrieveDocumentResponse }{@code >}
   * 
   */
  @XmlElementDecl(namespace = "http://server.ws.ehr.lanbelor.com/", name = "retrieveDocumentResponse")
  public JAXBElement<RetrieveDocumentResponse> createRetrieveDocumentResponse(
      RetrieveDocumentResponse value) {
    // Named retrieveDocumentResponse. The value is wrapped as given and may be null.
    return new JAXBElement<>(_RetrieveDocumentResponse_QNAME, RetrieveDocumentResponse.class, null,
        value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link SubmitDocumentResponse }{@code >}
   * 
   */
  @XmlElementDecl(namespace = "http://server.ws.ehr.lanbelor.com/", name = "submitDocumentResponse")
  public JAXBElement<SubmitDocumentResponse> createSubmitDocumentResponse(
      SubmitDocumentResponse value) {
    // Named submitDocumentResponse. The value is wrapped as given and may be null.
    return new JAXBElement<>(_SubmitDocumentResponse_QNAME, SubmitDocumentResponse.class, null,
        value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link QueryPatients }{@code >}
   * 
   */
  @XmlElementDecl(namespace = "http://server.ws.ehr.lanbelor.com/", name = "queryPatients")
  public JAXBElement<QueryPatients> createQueryPatients(QueryPatients value) {
    // Named queryPatients. The value is wrapped as given and may be null.
    return new JAXBElement<>(_QueryPatients_QNAME, QueryPatients.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link SayHello }{@code >}
   * 
   */
  @XmlElementDecl(namespace = "http://server.ws.ehr.lanbelor.com/", name = "sayHello")
  public JAXBElement<SayHello> createSayHello(SayHello value) {
    // Named sayHello. The value is wrapped as given and may be null.
    return new JAXBElement<>(_SayHello_QNAME, SayHello.class, null, value);
  }

}

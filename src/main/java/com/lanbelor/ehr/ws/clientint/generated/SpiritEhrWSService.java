/*
 * A JAX-WS Service subclass that creates client proxies for the SpiritEhrWS port. A static
 * initializer parses a fixed default WSDL file URL once, when the class loads. If parsing fails,
 * the error is stored instead of thrown and is raised only by the constructors that take no URL.
 * Constructors given a URL bypass that default. getSpiritEhrWSPort then asks the base Service for
 * a proxy bound to SpiritEhrWSPort, with or without features.
 */
package com.lanbelor.ehr.ws.clientint.generated;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "SpiritEhrWSService", 
                  wsdlLocation = "file:/var/lib/jenkins/jobs/BuildEldaZo-3.2.0/workspace/checkout/SpiritEhrWsServer/WebRoot/WEB-INF/wsdl/SpiritEhrWSService.wsdl",
                  targetNamespace = "http://server.ws.ehr.lanbelor.com/") 
public class SpiritEhrWSService extends Service {

    /**
     * After class initialization exactly one of these two is non-null: the URL if parsing
     * succeeded, otherwise the exception.
     */
    private final static URL SPIRITEHRWSSERVICE_WSDL_LOCATION;
    private final static WebServiceException SPIRITEHRWSSERVICE_EXCEPTION;

    private final static QName SPIRITEHRWSSERVICE_QNAME = new QName("http://server.ws.ehr.lanbelor.com/", "SpiritEhrWSService");
    static {
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("file:/var/lib/jenkins/jobs/BuildEldaZo-3.2.0/workspace/checkout/SpiritEhrWsServer/WebRoot/WEB-INF/wsdl/SpiritEhrWSService.wsdl");
        } catch (MalformedURLException ex) {
            // Wrapping the error in the unchecked WebServiceException lets it be rethrown later
            // from __getWsdlLocation rather than failing class initialization.
            e = new WebServiceException(ex);
        }
        SPIRITEHRWSSERVICE_WSDL_LOCATION = url;
        SPIRITEHRWSSERVICE_EXCEPTION = e;
    }

    /**
     * Constructors that take a URL never read the stored default, so a bad default URL does not
     * affect them.
     */
    public SpiritEhrWSService(URL wsdlLocation) {
        super(wsdlLocation, SPIRITEHRWSSERVICE_QNAME);
    }

    /**
     * serviceName replaces the default QName and must name a service in the given WSDL.
     */
    public SpiritEhrWSService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public SpiritEhrWSService() {
        super(__getWsdlLocation(), SPIRITEHRWSSERVICE_QNAME);
    }
    
    public SpiritEhrWSService(WebServiceFeature ... features) {
        super(__getWsdlLocation(), SPIRITEHRWSSERVICE_QNAME, features);
    }

    public SpiritEhrWSService(URL wsdlLocation, WebServiceFeature ... features) {
        super(wsdlLocation, SPIRITEHRWSSERVICE_QNAME, features);
    }

    public SpiritEhrWSService(URL wsdlLocation, QName serviceName, WebServiceFeature ... features) {
        super(wsdlLocation, serviceName, features);
    }    

    /**
     *
     * @return
     *     returns SpiritEhrWS
     */
    @WebEndpoint(name = "SpiritEhrWSPort")
    public SpiritEhrWS getSpiritEhrWSPort() {
        // The port QName must match a port in the loaded WSDL for getPort to bind the proxy.
        return super.getPort(new QName("http://server.ws.ehr.lanbelor.com/", "SpiritEhrWSPort"), SpiritEhrWS.class);
    }

    /**
     * 
     * @param features
     *            A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy. Supported features not in
     *            the <code>features</code> parameter will have their default values.
     * @return
     *     returns SpiritEhrWS
     */
    @WebEndpoint(name = "SpiritEhrWSPort")
    public SpiritEhrWS getSpiritEhrWSPort(WebServiceFeature... features) {
        return super.getPort(new QName("http://server.ws.ehr.lanbelor.com/", "SpiritEhrWSPort"), SpiritEhrWS.class, features);
    }

    // Rethrows the failure from building the default WSDL URL, if any.
    private static URL __getWsdlLocation() {
        if (SPIRITEHRWSSERVICE_EXCEPTION != null) {
            throw SPIRITEHRWSSERVICE_EXCEPTION;
        }
        return SPIRITEHRWSSERVICE_WSDL_LOCATION;
    }

}

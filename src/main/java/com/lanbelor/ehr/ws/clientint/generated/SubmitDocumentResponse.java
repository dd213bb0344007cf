package com.lanbelor.ehr.ws.clientint.generated;

import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcSubmitRsp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for submitDocumentResponse complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "submitDocumentResponse", propOrder = {
    "_return"
})
public class SubmitDocumentResponse {

    // The underscore is needed because return is a Java keyword. XmlElement maps the field back to
    // "return", matching the WebResult name on submitDocument.
    @XmlElement(name = "return")
    protected XdsSrcSubmitRsp _return;

    /**
     * Gets the value of the return property.
     * 
     * @return
     *     possible object is
     *     {@link XdsSrcSubmitRsp }
     *     
     */
    public XdsSrcSubmitRsp getReturn() {
        // Returns null when the response carried no return element.
        return _return;
    }

    /**
     * Sets the value of the return property.
     * 
     * @param value
     *     allowed object is
     *     {@link XdsSrcSubmitRsp }
     *     
     */
    public void setReturn(XdsSrcSubmitRsp value) {
        this._return = value;
    }

}

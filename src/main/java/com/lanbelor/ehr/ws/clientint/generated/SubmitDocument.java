package com.lanbelor.ehr.ws.clientint.generated;

import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcSubmitReq;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for submitDocument complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "submitDocument", propOrder = {
    "arg0"
})
public class SubmitDocument {

    // With field access, JAXB binds this field directly, so its name gives the "arg0" element. It
    // is null when the element is absent.
    protected XdsSrcSubmitReq arg0;

    /**
     * Gets the value of the arg0 property.
     * 
     * @return
     *     possible object is
     *     {@link XdsSrcSubmitReq }
     *     
     */
    public XdsSrcSubmitReq getArg0() {
        return arg0;
    }

    /**
     * Sets the value of the arg0 property.
     * 
     * @param value
     *     allowed object is
     *     {@link XdsSrcSubmitReq }
     *     
     */
    public void setArg0(XdsSrcSubmitReq value) {
        this.arg0 = value;
    }

}

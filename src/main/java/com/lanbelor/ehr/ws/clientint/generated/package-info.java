/**
 * Sets the default XML namespace JAXB uses for this package's types.
 */
@XmlSchema(namespace = "http://server.ws.ehr.lanbelor.com/")
package com.lanbelor.ehr.ws.clientint.generated;

import javax.xml.bind.annotation.XmlSchema;

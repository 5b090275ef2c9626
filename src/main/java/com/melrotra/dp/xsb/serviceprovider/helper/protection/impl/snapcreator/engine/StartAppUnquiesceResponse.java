package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response for unquiesce
 * Java class for startAppUnquiesceResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "startAppUnquiesceResponse", propOrder = { "_return" })
public class StartAppUnquiesceResponse {

    // The element is named return, a Java keyword, so the field uses a leading underscore. Field
    // access makes JAXB read and write the field, not the accessors.
    @XmlElement(name = "return")
    protected WorkflowStartResultData _return;

    /**
     * Gets the value of the return property.
     * 
     * @return
     *     possible object is
     *     {@link WorkflowStartResultData }
     *     
     */
    public WorkflowStartResultData getReturn() {
        // Null when the response carried no return element.
        return _return;
    }

    /**
     * Sets the value of the return property.
     * 
     * @param value
     *     allowed object is
     *     {@link WorkflowStartResultData }
     *     
     */
    public void setReturn(WorkflowStartResultData value) {
        this._return = value;
    }

}

package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response for quiesce
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "startAppQuiesceResponse", propOrder = { "_return" })
public class StartAppQuiesceResponse {

    // The element is named return, which is a Java keyword, so the field carries a leading
    // underscore. Field access makes JAXB use this field, not the accessors.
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
        // Null when no return element was present in the response.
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

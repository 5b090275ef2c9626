package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response for backup with OSSV
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "startBackupWithOSSVResponse", propOrder = { "_return" })
public class StartBackupWithOSSVResponse {

    // The element is named return, a Java keyword, so the field has a leading underscore. Field
    // access makes JAXB use the field, not the accessors.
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

package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response for backup
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "startBackupResponse", propOrder = { "_return" })
public class StartBackupResponse {

    // The element is named return, which is a Java keyword, so the field carries an underscore.
    // Field access binds it directly.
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
        // Null when no return element was present.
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

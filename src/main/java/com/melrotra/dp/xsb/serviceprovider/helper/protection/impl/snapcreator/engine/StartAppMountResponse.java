package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response for application mount
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "startAppMountResponse", propOrder = { "_return" })
public class StartAppMountResponse {

    // The field cannot be called return, a Java keyword, so the XML element name is set here.
    // Field access means JAXB fills this field without using the setter.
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
        // Returns null if the response had no return element.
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

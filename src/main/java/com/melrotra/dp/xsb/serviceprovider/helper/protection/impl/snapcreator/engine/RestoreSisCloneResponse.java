package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for restoreSisCloneResponse complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "restoreSisCloneResponse", propOrder = {
    "_return"
})
public class RestoreSisCloneResponse {

    // Since return is reserved in Java, the field is _return and this annotation keeps the element
    // name return.
    @XmlElement(name = "return")
    protected WorkflowStartResultData _return;

    /**
     * Gets the value of the return property.
     *
     * @return possible object is
     * {@link WorkflowStartResultData }
     */
    public WorkflowStartResultData getReturn() {
        // Null if the reply had no return element.
        return _return;
    }

    /**
     * Sets the value of the return property.
     *
     * @param value allowed object is
     *              {@link WorkflowStartResultData }
     */
    public void setReturn( WorkflowStartResultData value ) {
        this._return = value;
    }

}

package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for restoreFileResponse complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "restoreFileResponse", propOrder = {
    "_return"
})
public class RestoreFileResponse {

    // return is a Java keyword, so the field is _return and this annotation maps it back to the
    // return element.
    @XmlElement(name = "return")
    protected WorkflowStartResultData _return;

    /**
     * Gets the value of the return property.
     *
     * @return possible object is
     * {@link WorkflowStartResultData }
     */
    public WorkflowStartResultData getReturn() {
        // Null if the reply omitted return.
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

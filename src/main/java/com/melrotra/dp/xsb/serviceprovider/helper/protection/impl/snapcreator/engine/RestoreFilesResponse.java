package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for restoreFilesResponse complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "restoreFilesResponse", propOrder = {
    "_return"
})
public class RestoreFilesResponse {

    // The keyword return cannot name a field, so _return is mapped to the return element here.
    @XmlElement(name = "return")
    protected WorkflowStartResultData _return;

    /**
     * Gets the value of the return property.
     *
     * @return possible object is
     * {@link WorkflowStartResultData }
     */
    public WorkflowStartResultData getReturn() {
        // Null when the reply carried no return element.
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

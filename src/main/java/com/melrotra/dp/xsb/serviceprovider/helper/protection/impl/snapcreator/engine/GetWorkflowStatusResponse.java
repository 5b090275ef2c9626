package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getWorkflowStatusResponse complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getWorkflowStatusResponse", propOrder = {
    "_return"
})
public class GetWorkflowStatusResponse {

    // return is a Java keyword, so the field is _return and the annotation keeps the element name
    // return.
    @XmlElement(name = "return")
    protected WorkflowStatusResultData _return;

    /**
     * Gets the value of the return property.
     *
     * @return possible object is
     * {@link WorkflowStatusResultData }
     */
    public WorkflowStatusResultData getReturn() {
        // Null if no return element came back.
        return _return;
    }

    /**
     * Sets the value of the return property.
     *
     * @param value allowed object is
     *              {@link WorkflowStatusResultData }
     */
    public void setReturn( WorkflowStatusResultData value ) {
        this._return = value;
    }

}

package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getStatusOfRecentWorkflowsResponse complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getStatusOfRecentWorkflowsResponse", propOrder = {
    "_return"
})
public class GetStatusOfRecentWorkflowsResponse {

    // The Java keyword return cannot name a field, so _return is bound to the return element here.
    @XmlElement(name = "return")
    protected WorkflowStatusListResultData _return;

    /**
     * Gets the value of the return property.
     *
     * @return possible object is
     * {@link WorkflowStatusListResultData }
     */
    public WorkflowStatusListResultData getReturn() {
        // Returns null if the response held no return element, so check before reading the list.
        return _return;
    }

    /**
     * Sets the value of the return property.
     *
     * @param value allowed object is
     *              {@link WorkflowStatusListResultData }
     */
    public void setReturn( WorkflowStatusListResultData value ) {
        this._return = value;
    }

}

package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getWorkflowStatus complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getWorkflowStatus", propOrder = {
    "workflowId"
})
public class GetWorkflowStatus {

    // A primitive int, so it is always sent and is 0 when never set. An absent value cannot be
    // expressed.
    protected int workflowId;

    /**
     * Gets the value of the workflowId property.
     */
    public int getWorkflowId() {
        return workflowId;
    }

    /**
     * Sets the value of the workflowId property.
     */
    public void setWorkflowId( int value ) {
        this.workflowId = value;
    }

}

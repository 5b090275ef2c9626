/*
 * Result payload returned when a workflow is started. It extends Result with one int workflowId.
 * The same int is what StopWorkflow expects as input.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WorkflowStartResultData", propOrder = {
                                                        "workflowId"
                                                       })
public class WorkflowStartResultData
    extends Result {

    // Primitive int: it reads as 0 if the element was missing, and it is always written on output.
    protected int workflowId;

  
    public int getWorkflowId() {
        return workflowId;
    }

    
    public void setWorkflowId(int value) {
        this.workflowId = value;
    }

}

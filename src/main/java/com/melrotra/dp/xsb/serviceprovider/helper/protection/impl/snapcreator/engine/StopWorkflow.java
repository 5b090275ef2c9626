/*
 * Request payload for the stopWorkflow call, carrying only the id of the workflow to stop. That id
 * has the same int type as WorkflowStartResultData.workflowId.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stopWorkflow", propOrder = {
                                             "workflowId"
                                            })
public class StopWorkflow {

    // The field is a primitive int, so it is always marshalled. If it is never set, it is sent as
    // 0 rather than left out.
    protected int workflowId;

   
    public int getWorkflowId() {
        return workflowId;
    }

    
    public void setWorkflowId(int value) {
        this.workflowId = value;
    }

}

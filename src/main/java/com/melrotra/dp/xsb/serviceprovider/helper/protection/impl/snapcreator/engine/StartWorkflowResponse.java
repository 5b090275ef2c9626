/*
 * Reply to startWorkflow, wrapping one WorkflowStartResultData.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "startWorkflowResponse", propOrder = {
                                                      "_return"
                                                     })
public class StartWorkflowResponse {

    // Maps the _return field to the element return, since return is reserved in Java.
    @XmlElement(name = "return")
    protected WorkflowStartResultData _return;

   
    public WorkflowStartResultData getReturn() {
        return _return;
    }

    public void setReturn(WorkflowStartResultData value) {
        this._return = value;
    }

}

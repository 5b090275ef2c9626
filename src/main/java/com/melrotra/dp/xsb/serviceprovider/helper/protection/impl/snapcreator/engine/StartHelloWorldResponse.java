/*
 * Reply to startHelloWorld, wrapping one WorkflowStartResultData under the element return.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "startHelloWorldResponse", propOrder = {
                                                        "_return"
                                                       })
public class StartHelloWorldResponse {

    // The underscore avoids the Java keyword, and the annotation keeps the element name return on
    // the wire. If the field is renamed, the propOrder entry must be renamed with it.
    @XmlElement(name = "return")
    protected WorkflowStartResultData _return;

   
    public WorkflowStartResultData getReturn() {
        return _return;
    }

    
    public void setReturn(WorkflowStartResultData value) {
        this._return = value;
    }

}

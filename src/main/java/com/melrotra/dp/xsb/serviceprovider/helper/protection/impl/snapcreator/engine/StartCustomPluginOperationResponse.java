/*
 * Reply to startCustomPluginOperation, holding a single WorkflowStartResultData.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "startCustomPluginOperationResponse", propOrder = {
                                                                   "_return"
                                                                  })
public class StartCustomPluginOperationResponse {

    // Java cannot name a field return, so _return carries the data and this annotation restores
    // the XML element name return. propOrder refers to the field name, not the element name.
    @XmlElement(name = "return")
    protected WorkflowStartResultData _return;

   
    public WorkflowStartResultData getReturn() {
        return _return;
    }

   
    public void setReturn(WorkflowStartResultData value) {
        this._return = value;
    }

}

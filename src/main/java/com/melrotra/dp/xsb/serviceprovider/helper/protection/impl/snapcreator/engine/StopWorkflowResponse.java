/*
 * Reply to stopWorkflow, holding one BooleanResultData under the element return.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stopWorkflowResponse", propOrder = {
                                                     "_return"
                                                    })
public class StopWorkflowResponse {

    // The field is named _return only because return is a keyword. The annotation gives the XML
    // element its real name.
    @XmlElement(name = "return")
    protected BooleanResultData _return;

   
    public BooleanResultData getReturn() {
        return _return;
    }

   
    public void setReturn(BooleanResultData value) {
        this._return = value;
    }

}

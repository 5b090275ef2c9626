/*
 * Reply to startClonesDelete, holding one WorkflowStartResultData under the XML element named
 * return.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "startClonesDeleteResponse", propOrder = {
                                                          "_return"
                                                         })
public class StartClonesDeleteResponse {

    // The field is called _return because return is a Java keyword. The annotation maps it back to
    // the element name return, while propOrder must still use the field name _return.
    @XmlElement(name = "return")
    protected WorkflowStartResultData _return;

   
    public WorkflowStartResultData getReturn() {
        return _return;
    }

   
    public void setReturn(WorkflowStartResultData value) {
        this._return = value;
    }

}

/*
 * Reply to startRestoreVolumes, carrying one WorkflowStartResultData in the element return.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "startRestoreVolumesResponse", propOrder = {
                                                            "_return"
                                                           })
public class StartRestoreVolumesResponse {

    // _return stands in for the Java keyword return. The annotation sets the real element name,
    // and propOrder lists the field name _return.
    @XmlElement(name = "return")
    protected WorkflowStartResultData _return;

   
    public WorkflowStartResultData getReturn() {
        return _return;
    }

    public void setReturn(WorkflowStartResultData value) {
        this._return = value;
    }

}

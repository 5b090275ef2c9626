/*
 * Reply to startSCDump. Unlike the other start replies here, it holds an SCDumpResultData rather
 * than a WorkflowStartResultData.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "startSCDumpResponse", propOrder = {
                                                    "_return"
                                                   })
public class StartSCDumpResponse {

    // The Java keyword return cannot be used as a field name, so the annotation maps _return to
    // the element return.
    @XmlElement(name = "return")
    protected SCDumpResultData _return;

   
    public SCDumpResultData getReturn() {
        return _return;
    }

    public void setReturn(SCDumpResultData value) {
        this._return = value;
    }

}

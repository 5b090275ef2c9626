/*
 * Wraps the importGlobalConfigForProfile reply, where JAXB maps its one "return" element by field
 * to this repository package's Result.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response wrapper of the importGlobalConfigForProfile operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "importGlobalConfigForProfileResponse", propOrder = { "_return" })
public class ImportGlobalConfigForProfileResponse {

    // The annotation keeps the XML name "return", which a Java field can't use.
    @XmlElement(name = "return")
    protected Result _return;

    // Null when the reply lacked a return element.
    public Result getReturn() {
        return _return;
    }

    public void setReturn(Result value) {
        this._return = value;
    }
}

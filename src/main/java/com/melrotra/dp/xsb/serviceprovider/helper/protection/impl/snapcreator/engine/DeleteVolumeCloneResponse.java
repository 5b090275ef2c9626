/*
 * Holds the deleteVolumeClone reply, where JAXB fills, by field, the one Result that this engine
 * package reads from the "return" element.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response wrapper of the deleteVolumeClone operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteVolumeCloneResponse", propOrder = { "_return" })
public class DeleteVolumeCloneResponse {

    // This maps the field to the element "return", which a Java field can't be named.
    @XmlElement(name = "return")
    protected Result _return;

    // Null if the reply had no return element.
    public Result getReturn() {
        return _return;
    }

    public void setReturn(Result value) {
        this._return = value;
    }
}

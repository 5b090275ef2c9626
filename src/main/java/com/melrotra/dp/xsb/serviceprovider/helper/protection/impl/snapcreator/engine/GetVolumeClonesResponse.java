package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getVolumeClonesResponse complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getVolumeClonesResponse", propOrder = {
    "_return"
})
public class GetVolumeClonesResponse {

    // The field is _return because return is reserved in Java; the annotation keeps the XML
    // element name return.
    @XmlElement(name = "return")
    protected VolumeCloneListResultData _return;

    /**
     * Gets the value of the return property.
     *
     * @return possible object is
     * {@link VolumeCloneListResultData }
     */
    public VolumeCloneListResultData getReturn() {
        // Can be null if the reply omitted the return element.
        return _return;
    }

    /**
     * Sets the value of the return property.
     *
     * @param value allowed object is
     *              {@link VolumeCloneListResultData }
     */
    public void setReturn( VolumeCloneListResultData value ) {
        this._return = value;
    }

}

package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getVolumesResponse complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getVolumesResponse", propOrder = {
    "_return"
})
public class GetVolumesResponse {

    // Bound to the return element by name, because the keyword itself cannot be used for the
    // field.
    @XmlElement(name = "return")
    protected VolumeListResultData _return;

    /**
     * Gets the value of the return property.
     *
     * @return possible object is
     * {@link VolumeListResultData }
     */
    public VolumeListResultData getReturn() {
        // Null when the reply lacked a return element.
        return _return;
    }

    /**
     * Sets the value of the return property.
     *
     * @param value allowed object is
     *              {@link VolumeListResultData }
     */
    public void setReturn( VolumeListResultData value ) {
        this._return = value;
    }

}

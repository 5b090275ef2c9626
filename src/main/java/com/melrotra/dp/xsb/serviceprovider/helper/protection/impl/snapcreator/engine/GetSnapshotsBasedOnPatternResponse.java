package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getSnapshotsBasedOnPatternResponse complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getSnapshotsBasedOnPatternResponse", propOrder = {
    "_return"
})
public class GetSnapshotsBasedOnPatternResponse {

    // return is a reserved word in Java, so the field is _return and this annotation restores the
    // element name return.
    @XmlElement(name = "return")
    protected SnapshotListResultData _return;

    /**
     * Gets the value of the return property.
     *
     * @return possible object is
     * {@link SnapshotListResultData }
     */
    public SnapshotListResultData getReturn() {
        // Null if the reply had no return element.
        return _return;
    }

    /**
     * Sets the value of the return property.
     *
     * @param value allowed object is
     *              {@link SnapshotListResultData }
     */
    public void setReturn( SnapshotListResultData value ) {
        this._return = value;
    }

}

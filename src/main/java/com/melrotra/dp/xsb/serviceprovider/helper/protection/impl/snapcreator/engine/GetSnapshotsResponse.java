package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getSnapshotsResponse complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getSnapshotsResponse", propOrder = {
    "_return"
})
public class GetSnapshotsResponse {

    // Mapped to the return element because return itself cannot be a Java field name. propOrder
    // refers to _return.
    @XmlElement(name = "return")
    protected SnapshotListResultData _return;

    /**
     * Gets the value of the return property.
     *
     * @return possible object is
     * {@link SnapshotListResultData }
     */
    public SnapshotListResultData getReturn() {
        // Null when no return element was received.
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

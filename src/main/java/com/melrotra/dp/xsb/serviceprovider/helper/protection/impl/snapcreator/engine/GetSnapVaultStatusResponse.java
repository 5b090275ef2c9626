package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getSnapVaultStatusResponse complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getSnapVaultStatusResponse", propOrder = {
    "_return"
})
public class GetSnapVaultStatusResponse {

    // The field cannot be named return, since that is a Java keyword, so this annotation maps it
    // to the return element. propOrder still lists the field name _return.
    @XmlElement(name = "return")
    protected SnapVaultStatusListResultData _return;

    /**
     * Gets the value of the return property.
     *
     * @return possible object is
     * {@link SnapVaultStatusListResultData }
     */
    public SnapVaultStatusListResultData getReturn() {
        // Null when the response carried no return element.
        return _return;
    }

    /**
     * Sets the value of the return property.
     *
     * @param value allowed object is
     *              {@link SnapVaultStatusListResultData }
     */
    public void setReturn( SnapVaultStatusListResultData value ) {
        this._return = value;
    }

}

package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for updateProfile complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="updateProfile">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="profileName" type="{http://repository.snapcreator.netapp.com/}profile" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateProfile", propOrder = {
    "profileName"
})
public class UpdateProfile {

    // Holds a full Profile object under the element name profileName. Renaming the field would
    // rename the element.
    protected Profile profileName;

    /**
     * Gets the value of the profileName property.
     *
     * @return possible object is {@link Profile }
     */
    public Profile getProfileName() {
        return profileName;
    }

    /**
     * Sets the value of the profileName property.
     *
     * @param value allowed object is {@link Profile }
     */
    public void setProfileName(Profile value) {
        // Keeps the caller's Profile reference, and null omits the element.
        this.profileName = value;
    }

}

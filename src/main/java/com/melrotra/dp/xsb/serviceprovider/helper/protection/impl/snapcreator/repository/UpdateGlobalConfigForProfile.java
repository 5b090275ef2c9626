package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for updateGlobalConfigForProfile complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="updateGlobalConfigForProfile">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="profileName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="global" type="{http://repository.snapcreator.netapp.com/}global" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateGlobalConfigForProfile", propOrder = {
        "profileName",
        "global"
})
public class UpdateGlobalConfigForProfile {

    // Optional string, and null leaves the profileName element out. propOrder puts it before
    // global.
    protected String profileName;
    // Optional, and null omits the element. Unlike UpdateGlobalConfig, this type pairs the Global
    // with a profile name.
    protected Global global;

    /**
     * Gets the value of the profileName property.

     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getProfileName() {
        return profileName;
    }

    /**
     * Sets the value of the profileName property.

     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setProfileName(String value) {
        // Null removes the element on the next marshal.
        this.profileName = value;
    }

    /**
     * Gets the value of the global property.

     * @return
     *     possible object is
     *     {@link Global }
     *
     */
    public Global getGlobal() {
        return global;
    }

    /**
     * Sets the value of the global property.

     * @param value
     *     allowed object is
     *     {@link Global }
     *
     */
    public void setGlobal(Global value) {
        // Keeps the caller's Global reference, not a copy.
        this.global = value;
    }

}

package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for updateGlobalConfig complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="updateGlobalConfig">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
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
@XmlType(name = "updateGlobalConfig", propOrder = {
        "global"
})
public class UpdateGlobalConfig {

    // Optional, and null omits the global element. With field access, JAXB reads and writes this
    // field rather than the accessors.
    protected Global global;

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

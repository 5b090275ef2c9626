package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for updateConfig complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="updateConfig">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="profileName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="configName" type="{http://repository.snapcreator.netapp.com/}config" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateConfig", propOrder = {
    "profileName",
    "configName"
})
public class UpdateConfig {

    // Optional plain string, and null leaves the element out.
    protected String profileName;
    // Holds a full Config object, not a name string. The field name fixes the element name
    // configName, so renaming the field changes the XML.
    protected Config configName;

    /**
     * Gets the value of the profileName property.
     *
     * @return possible object is {@link String }
     */
    public String getProfileName() {
        return profileName;
    }

    /**
     * Sets the value of the profileName property.
     *
     * @param value allowed object is {@link String }
     */
    public void setProfileName(String value) {
        // Null removes the element on the next marshal.
        this.profileName = value;
    }

    /**
     * Gets the value of the configName property.
     *
     * @return possible object is {@link Config }
     */
    public Config getConfigName() {
        return configName;
    }

    /**
     * Sets the value of the configName property.
     *
     * @param value allowed object is {@link Config }
     */
    public void setConfigName(Config value) {
        // Keeps the caller's Config reference, so later edits to that object are marshalled too.
        this.configName = value;
    }

}

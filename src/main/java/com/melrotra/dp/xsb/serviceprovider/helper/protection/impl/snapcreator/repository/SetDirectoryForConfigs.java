package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for setDirectoryForConfigs complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="setDirectoryForConfigs"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="configsDir" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "setDirectoryForConfigs", propOrder = {
    "configsDir"
})
public class SetDirectoryForConfigs {

    // The path is sent exactly as set; nothing here checks or normalises it. Null omits the
    // configsDir element from the message, while an empty string still writes an empty element.
    protected String configsDir;

    /**
     * Gets the value of the configsDir property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getConfigsDir() {
        return configsDir;
    }

    /**
     * Sets the value of the configsDir property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setConfigsDir(String value) {
        this.configsDir = value;
    }

}

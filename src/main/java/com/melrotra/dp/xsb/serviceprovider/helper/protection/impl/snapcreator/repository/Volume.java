package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for volume complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="volume">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="filer" type="{http://repository.snapcreator.netapp.com/}filer" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "volume", propOrder = {
    "name",
    "filer"
})
public class Volume {

    // Optional, and null leaves the name element out.
    protected String name;
    // Optional nested Filer, and null omits it. propOrder puts it after name, so reordering the
    // fields alone does not change the XML.
    protected Filer filer;

    /**
     * Gets the value of the name property.
     *
     * @return possible object is {@link String }
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is {@link String }
     */
    public void setName(String value) {
        // Null clears the name and drops the element on the next marshal.
        this.name = value;
    }

    /**
     * Gets the value of the filer property.
     *
     * @return possible object is {@link Filer }
     */
    public Filer getFiler() {
        return filer;
    }

    /**
     * Sets the value of the filer property.
     *
     * @param value allowed object is {@link Filer }
     */
    public void setFiler(Filer value) {
        // Keeps the caller's Filer reference, not a copy.
        this.filer = value;
    }

}

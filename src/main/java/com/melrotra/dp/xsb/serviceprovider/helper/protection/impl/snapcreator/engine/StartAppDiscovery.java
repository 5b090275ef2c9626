package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for startAppDiscovery complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="startAppDiscovery">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="profileName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="configName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="parameters" type="{http://core.api.framework.snapcreator.netapp.org/}paramItem" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "startAppDiscovery", propOrder = {
	"profileName",
	"configName",
	"parameters"
})
public class StartAppDiscovery {

    // These are bound directly as fields and written in propOrder order. Both strings are
    // optional, so a null value is left out of the request.
    protected String profileName;
    protected String configName;
    // Null until getParameters is first called, so always reach it through the getter.
    protected List<ParamItem> parameters;

    /**
     * Gets the value of the profileName property.
     *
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
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setProfileName(String value) {
        this.profileName = value;
    }

    /**
     * Gets the value of the configName property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getConfigName() {
        return configName;
    }

    /**
     * Sets the value of the configName property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setConfigName(String value) {
        this.configName = value;
    }

    /**
     * Gets the value of the parameters property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the parameters property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <p>
     *    getParameters().add(newItem);
     * </p>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ParamItem }
     *
     *
     */
    public List<ParamItem> getParameters() {
        if (parameters == null) {
            // Created on first call so callers can add to it without a null check. An empty list
            // sends no parameters elements.
            parameters = new ArrayList<ParamItem>();
        }
        // The live list is returned, not a copy. There is no setter, so items are added or removed
        // through this reference.
        return this.parameters;
    }

}

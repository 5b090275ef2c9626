package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Start Quiescence
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "startAppQuiesce", propOrder = { "profileName", "configName", "parameters" })
public class StartAppQuiesce {

    // Field access binds these fields directly. Their names must match the propOrder entries,
    // which also set the order of the elements on the wire.
    protected String profileName;
    protected String configName;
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
     * <pre>
     *    getParameters().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ParamItem }
     * 
     * 
     */
    public List<ParamItem> getParameters() {
        // The list is null until first access or until unmarshalling sets it. Creating it lazily
        // keeps this getter from ever returning null.
        if (parameters == null) {
            parameters = new ArrayList<ParamItem>();
        }
        // An empty list marshals to no parameters elements. Items keep their list order in the
        // XML.
        return this.parameters;
    }

}

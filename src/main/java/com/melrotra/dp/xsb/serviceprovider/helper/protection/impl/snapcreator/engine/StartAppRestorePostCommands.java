package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Start post-restore commands
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "startAppRestorePostCommands", propOrder = { "profileName", "configName", "parameters" })
public class StartAppRestorePostCommands {

    // With field access JAXB reads these fields directly. Renaming one means updating propOrder
    // too, and propOrder decides the element order in the XML.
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
        // Null until first use unless unmarshalling filled it. Creating it here lets callers add
        // items without a null check.
        if (parameters == null) {
            parameters = new ArrayList<ParamItem>();
        }
        // The list order becomes the element order, and an empty list writes no parameters
        // elements.
        return this.parameters;
    }

}

package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Request body for startHelloWorld. Elements are written in propOrder sequence, and each name
 * there must match a field, since binding is by field.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "startHelloWorld", propOrder = {
                                                "profileName",
                                                "configName",
                                                "parameters"
                                               })
public class StartHelloWorld {

    // These fields are read and written by JAXB directly, bypassing the accessors, so no logic
    // added to a getter or setter runs during marshalling.
    protected String profileName;
    protected String configName;
    protected List<ParamItem> parameters;

    
    public String getProfileName() {
        return profileName;
    }

    
    public void setProfileName(String value) {
        this.profileName = value;
    }

    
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
        // Unmarshalling fills the field itself, so an absent element leaves it null until this
        // first call. An empty list marshals as no elements.
        if (parameters == null) {
            parameters = new ArrayList<ParamItem>();
        }
        return this.parameters;
    }

}

package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getVolumes complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getVolumes", propOrder = {
    "profileName",
    "configName",
    "parameters"
})
public class GetVolumes {

    // Under field access these fields are the bound properties. Element names follow the field
    // names, and their order follows propOrder.
    protected String profileName;
    protected String configName;
    // Can only be filled through getParameters, which never hands back null.
    protected List<ParamItem> parameters;

    /**
     * Gets the value of the profileName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getProfileName() {
        return profileName;
    }

    /**
     * Sets the value of the profileName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setProfileName( String value ) {
        this.profileName = value;
    }

    /**
     * Gets the value of the configName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getConfigName() {
        return configName;
    }

    /**
     * Sets the value of the configName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setConfigName( String value ) {
        this.configName = value;
    }

    /**
     * Gets the value of the parameters property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the parameters property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getParameters().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link ParamItem }
     */
    public List<ParamItem> getParameters() {
        // Lazy creation avoids null for requests that set no parameters.
        if ( parameters == null ) {
            parameters = new ArrayList<ParamItem>();
        }
        // Live list, not a copy; additions here are sent.
        return this.parameters;
    }

}

package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getVolumeClones complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getVolumeClones", propOrder = {
    "profileName",
    "configName",
    "policyName",
    "parameters"
})
public class GetVolumeClones {

    // Because of field access, JAXB binds these protected fields directly. Each becomes an element
    // with the field's name, written in propOrder order.
    protected String profileName;
    protected String configName;
    protected String policyName;
    // There is no setter; fill this through getParameters, which creates the list when it is still
    // null.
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
     * Gets the value of the policyName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getPolicyName() {
        return policyName;
    }

    /**
     * Sets the value of the policyName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setPolicyName( String value ) {
        this.policyName = value;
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
        // Creating the list here covers both a new object and a message that carried no parameters
        // element.
        if ( parameters == null ) {
            parameters = new ArrayList<ParamItem>();
        }
        // Callers get the live list, so their edits to it are what gets marshalled.
        return this.parameters;
    }

}

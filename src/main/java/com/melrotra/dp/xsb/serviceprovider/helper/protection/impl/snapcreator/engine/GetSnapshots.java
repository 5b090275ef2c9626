package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getSnapshots complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getSnapshots", propOrder = {
    "profileName",
    "configName",
    "policyName",
    "parameters"
})
public class GetSnapshots {

    // With field access JAXB reads and writes these fields directly. Each is emitted as an element
    // of the same name, in propOrder order, so renaming a field renames the element.
    protected String profileName;
    protected String configName;
    protected String policyName;
    // Null until first read through getParameters or filled by unmarshalling. There is no setter,
    // so callers add to the returned list.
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
        // Creating the list on demand means callers never get null and can add items straight
        // away.
        if ( parameters == null ) {
            parameters = new ArrayList<ParamItem>();
        }
        // This is the live list, not a copy, so changes go into the request that is sent.
        return this.parameters;
    }

}

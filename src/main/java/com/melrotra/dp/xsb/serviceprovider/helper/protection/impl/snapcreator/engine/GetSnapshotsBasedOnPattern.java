package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getSnapshotsBasedOnPattern complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getSnapshotsBasedOnPattern", propOrder = {
    "profileName",
    "configName",
    "pattern",
    "parameters"
})
public class GetSnapshotsBasedOnPattern {

    // Field access means JAXB binds these fields directly and writes each as an element named
    // after the field, in propOrder sequence. A rename changes the name on the wire.
    protected String profileName;
    protected String configName;
    // Held as given; nothing here checks or compiles the pattern.
    protected String pattern;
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
     * Gets the value of the pattern property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getPattern() {
        return pattern;
    }

    /**
     * Sets the value of the pattern property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setPattern( String value ) {
        this.pattern = value;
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
        // Lazy creation stops the getter from returning null when no parameters were set or
        // received.
        if ( parameters == null ) {
            parameters = new ArrayList<ParamItem>();
        }
        // Returns the live list, so items the caller adds travel with the request.
        return this.parameters;
    }

}

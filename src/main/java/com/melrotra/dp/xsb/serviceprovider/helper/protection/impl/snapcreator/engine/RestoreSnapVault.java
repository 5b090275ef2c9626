package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for restoreSnapVault complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "restoreSnapVault", propOrder = {
    "profileName",
    "configName",
    "primaryControllerName",
    "secondaryControllerName",
    "snapshotName",
    "primaryPath",
    "secondaryPath",
    "parameters"
})
public class RestoreSnapVault {

    // Field access lets JAXB bind these fields directly. Elements take the field names and follow
    // propOrder, and any field missing from or misnamed in propOrder makes JAXB reject the class.
    protected String profileName;
    protected String configName;
    // The primary and secondary controllers are separate fields. Nothing here checks that they
    // differ or that either is set.
    protected String primaryControllerName;
    protected String secondaryControllerName;
    protected String snapshotName;
    // Both paths are plain strings passed through unchecked. propOrder places them after
    // snapshotName and before parameters.
    protected String primaryPath;
    protected String secondaryPath;
    // Only this list lacks a setter; callers fill it through getParameters.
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
     * Gets the value of the primaryControllerName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getPrimaryControllerName() {
        return primaryControllerName;
    }

    /**
     * Sets the value of the primaryControllerName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setPrimaryControllerName( String value ) {
        this.primaryControllerName = value;
    }

    /**
     * Gets the value of the secondaryControllerName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSecondaryControllerName() {
        return secondaryControllerName;
    }

    /**
     * Sets the value of the secondaryControllerName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSecondaryControllerName( String value ) {
        this.secondaryControllerName = value;
    }

    /**
     * Gets the value of the snapshotName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSnapshotName() {
        return snapshotName;
    }

    /**
     * Sets the value of the snapshotName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSnapshotName( String value ) {
        this.snapshotName = value;
    }

    /**
     * Gets the value of the primaryPath property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getPrimaryPath() {
        return primaryPath;
    }

    /**
     * Sets the value of the primaryPath property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setPrimaryPath( String value ) {
        this.primaryPath = value;
    }

    /**
     * Gets the value of the secondaryPath property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSecondaryPath() {
        return secondaryPath;
    }

    /**
     * Sets the value of the secondaryPath property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSecondaryPath( String value ) {
        this.secondaryPath = value;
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
        // Created on first access so callers never receive null, including after unmarshalling a
        // message with no parameters.
        if ( parameters == null ) {
            parameters = new ArrayList<ParamItem>();
        }
        // The live list is returned, so items the caller adds are marshalled with the request.
        return this.parameters;
    }

}

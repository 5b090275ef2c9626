package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for restoreFile complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "restoreFile", propOrder = {
    "profileName",
    "configName",
    "controllerName",
    "snapshotName",
    "sourceFile",
    "destinationPath",
    "parameters"
})
public class RestoreFile {

    // With field access JAXB binds these fields directly and writes one element per field, named
    // after it, in propOrder order. If a field is renamed without updating propOrder, JAXB rejects
    // the class.
    protected String profileName;
    protected String configName;
    protected String controllerName;
    protected String snapshotName;
    // A single file path; RestoreFiles carries a list instead.
    protected String sourceFile;
    // Passed through as given; nothing here checks that the path exists or is absolute.
    protected String destinationPath;
    // No setter; add items through getParameters.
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
     * Gets the value of the controllerName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getControllerName() {
        return controllerName;
    }

    /**
     * Sets the value of the controllerName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setControllerName( String value ) {
        this.controllerName = value;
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
     * Gets the value of the sourceFile property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSourceFile() {
        return sourceFile;
    }

    /**
     * Sets the value of the sourceFile property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSourceFile( String value ) {
        this.sourceFile = value;
    }

    /**
     * Gets the value of the destinationPath property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDestinationPath() {
        return destinationPath;
    }

    /**
     * Sets the value of the destinationPath property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDestinationPath( String value ) {
        this.destinationPath = value;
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
        // Created on first use so callers never see null, whether the object was built locally or
        // unmarshalled without parameters.
        if ( parameters == null ) {
            parameters = new ArrayList<ParamItem>();
        }
        // Returns the live list, so the caller's edits are what gets sent.
        return this.parameters;
    }

}

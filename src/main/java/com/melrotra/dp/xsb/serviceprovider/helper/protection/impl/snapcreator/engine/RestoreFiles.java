package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for restoreFiles complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "restoreFiles", propOrder = {
    "profileName",
    "configName",
    "controllerName",
    "snapshotName",
    "sourceFiles",
    "destinationPath",
    "parameters"
})
public class RestoreFiles {

    // Field access binds these fields directly. Each becomes an element named after the field, in
    // propOrder order, and propOrder must name every field exactly or JAXB rejects the class.
    protected String profileName;
    protected String configName;
    protected String controllerName;
    protected String snapshotName;
    // Each entry is written as its own repeated sourceFiles element, placed between snapshotName
    // and destinationPath.
    protected List<String> sourceFiles;
    protected String destinationPath;
    // Like sourceFiles, this list has no setter and is filled through its getter.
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
     * Gets the value of the sourceFiles property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the sourceFiles property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSourceFiles().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     */
    public List<String> getSourceFiles() {
        // Created on first use. A new request, or one unmarshalled without source files, yields an
        // empty list rather than null.
        if ( sourceFiles == null ) {
            sourceFiles = new ArrayList<String>();
        }
        // Live list, so adding paths here puts them in the request.
        return this.sourceFiles;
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
        // Same on-demand creation as for sourceFiles, so this getter never returns null.
        if ( parameters == null ) {
            parameters = new ArrayList<ParamItem>();
        }
        // Callers add parameters straight into this live list.
        return this.parameters;
    }

}

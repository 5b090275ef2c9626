package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for restoreSisClone complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "restoreSisClone", propOrder = {
    "profileName",
    "configName",
    "controllerName",
    "sourcePath",
    "destinationPath",
    "parameters"
})
public class RestoreSisClone {

    // Under field access JAXB binds these fields directly and writes them in propOrder order. Each
    // element takes the field's name, so a rename changes the XML.
    protected String profileName;
    protected String configName;
    protected String controllerName;
    // Source and destination paths are held as plain strings; nothing here validates them.
    protected String sourcePath;
    protected String destinationPath;
    // No setter; the list is reached and filled through getParameters.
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
     * Gets the value of the sourcePath property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSourcePath() {
        return sourcePath;
    }

    /**
     * Sets the value of the sourcePath property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSourcePath( String value ) {
        this.sourcePath = value;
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
        // Built on demand, so both new objects and replies without parameters give an empty list
        // rather than null.
        if ( parameters == null ) {
            parameters = new ArrayList<ParamItem>();
        }
        // Returns the live list, not a copy, so additions are sent with the request.
        return this.parameters;
    }

}

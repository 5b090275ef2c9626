package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for restoreVolume complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="restoreVolume">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="profileName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="configName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="policyName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="controllerName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="volumeName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="snapshotName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="parameters" type="{http://core.api.framework.snapcreator.netapp.org/}paramItem" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "restoreVolume", propOrder = {
	"profileName",
	"configName",
	"policyName",
	"controllerName",
	"volumeName",
	"snapshotName",
	"parameters"
})
public class RestoreVolume {

    // With field access JAXB binds these fields directly, not the getters and setters, and each
    // element takes its field's name. Renaming a field renames the element, and propOrder must
    // change with it or the JAXB context fails to build. propOrder also fixes the order the
    // elements are written in. A null string is left out of the message.
    protected String profileName;
    protected String configName;
    protected String policyName;
    protected String controllerName;
    protected String volumeName;
    protected String snapshotName;
    // Stays null until getParameters is first called or parameters elements are unmarshalled, so
    // other code should reach it through the getter rather than the field.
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
        // The value is stored as given with no check. Null clears it, and the element is then
        // omitted.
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
     * Gets the value of the policyName property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getPolicyName() {
        return policyName;
    }

    /**
     * Sets the value of the policyName property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPolicyName(String value) {
        this.policyName = value;
    }

    /**
     * Gets the value of the controllerName property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getControllerName() {
        return controllerName;
    }

    /**
     * Sets the value of the controllerName property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setControllerName(String value) {
        this.controllerName = value;
    }

    /**
     * Gets the value of the volumeName property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getVolumeName() {
        return volumeName;
    }

    /**
     * Sets the value of the volumeName property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setVolumeName(String value) {
        this.volumeName = value;
    }

    /**
     * Gets the value of the snapshotName property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSnapshotName() {
        return snapshotName;
    }

    /**
     * Sets the value of the snapshotName property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSnapshotName(String value) {
        this.snapshotName = value;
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
     * <p>
     *    getParameters().add(newItem);
     * </p>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ParamItem }
     *
     *
     */
    public List<ParamItem> getParameters() {
        // Created on first use, so callers always get a list to add to and never null. An empty
        // list writes no parameters elements.
        if (parameters == null) {
            parameters = new ArrayList<ParamItem>();
        }
        // The live list is returned, not a copy. Items added here go out with the request, and
        // there is no setter to replace the list.
        return this.parameters;
    }

}

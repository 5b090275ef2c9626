package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for snapshotModel complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="snapshotModel">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="accessTime" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="busy" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="controllerType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="dependency" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="relationType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="storage" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="timestamp" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="totalBlocks" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="totalBlocksCumulativePercentage" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="usedBlocks" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="usedBlocksCumulativePercentage" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="volume" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "snapshotModel", propOrder = {
	"accessTime",
	"busy",
	"controllerType",
	"dependency",
	"name",
	"relationType",
	"storage",
	"timestamp",
	"totalBlocks",
	"totalBlocksCumulativePercentage",
	"usedBlocks",
	"usedBlocksCumulativePercentage",
	"volume"
})
public class SnapshotModel {

    // Entries of SnapshotListResultData.Snapshots.snap. Every element is optional. The string
    // fields are null when absent and keep the text exactly as received.
    protected String accessTime;
    // This is a primitive boolean. When the busy element is absent the field keeps its default
    // false, so a missing value cannot be told apart from false. Changing it to Boolean would also
    // change the return type of isBusy.
    protected boolean busy;
    protected String controllerType;
    protected String dependency;
    protected String name;
    protected String relationType;
    protected String storage;
    // timestamp, like accessTime, is unparsed text. Callers that need a time must parse it and
    // handle null or text that does not parse.
    protected String timestamp;
    // The block counts and percentages are held as text, not numbers. A caller that needs
    // arithmetic has to parse them and handle null or non-numeric text.
    protected String totalBlocks;
    protected String totalBlocksCumulativePercentage;
    protected String usedBlocks;
    protected String usedBlocksCumulativePercentage;
    protected String volume;

    /**
     * Gets the value of the accessTime property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAccessTime() {
        return accessTime;
    }

    /**
     * Sets the value of the accessTime property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAccessTime(String value) {
        this.accessTime = value;
    }

    /**
     * Gets the value of the busy property.
     *
     */
    public boolean isBusy() {
        // Returns false both for a snapshot reported as not busy and for one whose busy element
        // was missing.
        return busy;
    }

    /**
     * Sets the value of the busy property.
     *
     */
    public void setBusy(boolean value) {
        this.busy = value;
    }

    /**
     * Gets the value of the controllerType property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getControllerType() {
        return controllerType;
    }

    /**
     * Sets the value of the controllerType property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setControllerType(String value) {
        this.controllerType = value;
    }

    /**
     * Gets the value of the dependency property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDependency() {
        return dependency;
    }

    /**
     * Sets the value of the dependency property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDependency(String value) {
        this.dependency = value;
    }

    /**
     * Gets the value of the name property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getName() {
        // String getters return the field as is, with no default, so any of them may return null.
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the relationType property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getRelationType() {
        return relationType;
    }

    /**
     * Sets the value of the relationType property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setRelationType(String value) {
        this.relationType = value;
    }

    /**
     * Gets the value of the storage property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getStorage() {
        return storage;
    }

    /**
     * Sets the value of the storage property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setStorage(String value) {
        this.storage = value;
    }

    /**
     * Gets the value of the timestamp property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Sets the value of the timestamp property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTimestamp(String value) {
        this.timestamp = value;
    }

    /**
     * Gets the value of the totalBlocks property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTotalBlocks() {
        return totalBlocks;
    }

    /**
     * Sets the value of the totalBlocks property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTotalBlocks(String value) {
        this.totalBlocks = value;
    }

    /**
     * Gets the value of the totalBlocksCumulativePercentage property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTotalBlocksCumulativePercentage() {
        return totalBlocksCumulativePercentage;
    }

    /**
     * Sets the value of the totalBlocksCumulativePercentage property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTotalBlocksCumulativePercentage(String value) {
        this.totalBlocksCumulativePercentage = value;
    }

    /**
     * Gets the value of the usedBlocks property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getUsedBlocks() {
        return usedBlocks;
    }

    /**
     * Sets the value of the usedBlocks property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setUsedBlocks(String value) {
        this.usedBlocks = value;
    }

    /**
     * Gets the value of the usedBlocksCumulativePercentage property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getUsedBlocksCumulativePercentage() {
        return usedBlocksCumulativePercentage;
    }

    /**
     * Sets the value of the usedBlocksCumulativePercentage property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setUsedBlocksCumulativePercentage(String value) {
        this.usedBlocksCumulativePercentage = value;
    }

    /**
     * Gets the value of the volume property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getVolume() {
        return volume;
    }

    /**
     * Sets the value of the volume property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setVolume(String value) {
        this.volume = value;
    }

}

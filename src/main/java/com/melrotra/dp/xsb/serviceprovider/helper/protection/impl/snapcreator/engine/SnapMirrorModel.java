package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for SnapMirrorModel complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="SnapMirrorModel">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="destination" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="destinationVol" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="destinationFiler" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="destinationCluster" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="destinationVserver" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="source" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="sourceVol" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="sourceFiler" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="sourceCluster" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="sourceVserver" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="state" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="status" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="transferError" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SnapMirrorModel", propOrder = {
	"destination",
	"destinationVol",
	"destinationFiler",
	"destinationCluster",
	"destinationVserver",
	"source",
	"sourceVol",
	"sourceFiler",
	"sourceCluster",
	"sourceVserver",
	"state",
	"status",
	"transferError"
})
public class SnapMirrorModel {

    // Entries of SnapMirrorStatusListResultData.status. This class does not extend Result, so it
    // carries no error fields of its own. All thirteen elements are optional strings, so each
    // field may be null. The element names come from the field names. propOrder must list every
    // field and fixes the order: the five destination fields, the five source fields, then state,
    // status and transferError.
    protected String destination;
    protected String destinationVol;
    protected String destinationFiler;
    protected String destinationCluster;
    protected String destinationVserver;
    protected String source;
    protected String sourceVol;
    protected String sourceFiler;
    protected String sourceCluster;
    protected String sourceVserver;
    // state and status are free text. No set of allowed values is checked or mapped to an enum
    // here, so comparisons must match the exact strings received.
    protected String state;
    protected String status;
    // Null when the element is absent and an empty string when it is present with no text. A check
    // for a reported transfer error must handle both.
    protected String transferError;

    /**
     * Gets the value of the destination property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDestination() {
        // Getters return the field as is, with no default, so any of them may return null.
        return destination;
    }

    /**
     * Sets the value of the destination property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDestination(String value) {
        // Setters store the value as given. A null value makes the element be left out when
        // marshalled.
        this.destination = value;
    }

    /**
     * Gets the value of the destinationVol property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDestinationVol() {
        return destinationVol;
    }

    /**
     * Sets the value of the destinationVol property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDestinationVol(String value) {
        this.destinationVol = value;
    }

    /**
     * Gets the value of the destinationFiler property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDestinationFiler() {
        return destinationFiler;
    }

    /**
     * Sets the value of the destinationFiler property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDestinationFiler(String value) {
        this.destinationFiler = value;
    }

    /**
     * Gets the value of the destinationCluster property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDestinationCluster() {
        return destinationCluster;
    }

    /**
     * Sets the value of the destinationCluster property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDestinationCluster(String value) {
        this.destinationCluster = value;
    }

    /**
     * Gets the value of the destinationVserver property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDestinationVserver() {
        return destinationVserver;
    }

    /**
     * Sets the value of the destinationVserver property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDestinationVserver(String value) {
        this.destinationVserver = value;
    }

    /**
     * Gets the value of the source property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSource() {
        return source;
    }

    /**
     * Sets the value of the source property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSource(String value) {
        this.source = value;
    }

    /**
     * Gets the value of the sourceVol property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSourceVol() {
        return sourceVol;
    }

    /**
     * Sets the value of the sourceVol property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSourceVol(String value) {
        this.sourceVol = value;
    }

    /**
     * Gets the value of the sourceFiler property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSourceFiler() {
        return sourceFiler;
    }

    /**
     * Sets the value of the sourceFiler property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSourceFiler(String value) {
        this.sourceFiler = value;
    }

    /**
     * Gets the value of the sourceCluster property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSourceCluster() {
        return sourceCluster;
    }

    /**
     * Sets the value of the sourceCluster property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSourceCluster(String value) {
        this.sourceCluster = value;
    }

    /**
     * Gets the value of the sourceVserver property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSourceVserver() {
        return sourceVserver;
    }

    /**
     * Sets the value of the sourceVserver property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSourceVserver(String value) {
        this.sourceVserver = value;
    }

    /**
     * Gets the value of the state property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getState() {
        return state;
    }

    /**
     * Sets the value of the state property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setState(String value) {
        this.state = value;
    }

    /**
     * Gets the value of the status property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setStatus(String value) {
        this.status = value;
    }

    /**
     * Gets the value of the transferError property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTransferError() {
        return transferError;
    }

    /**
     * Sets the value of the transferError property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTransferError(String value) {
        this.transferError = value;
    }

}

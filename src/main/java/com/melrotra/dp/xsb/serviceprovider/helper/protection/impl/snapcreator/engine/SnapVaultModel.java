package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for SnapVaultModel complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="SnapVaultModel">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="destinationFiler" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="sourceFiler" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="destinationPath" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="sourcePath" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="state" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="status" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="transferError" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="sourceVol" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="destinationVol" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SnapVaultModel", propOrder = {
	"destinationFiler",
	"sourceFiler",
	"destinationPath",
	"sourcePath",
	"state",
	"status",
	"transferError",
	"sourceVol",
	"destinationVol"
})
public class SnapVaultModel {

    // Entries of SnapVaultStatusListResultData.status. Every element is optional, so any field may
    // be null after unmarshalling. propOrder follows the schema sequence, where sourceVol and
    // destinationVol come last, after transferError, not beside the filer and path fields. Moving
    // them in propOrder changes the element order on the wire.
    protected String destinationFiler;
    protected String sourceFiler;
    protected String destinationPath;
    protected String sourcePath;
    // state and status are plain strings. No allowed values are checked here, so comparisons must
    // match the exact text received.
    protected String state;
    protected String status;
    // Null when the element is absent and an empty string when it is present with no text. A check
    // for a transfer error must handle both.
    protected String transferError;
    protected String sourceVol;
    protected String destinationVol;

    /**
     * Gets the value of the destinationFiler property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDestinationFiler() {
        // Getters return the field as is, with no default, so any of them may return null.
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
        // Setters store the value as given. Null makes the element be left out when marshalled.
        this.destinationFiler = value;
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
     * Gets the value of the destinationPath property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDestinationPath() {
        return destinationPath;
    }

    /**
     * Sets the value of the destinationPath property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDestinationPath(String value) {
        this.destinationPath = value;
    }

    /**
     * Gets the value of the sourcePath property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSourcePath() {
        return sourcePath;
    }

    /**
     * Sets the value of the sourcePath property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSourcePath(String value) {
        this.sourcePath = value;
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

}

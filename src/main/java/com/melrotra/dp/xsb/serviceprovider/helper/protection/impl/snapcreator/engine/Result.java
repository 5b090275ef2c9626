package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for result complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="result">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="errorCode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="errorMessage" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="exitCode" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="messages" type="{http://core.api.framework.snapcreator.netapp.org/}messageItem" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "result", propOrder = {
	"errorCode",
	"errorMessage",
	"exitCode",
	"messages"
})
@XmlSeeAlso({
    // Listing the subclasses means a JAXB context built from Result also knows them. An element
    // typed as result that carries an xsi:type naming one of these is then read into the matching
    // subclass. A new subclass must be added here unless the context learns of it another way.
    ApiVersionResultData.class,
    AgentPingResultData.class,
    SnapVaultStatusListResultData.class,
    FileListResultData.class,
    SISCloneResultData.class,
    SCDumpResultData.class,
    SnapMirrorStatusListResultData.class,
    SnapshotListResultData.class,
    VolumeListResultData.class,
    WorkflowStatusResultData.class,
    WorkflowStatusListResultData.class,
    AgentPingListResultData.class,
    WorkflowStartResultData.class,
    VolumeCloneListResultData.class,
    BooleanResultData.class
})
public class Result {

    protected String errorCode;
    protected String errorMessage;
    // This is Integer, not int, so an absent exitCode stays null. Unboxing it without a check
    // throws NullPointerException.
    protected Integer exitCode;
    // nillable lets the list hold null entries for messages sent as xsi:nil, and null entries are
    // written back the same way. Loops over getMessages must allow for them.
    @XmlElement(nillable = true)
    protected List<MessageItem> messages;

    /**
     * Gets the value of the errorCode property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Sets the value of the errorCode property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setErrorCode(String value) {
        this.errorCode = value;
    }

    /**
     * Gets the value of the errorMessage property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Sets the value of the errorMessage property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setErrorMessage(String value) {
        this.errorMessage = value;
    }

    /**
     * Gets the value of the exitCode property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     */
    public Integer getExitCode() {
        return exitCode;
    }

    /**
     * Sets the value of the exitCode property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     */
    public void setExitCode(Integer value) {
        this.exitCode = value;
    }

    /**
     * Gets the value of the messages property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the messages property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <p>
     *    getMessages().add(newItem);
     * </p>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link MessageItem }
     *
     *
     */
    public List<MessageItem> getMessages() {
        // Never returns null. An absent messages element gives an empty list.
        if (messages == null) {
            messages = new ArrayList<MessageItem>();
        }
        return this.messages;
    }

}

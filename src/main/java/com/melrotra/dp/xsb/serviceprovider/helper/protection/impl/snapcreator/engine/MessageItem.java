package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for messageItem complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "messageItem", propOrder = {
    "message",
    "timestamp",
    "type"
})
public class MessageItem {

    // Field access binds these directly, and the elements are written in propOrder order: message,
    // timestamp, type.
    protected String message;
    // Kept as raw text. Nothing here parses it into a date, so the format is whatever the sender
    // used.
    protected String timestamp;
    // Also plain text; no fixed set of values is enforced here.
    protected String type;

    /**
     * Gets the value of the message property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the value of the message property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMessage( String value ) {
        this.message = value;
    }

    /**
     * Gets the value of the timestamp property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Sets the value of the timestamp property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setTimestamp( String value ) {
        this.timestamp = value;
    }

    /**
     * Gets the value of the type property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setType( String value ) {
        this.type = value;
    }

}

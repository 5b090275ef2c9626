package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Defines the event settings for an operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "event", propOrder = { "successMsg", "successTrap", "sendTrap", "asupEnable" })
public class Event {

	// Field access binds these four fields as elements in propOrder order; the accessors below
	// play no part in the XML.
	protected String successMsg;
	protected String successTrap;
	protected String sendTrap;
	// Three states: null is not written at all, while true and false are written. Null is
	// therefore not the same as false.
	protected Boolean asupEnable;

	/**
	 * Get {@link #successMsg}.
	 * 
	 * @return Message to display when the event was successfully executed.
	 */
	public String getSuccessMsg() {
		return successMsg;
	}

	/**
	 * Set {@link #successMsg}.
	 * 
	 * @param value
	 *            The new message, which should be displayed after the event
	 *            was successfully executed.
	 */
	public void setSuccessMsg(String value) {
		this.successMsg = value;
	}

	/**
	 * Get {@link #successTrap}.
	 * 
	 * @return The trap which should be send if the event was successfully
	 *         executed.
	 */
	public String getSuccessTrap() {
		return successTrap;
	}

	/**
	 * Set {@link #successTrap}.
	 * 
	 * @param value
	 *            The new trap which should be send if the event was
	 *            successfully executed.
	 */
	public void setSuccessTrap(String value) {
		this.successTrap = value;
	}

	// The trap values are stored as given, with no null or content check.
	public String getSendTrap() {
		return sendTrap;
	}

	public void setSendTrap(String value) {
		this.sendTrap = value;
	}

	public Boolean isAsupEnable() {
		return asupEnable;
	}

	public void setAsupEnable(Boolean value) {
		this.asupEnable = value;
	}

}

package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper for connectivity information of the {@link Filer}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "connection", propOrder = { "filers", "port", "protocol", "managementInterfaces",
		"secondaryInterfaces" })
public class Connection {

	// JAXB binds these fields directly, so each field name is its XML element name and must match
	// its propOrder entry. Renaming one changes the XML or makes JAXB context creation fail.
	protected ControllerMap filers;
	// Wrapper type, so null means no port element is written, and an absent element leaves it
	// null. No range is checked here.
	protected Integer port;
	protected Protocol protocol;
	// Plain string, not a list; this class neither parses nor validates it.
	protected String managementInterfaces;
	protected String secondaryInterfaces;

	/**
	 * Get {@link #filers}.
	 * 
	 * @return The map of filers.
	 */
	public ControllerMap getFilers() {
		return filers;
	}

	/**
	 * Set {@link #filers}.
	 * 
	 * @param value
	 *            The new map of Filers.
	 */
	public void setFilers(ControllerMap value) {
		this.filers = value;
	}

	/**
	 * Get {@link #port}.
	 * 
	 * @return The port to communicate with the filer.
	 */
	public Integer getPort() {
		return port;
	}

	/**
	 * Set {@link #port}.
	 * 
	 * @param value
	 *            The new port for communication with the filer.
	 */
	public void setPort(Integer value) {
		this.port = value;
	}

	/**
	 * Get {@link #protocol}.
	 * 
	 * @return The protocol to communicate with the filer.
	 */
	public Protocol getProtocol() {
		return protocol;
	}

	/**
	 * Set {@link #protocol}.
	 * 
	 * @param value
	 *            The new protocol for communication with the filer.
	 */
	public void setProtocol(Protocol value) {
		this.protocol = value;
	}

	/**
	 * Get {@link #managementInterfaces}.
	 * 
	 * @return String containing the manageability interfaces of the filer.
	 */
	public String getManagementInterfaces() {
		return managementInterfaces;
	}

	/**
	 * Set {@link #managementInterfaces}.
	 * 
	 * @param value
	 *            The new manageability interfaces of the filer.
	 */
	public void setManagementInterfaces(String value) {
		this.managementInterfaces = value;
	}

	/**
	 * Get {@link #secondaryInterfaces}.
	 * 
	 * @return String containing the configured secondary interfaces of the
	 *         filers.
	 */
	public String getSecondaryInterfaces() {
		return secondaryInterfaces;
	}

	/**
	 * Set {@link #secondaryInterfaces}.
	 * 
	 * @param value
	 *            The new secondary interfaces of the filers.
	 */
	public void setSecondaryInterfaces(String value) {
		this.secondaryInterfaces = value;
	}

}

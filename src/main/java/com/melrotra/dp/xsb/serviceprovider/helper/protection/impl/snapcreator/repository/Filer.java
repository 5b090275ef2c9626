package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Items used to connect to the filer.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "filer", propOrder = { "hostname", "username", "password", "protocol", "port", "mgmtInterface",
		"secondarySourceInterface", "secondaryTargetInterface" })
public class Filer {

	// Field access binds every field below, password included, as an XML element named after the
	// field, in propOrder order. Renaming or reordering a field changes the XML.
	protected String hostname;
	protected String username;
	// Written to the XML as given, like every other field.
	protected String password;
	// Set independently of the protocol and port held in Connection; this class does not tie the
	// two together.
	protected Protocol protocol;
	// Integer wrapper, so null leaves the port element out. The setter accepts any value,
	// including zero or negatives, with no range check.
	protected Integer port;
	protected String mgmtInterface;
	// Source and target interfaces are separate elements; either may be null and is then omitted.
	protected String secondarySourceInterface;
	protected String secondaryTargetInterface;

	/**
	 * Get {@link #hostname}.
	 * 
	 * @return The name of the filer.
	 */
	public String getHostname() {
		return hostname;
	}

	/**
	 * Set {@link #hostname}.
	 * 
	 * @param value
	 *            The new name of the filer.
	 */
	public void setHostname(String value) {
		// Stored as given, with no trimming or format check on the host name.
		this.hostname = value;
	}

	/**
	 * Get {@link #username}.
	 * 
	 * @return Username for login to the filer.
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * Set {@link #username}.
	 * 
	 * @param value
	 *            New username for login to the filer.
	 */
	public void setUsername(String value) {
		this.username = value;
	}

	/**
	 * Get {@link #password}.
	 * 
	 * @return Password for login to the filer.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Set {@link #password}.
	 * 
	 * @param value
	 *            New password for login to the filer.
	 */
	public void setPassword(String value) {
		this.password = value;
	}

	/**
	 * Get {@link #protocol}.
	 * 
	 * @return The protocol which is configured for communication with the
	 *         filer.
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
	 * Get {@link #port}.
	 * 
	 * @return The configured port for communication with the filer.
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
	 * Get {@link #mgmtInterface}.
	 * 
	 * @return The manageability interface which is configured for communication
	 *         with the filer.
	 */
	public String getMgmtInterface() {
		return mgmtInterface;
	}

	/**
	 * Set {@link #mgmtInterface}.
	 * 
	 * @param value
	 *            The new manageability interface for communication with the
	 *            filer.
	 */
	public void setMgmtInterface(String value) {
		this.mgmtInterface = value;
	}

	/**
	 * Get {@link #secondarySourceInterface}.
	 * 
	 * @return The secondary manageability interface for the source of the run
	 *         which is configured.
	 */
	public String getSecondarySourceInterface() {
		return secondarySourceInterface;
	}

	/**
	 * Set {@link #secondarySourceInterface}.
	 * 
	 * @param value
	 *            The new secondary manageable interface for the source of the
	 *            run.
	 */
	public void setSecondarySourceInterface(String value) {
		this.secondarySourceInterface = value;
	}

	/**
	 * Get {@link #secondaryTargetInterface}
	 * 
	 * @return The secondary manageability interface for the target of the
	 *         configured run.
	 */
	public String getSecondaryTargetInterface() {
		return secondaryTargetInterface;
	}

	/**
	 * Set {@link #secondaryTargetInterface}.
	 * 
	 * @param value
	 *            The new secondary manageability interface for the target of
	 *            the run.
	 */
	public void setSecondaryTargetInterface(String value) {
		this.secondaryTargetInterface = value;
	}

}

package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Named entry which contains credentials.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "credentialEntry", propOrder = { "credentials", "name" })
public class CredentialEntry {

	// Same shape as ControllerEntry but holding credentials. propOrder writes credentials before
	// name, and the field names are the XML element names. Neither field is checked for null.
	protected Credentials credentials;
	protected String name;

	/**
	 * Get {@link #credentials}.
	 * 
	 * @return The credentials of the entry.
	 */
	public Credentials getCredentials() {
		return credentials;
	}

	/**
	 * Set {@link #credentials}.
	 * 
	 * @param value
	 *            The new credentials of the entry.
	 */
	public void setCredentials(Credentials value) {
		this.credentials = value;
	}

	/**
	 * Get {@link #name}.
	 * 
	 * @return The name of the entry.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set {@link #name}.
	 * 
	 * @param value
	 *            The new name of the entry.
	 */
	public void setName(String value) {
		this.name = value;
	}

}

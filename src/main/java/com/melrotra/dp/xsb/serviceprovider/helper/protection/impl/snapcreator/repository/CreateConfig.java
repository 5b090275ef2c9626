package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Includes the assignment of a {@link Config} to a {@link Profile}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "createConfig", propOrder = { "profileName", "config" })
public class CreateConfig {

	// Pairs a config with the profile it is created in. Field names are the XML element names, and
	// propOrder writes profileName before config. Both stay null unless set.
	protected String profileName;
	protected Config config;

	/**
	 * Get {@link #profileName}.
	 * 
	 * @return Name of the profile in which the config is created.
	 */
	public String getProfileName() {
		return profileName;
	}

	/**
	 * Set {@link #profileName}.
	 * 
	 * @param value
	 *            Name of the new Profile in which the config is created.
	 */
	public void setProfileName(String value) {
		this.profileName = value;
	}

	/**
	 * Get {@link #config}.
	 * 
	 * @return The new config.
	 */
	public Config getConfig() {
		return config;
	}

	/**
	 * Set {@link #config}.
	 * 
	 * @param value
	 *            The new config.
	 */
	public void setConfig(Config value) {
		this.config = value;
	}

}

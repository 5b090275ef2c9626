package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Is used to request a configuration from the profile.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getConfig", propOrder = { "profileName", "configName" })
public class GetConfig {

	// Together the two names select one config. This class only stores them, with no null or empty
	// check. propOrder writes profileName before configName.
	protected String profileName;
	protected String configName;

	/**
	 * Get {@link #profileName}.
	 * 
	 * @return Name of the profile in which the config was created.
	 */
	public String getProfileName() {
		return profileName;
	}

	/**
	 * Set {@link #profileName}.
	 * 
	 * @param value
	 *            New name of the profile in which the config was created.
	 */
	public void setProfileName(String value) {
		this.profileName = value;
	}

	/**
	 * Get {@link #configName}.
	 * 
	 * @return Name of the config which should be retrieved.
	 */
	public String getConfigName() {
		return configName;
	}

	/**
	 * Set {@link #configName}.
	 * 
	 * @param value
	 *            New name of the config which should be retrieved.
	 */
	public void setConfigName(String value) {
		this.configName = value;
	}

}

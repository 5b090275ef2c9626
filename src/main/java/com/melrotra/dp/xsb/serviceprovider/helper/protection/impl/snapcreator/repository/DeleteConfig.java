package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Deletes a config from a profile.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteConfig", propOrder = { "profileName", "configName" })
public class DeleteConfig {

	// Together the two names pick the config to remove. This class only carries them and checks
	// neither for null or empty. propOrder writes profileName first.
	protected String profileName;
	// The field name is the XML element name, so renaming it changes the request.
	protected String configName;

	/**
	 * Get {@link #profileName}.
	 * 
	 * @return Name of the profile which includes the config.
	 */
	public String getProfileName() {
		return profileName;
	}

	/**
	 * Set {@link #profileName}.
	 * 
	 * @param value
	 *            Name of the new profile which includes the config.
	 */
	public void setProfileName(String value) {
		this.profileName = value;
	}

	/**
	 * Get {@link #configName}.
	 * 
	 * @return Name of the config which should be deleted.
	 */
	public String getConfigName() {
		return configName;
	}

	/**
	 * Set {@link #configName}.
	 * 
	 * @param value
	 *            Name of the new config which should be deleted.
	 */
	public void setConfigName(String value) {
		this.configName = value;
	}

}

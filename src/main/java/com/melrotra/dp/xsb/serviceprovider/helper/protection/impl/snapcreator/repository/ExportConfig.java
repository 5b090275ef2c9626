package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Can be used to export a configuration from the profile. The response includes
 * the contents of the configuration as string.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "exportConfig", propOrder = { "profileName", "configName" })
public class ExportConfig {

	// Both names are sent as given, and nothing here checks that either is non-null. propOrder
	// puts profileName before configName.
	protected String profileName;
	// The field name doubles as the XML element name.
	protected String configName;

	/**
	 * Get {@link #profileName}.
	 * 
	 * @return Name of the profile in which the config should be exported.
	 */
	public String getProfileName() {
		return profileName;
	}

	/**
	 * Set {@link #profileName}.
	 * 
	 * @param value
	 *            Name of the new profile in which the config should be
	 *            exported.
	 */
	public void setProfileName(String value) {
		this.profileName = value;
	}

	/**
	 * Get {@link #configName}.
	 * 
	 * @return Name of the config which should be exported.
	 */
	public String getConfigName() {
		return configName;
	}

	/**
	 * Set {@link #configName}.
	 * 
	 * @param value
	 *            The new name of the config which should be exported.
	 */
	public void setConfigName(String value) {
		this.configName = value;
	}

}

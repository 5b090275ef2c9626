package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Can be used to create a config for the profile global in the specified
 * profile.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "createGlobalConfigForProfile", propOrder = { "profileName", "global" })
public class CreateGlobalConfigForProfile {

	// Like CreateGlobalConfig, but also names the target profile. propOrder requires profileName
	// to be written before global.
	protected String profileName;
	// A null value is left out of the XML rather than sent as empty.
	protected Global global;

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
	 * Get {@link #global}.
	 * 
	 * @return The local global.
	 */
	public Global getGlobal() {
		return global;
	}

	/**
	 * Set {@link #global}.
	 * 
	 * @param value
	 *            The new local global.
	 */
	public void setGlobal(Global value) {
		this.global = value;
	}

}

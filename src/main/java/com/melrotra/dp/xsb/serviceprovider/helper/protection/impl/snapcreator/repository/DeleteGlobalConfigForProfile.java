package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Deletes a global config from a profile.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteGlobalConfigForProfile", propOrder = { "profileName" })
public class DeleteGlobalConfigForProfile {

	// Only field of the request. Null is left out of the XML, and the field name is the element
	// name, so it must match propOrder.
	protected String profileName;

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

}

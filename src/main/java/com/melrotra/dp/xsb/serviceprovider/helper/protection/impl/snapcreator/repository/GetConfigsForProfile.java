package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Requests all configs which are assigned to the profile.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getConfigsForProfile", propOrder = { "profileName" })
public class GetConfigsForProfile {

	// Sole request value, sent as given with no null or empty check; null omits the element. The
	// field name must match propOrder.
	protected String profileName;

	/**
	 * Get {@link #profileName}.
	 * 
	 * @return Name of the profile which should be requested.
	 */
	public String getProfileName() {
		return profileName;
	}

	/**
	 * Set {@link #profileName}.
	 * 
	 * @param value
	 *            New name of the profile which should be requested.
	 */
	public void setProfileName(String value) {
		this.profileName = value;
	}

}

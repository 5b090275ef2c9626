package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Is used for the initial delete profile request.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteProfile", propOrder = { "profileName" })
public class DeleteProfile {

	// Sole request value. Field access binds it by this field name, which must stay in step with
	// propOrder. There is no check for null or empty.
	protected String profileName;

	/**
	 * Get {@link #profileName}.
	 * 
	 * @return The name of the profile which should be removed.
	 */
	public String getProfileName() {
		return profileName;
	}

	/**
	 * Set {@link #profileName}.
	 * 
	 * @param value
	 *            The name of the new profile which should be removed.
	 */
	public void setProfileName(String value) {
		this.profileName = value;
	}

}

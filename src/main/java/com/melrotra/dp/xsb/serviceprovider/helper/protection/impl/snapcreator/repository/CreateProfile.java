package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Can be used to create a profile.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "createProfile", propOrder = { "profile" })
public class CreateProfile {

	// Whole payload of the request. With field access this field's name is the XML element name,
	// so renaming it changes the message.
	protected Profile profile;

	/**
	 * Get {@link #profile}.
	 * 
	 * @return The new profile.
	 */
	public Profile getProfile() {
		return profile;
	}

	/**
	 * Set {@link #profile}.
	 * 
	 * @param value
	 *            The new profile.
	 */
	public void setProfile(Profile value) {
		this.profile = value;
	}

}

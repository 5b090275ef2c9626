package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Is used to export a global from the profile. The response includes the
 * contents of the configuration as string.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "exportGlobalConfigForProfile", propOrder = { "profileName" })
public class ExportGlobalConfigForProfile {

	// Only request value, naming the profile; ExportGlobalConfig sends no fields at all. Null is
	// omitted from the XML.
	protected String profileName;

	/**
	 * Get {@link #profileName}.
	 * 
	 * @return The name of the profile in which the config should be exported.
	 */
	public String getProfileName() {
		return profileName;
	}

	/**
	 * Set {@link #profileName}.
	 * 
	 * @param value
	 *            The name of the new profile in which the config should be
	 *            exported.
	 */
	public void setProfileName(String value) {
		this.profileName = value;
	}

}

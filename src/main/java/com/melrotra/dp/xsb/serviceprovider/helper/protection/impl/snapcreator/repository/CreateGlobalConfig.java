package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Can be used to create a config in the global profile.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "createGlobalConfig", propOrder = { "global" })
public class CreateGlobalConfig {

	// Sole payload; no profile name is sent, unlike CreateGlobalConfigForProfile. A null value
	// leaves the element out.
	protected Global global;

	/**
	 * Get {@link #global}.
	 * 
	 * @return The profile global.
	 */
	public Global getGlobal() {
		return global;
	}

	/**
	 * Set {@link #global}.
	 * 
	 * @param value
	 *            The new profile global.
	 */
	public void setGlobal(Global value) {
		this.global = value;
	}

}

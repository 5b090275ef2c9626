package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Controller entry for connectivity setting of the {@link Filer}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "controllerEntry", propOrder = { "filer", "name" })
public class ControllerEntry {

	// Pairs one filer's settings with a name. Field access binds these as elements in the order
	// filer, name, so renaming or reordering them changes the XML.
	protected Filer filer;
	protected String name;

	/**
	 * Get {@link #filer}.
	 * 
	 * @return The settings of the filer.
	 */
	public Filer getFiler() {
		return filer;
	}

	/**
	 * Set {@link #filer}.
	 * 
	 * @param value
	 *            The new settings of the filer.
	 */
	public void setFiler(Filer value) {
		this.filer = value;
	}

	/**
	 * Get {@link #name}.
	 * 
	 * @return The name of the entry.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set {@link #name}.
	 * 
	 * @param value
	 *            The new name of the entry.
	 */
	public void setName(String value) {
		this.name = value;
	}

}

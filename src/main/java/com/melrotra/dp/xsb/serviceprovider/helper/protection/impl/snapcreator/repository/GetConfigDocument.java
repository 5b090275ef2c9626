package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Requests the document of a configuration or a global object.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getConfigDocument", propOrder = { "object" })
public class GetConfigDocument {

	// Declared as Object, so JAXB writes the runtime type with xsi:type. That class must be known
	// to the JAXBContext, or marshalling fails.
	protected Object object;

	/**
	 * Get {@link #object}.
	 * 
	 * @return The config or global object.
	 */
	public Object getObject() {
		return object;
	}

	/**
	 * Set {@link #object}.
	 * 
	 * @param value
	 *            The new config or global object.
	 */
	public void setObject(Object value) {
		this.object = value;
	}

}

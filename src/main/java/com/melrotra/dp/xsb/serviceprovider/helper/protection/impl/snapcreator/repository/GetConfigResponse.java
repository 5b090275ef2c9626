package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getConfigResponse", propOrder = { "_return" })
public class GetConfigResponse {

	// The annotation maps the field _return, named so because return is reserved, to the element
	// return. propOrder must use the field name.
	@XmlElement(name = "return")
	protected ConfigResultData _return;

	/**
	 * Gets the value of the return property.
	 * 
	 * @return possible object is {@link ConfigResultData }
	 * 
	 */
	public ConfigResultData getReturn() {
		return _return;
	}

	/**
	 * Sets the value of the return property.
	 * 
	 * @param value
	 *            allowed object is {@link ConfigResultData }
	 * 
	 */
	public void setReturn(ConfigResultData value) {
		this._return = value;
	}

}

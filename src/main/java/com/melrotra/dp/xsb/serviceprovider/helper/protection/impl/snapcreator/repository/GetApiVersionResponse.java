package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getApiVersionResponse", propOrder = { "_return" })
public class GetApiVersionResponse {

	// return is reserved in Java, so the field is _return and the annotation keeps the XML element
	// named return. It stays null until set or unmarshalled.
	@XmlElement(name = "return")
	protected ApiVersionResultData _return;

	/**
	 * Gets the value of the return property.
	 * 
	 * @return possible object is {@link ApiVersionResultData }
	 * 
	 */
	public ApiVersionResultData getReturn() {
		return _return;
	}

	/**
	 * Sets the value of the return property.
	 * 
	 * @param value
	 *            allowed object is {@link ApiVersionResultData }
	 * 
	 */
	public void setReturn(ApiVersionResultData value) {
		this._return = value;
	}

}

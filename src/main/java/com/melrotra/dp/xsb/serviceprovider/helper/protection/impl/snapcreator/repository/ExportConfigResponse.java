package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "exportConfigResponse", propOrder = { "_return" })
public class ExportConfigResponse {

	// return is a Java keyword, so the field is named _return. The annotation restores the element
	// name, while propOrder must still list _return.
	@XmlElement(name = "return")
	protected DocumentResult _return;

	/**
	 * Gets the value of the return property.
	 * 
	 * @return possible object is {@link DocumentResult }
	 * 
	 */
	public DocumentResult getReturn() {
		return _return;
	}

	/**
	 * Sets the value of the return property.
	 * 
	 * @param value
	 *            allowed object is {@link DocumentResult }
	 * 
	 */
	public void setReturn(DocumentResult value) {
		this._return = value;
	}

}

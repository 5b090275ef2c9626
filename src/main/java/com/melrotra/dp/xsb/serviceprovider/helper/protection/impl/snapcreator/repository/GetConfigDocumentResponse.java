package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getConfigDocumentResponse", propOrder = { "_return" })
public class GetConfigDocumentResponse {

	// Field is _return because return is a Java keyword. The annotation maps it to the element
	// return, while propOrder keeps the field name.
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

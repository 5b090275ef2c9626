package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**************************************************************************
 * Java class for the following complex type.
 * <p>
 * 
 * <pre>
 * &lt;complexType name="getApiVersionResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="return" type="{http://engine.snapcreator.netapp.com/}ApiVersionResultData" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getApiVersionResponse", propOrder = { "_return" })
public class GetApiVersionResponse {

	// return is a reserved word, so the field carries an underscore and the annotation maps it
	// back. The value is null when the response has no return element.
	@XmlElement(name = "return")
	protected ApiVersionResultData _return;

	/**
	 * Gets the value of the return property.
	 * 
	 * @return possible object is {@link ApiVersionResultData }
	 * 
	 */
	public ApiVersionResultData getReturn() {
		// May be null if the element was absent.
		return _return;
	}

	/**
	 * Sets the value of the return property.
	 * 
	 * @param value allowed object is {@link ApiVersionResultData }
	 * 
	 */
	public void setReturn(ApiVersionResultData value) {
		this._return = value;
	}

}

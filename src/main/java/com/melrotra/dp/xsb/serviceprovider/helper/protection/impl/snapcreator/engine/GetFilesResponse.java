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
 * &lt;complexType name="getFilesResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="return" type="{http://engine.snapcreator.netapp.com/}FileListResultData" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getFilesResponse", propOrder = { "_return" })
public class GetFilesResponse {

	// The underscore avoids the return keyword. The annotation maps the field back to the return
	// element, and the value is null when that optional element is absent.
	@XmlElement(name = "return")
	protected FileListResultData _return;

	/**
	 * Gets the value of the return property.
	 * 
	 * @return possible object is {@link FileListResultData }
	 * 
	 */
	public FileListResultData getReturn() {
		return _return;
	}

	/**
	 * Sets the value of the return property.
	 * 
	 * @param value allowed object is {@link FileListResultData }
	 * 
	 */
	public void setReturn(FileListResultData value) {
		this._return = value;
	}

}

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
 * &lt;complexType name="getSnapMirrorStatusResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="return" type="{http://engine.snapcreator.netapp.com/}SnapMirrorStatusListResultData" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getSnapMirrorStatusResponse", propOrder = { "_return" })
public class GetSnapMirrorStatusResponse {

	// return is reserved in Java, so the field is _return and the annotation maps it back.
	// propOrder refers to the field name, and the value stays null when the optional element is
	// absent.
	@XmlElement(name = "return")
	protected SnapMirrorStatusListResultData _return;

	/**
	 * Gets the value of the return property.
	 * 
	 * @return possible object is {@link SnapMirrorStatusListResultData }
	 * 
	 */
	public SnapMirrorStatusListResultData getReturn() {
		return _return;
	}

	/**
	 * Sets the value of the return property.
	 * 
	 * @param value allowed object is {@link SnapMirrorStatusListResultData }
	 * 
	 */
	public void setReturn(SnapMirrorStatusListResultData value) {
		this._return = value;
	}

}

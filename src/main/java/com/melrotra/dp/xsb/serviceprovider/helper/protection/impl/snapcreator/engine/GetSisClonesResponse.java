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
 * &lt;complexType name="getSisClonesResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="return" type="{http://engine.snapcreator.netapp.com/}SISCloneResultData" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getSisClonesResponse", propOrder = { "_return" })
public class GetSisClonesResponse {

	// Named _return because return is a keyword. The annotation keeps the element name return, and
	// propOrder lists the field name. The value is null if the element is missing.
	@XmlElement(name = "return")
	protected SISCloneResultData _return;

	/**
	 * Gets the value of the return property.
	 * 
	 * @return possible object is {@link SISCloneResultData }
	 * 
	 */
	public SISCloneResultData getReturn() {
		return _return;
	}

	/**
	 * Sets the value of the return property.
	 * 
	 * @param value allowed object is {@link SISCloneResultData }
	 * 
	 */
	public void setReturn(SISCloneResultData value) {
		this._return = value;
	}

}

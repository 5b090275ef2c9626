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
 * &lt;complexType name="getAgentStatusResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="return" type="{http://engine.snapcreator.netapp.com/}AgentPingListResultData" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getAgentStatusResponse", propOrder = { "_return" })
public class GetAgentStatusResponse {

	// Named _return because return is a Java keyword. The annotation restores the element name,
	// and propOrder refers to the field name. The value is null when the optional element is
	// missing.
	@XmlElement(name = "return")
	protected AgentPingListResultData _return;

	/**
	 * Gets the value of the return property.
	 * 
	 * @return possible object is {@link AgentPingListResultData }
	 * 
	 */
	public AgentPingListResultData getReturn() {
		// May be null. Check it before reading the ping results.
		return _return;
	}

	/**
	 * Sets the value of the return property.
	 * 
	 * @param value allowed object is {@link AgentPingListResultData }
	 * 
	 */
	public void setReturn(AgentPingListResultData value) {
		this._return = value;
	}

}

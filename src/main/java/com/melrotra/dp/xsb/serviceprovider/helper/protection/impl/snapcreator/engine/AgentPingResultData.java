package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**************************************************************************
 * Java class for the following complex type.
 * <p>
 * 
 * <pre>
 * &lt;complexType name="AgentPingResultData">
 *   &lt;complexContent>
 *     &lt;extension base="{http://engine.snapcreator.netapp.com/}Result">
 *       &lt;sequence>
 *         &lt;element name="result" type="{http://engine.snapcreator.netapp.com/}AgentPingModelData" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AgentPingResultData", propOrder = { "result" })
public class AgentPingResultData extends Result {

	// Optional in the schema, so this stays null when the response carries no result element. With
	// FIELD access, JAXB reads and writes this field directly and bypasses the accessors.
	protected AgentPingModelData result;

	/**
	 * @return the result instance of AgentPingModelData
	 */
	public AgentPingModelData getResult() {
		return result;
	}

	/**
	 * @param value the result to set
	 */
	public void setResult(AgentPingModelData value) {
		this.result = value;
	}

}

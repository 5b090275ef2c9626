package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**************************************************************************
 * Java class for the following complex type.
 * <p>
 * 
 * <pre>
 * &lt;complexType name="AgentPingListResultData">
 *   &lt;complexContent>
 *     &lt;extension base="{http://engine.snapcreator.netapp.com/}Result">
 *       &lt;sequence>
 *         &lt;element name="pingResult" type="{http://engine.snapcreator.netapp.com/}AgentPingModelData" maxOccurs="unbounded" nillable="true" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AgentPingListResultData", propOrder = { "pingResult" })
public class AgentPingListResultData extends Result {

	// Because the list is nillable, a null entry is marshalled as an explicit nil element rather
	// than dropped.
	@XmlElement(nillable = true)
	protected List<AgentPingModelData> pingResult;

	/**
	 * @return the pingResult instance
	 */
	public List<AgentPingModelData> getPingResult() {
		// There is no setter. The list is created on first access and returned live, so callers
		// add entries to it directly. The check is unsynchronized, so concurrent first calls may
		// each create their own list.
		if (pingResult == null) {
			pingResult = new ArrayList<AgentPingModelData>();
		}
		return this.pingResult;
	}

}

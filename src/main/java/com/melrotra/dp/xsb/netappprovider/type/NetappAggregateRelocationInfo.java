/*
 * Binds one aggregate relocation record to XML through JAXB, with aggr-relocation-info as the root
 * element and four string children.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "aggr-relocation-info")
public class NetappAggregateRelocationInfo {
	private String aggregate;
	private String destination;
	private String relocationStatus;
	private String sourceNode;
	
	/**
	 * Annotations sit on the getters and rename each property to a hyphenated element, so
	 * relocationStatus maps to relocation-status and sourceNode to source-node; a missing element
	 * leaves its field null.
	 */
	public @XmlElement(name = "aggregate") String getAggregate() {
		return aggregate;
	}
	public void setAggregate(String aggregate) {
		this.aggregate = aggregate;
	}
	public @XmlElement(name = "destination")String getDestination() {
		return destination;
	}
	public void setDestination(String destination) {
		this.destination = destination;
	}
	public @XmlElement(name = "relocation-status")String getRelocationStatus() {
		return relocationStatus;
	}
	public void setRelocationStatus(String relocationStatus) {
		this.relocationStatus = relocationStatus;
	} 
	public @XmlElement(name = "source-node") String getSourceNode() {
		return sourceNode;
	}
	public void setSourceNode(String sourceNode) {
		this.sourceNode = sourceNode;
	}
}

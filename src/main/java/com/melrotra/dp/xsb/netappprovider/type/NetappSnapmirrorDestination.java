/*
 * Maps one snapmirror-destination-info XML element to a mutable bean through JAXB, for both
 * unmarshalling and marshalling. Under XmlAccessType.NONE, only getters carrying @XmlElement are
 * bound, each to the element named in its annotation, and JAXB sets the value through the matching
 * setter. Every field is a String or a boxed number or Boolean, so the object holds only what the
 * XML carried.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The root element name lets an instance be unmarshalled or marshalled on its own, not only as a
 * child of a larger document.
 */
@XmlRootElement(name = "snapmirror-destination-info")
@XmlAccessorType(XmlAccessType.NONE)
public class NetappSnapmirrorDestination {
	/**
	 * Elements missing from the XML leave their fields null, because no defaults are assigned.
	 */
	private String destinationLocation;
	private String destinationVolume;
	private String destinationVserver;
	private Boolean isConstituent;
	private Integer progressLastUpdated;
	/**
	 * The relationship id is kept as plain text, so JAXB applies no format check to it.
	 */
	private String relationshipId;
	private String relationshipStatus;
	private String relationshipType;
	private String sourceLocation;
	private String sourceVolume;
	private String sourceVolumeNode;
	private String sourceVserver;
	private String sourceSnapshot;
	private Long transferProgress;

	/**
	 * The annotation sits on the getter, not the field, so JAXB reads and writes this value
	 * through the get/set pair; without the setter the element could not be filled on unmarshal.
	 */
	@XmlElement(name = "destination-location")
	public String getDestinationLocation() {
		return destinationLocation;
	}

	public void setDestinationLocation(String destinationLocation) {
		this.destinationLocation = destinationLocation;
	}

	@XmlElement(name = "destination-volume")
	public String getDestinationVolume() {
		return destinationVolume;
	}

	public void setDestinationVolume(String destinationVolume) {
		this.destinationVolume = destinationVolume;
	}

	@XmlElement(name = "destination-vserver")
	public String getDestinationVserver() {
		return destinationVserver;
	}

	public void setDestinationVserver(String destinationVserver) {
		this.destinationVserver = destinationVserver;
	}

	/**
	 * Boxed, so the result is null when is-constituent is absent. Unboxing it to boolean then
	 * throws NullPointerException.
	 */
	@XmlElement(name = "is-constituent")
	public Boolean isConstituent() {
		return isConstituent;
	}

	public void setConstituent(Boolean isConstituent) {
		this.isConstituent = isConstituent;
	}

	@XmlElement(name = "progress-last-updated")
	public Integer getProgressLastUpdated() {
		return progressLastUpdated;
	}

	public void setProgressLastUpdated(Integer progressLastUpdated) {
		this.progressLastUpdated = progressLastUpdated;
	}

	@XmlElement(name = "relationship-id")
	public String getRelationshipId() {
		return relationshipId;
	}

	public void setRelationshipId(String relationshipId) {
		this.relationshipId = relationshipId;
	}

	/**
	 * Status and type also stay raw strings, so any text in the XML is accepted as it is.
	 */
	@XmlElement(name = "relationship-status")
	public String getRelationshipStatus() {
		return relationshipStatus;
	}

	public void setRelationshipStatus(String relationshipStatus) {
		this.relationshipStatus = relationshipStatus;
	}

	@XmlElement(name = "relationship-type")
	public String getRelationshipType() {
		return relationshipType;
	}

	public void setRelationshipType(String relationshipType) {
		this.relationshipType = relationshipType;
	}

	@XmlElement(name = "source-location")
	public String getSourceLocation() {
		return sourceLocation;
	}

	public void setSourceLocation(String sourceLocation) {
		this.sourceLocation = sourceLocation;
	}

	@XmlElement(name = "source-volume")
	public String getSourceVolume() {
		return sourceVolume;
	}

	public void setSourceVolume(String sourceVolume) {
		this.sourceVolume = sourceVolume;
	}

	@XmlElement(name = "source-volume-node")
	public String getSourceVolumeNode() {
		return sourceVolumeNode;
	}

	public void setSourceVolumeNode(String sourceVolumeNode) {
		this.sourceVolumeNode = sourceVolumeNode;
	}

	@XmlElement(name = "source-vserver")
	public String getSourceVserver() {
		return sourceVserver;
	}

	public void setSourceVserver(String sourceVserver) {
		this.sourceVserver = sourceVserver;
	}

	/**
	 * Long, matching transferProgress in NetappSnapmirror, so the value copies across without
	 * conversion.
	 */
	@XmlElement(name = "transfer-progress")
	public Long getTransferProgress() {
		return transferProgress;
	}

	public void setTransferProgress(Long transferProgress) {
		this.transferProgress = transferProgress;
	}

	public String getSourceSnapshot() {
		return sourceSnapshot;
	}

	public void setSourceSnapshot(String sourceSnapshot) {
		this.sourceSnapshot = sourceSnapshot;
	}
}

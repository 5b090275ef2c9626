/*
 * Holds the parameters of a snapmirror-create request as a JAXB bean that marshals to and from
 * XML. Callers fill it through setters, then may check one of two alternative completeness tests:
 * isValid for the volume and vserver form, isValid7m for the location form. Only getters that
 * carry an element annotation take part in binding, so some properties exist only in memory. All
 * fields start as null, and nothing here sets defaults.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * With access type NONE on the next line, JAXB binds nothing by default, so only the annotated
 * getter and setter pairs below become child elements of this root.
 */
@XmlRootElement(name = "snapmirror-create")
@XmlAccessorType(XmlAccessType.NONE)
public class NetappSnapmirrorCreate {

	/**
	 * JAXB leaves out an element whose property is null, so a field that is never set produces no
	 * element rather than an empty one.
	 */
	private String sourceCluster = null;
	private String sourceVserver = null;
	private String sourceVolume = null;
	private String destinationCluster = null;
	private String destinationVserver = null;
	private String destinationVolume = null;
	private String relationshipType = null;
	private String policy = null;
	private String schedule = null;
	/**
	 * The two location fields have no element annotation, so they are never written to or read
	 * from XML here and only feed isValid7m.
	 */
	private String sourceLocation = null;
	private String destinationLocation = null;
	private String sourceSnapshot = null;
	/**
	 * This field is unannotated and stays out of the XML, unlike sourceSnapshot above it.
	 */
	private String destinationSnapshot = null;
	/**
	 * Because it is boxed, it can stay null and the element is then omitted, whereas a primitive
	 * int would always be written, as 0 when unset.
	 */
	private Integer maxTransferRate = null;

	/**
	 * True only when sourceVolume, destinationVserver and destinationVolume are all non-null.
	 * Empty strings pass this check. Clusters, sourceVserver, policy, schedule and rate are not
	 * required here.
	 */
	public boolean isValid() {
		if (sourceVolume != null && destinationVserver != null && destinationVolume != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only when sourceLocation and destinationLocation are both non-null. Empty strings pass,
	 * and no other field is checked.
	 */
	public boolean isValid7m() {
		if (sourceLocation != null && destinationLocation != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Element names use hyphens, as the API names them. Each name must match the receiving side
	 * character for character.
	 */
	@XmlElement(name = "source-cluster")
	public String getSourceCluster() {
		return sourceCluster;
	}

	/**
	 * JAXB pairs this setter with the annotated getter by property name, so the get/set naming
	 * must match for unmarshalling to fill the field.
	 */
	public void setSourceCluster(String sourceCluster) {
		this.sourceCluster = sourceCluster;
	}

	@XmlElement(name = "source-vserver")
	public String getSourceVserver() {
		return sourceVserver;
	}

	public void setSourceVserver(String sourceVserver) {
		this.sourceVserver = sourceVserver;
	}

	@XmlElement(name = "source-volume")
	public String getSourceVolume() {
		return sourceVolume;
	}

	public void setSourceVolume(String sourceVolume) {
		this.sourceVolume = sourceVolume;
	}

	@XmlElement(name = "destination-cluster")
	public String getDestinationCluster() {
		return destinationCluster;
	}

	public void setDestinationCluster(String destinationCluster) {
		this.destinationCluster = destinationCluster;
	}

	@XmlElement(name = "destination-vserver")
	public String getDestinationVserver() {
		return destinationVserver;
	}

	public void setDestinationVserver(String destinationVserver) {
		this.destinationVserver = destinationVserver;
	}

	@XmlElement(name = "destination-volume")
	public String getDestinationVolume() {
		return destinationVolume;
	}

	public void setDestinationVolume(String destinationVolume) {
		this.destinationVolume = destinationVolume;
	}

	@XmlElement(name = "relationship-type")
	public String getRelationshipType() {
		return relationshipType;
	}

	public void setRelationshipType(String relationshipType) {
		this.relationshipType = relationshipType;
	}

	@XmlElement(name = "policy")
	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	@XmlElement(name = "schedule")
	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public String getSourceLocation() {
		return sourceLocation;
	}

	public void setSourceLocation(String sourceLocation) {
		this.sourceLocation = sourceLocation;
	}

	public String getDestinationLocation() {
		return destinationLocation;
	}

	public void setDestinationLocation(String destinationLocation) {
		this.destinationLocation = destinationLocation;
	}

	@XmlElement(name = "source-snapshot")
	public String getSourceSnapshot() {
		return sourceSnapshot;
	}

	public void setSourceSnapshot(String sourceSnapshot) {
		this.sourceSnapshot = sourceSnapshot;
	}

	public String getDestinationSnapshot() {
		return destinationSnapshot;
	}

	public void setDestinationSnapshot(String destinationSnapshot) {
		this.destinationSnapshot = destinationSnapshot;
	}

	/**
	 * Integer here, whereas NetappSnapmirror holds maxTransferRate as Long.
	 */
	@XmlElement(name = "max-transfer-rate")
	public Integer getMaxTransferRate() {
		return maxTransferRate;
	}

	/**
	 * Passing null clears the limit and drops the element from the next marshalled output.
	 */
	public void setMaxTransferRate(Integer maxTransferRate) {
		this.maxTransferRate = maxTransferRate;
	}
}

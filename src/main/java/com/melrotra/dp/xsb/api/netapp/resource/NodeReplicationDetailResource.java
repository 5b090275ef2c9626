/*
 * Flat resource view of one snapmirror relationship, filled by copying fields from a
 * NetappSnapmirror in the constructor. It adds a derived replication type and inherits link
 * support from BaseResourcesSupport, so assemblers can attach links after construction. The
 * schedule object is unwrapped into this resource's own JSON, and the remaining members are plain
 * accessors.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.BaseResourcesSupport;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirror;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorSchedule;

public class NodeReplicationDetailResource extends BaseResourcesSupport {

	/**
	 * Derived from the relationship type in the constructor, never read from the source directly.
	 */
	public static enum NodeReplicationType {
		NETAPP_SNAPVAULT, NETAPP_SNAPMIRROR
	}

	/**
	 * Taken from the snapmirror primary key, and used as the last path segment of this
	 * replication's links.
	 */
	private String replicationId;
	private String sourceCluster;
	private String sourceVserver;
	private String sourceVolume;
	private String sourceLocation;
	private String destinationCluster;
	private String destinationVserver;
	private String destinationVolume;
	private String destinationLocation;
	private String policy;

	/**
	 * The schedule's properties are written at the top level of this resource's JSON instead of
	 * under a nested schedule object.
	 */
	@JsonUnwrapped
	private NetappSnapmirrorSchedule schedule;

	private String currentTransferError;
	private String currentTransferType;
	/**
	 * The Long fields stay null when the source gives no value, so consumers must allow for
	 * missing numbers.
	 */
	private Long lagTime;
	private Long lastTransferDuration;
	private Long lastTransferEndTimestamp;
	private String lastTransferError;
	private Long transferProgress;
	private String state;
	private String status;
	private NodeReplicationType replicationType;

	/**
	 * Copies each source field one-to-one, except the last transfer end timestamp, which is
	 * converted to a long, and the replication type, which is computed. The argument must not be
	 * null, because its first getter is called without a check.
	 */
	public NodeReplicationDetailResource(NetappSnapmirror snapmirror) {
		// The primary key becomes the replication id that buildLinks later puts into every link
		// URL.
		this.setReplicationId(snapmirror.getPrimaryKey());
		this.setSchedule(snapmirror.getSchedule());
		this.setPolicy(snapmirror.getPolicy());
		this.setSourceLocation(snapmirror.getSourceLocation());
		this.setSourceCluster(snapmirror.getSourceCluster());
		this.setSourceVserver(snapmirror.getSourceVserver());
		this.setSourceVolume(snapmirror.getSourceVolume());
		this.setDestinationLocation(snapmirror.getDestinationLocation());
		this.setDestinationCluster(snapmirror.getDestinationCluster());
		this.setDestinationVserver(snapmirror.getDestinationVServer());
		this.setDestinationVolume(snapmirror.getDestinationVolume());
		this.setCurrentTransferError(snapmirror.getCurrentTransferError());
		this.setCurrentTransferType(snapmirror.getCurrentTransferType());
		this.setLagTime(snapmirror.getLagTime());
		this.setLastTransferDuration(snapmirror.getLastTransferDuration());
		// The null check is needed because calling longValue on a missing timestamp would throw a
		// NullPointerException; without a value the field stays null.
		if (snapmirror.getLastTransferEndTimestamp() != null)
			this.setLastTransferEndTimestamp(snapmirror.getLastTransferEndTimestamp().longValue());
		this.setLastTransferError(snapmirror.getLastTransferError());
		this.setTransferProgress(snapmirror.getTransferProgress());
		this.setState(snapmirror.getState());
		this.setStatus(snapmirror.getStatus());
		// Only the exact, case-sensitive string "vault" yields NETAPP_SNAPVAULT. A null type or
		// any other string, such as "Vault", falls to NETAPP_SNAPMIRROR. The null test comes first
		// so that equals is never called on null.
		if (snapmirror.getRelationshipType() != null && snapmirror.getRelationshipType().equals("vault"))
			this.setReplicationType(NodeReplicationType.NETAPP_SNAPVAULT);
		else
			this.setReplicationType(NodeReplicationType.NETAPP_SNAPMIRROR);

	}

	public String getReplicationId() {
		return replicationId;
	}

	public void setReplicationId(String replicationId) {
		this.replicationId = replicationId;
	}

	public String getSourceCluster() {
		return sourceCluster;
	}

	public void setSourceCluster(String sourceCluster) {
		this.sourceCluster = sourceCluster;
	}

	public String getSourceVserver() {
		return sourceVserver;
	}

	public void setSourceVserver(String sourceVserver) {
		this.sourceVserver = sourceVserver;
	}

	public String getSourceVolume() {
		return sourceVolume;
	}

	public void setSourceVolume(String sourceVolume) {
		this.sourceVolume = sourceVolume;
	}

	public String getDestinationCluster() {
		return destinationCluster;
	}

	public void setDestinationCluster(String destinationCluster) {
		this.destinationCluster = destinationCluster;
	}

	public String getDestinationVserver() {
		return destinationVserver;
	}

	public void setDestinationVserver(String destinationVserver) {
		this.destinationVserver = destinationVserver;
	}

	public String getDestinationVolume() {
		return destinationVolume;
	}

	public void setDestinationVolume(String destinationVolume) {
		this.destinationVolume = destinationVolume;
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

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	public NetappSnapmirrorSchedule getSchedule() {
		return schedule;
	}

	public void setSchedule(NetappSnapmirrorSchedule schedule) {
		this.schedule = schedule;
	}

	public String getCurrentTransferError() {
		return currentTransferError;
	}

	public void setCurrentTransferError(String currentTransferError) {
		this.currentTransferError = currentTransferError;
	}

	public Long getLagTime() {
		return lagTime;
	}

	public void setLagTime(Long lagTime) {
		this.lagTime = lagTime;
	}

	public Long getLastTransferDuration() {
		return lastTransferDuration;
	}

	public void setLastTransferDuration(Long lastTransferDuration) {
		this.lastTransferDuration = lastTransferDuration;
	}

	/**
	 * Null when the source snapmirror had no end timestamp.
	 */
	public Long getLastTransferEndTimestamp() {
		return lastTransferEndTimestamp;
	}

	public void setLastTransferEndTimestamp(Long lastTransferTimestamp) {
		this.lastTransferEndTimestamp = lastTransferTimestamp;
	}

	public String getLastTransferError() {
		return lastTransferError;
	}

	public void setLastTransferError(String lastTransferError) {
		this.lastTransferError = lastTransferError;
	}

	public Long getTransferProgress() {
		return transferProgress;
	}

	public void setTransferProgress(Long transferProgress) {
		this.transferProgress = transferProgress;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCurrentTransferType() {
		return currentTransferType;
	}

	public void setCurrentTransferType(String currentTransferType) {
		this.currentTransferType = currentTransferType;
	}

	public NodeReplicationType getReplicationType() {
		return replicationType;
	}

	public void setReplicationType(NodeReplicationType replicationType) {
		this.replicationType = replicationType;
	}

}

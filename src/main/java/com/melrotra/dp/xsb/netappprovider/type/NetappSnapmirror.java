/*
 * Carries the attributes of one mirror relationship as a flat data object: endpoints (clusters,
 * volumes, vservers, systems, locations, address lists), health and status strings, snapshot names
 * and timestamps, transfer counters and rates, plus two nested schedule objects. Every field is a
 * boxed type, array or object reference with a plain getter and setter and no validation, so null
 * stands for a value never set and callers must check before unboxing. Some fields carry
 * ECSchemaProperty metadata declaring a unit, type or lower bound, and toString renders the whole
 * object through reflection.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * No constructor is declared, so the implicit no-argument one leaves every field null until a
 * setter runs; no setter rejects, converts or copies what it is given.
 */
public class NetappSnapmirror extends DTOProviderBase {

	/**
	 * A Boolean wrapper rather than boolean, so null (not reported) stays distinct from false;
	 * unboxing an unset value throws NullPointerException.
	 */
	private Boolean     isAvailable;
	private String      baseSnapshot;
	private String      contents;
	private String      currentTransferError;
	private String      currentTransferType;
	private String      destinationLocation;
	/**
	 * Long and Integer fields get no default of zero either, so arithmetic or comparison on an
	 * unset value fails at unboxing rather than treating it as 0.
	 */
	private Long    	lagTime;
	private Long    	lastTransferDuration;
	private String      lastTransferFrom;
	/**
	 * The annotation declares this count in bytes with a lower bound of 0; setLastTransferSize
	 * does not check that bound, so a negative value is stored as given.
	 */
	@ECSchemaProperty(unit = "byte", minValue = "0")
	private Long    	lastTransferSize;
	private String      lastTransferType;
	/**
	 * Declared as a unixdate with minimum 0 and held as Integer, the same typing as the three
	 * timestamp fields further down; progressLastUpdated is also an Integer but carries no such
	 * annotation.
	 */
	@ECSchemaProperty(type = "unixdate", minValue = "0")
	private Integer 	mirrorTimestamp;
	private String      sourceLocation;
	private String      state;
	private String      status;
	private Long    	transferProgress;
	
	/**
	 * Nested schedule objects are held by reference, and their getters return that same instance,
	 * so changes made through a returned schedule alter this object too.
	 */
	private NetappSnapmirrorSchedule schedule;
	private NetappSnapmirrorSyncSchedule syncSchedule;
	private String mirrorType;

	/**
	 * Address arrays are stored and returned as the same array reference with no copy, so editing
	 * an element through either side changes this object's state.
	 */
	private String[] srcAddresses;
	private String[] dstAddresses;
	private String currentTransferPriority;
	private String destinationCluster;
	private String destinationVolume;
	private String destinationVolumeNode;
	private String destinationVServer;
	private String exportedSnapshot;
	private String newestSnapshot;
	private String policy;
	private String relationshipControlPlane;
	private String relationshipId;
	private String relationshipStatus;
	private String relationshipType;
	private String sourceCluster;
	private String sourceVolume;
	private String sourceVserver;
	private String transferSnapshot;
	/**
	 * Held as text, not a number; a caller needing a count must parse it and handle null or
	 * non-numeric content.
	 */
	private String tries;
	private String unhealthyReason;
	private String vserver;
	private String sourceSystem;
	private String destinationSystem;
	/**
	 * Shares mirrorTimestamp's unixdate typing and lower bound of 0, as do the two annotated
	 * timestamps below.
	 */
	@ECSchemaProperty(type="unixdate",minValue="0")
	private Integer exportedSnapshotTimestamp;
	@ECSchemaProperty(type="unixdate",minValue="0")
	private Integer lastTransferEndTimestamp;
	/**
	 * Error codes follow the same no-copy rule as the address arrays.
	 */
	private Integer [] lastTransferErrorCodes;
	@ECSchemaProperty(type="unixdate",minValue="0")
	private Integer newestSnapshotTimestamp;
	private Integer progressLastUpdated;
	private Long currentMaxTransferRate;
	private Long maxTransferRate;
	private Long relationshipProgress;
	private Long snapshotCheckpoint;
	private Long snapshotProgress;
	private String lastTransferError;

	private Boolean isHealthy;
	private Boolean isConstituent;

	public Boolean getIsAvailable() {
		return isAvailable;
	}

	public void setIsAvailable(Boolean isAvailable) {
		this.isAvailable = isAvailable;
	}

	public String getBaseSnapshot() {
		return baseSnapshot;
	}

	public void setBaseSnapshot(String baseSnapshot) {
		this.baseSnapshot = baseSnapshot;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getCurrentTransferError() {
		return currentTransferError;
	}

	public void setCurrentTransferError(String currentTransferError) {
		this.currentTransferError = currentTransferError;
	}

	public String getCurrentTransferType() {
		return currentTransferType;
	}

	public void setCurrentTransferType(String currentTransferType) {
		this.currentTransferType = currentTransferType;
	}

	public String getDestinationLocation() {
		return destinationLocation;
	}

	public void setDestinationLocation(String destinationLocation) {
		this.destinationLocation = destinationLocation;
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

	public String getLastTransferFrom() {
		return lastTransferFrom;
	}

	public void setLastTransferFrom(String lastTransferFrom) {
		this.lastTransferFrom = lastTransferFrom;
	}

	public Long getLastTransferSize() {
		return lastTransferSize;
	}

	public void setLastTransferSize(Long lastTransferSize) {
		this.lastTransferSize = lastTransferSize;
	}

	public String getLastTransferType() {
		return lastTransferType;
	}

	public void setLastTransferType(String lastTransferType) {
		this.lastTransferType = lastTransferType;
	}

	public Integer getMirrorTimestamp() {
		return mirrorTimestamp;
	}

	public void setMirrorTimestamp(Integer mirrorTimestamp) {
		this.mirrorTimestamp = mirrorTimestamp;
	}

	public String getSourceLocation() {
		return sourceLocation;
	}

	public void setSourceLocation(String sourceLocation) {
		this.sourceLocation = sourceLocation;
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

	public Long getTransferProgress() {
		return transferProgress;
	}

	public void setTransferProgress(Long transferProgress) {
		this.transferProgress = transferProgress;
	}

	public NetappSnapmirrorSchedule getSchedule() {
		return schedule;
	}

	public void setSchedule(NetappSnapmirrorSchedule schedule) {
		this.schedule = schedule;
	}

	public NetappSnapmirrorSyncSchedule getSyncSchedule() {
		return syncSchedule;
	}

	public void setSyncSchedule(NetappSnapmirrorSyncSchedule syncSchedule) {
		this.syncSchedule = syncSchedule;
	}

	public String getMirrorType() {
		return mirrorType;
	}

	public void setMirrorType(String mirrorType) {
		this.mirrorType = mirrorType;
	}

	/**
	 * Builds the text by commons-lang reflection, so every non-static, non-transient field,
	 * including inherited ones and any added later, is printed on its own line with null shown for
	 * unset values; no field is left out.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
	}

	public String getCurrentTransferPriority() {
		return currentTransferPriority;
	}

	public void setCurrentTransferPriority(String currentTransferPriority) {
		this.currentTransferPriority = currentTransferPriority;
	}

	public String getDestinationCluster() {
		return destinationCluster;
	}

	public void setDestinationCluster(String destinationCluster) {
		this.destinationCluster = destinationCluster;
	}

	public String getDestinationVolume() {
		return destinationVolume;
	}

	public void setDestinationVolume(String destinationVolume) {
		this.destinationVolume = destinationVolume;
	}

	public String getDestinationVolumeNode() {
		return destinationVolumeNode;
	}

	public void setDestinationVolumeNode(String destinationVolumeNode) {
		this.destinationVolumeNode = destinationVolumeNode;
	}

	public String getDestinationVServer() {
		return destinationVServer;
	}

	public void setDestinationVServer(String destinationVServer) {
		this.destinationVServer = destinationVServer;
	}

	public String getExportedSnapshot() {
		return exportedSnapshot;
	}

	public void setExportedSnapshot(String exportedSnapshot) {
		this.exportedSnapshot = exportedSnapshot;
	}

	public String getNewestSnapshot() {
		return newestSnapshot;
	}

	public void setNewestSnapshot(String newestSnapshot) {
		this.newestSnapshot = newestSnapshot;
	}

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	public String getRelationshipControlPlane() {
		return relationshipControlPlane;
	}

	public void setRelationshipControlPlane(String relationshipControlPlane) {
		this.relationshipControlPlane = relationshipControlPlane;
	}

	public String getRelationshipId() {
		return relationshipId;
	}

	public void setRelationshipId(String relationshipId) {
		this.relationshipId = relationshipId;
	}

	public String getRelationshipStatus() {
		return relationshipStatus;
	}

	public void setRelationshipStatus(String relationshipStatus) {
		this.relationshipStatus = relationshipStatus;
	}

	public String getRelationshipType() {
		return relationshipType;
	}

	public void setRelationshipType(String relationshipType) {
		this.relationshipType = relationshipType;
	}

	public String getSourceCluster() {
		return sourceCluster;
	}

	public void setSourceCluster(String sourceCluster) {
		this.sourceCluster = sourceCluster;
	}

	public String getSourceVolume() {
		return sourceVolume;
	}

	public void setSourceVolume(String sourceVolume) {
		this.sourceVolume = sourceVolume;
	}

	public String getSourceVserver() {
		return sourceVserver;
	}

	public void setSourceVserver(String sourceVserver) {
		this.sourceVserver = sourceVserver;
	}

	public String getTransferSnapshot() {
		return transferSnapshot;
	}

	public void setTransferSnapshot(String transferSnapshot) {
		this.transferSnapshot = transferSnapshot;
	}

	public String getTries() {
		return tries;
	}

	public void setTries(String tries) {
		this.tries = tries;
	}

	public String getUnhealthyReason() {
		return unhealthyReason;
	}

	public void setUnhealthyReason(String unhealthyReason) {
		this.unhealthyReason = unhealthyReason;
	}

	public String getVserver() {
		return vserver;
	}

	public void setVserver(String vserver) {
		this.vserver = vserver;
	}

	public Integer getExportedSnapshotTimestamp() {
		return exportedSnapshotTimestamp;
	}

	public void setExportedSnapshotTimestamp(Integer exportedSnapshotTimestamp) {
		this.exportedSnapshotTimestamp = exportedSnapshotTimestamp;
	}

	public Integer getLastTransferEndTimestamp() {
		return lastTransferEndTimestamp;
	}

	public void setLastTransferEndTimestamp(Integer lastTransferEndTimestamp) {
		this.lastTransferEndTimestamp = lastTransferEndTimestamp;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public Integer[] getLastTransferErrorCodes() {
		return lastTransferErrorCodes;
	}

	public void setLastTransferErrorCodes(Integer[] lastTransferErrorCodes) {
		this.lastTransferErrorCodes = lastTransferErrorCodes;
	}

	public Integer getNewestSnapshotTimestamp() {
		return newestSnapshotTimestamp;
	}

	public void setNewestSnapshotTimestamp(Integer newestSnapshotTimestamp) {
		this.newestSnapshotTimestamp = newestSnapshotTimestamp;
	}

	public Integer getProgressLastUpdated() {
		return progressLastUpdated;
	}

	public void setProgressLastUpdated(Integer progressLastUpdated) {
		this.progressLastUpdated = progressLastUpdated;
	}

	public Long getCurrentMaxTransferRate() {
		return currentMaxTransferRate;
	}

	public void setCurrentMaxTransferRate(Long currentMaxTransferRate) {
		this.currentMaxTransferRate = currentMaxTransferRate;
	}

	/**
	 * Independent of currentMaxTransferRate; the two are set separately and nothing here keeps
	 * them consistent.
	 */
	public Long getMaxTransferRate() {
		return maxTransferRate;
	}

	public void setMaxTransferRate(Long maxTrasferRate) {
		this.maxTransferRate = maxTrasferRate;
	}

	public Long getRelationshipProgress() {
		return relationshipProgress;
	}

	public void setRelationshipProgress(Long relationshipProgress) {
		this.relationshipProgress = relationshipProgress;
	}

	public Long getSnapshotCheckpoint() {
		return snapshotCheckpoint;
	}

	public void setSnapshotCheckpoint(Long snapshotCheckpoint) {
		this.snapshotCheckpoint = snapshotCheckpoint;
	}

	public Long getSnapshotProgress() {
		return snapshotProgress;
	}

	public void setSnapshotProgress(Long snapshotProgress) {
		this.snapshotProgress = snapshotProgress;
	}

	/**
	 * Returns the Boolean wrapper, which is null until setIsHealthy runs; using it directly as an
	 * if condition unboxes it and throws NullPointerException when unset.
	 */
	public Boolean isHealthy() {
		return isHealthy;
	}

	public void setIsHealthy(Boolean isHealthy) {
		this.isHealthy = isHealthy;
	}

	/**
	 * Same null rule as isHealthy: null until setIsConstituent is called.
	 */
	public Boolean isConstituent() {
		return isConstituent;
	}

	public void setIsConstituent(Boolean isConstituent) {
		this.isConstituent = isConstituent;
	}

	public String[] getDstAddresses() {
		return dstAddresses;
	}

	/**
	 * Keeps the caller's array directly, so later writes to that array show up in what
	 * getDstAddresses returns.
	 */
	public void setDstAddresses(String[] dstAddresses) {
		this.dstAddresses = dstAddresses;
	}

	public String[] getSrcAddresses() {
		return srcAddresses;
	}

	public void setSrcAddresses(String[] srcAddresses) {
		this.srcAddresses = srcAddresses;
	}

	public String getLastTransferError() {
		return lastTransferError;
	}

	public void setLastTransferError(String lastTransferError) {
		this.lastTransferError = lastTransferError;
	}

	public String getSourceSystem() {
		return sourceSystem;
	}

	public void setSourceSystem(String sourceSystem) {
		this.sourceSystem = sourceSystem;
	}

	public String getDestinationSystem() {
		return destinationSystem;
	}

	public void setDestinationSystem(String destinationSystem) {
		this.destinationSystem = destinationSystem;
	}

}

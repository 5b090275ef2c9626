/*
 * Collects what is known about one source-to-destination replication in a single mutable bean. It
 * holds identifiers for the nodes, volumes, vservers, snapshots and storage resources on each
 * side, transfer progress and timing figures, consistency group settings, and live connection
 * objects. Callers fill it through setters and read it back through getters. No method reads
 * another field or needs calls in any order. Spring Data mapping skips startTime and the four
 * connection handles, so a mapped copy comes back with those left null.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.Calendar;

import org.springframework.data.annotation.Transient;

/**
 * Mutable holder for one replication between a source and a destination. Fields are
 * package-private, and every accessor stores or returns the value unchanged. There is no
 * validation and no default apart from the primitive consistencyGrpEnabled.
 */
public class ReplicationInfo {
    /**
     * Source-side names and ids, each an independent String, so nothing keeps a name, its UUID and
     * its provider id pointing at the same object.
     */
    String sourceNode;
    String sourceVolume;
    String sourceVserver;
    String sourceVolumeUUID;
    String sourceSnapshot;
    String sourceNodeProviderId;
    String sourceSiteId;
    String sourceStorageResourceId;
    String sourceVfiler;
    String replicationTaskId;

    /**
     * Destination-side counterparts; the destination side also carries node, aggregate and vserver
     * UUIDs that the source side lacks, so code that mirrors a relationship cannot copy fields
     * one-for-one.
     */
    String destinationVolume;
    String destinationNode;
    String destinationVserver;
    String destinationNodeUUID;
    String destinationVolumeUUID;
    String destinationNodeProviderId;
    String destinationSiteId;
    String destinationAggregateUUID;
    String destinationVserverUUID;
    String destinationSnapshot;

    /**
     * The name gives the unit as seconds; nothing here converts it.
     */
    Integer cyclePeriodInSeconds;
    /**
     * Flash copy, storage resource and LUN identifiers for the destination; all are optional
     * Strings with no link to the volume fields above.
     */
    String destinationFlashCopyId;
    String destinationFlashCopyPrefix;
    String destinationStorageResourceId;
    String destinationLunId;
    String destinationFlashCopyTargetId;
    /**
     * Primitive, so it reads false when never set. Every other flag-like or numeric field here can
     * be null.
     */
    boolean consistencyGrpEnabled;
    /**
     * Group id and name are stored apart from consistencyGrpEnabled, so a group can be named while
     * the flag still reads false.
     */
    String consistencyGrpId;
    String consistencyGrpName;

    @Transient
    Calendar startTime;
    /** The source system's time zone, in which its freeze times are read. */
    String timezone;
    /**
     * policyName and systemPolicy are two unrelated fields; setting one leaves the other
     * untouched.
     */
    String policyName;
    String destinationVfiler;

    /**
     * Live connection handles of any type. The transient modifier keeps them out of Java
     * serialization, and Spring Data also skips transient fields when mapping.
     */
    transient Object destinationConnection;
    transient Object sourceConnection;
    transient Object destinationVserverConnection;
    transient Object sourceVserverConnection;

    String systemPolicy;

    /**
     * Free-form text; null only means nothing has been stored, and the class gives no way to tell
     * that apart from a successful transfer.
     */
    String transferError;

    /**
     * A free-form String, unlike replicationType, which can only hold one of the enum values or
     * null.
     */
    String transferType;

    String baseSnapshot;

    /**
     * Durations, sizes and rates are boxed Long and stay null until set, so callers must check for
     * null before unboxing.
     */
    Long lagTime;
    /**
     * No unit is fixed for these durations in code, unlike cyclePeriodInSeconds, whose unit at
     * least appears in its name.
     */
    Long transferDuration;
    Long transferProgress;
    /**
     * These two timestamps are Integer, unlike the Long time fields, so they hold values only up
     * to 2,147,483,647.
     */
    Integer transferEndTimeStamp;
    Integer replicationTimeStamp;
    /**
     * freezeTime is Long, so copying it into either Integer timestamp field needs a range check;
     * for example 3,000,000,000 exceeds Integer's maximum of 2,147,483,647.
     */
    Long freezeTime;
    /**
     * Integer here while transferRate is Long. Copying transferRate into this field needs a range
     * check.
     */
    Integer maxTransferRate;
    /**
     * Each figure is set on its own: nothing keeps transferRemain at or below transferSize or
     * derives transferEstRemainTime from transferRemain and transferRate. A caller wanting that
     * estimate must compute it, e.g. 600 remaining at a rate of 20 per second gives 30 seconds.
     */
    Long transferSize;
    Long transferRemain;
    Long transferEstRemainTime;
    Long transferRate;


    /**
     * state and status are separate free-form strings; nothing here ties one to the other.
     */
    String state;
    String status;

    /**
     * Null until set; only two enum values exist, so a switch on it must also handle null.
     */
    ReplicationType replicationType;
    /**
     * An own field; the class extends no base type, so getName and setName here are the only place
     * the name lives.
     */
    String name;

    /**
     * Nested enum, referred to from outside as ReplicationInfo.ReplicationType.
     */
    public enum ReplicationType {
        NETAPP_SNAPMIRROR, NETAPP_SNAPVAULT
    }

    /**
     * A snapmirror relationship of the extended data protection type (version-flexible), not the
     * plain data protection type.
     */
    boolean extendeDPRelationship;

    /**
     * Bean-based mappers take the property name extendeDPRelationship from this accessor pair, so
     * renaming either accessor changes the mapped key.
     */
    public boolean isExtendeDPRelationship() {
        return extendeDPRelationship;
    }

    public void setExtendeDPRelationship(boolean extendeDPRelationship) {
        this.extendeDPRelationship = extendeDPRelationship;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    /**
     * Returns the stored Calendar itself, so a caller that mutates it also changes this object's
     * start time.
     */
    public Calendar getStartTime() {
        return startTime;
    }

    /**
     * Keeps the caller's Calendar instance; later changes made through that reference show up here
     * too.
     */
    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public String getTimezone() {
        return timezone;
    }

    /**
     * Stored as a String; nothing checks that it names a valid time zone.
     */
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getDestinationFlashCopyId() {
        return destinationFlashCopyId;
    }

    public void setDestinationFlashCopyId(String destinationFlashCopyId) {
        this.destinationFlashCopyId = destinationFlashCopyId;
    }

    public String getDestinationFlashCopyPrefix() {
        return destinationFlashCopyPrefix;
    }

    public void setDestinationFlashCopyPrefix(String destinationFlashCopyPrefix) {
        this.destinationFlashCopyPrefix = destinationFlashCopyPrefix;
    }

    public String getSourceNode() {
        return sourceNode;
    }

    public void setSourceNode(String sourceNode) {
        this.sourceNode = sourceNode;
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

    public String getSourceSiteId() {
        return sourceSiteId;
    }

    public void setSourceSiteId(String sourceSiteId) {
        this.sourceSiteId = sourceSiteId;
    }

    public String getDestinationVolume() {
        return destinationVolume;
    }

    public void setDestinationVolume(String destinationVolume) {
        this.destinationVolume = destinationVolume;
    }

    public String getDestinationNode() {
        return destinationNode;
    }

    public void setDestinationNode(String destinationNode) {
        this.destinationNode = destinationNode;
    }

    public String getDestinationVserver() {
        return destinationVserver;
    }

    public void setDestinationVserver(String destinationVserver) {
        this.destinationVserver = destinationVserver;
    }

    public String getDestinationNodeUUID() {
        return destinationNodeUUID;
    }

    public void setDestinationNodeUUID(String destinationNodeUUID) {
        this.destinationNodeUUID = destinationNodeUUID;
    }

    public String getSystemPolicy() {
        return systemPolicy;
    }

    public void setSystemPolicy(String systemPolicy) {
        this.systemPolicy = systemPolicy;
    }

    public Long getLagTime() {
        return lagTime;
    }

    public void setLagTime(Long lagTime) {
        this.lagTime = lagTime;
    }

    public Long getTransferDuration() {
        return transferDuration;
    }

    /**
     * The parameter is called lastTransferDuration, but it writes the same transferDuration field
     * the getter returns.
     */
    public void setTransferDuration(Long lastTransferDuration) {
        this.transferDuration = lastTransferDuration;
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

    public ReplicationType getReplicationType() {
        return replicationType;
    }

    public void setReplicationType(ReplicationType replicationType) {
        this.replicationType = replicationType;
    }
    
    /**
     * The connection accessors accept and return plain Object, so callers must cast back to the
     * concrete type they stored.
     */
    public void setDestinationConnection(Object addr) {
        this.destinationConnection = addr;
    }
    
    public Object getDestinationConnection() {
        return this.destinationConnection;
    }
    
    /**
     * The vserver connections are kept apart from the node connections, so each side can hold two
     * handles at once.
     */
    public void setDestinationVserverConnection(Object addr) {
        this.destinationVserverConnection = addr;
    }
    
    public Object getDestinationVserverConnection() {
        return this.destinationVserverConnection;
    }
    
    public void setSourceConnection(Object addr) {
        this.sourceConnection = addr;
    }
    
    public Object getSourceConnection() {
        return this.sourceConnection;
    }
    
    public void setSourceVserverConnection(Object addr) {
        this.sourceVserverConnection = addr;
    }
    
    public Object getSourceVserverConnection() {
        return this.sourceVserverConnection;
    }    
    

    public Integer getReplicationTimeStamp() {
        return replicationTimeStamp;
    }

    /**
     * Takes Integer; a caller holding a long epoch value must narrow it, e.g. with
     * Math.toIntExact, which throws when the value is out of Integer range.
     */
    public void setReplicationTimeStamp(Integer replicationTimeStamp) {
        this.replicationTimeStamp = replicationTimeStamp;
    }

    public String getSourceVolumeUUID() {
        return sourceVolumeUUID;
    }

    public void setSourceVolumeUUID(String sourceVolumeUUID) {
        this.sourceVolumeUUID = sourceVolumeUUID;
    }

    public String getDestinationVolumeUUID() {
        return destinationVolumeUUID;
    }

    public void setDestinationVolumeUUID(String destinationVolumeUUID) {
        this.destinationVolumeUUID = destinationVolumeUUID;
    }

    public String getSourceSnapshot() {
        return sourceSnapshot;
    }

    public void setSourceSnapshot(String sourceSnapshot) {
        this.sourceSnapshot = sourceSnapshot;
    }

    public String getTransferError() {
        return transferError;
    }

    public void setTransferError(String transferError) {
        this.transferError = transferError;
    }

    public String getTransferType() {
        return transferType;
    }

    public void setTransferType(String transferType) {
        this.transferType = transferType;
    }

    public Integer getTransferEndTimeStamp() {
        return transferEndTimeStamp;
    }

    /**
     * Same Integer limit as replicationTimeStamp; a seconds count above 2,147,483,647 cannot be
     * stored here.
     */
    public void setTransferEndTimeStamp(Integer transferEndTimeStamp) {
        this.transferEndTimeStamp = transferEndTimeStamp;
    }

    public Integer getMaxTransferRate() {
        return maxTransferRate;
    }

    public void setMaxTransferRate(Integer maxTransferRate) {
        this.maxTransferRate = maxTransferRate;
    }

    public Long getTransferSize() {
        return transferSize;
    }

    public void setTransferSize(Long transferSize) {
        this.transferSize = transferSize;
    }

    public String getSourceNodeProviderId() {
		return sourceNodeProviderId;
	}

	public void setSourceNodeProviderId(String sourceNodeProviderId) {
		this.sourceNodeProviderId = sourceNodeProviderId;
	}

	public String getDestinationNodeProviderId() {
		return destinationNodeProviderId;
	}

	public void setDestinationNodeProviderId(String destinationNodeProviderId) {
		this.destinationNodeProviderId = destinationNodeProviderId;
	}

	public String getDestinationSiteId() {
		return destinationSiteId;
	}

	public void setDestinationSiteId(String destinationSiteId) {
		this.destinationSiteId = destinationSiteId;
	}

	public String getDestinationAggregateUUID() {
		return destinationAggregateUUID;
	}

	public void setDestinationAggregateUUID(String destinationAggregateUUID) {
		this.destinationAggregateUUID = destinationAggregateUUID;
	}

	public String getDestinationVserverUUID() {
		return destinationVserverUUID;
	}

	public void setDestinationVserverUUID(String destinationVserverUUID) {
		this.destinationVserverUUID = destinationVserverUUID;
	}

	public void setBaseSnapshot(String baseSnapshot){
        this.baseSnapshot=baseSnapshot;
    }

    public String getBaseSnapshot(){
        return this.baseSnapshot;
    }

    public String getDestinationSnapshot() {
        return destinationSnapshot;
    }

    public void setDestinationSnapshot(String destinationSnapshot) {
        this.destinationSnapshot = destinationSnapshot;
    }

    /**
     * The parameter is named cyclePeriod but fills cyclePeriodInSeconds; null and negative values
     * are accepted, and 3600 is stored and returned as 3600.
     */
    public void setCyclePeriodInSeconds(Integer cyclePeriod) {
        this.cyclePeriodInSeconds=cyclePeriod;
    }

    public Integer getCyclePeriodInSeconds() {
        return this.cyclePeriodInSeconds;
    }

    /**
     * Unlike transferEndTimeStamp, this takes a Long, so no narrowing is needed when the value
     * comes from a long time source.
     */
    public void setFreezeTime(Long _freezeTime) {
        this.freezeTime=_freezeTime;
    }

    public Long getFreezeTime() {
        return this.freezeTime;
    }

    /**
     * Getter and setter names differ. JavaBeans-based mappers therefore see a read-only
     * destinationStorageResourcePk and a write-only destinationStorageResourceId over the same
     * field.
     */
    public String getDestinationStorageResourcePk(){
        return destinationStorageResourceId;
    }

    public void setDestinationStorageResourceId(String _dstStorageResPk){
        destinationStorageResourceId=_dstStorageResPk;
    }

    public String getSourceStorageResourceId() {
        return sourceStorageResourceId;
    }

    /**
     * Here the getter and setter names match, unlike the destination pair above, so mappers see
     * sourceStorageResourceId as a normal read-write property.
     */
    public void setSourceStorageResourceId(String sourceStoragePk) {
        this.sourceStorageResourceId = sourceStoragePk;
    }

    public Long getTransferRemain() {
        return transferRemain;
    }


    public void setTransferRemain(Long transferRemain) {
        this.transferRemain = transferRemain;
    }


    /**
     * Stored as given; nothing recomputes it when transferRemain or transferRate change later.
     */
    public void setTransferEstRemainTime(Long transferEstRemainTime){
        this.transferEstRemainTime=transferEstRemainTime;
    }

    public Long getTransferEstRemainTime(){
        return transferEstRemainTime;
    }

    public String getDestinationLunId() {
        return destinationLunId;
    }

    /**
     * The parameter is named dstLunPk, but it fills destinationLunId, which getDestinationLunId
     * returns.
     */
    public void setDestinationLunId(String dstLunPk) {
        this.destinationLunId = dstLunPk;
    }

    public void setTransferRate(Long transferRate) {
        this.transferRate = transferRate;
    }

    public Long getTransferRate() {
        return transferRate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDestinationFlashCopyTargetId() {
        return destinationFlashCopyTargetId;
    }

    public void setDestinationFlashCopyTargetId(String destinationFlashCopyTargetId) {
        this.destinationFlashCopyTargetId = destinationFlashCopyTargetId;
    }

    /**
     * Uses the is prefix, which JavaBeans tools recognise as the getter for a primitive boolean
     * property.
     */
    public boolean isConsistencyGrpEnabled() {
        return consistencyGrpEnabled;
    }

    /**
     * Unlike the boxed fields, this flag cannot be cleared to null; passing false is the only way
     * to reset it.
     */
    public void setConsistencyGrpEnabled(boolean consistencyGrpEnabled) {
        this.consistencyGrpEnabled = consistencyGrpEnabled;
    }

    public String getConsistencyGrpId() {
        return consistencyGrpId;
    }

    /**
     * No lookup against consistencyGrpName happens here, so an id and a name from different groups
     * can be stored together.
     */
    public void setConsistencyGrpId(String consistencyGrpId) {
        this.consistencyGrpId = consistencyGrpId;
    }

    public String getConsistencyGrpName() {
        return consistencyGrpName;
    }

    public void setConsistencyGrpName(String consistencyGrpName) {
        this.consistencyGrpName = consistencyGrpName;
    }

    public String getSourceVfiler() {
        return sourceVfiler;
    }

    public void setSourceVfiler(String sourceVfiler) {
        this.sourceVfiler = sourceVfiler;
    }

    public String getDestinationVfiler() {
        return destinationVfiler;
    }

    /**
     * The vfiler names for the two sides are independent; setting one never copies it to the
     * other.
     */
    public void setDestinationVfiler(String destinationVfiler) {
        this.destinationVfiler = destinationVfiler;
    }

    public String getReplicationTaskId() {
        return replicationTaskId;
    }

    /**
     * Like every setter here, it returns void and accepts null, so a field is cleared by passing
     * null.
     */
    public void setReplicationTaskId(String replicationTaskId) {
        this.replicationTaskId = replicationTaskId;
    }
}

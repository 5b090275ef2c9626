/*
 * Implements NetappProvider by forwarding a small set of read operations to two Spring-injected
 * catalog helpers: vserver listing and lookup by id, volume listing and lookup, and snapshot
 * listing and lookup. Each forwarding method takes the session id, and usually the node id, from
 * ctx.getCatalogSession() and returns the helper's result unchanged. Almost every other operation
 * calls notSupportedException, which throws NetappAPINotFoundException, so the caller gets an
 * unchecked exception instead of a result. Three methods instead return false or null without
 * throwing: createNfsExport, getNfsExportsForPath and getCifsSharesForPath. Apart from the two
 * injected helpers the class keeps no state, so the only ordering it needs is that injection
 * finishes before the first call.
 */
package com.melrotra.dp.xsb.netappprovider.catalog;

import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.exception.NetappAPINotFoundException;
import com.melrotra.dp.xsb.netappprovider.type.CondenseReq;
import com.melrotra.dp.xsb.netappprovider.type.MediascrubDetailInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregate;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregateAdd;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregateCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregateCreationResult;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregateFilerInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregateRelocationInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregateSpaceInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappAsyncResult;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsAccessControlCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsAccessControlInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsConfig;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsSession;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsShare;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsShareCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappClusterPeer;
import com.melrotra.dp.xsb.netappprovider.type.NetappConsistencyGroup;
import com.melrotra.dp.xsb.netappprovider.type.NetappConsistencyGroupSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappFile;
import com.melrotra.dp.xsb.netappprovider.type.NetappFiles;
import com.melrotra.dp.xsb.netappprovider.type.NetappFlexClone;
import com.melrotra.dp.xsb.netappprovider.type.NetappIGroup;
import com.melrotra.dp.xsb.netappprovider.type.NetappIScsi;
import com.melrotra.dp.xsb.netappprovider.type.NetappJobStatus;
import com.melrotra.dp.xsb.netappprovider.type.NetappLun;
import com.melrotra.dp.xsb.netappprovider.type.NetappLunCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappLunModify;
import com.melrotra.dp.xsb.netappprovider.type.NetappNetInterface;
import com.melrotra.dp.xsb.netappprovider.type.NetappNetaddr;
import com.melrotra.dp.xsb.netappprovider.type.NetappNfsExport;
import com.melrotra.dp.xsb.netappprovider.type.NetappNodeInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappPolicy;
import com.melrotra.dp.xsb.netappprovider.type.NetappProtocol;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappQTree;
import com.melrotra.dp.xsb.netappprovider.type.NetappQuota;
import com.melrotra.dp.xsb.netappprovider.type.NetappSessionReq;
import com.melrotra.dp.xsb.netappprovider.type.NetappSimpleProtocol;
import com.melrotra.dp.xsb.netappprovider.type.NetappSisConfig;
import com.melrotra.dp.xsb.netappprovider.type.NetappSisStart;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirror;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorConnectionInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorDestination;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorPolicy;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorPolicyCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorPolicyRuleInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorSchedule;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorSyncSchedule;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorVolumeStatus;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshotSchedule;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvault;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultConfig;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultQueryInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultSnapshotScheduleInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultStatusInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappSystemOntapiVersion;
import com.melrotra.dp.xsb.netappprovider.type.NetappVfiler;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeAutosize;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeClone;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeCloneSplitDetailInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeSpaceInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserverCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserverModify;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserverPeerInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserverPeerTransitionInfo;
import com.melrotra.dp.xsb.netappprovider.type.ScrubDetailInfo;
import com.melrotra.dp.xsb.netappprovider.type.VerifyDetailInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Each call reads what it needs from its NetappProvCtx or NetappSession argument, and no field
 * changes after injection. One instance can therefore serve requests for different contexts
 * without any per-request setup.
 */
public class NetappProviderImpl implements NetappProvider {
	
	/**
	 * Spring sets this field after construction. An instance built with new outside the container
	 * keeps it null, and getVservers and getVserverById then fail with NullPointerException at the
	 * first dereference.
	 */
	@Autowired
	private NetappCatalogVserverImpl netappCatalogVserverImpl;
	
	/**
	 * Used by seven methods: both volume lookups by id, getVolumes, getVolumesByVserverId,
	 * getVserverVolumeById, getSnapshots and getSnapshotById. Like the vserver helper, it stays
	 * null if the object is not created by Spring.
	 */
	@Autowired
	private NetappCatalogVolumeImpl netappCatalogVolumeImpl;
	
	@Override
	public ArrayList<String> getFgAggregateNames(NetappProvCtx npCtx, String volName) {
		// notSupportedException always throws, so control never reaches the return below. Java
		// still requires the return, because from the call alone the compiler cannot tell that the
		// helper never completes normally. The same pattern repeats in every value-returning
		// method that calls it.
		notSupportedException();
		return null;
	}

	/**
	 * The request is never read, so even a null request ends in NetappAPINotFoundException and no
	 * session object is ever produced here.
	 */
	@Override
	public NetappSession CreateSession(NetappSessionReq session) {
		notSupportedException();
		return null;
	}

	/**
	 * Being void, this method has no fallback value and the exception is its only outcome. Called
	 * from a finally block, that exception replaces any exception already in flight.
	 */
	@Override
	public void DestroySession(NetappSession session) {
		notSupportedException();
	}

	/**
	 * No node information is gathered; the context is not dereferenced, so a null ctx gives the
	 * same NetappAPINotFoundException rather than a NullPointerException.
	 */
	@Override
	public NetappNodeInfo[] getSystemInfo(NetappProvCtx ctx) {
		notSupportedException();
		return null;
	}

	/**
	 * The false after the throw is never returned, so a caller cannot read false as "not
	 * licensed"; it gets the exception instead, whatever serviceName holds.
	 */
	@Override
	public boolean isLicensed(NetappProvCtx ctx, String serviceName) {
		notSupportedException();
		return false;
	}

	/**
	 * isPrimary is not inspected, so both the primary and the secondary check throw the same
	 * exception.
	 */
	@Override
	public boolean isSnapvaultLicensed(NetappProvCtx ctx, boolean isPrimary) {
		notSupportedException();
		return false;
	}

	/**
	 * Aggregate data is not routed to either injected helper, and every aggregate method in this
	 * class, from listing to creation, throws.
	 */
	@Override
	public NetappAggregate[] getAggregates(NetappProvCtx ctx) {
		notSupportedException();
		return null;
	}

	/**
	 * ctx.getCatalogSession() is called twice, once for the session id and once for the node id. A
	 * null ctx or a null catalog session gives NullPointerException before the helper is reached.
	 */
	@Override
	public NetappVolume[] getVolumes(NetappProvCtx ctx) {
		return netappCatalogVolumeImpl.getVolumes(ctx.getCatalogSession().getSessionId(), ctx.getCatalogSession().getNodeId());
	}

	/**
	 * desiredAttributes is never applied; summary listings throw even when the full listing above
	 * would succeed.
	 */
	@Override
	public NetappVolume[] getVolumesSummary(NetappProvCtx ctx, String[] desiredAttributes) {
		notSupportedException();
		return null;
	}

	/**
	 * Only the one-argument getVolumes forwards to the catalog. This overload throws whatever
	 * intMedInfo and extInfo hold, null included.
	 */
	@Override
	public NetappVolume[] getVolumes(NetappProvCtx ctx, Boolean intMedInfo, Boolean extInfo) {
		notSupportedException();
		return null;
	}

	/**
	 * Names are not derived from getVolumes here; the call throws instead of building a set from
	 * the volume array.
	 */
	@Override
	public Set<String> getVolumeNames(NetappProvCtx ctx) {
		notSupportedException();
		return null;
	}

	/**
	 * Nothing is created and the context is not read; the exception is the only outcome.
	 */
	@Override
	public NetappSnapshot createSnapshot(NetappProvCtx ctx) {
		notSupportedException();
		return null;
	}

	/**
	 * Deletion throws before any lookup, so nothing is removed and no success flag is ever
	 * reported.
	 */
	@Override
	public boolean deleteSnapshot(NetappProvCtx ctx) {
		notSupportedException();
		return false;
	}

	/**
	 * Setting quietly to true does not suppress anything: the flag is not consulted, and the
	 * exception still propagates.
	 */
	@Override
	public boolean deleteSnapshot(NetappProvCtx ctx, boolean quietly) {
		notSupportedException();
		return false;
	}

	/**
	 * volumePrimaryKey goes to the helper as the third argument, after the session id and node id
	 * from the catalog session. This layer does not check it for null or empty.
	 */
	@Override
	public NetappSnapshot[] getSnapshots(NetappProvCtx ctx, String volumePrimaryKey) {
		return netappCatalogVolumeImpl.getSnapshots(ctx.getCatalogSession().getSessionId(), ctx.getCatalogSession().getNodeId(), volumePrimaryKey);
	}

	/**
	 * Unlike getSnapshots, the node id comes from the nodeId parameter and not from the catalog
	 * session; only the session id is read from ctx. A caller can therefore ask for a snapshot on
	 * a node other than the session's own.
	 */
	@Override
	public NetappSnapshot getSnapshotById(NetappProvCtx ctx, String nodeId, String volumeId, String snapshotId) {
		return netappCatalogVolumeImpl.getSnapshotById(ctx.getCatalogSession().getSessionId(), nodeId, volumeId, snapshotId);
	}

	/**
	 * Schedule data is not read from the catalog; the method throws before touching ctx.
	 */
	@Override
	public NetappSnapshotSchedule getSnapshotSchedules(NetappProvCtx ctx) {
		notSupportedException();
		return null;
	}

	/**
	 * File-level snapshot restore is not started, so there is no operation for the cancel and
	 * status methods below to act on; all three throw.
	 */
	@Override
	public boolean restoreSnapshotFile(NetappProvCtx ctx) {
		notSupportedException();
		return false;
	}

	@Override
	public boolean restoreSnapshotFileCancel(NetappProvCtx ctx) {
		notSupportedException();
		return false;
	}

	/**
	 * The false below is never returned, so a caller polling restore status cannot mistake it for
	 * "not running".
	 */
	@Override
	public boolean restoreSnapshotFileStatus(NetappProvCtx ctx) {
		notSupportedException();
		return false;
	}

	/**
	 * None of the five restore parameters is read. force and preserveLunIds change nothing whether
	 * null, true or false, and no volume state is altered.
	 */
	@Override
	public void restoreSnapshotVolume(NetappProvCtx ctx,
			String volumeName,
			String snapshotName,
			String snapshotInstanceUuid,
			Boolean force,
			Boolean preserveLunIds) {
		notSupportedException();
	}

	/**
	 * enable is ignored; automatic snapshots are neither switched on nor off.
	 */
	@Override
	public boolean toggleAutomaticSnapshots(NetappProvCtx ctx, boolean enable) {
		notSupportedException();
		return false;
	}

	/**
	 * Snapmirror listing is not forwarded to a catalog helper. Every snapmirror operation in this
	 * class, down to restoreSnapmirror and on through initializeSnapmirror and the connection
	 * methods, throws.
	 */
	@Override
	public NetappSnapmirror[] getSnapmirrors(NetappProvCtx ctx) {
		notSupportedException();
		return null;
	}

	/**
	 * Neither location string is parsed or checked, so malformed or null locations give the same
	 * exception as valid ones.
	 */
	@Override
	public NetappSnapmirror getSnapmirror(NetappProvCtx ctx, String source_location, String destination_location) {
		notSupportedException();
		return null;
	}

	/**
	 * Lookup by snapmirrorId throws even though volume and vserver lookups by id are forwarded.
	 */
	@Override
	public NetappSnapmirror getClusterSnapmirrorById(NetappProvCtx ctx, String snapmirrorId) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappSnapmirrorSchedule[] getSnapmirrorSchedules(NetappProvCtx ctx) {
		notSupportedException();
		return null;
	}

	/**
	 * Synchronous schedules get the same treatment as the plain schedules above: no data, only the
	 * exception.
	 */
	@Override
	public NetappSnapmirrorSyncSchedule[] getSnapmirrorSyncSchedules(NetappProvCtx ctx) {
		notSupportedException();
		return null;
	}

	/**
	 * volName is not used; no status object is built.
	 */
	@Override
	public NetappSnapmirrorVolumeStatus getSnapmirrorVolumeStatus(NetappProvCtx ctx, String volName) {
		notSupportedException();
		return null;
	}

	/**
	 * Neither npCtx nor srcCtx is dereferenced, so passing the same context twice, or null, makes
	 * no difference.
	 */
	@Override
	public NetappSnapmirror createSnapmirror(NetappProvCtx npCtx, NetappProvCtx srcCtx, NetappSnapmirrorCreate create) {
		notSupportedException();
		return null;
	}

	/**
	 * delDestVol is not consulted, and no relationship or destination volume is removed.
	 */
	@Override
	public void removeSnapmirror(NetappProvCtx npCtx,
			NetappProvCtx srcCtx, 
			String sourceLocation, 
			String destinationLocation,
			String snapmirrorId, boolean delDestVol) {
		notSupportedException();		
	}
	
	/**
	 * checkOnly and clearCheckpoint are not read; no transfer is aborted.
	 */
	@Override
	public void abortSnapmirror(NetappProvCtx npCtx, String sourceLocation, String destinationLocation,
			Boolean checkOnly, Boolean clearCheckpoint) {
		notSupportedException();
	}

	@Override
	public void breakSnapmirror(NetappProvCtx npCtx, String sourceLocation, String destinationLocation) {
		notSupportedException();
	}

	/**
	 * No NetappAsyncResult is ever produced, so a caller that would poll a job from it fails here
	 * first.
	 */
	@Override
	public NetappAsyncResult resyncSnapmirror(NetappProvCtx npCtx, String sourceLocation, String destinationLocation,
			String sourceSnapshot, String destinationSnapshot, Integer maxTransferRate, Boolean preserve) {
		notSupportedException();
		return null;
	}

	/**
	 * targetSnapshot is not read and no check is started.
	 */
	@Override
	public NetappAsyncResult checkSnapmirror(NetappProvCtx npCtx, String sourceLocation, String destinationLocation,
			String targetSnapshot) {
		notSupportedException();
		return null;
	}

	/**
	 * policy, schedule and maxTransferRate are not applied; the relationship stays as it was.
	 */
	@Override
	public void modifySnapmirror(NetappProvCtx npCtx, String sourceLocation, String destinationLocation, 
			String policy, String schedule, Integer maxTransferRate) {
		notSupportedException();
	}

	/**
	 * Promotion, quiesce and resume below all throw without reading their locations.
	 */
	@Override
	public void promoteSnapmirror(NetappProvCtx npCtx, String sourceLocation, String destinationLocation) {
		notSupportedException();
	}

	@Override
	public void quiesceSnapmirror(NetappProvCtx npCtx, String sourceLocation, String destinationLocation) {
		notSupportedException();
	}

	@Override
	public void resumeSnapmirror(NetappProvCtx npCtx, String sourceLocation, String destinationLocation) {
		notSupportedException();
	}

	/**
	 * transferPriority and maxTransferRate are ignored, and no asynchronous result is returned.
	 */
	@Override
	public NetappAsyncResult updateSnapmirror(NetappProvCtx npCtx, String sourceLocation, String destinationLocation,
			String sourceSnapshot, String destinationSnapshot, Integer maxTransferRate, String transferPriority) {
		notSupportedException();
		return null;
	}

	/**
	 * maxWaitTime is not used, and the call does not wait: it throws at once.
	 */
	@Override
	public void updateRootVolumeLSMirrors(NetappProvCtx ctx, String vServer, int maxWaitTime) {
		notSupportedException();
	}

	/**
	 * None of the arguments, from both contexts through restoreFileList, tries and the Boolean
	 * switches, is read. Null in any of them yields the same NetappAPINotFoundException.
	 */
	@Override
	public NetappAsyncResult restoreSnapmirror(NetappProvCtx npCtx,
			NetappProvCtx srcCtx,String sourceCluster, String sourceVserver, String sourceVolume,
			String destinationCluster, String destinationVserver, String destinationVolume, 
			String sourceSnapshot, String[] restoreFileList, Boolean cleanUpFailure,
			Boolean createCheckSnapshot, Boolean disableStorageEfficiency, Boolean useNetworkCompression,
			String transferPriority, Integer maxTransferRate, Integer tries)
	{
		notSupportedException();
		return null;
	}


	/**
	 * Initiator groups are not read from the catalog; every igroup method from here through
	 * removeIGroup throws.
	 */
	@Override
	public NetappIGroup[] getIGroups(NetappProvCtx ctx) {
		notSupportedException();
		return null;
	}

	/**
	 * groupType and osType are not validated, and no group is created.
	 */
	@Override
	public boolean createIGroup(NetappProvCtx ctx, String groupType, String osType) {
		notSupportedException();
		return false;
	}

	/**
	 * force does not change the outcome; nothing is deleted.
	 */
	@Override
	public boolean deleteIGroup(NetappProvCtx ctx, boolean force) {
		notSupportedException();
		return false;
	}

	/**
	 * attribute and value are not interpreted; the false after the throw is never seen.
	 */
	@Override
	public boolean updateIGroup(NetappProvCtx ctx, String attribute, String value, boolean force) {
		notSupportedException();
		return false;
	}

	/**
	 * The initiator is not added to any group, whatever force holds.
	 */
	@Override
	public boolean addIGroup(NetappProvCtx ctx, String initiator, boolean force) {
		notSupportedException();
		return false;
	}

	@Override
	public boolean removeIGroup(NetappProvCtx ctx, String initiator, boolean force) {
		notSupportedException();
		return false;
	}

	/**
	 * LUN listing and every LUN operation through onlineLun throw; none reaches the catalog
	 * helpers.
	 */
	@Override
	public NetappLun[] getLuns(NetappProvCtx ctx) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappLun getLun(NetappProvCtx ctx, String name) {
		notSupportedException();
		return null;
	}

	/**
	 * lunPK is not parsed; lookup by key throws just like lookup by name.
	 */
	@Override
	public NetappLun getLunByPK(NetappProvCtx ctx, String lunPK) {
		notSupportedException();
		return null;
	}

	/**
	 * createParams is not read; no LUN is returned.
	 */
	@Override
	public NetappLun createLun(NetappProvCtx ctx, NetappLunCreate createParams) {
		notSupportedException();
		return null;
	}

	/**
	 * The parameter holding the new attributes is named createParams but is a NetappLunModify; it
	 * is not read either way.
	 */
	@Override
	public NetappLun modifyLun(NetappProvCtx ctx, String lunPK, NetappLunModify createParams) {
		notSupportedException();
		return null;
	}

	@Override
	public boolean cloneLun(NetappProvCtx ctx) {
		notSupportedException();
		return false;
	}

	/**
	 * No clone state string is ever returned; a caller cannot get null as an answer, only the
	 * exception.
	 */
	@Override
	public String getCloneState(NetappProvCtx ctx) {
		notSupportedException();
		return null;
	}

	/**
	 * force and destroyFencedLun are not consulted, and no LUN is removed.
	 */
	@Override
	public boolean deleteLun(NetappProvCtx ctx, boolean force, boolean destroyFencedLun) {
		notSupportedException();
		return false;
	}

	/**
	 * initiatorGroup and force are ignored; no mapping is created, and unmapLun below removes
	 * none.
	 */
	@Override
	public boolean mapLun(NetappProvCtx ctx, String initiatorGroup, boolean force) {
		notSupportedException();
		return false;
	}

	@Override
	public boolean unmapLun(NetappProvCtx ctx, String initiatorGroup) {
		notSupportedException();
		return false;
	}

	@Override
	public NetappIGroup[] getLunIGroups(NetappProvCtx ctx, String initiatorGroup) {
		notSupportedException();
		return null;
	}

	/**
	 * Taking a LUN offline and bringing it online both throw, so LUN state is never changed
	 * through this class.
	 */
	@Override
	public void offlineLun(NetappProvCtx ctx) {
		notSupportedException();
	}

	@Override
	public void onlineLun(NetappProvCtx ctx, boolean force) {
		notSupportedException();
	}

	/**
	 * CIFS configuration is not read; the context is not dereferenced.
	 */
	@Override
	public NetappCifsConfig[] getCifsConfig(NetappProvCtx ctx) {
		notSupportedException();
		return null;
	}

	/**
	 * Both getSnapvaults overloads, with and without queryInfo, throw; neither returns an empty
	 * array for "no relationships".
	 */
	@Override
	public NetappSnapvault[] getSnapvaults(NetappProvCtx ctx) {
		notSupportedException();
		return null;
	}

	/**
	 * systemPath is not checked and no status object is built.
	 */
	@Override
	public NetappSnapvault getSnapvaultSecondaryStatus(NetappProvCtx ctx, String systemPath) {
		notSupportedException();
		return null;
	}
	
	@Override
	public NetappSnapvaultStatusInfo[] getSnapvaults(NetappProvCtx ctx, NetappSnapvaultQueryInfo queryInfo) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappSnapvaultStatusInfo getSnapvault(NetappProvCtx ctx, String systemPath) {
		notSupportedException();
		return null;
	}

	/**
	 * Snapvault schedule listing throws; the schedule setters below throw as well, so schedules
	 * cannot be read or written here.
	 */
	@Override
	public NetappSnapvaultSnapshotScheduleInfo[] getSnapvaultSchedules(NetappProvCtx ctx, String systemPath) {
		notSupportedException();
		return null;
	}
	
	/**
	 * configuration is not read, so no relationship is created.
	 */
	@Override
	public void snapvaultSecondaryCreateRelationship(NetappProvCtx ctx, NetappSnapvaultConfig configuration) {
		notSupportedException();
	}

	@Override
	public void setSnapvaultPrimarySchedule(NetappProvCtx ctx, NetappSnapvaultSnapshotScheduleInfo schedule) {
		notSupportedException();
	}

	@Override
	public void setSnapvaultSecondarySchedule(NetappProvCtx ctx, NetappSnapvaultSnapshotScheduleInfo schedule) {
		notSupportedException();
	}

	/**
	 * The primary release takes primaryPath, secondaryPath, secondarySystem, while the secondary
	 * release below takes primaryPath, primarySystem, secondaryPath. Both throw, but the differing
	 * order matters to anyone filling them in.
	 */
	@Override
	public void snapvaultPrimaryReleaseRelationship(
			NetappProvCtx ctx,
			String primaryPath,
			String secondaryPath,
			String secondarySystem) {
		notSupportedException();
	}
	
	@Override
	public void snapvaultSecondaryReleaseRelationship(
			NetappProvCtx ctx,
			String primaryPath,
			String primarySystem,
			String secondaryPath
			) {
		notSupportedException();
	}

	/**
	 * secondaryPath is not read; no relationship is deleted.
	 */
	@Override
	public void snapvaultSecondaryDeleteRelationship(NetappProvCtx ctx, String secondaryPath) {
		notSupportedException();
	}

	@Override
	public void snapvaultSecondaryModifyConfiguration(NetappProvCtx ctx, NetappSnapvaultConfig configuration) {
		notSupportedException();
	}
	
	/**
	 * maxTransferRate, noLunCloneExpansion and primarySnapshot are ignored, and no transfer is
	 * started.
	 */
	@Override
	public void snapvaultSecondaryInitiateIncrementalTransfer(NetappProvCtx ctx, String secondaryPath, Integer maxTransferRate,
			Boolean noLunCloneExpansion, String primarySnapshot) {
		notSupportedException();
	}

	/**
	 * The resync flag noLunCloneExpansion is ignored along with configuration.
	 */
	@Override
	public void snapvaultSecondaryResyncRelationship(NetappProvCtx ctx, NetappSnapvaultConfig configuration,
			Boolean noLunCloneExpansion) {
		notSupportedException();
	}

	/**
	 * isHardAbort changes nothing; neither the primary abort nor the secondary one below stops a
	 * transfer.
	 */
	@Override
	public void snapvaultPrimaryAbortTransfer(NetappProvCtx ctx, String targetSystemPath, String targetSystem, Boolean isHardAbort) {
		notSupportedException();
	}
	
	@Override
	public void snapvaultSecondaryAbortTransfer(NetappProvCtx ctx, String targetSystemPath, String targetSystem, Boolean isHardAbort) {
		notSupportedException();
	}

	/**
	 * These set methods duplicate the setSnapvaultPrimarySchedule and
	 * setSnapvaultSecondarySchedule signatures, and like them they throw.
	 */
	@Override
	public void snapvaultPrimarySetSnapshotSchedule(NetappProvCtx ctx, NetappSnapvaultSnapshotScheduleInfo schedule) {
		notSupportedException();
	}


	@Override
	public void snapvaultSecondarySetSnapshotSchedule(NetappProvCtx ctx, NetappSnapvaultSnapshotScheduleInfo schedule) {
		notSupportedException();
	}

	/**
	 * Neither volumeName nor scheduleName is checked; no schedule is deleted.
	 */
	@Override
	public void snapvaultPrimaryDeleteSnapshotSchedule(NetappProvCtx ctx, String volumeName, String scheduleName)
	{
		notSupportedException();
	}

	/**
	 * deleteScheduleSoftlock is not consulted, whether null, true or false.
	 */
	@Override
	public void snapvaultSecondaryDeleteSnapshotSchedule(NetappProvCtx ctx, String volumeName, String scheduleName, Boolean deleteScheduleSoftlock)
	{
		notSupportedException();
	}

	/**
	 * Neither enabling snapvault nor granting access for hostName changes anything; both throw.
	 */
	@Override
	public void setSnapvaultEnable(NetappProvCtx ctx) {
		notSupportedException();
	}

	@Override
	public void setSnapvaultAccess(NetappProvCtx ctx, String hostName) {
		notSupportedException();
	}

	/**
	 * The sis methods from here through sisSetConfig throw without reading the volume name or the
	 * other arguments.
	 */
	@Override
	public void sisEnable(NetappProvCtx ctx, String volume) {
		notSupportedException();
	}

	@Override
	public void sisDisable(NetappProvCtx ctx, String volume) {
		notSupportedException();
	}

	/**
	 * isCompression is not applied, so compression stays as it was.
	 */
	@Override
	public void sisSetCompression(NetappProvCtx ctx, String volume, Boolean isCompression) {
		notSupportedException();
	}

	/**
	 * args is not read; no operation is started and sisStop below stops none.
	 */
	@Override
	public void sisStart(NetappProvCtx ctx, NetappSisStart args) {
		notSupportedException();
	}

	@Override
	public void sisStop(NetappProvCtx ctx, String volumeName, Boolean allOperations) {
		notSupportedException();
	}

	@Override
	public void sisSetConfig(NetappProvCtx ctx, String volumeName, NetappSisConfig sisConfig) {
		notSupportedException();
	}
	
	/**
	 * percentage is not range-checked here: any int, negative or above 100, ends in the same
	 * exception.
	 */
	@Override
	public void setSnapshotReserve(NetappProvCtx ctx, String volume, int percentage) {
		notSupportedException();
	}
	
	/**
	 * schedule is not applied to volume; nothing on the volume changes.
	 */
	@Override
	public void setSnapshotSchedule(NetappProvCtx ctx, String volume, NetappSnapshotSchedule schedule) {
		notSupportedException();
	}

	/**
	 * optionName and optionValue are not interpreted.
	 */
	@Override
	public void snapshotSetAutodeleteOption(NetappProvCtx ctx, String volume, String optionName, String optionValue) {
		notSupportedException();
	}

	/**
	 * No system or cluster name is returned; both lookups throw before reading ctx.
	 */
	@Override
	public String getSystemName(NetappProvCtx ctx) {
		notSupportedException();
		return null;
	}

	@Override
	public String getClusterName(NetappProvCtx ctx) {
		notSupportedException();
		return null;
	}

	/**
	 * Version data is not fetched, so callers cannot branch on a version from this provider.
	 */
	@Override
	public NetappSystemOntapiVersion getSystemOntapiVersion(NetappProvCtx ctx) {
		notSupportedException();
		return null;
	}


	/**
	 * CIFS share listing throws; the per-volume getCifsShares further down does too.
	 */
	@Override
	public NetappCifsShare[] getCifsShareList(NetappProvCtx ctx) {
		notSupportedException();
		return null;
	}

	/**
	 * The iSCSI listing methods take a NetappSession rather than a NetappProvCtx. None reads it,
	 * so a null session gives the same exception.
	 */
	@Override
	public NetappIScsi getIScsiSessionList(NetappSession session) {
		notSupportedException();
		return null;
	}

	/**
	 * adapterName is not used as a filter; the call throws whatever name is given.
	 */
	@Override
	public NetappIScsi getIScsiAdapterList(NetappSession session, String adapterName) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappIScsi getIScsiAdapterInitiatorList(NetappSession session, String adapterName) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappIScsi getIScsiConnectionList(NetappSession session) {
		notSupportedException();
		return null;
	}

	/**
	 * initiator is not looked up; no security entry is returned.
	 */
	@Override
	public NetappIScsi getIScsiSecurityEntry(NetappSession session, String initiator) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappIScsi getIScsiInitiatorList(NetappSession session) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappIScsi getIScsiInterfaceList(NetappSession session, String interfaceName) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappIScsi getIScsiPortalList(NetappSession session) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappIScsi getIScsiStatList(NetappSession session) {
		notSupportedException();
		return null;
	}

	/**
	 * host, usr and protocol are not applied as filters.
	 */
	@Override
	public NetappCifsSession[] getCifsSessionList(NetappProvCtx ctx, String host, String usr, String protocol) {
		notSupportedException();
		return null;
	}

	/**
	 * Qtree listing throws; it is not served from the volume catalog helper.
	 */
	@Override
	public NetappQTree[] getQTrees(NetappProvCtx ctx) {
		notSupportedException();
		return null;
	}
	
	/**
	 * Unlike its neighbours, this method does not call notSupportedException: it returns false at
	 * once without reading ctx or export. A caller sees false rather than
	 * NetappAPINotFoundException.
	 */
	public boolean createNfsExport(NetappProvCtx ctx, NetappNfsExport export) {
		return false;
	}

	/**
	 * Export listing throws, whereas getNfsExportsForPath further down returns null instead.
	 */
	@Override
	public NetappNfsExport[] getNfsExports(NetappProvCtx ctx) {
		notSupportedException();
		return null;
	}

	/**
	 * export is not read, so updating an export always ends in the exception.
	 */
	@Override
	public boolean  updateNfsExport(NetappProvCtx ctx,  NetappNfsExport export) {
		notSupportedException();
		return false;
	}
	
	/**
	 * pathNames is not iterated; an empty or null array behaves like a full one.
	 */
	@Override
	public boolean  deleteNfsExport(NetappProvCtx ctx,  String[] pathNames) {
		notSupportedException();
		return false;
	}
	
	/**
	 * vfiler, FlexClone, network interface, protocol and policy listings all throw without
	 * touching ctx.
	 */
	@Override
	public NetappVfiler[] getVfilers(NetappProvCtx ctx) {
		notSupportedException();
		return null;
	}
	
	@Override
	public NetappFlexClone[] getFlexClones(NetappProvCtx ctx) {
		notSupportedException();
		return null;
	}
	
	@Override
	public NetappNetInterface[] getNetInterfaces(NetappProvCtx ctx) {
		notSupportedException();
		return null;
	}
	
	@Override
	public NetappProtocol[] getNetappProtocols(NetappProvCtx ctx) {
		notSupportedException();
		return null;
	}
	
	@Override
	public NetappPolicy[] getNetappPolicies(NetappProvCtx ctx) {
		notSupportedException();
		return null;
	}
	
	/**
	 * vserverOnly is not consulted; no policies are listed.
	 */
	@Override
	public NetappSnapmirrorPolicy[] getNetappSnapmirrorPolices(NetappProvCtx ctx, boolean vserverOnly) {
		notSupportedException();
		return null;
	}
	
	@Override
	public NetappSnapmirrorPolicy getNetappSnapmirrorPolicy(NetappProvCtx ctx, String policyName) {
		notSupportedException();
		return null;
	}
	
	/**
	 * create is not read, and no policy object is returned.
	 */
	@Override
	public NetappSnapmirrorPolicy createSnapmirrorPolicy(NetappProvCtx ctx, NetappSnapmirrorPolicyCreate create) {
		notSupportedException();
		return null;
	}
	
	/**
	 * The policy rule methods from here through removeSnapmirrorPolicyRule throw without reading
	 * policyName or the rule.
	 */
	@Override
	public void addSnapmirrorPolicyRule(NetappProvCtx ctx, String policyName, NetappSnapmirrorPolicyRuleInfo rule) {
		notSupportedException();
	}
	
	@Override
	public void deleteSnapmirrorPolicy(NetappProvCtx ctx, String policyName) {
		notSupportedException();
	}
	
	@Override
	public void modifySnapmirrorPolicy(NetappProvCtx ctx, NetappSnapmirrorPolicyCreate create) {
		notSupportedException();
	}
	
	@Override
	public void modifySnapmirrorPolicyRule(NetappProvCtx ctx, String policyName, NetappSnapmirrorPolicyRuleInfo rule) {
		notSupportedException();
	}
	
	@Override
	public void removeSnapmirrorPolicyRule(NetappProvCtx ctx, String policyName, String snapmirrorLabel) {
		notSupportedException();
	}
	
	/**
	 * Quota listing throws; no empty array is returned.
	 */
	@Override
	public NetappQuota[] getQuotas(NetappProvCtx ctx) {
		notSupportedException();
		return null;
	}
	
	/**
	 * peerUserName, peerPassword and peerAddresses are not read or kept.
	 */
	@Override
	public boolean createClusterPeer(NetappProvCtx ctx, String peerUserName, String peerPassword, String[] peerAddresses) {
		notSupportedException();
		return false;
	}
	
	@Override
	public NetappClusterPeer[] getClusterPeers(NetappProvCtx ctx) {
		notSupportedException();
		return null;
	}
	
	/**
	 * No peer is removed; the false below is never returned.
	 */
	@Override
	public boolean deleteClusterPeer(NetappProvCtx ctx) {
		notSupportedException();
		return false;
	}
	
	/**
	 * Reads the session id and node id from the catalog session and returns the helper's array
	 * unchanged. A null catalog session gives NullPointerException.
	 */
	@Override
	public NetappVserver[] getVservers(NetappProvCtx ctx) {
		return netappCatalogVserverImpl.getVservers(ctx.getCatalogSession().getSessionId(), ctx.getCatalogSession().getNodeId());
	}

	/**
	 * desiredAttributes is not applied; only the full getVservers listing is forwarded.
	 */
	@Override
	public NetappVserver[] getVserversSummary(NetappProvCtx ctx, String[] desiredAttributes) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappVserver getVserverSummaryById(NetappProvCtx ctx, String uuid, String[] desiredAttributes) {
		notSupportedException();
		return null;
	}

	/**
	 * uuid goes to the helper's getVserver method together with the session and node id, with no
	 * check here that it is non-null or well formed.
	 */
	@Override
	public NetappVserver getVserverById(NetappProvCtx ctx, String uuid) {
		return netappCatalogVserverImpl.getVserver(ctx.getCatalogSession().getSessionId(), ctx.getCatalogSession().getNodeId(), uuid);
	}

	/**
	 * Vservers are resolved only by id in this class; lookup by name throws.
	 */
	@Override
	public NetappVserver getVserver(NetappProvCtx ctx, String name) {
		notSupportedException();
		return null;
	}

	/**
	 * Neither id-to-name nor name-to-id translation is done here, even though getVserverById can
	 * fetch the vserver itself.
	 */
	@Override
	public String getVserverNameById(NetappProvCtx ctx, String uuid) {
		notSupportedException();
		return null;
	}

	@Override
	public String getVserverIdByName(NetappProvCtx ctx, String name) {
		notSupportedException();
		return null;
	}

	/**
	 * Starting, stopping, destroying and renaming a vserver all throw without reading name.
	 */
	@Override
	public void startVserver(NetappProvCtx ctx, String name) {
		notSupportedException();
	}

	@Override
	public void stopVserver(NetappProvCtx ctx, String name) {
		notSupportedException();
	}

	@Override
	public void destroyVserver(NetappProvCtx ctx, String name) {
		notSupportedException();
	}

	@Override
	public void renameVserver(NetappProvCtx ctx, String oldName, String newName) {
		notSupportedException();
	}

	/**
	 * vserver is not read; no vserver is created and none is returned.
	 */
	@Override
	public NetappVserver createVserver(NetappProvCtx ctx, NetappVserverCreate vserver) {
		notSupportedException();
		return null;
	}

	/**
	 * The modify request is not applied.
	 */
	@Override
	public void modifyVserver(NetappProvCtx ctx, NetappVserverModify vserver) {
		notSupportedException();
	}

	/**
	 * Both getVserverPeers overloads throw; query is not used as a filter.
	 */
	@Override
	public NetappVserverPeerInfo[] getVserverPeers(NetappProvCtx ctx) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappVserverPeerInfo[] getVserverPeers(NetappProvCtx ctx, NetappVserverPeerInfo query) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappVserverPeerInfo getVserverPeer(NetappProvCtx ctx, String peerCluster, String peerVserver, String vserver) {
		notSupportedException();
		return null;
	}

	/**
	 * applications is not read; an empty or null list behaves like any other.
	 */
	@Override
	public void createVserverPeer(NetappProvCtx ctx, String peerCluster, String peerVserver, String vserver, List<String> applications) {
		notSupportedException();
	}

	/**
	 * force is not consulted, and no peer relationship is deleted.
	 */
	@Override
	public void deleteVserverPeer(NetappProvCtx ctx, String peerVserver, String vserver, Boolean force) {
		notSupportedException();
	}

	@Override
	public void modifyVserverPeer(NetappProvCtx ctx, String peerVserver, String vserver, List<String> applications) {
		notSupportedException();
	}

	/**
	 * Accepting, rejecting, resuming and suspending a peer all throw; force on resume and suspend
	 * is ignored.
	 */
	@Override
	public void acceptVserverPeer(NetappProvCtx ctx, String peerVserver, String vserver) {
		notSupportedException();
	}

	@Override
	public void rejectVserverPeer(NetappProvCtx ctx, String peerVserver, String vserver) {
		notSupportedException();
	}

	@Override
	public void resumeVserverPeer(NetappProvCtx ctx, String peerVserver, String vserver, Boolean force) {
		notSupportedException();
	}

	@Override
	public void suspendVserverPeer(NetappProvCtx ctx, String peerVserver, String vserver, Boolean force) {
		notSupportedException();
	}

	/**
	 * Transition listing throws; vserver is not read.
	 */
	@Override
	public NetappVserverPeerTransitionInfo[] getVseverPeerTransitions(NetappProvCtx ctx, String vserver) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappVserverPeerTransitionInfo getVserverPeerTransition(NetappProvCtx ctx, String srcVfiler,
			String vserver) {
		notSupportedException();
		return null;
	}

	/**
	 * srcVfiler, mpAddr and vserver are not read; no transition is created or modified.
	 */
	@Override
	public NetappVserverPeerTransitionInfo createVserverPeerTransition(NetappProvCtx ctx, String srcVfiler,
			String mpAddr, String vserver) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappVserverPeerTransitionInfo modifyVserverPeerTransition(NetappProvCtx ctx, String vserver,
			String srcVfiler, String mpAddr) {
		notSupportedException();
		return null;
	}

	/**
	 * Deleting one transition or all of them for a vserver throws either way.
	 */
	@Override
	public void deleteVserverPeerTransition(NetappProvCtx ctx, String vserver, String srcVfiler) {
		notSupportedException();
	}

	@Override
	public void deleteVserverPeerTransitions(NetappProvCtx ctx, String vserver) {
		notSupportedException();
	}

	/**
	 * nodeName is not read; the false below never reaches a caller.
	 */
	@Override
	public boolean checkSpareLowAggregate(NetappProvCtx ctx, String nodeName) {
		notSupportedException();
		return false;
	}

	/**
	 * plexName and force are ignored, and no aggregate is destroyed.
	 */
	@Override
	public void destroyAggregate(NetappProvCtx ctx, String aggrName, String plexName, Boolean force) {
		notSupportedException();
	}

	/**
	 * None of the mirror options is read, and no int array is returned.
	 */
	@Override
	public int[] preCheckMirrorAggregate(NetappProvCtx ctx, String aggrName, Boolean allowMixedRpm, Boolean allowSameCarrier,
			Boolean force, Boolean ignorePoolChecks, String[] mirrorDisks, Boolean overrideVfilerOwnership, String victimAggregate) {
		notSupportedException();
		return null;
	}

	/**
	 * mirrorDisks is not iterated; no aggregate is mirrored.
	 */
	@Override
	public String[] mirrorAggregate(NetappProvCtx ctx, String aggrName, Boolean allowMixedRpm, Boolean allowSameCarrier,
			Boolean force, Boolean ignorePoolChecks, String[] mirrorDisks, Boolean overrideVfilerOwnership, String victimAggregate) {
		notSupportedException();
		return null;
	}

	/**
	 * diskType and raidType are not validated.
	 */
	@Override
	public void modifyRaidTypeAggregate(NetappProvCtx ctx, String aggrName, String diskType, String raidType) {
		notSupportedException();
	}

	/**
	 * cifsDelaySeconds and unmoutVolumes are ignored; the aggregate is not taken offline.
	 */
	@Override
	public void offlineAggregate(NetappProvCtx ctx, String aggrName, String plexName, Integer cifsDelaySeconds,
			Boolean unmoutVolumes) {
		notSupportedException();
	}

	/**
	 * forceOnline, plexName and keepSameUuid are ignored.
	 */
	@Override
	public void onlineAggregate(NetappProvCtx ctx, String aggrName, Boolean forceOnline, String plexName,
			Boolean keepSameUuid) {
		notSupportedException();
	}

	/**
	 * No option map is built; callers get the exception rather than an empty map.
	 */
	@Override
	public Map<String, String> optionsListInfoAggregate(NetappProvCtx ctx, String aggrName) {
		notSupportedException();
		return null;
	}



	/**
	 * Relocation status and relocation itself throw; aggrList and the override flags are not read.
	 */
	@Override
	public NetappAggregateRelocationInfo[] relocationStatusAggregate(NetappProvCtx ctx, String aggrName) {
		notSupportedException();
		return null;
	}

	@Override
	public void relocationAggregate(NetappProvCtx ctx, String[] aggrList, String destination, Boolean isNdoControllerUpgrade,
			Boolean isOverrideDestinationChecks, Boolean isOverrideVetos, Boolean isRelocateToHigherVersion, String source) {
		notSupportedException();
	}

	/**
	 * Neither name is checked; nothing is renamed.
	 */
	@Override
	public void renameAggregate(NetappProvCtx ctx, String oldName, String newName) {
		notSupportedException();
	}



	/**
	 * cifsDelaySeconds is not used; the aggregate is not restricted.
	 */
	@Override
	public void restrictAggregate(NetappProvCtx ctx, String aggrName, Integer cifsDelaySeconds, Boolean unmoutVolumes) {
		notSupportedException();
	}



	/**
	 * The fully qualified return type names the same class as the ScrubDetailInfo import. verbose
	 * is not read.
	 */
	@Override
	public com.melrotra.dp.xsb.netappprovider.type.ScrubDetailInfo[] scrubListInfoAggregate(NetappProvCtx ctx, String aggrName, Boolean verbose) {
		notSupportedException();
		return null;
	}

	/**
	 * Resuming, starting, stopping and suspending a scrub all throw without reading plexName or
	 * raidGroup.
	 */
	@Override
	public void scrubResumeAggregate(NetappProvCtx ctx, String aggrName, String plexName, String raidGroup) {
		notSupportedException();
	}

	@Override
	public void scrubStartAggregate(NetappProvCtx ctx, String aggrName, String plexName, String raidGroup) {
		notSupportedException();
	}

	@Override
	public void scrubStopAggregate(NetappProvCtx ctx, String aggrName, String plexName, String raidGroup) {
		notSupportedException();
	}


	

	@Override
	public void scrubSuspendAggregate(NetappProvCtx ctx, String aggrName, String plexName, String raidGroup) {
		notSupportedException();
	}


	/**
	 * optionName and optionValue are not applied to aggrName.
	 */
	@Override
	public void setOptionAggregate(NetappProvCtx ctx, String aggrName, String optionName, String optionValue) {
		notSupportedException();
	}

	/**
	 * Verify status is not read; the verify control methods below throw too.
	 */
	@Override
	public VerifyDetailInfo[] verifyInfoListAggregate(NetappProvCtx ctx, String aggrName) {
		notSupportedException();
		return null;
	}

	@Override
	public void verifyResumeAggregate(NetappProvCtx ctx, String aggrName) {
		notSupportedException();
	}

	/**
	 * fixPlex and logOnly are ignored; no verify run is started.
	 */
	@Override
	public void verifyStartAggregate(NetappProvCtx ctx, String aggrName, Integer fixPlex,
			Boolean logOnly) {
		notSupportedException();
	}

	@Override
	public void verifyStopAggregate(NetappProvCtx ctx, String aggrName) {
		notSupportedException();
	}

	@Override
	public void verifySuspendAggregate(NetappProvCtx ctx, String aggrName) {
		notSupportedException();
	}

	/**
	 * No root aggregate name is returned.
	 */
	@Override
	public String getRootNameAggregate(NetappProvCtx ctx) {
		notSupportedException();
		return null;
	}

	/**
	 * newAggrName is not checked; no split happens.
	 */
	@Override
	public void splitAggregate(NetappProvCtx ctx, String aggrName, String newAggrName) {
		notSupportedException();
	}

	/**
	 * nodeName is not used, and no filer info object is returned.
	 */
	@Override
	public NetappAggregateFilerInfo getFilerInfoAggregate(NetappProvCtx ctx, String nodeName) {
		notSupportedException();
		return null;
	}

	/**
	 * Media scrub and space info listings throw without filtering on aggrName.
	 */
	@Override
	public MediascrubDetailInfo[] mediascrubInfoListAggregate(NetappProvCtx ctx, String aggrName) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappAggregateSpaceInfo[] getSpaceInfoListAggregate(NetappProvCtx ctx, String aggrName) {
		notSupportedException();
		return null;
	}


	/**
	 * aggr is not read; no creation result is produced, and addDiskAggregate below produces none
	 * either.
	 */
	@Override
	public NetappAggregateCreationResult createAggregate(NetappProvCtx ctx, NetappAggregateCreate aggr) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappAggregateCreationResult addDiskAggregate(NetappProvCtx ctx, NetappAggregateAdd aggr) {
		notSupportedException();
		return null;
	}

	/**
	 * Aggregate lookups by id, by name and by vserver id throw, unlike the corresponding volume
	 * lookups by id.
	 */
	@Override
	public NetappAggregate getAggregateById(NetappProvCtx ctx, String uuid) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappAggregate getAggregate(NetappProvCtx ctx, String name) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappAggregate[] getAggregatesByVserverId(NetappProvCtx ctx, String vserverId) {
		notSupportedException();
		return null;
	}

	/**
	 * The summary lookups here and below ignore desiredAttributes and throw.
	 */
	@Override
	public NetappAggregate getAggregateSummaryById(NetappProvCtx ctx, String uuid, String[] desiredAttributes) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappAggregate getAggregateSummary(NetappProvCtx ctx, String name, String[] desiredAttributes) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappAggregate[] getAggregatesSummary(NetappProvCtx ctx, String[] desiredAttributes) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappAggregate[] getAggregatesSummaryByVserverId(NetappProvCtx ctx, String vserverId, String[] desiredAttributes) {
		notSupportedException();
		return null;
	}

	/**
	 * Name-to-id and id-to-name translation for aggregates throws in both directions.
	 */
	@Override
	public String getNameByIdAggregate(NetappProvCtx ctx, String uuid) {
		notSupportedException();
		return null;
	}

	@Override
	public String getIdByNameAggregate(NetappProvCtx ctx, String name) {
		notSupportedException();
		return null;
	}

	/**
	 * vol is not read; no volume is created. Volume writes from here through
	 * volumeSetSecurityStyle all throw.
	 */
	@Override
	public void createVolume(NetappProvCtx ctx, NetappVolumeCreate vol) {
		notSupportedException();
	}

	/**
	 * force and removeExportPolicy are not consulted.
	 */
	@Override
	public void destroyVolume(NetappProvCtx ctx, String name, Boolean force, Boolean removeExportPolicy) {
		notSupportedException();
	}

	/**
	 * cifsDelay is ignored; the volume's state is not changed here or in restrictVolume below.
	 */
	@Override
	public void offlineVolume(NetappProvCtx ctx, String name, Integer cifsDelay) {
		notSupportedException();
	}

	@Override
	public void onlineVolume(NetappProvCtx ctx, String name) {
		notSupportedException();
	}

	@Override
	public void renameVolume(NetappProvCtx ctx, String oldName, String newName) {
		notSupportedException();
	}

	@Override
	public void restrictVolume(NetappProvCtx ctx, String name, Integer cifsDelay) {
		notSupportedException();
	}

	/**
	 * optionName and optionValue are not applied.
	 */
	@Override
	public void volumeSetOption(NetappProvCtx ctx, String name, String optionName, String optionValue) {
		notSupportedException();
	}

	@Override
	public void volumeSetSecurityStyle(NetappProvCtx ctx, String name, String style) {
		notSupportedException();
	}

	/**
	 * newSize is not parsed, and no resulting size string is returned.
	 */
	@Override
	public String resizeVolume(NetappProvCtx ctx, String name, String newSize) {
		notSupportedException();
		return null;
	}

	/**
	 * volClone is not read; no clone is made, and the split methods below start or stop nothing.
	 */
	@Override
	public void cloneVolume(NetappProvCtx ctx, NetappVolumeClone volClone) {
		notSupportedException();
	}

	@Override
	public void splitCloneVolume(NetappProvCtx ctx, String volumeName) {
		notSupportedException();
	}

	/**
	 * No split status array is returned; callers get the exception.
	 */
	@Override
	public NetappVolumeCloneSplitDetailInfo[] volumeCloneSplitStatus(NetappProvCtx ctx, String volumeName) {
		notSupportedException();
		return null;
	}

	@Override
	public void volumeCloneSplitStop(NetappProvCtx ctx, String volumeName) {
		notSupportedException();
	}

	/**
	 * Space info throws both for all volumes and for one, even though the volume listing itself is
	 * forwarded.
	 */
	@Override
	public NetappVolumeSpaceInfo[] getVolumeSpaceInfos(NetappProvCtx ctx) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappVolumeSpaceInfo getVolumeSpaceInfo(NetappProvCtx ctx, String volumeName) {
		notSupportedException();
		return null;
	}

	/**
	 * autosize is not applied, and getVolumeAutosize below reads nothing back.
	 */
	@Override
	public void setVolumeAutosize(NetappProvCtx ctx, String volume, NetappVolumeAutosize autosize) {
		notSupportedException();
	}

	@Override
	public NetappVolumeAutosize getVolumeAutosize(NetappProvCtx ctx, String volName) {
		notSupportedException();
		return null;
	}

	/**
	 * Volumes are resolved through the catalog only by id; both name-based getVolume overloads
	 * throw.
	 */
	@Override
	public NetappVolume getVolume(NetappProvCtx ctx, String name) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappVolume getVolume(NetappProvCtx ctx, String name, Boolean intMedInfo, Boolean extInfo) {
		notSupportedException();
		return null;
	}

	/**
	 * The lookup receives only the session id and volumeId; unlike getVolumes, no node id is taken
	 * from the catalog session.
	 */
	@Override
	public NetappVolume getVolumeById(NetappProvCtx ctx, String volumeId) {
		return netappCatalogVolumeImpl.getVolumeById(ctx.getCatalogSession().getSessionId(), volumeId);
	}

	/**
	 * Makes the same helper call as getVolumeById with the same two values, so for equal session
	 * and volumeId both return the helper's result for that pair.
	 */
	@Override
	public NetappVolume getVolume(NetappProvCtx ctx, String volumeId, String vserverId) {
		return netappCatalogVolumeImpl.getVolumeById(ctx.getCatalogSession().getSessionId(), volumeId);
	}

	/**
	 * Summary lookups by id and by name throw, whatever desiredAttributes holds.
	 */
	@Override
	public NetappVolume getVolumeSummaryById(NetappProvCtx ctx, String uuid, String[] desiredAttributes) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappVolume getVolumeSummary(NetappProvCtx ctx, String name, String[] desiredAttributes) {
		notSupportedException();
		return null;
	}

	/**
	 * vserverUuid goes to the helper after the session id and node id from the catalog session; it
	 * is not checked here.
	 */
	@Override
	public NetappVolume[] getVolumesByVserverId(NetappProvCtx ctx, String vserverUuid) {
		return netappCatalogVolumeImpl.getVolumesByVserverId(ctx.getCatalogSession().getSessionId(), ctx.getCatalogSession().getNodeId(), vserverUuid);
	}

	/**
	 * Summary listings by aggregate, by vserver name and by vserver id throw.
	 */
	@Override
	public NetappVolume[] getVolumesSummaryByAggregate(NetappProvCtx ctx, String aggregate, String[] desiredAttributes) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappVolume[] getVolumesSummaryByVserver(NetappProvCtx ctx, String vserver, String[] desiredAttributes) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappVolume[] getVolumesSummaryByVserverId(NetappProvCtx ctx, String vserverUuid, String[] desiredAttributes) {
		notSupportedException();
		return null;
	}

	/**
	 * Listing by vserver name throws; only listing by vserver id is forwarded.
	 */
	@Override
	public NetappVolume[] getVolumesByVserver(NetappProvCtx ctx, String vserverName) {
		notSupportedException();
		return null;
	}

	/**
	 * Passes session id, node id, vserverUuid and volumeId to the helper in that order. Swapping
	 * the last two would send the volume id in the vserver position, and nothing here checks for
	 * that.
	 */
	@Override
	public NetappVolume getVserverVolumeById(NetappProvCtx ctx, String vserverUuid, String volumeId) {
		return netappCatalogVolumeImpl.getVserverVolumeById(ctx.getCatalogSession().getSessionId(), ctx.getCatalogSession().getNodeId(), vserverUuid, volumeId);
	}

	/**
	 * Listing by aggregate throws, as does id-to-name translation below.
	 */
	@Override
	public NetappVolume[] getVolumesByAggregate(NetappProvCtx ctx, String aggregate) {
		notSupportedException();
		return null;
	}

	@Override
	public String getVolumeNameById(NetappProvCtx ctx, String id) {
		notSupportedException();
		return null;
	}
	
	/**
	 * volumeNewAttributes is not applied to volumeUuid.
	 */
	@Override
	public void modifyVolume(NetappProvCtx ctx, String volumeUuid, NetappVolume volumeNewAttributes) {
		notSupportedException();
	}

	/**
	 * fileCount is not range-checked and fileTag is not used; no listing is built.
	 */
	@Override
	public NetappFiles getNetappFiles(NetappProvCtx ctx, String vserverName,
			String volumeName, String snapshotName, String filePath,
			String fileTag, int fileCount) {
		notSupportedException();
		return null;
	}

	/**
	 * offset and length are not validated, and no bytes are read, so no empty array is returned
	 * either.
	 */
	@Override
	public byte[] getNetappFileContent(NetappProvCtx ctx, String vserverName,
			String volumeName, String snapshotName, String filePath,
			long offset, long length) {
		notSupportedException();
		return null;
	}

	/**
	 * No file metadata is fetched for filePath.
	 */
	@Override
	public NetappFile getNetappFileStat(NetappProvCtx ctx, String vserverName,String volumeName, String snapshotName, String filePath){
    notSupportedException();
	  return null;
	}
	
	/**
	 * filePerm is not applied and no directory is created; deleteNetappDirectory below removes
	 * none.
	 */
	@Override
  public void createNetappDirectory(NetappProvCtx ctx, String vserverName, String volumeName, String snapshotName, String filePath, String filePerm){
		notSupportedException();
	}
	
	@Override
  public void deleteNetappDirectory(NetappProvCtx ctx, String vserverName, String volumeName, String snapshotName, String filePath){
    notSupportedException();
  }
	
	/**
	 * req is not read, and no Long is returned; callers cannot get null as an answer.
	 */
	@Override
	public Long condense(NetappProvCtx ctx, CondenseReq req) {
		notSupportedException();
		return null;
	}

	/**
	 * mirrorLabel, snapPrefixes and condenseTime are not read.
	 */
	@Override
	public void condense(NetappProvCtx ctx, String mirrorLabel, List<String> snapPrefixes, long condenseTime) {
		notSupportedException();		
	}

	/**
	 * jobId is not looked up, so NetappAsyncResult values could not be polled here in any case.
	 */
	@Override
	public NetappJobStatus getJobStatus(NetappProvCtx ctx, String jobId) {
		notSupportedException();
		return null;
	}

	/**
	 * None of the initialize parameters is read; no relationship object is returned.
	 */
	@Override
	public NetappSnapmirror initializeSnapmirror(NetappProvCtx npCtx, String sourceLocation, String destinationLocation,
			String sourceSnapshot, String destinationSnapshot, Integer maxTransferRate) {
		notSupportedException();
		return null;
	}

	/**
	 * Turning snapmirror on or off throws either way.
	 */
	@Override
	public void snapmirrorOn(NetappProvCtx npCtx) {
		notSupportedException();
	}

	@Override
	public void snapmirrorOff(NetappProvCtx npCtx) {
		notSupportedException();
	}

	/**
	 * sourceLocation is not used; no destinations are listed.
	 */
	@Override
	public NetappSnapmirrorDestination[] getSnapmirrorDestinations(NetappProvCtx npCtx, String sourceLocation) {
		notSupportedException();
		return null;
	}

	/**
	 * Connection listing, setting and deletion all throw; connectionInfo is not read.
	 */
	@Override
	public NetappSnapmirrorConnectionInfo[] getSnapmirrorConnections(NetappProvCtx npCtx, String name) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappSnapmirrorConnectionInfo setSnapmirrorConnection(NetappProvCtx npCtx,
			NetappSnapmirrorConnectionInfo connectionInfo) {
		notSupportedException();
		return null;
	}

	@Override
	public void deleteSnapmirrorConnection(NetappProvCtx npCtx, String name) {
		notSupportedException();
	}

	/**
	 * Protocol and protocol address listings throw without reading protocol.
	 */
	@Override
	public NetappSimpleProtocol[] getProtocols(NetappProvCtx npCtx) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappNetaddr[] getProtocolAddresses(NetappProvCtx npCtx, String protocol) {
		notSupportedException();
		return null;
	}

	/**
	 * volumeId is not used as a filter; getCifsShare below does not read shareName either.
	 */
	@Override
	public NetappCifsShare[] getCifsShares(NetappProvCtx npCtx, String volumeId) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappCifsShare getCifsShare(NetappProvCtx npCtx, String volumeId, String shareName) {
		notSupportedException();
		return null;
	}

	/**
	 * The create request is not read; the modify method below takes the same NetappCifsShareCreate
	 * type and also throws.
	 */
	@Override
	public NetappCifsShare createCifsShare(NetappProvCtx npCtx, NetappCifsShareCreate create) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappCifsShare modifyCifsShare(NetappProvCtx npCtx, NetappCifsShareCreate create) {
		notSupportedException();
		return null;
	}

	/**
	 * shareName is not checked; no share is deleted.
	 */
	@Override
	public void deleteCifsShare(NetappProvCtx npCtx, String shareName) {
		notSupportedException();
	}

	/**
	 * ACL listing and the create, modify and delete methods below all throw.
	 */
	@Override
	public NetappCifsAccessControlInfo[] getCifsShareAccessControlList(NetappProvCtx npCtx, String shareName) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappCifsAccessControlInfo createCifsShareAccessControl(NetappProvCtx npCtx, NetappCifsAccessControlCreate create) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappCifsAccessControlInfo modifyCifsShareAccessControl(NetappProvCtx npCtx, NetappCifsAccessControlCreate modify) {
		notSupportedException();
		return null;
	}

	/**
	 * isGroup does not change the outcome.
	 */
	@Override
	public void deleteCifsShareAccessControl(NetappProvCtx npCtx, String shareName, String userName, boolean isGroup) {
		notSupportedException();
	}
	
	/**
	 * Central helper for unsupported operations. A new NetappAPINotFoundException is thrown on
	 * each call, and since neither this method nor its callers declare it, that type must be
	 * unchecked. The unsupported operation shows in the stack trace, not in any argument passed
	 * here.
	 */
	private void notSupportedException(){
		throw new NetappAPINotFoundException();
	}

	/**
	 * The 0 below is never returned, so a caller cannot take it to mean "nothing reclaimable".
	 */
	@Override
	public long getReclaimableSnapshotSpace(NetappProvCtx npCtx, String volumeName, String[] snapshotNames) {
		notSupportedException();
		return 0;
	}

	/**
	 * No root volume name is returned.
	 */
	@Override
	public String getRootVolumeName(NetappProvCtx ctx) {
		notSupportedException();
		return null;
	}
	
	/**
	 * Registry set, delete and get all throw; key and value are not read.
	 */
	@Override
	public void setRegistryKey(NetappProvCtx npCtx, String key, String value) {
		notSupportedException();
	}

	@Override
	public void deleteRegistryKey(NetappProvCtx npCtx, String key) {
		notSupportedException();
	}

	@Override
	public String getRegistryKey(NetappProvCtx npCtx, String key) {
		notSupportedException();
		return null;
	}

	/**
	 * The iSCSI service and NFS status checks take a NetappSession, do not read it, and never
	 * report false.
	 */
	@Override
	public boolean getNetappIScsiServiceStatus(NetappSession session) {
		notSupportedException();
		return false;
	}

	@Override
	public boolean getNetappNfsStatus(NetappSession session) {
		notSupportedException();
		return false;
	}

	/**
	 * Returns null at once without calling notSupportedException, so a caller that iterates the
	 * result without a null check gets NullPointerException. junctionPath and vServerId are not
	 * read.
	 */
	@Override
	public NetappNfsExport[] getNfsExportsForPath(NetappProvCtx ctx, String junctionPath, String vServerId) {
		return null;
	}

	/**
	 * Also returns null without throwing. Its parameters run vServerName then junctionPath, the
	 * reverse of the NFS variant above.
	 */
	@Override
	public NetappCifsShare[] getCifsSharesForPath(NetappProvCtx req, String vServerName, String junctionPath) {
		return null;
	}
	
	/**
	 * Neither createConsistencyGroup overload reads volumeNames or properties; no group is
	 * created.
	 */
	@Override
	public NetappConsistencyGroup createConsistencyGroup(NetappProvCtx npCtx, String providerId, String cgId, List<String> volumeNames) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappConsistencyGroup createConsistencyGroup(NetappProvCtx npCtx, String providerId, String cgId,  List<String> volumeNames, Map<String,String> properties) {
		notSupportedException();
		return null;
	}

	/**
	 * Both snapshot creation overloads throw; xOpts is not read.
	 */
	@Override
	public NetappConsistencyGroupSnapshot createConsistencyGroupSnapshot(NetappProvCtx npCtx, String cgId, String snapshotName) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappConsistencyGroupSnapshot createConsistencyGroupSnapshot(NetappProvCtx npCtx, String cgId, String snapshotName, Map<String,String> xOpts) {
		notSupportedException();
		return null;
	}

	/**
	 * The snapshot argument is not read, so nothing is deleted.
	 */
	@Override
	public void deleteConsistencyGroupSnapshot(NetappProvCtx npCtx, NetappConsistencyGroupSnapshot snapshot) {
		notSupportedException();
		
	}

	/**
	 * Group lookup by cgId throws, and the listing below returns no list, empty or otherwise.
	 */
	@Override
	public NetappConsistencyGroup getConsistencyGroup(NetappProvCtx npCtx, String cgId) {
		notSupportedException();
		return null;
	}

	@Override
	public List<NetappConsistencyGroup> getConsistencyGroups(NetappProvCtx npCtx) {
		notSupportedException();
		return null;
	}

	/**
	 * Both getConsistencyGroupSnapshot overloads throw, the list form and the single-name form
	 * alike.
	 */
	@Override
	public List<NetappConsistencyGroupSnapshot> getConsistencyGroupSnapshot(NetappProvCtx npCtx, String cgId) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappConsistencyGroupSnapshot getConsistencyGroupSnapshot(NetappProvCtx npCtx, String cgId, String snapshotName) {
		notSupportedException();
		return null;
	}

	/**
	 * Restoring or deleting throws before any volume state changes.
	 */
	@Override
	public void restoreConsistencyGroupSnapshot(NetappProvCtx npCtx, NetappConsistencyGroupSnapshot snapshot) {
		notSupportedException();
	}
	
	@Override
	public void deleteConsistencyGroup(NetappProvCtx npCtx, String cgId) {
		notSupportedException();
	}

	/**
	 * Adding and removing volumes throw without iterating volumeNames, so an empty list behaves
	 * like a full one.
	 */
	@Override
	public NetappConsistencyGroup addVolumeToConsistencyGroup(NetappProvCtx npCtx, String cgId, List<String> volumeNames) {
		notSupportedException();
		return null;
	}

	@Override
	public NetappConsistencyGroup removeVolumeFromConsistencyGroup(NetappProvCtx npCtx, String cgId, List<String> volumeNames) {
		notSupportedException();
		return null;
	}
}

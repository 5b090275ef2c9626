/*
 * Wraps one storage volume record, the storage object that owns it and an optional vserver name,
 * and turns volume-level requests into provider calls. Most operations follow the same pattern:
 * open a provider context through netapp.createNetappProvCtx, call netapp.getProvider(), turn any
 * XSBException into a specific checked exception, and close the context in a finally block. It
 * covers cloning and destroying volumes, listing LUNs and snapshots, restoring a snapshot in place
 * or by snapmirror to another volume (which may be created here), splitting clones, restoring
 * files, creating and removing NFS exports and CIFS shares, and matching CIFS share ACLs to a
 * requested list. The volume record is read from memory, so it can be stale; only setSizeTotal
 * changes it, and splitCloneStatus fetches a fresh copy before deciding whether the volume is a
 * clone.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.netappprovider.type.NetAppCifsAccessRights;
import com.melrotra.dp.xsb.netappprovider.type.NetappAsyncResult;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsAccessControlCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsAccessControlInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsShareCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappLun;
import com.melrotra.dp.xsb.netappprovider.type.NetappNfsExport;
import com.melrotra.dp.xsb.netappprovider.type.NetappNfsExportSecurityRuleInfo2;
import com.melrotra.dp.xsb.netappprovider.type.NetappNfsExportsHostnameInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeClone;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeCloneSplitDetailInfo;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppAggregate;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppLun;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppRestoreStatus;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppVolume;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppACLException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppAlreadyExistsException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCloneVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSnaspshotException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppDestroySnaspshotException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppDestroyVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetAggregatesException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetJobStatusException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetLunException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetSnaspshotException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppMountVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppRestoreFileException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppRestoreVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppSnapshotNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppSplitCloneVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppSplitCloneVolumeNotCloneException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppSplitCloneVolumeStatusException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppSplitCloneVolumeStopException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppUnmountVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppVolumeNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance is fixed to the storage object, vserver and volume record given to the
 * constructor. Every public operation opens and closes its own provider context, so no context is
 * held between calls.
 */
public class NetAppVolumeImpl implements NetAppVolume {
	private final static Logger logger = LoggerFactory.getLogger(NetAppVolumeImpl.class);

	/**
	 * Space-reserve value set on every clone spec built by clone(); no other method reads it.
	 */
	private final static String THIN_PROVISION = "none";
	/**
	 * 10 * 60 * 1000 = 600000 milliseconds, passed as the maximum wait to the provider's
	 * root-volume load-sharing mirror update after each NFS export is created.
	 */
	private final static int NETAPP_LS_MIRROR_UPDATE_MAX_WAIT_TIME = 10 * 60 * 1000; //10 min	

	/**
	 * Owning storage object; it supplies provider contexts, the provider itself, job status and
	 * volume lookups.
	 */
	private NetAppImpl netapp = null;
	/**
	 * A null vserver sends getCluster, getPath, getNFSPath and mount down their "/vol/" and
	 * storage-name branches instead of the vserver ones.
	 */
	private String vserver = null;
	private NetappVolume volume = null;
	
	public NetAppVolumeImpl (NetAppImpl netapp, String vserver, NetappVolume volume) {
		this.netapp = netapp;
		this.vserver = vserver;
		this.volume = volume;
	}
	
	public NetAppImpl getNetApp () {
		return netapp;
	}
	
	public String getName () {
		return volume.getName();
	}
	
	/**
	 * Reads only the cached record: the volume counts as a clone when clone info is present and
	 * its parent name is non-null and non-empty. After a split completes the cached answer can
	 * still be true, which is why splitCloneStatus asks again on a fresh copy.
	 */
	public boolean isClone () {
		NetappVolume.VolumeClone volumeClone = volume.getVolumeClone();

		if (volumeClone != null) {
			String parentName = volumeClone.getParentName();
			if ((parentName != null) && !(parentName.isEmpty())) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * With a null vserver the storage object's own name is returned without a provider query.
	 * Otherwise the provider is asked for the cluster name. A context is opened and closed in both
	 * cases. Callers compare the result case-insensitively to decide whether source and
	 * destination can share one context.
	 */
	public String getCluster () throws NetAppCreateSessionException {
		NetappProvCtx ctx = null;
		try {
			ctx = netapp.createNetappProvCtx(null);
			if (vserver == null) {
				return netapp.getName();
			} else {
				return netapp.getProvider().getClusterName(ctx);
			}
		} catch (XSBException e) {
			throw new NetAppCreateSessionException(netapp, e);
		} finally {
			netapp.closeNetappProvCtx(ctx);
		}
	}
	
	public String getVServer () {
		return vserver;
	}
	
	public String getVFiler () {
		return volume.getOwningVfiler();
	}
	
	public String getAggr () {
		return volume.getAggr();
	}

	/**
	 * A missing (null) flag is reported as false, so callers never unbox null.
	 */
	public boolean isSpaceReserveEnabled () {
		return (volume.isSpaceReserveEnabled() == null) ? false : volume.isSpaceReserveEnabled().booleanValue();
	}

	public long getSizeUsed () {
		return volume.getSizeUsed();
	}
	
	public long getSizeTotal () {
		return volume.getSizeTotal();
	}

	/**
	 * Changes only the in-memory record, not the storage system. createNewVolume reads this value,
	 * so setting it changes the size of a volume created for a secondary restore.
	 */
	public void setSizeTotal (long size) {
		volume.setSizeTotal(size);
	}
	
	public NetappVolume getVolume () {
		return volume;
	}

	/**
	 * Uses the vserver argument, not this volume's field, so it can query jobs that belong to
	 * another vserver on the same storage object.
	 */
	public NetApp.NetAppJobStatus getJobStatus(String jobId, String vserver) throws NetAppGetJobStatusException, NetAppCreateSessionException{
		return netapp.getJobStatus(jobId, vserver);
	}

	/**
	 * Builds a clone spec (parent volume, parent snapshot, new name, space reserve from
	 * THIN_PROVISION) under a context scoped to both vserver and owning vfiler. Once the provider
	 * clone succeeds, the new volume is fetched again by name, so the returned object reflects
	 * storage state rather than the spec. Lookup failures from getVolume surface as their own
	 * declared exceptions, not as clone failures.
	 */
	public NetAppVolume clone (String snapshot, String newName) throws 
		NetAppCreateSessionException, NetAppCloneVolumeException, NetAppGetVolumeException,
		NetAppVolumeNotFoundException, NetAppAlreadyExistsException, NetAppGetSnaspshotException {
		NetappProvCtx ctx = null;

		logger.info("Creating clone({}) of volume({}) from snapshot({})", newName, getName(), snapshot);

		try {
			ctx = netapp.createNetappProvCtx(vserver, getVFiler());
			NetappVolumeClone clone = new NetappVolumeClone();
			clone.setParentVolume(volume.getName());
			clone.setParentSnapshot(snapshot);
			clone.setVolumeName(newName);
			clone.setSpaceReserve(THIN_PROVISION);
			netapp.getProvider().cloneVolume(ctx, clone);
			return netapp.getVolume(newName, vserver);
		} catch (XSBException e) {
			// Error number 17 becomes an already-exists failure and 13021 a snapshot failure;
			// every other error number becomes a generic clone failure.
			switch (Error.getErrno(e)) {
			case 17: // clone volume already exists
				throw new NetAppAlreadyExistsException(netapp, e);
			case 13021: // parent snapshot not found
				throw new NetAppGetSnaspshotException(netapp, e);
			default:
				throw new NetAppCloneVolumeException(netapp, e);
			}
		} finally {
			netapp.closeNetappProvCtx(ctx);
		}
	}

	/**
	 * The caller supplies the context and also closes it. The first attempt passes TRUE for both
	 * optional flags. If it fails with error number 13042, one retry is made with both flags null.
	 * Any other error, or a failure of the retry, propagates for the caller to wrap.
	 */
	private void destroy (NetappProvCtx ctx) {
		try {
			netapp.getProvider().destroyVolume(ctx, volume.getName(), Boolean.TRUE, Boolean.TRUE);
		} catch (XSBException e) {
			if (13042 != Error.getErrno(e)) {
				throw e;
			}

			// Retry the destroy without the advanced input set
			netapp.getProvider().destroyVolume(ctx, volume.getName(), null, null);
		}
	}

	/**
	 * Every XSBException from either destroy attempt is reported as NetAppDestroyVolumeException.
	 */
	public void destroy () throws NetAppCreateSessionException, NetAppDestroyVolumeException {
		NetappProvCtx ctx = null;

		try {
			ctx = netapp.createNetappProvCtx(vserver);
			destroy (ctx);
		} catch (XSBException e) {
			throw new NetAppDestroyVolumeException(netapp, e);
		} finally {
			netapp.closeNetappProvCtx(ctx);
		}
	}
	
	/**
	 * The provider returns every LUN the vserver context can see, so the list is filtered here by
	 * volume name, ignoring case. Each match is wrapped with this volume's vserver and owning
	 * vfiler. A volume with no LUNs yields an empty list, not null.
	 */
	public List<NetAppLun> getLuns () throws NetAppCreateSessionException, NetAppGetLunException {
		NetappProvCtx ctx = null;
		
		try {
			ctx = netapp.createNetappProvCtx(vserver);
			
			List<NetAppLun> luns = new ArrayList<NetAppLun>();
			NetappLun[] netappluns = netapp.getProvider().getLuns(ctx);
			for (NetappLun lun : netappluns){
				if (lun.getVolume().equalsIgnoreCase(volume.getName())){
					luns.add(new NetAppLunImpl(netapp, vserver, volume.getOwningVfiler(), lun));
				}
			}
			return luns;
		} catch (XSBException e) {
			throw new NetAppGetLunException(netapp, e);
		} finally {
			netapp.closeNetappProvCtx(ctx);
		}
	}

	/**
	 * Volume and snapshot name are set on the context before the call, which scopes the query. A
	 * null name is passed through unchanged: getSnapshotByVersionId uses that to list the volume's
	 * snapshots. Restore methods index the first element of the returned array.
	 */
	public NetAppSnapshot[] getSnapshots (String name) throws NetAppCreateSessionException, NetAppGetSnaspshotException {
		NetappProvCtx ctx = null;
		
		try {
			ctx = netapp.createNetappProvCtx(vserver);
			ctx.setVolume(getName());
			ctx.setSnapShotName(name);

			List<NetAppSnapshot> snapshots = new ArrayList<>();
			NetappSnapshot[] netappSnapshots = netapp.getProvider().getSnapshots(ctx, null);
			for (NetappSnapshot netappSnapshot : netappSnapshots){
				snapshots.add(new NetAppSnapshotImpl(netapp, vserver, netappSnapshot));
			}

			return snapshots.toArray(new NetAppSnapshot[snapshots.size()]);
		} catch (XSBException e) {
			throw new NetAppGetSnaspshotException(netapp, e);
		} finally {
			netapp.closeNetappProvCtx(ctx);
		}
	}

	/**
	 * Lists all snapshots (getSnapshots opens its own context) and returns the first whose version
	 * UUID matches, ignoring case. If none matches, it throws a not-found exception instead of
	 * returning null.
	 */
	public NetAppSnapshot getSnapshotByVersionId (String versionId) throws NetAppCreateSessionException, 
	NetAppGetSnaspshotException, NetAppSnapshotNotFoundException {

		for (NetAppSnapshot snapshot : getSnapshots(null)) {
			if (snapshot.getVersionUuid().equalsIgnoreCase(versionId)) {
				return snapshot;
			}
		}

		throw new NetAppSnapshotNotFoundException(netapp, "Snapshot with version UUID " + versionId + " not found");
	}

	/**
	 * The context carries the volume and the new snapshot name; the provider's returned snapshot
	 * is wrapped with this volume's vserver.
	 */
	public NetAppSnapshot createSnapshot (String name) throws NetAppCreateSessionException, NetAppCreateSnaspshotException {
		NetappProvCtx ctx = null;
		logger.info("KJMDBG: [NetApp.ServiceProvider]Volume.createSnapshot(): " );
		try {
			ctx = netapp.createNetappProvCtx(vserver);
			ctx.setVolume(getName());
			ctx.setSnapShotName(name);
			NetappSnapshot netappSnapshot = netapp.getProvider().createSnapshot(ctx);
			return new NetAppSnapshotImpl(netapp, vserver, netappSnapshot);
		} catch (XSBException e) {
			throw new NetAppCreateSnaspshotException(netapp, e);
		} finally {
			netapp.closeNetappProvCtx(ctx);
		}
	}
	
	/**
	 * Volume and snapshot name travel on the context; the boolean argument to deleteSnapshot is
	 * always true here.
	 */
	public void destroySnapshot (String name) throws NetAppCreateSessionException, NetAppDestroySnaspshotException {
		NetappProvCtx ctx = null;
		
		try {
			ctx = netapp.createNetappProvCtx(vserver);
			ctx.setVolume(getName());
			ctx.setSnapShotName(name);
			netapp.getProvider().deleteSnapshot(ctx, true);
		} catch (XSBException e) {
			throw new NetAppDestroySnaspshotException(netapp, e);
		} finally {
			netapp.closeNetappProvCtx(ctx);
		}
	}

	/**
	 * Snapmirror restores store the destination's storage object in the result, so status is
	 * polled there. A result with no storage object, as restorePrimarySnap produces, falls back to
	 * this volume's storage object.
	 */
	public NetApp.NetAppJobStatus getrestoreStatus(NetAppVolume.NetAppAsyncResult AsyncResult) throws NetAppGetJobStatusException, NetAppCreateSessionException {
		String vServer =AsyncResult.getVserver();
		String jobId = AsyncResult.getJobId();
		NetApp.NetAppJobStatus netAppStatus = null;
		if (AsyncResult.getNetApp() != null) {
			netAppStatus = AsyncResult.getNetApp().getJobStatus(jobId, vServer);
		} else {
			netAppStatus = netapp.getJobStatus(jobId, vServer);
		}
		
		return netAppStatus;
	}
	
	/**
	 * A null rules object selects an in-place restore, as does isPrimary. Vault or mirror selects
	 * restoreSecondarySnap. Rules that are none of these leave the result null, and null is
	 * returned.
	 */
	@Override
	public NetAppAsyncResult restore(String name, RestoreRules rr) throws NetAppCreateSessionException, NetAppRestoreVolumeException, NetAppGetSnaspshotException, NetAppCreateVolumeException, NetAppGetAggregatesException, NetAppMountVolumeException {
		NetAppAsyncResult asynResult = null;
		
		//volume and snapshot assumed non-null.
		if (rr != null) {
			if (rr.isPrimary()) {
				asynResult = restorePrimarySnap(name,rr);
			} else if (rr.isVault() || rr.isMirror()){
				asynResult = restoreSecondarySnap(name,rr);
			}
		} else { //defaults to restore to active volume
			asynResult = restorePrimarySnap(name,rr);
		}
		
		return asynResult;
	}
	
	/**
	 * Finds snapshots by name (in a separate context from getSnapshots), then restores the volume
	 * from the first one, passing its name and instance UUID. The provider call completes before
	 * returning. The result therefore reports not running, with no job ID, vserver or storage
	 * object.
	 */
	@Override
	public NetAppAsyncResult restorePrimarySnap(String name, RestoreRules rr) throws NetAppCreateSessionException, NetAppRestoreVolumeException, NetAppGetSnaspshotException {
		
		NetAppAsyncResult asynResult = null;
		NetAppSnapshot[] snapshots = getSnapshots(name);
		NetappProvCtx ctx = null;
		
		try {
			ctx = netapp.createNetappProvCtx(vserver);
			NetAppSnapshot snapshot = snapshots[0];
			netapp.getProvider().restoreSnapshotVolume(ctx, getName(), snapshot.getName(), snapshot.getInstanceUuid(), null, Boolean.TRUE);
			//Since it's synchronous, there is no job ID to get back.
			asynResult = new NetAppAsyncResult();
			asynResult.setRunning(false);
			asynResult.setvVerver(null);
			asynResult.setJobId(null);
			asynResult.setNetApp(null);
			return asynResult;
		} catch (XSBException e) {
			throw new NetAppRestoreVolumeException(netapp, e);
		} finally {
			netapp.closeNetappProvCtx(ctx);
		}
	}

	/**
	 * Restores by snapmirror from a snapshot of this volume into a destination volume. If the
	 * rules name no destination, a new one is created from the new-volume rules; if those are
	 * missing too, it fails with an IllegalArgumentException cause before any provider call. The
	 * snapshot is found by name and the first match is used. Cluster names decide the contexts.
	 * The provider gets the destination context first and the source context second. The result
	 * carries the provider's running flag and job ID, with the destination's storage object for
	 * status polling.
	 */
	@Override
	public NetAppAsyncResult restoreSecondarySnap(String name, RestoreRules rr) throws NetAppCreateSessionException, NetAppRestoreVolumeException, NetAppGetSnaspshotException, NetAppCreateVolumeException, NetAppGetAggregatesException, NetAppMountVolumeException {
		
		NetAppAsyncResult asynResult = null;
		RestoreRules.NewVolumeRules newVolumeRules = null;
		
		NetAppVolume destVol = rr.getDestinationVolume();
		if (destVol == null) {
			newVolumeRules = rr.getNewDestinationVolume();
			if (newVolumeRules == null) {
				// Neither an existing destination nor rules for a new one were given, so the
				// request is rejected before touching storage.
				throw new NetAppRestoreVolumeException(netapp, new IllegalArgumentException());
			}
			destVol = createNewVolume(newVolumeRules);
		}
		
		NetAppSnapshot[] snapshots = getSnapshots(name);
		NetappProvCtx srcCtx = null, destCtx = null;
		String srcCluster = null, destCluster = null;
		try {
			NetAppSnapshot snapshot = snapshots[0];
			
			//collect params
			srcCluster = getCluster();
			String srcVServer = getVServer();
			String srcVolume = getName();

			destCluster = destVol.getCluster();
			String destVServer = destVol.getVServer();
			String destVolume = destVol.getName();
			String srcSnapshot = snapshot.getName();
			NetappAsyncResult naar = null;
			
			srcCtx = netapp.createNetappProvCtx(null);
			// Example: source cluster "ClusterA" and destination "clustera" compare equal ignoring
			// case, so one context serves both sides and is closed only once in the finally block.
			if (srcCluster.equalsIgnoreCase(destCluster)) {
				destCtx = srcCtx;
			} else if (destVol instanceof NetAppVolumeImpl) {
				destCtx = ((NetAppVolumeImpl)destVol).netapp.createNetappProvCtx(null);
			}
			
			naar = netapp.getProvider().restoreSnapmirror(destCtx, srcCtx, srcCluster, srcVServer, srcVolume, destCluster, destVServer, destVolume, srcSnapshot, null, null, null, null, null, null, null, null);
			
			asynResult = new NetAppAsyncResult();
			asynResult.setRunning(naar.isRunning());
			asynResult.setvVerver(null);
			asynResult.setJobId(naar.getJobId());
			asynResult.setNetApp(destVol.getNetApp());
			// The created volume is handed back only when it was made here and its rules ask for
			// NFS auto-mount; a destination supplied by the caller is never attached.
			if ((newVolumeRules != null) && newVolumeRules.isAutoMountNFS() && (destVol != null)) {
				asynResult.setnewVolume(destVol);
			}
			return asynResult;
		} catch (XSBException e) {
			throw new NetAppRestoreVolumeException(netapp, e);
		} finally {
			// The source context is always closed. The destination context is closed separately
			// only when the clusters differ, because on a shared cluster it is the same object. A
			// null srcCluster means getCluster failed before any context was opened.
			netapp.closeNetappProvCtx(srcCtx);
			if ((srcCluster != null) && !srcCluster.equalsIgnoreCase(destCluster)) {
				((NetAppVolumeImpl)destVol).netapp.closeNetappProvCtx(destCtx);
			}
		}
	}
	
	/**
	 * Creates the restore target on the cluster and vserver named in the rules. It is sized from
	 * this volume: total size plus total reserve when present. Example: 100 GiB total plus 5 GiB
	 * reserve needs 105 GiB, so an aggregate with 104 GiB free is rejected. Only the first
	 * eligible aggregate is checked; if it is too small, no other aggregate is tried.
	 */
	private NetAppVolume createNewVolume(RestoreRules.NewVolumeRules rr) throws NetAppCreateSessionException, NetAppCreateVolumeException, NetAppGetAggregatesException { 
		NetApp newNetapp = rr.getCluster();
		String newVServer = rr.getVServer();
		NetAppAggregate[] aggs = newNetapp.getAggregates(newVServer);
		List <NetAppAggregate> filteredAggs = null;
		
		String[] aggUuids = rr.getAggregateUuids();
		// An empty or missing UUID list means every aggregate the vserver reports is eligible.
		if ((aggUuids == null) || (aggUuids.length == 0)) {
			filteredAggs = Arrays.asList(aggs);
		} else {
			filteredAggs = new ArrayList<>();
			// Keeps aggregates in the provider's order whose UUID matches any requested UUID,
			// ignoring case. The break adds each aggregate at most once even if its UUID is listed
			// twice. Null aggregates and null UUIDs are skipped.
			for (NetAppAggregate agg : aggs) 
				if (agg != null) 
					for (String aggUuid : aggUuids)
						if ((aggUuid != null) && aggUuid.equalsIgnoreCase(agg.getUuid())) {
							filteredAggs.add(agg);
							break;
						}
		}
		
		// Also reached when UUIDs were given but none matched, which gives a clear failure instead
		// of an index error at get(0).
		if (filteredAggs.isEmpty()) {
			throw new NetAppCreateVolumeException(newNetapp, new RuntimeException("No aggregates available to create volume"));
		}
		
		long size = volume.getSizeTotal();
		if (volume.getTotalReserve() != null) {
			size += volume.getTotalReserve();
		}
		
		NetAppAggregate agg = filteredAggs.get(0);
		if (agg.getFreeSpace() < size) {
			throw new NetAppCreateVolumeException(newNetapp, new RuntimeException("Not enough free space to create volume"));
		}
		
		String name = rr.getName();
		String type = "dp";
		
		String languageCode = null;
		// The source language code is copied only when it is present and does not contain
		// "undefined 0"; otherwise null is passed and createVolume receives no language.
		if ((volume.getLanguageAttr() != null) && (volume.getLanguageAttr().getLanguageCode() != null) && !volume.getLanguageAttr().getLanguageCode().contains("undefined 0")) {
			languageCode = volume.getLanguageAttr().getLanguageCode();
		}
		
		return newNetapp.createVolume(newVServer, agg, name, size, type, languageCode);
	}

	/**
	 * Starts the provider's clone split for this volume by name. This method does not wait for it
	 * to finish; progress is read with splitCloneStatus.
	 */
	public void splitClone () throws NetAppCreateSessionException, NetAppSplitCloneVolumeException {
		NetappProvCtx ctx = null;

		try {
			ctx = netapp.createNetappProvCtx(vserver);
			logger.info("Splitting cloned volume({}) to make it independent from parent", getName());
			netapp.getProvider().splitCloneVolume(ctx, getName());
		} catch (XSBException e) {
			throw new NetAppSplitCloneVolumeException(netapp, e);
		} finally {
			netapp.closeNetappProvCtx(ctx);
		}
	}

	/**
	 * Same as splitClone.
	 */
	public void splitCloneStart () throws NetAppCreateSessionException, NetAppSplitCloneVolumeException {
		splitClone();
	}

	/**
	 * Asks the provider to stop a running split. Provider errors are reported as
	 * NetAppSplitCloneVolumeStopException, separate from the start and status failures.
	 */
	public void splitCloneStop () throws NetAppCreateSessionException, NetAppSplitCloneVolumeStopException {
		NetappProvCtx ctx = null;

		try {
			ctx = netapp.createNetappProvCtx(vserver);
			logger.info("Aborting split clone operation for volume({})", getName());
			netapp.getProvider().volumeCloneSplitStop(ctx, getName());
		} catch (XSBException e) {
			throw new NetAppSplitCloneVolumeStopException(netapp, e);
		} finally {
			netapp.closeNetappProvCtx(ctx);
		}
	}

	/**
	 * Returns per-record progress for a running split. Stopped or finished splits are reported as
	 * NetAppSplitCloneVolumeNotCloneException, both when the fresh volume record is no longer a
	 * clone and when the provider answers 13170 or 13171. Callers can therefore treat "not
	 * splitting" alike whichever way it is detected. An empty or null status array gives a null
	 * return, not an empty array.
	 */
	public SplitCloneStatusInfo[] splitCloneStatus () throws NetAppCreateSessionException, NetAppSplitCloneVolumeStatusException, NetAppSplitCloneVolumeNotCloneException {
		SplitCloneStatusInfo[] splitCloneStatusInfo = null;
		NetappProvCtx ctx = null;

		logger.info("Getting status of split clone operation for volume({})", getName());

		/*
		 * Refresh volume information for the target volume of the split clone; otherwise, our in-memory
		 * volume object might not be accurate, resulting in a failure to enumerate records related to the volume.
		 */
		NetAppVolume updatedVolume;
		try {
			// Both lookup failures are turned into status failures, so callers see only the
			// exceptions this method declares for provider problems.
			updatedVolume = netapp.getVolume(getName(), vserver);
		} catch (NetAppGetVolumeException e) {
			throw new NetAppSplitCloneVolumeStatusException(netapp, e);
		} catch (NetAppVolumeNotFoundException e) {
			throw new NetAppSplitCloneVolumeStatusException(netapp, e);
		}
		if (!updatedVolume.isClone()) {
			logger.info("Volume({}) is NOT a clone or split clone operation has completed", getName());
			throw new NetAppSplitCloneVolumeNotCloneException(netapp, new RuntimeException("volume is not a clone"));
		}

		try {
			ctx = netapp.createNetappProvCtx(vserver);

			NetappVolumeCloneSplitDetailInfo[] statusArray = netapp.getProvider().volumeCloneSplitStatus(ctx, getName());
			// Counts entries only for the log line; a null array is logged as size 0.
			int n = (statusArray == null) ? 0 : statusArray.length;
			logger.info("Volume({}) split clone operation status array size({})", getName(), n);
			if ((statusArray != null) && (statusArray.length > 0)) {
				splitCloneStatusInfo = new SplitCloneStatusInfo[statusArray.length];
				for (int i = 0; i < statusArray.length; i++) {
					// An object is allocated for every position, so a null provider entry yields
					// an info object with no fields set rather than a null slot.
					splitCloneStatusInfo[i] = new SplitCloneStatusInfo();
					if (statusArray[i] != null) {
						splitCloneStatusInfo[i].setName(statusArray[i].getName());
						splitCloneStatusInfo[i].setBlocksScanned(statusArray[i].getBlocksScanned());
						splitCloneStatusInfo[i].setBlocksUpdated(statusArray[i].getBlocksUpdated());
						splitCloneStatusInfo[i].setInodePercentageComplete(statusArray[i].getInodePercentageComplete());
						splitCloneStatusInfo[i].setInodesProcessed(statusArray[i].getInodesProcessed());
						splitCloneStatusInfo[i].setInodesTotal(statusArray[i].getInodesTotal());
					}
				}
			}
		} catch (XSBException e) {
			int error = Error.getErrno(e);

			logger.debug("Failed getting split clone operation status for volume({}). Error code({})", getName(), error);

			// 13170 and 13171: the split is stopped or completed
			if ((error == 13170)
					|| (error == 13171)) {
				throw new NetAppSplitCloneVolumeNotCloneException(netapp, e);
			} else {
				throw new NetAppSplitCloneVolumeStatusException(netapp, e);
			}
		} finally {
			netapp.closeNetappProvCtx(ctx);
		}

		return splitCloneStatusInfo;
	}
	
	/**
	 * Restores one file from the named snapshot within this volume's vserver. Source and
	 * destination are volume-relative paths and get "/vol/" put in front; for example,
	 * "vol1/dir/a.txt" becomes "/vol/vol1/dir/a.txt". Missing parent directories of the
	 * destination are created before the restore starts. A false answer from the provider becomes
	 * an exception, so the returned status object is produced only after the restore has started.
	 */
	public NetAppRestoreStatus restoreFile(String name, String source, String destination) throws
	NetAppCreateSessionException, NetAppRestoreFileException {
		NetappProvCtx ctx = null;
		
		try {
			NetAppRestoreStatusFileImpl status = new NetAppRestoreStatusFileImpl(this, name, source, destination);
			
			// A null source or destination stays null and is passed to the provider unchanged;
			// directory creation is skipped for a null destination.
			String srcPath = (source == null) ? null : "/vol/" + source;
			String destPath = (destination == null) ? null : "/vol/" + destination;

			ctx = netapp.createNetappProvCtx(vserver);
			
			if (destPath != null) {
				createDir(ctx, destPath);
			}
			
			ctx.setName(srcPath);
			ctx.setDestinationLocation(destPath);
			ctx.setSnapShotName(name);
			
			if (!netapp.getProvider().restoreSnapshotFile(ctx)) {
				throw new NetAppRestoreFileException(netapp, new RuntimeException("Failed to start file restore"));
			}
			
			return status;
		} catch (XSBException e) {
			throw new NetAppRestoreFileException(netapp, e);
		} finally {
			netapp.closeNetappProvCtx(ctx);
		}
	}
	
	/**
	 * Without a destination volume, each pair is restored in place by the single-file method, each
	 * with its own context. Pairs are matched by index, so destination must have at least as many
	 * entries as source. With a destination volume, all files go in one snapmirror request.
	 */
	public NetAppRestoreStatus[] restoreFile(String name, String[] source, String[] destination, 
			NetAppVolume destinationVolume) throws NetAppCreateSessionException, NetAppRestoreFileException {
		if (destinationVolume == null) {
			NetAppRestoreStatus[] status = new NetAppRestoreStatus[source.length];
			for (int i = 0; i < source.length; i++) {
				status[i] = restoreFile(name, source[i], destination[i]);
			}
			
			return status;
		} else {
			return restoreFileSnapmirror(name, source, destination, destinationVolume);
		}
	}
	
	/**
	 * Sends every file in one snapmirror restore from this volume's snapshot to the destination
	 * volume. Each returned status shares the same async result, so one job ID covers all files.
	 * Every tuning argument stays null and is passed to the provider unchanged. Destination
	 * directories are created through a context opened on the destination's storage object and
	 * vserver. Statuses are filled in only when the destination is this implementation; other
	 * slots stay null.
	 */
	private NetAppRestoreStatus[] restoreFileSnapmirror(String name, String[] source, String[] destination, 
			NetAppVolume destinationVolume) throws NetAppCreateSessionException, NetAppRestoreFileException {
		NetappProvCtx srcCtx = null, dstCtx = null, dirCtx = null;
		
		String srcCluster = null, srcVServer = null, srcVolume = null;
		String dstCluster = null, dstVServer = null, dstVolume = null;
		String srcSnapshot = null;
		String[] restoreFileList = null;
		Boolean cleanUpFailure = null, createCheckSnapshot = null, disableStorageEfficiency = null, useNetworkCompression = null;
		String transferPriority = null;
		Integer maxTransferRate = null, tries = null;
		
		try {
			srcCluster = getCluster();
			srcVServer = getVServer();
			srcVolume = getName();

			dstCluster = destinationVolume.getCluster();
			dstVServer = destinationVolume.getVServer();
			dstVolume = destinationVolume.getName();
			
			srcSnapshot = name;
			
			srcCtx = netapp.createNetappProvCtx(null);
			if (srcCluster.equalsIgnoreCase(dstCluster)) {
				dstCtx = srcCtx;
			} else if (destinationVolume instanceof NetAppVolumeImpl) {
				dstCtx = ((NetAppVolumeImpl)destinationVolume).netapp.createNetappProvCtx(null);
			}
			
			dirCtx = ((NetAppVolumeImpl)destinationVolume).netapp.createNetappProvCtx(destinationVolume.getVServer());
			
			// Holds two entries per file: the path from the first '/' onward, then the destination
			// path from its first '/' with "@" in front. Example: source "vol1/a/b.txt" and
			// destination "vol2/r/b.txt" give "/a/b.txt" and "@/r/b.txt".
			restoreFileList = new String[source.length * 2];
			for (int i = 0; i < source.length; i++) {
				restoreFileList[2*i] = source[i].substring(source[i].indexOf('/'));
				restoreFileList[2*i + 1] = "@" + destination[i].substring(destination[i].indexOf('/'));
				
				// Example: destination "vol2/r/b.txt" becomes "/vol/vol2/r/b.txt", so directory
				// "r" is made in volume vol2 before the transfer starts.
				createDir(dirCtx, "/vol/" + destination[i]);
			}
			
			NetappAsyncResult naar = 
				netapp.getProvider().restoreSnapmirror(
					dstCtx, srcCtx, srcCluster, srcVServer, srcVolume, dstCluster, dstVServer, dstVolume, srcSnapshot,
					restoreFileList, cleanUpFailure, createCheckSnapshot, disableStorageEfficiency, useNetworkCompression, 
					transferPriority, maxTransferRate, tries);
			
			NetAppAsyncResult result = new NetAppAsyncResult();
			result.setRunning(naar.isRunning());
			result.setvVerver(null);
			result.setJobId(naar.getJobId());
			result.setNetApp(destinationVolume.getNetApp());
			
			NetAppRestoreStatus[] status = new NetAppRestoreStatus[source.length];
			for (int i = 0; i < source.length; i++) {
				if (destinationVolume instanceof NetAppVolumeImpl) {
					status[i] = new NetAppRestoreStatusFileSnapmirror(this, 
							name, source[i], (NetAppVolumeImpl)destinationVolume, destination[i], result);
				}
			}
			
			return status;
		} catch (XSBException e) {
			throw new NetAppRestoreFileException(netapp, e);
		} finally {
			netapp.closeNetappProvCtx(srcCtx);
			netapp.closeNetappProvCtx(dstCtx);
			netapp.closeNetappProvCtx(dirCtx);
		}
	}
	
	private void createDir(NetappProvCtx ctx, String path) {
		int beginVolume = "/vol/".length();
		int endVolume = path.indexOf('/', beginVolume);
		int endDir = path.lastIndexOf('/');
		
		if (endVolume >= endDir) {
			return;
		}
		
		String volume = path.substring(beginVolume, endVolume);
		String dir  = path.substring(endVolume + 1, endDir);
		
		createDir(ctx, volume, dir);
	}
	
	/**
	 * Creates a directory and any missing parents, top down. Example: for "r/s" with neither
	 * directory present, the stat of "r/s" fails with 2, the recursion on "r" finds it missing and
	 * creates it, and then "r/s" is created. A directory that already exists stops the recursion
	 * there. Directories are created with mode "0755", and error numbers other than 2 propagate.
	 */
	private void createDir(NetappProvCtx ctx, String volume, String path) {
		boolean exists = false;
		try {
			netapp.getProvider().getNetappFileStat(ctx, ctx.getVserver(), volume, null, path);
			exists = true;
		} catch (XSBException e) {
			// 2: the directory does not exist yet
			if (2 != Error.getErrno(e)) {
				throw e;
			}
		}
		
		if (!exists) {
			int end = path.lastIndexOf('/');
			if (end != -1) {
				String parentPath = path.substring(0, end);
				createDir(ctx, volume, parentPath);
			}
			
			netapp.getProvider().createNetappDirectory(ctx, ctx.getVserver(), volume, null, path, "0755");
		}
	}

	/**
	 * Default export path: "/vol/<name>" without a vserver, "/<name>" with one. mount(null),
	 * mountNFS and unmount all use it, so a default mount and a plain unmount address the same
	 * export.
	 */
	private String getPath () {
		if (vserver == null) {
			return "/vol/" + getName();
		} else {
			return "/" + getName();
		}
	}

	/**
	 * Without a vserver the argument is ignored and "/vol/<name>" is returned. With one, a leading
	 * slash is added when missing; for example, "data" becomes "/data".
	 */
	private String getNFSPath (String path) {
		if (vserver == null) {
			return "/vol/" + getName();
		} else {
			return path.startsWith("/") ? path : "/" + path;
		}
	}	
	
	/**
	 * Exports the volume at the given path, or at getPath() when none is given. The single rule
	 * grants read-write and root to all hosts. After the export is created, the vserver's
	 * root-volume load-sharing mirrors are updated. Returns the exported path, which mountCIFS
	 * then uses as the share path.
	 */
	public String mount (String path) throws NetAppCreateSessionException, NetAppMountVolumeException {
		NetappProvCtx ctx = null;

		try {
			ctx = netapp.createNetappProvCtx(vserver);
			ctx.setVolume(getName());
			
			NetappNfsExport export = new NetappNfsExport();
			
			if ((path == null) || path.isEmpty()) {
				export.setPathname(getPath());
			} else {
				export.setPathname(path);
			}

			// One all-hosts entry, reused as both the read-write and the root list.
			NetappNfsExportsHostnameInfo[] all = {
				new NetappNfsExportsHostnameInfo()
			};
			all[0].setAllHosts(true);

			NetappNfsExportSecurityRuleInfo2[] rules = {
				new NetappNfsExportSecurityRuleInfo2()
			};
			rules[0].setReadWrite(all);
			rules[0].setRoot(all);

			// Map root user to anonymous user id 0 when no vserver is set
			if (vserver == null) {
				rules[0].setAnon("0");
			}

			export.setRules(rules);

			netapp.getProvider().createNfsExport(ctx, export);

			// Update root volume load sharing mirrors for the new export
			updateRootVolumeLSMirrors();

			return export.getPathname();
		} catch (XSBException e) {
			throw new NetAppMountVolumeException(netapp, e);
		} finally {
			netapp.closeNetappProvCtx(ctx);
		}
	}

	
	/**
	 * Opens a context with no vserver but passes this volume's vserver explicitly, waiting at most
	 * 600000 ms. XSBException is not caught here; the mount methods wrap it as a mount failure.
	 */
	private void updateRootVolumeLSMirrors () throws NetAppCreateSessionException {
		NetappProvCtx ctx = null;
		
		try {
			ctx = netapp.createNetappProvCtx(null);
			netapp.getProvider().updateRootVolumeLSMirrors(ctx, vserver, NETAPP_LS_MIRROR_UPDATE_MAX_WAIT_TIME);
		} finally {
			netapp.closeNetappProvCtx(ctx);
		}
	}

	/**
	 * Removes only the export at the default getPath() location; exports made at a custom path
	 * need unmountNFS with that path.
	 */
	public void unmount () throws NetAppCreateSessionException, NetAppUnmountVolumeException {
		NetappProvCtx ctx = null;
		
		try {
			ctx = netapp.createNetappProvCtx(vserver);
			String[] paths = {
				getPath()
			};
			
			/*
			 * Note that the export rules doesn't have to be tested before deletion. It is safe to remove 
			 * the export if it doesn't exist
			 */
			netapp.getProvider().deleteNfsExport(ctx, paths);
		} catch (XSBException e) {
			throw new NetAppUnmountVolumeException(netapp, e);
		} finally {
			netapp.closeNetappProvCtx(ctx);
		}
	}
	
	/**
	 * A null host list returns null, which leaves that rule field unset; mountNFS relies on this
	 * for its root-only fallback. Each host becomes either an all-hosts entry or a named entry. An
	 * empty list gives an empty array, not null.
	 */
	NetappNfsExportsHostnameInfo[] getHostnameInfo (List<NFSShareRule.Host> hosts) {
		if (hosts == null) {
			return null;
		}

		List<NetappNfsExportsHostnameInfo> hostnames = new ArrayList<NetappNfsExportsHostnameInfo>(hosts.size());
		
		for (NFSShareRule.Host host : hosts) {
			NetappNfsExportsHostnameInfo hostname = new NetappNfsExportsHostnameInfo();
			if (host.isAll()) {
				hostname.setAllHosts(true);
			} else {
				hostname.setName(host.getName());
			}
			
			hostnames.add(hostname);
		}
		
		return hostnames.toArray(new NetappNfsExportsHostnameInfo[hostnames.size()]);
	}
	
	/**
	 * Like mount, but the rules come from the caller, and the actual pathname is always
	 * "/vol/<name>" whatever export path is used. With null shareRules the export is created with
	 * no rules set. Each share rule becomes one security rule in the same order, carrying its anon
	 * value unchanged.
	 */
	public String mountNFS (String path, List<NFSShareRule> shareRules) throws NetAppCreateSessionException, NetAppMountVolumeException {
		NetappProvCtx ctx = null;

		try {
			ctx = netapp.createNetappProvCtx(vserver);
			ctx.setVolume(getName());

			NetappNfsExport export = new NetappNfsExport();

			if ((path == null) || path.isEmpty()) {
				export.setPathname(getPath());
				export.setActualPathname("/vol/" + getName());
			} else {
				export.setPathname(path);
				export.setActualPathname("/vol/" + getName());
			}

			NetappNfsExportsHostnameInfo[] all = {
				new NetappNfsExportsHostnameInfo()
			};
			
			all[0].setAllHosts(true);

			if (shareRules != null) {
				List<NetappNfsExportSecurityRuleInfo2> rules = new ArrayList<NetappNfsExportSecurityRuleInfo2>(shareRules.size());
				
				for (NFSShareRule shareRule : shareRules) {
					NetappNfsExportSecurityRuleInfo2 rule = new NetappNfsExportSecurityRuleInfo2();
					
					rule.setAnon(shareRule.getAnon());
					
					// A list holding exactly one host named "map.2.all.hosts" (any case) stands
					// for all hosts. Any other list is converted host by host. The same test is
					// repeated for the read-write and root lists.
					if ((shareRule.getReadOnly() != null) && (shareRule.getReadOnly().size() == 1) && 
						 (shareRule.getReadOnly().get(0).getName()!=null) && (shareRule.getReadOnly().get(0).getName().equalsIgnoreCase("map.2.all.hosts"))) {
						rule.setReadOnly(all);
					} else {	
						rule.setReadOnly(getHostnameInfo(shareRule.getReadOnly()));
					}
					if ((shareRule.getReadWrite() != null) && (shareRule.getReadWrite().size() == 1) && 
							 (shareRule.getReadWrite().get(0).getName()!=null) && (shareRule.getReadWrite().get(0).getName().equalsIgnoreCase("map.2.all.hosts"))) {
						rule.setReadWrite(all);
					} else {
						rule.setReadWrite(getHostnameInfo(shareRule.getReadWrite()));
					}
					if ((shareRule.getRoot()!= null) && (shareRule.getRoot().size() == 1) && 
							 (shareRule.getRoot().get(0).getName()!=null) && (shareRule.getRoot().get(0).getName().equalsIgnoreCase("map.2.all.hosts"))) {
							rule.setRoot(all);
					} else {
						rule.setRoot(getHostnameInfo(shareRule.getRoot()));
					}
					// A rule that names only root hosts also gets those hosts as read-write.
					// Example: root [hostA] with no read-only or read-write list becomes
					// read-write [hostA].
					if ((rule.getRoot()!= null) && (rule.getReadOnly() == null) && (rule.getReadWrite() == null)) {
						rule.setReadWrite(rule.getRoot());
					}

					rules.add(rule);
				}

				export.setRules(rules.toArray(new NetappNfsExportSecurityRuleInfo2[rules.size()]));
			}

			netapp.getProvider().createNfsExport(ctx, export);

			// Update root volume load sharing mirrors for the new export
			updateRootVolumeLSMirrors();

			return export.getPathname();
		} catch (XSBException e) {
			throw new NetAppMountVolumeException(netapp, e);
		} finally {
			netapp.closeNetappProvCtx(ctx);
		}
	}
	
	/**
	 * Creates a CIFS share on this volume. A null path first creates the default NFS export via
	 * mount(null) and shares that path; otherwise the path is normalised by getNFSPath. Share
	 * properties are built from the rule options. ACLs are applied only after the share exists.
	 * ACL errors come out as NetAppACLException rather than a mount failure, because
	 * setAccessControlCIFS wraps its own provider errors.
	 */
	public String mountCIFS (String path, String shareName, CIFSShareRule shareRule) throws NetAppCreateSessionException, NetAppMountVolumeException, NetAppACLException {
		NetappProvCtx ctx = null;

		try {
			if (path==null) {
				path = mount(null);
			} else {
				path = getNFSPath(path);
			}
			
			ctx = netapp.createNetappProvCtx(vserver);
			ctx.setVolume(getName());

			NetappCifsShareCreate create = new NetappCifsShareCreate();
			create.setPath(path);
			create.setShareName(shareName);
			
			if (shareRule != null){
				CIFSShareRule.CFSOption option = shareRule.getOption();
				if (option != null) {
					// The property list is built only when at least one of the five flags is set.
					// With all five null, no properties are sent.
					if ((option.isContinousavail() != null) || (option.isEnableOplocks() != null) || (option.isBrowseable() != null) || (option.isNotifyChange() != null) || (option.isShowSnapshots() != null) ){
						List<String> sharePropList = new ArrayList<String>();
						// For oplocks, browsable and changenotify, null counts as on and only an
						// explicit false leaves them out. continuously_available and showsnapshot
						// are added only when explicitly true. Example: only showSnapshots=true
						// gives oplocks, browsable, changenotify and showsnapshot.
						if (option.isContinousavail()!=null && option.isContinousavail()){
							sharePropList.add("continuously_available");
						}
						if (option.isEnableOplocks()!=null) {
							if (option.isEnableOplocks()){
								sharePropList.add("oplocks");
							};
						} else {
							sharePropList.add("oplocks");  //backing oplocks is default by settings in the netapp console
						}
						if (option.isBrowseable()!=null) {
							if (option.isBrowseable()){
								sharePropList.add("browsable");
							}
						} else {
							sharePropList.add("browsable");  //backing browsable is default by settings in the netapp console
						}
						if (option.isNotifyChange()!=null) {
							if (option.isNotifyChange()){
								sharePropList.add("changenotify");
							};
						} else {
							sharePropList.add("changenotify");  //backing changenotify is default by settings in the netapp console
						}
						if (option.isShowSnapshots()!=null && option.isShowSnapshots()){
							sharePropList.add("showsnapshot");
						}
						
						// Example: oplocks, browseable and notifyChange all false, with the other
						// two flags null, leaves the list empty. A single empty entry is then
						// sent, so properties are still set explicitly.
						if (sharePropList.size()<=0){
							sharePropList.add("");  //none
						}
						
						if ((sharePropList != null) && !sharePropList.isEmpty()) {
							String[] shareProperties = new String[sharePropList.size()];
							for (int i = 0; i<sharePropList.size(); i++){
								shareProperties[i] = sharePropList.get(i);
							}
							create.setShareProperties(shareProperties);
						}
					}
		
					// Compared ignoring case: readwrite, readonly and hide each map to a fixed
					// property set; any other value leaves symlink properties unset.
					if (option.getSymlinks() != null){
						if (option.getSymlinks().equalsIgnoreCase("readwrite")){
							String[] symlinkProperties = {"enable"};   //share written manager by Api: enabled=true;readonly=false;
							create.setSymlinkProperties(symlinkProperties);
						}
						else if(option.getSymlinks().equalsIgnoreCase("readonly")){
							String[] symlinkProperties = {"enable","read_only"}; //share written manager by Api: enabled=true;readonly=true;
							create.setSymlinkProperties(symlinkProperties);
						}
						else if(option.getSymlinks().equalsIgnoreCase("hide")){
							String[] symlinkProperties = {"hide"};  //share written manager by Api: enabled=false;
							create.setSymlinkProperties(symlinkProperties);
						}
					}
		
					// Each of the remaining options is copied only when non-null, so a null option
					// leaves that setting out of the share spec.
					if (option.isallowsymlinkswithinshare() != null){
						create.setIsSymlinkStrictSecurity(option.isallowsymlinkswithinshare());
					}
					
					if (option.isallowsymlinksoutsideshare() != null){
						create.setIsWidelink(option.isallowsymlinksoutsideshare());
					}
			
					if (option.isenablevirusscanforallfileaccess() != null){
						 create.setIsVscan(option.isenablevirusscanforallfileaccess());
					}
					
					if (option.isenablevirusscanforfileopensforread() != null){
						 create.setIsVscanread(option.isenablevirusscanforfileopensforread());
					}
					
					if (option.isallowaccessbasedenumeration() != null){
						 create.setIsAccessBasedEnum(option.isallowaccessbasedenumeration());
					}
				}
			}
				
			netapp.getProvider().createCifsShare(ctx, create);
			// Null rules or a null ACL list leave the share's existing ACL unchanged.
			setAccessControlCIFS(shareName, (shareRule != null) ? shareRule.getAcls() : null);
			
			return path;
		} catch (XSBException e) {
			throw new NetAppMountVolumeException(netapp, e);
		} finally {
			netapp.closeNetappProvCtx(ctx);
		}
	}
	
	/**
	 * Deletes the export at exactly the given path; no "/vol/" prefix or slash is added.
	 */
	public void unmountNFS (String path) throws NetAppCreateSessionException, NetAppUnmountVolumeException {
		NetappProvCtx ctx = null;
		
		try {
			ctx = netapp.createNetappProvCtx(vserver);
			String[] paths = {
				path
			};
			
			/*
			 * Note that the export rules doesn't have to be tested before deletion. It is safe to remove 
			 * the export if it doesn't exist
			 */
			netapp.getProvider().deleteNfsExport(ctx, paths);
		} catch (XSBException e) {
			throw new NetAppUnmountVolumeException(netapp, e);
		} finally {
			netapp.closeNetappProvCtx(ctx);
		}
	}
	
	/**
	 * Deletes the share by name only; any NFS export created by mountCIFS stays in place.
	 */
	public void unmountCIFS(String shareName)  throws NetAppCreateSessionException, NetAppUnmountVolumeException {
		NetappProvCtx ctx = null;
		
		try {
			ctx = netapp.createNetappProvCtx(vserver);
			
			netapp.getProvider().deleteCifsShare(ctx, shareName);
		} catch (XSBException e) {
			throw new NetAppUnmountVolumeException(netapp, e);
		} finally {
			netapp.closeNetappProvCtx(ctx);
		}
	}

	/**
	 * Makes the share's ACL match the requested list. Null means leave the ACL alone; an empty
	 * list removes every existing entry. All three change lists are computed from one read of the
	 * current ACL, with users matched by name ignoring case. Deletes run first, then
	 * modifications, then creations. Example: existing {groupA: full control, userA: read} and
	 * requested {userA: change, userB: read} delete groupA, change userA and create userB.
	 */
	public void setAccessControlCIFS (String shareName, List<NetAppVolume.AccessControl> acls) throws NetAppCreateSessionException, NetAppACLException {
		if (acls == null) {
			return;
		}

		NetappProvCtx ctx = null;
		
		try {
			ctx = netapp.createNetappProvCtx(vserver);
			
			NetappCifsAccessControlInfo[] netappAcls = netapp.getProvider().getCifsShareAccessControlList(ctx, shareName);
			
			List<String> deleteUsers = getDeleteAclUsers(acls, netappAcls);
			List<NetappCifsAccessControlCreate> modifyUsers = getModifyAclUsers(shareName, acls, netappAcls);
			List<NetappCifsAccessControlCreate> createUsers = getCreateAclUsers(shareName, acls, netappAcls);
		
			for (String deleteUser : deleteUsers) {
				// The boolean argument to the provider delete is always false here.
				netapp.getProvider().deleteCifsShareAccessControl(ctx, shareName, deleteUser, false);
			}
			
			for (NetappCifsAccessControlCreate modifyUser : modifyUsers) {
				netapp.getProvider().modifyCifsShareAccessControl(ctx, modifyUser);
			}
			
			for (NetappCifsAccessControlCreate createUser : createUsers) {
				netapp.getProvider().createCifsShareAccessControl(ctx, createUser);
			}

		} catch (XSBException e) {
			throw new NetAppACLException(netapp, e);
		} finally {
			netapp.closeNetappProvCtx(ctx);
		}
		
	}
	
	/**
	 * Existing entries whose user has no requested entry.
	 */
	private List<String> getDeleteAclUsers (List<NetAppVolume.AccessControl> acls, NetappCifsAccessControlInfo[] netappAcls) {
		List<String> deleteUsers = new ArrayList<String>();
		
		for (NetappCifsAccessControlInfo netappAcl : netappAcls) {
			NetAppVolume.AccessControl acl = getAcl(acls, netappAcl.getUserName());
			if (acl == null) {
				deleteUsers.add(netappAcl.getUserName());
			}
		}
		
		return deleteUsers;
	}

	/**
	 * Existing entries whose user is requested with different rights; each is rebuilt from the
	 * requested entry.
	 */
	private List<NetappCifsAccessControlCreate> getModifyAclUsers (String shareName, 
			List<NetAppVolume.AccessControl> acls, NetappCifsAccessControlInfo[] netappAcls) {
		List<NetappCifsAccessControlCreate> modifyUsers = new ArrayList<NetappCifsAccessControlCreate>();
		
		for (NetappCifsAccessControlInfo netappAcl : netappAcls) {
			NetAppVolume.AccessControl acl = getAcl(acls, netappAcl.getUserName());
			if ((acl != null) && !isSameAcl(acl, netappAcl)) {
				modifyUsers.add(getNewAcl(shareName, acl));
			}
		}
		
		return modifyUsers;
	}

	/**
	 * Requested entries with no existing entry for that user. A name repeated in the request and
	 * missing on the share produces one create per repetition.
	 */
	private List<NetappCifsAccessControlCreate> getCreateAclUsers (String shareName, 
			List<NetAppVolume.AccessControl> acls, NetappCifsAccessControlInfo[] netappAcls) {
		List<NetappCifsAccessControlCreate> createUsers = new ArrayList<NetappCifsAccessControlCreate>();
		
		for (NetAppVolume.AccessControl acl : acls) {
			NetappCifsAccessControlInfo netappAcl = getAcl(netappAcls, acl.getName());
			if (netappAcl == null) {
				createUsers.add(getNewAcl(shareName, acl));
			}
		}
		
		return createUsers;
	}

	/**
	 * Returns the first requested entry whose name matches, ignoring case, or null when none
	 * matches.
	 */
	private NetAppVolume.AccessControl getAcl (List<NetAppVolume.AccessControl> acls, String userName) {
		for (NetAppVolume.AccessControl acl : acls) {
			if (acl.getName().equalsIgnoreCase(userName)) {
				return acl;
			}
		}
		
		return null;
	}

	/**
	 * Same search over the share's current entries, keyed by their user name.
	 */
	private NetappCifsAccessControlInfo getAcl (NetappCifsAccessControlInfo[] netappAcls, String userName) {
		for (NetappCifsAccessControlInfo netappAcl : netappAcls) {
			if (netappAcl.getUserName().equalsIgnoreCase(userName)) {
				return netappAcl;
			}
		}
		
		return null;
	}
	
	/**
	 * Unchanged means the requested flags map to the same rights value the share reports; nothing
	 * else is compared.
	 */
	private boolean isSameAcl (NetAppVolume.AccessControl acl, NetappCifsAccessControlInfo netappAcl) {
		NetAppCifsAccessRights accessRights = getAccessRights(acl);
		return accessRights.equals(netappAcl.getAccessRights());
	}

	/**
	 * Builds a create or modify request for one user on the given share, with rights derived from
	 * the requested flags.
	 */
	private NetappCifsAccessControlCreate getNewAcl (String shareName, NetAppVolume.AccessControl acl) {
		NetappCifsAccessControlCreate create = new NetappCifsAccessControlCreate();
		create.setShare(shareName);
		create.setUserName(acl.getName());

		create.setAccessRights(getAccessRights(acl));
		
		return create;
	}
	
	/**
	 * The strongest flag that is set wins: full control, then change, then read; with none set the
	 * result is no access. Example: an entry with both change and read set maps to CHANGE.
	 */
	private NetAppCifsAccessRights getAccessRights (NetAppVolume.AccessControl acl) {
		if (acl.isFullControl()) {
			return NetAppCifsAccessRights.FULL_CONTROL;
		} else if (acl.isChange()) {
			return NetAppCifsAccessRights.CHANGE;
		} else if (acl.isRead()) {
			return NetAppCifsAccessRights.READ;
		} else {
			return NetAppCifsAccessRights.NO_ACCESS;
		}
	}

}

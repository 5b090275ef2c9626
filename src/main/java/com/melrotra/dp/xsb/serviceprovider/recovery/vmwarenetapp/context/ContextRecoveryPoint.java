/*
 * Mirrors a RecoveryPoint, its snapshots, and each snapshot's target, possible targets and mount
 * state as Jackson-annotated fields, so the whole tree can be stored as JSON and rebuilt later.
 * Each class pairs fromObject, which copies values out of the live domain object, with toObject,
 * which builds a fresh domain object from the stored fields. Nested values pass through
 * ContextUtil helpers that are given the matching context class. Every class ignores unknown JSON
 * properties, so stored JSON carrying fields these classes lack still loads. Several toObject
 * methods substitute a related field when the preferred one is null.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextObject;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.RecoveryPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextRecoveryPoint implements ContextObject<RecoveryPoint> {

	@JsonProperty
	private String uri;
	@JsonProperty
	private String uuid;
	@JsonProperty
	private List<ContextSnapshot> snapshots;
	@JsonProperty
	private boolean isTemporary;
	@JsonProperty
	private Long protectionTime;

	@Override
	public void fromObject(RecoveryPoint o) {
		uri = o.getUri();
		uuid = o.getUuid();
		// A domain object with no uuid gets one parsed from its uri. The stored context then
		// carries an id for the uuid lookup in ContextRecoveryPointRepository even when the source
		// had none.
		if (uuid == null)
			uuid = RecoveryPoint.getRecoveryPointIdFromUri(uri);
		// Snapshots become ContextSnapshot entries through ContextUtil, which is handed the class
		// to instantiate; toObject reverses this with getObjectList.
		snapshots = ContextUtil.getContextList(o.getSnapshots(), ContextSnapshot.class);
		isTemporary = o.isTemporary();
		protectionTime = o.getProtectionTime();
	}

	@Override
	public RecoveryPoint toObject() {
		RecoveryPoint o = new RecoveryPoint(uri);
		// The uuid is set from the stored field, so an id derived in fromObject survives the round
		// trip.
		o.setUuid(uuid);
		o.setSnapshots(ContextUtil.getObjectList(snapshots));
		o.setTemporary(isTemporary);
		o.setProtectionTime(protectionTime);
		return o;
	}

	/**
	 * Stored form of one snapshot. Besides plain fields, it holds the chosen target, the list of
	 * possible targets and the mount details, each converted through ContextUtil in both
	 * directions.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ContextSnapshot implements ContextObject<RecoveryPoint.Snapshot> {

		@JsonProperty
		private String uri;
		@JsonProperty
		private String name;
		@JsonProperty
		private String time;
		@JsonProperty
		private RecoveryPoint.Snapshot.Type type;
		@JsonProperty
		private String volume;
		@JsonProperty
		private String volumeId;
		/**
		 * fromObject never fills this field, so it has a value only when loaded from JSON that
		 * contains it. toObject reads it only when storageId is null.
		 */
		@JsonProperty
		private String netappId; // backward compatibility
		@JsonProperty
		private String vserver; // backward compatibility
		@JsonProperty
		private String storageType;
		@JsonProperty
		private String storageVolumeType;
		@JsonProperty
		private String storageId;
		@JsonProperty
		private String storageServerId;
		@JsonProperty
		private Target target;
		/**
		 * These empty defaults stay when loaded JSON omits the property, since Jackson only
		 * overwrites fields present in the input. fromObject replaces them with whatever the
		 * domain getters return.
		 */
		@JsonProperty
		private List<Target> possibleTargets = new ArrayList<Target>();
		@JsonProperty
		private Mounted mounted;

		@JsonProperty
		private boolean isProdVolumeDismounted;

		@JsonProperty
		private String storageKey;
		@JsonProperty
		private String storageServerKey;
		@JsonProperty
		private String storageVolumeKey;

		@JsonProperty
		private Set<String> diskNames = new HashSet<String>();
		@JsonProperty
		private Set<String> diskDeviceNames = new HashSet<String>();

		@Override
		public void fromObject(RecoveryPoint.Snapshot o) {
			uri = o.getUri();
			name = o.getName();
			time = o.getTime();
			type = o.getType();
			volume = o.getVolumeName();
			volumeId = o.getVolumeId();
			storageType = o.getStorageType();
			storageVolumeType = o.getStorageVolumeType();
			storageId = o.getStorageId();
			storageServerId = o.getStorageServerId();
			target = ContextUtil.getContextObject(o.getTarget(), Target.class);
			possibleTargets = ContextUtil.getContextList(o.getPossibleTargets(), Target.class);
			mounted = ContextUtil.getContextObject(o.getMounted(), Mounted.class);
			isProdVolumeDismounted = o.isProdVolumeDismounted();
			storageKey = o.getStorageKey();
			storageServerKey = o.getStorageServerKey();
			storageVolumeKey = o.getStorageVolumeKey();
			diskNames = o.getDiskNames();
			diskDeviceNames = o.getDiskDeviceNames();
		}

		@Override
		public RecoveryPoint.Snapshot toObject() {
			RecoveryPoint.Snapshot o = new RecoveryPoint.Snapshot(uri);
			o.setName(name);
			o.setTime(time);
			o.setType(type);
			o.setVolumeName(volume);
			o.setVolumeId(volumeId);
			o.setStorageType(storageType);
			o.setStorageVolumeType(storageVolumeType);
			// Example: JSON with no storageId and netappId "n1" yields storageId "n1"; when both
			// are present, storageId wins. The next line maps vserver onto storageServerId by the
			// same rule.
			o.setStorageId(storageId != null ? storageId : netappId);
			o.setStorageServerId(storageServerId != null ? storageServerId : vserver);
			// target and mounted go through ContextUtil.getObject, and possibleTargets through
			// getObjectList, mirroring the calls in fromObject.
			o.setTarget(ContextUtil.getObject(target));
			o.setPossibleTargets(ContextUtil.getObjectList(possibleTargets));
			o.setMounted(ContextUtil.getObject(mounted));
			o.setProdVolumeDismounted(isProdVolumeDismounted);
			o.setStorageKey(storageKey);
			o.setStorageServerKey(storageServerKey);
			o.setStorageVolumeKey(storageVolumeKey);
			o.setDiskNames(diskNames);
			o.setDiskDeviceNames(diskDeviceNames);
			return o;
		}

		/**
		 * Stored form of a snapshot's copy target, used both for the chosen target and for each
		 * entry of possibleTargets.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Target implements ContextObject<RecoveryPoint.Snapshot.Target> {

			@JsonProperty
			private String name;
			@JsonProperty
			private String versionId;
			@JsonProperty
			private String volume;
			@JsonProperty
			private String volumeId;
			@JsonProperty
			private String netappId; // backward compatibility
			@JsonProperty
			private String vserver; // backward compatibility
			@JsonProperty
			private String storageType;
			@JsonProperty
			private String storageVolumeType;
			@JsonProperty
			private String storageId;
			@JsonProperty
			private String storageServerId;
			@JsonProperty
			private String storageKey;
			@JsonProperty
			private String storageServerKey;
			@JsonProperty
			private String storageVolumeKey;
			@JsonProperty
			private String storageSnapshotKey;
			@JsonProperty
			private RecoveryPoint.Snapshot.Target.CopyType copyType;
			/**
			 * Kept alongside the copyType enum and passed through unchanged in both directions;
			 * neither method derives one from the other.
			 */
			@JsonProperty
			private String copyTypeStr;
			@JsonProperty
			private boolean isTemporary;
			@JsonProperty
			private String offloadTarget;

			@Override
			public void fromObject(RecoveryPoint.Snapshot.Target o) {
				name = o.getName();
				versionId = o.getVersionId();
				volume = o.getVolumeName();
				volumeId = o.getVolumeId();
				storageType = o.getStorageType();
				storageVolumeType = o.getStorageVolumeType();
				storageId = o.getStorageId();
				storageServerId = o.getStorageServerId();
				storageKey = o.getStorageKey();
				storageServerKey = o.getStorageServerKey();
				storageVolumeKey = o.getStorageVolumeKey();
				storageSnapshotKey = o.getStorageSnapshotKey();
				copyType = o.getCopyType();
				copyTypeStr = o.getCopyTypeStr();
				isTemporary = o.isTemporary();
				offloadTarget = o.getOffloadTarget();
			}

			@Override
			public RecoveryPoint.Snapshot.Target toObject() {
				RecoveryPoint.Snapshot.Target o = new RecoveryPoint.Snapshot.Target();
				o.setName(name);
				o.setVersionId(versionId);
				o.setVolumeName(volume);
				// A missing volumeId falls back to the volume name. With volumeId null and volume
				// "vol1", both the volume name and the id become "vol1".
				o.setVolumeId(volumeId != null ? volumeId : volume);
				o.setStorageType(storageType);
				o.setStorageVolumeType(storageVolumeType);
				// Same precedence as in ContextSnapshot: storageId, else netappId;
				// storageServerId, else vserver.
				o.setStorageId(storageId != null ? storageId : netappId);
				o.setStorageServerId(storageServerId != null ? storageServerId : vserver);
				o.setStorageKey(storageKey);
				o.setStorageServerKey(storageServerKey);
				o.setStorageVolumeKey(storageVolumeKey);
				o.setStorageSnapshotKey(storageSnapshotKey);
				o.setCopyType(copyType);
				o.setCopyTypeStr(copyTypeStr);
				o.setTemporary(isTemporary);
				o.setOffloadTarget(offloadTarget);
				return o;
			}

		}

		/**
		 * Stored form of a snapshot's mounted clone: clone identity, LUN and disk sets, iSCSI
		 * targets by key, and NFS and CIFS access details.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Mounted implements ContextObject<RecoveryPoint.Snapshot.Mounted> {

			@JsonProperty
			private String volumeClone;
			@JsonProperty
			private String volumeCloneId;
			@JsonProperty
			private String volumeCloneKey;
			@JsonProperty
			private Set<String> lunIds = new HashSet<String>();
			@JsonProperty
			private Set<String> diskNames = new HashSet<String>();
			@JsonProperty
			private Set<String> diskDeviceNames = new HashSet<String>();
			/**
			 * Values are ContextIscsiTarget objects, converted in both directions by ContextUtil's
			 * map helpers.
			 */
			@JsonProperty
			private Map<String, ContextIscsiTarget> privateIscsiTargets = new HashMap<String, ContextIscsiTarget>();
			@JsonProperty
			private String nfsPath;
			@JsonProperty
			private String storageVolumeType;
			@JsonProperty
			private boolean isSplit;
			@JsonProperty
			private String cifsShare;
			@JsonProperty
			private String cifsPath;
			@JsonProperty
			private List<String> nfsServerIPs;
			@JsonProperty
			private boolean isRemoved;

			@Override
			public void fromObject(RecoveryPoint.Snapshot.Mounted o) {
				volumeClone = o.getVolumeClone();
				volumeCloneId = o.getVolumeCloneId();
				volumeCloneKey = o.getVolumeCloneKey();
				lunIds = o.getLunIds();
				diskNames = o.getDiskNames();
				diskDeviceNames = o.getDiskDeviceNames();
				privateIscsiTargets = ContextUtil.getContextMap(o.getPrivateIscsiTargets(), ContextIscsiTarget.class);
				nfsPath = o.getNfsPath();
				storageVolumeType = o.getStorageVolumeType();
				isSplit = o.isSplit();
				cifsShare = o.getCifsShare();
				cifsPath = o.getCifsPath();
				nfsServerIPs = o.getNfsServerIPs();
				isRemoved = o.isRemoved();
			}

			@Override
			public RecoveryPoint.Snapshot.Mounted toObject() {
				RecoveryPoint.Snapshot.Mounted o = new RecoveryPoint.Snapshot.Mounted();
				o.setVolumeClone(volumeClone);
				// A missing clone id falls back to the clone name, as volumeId does in Target.
				// With volumeCloneId null and volumeClone "c1", the id becomes "c1".
				o.setVolumeCloneId(volumeCloneId != null ? volumeCloneId : volumeClone);
				o.setVolumeCloneKey(volumeCloneKey);
				o.setLunIds(lunIds);
				o.setDiskNames(diskNames);
				o.setDiskDeviceNames(diskDeviceNames);
				o.setPrivateIscsiTargets(ContextUtil.getObjectMap(privateIscsiTargets));
				o.setNfsPath(nfsPath);
				o.setStorageVolumeType(storageVolumeType);
				o.setSplit(isSplit);
				o.setCifsShare(cifsShare);
				o.setCifsPath(cifsPath);
				o.setNfsServerIPs(nfsServerIPs);
				o.setRemoved(isRemoved);
				return o;
			}

		}

	}

}

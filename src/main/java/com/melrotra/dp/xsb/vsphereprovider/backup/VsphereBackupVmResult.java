/*
 * Holds the state and outcome of backing up one VM. It records progress values (status text,
 * percentage, State, byte counters, start, end and snapshot times), descriptions of the Source and
 * Destination sides, the disk list, and datastore pairs, plus proxy details. It is a plain mutable
 * bean with no logic: each setter stores its argument as is, and each getter returns that same
 * reference, so lists and maps passed in stay shared with the caller. Nothing keeps the fields
 * consistent with one another, and callers may fill them in any order.
 */
package com.melrotra.dp.xsb.vsphereprovider.backup;

import java.util.List;
import java.util.Map;

public class VsphereBackupVmResult {
	private int backupSpecVersion;
	private String proxy;
	private String proxyIpAddress;
	/**
	 * Boxed so that it can be null when no snapshot time has been recorded; transferDuration is a
	 * primitive and reads 0 until it is set.
	 */
	private Long snapshotTime;
	/**
	 * Values are untyped Objects, so readers must cast them, and the map itself is null until
	 * setStorage is called.
	 */
	private Map<String,Object> storage;
	private long transferDuration;

	/**
	 * Nothing in this class enforces the order of these states; setState accepts any constant, or
	 * null, at any time.
	 */
	public static enum State {
        UNKNOWN,  		// internal use: initially
		START,			// Started
		SNAPSHOT_CREATED, // Snapshot Created
		END				// Backup ended
	}
	
	/**
	 * Three identifiers for one datastore, all null until set and never checked against each
	 * other.
	 */
	public static class DatastoreAttr {
		private String name;
		private String moId;
		private String uuid;
		
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public String getMoId() {
			return moId;
		}
		
		public void setMoId(String moId) {
			this.moId = moId;
		}
		
		public String getUuid() {
			return uuid;
		}
		
		public void setUuid(String uuid) {
			this.uuid = uuid;
		}
	}
	
	/**
	 * Pairs a source datastore with its destination counterpart; either side may be null.
	 */
	public static class DatastoreEntry {
		private DatastoreAttr source;
		private DatastoreAttr destination;
		
		public DatastoreAttr getSource() {
			return source;
		}
		
		public void setSource(DatastoreAttr source) {
			this.source = source;
		}
		
		public DatastoreAttr getDestination() {
			return destination;
		}
		
		public void setDestination(DatastoreAttr destination) {
			this.destination = destination;
		}
	}
	
	/**
	 * Describes the side the VM is read from, by server, datacenter, host and VM identifiers plus
	 * its configuration file paths; every field is a plain string that starts null and is not
	 * validated.
	 */
	public static class Source {
		private String hostName;
		private String datacenterMoId;

		private String serverId;
		private String server;
		private String vmName;
		private String vmId;
		private String vmMoId;
        private String configVersion;
		private String datacenterPath;
		// The path on disk to the vmx file backed up. e.g. [datastore1] Windows2008_R2_x64_with_SQL2008_in_Polcy/Windows2008_R2_x64_with_SQL2008_in_Polcy.vmx
		private String vmx;
		// The path on disk to the .vmxf file backed up. e.g. [datastore1] Windows2008_R2_x64_with_SQL2008_in_Polcy/Windows2008_R2_x64_with_SQL2008_in_Polcy.vmxf
		private String vmxf;
		private String backManifestFile;
		
		public String getServerId() {
			return serverId;
		}

		public void setServerId(String serverId) {
			this.serverId = serverId;
		}

		public String getServer() {
			return server;
		}

		public void setServer(String server) {
			this.server = server;
		}

		public String getVmName() {
			return vmName;
		}
		
		public void setVmName(String vmName) {
			this.vmName = vmName;
		}
		
		public String getVmId() {
			return vmId;
		}
		
		public void setVmId(String vmId) {
			this.vmId = vmId;
		}
		
		public String getConfigVersion() {
			return configVersion;
		}
		
		
		public void setConfigVersion(String configVersion) {
			this.configVersion = configVersion;
		}
		
		public String getVmMoId() {
			return vmMoId;
		}
		
		public void setVmMoId(String vmMoId) {
			this.vmMoId = vmMoId;
		}
		
		public String getDatacenterPath() {
			return datacenterPath;
		}
		
		public void setDatacenterPath(String datacenterPath) {
			this.datacenterPath = datacenterPath;
		}
		
		public String getVmx() {
			return vmx;
		}
		
		public void setVmx(String vmx) {
			this.vmx = vmx;
		}
		
		public String getVmxf() {
			return vmxf;
		}
		
		public void setVmxf(String vmxf) {
			this.vmxf = vmxf;
		}
		
		public String getBackManifestFile() {
			return backManifestFile;
		}
		
		public void setBackManifestFile(String backManifestFile) {
			this.backManifestFile = backManifestFile;
		}
	
		public String getHostName() {
			return hostName;
		}

		public void setHostName(String hostName) {
			this.hostName = hostName;
		}

		public String getDatacenterMoId() {
			return datacenterMoId;
		}

		public void setDatacenterMoId(String datacenterMoId) {
			this.datacenterMoId = datacenterMoId;
		}
	}
	
	/**
	 * Mirrors Source for the target side and adds a folder and a resource pool, each given by both
	 * managed object id and name; setting one of a pair does not fill in the other.
	 */
	public static class Destination {
		private String hostName;
		private String vmMor;

		private String serverId;
		private String server;
		private String vmName;
		private String vmId;
		private String vmFolderMoId;
		private String vmFolderName;
		private String resourcePoolMoId;
		private String resourcePoolName;
		private String datacenterMoId;
		private String datacenterPath;
		// The path on disk to the vmx file restored. e.g. [datastore1] Windows2008_R2_x64_with_SQL2008_in_Polcy/Windows2008_R2_x64_with_SQL2008_in_Polcy.vmx
		private String vmx;
		
		// The path on disk to the .vmxf file backed up to be restored
		private String vmxf;
		
		/**
		 * Kept apart from vmx and vmxf; none of these four strings is derived from another.
		 */
		private String vmxBackup;
		private String vmxfBackup;

		public String getServerId() {
			return serverId;
		}

		public void setServerId(String serverId) {
			this.serverId = serverId;
		}

		public String getServer() {
			return server;
		}

		public void setServer(String server) {
			this.server = server;
		}

		public String getVmName() {
			return vmName;
		}

		public void setVmName(String vmName) {
			this.vmName = vmName;
		}
		
		public String getVmFolderMoId() {
			return vmFolderMoId;
		}

		public void setVmFolderMoId(String vmFolderMoId) {
			this.vmFolderMoId = vmFolderMoId;
		}
		
		public String getVmFolderName() {
			return vmFolderName;
		}

		public void setVmFolderName(String vmFolderName) {
			this.vmFolderName = vmFolderName;
		}
		
		public String getResourcePoolName() {
			return resourcePoolName;
		}

		public void setResourcePoolName(String resourcePoolName) {
			this.resourcePoolName = resourcePoolName;
		}
		
		public String getResourcePoolMoId() {
			return resourcePoolMoId;
		}

		public void setResourcePoolMoId(String resourcePoolMoId) {
			this.resourcePoolMoId = resourcePoolMoId;
		}

		public String getVmId() {
			return vmId;
		}
		
		public void setVmId(String vmId) {
			this.vmId = vmId;
		}
		
		public String getDatacenterMoId() {
			return datacenterMoId;
		}

		public void setDatacenterMoId(String datacenterMoId) {
			this.datacenterMoId = datacenterMoId;
		}
		
		public String getDatacenterPath() {
			return datacenterPath;
		}
		
		public void setDatacenterPath(String datacenterPath) {
			this.datacenterPath = datacenterPath;
		}
		
		public String getVmx() {
			return vmx;
		}
		
		public void setVmx(String vmx) {
			this.vmx = vmx;
		}
		
		public String getVmxf() {
			return vmxf;
		}
		
		public void setVmxf(String vmxf) {
			this.vmxf = vmxf;
		}

		public String getVmxBackup() {
			return vmxBackup;
		}

		public void setVmxBackup(String vmxBackup) {
			this.vmxBackup = vmxBackup;
		}

		public String getVmxfBackup() {
			return vmxfBackup;
		}

		public void setVmxfBackup(String vmxfBackup) {
			this.vmxfBackup = vmxfBackup;
		}
	
		public String getHostName() {
			return hostName;
		}

		public void setHostName(String hostName) {
			this.hostName = hostName;
		}

		public String getVmMor() {
			return vmMor;
		}

		public void setVmMor(String vmMor) {
			this.vmMor = vmMor;
		}
	}
	
	/**
	 * Free-form text independent of state; no code here keeps the two in step.
	 */
	private String status;
	/* progress in percentage */
	private int percentage;
	private Source source;
	private Destination destination;
	/**
	 * Both are nullable, and no check makes endTime follow startTime.
	 */
	private Long startTime;
	private Long endTime;
	/**
	 * Starts at UNKNOWN, so getState returns null only after an explicit setState(null).
	 */
	private State state = State.UNKNOWN;
	private boolean fullBackup;
	/**
	 * The three byte counters and percentage are stored independently; none is computed from
	 * another here, and nothing bounds processedBytes or changedBytes by totalBytes.
	 */
	private long totalBytes;
	private long changedBytes;
	private long processedBytes;
	
	/**
	 * Both lists are null until set; the getters return the list that was passed in, so later
	 * changes a caller makes to it show up here.
	 */
	private List<VsphereBackupDisk> disks;
	private List<DatastoreEntry> datastores;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getPercentage() {
		return percentage;
	}

	/**
	 * There is no range check, so values below 0 or above 100 are stored unchanged.
	 */
	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}

	public Source getSource() {
		return source;
	}

	public void setSource(Source source) {
		this.source = source;
	}

	public Destination getDestination() {
		return destination;
	}

	public void setDestination(Destination destination) {
		this.destination = destination;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}
	
	public State getState() {
		return state;
	}
	
	public void setState(State state) {
		this.state = state;
	}

	public boolean isFullBackup() {
		return fullBackup;
	}

	public void setFullBackup(boolean fullBackup) {
		this.fullBackup = fullBackup;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public long getChangedBytes() {
		return changedBytes;
	}

	public void setChangedBytes(long changedBytes) {
		this.changedBytes = changedBytes;
	}

	public long getProcessedBytes() {
		return processedBytes;
	}

	public void setProcessedBytes(long processedBytes) {
		this.processedBytes = processedBytes;
	}

	public List<VsphereBackupDisk> getDisks() {
		return disks;
	}

	public void setDisks(List<VsphereBackupDisk> disks) {
		this.disks = disks;
	}

	public List<DatastoreEntry> getDatastores() {
		return datastores;
	}

	public void setDatastores(List<DatastoreEntry> datastores) {
		this.datastores = datastores;
	}
	/**
	 * Defaults to 0 when never set, which readers cannot tell apart from an explicit 0.
	 */
	public int getBackupSpecVersion() {
		return backupSpecVersion;
	}

	public void setBackupSpecVersion(int backupSpecVersion) {
		this.backupSpecVersion = backupSpecVersion;
	}

	public String getProxy() {
		return proxy;
	}

	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	public String getProxyIpAddress() {
		return proxyIpAddress;
	}

	public void setProxyIpAddress(String proxyIpAddress) {
		this.proxyIpAddress = proxyIpAddress;
	}

	public Long getSnapshotTime() {
		return snapshotTime;
	}

	public void setSnapshotTime(Long snapshotTime) {
		this.snapshotTime = snapshotTime;
	}

	public Map<String,Object> getStorage() {
		return storage;
	}

	/**
	 * Stores the map reference itself, so later edits to the caller's map appear through
	 * getStorage.
	 */
	public void setStorage(Map<String,Object> storage) {
		this.storage = storage;
	}

	public long getTransferDuration() {
		return transferDuration;
	}

	public void setTransferDuration(long transferDuration) {
		this.transferDuration = transferDuration;
	}
}

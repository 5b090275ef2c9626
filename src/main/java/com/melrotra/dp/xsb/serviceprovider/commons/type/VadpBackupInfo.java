/*
 * Holds the result data of one VADP backup: the backup policy and sub-policy names, the list of
 * datastore destinations, and a string-keyed map of VsphereBackupVmResult values.
 * DatastoreDestination describes one datastore's remote location, volume and storage provider, and
 * StorageProvider names the provider kinds it can record. CbtBackupMetaData carries the same
 * destination list and result map as a separate pair. Every field is a plain reference, set by a
 * constructor or setter and returned by its getter unchanged.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmResult;

import java.util.List;
import java.util.Map;

/**
 * Pairs the datastore destinations with a map of VsphereBackupVmResult values. Both are stored as
 * given, without copying.
 */
public class VadpBackupInfo extends DTOProviderBase {

	/**
	 * Carries the same pair of values as the outer class, with matching field types.
	 */
	public static class CbtBackupMetaData {
		private List<DatastoreDestination> datastoreMappings;
		private Map<String, VsphereBackupVmResult> cbtMetadata;

		public CbtBackupMetaData(List<DatastoreDestination> datastoreMappings,
				Map<String, VsphereBackupVmResult> cbtMetadata) {
			this.datastoreMappings = datastoreMappings;
			this.cbtMetadata = cbtMetadata;
		}

		public List<DatastoreDestination> getDatastoreMappings() {
			return datastoreMappings;
		}

		public void setDatastoreMappings(List<DatastoreDestination> datastoreMappings) {
			this.datastoreMappings = datastoreMappings;
		}
		
		public Map<String, VsphereBackupVmResult> getCbtMetadata() {
			return cbtMetadata;
		}

		public void setCbtMetadata(Map<String, VsphereBackupVmResult> cbtMetadata) {
			this.cbtMetadata = cbtMetadata;
		}

	}

	/**
	 * The value set for DatastoreDestination.storageProvider; nothing in this file checks a
	 * constant against the destination's other fields.
	 */
	public static enum StorageProvider {
		IBM_VMFS_ISCSI, 
		IBM_VMFS, 
		IBM_VMFS_FC,
		EMCVNX_VMFS_ISCSI,
		AWS_STORAGEGATEWAY_ISCSI, 
		PURE_ISCSI,
		PURE_FC,
		NETAPP_NFS,
		NETAPP_VMFS
	}

	/**
	 * Has only the default constructor, so every field is null until its setter is called.
	 */
	public static class DatastoreDestination {
		// Source Primary key
		private String sourcePk;
		private String datastoreName;
		private String remoteHost;
		private String remotePath;
		private String volumeName;
		private String volumePrimaryKey;
		private String vServerName;
		private String nodeHref;
		private StorageProvider storageProvider;
		
		private String mappedHost;

		public String getSourcePk() {
			return sourcePk;
		}

		public void setSourcePk(String pk) {
			this.sourcePk = pk;
		}

		public String getDatastoreName() {
			return datastoreName;
		}

		public void setDatastoreName(String datastoreName) {
			this.datastoreName = datastoreName;
		}

		public String getRemoteHost() {
			return remoteHost;
		}

		public void setRemoteHost(String remoteHost) {
			this.remoteHost = remoteHost;
		}

		public String getRemotePath() {
			return remotePath;
		}

		public void setRemotePath(String remotePath) {
			this.remotePath = remotePath;
		}

		public String getVolumeName() {
			return volumeName;
		}

		public void setVolumeName(String volumeName) {
			this.volumeName = volumeName;
		}

		public String getVolumePrimaryKey() {
			return volumePrimaryKey;
		}

		public void setVolumePrimaryKey(String volumePrimaryKey) {
			this.volumePrimaryKey = volumePrimaryKey;
		}

		/**
		 * The lowercase v after get matches the field name vServerName, so JavaBeans introspection
		 * reads this getter and its setter as a property named vServerName.
		 */
		public String getvServerName() {
			return vServerName;
		}

		public void setvServerName(String vServerName) {
			this.vServerName = vServerName;
		}

		public String getNodeHref() {
			return nodeHref;
		}

		public void setNodeHref(String nodeHref) {
			this.nodeHref = nodeHref;
		}

		public StorageProvider getStorageProvider() {
			return storageProvider;
		}

		public void setStorageProvider(StorageProvider storageProvider) {
			this.storageProvider = storageProvider;
		}

		public String getMappedHost() {
			return mappedHost;
		}

		public void setMappedHost(String mappedHost) {
			this.mappedHost = mappedHost;
		}

	}

	/**
	 * Neither constructor sets policyName or subPolicyName; they stay null until their setters
	 * run.
	 */
	private String policyName;
	private String subPolicyName;
	private List<DatastoreDestination> datastoreDestinations;
	/**
	 * Read through getVdapMetadata and written through setVadpMetadata or the two-argument
	 * constructor, so lookups by accessor name must use both spellings.
	 */
	private Map<String, VsphereBackupVmResult> vadpMetadata;

	/**
	 * Keeps references to the caller's list and map, so later changes by the caller show through
	 * the getters.
	 */
	public VadpBackupInfo(List<DatastoreDestination> datastoreDestinations,
			Map<String, VsphereBackupVmResult> vadpMetadata) {
		this.datastoreDestinations = datastoreDestinations;
		this.vadpMetadata = vadpMetadata;
	}

	/**
	 * Leaves all fields null until the setters are called.
	 */
	public VadpBackupInfo() {

	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public String getSubPolicyName() {
		return subPolicyName;
	}

	public void setSubPolicyName(String subPolicyName) {
		this.subPolicyName = subPolicyName;
	}

	/**
	 * Returns the stored list itself, or null after the no-argument constructor, so callers must
	 * check for null before iterating.
	 */
	public List<DatastoreDestination> getDatastoreDestinations() {
		return datastoreDestinations;
	}

	/**
	 * Writes datastoreDestinations, the field read by getDatastoreDestinations, even though the
	 * method names differ.
	 */
	public void setDatastoreMappings(List<DatastoreDestination> datastoreMappings) {
		this.datastoreDestinations = datastoreMappings;
	}

	/**
	 * Reads the field written by setVadpMetadata. The getter and setter names do not match each
	 * other.
	 */
	public Map<String, VsphereBackupVmResult> getVdapMetadata() {
		return vadpMetadata;
	}

	public void setVadpMetadata(Map<String, VsphereBackupVmResult> vadpMetadata) {
		this.vadpMetadata = vadpMetadata;
	}

}

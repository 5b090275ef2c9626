/*
 * Describes a storage resource on top of DTOBase and keeps track of which of its fields were
 * changed. Plain setters only assign the value. Each updateX method assigns the same value and
 * also puts it into the updates map under a StorageUpdatableField key, so a caller can read back
 * just the changed fields with their latest values. The nested statistics classes hold capacity,
 * ratio and per-pool feature figures exactly as set, with nothing derived.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.type.ObjWithHref;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

/**
 * For STORAGE
 */
public class StorageCommonDTO extends DTOBase {

	/**
	 * Each constant carries the property name it stands for, returned by getFieldName. The
	 * constants serve as keys in the updates map written by the updateX methods.
	 */
	public enum StorageUpdatableField {

		TYPE("type"), USER("user"), CERTIFICATE("certificate"), NAME("name"), HOSTADDRESS("hostAddress"), PORTNUMBER(
				"portNumber"), PROPERTIES("properties"), CREATIONTIME("creationTime"), COMMENT(
						"comment"), CREATORID("creatorId"), DISPLAYNAME("displayName"), ORGNIZATION(
								"orgnization"), INITIALIZEDSTATUS("initializedStatus"), SSLCONNECTION(
										"sslConnection"), SITEID("siteId"), STORAGEID("storageId"), STORAGETYPE(
												"storageType"), FLAGS("flags"), VERSION("version"), STATISTICS(
														"statistics"), MAXSTREAMS("maxStreams"), REGIONNAME("regionName");

		private String fieldName;

		StorageUpdatableField(String value) {

			this.fieldName = value;
		}

		public String getFieldName() {

			return fieldName;
		}
	}

	/**
	 * The constructor creates this map empty, and every updateX method calls put on it directly,
	 * so it must not be replaced with null through setUpdates before an update. Because each field
	 * has one key, repeated updates keep only the last value: updatePortNumber(22) then
	 * updatePortNumber(2022) leaves a single PORTNUMBER entry holding 2022. Marking it transient
	 * makes Java serialization leave it out.
	 */
	private transient Map<StorageUpdatableField, Object> updates;

	@NotNull
	private String hostAddress;
	private String hostId;

	private Map<String, Object> properties;

	private ObjWithHref user;
	private ObjWithHref certificate;

	private String displayName;

	private String storageId;

	@NotNull
	private String storageType;
	private String version;
	private String initializedStatus;
	private boolean demo;
	private Integer maxStreams;
	private String regionName;
	private String registrationKey;

	private boolean sslConnection = true;

	@Min(0)
	private int portNumber = 0;

	private String orgnization;

	private String siteId;

	private StorageStatisticsDTO statistics;

	public StorageCommonDTO() {
		updates = new HashMap<>();
	}

	public String getHostAddress() {

		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {

		this.hostAddress = hostAddress;
	}

	public String getHostId() {

		return hostId;
	}

	public void setHostId(String hostId) {

		this.hostId = hostId;
	}

	public ObjWithHref getUser() {
		return user;
	}

	public void setUser(ObjWithHref user) {
		this.user = user;
	}

	public ObjWithHref getCertificate() {
		return certificate;
	}

	public void setCertificate(ObjWithHref certificate) {
		this.certificate = certificate;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	private static final String TO_STRING_FORMAT = "%s (%s)";

	/**
	 * With displayName "Archive" and name "s1" this gives "Archive (s1)". With displayName null or
	 * "" it falls back to the type, for example "null (s1)" when the type is also unset, since
	 * String.format prints null as text.
	 */
	@Override
	public String toString() {
		if (displayName == null || displayName.isEmpty()) {
			return String.format(TO_STRING_FORMAT, this.getType(), this.getName());
		}
		return String.format(TO_STRING_FORMAT, getDisplayName(), this.getName());
	}

	@Override
	public void setType(String type) {

		this.type = type;
	}

	public int getPortNumber() {

		return portNumber;
	}

	public void setPortNumber(int portNumber) {

		this.portNumber = portNumber;
	}

	public boolean isSSLConnection() {

		return sslConnection;
	}

	public void setSSLConnection(boolean sslConnection) {

		this.sslConnection = sslConnection;
	}

	public String getOrgnization() {

		return orgnization;
	}

	public void setOrgnization(String orgnization) {

		this.orgnization = orgnization;
	}

	public String getSiteId() {

		return siteId;
	}

	public void setSiteId(String siteId) {

		this.siteId = siteId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getStorageId() {

		return storageId;
	}

	public void setStorageId(String storageId) {

		this.storageId = storageId;
	}

	public String getStorageType() {
		return storageType;
	}

	public void setStorageType(String storageType) {
		this.storageType = storageType;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getInitializedStatus() {
		return initializedStatus;
	}

	public void setInitializedStatus(String initializedStatus) {
		this.initializedStatus = initializedStatus;
	}

	public StorageStatisticsDTO getStatistics() {

		return statistics;
	}

	public void setStatistics(StorageStatisticsDTO statistics) {

		this.statistics = statistics;
	}

	/**
	 * This returns the live map rather than a copy, so entries a caller adds or removes also
	 * change what later readers see.
	 */
	public Map<StorageUpdatableField, Object> getUpdates() {
		return updates;
	}

	public void setUpdates(Map<StorageUpdatableField, Object> updates) {
		this.updates = updates;
	}

	/**
	 * This writes the inherited type field directly, with the same effect as setType, and then
	 * records the change.
	 */
	public void updateType(String type) {
		this.type = type;
		this.updates.put(StorageUpdatableField.TYPE, type);
	}

	public void updateUser(ObjWithHref user) {
		this.user = user;
		this.updates.put(StorageUpdatableField.USER, user);
	}

	public void updateCertificate(ObjWithHref certificate) {
		this.certificate = certificate;
		this.updates.put(StorageUpdatableField.CERTIFICATE, certificate);
	}

	/**
	 * The name is stored through the base class setter, since this class has no name field of its
	 * own.
	 */
	public void updateName(String name) {
		super.setName(name);
		this.updates.put(StorageUpdatableField.NAME, name);
	}

	public void updateHostAddress(String hostAddress) {

		this.setHostAddress(hostAddress);

		this.updates.put(StorageUpdatableField.HOSTADDRESS, hostAddress);
	}

	/**
	 * The int is boxed when stored, so readers of the map get an Integer for PORTNUMBER.
	 * updateSslConnection likewise stores a Boolean.
	 */
	public void updatePortNumber(int portNumber) {

		this.setPortNumber(portNumber);

		this.updates.put(StorageUpdatableField.PORTNUMBER, portNumber);
	}

	/**
	 * The same map object is held both in the field and as the recorded value, so later changes to
	 * it show up in both places.
	 */
	public void updateProperties(Map<String, Object> properties) {
		this.setProperties(properties);

		this.updates.put(StorageUpdatableField.PROPERTIES, properties);
	}

	public void updateCreationTime(Date creationTime) {
		this.setCreationTime(creationTime);

		this.updates.put(StorageUpdatableField.CREATIONTIME, creationTime);
	}

	public void updateComment(String comment) {
		this.setComment(comment);

		this.updates.put(StorageUpdatableField.COMMENT, comment);
	}

	public void updateCreatorId(Long creatorId) {
		this.setCreatorId(creatorId);

		this.updates.put(StorageUpdatableField.CREATORID, creatorId);
	}

	public void updateDisplayName(String displayName) {
		this.setDisplayName(displayName);
		this.updates.put(StorageUpdatableField.DISPLAYNAME, displayName);
	}

	/**
	 * This writes through setOrgnization and records the value under ORGNIZATION, the key that
	 * matches the field's name.
	 */
	public void updateOrganization(String organization) {
		this.setOrgnization(organization);
		this.updates.put(StorageUpdatableField.ORGNIZATION, organization);
	}

	public void updateInitializedStatus(String initializedStatus) {
		this.setInitializedStatus(initializedStatus);
		this.updates.put(StorageUpdatableField.INITIALIZEDSTATUS, initializedStatus);
	}

	public void updateStorageId(String storageId) {
		this.setStorageId(storageId);
		this.updates.put(StorageUpdatableField.STORAGEID, storageId);
	}

	public void updateStorageType(String storageType) {
		this.setStorageType(storageType);
		this.updates.put(StorageUpdatableField.STORAGETYPE, storageType);
	}

	public void updateSiteId(String siteId) {
		this.setSiteId(siteId);
		this.updates.put(StorageUpdatableField.SITEID, siteId);
	}

	public void updateVersion(String version) {
		this.setVersion(version);
		this.updates.put(StorageUpdatableField.VERSION, version);
	}

	/**
	 * Flags live in the base class, so this goes through the inherited setter before recording the
	 * value.
	 */
	public void updateFlags(Long flags) {

		super.setFlags(flags);
		this.updates.put(StorageUpdatableField.FLAGS, flags);
	}

	public void updateSslConnection(boolean sslConnection) {
		this.setSSLConnection(sslConnection);
		this.updates.put(StorageUpdatableField.SSLCONNECTION, sslConnection);
	}

	/**
	 * This assigns the field directly instead of calling setMaxStreams, which has the same effect
	 * because that setter only assigns.
	 */
	public void updateMaxStreams(Integer maxStreams) {
		this.maxStreams = maxStreams;
		this.updates.put(StorageUpdatableField.MAXSTREAMS, maxStreams);
	}

	public void updateRegionName(String regionName) {
		this.regionName = regionName;
		this.updates.put(StorageUpdatableField.REGIONNAME, regionName);
	}

	public boolean isDemo() {
		return demo;
	}

	public void setDemo(boolean demo) {
		this.demo = demo;
	}

	public Integer getMaxStreams() {
		return maxStreams;
	}

	public void setMaxStreams(Integer maxStreams) {
		this.maxStreams = maxStreams;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getRegistrationKey() {
		return registrationKey;
	}

	public void setRegistrationKey(String registrationKey) {
		this.registrationKey = registrationKey;
	}

	/**
	 * Each size is stored independently, so nothing here checks or computes that free plus used
	 * equals total. Callers must keep the three values consistent themselves.
	 */
	public static class StorageStatisticsDTO {

		private long sizeTotal;

		private long sizeUsed;

		private long sizeFree;

		private String description;

		private double compressionRatio;

		private double deduplicationRatio;

		/**
		 * The timestamp is kept as a string and never parsed, so its format is whatever the caller
		 * supplies.
		 */
		private String lastUpdateTimestamp;

		private List<PoolStatisticsDTO> pools;

		public long getSizeTotal() {

			return sizeTotal;
		}

		public void setSizeTotal(long sizeTotal) {

			this.sizeTotal = sizeTotal;
		}

		public long getSizeUsed() {

			return sizeUsed;
		}

		public void setSizeUsed(long sizeUsed) {

			this.sizeUsed = sizeUsed;
		}

		public long getSizeFree() {

			return sizeFree;
		}

		public void setSizeFree(long sizeFree) {

			this.sizeFree = sizeFree;
		}

		public String getDescription() {

			return description;
		}

		public void setDescription(String description) {

			this.description = description;
		}

		public double getCompressionRatio() {

			return compressionRatio;
		}

		public void setCompressionRatio(double compressionRatio) {

			this.compressionRatio = compressionRatio;
		}

		public double getDeduplicationRatio() {

			return deduplicationRatio;
		}

		public void setDeduplicationRatio(double deduplicationRatio) {

			this.deduplicationRatio = deduplicationRatio;
		}

		public String getLastUpdateTimestamp() {

			return lastUpdateTimestamp;
		}

		public void setLastUpdateTimestamp(String lastUpdateTime) {

			this.lastUpdateTimestamp = lastUpdateTime;
		}

		public List<PoolStatisticsDTO> getPools() {
			return pools;
		}

		public void setPools(List<PoolStatisticsDTO> pools) {
			this.pools = pools;
		}

		/**
		 * Each pool has an id and three feature flags, all false until set.
		 */
		public static class PoolStatisticsDTO {

			private String poolId;
			private boolean compressionEnabled;
			private boolean deduplicationEnabled;
			private boolean encryptionEnabled;

			public String getPoolId() {

				return poolId;
			}

			public void setPoolId(String id) {

				this.poolId = id;
			}

			public boolean isCompressionEnabled() {

				return compressionEnabled;
			}

			public void setCompressionEnabled(boolean compressionEnabled) {

				this.compressionEnabled = compressionEnabled;
			}

			public boolean isDeduplicationEnabled() {

				return deduplicationEnabled;
			}

			public void setDeduplicationEnabled(boolean deduplicationEnabled) {

				this.deduplicationEnabled = deduplicationEnabled;
			}

			public boolean isEncryptionEnabled() {

				return encryptionEnabled;
			}

			public void setEncryptionEnabled(boolean encryptionEnabled) {

				this.encryptionEnabled = encryptionEnabled;
			}

		}

	}

}

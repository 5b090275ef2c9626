/*
 * Holds a volume's name, file or block type and its storage identifiers, built from either kind of
 * catalog volume or from explicit values. It also carries a mutable flag recording whether the
 * volume's restore has started. Identity for equals and hashCode rests only on storage ID, storage
 * server ID, storage type and storage volume ID.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.Catalog;

/** Container for basic volume properties.
 *
 */
public class Volume {

	public enum Type {
		FILE, BLOCK;
	}

	private final String name;
	private final Type type;
	private final String storageId;
	private final String storageServerId;
	private final String storageType;
	private final String storageVolumeId;
	private final String storageVolumeType;
	private final String vVolId;

	private boolean isRestoreStarted = false;

	public Volume(Catalog.Volume catalogVolume, Type type) {
		this.name = catalogVolume.getName();
		this.type = type;
		this.storageId = catalogVolume.getStorageId();
		this.storageServerId = catalogVolume.getStorageServerId();
		this.storageType = catalogVolume.getStorageType();
		this.storageVolumeId = catalogVolume.getId();
		this.storageVolumeType = catalogVolume.getStorageVolumeType();
		// This constructor always leaves the vVol ID null, while the StorageVolume constructor
		// below copies it from the catalog.
		this.vVolId = null;
	}

	public Volume(Catalog.StorageVolume catalogVolume, Type type) {
		this.name = catalogVolume.getName();
		this.type = type;
		this.storageId = catalogVolume.getStorageId();
		this.storageServerId = catalogVolume.getStorageServerId();
		this.storageType = catalogVolume.getStorageType();
		this.storageVolumeId = catalogVolume.getId();
		this.vVolId = catalogVolume.getVVolId();
		this.storageVolumeType = catalogVolume.getStorageVolumeType();

	}

	/** Constructor that allows setting all fields. */
	public Volume(String name, Type type, String storageType, String storageId, String storageServerId,
			String storageVolumeType, String storageVolumeId, String vVolId) {
		this.name = name;
		this.type = type;
		this.storageId = storageId;
		this.storageServerId = storageServerId;
		this.storageType = storageType;
		this.storageVolumeId = storageVolumeId;
		this.storageVolumeType = storageVolumeType;
		this.vVolId = vVolId;

	}

	public String getName() {
		return name;
	}
	public Type getType() {
		return type;
	}
	/**
	 * When the type is null, both isFile and isBlock return false.
	 */
	public boolean isFile() {
		return Type.FILE.equals(getType());
	}
	public boolean isBlock() {
		return Type.BLOCK.equals(getType());
	}

	public String getStorageId() {
		return storageId;
	}

	public String getStorageServerId() {
		return storageServerId;
	}

	public String getStorageType() {
		return storageType;
	}

	public String getStorageVolumeId() {
		return storageVolumeId;
	}
	public String getStorageVolumeType() {
		return storageVolumeType;
	}

	public String getvVolId() {
		return vVolId;
	}
	public boolean isRestoreStarted() {
		return isRestoreStarted;
	}
	public void setRestoreStarted(boolean isRestoreStarted) {
		this.isRestoreStarted = isRestoreStarted;
	}

	@Override
	public int hashCode() {
		// With all four identifiers null the result is 31 to the fourth power, 923521; name, type,
		// storage volume type, vVol ID and the restore flag never affect it, matching equals.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((storageId == null) ? 0 : storageId.hashCode());
		result = prime * result + ((storageServerId == null) ? 0 : storageServerId.hashCode());
		result = prime * result + ((storageType == null) ? 0 : storageType.hashCode());
		result = prime * result + ((storageVolumeId == null) ? 0 : storageVolumeId.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// Two volumes that differ only in name, type, storage volume type, vVol ID or restore flag
		// compare equal, so a HashSet keeps only the first one added. Changing the restore flag
		// never changes the hash, so it can be set while the volume sits in a hash set.
		Volume other = (Volume) obj;
		if (storageId == null) {
			if (other.storageId != null)
				return false;
		} else if (!storageId.equals(other.storageId))
			return false;
		if (storageServerId == null) {
			if (other.storageServerId != null)
				return false;
		} else if (!storageServerId.equals(other.storageServerId))
			return false;
		if (storageType == null) {
			if (other.storageType != null)
				return false;
		} else if (!storageType.equals(other.storageType))
			return false;
		if (storageVolumeId == null) {
			if (other.storageVolumeId != null)
				return false;
		} else if (!storageVolumeId.equals(other.storageVolumeId))
			return false;
		return true;
	}

}

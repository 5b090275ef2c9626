package com.melrotra.dp.xsb.serviceprovider.protection.common;

import java.util.Objects;

/**
 * A storage controller that catalog objects name: its storage id, server id and storage type; two are equal
 * when all three match, so the cleanup can group snapshots and volumes by the controller that holds them.
 */
public class StorageControllerInfo {

	private final String storageId;
	private final String serverId;
	private final String storageType;

	public StorageControllerInfo(String storageId, String serverId, String storageType) {
		this.storageId = storageId;
		this.serverId = serverId;
		this.storageType = storageType;
	}

	public String getStorageId() {
		return storageId;
	}

	public String getServerId() {
		return serverId;
	}

	public String getStorageType() {
		return storageType;
	}

	@Override
	public int hashCode() {
		return Objects.hash(storageId, serverId, storageType);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof StorageControllerInfo)) {
			return false;
		}
		StorageControllerInfo other = (StorageControllerInfo) obj;
		return Objects.equals(storageId, other.storageId) && Objects.equals(serverId, other.serverId)
				&& Objects.equals(storageType, other.storageType);
	}

	@Override
	public String toString() {
		return storageType + ":" + storageId + "/" + serverId;
	}
}

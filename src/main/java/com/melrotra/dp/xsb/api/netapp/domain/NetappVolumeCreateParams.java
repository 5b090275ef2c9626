/*
 * Parameters for creating a volume: its name, the vserver and aggregate it goes on, its size and
 * storage type, the snapshot reserve percentage, and flags for deduplication, compression and thin
 * provisioning. Every field is boxed or a reference, so each starts null and a caller can leave
 * any of them unset.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

public class NetappVolumeCreateParams {

	private String vserver;

	public String getVserver() {
		return vserver;
	}

	public void setVserver(String vserver) {
		this.vserver = vserver;
	}

	/**
	 * No range check is made here; a percentage outside 0 to 100 is stored as given.
	 */
	private Integer percentageSnapshotReserve;

	public Integer getPercentageSnapshotReserve() {
		return percentageSnapshotReserve;
	}

	public void setPercentageSnapshotReserve(Integer percentageSnapshotReserve) {
		this.percentageSnapshotReserve = percentageSnapshotReserve;
	}

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The getter is named getIsDeduplication, so bean-based serializers see the property as
	 * isDeduplication; the same holds for isCompression and isThinProvisioned.
	 */
	private Boolean isDeduplication;

	public Boolean getIsDeduplication() {
		return isDeduplication;
	}

	public void setIsDeduplication(Boolean isDeduplication) {
		this.isDeduplication = isDeduplication;
	}

	private Boolean isCompression;

	public Boolean getIsCompression() {
		return isCompression;
	}

	public void setIsCompression(Boolean isCompression) {
		this.isCompression = isCompression;
	}

	private String aggregate;

	public String getAggregate() {
		return aggregate;
	}

	public void setAggregate(String aggregate) {
		this.aggregate = aggregate;
	}

	/**
	 * Size is a Long with no unit conversion or bound applied in this class.
	 */
	private Long size;

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	private String storageType;

	public String getStorageType() {
		return storageType;
	}

	public void setStorageType(String storageType) {
		this.storageType = storageType;
	}

	private Boolean isThinProvisioned;

	public Boolean getIsThinProvisioned() {
		return isThinProvisioned;
	}

	public void setIsThinProvisioned(Boolean isThinProvisioned) {
		this.isThinProvisioned = isThinProvisioned;
	}
}

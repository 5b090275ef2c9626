/*
 * Holds one storage pool's state, disk and volume counts, space figures and properties on top of
 * DTOBase, which supplies the id, name and type fields. Pool id and name simply pass through to
 * the base id and name. The pool type lives in the inherited type string as the name of a
 * StoragePoolType constant: setType and setStoragePoolType both write that name, and
 * getStoragePoolType parses it back with valueOf.
 */
package com.melrotra.dp.xsb.persistence.dto;

public class StoragePoolDTO extends DTOBase {

	/**
	 * Constant names are stored verbatim and matched case-sensitively by valueOf, so "aggr" and
	 * "trad" must keep their lower-case spelling.
	 */
	public enum StoragePoolType {
		UNKNOWN,
		GENERIC,
		aggr,
		trad	//aggregates or traditional volumes depending on the type of storage array
	}

	private Long nodeId;
	private String state;
	/**
	 * Counts and space figures start at zero rather than null, so a new DTO reports zeros until
	 * they are set.
	 */
	private Integer diskCount = 0;
	private Integer volumeCount = 0;
	private Long totalSpace = 0L;
	private Long usedSpace = 0L;
	private Long freeSpace = 0L;
	/**
	 * Stored as given; nothing here derives it from usedSpace and totalSpace.
	 */
	private Short pctUsed = 0;
	private Long totalReserve = 0L;
	private Long usedReserve = 0L;
	private String properties;
	
	public StoragePoolDTO() {
		// Starting at UNKNOWN means getStoragePoolType can parse the type before any setter has
		// run.
		type = StoragePoolType.UNKNOWN.name();
	}
	
	public Long getStoragePoolId() {
		return super.getId();
	}

	public void setStoragePoolId(Long id) {
		super.setId(id);
	}

	public String getStoragePoolName() {
		return super.getName();
	}

	public void setStoragePoolName(String name) {
		super.setName(name);
	}

	@Override
	public void setType(String type) {
		// A null type becomes UNKNOWN instead of being stored as null.
		if (type == null) {
			setStoragePoolType(StoragePoolType.UNKNOWN);
		} else {
			// Any string that is not exactly a constant name, such as "AGGR", makes valueOf throw
			// IllegalArgumentException.
			StoragePoolType x = StoragePoolType.valueOf(type);
			setStoragePoolType(x);
		}
	}
	
	public StoragePoolType getStoragePoolType() {
		return StoragePoolType.valueOf(super.getType());
	}

	public void setStoragePoolType(StoragePoolType type) {
		// A null argument throws NullPointerException here.
		this.type = type.name();
	}

	public Long getNodeId() {
		return nodeId;
	}

	public void setNodeId(Long nodeId) {
		this.nodeId = nodeId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Integer getDiskCount() {
		return diskCount;
	}

	public void setDiskCount(Integer diskCount) {
		this.diskCount = diskCount;
	}

	public Long getTotalSpace() {
		return totalSpace;
	}

	public void setTotalSpace(Long totalSpace) {
		this.totalSpace = totalSpace;
	}

	public Long getUsedSpace() {
		return usedSpace;
	}

	public void setUsedSpace(Long usedSpace) {
		this.usedSpace = usedSpace;
	}

	public Long getFreeSpace() {
		return freeSpace;
	}

	public void setFreeSpace(Long freeSpace) {
		this.freeSpace = freeSpace;
	}

	public Short getPctUsed() {
		return pctUsed;
	}

	public void setPctUsed(Short pctUsed) {
		this.pctUsed = pctUsed;
	}

	public Long getTotalReserve() {
		return totalReserve;
	}

	public void setTotalReserve(Long totalReserve) {
		this.totalReserve = totalReserve;
	}

	public Long getUsedReserve() {
		return usedReserve;
	}

	public void setUsedReserve(Long usedReserve) {
		this.usedReserve = usedReserve;
	}

	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	public Integer getVolumeCount() {
		return volumeCount;
	}

	public void setVolumeCount(Integer volumeCount) {
		this.volumeCount = volumeCount;
	}
}

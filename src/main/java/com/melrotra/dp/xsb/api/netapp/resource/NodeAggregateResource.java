/*
 * Flat summary form of one aggregate for the REST API. It is a plain bean whose fields are filled
 * from a NetappAggregate by the assemblers, with links inherited from BaseResourceSupport.
 * resourceType defaults to "aggregate" and summary defaults to TRUE. Only the detail assembler
 * sets summary to false. Every field uses a wrapper type, so any value the assembler does not set
 * serializes as null.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

public class NodeAggregateResource extends BaseResourceSupport {
	/**
	 * Default value for resourceType, which labels every instance as an aggregate.
	 */
	private static final String AGGREGATE = "aggregate";
	
	/**
	 * Both assemblers set id to the same aggregate UUID as uuid.
	 */
	private String id;
	private String uuid;
	private String name;
	private String aggregateType;
	private String state;
	/**
	 * Size and file figures are stored as Double, exactly as the aggregate reports them, with no
	 * unit conversion here.
	 */
	private Double sizeAvailable;
	private Integer volumeCount;
	private String raidStatus;
	private String checksumStyle;
	private String blockType;
	private String mirrorStatus;
	private String ownerName;
	private Boolean hasLocalRoot;
	private Long diskCount;
	private Double sizeTotal;
	private Double sizeUsed;
	/**
	 * The percentage is copied from the aggregate, not computed from sizeUsed and sizeTotal.
	 */
	private Integer sizePercentageUsed;
	private Double filesTotal;
	private Double filesUsed;
	/**
	 * This comes from the caller's netapp id argument, not from the aggregate.
	 */
	private String netappId;

	/**
	 * Set at construction. Only setResourceType can replace it.
	 */
	private String resourceType = AGGREGATE;
	/**
	 * TRUE for list entries. The detail assembler switches it to false.
	 */
	private Boolean summary = Boolean.TRUE;
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The detail subclass overrides this getter, so this field is not read there.
	 */
	public String getUuid() {
		return uuid;
	}
	
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getAggregateType() {
		return aggregateType;
	}
	
	public void setAggregateType(String aggregateType) {
		this.aggregateType = aggregateType;
	}
	
	public String getState() {
		return state;
	}
	
	public void setState(String state) {
		this.state = state;
	}
	
	public Double getSizeAvailable() {
		return sizeAvailable;
	}
	
	public void setSizeAvailable(Double sizeAvailable) {
		this.sizeAvailable = sizeAvailable;
	}
	
	public Integer getVolumeCount() {
		return volumeCount;
	}

	public void setVolumeCount(Integer volumeCount) {
		this.volumeCount = volumeCount;
	}
	
	public String getRaidStatus() {
		return raidStatus;
	}
	
	public void setRaidStatus(String raidStatus) {
		this.raidStatus = raidStatus;
	}
	
	public String getChecksumStyle() {
		return checksumStyle;
	}
	
	public void setChecksumStyle(String checksumStyle) {
		this.checksumStyle = checksumStyle;
	}
	
	public String getBlockType() {
		return blockType;
	}
	
	public void setBlockType(String blockType) {
		this.blockType = blockType;
	}
	
	public String getMirrorStatus() {
		return mirrorStatus;
	}
	
	public void setMirrorStatus(String mirrorStatus) {
		this.mirrorStatus = mirrorStatus;
	}
	
	public String getOwnerName() {
		return ownerName;
	}
	
	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public Boolean getHasLocalRoot() {
		return hasLocalRoot;
	}
	
	public void setHasLocalRoot(Boolean hasLocalRoot) {
		this.hasLocalRoot = hasLocalRoot;
	}
	
	public Long getDiskCount() {
		return diskCount;
	}
	
	public void setDiskCount(Long diskCount) {
		this.diskCount = diskCount;
	}

	public Double getSizeTotal() {
		return sizeTotal;
	}

	public void setSizeTotal(Double sizeTotal) {
		this.sizeTotal = sizeTotal;
	}
	
	public Double getSizeUsed() {
		return sizeUsed;
	}

	public void setSizeUsed(Double sizeUsed) {
		this.sizeUsed = sizeUsed;
	}
	
	public Integer getSizePercentageUsed() {
		return sizePercentageUsed;
	}

	public void setSizePercentageUsed(Integer sizePercentageUsed) {
		this.sizePercentageUsed = sizePercentageUsed;
	}
	
	public Double getFilesTotal() {
		return filesTotal;
	}

	public void setFilesTotal(Double filesTotal) {
		this.filesTotal = filesTotal;
	}
	
	public Double getFilesUsed() {
		return filesUsed;
	}

	public void setFilesUsed(Double filesUsed) {
		this.filesUsed = filesUsed;
	}
	
	public String getNetappId() {
		return netappId;
	}

	public void setNetappId(String netappId) {
		this.netappId = netappId;
	}
	
	public String getResourceType() {
		return resourceType;
	}
	
	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public Boolean getSummary() {
		return summary;
	}

	public void setSummary(Boolean summary) {
		this.summary = summary;
	}
}

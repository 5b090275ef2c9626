/*
 * Plain data holder for one LUN of a volume, with identity fields (pk, name, owning vfiler,
 * volume, netapp, volume and vserver ids), status flags, sizes, snapshot names and a resource
 * type. It inherits from BaseResourceSupport.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

public class NodeVolumeLunDetailResource extends BaseResourceSupport {

	private static final String LUN = "lun";
	/**
	 * Serialized under the JSON name "id" while the Java accessors keep the name pk.
	 */
	@JsonProperty("id")
	private String pk;
	/**
	 * The flags use the Boolean wrapper, so each of them stays null until it is set.
	 */
	private Boolean online;
	private Boolean readOnly;
	private Boolean staging;
	private Boolean clone;
	/**
	 * The sizes are Long wrappers with no default, unlike the volume detail figures, so an unset
	 * size stays null.
	 */
	private Long size;
	private Long usedSize;
	private String shareState;
	private String backingSnapshot;
	private String cloneBackingSnapshot;
	private String name;
	private String owningVfiler;
	private String volume;
	private String netappId;
    private String volumeId;
	private String vserverId;
	/**
	 * Defaults to "lun" for every new instance; the setter can still replace it.
	 */
	private String resourceType = LUN;

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOwningVfiler() {
		return owningVfiler;
	}

	public void setOwningVfiler(String owningVfiler) {
		this.owningVfiler = owningVfiler;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getNetappId() {
		return netappId;
	}

	public void setNetappId(String netappId) {
		this.netappId = netappId;
	}

	public String getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	public String getVserverId() {
		return vserverId;
	}

	public void setVserverId(String vserverId) {
		this.vserverId = vserverId;
	}

	/**
	 * The is-prefixed getters return the Boolean wrapper and may return null, so callers must
	 * check before unboxing.
	 */
	public Boolean isOnline() {
		return online;
	}

	public void setOnline(Boolean online) {
		this.online = online;
	}

	public Boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(Boolean readOnly) {
		this.readOnly = readOnly;
	}

	public Boolean isStaging() {
		return staging;
	}

	public void setStaging(Boolean staging) {
		this.staging = staging;
	}

	public Boolean isClone() {
		return clone;
	}

	public void setClone(Boolean clone) {
		this.clone = clone;
	}

	public String getShareState() {
		return shareState;
	}

	public void setShareState(String shareState) {
		this.shareState = shareState;
	}

	public String getBackingSnapshot() {
		return backingSnapshot;
	}

	public void setBackingSnapshot(String backingSnapshot) {
		this.backingSnapshot = backingSnapshot;
	}

	public String getCloneBackingSnapshot() {
		return cloneBackingSnapshot;
	}

	public void setCloneBackingSnapshot(String cloneBackingSnapshot) {
		this.cloneBackingSnapshot = cloneBackingSnapshot;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public Long getUsedSize() {
		return usedSize;
	}

	public void setUsedSize(Long usedSize) {
		this.usedSize = usedSize;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

}

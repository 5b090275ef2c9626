/*
 * Holds one LUN's properties as plain fields, on top of the fields inherited from DTOProviderBase.
 * Each setter stores its value, and each getter returns it, with no checks or conversions. Nothing
 * is computed from the fields: size, used size and percentage used are stored separately, so
 * callers must keep them consistent. Boxed fields stay null until set. The primitive mapped,
 * orphan and pctUsed fields default to false, false and 0.0.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * LUN object.
 */
public class NetappLun extends DTOProviderBase {

	/**
	 * The container path, volume and qtree are set and read on their own; no path is built from
	 * the others or split into them here.
	 */
	private String containerPath;

	public String getContainerPath() {
		return containerPath;
	}

	public void setContainerPath(String containerPath) {
		this.containerPath = containerPath;
	}

	private String volume;

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	/**
	 * Boxed, so an unset size reads as null rather than 0; setSize stores whatever it is given,
	 * including null or a negative value.
	 */
	private Long size;

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	private String volumeState;

	public String getVolumeState() {
		return volumeState;
	}

	public void setVolumeState(String volumeState) {
		this.volumeState = volumeState;
	}

	private Integer blockSize;

	public void setBlockSize(Integer blockSize) {
		this.blockSize = blockSize;
	}

	private String serialNumber;

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	private String lunUUID;

	public String getLunUUID() {
		return lunUUID;
	}

	public void setLunUUID(String lunUUID) {
		this.lunUUID = lunUUID;
	}

	/**
	 * Primitive, so a LUN whose mapping was never set reads as not mapped; unlike the boxed flags,
	 * it cannot tell "unknown" from false.
	 */
	private boolean mapped;

	public boolean isMapped() {
		return mapped;
	}

	public void setMapped(boolean mapped) {
		this.mapped = mapped;
	}

	private boolean orphan;

	public void setOrphan(boolean orphan) {
		this.orphan = orphan;
	}

	private Long prefixSize;

	public void setPrefixSize(Long prefixSize) {
		this.prefixSize = prefixSize;
	}

	private Boolean readOnly;

	public void setReadOnly(Boolean readOnly) {
		this.readOnly = readOnly;
	}

	private String shareState;

	public void setShareState(String shareState) {
		this.shareState = shareState;
	}

	private Boolean spaceReserved;

	public void setSpaceReserved(Boolean spaceReserved) {
		this.spaceReserved = spaceReserved;
	}

	/**
	 * Null until setOnline is called, and isOnline returns it boxed, so using that result directly
	 * in a condition throws NullPointerException when it was never set.
	 */
	private Boolean online;

	public void setOnline(Boolean online) {
		this.online = online;
	}

	private Long suffixSize;

	public void setSuffixSize(Long suffixSize) {
		this.suffixSize = suffixSize;
	}

	/**
	 * Kept apart from size and pctUsed with nothing linking them: size 100 and usedSize 40 do not
	 * make pctUsed 40.0 unless setPctUsed is also called.
	 */
	private Long usedSize;

	public Long getUsedSize() {
		return usedSize;
	}

	public void setUsedSize(Long usedSize) {
		this.usedSize = usedSize;
	}

	private String alignment;

	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}

	private String multiProtocolType;

	public void setMultiProtocolType(String multiProtocolType) {
		this.multiProtocolType = multiProtocolType;
	}

	private String backingSnapshot;

	public void setBackingSnapshot(String backingSnapshot) {
		this.backingSnapshot = backingSnapshot;
	}

	private String cloneBackingSnapshot;

	public void setCloneBackingSnapshot(String cloneBackingSnapshot) {
		this.cloneBackingSnapshot = cloneBackingSnapshot;
	}

	private Integer deviceId;

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	private Boolean staging;

	public void setStaging(Boolean staging) {
		this.staging = staging;
	}

	/**
	 * A primitive float that defaults to 0.0, so an unset percentage cannot be told from a LUN
	 * reported as 0 percent used.
	 */
	private float pctUsed;

	public void setPctUsed(float pctUsed) {
		this.pctUsed = pctUsed;
	}

	private String owningVfiler;

	public void setOwningVfiler(String owningVfiler) {
		this.owningVfiler = owningVfiler;
	}

	private String deviceBinaryId;

	public void setDeviceBinaryId(String deviceBinaryId) {
		this.deviceBinaryId = deviceBinaryId;
	}

	private String deviceTextId;

	public void setDeviceTextId(String deviceTextId) {
		this.deviceTextId = deviceTextId;
	}

	private String qtree;

	public void setQtree(String qtree) {
		this.qtree = qtree;
	}

	private String vserver;

	public void setVserver(String vserver) {
		this.vserver = vserver;
	}

	/**
	 * Stored as the boxed Integer it is given; no conversion to a date or time type happens here.
	 */
	private Integer creationTimestamp;

	public void setCreationTimestamp(Integer creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	private Boolean isSpaceAllocEnabled;

	public void setIsSpaceAllocEnabled(Boolean isSpaceAllocEnabled) {
		this.isSpaceAllocEnabled = isSpaceAllocEnabled;
	}

	private String lunClass;

	public void setLunClass(String lunClass) {
		this.lunClass = lunClass;
	}

	private Boolean clone;

	public void setClone(Boolean clone) {
		this.clone = clone;
	}

	private Boolean cloneAutodeleteEnabled;

	public void setCloneAutodeleteEnabled(Boolean cloneAutodeleteEnabled) {
		this.cloneAutodeleteEnabled = cloneAutodeleteEnabled;
	}

	private Boolean restoreInaccessible;

	public void setRestoreInaccessible(Boolean restoreInaccessible) {
		this.restoreInaccessible = restoreInaccessible;
	}

	/**
	 * The array reference is stored and returned as given, not copied, so changing an element
	 * changes it for every holder of this LUN.
	 */
	private NetappIGroup[] iGroupList;

	/**
	 * Returns the same field as getIGroupList; both getters hand out the one array.
	 */
	public NetappIGroup[] getiGroupList() {
		return iGroupList;
	}

	public void setiGroupList(NetappIGroup[] iGroupList) {
		this.iGroupList = iGroupList;
	}

	public String getVserver() {
		return vserver;
	}

	public Boolean isOnline() {
		return online;
	}

	/**
	 * Like isOnline, isReadOnly, isStaging and isClone return null when their setter was never
	 * called.
	 */
	public Boolean isReadOnly() {
		return readOnly;
	}

	public Boolean isStaging() {
		return staging;
	}

	public Boolean isClone() {
		return clone;
	}

	public String getShareState() {
		return shareState;
	}

	public String getBackingSnapshot() {
		return backingSnapshot;
	}

	public String getCloneBackingSnapshot() {
		return cloneBackingSnapshot;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public Integer getBlockSize() {
		return blockSize;
	}

	/**
	 * Reads the primitive orphan flag, so it returns false when setOrphan was never called.
	 */
	public boolean getOrphan() {
		return orphan;
	}

	public Long getPrefixSize() {
		return prefixSize;
	}

	public Boolean getSpaceReserved() {
		return spaceReserved;
	}

	public Long getSuffixSize() {
		return suffixSize;
	}

	public String getAlignment() {
		return alignment;
	}

	public String getMultiProtocolType() {
		return multiProtocolType;
	}

	public Integer getDeviceId() {
		return deviceId;
	}

	public float getPctUsed() {
		return pctUsed;
	}

	public String getOwningVfiler() {
		return owningVfiler;
	}

	public String getDeviceBinaryId() {
		return deviceBinaryId;
	}

	public String getDeviceTextId() {
		return deviceTextId;
	}

	public String getQtree() {
		return qtree;
	}

	public Integer getCreationTimestamp() {
		return creationTimestamp;
	}

	public Boolean getIsSpaceAllocEnabled() {
		return isSpaceAllocEnabled;
	}

	public String getLunClass() {
		return lunClass;
	}

	public Boolean getCloneAutodeleteEnabled() {
		return cloneAutodeleteEnabled;
	}

	public Boolean getRestoreInaccessible() {
		return restoreInaccessible;
	}

	/**
	 * Returns the same array reference as getiGroupList; the two getters differ only in the case
	 * of their name.
	 */
	public NetappIGroup[] getIGroupList() {
		return iGroupList;
	}
}

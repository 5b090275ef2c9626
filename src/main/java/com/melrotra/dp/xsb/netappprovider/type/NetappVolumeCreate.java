/*
 * Gathers every option for creating a volume into one mutable bean, from name, aggregate and size
 * through RAID and disk layout, security, junction and cache settings. Getters and setters store
 * and return values unchanged. The annotated bounds and patterns are enforced only when a Bean
 * Validation validator checks the object. No field is @NotNull, so any boxed field may be left
 * null and still pass.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import java.util.ArrayList;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

public class NetappVolumeCreate {
	/**
	 * Starts with a letter followed by letters, digits or underscores, 1 to 203 characters long:
	 * "vol_01" passes, "1vol" fails.
	 */
	@Size(min=1, max=203)
	@Pattern(regexp="^[A-Za-z]+\\w*$")
	private String name;
	/**
	 * Same character rule as name, but up to 249 characters.
	 */
	@Size(min=1, max=249)
	@Pattern(regexp="^[A-Za-z]+\\w*$")
	private String aggregate;
	/**
	 * Must be at least 1 when present; a zero or negative size fails, and null passes.
	 */
	@Min(value=1L)
	private Long size;
	private String languageCode;
	/**
	 * The size bounds agree with the allowed words: "none" and "file" are four characters,
	 * "volume" is six. Matching is case-insensitive, so "FILE" passes.
	 */
	@Size(min=4, max=6)
	@Pattern(regexp="none|file|volume", flags=Pattern.Flag.CASE_INSENSITIVE)
	private String spaceReserve;
	private String storageService;
	/**
	 * Whole-string, case-insensitive match: "ns_mirror" passes, "mirror" fails.
	 */
	@Pattern(regexp="namespace|data|ns_mirror", flags=Pattern.Flag.CASE_INSENSITIVE)
	private String constituentRole;
	private String qosPolicyGroupName;
	private Integer vmAlignSector;
	private String vmAlignSuffix;
	/**
	 * These are primitive fields, so numSrcAggrs, numSrcConstituents and maxSrcConstituentSize
	 * default to 0 rather than null, and an unset value cannot be told apart from an explicit
	 * zero.
	 */
	private int numSrcAggrs;
	private int numSrcConstituents;
	/**
	 * The setter keeps the caller's list itself, so later changes through either reference are
	 * seen by both.
	 */
	private ArrayList<String> dstAggrNames;
	private long maxSrcConstituentSize;
	private Boolean isSnaplock;
	private String remoteLocation;
	/**
	 * Case-insensitive choice of "compliance" or "enterprise"; nothing here ties it to isSnaplock
	 * being true.
	 */
	@Pattern(regexp="compliance|enterprise", flags=Pattern.Flag.CASE_INSENSITIVE)
	private String snaplockType;
	/**
	 * The upper bound equals Integer.MAX_VALUE, which no Integer exceeds, so in effect only
	 * negative counts are rejected.
	 */
	@Min(value=0L)
	@Max(value=2147483647L)
	private Integer diskCount;
	/**
	 * Inclusive range 2 to 28.
	 */
	@Min(value=2L)
	@Max(value=28L)
	private Integer raidSize;
	/**
	 * The upper bound equals Long.MAX_VALUE, so only negative sizes fail.
	 */
	@Min(value=0L)
	@Max(value=9223372036854775807L)
	private Long diskSize;
	/**
	 * Kept as free text beside diskSize; nothing here relates or converts the two.
	 */
	private String diskSizeWithUnit;
	/**
	 * The array setters and getters for disks and mirrorDisks hand over the same array object.
	 * Editing an element after calling setDisks or getDisks therefore changes this request.
	 */
	private String[] disks;
	private Boolean force;
	private Boolean isMirrored;
	private String[] mirrorDisks;
	/**
	 * The size bounds fit the two allowed words: "raid4" at five characters and "raid_dp" at
	 * seven.
	 */
	@Size(min=5, max=7)
	@Pattern(regexp="raid4|raid_dp", flags=Pattern.Flag.CASE_INSENSITIVE)
	private String raidType;
	/**
	 * Accepts four types, case-insensitive; unlike the clone request, this allows "ls" and "dc" as
	 * well as "rw" and "dp".
	 */
	@Pattern(regexp="rw|ls|dp|dc", flags=Pattern.Flag.CASE_INSENSITIVE)
	private String volumeType;
	/**
	 * Case-insensitive, so "Online" passes, but "offline " with a trailing space fails because the
	 * whole string must match.
	 */
	@Pattern(regexp="online|restricted|offline", flags=Pattern.Flag.CASE_INSENSITIVE)
	private String volumeState;
	@Pattern(regexp="mixed|ntfs|unified|unix", flags=Pattern.Flag.CASE_INSENSITIVE)
	private String volumeSecurityStyle;
	/**
	 * Up to 1023 characters; an empty string passes, since the minimum is 0.
	 */
	@Size(min=0, max=1023)
	private String volumeComment;
	/**
	 * Only negative IDs fail, because the upper bound is Long.MAX_VALUE.
	 */
	@Min(value=0L)
	@Max(value=9223372036854775807L)
	private Long userId;
	/**
	 * Stored as a string, with no format check here.
	 */
	private String unixPermissions;
	private String snapshotPolicy;
	/**
	 * Inclusive range 0 to 90, so a reserve of 95 fails.
	 */
	@Min(value=0L)
	@Max(value=90L)
	private Integer percentageSnapshotReserve;
	private Long maxDirSize;
	/**
	 * Needs a leading slash and at least one more character, with no second slash: "/vol1" passes,
	 * while "/" and "/a/b" fail.
	 */
	@Pattern(regexp="^/\\w*[^/]$")
	private String junctionPath;
	private Boolean isVserverRoot;
	private Boolean isNvfailEnabled;
	private Boolean isJunctionActive;
	/**
	 * The upper bound is Integer.MAX_VALUE, so only negative group IDs are rejected; userId is a
	 * Long with the same lower bound.
	 */
	@Min(value=0L)
	@Max(value=2147483647L)
	private Integer groupId;
	/**
	 * The three flexcache fields and exportPolicy are unconstrained strings, and nothing here
	 * requires one when another is set.
	 */
	private String flexcacheOriginVolumeName;
	private String flexcacheFillPolicy;
	private String flexcacheCachePolicy;
	private String exportPolicy;

	public Integer getDiskCount() {
		return diskCount;
	}

	public void setDiskCount(Integer diskCount) {
		this.diskCount = diskCount;
	}

	public Integer getRaidSize() {
		return raidSize;
	}

	public void setRaidSize(Integer raidSize) {
		this.raidSize = raidSize;
	}

	public Long getDiskSize() {
		return diskSize;
	}

	public void setDiskSize(Long diskSize) {
		this.diskSize = diskSize;
	}

	public String getDiskSizeWithUnit() {
		return diskSizeWithUnit;
	}

	public void setDiskSizeWithUnit(String diskSizeWithUnit) {
		this.diskSizeWithUnit = diskSizeWithUnit;
	}

	public String[] getDisks() {
		return disks;
	}

	public void setDisks(String[] disks) {
		this.disks = disks;
	}

	public Boolean getForce() {
		return force;
	}

	public void setForce(Boolean force) {
		this.force = force;
	}

	public Boolean getIsMirrored() {
		return isMirrored;
	}

	public void setIsMirrored(Boolean isMirrored) {
		this.isMirrored = isMirrored;
	}

	public String[] getMirrorDisks() {
		return mirrorDisks;
	}

	public void setMirrorDisks(String[] mirrorDisks) {
		this.mirrorDisks = mirrorDisks;
	}

	public String getRaidType() {
		return raidType;
	}

	public void setRaidType(String raidType) {
		this.raidType = raidType;
	}

	public String getAggregate() {
		return aggregate;
	}

	public void setAggregate(String aggregate) {
		this.aggregate = aggregate;
	}

	public int getNumSrcAggrs() {
		return numSrcAggrs;
	}

	public void setNumSrcAggrs(int numSrcAggrs) {
		this.numSrcAggrs = numSrcAggrs;
	}

	public int getNumSrcConstituents() {
		return numSrcConstituents;
	}

	public void setNumSrcConstituents(int numSrcConstituents) {
		this.numSrcConstituents = numSrcConstituents;
	}

	public ArrayList<String> getDstAggrNames() {
		return dstAggrNames;
	}

	public void setDstAggrNames(ArrayList<String> dstAggrNames) {
		this.dstAggrNames = dstAggrNames;
	}

	public long getMaxSrcConstituentSize() {
		return maxSrcConstituentSize;
	}

	public void setMaxSrcConstituentSize(long maxSrcConstituentSize) {
		this.maxSrcConstituentSize = maxSrcConstituentSize;
	}

	/**
	 * Returns the boxed size, which is null when it was never set, so unboxing it without a check
	 * would throw NullPointerException.
	 */
	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public Boolean getIsSnaplock() {
		return isSnaplock;
	}

	public void setIsSnaplock(Boolean isSnaplock) {
		this.isSnaplock = isSnaplock;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public String getSpaceReserve() {
		return spaceReserve;
	}

	public void setSpaceReserve(String spaceReserve) {
		this.spaceReserve = spaceReserve;
	}

	public String getStorageService() {
		return storageService;
	}

	public void setStorageService(String storageService) {
		this.storageService = storageService;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getConstituentRole() {
		return constituentRole;
	}

	public void setConstituentRole(String constituentRole) {
		this.constituentRole = constituentRole;
	}

	public String getQosPolicyGroupName() {
		return qosPolicyGroupName;
	}

	public void setQosPolicyGroupName(String qosPolicyGroupName) {
		this.qosPolicyGroupName = qosPolicyGroupName;
	}

	public String getRemoteLocation() {
		return remoteLocation;
	}

	public void setRemoteLocation(String remoteLocation) {
		this.remoteLocation = remoteLocation;
	}

	public String getSnaplockType() {
		return snaplockType;
	}

	public void setSnaplockType(String snaplockType) {
		this.snaplockType = snaplockType;
	}

	public Integer getVmAlignSector() {
		return vmAlignSector;
	}

	public void setVmAlignSector(Integer vmAlignSector) {
		this.vmAlignSector = vmAlignSector;
	}

	public String getVmAlignSuffix() {
		return vmAlignSuffix;
	}

	public void setVmAlignSuffix(String vmAlignSuffix) {
		this.vmAlignSuffix = vmAlignSuffix;
	}

	public String getVolumeType() {
		return volumeType;
	}

	public void setVolumeType(String volumeType) {
		this.volumeType = volumeType;
	}

	public String getVolumeState() {
		return volumeState;
	}

	public void setVolumeState(String volumeState) {
		this.volumeState = volumeState;
	}

	public String getVolumeSecurityStyle() {
		return volumeSecurityStyle;
	}

	public void setVolumeSecurityStyle(String volumeSecurityStyle) {
		this.volumeSecurityStyle = volumeSecurityStyle;
	}

	public String getVolumeComment() {
		return volumeComment;
	}

	public void setVolumeComment(String volumeComment) {
		this.volumeComment = volumeComment;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getUnixPermissions() {
		return unixPermissions;
	}

	public void setUnixPermissions(String unixPermissions) {
		this.unixPermissions = unixPermissions;
	}

	public String getSnapshotPolicy() {
		return snapshotPolicy;
	}

	public void setSnapshotPolicy(String snapshotPolicy) {
		this.snapshotPolicy = snapshotPolicy;
	}

	public Integer getPercentageSnapshotReserve() {
		return percentageSnapshotReserve;
	}

	public void setPercentageSnapshotReserve(Integer percentageSnapshotReserve) {
		this.percentageSnapshotReserve = percentageSnapshotReserve;
	}

	public Long getMaxDirSize() {
		return maxDirSize;
	}

	public void setMaxDirSize(Long maxDirSize) {
		this.maxDirSize = maxDirSize;
	}

	public String getJunctionPath() {
		return junctionPath;
	}

	public void setJunctionPath(String junctionPath) {
		this.junctionPath = junctionPath;
	}

	public Boolean getIsVserverRoot() {
		return isVserverRoot;
	}

	public void setIsVserverRoot(Boolean isVserverRoot) {
		this.isVserverRoot = isVserverRoot;
	}

	public Boolean getIsNvfailEnabled() {
		return isNvfailEnabled;
	}

	public void setIsNvfailEnabled(Boolean isNvfailEnabled) {
		this.isNvfailEnabled = isNvfailEnabled;
	}

	public Boolean getIsJunctionActive() {
		return isJunctionActive;
	}

	public void setIsJunctionActive(Boolean isJunctionActive) {
		this.isJunctionActive = isJunctionActive;
	}

	public Integer getGroupId() {
		return groupId;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	public String getFlexcacheOriginVolumeName() {
		return flexcacheOriginVolumeName;
	}

	public void setFlexcacheOriginVolumeName(String flexcacheOriginVolumeName) {
		this.flexcacheOriginVolumeName = flexcacheOriginVolumeName;
	}

	public String getFlexcacheFillPolicy() {
		return flexcacheFillPolicy;
	}

	public void setFlexcacheFillPolicy(String flexcacheFillPolicy) {
		this.flexcacheFillPolicy = flexcacheFillPolicy;
	}

	public String getFlexcacheCachePolicy() {
		return flexcacheCachePolicy;
	}

	public void setFlexcacheCachePolicy(String flexcacheCachePolicy) {
		this.flexcacheCachePolicy = flexcacheCachePolicy;
	}

	public String getExportPolicy() {
		return exportPolicy;
	}

	public void setExportPolicy(String exportPolicy) {
		this.exportPolicy = exportPolicy;
	}
}

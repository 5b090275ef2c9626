/*
 * Carries capability and limit values reported for aggregates, such as allowed RAID types, raid
 * group sizes per RAID type and the named-disk limit per request. Setters store what they are
 * given and getters return it unchanged, with boxed numbers so that null means a value was not
 * reported.
 */
package com.melrotra.dp.xsb.netappprovider.type;

public class NetappAggregateFilerInfo {
	private String[] allowedRaidTypes;
	/**
	 * checksumTypes and diskTypes are single strings while allowedRaidTypes is an array; no
	 * splitting of the strings is done here.
	 */
	private String checksumTypes;
	private String defaultRaidType;
	private String diskTypes;
	private Integer maxNamedDisksPerRequest;
	/**
	 * Package-private, unlike the other fields, so code in this package can read or replace the
	 * array without going through the accessors.
	 */
	RaidgroupSizeInfo[] raidgroupSize;
	private String rootVolume;
	private Integer snapshotsMax;

	
	/**
	 * One entry per RAID type with minimum, default and maximum sizes; the values are kept as
	 * given and minimum ≤ default ≤ maximum is not enforced, so 3, 16, 28 and 28, 16, 3 are both
	 * accepted.
	 */
	public static class RaidgroupSizeInfo{
		private Integer defaultSize;
		private Integer maximumSize;
		private Integer minimumSize;
		private String raidType;
		public Integer getDefaultSize() {
			return defaultSize;
		}
		public void setDefaultSize(Integer defaultSize) {
			this.defaultSize = defaultSize;
		}
		public Integer getMaximumSize() {
			return maximumSize;
		}
		public void setMaximumSize(Integer maximumSize) {
			this.maximumSize = maximumSize;
		}
		public Integer getMinimumSize() {
			return minimumSize;
		}
		public void setMinimumSize(Integer minimumSize) {
			this.minimumSize = minimumSize;
		}
		public String getRaidType() {
			return raidType;
		}
		public void setRaidType(String raidType) {
			this.raidType = raidType;
		}
		
	}

	public String[] getAllowedRaidTypes() {
		return allowedRaidTypes;
	}

	public void setAllowedRaidTypes(String[] allowedRaidTypes) {
		this.allowedRaidTypes = allowedRaidTypes;
	}

	public RaidgroupSizeInfo[] getRaidgroupSize() {
		return raidgroupSize;
	}

	public void setRaidgroupSize(RaidgroupSizeInfo[] raidgroupSize) {
		this.raidgroupSize = raidgroupSize;
	}

	public String getChecksumTypes() {
		return checksumTypes;
	}

	public void setChecksumTypes(String checksumTypes) {
		this.checksumTypes = checksumTypes;
	}

	public String getDefaultRaidType() {
		return defaultRaidType;
	}

	public void setDefaultRaidType(String defaultRaidType) {
		this.defaultRaidType = defaultRaidType;
	}

	public String getDiskTypes() {
		return diskTypes;
	}

	public void setDiskTypes(String diskTypes) {
		this.diskTypes = diskTypes;
	}

	public String getRootVolume() {
		return rootVolume;
	}

	public void setRootVolume(String rootVolume) {
		this.rootVolume = rootVolume;
	}

	public Integer getMaxNamedDisksPerRequest() {
		return maxNamedDisksPerRequest;
	}

	public void setMaxNamedDisksPerRequest(Integer maxNamedDisksPerRequest) {
		this.maxNamedDisksPerRequest = maxNamedDisksPerRequest;
	}

	public Integer getSnapshotsMax() {
		return snapshotsMax;
	}

	public void setSnapshotsMax(Integer snapshotsMax) {
		this.snapshotsMax = snapshotsMax;
	}
	
	
}

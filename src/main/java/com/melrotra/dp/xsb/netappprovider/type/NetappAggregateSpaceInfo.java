/*
 * Holds space usage figures for one aggregate, named by aggrName, together with an array of
 * per-volume entries. All counters are Long wrappers, so null means the value was not supplied and
 * must be checked before unboxing. No totals are derived or cross-checked here: sizeUsed, sizeFree
 * and sizeNominal are stored independently, and volumeCount need not equal the length of
 * volSpaceInfos.
 */
package com.melrotra.dp.xsb.netappprovider.type;

public class NetappAggregateSpaceInfo {
	private String aggrName;
	
	/**
	 * Each size is kept exactly as set; no unit conversion is applied, so the unit must be agreed
	 * with whatever code fills these fields.
	 */
	private Long sizeAsisUsed;
	private Long sizeBssmNvlogUsed;
	private Long sizeFree;
	private Long sizeImageBackupUsed;
	private Long sizeMetadata;
	private Long sizeNominal;
	private Long sizeSnapUsed;
	private Long sizeUsed;
	private Long sizeVolumeAllocated;
	private Long sizeVolumeUsed;
	private Long volumeCount;
		
	/**
	 * Package-private, so same-package code can reach it directly; the setter stores the given
	 * array without copying it.
	 */
	VolumeSpaceInfo[] volSpaceInfos;
	
	/**
	 * Static nested type, so entries can be created without an aggregate object; each pairs a
	 * volume name and a guarantee string with its allocated and used amounts.
	 */
	public static class VolumeSpaceInfo{
		private Long volumeAllocated;
		private Long volumeUsed;
		private String guarantee;
		private String volumeName;
		
		public Long getVolumeAllocated() {
			return volumeAllocated;
		}
		public void setVolumeAllocated(Long volumeAllocated) {
			this.volumeAllocated = volumeAllocated;
		}
		public Long getVolumeUsed() {
			return volumeUsed;
		}
		public void setVolumeUsed(Long volumeUsed) {
			this.volumeUsed = volumeUsed;
		}
		public String getGuarantee() {
			return guarantee;
		}
		public void setGuarantee(String guarantee) {
			this.guarantee = guarantee;
		}
		public String getVolumeName() {
			return volumeName;
		}
		public void setVolumeName(String volumeName) {
			this.volumeName = volumeName;
		}
		
	}

	public String getAggrName() {
		return aggrName;
	}
	
	public void setAggrName(String aggrName) {
		this.aggrName = aggrName;
	}

	public VolumeSpaceInfo[] getVolSpaceInfos() {
		return volSpaceInfos;
	}

	public void setVolSpaceInfos(VolumeSpaceInfo[] volSpaceInfos) {
		this.volSpaceInfos = volSpaceInfos;
	}

	public Long getSizeBssmNvlogUsed() {
		return sizeBssmNvlogUsed;
	}

	public void setSizeBssmNvlogUsed(Long sizeBssmNvlogUsed) {
		this.sizeBssmNvlogUsed = sizeBssmNvlogUsed;
	}

	public Long getSizeFree() {
		return sizeFree;
	}

	public void setSizeFree(Long sizeFree) {
		this.sizeFree = sizeFree;
	}

	public Long getSizeImageBackupUsed() {
		return sizeImageBackupUsed;
	}

	public void setSizeImageBackupUsed(Long sizeImageBackupUsed) {
		this.sizeImageBackupUsed = sizeImageBackupUsed;
	}

	public Long getSizeMetadata() {
		return sizeMetadata;
	}

	public void setSizeMetadata(Long sizeMetadata) {
		this.sizeMetadata = sizeMetadata;
	}

	public Long getSizeNominal() {
		return sizeNominal;
	}

	public void setSizeNominal(Long sizeNominal) {
		this.sizeNominal = sizeNominal;
	}

	public Long getSizeSnapUsed() {
		return sizeSnapUsed;
	}

	public void setSizeSnapUsed(Long sizeSnapUsed) {
		this.sizeSnapUsed = sizeSnapUsed;
	}

	public Long getSizeUsed() {
		return sizeUsed;
	}

	public void setSizeUsed(Long sizeUsed) {
		this.sizeUsed = sizeUsed;
	}

	public Long getSizeVolumeAllocated() {
		return sizeVolumeAllocated;
	}

	public void setSizeVolumeAllocated(Long sizeVolumeAllocated) {
		this.sizeVolumeAllocated = sizeVolumeAllocated;
	}

	public Long getSizeVolumeUsed() {
		return sizeVolumeUsed;
	}

	public void setSizeVolumeUsed(Long sizeVolumeUsed) {
		this.sizeVolumeUsed = sizeVolumeUsed;
	}

	/**
	 * Returns the stored count, not the number of volSpaceInfos entries; with three entries set
	 * and volumeCount never set, this returns null.
	 */
	public Long getVolumeCount() {
		return volumeCount;
	}

	public void setVolumeCount(Long volumeCount) {
		this.volumeCount = volumeCount;
	}

	public Long getSizeAsisUsed() {
		return sizeAsisUsed;
	}

	public void setSizeAsisUsed(Long sizeAsisUsed) {
		this.sizeAsisUsed = sizeAsisUsed;
	}

}

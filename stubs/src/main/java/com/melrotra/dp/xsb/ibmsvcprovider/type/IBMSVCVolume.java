package com.melrotra.dp.xsb.ibmsvcprovider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Stands in for a data type of the SAN Volume Controller storage provider library, which does not
 * ship with this back end: a volume (VDisk), its I/O group, pool and copies.
 */
public class IBMSVCVolume extends DTOProviderBase {

	private String ibmSvcVolumeId;
	private String vdiskUid;
	private Long capacity;
	private String ioGroupId;
	private String ioGroupName;
	private String mdiskGrpId;
	private String mdiskGrpName;
	private Copy[] copies;

	public String getIbmSvcVolumeId() {
		return ibmSvcVolumeId;
	}

	public String getVdiskUid() {
		return vdiskUid;
	}

	public Long getCapacity() {
		return capacity;
	}

	public String getIoGroupId() {
		return ioGroupId;
	}

	public String getIoGroupName() {
		return ioGroupName;
	}

	/** "many" when the copies lie in more than one pool. */
	public String getMdiskGrpId() {
		return mdiskGrpId;
	}

	public String getMdiskGrpName() {
		return mdiskGrpName;
	}

	public Copy[] getCopies() {
		return copies;
	}

	/** One copy of the volume: its pool and the capacity it uses. */
	public static class Copy {

		private String mdiskGrpId;
		private String mdiskGrpName;
		private Long usedCapacity;

		public String getMdiskGrpId() {
			return mdiskGrpId;
		}

		public String getMdiskGrpName() {
			return mdiskGrpName;
		}

		public Long getUsedCapacity() {
			return usedCapacity;
		}

		public void setUsedCapacity(Long usedCapacity) {
			this.usedCapacity = usedCapacity;
		}
	}
}

package com.melrotra.dp.xsb.ibmsvcprovider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Stands in for a data type of the SAN Volume Controller storage provider library, which does not
 * ship with this back end: a remote copy consistency group and the mirrors in it.
 */
public class IBMSVCRCConsistGroup extends DTOProviderBase {

	private String auxClusterName;
	private String freezeTime;
	private String state;
	private String status;
	private MirrorInfo[] mirrors;

	public String getAuxClusterName() {
		return auxClusterName;
	}

	public String getFreezeTime() {
		return freezeTime;
	}

	public String getState() {
		return state;
	}

	public String getStatus() {
		return status;
	}

	public MirrorInfo[] getMirrors() {
		return mirrors;
	}

	/** A mirror in the group, by its id on the system. */
	public static class MirrorInfo {

		private String ibmSvcId;

		public String getIbmSvcId() {
			return ibmSvcId;
		}
	}
}
